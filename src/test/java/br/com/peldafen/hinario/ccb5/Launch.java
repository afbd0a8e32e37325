/*
 * Drives a full app start under Robolectric with native graphics and records what a user would
 * see. It starts a local HTTP server for the promotion files, points the app's PROMOTION_URL
 * preference at it, resolves and launches the launcher activity, then pumps the main looper until
 * a dialog appears or about five seconds pass. text flattens a view tree into bracketed strings
 * and is also used by InAppCampaignPromotionUtilTest; save renders a view to a PNG. The server is
 * stopped in finally, so the port is freed even when a step throws.
 */
package br.com.peldafen.hinario.ccb5;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;

import promotion.PromotionServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, with Robolectric as the host: resolves the manifest's launcher
 * intent, starts that activity, prints the text on screen and saves target/screenshot.png (and
 * target/promotion.png when the promotion shows). The promotion setting points at the stand-in
 * server of stubs/server, started here. Run it with: mvn test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        // The port is fixed because the URL written into the preferences below names it; the two
        // numbers must match.
        HttpServer server = PromotionServer.start(18765, PromotionServer.FOLDER);
        try {
            Application app = RuntimeEnvironment.getApplication();
            // commit writes synchronously, so the URL is stored before the activity is built
            // below.
            app.getSharedPreferences(app.getPackageName(), 0).edit()
                    .putString("PROMOTION_URL", "http://127.0.0.1:18765/promotion.json").commit();
            // The device's decoder: every sound lasts half a second.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));

            // This is the intent the home screen sends; setPackage limits resolution to this app's
            // own activities.
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            // resolveActivity returns null when no launcher activity is declared, and the next
            // line would then throw NullPointerException.
            ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
            launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            // setup() runs create, start, postCreate, resume and visible, so the views are
            // attached and measured before they are read or drawn.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();

            // Work posted to the main thread only runs when its looper is idled, so this polls up
            // to 100 times at 50 ms (about 5 seconds), stopping as soon as any dialog exists.
            Dialog dialog = null;
            for (int i = 0; i < 100 && dialog == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                dialog = ShadowDialog.getLatestDialog();
            }
            System.out.println("Screen: " + text(activity.getWindow().getDecorView()));
            save(activity.getWindow().getDecorView(), "target/screenshot.png");
            if (dialog != null) {
                for (int i = 0; i < 20; i++) { // the image loads after the dialog shows
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                System.out.println("Promotion: " + text(dialog.getWindow().getDecorView()));
                save(dialog.getWindow().getDecorView(), "target/promotion.png");
            }
        } finally {
            server.stop(0);
        }
    }

    /**
     * Walks the tree depth first and wraps each non-empty TextView text as "[text] ". A view that
     * is INVISIBLE or GONE adds nothing, and neither do its children. Example: a group holding
     * TextViews "A" and "" gives "[A] ".
     */
    public static String text(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("[").append(((TextView) view).getText()).append("] ");
        }
        // Buttons are TextViews, so their labels appear too, in child order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /**
     * Draws the view at its laid-out size; a view with zero width or height makes createBitmap
     * throw IllegalArgumentException. The path is relative to the working directory, and the
     * target folder must already exist. PNG is lossless, so the quality 100 has no effect.
     */
    private static void save(View view, String path) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + path);
    }
}
