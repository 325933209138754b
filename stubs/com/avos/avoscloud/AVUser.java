/*
 * Stand-in for the cloud backend SDK (com.avos.avoscloud): users live in the in-process store
 * under "_User". It also stands in for the SMS gateway: each code it would text is written to the
 * log under the tag "SMS" as "number: code".
 */
package com.avos.avoscloud;

import android.util.Log;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

@AVClassName("_User")
public class AVUser extends AVObject {
    private static AVUser currentUser;
    private static final Map<String, String> VERIFY_CODES = new HashMap<>();
    private static final Map<String, String> RESET_CODES = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private String password;

    /** Third-party account data, stored in the user's authData under its platform. */
    public static class AVThirdPartyUserAuth {
        final String accessToken;
        final String expiresAt;
        final String snsType;
        final String userId;

        public AVThirdPartyUserAuth(String accessToken, String expiresAt, String snsType, String userId) {
            this.accessToken = accessToken;
            this.expiresAt = expiresAt;
            this.snsType = snsType;
            this.userId = userId;
        }
    }

    public static AVUser getCurrentUser() {
        return currentUser;
    }

    /**
     * The save flag is ignored: the user is kept only in this static field and is lost when the
     * process ends, whereas the SDK stores the current user locally when save is true.
     */
    public static void changeCurrentUser(AVUser user, boolean save) {
        currentUser = user;
    }

    public static void logOut() {
        currentUser = null;
    }

    public static AVQuery<AVUser> getQuery() {
        return new AVQuery<AVUser>("_User");
    }

    public void setUsername(String username) {
        put("username", username);
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setMobilePhoneNumber(String phone) {
        put("mobilePhoneNumber", phone);
    }

    public boolean isMobilePhoneVerified() {
        return getBoolean("mobilePhoneVerified");
    }

    public String getEmail() {
        return getString("email");
    }

    public String getSessionToken() {
        return getString("sessionToken");
    }

    @Override
    void beforeSave(Map<String, Object> record) throws AVException {
        Map<String, Object> holder = findRecord("username", record.get("username"));
        if (holder != null && !holder.get("objectId").equals(getObjectId())) {
            throw new AVException(202, "Username has already been taken.");
        }
        if (password != null) {
            record.put("password", password);
            password = null;
        }
    }

    private static Map<String, Object> findRecord(String key, Object value) {
        for (Map<String, Object> record : records("_User")) {
            if (value != null && value.equals(record.get(key))) {
                return record;
            }
        }
        return null;
    }

    private static String sendCode(Map<String, String> codes, String phone) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        synchronized (codes) {
            codes.put(code, phone);
        }
        Log.i("SMS", phone + ": " + code);
        return code;
    }

    private static String takeCode(Map<String, String> codes, String code) {
        synchronized (codes) {
            return codes.remove(code);
        }
    }

