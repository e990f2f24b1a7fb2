/*
 * Receives push messages, logs them, parses each one into a NotificationHolder and hands it to
 * NotificationHelper. A payload that fails to parse is logged and dropped, so it never reaches the
 * service.
 */
package com.galdatro.service;

import co.ronash.pushe.PusheListenerService;

import com.galdatro.utils.LogHelper;

import org.json.JSONObject;

public class PushListener extends PusheListenerService {
    @Override
    public void onMessageReceived(JSONObject messageContent, JSONObject pusheMetaData) {
        LogHelper.d(messageContent, pusheMetaData);
        try {

            NotificationHolder item = new NotificationHolder(messageContent);
            NotificationHelper.showNotification(getApplicationContext(), item);
        } catch (Exception e) {
            LogHelper.e("new NotificationHolder", e);
        }

    }

}
