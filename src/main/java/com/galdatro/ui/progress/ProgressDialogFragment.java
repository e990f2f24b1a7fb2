/*
 * A dialog fragment that builds its content in code. newInstance stores an optional message in the
 * arguments bundle, onCreate switches off cancelling, and onCreateView lays out one row: a
 * spinning bar, then the message text or the please-wait string.
 */
package com.galdatro.ui.progress;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.galdatro.R;
import com.galdatro.ui.TextView;
import com.galdatro.utils.Convertor;

/**
 * Dialog with a spinning circle and a message (R.string.lib_please_wait unless one is given);
 * the back key does not close it, the host hides it.
 */
public class ProgressDialogFragment extends DialogFragment {
	private static final String ARG_MESSAGE = "ARG_MESSAGE";

	/**
	 * The message goes into the arguments rather than a field, so it survives the system
	 * recreating the fragment; a null message is stored as is and replaced with the default at
	 * display time.
	 */
	public static ProgressDialogFragment newInstance(String message) {
		ProgressDialogFragment fragment = new ProgressDialogFragment();
		Bundle args = new Bundle();
		args.putString(ARG_MESSAGE, message);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The no-title feature has to be requested before the dialog's content is set, which is
		// why it runs here, before the layout is returned.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Sixteen dp converted with the screen density: at density 2.0 this is 32 px, used on all
		// four sides of the row and as the text's side padding.
		int padding = Convertor.dpToPx(getActivity(), 16);
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new CircularProgressBar(getActivity()));
		TextView txtMessage = new TextView(getActivity());
		txtMessage.setPadding(padding, 0, padding, 0);
		// getArguments is null when the fragment was made with the plain constructor instead of
		// newInstance, and that case also falls back to the default text.
		String message = getArguments() == null ? null : getArguments().getString(ARG_MESSAGE);
		txtMessage.setText(message == null ? getString(R.string.lib_please_wait) : message);
		layout.addView(txtMessage);
		return layout;
	}
}
