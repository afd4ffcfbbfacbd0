/*
 * Close and reload actions that JSCallAndroid forwards from page JavaScript.
 */
package com.lansania.interact;

/**
 *  给js调用的回调接口
 */
public interface JSCallBackListener {

    void onClose();

    void onReload();
}
