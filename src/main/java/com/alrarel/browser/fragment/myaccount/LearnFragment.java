/*
 * Shows a fixed list of account lessons as a vertical RecyclerView list of section titles, one
 * explanation paragraph and smiley or sad-face lesson rows. When the base class builds the view,
 * setupViews first fills the models list and then attaches LearnAdapter, which reads that list for
 * every count, type and bind call. Each model's LESSON_TYPE gives the integer view type that the
 * adapter uses to pick a layout and view holder. The same integer is mapped back to the type when
 * rows are bound.
 */
package com.alrarel.browser.fragment.myaccount;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrarel.browser.R;
import com.alrarel.browser.counter.TrackingStrings;

import java.util.ArrayList;
import java.util.List;

public class LearnFragment extends MyAccountFragment {

    /**
     * Holds the list view found in the inflated layout; it is set again on every setupViews call.
     */
    private RecyclerView recyclerview;
    /**
     * Rows in display order, shared by the adapter; null until buildViewModels runs.
     */
    private List<LessonViewModel> models;

    @Override
    public int getTitleResource() {
        return R.string.my_account_learn_title;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.my_account_fragment_task_learn;
    }

    @Override
    public TrackingStrings getCounterResource() {
        return TrackingStrings.LEARN;
    }

    @Override
    public void setupViews(View view, Bundle bundle) {
        recyclerview = (RecyclerView) view.findViewById(R.id.learning_recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
        // Must come before the adapter is attached, because getItemCount and getItemViewType read
        // models and would fail on a null list.
        buildViewModels();
        LearnAdapter newAdapter = new LearnAdapter();
        recyclerview.setAdapter(newAdapter);
    }

    /**
     * Replaces the list on each call, so rebuilding the view does not duplicate rows. List order
     * is display order: each TITLE heads the rows after it. The last row of each GOOD and BAD
     * group gets the larger extra margin, which adds space before the next section or the end of
     * the list.
     */
    private void buildViewModels() {
        models = new ArrayList<>();
        models.add(new LessonViewModel(R.string.my_account_learn_how_it_works_title, LESSON_TYPE.TITLE));
        models.add(new LessonViewModel(R.string.account_learn_how_it_works_lesson, LESSON_TYPE.EXPLAIN));
        models.add(new LessonViewModel(R.string.my_account_learn_actions_earn_title, LESSON_TYPE.TITLE));
        models.add(new LessonViewModel(R.string.my_account_learn_search_lesson, LESSON_TYPE.GOOD));
        models.add(new LessonViewModel(R.string.my_account_learn_visit_sites_lesson, LESSON_TYPE.GOOD));
        models.add(new LessonViewModel(R.string.my_account_learn_inviting_friends_lesson, LESSON_TYPE.GOOD));
        models.add(new LessonViewModel(R.string.my_account_learn_daily_use_lesson, LESSON_TYPE.GOOD));
        models.add(new LessonViewModel(R.string.my_account_learn_default_browser_lesson, LESSON_TYPE.GOOD));
        models.add(new LessonViewModel(R.string.my_account_learn_daily_usage_lesson, LESSON_TYPE.GOOD, getResources().getDimensionPixelSize(R.dimen.learn_lesson_bottom_margin_extra)));
        models.add(new LessonViewModel(R.string.my_account_learn_actions_no_earn_title, LESSON_TYPE.TITLE));
        models.add(new LessonViewModel(R.string.my_account_learn_ads_lesson, LESSON_TYPE.BAD));
        models.add(new LessonViewModel(R.string.my_account_learn_sponsered_content_lesson, LESSON_TYPE.BAD));
        models.add(new LessonViewModel(R.string.my_account_learn_purchasing_lesson, LESSON_TYPE.BAD));
        models.add(new LessonViewModel(R.string.my_account_learn_installing_apps_lesson, LESSON_TYPE.BAD));
        models.add(new LessonViewModel(R.string.my_account_learn_auto_refreshing_lesson, LESSON_TYPE.BAD, getResources().getDimensionPixelSize(R.dimen.learn_lesson_bottom_margin_extra)));
    }

    /**
     * The numbers double as RecyclerView item view types, so they must stay distinct:
     * getByViewType returns the first match.
     */
    private enum LESSON_TYPE {
        GOOD(0),
        BAD(1),
        TITLE(2),
        EXPLAIN(3);
        private int itemViewType;

        LESSON_TYPE(int itemViewType) {
            this.itemViewType = itemViewType;
        }

        protected int getItemViewType() {
            return this.itemViewType;
        }

        // Unknown view types fall back to GOOD
        public static LESSON_TYPE getByViewType(int viewType) {
            for (LESSON_TYPE type : values())
                if (type.getItemViewType() == viewType)
                    return type;
            return LESSON_TYPE.GOOD;
        }
    }

    /**
     * Inner class, so it can read the fragment's resources to look up the default bottom padding
     * in pixels.
     */
    private class LessonViewModel {
        public int textResId;
        public LESSON_TYPE type;
        public int bottomPadding;

        public LessonViewModel(int textResId, LESSON_TYPE type) {
            this.textResId = textResId;
            this.type = type;
            this.bottomPadding = getResources().getDimensionPixelSize(R.dimen.learn_lesson_bottom_margin);
        }

        /**
         * The chained constructor still loads the default padding, which is then overwritten by
         * the value passed in.
         */
        public LessonViewModel(int textResId, LESSON_TYPE type, int bottomPadding) {
            this(textResId, type);
            this.bottomPadding = bottomPadding;
        }
    }


    private class ExplainationViewHolder extends RecyclerView.ViewHolder {
        private TextView text;

        public ExplainationViewHolder(View itemView) {
            super(itemView);
            this.text = (TextView) itemView.findViewById(R.id.lesson_explain_text);
        }
    }



    /**
     * Uses the same text id as LessonViewHolder, but it looks it up in the title layout.
     */
    private class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView text;

        public TitleViewHolder(View itemView) {
            super(itemView);
            this.text = (TextView) itemView.findViewById(R.id.lesson_item_text);
        }
    }



