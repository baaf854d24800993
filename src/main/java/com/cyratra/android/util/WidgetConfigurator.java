/*
 * Copies known keys from a property map onto the widget, then removes those keys so the map holds
 * only the remaining properties.
 */
package com.cyratra.android.util;

import com.cyratra.android.TaboolaWidget;

import java.util.Map;

public class WidgetConfigurator {

  public static void configure(TaboolaWidget widget, Map<String, String> widgetProperties) {

    // These setters run even for absent keys and then receive null.
    widget.setPublisher(widgetProperties.get("publisher"))
        .setMode(widgetProperties.get("mode"))
        .setPlacement(widgetProperties.get("placement"))
        .setPageType(widgetProperties.get("page_type"))
        .setTargetType(widgetProperties.get("target_type"))
        .setPageUrl(widgetProperties.get("url"));

    // The three flags are set only when their key is present, so a missing key keeps the widget's
    // current value. Any value other than "true" in any case sets false.
    String isScrollEnabled = widgetProperties.get("scroll_enabled");
    String shouldAutoResizeHeight = widgetProperties.get("auto_resize_height");
    String isItemClickEnabled = widgetProperties.get("item_click_enabled");

    if (isScrollEnabled != null) {
      widget.setScrollEnabled(Boolean.parseBoolean(isScrollEnabled));
    }
    if (shouldAutoResizeHeight != null) {
      widget.setAutoResizeHeight(Boolean.parseBoolean(shouldAutoResizeHeight));
    }
    if (isItemClickEnabled != null) {
      widget.setItemClickEnabled(Boolean.parseBoolean(isItemClickEnabled));
    }

    // The caller's map is changed here, so it must be modifiable. Entries not listed remain for
    // the caller to use.
    widgetProperties.remove("publisher");
    widgetProperties.remove("mode");
    widgetProperties.remove("placement");
    widgetProperties.remove("page_type");
    widgetProperties.remove("target_type");
    widgetProperties.remove("url");
    widgetProperties.remove("scroll_enabled");
    widgetProperties.remove("auto_resize_height");
    widgetProperties.remove("item_click_enabled");
  }
}
