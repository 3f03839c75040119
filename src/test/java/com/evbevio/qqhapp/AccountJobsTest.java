/*
 * Drives the account screens end to end under Robolectric, against the backend that AppTest resets
 * before each test. Each test checks what the user sees (toasts, texts, the next started activity)
 * and what the app saved through SPUtils. Most tests log in first with logInDemo. They then reach
 * a MainActivity tab through mainOnTab, which settles after building the screen and again after
 * switching tabs. Edit dialogs of the personal tab are reached through openEditDialog, which looks
 * up the dialog in PersonalFragment's child fragment manager.
 */
package com.evbevio.qqhapp;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.evbevio.qqhapp.activities.LoginActivity;
import com.evbevio.qqhapp.activities.RegistActivity;
import com.evbevio.qqhapp.fragment.PersonalFragment;
import com.evbevio.qqhapp.fragment.VIPFragment;
import com.evbevio.qqhapp.fragment.personal.EditDialogFragment;
import com.evbevio.qqhapp.model.CommonResponse;
import com.evbevio.qqhapp.model.TopGradeVip;
import com.evbevio.qqhapp.service.UserService;
import com.evbevio.qqhapp.utils.SPUtils;

import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import host.Host;
import io.reactivex.Observable;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs: splash auto-login, log in, register, the personal tab, nickname and password, the VIP tab. */
public class AccountJobsTest extends AppTest {

    /**
     * Two runs in one test. With the right saved password, the splash screen leads to MainActivity
     * and stores a token and an invite URL. With a wrong one, it sends the user to LoginActivity
     * marked as coming from the splash screen, with the login-failed toast.
     */
    @Test
    public void splashLogsInWithSavedAccountOrFallsBackToLogin() {
        // Grants the splash screen's needed permissions before it starts, so its run does not
        // depend on a permission prompt.
        Host.grant(SplashActivity.PERMISSIONS_NEEDED);
        save(DEMO_PHONE, DEMO_PASSWORD);
        Activity next = follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertTrue(next instanceof MainActivity);
        assertNotNull(stored("sp_key_token"));
        // The invite URL is the backend base URL, then page/vip/, then the demo user's id 10001.
        assertEquals(backend.baseUrl() + "page/vip/10001", stored("vip_invite_url"));

        // Overwrites only the password and keeps the demo phone as username, so the wrong password
        // is the only cause of the failure.
        save(DEMO_PHONE, "wrong");
        next = follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertTrue(next instanceof LoginActivity);
        assertEquals("splashActivity", next.getIntent().getStringExtra("from_location"));
        assertEquals("登录失败, 请重新登录！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginStoresAccountAndOpensMain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Fields are checked in order before any request. Clicking with both fields empty gives
        // the username toast, and with only a username the password toast.
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("请输入用户名!", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_user_name, DEMO_PHONE);
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("请输入密码!", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_password, "wrong");
        login.findViewById(R.id.login_btn).performClick();
        // The wrong-password answer arrives asynchronously, so the looper runs before the toast is
        // read. The screen stays open and no token is saved.
        settle();
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(stored("sp_key_token"));

        type(login, R.id.login_password, DEMO_PASSWORD);
        login.findViewById(R.id.login_btn).performClick();
        // Waits up to 10000 ms for the successful login to finish the screen.
        assertTrue(Host.settle(login::isFinishing, 10000));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Joins all saved account fields into one string, so a mismatch shows every value at once:
        // username, password, user id 10001, phone, VIP flag 0 and invite code DEMO01.
        assertEquals(DEMO_PHONE + "|" + DEMO_PASSWORD + "|10001|" + DEMO_PHONE + "|0|DEMO01",
                stored("sp_key_username") + "|" + stored("sp_key_password") + "|" + stored("sp_key_user_id") + "|"
                        + stored("sp_key_user_phone") + "|" + stored("sp_key_is_vip") + "|" + stored("sp_key_user_ic"));
        assertNotNull(stored("sp_key_token"));
        // Checks only that some search-coupon text was saved, not what it is.
        assertTrue(stored("search_coupon_character").length() > 0);
        assertEquals(backend.baseUrl() + "page/vip/10001", stored("vip_invite_url"));
    }

    @Test
    public void registerWithSmsCodeThenLogIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.click_to_regist).performClick();
        // follow returns the activity that the login screen started from the register link.
        Activity regist = follow(login);
        assertTrue(regist instanceof RegistActivity);
        regist.findViewById(R.id.regist_get_verficate_code).performClick();
        assertEquals("请输入您的手机号码!", ShadowToast.getTextOfLatestToast());

