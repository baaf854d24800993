package com.alrarel.browser.ntp.cards.account;

import org.chromium.chrome.browser.ntp.cards.NodeVisitor;
import org.chromium.chrome.browser.ntp.cards.OptionalLeaf;

/**
 * A NTP card whose visibility is decided by {@link #setVisibility()}.
 */
public abstract class ExperimentGatedCard extends OptionalLeaf {

    /**
     * This runs before subclass field initializers and constructor bodies, so setVisibility must
     * not rely on subclass fields. In BonusPointsCard, uiDelegate is still null here.
     */
    protected ExperimentGatedCard() {
        setVisibility();
    }

    @Override
    protected void visitOptionalItem(NodeVisitor visitor) {
    }

    // set visibility according to the card's current conditions
    abstract protected void setVisibility();

}
