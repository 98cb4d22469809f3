/*
 * Small working replacement for the video cache library's HttpProxyCacheServer, which no registry
 * here serves. Only the members the SDK calls: the Builder and getProxyUrl. Instead of a local
 * proxy it downloads each video into the cache directory and hands out the file once complete.
 */
package com.danikula.videocache;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Set;

public class HttpProxyCacheServer {

    private final File cacheDirectory;
    private final Set<String> downloading = new HashSet<>();

    private HttpProxyCacheServer(File cacheDirectory) {
        this.cacheDirectory = cacheDirectory;
    }

    /**
     * The file URL of a complete cached copy; else the original URL, while a copy downloads.
     */
    public String getProxyUrl(String url) {
        File cached = new File(cacheDirectory, name(url));
        if (cached.isFile()) {
            return cached.toURI().toString();
        }
        synchronized (downloading) {
            if (downloading.add(url)) {
                new Thread(() -> download(url, cached), "video-cache").start();
            }
        }
        return url;
    }

    private void download(String url, File target) {
        File partial = new File(cacheDirectory, target.getName() + ".download");
        try {
            try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            partial.renameTo(target);
        } catch (Exception e) {
            partial.delete();
        } finally {
            synchronized (downloading) {
                downloading.remove(url);
            }
        }
    }

    private static String name(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return Integer.toHexString(url.hashCode());
        }
    }

    public static final class Builder {

        private final Context context;
        private File cacheDirectory;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder cacheDirectory(File cacheDirectory) {
            this.cacheDirectory = cacheDirectory;
            return this;
        }

        public HttpProxyCacheServer build() {
            File dir = cacheDirectory != null ? cacheDirectory : new File(context.getCacheDir(), "video-cache");
            dir.mkdirs();
            return new HttpProxyCacheServer(dir);
        }
    }
}
