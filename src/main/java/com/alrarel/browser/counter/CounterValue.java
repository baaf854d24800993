/*
 * Any key that can give its counter string through value().
 */
package com.alrarel.browser.counter;

public interface CounterValue {

    String value();
}
