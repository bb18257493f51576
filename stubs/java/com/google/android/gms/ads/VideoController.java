// Stand-in for Google Mobile Ads' video controller: an ad network with no fill; there is never
// video content.
package com.google.android.gms.ads;

public class VideoController {

    private VideoLifecycleCallbacks callbacks;

    public VideoController() {
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /** Has video content: always false. */
    public boolean a() {
        return false;
    }

    public abstract static class VideoLifecycleCallbacks {
        /** Video ended. */
        public void a() {
        }
    }
}
