/*
 * The start: Robolectric, standing in for the Android system, launches the app as a user would,
 * against the backend stand-in, and shows each screen (texts on the console, PNGs in target/screens).
 * Run with: mvn -q test-compile exec:exec@start
 */
package host;

import android.Manifest;
import android.app.Activity;

import com.evbevio.qqhapp.SplashActivity;
import com.evbevio.qqhapp.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h3600dp-mdpi")
public class StartApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        System.out.println("Backend stand-in at " + Host.backend().baseUrl());
        Host.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(screen);
        screen = Host.follow(screen, 15000);
        // The home tab has loaded when its last request has stored the search hint.
        Activity main = screen;
        Host.settle(() -> SPUtils.get(main, "search_coupon_character", null) != null, 20000);
        Host.settle(3000);
        show(screen);
    }

    private static void show(Activity screen) throws Exception {
        String name = screen.getClass().getSimpleName();
        System.out.println("== " + name + " (" + screen.getTitle() + ")");
        System.out.print(Host.texts(screen));
        System.out.println("-> " + Host.snapshot(screen, name).getAbsolutePath());
    }
}
