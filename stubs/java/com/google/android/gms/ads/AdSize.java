// Stand-in for Google Mobile Ads' ad size: an ad network with no fill; only the banner size exists.
package com.google.android.gms.ads;

public final class AdSize {

    /** The standard banner, 320x50 dp. */
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
