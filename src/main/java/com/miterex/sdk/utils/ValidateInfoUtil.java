/*
 * Checks account-screen input and reports a failure to the user. Each public check builds one
 * boolean and passes it to check, which shows the matching notice (text from MessageStorage, shown
 * by UIUtils) when the value fails, then returns that same boolean. An empty email, phone, address
 * or birthday passes, while the password must hold at least six characters. The class keeps no
 * state of its own, so the lazily created shared instance is only a handle.
 */
package com.miterex.sdk.utils;

import android.content.Context;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.storage.MessageStorage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Checks what the user typed into the account screens. A bad value shows a notice and gives false.
 * The profile fields may be left empty; the password may not.
 */
public class ValidateInfoUtil {
    private static ValidateInfoUtil instance;

    public static ValidateInfoUtil getInstance() {
        if (instance == null)
            instance = new ValidateInfoUtil();
        return instance;
    }

    public boolean validateEmail(String email, Context context) {
        return check(Utils.isEmpty(email) || email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), R.string.invalid_email, context);
    }

    public boolean validatePhone(String phone, Context context) {
        // An optional leading plus, then 6 to 15 digits; a space or dash inside the number makes
        // it fail.
        return check(Utils.isEmpty(phone) || phone.trim().matches("\\+?[0-9]{6,15}"), R.string.invalid_phone, context);
    }

    public boolean validateAddress(String address, Context context) {
        return check(Utils.isEmpty(address) || address.trim().length() <= 200, R.string.invalid_address, context);
    }

    /**
     * A birthday is a past date written yyyy-MM-dd.
     */
    public boolean validateDob(String dob, Context context) {
        boolean valid = Utils.isEmpty(dob);
        if (!valid) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            // Strict parsing rejects impossible dates such as 1990-02-30 instead of rolling them
            // over into the next month.
            format.setLenient(false);
            try {
                // Today's date passes because its midnight lies before the current time, but a
                // future date fails.
                valid = format.parse(dob.trim()).before(new Date());
            } catch (ParseException exp) {
                valid = false;
            }
        }
        return check(valid, R.string.invalid_dob, context);
    }

    public boolean validatePassword(String password, Context context) {
        return check(password != null && password.length() >= 6, R.string.invalid_password, context);
    }

    private boolean check(boolean valid, int messageId, Context context) {
        if (!valid) {
            UIUtils.ShowPopupNotice(context, MessageStorage.getInstance().getString(messageId));
        }
        return valid;
    }
}
