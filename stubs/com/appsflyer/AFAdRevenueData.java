// Stand-in for the AppsFlyer SDK (com.appsflyer:af-android-sdk), which no registry serves. Nothing leaves
// the device: calls go to android.util.Log, and an install counts as organic.
package com.appsflyer;

public class AFAdRevenueData {
    private final String monetizationNetwork;
    private final MediationNetwork mediationNetwork;
    private final String currencyIso4217Code;
    private final double revenue;

    public AFAdRevenueData(String monetizationNetwork, MediationNetwork mediationNetwork, String currencyIso4217Code, double revenue) {
        this.monetizationNetwork = monetizationNetwork;
        this.mediationNetwork = mediationNetwork;
        this.currencyIso4217Code = currencyIso4217Code;
        this.revenue = revenue;
    }

    @Override
    public String toString() {
        return "AFAdRevenueData{" + monetizationNetwork + ", " + mediationNetwork + ", " + revenue + " " + currencyIso4217Code + "}";
    }
}
