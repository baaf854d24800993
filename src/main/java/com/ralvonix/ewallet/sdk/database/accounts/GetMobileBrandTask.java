/*
 * Raw Query behind fetchMobileBrand(): call() runs the blocking AccountsDao.getMobileBrand() on
 * the background thread and returns a MobileBrand typed as Object, or null when the brand has no
 * row.
 */
package com.ralvonix.ewallet.sdk.database.accounts;

import com.ralvonix.ewallet.sdk.database.Query;
import com.ralvonix.ewallet.sdk.database.model.MobileBrand;

class GetMobileBrandTask extends Query {

    final AccountsDao dao;
    final String brand;

    GetMobileBrandTask(final AccountsDao dao, final String brand) {
        this.dao = dao;
        this.brand = brand;
    }

    @Override
    public Object call() {
        return getMobileBrand();
    }

    public MobileBrand getMobileBrand() {
        return dao.getMobileBrand(brand);
    }
}
