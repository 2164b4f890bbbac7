/*
 * Routes lifecycle events to a BillingDataSource: in a specific-event pass, ON_RESUME calls the
 * receiver's resume method if the optional logger approves the call, and every other event does
 * nothing, as does the ON_ANY pass.
 */
package com.proxy.billingutils;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class BillingDataSource_LifecycleAdapter implements GeneratedAdapter {
    final BillingDataSource mReceiver;

    BillingDataSource_LifecycleAdapter(BillingDataSource receiver) {
        this.mReceiver = receiver;
    }

    @Override // androidx.lifecycle.GeneratedAdapter
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_RESUME && (!hasLogger || logger.approveCall("resume", 1))) {
            this.mReceiver.resume();
        }
    }
}
