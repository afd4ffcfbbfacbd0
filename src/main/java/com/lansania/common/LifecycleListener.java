package com.lansania.common;

/**
 * Activity lifecycle hooks an ad adapter may hand to the framework through
 * getLifecycleListener(). The adapters here return none, so it declares no callbacks.
 */
public interface LifecycleListener {
}
