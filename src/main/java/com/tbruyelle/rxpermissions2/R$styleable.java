/*
 * Holds four constant arrays of integer attribute ids, one per attribute set; there are no methods
 * or shared state.
 */
package com.tbruyelle.rxpermissions2;

/**
 * Generated styleable attribute id arrays.
 */
public final class R$styleable {
    /**
     * Each array's length comes from its initializer: two, seven, seven and ten ids, in the order
     * listed.
     */
    public static final int[] attrIdsFirst = {
        0x7f04026d,
        0x7f040459
    };
    public static final int[] attrIdsSecond = {
        0x010100b3,
        0x7f040279,
        0x7f04027a,
        0x7f04027b,
        0x7f0402ac,
        0x7f0402b9,
        0x7f0402ba
    };
    public static final int[] attrIdsThird = {
        0x7f04020d,
        0x7f04020e,
        0x7f04020f,
        0x7f040210,
        0x7f040211,
        0x7f040212,
        0x7f040213
    };
    public static final int[] attrIdsFourth = {
        0x01010532,
        0x01010533,
        0x0101053f,
        0x0101056f,
        0x01010570,
        0x7f04020b,
        0x7f040214,
        0x7f040215,
        0x7f040216,
        0x7f040504
    };
}
