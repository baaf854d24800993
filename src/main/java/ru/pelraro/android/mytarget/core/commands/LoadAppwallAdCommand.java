/*
 * Loads an appwall section, serving it from the file cache when possible and otherwise deferring
 * to the superclass's loading.
 */
package ru.pelraro.android.mytarget.core.commands;

import android.content.Context;

import ru.pelraro.android.mytarget.MyTargetLog;
import ru.pelraro.android.mytarget.core.AdSlot;
import ru.pelraro.android.mytarget.core.cache.FileCache;
import ru.pelraro.android.mytarget.core.models.AdResponse;
import ru.pelraro.android.mytarget.core.models.AdSection;
import ru.pelraro.android.mytarget.core.parsers.AdParser;

public final class LoadAppwallAdCommand extends SectionCommand {
    public LoadAppwallAdCommand(AdSection section, AdSlot slot, Context context) {
        super(section, slot, context);
    }

    @Override
    protected final void performWork() {
        String cached = null;
        // A non-positive timeout skips the cache entirely; the key is the slot id as a decimal
        // string, matching what StoreAdDataCommand writes.
        if (this.slot.getCacheTimeout() > 0L) {
            MyTargetLog.log("LoadAppwallAdCommand allowed to check cache record");
            FileCache cache = FileCache.open(this.context);
            // A null cache counts as a miss and falls through to super.performWork.
            if (cache != null) {
                cached = cache.get(Integer.toString(this.slot.getSlotId()), this.slot.getCacheTimeout());
            }
            if (cached != null) {
                MyTargetLog.log("Cache value retrieved successfully");
                // On a hit the response is rebuilt from the cached text and the section's URL, and
                // the superclass is never called.
                this.result = new AdResponse(this.slot.getCacheTimeout());
                this.result.setUrl(this.section.getUrl());
                AdParser.parse(cached, this.result, this.slot, this.section, this.context);
                return;
            }
        }
        super.performWork();
    }
}
