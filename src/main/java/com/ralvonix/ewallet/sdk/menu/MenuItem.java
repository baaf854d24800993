/*
 * Holds one menu entry's name, description, link and icon. The constructor sets each value once
 * and there are no setters, only getters. No value is checked, so any of them may be null.
 */
package com.ralvonix.ewallet.sdk.menu;

import android.graphics.drawable.Drawable;

public class MenuItem {

	private String name;
	private String description;
	private String link;
	private Drawable icon;

	public MenuItem(final String name, final String description, final String link, final Drawable icon) {
		this.name = name;
		this.description = description;
		this.link = link;
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getLink() {
		return link;
	}

	public Drawable getIcon() {
		return icon;
	}
}