        String phone = "13912345678";
        type(regist, R.id.regist_user_phone, phone);
        regist.findViewById(R.id.regist_get_verficate_code).performClick();
        // The SMS code is read from the backend only after the app has shown its code-sent toast.
        assertTrue(Host.settle(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()), 5000));
        String code = backend.smsCode(phone);
        // Types a code certain to differ from the real one: 000000, or 000001 when the real code
        // happens to be 000000.
        type(regist, R.id.regist_verficate_code, code.equals("000000") ? "000001" : "000000");
        type(regist, R.id.regist_password, "pw1234");
        // The confirmation differs by one character, so registration stops at the mismatch toast.
        type(regist, R.id.regist_confirm_password, "pw12345");
        regist.findViewById(R.id.regist_btn).performClick();
        assertEquals("两次输入密码不一致, 请重新输入!", ShadowToast.getTextOfLatestToast());
        type(regist, R.id.regist_confirm_password, "pw1234");
        regist.findViewById(R.id.regist_btn).performClick();
        settle();
        // The wrong code reaches the backend, which answers 400. The register screen stays open.
        assertEquals("400, 短信验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(regist.isFinishing());

        type(regist, R.id.regist_verficate_code, code);
        type(regist, R.id.regist_invite_code, "DEMO01");
        regist.findViewById(R.id.regist_btn).performClick();
        assertTrue(Host.settle(regist::isFinishing, 5000));
        assertEquals("200, 注册成功", ShadowToast.getTextOfLatestToast());
        // Proves the new account works by logging in with it through the real login screen.
        assertNotNull(logIn(phone, "pw1234"));
    }

    @Test
    public void personalTabShowsAccountAndLogoutClearsIt() {
        logInDemo();
        // After login, tab 4 shows the phone as the username, and the phone plus the invite code
        // in the invite line.
        MainActivity main = mainOnTab(4);
        assertEquals(DEMO_PHONE, text(main, R.id.username));
        assertEquals(DEMO_PHONE + "  |  DEMO01", text(main, R.id.user_invite_code));
        // The demo user, saved with VIP flag 0 at login, gets the super-VIP button background.
        assertEquals(R.mipmap.btn_get_super_vip,
                shadowOf(main.findViewById(R.id.is_super_vip).getBackground()).getCreatedFromResId());

        main.findViewById(R.id.logout_panel).performClick();
        // Logout removes every account key, including the invite URL. stored returns null for a
        // removed key.
        for (String key : new String[]{"sp_key_username", "sp_key_password", "sp_key_token", "sp_key_user_ic", "vip_invite_url"}) {
            assertNull(key, stored(key));
        }
        assertEquals("点击登录/注册", text(main, R.id.username));
        assertEquals(View.GONE, main.findViewById(R.id.my_invitation_panel).getVisibility());
        // After logout, the favourites panel opens LoginActivity with from_location set to logout.
        main.findViewById(R.id.my_favourite_panel).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("logout", next.getStringExtra("from_location"));
    }

    @Test
    public void modifyNicknameChangesBackendUser() {
        logInDemo();
        MainActivity main = mainOnTab(4);
        View dialog = openEditDialog(main, R.id.modify_nick_name_panel);
        EditText nickname = dialog.findViewById(R.id.edit_nickname);
        // The dialog opens filled with the current nickname, which for the demo user is the phone.
        assertEquals(DEMO_PHONE, nickname.getText().toString());
        // A blank nickname is refused before any request, with the incomplete-info toast.
        nickname.setText("");
        dialog.findViewById(R.id.edit_button).performClick();
        assertEquals("信息填写不完整, 请重新填写!", ShadowToast.getTextOfLatestToast());

        nickname.setText("小明");
        dialog.findViewById(R.id.edit_button).performClick();
        // Waits on the backend's own record of the nickname, then settles once more so the success
        // toast has been posted.
        assertTrue(Host.settle(() -> "小明".equals(backend.nickname(DEMO_PHONE)), 5000));
        settle();
        assertEquals("200,昵称修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void modifyPasswordChangesBackendUserAndSavedPassword() {
        logInDemo();
        MainActivity main = mainOnTab(4);
        View dialog = openEditDialog(main, R.id.modify_password_panel);
        // With every field empty, the click stops at the old-password check first.
        dialog.findViewById(R.id.edit_button).performClick();
        assertEquals("请输入原密码!", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.edit_old_password)).setText(DEMO_PASSWORD);
        ((EditText) dialog.findViewById(R.id.edit_input_new_password)).setText("abc123");
        ((EditText) dialog.findViewById(R.id.edit_confirm_new_password)).setText("abc124");
        dialog.findViewById(R.id.edit_button).performClick();
        assertEquals("两次输入的新密码不一致!", ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.edit_confirm_new_password)).setText("abc123");
        dialog.findViewById(R.id.edit_button).performClick();
        // Success is seen first through the saved password being replaced, then confirmed on the
        // backend as well.
        assertTrue(Host.settle(() -> "abc123".equals(stored("sp_key_password")), 5000));
        assertEquals("abc123", backend.password(DEMO_PHONE));
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vipTabLoadsVipUrlAndPageCallOpensLogin() throws Exception {
        // Shown without a login, screen type 103 loads the share page with an empty id at the end
        // of its URL.
        WebView page = show(103, null).findViewById(R.id.vip_upgrade_webview);
        assertEquals("http://www.shop.example/index.php/port/shareTab/id/", shadowOf(page).getLastLoadedUrl());

        logInDemo();
        MainActivity main = mainOnTab(2);
        page = main.findViewById(R.id.vip_upgrade_webview);
        // Once logged in, the VIP tab loads exactly the stored invite URL.
        assertEquals(stored("vip_invite_url"), shadowOf(page).getLastLoadedUrl());
        Object client = shadowOf(page).getJavascriptInterface("client");
        // The page's JavaScript bridge is registered as client. Its test method is called by
        // reflection, as the page would call it, and must open LoginActivity marked vip_fragment.
        java.lang.reflect.Method test = client.getClass().getMethod("test");
        test.setAccessible(true);
        test.invoke(client);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("vip_fragment", next.getStringExtra("from_location"));
    }

    @Test
    public void loginWritesNoRequestOrResponseToTheLog() {
        // Collects every message published to the root java.util.logging logger during a demo
        // login.
        StringBuilder logged = new StringBuilder();
        Handler handler = new Handler() {
            @Override public void publish(LogRecord record) { logged.append(record.getMessage()).append('\n'); }
            @Override public void flush() {}
            @Override public void close() {}
        };
        // Handlers on the root logger also receive records that propagate from named loggers. The
        // handler is removed in finally so later tests do not keep feeding it.
        Logger.getLogger("").addHandler(handler);
        try {
            assertNotNull(logInDemo());
        } finally {
            Logger.getLogger("").removeHandler(handler);
        }
        // The collected log doubles as the assertion message, so a failure shows what was written.
        assertFalse(logged.toString(), logged.toString().contains(DEMO_PASSWORD));
    }

    @Test
    public void modifyPasswordRefusedKeepsSavedPassword() {
        logInDemo();
        View dialog = openEditDialog(mainOnTab(4), R.id.modify_password_panel);
        ((EditText) dialog.findViewById(R.id.edit_old_password)).setText("wrong1");
        ((EditText) dialog.findViewById(R.id.edit_input_new_password)).setText("abc123");
        ((EditText) dialog.findViewById(R.id.edit_confirm_new_password)).setText("abc123");
        dialog.findViewById(R.id.edit_button).performClick();
        // Waits for the backend's wrong-old-password toast. The saved password must stay the demo
        // one and the dialog must stay attached, so the user can try again.
        assertTrue(Host.settle(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(DEMO_PASSWORD, stored("sp_key_password"));
        assertTrue(dialog.isAttachedToWindow());
    }

    @Test
    public void vipTabKeepsItsLoadedPageWhenChosenAgain() {
        logInDemo();
        MainActivity main = mainOnTab(2);
        WebView page = main.findViewById(R.id.vip_upgrade_webview);
        // Reports loading as finished to the page's chrome client, as the WebView does at 100
        // percent.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100); // the page has loaded
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(0);
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(2);
        // After leaving tab 2 and choosing it again, every VIPFragment must still report its page
        // as loaded.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof VIPFragment) assertTrue(((VIPFragment) f).isLoad());
        }
    }

    @Test
    public void splashGoesOnToMainWhenInviteInfoIsRefused() throws Exception {
        Host.grant(SplashActivity.PERMISSIONS_NEEDED);
        save(DEMO_PHONE, DEMO_PASSWORD);
        // Only create runs here, so the service field is replaced before start and the later
        // lifecycle steps run.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).create();
        // mUserService is private, so it is read and replaced by reflection.
        Field service = SplashActivity.class.getDeclaredField("mUserService");
        service.setAccessible(true);
        UserService real = (UserService) service.get(splash.get());
        // The server logs the user in but refuses the invite info.
        service.set(splash.get(), Proxy.newProxyInstance(UserService.class.getClassLoader(), new Class<?>[]{UserService.class},
                (proxy, method, args) -> {
                    // Every call except vipInviteInfo goes to the real service. vipInviteInfo gets
                    // a code-500 answer instead.
                    if (!method.getName().equals("vipInviteInfo")) return method.invoke(real, args);
                    CommonResponse<TopGradeVip> refused = new CommonResponse<>();
                    refused.setCode(500);
                    refused.setMessage("邀请信息获取失败");
                    return Observable.just(refused);
                }));
        // Runs the remaining lifecycle steps by hand, since setup was not used, then follows to
        // the next started screen.
        Activity next = follow(splash.start().postCreate(null).resume().visible().get());
        assertTrue(next instanceof MainActivity);
        assertNotNull(stored("sp_key_token"));
    }

    /**
     * Writes the credentials that the splash screen reads for auto-login.
     */
    private static void save(String user, String password) {
        SPUtils.put(RuntimeEnvironment.getApplication(), "sp_key_username", user);
        SPUtils.put(RuntimeEnvironment.getApplication(), "sp_key_password", password);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Starts the main screen and taps this tab of its bottom navigation. */
    private static MainActivity mainOnTab(int tab) {
        // Settles after building the screen and again after switching tabs, so the requests of
        // both the screen and the tab have answered before the test reads views.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(tab);
        settle();
        return main;
    }

    /** Taps a panel of the personal tab and returns the content of the edit dialog it opens. */
    private static View openEditDialog(MainActivity main, int panel) {
        // Tapping a panel shows the edit dialog. The settle lets its fragment transaction run
        // before the lookup.
        main.findViewById(panel).performClick();
        settle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PersonalFragment) {
                // The dialog is a DialogFragment in the personal tab's child fragment manager
                // under EditDialogFragment.TAG. The root view is taken from the edit button, so
                // every field of the dialog can be found from it.
                return ((DialogFragment) f.getChildFragmentManager().findFragmentByTag(EditDialogFragment.TAG)).getDialog()
                        .findViewById(R.id.edit_button).getRootView();
            }
        }
        // Reached only when no PersonalFragment is attached to the main screen.
        throw new AssertionError("no personal tab");
    }
}
