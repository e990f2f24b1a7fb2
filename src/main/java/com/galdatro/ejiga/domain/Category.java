package com.galdatro.ejiga.domain;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A post category with short JSON keys. It travels between screens as its toString text, which
 * the string constructor reads back.
 */
public class Category {

    /**
     * id stays 0 and name stays null when their keys are absent.
     */
    private int id;
    private String name;

    /**
     * Reads only the keys that are present. Input that is not an object, or an "i" value that is
     * not an integer, throws JSONException.
     */
    public Category(String categoryString) throws JSONException {
        JSONObject categoryObject = new JSONObject(categoryString);

        if (categoryObject.has("i"))
            id = categoryObject.getInt("i");

        if (categoryObject.has("n"))
            name = categoryObject.getString("n");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Uses the same keys as the constructor. If building fails, this returns the exception text
     * instead of JSON.
     */
    @Override
    public String toString() {
        JSONObject categoryObject = new JSONObject();
        try {
            categoryObject.put("i", id);
            // A null name leaves the "n" key out, so reading the text back gives null again.
            categoryObject.put("n", name);
        } catch (JSONException e) {
            return e.toString();
        }
        return categoryObject.toString();
    }

    /**
     * Parses each array element with the single-object constructor. Any bad element throws for the
     * whole call, and an empty array gives an empty list.
     */
    public static ArrayList<Category> getList(String categories) throws JSONException {
        ArrayList<Category> categoryList = new ArrayList<Category>();
        JSONArray jsonArray = new JSONArray(categories);
        for (int i = 0; i < jsonArray.length(); i++) {
            // An object element comes back from getString as its JSON text and is parsed again. An
            // element that is not an object, such as a number, throws.
            categoryList.add(new Category(jsonArray.getString(i)));
        }
        return categoryList;
    }
}
