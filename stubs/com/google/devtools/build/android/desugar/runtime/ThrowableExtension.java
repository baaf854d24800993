// Stand-in for the desugar runtime's ThrowableExtension, which Android's build tools put into an app
// that targets older devices. Only the call the project's code makes.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    private ThrowableExtension() {}

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
