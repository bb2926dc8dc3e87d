/*
 * Shows a refusal notice with one button that calls onClose; it is non-cancelable, so that button
 * is how the player closes it.
 */
package com.ss.union.game.sdk.pay.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ss.union.game.sdk.pay.callback.PayTipsForYoungCallback;

/**
 * Tells a minor that the pay is refused; closing it hands the refusal on.
 */
public class PayTipsForYoungFragment extends DialogFragment {
    private PayTipsForYoungCallback callback;

    public static void show(PayTipsForYoungCallback callback) {
        PayTipsForYoungFragment fragment = new PayTipsForYoungFragment();
        fragment.callback = callback;
        PayFragment.showOnResumedActivity(fragment);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // There is no negative button, so onClose is the one callback the caller gets.
        return new AlertDialog.Builder(getActivity())
                .setTitle("温馨提示")
                .setMessage("根据未成年人保护相关规定，你的充值受到限制")
                .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // onClose runs from this listener alone, after the player's tap.
                        callback.onClose();
                    }
                })
                .create();
    }
}
