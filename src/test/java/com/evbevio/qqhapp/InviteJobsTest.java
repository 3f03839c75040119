/*
 * Tests the invite screen (type 207) and the invite records screen (type 200) against the test
 * backend. The share content is SHARE_TEXT, a space and the backend's register page; when the user
 * is logged in, the page URL gains an ic parameter with the demo user's invite code. When logged
 * in, copying puts that content on the clipboard, shows a toast and opens a share chooser. When
 * logged out, copying opens LoginActivity and passes the content along instead. The records test
 * first registers a new phone number with the demo invite code through UserService, then expects
 * that number in the demo user's record list.
 */
package com.evbevio.qqhapp;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbevio.qqhapp.activities.LoginActivity;
import com.evbevio.qqhapp.http.HttpMethods;
import com.evbevio.qqhapp.service.UserService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Invite jobs: invite friends to register (type 207) and my invite records (type 200). */
public class InviteJobsTest extends AppTest {
    /**
     * The fixed sentence the screen puts before the register link; the expected texts below are
     * built from it.
     */
    private static final String SHARE_TEXT = "注册即享海淘返利和大额优惠券, 一起来省钱吧!";

    @Test
    public void inviteShowsLinkAndQrThenCopiesAndShares() {
        logInDemo();
        Activity invite = show(207, null);
        ImageView qr = invite.findViewById(R.id.share_invite_qrcode_icon);
        // The QR image is set asynchronously, so the test waits up to 10 s for a drawable.
        assertTrue(Host.settle(() -> qr.getDrawable() != null, 10000));
        // The ic parameter is present here because the user is logged in. The logged-out test
        // expects the bare register URL.
        String content = SHARE_TEXT + " " + backend.baseUrl() + "page/register?ic=DEMO01";
        assertEquals(content, ((TextView) invite.findViewById(R.id.invite_info_show)).getText().toString());

        invite.findViewById(R.id.invite_share_text).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(content, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功!", ShadowToast.getTextOfLatestToast());
        // The started activity is the chooser. The actual SEND intent travels inside it as
        // EXTRA_INTENT.
        Intent share = shadowOf(invite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(content, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void inviteCopyLoggedOutLeadsToLogin() {
        Activity invite = show(207, null);
        // Waits for the content to load before clicking, so share_content is filled when the login
        // screen is started.
        assertTrue(Host.settle(() -> ((TextView) invite.findViewById(R.id.invite_info_show)).length() > 0, 10000));
        invite.findViewById(R.id.invite_share_text).performClick();
        Intent next = shadowOf(invite).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // from_location tells the login screen where the user came from; share_content is the link
        // without an invite code.
        assertEquals("invite_regist", next.getStringExtra("from_location"));
        assertEquals(SHARE_TEXT + " " + backend.baseUrl() + "page/register", next.getStringExtra("share_content"));
    }

    @Test
    public void inviteRecordsListUsersRegisteredWithMyCode() throws Exception {
        String phone = "13900000001";
        // Calls the backend through the app's own HTTP client instead of the UI; blockingFirst
        // waits for each answer.
        UserService users = HttpMethods.getInstance().createBizService(UserService.class);
        // An SMS code is requested first, so that backend.smsCode can return the code regist
        // needs.
        users.sendSmsCode(phone).blockingFirst();
        // Code 200 means the registration succeeded, with DEMO01 passed as the inviter's code.
        assertEquals(200, users.regist(phone, "pw1234", "pw1234", backend.smsCode(phone), "DEMO01", "json")
                .blockingFirst().getCode().intValue());

        logInDemo();
        Activity records = show(200, null);
        RecyclerView list = records.findViewById(R.id.my_invite_record_recycler_view);
        // Waits until row 0 is bound and has its username view, since the list fills after a
        // network call.
        assertTrue(Host.settle(() -> list.findViewHolderForAdapterPosition(0) != null
                && list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.invite_username) != null, 10000));
        TextView name = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.invite_username);
        TextView time = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.invite_reg_time);
        assertEquals(phone, name.getText().toString());
        // The time is shown as yyyy-MM-dd HH:mm:ss. It must be within 60 s of now because the user
        // registered moments ago; a failure prints the shown text.
        long shown = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time.getText().toString()).getTime();
        assertTrue(time.getText().toString(), Math.abs(System.currentTimeMillis() - shown) < 60000);
    }

    @Test
    public void inviteImageSaveFailureSharesTextWithoutAskingAgain() throws Exception {
        Host.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        logInDemo();
        File folder = new File(Environment.getExternalStorageDirectory(), "evbevio");
        assertTrue(folder.mkdirs() || folder.isDirectory());
        // A regular file named images takes the place of a folder with that name under evbevio, so
        // saving the picture there fails.
        assertTrue(new File(folder, "images").createNewFile()); // storage that takes no picture
        Activity invite = show(207, null);
        assertTrue(Host.settle(() -> ((TextView) invite.findViewById(R.id.invite_info_show)).length() > 0, 10000));
        invite.findViewById(R.id.invite_share_img).performClick();
        // The image share first starts an activity for a result. Answering RESULT_OK lets the
        // share go on.
        Intent ask = shadowOf(invite).getNextStartedActivityForResult().intent;
        shadowOf(invite).receiveResult(ask, Activity.RESULT_OK, null);
        settle();
        // Once the save has failed, the chooser shares plain text instead of an image.
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        assertEquals("text/plain", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // The started-activity queue is read newest first here: after the chooser comes the one
        // earlier request, and the null that follows shows no second request was made.
        assertEquals(ask, shadowOf(invite).getNextStartedActivity()); // and no second permission request
        assertNull(shadowOf(invite).getNextStartedActivity());
    }
}
