// Stand-in for the app's AdMob loader (stubs/): a plain placeholder that loads and shows no ad.
package br.com.peldafen.hinario.ccb5.ads;

import android.app.Activity;

public class AdmobAds {
    private final Activity activity;

    public AdmobAds(Activity activity) {
        this.activity = activity;
    }

    /** Loads an ad for the screen; the stand-in does nothing. */
    public void load() {
    }
}
