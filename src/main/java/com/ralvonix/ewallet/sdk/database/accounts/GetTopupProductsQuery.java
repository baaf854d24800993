/*
 * Wraps the DAO top-up product lookup for one brand name as a Query, deferring the database read
 * until call() runs, for example inside a QueryTask.
 */
package com.ralvonix.ewallet.sdk.database.accounts;

import com.ralvonix.ewallet.sdk.database.Query;
import com.ralvonix.ewallet.sdk.database.model.TopupProduct;

class GetTopupProductsQuery extends Query<TopupProduct[]> {
    final AccountsDao dao;
    final String brandName;

    GetTopupProductsQuery(AccountsDao dao, String brandName) {
        this.dao = dao;
        this.brandName = brandName;
    }

    @Override
    public TopupProduct[] call() {
        return dao.getTopupProductsByBrand(brandName);
    }
}
