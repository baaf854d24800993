/*
 * Provides the shared lifecycle and input wiring for the login step fragments hosted by
 * MultiStepActivity. onCreateView inflates the subclass layout and calls findViews before
 * initViews, so views are looked up before they are configured. Text changes, editor actions and
 * spinner selections all lead to the subclass's validateInputs, and submissions go to the hosting
 * context when it implements BaseLoginActivityFragmentContainer. Button, keyboard and error
 * helpers forward to MultiStepActivity only while the fragment is added, and the button helpers
 * also only when this fragment is the activity's current one.
 */
package com.alrarel.browser.fragment.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.alrarel.browser.activities.login.MultiStepActivity;
import com.alrarel.browser.counter.TrackingStrings;
import com.ralvonix.ewallet.sdk.view.KeyValueSpinner;

public abstract class BaseLoginActivityFragment extends Fragment {

    @SuppressWarnings("unused")
    private static final String TAG = BaseLoginActivityFragment.class.getSimpleName();

    public interface BaseLoginActivityFragmentContainer {
        /**
         * Receives the submitting step's type so the host can tell which step asked to move on.
         */
        public void requestSubmit(FragmentType fragmentType);
    }

    public enum FragmentType {
        FACEBOOK_EXTRA,
        ENTER_NUMBER,
        CONFIRM_NUMBER,
        SELECT_OPERATOR
    }

    public abstract FragmentType getFragmentType();
    public abstract int getLayoutResource();
    public abstract void validateInputs();
    public abstract void findViews(View root);
    public abstract void updateStrings();
    public abstract void initViews();
    public abstract int getButtonResource();

    /**
     * Hook called from afterTextChanged with the live Editable; subclasses may edit it in place.
     */
    public void postValidateInputs(Editable s) {
    }

    public TrackingStrings getCounterResource() {
        return TrackingStrings.LOGIN;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResource(), container, false);
        // The arguments bundle is passed along but is not read by the base setupViews.
        setupViews(view, getArguments());
        return view;
    }

    public void setupViews(View root, Bundle extras) {
        findViews(root);
        initViews();
    }

    /**
     * Rechecks inputs when the step becomes visible, since button state belongs to the activity
     * and may reflect another step.
     */
    public void onView() {
        validateInputs();
    }

    public String getInputText(EditText editText) {
        return getInputText(editText, "");
    }

    public String getInputText(EditText editText, String defaultValue) {
        // Falls back to the given default when the field was never found or has no text object.
        if ((editText != null) && (editText.getText() != null)) {
            return editText.getText().toString();
        }

        return defaultValue;
    }

    protected void requestSubmit() {
        // Submission is silently dropped when the context does not implement the container
        // interface.
        if (BaseLoginActivityFragmentContainer.class.isAssignableFrom(getContext().getClass())) {
            ((BaseLoginActivityFragmentContainer) getContext()).requestSubmit(getFragmentType());
        }
    }

    protected void initSubmitOnEnter(EditText editText) {
        TextView.OnEditorActionListener actionListener = (textView, actionId, keyEvent) -> {
            // A hardware Enter key, with any action, or the IME done action both submit. Returning
            // true consumes the event, and other actions fall through to the default handling.
            boolean isEnterKey = (keyEvent != null) && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER);
            boolean isImeDone = (actionId == EditorInfo.IME_ACTION_DONE);

            if (isEnterKey || isImeDone) {
                requestSubmit();
                return true;
            }

            return false;
        };

        editText.setOnEditorActionListener(actionListener);
    }

    protected void initValidateOnTextChange(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke validates and shows the Next button, so a subclass that hides the
                // button gets it back on the next edit.
                validateInputs();
                showButton();
            }
            @Override
            public void afterTextChanged(Editable s) {
                postValidateInputs(s);
            };
        });
    }

    protected void initValidateOnItemSelection(KeyValueSpinner spinner) {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                validateInputs();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                validateInputs();
            }
        });
    }

    protected void showError(int errorCode) {
        // The isAdded check keeps getActivity non-null before it is cast to MultiStepActivity.
        if (isAdded()) {
            ((MultiStepActivity) getActivity()).showError(errorCode);
        }
    }

    protected void hideSoftKeyboard() {
        if (isAdded()) {
            ((MultiStepActivity) getActivity()).hideSoftInput();
        }
    }

    protected void hideSoftKeyboard(View view) {
        if (isAdded()) {
            ((MultiStepActivity) getActivity()).hideSoftInput(view);
        }
    }

    public void enableNextButton(boolean enabled) {
        if (isAdded() && isCurrentFragment()) {
            ((MultiStepActivity) getActivity()).enableNextButton(enabled);
        }
    }

    public void showButton() {
        if (isAdded() && isCurrentFragment()) {
            ((MultiStepActivity) getActivity()).showNextButton();
        }
    }

    public void hideButton() {
        if (isAdded() && isCurrentFragment()) {
            ((MultiStepActivity) getActivity()).hideNextButton();
        }
    }

    public boolean isCurrentFragment() {
        // A detached fragment is never current, which makes the button helpers and validateInputs
        // do nothing after removal.
        if (!isAdded()) {
            return false;
        }

        return ((MultiStepActivity) getActivity()).isCurrentFragment(this);
    }
}
