/*
 * Holds one app entry that is read from and written back to compact JSON with short keys (i, p, n,
 * d1, d2, d, im, dt, ia). The constructor parses a single object, getList parses an array of them,
 * and toString writes the same key set. A list can therefore be saved as text and rebuilt later.
 * Image URLs are built from the package name under a fixed path on Constant.DORFAK_DOMAIN.
 */
package com.galdatro.domain;

import com.galdatro.infrastructure.Constant;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class App {
    /**
     * Values expected in dataType.
     */
    public static int MARKET = 1;
    public static int URL = 2;

    private Integer id;
    private String packageName;
    private String name;
    private String description1;
    private String description2;
    private String data;
    private int importance;
    private Integer dataType; // 1= market, 2=url

    /**
     * Stays false when the ia key is absent.
     */
    private boolean isDorfakApp = false;

    public App(String jsonData) throws JSONException {
        JSONObject json = new JSONObject(jsonData);
        // The keys i, p and n are required: getInt and getString throw JSONException when they are
        // missing, which stops construction. The other keys are optional. When they are absent,
        // importance stays 0, dataType stays null and the strings stay null.
        id = json.getInt("i");
        packageName = json.getString("p");
        name = json.getString("n");
        if (json.has("d1"))
            description1 = json.getString("d1");
        if (json.has("d2"))
            description2 = json.getString("d2");
        if (json.has("d"))
            data = json.getString("d");
        if (json.has("im"))
            importance = json.getInt("im");
        if (json.has("dt"))
            dataType = json.getInt("dt");
        if (json.has("ia"))
            isDorfakApp = json.getBoolean("ia");
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription1() {
        return description1;
    }

    public void setDescription1(String description1) {
        this.description1 = description1;
    }

    public String getDescription2() {
        return description2;
    }

    public void setDescription2(String description2) {
        this.description2 = description2;
    }

    public int getImportance() {
        return importance;
    }

    public void setImportance(int importance) {
        this.importance = importance;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getDataType() {
        return dataType;
    }

    public void setDataType(Integer dataType) {
        this.dataType = dataType;
    }

    public Boolean getDorfakApp() {
        return isDorfakApp;
    }

    public void setDorfakApp(Boolean dorfakApp) {
        isDorfakApp = dorfakApp;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public static ArrayList<App> getList(String jsonListApp) throws JSONException {
        ArrayList<App> apps = new ArrayList<>();

        JSONArray ar = new JSONArray(jsonListApp);
        for (int i = 0; i < ar.length(); i++) {
            // getString returns each element's JSON text, and the single-object constructor parses
            // it again. One bad element makes the whole call throw, so no partial list is
            // returned.
            apps.add(new App(ar.getString(i)));
        }
        return apps;
    }


    public String getImageUrl() {
        // For package name a.b the result is DORFAK_DOMAIN + /file/dorfakapps/a.b.png. The thumb
        // variant inserts -thumb before .png.
        return Constant.DORFAK_DOMAIN + "/file/dorfakapps/" + packageName + ".png";
    }

    public String getThumbImageUrl() {
        return Constant.DORFAK_DOMAIN + "/file/dorfakapps/" + packageName + "-thumb" + ".png";
    }


    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            // org.json's put removes the key when the value is null, so unset fields are left out
            // of the output. The constructor's has() checks expect exactly that.
            json.put("i", id);
            json.put("p", packageName);
            json.put("n", name);
            json.put("d1", description1);
            json.put("d2", description2);
            json.put("d", data);
            json.put("im", importance);
            json.put("dt", dataType);
            json.put("ia", isDorfakApp);

            return json.toString();
        } catch (JSONException e) {
            return e.toString();
        }
    }
}
