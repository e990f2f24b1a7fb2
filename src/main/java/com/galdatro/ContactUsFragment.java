/*
 * Builds a contact dialog in code: a title, a one-line contact field, a message field of at least
 * four lines and a send button that calls send. send rejects a blank message, then shows progress
 * and posts the form through RequestHelper. Success hides the progress, shows a confirmation and
 * dismisses the dialog. An error hides the progress and shows the error but keeps the dialog and
 * its text, so the user can send again.
 */
package com.galdatro;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.galdatro.infrastructure.Constant;
import com.galdatro.network.volley.RequestHelper;
import com.galdatro.network.volley.ResponseListener;
import com.galdatro.ui.EditText;
import com.galdatro.ui.RippleView;
import com.galdatro.ui.TextView;
import com.galdatro.utils.Convertor;
import com.galdatro.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Contact form: the message and the sender's contact go to the vendor's /saveLog as a log entry of
 * type "contactUs"; the dialog closes once the server answers.
 */
public class ContactUsFragment extends DorfakDialogFragment {
    /**
     * Kept as fields so send can read them; they are set only in onCreateView.
     */
    private EditText txtContact, txtMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's return value is not used; this method returns the layout built below.
        super.onCreateView(inflater, container, savedInstanceState);
        // 16 dp in pixels, used for the outer padding and, halved, for the button's vertical
        // padding.
        int padding = Convertor.dpToPx(getActivity(), 16);
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(padding, padding, padding, padding);

        TextView txtTitle = new TextView(getActivity());
        txtTitle.setTextSize(18);
        txtTitle.setText(R.string.lib_contact_us);
        layout.addView(txtTitle);

        txtContact = new EditText(getActivity());
        txtContact.setHint(R.string.lib_contact_hint);
        txtContact.setSingleLine(true);
        layout.addView(txtContact);

        txtMessage = new EditText(getActivity());
        txtMessage.setHint(R.string.lib_message_hint);
        // The multi-line flag lets Enter start a new line instead of ending input.
        txtMessage.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        txtMessage.setMinLines(4);
        layout.addView(txtMessage);

        RippleView btnSend = new RippleView(getActivity());
        btnSend.setText(R.string.lib_send);
        btnSend.setPadding(0, padding / 2, 0, padding / 2);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        layout.addView(btnSend);
        return layout;
    }

    private void send() {
        String message = txtMessage.getText().toString().trim();
        // The text is trimmed first, so a message of only spaces or new lines counts as empty and
        // nothing is sent.
        if (TextUtils.isEmpty(message)) {
            showErrorMessage(R.string.lib_message_empty);
            return;
        }
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onResponse(String response) {
                hideProgress();
                showMessage(R.string.lib_contact_sent);
                dismiss();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                showErrorMessage(error);
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("type", "contactUs");
        params.put("app", getActivity().getPackageName());
        // Prefixing an empty string turns the version into text, whatever type getAppVersion
        // returns.
        params.put("version", "" + Utils.getAppVersion(getActivity()));
        params.put("description", txtContact.getText().toString().trim() + "\n" + message);
        // Shown only after the message check passes, and each listener branch hides it again.
        showProgress();
        new RequestHelper(Constant.DORFAK_DOMAIN).post(getActivity(), "/saveLog", listener, params);
    }
}
