package com.alrarel.browser.customviews.snackbar;

import android.graphics.Color;
import android.support.design.snackbar.ContentViewCallback;
import android.support.design.widget.BaseTransientBottomBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrarel.browser.R;

/**
 * The app's snackbar: a bar laid into the given parent with an optional icon, a message and an
 * optional action button. The action runs its listener and then dismisses the bar. Subclasses
 * build their content through the static helpers of their own.
 */
public abstract class AlraRelSnackbar<B extends AlraRelSnackbar<B>> extends BaseTransientBottomBar<B> {

    private static final String TAG = AlraRelSnackbar.class.getSimpleName();

    private final View content;

    protected AlraRelSnackbar(ViewGroup parent, View content) {
        super(parent, content, new FadeContentViewCallback(content));
        this.content = content;
        // The content draws its own background.
        getView().setBackgroundColor(Color.TRANSPARENT);
        getView().setPadding(0, 0, 0, 0);
    }

    /**
     * The bar's content, inflated for the parent but not yet attached to it.
     */
    protected static View inflateContent(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.alrarel_snackbar, parent, false);
    }

    @SuppressWarnings("unchecked")
    public B setText(CharSequence text) {
        ((TextView) content.findViewById(R.id.alrarel_snackbar_text)).setText(text);
        return (B) this;
    }

    @SuppressWarnings("unchecked")
    public B setIcon(int drawableId) {
        ImageView icon = content.findViewById(R.id.alrarel_snackbar_icon);
        icon.setImageResource(drawableId);
        icon.setVisibility(View.VISIBLE);
        return (B) this;
    }

    /**
     * A null listener gives a button that only dismisses the bar.
     */
    @SuppressWarnings("unchecked")
    public B setAction(CharSequence text, final View.OnClickListener listener) {
        TextView action = content.findViewById(R.id.alrarel_snackbar_action);
        action.setText(text);
        action.setVisibility(View.VISIBLE);
        action.setOnClickListener(view -> {
            if (listener != null) {
                listener.onClick(view);
            }
            dispatchDismiss(BaseCallback.DISMISS_EVENT_ACTION);
        });
        return (B) this;
    }

    /**
     * Fades the content in and out along with the bar's slide.
     */
    private static class FadeContentViewCallback implements ContentViewCallback {
        private final View content;

        FadeContentViewCallback(View content) {
            this.content = content;
        }

        @Override
        public void animateContentIn(int delay, int duration) {
            content.setAlpha(0f);
            content.animate().alpha(1f).setDuration(duration).setStartDelay(delay).start();
        }

        @Override
        public void animateContentOut(int delay, int duration) {
            content.setAlpha(1f);
            content.animate().alpha(0f).setDuration(duration).setStartDelay(delay).start();
        }
    }
}
