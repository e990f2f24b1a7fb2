/*
 * Holds one download's URL, target location, title, image URL, size and notification setting, and
 * round-trips through JSON. toString writes the same keys the String constructor reads, so a
 * serialized item can be rebuilt from its text. The two notification Intents are not serialized,
 * so a rebuilt item has them null.
 */
package com.galdatro.network.downloadmanager;

import android.content.Intent;
import android.text.TextUtils;

import com.galdatro.infrastructure.StringHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadItem {
	private int id;
	private String url = "";
	private String targetFileName = "";
	private String targetDirPath = "";
	private String title = "";
	private Intent downloadingNotificationIntent;
	private Intent completeNotificationIntent;
	private String urlImage = "";
	private int downloadSize;
	private boolean hasNotification = true;

	public DownloadItem() {
	}

	/**
	 * Every key must be present with a value of the right type; a missing key or wrong value
	 * throws JSONException, and malformed text throws before any field is set.
	 */
	public DownloadItem(String jsonStr) throws JSONException {
		super();
		JSONObject jsonObject = new JSONObject(jsonStr);
		this.id = jsonObject.getInt("id");
		this.url = jsonObject.getString("url");
		this.targetFileName = jsonObject.getString("targetFileName");
		this.targetDirPath = jsonObject.getString("targetDirPath");
		this.title = jsonObject.getString("title");
		this.urlImage = jsonObject.getString("urlImage");
		this.hasNotification = jsonObject.getBoolean("hasNotification");
		this.downloadSize = jsonObject.getInt("downloadSize");
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Intent getDownloadingNotificationIntent() {
		return downloadingNotificationIntent;
	}

	public void setDownloadingNotificationIntent(
			Intent downloadingNotificationIntent) {
		this.downloadingNotificationIntent = downloadingNotificationIntent;
	}

	public Intent getCompleteNotificationIntent() {
		return completeNotificationIntent;
	}

	public void setCompleteNotificationIntent(Intent completeNotificationIntent) {
		this.completeNotificationIntent = completeNotificationIntent;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isHasNotification() {
		return hasNotification;
	}

	public void setHasNotification(boolean hasNotification) {
		this.hasNotification = hasNotification;
	}

	/**
	 * An empty name is replaced by Utilities.getFileName applied to the URL and stored, so later
	 * calls return that stored value even if the URL changes afterwards.
	 */
	public String getTargetFileName() {
		if (TextUtils.isEmpty(targetFileName))
			targetFileName = Utilities.getFileName(url);
		return targetFileName;
	}

	public void setTargetFileName(String targetFileName) {
		this.targetFileName = targetFileName;
	}

	public String getTargetDirPath() {
		return targetDirPath;
	}

	public void setTargetDirPath(String targetDirPath) {
		this.targetDirPath = targetDirPath;
	}

	public String getUrlImage() {
		return urlImage;
	}

	public void setUrlImage(String urlImage) {
		this.urlImage = urlImage;
	}

	public int getDownloadSize() {
		return downloadSize;
	}

	/**
	 * Passes the decimal text of downloadSize, such as "1024", to StringHelper.toPersianNumber;
	 * nothing here fixes the unit of the size.
	 */
	public String getPersianDownloadSize() {
		return StringHelper.toPersianNumber(downloadSize + "");
	}

	public void setDownloadSize(int downloadSize) {
		this.downloadSize = downloadSize;
	}

	@Override
	public String toString() {
		// Writes the targetFileName field directly rather than through the getter, so an empty
		// name stays empty in the JSON. Any exception from put is swallowed, and the JSON built so
		// far is returned.
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", id);
			obj.put("url", url);
			obj.put("targetFileName", targetFileName);
			obj.put("targetDirPath", targetDirPath);
			obj.put("hasNotification", hasNotification);
			obj.put("title", title);
			obj.put("urlImage", urlImage);
			obj.put("downloadSize", downloadSize);
		} catch (Exception e) {
		}

		return obj.toString();
	}
}
