/*
 * Immutable description of a basic dialog: a tag, a title and text, plus an optional icon,
 * optional button label resources and four optional callbacks. Missing values stay null inside,
 * and each optional getter wraps its field in Optional. The dialog factories therefore copy a
 * value into arguments or a setter only when it is present. The Builder gathers the same fields
 * with null defaults and passes them to the full constructor in one call.
 */
package com.alrarel.browser.dialogs;

import android.view.View;

import com.ralvonix.ewallet.sdk.utility.Optional;

import org.chromium.base.Callback;

public class BasicDialogInfo {
    private final BasicDialogTag tag;
    private final String title;
    private final String text;
    private final Integer iconResId;
    private final Integer confirmResId;
    private final Integer cancelResId;
    private final Callback<View> onConfirmCallback;
    private final Callback<View> onCancelCallback;
    private final Callback<BasicDialog> onCreateCallback;
    private final Callback<BasicDialog> onDismissCallback;

    /**
     * Text-only form that leaves buttons and callbacks null, so every Optional getter except the
     * icon's returns empty.
     */
    public BasicDialogInfo(BasicDialogTag tag, String title, String text, Integer iconResId) {
        this(tag, title, text, iconResId, null, null, null, null, null, null);
    }

    /**
     * Icon and label values are resource ids. confirmResId and cancelResId share a type, as do the
     * two View callbacks, so swapping these arguments still compiles but binds labels and handlers
     * to the wrong button.
     */
    public BasicDialogInfo(BasicDialogTag tag,
                           String title,
                           String text,
                           Integer iconResId,
                           Integer confirmResId,
                           Integer cancelResId,
                           Callback<View> onConfirmCallback,
                           Callback<View> onCancelCallback,
                           Callback<BasicDialog> onCreateCallback,
                           Callback<BasicDialog> onDismissCallback) {
        this.tag = tag;
        this.title = title;
        this.text = text;
        this.iconResId = iconResId;
        this.confirmResId = confirmResId;
        this.cancelResId = cancelResId;
        this.onConfirmCallback = onConfirmCallback;
        this.onCancelCallback = onCancelCallback;
        this.onCreateCallback = onCreateCallback;
        this.onDismissCallback = onDismissCallback;
    }

    public BasicDialogTag getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    /**
     * Empty when no icon was given; the dialogs then hide their icon view instead of loading a
     * drawable.
     */
    public Optional<Integer> getIconResId() {
        return Optional.ofNullable(iconResId);
    }

    public Optional<Integer> getConfirmResId() {
        return Optional.ofNullable(confirmResId);
    }

    public Optional<Integer> getCancelResId() {
        return Optional.ofNullable(cancelResId);
    }

    public Optional<Callback<View>> getOnConfirmCallback() {
        return Optional.ofNullable(onConfirmCallback);
    }

    public Optional<Callback<View>> getOnCancelCallback() {
        return Optional.ofNullable(onCancelCallback);
    }

    public Optional<Callback<BasicDialog>> getOnCreateCallback() {
        return Optional.ofNullable(onCreateCallback);
    }

    public Optional<Callback<BasicDialog>> getOnDismissCallback() {
        return Optional.ofNullable(onDismissCallback);
    }

    /**
     * Mutable staging for a BasicDialogInfo. Each setter returns the builder so calls can chain,
     * and calling the same setter again overwrites the earlier value.
     */
    public static class Builder {
        private BasicDialogTag tag;
        private String title;
        private String text;
        private Integer iconResId;
        private Integer confirmResId;
        private Integer cancelResId;
        private Callback<View> onConfirmCallback;
        private Callback<View> onCancelCallback;
        private Callback<BasicDialog> onCreateCallback;
        private Callback<BasicDialog> onDismissCallback;

        /**
         * Tag, title and text are the only values a caller must supply. Every other field starts
         * null and reads back as an empty Optional unless a setter fills it.
         */
        public Builder(BasicDialogTag tag, String title, String text) {
            this.tag = tag;
            this.title = title;
            this.text = text;
            this.iconResId = null;
            this.confirmResId = null;
            this.cancelResId = null;
            this.onConfirmCallback = null;
            this.onCancelCallback = null;
            this.onCreateCallback = null;
            this.onDismissCallback = null;
        }

        public Builder icon(Integer iconResId) {
            this.iconResId = iconResId;
            return this;
        }

        public Builder confirmText(Integer confirmResId) {
            this.confirmResId = confirmResId;
            return this;
        }

        public Builder cancelText(Integer cancelResId) {
            this.cancelResId = cancelResId;
            return this;
        }

        public Builder onConfirmCallback(Callback<View> onConfirmCallback) {
            this.onConfirmCallback = onConfirmCallback;
            return this;
        }

        public Builder onCancelCallback(Callback<View> onCancelCallback) {
            this.onCancelCallback = onCancelCallback;
            return this;
        }

        public Builder onCreateCallback(Callback<BasicDialog> onCreateCallback) {
            this.onCreateCallback = onCreateCallback;
            return this;
        }

        public Builder onDismissCallback(Callback<BasicDialog> onDismissCallback) {
            this.onDismissCallback = onDismissCallback;
            return this;
        }

        /**
         * Arguments are passed in the full constructor's order. One builder can build more than
         * once, and every info it builds shares the same callback objects.
         */
        public BasicDialogInfo build() {
            return new BasicDialogInfo(
                    tag,
                    title,
                    text,
                    iconResId,
                    confirmResId,
                    cancelResId,
                    onConfirmCallback,
                    onCancelCallback,
                    onCreateCallback,
                    onDismissCallback);

        }
    }
}
