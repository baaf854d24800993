/*
 * Holds one banner type's handler class, configured ratio and impression count, and derives
 * requiredImpressions, how many impressions the type is short of its share; the nested comparator
 * sorts the most-behind type first.
 */
package com.alrarel.browser.ads.banner;

import java.io.Serializable;
import java.util.Comparator;

public class BannerTypeDetails {
    private BannerType type;
    private Class<? extends BaseBannerHandler> handlerClass;
    /**
     * Read as a percentage: recomputeRequiredImpressions divides it by 100.
     */
    private int ratio;
    private int impressions;
    /**
     * Zero until recomputeRequiredImpressions or setRequiredImpressions runs; negative when the
     * type is ahead of its share.
     */
    private int requiredImpressions;

    public BannerTypeDetails(BannerType type, Class<? extends BaseBannerHandler> handlerClass, int ratio, int impressions){
        this.type = type;
        this.handlerClass = handlerClass;
        this.ratio = ratio;
        this.impressions = impressions;
    }

    public void setImpressions(int impressions) {
        this.impressions = impressions;
    }

    public void incrementImpressions() {
        this.impressions+=1;
    }

    public void setRequiredImpressions(int impressions) {
        this.requiredImpressions = impressions;
    }

    public enum BannerType{
        PROGRAMMATIC_ADS, TRENDING_SEARCH_TERM, APP_WALL
    }

    public BannerType getType(){
        return type;
    }

    Class<? extends BaseBannerHandler> getHandlerClass(){
        return handlerClass;
    }

    public int getRatio(){
        return ratio;
    }

    int getImpressions(){
        return impressions;
    }

    public int getRequiredImpressions(){
        return requiredImpressions;
    }

    /**
     * Truncates the share toward zero before subtracting. Example: ratio 33 and total 10 give 3.3,
     * cast to 3, so with 5 impressions the result is -2.
     */
    public void recomputeRequiredImpressions(int totalBannerImpressions){
        double decimalRatio = (double)ratio/(double)100;
        int impressionsByRatio = (int)(totalBannerImpressions * decimalRatio);
        this.requiredImpressions =  impressionsByRatio - impressions;
    }

    /**
     * Descending by requiredImpressions, ties broken by descending ratio, returning zero only when
     * both are equal.
     */
    public static class BannerDetailsWaterfallComparator implements Serializable, Comparator<BannerTypeDetails> {

        @Override
        public int compare(BannerTypeDetails lhs, BannerTypeDetails rhs) {
            int result;
            if (lhs.getRequiredImpressions() < rhs.getRequiredImpressions()){
                result = 1;
            } else if (lhs.getRequiredImpressions() > rhs.getRequiredImpressions()){
                result = -1;
            } else {
                if (lhs.getRatio() > rhs.getRatio()) {
                    result = -1;
                } else if (lhs.getRatio() < rhs.getRatio()) {
                    result = 1;
                } else {
                    result = 0;
                }
            }
            return result;
        }
    }

}
