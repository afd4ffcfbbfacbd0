// Stand-in for the mediation ad SDK (com.bytedance.msdk, not served): hears the user's answer to an
// ad's close ("dislike") control.
package com.bytedance.msdk.api;

public interface TTDislikeCallback {
    void onSelected(int position, String value);

    void onCancel();

    void onShow();

    void onRefuse();
}
