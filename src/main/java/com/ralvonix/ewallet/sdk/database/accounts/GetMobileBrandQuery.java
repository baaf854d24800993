/*
 * Wraps the DAO mobile-brand lookup by brand name as a Query; the name is fixed at construction
 * and passed unchanged when call() runs.
 */
package com.ralvonix.ewallet.sdk.database.accounts;

import com.ralvonix.ewallet.sdk.database.Query;
import com.ralvonix.ewallet.sdk.database.model.MobileBrand;

class GetMobileBrandQuery extends Query<MobileBrand> {
    final AccountsDao dao;
    final String brandName;

    GetMobileBrandQuery(AccountsDao dao, String brandName) {
        this.dao = dao;
        this.brandName = brandName;
    }

    @Override
    public MobileBrand call() {
        return dao.getMobileBrand(brandName);
    }
}
