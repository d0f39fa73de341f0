package com.xy;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.xy.common.xysdk.ui.XYLoginThemeActivity;
import com.xy.common.xysdk.ui.XYSdkPresenter;
import com.xy.fusiontsjl.MainActivity;
import com.xy.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The start command (README "Start"), not part of the test run: the app as a device starts it, against the
 * stand-in server. MyApp (the manifest's application), the splash, the hot-update stand-in's start of
 * MainActivity, SDK init, then the game's first call SDKLogin; every screen that opens is printed and drawn
 * to target/screens/. It ends with the SDK's login screen open.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w731dp-h411dp-land-hdpi") // a phone held as the game is played
public class StartApp {

    /** The screens opened so far, oldest first. */
    public final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /** Where the pictures go; null: none. */
    public File pngDir = new File("target/screens");
    private final ByteArrayOutputStream err = new ByteArrayOutputStream();
    /** The screen in front (resumed), or null. */
    private ActivityController<? extends Activity> front;

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        StandInServer server = new StandInServer().start();
        try {
            walk();
            List<String> problems = problems();
            System.out.println("exceptions in the log: " + (problems.isEmpty() ? "none" : problems));
            if (!problems.isEmpty() || !(top() instanceof XYLoginThemeActivity)) {
                throw new AssertionError("the start did not end on the login screen cleanly");
            }
        } finally {
            server.stop();
        }
    }

    /** Splash → MainActivity → SDK init → SDKLogin → the screens that follow. */
    public void walk() throws Exception {
        walk(() -> top() instanceof XYLoginThemeActivity);
    }

    /** The same start, ending when end holds (for a start that does not end on the login screen). */
    public void walk(BooleanSupplier end) throws Exception {
        PrintStream stderr = System.err;
        System.setErr(new PrintStream(new Tee(stderr, err), true));
        try {
            Application app = RuntimeEnvironment.getApplication();
            // as a device user answers the permission dialogs: allow
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            open(Robolectric.buildActivity(GameSplashActivity.class));
            follow(() -> top() instanceof MainActivity && XYSdkPresenter.isSdkSettings);
            ((MainActivity) top()).SDKLogin();
            follow(end);
            draw(screens.size() - 1); // the last screen again, as it stands at the end
        } finally {
            System.setErr(stderr);
        }
    }

    /** The top screen still open (not destroyed). */
    public Activity top() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).get().isDestroyed()) {
                return screens.get(i).get();
            }
        }
        return null;
    }

    /** Exceptions logged (Log with a throwable) or printed to stderr during the walk. */
    public List<String> problems() {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.throwable != null) {
                found.add(item.tag + ": " + item.throwable);
            }
        }
        for (String line : err.toString().split("\n")) {
            if (line.contains("Exception") || line.contains("Error:")) {
                found.add(line.trim());
            }
        }
        return found;
    }

    /** Runs the app (main looper and its clock in step with real time) until done holds and 1 s passed quietly. */
    void follow(BooleanSupplier done) throws Exception {
        long quietSince = System.currentTimeMillis();
        for (long end = quietSince + 30000; System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            closeFinished();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                open(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next));
                quietSince = System.currentTimeMillis();
            } else if (done.getAsBoolean() && System.currentTimeMillis() - quietSince > 1000) {
                return;
            }
        }
        throw new AssertionError("no end of the start after 30 s; top: " + top());
    }

    /** Opens a screen as the system does; the screens that finished meanwhile are closed. */
    private void open(ActivityController<? extends Activity> controller) throws Exception {
        if (front != null) {
            front.pause(); // the screen below (a translucent one on top only pauses it)
        }
        controller.setup();
        front = controller;
        closeFinished();
        screens.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        File png = draw(screens.size() - 1);
        System.out.println("screen " + screens.size() + ": " + controller.get().getClass().getName()
                + (png == null ? "" : "  (drawn: " + png + ")"));
    }

    /** Closes the screens that finished; when the front one closed, the open one below comes back to the front. */
    private void closeFinished() {
        for (ActivityController<? extends Activity> c : screens) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                if (c == front) {
                    c.pause();
                    front = null;
                }
                c.stop().destroy();
            }
        }
        for (int i = screens.size() - 1; front == null && i >= 0; i--) {
            if (!screens.get(i).get().isDestroyed()) {
                front = screens.get(i).resume();
            }
        }
    }

    /** Saves screen i as target/screens/&lt;i&gt;-&lt;class&gt;.png. */
    private File draw(int i) throws Exception {
        Activity a = screens.get(i).get();
        if (pngDir == null) {
            return null;
        }
        View v = a.getWindow().getDecorView();
        if (v.getWidth() == 0) {
            DisplayMetrics m = a.getResources().getDisplayMetrics();
            v.measure(View.MeasureSpec.makeMeasureSpec(m.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(m.heightPixels, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, m.widthPixels, m.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        pngDir.mkdirs();
        File file = new File(pngDir, (i + 1) + "-" + a.getClass().getSimpleName() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Writes to two streams. */
    private static final class Tee extends OutputStream {
        private final OutputStream a;
        private final OutputStream b;

        Tee(OutputStream a, OutputStream b) {
            this.a = a;
            this.b = b;
        }

        @Override
        public void write(int c) throws java.io.IOException {
            a.write(c);
            b.write(c);
        }
    }
}
