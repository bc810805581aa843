package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import server.ReplacementServerRule;

/**
 * The README's start command ({@code mvn -B -q test -Dtest=StartApp}): runs the app in
 * Robolectric the way a launcher starts it. It resolves the manifest's launcher activity from an
 * ACTION_MAIN / CATEGORY_LAUNCHER intent, starts it, lets time pass on the screen (its timers and
 * its background work: the splash waits up to 5 s, or until the launch info comes from the
 * replacement server), follows each screen it starts to the next one, and writes a PNG of every
 * screen shown to target/start/ (1-SplashScreen.png, 2-MainActivity.png). Its name keeps it out of
 * surefire's normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /** How long a screen is given, on the app's clock and on the wall clock, to start the next. */
    private static final Duration SCREEN_TIME = Duration.ofSeconds(6);
    private static final Duration STEP = Duration.ofMillis(100);

    @ClassRule
    public static final ReplacementServerRule SERVERS = new ReplacementServerRule();

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File folder = new File("target/start");
        folder.mkdirs();
        for (int n = 1; intent != null; n++) {
            Activity screen = launch(app, intent);
            intent = runUntilNextScreen(screen);
            File png = new File(folder, n + "-" + screen.getClass().getSimpleName() + ".png");
            screenshot(screen, png);
            System.out.println("StartApp: " + screen.getClass().getName() + " shown, screenshot " + png
                    + (intent != null ? ", it starts " + intent.getComponent().getClassName() : ""));
        }
    }

    /** Starts the activity the intent names or, with none named, the one it resolves to. */
    private static Activity launch(Application app, Intent intent) throws ClassNotFoundException {
        if (intent.getComponent() == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                throw new IllegalStateException("no activity answers " + intent);
            }
            intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new ClassNotFoundException(intent.getComponent().getClassName()
                    + " is not in the build yet (pom.xml's compile set)", e);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Lets the app's clock and the wall clock run together, step by step, so timers fire and
     * background tasks post their results, until the screen starts another screen of this app or
     * its time is up. Returns that screen's intent, or null.
     */
    private static Intent runUntilNextScreen(Activity screen) throws InterruptedException {
        for (Duration waited = Duration.ZERO; waited.compareTo(SCREEN_TIME) < 0; waited = waited.plus(STEP)) {
            Thread.sleep(STEP.toMillis());
            shadowOf(Looper.getMainLooper()).idleFor(STEP);
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(screen.getPackageName())) {
                return next;
            }
        }
        return null;
    }

    /** Draws the screen's window, as laid out on the configured display, into a PNG. */
    private static void screenshot(Activity screen, File png) throws Exception {
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
