package com.belvonix.nolohome.foundation.callback;

/**
 * Final result of a payment.
 */
public interface PayResultListener {
    void onStatuSucess(String msg);

    void onStatuFail(String msg);
}
