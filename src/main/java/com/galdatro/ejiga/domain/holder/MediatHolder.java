/*
 * Wraps a Media item built from a JSON object string and adds a numeric data type and a string
 * payload. The superclass constructor parses the shared fields, then the optional keys "dt" and
 * "da" are read here. getList turns a JSON array into one holder per element, keeping the array
 * order.
 */
package com.galdatro.ejiga.domain.holder;

import com.galdatro.ejiga.domain.Media;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediatHolder extends Media {
    public static final int DATA_TYPE_SLIDE_SHOW = 1;
    public static final int DATA_TYPE_POST = 2;
    public static final int DATA_TYPE_BANNER_LIST = 3;
    public static final int DATA_TYPE_BANNER = 4;
    public static final int DATA_TYPE_USER_LIST = 5;
    public static final int DATA_TYPE_WEBVIEW= 6;
    public static final int DATA_TYPE_PROFILE_USER = 7;
    public static final int DATA_TYPE_PROFILE_SITE = 8;


    /**
     * Keeps DATA_TYPE_POST when the JSON has no "dt" key. There is no check against the constants
     * above, so any int from the JSON is stored as it is.
     */
    int dataType =DATA_TYPE_POST;
    private String data;


    public MediatHolder() {
    }

    /**
     * The string is parsed twice, once by the superclass and once here. A missing key keeps the
     * default, while a "dt" value that is not an int throws JSONException.
     */
    public MediatHolder(String json) throws JSONException, ParseException {
        super(json);
        JSONObject jo = new JSONObject(json);
        if (jo.has("dt"))
            dataType=jo.getInt("dt");

        if (jo.has("da"))
            data= jo.getString("da");

    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    /**
     * An empty array gives an empty list. If any element fails to parse, the whole call throws and
     * no partial list is returned.
     */
    public static ArrayList<MediatHolder> getList(String json) throws JSONException, ParseException {
        ArrayList<MediatHolder> result = new ArrayList<>();
        JSONArray ja = new JSONArray(json);
        for (int i = 0; i < ja.length(); i++) {
            result.add(new MediatHolder(ja.getString(i)));
        }
        return result;
    }

}
