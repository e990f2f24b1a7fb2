/*
 * Builds every view in the constructor: a hidden title, the message and a row of three hidden
 * buttons, all inside a plain Dialog. Setters fill in a view, make it visible and return the
 * dialog; show and dismiss pass straight to the Dialog. A setter called twice replaces the earlier
 * text and listener.
 */
package com.galdatro.ui.materialdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.galdatro.ui.RippleView;
import com.galdatro.ui.TextView;
import com.galdatro.utils.Convertor;

/**
 * Message dialog with an optional title and up to three buttons, built in code. Each setter returns
 * the dialog for chaining. A button runs only its listener; closing the dialog is up to the caller.
 */
public class MaterialDialog {
	private final Dialog dialog;
	private final TextView txtTitle;
	private final TextView txtMessage;
	private final RippleView btnPositive;
	private final RippleView btnNegative;
	private final RippleView btnThird;

	public MaterialDialog(Context context) {
		int padding = Convertor.dpToPx(context, 16);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// The bottom gets half padding because the button row adds its own top padding.
		layout.setPadding(padding, padding, padding, padding / 2);

		txtTitle = new TextView(context);
		txtTitle.setTextSize(18);
		// Passing the current typeface keeps the app font and only adds bold.
		txtTitle.setTypeface(txtTitle.getTypeface(), Typeface.BOLD);
		txtTitle.setPadding(0, 0, 0, padding);
		// Gone, not invisible, so a dialog without a title leaves no gap.
		txtTitle.setVisibility(View.GONE);
		layout.addView(txtTitle);

		txtMessage = new TextView(context);
		txtMessage.setTextSize(16);
		layout.addView(txtMessage);

		// Button row, aligned to the end: third, negative, positive.
		LinearLayout buttons = new LinearLayout(context);
		buttons.setGravity(Gravity.END);
		buttons.setPadding(0, padding, 0, 0);
		// The add order fixes the display order, so the positive button sits nearest the end edge.
		btnThird = addButton(buttons, padding);
		btnNegative = addButton(buttons, padding);
		btnPositive = addButton(buttons, padding);
		layout.addView(buttons);

		dialog = new Dialog(context);
		// Window features must be requested before content is set, or Android throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
	}

	private RippleView addButton(LinearLayout buttons, int padding) {
		RippleView button = new RippleView(buttons.getContext());
		button.setTypeface(button.getTypeface(), Typeface.BOLD);
		button.setPadding(padding, padding / 2, padding, padding / 2);
		// Hidden buttons take no space, so only the buttons given a setter show.
		button.setVisibility(View.GONE);
		buttons.addView(button);
		return button;
	}

	private MaterialDialog setButton(RippleView button, int text, View.OnClickListener listener) {
		button.setText(text);
		button.setOnClickListener(listener);
		// Nothing here hides a button again once it is set.
		button.setVisibility(View.VISIBLE);
		return this;
	}

	public MaterialDialog setPositiveButton(int text, View.OnClickListener listener) {
		return setButton(btnPositive, text, listener);
	}

	public MaterialDialog setNegativeButton(int text, View.OnClickListener listener) {
		return setButton(btnNegative, text, listener);
	}

	public MaterialDialog setThirdButton(int text, View.OnClickListener listener) {
		return setButton(btnThird, text, listener);
	}

	public MaterialDialog setTitle(int title) {
		txtTitle.setText(title);
		txtTitle.setVisibility(View.VISIBLE);
		return this;
	}

	public MaterialDialog setMessage(int message) {
		txtMessage.setText(message);
		return this;
	}

	public MaterialDialog setMessage(String message) {
		txtMessage.setText(message);
		return this;
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
