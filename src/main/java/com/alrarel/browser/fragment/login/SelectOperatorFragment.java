/*
 * Lets the user pick a mobile operator for a phone number and, under an India locale, a circle as
 * well. initViews resets the loaded flag, wires the retry button and asks WalletSDK.Operators for
 * operator data. The callback stores the maps and fills both KeyValueSpinners through initSpinner
 * and prepareSpinnerItems, or it switches to the failed view. Three containers act as exclusive
 * loading, loaded and failed states. Spinner listeners call validateInputs, which gates the next
 * button. setPhoneNumber should run before initViews, since both the fetch and the displayed
 * number read phoneNumber.
 */
package com.alrarel.browser.fragment.login;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.ralvonix.ewallet.sdk.WalletSDK;
import com.ralvonix.ewallet.sdk.helper.OperatorCache;
import com.alrarel.browser.R;
import com.ralvonix.ewallet.sdk.view.KeyValueSpinner;
import com.alrarel.browser.utilities.LocaleHelper;
import com.alrarel.browser.utilities.StringUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.chromium.chrome.browser.autofill.PhoneNumberUtil;

public class SelectOperatorFragment extends BaseLoginActivityFragment implements KeyValueSpinner.OnSpinnerEventsListener {
    private static final String TAG = SelectOperatorFragment.class.getSimpleName();

    /**
     * Ensures a fetched result is stored only once per load. It is cleared in initViews, and also
     * when loaded data has no operators, so that a retry queries the SDK again instead of reusing
     * the fields.
     */
    private final AtomicBoolean operatorsLoaded = new AtomicBoolean(false);
    private String phoneNumber;
    private TextView phoneNumberTextView;
    private KeyValueSpinner<String> spinnerOperator;
    private KeyValueSpinner<String> spinnerCircle;

    private View operatorInputContainer;
    private View operatorInputLoadingContainer;
    private View operatorInputFailedToLoadContainer;
    private Button retryFetchOperatorDataButton;

    // Views
    private TextView loadingOperators;
    private TextView failedLoading;

    // Data
    private Map<String, String> operators;
    /**
     * Operator id to display name, as delivered by the SDK callback; null until the first load
     * succeeds.
     */
    private String currentOperator;
    /**
     * Circle id to display name. currentOperator and currentCircle hold the keys to preselect once
     * the spinners are built.
     */
    private Map<String, String> circles;
    private String currentCircle;

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Null before findViews has run. The hint row is keyed by an empty string (see
     * prepareSpinnerItems), so an unchosen spinner gives a blank id.
     */
    public String getSelectedOperatorId() {
        return spinnerOperator == null ? null : spinnerOperator.getKey();
    }

    public String getSelectedCircleId() {
        return spinnerCircle == null ? null : spinnerCircle.getKey();
    }

    /**
     * Unlike the id getters this has no null guard, so it must only be called after findViews.
     */
    public String getSelectedOperatorName() {
        CharSequence value = spinnerOperator.getValue();
        return value != null ? value.toString() : null;
    }

    public String getSelectedCircleName() {
        CharSequence value = spinnerCircle.getValue();
        return value != null ? value.toString() : null;
    }

    @Override
    public void validateInputs() {
        if (isCurrentFragment()) {
            String operatorId = getSelectedOperatorId();
            String circleId = getSelectedCircleId();

            boolean valid;
            // A blank operator id, meaning the hint row or no data, always blocks the next button.
            if (StringUtils.isBlank(operatorId)) {
                valid = false;
            } else if (spinnerCircle == null
                    || !spinnerCircle.isEnabled()
                    || spinnerCircle.getVisibility() != View.VISIBLE
                    || !StringUtils.isBlank(circleId)) {
                valid = true;
            } else {
                valid = false;
            }

            enableNextButton(valid);
        }
    }

