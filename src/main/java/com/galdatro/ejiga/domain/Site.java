package com.galdatro.ejiga.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A site shown on a profile card, read from JSON with short keys.
 */
public class Site {

    /**
     * Each field stays null when its key is absent, so a site may lack a name, an image or a
     * domain.
     */
    private String name;
    private String imageUrl;
    private String domain;

    /**
     * Reads only the keys that are present; input that is not an object throws JSONException.
     */
    public Site(String siteString) throws JSONException {
        JSONObject siteObject = new JSONObject(siteString);

        if (siteObject.has("n"))
            name = siteObject.getString("n");

        if (siteObject.has("iu"))
            imageUrl = siteObject.getString("iu");

        if (siteObject.has("d"))
            domain = siteObject.getString("d");
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * The site's address with its scheme, e.g. "https://example.com".
     */
    public String getDomain() {
        return domain;
    }
}
