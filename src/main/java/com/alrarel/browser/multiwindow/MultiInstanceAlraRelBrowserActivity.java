package com.alrarel.browser.multiwindow;

import com.alrarel.browser.AlraRelBrowserActivity;

/**
 * Inherits all behaviour unchanged; only its class differs from AlraRelBrowserActivity.
 */
public class MultiInstanceAlraRelBrowserActivity extends AlraRelBrowserActivity {

}
