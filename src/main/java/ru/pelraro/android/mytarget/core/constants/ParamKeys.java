package ru.pelraro.android.mytarget.core.constants;

/**
 * Names of the counters and parameters an ad response carries.
 */
public final class ParamKeys {
    /** Counts the banners a response holds. */
    public static final String MAIN_COUNTER = "main";
}
