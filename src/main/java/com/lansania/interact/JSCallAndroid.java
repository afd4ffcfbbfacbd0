/*
 * Exposes close and reload actions to page JavaScript and forwards each to a JSCallBackListener on
 * the main thread.
 */
package com.lansania.interact;

import android.webkit.JavascriptInterface;

import com.base.util.ThreadUtil;

public class JSCallAndroid {

    private JSCallBackListener callBackListener;

    public JSCallAndroid(JSCallBackListener callBackListener) {
        this.callBackListener = callBackListener;
    }

    /**
     * js调用关闭页面的方法，传多一个参数。
     */
    @JavascriptInterface
    public void onClose(Object msg) {
        // JavaScript bridge calls arrive on a WebView background thread, so the listener is
        // invoked on the main thread; msg is ignored.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callBackListener.onClose();
            }
        });
    }

    /**
     * js调用重新加载页面的方法，传多一个参数。
     */
    @JavascriptInterface
    public void onReload(Object msg) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callBackListener.onReload();
            }
        });

    }

}
