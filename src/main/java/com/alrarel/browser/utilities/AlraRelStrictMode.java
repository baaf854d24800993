/*
 * Temporarily relaxes StrictMode's disk read and disk write checks on the calling thread.
 * withDiskRw returns a Closeable whose close() restores the previous thread policy, so it fits a
 * try-with-resources block.
 */
package com.alrarel.browser.utilities;

import android.os.StrictMode;

import java.io.Closeable;
import java.io.IOException;

/**
 * Some strict mode tools.
 */
public class AlraRelStrictMode {

    public static Closeable withDiskRw() {
        return new DiskRWStrictContext();
    }

    public static StrictMode.ThreadPolicy enableDiskRW() {
        // The policy returned here is the one from before either relaxation, so restoring it
        // undoes both the read and the write allowance.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
        StrictMode.allowThreadDiskWrites();

        return oldPolicy;
    }

    public static class DiskRWStrictContext implements Closeable {

        private StrictMode.ThreadPolicy oldThreadPolicy;

        public DiskRWStrictContext() {
            this.oldThreadPolicy = enableDiskRW();
        }

        @Override
        public void close() throws IOException {
            // Restores the policy captured in the constructor; calling this on a different thread
            // would apply that policy to the wrong thread.
            StrictMode.setThreadPolicy(this.oldThreadPolicy);
        }
    }
}
