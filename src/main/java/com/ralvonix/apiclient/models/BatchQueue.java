/*
 * Thread-safe queue of Batchable items keyed by group code. It keeps at most one entry per group
 * by merging each newcomer into the existing entry. take removes items oldest first, and
 * clearIfOver drops everything once the queue passes a limit. Every access holds the instance
 * lock.
 */
package com.ralvonix.apiclient.models;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BatchQueue {

    /**
     * LinkedHashMap keeps insertion order, which take relies on to hand out the oldest group
     * first.
     */
    private Map<String, Batchable> items;

    public BatchQueue() {
        items = new LinkedHashMap<>();
    }

    public void add(Batchable item) {
        String group = item.groupCode();
        synchronized (this) {
            // make sure there can only be one per group
            Batchable bothItems = items.remove(group);
            if (bothItems != null) {
                bothItems.absorb(item);
                items.put(group, bothItems);
            } else {
                items.put(group, item);
            }
        }
    }

    public List<Batchable> take(int itemsPerBatch) {
        List<Batchable> batch = new ArrayList<>();
        synchronized (this) {
            // Example: with groups a, b, c queued and itemsPerBatch 2, take returns [a, b] and
            // leaves c. A size of zero or less returns an empty list.
            while (!items.isEmpty() && batch.size() < itemsPerBatch) {
                // take first item
                Map.Entry<String, Batchable> first = items.entrySet().iterator().next();
                items.remove(first.getKey());
                batch.add(first.getValue());
            }
        }
        return batch;
    }

    /**
     * Wipe items if size exceeds the supplied limit.
     * @return Number of cleared items
     */
    public int clearIfOver(int limit) {
        synchronized (this) {
            int clearCount = items.size();
            if (clearCount > limit) {
                items.clear();
                return clearCount;
            } else {
                return 0;
            }
        }
    }

    public synchronized int size() {
        return items.size();
    }
}
