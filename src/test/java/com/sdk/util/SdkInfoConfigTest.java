/*
 * Checks how SdkInfoConfig.getSdkInfoValue reads a JSON key from an asset: an asset named exactly
 * sdkinfo.res comes first, then one whose name begins with it, then the caller's default.
 * withAsset writes a temporary apk zip holding at most one asset, registers it on a new
 * AssetManager through reflection, and wraps the application in a ContextWrapper that returns that
 * asset set to the code under test.
 */
package com.sdk.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SdkInfoConfigTest {

    /** A context whose assets are those of an apk holding only the given asset (or none). */
    private static Context withAsset(String name, String text) throws Exception {
        // Entries must sit under assets/ in the zip for the AssetManager to serve them; a null
        // name leaves an apk with no asset at all.
        File apk = File.createTempFile("assets", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            if (name != null) {
                zip.putNextEntry(new ZipEntry("assets/" + name));
                zip.write(text.getBytes(StandardCharsets.UTF_8));
            }
        }
        final AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
        // addAssetPath is hidden from the public SDK, so it is looked up and invoked reflectively.
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }

    @Test
    public void readsExactNameThenPrefixThenDefault() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("sdkinfo.res", SdkInfoConfig.getSdkInfoValue("name", "none", app));
        assertEquals("none", SdkInfoConfig.getSdkInfoValue("missing", "none", app));
        Context prefixed = withAsset("sdkinfo.res.v2", "{\"name\":\"v2\",\"n\":[1]}");
        assertEquals("v2", SdkInfoConfig.getSdkInfoValue("name", "none", prefixed));
        // Values that are not strings come back as their JSON text, so the array reads as [1].
        assertEquals("[1]", SdkInfoConfig.getSdkInfoValue("n", "none", prefixed));
        assertEquals("none", SdkInfoConfig.getSdkInfoValue("name", "none", withAsset(null, null)));
    }
}
