/*
 * Full-screen activity that shows an interactive ad page in a WebView by swapping children of the
 * window's content frame. onCreate reads the ad from the intent, rewrites the URL's puid and
 * entrance parameters, and shows a WebView already preloaded for that URL if PreloadWebView has
 * one. Otherwise a web or native loading screen stays up while the URL loads; a failure swaps in a
 * web or native reload screen whose reload action starts a fresh load. Successful loads end in
 * interactAdWebViewLoadSuccess, and onDestroy frees the WebViews and clears callbacks set on the
 * PreloadWebView singleton.
 */
package com.lansania.interact;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.base.IPublic;
import com.base.id.Puid;
import com.base.util.StringUtil;
import com.lansania.ads.R;
import com.lansania.common.util.PreloadWebView;
import com.lansania.network.AdResponse;
import com.jlog.EventTracker;
import com.jlog.JDAdMasterManager;
import com.branelin.BranelinAdInfo;
import com.branelin.interact.BraneLinInteractAdListener;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * 承载WebView的Activity
 */
public class JDInteractWebView extends Activity implements IPublic{

    private final String TAG = JDInteractWebView.class.getSimpleName();
    private AdResponse adResponse;
    private String gameEntry;
    private String placementId;
    private String url;
    /**
     * Taken from JDInteractManager in onCreate and may be null, so every call on it is guarded.
     */
    private BraneLinInteractAdListener mListener;
    private String adType;
    private String adUnitId;
    private String adNetWork;
    /**
     * Built once in onCreate and passed with gameEntry to every listener callback.
     */
    private BranelinAdInfo adInfo;
    private WebView reloadInterAdWebView; //重新加载页面
    private WebView loadInterAdWebView; //加载页面
    private WebView interactAdWebView; // 互动广告SSP的webView
    private View loadInteractView; //加载页面
    private View reloadInteractView; //重新加载页面
    private FrameLayout fl_rootView; // 最底层的 view
    /**
     * Holds the latest load callback; each new load attempt overwrites it, and onDestroy
     * unregisters the one held here from PreloadWebView.
     */
    private PreloadWebView.LoadWebView loadWebViewCallBack;
    /**
     * Shared match-parent params reused for the full-screen children added to fl_rootView.
     */
    private ViewGroup.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No content view is set; each screen is shown by clearing and re-adding children of the
        // window's content frame.
        fl_rootView = findViewById(android.R.id.content);
        loadInteractView = View.inflate(this, R.layout.activity_transition_load, null);
        reloadInteractView = View.inflate(this, R.layout.activity_transition_reload, null);
        mListener = JDInteractManager.getInstance().getInteractAdListener();

        // The launching intent must carry a serializable AdResponse under "adResponse"; without it
        // the next line throws a NullPointerException.
        adResponse = (AdResponse) getIntent().getSerializableExtra("adResponse");


        adType = adResponse.getAdType();
        adUnitId = adResponse.getAdUnitId();
        gameEntry = adResponse.getGameEntry();
        url = adResponse.getUrl();



        // params holds the values to append; keys already in the URL are removed from it below, so
        // appendUri adds only the missing ones.
        Map<String, String> params = new HashMap<>();
        params.put("puid", Puid.getPuid(this));
        params.put("entrance", gameEntry);

        // Uri.getQueryParameter returns the first decoded value for the key, or null when the key
        // is absent.
        Uri uri = Uri.parse(url);
        String puid = uri.getQueryParameter("puid");
        String entrance = uri.getQueryParameter("entrance");

        // A parameter already present has its value overwritten in place, e.g.
        // "?puid=old&entrance=x" becomes "?puid=<device puid>&entrance=<gameEntry>"; a missing one
        // is appended to the query.
        if (!StringUtil.isBlank(puid) && !StringUtil.isBlank(entrance)) {
            url = changeParamForKey(url, "puid", Puid.getPuid(this));
            url = changeParamForKey(url, "entrance", gameEntry);
        } else {
            if (!StringUtil.isBlank(puid)) {
                url = changeParamForKey(url, "puid", Uri.encode(params.remove("puid")));
            }
            if (!StringUtil.isBlank(entrance)) {
                url = changeParamForKey(url, "entrance", Uri.encode(params.remove("entrance")));
            }
            // At least one key is left in params here, since both keys being present takes the
            // branch above. If the URL cannot be parsed, the error is only logged and url keeps
            // any values already rewritten.
            try {
                url = appendUri(url, params).toString();
            } catch (URISyntaxException e) {
                e.printStackTrace();
                EventTracker.debug(TAG + " URISyntaxException" + e);
            }
        }


