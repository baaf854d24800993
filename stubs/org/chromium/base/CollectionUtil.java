// Stand-in for Chromium's org.chromium.base.CollectionUtil (Chromium is the browser host this app
// is built on and is not in the tree).
package org.chromium.base;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CollectionUtil {
    private CollectionUtil() {}

    @SafeVarargs
    public static <E> ArrayList<E> newArrayList(E... elements) {
        return new ArrayList<>(Arrays.asList(elements));
    }

    @SafeVarargs
    public static <E> HashSet<E> newHashSet(E... elements) {
        return new HashSet<>(Arrays.asList(elements));
    }
}
