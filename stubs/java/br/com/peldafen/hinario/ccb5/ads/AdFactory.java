// Stand-in for the app's ad set-up (stubs/): a plain placeholder that shows no ad.
package br.com.peldafen.hinario.ccb5.ads;

import android.app.Activity;

public class AdFactory {
    /** The screen the ads would show on; the stand-in keeps nothing. */
    public AdFactory(Activity activity) {
    }

    /** Sets up the ad network for the screen; the stand-in does nothing. */
    public void setup() {
    }
}
