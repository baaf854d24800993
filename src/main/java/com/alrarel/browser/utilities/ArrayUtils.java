/*
 * Returns true unless some element is false, so an empty array gives true.
 */
package com.alrarel.browser.utilities;

public class ArrayUtils {

    public static boolean areAllTrue(boolean[] array)
    {
        for(boolean b : array) {
            if (!b) return false;
        }

        return true;
    }
}
