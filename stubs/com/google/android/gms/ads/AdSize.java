/*
 * Stand-in for Google Mobile Ads' AdSize (com.google.android.gms.ads): a width and height in dp.
 */
package com.google.android.gms.ads;

public final class AdSize {
    public static final int FULL_WIDTH = -1;

    public final int width;
    public final int height;

    /**
     * Unlike the library, this constructor does not reject an invalid width or height.
     */
    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
