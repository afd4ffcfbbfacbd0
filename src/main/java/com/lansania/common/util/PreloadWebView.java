/*
 * Keeps a process-wide cache of up to three WebViews that start loading a URL before they are
 * shown, and hands one out when a later request asks for the same URL. preload defers building a
 * view until the calling thread's message queue is idle. SoloWebView then configures the view and
 * installs a WebViewClient that counts page finishes and records main-frame errors. It also polls
 * on a Handler and reports success or failure to a LoadWebView, but only if that listener is still
 * registered through setLoadWebViewList. Navigation events and page close/reload requests go to
 * the single callbacks held by the singleton.
 */
package com.lansania.common.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.base.util.StringUtil;
import com.lansania.interact.JSCallAndroid;
import com.lansania.interact.JSCallBackListener;
import com.jlog.EventTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class PreloadWebView {

    private final String TAG = PreloadWebView.class.getSimpleName();

    private ReLoadCallBack reLoadCallBack = null;

    /**
     * Receives redirection and in-web navigation events from every preloaded view; while it is
     * null those events are dropped.
     */
    private CallToJDInteractWebView callToJDInteractWebView = null;

    /**
     * toString returns the label, so string concatenation yields "origin", "redirection" or
     * "in-web" rather than the constant name.
     */
    public enum NavType {
        // 启动
        ORIGIN("origin"),
        // 跳转
        REDIRECTION("redirection"),
        // 页内
        INWEB("in-web");

        private String label;

        NavType(String label) {
            this.label = label;
        }

        public String toString() {
            return label;
        }
    }

    /**
     * Static and shared by all callers; preload caps it at three entries, and getWebView only ever
     * looks at the top entry.
     */
    private static final Stack<WebView> webViewStack = new Stack<>();

    /**
     * A SoloWebView reports its outcome only to a listener found here by identity, so removing a
     * listener before its check runs means it never hears the result.
     */
    private List<LoadWebView> loadWebViewList = new ArrayList<>();

    /**
     * Created without a Looper argument, so it is bound to the thread that first calls
     * getInstance; the timed load checks in SoloWebView run on that thread.
     */
    private Handler handler = new Handler();

    private PreloadWebView() {
    }

    // 获取单例
    public static PreloadWebView getInstance() {
        return InstanceHolder.instance;
    }

    public static Stack<WebView> getCachedWebViewStack() {
        return webViewStack;
    }

    // 获取预加载WebView
    public WebView getWebView(String url, Context context, boolean takeOff) {
        if (webViewStack == null || webViewStack.isEmpty()) {
            EventTracker.debug(TAG + " getWebView mCachedWebViewStack is null");
            return null;
        }
        EventTracker.debug(TAG + " getWebView mCachedWebViewStack size0:" + webViewStack.size());
        // Only the most recently pushed view is compared: with views for A then B pushed, a
        // request for A returns null even though A is cached.
        WebView webView = webViewStack.peek();
        // getOriginalUrl is the URL that started the current page, so a server redirect during
        // preloading still matches the URL the view was created for.
        if (webView != null && url.equals(webView.getOriginalUrl())) {
            // The view leaves the stack only when takeOff is true. Otherwise it stays cached, and the
            // same instance can be handed out again.
            if (takeOff) {
                webViewStack.pop();
            }
            EventTracker.debug(TAG + " getWebView url:" + webView.getOriginalUrl());
            EventTracker.debug(TAG + " getWebView mCachedWebViewStack size1:" + webViewStack.size());
            // The cast holds because createWebView always wraps the view's context in a
            // MutableContextWrapper. Swapping the base context moves a view taken off the stack onto
            // the caller's context; one that stays cached keeps the application context.
            MutableContextWrapper contextWrapper = (MutableContextWrapper) webView.getContext();
            contextWrapper.setBaseContext(takeOff ? context : context.getApplicationContext());
            return webView;
        } else {
            EventTracker.debug(TAG + " getWebView mCachedWebViewStack size2:" + webViewStack.size());
            return null;
        }
    }

    // 预加载页面
    public void preload(final String url, final LoadWebView loadWebView, final Context context) {
        EventTracker.debug(TAG + " preload:" + url);
        // The stack size is checked when the idle handler runs, not when preload is called, so
        // several preload calls queued together still stop at three views. Looper.myQueue needs
        // the calling thread to have a Looper.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                // 控制缓存队列大小
                if (webViewStack.size() < 3) {
                    // 铺设一个WebView
                    webViewStack.push(new SoloWebView().createWebView(url, loadWebView, context));
                }
                // Returning false removes the idle handler after one run, so each preload call
                // builds at most one view.
                return false;
            }
        });
    }

    // 铺设一个WebView
    public class SoloWebView {

        // 本地记录加载时长
        private String loadTime = "0";

        /**
         * The polling runnable waits for this to reach 1; values above 1 mark later page loads in
         * the same view.
         */
        private int finishCount = 0;

        /**
         * Set by a main-frame error and cleared at every onPageStarted, so it reflects the latest
         * page load only.
         */
        private boolean errorOccurred = false;

        private String errorDescription;

        /**
         * Filled by shouldOverrideUrlLoading; each URL is reported as a redirection once, and a
         * later finish on such a URL is not reported as in-web navigation.
         */
        private volatile List<String> redirectUrls = new ArrayList<>();

        // 先通过2个字段进行预处理, 再回调给相应的WebView
        private volatile boolean loading;

        /**
         * loading and failed act as once-only latches; each is set only after the listener was
         * found registered and its callback made.
         */
        private volatile boolean failed;

        public WebView createWebView(String url, LoadWebView loadWebView, Context context) {
            EventTracker.debug(TAG + " createWebView:" + url);

            loading = false;
            failed = false;
            finishCount = 0;

            final long startTime = System.currentTimeMillis();

            // The view starts on the application context so a cached view keeps no Activity alive
            // until getWebView swaps the base.
            MutableContextWrapper contextWrapper = new MutableContextWrapper(context.getApplicationContext());
            final WebView webView = new WebView(contextWrapper);
            configWebView(webView);

            // The first check runs 2 s after creation, then every 1 s until a page has finished.
            // Example: a page finishing at 3.4 s is seen at the 4 s check and reported with
            // loadTime "3400". Since errorOccurred is either set or not at that check, the
            // listener gets at most one of successful or failed.
            Runnable r = new Runnable() {
                public void run() {
                    EventTracker.debug(TAG + " createWebView Runnable finish2sCount:" + finishCount);
                    if (finishCount >= 1) {
                        // 加载成功
                        if (!loading && !errorOccurred) {
                            if (hasLoadWebView(loadWebView) && loadWebView != null) {
                                loadWebView.successful(loadTime);
                                loading = true;
                            }
                        }
                        // 加载失败
                        if (!failed && errorOccurred) {
                            if (hasLoadWebView(loadWebView) && loadWebView != null) {
                                loadWebView.failed(loadTime, errorDescription);
                                failed = true;
                            }
                        }
                        // This branch does not repost, so polling ends after this check even if
                        // the listener was unregistered and nothing was sent.
                        handler.removeCallbacks(this);
                    } else {
                        handler.postDelayed(this, 1000);
                    }
                }
            };

            handler.postDelayed(r, 2000);

            //设置WebViewClient
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    EventTracker.debug(TAG + " createWebView onPageStarted url:" + view.getUrl());
                    errorOccurred = false;
                }

                /**
                 * android SDK < 23
                 */
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);

                    // From API 23 the request-based overload below handles errors, and its super
                    // call can reach this method; returning here keeps each error recorded once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        return;
                    }

                    EventTracker.debug(TAG + " createWebView onReceivedError1");
                    errorOccurred = true;
                    errorDescription = description;
                }

                /**
                 * android SDK >= 23
                 */
                @Override
                @TargetApi(23)
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);

                    // Only an error of the page itself fails the load; a failed image, script or
                    // other subresource does not.
                    if (!request.isForMainFrame()) {
                        return;
                    }

                    EventTracker.debug(TAG + " createWebView onReceivedError2");
                    errorOccurred = true;
                    errorDescription = error.getDescription().toString();
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Cancels instead of proceeding, so a page with a certificate problem does not
                    // load; only the log line records it.
                    handler.cancel();
                    EventTracker.debug(TAG + " createWebView onReceivedSslError");
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    EventTracker.debug(TAG + " createWebView onPageFinished url:" + view.getUrl());

                    final long finishTime = System.currentTimeMillis();
                    // Measured from view creation, not from the latest page start, so a second
                    // page finishing at 9 s gives "9000".
                    loadTime = String.valueOf(finishTime - startTime);

                    finishCount++;

                    // 非重定向的页内跳转, 通知导航
                    if (finishCount > 1 && finishTime - startTime > 2000 && !redirectUrls.contains(url) && callToJDInteractWebView != null) {
                        callToJDInteractWebView.navigation(url, NavType.INWEB, loadTime);
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // A navigation from a tap on a link has a hit-test result with an extra and a
                    // known type; it loads without being recorded, so its finish later counts as
                    // in-web navigation.
                    WebView.HitTestResult hitTestResult = view.getHitTestResult();
                    if (!StringUtil.isNullOrEmpty(hitTestResult.getExtra())
                            && hitTestResult.getType() != WebView.HitTestResult.UNKNOWN_TYPE) {
                        return false;
                    }

                    EventTracker.debug(TAG + " URL: " + url);

                    if (!redirectUrls.contains(url)) {
                        redirectUrls.add(url);
                        if (callToJDInteractWebView != null) {
                            callToJDInteractWebView.navigation(url, NavType.REDIRECTION, loadTime);
                        }
                    }
                    // Returning false lets the WebView load every URL itself; this method only
                    // records and reports.
                    return false;
                }
            });

            //最后加载指定的url
            webView.loadUrl(url);
            return webView;
        }

        /**
         * Compares by identity, not equals, so only the very listener object that was registered
         * matches.
         */
        private boolean hasLoadWebView(LoadWebView loadWebView) {
            boolean flag = false;
            for (LoadWebView registered : loadWebViewList) {
                if (registered == loadWebView) {
                    flag = true;
                }
            }
            return flag;
        }

        @SuppressLint("SetJavaScriptEnabled")
        private void configWebView(final WebView webView) {
            webView.canGoBack();
            webView.canGoForward();
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setCacheMode(WebSettings.LOAD_NORMAL);
            // Pages in the view reach JSCallAndroid as the JavaScript global "customer"; close and
            // reload go to whatever ReLoadCallBack the singleton holds when they fire, not the one
            // set at creation.
            webView.addJavascriptInterface(new JSCallAndroid(new JSCallBackListener() {
                @Override
                public void onClose() {
                    EventTracker.debug(TAG + " callback onClose");
                    if (reLoadCallBack != null) {
                        reLoadCallBack.onClose();
                    }
                }

                @Override
                public void onReload() {
                    EventTracker.debug(TAG + " callback onReload");
                    if (reLoadCallBack != null) {
                        reLoadCallBack.onReload();
                    }
                }
            }), "customer");
        }
    }

    /**
     * loadTime is milliseconds since the view was created, as a string.
     */
    public interface CallToJDInteractWebView {
        void navigation(String url, NavType navType, String loadTime);
    }

    public interface LoadWebView {

        void successful(String time);

        void failed(String time, String errorDescription);
    }

    public interface ReLoadCallBack {

        void onClose();

        void onReload();

    }


    /**
     * Replaces the one close/reload callback shared by all preloaded views.
     */
    public void setCallBack(ReLoadCallBack callBack) {
        reLoadCallBack = callBack;
    }

    public void setCallToJDInteractWebView(CallToJDInteractWebView callToJD) {
        callToJDInteractWebView = callToJD;
    }

    public void removeLoadWebViewListener(LoadWebView loadWebView) {
        if (loadWebViewList != null) {
            loadWebViewList.remove(loadWebView);
        }
    }

    /**
     * Appends one listener; adding the same listener twice keeps two entries, and each
     * removeLoadWebViewListener call drops only one.
     */
    public void setLoadWebViewList(LoadWebView loadWebView) {
        if (loadWebViewList == null) {
            loadWebViewList = new ArrayList<>();
        }
        loadWebViewList.add(loadWebView);
    }

    /**
     * Class initialisation creates the instance on the first getInstance call, once, even across
     * threads.
     */
    private static class InstanceHolder {
        private static final PreloadWebView instance = new PreloadWebView();
    }
}
