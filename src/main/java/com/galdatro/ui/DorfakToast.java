/*
 * Static helpers that show a long, bottom-anchored toast built from the dorfak_toast layout, with
 * the message passed through StringHelper.toPersianNumber. show and showError differ only in the
 * background drawable, normal or error, and each int overload resolves a string resource and
 * delegates to its String version.
 */
package com.galdatro.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galdatro.R;
import com.galdatro.infrastructure.StringHelper;

public class DorfakToast {
	public static void show(Context context, int message) {
		show(context, context.getString(message));
	}
	public static void show(Context context, String message) {

		message = StringHelper.toPersianNumber(message);

		LayoutInflater layoutInflater = LayoutInflater.from(context);
		// Inflated with a null parent because the toast, not a view tree, hosts it; layout params
		// on the XML root are therefore not applied.
		View layout = layoutInflater.inflate(R.layout.dorfak_toast, null);
		LinearLayout customToastLayout = layout.findViewById(R.id.custom_toast_layout);
		customToastLayout.setBackgroundResource(R.drawable.toast_bg_normal);
		android.widget.TextView txtMessage = layout.findViewById(R.id.txt);
		txtMessage.setText(message);
		// A new Toast is built on every call and nothing is cached, so repeated calls produce
		// separate toasts.
		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.setView(layout);
		toast.show();
	}

	public static void showError(Context context, int message) {
		showError(context, context.getString(message));
	}
	public static void showError(Context context, String message) {

		message = StringHelper.toPersianNumber(message);
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View layout = layoutInflater.inflate(R.layout.dorfak_toast, null);

		LinearLayout customToastLayout = layout.findViewById(R.id.custom_toast_layout);
		customToastLayout.setBackgroundResource(R.drawable.toast_bg_error);
		android.widget.TextView txtMessage = layout.findViewById(R.id.txt);
		txtMessage.setText(message);
		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.setView(layout);
		toast.show();
	}
}
