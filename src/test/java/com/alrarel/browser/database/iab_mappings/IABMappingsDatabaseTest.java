package com.alrarel.browser.database.iab_mappings;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Site categories for the {jn-iabcategory} ad macro: one category per domain, the latest wins,
 * an unknown domain has none ("").
 */
@RunWith(RobolectricTestRunner.class)
public class IABMappingsDatabaseTest {

    @Test
    public void latestCategoryPerDomainAndNoneForUnknownDomains() {
        IABMappingsDatabase db = IABMappingsDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.recordMappingBlocking("cricket.example", "IAB17");
        db.recordMappingBlocking("cars.example", "IAB2");
        db.recordMappingBlocking("cricket.example", "IAB17-44");

        assertEquals("IAB17-44", db.getMappingForDomainBlocking("cricket.example"));
        assertEquals("IAB2", db.getMappingForDomainBlocking("cars.example"));
        assertEquals("", db.getMappingForDomainBlocking("unknown.example"));
        // the domain is a parameter, not part of the SQL
        assertEquals("", db.getMappingForDomainBlocking("x' OR '1'='1"));
    }
}
