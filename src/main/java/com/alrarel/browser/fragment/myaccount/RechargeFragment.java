/*
 * Shows the top-up products available for the user's saved phone numbers and lets the user pick a
 * number, open a product's details or confirm a top-up. setupViews builds the views and the
 * product adapter, then loads the saved numbers into a keyed spinner and loads point boosts.
 * Picking a number resolves its mobile brand and either reads cached products or asks TopupManager
 * for a network update, whose result returns through the bus handler onTopupProductsUpdated. The
 * product list leaves its loading state only after both the products and the point boosts have
 * finished loading. The chosen number is stored in SharedPrefs so it can be restored on later
 * attaches.
 */
package com.alrarel.browser.fragment.myaccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.app.FragmentActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvonix.ewallet.sdk.WalletSDK;
import com.ralvonix.ewallet.sdk.busevent.PhoneDetailsUpdatedBusEvent;
import com.ralvonix.ewallet.sdk.busevent.UpdatedProductsBusEvent;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;
import com.ralvonix.ewallet.sdk.database.model.TopupProduct;
import com.ralvonix.ewallet.sdk.helper.BusHelper;
import com.ralvonix.ewallet.sdk.utility.Continuation;
import com.alrarel.browser.R;
import com.ralvonix.ewallet.sdk.activity.account.EWalletEditNumberActivity;
import com.alrarel.browser.activities.MyAccountActivity;
import com.alrarel.browser.activities.TopupDetailsActivity;
import com.alrarel.browser.activities.login.AddSimActivity;
import com.alrarel.browser.adapters.TopupProductAdapter;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.customviews.KeyViewSpinner;
import com.alrarel.browser.customviews.SimpleDividerItemDecoration;
import com.alrarel.browser.dialogs.DialogManager;
import com.alrarel.browser.dialogs.myaccount.TopupConfirmationDialog;
import com.alrarel.browser.events.PointsBoostsAvailableUpdatedEvent;
import com.alrarel.browser.events.PointsUpdatedEvent;
import com.alrarel.browser.managers.ExperimentManager;
import com.alrarel.browser.managers.PointBoostManager;
import com.alrarel.browser.managers.ThreadManager;
import com.alrarel.browser.managers.TopupManager;
import com.ralvonix.ewallet.sdk.utility.Optional;
import com.alrarel.browser.utilities.PicassoUtil;
import com.alrarel.browser.utilities.SharedPrefs;
import com.alrarel.browser.utilities.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is registered with two event buses from onAttach to onDetach. The Otto bus delivers
 * product and phone-detail updates, and the greenrobot EventBus delivers points updates on the
 * main thread.
 */
public class RechargeFragment extends MyAccountFragment {
  private static final String TAG = RechargeFragment.class.getSimpleName();
  /**
   * Both a spinner key and a placeholder phone number for the last spinner entry, which starts the
   * add-SIM flow instead of selecting a number.
   */
  public static final String ADD_NUMBER_KEY = "add_number";

