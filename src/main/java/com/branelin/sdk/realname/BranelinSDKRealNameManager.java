/*
 * Entry point the game uses for real-name checks, paid-amount lookups and anti-addiction timing.
 * Each of the three request methods sends one call through RealNameClient. In the asynchronous
 * callback it turns the JSON body's state.code, and a data string holding a nested JSON object,
 * into a result for the game's callback, or into an SDK error when the request fails or the body
 * cannot be parsed. Timing is delegated to one HeartBeatLooper owned by the singleton, which the
 * game starts with openPrevention and stops with closePrevention. A null game callback means the
 * response is dropped.
 */
package com.branelin.sdk.realname;

import com.base.IPublic;
import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.branelin.BranelinAnalysisSDK;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.b.a.AuthenticationParams;
import com.branelin.sdk.b.a.ResponseBody;
import com.branelin.sdk.b.b.AuthenticateApi;
import com.branelin.sdk.b.b.PaidAmountApi;
import com.branelin.sdk.b.b.QueryApi;
import com.branelin.sdk.base.HeartBeatLooper;
import com.branelin.sdk.g.RealNameClient;
import com.branelin.sdk.g.RealNameResponse;
import com.branelin.sdk.g.RequestParams;

import java.util.HashMap;

import org.json.JSONObject;

public class BranelinSDKRealNameManager implements IPublic {

    /**
     * Server values of state.code tested by queryRealnameInfo and realnameAuthentication in
     * matching else-if chains; a code that no branch tests, other than 0, yields UnDefined.
     */
    private static int ServerStateCodeSysBusy = 1022;
    private static int ServerStateCodeIDEXIST = 5031;
    private static int ServerStateCodeNotAuthentication = 5024;
    private static int ServerStateCodeVerifyFailed = 5023;
    private static int ServerStateCodeIDIllegal = 5034;

    private static int ServerStateCodeVerifying = 5026;
    private static int ServerStateCodeOverTimes = 5027;
    private static int ServerStateCodeAddictionControl = 5025;
    /**
     * Last payment amount the game passed to fetchPaidAmount, shared by all callers because it is
     * static; the server's reply never updates it.
     */
    private static int amount;
    /**
     * Created lazily by getInstance and then reused, so all callers share one looper.
     */
    private static BranelinSDKRealNameManager manager;
    private HeartBeatLooper looper;

    private BranelinSDKRealNameManager() {
        // The looper is built once here, with 60 as its constructor argument, and lives as long as
        // the singleton.
        looper = new HeartBeatLooper(60);
    }

    public static int getAmount() {
        return amount;
    }

    /**
     * The first call creates the instance; later calls return the same object.
     */
    public static BranelinSDKRealNameManager getInstance() {
        if (manager == null) {
            manager = new BranelinSDKRealNameManager();
        }
        return manager;
    }

    public static void setAmount(int amount) {
        BranelinSDKRealNameManager.amount = amount;
    }

    /**
     * 关闭实名制
     */
    public void closePrevention() {
        // Delegates to the looper's close; openPrevention calls open on the same looper.
        looper.close();
    }

