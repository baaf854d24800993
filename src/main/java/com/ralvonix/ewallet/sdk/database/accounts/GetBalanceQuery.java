/*
 * Wraps the DAO balance lookup for one currency code as a Query, deferring the read until call()
 * runs, as inside a QueryTask.
 */
package com.ralvonix.ewallet.sdk.database.accounts;

import com.ralvonix.ewallet.sdk.database.Query;
import com.ralvonix.ewallet.sdk.database.model.Balance;

class GetBalanceQuery extends Query<Balance> {
    final AccountsDao dao;
    final String currencyCode;

    GetBalanceQuery(AccountsDao dao, String currencyCode) {
        this.dao = dao;
        this.currencyCode = currencyCode;
    }

    @Override
    public Balance call() {
        return dao.getBalance(currencyCode);
    }
}
