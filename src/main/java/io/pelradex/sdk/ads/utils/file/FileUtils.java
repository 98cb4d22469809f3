package io.pelradex.sdk.ads.utils.file;

import android.content.Context;

import java.io.File;

public class FileUtils {

    /**
     * A folder of the app's cache that holds the downloaded video ads.
     */
    public static File getVideoCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "video-cache");
        dir.mkdirs();
        return dir;
    }
}
