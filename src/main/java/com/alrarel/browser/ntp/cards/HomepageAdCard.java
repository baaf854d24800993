/*
 * Base for homepage ad cards: a news card that adds no optional item, reports an empty category,
 * and leaves showing to each subclass.
 */
package com.alrarel.browser.ntp.cards;

import com.alrarel.browser.ntp.cards.interestscontent.NewsCard;

import org.chromium.chrome.browser.ntp.cards.NodeVisitor;

public abstract class HomepageAdCard extends NewsCard {
	
	@Override
	protected void visitOptionalItem(NodeVisitor visitor) {
		
	}
	
	@Override
	public String getCategory() {
		return "";
	}
	
	public abstract boolean shouldShowCard();

}
