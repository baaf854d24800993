/*
 * Shows the user's daily progress toward a set number of rewarded videos, loads the next video,
 * and records each one watched to the end. onCreate reads points per video and the daily total
 * from RewardedVideoManager, and closes if points are negative. Then onCreate and each onResume
 * run the same three steps in order: refresh the watched count, resetting it on a new day; load a
 * video if any remain; and redraw the text and progress rows. The inner
 * RewardedVideoActivityListener receives the MoPub callbacks. It enables the play button once a
 * video loads, shows an error dialog on failures, and on completion stores the new count and watch
 * time, issues the points boost and posts a RewardedVideoCompletedEvent. The loadSuccess flag is
 * shared by the load step and the listener, so a ready video is not requested again until it
 * closes or fails.
 */
package com.alrarel.browser.activities.rewardedvideo;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvonix.apiclient.util.Clock;
import com.alrarel.browser.R;
import com.alrarel.browser.activities.BaseAlraRelActivity;
import com.alrarel.browser.ads.RewardedVideoListener;
import com.alrarel.browser.ads.networks.MoPubNetwork;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.dialogs.DialogManager;
import com.alrarel.browser.dialogs.RewardedVideoErrorDialog;
import com.alrarel.browser.events.RewardedVideoCompletedEvent;
import com.alrarel.browser.managers.RewardedVideoManager;
import com.alrarel.browser.utilities.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import static com.alrarel.browser.counter.TrackingStrings.ACTIVITY_VIEW;
import static com.alrarel.browser.counter.TrackingStrings.BONUS_POINTS;
import static com.alrarel.browser.counter.TrackingStrings.CLICK;
import static com.alrarel.browser.counter.TrackingStrings.CLOSED;
import static com.alrarel.browser.counter.TrackingStrings.COMPLETED;
import static com.alrarel.browser.counter.TrackingStrings.ERROR;
import static com.alrarel.browser.counter.TrackingStrings.FAILURE;
import static com.alrarel.browser.counter.TrackingStrings.LOAD;
import static com.alrarel.browser.counter.TrackingStrings.REWARDED_VIDEO;
import static com.alrarel.browser.counter.TrackingStrings.START;
import static com.alrarel.browser.counter.TrackingStrings.SUCCESS;
import static com.alrarel.browser.counter.TrackingStrings.VIDEO;

