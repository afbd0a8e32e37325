// Stand-in for the app's AdMob loader (stubs/): a plain placeholder that loads and shows no ad.
package br.com.peldafen.hinario.ccb5.ads;

import android.app.Activity;

public class AdmobAds {
    /** The screen the ads would show on; the stand-in keeps nothing. */
    public AdmobAds(Activity activity) {
    }

    /** Loads an ad for the screen; the stand-in does nothing. */
    public void load() {
    }
}