    @Override
    public void initViews() {
        // Runs before any data arrives so the button reflects the current, usually empty,
        // selection.
        validateInputs();

        // Reset data state
        operatorsLoaded.set(false);
        // Establish button behavior
        setUpRetryButton();
        // Load operator data
        fetchOperatorData();
        // Update any strings in the UI
        updateStrings();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void findViews(View rootView) {
        phoneNumberTextView = (TextView) rootView.findViewById(R.id.phone_number);
        spinnerOperator = (KeyValueSpinner<String>) rootView.findViewById(R.id.registration_select_operator_spinner_operator);
        spinnerCircle = (KeyValueSpinner<String>) rootView.findViewById(R.id.registration_select_operator_spinner_circle);
        operatorInputContainer = rootView.findViewById(R.id.registration_select_operator_input);
        operatorInputLoadingContainer = rootView.findViewById(R.id.registration_select_operator_input_loading);
        operatorInputFailedToLoadContainer = rootView.findViewById(R.id.registration_select_operator_input_load_failed);
        retryFetchOperatorDataButton = (Button) rootView.findViewById(R.id.registration_select_operator_retry_load_operators);
        loadingOperators = (TextView) rootView.findViewById(R.id.loading_operators);
        failedLoading = (TextView) rootView.findViewById(R.id.failed_loading);
    }


    @Override
    public void onView() {
        super.onView();
        // The action button is shown whenever this step comes into view.
        showButton();
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_select_operator;
    }

    @Override
    public int getButtonResource() {
        return R.string.finish_up;
    }

    @Override
    public void updateStrings() {
        Context context = getContext();
        if (context != null) {
            loadingOperators.setText(context.getString(R.string.loading_available_operators));
            failedLoading.setText(context.getString(R.string.failed_to_load_operators));
            retryFetchOperatorDataButton.setText(context.getString(R.string.try_again));

            if (!TextUtils.isEmpty(phoneNumber)) {
                // Formatted for display using the country from LocaleHelper; an empty number
                // leaves the view's existing text in place.
                phoneNumberTextView.setText(PhoneNumberUtil.formatForDisplay(phoneNumber, LocaleHelper.getCountry()));
            }
            updateOperatorSpinner();
            updateCircleSpinner();
        }
    }

    @Override
    public BaseLoginActivityFragment.FragmentType getFragmentType() {
        return BaseLoginActivityFragment.FragmentType.SELECT_OPERATOR;
    }

    //
    // Load operator logic
    //

    private void setUpRetryButton() {
        // Retry goes through the same path as the first load; if data is already loaded it only
        // switches to the loaded view.
        retryFetchOperatorDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchOperatorData();
            }
        });
    }

    /**
     * Shows the loading container before the SDK request starts. Both callback outcomes then
     * replace it, with the loaded view via loadOperatorData or the failed view.
     */
    private void fetchOperatorData() {
        Log.i(TAG, "Fetching operator data");
        if (operatorsLoaded.get()) {
            Log.i(TAG, "Operator data already loaded");
            setLoadedOperatorDataState();
        } else {
            setLoadingOperatorDataState();
            // The result may arrive after the fragment has left its activity; loadOperatorData
            // checks isAdded before touching views.
            WalletSDK.Operators.getOperatorData(getContext(), phoneNumber, new OperatorCache.GetOperatorCallback() {
                @Override
                public void onOperatorsLoaded(Map<String, String> operators, Map<String, String> circles, String currentOperator, String currentCircle) {
                    loadOperatorData(operators, circles, currentOperator, currentCircle);
                }

                @Override
                public void onOperatorsFailedToLoad() {
                    setLoadOperatorFailedState();
                }
            });
        }
    }

    private void loadOperatorData(Map<String, String> operators, Map<String, String> circles, String currentOperator, String currentCircle) {
        if (isAdded()) {
            // compareAndSet lets only the first of duplicate callbacks store data and rebuild the
            // spinners.
            if (operatorsLoaded.compareAndSet(false, true)) {
                this.operators = operators;
                this.currentOperator = currentOperator;
                this.circles = circles;
                this.currentCircle = currentCircle;

                // Both spinners start disabled. updateOperatorSpinner re-enables the operator
                // spinner only when there is data, and updateCircleSpinner then derives the
                // circle's enabled state from it, so this call order matters.
                setSpinnersEnabled(false);
                updateOperatorSpinner();
                updateCircleSpinner();
                if (operators != null && !operators.isEmpty()) {
                    setLoadedOperatorDataState();
                } else {
                    // No operators: the failed view was already shown by updateOperatorSpinner,
                    // and clearing the flag lets the retry button fetch again.
                    operatorsLoaded.set(false);
                }
            }
        }
    }

    private void setSpinnersEnabled(boolean b) {
        spinnerOperator.setEnabled(b);
        spinnerCircle.setEnabled(b);
    }

    /**
     * Without operator data this switches to the failed view instead of building the spinner.
     */
    protected void updateOperatorSpinner() {
        if (operators != null && !operators.isEmpty()) {
            initSpinner(spinnerOperator, operators, null, R.string.select_operator);
            spinnerOperator.setEnabled(true);
            spinnerOperator.setSelectionByKey(currentOperator);
            spinnerOperator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The circle spinner is rebuilt first so its enabled state follows the newly
                    // chosen operator before the click and the validation below.
                    updateCircleSpinner();
                    // Position 0 is the hint row. Picking a real operator opens the circle
                    // dropdown straight away, but only if the circle spinner was enabled by the
                    // rebuild above.
                    if (position != 0 && spinnerCircle.isEnabled()) {
                        spinnerCircle.performClick();
                    }
                    validateInputs();

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    updateCircleSpinner();
                }
            });
            spinnerOperator.setSpinnerEventsListener(this);
        } else {
            setLoadOperatorFailedState();
        }
    }

    /**
     * Protected so a subclass can change when circles apply; here it depends only on
     * LocaleHelper.isIndia.
     */
    protected boolean shouldShowCircleSelector() {
        return LocaleHelper.isIndia();
    }

    /**
     * When circles apply but no circle data exists yet, the spinner is left exactly as it was.
     */
    protected void updateCircleSpinner() {
        if (!shouldShowCircleSelector()) {
            spinnerCircle.setVisibility(View.GONE);
        } else if (circles != null && !circles.isEmpty()) {
            initSpinner(spinnerCircle, circles, null, R.string.select_circle);
            spinnerCircle.setSelectionByKey(currentCircle);

            // The circle can be chosen only after a real operator; the operator hint row has a
            // blank key, which keeps the circle disabled.
            boolean enabled = spinnerOperator.isEnabled() && !StringUtils.isBlank(spinnerOperator.getKey());
            spinnerCircle.setEnabled(enabled);

            KeyValueSpinner.Adapter<CharSequence> adapter = (KeyValueSpinner.Adapter<CharSequence>) spinnerCircle.getAdapter();
            // The hint row text is dimmed while the circle spinner is disabled.
            adapter.setFirstItemColor(enabled ? R.color.white : R.color.white_alpha_50);

            spinnerCircle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    validateInputs();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    validateInputs();
                }
            });
            spinnerCircle.setSpinnerEventsListener(this);
            spinnerCircle.setVisibility(View.VISIBLE);
        }
    }

    @SuppressWarnings("unchecked")
    public void initSpinner(KeyValueSpinner spinner, Map<String, String> data, String initKey, int hint) {
        Context context = getContext();
        // With no context (fragment detached) or null data, the spinner keeps its old adapter.
        if (context != null && data != null) {
            Map<String, String> spinnerData = prepareSpinnerItems(data, context.getString(hint));

            KeyValueSpinner.Adapter<CharSequence> adapter = KeyValueSpinner.Adapter.createFromMap(getContext(), spinnerData, R.layout.alrarel_hint_spinner_item);
            adapter.setDropDownViewResource(R.layout.alrarel_dropdown_spinner_item);
            adapter.makeFirstItemSpinnerHint();
            adapter.notifyDataSetChanged();
            spinner.setAdapter(adapter);

            if (!StringUtils.isBlank(initKey)) {
                spinner.setSelectionByKey(initKey);
            }

            initValidateOnItemSelection(spinner);
        }
    }

    /**
     * Returns a new ordered map: the hint under an empty key first, then the entries sorted by
     * value with case-sensitive String.compareTo. For example, {"a":"Vodafone","b":"Airtel"} with
     * hint "Select" gives "":"Select", "b":"Airtel", "a":"Vodafone". An input entry with an empty
     * key would replace the hint text but keep first place, and a null value throws during
     * sorting.
     */
    public static Map<String, String> prepareSpinnerItems(Map<String, String> stringMap, String hint) {
        // Sort by map values
        List<Map.Entry<String, String>> list = new LinkedList<>(stringMap.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<String, String>>() {
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                return (o1.getValue()).compareTo(o2.getValue());
            }
        });
        Map<String, String> result = new LinkedHashMap<>();
        result.put("", hint);
        for (Map.Entry<String, String> entry : list) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    //
    // State
    //

    private void setLoadOperatorFailedState() {
        // Each of the three state methods shows exactly one container and hides the other two.
        operatorInputContainer.setVisibility(View.GONE);
        operatorInputLoadingContainer.setVisibility(View.GONE);
        operatorInputFailedToLoadContainer.setVisibility(View.VISIBLE);
    }

    private void setLoadingOperatorDataState() {
        operatorInputContainer.setVisibility(View.GONE);
        operatorInputLoadingContainer.setVisibility(View.VISIBLE);
        operatorInputFailedToLoadContainer.setVisibility(View.GONE);
    }

    private void setLoadedOperatorDataState() {
        operatorInputContainer.setVisibility(View.VISIBLE);
        operatorInputLoadingContainer.setVisibility(View.GONE);
        operatorInputFailedToLoadContainer.setVisibility(View.GONE);
    }


    /**
     * Open and close events need no action here; the fragment is registered as the listener on
     * both spinners.
     */
    @Override
    public void onSpinnerOpened(KeyValueSpinner spinner) {

    }

    @Override
    public void onSpinnerClosed(KeyValueSpinner spinner) {

    }

}
