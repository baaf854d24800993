/*
 * Event carrying an optional Balance; the no-argument constructor leaves it null, which hasBalance
 * then reports as false.
 */
package com.ralvonix.ewallet.sdk.busevent;

import com.ralvonix.ewallet.sdk.database.model.Balance;

public class BalanceUpdatedBusEvent {
    private Balance balance;

    public BalanceUpdatedBusEvent() {
    }

    public BalanceUpdatedBusEvent(Balance balance) {
        this.balance = balance;
    }

    public Balance getBalance() {
        return balance;
    }

    public boolean hasBalance() {
        return getBalance() != null;
    }
}
