package ru.pelraro.android.mytarget.core.commands;

import android.content.Context;

import ru.pelraro.android.mytarget.MyTargetLog;
import ru.pelraro.android.mytarget.core.AdSlot;
import ru.pelraro.android.mytarget.core.models.AdResponse;
import ru.pelraro.android.mytarget.core.models.AdSection;
import ru.pelraro.android.mytarget.core.parsers.AdParser;

/**
 * Loads a slot's section from its URL into a new AdResponse (the result); the result stays
 * null when the load fails.
 */
abstract class SectionCommand extends AsyncCommand<AdResponse> {
    protected AdSection section;
    protected AdSlot slot;

    SectionCommand(AdSection section, AdSlot slot, Context context) {
        super(context);
        this.section = section;
        this.slot = slot;
    }

    @Override
    protected void performWork() {
        LoadState state = new LoadState();
        state.load(section.getUrl());
        if (!state.success) {
            MyTargetLog.log("section " + section.getUrl() + " not loaded");
            return;
        }
        result = new AdResponse(slot.getCacheTimeout());
        result.setUrl(section.getUrl());
        AdParser.parse(state.data, result, slot, section, context);
    }
}
