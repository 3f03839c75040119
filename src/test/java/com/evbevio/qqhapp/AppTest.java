package com.evbevio.qqhapp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evbevio.qqhapp.activities.LoginActivity;
import com.evbevio.qqhapp.activities.YxehtFragmentShowActivity;
import com.evbevio.qqhapp.utils.SPUtils;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import backend.Backend;
import host.Host;

import static org.robolectric.Shadows.shadowOf;

/** Base of the job tests: a fresh backend stand-in state for each test, and the user's common steps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    protected static final String DEMO_PHONE = "13800000000";
    protected static final String DEMO_PASSWORD = "123456";

    protected Backend backend;

    @Before
    public void resetBackend() throws Exception {
        backend = Host.backend();
        backend.reset();
    }

    /**
     * Logs in through the real login screen, as a user does; returns the stored token. The screens
     * the login opened are forgotten, so that the next started activity is the test's own.
     */
    protected String logIn(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_user_name)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        Host.settle(login::isFinishing, 10000);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            continue;
        }
        return stored("sp_key_token");
    }

    protected String logInDemo() {
        return logIn(DEMO_PHONE, DEMO_PASSWORD);
    }

    /** What the app stored under this key (SharedPreferences through SPUtils). */
    protected static String stored(String key) {
        return (String) SPUtils.get(RuntimeEnvironment.getApplication(), key, null);
    }

    /** Opens the fragment host screen with this fragment_show_type, as the app's own buttons do. */
    protected static YxehtFragmentShowActivity show(int type, Intent extras) {
        Intent intent = (extras == null ? new Intent() : extras)
                .setClass(RuntimeEnvironment.getApplication(), YxehtFragmentShowActivity.class)
                .putExtra(YxehtFragmentShowActivity.KEY_FRAGMENT_SHOW_TYPE, type);
        return Robolectric.buildActivity(YxehtFragmentShowActivity.class, intent).setup().get();
    }

    /** Runs the looper until the app's requests for this screen have answered and it has drawn them. */
    protected static void settle() {
        Host.settle(1500);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The visible texts under a view, one per line. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).length() > 0) out.append(((TextView) view).getText()).append('\n');
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    protected static Intent next(Activity from) {
        return Host.next(from, 10000);
    }

    /** An answer of the backend stand-in, read over HTTP. */
    protected String get(String path) throws Exception {
        try (InputStream in = new URL(backend.baseUrl() + path).openStream()) {
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
    }

    protected static Activity follow(Activity from) {
        return Host.follow(from, 5000);
    }
}
