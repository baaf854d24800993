/*
 * Describes one shortcut tile: display text, URLs, category, placement flags and a numeric type.
 * Each constructor sets the type: 0 for a full link, 2 for an ActionData entry, or a value the
 * caller passes in. It is Parcelable, with writeToParcel and the Parcel constructor sharing one
 * field order, and getId derives a slug from the title.
 */
package com.alrarel.browser.models.shortcut;

import android.os.Parcel;
import android.os.Parcelable;

import com.appnext.actionssdk.ActionData;
import com.alrarel.browser.ntp.shortcuts.ShortcutType;

import java.text.Normalizer;
import java.util.Locale;
import java.util.regex.Pattern;

public class Shortcut implements Parcelable, ShortcutType{
    /**
     * Without flags, \w covers only ASCII letters, digits and underscore, so this pattern removes
     * everything else except hyphens.
     */
    private static final Pattern NON_LATIN = Pattern.compile("[^\\w-]");
    private static final Pattern WHITESPACE = Pattern.compile("[\\s]");

    private String title;
    private String description;
    private String iconUrl;
    private String shortcutUrl;
    private String category;
    private boolean prepopulate;
    private int locus;
    private boolean saved;
    private int shortcutType;
    private ActionData actionData;

    public Shortcut() {
    }

    public Shortcut(ActionData actionData) {
        // A null ActionData leaves every field at its default, including type 0.
        if (actionData != null) {
            this.actionData = actionData;
            this.shortcutType = 2;
            this.title = actionData.getActionName();
        }
    }

    public Shortcut(int shortcutType, String category) {
        this.shortcutType = shortcutType;
        this.category = category;
    }

    public Shortcut(String title, String description, String shortcutUrl,
                    String iconUrl, String category, boolean isPrepopulated, int locus) {
        this.title = title;
        this.description = description;
        this.shortcutUrl = shortcutUrl;
        this.iconUrl = iconUrl;
        this.category = category;
        this.prepopulate = isPrepopulated;
        this.locus = locus;
        this.shortcutType = 0;
    }

    /**
     * Must read in exactly the order that writeToParcel writes; actionData is not written, so a
     * copy rebuilt from a Parcel has no ActionData.
     */
    protected Shortcut(Parcel in) {
        title = in.readString();
        description = in.readString();
        iconUrl = in.readString();
        shortcutUrl = in.readString();
        category = in.readString();
        prepopulate = in.readByte() != 0;
        locus = in.readInt();
        saved = in.readByte() != 0;
        shortcutType = in.readInt();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getShortcutUrl() {
        return shortcutUrl;
    }

    public void setShortcutUrl(String shortcutUrl) {
        this.shortcutUrl = shortcutUrl;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean getSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    @Override
    public int getShortcutType() {
        return shortcutType;
    }

    public String getId() {
        // Computed from the title on every call, so setTitle changes the id; a null title makes
        // toSlug throw NullPointerException.
        return toSlug(title);
    }

    public boolean isPrepopulated() {
        return prepopulate;
    }

    public int getLocus() {
        return locus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(iconUrl);
        dest.writeString(shortcutUrl);
        dest.writeString(category);
        // Each boolean travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        dest.writeByte((byte) (prepopulate ? 1 : 0));
        dest.writeInt(locus);
        dest.writeByte((byte) (saved ? 1 : 0));
        dest.writeInt(shortcutType);
    }

    /**
     * Always rebuilds a plain Shortcut, so a subclass sent through a Parcel comes back as the base
     * class.
     */
    public static final Creator<Shortcut> CREATOR = new Creator<Shortcut>() {
        @Override
        public Shortcut createFromParcel(Parcel in) {
            return new Shortcut(in);
        }

        @Override
        public Shortcut[] newArray(int size) {
            return new Shortcut[size];
        }
    };

    /**
     * Whitespace becomes hyphens first, then NFD splits accented letters into a base letter and a
     * combining mark that NON_LATIN strips: "Café Bar" becomes "Café-Bar", then "Cafe-Bar", then
     * "cafe-bar". Other non-ASCII letters, such as Greek ones, are dropped entirely.
     */
    private static String toSlug(String slug) {
        String nowhitespace = WHITESPACE.matcher(slug).replaceAll("-");
        String normalized = Normalizer.normalize(nowhitespace, Normalizer.Form.NFD);
        String result = NON_LATIN.matcher(normalized).replaceAll("");
        return result.toLowerCase(Locale.ENGLISH);
    }

    public ActionData getActionData() {
        return actionData;
    }
}
