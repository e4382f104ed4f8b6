package com.belvonix.nolohome.foundation.service;

import com.belvonix.nolohome.foundation.callback.PayResultListener;

/**
 * A store's payment: pays the encrypted order from the server and reports to the listener.
 */
public interface PayService {
    void startPayment(String jsonData, String userId, String orderId, PayResultListener listener);
}
