/*
 * Runs a login step where the user picks a mobile operator and, when the locale is India, a
 * circle. setupViews starts a fetch through the operator cache and shows a loading panel. The
 * callback then either fills both spinners and shows the form, or shows a failed panel whose retry
 * button calls loadOperators again. The operatorsLoaded flag records that data has been applied,
 * blocks a second application and lets later loads skip the fetch. Spinner listeners re-run circle
 * setup and validateInput, which turns step progress on only when the required keys are chosen.
 */
package com.ralvonix.ewallet.sdk.fragment.login;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.helper.LocaleHelper;
import com.ralvonix.ewallet.sdk.helper.OperatorCache;
import com.ralvonix.ewallet.sdk.utility.ApiClientProvider;
import com.ralvonix.ewallet.sdk.utility.FormatUtil;
import com.ralvonix.ewallet.sdk.view.KeyValueSpinner;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class OperatorSelectFragment extends BaseLoginStep implements KeyValueSpinner.SpinnerEventsListener {

    private static final String TAG = OperatorSelectFragment.class.getSimpleName();

    /**
     * Set when fetched data is applied and cleared in setupViews; compareAndSet in
     * applyOperatorData lets only the first result after a reset take effect.
     */
    private final AtomicBoolean operatorsLoaded = new AtomicBoolean(false);
    private Map<String, String> operatorsByKey, circlesByKey;

    private String selectedOperatorKey, selectedCircleKey;
    private KeyValueSpinner<String> operatorSpinner;
    /**
     * Package-visible so OperatorSelectedListener can check whether it is enabled and open it.
     */
    KeyValueSpinner<String> circleSpinner;
    private View operatorInputLayout = null, loadingLayout = null, failedLayout = null;
    private View circleLabel;
    private Button retryButton;
    private TextView loadingText = null, failedText = null;
    private String phoneNumber = null;

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    public void validateInput() {

        if(canHandleStep()) {

            final String operatorKey = getOperatorKey();
            final String circleKey = getCircleKey();

            // Progress stays off until an operator key is present. A circle is demanded only while
            // its spinner is enabled and visible, so with the circle hidden, for example outside
            // India, an operator alone turns progress on.
            if(FormatUtil.isBlank(operatorKey)) {
                setProgressVisible(false);
            } else if(circleSpinner != null && circleSpinner.isEnabled() && circleSpinner.getVisibility() == View.VISIBLE && FormatUtil.isBlank(circleKey)) {
                setProgressVisible(false);
            } else {
                setProgressVisible(true);
            }

        }

    }

    @Override
    public int getTitleResId() {
        return R.string.operator_details;
    }

    @Override
    public int getDescriptionResId() {
        return R.string.operator_details_explanation;
    }

    @Override
    protected String getDescriptionText() {
        // Needs both a phone number and a context; the number is shown formatted with a leading
        // plus sign, and null is returned otherwise.
        if(!FormatUtil.isBlank(phoneNumber) && getContext() != null) {
            return getString(getDescriptionResId(), "+" + FormatUtil.formatNumber(getContext(), phoneNumber));
        } else {
            return null;
        }
    }

    @Override
    public void setupViews() {

        validateInput();
        // Clearing the flag forces a fresh fetch every time the views are set up, and lets the
        // next callback result be applied.
        operatorsLoaded.set(false);
        setupRetryButton();

        // Load operator / circle data
        loadOperators();
        // Runs spinner setup with whatever data is held; while the operator map is still null the
        // flag is false, so the loading panel stays.
        refreshViews();

    }

    @Override
    public void bindViews(View rootView) {
        operatorSpinner = (KeyValueSpinner<String>) rootView.findViewById(R.id.registration_select_operator_spinner_operator);
        circleSpinner = (KeyValueSpinner<String>) rootView.findViewById(R.id.registration_select_operator_spinner_circle);
        operatorInputLayout = rootView.findViewById(R.id.registration_select_operator_input);
        loadingLayout = rootView.findViewById(R.id.registration_select_operator_input_loading);
        failedLayout = rootView.findViewById(R.id.registration_select_operator_input_load_failed);
        retryButton = (Button) rootView.findViewById(R.id.registration_select_operator_retry_load_operators);
        loadingText = (TextView) rootView.findViewById(R.id.loading_operators);
        failedText = (TextView) rootView.findViewById(R.id.failed_loading);
        circleLabel = rootView.findViewById(R.id.circle_field_label);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.ewallet_fragment_select_operator;
    }

    public int getFinishButtonResId() {
        return R.string.finish_up;
    }

    @Override
    public void refreshViews() {
        super.refreshViews();

        // Get the context
        final Context context = getContext();
        // Skipped when detached, since the texts and spinner setup all need a context.
        if(context != null) {
            loadingText.setText(context.getString(R.string.loading_available_operators));
            failedText.setText(context.getString(R.string.failed_to_load_operators));
            retryButton.setText(context.getString(R.string.try_again));
            setupOperatorSpinner();
            setupCircleSpinner();
        }

    }

    @Override
    public Step getStep() {
        return Step.SELECT_OPERATOR;
    }

    private void setupRetryButton() {
        // Set the click listener to try and reload
        retryButton.setOnClickListener(new RetryClickListener(this));
    }

    final void loadOperators() {

        // Load the circle and operators
        Log.i(getLogTag(), "Fetching operator data");

        // Once data has been applied no new fetch is made; the form is shown with the data already
        // held.
        if(operatorsLoaded.get()) {
            Log.i(getLogTag(), "Operator data already loaded");
            showForm();
        } else {

            // Show the loading indicator
            showLoading();

            // Is there a API client?
            if (ApiClientProvider.getClient(getContext()) == null) {
                Log.w(getLogTag(), "Failed to get API client");
                showFailed();
            } else {
                // The result comes back through OperatorLoadCallback, into applyOperatorData or
                // showFailed.
                OperatorCache.getOperatorData(getContext(), phoneNumber, new OperatorLoadCallback(this));
            }

        }

    }

    void applyOperatorData(Map<String, String> operators, Map<String, String> circles,
                           String selectedOperatorKey, String selectedCircleKey) {

        // Results that arrive after the fragment is removed, or after data was already applied
        // since the last reset, are dropped; compareAndSet checks and sets the flag as one step.
        if(isAdded() && operatorsLoaded.compareAndSet(false, true)) {

            // Set the operators and circles locally
            operatorsByKey = operators;
            this.selectedOperatorKey = selectedOperatorKey;
            circlesByKey = circles;
            this.selectedCircleKey = selectedCircleKey;

            // Disable both spinners before setting them up
            setSpinnersEnabled(false);
            setupOperatorSpinner();
            setupCircleSpinner();

            // Show the form
            showForm();

        }

    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getOperatorKey() {
        // Null until bindViews has run; otherwise the spinner's current key.
        return operatorSpinner == null ? null : operatorSpinner.getKey();
    }

    public String getCircleKey() {
        return circleSpinner == null ? null : circleSpinner.getKey();
    }

    private void setSpinnersEnabled(boolean enabled) {
        operatorSpinner.setEnabled(enabled);
        circleSpinner.setEnabled(enabled);
    }

    protected void setupOperatorSpinner() {

        // Valid set of operators?
        if(operatorsByKey == null || operatorsByKey.isEmpty()) {
            // Show the failed state, once the fetch has answered; until then loading stays shown
            if(operatorsLoaded.get()) showFailed();
        } else {

            // Set up the spinners
            populateSpinner(operatorSpinner, operatorsByKey, null, R.string.select_operator);
            operatorSpinner.setEnabled(true);

            // Set the selected key and a callback
            operatorSpinner.setSelectionByKey(selectedOperatorKey);
            // Fresh listener objects are attached on every setup, replacing the earlier ones.
            operatorSpinner.setOnItemSelectedListener(new OperatorSelectedListener(this));
            operatorSpinner.setSpinnerEventsListener(this);

        }

    }

    protected boolean isCircleRequired() {
        return LocaleHelper.isIndia(getContext());
    }

    protected void setupCircleSpinner() {

        // Show / hide the circle
        if(!isCircleRequired()) {
            // The label is hidden along with the spinner, and a hidden circle is not required by
            // validateInput.
            circleSpinner.setVisibility(View.GONE);
            circleLabel.setVisibility(View.GONE);
        } else {

            // Show the spinner
            if(circlesByKey != null && !circlesByKey.isEmpty()) {

                // Set up the spinners
                populateSpinner(circleSpinner, circlesByKey, null, R.string.select_circle);
                circleSpinner.setSelectionByKey(selectedCircleKey);

                // Only enable once an operator is chosen
                final boolean enabled = operatorSpinner.isEnabled() && !FormatUtil.isBlank(operatorSpinner.getKey());
                circleSpinner.setEnabled(enabled);

                // The tint reads isEnabled, which the previous line has just set to the same value
                // as enabled.
                ViewCompat.setBackgroundTintList(circleSpinner, ContextCompat.getColorStateList(getContext(), circleSpinner.isEnabled()
                        ? R.color.mb_green : R.color.mb_gray_light));
                ((KeyValueSpinner.KeyValueAdapter)circleSpinner.getAdapter()).setTextColor(enabled ? R.color.black : R.color.mb_gray_light);

                circleSpinner.setOnItemSelectedListener(new CircleSelectedListener(this));
                circleSpinner.setSpinnerEventsListener(this);
                circleSpinner.setVisibility(View.VISIBLE);
                circleLabel.setVisibility(View.VISIBLE);

            }

        }

    }

    /**
     * Used for circles too, despite the parameter name. Returns without touching the spinner when
     * detached or when the map is null. Callers here pass a null selectedKey and set the selection
     * themselves.
     */
    public void populateSpinner(KeyValueSpinner spinner, Map<String, String> operators, String selectedKey, int titleResId) {

        // Get the context
        final Context context = getContext();
        if(context == null || operators == null) {
            return;
        }

        // Sort it and add the placeholder entry
        final Map<String, String> sorted = sortWithHeader(operators, context.getString(titleResId));

        // Create the adapter
        final KeyValueSpinner.KeyValueAdapter<CharSequence> operatorAdapter = KeyValueSpinner.KeyValueAdapter.create(
                getContext(), sorted, com.ralvonix.ewallet.sdk.R.layout.ewallet_ui_spinner_item
        );
        operatorAdapter.setDropDownViewResource(com.ralvonix.ewallet.sdk.R.layout.ewallet_ui_dropdown_spinner_item);
        operatorAdapter.prepare();
        operatorAdapter.notifyDataSetChanged();
        spinner.setAdapter(operatorAdapter);

        // Set the selection if supported
        if(!FormatUtil.isBlank(selectedKey)) {
            spinner.setSelectionByKey(selectedKey);
        }

        setSpinnerListener(spinner);

    }

    /**
     * Builds a new insertion-ordered map: the placeholder under the empty key comes first, then
     * the entries in MapEntryComparator order. For input {"b":"B","a":"A"} and placeholder
     * "Select", the result starts with "":"Select". A null map throws when its entry set is read.
     */
    public static Map<String, String> sortWithHeader(Map<String, String> unsortedMap, String placeholderName) {

        // First, make it into a list that we can sort
        List<Map.Entry<String, String>> list = new LinkedList<>(unsortedMap.entrySet());
        Collections.sort(list, new MapEntryComparator());

        // Make something to hold the sorted entries
        Map<String, String> sorted = new LinkedHashMap<>();

        // Add the placeholder
        sorted.put("", placeholderName);

        // Add in all the values
        for(Map.Entry<String, String> item : list) {
            // An input entry with an empty key overwrites the placeholder's text but keeps its
            // first position, because LinkedHashMap keeps the original insertion slot.
            sorted.put(item.getKey(), item.getValue());
        }

        // Return the result
        return sorted;

    }

    /**
     * The three panel methods each leave exactly one of form, loading and failed visible; this one
     * is package-visible for the load callback.
     */
    final void showFailed() {
        operatorInputLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        failedLayout.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        operatorInputLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        failedLayout.setVisibility(View.GONE);
    }

    private void showForm() {
        operatorInputLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        failedLayout.setVisibility(View.GONE);
    }

    @Override
    public void onSpinnerOpened(KeyValueSpinner spinner) {
        // Purple tint while a dropdown is open, and green again when it closes; both need the
        // fragment attached for getContext.
        ViewCompat.setBackgroundTintList(spinner,
                ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.mb_accent_purple)));

    }

    @Override
    public void onSpinnerClosed(KeyValueSpinner spinner) {
        ViewCompat.setBackgroundTintList(spinner,
                ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.mb_green)));
    }

}
