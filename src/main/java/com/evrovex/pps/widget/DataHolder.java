/*
 * A single shared holder for a String array: one screen calls setData and the next calls getData.
 */
package com.evrovex.pps.widget;

/**
 * Hands a picture list to the next screen without putting it in an Intent.
 */
public class DataHolder {
    private static final DataHolder INSTANCE = new DataHolder();
    /**
     * This keeps the array reference itself, not a copy. It is null until setData is called and
     * stays until it is replaced.
     */
    private String[] mData;

    public static DataHolder getInstance() {
        return INSTANCE;
    }

    public String[] getData() {
        return mData;
    }

    public void setData(String[] data) {
        mData = data;
    }
}
