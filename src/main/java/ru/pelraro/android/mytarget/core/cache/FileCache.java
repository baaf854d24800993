package ru.pelraro.android.mytarget.core.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.pelraro.android.mytarget.MyTargetLog;

/**
 * Text records by key, one file each in the app's cache directory. A record's age is its
 * file's modification time.
 */
public final class FileCache {
    private static final String DIR_NAME = "mytarget";

    private final File dir;

    private FileCache(File dir) {
        this.dir = dir;
    }

    /**
     * @return null when the cache directory can't be created.
     */
    public static FileCache open(Context context) {
        File dir = new File(context.getCacheDir(), DIR_NAME);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return new FileCache(dir);
    }

    /**
     * @return the record, or null when there is none or it is older than maxAgeMs (and then it
     *         is deleted).
     */
    public String get(String key, long maxAgeMs) {
        File file = new File(dir, key);
        if (!file.isFile()) {
            return null;
        }
        if (System.currentTimeMillis() - file.lastModified() > maxAgeMs) {
            file.delete();
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int offset = 0;
            int read;
            while (offset < data.length && (read = in.read(data, offset, data.length - offset)) != -1) {
                offset += read;
            }
            return new String(data, 0, offset, "UTF-8");
        } catch (IOException e) {
            MyTargetLog.log("FileCache can't read " + key + ": " + e);
            return null;
        }
    }

    /**
     * Writes the record. Records older than expirationMs are dropped on the way.
     *
     * @return whether the record was written.
     */
    public boolean put(String key, String data, long expirationMs) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File old : files) {
                if (System.currentTimeMillis() - old.lastModified() > expirationMs) {
                    old.delete();
                }
            }
        }
        try (OutputStream out = new FileOutputStream(new File(dir, key))) {
            out.write(data.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            MyTargetLog.log("FileCache can't write " + key + ": " + e);
            return false;
        }
    }
}
