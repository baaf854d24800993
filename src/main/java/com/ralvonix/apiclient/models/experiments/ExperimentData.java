/*
 * Holds experiment assignments as experiment-name to integer variant mappings, along with
 * per-experiment metadata and per-key parse errors. Assignments come either from a map whose
 * values are Integers or numeric Strings, or from a JSON object read with getInt, and toJSON
 * writes them back out. Unknown experiments fall back to variant 0, and metadata items are read
 * through MapUtil from a nested map kept for each experiment.
 */
package com.ralvonix.apiclient.models.experiments;

import android.util.Log;

import com.ralvonix.apiclient.util.MapUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExperimentData {

  private static final String TAG = ExperimentData.class.getSimpleName();

  private final Map<String, Integer> experimentData;
  private final Map<String, Object> experimentMetaData;
  private final Map<String, String> experimentErrors;

  public ExperimentData(Map<String, Object> experimentData) {
    this(experimentData, null);
  }

  public ExperimentData(Map<String, Object> experimentData, Map<String, Object> metaData) {
    this.experimentData = new HashMap<>();
    experimentMetaData = new HashMap<>();
    experimentErrors = new HashMap<>();

    // Metadata entries are copied into this object's own map, so entries the caller later adds to
    // or removes from its map do not show here.
    if (metaData != null) {
      for (Map.Entry<String, Object> entry: metaData.entrySet()) {
        experimentMetaData.put(entry.getKey(), entry.getValue());
      }
    }

    if (experimentData != null) {
      for (Map.Entry<String, Object> entry : experimentData.entrySet()) {
        if (entry.getValue() instanceof Integer) {
          this.experimentData.put(entry.getKey(), (Integer) entry.getValue());
        } else if (entry.getValue() instanceof String) {
          // A string such as "2" becomes 2, while a non-numeric string makes Integer.valueOf throw
          // NumberFormatException out of the constructor.
          this.experimentData.put(entry.getKey(), Integer.valueOf((String) entry.getValue()));
        } else {
          // Any other value, including null, is skipped and only logged.
          Log.w(TAG, "Invalid entry: " + entry.getKey() + entry.getValue());
        }
      }
    }
  }

  public ExperimentData(JSONObject json) {

    // This starts from three empty maps, and the JSON path never fills the metadata.
    this(null, null);

    if (json != null) {

      Iterator<String> iterator = json.keys();

      while (iterator.hasNext()) {

        String key = iterator.next();

        try {
          Integer value = json.getInt(key);
          experimentData.put(key, value);
        } catch (JSONException error) {
          // A value that getInt cannot read is kept out of the assignments, and its exception
          // message is recorded under the same key.
          experimentErrors.put(key, error.getMessage());
        }
      }
    }
  }

  public JSONObject toJSON() {

    JSONObject object = new JSONObject();
    for (Map.Entry<String, Integer> entry : getExperimentData().entrySet()) {
      try {
        // A JSONException from put is swallowed, so a failing entry is simply left out of the
        // result.
        object.put(entry.getKey(), entry.getValue());
      } catch (JSONException e) { }
    }

    return object;
  }

  public Integer getExperimentVariant(String experimentName) {
    // Unknown experiments report variant 0. Stored values are never null, because both
    // constructors store only non-null Integers.
    Integer variantIndex = 0;
    if (getExperimentData().containsKey(experimentName)) {
      variantIndex = getExperimentData().get(experimentName);
    }
    return variantIndex;
  }

  public Map<String, Object> getExperimentMetaData() {
    return experimentMetaData;
  }

  public <T> T getExperimentMetadataItem(String experiment_name, Class<T> class_type, String item_name) {
    return getExperimentMetadataItem(experiment_name, class_type, item_name, null);
  }

  /**
   * Returns default_value only when the experiment has no metadata map. If that map exists but
   * lacks item_name, or holds a value of another type, the three-argument MapUtil lookup yields
   * null instead.
   */
  public <T> T getExperimentMetadataItem(String experiment_name,
                                         Class<T> class_type,
                                         String item_name,
                                         T default_value) {
    T value = default_value;

    Map<String, Object> experimentMetaData = getExperimentMetaData();
    Map<String, Object> experimentData = MapUtil.getResponseDataItem(experimentMetaData,
        Map.class, experiment_name);
    if (experimentData != null) {
      value = MapUtil.getResponseDataItem(experimentData, class_type, item_name);
    }

    return value;
  }

  public Map<String, Integer> getExperimentData() {
    return experimentData;
  }

  public Boolean isEmpty() {
    return getExperimentData().isEmpty();
  }
}
