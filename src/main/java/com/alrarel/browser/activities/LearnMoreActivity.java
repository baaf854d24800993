package com.alrarel.browser.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.alrarel.browser.R;
import com.alrarel.browser.fragment.myaccount.LearnFragment;

/**
 * "How it works": the lessons of {@link LearnFragment} (what earns points and what does not), under
 * a toolbar with a back arrow. Opened from the Earn tab's "want to know more?" footer.
 */
public class LearnMoreActivity extends AppCompatActivity {

    private static final String TAG = LearnMoreActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_more);
        Toolbar toolbar = (Toolbar) findViewById(R.id.learn_more_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.my_account_learn_title);
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.learn_more_container, new LearnFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
