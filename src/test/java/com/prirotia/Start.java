/*
 * Launches the app once under Robolectric, from the command line. It starts GKServer and points
 * GKApi at it. It builds either the launcher activity or the one named by start.activity, with
 * extras from start.extras. It waits for server answers, prints the visible view tree, any showing
 * dialog and the calls recorded for JS, writes a PNG of the window, and stops the server.
 * startServer and settle are shared with other tests.
 */
package com.prirotia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.ReactInstanceManager;
import com.hyphenate.easeui.http.GKApi;
import com.prirotia.server.GKServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The README's start command: starts the stand-in server, builds the application and an Activity from
 * the manifest under Robolectric (the launcher, or -Dstart.activity with -Dstart.extras
 * "key=text;flag:b=true;count:i=1"), takes it through onCreate and onResume, prints what the screen
 * shows and what was sent to JS, and writes target/start/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        startServer();
        Application app = RuntimeEnvironment.getApplication();
        // The launcher Intent from the manifest is the default when no activity is named.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String name = System.getProperty("start.activity", "");
        if (!name.isEmpty()) {
            // A leading dot is relative to the app package. For example, ".ui.main.GKMainActivity"
            // becomes com.prirotia.ui.main.GKMainActivity.
            intent = new Intent(app, Class.forName(name.startsWith(".") ? "com.prirotia" + name : name));
        }
        // Entries are separated by ";" and split at the first "=". A ":b" suffix gives a boolean
        // extra and ":i" an int; anything else is a string. For example, "count:i=1" puts the int
        // 1 under "count". Entries without "=" are skipped, including the single empty entry an
        // unset property gives.
        for (String extra : System.getProperty("start.extras", "").split(";")) {
            if (extra.contains("=")) {
                String key = extra.substring(0, extra.indexOf('='));
                String value = extra.substring(extra.indexOf('=') + 1);
                if (key.endsWith(":b")) intent.putExtra(key.substring(0, key.length() - 2), Boolean.parseBoolean(value));
                else if (key.endsWith(":i")) intent.putExtra(key.substring(0, key.length() - 2), Integer.parseInt(value));
                else intent.putExtra(key, value);
            }
        }
        // The class is read from the Intent's component, which covers both the launcher and a
        // named activity.
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // Gives server answers, which arrive on the main looper, three seconds to land before the
        // screen is printed.
        settle(3000);
        System.out.println("== " + activity.getClass().getName() + " (" + app.getClass().getName() + ")");
        View decor = activity.getWindow().getDecorView();
        print(decor, "");
        // Only the most recent dialog is printed, and only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView(), "");
        }
        System.out.println("== sent to JS");
        for (String call : ReactInstanceManager.getRecord()) {
            System.out.println("  " + call);
        }
        File png = new File("target/start/" + activity.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        // Math.max keeps both sizes at least 1, because createBitmap does not accept a zero size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        // The white fill stands behind views that draw no background, so those areas are white in
        // the PNG rather than transparent.
        bitmap.eraseColor(Color.WHITE);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot " + png.getAbsolutePath());
        GKServer.stop();
    }

    /** Starts the stand-in server on a free loopback port and points GKApi at it. */
    public static void startServer() throws Exception {
        // The port GKServer.start returns is used to build the base URL, so requests go to this
        // process.
        GKApi.setHost("http://127.0.0.1:" + GKServer.start(0) + "/");
    }

    /** Runs the main looper (answers from the server arrive on it) for the given real time. */
    public static void settle(long millis) throws InterruptedException {
        // Waits in real time, not looper time. Each pass moves the main looper clock 100 ms and
        // sleeps 50 ms, so work on other threads can post its results.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private static void print(View view, String indent) {
        // Views that are invisible or gone are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id (NO_ID is -1) print no id.
        String id = view.getId() > 0 && view.getResources() != null ? " #" + idName(view) : "";
        String text = view instanceof TextView && ((TextView) view).getText().length() > 0
                ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    /**
     * Falls back to the number when the id has no resource name, for example a generated id.
     * getResourceEntryName then throws a RuntimeException.
     */
    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return String.valueOf(view.getId());
        }
    }
}
