package com.galdatro.ejiga.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list to open: the server path (action) and the type, sort and category it sends. It travels
 * as its toString text, which the string constructor reads back.
 */
public class TabItemMenu {

    private String action;
    /**
     * Boxed, so a value that was not sent stays null and can be told apart from 0.
     */
    private Integer type;
    private Integer sort;
    private Integer category;

    /**
     * All fields start null, so toString gives "{}" until setAction fills the only settable field.
     */
    public TabItemMenu() {
    }

    /**
     * Reads only the keys that are present; input that is not an object throws JSONException.
     */
    public TabItemMenu(String tabItemString) throws JSONException {
        // Uses the same keys a, t, s and c that toString writes, so the text round-trips.
        JSONObject tabItemObject = new JSONObject(tabItemString);

        if (tabItemObject.has("a"))
            action = tabItemObject.getString("a");

        if (tabItemObject.has("t"))
            type = tabItemObject.getInt("t");

        if (tabItemObject.has("s"))
            sort = tabItemObject.getInt("s");

        if (tabItemObject.has("c"))
            category = tabItemObject.getInt("c");
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Integer getType() {
        return type;
    }

    public Integer getSort() {
        return sort;
    }

    public Integer getCategory() {
        return category;
    }

    /**
     * Uses the same keys as the constructor; null fields are left out. If building fails, this
     * returns the exception text instead of JSON.
     */
    @Override
    public String toString() {
        JSONObject tabItemObject = new JSONObject();
        try {
            tabItemObject.put("a", action);
            tabItemObject.put("t", type);
            tabItemObject.put("s", sort);
            tabItemObject.put("c", category);
        } catch (JSONException e) {
            return e.toString();
        }
        return tabItemObject.toString();
    }
}
