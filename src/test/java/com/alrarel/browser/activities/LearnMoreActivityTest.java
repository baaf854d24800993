package com.alrarel.browser.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alrarel.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Earn tab's "want to know more?" opens the lessons of how points are earned. */
@RunWith(RobolectricTestRunner.class)
public class LearnMoreActivityTest {

    @Test
    public void showsTheLessonsUnderTheLearnTitle() {
        LearnMoreActivity activity = Robolectric.setupActivity(LearnMoreActivity.class);
        assertEquals(activity.getString(R.string.my_account_learn_title), activity.getSupportActionBar().getTitle());

        RecyclerView lessons = (RecyclerView) activity.findViewById(R.id.learning_recyclerview);
        lessons.measure(0, 0);
        lessons.layout(0, 0, 480, 4000);
        assertTrue(lessons.getAdapter().getItemCount() > 10);
        TextView first = (TextView) lessons.getChildAt(0).findViewById(R.id.lesson_item_text);
        assertEquals(activity.getString(R.string.my_account_learn_how_it_works_title), first.getText().toString());
    }
}
