/*
 * Shows the cashier dialog for one order and routes its two buttons: pay passes payInfo and the
 * callback to PaymentChannel.pay, and cancel answers the callback itself. The static show methods
 * set the fields before showing, since onCreateDialog reads them. The other pay dialogs reuse
 * showOnResumedActivity.
 */
package com.ss.union.game.sdk.pay.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ss.union.game.sdk.common.util.ContextUtils;
import com.ss.union.game.sdk.pay.callback.LGPayCallback;
import com.ss.union.game.sdk.pay.channel.PaymentChannel;

/**
 * The cashier of an order: pay hands the order's pay info to the payment channel, cancel answers
 * CANCEL.
 */
public class PayFragment extends DialogFragment {
    /**
     * 104 is the cancel result code here and in GalaxyPayFragment.
     */
    public static final int CANCEL = 104;
    static final String CANCEL_MSG = "支付已取消";

    private String payInfo;
    private String orderId;
    private LGPayCallback callback;

    public static void show(String payInfo, String orderId, String orderExtra, LGPayCallback callback) {
        show(new PayFragment(), payInfo, orderId, callback);
    }

    static void show(PayFragment fragment, String payInfo, String orderId, LGPayCallback callback) {
        fragment.payInfo = payInfo;
        fragment.orderId = orderId;
        fragment.callback = callback;
        showOnResumedActivity(fragment);
    }

    /**
     * Shows the dialog on the Activity that is resumed now; it closes only by its buttons.
     */
    static void showOnResumedActivity(DialogFragment fragment) {
        // Back presses and outside touches do not close it, so the callback hears from a button.
        fragment.setCancelable(false);
        // Needs a resumed Activity: with none, getResumedActivity returns null and this call
        // throws NullPointerException. The tag is the fragment class's simple name.
        fragment.show(ContextUtils.getResumedActivity().getFragmentManager(), fragment.getClass().getSimpleName());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("收银台")
                .setMessage("订单号：" + orderId)
                .setPositiveButton("支付", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The callback goes along with the pay info; this dialog does not answer
                        // it on this path.
                        PaymentChannel.pay(payInfo, callback);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onPayResult(CANCEL, CANCEL_MSG);
                    }
                })
                .create();
    }
}
