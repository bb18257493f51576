// Stand-in for Google Mobile Ads' native ad: an ad network with no fill; only the image type that
// native ad assets use.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
