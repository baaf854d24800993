/*
 * Writes an ad payload into the file cache under the slot id with the given expiration, and
 * reports success as a Boolean to the listener.
 */
package ru.pelraro.android.mytarget.core.commands;

import android.content.Context;

import ru.pelraro.android.mytarget.MyTargetLog;
import ru.pelraro.android.mytarget.core.cache.FileCache;

public final class StoreAdDataCommand extends AsyncCommand<Boolean> {
    private String data;
    private long expiration;
    private int slotId;

    public StoreAdDataCommand(long expiration, int slotId, String data, Context context) {
        super(context);
        this.slotId = slotId;
        this.data = data;
        this.expiration = expiration;
    }

    @Override
    protected final void performWork() {
        FileCache cache = FileCache.open(this.context);
        if (cache == null) {
            // A cache that cannot be opened yields false rather than null.
            this.result = false;
            MyTargetLog.log("StoreAdDataCommand can't open file cache");
            return;
        }
        // The key is the slot id in decimal, the same key LoadAppwallAdCommand reads back.
        this.result = cache.put(Integer.toString(this.slotId), this.data, this.expiration);
        MyTargetLog.log("StoreAdDataCommand complete with status: " + String.valueOf(this.result));
    }
}