        // Written back so later tracking calls that receive adResponse carry the rewritten URL.
        adResponse.setUrl(url);
        placementId = adResponse.getCustomEventClassName();
        adNetWork = adResponse.getNetworkType();
        adInfo = new BranelinAdInfo(adNetWork, placementId, adUnitId);

        EventTracker.debug(TAG + " onCreate url:" + url);


        // Registers navigation reporting on the PreloadWebView singleton; only navigation reaches
        // EventTracker, while the other hooks just log. onDestroy clears it with null.
        PreloadWebView.getInstance().setCallToJDInteractWebView(new PreloadWebView.CallToJDInteractWebView() {
            public void failLoad(String url, String loadingTime, String error) {
                EventTracker.debug(TAG + " setCallToJDInteractWebView failLoad error:" + error + " url:" + url + " loadingTime:" +loadingTime);
            }

            @Override
            public void navigation(String url,PreloadWebView.NavType navType, String loadingTime) {
                // url:导航经过的每一个url
                // navType:导航类型
                EventTracker.debug(TAG + " setCallToJDInteractWebView navigation navUrl:" + url + " navType:" + navType.toString() + " navDuration:" + loadingTime);
                EventTracker.trackWebNavigation(adType, adUnitId, gameEntry, adResponse, url,  navType.toString(), loadingTime);
            }

            public void successLoad(String url, String loadingTime) {
                EventTracker.debug(TAG + " setCallToJDInteractWebView successLoad url:" + url + " loadingTime:" +loadingTime);
            }

            public void startLoad(String url) {
                EventTracker.debug(TAG + " setCallToJDInteractWebView startLoad url:" + url);
            }

            public void startReload(String url) {
                EventTracker.debug(TAG + " setCallToJDInteractWebView startReload url:" + url);
            }
        });

        // interactAdDidAppear fires before any load attempt; interactAdDidShow follows only once
        // an ad WebView is on screen.
        if (mListener != null) {
            mListener.interactAdDidAppear(gameEntry, adInfo);
        }

        // Paired with JDAdMasterManager.onInteractClose in onDestroy.
        JDAdMasterManager.onInteractOpen(gameEntry, placementId);

        // Asks PreloadWebView for a WebView already preloaded for the rewritten URL; if one exists
        // it is shown at once and onCreate returns before any loading screen or preload starts.
        interactAdWebView = PreloadWebView.getInstance().getWebView(url, this, true);

        if (interactAdWebView != null) {
            EventTracker.debug(TAG + " has InteractVideo interactAdWebView");
            fl_rootView.removeAllViews();
            fl_rootView.addView(interactAdWebView, param);
            if (mListener != null) {
                mListener.interactAdDidShow(gameEntry, adInfo);
            }
            return;
        }

