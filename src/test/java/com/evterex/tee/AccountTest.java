/*
 * Robolectric tests of the account flows: login by name or phone, sign-in through Weibo and
 * WeChat, registration with an SMS code, password reset, renaming, phone binding and the account
 * screen. Each test starts activities with start, fills fields with type and taps views by id.
 * Each then checks three things: the dialog text the tap shows (or that none appears), the
 * activity it starts next, and the users stored in the backend. signUp, smsCode, nextStarted,
 * click, idle and lastDialogView come from AppTest. Each call to started or nextStarted yields the
 * next started intent in order.
 */
package com.evterex.tee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.evterex.tee.activity.BandingPhoneActivity;
import com.evterex.tee.activity.BandingPhoneNextActivity;
import com.evterex.tee.activity.ChangeNameActivity;
import com.evterex.tee.activity.ForgetPassActivity;
import com.evterex.tee.activity.ForgetPassNextActivity;
import com.evterex.tee.activity.LoginActivity;
import com.evterex.tee.activity.MainActivity;
import com.evterex.tee.activity.RegistActivity;
import com.evterex.tee.activity.SettingActivity;
import com.evterex.tee.activity.TiaoKuanWebActivity;
import com.evterex.tee.activity.YongHuXieYiWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

/**
 * The Robolectric runner supplies the Android framework, so real activities run on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup drives the activity through create, start and resume. Listeners are therefore
        // wired, and onCreate's calls have run, by the time it returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static <T extends Activity> T start(Class<T> screen) {
        // Builds an explicit intent for the activity with no extras, which suits activities that
        // need none.
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /**
     * Sets the text directly, without key events; text watchers on the field still fire.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps the view and returns the text of the dialog it shows, or null when none is shown. */
    private static String dialogAfter(Activity activity, int id) {
        // A dialog is detected by a new fragment on the activity's fragment manager. A toast or a
        // newly started activity leaves the count unchanged and makes this return null.
        int before = activity.getFragmentManager().getFragments().size();
        click(activity.getWindow().getDecorView(), id);
        if (activity.getFragmentManager().getFragments().size() == before) {
            return null;
        }
        // The message compared in the tests is the text of the dialog layout's content_info view.
        return ((TextView) lastDialogView().findViewById(R.id.content_info)).getText().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String started() {
        // Only the class name is kept, so tests that need the extras call nextStarted themselves.
        Intent intent = nextStarted();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static List<AVUser> users() throws AVException {
        // Fetches every stored user, so tests can count accounts and check which ones exist.
        return AVUser.getQuery().find();
    }

    /** Logs in through the backend as the login screen does; null when refused. */
    private static AVUser logIn(String name, String pass) {
        // A one-element array lets the anonymous callback hand back a result, since a captured
        // local variable cannot be reassigned.
        final AVUser[] result = new AVUser[1];
        AVUser.logInInBackground(name, pass, new LogInCallback<AVUser>() {
            @Override
            public void done(AVUser user, AVException e) {
                result[0] = user;
            }
        });
        idle();
        // Stays null when the callback gives no user or has not run, so a refusal and a missing
        // answer both read as null.
        return result[0];
    }

    private static LoginActivity login(String name, String pass) {
        // Logging out first makes every attempt start signed out, so a user from an earlier step
        // in the same test cannot carry over.
        AVUser.logOut();
        LoginActivity screen = start(LoginActivity.class);
        type(screen, R.id.login_name, name);
        type(screen, R.id.login_password, pass);
        return screen;
    }

    @Test
    public void loginByNameOrPhoneSavesTheUserAndOpensDiscover() throws Exception {
        // The phone number given here is used as the login name in the second attempt below.
        AVUser alice = signUp("alice", "secret1", "13800000001");
        LoginActivity screen = login("alice", "secret1");
        // A successful login shows no dialog.
        assertNull(dialogAfter(screen, R.id.login_commit));
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The login activity marks the main activity's intent with a "login" extra.
        assertEquals("login", main.getStringExtra("login"));
        assertTrue(screen.isFinishing());
        // After login, the current user is the one created by signUp.
        assertEquals(alice, AVUser.getCurrentUser());
        // The typed name is stored under the same preferences file and key that Tools.saveUser
        // writes.
        assertEquals("alice", screen.getSharedPreferences("user", Context.MODE_PRIVATE).getString("name", null));

        // Logging in with the phone number instead of the name also succeeds and opens the main
        // activity.
        assertNull(dialogAfter(login("13800000001", "secret1"), R.id.login_commit));
        assertEquals(MainActivity.class.getName(), started());
    }

    @Test
    public void loginRefusesEmptyFieldsWrongPasswordsAndUnverifiedPhones() throws Exception {
        signUp("alice", "secret1", "13800000001");
        // Created without a phone number, so this account can never be verified, and its login
        // must be refused.
        AVUser unverified = signUp("carol", "secret3", null);
        // Every refusal shows the same message: an empty field, a wrong password by name or by
        // phone, and an unverified account.
        assertEquals(string(R.string.login_error_content), dialogAfter(login("", "secret1"), R.id.login_commit));
        assertEquals(string(R.string.login_error_content), dialogAfter(login("alice", ""), R.id.login_commit));
        assertEquals(string(R.string.login_error_content), dialogAfter(login("alice", "wrong1"), R.id.login_commit));
        assertEquals(string(R.string.login_error_content), dialogAfter(login("13800000001", "wrong1"), R.id.login_commit));
        assertEquals(string(R.string.login_error_content), dialogAfter(login("carol", "secret3"), R.id.login_commit));
        // None of the refused attempts opened an activity.
        assertNull(started());
        // After its refused login, the unverified account is no longer among the stored users.
        assertFalse(users().contains(unverified));
        assertNull(AVUser.getCurrentUser());
    }

    @Test
    public void loginLinksAndBackGoToTheirScreens() {
        // Empty fields are enough here, because none of these taps submits the form.
        LoginActivity screen = login("", "");
        View root = screen.getWindow().getDecorView();
        click(root, R.id.login_forgetpassword);
        assertEquals(ForgetPassActivity.class.getName(), started());
        click(root, R.id.login_register);
        assertEquals(RegistActivity.class.getName(), started());
        click(root, R.id.login_servicetermsxieyi);
        assertEquals(YongHuXieYiWebActivity.class.getName(), started());
        click(root, R.id.login_servicetermstiaokuan);
        assertEquals(TiaoKuanWebActivity.class.getName(), started());
        // Back on the login screen opens the main activity.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), started());
    }

    @Test
    public void weiboSignInCreatesTheLinkedUserOnceThenFindsIt() throws Exception {
        // These keys are the profile entries the login screen copies into the new user's name and
        // picture fields, as the assertions below show.
        HashMap<String, Object> profile = new HashMap<String, Object>();
        profile.put("name", "WeiboAlice");
        profile.put("profile_image_url", "http://127.0.0.1:9/wb.png");
        // Puts the Weibo platform into a signed-in state with this id and profile before the tap.
        ShareSDK.getPlatform(SinaWeibo.NAME).signIn(new PlatformDb("wb123", "token", 3600L), profile);
        click(login("", "").getWindow().getDecorView(), R.id.login_weibologin);
        assertEquals(MainActivity.class.getName(), started());
        AVUser linked = AVUser.getCurrentUser();
        // The new user carries the Weibo id in its auth data, and the profile name and picture in
        // its own fields.
        assertTrue(linked.get("authData").toString().contains("wb123"));
        assertEquals("WeiboAlice", linked.getString("weiboUserName"));
        assertEquals("http://127.0.0.1:9/wb.png", linked.getString("avatarUrl"));
        // Read back from the backend to check that the WeiboLogin flag was saved, not only set on
        // the local object.
        assertEquals(true, AVUser.getQuery().get(linked.getObjectId()).getBoolean("WeiboLogin"));
        // The user count is taken so the second sign-in can be shown to add no account.
        int count = users().size();

        // Signing in again with the same Weibo id finds the linked user instead of creating
        // another.
        click(login("", "").getWindow().getDecorView(), R.id.login_weibologin);
        assertEquals(MainActivity.class.getName(), started());
        assertEquals(linked, AVUser.getCurrentUser());
        assertEquals(count, users().size());
    }

    @Test
    public void wechatSignInCreatesTheLinkedUserAndNoAccountDoesNothing() throws Exception {
        // With no account data on the platform, the WeChat tap opens nothing.
        ShareSDK.getPlatform(Wechat.NAME).signIn(null, null);
        click(login("", "").getWindow().getDecorView(), R.id.login_wechatlogin);
        assertNull(started());

        HashMap<String, Object> profile = new HashMap<String, Object>();
        profile.put("nickname", "WxAlice");
        profile.put("headimgurl", "http://127.0.0.1:9/wx.png");
        // The union id, not the platform user id, is what appears in the linked user's auth data.
        profile.put("unionid", "union9");
        ShareSDK.getPlatform(Wechat.NAME).signIn(new PlatformDb("wx9", "token", 3600L), profile);
        click(login("", "").getWindow().getDecorView(), R.id.login_wechatlogin);
        assertEquals(MainActivity.class.getName(), started());
        AVUser linked = AVUser.getCurrentUser();
        assertTrue(linked.get("authData").toString().contains("union9"));
        assertEquals("WxAlice", linked.getString("weixinUserName"));
    }

    private static RegistActivity register(String phone, String name, String pass) {
        AVUser.logOut();
        RegistActivity screen = start(RegistActivity.class);
        type(screen, R.id.regist_phone_number, phone);
        type(screen, R.id.regist_username, name);
        type(screen, R.id.regist_password, pass);
        return screen;
    }

    @Test
    public void registerChecksEachField() throws Exception {
        signUp("alice", "secret1", "13800000001");
        // An empty phone and an empty name show the same message.
        assertEquals(string(R.string.error_name), dialogAfter(register("", "bob", "secret2"), R.id.regist_next));
        assertEquals(string(R.string.error_name), dialogAfter(register("13800000002", "", "secret2"), R.id.regist_next));
        // Names of 2 and 11 characters are both refused, so the accepted length is 3 to 10.
        assertEquals(string(R.string.not_format_name), dialogAfter(register("13800000002", "bo", "secret2"), R.id.regist_next));
        assertEquals(string(R.string.not_format_name),
                dialogAfter(register("13800000002", "bobbobbobbo", "secret2"), R.id.regist_next));
        // An empty password and a 5-character password each show their own message.
        assertEquals(string(R.string.error_pass), dialogAfter(register("13800000002", "bob", ""), R.id.regist_next));
        assertEquals(string(R.string.not_format_pass), dialogAfter(register("13800000002", "bob", "12345"), R.id.regist_next));
        // A name that is taken and a phone that is taken both show the already-used message.
        assertEquals(string(R.string.already_phone), dialogAfter(register("13800000002", "alice", "secret2"), R.id.regist_next));
        assertEquals(string(R.string.already_phone), dialogAfter(register("13800000001", "bob", "secret2"), R.id.regist_next));
        // No field error lets the form move on to the code step.
        assertNull(started());
    }

    private static BandingPhoneNextActivity registerBob() {
        RegistActivity screen = register("13800000002", "bob", "secret2");
        // A valid form finishes itself and passes phone, name and password to the code step as
        // extras.
        click(screen.getWindow().getDecorView(), R.id.regist_next);
        assertTrue(screen.isFinishing());
        Intent next = nextStarted();
        assertEquals("13800000002", next.getStringExtra("phone"));
        assertEquals("bob", next.getStringExtra("name"));
        assertEquals("secret2", next.getStringExtra("pass"));
        // The started intent is replayed to build the code step, which shows the number it
        // received.
        BandingPhoneNextActivity codeStep = start(BandingPhoneNextActivity.class, next);
        assertEquals("13800000002",
                ((TextView) codeStep.findViewById(R.id.banding_phone_next_number)).getText().toString());
        return codeStep;
    }

    @Test
    public void registerWithTheRightSmsCodeSignsIn() throws Exception {
        BandingPhoneNextActivity codeStep = registerBob();
        // The correct code for this number passes verification.
        type(codeStep, R.id.banding_phone_next_code_hint, smsCode("13800000002"));
        assertNull(dialogAfter(codeStep, R.id.banding_phone_next_submit));
        assertEquals(MainActivity.class.getName(), started());
        assertEquals("bob", AVUser.getCurrentUser().getString("username"));
        // The new account is signed in, and its phone is marked verified.
        assertTrue(AVUser.getCurrentUser().isMobilePhoneVerified());
    }

    @Test
    public void registerWithAWrongSmsCodeOrBackingOutLeavesNoAccount() throws Exception {
        BandingPhoneNextActivity codeStep = registerBob();
        String right = smsCode("13800000002");
        // Picks a six-digit code that is guaranteed to differ from the correct one.
        type(codeStep, R.id.banding_phone_next_code_hint, right.equals("000000") ? "111111" : "000000");
        assertEquals(string(R.string.error_sms_code), dialogAfter(codeStep, R.id.banding_phone_next_submit));
        assertNull(started());
        assertNull(AVUser.getCurrentUser());
        // The account cannot be logged into, so a failed code leaves nothing usable.
        assertNull(logIn("bob", "secret2"));
        // Confirming the error dialog closes the code step.
        click(lastDialogView(), R.id.alertdialog_confirm);
        assertTrue(codeStep.isFinishing());

        codeStep = registerBob();
        // Backing out of the code step also leaves no account and no signed-in user.
        click(codeStep.getWindow().getDecorView(), R.id.banding_phone_next_back);
        assertTrue(codeStep.isFinishing());
        assertNull(AVUser.getCurrentUser());
        assertNull(logIn("bob", "secret2"));
    }

    @Test
    public void codeStepSignsUpWhenNobodyIsSignedInAndWaitsForTheCode() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BandingPhoneNextActivity.class)
                .putExtra("phone", "13800000002").putExtra("name", "bob").putExtra("pass", "secret2");
        // Built directly with the three extras that registration sends, and with nobody signed in.
        BandingPhoneNextActivity codeStep = start(BandingPhoneNextActivity.class, intent);
        idle();
        // After the pending work has run, the step stays open and waits for the code.
        assertFalse(codeStep.isFinishing());
        type(codeStep, R.id.banding_phone_next_code_hint, smsCode("13800000002"));
        assertNull(dialogAfter(codeStep, R.id.banding_phone_next_submit));
        assertEquals(MainActivity.class.getName(), started());
        assertEquals("bob", AVUser.getCurrentUser().getString("username"));
    }

    private static ForgetPassNextActivity resetStep(String phone) {
        // Opens the first reset step.
        ForgetPassActivity screen = start(ForgetPassActivity.class);
        type(screen, R.id.forgetpass_phone, phone);
        // A registered phone passes the first step with no dialog.
        assertNull(dialogAfter(screen, R.id.forgetpass_next));
        assertEquals(ForgetPassNextActivity.class.getName(), started());
        // The second step is started fresh, with no extras.
        return start(ForgetPassNextActivity.class);
    }

    @Test
    public void forgotPasswordResetsItWithTheSmsCode() throws Exception {
        signUp("alice", "secret1", "13800000001");
        ForgetPassNextActivity step = resetStep("13800000001");
        type(step, R.id.forgetpass_next_code, smsCode("13800000001"));
        type(step, R.id.forgetpass_next_newpass, "newpass1");
        // A correct code and a valid new password complete the reset and return to the login
        // activity.
        assertNull(dialogAfter(step, R.id.forgetpass_next_complete));
        assertEquals(LoginActivity.class.getName(), started());
        assertTrue(step.isFinishing());
        // Afterwards only the new password logs in; the old one is refused.
        assertNotNull(logIn("alice", "newpass1"));
        assertNull(logIn("alice", "secret1"));
    }

    @Test
    public void forgotPasswordRefusesBadInput() throws Exception {
        signUp("alice", "secret1", "13800000001");
        ForgetPassActivity screen = start(ForgetPassActivity.class);
        // An empty phone and an unregistered phone both show the sending message.
        assertEquals(string(R.string.sms_send_content), dialogAfter(screen, R.id.forgetpass_next));
        type(screen, R.id.forgetpass_phone, "13900000000");
        assertEquals(string(R.string.sms_send_content), dialogAfter(screen, R.id.forgetpass_next));

        ForgetPassNextActivity step = resetStep("13800000001");
        // The checks run in order: empty code, empty password, short password, then wrong code.
        // Each following step fixes one field to reach the next message.
        assertEquals(string(R.string.sms_code_error), dialogAfter(step, R.id.forgetpass_next_complete));
        type(step, R.id.forgetpass_next_code, "123456");
        assertEquals(string(R.string.pass_code_error), dialogAfter(step, R.id.forgetpass_next_complete));
        type(step, R.id.forgetpass_next_newpass, "short");
        assertEquals(string(R.string.not_format_pass), dialogAfter(step, R.id.forgetpass_next_complete));
        String right = smsCode("13800000001");
        type(step, R.id.forgetpass_next_code, right.equals("000000") ? "111111" : "000000");
        type(step, R.id.forgetpass_next_newpass, "newpass1");
        assertEquals(string(R.string.sms_error_content), dialogAfter(step, R.id.forgetpass_next_complete));
        // None of the refusals changed the stored password.
        assertNotNull(logIn("alice", "secret1"));
    }

    @Test
    public void accountScreenShowsTheUserAndOpensItsRows() throws Exception {
        signUp("alice", "secret1", "13800000001");
        SettingActivity screen = start(SettingActivity.class);
        // The account screen shows the signed-in user's name.
        assertEquals("alice", ((TextView) screen.findViewById(R.id.user_name_txt)).getText().toString());
        click(screen.getWindow().getDecorView(), R.id.user_name);
        assertEquals(ChangeNameActivity.class.getName(), started());
        click(screen.getWindow().getDecorView(), R.id.banding_phone);
        assertEquals(BandingPhoneActivity.class.getName(), started());
    }

    @Test
    public void changeNameSavesATrimmedNameOfThreeToTenCharacters() throws Exception {
        AVUser alice = signUp("alice", "secret1", "13800000001");
        ChangeNameActivity screen = start(ChangeNameActivity.class);
        assertEquals(string(R.string.error_name), dialogAfter(screen, R.id.change_name_commit));
        // Surrounding spaces are trimmed before the length check, so "  ab  " counts as 2
        // characters and is refused.
        type(screen, R.id.change_name_edit, "  ab  ");
        assertEquals(string(R.string.not_format_name), dialogAfter(screen, R.id.change_name_commit));
        // 11 characters is one more than allowed.
        type(screen, R.id.change_name_edit, "abcdefghijk");
        assertEquals(string(R.string.not_format_name), dialogAfter(screen, R.id.change_name_commit));
        // Refused names leave the stored name unchanged.
        assertEquals("alice", AVUser.getQuery().get(alice.getObjectId()).getString("username"));
        assertNull(started());
        signUp("bob", "secret2", "13800000002");
        // Signing up the second user makes it current, so the first user is made current again
        // before renaming.
        AVUser.changeCurrentUser(alice, false);
        type(screen, R.id.change_name_edit, "bob");
        // A name that another user holds is refused with the already-used message.
        assertEquals(string(R.string.already_phone), dialogAfter(screen, R.id.change_name_commit));
        assertNull(started());

        // Valid once trimmed: the rename returns to the account screen and stores the trimmed name
        // with a changedName flag.
        type(screen, R.id.change_name_edit, "  alice2  ");
        assertNull(dialogAfter(screen, R.id.change_name_commit));
        assertEquals(SettingActivity.class.getName(), started());
        AVUser stored = AVUser.getQuery().get(alice.getObjectId());
        assertEquals("alice2", stored.getString("username"));
        assertTrue(stored.getBoolean("changedName"));
    }

    @Test
    public void bindPhoneRefusesANumberInUseAndHandsAFreeOneOn() throws Exception {
        signUp("bob", "secret2", "13800000002");
        // The later sign-up is current when binding starts, so its phone is the one that gets
        // replaced.
        signUp("alice", "secret1", "13800000001");
        BandingPhoneActivity screen = start(BandingPhoneActivity.class);
        type(screen, R.id.banding_phone_number, "13800000002");
        click(screen.getWindow().getDecorView(), R.id.banding_phone_next);
        // A number already in use is reported with a toast, not a dialog, and no activity starts.
        assertEquals("该号码已被使用", ShadowToast.getTextOfLatestToast());
        assertNull(started());

        type(screen, R.id.banding_phone_number, "13800000003");
        click(screen.getWindow().getDecorView(), R.id.banding_phone_next);
        Intent next = nextStarted();
        assertEquals(BandingPhoneNextActivity.class.getName(), next.getComponent().getClassName());
        // The code step is built from the intent that binding started; after the pending work
        // runs, it shows the new number.
        BandingPhoneNextActivity codeStep = start(BandingPhoneNextActivity.class, next);
        idle();
        assertEquals("13800000003",
                ((TextView) codeStep.findViewById(R.id.banding_phone_next_number)).getText().toString());
        String right = smsCode("13800000003");
        type(codeStep, R.id.banding_phone_next_code_hint, right.equals("000000") ? "111111" : "000000");
        assertEquals(string(R.string.error_sms_code), dialogAfter(codeStep, R.id.banding_phone_next_submit));
        // A wrong code creates no account; only the two users from sign-up exist.
        assertEquals(2, users().size());
        click(lastDialogView(), R.id.alertdialog_confirm);
        // Unlike in registration, confirming the error keeps this step open for another try.
        assertFalse(codeStep.isFinishing());

        type(codeStep, R.id.banding_phone_next_code_hint, right);
        assertNull(dialogAfter(codeStep, R.id.banding_phone_next_submit));
        assertEquals(MainActivity.class.getName(), started());
        // Read back fresh from the backend, the current user's record has the new number, marked
        // verified.
        AVUser stored = AVUser.getQuery().get(AVUser.getCurrentUser().getObjectId());
        assertEquals("13800000003", stored.getString("mobilePhoneNumber"));
        assertTrue(stored.isMobilePhoneVerified());
    }
}
