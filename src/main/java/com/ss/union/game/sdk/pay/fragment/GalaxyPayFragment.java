/*
 * Shows the coin dialog and turns the player's choice into a callback: coin or other pay goes to
 * modeCallback, and cancel goes to payCallback. The dialog pays nothing itself. show sets the
 * fields, and onCreateDialog reads them when the fragment builds its dialog.
 */
package com.ss.union.game.sdk.pay.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ss.union.game.sdk.pay.callback.CheckoutPayModeCallBack;
import com.ss.union.game.sdk.pay.callback.LGPayCallback;

/**
 * The coin dialog: the player's coins and the product's cost; pay with coins, pay another way, or
 * cancel.
 */
public class GalaxyPayFragment extends DialogFragment {
    private int userCoin;
    private int productCoin;
    private LGPayCallback payCallback;
    private CheckoutPayModeCallBack modeCallback;

    public static void show(String generatedSign, int userCoin, int productCoin, LGPayCallback payCallback,
                            CheckoutPayModeCallBack modeCallback) {
        GalaxyPayFragment fragment = new GalaxyPayFragment();
        fragment.userCoin = userCoin;
        fragment.productCoin = productCoin;
        fragment.payCallback = payCallback;
        fragment.modeCallback = modeCallback;
        // Non-cancelable on the resumed Activity, like the other pay dialogs, so one of the three
        // buttons decides.
        PayFragment.showOnResumedActivity(fragment);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("小鱼币支付")
                .setMessage("小鱼币余额：" + userCoin + "\n本次需要：" + productCoin)
                .setPositiveButton("小鱼币支付", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Coin and other pay only report the choice; the caller decides what runs
                        // next.
                        modeCallback.onCheckoutGalaxyPayMode();
                    }
                })
                .setNeutralButton("其他支付方式", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        modeCallback.onCheckoutNativePayMode();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The same CANCEL code, 104, and message as the cashier's cancel, so a
                        // game sees one cancel result either way.
                        payCallback.onPayResult(PayFragment.CANCEL, PayFragment.CANCEL_MSG);
                    }
                })
                .create();
    }
}
