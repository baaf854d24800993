package com.ralvonix.apiclient.models;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Unit held by BatchQueue; after merging, there is one item per group code.
 */
public interface Batchable extends Serializable
{
    String batchType();
    JSONObject asBatchedJSON();
    String groupCode(); // items with the same group code are merged in a BatchQueue
    void absorb(Batchable absorbed); // merge another Batchable of the same group into this one
}
