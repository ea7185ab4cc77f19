/*
 * Holds one raw resource identifier as a constant set when the class loads.
 */
package com.bratelio.sticker.superman.core;

public final class R$raw
{

    public static final int rawResourceId;

    public R$raw()
    {
    }

    static 
    {
        rawResourceId = 2131820545;
    }
}
