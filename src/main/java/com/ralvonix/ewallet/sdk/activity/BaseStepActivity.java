/*
 * Runs a multi-step flow: a pager of step fragments, one shared next button and a processing
 * overlay, with subclasses supplying the steps, validation and analytics events. onCreate must
 * bind the views before building the pager, because setupPager and setupNextButton use the bound
 * pager and button. Page changes go through PageChangeListener to onStepSelected and then
 * showStep, which tracks a view and refreshes the step. A tap on the next button goes through
 * NextClickListener, which only submits while nextEnabled is true. setProcessing(false) hides the
 * overlay and asks the current step to validate its input.
 */
package com.ralvonix.ewallet.sdk.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.constant.UiEvent;
import com.ralvonix.ewallet.sdk.fragment.login.BaseLoginStep;
import com.ralvonix.ewallet.sdk.helper.Counter;
import com.ralvonix.ewallet.sdk.helper.ThreadUtils;
import com.ralvonix.ewallet.sdk.view.NonSwipeableViewPager;

import java.util.List;

public abstract class BaseStepActivity extends AppCompatActivity
{
  public NonSwipeableViewPager viewPager;
  protected Button submitButton;
  protected View processingView;
  /**
   * Starts false, so taps on the next button do nothing until a step calls setNextEnabled(true).
   */
  private boolean nextEnabled = false;

  protected abstract UiEvent getStepEvent(int step);
  protected abstract void initSteps();
  protected abstract List<BaseLoginStep> createSteps();
  protected abstract void onStepSelected(int step);
  protected abstract UiEvent getPageEvent();
  protected abstract boolean isPageValid();

  protected abstract void trackStepTiming(int step, UiEvent stepEvent, UiEvent completionEvent);
  public abstract boolean handleBackPress();

  protected String getScreenName()
  {
    return getClass().getSimpleName();
  }

  protected int getLayoutResId()
  {
    return R.layout.ewallet_multi_step_activity;
  }

  @Override
  public void onBackPressed()
  {
    // Tracked before the subclass handles the press, so the event is counted even when
    // handleBackPress consumes it.
    trackBackPress(viewPager.getCurrentItem());
    // A true result means the subclass handled the press; otherwise the default back behaviour
    // runs, and an IllegalStateException it throws is logged under the screen name instead of
    // escaping.
    if (!handleBackPress())
      try {
        super.onBackPressed();
      } catch (IllegalStateException e) {
        Log.e(getScreenName(), e.getMessage(), e);
        return;
      }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The order matters: bindViews fills viewPager and submitButton, which setupPager and
    // setupNextButton then use, and initSteps runs before the pager asks for its steps.
    setContentView(getLayoutResId());
    bindViews();
    initSteps();
    setupPager();
    setupNextButton();
  }

  protected void trackView(int step)
  {
    trackEvent(step, getPageEvent(), UiEvent.VIEW);
  }

  protected void trackSubmit(int step)
  {
    trackEvent(step, getPageEvent(), UiEvent.SUBMIT);
  }

  public void trackBackPress(int step)
  {
    trackEvent(step, getPageEvent(), UiEvent.BACK_PRESSED);
  }

  protected void trackEvent(int step, UiEvent page, UiEvent action)
  {
    // Sends four keys, in order: the fixed wallet key, the page key, the subclass's key for this
    // step and the action key. For example, a submit on step 1 counts EWALLET, getPageEvent(),
    // getStepEvent(1) and SUBMIT.
    Counter.count(this, UiEvent.EWALLET.key(), page.key(), getStepEvent(step).key(), action.key());
  }

  private void bindViews()
  {
    this.processingView = findViewById(R.id.processing_view);
    this.submitButton = (Button) findViewById(R.id.next_button);
    this.viewPager = (NonSwipeableViewPager) findViewById(R.id.view_pager);
  }

  protected BaseLoginStep[] getSteps()
  {
    // Turns the list from createSteps into an array sized to that list, ready for the pager
    // adapter.
    List<BaseLoginStep> list = createSteps();
    return list.toArray(new BaseLoginStep[list.size()]);
  }

