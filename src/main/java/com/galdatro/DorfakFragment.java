/*
 * Base fragment that caches its DorfakActivity host and the EXTRA_DATA argument in onCreate, then
 * forwards toast, error and progress calls to that host. Each forwarding call does nothing when no
 * host was cached.
 */
package com.galdatro;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galdatro.domain.IDorfak1;
import com.galdatro.domain.IDorfak2;

public class DorfakFragment extends Fragment {
    public static final String EXTRA_DATA = "EXTRA_DATA";
    protected String data = null;
    public DorfakActivity dorfakActivity;

    /**
     * Callbacks are only stored here; subclasses read them through the protected fields.
     */
    protected IDorfak1 iDorfak1;

    public void setiDorfak1(IDorfak1 callBack1) {
        iDorfak1 = callBack1;
    }

    protected IDorfak2 iDorfak2;

    public void setiDorfak2(IDorfak2 callBack2) {
        iDorfak2 = callBack2;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the host to be a DorfakActivity; otherwise the cast throws.
        dorfakActivity = (DorfakActivity) getActivity();
        if (getArguments() != null)
            data = getArguments().getString(EXTRA_DATA);
    }

    public void showMessage(String msg) {
        if (dorfakActivity != null)
            dorfakActivity.showMessage(msg);
    }

    public void showMessage(int msg) {
        if (dorfakActivity != null)
            dorfakActivity.showMessage(msg);
    }

    public void showErrorMessage(String msg) {
        if (dorfakActivity != null)
            dorfakActivity.showErrorMessage(msg);
    }

    public void showErrorMessage(int msg) {
        if (dorfakActivity != null)
            dorfakActivity.showErrorMessage(msg);
    }

    public void showErrorMessage(Exception exception) {
        if (dorfakActivity != null)
            dorfakActivity.showErrorMessage(exception);
    }

    public void hideProgress() {
        if (dorfakActivity != null)
            dorfakActivity.hideProgress();
    }

    public void showProgress() {
        if (dorfakActivity != null)
            dorfakActivity.showProgress();
    }

    public void showProgress(String msg) {
        // Unlike the other forwarders, this reads the host through getActivity() on each call; the
        // local variable shadows the cached field.
        DorfakActivity dorfakActivity = (DorfakActivity) getActivity();
        if (dorfakActivity != null)
            dorfakActivity.showProgress(msg);
    }


}
