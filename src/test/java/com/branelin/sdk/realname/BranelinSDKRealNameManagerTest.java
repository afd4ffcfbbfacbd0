/*
 * Drives the real-name manager against a local server at its realname and time paths, turning each
 * callback-based call into a blocking one through Result. It checks verification states, birthdays
 * read from the ID, per-age payment limits, heartbeat time counting and the switch to addiction
 * prevention. Several tests authenticate a new card first to set the age in force.
 */
package com.branelin.sdk.realname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branelin.BranelinAnalysisSDK;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.realname.BranelinSDKRealNameInfo.BranelinSDKRealNameStatus;
import com.branelin.sdk.realname.BranelinSDKRealnamePaidAmountInfo.Status;
import com.sdk.util.HttpUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BranelinSDKRealNameManagerTest {
    /**
     * An 18-character ID born 1949-12-31, which the tests expect to verify and to count as an
     * adult.
     */
    private static final String ADULT = "11010519491231002X";

    private final BranelinSDKRealNameManager manager = BranelinSDKRealNameManager.getInstance();
    private StubServer stub;

    @Before
    public void setUp() throws Exception {
        stub = StubServer.start(0);
        BranelinAnalysisSDK.initSDK(RuntimeEnvironment.getApplication(), "test", null, "key", "secret",
                stub.url(), "clientlog/flow");
        HttpUtil.baseUrl = stub.url() + "/realname/";
    }

    @After
    public void tearDown() {
        // Closes prevention before the server stops, so no heartbeat from this test keeps running
        // into the next.
        manager.closePrevention();
        stub.stop();
    }

    @Test
    public void authenticationVerifiesAndLogsEvents() throws Exception {
        BranelinSDKRealNameInfo info = (BranelinSDKRealNameInfo) auth(ADULT, "Zhang San");
        assertEquals(BranelinSDKRealNameStatus.Verified, info.getStatus());
        assertEquals("1949-12-31", info.getBirthday());
        // The same ID with a different final character, so the check digit no longer matches and
        // the status is IDIllegal.
        assertEquals(BranelinSDKRealNameStatus.IDIllegal, ((BranelinSDKRealNameInfo) auth("110105194912310021", "A")).getStatus());

        JSONObject succ = event("realname_auth_succ");
        assertEquals("1949-12-31", succ.getJSONObject("params").getString("birthday"));
        // The failed attempt is logged as well, carrying the code the server returned.
        assertEquals(5034, event("realname_auth_failed").getJSONObject("params").getInt("code"));
    }

    @Test
    public void queryRealnameInfo() throws Exception {
        assertEquals(BranelinSDKRealNameStatus.NotAuthentication, ((BranelinSDKRealNameInfo) query()).getStatus());
        auth(ADULT, "Zhang San");
        BranelinSDKRealNameInfo info = (BranelinSDKRealNameInfo) query();
        assertEquals(BranelinSDKRealNameStatus.Verified, info.getStatus());
        assertEquals("1949-12-31", info.getBirthday());
    }

    @Test
    public void fetchPaidAmountAddsToMonth() throws Exception {
        auth(ADULT, "Zhang San");
        pay(30, 30, Status.NORMAL);
        pay(30, 60, Status.NORMAL);
    }

    @Test
    public void preventionCountsOnlineTime() throws Exception {
        // Online time is measured as a difference, because the singleton manager may carry a total
        // over from earlier tests.
        long before = manager.getTotalOnlineTime();
        manager.openPrevention();
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        // After 60 s of fake time, the server's day count must reach exactly 60 000 ms with the
        // status still NORMAL.
        assertEquals(BranelinSDKRealnameHeartBeat.Status.NORMAL, beatUntil(60_000));
        assertEquals(60_000L, (long) BranelinSDKRealnameHeartBeat.getTotalTime_ms());
        manager.closePrevention();

        manager.openPrevention();
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        manager.closePrevention();
        beatUntil(90_000); // closing reports the rest
        // The heartbeat's session time holds only the second session's 30 s, while the day count
        // and the online total both grow to 90 s.
        assertEquals(30_000L, (long) manager.getHeatBeat().getTotalTime_ms());
        assertEquals(90_000L, manager.getTotalOnlineTime() - before);
    }

    @Test
    public void authenticationStateCodesMapToStatuses() throws Exception {
        // 20130230 is not a real date, so the ID is IDIllegal even with a correct check digit.
        assertEquals(BranelinSDKRealNameStatus.IDIllegal, status(auth(card("20130230"), "A")));
        // A valid card with a blank name gives VerifyFailed rather than IDIllegal.
        assertEquals(BranelinSDKRealNameStatus.VerifyFailed, status(auth(ADULT, " ")));
        // Registers the card under another puid first, so this user's attempt returns IDExist
        // while still giving the birthday from the card.
        HttpUtil.httpGet(HttpUtil.baseUrl + "authenticate?puid=other&name=B&card=" + card("20000101"));
        BranelinSDKRealNameInfo taken = (BranelinSDKRealNameInfo) auth(card("20000101"), "A");
        assertEquals(BranelinSDKRealNameStatus.IDExist, taken.getStatus());
        assertEquals("2000-01-01", taken.getBirthday());
        assertEquals(BranelinSDKRealNameStatus.IDIllegal, status(auth("1101051949123100", "A")));
        // A birth date one day in the future is refused as IDIllegal.
        assertEquals(BranelinSDKRealNameStatus.IDIllegal, status(auth(card(LocalDate.now().plusDays(1)), "A")));
        // five failed tries: from then on even a valid card is refused
        assertEquals(BranelinSDKRealNameStatus.VerifyFailedOverTimes, status(auth(ADULT, "Zhang San")));
        assertEquals(BranelinSDKRealNameStatus.NotAuthentication, status(query()));
    }

    @Test
    public void paymentLimitsFollowAge() throws Exception {
        // With no authentication, the user is treated like one under eight and may not pay at all;
        // the month total stays 0.
        pay(1, 0, Status.FORBIDDEN_USER_UNDER_EIGHT);
        auth(card(ago(7)), "A");
        pay(1, 0, Status.FORBIDDEN_USER_UNDER_EIGHT);

        // Eight-year-olds get 50 per payment and 200 per month: 51 is refused, four payments of 50
        // reach 200, and one more unit is then refused.
        auth(card(ago(8)), "A");
        pay(51, 0, Status.FORBIDDEN_ONCE_EXCEED_LIMIT);
        for (int paid = 50; paid <= 200; paid += 50) {
            pay(50, paid, Status.NORMAL);
        }
        pay(1, 200, Status.FORBIDDEN_AMOUNT_EXCEED_LIMIT);

        // At sixteen the limits are 100 per payment and 400 per month; the 200 already paid this
        // month still counts, so two payments of 100 reach 400.
        auth(card(ago(16)), "A");
        pay(101, 200, Status.FORBIDDEN_ONCE_EXCEED_LIMIT);
        pay(100, 300, Status.NORMAL);
        pay(100, 400, Status.NORMAL);
        pay(1, 400, Status.FORBIDDEN_AMOUNT_EXCEED_LIMIT);

        auth(card(ago(18)), "A");
        pay(1000, 1400, Status.NORMAL);
    }

    @Test
    public void badServerGivesOnFail() throws Exception {
        // Port 1 on loopback is expected to refuse the connection, so each call ends in onFail
        // with a BranelinSDKError.
        HttpUtil.baseUrl = "http://127.0.0.1:1/realname/";
        assertTrue(auth(ADULT, "A") instanceof BranelinSDKError);
        assertTrue(query() instanceof BranelinSDKError);
        assertTrue(pay(1) instanceof BranelinSDKError);

        HttpUtil.baseUrl = stub.url() + "/time/"; // answers a number, not JSON
        assertTrue(query() instanceof BranelinSDKError);
    }

    @Test
    public void heartbeatTurnsToAddictionPrevent() throws Exception {
        manager.openPrevention();
        // Without authentication, 60 minutes of play stay NORMAL and the 61st minute turns the
        // status to ADDICTION_PREVENT.
        ShadowLooper.idleMainLooper(60, TimeUnit.MINUTES);
        assertEquals(BranelinSDKRealnameHeartBeat.Status.NORMAL, beatUntil(60 * 60_000));
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        assertEquals(BranelinSDKRealnameHeartBeat.Status.ADDICTION_PREVENT, beatUntil(61 * 60_000));

        auth(card(ago(17)), "A"); // a minor gets 90 minutes
        // After the minor's authentication, 29 more minutes bring the day count to 90 minutes,
        // still NORMAL; the 91st minute blocks again.
        ShadowLooper.idleMainLooper(29, TimeUnit.MINUTES);
        assertEquals(BranelinSDKRealnameHeartBeat.Status.NORMAL, beatUntil(90 * 60_000));
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        assertEquals(BranelinSDKRealnameHeartBeat.Status.ADDICTION_PREVENT, beatUntil(91 * 60_000));

        auth(ADULT, "A");
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        assertEquals(BranelinSDKRealnameHeartBeat.Status.NORMAL, beatUntil(92 * 60_000));
    }

    /**
     * The birthday passed yesterday, so the age is exactly years without depending on whether
     * today counts.
     */
    private static LocalDate ago(int years) {
        return LocalDate.now().minusYears(years).minusDays(1);
    }

    private static String card(LocalDate birth) {
        return card(birth.format(DateTimeFormatter.BASIC_ISO_DATE));
    }

    /** An 18-character ID with a right GB 11643 check digit (weight of place i is 2^(17-i) mod 11). */
    private static String card(String birth) {
        // A fixed six-digit prefix, the eight-digit birth date and 001 give the 17 digits the
        // check character is computed over.
        String id = "110105" + birth + "001";
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // For example, place 0 weighs 2^17 mod 11 = 7, so a leading 1 adds 7 to the sum.
            sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        return id + "10X98765432".charAt(sum % 11);
    }

    private static BranelinSDKRealNameStatus status(Object info) {
        return ((BranelinSDKRealNameInfo) info).getStatus();
    }

    /**
     * auth, query and pay each start one asynchronous call and block on a fresh Result until a
     * callback fills it; they return null if none does in time.
     */
    private Object auth(String card, String name) throws Exception {
        Result result = new Result();
        manager.realnameAuthentication(card, name, result);
        return result.await();
    }

    private Object query() throws Exception {
        Result result = new Result();
        manager.queryRealnameInfo(result);
        return result.await();
    }

    private Object pay(int amount) throws Exception {
        Result result = new Result();
        manager.fetchPaidAmount(amount, result);
        return result.await();
    }

    /**
     * Checks one payment by its status and the month total after it; the amount is used as the
     * assertion message to tell failing steps apart.
     */
    private void pay(int amount, int monthTotal, Status status) throws Exception {
        BranelinSDKRealnamePaidAmountInfo info = (BranelinSDKRealnamePaidAmountInfo) pay(amount);
        assertEquals(amount + " paid", status, info.getStatus());
        assertEquals(monthTotal, info.getAmount());
    }

    /** Keeps the answer of one call: the info on success, the error on failure. */
    private static class Result extends AtomicReference<Object>
            implements BranelinSDKRealNameInfoCallback, BranelinSDKFetchPaidAmountCallback {
        @Override
        public void onSuccess(BranelinSDKRealNameInfo info) {
            set(info);
        }

        @Override
        public void onSuccess(BranelinSDKRealnamePaidAmountInfo info) {
            set(info);
        }

        @Override
        public void onFail(BranelinSDKError error) {
            set(error);
        }

        /**
         * Alternates running pending main-looper messages with 10 ms sleeps, up to 500 rounds or
         * about 5 s, and returns null if no callback came.
         */
        Object await() throws InterruptedException {
            for (int i = 0; i < 500 && get() == null; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            return get();
        }
    }

    /** Idles until the server's day count reaches dayMs, then gives the heartbeat's status. */
    private BranelinSDKRealnameHeartBeat.Status beatUntil(long dayMs) throws InterruptedException {
        // Each round runs the main looper so the heartbeat timers fire; it stops once the day
        // count matches or after about 5 s, and the assertion below then reports the actual count.
        for (int i = 0; i < 500 && manager.getHeatBeat().getTotalTimeIdCard_ms() != dayMs; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(dayMs, (long) BranelinSDKRealnameHeartBeat.getTotalTimeIdCard_ms());
        return BranelinSDKRealnameHeartBeat.getStatus();
    }

    private JSONObject event(String name) throws Exception {
        // Rescans every event received so far, up to 500 times at 10 ms intervals, and returns the
        // first one with that name.
        for (int i = 0; i < 500; i++) {
            for (JSONObject event : stub.events()) {
                if (name.equals(event.getString("event"))) {
                    return event;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no event " + name);
    }
}