  public void setProcessing(boolean processing)
  {
    // While the overlay is hidden, the current step is asked to validate its input, through
    // leaveCurrentStep.
    this.processingView.setVisibility(processing ? View.VISIBLE : View.GONE);
    if (!processing) {
      leaveCurrentStep();
    }
  }

  protected void setupPager()
  {
    this.viewPager.setAdapter(new BaseStepActivity.StepPagerAdapter(getSupportFragmentManager(), getSteps()));
    this.viewPager.addOnPageChangeListener(new PageChangeListener(this ));
    // The first step is selected and shown here directly, which runs the same pair of calls that
    // PageChangeListener makes for later pages.
    this.onStepSelected(0);
    showStep(0);
  }

  protected void setupNextButton()
  {
    this.submitButton.setOnClickListener(new NextClickListener(this));
  }

  protected void submitStep()
  {
    int step = viewPager.getCurrentItem();
    // Shows the overlay, hides the keyboard and then tracks the submit for the step that is
    // current when the tap happens.
    setProcessing(true);
    hideKeyboard();
    trackSubmit(step);
    if (!isPageValid())
      Log.e(getScreenName(), "viewpager has paged impossibly (item #" + step + ")");
  }

  protected void showStep(int step)
  {
    trackView(step);
    // Checked against the size of a freshly built step list; an index at or past its end is logged
    // and no step is refreshed.
    if (createSteps().size() <= step)
      Log.e(getScreenName(), "viewpager has paged impossibly (item #" + step + ")");
    else
      createSteps().get(step).refresh();
  }

  public boolean isNextEnabled()
  {
    return nextEnabled;
  }

  public void setNextEnabled(boolean nextEnabled)
  {
    Log.d(getScreenName(), "Fragment: enableNextButton: " + nextEnabled);
    this.nextEnabled = nextEnabled;
    // Only the colour changes here; whether a tap submits is decided by NextClickListener reading
    // isNextEnabled.
    submitButton.setBackgroundColor(ContextCompat.getColor(this, nextEnabled ? R.color.mb_green : R.color.mb_gray_light));
  }

  public void hideKeyboard()
  {
    hideSoftInput(getCurrentFocus());
  }

  public void hideSoftInput(View view)
  {
    if (view != null)
    {
      // "input_method" is the system service name for the input method manager. When nothing has
      // focus, the view is null and nothing is hidden.
      InputMethodManager imm = (InputMethodManager)getSystemService("input_method");
      if (imm != null)
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }

  public void showToast(int messageId) {
    // On a background thread the toast is posted through ShowMessageRunnable, which calls
    // showToast again on the UI thread, where this branch then shows it.
    if (ThreadUtils.isMainThread()) {
      Toast.makeText(this, getString(messageId), Toast.LENGTH_LONG).show();
    }
    else
      runOnUiThread(new ShowMessageRunnable(this, messageId));
  }

  protected void leaveCurrentStep()
  {
    BaseLoginStep step = getCurrentStep();
    if (step != null) {
      step.validateInput();
    }
  }

  public BaseLoginStep getCurrentStep() {
    int step = this.viewPager.getCurrentItem();
    // Returns null when the pager's current item is not below the number of steps.
    if (step < this.createSteps().size()) {
      return getSteps()[step];
    }
    return null;
  }

  public boolean isCurrentStep(BaseLoginStep step) {
    // The argument must be non-null; when there is no current step, the result is false.
    return step.equals(getCurrentStep());
  }

  private class StepPagerAdapter extends FragmentStatePagerAdapter {
    private BaseLoginStep[] steps;

    private StepPagerAdapter(FragmentManager fm, BaseLoginStep[] steps) {
      super(fm);
      // The adapter keeps its own copy of the array, so later changes to the caller's array do not
      // change the pages.
      this.steps= steps.clone();
    }

    public CharSequence getPageTitle(int position) {
      return BaseStepActivity.this.getString(R.string.app_name);
    }

    public Fragment getItem(int i) {
      return i > steps.length?null: steps[i];
    }

    public int getCount() {
      // The number of pages is the length of the array copied in the constructor.
      return this.steps.length;
    }
  }
}
