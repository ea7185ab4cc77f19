// Stand-in for the AppLovin MAX SDK (com.applovin), which no registry serves: ads answer no fill.
package com.applovin.mediation;

public interface MaxError {
    int getCode();

    String getMessage();
}
