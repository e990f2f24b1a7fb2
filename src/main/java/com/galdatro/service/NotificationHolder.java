/*
 * Holds one push payload read from a JSON object with short keys: t for the type, ti for the
 * title, de for the description, d for the data and im for the image URL. A missing key leaves
 * that field null, except imageUrl, which starts as an empty string. toString writes the fields
 * back under the same keys.
 */
package com.galdatro.service;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHolder {
    private NotificationsType type;
    private String title;
    private String description;
    private String data;
    private String imageUrl = "";

    /**
     * Throws when t is not exactly an enum constant name, since valueOf is case-sensitive; for
     * example, "html" raises IllegalArgumentException.
     */
    public NotificationHolder(JSONObject object) throws Exception {

        if (object.has("t"))
            this.type = NotificationsType.valueOf(object.getString("t"));
        if (object.has("ti"))
            this.title = object.getString("ti");
        if (object.has("de"))
            this.description = object.getString("de");
        if (object.has("d"))
            this.data = object.getString("d");
        if (object.has("im"))
            this.imageUrl = object.getString("im");

    }

    /**
     * Any null field is left out of the output, because JSONObject.put removes a key whose value
     * is null.
     */
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("t", this.type);
            json.put("ti", this.title);
            json.put("de", this.description);
            json.put("d", this.data);
            json.put("im", this.imageUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public NotificationsType getType() {
        return type;
    }

    public void setType(NotificationsType type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
