/*
 * Builds a dialog with two input fields and answers the callback. The confirm button checks the
 * entered name and ID number through AccountManager, and cancel reports onCancel. The dialog is
 * non-cancelable, so one of those two buttons ends it.
 */
package com.ss.union.game.sdk.pay.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ss.union.game.sdk.core.base.account.AccountManager;
import com.ss.union.game.sdk.pay.callback.PayTipsForUnnamedCallback;

/**
 * Asks a player who has not verified a real name for a name and an ID number before paying.
 */
public class PayTipsForUnnamedFragment extends DialogFragment {
    private PayTipsForUnnamedCallback callback;

    public static void show(PayTipsForUnnamedCallback callback) {
        PayTipsForUnnamedFragment fragment = new PayTipsForUnnamedFragment();
        fragment.callback = callback;
        PayFragment.showOnResumedActivity(fragment);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText name = new EditText(getActivity());
        // Fixed ids text1 and text2 let the two fields be found by id in the shown dialog.
        name.setId(android.R.id.text1);
        name.setHint("姓名");
        final EditText idNumber = new EditText(getActivity());
        idNumber.setId(android.R.id.text2);
        idNumber.setHint("身份证号");
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(name);
        layout.addView(idNumber);
        return new AlertDialog.Builder(getActivity())
                .setTitle("实名认证")
                .setMessage("根据相关规定，支付前需完成实名认证")
                .setView(layout)
                .setPositiveButton("认证", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both texts go to verifyRealName exactly as entered, untrimmed and
                        // possibly empty.
                        boolean valid = AccountManager.verifyRealName(name.getText().toString(), idNumber.getText().toString());
                        // && skips isAdult when the check fails, so an invalid entry always gives
                        // onSuccess(false, false); only a valid one asks AccountManager.isAdult.
                        callback.onSuccess(valid, valid && AccountManager.isAdult());
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel reports only onCancel, with no verification attempted.
                        callback.onCancel();
                    }
                })
                .create();
    }
}
