/*
 * Lists wallet transactions newest first in a RecyclerView. The list given to the constructor or
 * to setTransactionList is sorted in place by transaction time. Each row shows that time in the
 * device's date format, plus an icon, title and details that the Transaction resolves from the
 * stored context.
 */
package com.alrarel.browser.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvonix.ewallet.sdk.database.model.Transaction;
import com.alrarel.browser.R;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class TransactionHistoryAdapter extends RecyclerView.Adapter<TransactionHistoryAdapter.TransactionHistoryViewHolder> {
    private static final String TAG = TransactionHistoryAdapter.class.getSimpleName();
    private List<Transaction> transactions;
    private Context context;
    private DateFormat dateFormat;

    /**
     * Orders by descending time: t2 minus t1 is positive when t2 is later, which places t1 after
     * it. The long difference is mapped to -1, 0 or 1 rather than cast to int, so a large gap
     * can't flip the sign.
     */
    private static final Comparator<Transaction> transactionTimeComparator = new Comparator<Transaction>() {
        public int compare(Transaction t1, Transaction t2) {
            long delta = t2.getTransactionTime() - t1.getTransactionTime();
            return delta > 0 ? 1 : (delta == 0 ? 0 : -1);
        }
    };

    public TransactionHistoryAdapter(Context context, List<Transaction> transactions) {
        super();
        this.context = context;
        // A date format that follows the user's locale settings for this context; it is built once
        // and reused for every row.
        dateFormat = android.text.format.DateFormat.getDateFormat(context);
        setTransactionList(transactions);
    }

    /**
     * Sorts the caller's own list object, not a copy. A null list is accepted and shows as empty
     * through getItemCount.
     */
    public void setTransactionList(List<Transaction> transactions) {
        this.transactions = transactions;
        if (this.transactions != null) {
            Collections.sort(this.transactions, transactionTimeComparator);
        }
    }

    /**
     * Looks up the four row views once per inflated row, so binding only has to set values.
     */
    public static class TransactionHistoryViewHolder extends RecyclerView.ViewHolder {
        private TextView dateView;
        private TextView headlineText;
        private TextView detailsText;
        private ImageView iconView;

        public TransactionHistoryViewHolder(View view) {
            super(view);
            findViews(view);
        }

        private void findViews(View view) {
            this.dateView = (TextView) view.findViewById(R.id.widget_transaction_history_date);
            this.headlineText = (TextView) view.findViewById(R.id.widget_transaction_history_heading);
            this.detailsText = (TextView) view.findViewById(R.id.widget_transaction_history_details);
            this.iconView = (ImageView) view.findViewById(R.id.widget_transaction_history_icon);
        }

        public void setDateText(String dateText) {
            this.dateView.setText(dateText);
        }

        public void setHeadlineText(String headlineText) {
            this.headlineText.setText(headlineText);
        }

        public void setDetailsText(String detailsText) {
            this.detailsText.setText(detailsText);
        }

        public void setIcon(int resId) {
            this.iconView.setImageResource(resId);
        }
    }


    @Override
    public TransactionHistoryAdapter.TransactionHistoryViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View itemView = LayoutInflater.from(parent.getContext())
                                      .inflate(R.layout.widget_transaction_history_item, parent, false);
        return new TransactionHistoryViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return transactions != null ? transactions.size() : 0;
    }

    @Override
    public void onBindViewHolder(TransactionHistoryViewHolder transactionHistoryViewHolder, int position) {
        if (position <= transactions.size()) {
            Transaction currentTransaction = transactions.get(position);

            // The transaction time is passed to Date, which reads it as milliseconds since the
            // epoch.
            transactionHistoryViewHolder.setDateText(dateFormat.format(new Date(currentTransaction.getTransactionTime())));
            // The icon, title and details are each resolved by the Transaction using the adapter's
            // stored context.
            transactionHistoryViewHolder.setIcon(currentTransaction.getIcon(this.context));
            transactionHistoryViewHolder.setHeadlineText(currentTransaction.getTransactionTitle(this.context));
            transactionHistoryViewHolder.setDetailsText(currentTransaction.getTransactionDetails(this.context));
        }
    }
}
