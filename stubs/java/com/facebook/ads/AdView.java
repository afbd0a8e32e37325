// Stand-in for the ad network's banner view (stubs/): a plain placeholder that shows no ad.
package com.facebook.ads;

public class AdView {
    /** Releases the banner; the stand-in holds nothing. */
    public void destroy() {
    }
}
