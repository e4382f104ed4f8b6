/*
 * Reports connectivity to a listener. After register, each CONNECTIVITY_ACTION broadcast is
 * checked with NetworkUtils.isNetworkConnected and routed to one of the two listener methods. The
 * registered flag tracks whether the receiver is active, so calling unregister twice, or before
 * register, does nothing.
 */
package com.belvonix.nolohome.core.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.belvonix.nolohome.core.utils.NetworkUtils;

/**
 * Watches connectivity changes and tells the listener whether a network is up.
 */
public class TcNetworkObserver extends BroadcastReceiver {

    public interface NetworkListener {
        void onNetworkConnected(Context context);

        void onNetworkUnConnected(Context context);
    }

    private final Context context;
    private final NetworkListener listener;
    private boolean registered;

    public TcNetworkObserver(Context context, NetworkListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void register() {
        // Registering again first drops the earlier registration, so repeated calls still leave
        // one registration and one callback per broadcast.
        if (registered) {
            context.unregisterReceiver(this);
        }
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registered = true;
    }

    public void unregister() {
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The check uses the context delivered with the broadcast, not the one stored at
        // construction.
        if (NetworkUtils.isNetworkConnected(context)) {
            listener.onNetworkConnected(context);
        } else {
            listener.onNetworkUnConnected(context);
        }
    }
}
