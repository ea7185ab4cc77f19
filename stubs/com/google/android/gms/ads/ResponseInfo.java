// Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry serves: ads answer no fill.
package com.google.android.gms.ads;

import android.os.Bundle;

public final class ResponseInfo {
    private final String mediationAdapterClassName;
    private final Bundle responseExtras;

    ResponseInfo(String mediationAdapterClassName, Bundle responseExtras) {
        this.mediationAdapterClassName = mediationAdapterClassName;
        this.responseExtras = responseExtras;
    }

    public String getMediationAdapterClassName() {
        return mediationAdapterClassName;
    }

    public Bundle getResponseExtras() {
        return responseExtras;
    }

    @Override
    public String toString() {
        return "{ \"Mediation Adapter Class Name\": \"" + mediationAdapterClassName + "\", \"Response Extras\": " + responseExtras + " }";
    }
}
