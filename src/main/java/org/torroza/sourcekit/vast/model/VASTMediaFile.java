/*
 * An immutable holder for one media file's URL, MIME type, delivery mode and pixel size; the
 * processor fills it from an element's text and attributes, and the picker reads it.
 */
package org.torroza.sourcekit.vast.model;

/**
 * One MediaFile entry of a linear creative.
 */
public class VASTMediaFile {

    private final String url;
    private final String type;
    private final String delivery;
    /**
     * Width and height are 0 when the attribute was missing or not a whole number.
     */
    private final int width;
    private final int height;

    public VASTMediaFile(String url, String type, String delivery, int width, int height) {
        this.url = url;
        this.type = type;
        this.delivery = delivery;
        this.width = width;
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public String getDelivery() {
        return delivery;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