    /**
     * 游戏调用来获取已充值金额
     *
     * @param amount   游戏本次支付金额，传给SDK
     * @param callback 游戏提供
     * @object BranelinSDKRealnamePaidAmountInfo
     */
    public void fetchPaidAmount(int amount, final BranelinSDKFetchPaidAmountCallback callback) {

        // Stored before the request goes out, so getAmount returns this value even if the callback
        // is null or the request fails.
        BranelinSDKRealNameManager.setAmount(amount);
        RealNameClient.request(PaidAmountApi.class, new RequestParams(null), new RealNameClient.Callback<ResponseBody>() {
            @Override
            public void onResponse(RealNameResponse<ResponseBody> response) {
                // With no callback the whole response is ignored, although the amount above is
                // already stored.
                if (callback != null) {
                    if (response.isSuccess()) {
                        try {
                            // The data field is read as a string and parsed again as JSON; a
                            // missing field, a non-JSON string, or a missing amount or status
                            // throws and ends up as error 10072.
                            String data = response.getBody().getJson().getString("data");
                            LogUtil.d("fetchPaidAmount response data: " + data);
                            JSONObject jsonObject = new JSONObject(data);
                            // This local shadows the static field, so the server's amount goes
                            // only into the result object.
                            int amount = jsonObject.getInt("amount");
                            String remainPayStatus = jsonObject.getString("status");
                            BranelinSDKRealnamePaidAmountInfo.Status status;

                            // Only the three FORBIDDEN strings are recognized; any other value,
                            // including an empty one, is reported as NORMAL. For example,
                            // "FORBIDDEN_ONCE_EXCEED_LIMIT" maps to its enum constant, while "OK"
                            // becomes NORMAL.
                            switch (remainPayStatus) {
                                case "FORBIDDEN_USER_UNDER_EIGHT":
                                    status = BranelinSDKRealnamePaidAmountInfo.Status.FORBIDDEN_USER_UNDER_EIGHT;
                                    break;
                                case "FORBIDDEN_AMOUNT_EXCEED_LIMIT":
                                    status = BranelinSDKRealnamePaidAmountInfo.Status.FORBIDDEN_AMOUNT_EXCEED_LIMIT;
                                    break;
                                case "FORBIDDEN_ONCE_EXCEED_LIMIT":
                                    status = BranelinSDKRealnamePaidAmountInfo.Status.FORBIDDEN_ONCE_EXCEED_LIMIT;
                                    break;
                                default:
                                    status = BranelinSDKRealnamePaidAmountInfo.Status.NORMAL;
                                    break;
                            }

                            if (callback != null) {
                                callback.onSuccess(new BranelinSDKRealnamePaidAmountInfo(amount, status));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Reached for any exception in the try block, including one thrown
                            // from the game's own onSuccess, in which case onFail follows an
                            // onSuccess that already started.
                            callback.onFail(BranelinSDKError.newBuilder(10072).setMsg("response param format error").build());
                        }
                    } else {
                        // A transport or server failure passes the client's error object straight
                        // to the game.
                        callback.onFail(response.getError());
                    }
                }
            }
        });

    }

    /**
     * Returns the heartbeat object the looper holds; because BranelinSDKRealnameHeartBeat keeps
     * its values in static fields, reading it shows the values of the most recently constructed
     * heartbeat.
     */
    public BranelinSDKRealnameHeartBeat getHeatBeat() {
        return looper.getHeartBeat();
    }

    public long getTotalOnlineTime() {
        return looper.getTotalOnlineTime();
    }

    /**
     * Delegates to the looper's open; pair it with closePrevention.
     */
    public void openPrevention() {
        looper.open();
    }

    /**
     * 游戏调用来获取实名信息
     *
     * @param callback 游戏提供
     * @object BranelinSDKRealNameInfo 用户实名状态信息
     */
    public void queryRealnameInfo(final BranelinSDKRealNameInfoCallback callback) {
        RealNameClient.request(QueryApi.class, new RequestParams(null), new RealNameClient.Callback<ResponseBody>() {

            @Override
            public void onResponse(RealNameResponse<ResponseBody> response) {
                // With no callback the response is ignored.
                if (callback != null) {
                    if (response.isSuccess()) {
                        try {
                            JSONObject jobj = response.getBody().getJson();
                            // A body without a state object or an integer code throws and becomes
                            // error 10066.
                            JSONObject state = jobj.getJSONObject("state");
                            int code = state.getInt("code");
                            // msg defaults to an empty string when absent, and it reaches the game
                            // only through the wait-form results.
                            String msg = state.optString("msg");
                            // 已经验证,有出生年信息
                            if (code == 0) {
                                // A blank data string gives an empty birthday, but a non-blank one
                                // without a birthday key throws and turns the whole reply into
                                // error 10066.
                                String dataStr = jobj.optString("data");
                                String birthday = StringUtil.isBlank(dataStr) ?
                                        "" : new JSONObject(dataStr).getString("birthday");

                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.Verified, birthday));
                            } else if (code == ServerStateCodeNotAuthentication) {
                                String dataStr = jobj.optString("data");
                                int waitSec = StringUtil.isBlank(dataStr) ?
                                        0 : new JSONObject(dataStr).optInt("waitSec");
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.NotAuthentication, waitSec, msg));
                            } else if (code == ServerStateCodeVerifying) {
                                String dataStr = jobj.optString("data");
                                int waitSec = StringUtil.isBlank(dataStr) ?
                                        0 : new JSONObject(dataStr).optInt("waitSec");
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.Verifying, waitSec, msg));
                            } else if (code == ServerStateCodeVerifyFailed) {
                                String dataStr = jobj.optString("data");
                                int waitSec = StringUtil.isBlank(dataStr) ?
                                        0 : new JSONObject(dataStr).optInt("waitSec");
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.VerifyFailed, waitSec, msg));
                            } else if (code == ServerStateCodeOverTimes) {
                                String dataStr = jobj.optString("data");
                                int waitSec = StringUtil.isBlank(dataStr) ?
                                        0 : new JSONObject(dataStr).optInt("waitSec");

                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.VerifyFailedOverTimes, waitSec, msg));
                            } else if (code == ServerStateCodeIDIllegal) {
                                String dataStr = jobj.optString("data");
                                int waitSec = StringUtil.isBlank(dataStr) ?
                                        0 : new JSONObject(dataStr).optInt("waitSec");
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.IDIllegal, waitSec, msg));
                            } else if (code == ServerStateCodeIDEXIST) {
                                String dataStr = jobj.optString("data");
                                String birthday = StringUtil.isBlank(dataStr) ? "" : new JSONObject(dataStr).getString("birthday");
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.IDExist, birthday));
                            } else if (code == ServerStateCodeSysBusy) {
                                String dataStr = jobj.optString("data");
                                int waitSec = StringUtil.isBlank(dataStr) ?
                                        0 : new JSONObject(dataStr).optInt("waitSec");

                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.SysBusy, waitSec, msg));
                            } else {
                                String dataStr = jobj.optString("data");
                                int waitSec = StringUtil.isBlank(dataStr) ?
                                        0 : new JSONObject(dataStr).optInt("waitSec");

                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.UnDefined, waitSec, msg));
                            }

                        } catch (Exception e) {
                            // Parsing errors and exceptions thrown from the game's own onSuccess
                            // both end here as error 10066.
                            e.printStackTrace();
                            callback.onFail(BranelinSDKError.newBuilder(10066).setMsg("Inner Error").build());
                        }
                    } else {
                        callback.onFail(response.getError());
                    }
                }
            }
        });
    }

    /**
     * 游戏调用来上传实名信息
     *
     * @param card     身份证
     * @param userName 用户真实姓名
     * @param callback 游戏提供，用来接收实名结果
     * @object BranelinSDKRealNameInfo 用户实名状态信息
     */
    public void realnameAuthentication(String card, String userName, final BranelinSDKRealNameInfoCallback callback) {
        // Sends the real name and card number in AuthenticationParams; results map to the same
        // statuses as queryRealnameInfo, but failures inside the handler report error 10067.
        RealNameClient.request(AuthenticateApi.class, new AuthenticationParams(null, userName, card), new RealNameClient.Callback<ResponseBody>() {

            @Override
            public void onResponse(RealNameResponse<ResponseBody> response) {

                if (callback != null) {
                    if (response.isSuccess()) {
                        try {
                            JSONObject jobj = response.getBody().getJson();
                            JSONObject state = jobj.getJSONObject("state");
                            final int code = state.getInt("code");
                            final String msg = state.optString("msg");

                            int tmp = 0;
                            String birthday = "";
                            // data is parsed once before branching. Unlike queryRealnameInfo,
                            // birthday is read with optString, so a missing birthday gives an
                            // empty string instead of an error.
                            String dataStr = jobj.optString("data");

                            if (!StringUtil.isBlank(dataStr)) {
                                JSONObject dataObj = new JSONObject(dataStr);
                                tmp = dataObj.optInt("waitSec");
                                birthday = dataObj.optString("birthday");
                            }
                            // Final copies are needed because tmp and birthday are reassigned, and
                            // the anonymous HashMap subclasses below can capture only effectively
                            // final locals.
                            final int waitSec = tmp;

                            // Every non-zero code logs realname_auth_failed with code, reason and
                            // waitSec before the game's callback runs.
                            if (code != 0) {
                                BranelinAnalysisSDK.logCustomEvent("realname_auth_failed", new HashMap<String, Object>() {{
                                    put("code", code);
                                    put("reason", msg);
                                    put("waitSec", waitSec);
                                }});
                            }

                            if (code == 0) {
                                // On success the game's callback runs first and realname_auth_succ
                                // is logged after it; if onSuccess throws, that event is skipped
                                // and onFail follows.
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.Verified, birthday));

                                final String finalBirthday = birthday;
                                BranelinAnalysisSDK.logCustomEvent("realname_auth_succ", new HashMap<String, Object>() {{
                                    put("birthday", finalBirthday);
                                }});
                            } else if (code == ServerStateCodeNotAuthentication) {
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.NotAuthentication, waitSec, msg));
                            } else if (code == ServerStateCodeVerifying) {
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.Verifying, waitSec, msg));
                            } else if (code == ServerStateCodeVerifyFailed) {
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.VerifyFailed, waitSec, msg));
                            } else if (code == ServerStateCodeOverTimes) {
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.VerifyFailedOverTimes, waitSec, msg));
                            } else if (code == ServerStateCodeIDIllegal) {
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.IDIllegal, waitSec, msg));
                            } else if (code == ServerStateCodeIDEXIST) {
                                // IDExist returns the birthday form, dropping msg and waitSec even
                                // though the failure event above already logged them.
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.IDExist, birthday));
                            } else if (code == ServerStateCodeSysBusy) {
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.SysBusy, waitSec, msg));
                            } else {
                                callback.onSuccess(new BranelinSDKRealNameInfo(BranelinSDKRealNameInfo.BranelinSDKRealNameStatus.UnDefined, waitSec, msg));
                            }

                        } catch (Exception e) {
                            // Any exception here is both printed and logged before being reported
                            // as 10067.
                            e.printStackTrace();
                            LogUtil.e("realnameAuthentication--Exception:" + e);
                            callback.onFail(BranelinSDKError.newBuilder(10067).setMsg("Inner Error").build());
                        }

                    } else {
                        callback.onFail(response.getError());
                    }
                }
            }
        });
    }

}
