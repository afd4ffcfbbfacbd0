/*
 * Keeps process-wide mediation state in static fields: the app id and name, read once when the
 * class is initialized; a flag that stops SDK initialization after its first success; and a guide
 * overlay, which draws a random number against a configured rate before adding a self-removing
 * view to the given Activity.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.msdk.api.TTMediationAdSdk;
import com.jlog.JDAdMasterManager;

import java.lang.ref.WeakReference;
import java.util.Random;

/**
 * The mediation SDK's app registration (sdkinfo.res keys "mmediationAppId" and
 * "mmediationAppName") and its one-time initialization.
 */
public class MMediationAdapterConfiguration {
    public static String AppID = JDAdMasterManager.getMMediationAppId();
    public static String AppName = JDAdMasterManager.getMMediationAppName();
    public static boolean networkInitializationSucceeded;
    /**
     * The Activity the last guide view was put on.
     */
    public static WeakReference<Activity> topActivityRef;
    private static final Random sRandom = new Random();

    /**
     * Initializes the mediation SDK unless that has already succeeded.
     *
     * @throws IllegalArgumentException when appId is empty; the flag then stays false
     */
    public static synchronized void initMMediationSDK(Activity activity, String appId, String appName) {
        if (networkInitializationSucceeded) {
            return;
        }
        TTMediationAdSdk.initialize(activity, appId, appName);
        // Set only after initialize returns normally, so a call that throws leaves the flag false
        // and the next call tries again; synchronized keeps two threads from both initializing.
        networkInitializationSucceeded = true;
    }

    /**
     * With the probability guideRate gives (a number from 0 to 1, e.g. "0.3"), puts a plain guide
     * view over the activity; a tap on it takes it away. A null or unreadable rate shows nothing.
     */
    public static void showMissBlock(String guideRate, Activity activity) {
        if (guideRate == null || activity == null) {
            return;
        }
        float rate;
        try {
            rate = Float.parseFloat(guideRate.trim());
        } catch (NumberFormatException e) {
            return;
        }
        // nextFloat lies in [0, 1), so a rate of 0 or less never shows the view and a rate of 1 or
        // more always does; because the test is a negated less-than, a NaN rate also returns here.
        if (!(sRandom.nextFloat() < rate)) {
            return;
        }
        // Held weakly, so this reference alone does not keep a finished Activity from being
        // collected.
        topActivityRef = new WeakReference<>(activity);
        final TextView guide = new TextView(activity);
        guide.setText("Tap to continue");
        guide.setContentDescription("guide");
        guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
        });
        activity.addContentView(guide, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
