/*
 * Raw Query behind fetchBalance(): call() returns the Balance typed as Object, and AsyncDatabase
 * passes it to the Continuation<Balance>; a null currency gives null.
 */
package com.ralvonix.ewallet.sdk.database.accounts;

import com.ralvonix.ewallet.sdk.database.Query;
import com.ralvonix.ewallet.sdk.database.model.Balance;

class GetBalanceTask extends Query {

    final AccountsDao dao;
    final String currency;

    GetBalanceTask(final AccountsDao dao, final String currency) {
        this.dao = dao;
        this.currency = currency;
    }

    @Override
    public Object call() {
        return getBalance();
    }

    public Balance getBalance() {
        return dao.getBalance(currency);
    }
}
