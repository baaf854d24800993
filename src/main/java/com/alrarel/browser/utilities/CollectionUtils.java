package com.alrarel.browser.utilities;

import java.util.ArrayList;
import java.util.List;

public class CollectionUtils {

    public interface Mapper<T, R> {
        R apply(T item);
    }

    /**
     * A new list holding the mapped items in the same order.
     */
    public static <T, R> List<R> map(List<T> items, Mapper<? super T, ? extends R> mapper) {
        List<R> result = new ArrayList<>(items.size());
        for (T item : items) {
            result.add(mapper.apply(item));
        }
        return result;
    }

    /**
     * A new list holding the items in iteration order, read while holding the iterable's own lock,
     * so callers can go over it outside that lock.
     */
    public static <T> List<T> copyUnderLock(Iterable<T> items) {
        List<T> result = new ArrayList<>();
        synchronized (items) {
            for (T item : items) {
                result.add(item);
            }
        }
        return result;
    }
}
