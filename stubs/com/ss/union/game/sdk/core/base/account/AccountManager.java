package com.ss.union.game.sdk.core.base.account;

import com.ss.union.game.sdk.common.util.SpUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Stand-in for the sign-in service: the signed-in player, kept in the app's storage, a sign-in
 * call for the example and the tests, and the real-name check of an 18-character ID number.
 */
public class AccountManager {
    private static final String CHECK_CODES = "10X98765432";
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    private static SpUtils sp() {
        return SpUtils.getInstance("account");
    }

    /**
     * Signs the player in with a new token; a native-pay-only player is never offered coin pay.
     */
    public static void signIn(String userId, boolean nativePayOnly) {
        sp().put("user_id", userId);
        sp().put("token", UUID.randomUUID().toString());
        sp().put("native_pay_only", nativePayOnly);
    }

    public static boolean isLogin() {
        return !getToken().isEmpty();
    }

    public static String getUserId() {
        return sp().getString("user_id");
    }

    public static String getToken() {
        return sp().getString("token");
    }

    public static boolean isNativePayOnly() {
        return sp().getBoolean("native_pay_only", false);
    }

    public static boolean isRealNameVerified() {
        return sp().getBoolean("real_name_verified", false);
    }

    public static boolean isAdult() {
        return sp().getBoolean("adult", false);
    }

    /**
     * Checks the name and ID number: 17 digits, a check digit, and a birth date that has passed.
     * A valid one verifies the player, an adult when 18 years have passed since that date.
     */
    public static boolean verifyRealName(String name, String idNumber) {
        if (name == null || name.trim().isEmpty() || idNumber == null || !idNumber.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idNumber.charAt(i) - '0') * WEIGHTS[i];
        }
        if (CHECK_CODES.charAt(sum % 11) != Character.toUpperCase(idNumber.charAt(17))) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setLenient(false);
        Date birth;
        try {
            birth = format.parse(idNumber.substring(6, 14));
        } catch (ParseException e) {
            return false;
        }
        if (birth.after(new Date())) {
            return false;
        }
        Calendar adultFrom = Calendar.getInstance();
        adultFrom.setTime(birth);
        adultFrom.add(Calendar.YEAR, 18);
        sp().put("real_name_verified", true);
        sp().put("adult", !adultFrom.getTime().after(new Date()));
        return true;
    }
}