public class RewardedVideoExplanationActivity extends BaseAlraRelActivity {
    /**
     * Holds one row per child of progress_container, in layout order. setUpViews reads child 0 of
     * each row as the check icon and child 1 as the points text, and it indexes rows up to
     * totalVideos.
     */
    private List<LinearLayout> rewards = new ArrayList<LinearLayout>();
    private int pointsPerVideo;
    private int totalVideos;
    private int numVideosWatched;
    private int pointsRemaining;
    private int pointsEarned;
    /**
     * True from a load success until the video closes or a load fails. While it is set,
     * loadRewardedVideo does not request another video.
     */
    private boolean loadSuccess;
    private TextView description;
    private TextView buttonText;
    private LinearLayout playButton;
    private ImageView playIcon;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rewarded_video_explanation);
        MoPubNetwork.getInstance().initializeRewardedVideoNetwork(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setElevation(0.0F);
        actionBar.setTitle("");

        findViews();

        pointsPerVideo = RewardedVideoManager.getRewardPoints();
        totalVideos = RewardedVideoManager.getTotalNumberOfVideos();

        // A negative points value ends the screen before any load or view setup happens.
        if (pointsPerVideo < 0) {
            finish();
            return;
        }

        checkAndSetRewardedVideoProgress();
        loadRewardedVideo();
        setUpViews();
    }

    private void checkAndSetRewardedVideoProgress() {
        // Reset number videos watched if new day
        if (RewardedVideoManager.isNewDay()) {
            RewardedVideoManager.setNumVideosWatched(0);
        }

        numVideosWatched = RewardedVideoManager.getNumVideosWatched();

        // Example: with 20 points per video, 5 total and 2 watched, earned is 40 and remaining is
        // 60.
        pointsEarned = pointsPerVideo * numVideosWatched;
        pointsRemaining = pointsPerVideo * (totalVideos - numVideosWatched);
    }

    private void findViews() {
        description = (TextView) findViewById(R.id.description);
        title = (TextView) findViewById(R.id.title);

        LinearLayout rewardProgress = (LinearLayout) findViewById(R.id.progress_container);
        for (int i = 0; i < rewardProgress.getChildCount(); i++) {
            rewards.add((LinearLayout) rewardProgress.getChildAt(i));
        }

        buttonText = (TextView) findViewById(R.id.button_text);
        playButton = (LinearLayout) findViewById(R.id.play_button);
        playIcon = (ImageView) findViewById(R.id.play_icon);
    }

    private void loadRewardedVideo() {
        // Don't try to load a video if the user has reached the max
        if (numVideosWatched < totalVideos && !loadSuccess) {

            MoPubNetwork.getInstance().loadRewardedVideoAd(this, new RewardedVideoActivityListener(this));

            // The button stays disabled and shows the loading text until
            // onRewardedVideoLoadSuccess enables it again.
            playButton.setEnabled(false);
            playIcon.setVisibility(View.GONE);
            buttonText.setText(getString(R.string.loading));
            playButton.invalidate();
        }
    }

    private void setUpViews() {
        // Only a count of exactly 5 takes the finished branch. Any other count other than 0 shows
        // the earned and remaining totals.
        switch (numVideosWatched) {
            // Haven't watched a video yet
            case 0:
                description.setText(StringUtils
                    .fromHtmlCompat(
                            getString(
                                    R.string.rewarded_video_activity_desc,
                                    Integer.toString(pointsRemaining),
                                    Integer.toString(pointsPerVideo))));
                title.setText(getString(R.string.rewarded_video_activity_title));
                break;
            // Have watched all daily videos
            case 5:
                description.setText(StringUtils
                    .fromHtmlCompat(
                            getString(
                                    R.string.rewarded_video_watch_tomorrow,
                                    Integer.toString(pointsEarned))));
                title.setText(getString(R.string.rewarded_video_congrats));
                buttonText.setText(getString(R.string.ok));
                playButton.setEnabled(true);
                // In this branch the button no longer plays a video; its click now just closes the
                // screen.
                playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                playIcon.setVisibility(View.GONE);
                break;
            // In the middle of daily videos
            default:
                description.setText(StringUtils
                    .fromHtmlCompat(
                        getString(
                                R.string.rewarded_video_keep_watching,
                                Integer.toString(pointsEarned),
                                Integer.toString(pointsRemaining))));

                title.setText(getString(R.string.rewarded_video_congrats));
                break;
        }

        // Each of the first totalVideos rows gets the per-video points label.
        for (int i = 0; i < totalVideos; i++) {
            LinearLayout reward = rewards.get(i);
            TextView points = (TextView) reward.getChildAt(1);
            points.setText(getString(R.string.rewarded_video_points, pointsPerVideo));
        }

        // The first numVideosWatched rows then get the complete icon and grey text. For example, 2
        // watched marks rows 0 and 1.
        for (int i = 0; i < numVideosWatched; i++) {
            LinearLayout reward = rewards.get(i);
            ImageView check = (ImageView) reward.getChildAt(0);
            check.setImageResource(R.drawable.ic_video_circle_complete);
            TextView points = (TextView) reward.getChildAt(1);
            points.setTextColor(getResources().getColor(R.color.mb_gray_medium));
        }

        // Counted on every setUpViews call, which onCreate and each onResume make.
        CounterClient.count(REWARDED_VIDEO, BONUS_POINTS, ACTIVITY_VIEW);
    }

    private void showErrorDialog() {
        RewardedVideoErrorDialog dialog = RewardedVideoErrorDialog.newInstance(R.layout.dialog_rewarded_video_error);
        DialogManager.showDialog(this, dialog);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Running again on resume picks up a count raised by onRewardedVideoCompleted while the
        // video played, as well as a day rollover.
        checkAndSetRewardedVideoProgress();
        loadRewardedVideo();
        setUpViews();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean val = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // Up navigation closes this screen and reports the item as handled. Other items go
                // to the superclass.
                val = true;
                break;
            default:
                val = super.onOptionsItemSelected(item);
                break;
        }
        return val;
    }

    private class RewardedVideoActivityListener extends RewardedVideoListener {
        /**
         * Used for isFinishing and showErrorDialog. The other fields and views it touches belong
         * to the enclosing activity.
         */
        private RewardedVideoExplanationActivity activity;

        RewardedVideoActivityListener(RewardedVideoExplanationActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onRewardedVideoLoadSuccess() {
            CounterClient.count(REWARDED_VIDEO, BONUS_POINTS, LOAD, SUCCESS);

            loadSuccess = true;

            buttonText.setText(getString(R.string.brand_watch_now));
            playButton.setEnabled(true);
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click is counted and the video played only while the screen is not
                    // closing.
                    if (!activity.isFinishing()) {
                        CounterClient.count(REWARDED_VIDEO, BONUS_POINTS, VIDEO, CLICK);
                        MoPubNetwork.getInstance().playRewardedVideoAd();
                    }
                }
            });
            playIcon.setVisibility(View.VISIBLE);
        }

        @Override
        public void onRewardedVideoLoadFailure(String error) {
            CounterClient.count(REWARDED_VIDEO.value(), BONUS_POINTS.value(), LOAD.value(), FAILURE.value(), error);

            // Clearing the flag lets the next loadRewardedVideo call, such as on resume, request a
            // video again.
            if (loadSuccess) {
                loadSuccess = false;
            }

            activity.showErrorDialog();
        }

        @Override
        public void onRewardedVideoStarted() {
            CounterClient.count(REWARDED_VIDEO, BONUS_POINTS, START);
        }

        @Override
        public void onRewardedVideoPlaybackError(String error) {
            CounterClient.count(REWARDED_VIDEO.value(), BONUS_POINTS.value(), ERROR.value(), error);
            activity.showErrorDialog();
        }

        @Override
        public void onRewardedVideoClosed() {
            CounterClient.count(REWARDED_VIDEO, BONUS_POINTS, CLOSED);
            // With the flag cleared, the next onResume loads the following video if any remain.
            loadSuccess = false;
        }

        @Override
        public void onRewardedVideoCompleted() {
            CounterClient.count(REWARDED_VIDEO, BONUS_POINTS, COMPLETED);

            // If it is a new day
            if (RewardedVideoManager.isNewDay()) {
                // Both the stored count and the field are zeroed, so the increment below starts
                // the new day at 1.
                RewardedVideoManager.setNumVideosWatched(0);
                numVideosWatched = 0;
            }

            // The pre-increment stores the new count and keeps it in the field. For example, 2
            // watched becomes 3.
            RewardedVideoManager.setNumVideosWatched(++numVideosWatched);
            RewardedVideoManager.setVideoLastWatchedAt(Clock.getInstance().getTime());

            // Issue rewarded video points
            RewardedVideoManager.issueRewardedVideoPointsBoost();

            // The event is posted only after the count, the watch time and the points boost have
            // been recorded.
            EventBus.getDefault().post(new RewardedVideoCompletedEvent());
        }
    }
}
