package com.ss.union.game.sdk.pay.sign;

import android.text.TextUtils;

import com.ss.union.game.sdk.core.base.config.SdkEnvironment;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Builds the pay JSON that an order is created from. For the sign type "MD5" (no-account pay) the
 * fields are the product's and the JSON is signed with the pay key; otherwise (account pay) they
 * are the app's and the player's token vouches for the order.
 */
public class PaySignGenerator {
    /**
     * field1 to field5 go to these keys by position, so both arrays must keep five entries in the
     * slot order of the parameters.
     */
    private static final String[] NO_ACCOUNT_KEYS = {"product_id", "product_name", "product_count", "product_type", "extra"};
    private static final String[] ACCOUNT_KEYS = {"app_sign", "extra", "deadline_timestamp", "user_third_source", "buckle"};

    /**
     * Returns "" when the amount is not a number or the JSON cannot be built or signed.
     */
    public static String generate(String userId, String orderNo, String subject, String totalAmount, String notifyUrl,
                                  String field1, String field2, long field3, int field4, String field5, String signType) {
        try {
            // A null or any other sign type means account pay, and no sign fields are added.
            boolean md5 = "MD5".equals(signType);
            String[] keys = md5 ? NO_ACCOUNT_KEYS : ACCOUNT_KEYS;
            JSONObject json = new JSONObject();
            json.put(md5 ? "cp_user_id" : "user_id", userId);
            json.put("order_no", orderNo);
            json.put("subject", subject);
            // Parsed so the JSON and the signed text carry a number: "600" gives total_amount=600.
            // A non-number throws and yields "".
            json.put("total_amount", Long.parseLong(totalAmount));
            json.put("notify_url", notifyUrl);
            // A null field drops its key, because JSONObject.put with null removes the mapping, so
            // it is absent from both the JSON and the sign text.
            json.put(keys[0], field1);
            json.put(keys[1], field2);
            json.put(keys[2], field3);
            json.put(keys[3], field4);
            json.put(keys[4], field5);
            if (md5) {
                // Put before signing so that sign_type is itself signed. sign is added afterwards,
                // so it is left out of its own text.
                json.put("sign_type", signType);
                json.put("sign", md5Sign(json, SdkEnvironment.Config.getPayKey()));
            }
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * MD5 in hex of the fields as key=value, keys sorted, joined by "&", then "&key=" and the pay key.
     */
    private static String md5Sign(JSONObject json, String payKey) throws Exception {
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        // Plain String order, for example cp_user_id, extra, notify_url, ..., sign_type, subject,
        // total_amount.
        Collections.sort(keys);
        List<String> pairs = new ArrayList<>();
        for (String key : keys) {
            pairs.add(key + "=" + json.get(key));
        }
        String text = TextUtils.join("&", pairs) + "&key=" + payKey;
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // A byte formats unsigned and padded: 0x0a gives "0a" and -1 gives "ff", so the 16
            // digest bytes always give 32 lowercase chars.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
