// Stand-in for Play Billing (com.android.billingclient:billing), which no registry serves. The app calls
// no billing member, so the listeners carry none; nothing is ever bought (unpaid).
package com.android.billingclient.api;

public interface PurchasesUpdatedListener {
}
