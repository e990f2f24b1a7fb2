/*
 * The immutable result of a successful parse, built once by the processor and read through
 * getters. The lists and the map are the processor's own collections, stored without copying, so a
 * caller that changes them changes the model.
 */
package org.torroza.sourcekit.vast.model;

import java.util.HashMap;
import java.util.List;

/**
 * The parts of an inline VAST ad the players use, with the media file the picker chose.
 */
public class VASTModel {

    private final List<String> impressions;
    private final String duration;
    /**
     * Each recognised event maps to its URLs in document order; an event with no Tracking element
     * has no key, so get returns null rather than an empty list.
     */
    private final HashMap<TRACKING_EVENTS_TYPE, List<String>> trackingUrls;
    private final VideoClicks videoClicks;
    /**
     * Only the picked file's URL is kept, not its type or size.
     */
    private final String pickedMediaFileURL;

    public VASTModel(List<String> impressions, String duration,
                     HashMap<TRACKING_EVENTS_TYPE, List<String>> trackingUrls,
                     VideoClicks videoClicks, String pickedMediaFileURL) {
        this.impressions = impressions;
        this.duration = duration;
        this.trackingUrls = trackingUrls;
        this.videoClicks = videoClicks;
        this.pickedMediaFileURL = pickedMediaFileURL;
    }

    public List<String> getImpressions() {
        return impressions;
    }

    /**
     * The Linear Duration text, HH:MM:SS or HH:MM:SS.mmm.
     */
    public String getDuration() {
        return duration;
    }

    public HashMap<TRACKING_EVENTS_TYPE, List<String>> getTrackingUrls() {
        return trackingUrls;
    }

    public VideoClicks getVideoClicks() {
        return videoClicks;
    }

    public String getPickedMediaFileURL() {
        return pickedMediaFileURL;
    }
}