        // The loading screen is a web page at JDAdMasterManager.webLoadingUrl; if PreloadWebView
        // returns none, the native loading layout is used instead.
        if (loadInterAdWebView == null) {
            loadInterAdWebView = PreloadWebView.getInstance().getWebView(JDAdMasterManager.webLoadingUrl, this, true);
        }
        EventTracker.trackEvent(adType, adUnitId, gameEntry, adResponse, "InteractTransitionLoadViewAppear");
        if (loadInterAdWebView != null) {
            addLoadView(loadInterAdWebView);
        } else {
            addNativeLoadView();
        }
    }


    /**
     * Shows the web loading page and preloads url through PreloadWebView. On success the loading
     * page is removed and the preloaded ad WebView is fetched and shown; on failure, or if that
     * fetch comes back null, internalAddLoadView shows a reload screen.
     */
    private void addLoadView(final WebView webView) {
        EventTracker.debug(TAG + " addLoadView");
        fl_rootView.removeAllViews();
        fl_rootView.addView(webView, param);
        if (mListener != null) {
            mListener.interactAdStartLoading(gameEntry, adInfo);
        }
        EventTracker.trackEvent(adType, adUnitId, gameEntry, adResponse, "StartLoadInteractAd");
        loadWebViewCallBack = new PreloadWebView.LoadWebView() {
            @Override
            public void failed(String code, String reason) {

                EventTracker.debug(TAG + " addLoadView 互动Webview预加载失败");

                PreloadWebView.getInstance().getWebView(url, JDInteractWebView.this, true);
                if (mListener != null) {
                    // The listener hears interactAdDidFailToShow before the reload screen is put
                    // up.
                    mListener.interactAdDidFailToShow(gameEntry, adInfo);
                }
                EventTracker.trackWebPreloadFailed(adType, adUnitId, gameEntry, adResponse, code, reason);

                internalAddLoadView(webView);
            }

            @Override
            public void successful(String webViewState) {
                // The loading page is removed before the ad view is looked up, so the null branch
                // below starts from a root without it.
                fl_rootView.removeView(webView);
                EventTracker.debug(TAG + " addLoadView 互动Webview预加载成功");
                interactAdWebView = PreloadWebView.getInstance().getWebView(url, JDInteractWebView.this, true);

                if (interactAdWebView != null) {
                    interactAdWebViewLoadSuccess(webViewState);
                } else {
                    EventTracker.debug(TAG + " addLoadView interactAdWebView is null");

                    internalAddLoadView(webView);

                }
            }
        };


        // The callback is put in the listener list as well as passed to preload; onDestroy removes
        // it from that list.
        PreloadWebView.getInstance().setLoadWebViewList(loadWebViewCallBack);

        PreloadWebView.getInstance().preload(url, loadWebViewCallBack, this);
    }

    /**
     * Used when no web loading page is available: the ad is loaded in a new SoloWebView rather
     * than through preload. interactAdWebView is assigned from createWebView so the success path
     * can add it directly, and a failure goes to the native reload screen.
     */
    private void addNativeLoadView() {
        EventTracker.debug(TAG + " addNativeLoadView()");
        fl_rootView.removeAllViews();
        fl_rootView.addView(loadInteractView, param);
        if (mListener != null) {
            mListener.interactAdStartLoading(gameEntry, adInfo);
        }
        EventTracker.trackEvent(adType, adUnitId, gameEntry, adResponse, "StartLoadInteractAd");
        loadWebViewCallBack = new PreloadWebView.LoadWebView() {
            @Override
            public void failed(String code, String reason) {
                EventTracker.debug(TAG + " addNativeLoadView interactReloadURL 预加载失败");
                if (mListener != null) {
                    mListener.interactAdDidFailToShow(gameEntry, adInfo);
                }
                EventTracker.trackWebPreloadFailed(adType, adUnitId, gameEntry, adResponse, code, reason);
                addNativeReloadView();
            }

            @Override
            public void successful(String webViewState) {
                interactAdWebViewLoadSuccess(webViewState);
            }
        };

        PreloadWebView.getInstance().setLoadWebViewList(loadWebViewCallBack);
        interactAdWebView = PreloadWebView.getInstance().new SoloWebView().createWebView(url, loadWebViewCallBack, this);
    }

    /**
     * Native reload screen with close and reload buttons. setOnClickListener replaces any earlier
     * listener, so showing this screen again does not stack handlers.
     */
    private void addNativeReloadView() {
        EventTracker.debug(TAG + " addNativeReloadView()");
        fl_rootView.removeAllViews();
        fl_rootView.addView(reloadInteractView);
        EventTracker.trackEvent(adType, adUnitId, gameEntry, adResponse, "InteractTransitionReloadViewAppear");
        ImageView closeView = reloadInteractView.findViewById(R.id.iv_close);
        Button reloadBtn = reloadInteractView.findViewById(R.id.btn_reload);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.debug(TAG + " addNativeReloadView close page");
                EventTracker.trackEvent(adType, adUnitId, gameEntry, adResponse, "InteractTransitionViewClickClose");
                finish();
            }
        });

        reloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.debug(TAG + " addNativeReloadView reloadWebView");
                // Puts the native loading layout back while the new attempt runs.
                if (loadInteractView != null) {
                    //加载窗
                    fl_rootView.removeAllViews();
                    fl_rootView.addView(loadInteractView, param);
                }
                EventTracker.trackEvent(adType, adUnitId, gameEntry, adResponse, "InteractTransitionViewClickReload");

                if (mListener != null) {
                    mListener.interactAdReload(gameEntry, adInfo);
                }
                if (mListener != null) {
                    mListener.interactAdStartLoading(gameEntry, adInfo);
                }
                EventTracker.trackEvent(adType, adUnitId, gameEntry, adResponse, "StartLoadInteractAd");
                EventTracker.trackEvent(adType, adUnitId, gameEntry, adResponse, "StartReloadInteractAd");
                // A failed retry returns to the reload screen, so the user can retry any number of
                // times; each retry frees the WebView of the one before.
                loadWebViewCallBack = new PreloadWebView.LoadWebView() {
                    @Override
                    public void failed(String code, String reason) {

                        EventTracker.debug(TAG + " reloadwebview error");
                        if (reloadInteractView != null) {
                            //重新加载的窗
                            fl_rootView.removeAllViews();
                            fl_rootView.addView(reloadInteractView, param);
                        }
                        if (mListener != null) {
                            mListener.interactAdDidFailToShow(gameEntry, adInfo);
                        }
                        EventTracker.trackWebPreloadFailed(adType, adUnitId, gameEntry, adResponse, code, reason);
                    }

                    @Override
                    public void successful(String webViewState) {
                        interactAdWebViewLoadSuccess(webViewState);
                    }
                };
                PreloadWebView.getInstance().setLoadWebViewList(loadWebViewCallBack);
                if (interactAdWebView != null) {
                    interactAdWebView.destroy();
                }
                interactAdWebView = PreloadWebView.getInstance().new SoloWebView().createWebView(url, loadWebViewCallBack, JDInteractWebView.this);
            }
        });
    }

    /**
     * Shows interactAdWebView full screen with a close icon over its top-right corner, then
     * reports the show. Callers must have set interactAdWebView, since adding a null view to
     * fl_rootView throws.
     */
    private void interactAdWebViewLoadSuccess(String webViewState) {

        fl_rootView.removeAllViews();
        fl_rootView.addView(interactAdWebView, param);
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.vec_close);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT | Gravity.TOP;
        // Margins are in pixels and are not scaled by screen density.
        params.setMargins( 0, 15, 15, 0);
        imageView.setLayoutParams(params);
        // The icon ends the activity; onDestroy then reports interactAdDidClose to the listener.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        fl_rootView.addView(imageView);
        if (mListener != null) {
            mListener.interactAdDidShow(gameEntry, adInfo);
        }
        EventTracker.trackWebPreloadSuccess(adType, adUnitId, gameEntry, adResponse, webViewState);
        EventTracker.trackShow(adType, adUnitId, adResponse);

        // Records the landing URL as the ORIGIN navigation step; later steps come from the
        // navigation hook set in onCreate.
        EventTracker.trackWebNavigation(adType, adUnitId, gameEntry, adResponse, //导航步骤
                url, PreloadWebView.NavType.ORIGIN.toString(), webViewState);
    }

    // 显示重新加载页面，没有则退回原生重新加载页面
    private void internalAddLoadView(WebView view) {
        // The web reload page from JDAdMasterManager.webReloadUrl is fetched once and kept for
        // later failures; if none is available the native reload screen is used.
        if (reloadInterAdWebView == null) {
            reloadInterAdWebView = PreloadWebView.getInstance().getWebView(JDAdMasterManager.webReloadUrl, this, true);
        }
        if (reloadInterAdWebView != null) {
            fl_rootView.removeAllViews();
            fl_rootView.addView(reloadInterAdWebView, param);
            EventTracker.trackEvent(adType, adUnitId, gameEntry, adResponse, "InteractTransitionReloadViewAppear");
            // Close and reload actions come back through the ReLoadCallBack set here on the
            // singleton; onDestroy clears it with null.
            PreloadWebView.getInstance().setCallBack(new PreloadWebView.ReLoadCallBack() {
                @Override
                public void onClose() {
                    EventTracker.debug(TAG + " JSCallBackListener onClose");
                    EventTracker.trackEvent(adType, adUnitId, gameEntry, adResponse, "InteractTransitionViewClickClose");

                    finish();
                }

                @Override
                public void onReload() {
                    EventTracker.debug(TAG + " JSCallBackListener onReload");
                    // Reuses the web loading page from onCreate; if it is null, whatever
                    // fl_rootView shows stays in place during the retry.
                    if (loadInterAdWebView != null) {
                        //加载窗
                        fl_rootView.removeAllViews();
                        fl_rootView.addView(loadInterAdWebView, param);
                    }
                    EventTracker.trackEvent(adType, adUnitId, gameEntry, adResponse, "InteractTransitionViewClickReload");

                    if (mListener != null) {
                        mListener.interactAdReload(gameEntry, adInfo);
                    }
                    if (mListener != null) {
                        mListener.interactAdStartLoading(gameEntry, adInfo);
                    }
                    EventTracker.trackEvent(adType, adUnitId, gameEntry, adResponse, "StartLoadInteractAd");
                    EventTracker.trackEvent(adType, adUnitId, gameEntry, adResponse, "StartReloadInteractAd");

                    // A failed retry goes back to the web reload screen, so the user can try
                    // again; each retry frees the WebView of the one before.
                    loadWebViewCallBack = new PreloadWebView.LoadWebView() {
                        @Override
                        public void failed(String code, String reason) {

                            EventTracker.debug(TAG + " reloadwebview error");
                            if (reloadInterAdWebView != null) {
                                //重新加载的窗
                                fl_rootView.removeAllViews();
                                fl_rootView.addView(reloadInterAdWebView, param);
                            }
                            if (mListener != null) {
                                mListener.interactAdDidFailToShow(gameEntry, adInfo);
                            }
                            EventTracker.trackWebPreloadFailed(adType, adUnitId, gameEntry, adResponse, code, reason);
                        }

                        @Override
                        public void successful(String webViewState) {
                            interactAdWebViewLoadSuccess(webViewState);
                        }
                    };
                    PreloadWebView.getInstance().setLoadWebViewList(loadWebViewCallBack);
                    if (interactAdWebView != null) {
                        interactAdWebView.destroy();
                    }
                    interactAdWebView = PreloadWebView.getInstance().new SoloWebView().createWebView(url, loadWebViewCallBack, JDInteractWebView.this);
                }
            });
        } else {
            EventTracker.debug(TAG + " addLoadView interactReloadURL 预加载失败");
            addNativeReloadView();
        }
    }

    /**
     * Back first steps back through the ad WebView's history; only when there is none left does
     * the default key handling run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (interactAdWebView != null) {
                if (interactAdWebView.canGoBack()) {
                    interactAdWebView.goBack();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }



    /**
     * Notifies the listener first, then detaches all views before destroying each WebView and
     * nulling its field. Clearing the load callback, ReLoadCallBack and navigation hook leaves the
     * PreloadWebView singleton without references to this activity through them.
     */
    @Override
    protected void onDestroy() {
        if (mListener != null) {
            mListener.interactAdDidClose(gameEntry, adInfo);
        }
        fl_rootView.removeAllViews();
        if (reloadInterAdWebView != null) {
            reloadInterAdWebView.destroy();
            reloadInterAdWebView = null;
        }

        if (loadInterAdWebView != null) {
            loadInterAdWebView.destroy();
            loadInterAdWebView = null;
        }

        if (interactAdWebView != null) {
            interactAdWebView.destroy();
            interactAdWebView = null;
        }

        if (loadWebViewCallBack != null) {
            PreloadWebView.getInstance().removeLoadWebViewListener(loadWebViewCallBack);
        }

        JDAdMasterManager.onInteractClose();
        PreloadWebView.getInstance().setCallBack(null);
        PreloadWebView.getInstance().setCallToJDInteractWebView(null);
        super.onDestroy();
    }

    /**
     * Only the ad WebView is paused and resumed; the loading and reload pages are left as they
     * are.
     */
    @Override
    protected void onPause() {
        if (interactAdWebView != null) {
            interactAdWebView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (interactAdWebView != null) {
            interactAdWebView.onResume();
        }
        super.onResume();
    }
    private URI appendUri(String uri, Map<String,String> params) throws URISyntaxException {
        URI oldUri = new URI(uri);
        String newQuery = oldUri.getRawQuery();
        if (params == null) {
            return oldUri;
        }
        for (Map.Entry<String, String> entry:params.entrySet()) {
            String key = entry.getKey();
            String value = Uri.encode(entry.getValue());
            if (newQuery == null) {
                newQuery = key + "=" + value;
            } else {
                newQuery = newQuery + "&" + key + "=" + value;
            }
        }

        // The query keeps its encoding, so an escaped '&' or '=' inside a value stays escaped.
        String fragment = oldUri.getRawFragment();
        // Keeps the part before the first '?' or '#' and rebuilds the query and fragment after it;
        // the URI constructor checks the result again and may throw URISyntaxException.
        return new URI(uri.split("[?#]", 2)[0] + "?" + newQuery + (fragment == null ? "" : "#" + fragment));

    }

    /**
     * 替换URL中的参数值
     */
    private String changeParamForKey(String url, String key, String value){
        // Rewrites the value of every parameter named key up to the next '&', e.g.
        // "?puid=old&entrance=x" with ("puid", "p1") gives "?puid=p1&entrance=x"; "xpuid=1" is left
        // alone. If url or key is null or empty, url is returned unchanged.
        if (!StringUtil.isNullOrEmpty(url)){
            if (!StringUtil.isNullOrEmpty(key)) {
                // Matcher.quoteReplacement makes '$' and '\' in value literal. key goes into the
                // pattern unescaped, so it must contain no regex metacharacters; the keys used
                // here are plain letters.
                return  url.replaceAll( "(?<=[?&])(" + key + "=[^&]*)", Matcher.quoteReplacement(key + "=" + value) );
            }
        }
        return  url;
    }
}
