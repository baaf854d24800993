// Stand-in for Chromium's org.chromium.content.browser.JavascriptInterface (Chromium is the browser
// host this app is built on and is not in the tree): marks a method that page JavaScript may call.
package org.chromium.content.browser;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface JavascriptInterface {
}
