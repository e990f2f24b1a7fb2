package org.torroza.sourcekit.vast.model;

/**
 * Linear tracking events, named as in the Tracking elements' event attribute.
 */
public enum TRACKING_EVENTS_TYPE {
    /**
     * Names must match the event attribute text exactly, case included, because the processor
     * looks them up with valueOf.
     */
    creativeView, start, firstQuartile, midpoint, thirdQuartile, complete, mute, unmute, pause,
    rewind, resume, fullscreen, exitFullscreen, expand, collapse, acceptInvitation, close, skip,
    progress
}
