/*
 * Holds a Linear creative's click-through target and its click-tracking URLs; clickThrough is null
 * when the element is absent, and the processor never adds empty strings to the list.
 */
package org.torroza.sourcekit.vast.model;

import java.util.List;

public class VideoClicks {

    private final String clickThrough;
    private final List<String> clickTracking;

    public VideoClicks(String clickThrough, List<String> clickTracking) {
        this.clickThrough = clickThrough;
        this.clickTracking = clickTracking;
    }

    public String getClickThrough() {
        return clickThrough;
    }

    public List<String> getClickTracking() {
        return clickTracking;
    }
}
