/*
 * Loads a section tree: the superclass fills result for the top section, then every child is
 * fetched, parsed into that response and recursed into, with empty answers falling back along each
 * section's next chain.
 */
package ru.pelraro.android.mytarget.core.commands;

import android.content.Context;

import java.util.List;

import ru.pelraro.android.mytarget.core.AdSlot;
import ru.pelraro.android.mytarget.core.constants.ParamKeys;
import ru.pelraro.android.mytarget.core.models.AdResponse;
import ru.pelraro.android.mytarget.core.models.AdSection;
import ru.pelraro.android.mytarget.core.models.sections.ChangeCounter;
import ru.pelraro.android.mytarget.core.net.StatSender;
import ru.pelraro.android.mytarget.core.parsers.AdParser;

public final class LoadSectionsCommand extends SectionCommand {
    public LoadSectionsCommand(AdSection section, AdSlot slot, Context context) {
        super(section, slot, context);
    }

    private void loadSections(List<AdSection> sections, AdResponse response, LoadState state) {
        for (AdSection section : sections) {
            // Each pass tries one link of the fallback chain; a failed load ends the chain and the
            // for loop moves on to the next sibling.
            while (true) {
                state.load(section.getUrl());
                if (!state.success) {
                    break;
                }
                StatSender.send(section.getStats(), "serviceRequested", this.context);
                ChangeCounter counter = response.getCounter(ParamKeys.MAIN_COUNTER);
                // Taken before parsing and before the children load, so ads added by any
                // descendant count: 3 before and 5 after stops the chain, while 3 both times tries
                // the next fallback.
                int p = counter.getCount();
                AdParser.parse(state.data, response, this.slot, section, this.context);
                // The state object is shared with the recursion, so state.data must be parsed
                // before this call overwrites it.
                loadSections(section.getChildren(), response, state);
                if (p != counter.getCount()) {
                    break;
                }
                // Nothing was added: report it and fall back to the next section in the chain
                StatSender.send(section.getStats(), "serviceAnswerEmpty", this.context);
                section = section.getNext();
                if (section == null) {
                    break;
                }
            }
        }
    }

    @Override
    protected final void performWork() {
        super.performWork();
        if (this.result != null) {
            LoadState state = new LoadState();
            loadSections(this.section.getChildren(), this.result, state);
        }
    }
}
