/*
 * Holds an experiment's name, variant number and optional JSON metadata, parsing the metadata text
 * once when constructed.
 */
package com.alrarel.browser.models.experiments;

import com.alrarel.browser.utilities.StringUtils;

import org.chromium.base.Log;
import org.json.JSONException;
import org.json.JSONObject;

public class Experiment {
    private static final String TAG = Experiment.class.getSimpleName();

    private String name;
    private int variant;
    private JSONObject metadata;

    /**
     * @param name name of the experiment
     * @param variant variant number, null will default to 0
     * @param metadataText valid json text; null, blank or invalid text leaves the metadata null
     */
    public Experiment(final String name, final Integer variant, final String metadataText) {
        this.name = name;
        this.variant = variant == null ? 0 : variant;
        this.metadata = null;
        // Blank text is skipped without logging, unlike invalid text.
        if (!StringUtils.isBlank(metadataText)) {
            try {
                this.metadata = new JSONObject(metadataText);
            } catch (JSONException e) {
                // A parse error is only logged, so construction still succeeds with metadata left
                // null and hasMetadata false.
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    public boolean hasMetadata() {
        return this.metadata != null;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Boxes the stored primitive, so this never returns null.
     */
    public Integer getVariant() {
        return variant;
    }

    public void setVariant(Integer variant) {
        this.variant = variant;
    }

    public JSONObject getMetadata() {
        return this.metadata;
    }

    /**
     * Passing null here clears the metadata, after which hasMetadata returns false.
     */
    public void setMetadata(JSONObject metadata) {
        this.metadata = metadata;
    }
}
