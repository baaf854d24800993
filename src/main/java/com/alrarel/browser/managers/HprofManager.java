/*
 * Writes heap dumps as randomly named .hprof files into an hprof folder under the app's files
 * directory and later uploads them. createHeapDump adds one file. uploadPendingHeapDumps sends
 * every matching file and deletes each one whose upload succeeded. It then prunes the folder so
 * that dumps left behind by failed uploads are capped at the five newest. Both entry points create
 * the folder first and stop if that fails.
 */
package com.alrarel.browser.managers;

import android.os.Debug;
import android.util.Log;

import com.alrarel.browser.api.hprof.UploadHprofRequest;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import org.chromium.base.ContextUtils;

public class HprofManager {

    private static final String TAG = HprofManager.class.getSimpleName();

    private static final String HPROF_DUMP_DIRECTORY = "hprof";

    /**
     * Upper bound on the number of .hprof files kept after pruning.
     */
    private static final int MAX_DUMPS = 5;

    /**
     * Matches whole file names ending in .hprof; any other file in the folder is neither uploaded
     * nor pruned.
     */
    private static final Pattern HPROF_FILENAME = Pattern.compile(".*\\.hprof");

    public static void uploadPendingHeapDumps() {

        final File dumpDirectory = getDumpDirectory();
        if (!ensureDirectory(dumpDirectory)) {
            Log.e(TAG, "Failed to create HPROF dump directory!");
            return;
        }

        File[] dumpFiles = dumpDirectory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return HPROF_FILENAME.matcher(name).matches();
            }
        });

        // listFiles returns null when the directory cannot be read, in which case nothing is
        // uploaded or pruned.
        if (dumpFiles != null) {
            for (File f: dumpFiles) {
                uploadPendingHeapDump(f);
            }

            pruneDumpsDir();
        }

    }

    private static void pruneDumpsDir() {
        File[] dumpFiles = getDumpDirectory().listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return HPROF_FILENAME.matcher(name).matches();
            }
        });

        if (dumpFiles != null && dumpFiles.length > MAX_DUMPS) { // We have too many dump files; trim down to MAX_DUMPS
            List<File> sortedFiles = new ArrayList<>(Arrays.asList(dumpFiles));
            // Orders files newest first: an older a gives a negative diff and returns 1, so it
            // sorts after b; modification times 100, 300, 200 become 300, 200, 100.
            Collections.sort(sortedFiles, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    long diff = a.lastModified() - b.lastModified();
                    return diff == 0 ? 0 : diff < 0 ? 1 : -1;
                }
            });

            // With seven files the loop deletes the two oldest; a failed delete stops pruning,
            // leaving more than MAX_DUMPS until the next run.
            while(sortedFiles.size() > MAX_DUMPS) {
                // Sorted newest first, so the oldest (the "old" file the log names) is the last.
                File toDelete = sortedFiles.get(sortedFiles.size() - 1);
                if (!toDelete.delete()) {
                    Log.w(TAG, "Failed to delete hprof file: " + toDelete.getName());
                    return;
                }
                sortedFiles.remove(toDelete);
                Log.d(TAG, "Trimmed old hprof file: " + toDelete.getName());
            }
        }
    }

    private static void uploadPendingHeapDump(File dump) {

        long dumpLength = dump.length();

        Log.d(TAG, "Uploading dump " + dump.getName() + ", size " + dumpLength);

        if (!new UploadHprofRequest(dump).execute()) {
            Log.w(TAG, "Failed to upload HPROF dump " + dump.getName());
        } else {
            Log.d(TAG, "Successfully uploaded HPROF dump " + dump.getName());
            // Only an uploaded dump is deleted, so a dump whose upload failed is tried again on
            // the next call.
            if (!dump.delete()) {
                Log.w(TAG, "Failed to delete HPROF dump " + dump.getName());
            }
        }
    }

    private static boolean ensureDirectory(File f) {
        // If a plain file already holds this name, mkdirs returns false and the callers give up.
        if (f.exists() && f.isDirectory()) {
            return true;
        } else {
            Log.d(TAG, "Attempting to create " + f.getAbsolutePath());
            return f.mkdirs();
        }
    }

    private static File getDumpDirectory() {
        return new File(ContextUtils.getApplicationContext().getFilesDir(), HPROF_DUMP_DIRECTORY);
    }

    public static void createHeapDump() {

        final File dumpDirectory = getDumpDirectory();
        if (!ensureDirectory(dumpDirectory)) {
            Log.e(TAG, "Failed to create HPROF dump directory!");
            return;
        }

        // A random UUID name keeps each new dump from overwriting an earlier one.
        File f = new File(dumpDirectory, String.format(Locale.US, "%s.hprof", UUID.randomUUID().toString()));

        try {
            Debug.dumpHprofData(f.getAbsolutePath());
            Log.d(TAG, "Successfully wrote heap dump " + f.getName());
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }
}
