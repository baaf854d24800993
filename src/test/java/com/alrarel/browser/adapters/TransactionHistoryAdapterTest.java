package com.alrarel.browser.adapters;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alrarel.browser.R;
import com.ralvonix.ewallet.sdk.database.model.TopupRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The activity log lists the top-ups newest first, each with its status title. */
@RunWith(RobolectricTestRunner.class)
public class TransactionHistoryAdapterTest {

    private static TopupRecord record(String id, String status, long createdAt) {
        return new TopupRecord(id, "u1", "p10", status, "15550001", createdAt, BigDecimal.TEN, "USD",
                BigDecimal.TEN, 0, "browser", 500);
    }

    @Test
    public void newestTopupFirstWithItsStatus() {
        Context context = RuntimeEnvironment.getApplication();
        List<TopupRecord> records = new ArrayList<>(Arrays.asList(
                record("old", "SUCCESS", 1000L), record("new", "PENDING", 5000000000L)));
        TransactionHistoryAdapter adapter = new TransactionHistoryAdapter(context, new ArrayList<>(records));
        assertEquals(2, adapter.getItemCount());

        TransactionHistoryAdapter.TransactionHistoryViewHolder holder =
                adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(holder, 0);
        TextView heading = (TextView) holder.itemView.findViewById(R.id.widget_transaction_history_heading);
        assertEquals(records.get(1).getTransactionTitle(context), heading.getText().toString());
        adapter.onBindViewHolder(holder, 1);
        assertEquals(records.get(0).getTransactionTitle(context), heading.getText().toString());

        // no list: no rows
        assertEquals(0, new TransactionHistoryAdapter(context, null).getItemCount());
    }
}
