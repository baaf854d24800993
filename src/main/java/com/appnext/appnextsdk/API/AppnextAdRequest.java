/*
 * Holds ad-request options as a builder whose setters return the same instance for chaining. It
 * keeps a URL-encoded postback and category, an ad count of at least 1, and optional minimum and
 * maximum video lengths. The text setters fall back to an empty string on null input or on an
 * encoding failure. The two length setters check each other, and 0 means a bound is not set.
 */
package com.appnext.appnextsdk.API;

import android.util.Log;

import com.appnext.core.AdRequest;

import java.net.URLEncoder;

public class AppnextAdRequest extends AdRequest {
    private String postback = "";
    private int count = 1;
    private String category = "";
    private int maxVideoLength = 0;
    private int minVideoLength = 0;

    public AppnextAdRequest() {
    }

    /**
     * Copies only the five fields declared in this class.
     */
    AppnextAdRequest(AppnextAdRequest request) {
        postback = request.postback;
        count = request.count;
        category = request.category;
        maxVideoLength = request.maxVideoLength;
        minVideoLength = request.minVideoLength;
    }

    public AppnextAdRequest setPostback(String postback) {
        if (postback == null) {
            postback = "";
        }

        try {
            // URLEncoder uses form encoding, so "a b&c" is stored as "a+b%26c"; a getter returns
            // this encoded form.
            postback = URLEncoder.encode(postback, "UTF-8");
        } catch (Throwable e) {
            Log.e("appnext native ads SDK", "postback text encoding error, please check your parameters.");
            postback = "";
        }
        this.postback = postback;
        return this;
    }

    public AppnextAdRequest setCategory(String qCategoty) {
        if (qCategoty == null) {
            qCategoty = "";
        }

        try {
            qCategoty = URLEncoder.encode(qCategoty, "UTF-8");
        } catch (Throwable e) {
            Log.e("appnext native ads SDK", "categoty text encoding error, please check your parameters.");
            qCategoty = "";
        }
        this.category = qCategoty;
        return this;
    }

    public AppnextAdRequest setCount(int iCount) {
        // Zero or negative counts are clamped, so setCount(0) stores 1.
        if (iCount < 1) {
            iCount = 1;
        }
        this.count = iCount;
        return this;
    }

    public String getPostback() {
        return postback;
    }

    public int getCount() {
        return count;
    }

    public String getCategory() {
        return category;
    }

    public int getMaxVideoLength() {
        return maxVideoLength;
    }

    public AppnextAdRequest setMaxVideoLength(int length) {
        if (length < 0) {
            throw new IllegalArgumentException("Max Length must be higher than 0");
        }
        // A minimum of 0 is treated as unset, so any non-negative max passes; with a minimum of
        // 10, setMaxVideoLength(5) throws while 10 is accepted.
        if (getMinVideoLength() > 0) {
            if (length < getMinVideoLength()) {
                throw new IllegalArgumentException("Max Length cannot be lower than min length");
            }
        }
        this.maxVideoLength = length;
        return this;
    }

    public int getMinVideoLength() {
        return minVideoLength;
    }

    public AppnextAdRequest setMinVideoLength(int length) {
        if (length < 0) {
            throw new IllegalArgumentException("Min Length must be higher than 0");
        }
        // Mirrors the max check: with a maximum of 30, setMinVideoLength(40) throws and 30 passes;
        // an unset maximum of 0 allows any non-negative min.
        if (getMaxVideoLength() > 0) {
            if (length > getMaxVideoLength()) {
                throw new IllegalArgumentException("Min Length cannot be higher than max length");
            }
        }
        this.minVideoLength = length;
        return this;
    }
}
