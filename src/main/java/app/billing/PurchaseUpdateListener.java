/*
 * Final class that implements Play Billing's PurchasesUpdatedListener interface and declares no
 * members of its own.
 */
package app.billing;

import com.android.billingclient.api.PurchasesUpdatedListener;

public final class PurchaseUpdateListener implements PurchasesUpdatedListener {

}
