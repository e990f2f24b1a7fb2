/*
 * Parses one JSON response object into message, access, token, unread count, app list and ad
 * fields, and every key is optional. The constructor does all the work. As a side effect it saves
 * any received app list through DorfakPersistence, which is the only use of the Context. Byte
 * fields arrive as text and go through Byte.parseByte, so a non-numeric value or one outside
 * -128..127 makes the whole parse fail.
 */
package com.galdatro.domain;

import android.content.Context;

import com.galdatro.data.DorfakPersistence;

import java.util.ArrayList;

import org.json.JSONObject;

public class LoadApplication {
    /**
     * Possible values of messageType; NONE remains when mt is absent.
     */
    public static final byte MESSAGE_TYPE_NONE = 0;
    public static final byte MESSAGE_TYPE_INFO = 1;
    public static final byte MESSAGE_TYPE_NEW_VERSION = 2;
    public static final byte MESSAGE_TYPE_ERROR = 3;
    public static final byte MESSAGE_TYPE_INVALID_TOKEN = 4;

    private byte messageType = MESSAGE_TYPE_NONE;
    /**
     * Uses ACCESS_DENIED_FALSE, which is declared further down. Static constants exist before any
     * instance is built, so this forward use is allowed.
     */
    private byte accessDenied = ACCESS_DENIED_FALSE;

    private String message = "";
    private String data;
    private String newToken;
    private int unReadMessage;
    /**
     * Stays null, not empty, when the response has no ap key.
     */
    private ArrayList<App> apps = null;
    private byte adsTypeService;
    private byte adsType;

    public LoadApplication(Context context, String jsonData) throws Exception {

        JSONObject jo = new JSONObject(jsonData);

        if (jo.has("mt"))
            messageType = Byte.parseByte(jo.getString("mt"));

        if (jo.has("m"))
            message = jo.getString("m");

        if (jo.has("a"))
            accessDenied = Byte.parseByte(jo.getString("a"));

        if (jo.has("d"))
            data = jo.getString("d");

        if (jo.has("u"))
            unReadMessage = jo.getInt("u");

        if (jo.has("ap")) {
            // The list is parsed before it is saved, so a malformed ap value throws and leaves the
            // stored list unchanged.
            apps = App.getList(jo.getString("ap"));
            DorfakPersistence.setDorfakApps(context,apps);
        }
        if (jo.has("t"))
            newToken = jo.getString("t");

        if (jo.has("ats"))
            adsTypeService = Byte.parseByte(jo.getString("ats"));

        if (jo.has("at"))
            adsType = Byte.parseByte(jo.getString("at"));
    }

    public byte getMessageType() {
        return messageType;
    }

    public void setMessageType(byte messageType) {
        this.messageType = messageType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getNewToken() {
        return newToken;
    }

    public void setNewToken(String newToken) {
        this.newToken = newToken;
    }

    public int getUnReadMessage() {
        return unReadMessage;
    }

    public void setUnReadMessage(int unReadMessage) {
        this.unReadMessage = unReadMessage;
    }

    public byte getAccessDenied() {
        return accessDenied;
    }

    public void setAccessDenied(byte accessDenied) {
        this.accessDenied = accessDenied;
    }

    public ArrayList<App> getApps() {
        return apps;
    }

    public void setApps(ArrayList<App> apps) {
        this.apps = apps;
    }

    public byte getAdsTypeService() {
        return adsTypeService;
    }

    public void setAdsTypeService(byte adsTypeService) {
        this.adsTypeService = adsTypeService;
    }

    public byte getAdsType() {
        return adsType;
    }

    public void setAdsType(byte adsType) {
        this.adsType = adsType;
    }

    /**
     * Values for accessDenied; the static getters below just return them.
     */
    public static final byte ACCESS_DENIED_FALSE = 0;
    public static final byte ACCESS_DENIED_TRUE = 1;

    public static byte getAccessDeniedFalse() {
        return ACCESS_DENIED_FALSE;
    }

    public static byte getAccessDeniedTrue() {
        return ACCESS_DENIED_TRUE;
    }
}
