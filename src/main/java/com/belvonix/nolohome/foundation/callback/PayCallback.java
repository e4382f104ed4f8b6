package com.belvonix.nolohome.foundation.callback;

/**
 * Result of the store's pay call: onResult tells whether the signed result checked out,
 * onFailure gives the store's error code.
 */
public interface PayCallback {
    void onResult(boolean res);

    void onFailure(int responseCode);
}
