/*
 * Play Billing purchases-response listener that holds an Ah handler and a one-argument Kotlin
 * function. Both are fixed once in the constructor and exposed as public final fields.
 */
package app.billing;

import com.android.billingclient.api.PurchasesResponseListener;
import com.inmobi.media.Ah;

import kotlin.jvm.functions.Function1;

public final class PurchaseResponseCallback implements PurchasesResponseListener {
    public final Ah handler;
    public final Function1 callback;

    public PurchaseResponseCallback(Ah handler, Function1 callback) {
        this.handler = handler;
        this.callback = callback;
    }
}