  private KeyViewSpinner<PhoneNumber> phoneNumberSpinner;
  private RecyclerView topupProductsRecyclerView;
  private TopupProductAdapter topupProductsAdapter;
  private TopupConfirmationDialog confirmationDialog;
  private RelativeLayout addSimView;
  private RelativeLayout headerContainer;
  private TextView editSimButton;
  private View discountBanner;
  private TextView discountBannerText;
  /**
   * Both loading flags start true, so tryToShowVisibleState keeps the list in its loading state
   * until each load has cleared its own flag.
   */
  private boolean pointBoostsLoading = true;
  private boolean productsLoading = true;
  /**
   * The number that product, details and edit actions act on. It stays empty until numbers are
   * loaded, and each of those actions does nothing while it is empty.
   */
  private Optional<PhoneNumber> phoneNumber = Optional.empty();

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Registration happens in onAttach, before setupViews has run, so bus events can arrive before
    // the adapter exists; the null checks in the show methods guard against this.
    BusHelper.getBus().register(this);
    EventBus.getDefault().register(this);
  }

  @Override
  public void onDetach() {
    BusHelper.getBus().unregister(this);
    EventBus.getDefault().unregister(this);
    // Saves the current number before detaching so that the next loadPhonesIntoSpinner or onResume
    // selects it again.
    if (this.phoneNumber.isPresent()) {
      setLastSelectedNumber(this.phoneNumber.get().getNumber());
    }

    super.onDetach();
  }

  @Override
  public void onResume() {
    // The spinner is null until setupViews has run, so this re-selection only applies when the
    // view already exists.
    if (phoneNumberSpinner != null && getLastSelectedNumber().isPresent()) {
      phoneNumberSpinner.setSelectionByKey(getLastSelectedNumber().get(), 0);
    }
    super.onResume();
  }

  @Override
  public int getLayoutResource() {
    return R.layout.my_account_fragment_task_recharge;
  }

  @Override
  public int getTitleResource() {
    return R.string.recharge;
  }

  @Override
  public void setupViews(View view, Bundle state) {
    // The order matters: setupProductsView uses the views found here, and showLoadingState needs
    // the adapter that setupProductsView creates.
    findViews(view);
    setupProductsView();
    showLoadingState();

    // The number list is fetched directly only when this call returns false.
    if (!WalletSDK.PhoneNumbers.periodicallyUpdatePhoneNumbers(getContext())) {
      loadPhoneNumbers();
    }
    loadPointBoosts();
  }

  private void findViews(View rootView) {
    topupProductsRecyclerView = (RecyclerView) rootView.findViewById(R.id.topup_products);
    phoneNumberSpinner = (KeyViewSpinner<PhoneNumber>) rootView.findViewById(R.id.number_spinner);
    addSimView = (RelativeLayout) rootView.findViewById(R.id.add_sim_container);
    headerContainer = (RelativeLayout) rootView.findViewById(R.id.products_header);
    editSimButton = (TextView) rootView.findViewById(R.id.edit_sim_button);
    discountBanner = rootView.findViewById(R.id.purple_banner);
    discountBannerText = (TextView) rootView.findViewById(R.id.discount_banner_text);
  }

  private void loadPhonesIntoSpinner(PhoneNumber[] phoneList) {
    // A LinkedHashMap keeps the numbers in their input order with the add-number entry last. If a
    // number appears twice, the later object replaces the earlier one but keeps the first
    // position.
    Map<String, PhoneNumber> phoneMap = new LinkedHashMap<>();
    for (PhoneNumber num : phoneList) {
      phoneMap.put(num.getNumber(), num);
    }
    // The placeholder's number equals the key, so bindDropDownView and updatePhoneNumber can
    // recognise it by comparing the number.
    phoneMap.put(ADD_NUMBER_KEY, new PhoneNumber(ADD_NUMBER_KEY));

    KeyViewSpinner.Adapter<PhoneNumber> adapter =
        new KeyViewSpinner.Adapter<PhoneNumber>(phoneMap,
            R.layout.widget_topup_spinner_selected_number) {
          @Override
          public void bindView(PhoneNumber phoneNumber, View view) {
            ImageView simIconView = (ImageView) view.findViewById(R.id.sim_icon);
            TextView simName = (TextView) view.findViewById(R.id.sim_name);
            String formattedNumber = WalletSDK.Strings.formatNumber(getContext(), phoneNumber.getNumber());
            if (!TextUtils.isEmpty(phoneNumber.getNickname())) {
              String nick = String.format("%1$s (%2$s)", phoneNumber.getNickname(),
                  formattedNumber);
              SpannableString nickDesc = new SpannableString(nick);
              // Greys only the bracketed part. For nickname "Home" and number "98765", the text is
              // "Home (98765)" and the span runs from 5 to 12, covering "(98765)"; the +1 skips
              // the space.
              nickDesc.setSpan(new ForegroundColorSpan(RechargeFragment.this.getResources()
                  .getColor(R.color.mb_light_gray)), phoneNumber.getNickname().length() + 1,
                  nick.length(),
                  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
              simName.setText(nickDesc);
            } else {
              simName.setText(formattedNumber);
            }

            Drawable placeholder = AppCompatResources.getDrawable(getContext(),
                R.drawable.ic_sim);
            // The operator logo is decoded as ARGB_4444 (two bytes per pixel), and the SIM icon is
            // shown both while it loads and if loading fails.
            if (!TextUtils.isEmpty(phoneNumber.getOperatorLogoUrl())) {
              PicassoUtil.getInstance().load(phoneNumber.getOperatorLogoUrl())
                  .config(Bitmap.Config.ARGB_4444).placeholder(placeholder).error(placeholder).into(simIconView);
            } else {
              simIconView.setImageDrawable(placeholder);
            }
          }

          @Override
          public void bindDropDownView(PhoneNumber phoneNumber, View view) {
            View addNumberView = view.findViewById(R.id.widget_topup_spinner_add_number);
            TextView numberText = (TextView) view.findViewById(R.id.widget_topup_spinner_number_text);
            String formattedNumber = WalletSDK.Strings.formatNumber(getContext(), phoneNumber.getNumber());
            // The add-number entry shows its own view instead of number text, so both views are
            // toggled on every bind because rows can be reused.
            if (ADD_NUMBER_KEY.equals(phoneNumber.getNumber())) {
              numberText.setVisibility(View.GONE);
              addNumberView.setVisibility(View.VISIBLE);
            } else {
              numberText.setVisibility(View.VISIBLE);
              addNumberView.setVisibility(View.GONE);
              if (!TextUtils.isEmpty(phoneNumber.getNickname())) {
                numberText.setText(String.format("%1$s (%2$s)", phoneNumber.getNickname(),
                    formattedNumber));
              } else {
                numberText.setText(formattedNumber);
              }
            }
          }
        };
    adapter.setDropDownViewResource(R.layout.widget_topup_spinner_number);
    adapter.notifyDataSetChanged();
    phoneNumberSpinner.setAdapter(adapter);
    phoneNumberSpinner.setVisibility(View.VISIBLE);
    phoneNumberSpinner.setOnItemSelectedListener(
        new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Picking add-number leaves phoneNumber and the stored selection unchanged, so the
            // previously chosen number stays current.
            String key = phoneNumberSpinner.getKey();
            if (ADD_NUMBER_KEY.equals(key)) {
              startAddNumberFlow();
            } else {
              phoneNumber = Optional.of(phoneNumberSpinner.getValue());
              setLastSelectedNumber(key);
              updatePhoneNumber(phoneNumber.get().getNumber());
            }
          }

          @Override
          public void onNothingSelected(AdapterView<?> parent) {}
        });
    Optional<String> lastSelectedNumber = getLastSelectedNumber();
    Log.d(TAG, "loadPhonesIntoSpinner: lastSelectedNumber = " + lastSelectedNumber);
    // With no stored number, the first entry is chosen. That is the first phone number, or the
    // add-number entry when the list is empty.
    if (lastSelectedNumber.isPresent() && !TextUtils.isEmpty(lastSelectedNumber.get())) {
      phoneNumberSpinner.setSelectionByKey(lastSelectedNumber.get(), 0);
    } else {
      phoneNumberSpinner.setSelection(0); // sets first as selected
    }
  }

  private void setupProductsView() {
    // Adapter callbacks, in order: the products, a top-up click, a details click, an earn-more
    // click, and a retry that reloads products from the network for the spinner's current value.
    topupProductsAdapter = new TopupProductAdapter(
        Collections.emptyList(), // products
        (t) -> showTopupConfirmationDialog(t), // topup click
        (p) -> launchTopupDetailsPage(p), // view details click
        (v) -> showEarnMoreTab(v), //earn more click
        (v) -> {
          // The spinner's value is wrapped with ofNullable, so the retry does nothing when no
          // value is selected.
          Optional<PhoneNumber> phone = Optional.ofNullable(phoneNumberSpinner.getValue());
          if (phone.isPresent()) {
            updateProductsFromNetwork(phone.get());
          }
        }
    );

    topupProductsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    topupProductsRecyclerView.setAdapter(topupProductsAdapter);
    topupProductsRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getContext()));

    editSimButton.setOnClickListener(v -> {
      FragmentActivity activity = getActivity();
      // Editing needs both a host activity and a selected number; the number and nickname are
      // passed as extras.
      if (activity != null && phoneNumber.isPresent()) {
        Intent editSimIntent = new Intent(activity, EWalletEditNumberActivity.class);
        editSimIntent.putExtra("phone_number",
            phoneNumber.get().getNumber());
        editSimIntent.putExtra("nickname",
            phoneNumber.get().getNickname());
        startActivity(editSimIntent);
      }
    });
  }

  private void showTopupConfirmationDialog(TopupProduct product) {
    // Returns early while a confirmation dialog is still added, so repeated taps do not stack
    // dialogs.
    if (confirmationDialog != null && confirmationDialog.isAdded()) {
      return;
    }

    if (phoneNumber.isPresent()) {
      Context context = getContext();
      // DialogManager takes an Activity, so the dialog is shown only when the context is one.
      if (context != null && Activity.class.isAssignableFrom(context.getClass())) {
        confirmationDialog = TopupConfirmationDialog.getInstance(
            product,
            phoneNumber.get().getNumber(),
            phoneNumber.get().getOperatorName(),
            phoneNumber.get().getNickname()
        );
        DialogManager.showDialog((Activity) context, confirmationDialog);
      }
    }
  }

  private void launchTopupDetailsPage(TopupProduct product) {
    FragmentActivity activity = getActivity();
    if (activity != null && phoneNumber.isPresent()) {
      Intent intent = TopupDetailsActivity.getIntentForProduct(activity, product,
          phoneNumber.get().getNumber(),
          phoneNumber.get().getOperatorName(),
          phoneNumber.get().getNickname());
      // Because startActivityForResult is called on the activity, the result goes to the
      // activity's onActivityResult and not to this fragment.
      getActivity().startActivityForResult(intent, 105);
    }
  }

  private void showEarnMoreTab(View v) {
    FragmentActivity activity = getActivity();
    if (activity != null) {
      ((MyAccountActivity) activity).selectPage(EarnMoreFragment.class);
    }
  }

  private void loadPointBoosts() {
    pointBoostsLoading = true;
    PointBoostManager.getVisiblePointBoosts((data) -> {
      // Adapter changes are posted to the UI thread. The footer is shown only when at least one
      // visible point boost exists.
      ThreadManager.runOnUiThread(() -> {
          topupProductsAdapter.setWithFooter(!data.isEmpty());
          pointBoostsLoading = false;
          tryToShowVisibleState();
      });
    });
  }

  private void loadPhoneNumbers() {
    Context context = getContext();
    if (context != null) {
      productsLoading = true;
      WalletSDK.PhoneNumbers.getPhoneNumbersAsync(context,
          new Continuation<PhoneNumber[]>() {
            @Override
            public void run(PhoneNumber[] phoneNumbers) {
              // With no numbers, showAddNumberView(true) hides the products and fills the spinner
              // with only the add-number entry.
              if (phoneNumbers.length == 0) {
                showAddNumberView(true);
              } else {
                Optional<String> lastSelectedNumber = getLastSelectedNumber();
                // Defaults to the first number and then prefers the stored number if it is in the
                // list. If the number appears more than once, the loop keeps the last match.
                phoneNumber = Optional.of(phoneNumbers[0]);

                if (lastSelectedNumber.isPresent()) {
                  String selected = lastSelectedNumber.get();
                  for (PhoneNumber phone : phoneNumbers) {
                    if (selected.equals(phone.getNumber())) {
                      phoneNumber = Optional.of(phone);
                    }
                  }
                }
                // Products are not requested here; they are requested from the spinner's
                // item-selected listener when a number becomes selected.
                loadPhonesIntoSpinner(phoneNumbers);
              }
            }
          });
    }
  }

  private void updatePhoneNumber(String number) {
    Context context = getContext();
    if (context != null) {
      boolean isAddNumber = ADD_NUMBER_KEY.equals(number);
      // The add-number key hides the product list and header and shows the add-SIM view; any real
      // number restores them.
      showAddNumberView(isAddNumber);

      if (!isAddNumber) {
        WalletSDK.PhoneNumbers.getPhoneNumberAsync(context, number,
            new Continuation<PhoneNumber>() {
              @Override
              public void run(PhoneNumber selected) {
                // Four outcomes: an unknown number shows the error state; a number without a
                // brand, or with a stale brand, triggers a network update; otherwise the brand's
                // cached products are shown.
                if (selected == null) {
                  Log.w(TAG, "User selected unknown phone number " + number);
                  showErrorLoadingProducts();
                } else if (StringUtils.isBlank(selected.getMobileBrand().orElse(null))) {
                  Log.i(TAG, "Selected number has no brand associated, cannot update products");
                  updateProductsFromNetwork(selected);
                } else {
                  TopupManager.getMobileBrandAsync(selected.getMobileBrand().get(),
                      (brand) -> {
                        if (TopupManager.isMobileBrandStale(brand)) {
                          updateProductsFromNetwork(selected);
                        } else {
                          // Reads the stored products for the brand; updateProducts checks that
                          // the fragment is still attached.
                          TopupManager.getProductsForBrandAsync(selected.getMobileBrand().get(),
                              (products) -> updateProducts(products));
                        }
                      });
                }
              }
        });
      }
    }
  }

  private void updateProducts(List<TopupProduct> products) {
    // Results that arrive after the fragment has lost its context are dropped.
    if (getContext() != null) {
      if (products.size() == 0) {
        Log.i(TAG, "No products found for brand: ");
        showErrorLoadingProducts();
      } else {
        // With the experiment on, talktime packs move to the end and keep their relative order.
        // For example [T1, D1, T2, D2] becomes [D1, D2, T1, T2]. The passed list is changed in
        // place.
        if (ExperimentManager.getExperimentVariant(
            "browser_topup_pack_reorder") > 0) {
          // put talktime packs in the end
          List<TopupProduct> talktimeProducts = new ArrayList<>();
          Iterator<TopupProduct> it = products.iterator();
          while (it.hasNext()) {
            TopupProduct toMove = it.next();
            if (toMove.isTalktime()) {
              // remove from first part of the list
              it.remove();
              // add to last part
              talktimeProducts.add(toMove);
            }
          }

          products.addAll(talktimeProducts);
        }


        // productsLoading is cleared only for a non-empty list; an empty list shows the failure
        // state and leaves the flag set.
        productsLoading = false;
        topupProductsAdapter.setData(products);
        shouldShowDiscountBanner(products);
        tryToShowVisibleState();
      }
    }
  }

  private void shouldShowDiscountBanner(List<TopupProduct> products) {
    // The banner is hidden first, so it appears only when the current list's first product has a
    // positive discount.
    discountBanner.setVisibility(View.GONE);
    if (!products.isEmpty()) {
      TopupProduct firstProduct = products.get(0);
      if (!(firstProduct.getDiscount() <= 0)) {
        // The percentage comes from the first product only, as discount over value times 100,
        // truncated by the int cast.
        int discountPercentage =
            (int) ((firstProduct.getDiscount() / firstProduct.getValue()) * 100);

         // Check which text to show
        boolean shouldShowAlternativeText =
            ExperimentManager.getExperimentVariant(
                "reduce_discount_after_first_topup_ff") > 0;

        // The first-top-up wording is used only when the experiment is on and the
        // "has_user_topped_up" preference is false; otherwise the standard wording is used.
        if (shouldShowAlternativeText && !SharedPrefs.getBoolean(
            "has_user_topped_up")) {
          discountBannerText.setText(getResources()
              .getString(R.string.product_discount_banner_first_topup_text, discountPercentage));
        } else {
          discountBannerText.setText(getResources()
              .getString(R.string.product_discount_banner_next_topup_text, discountPercentage));
        }

        discountBanner.setVisibility(View.VISIBLE);
      }
    }
  }

  private void updateProductsFromNetwork(PhoneNumber number) {
    productsLoading = true;
    showLoadingState();
    // Nothing is rendered here: the list stays in its loading state until an
    // UpdatedProductsBusEvent reaches onTopupProductsUpdated.
    TopupManager.updateProductsForNumber(number);
  }

  private void showAddNumberView(boolean shouldShow) {
    if (shouldShow) {
      addSimView.setVisibility(View.VISIBLE);
      topupProductsRecyclerView.setVisibility(View.GONE);
      headerContainer.setVisibility(View.GONE);
      // An empty array leaves only the add-number entry, which then becomes the selected entry.
      loadPhonesIntoSpinner(new PhoneNumber[0]); // makes "add number" screen show on spinner
    } else {
      addSimView.setVisibility(View.GONE);
      topupProductsRecyclerView.setVisibility(View.VISIBLE);
      headerContainer.setVisibility(View.VISIBLE);
    }
  }

  private void showErrorLoadingProducts() {
    // The adapter can still be null because bus events may arrive between onAttach and setupViews.
    if (topupProductsAdapter != null) {
      topupProductsAdapter.setData(new ArrayList<>());
      topupProductsAdapter.showFailureState();
    }
  }

  private void showLoadingState() {
    if (topupProductsAdapter != null) {
      topupProductsAdapter.showLoadingState();
    }
  }

  /**
   * Returns whether the visible state was shown; the current callers ignore the result.
   */
  private boolean tryToShowVisibleState() {
    if (topupProductsAdapter != null &&  !pointBoostsLoading && !productsLoading) {
      topupProductsAdapter.showVisibleState();
      return true;
    }
    return false;
  }

  private void startAddNumberFlow() {
    Intent intent = new Intent(getContext(), AddSimActivity.class);
    // The extra tells AddSimActivity that the flow started from the recharge tab.
    intent.putExtra("sim_flow_source",
        TrackingStrings.FROM_RECHARGE_TAB.value());
    startActivity(intent);
  }

  @Override
  public TrackingStrings getCounterResource() {
    return TrackingStrings.RECHARGE_REDESIGN;
  }

  /**
   * Bus methods
   *
   * {@link UpdatedProductsBusEvent}: Update is done, reload the current phone number
   * {@link PhoneDetailsUpdatedBusEvent}: Phone details have been updated, reload the phone numbers
   */

  @com.squareup.otto.Subscribe @Keep
  public void onTopupProductsUpdated(UpdatedProductsBusEvent event) {
    // A successful update reloads the number named in the event, which resolves its products
    // again. A failed update shows the failure state.
    if (event.isSuccessful()) {
      updatePhoneNumber(event.getNumber());
    } else {
      showErrorLoadingProducts();
    }
  }

  @com.squareup.otto.Subscribe @Keep
  public void onPhoneDetailsUpdated(PhoneDetailsUpdatedBusEvent event) {
    Log.d(TAG, "onPhoneDetailsUpdated");
    // Rebuilds the spinner so that edited nicknames and operator data appear, keeping the stored
    // selection.
    loadPhoneNumbers();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onPointsUpdated(PointsUpdatedEvent event) {
    // Rebinds every row so that points-dependent content reflects the new points.
    topupProductsAdapter.notifyDataSetChanged();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onPointsBoostsAvailableUpdatedEvent(PointsBoostsAvailableUpdatedEvent event) {
    // A failed update is ignored and the current state is kept. On success, loadPointBoosts sets
    // pointBoostsLoading again, so the list shows the loading state until the boosts arrive.
    if (event.isSuccess()) {
      // Show loading state and listen to points boosts again
      showLoadingState();
      loadPointBoosts();
    }
  }

  private void setLastSelectedNumber(String number) {
    // The same preference key is read by getLastSelectedNumber; the stored value may be a number
    // that no longer exists, in which case the lookup in loadPhoneNumbers falls back to the first
    // number.
    SharedPrefs.putString("last_selected_topup_number", number);
  }

  private Optional<String> getLastSelectedNumber() {
    // A missing preference yields an empty Optional; an empty string is still treated as present
    // here.
    return Optional.ofNullable(
        SharedPrefs.getString("last_selected_topup_number"));
  }
}
