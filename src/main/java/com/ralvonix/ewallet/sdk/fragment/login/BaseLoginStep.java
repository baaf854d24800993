package com.ralvonix.ewallet.sdk.fragment.login;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.activity.BaseStepActivity;
import com.ralvonix.ewallet.sdk.fragment.BaseFragment;
import com.ralvonix.ewallet.sdk.utility.FormatUtil;
import com.ralvonix.ewallet.sdk.view.KeyValueSpinner;

/**
 * Base for one card of the login flow. The host activity must be a BaseStepActivity, since
 * canHandleStep and setProgressVisible cast to it.
 */
public abstract class BaseLoginStep extends BaseFragment {

    private static final String TAG = BaseLoginStep.class.getSimpleName();
    protected TextView descriptionView;
    protected TextView headlineView;

    /**
     * validateInput runs even when detached, so subclasses guard it with canHandleStep, which is
     * false then. Views refresh only while added.
     */
    public void refresh() {
        validateInput();
        if(isAdded()) {
            refreshViews();
        }
    }

    @Override
    public void onViewInflated(View rootView, Bundle args) {
        // Subclass views are bound first so that setupViews and refreshViews below can use them.
        bindViews(rootView);
        headlineView = (TextView) rootView.findViewById(R.id.login_step_headline);
        // The description view is optional, since updateDescription skips it when the layout lacks
        // it. updateHeadline, by contrast, requires the headline view.
        descriptionView = (TextView) rootView.findViewById(R.id.login_ste_description);
        updateHeadline();
        updateDescription();
        setupViews();
        refreshViews();
    }

    protected String getLogTag() {
        return TAG;
    }

    protected void updateHeadline() {
        headlineView.setText(getTitleResId());
    }

    protected void updateDescription() {
        if (descriptionView != null) {
            String desc = getDescriptionText();
            if (FormatUtil.isBlank(desc)) {
                descriptionView.setVisibility(View.GONE);
            } else {
                descriptionView.setText(FormatUtil.fromHtml(desc));
                descriptionView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * @return the description text to display for the user when they are on
     * this card, or null to hide the description view entirely
     */
    protected String getDescriptionText() {
        // A negative resource ID, e.g. -1, yields null, which hides the description view.
        if(getDescriptionResId() < 0) return null;
        else return getString(getDescriptionResId());
    }

    /**
     * Should find and keep the views of this step.
     *
     * @param rootView the inflated root view of this step
     */
    public abstract void bindViews(View rootView);


    /**
     * Should perform any initialization tasks that the fragment needs on its
     * views, such as setting listeners and adding padding.
     */
    public abstract void setupViews();

    /**
     * Should reflect any changes made in the model in the view.
     */
    public void refreshViews() {
        updateHeadline();
        updateDescription();
    }

    /**
     * Should validate input fields, if any. If all are validated, then
     * {@link #setProgressVisible(boolean)} should be true;
     */
    public abstract void validateInput();

    public String getTextOrEmpty(EditText editText) {
        return textOrDefault(editText, "");
    }

    /**
     * The fallback applies only when the view or its text is null. An empty field returns ""
     * rather than the fallback.
     */
    public String textOrDefault(EditText editText, String fallback) {
        String val = null;
        if (editText != null) {
            Editable text = editText.getText();
            if (text != null) {
                val = text.toString();
            }
        }
        return val != null ? val : fallback;
    }

    /**
     * @return the ID of a string resource giving a description of what the user
     * should do on this step, or -1 to hide that view for the card. This
     * resource can be overridden by, e.g., {@link #getDescriptionText()}.
     */
    public abstract int getDescriptionResId();

    /**
     * @return an enum value denoting what type of step this one is
     */
    public abstract Step getStep();

    /**
     * @param editText in which to listen for return key
     */
    protected void setEnterActionListener(EditText editText) {
        editText.setOnEditorActionListener(new EditorActionHandler(this));
    }

    /**
     * Notifies the enclosing activity of this step, if it implements the
     * {@link StepListener} interface.
     */
    protected void notifyListener() {
        // The step change is reported only when the context implements StepListener; otherwise
        // nothing happens.
        if (StepListener.class.isAssignableFrom(getContext().getClass())) {
            StepListener listener = (StepListener) getContext();
            listener.onStepChanged(getStep());
        }
    }

    protected void watchText(EditText editText) {
        editText.addTextChangedListener(new InputTextWatcher(this));
    }

    protected void setSpinnerListener(KeyValueSpinner spinner) {
        spinner.setOnItemSelectedListener(new SpinnerSelectionListener(this));
    }

    /**
     * @param visible whether the next button in the parent activity should be
     *                enabled
     */
    public void setProgressVisible(boolean visible) {
        // Does nothing unless the fragment is added and is the activity's current step, so
        // off-screen steps cannot toggle the next button.
        if (!isAdded()) return;

        if (canHandleStep()) {
            BaseStepActivity activity = (BaseStepActivity)getActivity();
            activity.setNextEnabled(visible);
        }
    }

    public boolean canHandleStep() {
        if (!isAdded()) return false;

        // Requires the hosting activity to be a BaseStepActivity; any other activity causes a
        // ClassCastException here.
        return ((BaseStepActivity)getActivity()).isCurrentStep(this);
    }

    public enum Step {
        FACEBOOK_EXTRA, ENTER_NUMBER, CONFIRM_NUMBER, SELECT_OPERATOR
    }

    public interface StepListener {
        void onStepChanged(Step step);
    }
}
