package com.alrarel.browser.firstrun;

/**
 * Adds nothing and behaves exactly like AlraRelFirstRunActivity under a separate class name.
 */
public class AlraRelLightweightFirstRunActivity extends AlraRelFirstRunActivity {
}