    private class LessonViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView text;

        public LessonViewHolder(View itemView) {
            super(itemView);
            this.text = (TextView) itemView.findViewById(R.id.lesson_item_text);
            this.image = (ImageView) itemView.findViewById(R.id.lesson_item_icon);
        }
    }

    private class LearnAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * GOOD and BAD both reach the default branch and share the lesson layout; only the icon
         * differs, and it is set when the row is bound. Rows are inflated without attaching,
         * because RecyclerView adds them itself.
         */
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            switch (LESSON_TYPE.getByViewType(viewType)){
                case EXPLAIN:
                    holder = new ExplainationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_learn_explanation_item, parent, false));
                    break;
                case TITLE:
                    holder = new TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_learn_title_item, parent, false));
                    break;
                default:
                    holder = new LessonViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_learn_lesson_item, parent, false));
                    break;
            }
            return holder;
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The holder's view type is the one it was created for, so each cast below matches the
            // holder class that onCreateViewHolder made.
            switch (LESSON_TYPE.getByViewType(holder.getItemViewType())){
                case EXPLAIN:
                    ((ExplainationViewHolder) holder).text.setText(models.get(position).textResId);
                    break;
                case TITLE:
                    ((TitleViewHolder)holder).text.setText(models.get(position).textResId);
                    break;
                default:
                    LessonViewHolder lessonViewHolder = (LessonViewHolder) holder;
                    LessonViewModel model = models.get(position);
                    lessonViewHolder.text.setText(model.textResId);
                    // Any non-GOOD model reaching here gets the sad icon, which in the current
                    // list means BAD.
                    if(model.type == LESSON_TYPE.GOOD) {
                        lessonViewHolder.image.setImageResource(R.drawable.ic_smile);
                    }
                    else {
                        lessonViewHolder.image.setImageResource(R.drawable.ic_sad);
                    }
                    View itemView = lessonViewHolder.itemView;
                    // Set on every bind because holders are recycled: a row reused after showing
                    // an extra-margin lesson would otherwise keep that margin. The left, top and
                    // right padding keep the values from the layout.
                    itemView.setPadding(itemView.getPaddingLeft(), itemView.getPaddingTop(), itemView.getPaddingRight(), model.bottomPadding);
                    break;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Example: position 0 is a TITLE model, which returns 2 and so gets a TitleViewHolder.
            return models.get(position).type.getItemViewType();
        }

        public int getItemCount() {
            return models.size();
        }
    }
}
