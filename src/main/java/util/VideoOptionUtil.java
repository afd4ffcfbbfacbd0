/*
 * Each call builds a new mediation video option with playback muted and the AdMob app volume at
 * zero.
 */
package util;

import com.bytedance.msdk.api.TTVideoOption;

public class VideoOptionUtil {

    /**
     * Video in ads starts muted.
     */
    public static TTVideoOption getTTVideoOption() {
        return new TTVideoOption.Builder()
                .setMuted(true)
                .setAdmobAppVolume(0f)
                .build();
    }
}
