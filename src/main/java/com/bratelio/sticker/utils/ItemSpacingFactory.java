/*
 * Returns a new StaggeredSpacingDecoration on each call, built from one fixed set of values.
 */
package com.bratelio.sticker.utils;

public abstract class ItemSpacingFactory {

    public static final StaggeredSpacingDecoration defaultSpacing(){
        return new StaggeredSpacingDecoration(8, 8, 20, 16, 3);
    }
}