    public void signUp() throws AVException {
        String username = getString("username");
        String phone = getString("mobilePhoneNumber");
        // A missing password gets code 200 here, the same as a missing username, where the SDK
        // reports 201 for it.
        if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
            throw new AVException(200, "Username and password are required.");
        }
        if (findRecord("username", username) != null) {
            throw new AVException(202, "Username has already been taken.");
        }
        if (phone != null && findRecord("mobilePhoneNumber", phone) != null) {
            throw new AVException(214, "Mobile phone number has already been taken.");
        }
        put("sessionToken", UUID.randomUUID().toString());
        save();
        currentUser = this;
        if (phone != null) {
            sendCode(VERIFY_CODES, phone);
        }
    }

    /**
     * signUp runs synchronously on the caller's thread, unlike the SDK, which works off the main
     * thread; only the callback is posted to the main thread.
     */
    public void signUpInBackground(SignUpCallback callback) {
        AVException error = null;
        try {
            signUp();
        } catch (AVException e) {
            error = e;
        }
        answer(error, callback);
    }

    /**
     * The lookup and the password check run on the caller's thread, not off the main thread as in
     * the SDK; only the callback is posted to the main thread.
     */
    private static <T extends AVUser> void logIn(String key, String value, String password,
            LogInCallback<T> callback) {
        Map<String, Object> record = findRecord(key, value);
        T user = null;
        AVException error = null;
        if (record != null && password != null && password.equals(record.get("password"))) {
            user = load("_User", record, Collections.<String>emptyList());
            currentUser = user;
        } else {
            error = new AVException(210, "The username and password mismatch.");
        }
        answer(callback, user, error);
    }

    private static <T extends AVUser> void answer(final LogInCallback<T> callback, final T user,
            final AVException error) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                callback.done(user, error);
            }
        });
    }

    public static <T extends AVUser> void logInInBackground(String username, String password,
            LogInCallback<T> callback) {
        logIn("username", username, password, callback);
    }

    public static <T extends AVUser> void loginByMobilePhoneNumberInBackground(String phone,
            String password, LogInCallback<T> callback) {
        logIn("mobilePhoneNumber", phone, password, callback);
    }

    /** Logs in the user holding this platform account in its authData, made first if none does. */
    @SuppressWarnings("unchecked")
    public static <T extends AVUser> void loginWithAuthData(AVThirdPartyUserAuth auth,
            LogInCallback<T> callback) {
        T user = null;
        AVException error = null;
        try {
            for (Map<String, Object> record : records("_User")) {
                Object authData = record.get("authData");
                Object account = authData instanceof Map ? ((Map<?, ?>) authData).get(auth.snsType) : null;
                if (account instanceof Map && auth.userId.equals(((Map<?, ?>) account).get("uid"))) {
                    user = load("_User", record, Collections.<String>emptyList());
                }
            }
            if (user == null) {
                Map<String, Object> account = new HashMap<>();
                account.put("uid", auth.userId);
                account.put("access_token", auth.accessToken);
                account.put("expires_at", auth.expiresAt);
                Map<String, Object> authData = new HashMap<>();
                authData.put(auth.snsType, account);
                user = (T) create("_User", null);
                user.setUsername(UUID.randomUUID().toString().replace("-", ""));
                user.put("authData", authData);
                user.save();
            }
            currentUser = user;
        } catch (AVException e) {
            error = e;
        }
        answer(callback, user, error);
    }

    private static AVUser userWithPhone(String phone) {
        Map<String, Object> record = phone == null ? null : findRecord("mobilePhoneNumber", phone);
        return record == null ? null : AVObject.<AVUser>load("_User", record, Collections.<String>emptyList());
    }

    public static void verifyMobilePhoneInBackground(String code, AVMobilePhoneVerifyCallback callback) {
        AVUser user = userWithPhone(takeCode(VERIFY_CODES, code));
        AVException error = user == null ? new AVException(603, "Invalid SMS code.") : null;
        if (user != null) {
            user.put("mobilePhoneVerified", true);
            try {
                user.save();
            } catch (AVException e) {
                error = e;
            }
        }
        answer(error, callback);
    }

    /** Texts a code to the number when a user holds it; else the callback gets the error. */
    private static void requestCode(Map<String, String> codes, String phone, RequestMobileCodeCallback callback) {
        AVException error = null;
        if (userWithPhone(phone) == null) {
            error = new AVException(213, "Could not find user with the mobile phone number.");
        } else {
            sendCode(codes, phone);
        }
        answer(error, callback);
    }

    public static void requestMobilePhoneVerifyInBackground(String phone, RequestMobileCodeCallback callback) {
        requestCode(VERIFY_CODES, phone, callback);
    }

    public static void requestPasswordResetBySmsCodeInBackground(String phone, RequestMobileCodeCallback callback) {
        requestCode(RESET_CODES, phone, callback);
    }

    public static void resetPasswordBySmsCodeInBackground(String code, String password,
            UpdatePasswordCallback callback) {
        AVUser user = userWithPhone(takeCode(RESET_CODES, code));
        AVException error = user == null ? new AVException(603, "Invalid SMS code.") : null;
        if (user != null) {
            user.setPassword(password);
            try {
                user.save();
            } catch (AVException e) {
                error = e;
            }
        }
        answer(error, callback);
    }
}
