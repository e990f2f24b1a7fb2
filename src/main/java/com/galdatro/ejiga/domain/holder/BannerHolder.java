package com.galdatro.ejiga.domain.holder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The payload of a banner row (MediatHolder data type 4), read from JSON with short keys.
 */
public class BannerHolder {

    /**
     * imageUrl, action and title stay null when their keys are absent.
     */
    private String imageUrl;
    /**
     * In dp; 0 when the server sends none.
     */
    private int height;
    /**
     * The URL the banner opens; null or empty makes the banner inert.
     */
    private String action;
    private String title;

    /**
     * Reads only the keys that are present; input that is not an object throws JSONException.
     */
    public BannerHolder(String bannerString) throws JSONException {
        JSONObject bannerObject = new JSONObject(bannerString);

        if (bannerObject.has("iu"))
            imageUrl = bannerObject.getString("iu");

        // getInt also takes a number sent as text, such as "120"; any other text throws.
        if (bannerObject.has("h"))
            height = bannerObject.getInt("h");

        if (bannerObject.has("a"))
            action = bannerObject.getString("a");

        if (bannerObject.has("t"))
            title = bannerObject.getString("t");
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getHeight() {
        return height;
    }

    public String getAction() {
        return action;
    }

    public String getTitle() {
        return title;
    }
}
