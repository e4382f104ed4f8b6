/*
 * Accepts exactly four dot-separated decimal parts of 1 to 3 digits, each at most 255.
 */
package com.belvonix.nolohome.audio.util;

import android.text.TextUtils;

/**
 * Checks that an intercom target is a dotted IPv4 address.
 */
public final class AddressValidator {
    private AddressValidator() {
    }

    public static boolean isValidAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        // Limit -1 keeps trailing empty parts, so "1.2.3." gives four parts and fails on the empty
        // one.
        String[] parts = address.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            if (part.isEmpty() || part.length() > 3 || !TextUtils.isDigitsOnly(part) || Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }
}
