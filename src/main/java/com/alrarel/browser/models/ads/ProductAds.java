package com.alrarel.browser.models.ads;

import com.alrarel.browser.helpers.FabricHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductAds {

    private ArrayList<ProductAd> productAds;

    /**
     * Keeps only ads that parsed and have not expired. If an element is not a JSON object, the
     * loop stops there and keeps the ads already added.
     */
    public ProductAds(JSONArray jsonArray){
        productAds = new ArrayList<ProductAd>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ProductAd productAd = new ProductAd(jsonObject);
                if(productAd.wasParsedCorrectly() && !productAd.isExpired())
                productAds.add(productAd);
            }
        } catch (JSONException e) {
            FabricHelper.logException(e);
        }
    }

    /**
     * Expired ads are pruned first. The list returned is the internal one, so changes the caller
     * makes show up here.
     */
    public ArrayList<ProductAd> getProductAds() {
        removeExpired();
        return productAds;
    }

    /**
     * Checks if the ProductAds list already contains an advertisement with the given productId.
     * @param productId The product id from the advertisement
     * @return true if a ProductAd with the provided productId already exists in the list
     */
    public boolean containsAd(String productId){
        for(ProductAd ad: productAds){
            if(ad.getProductId().equals(productId)){
                return true;
            }
        }

        return false;
    }

    /**
     * Null and unparsed ads are dropped silently. Duplicates are not checked here; containsAd is
     * the check for that.
     */
    public void addProductAd(ProductAd productAd) {
        if(productAd != null && productAd.wasParsedCorrectly()) {
            productAds.add(productAd);
        }
    }

    public JSONArray toJson(){
        JSONArray jsonArray = new JSONArray();
        // Expired ads are not pruned here. An entry is null where ad.toJson() failed.
        for(ProductAd ad: productAds){
            jsonArray.put(ad.toJson());
        }

        return jsonArray;
    }

    /**
     * Removes expired ads from the list.
     */
    private void removeExpired(){
        // Builds a new list instead of removing entries while iterating, which would throw
        // ConcurrentModificationException.
        ArrayList<ProductAd> unexpiredProductAds = new ArrayList<>();
        for(ProductAd ad: productAds){
            if(!ad.isExpired()){
                unexpiredProductAds.add(ad);
            }
        }
        productAds = unexpiredProductAds;
    }
}
