package br.com.peldafen.hinario.ccb5.activity;

import android.content.Intent;
import android.os.IBinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The system's side of Activity.navigateUpTo, which Robolectric leaves out: records the up intent.
 */
@Implements(className = "android.app.ActivityClient", isInAndroidSdk = false)
public class UpNavigationShadow {
    static Intent lastUpIntent;

    @Implementation
    protected boolean navigateUpTo(IBinder token, Intent destIntent, String resolvedType, int resultCode,
            Intent resultData) {
        lastUpIntent = destIntent;
        return true;
    }
}
