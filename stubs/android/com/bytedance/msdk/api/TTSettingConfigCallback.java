// Stand-in for the mediation ad SDK (com.bytedance.msdk, not served): the callback that hears the
// SDK's configuration has loaded.
package com.bytedance.msdk.api;

public interface TTSettingConfigCallback {
    void configLoad();
}
