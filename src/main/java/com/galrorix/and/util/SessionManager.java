/*
 * Keeps one app-wide sign-in session: it signs the user in, creates accounts, resets passwords,
 * checks enrollment with the server and signs out, all through queued HTTP POST requests. A
 * successful sign-in or account creation also records a loyalty event before anything is stored;
 * signing in may first have to enroll the user in loyalty. The username, the password (encrypted
 * with an Android Keystore key from API 23 on) and the account info go into a private preferences
 * file and are also cached in fields. isLoggedInLocal reloads those fields from the file when any
 * of them is empty. Registered listeners get a LoginStatusEvent whenever credentials are saved or
 * cleared.
 */
package com.galrorix.and.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.RequiresApi;

import com.bb.toolbelt.R;
import com.google.gson.JsonObject;
import com.galrorix.and.model.account.MAccountInfo;
import com.galrorix.and.model.account.MApiResponse;
import com.galrorix.and.model.account.MEnrollmentInfo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import network.okhttp.MainThreadCallback;
import network.okhttp.OkHttpUtils;

import okhttp3.Request;

import utils.BBUtils;
import utils.GsonUtils;

/**
 * The one instance from getInstance holds the cached credentials and the listener list, so every
 * caller sees the same session state.
 */
public final class SessionManager
{
    /**
     * Name of the preferences file for username, password and account info; logout clears this
     * whole file.
     */
    private static final String PREF_SESSION_MANAGER = "util.SessionManager.PREF_SESSION_MANAGER";
    private static final String DATA_USERNAME = "util.SessionManager.DATA_USERNAME";
    private static final String DATA_PASSWORD = "util.SessionManager.DATA_PASSWORD";
    private static final String DATA_ACCOUNT_INFO = "util.SessionManager.DATA_ACCOUNT_INFO";
    /**
     * Unlike the other keys, this one is stored in the "com.galrorix.and.APP_PREFS" file, so
     * logout removes it from there by name.
     */
    private static final String DATA_ENROLLMENT_INFO = "util.SessionManager.DATA_ENROLLMENT_INFO";
    /**
     * Alias of the AES key in the Android Keystore, and also the name the key is generated under,
     * so a key made once is found again on later calls.
     */
    private static final String KEY_PASSWORD = "util.SessionManager.KEY_PASSWORD";
    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    /**
     * decryptPassword takes this many leading bytes of the stored value as the IV, so it must
     * match the IV length the cipher gave encryptPassword.
     */
    private static final int GCM_IV_LENGTH = 12;

    /**
     * Guards creation of sInstance so that concurrent first calls to getInstance all get one
     * object.
     */
    private static final Object sLock = new Object();
    private static SessionManager sInstance;

    /**
     * Creates the instance on first use while holding sLock.
     */
    public static SessionManager getInstance()
    {
        synchronized (sLock)
        {
            if (sInstance == null)
                sInstance = new SessionManager();

            return sInstance;
        }
    }

    /**
     * The list is also the monitor that registration, removal and posting synchronize on.
     */
    private List<OnLoginStatusChangedListener> mLoginStatusChangedSubscribers;

    /**
     * Cached credentials, filled by loadCredentials or saveCredentials and set to null by logout;
     * isLoggedInLocal needs all three to be non-empty.
     */
    private String mUsername;
    private String mPassword;
    private MAccountInfo mAccountInfo;

    private SessionManager()
    {
        mLoginStatusChangedSubscribers = new ArrayList<>();
    }

    /**
     * Uses the locally stored session to fetch the
     * enrollment status from the server to ensure the
     * user is still logged in.
     */
    public void checkLoginStatus(final Context context, final Callback callback)
    {
        // Without a local session no request is sent, and the callback gets false with an empty
        // MApiResponse rather than null.
        if (isLoggedInLocal(context))
        {
            Request request = new Request.Builder()
                    .url(AppUtils.addBaseUrl(context.getString(R.string.base_url), context.getString(com.and.galrorix.R.string.route_fetch_enrollment_status)))
                    .post(OkHttpUtils.buildRequestBody(AppUtils.buildFetchEnrollmentStatusParams(context)))
                    .build();

            OkHttpUtils.getClient(context).newCall(request).enqueue(new MainThreadCallback()
            {
                @Override
                public void onSuccess(String result, int code)
                {
                    MApiResponse response = AppUtils.getApiResponseObjectFromResponse(result);
                    MEnrollmentInfo enrollmentInfo = getEnrollmentInfoObjectFromResponse(result);

                    // The session counts as valid only if the call succeeded and the status is not
                    // both a null membership tier and "Not Enrolled". For example, tier null with
                    // status "Enrolled" passes, but tier null with "Not Enrolled" fails. Unlike
                    // fetchEnrollmentInfo, a failure here neither stores nor clears anything.
                    if (response.isSuccessful() && !(enrollmentInfo.getMembershipTier() == null && enrollmentInfo.getStatus().equals("Not Enrolled")))
                    {
                        if (callback != null)
                            callback.result(true, null, response);
                    }
                    else if (callback != null)
                        callback.result(false, null, response);
                }

                @Override
                public void onFailure(String result, int code)
                {
                    MApiResponse response = AppUtils.getApiResponseObjectFromResponse(result);

                    if (callback != null)
                        callback.result(false, null, response);
                }

                @Override
                public void onException(IOException e)
                {
                    e.printStackTrace();

                    // An IOException gives the callback a null response, so callers must handle
                    // null as well as an unsuccessful MApiResponse.
                    if (callback != null)
                        callback.result(false, null, null);
                }
            });
        }
        else
        {
            if (callback != null)
                callback.result(false, null, new MApiResponse());
        }
    }

    /**
     * Signs in, makes sure the user is enrolled in loyalty, records a loyalty event, and only then
     * saves the credentials and notifies listeners. Any failure along that chain reports false and
     * calls logout, which wipes whatever session was stored before.
     */
    public void login(final Context context, final String username, final String password, final Callback callback)
    {
        // Empty input still clears the stored session and notifies listeners through logout, and
        // it sends no sign-in request.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password))
        {
            logout(context);

            if (callback != null)
                callback.result(false, null, new MApiResponse());

            return;
        }

        Request request = new Request.Builder()
                .url(AppUtils.addBaseUrl(context.getString(R.string.base_url), context.getString(com.and.galrorix.R.string.route_login)))
                .post(OkHttpUtils.buildRequestBody(AppUtils.buildSignInParams(context, username, password)))
                .build();

        OkHttpUtils.getClient(context).newCall(request).enqueue(new MainThreadCallback()
        {
            @Override
            public void onSuccess(String result, int code)
            {
                MApiResponse response = AppUtils.getApiResponseObjectFromResponse(result);

                if (response.isSuccessful())
                {
                    // The same response body is parsed a second time as the account info; this
                    // happens only after the generic response reports success.
                    final MAccountInfo accountInfo = GsonUtils.getGson().fromJson(result, MAccountInfo.class);

                    if (accountInfo.isEnrolledInLoyalty())
                    {
                        // The username is passed as the email parameter of the loyalty event.
                        recordLoyaltyEvent(context, username, new MainThreadCallback()
                        {
                            @Override
                            public void onSuccess(String result, int code)
                            {
                                MApiResponse loyaltyResponse = AppUtils.getApiResponseObjectFromResponse(result);

                                if (loyaltyResponse.isSuccessful())
                                {
                                    // Credentials are saved before listeners are notified, so a
                                    // listener that reads the singleton (getAccountInfo,
                                    // getUsername) sees the new session.
                                    saveCredentials(context, username, password, accountInfo);

                                    postLoginStatusEvent(new LoginStatusEvent(true, accountInfo));

                                    if (callback != null)
                                        callback.result(true, accountInfo, loyaltyResponse);
                                }
                                else if (loyaltyResponse.getMsgId(context).equals("ApiRecordEvtTypLmt"))
                                {
                                    saveCredentials(context, username, password, accountInfo);

                                    postLoginStatusEvent(new LoginStatusEvent(true, accountInfo));

                                    if (callback != null)
                                        callback.result(true, accountInfo, loyaltyResponse);
                                }
                                else
                                {
                                    // The callback hears about the failure before logout clears
                                    // the stored session and posts the logged-out event.
                                    if (callback != null)
                                        callback.result(false, null, loyaltyResponse);

                                    logout(context);
                                }
                            }

                            @Override
                            public void onFailure(String result, int code)
                            {
                                MApiResponse loyaltyResponse = AppUtils.getApiResponseObjectFromResponse(result);

                                if (callback != null)
                                    callback.result(false, null, loyaltyResponse);

                                logout(context);
                            }

                            @Override
                            public void onException(IOException e)
                            {
                                e.printStackTrace();

                                if (callback != null)
                                    callback.result(false, null, null);

                                logout(context);
                            }
                        });
                    }
                    else
                    {
                        // Not enrolled yet: enroll the user in loyalty, then record the loyalty event
                        Request request = new Request.Builder()
                                .url(AppUtils.addBaseUrl(context.getString(R.string.base_url), context.getString(com.and.galrorix.R.string.route_enroll_loyalty)))
                                .post(OkHttpUtils.buildRequestBody(AppUtils.buildEnrollLoyaltyParams(context)))
                                .build();

                        OkHttpUtils.getClient(context).newCall(request).enqueue(new MainThreadCallback()
                        {
                            @Override
                            public void onSuccess(String result, int code)
                            {
                                MApiResponse loyaltyResponse = AppUtils.getApiResponseObjectFromResponse(result);

                                if (loyaltyResponse.isSuccessful())
                                {
                                    // The flag is set so the account info that saveCredentials
                                    // stores shows the enrollment the server just accepted.
                                    accountInfo.setEnrolledInLoyalty(true);

                                    recordLoyaltyEvent(context, username, new MainThreadCallback()
                                    {
                                        @Override
                                        public void onSuccess(String result, int code)
                                        {
                                            MApiResponse loyaltyResponse = AppUtils.getApiResponseObjectFromResponse(result);

                                            // After a fresh enrollment only a fully successful
                                            // loyalty event counts; the message-id exception of
                                            // the other branch does not apply.
                                            if (loyaltyResponse.isSuccessful())
                                            {
                                                saveCredentials(context, username, password, accountInfo);

                                                postLoginStatusEvent(new LoginStatusEvent(true, accountInfo));

                                                if (callback != null)
                                                    callback.result(true, accountInfo, loyaltyResponse);
                                            }
                                            else
                                            {
                                                if (callback != null)
                                                    callback.result(false, null, loyaltyResponse);

                                                logout(context);
                                            }
                                        }

                                        @Override
                                        public void onFailure(String result, int code)
                                        {
                                            MApiResponse loyaltyResponse = AppUtils.getApiResponseObjectFromResponse(result);

                                            if (callback != null)
                                                callback.result(false, null, loyaltyResponse);

                                            logout(context);
                                        }

                                        @Override
                                        public void onException(IOException e)
                                        {
                                            e.printStackTrace();

                                            if (callback != null)
                                                callback.result(false, null, null);

                                            logout(context);
                                        }
                                    });
                                }
                                else
                                {
                                    if (callback != null)
                                        callback.result(false, null, loyaltyResponse);

                                    logout(context);
                                }
                            }

                            @Override
                            public void onFailure(String result, int code)
                            {
                                // Here the body is parsed only when there is a callback to receive
                                // it; logout runs in both cases.
                                if (callback != null)
                                {
                                    MApiResponse loyaltyResponse = AppUtils.getApiResponseObjectFromResponse(result);
                                    callback.result(false, null, loyaltyResponse);
                                }

                                logout(context);
                            }

                            @Override
                            public void onException(IOException e)
                            {
                                e.printStackTrace();

                                if (callback != null)
                                    callback.result(false, null, null);

                                logout(context);
                            }
                        });
                    }
                }
                else
                {
                    if (callback != null)
                        callback.result(false, null, response);

                    logout(context);
                }
            }

            @Override
            public void onFailure(String result, int code)
            {
                MApiResponse response = AppUtils.getApiResponseObjectFromResponse(result);

                if (callback != null)
                    callback.result(false, null, response);

                logout(context);
            }

            @Override
            public void onException(IOException e)
            {
                e.printStackTrace();

                if (callback != null)
                    callback.result(false, null, null);

                logout(context);
            }
        });
    }

    /**
     * Signs out without reporting the outcome of the server call.
     */
    public void logout(final Context context)
    {
        logout(context, null);
    }

    /**
     * Local state is cleared and the logged-out event is posted at once, before the logoff request
     * goes out. The device is therefore signed out even if the server call fails, and the
     * callback's success flag reflects only that server call.
     */
    public void logout(final Context context, final Callback callback)
    {
        SharedPreferences pref = context.getSharedPreferences(PREF_SESSION_MANAGER, Context.MODE_PRIVATE);
        // Clearing the file removes username, password and account info together; the Keystore key
        // stays and is reused by the next encryption.
        pref.edit().clear().apply();
        // Only the enrollment key is removed from the shared app file; its other entries stay.
        context.getSharedPreferences("com.galrorix.and.APP_PREFS", Context.MODE_PRIVATE).edit().remove(DATA_ENROLLMENT_INFO).apply();

        mUsername = null;
        mPassword = null;

        mAccountInfo = null;

        postLoginStatusEvent(new LoginStatusEvent(false, null));

        Request request = new Request.Builder()
                .url(AppUtils.addBaseUrl(context.getString(R.string.base_url), context.getString(com.and.galrorix.R.string.route_logoff)))
                .post(OkHttpUtils.buildRequestBody(AppUtils.buildLogoffParams(context)))
                .build();

        OkHttpUtils.getClient(context).newCall(request).enqueue(new MainThreadCallback()
        {
            @Override
            public void onSuccess(String result, int code)
            {
                if (callback != null)
                {
                    MApiResponse response = AppUtils.getApiResponseObjectFromResponse(result);
                    callback.result(true, null, response);
                }
            }

            @Override
            public void onFailure(String result, int code)
            {
                if (callback != null)
                {
                    MApiResponse response = AppUtils.getApiResponseObjectFromResponse(result);
                    callback.result(false, null, response);
                }
            }

            @Override
            public void onException(IOException e)
            {
                e.printStackTrace();

                if (callback != null)
                    callback.result(false, null, null);
            }
        });
    }

    /**
     * Creates an account, then records a loyalty event with the email. Only when both succeed is
     * the email saved as the username together with the password. It has no enrollment step, and
     * any failure calls logout.
     */
    public void createAccount(final Context context, final String email, final String firstName, final String lastName, final String password, final Callback callback)
    {
        Request request = new Request.Builder()
                .url(AppUtils.addBaseUrl(context.getString(R.string.base_url), context.getString(com.and.galrorix.R.string.route_create_account)))
                .post(OkHttpUtils.buildRequestBody(AppUtils.buildCreateAccountParams(context, email, firstName, lastName, password)))
                .build();

        OkHttpUtils.getClient(context).newCall(request).enqueue(new MainThreadCallback()
        {
            @Override
            public void onSuccess(String result, int code)
            {
                MApiResponse response = AppUtils.getApiResponseObjectFromResponse(result);

                // Parsed before the success check but used only on the success path.
                final MAccountInfo accountInfo = GsonUtils.getGson().fromJson(result, MAccountInfo.class);

                if (response.isSuccessful())
                {
                    recordLoyaltyEvent(context, email, new MainThreadCallback()
                    {
                        @Override
                        public void onSuccess(String result, int code)
                        {
                            MApiResponse loyaltyResponse = AppUtils.getApiResponseObjectFromResponse(result);

                            if (loyaltyResponse.isSuccessful())
                            {
                                saveCredentials(context, email, password, accountInfo);

                                postLoginStatusEvent(new LoginStatusEvent(true, accountInfo));

                                if (callback != null)
                                    callback.result(true, accountInfo, loyaltyResponse);
                            }
                            else
                            {
                                if (callback != null)
                                    callback.result(false, null, loyaltyResponse);

                                logout(context);
                            }
                        }

                        @Override
                        public void onFailure(String result, int code)
                        {
                            MApiResponse loyaltyResponse = AppUtils.getApiResponseObjectFromResponse(result);

                            if (callback != null)
                                callback.result(false, null, loyaltyResponse);

                            logout(context);
                        }

                        @Override
                        public void onException(IOException e)
                        {
                            e.printStackTrace();

                            if (callback != null)
                                callback.result(false, null, null);

                            logout(context);
                        }
                    });
                }
                else
                {
                    if (callback != null)
                        callback.result(false, null, response);

                    logout(context);
                }
            }

            @Override
            public void onFailure(String result, int code)
            {
                MApiResponse response = AppUtils.getApiResponseObjectFromResponse(result);

                if (callback != null)
                    callback.result(false, null, response);

                logout(context);
            }

            @Override
            public void onException(IOException e)
            {
                e.printStackTrace();

                if (callback != null)
                    callback.result(false, null, null);

                logout(context);
            }
        });
    }

    /**
     * Asks the server to reset the password; no stored or cached session state is touched. On
     * success the callback gets the account info parsed from the response body.
     */
    public void resetPassword(final Context context, final String username, final Callback callback)
    {
        Request request = new Request.Builder()
                .url(AppUtils.addBaseUrl(context.getString(R.string.base_url), context.getString(com.and.galrorix.R.string.route_password_reset)))
                .post(OkHttpUtils.buildRequestBody(AppUtils.buildResetPasswordParams(context, username)))
                .build();

        OkHttpUtils.getClient(context).newCall(request).enqueue(new MainThreadCallback()
        {
            @Override
            public void onSuccess(String result, int code)
            {
                MApiResponse response = AppUtils.getApiResponseObjectFromResponse(result);

                MAccountInfo accountInfo = GsonUtils.getGson().fromJson(result, MAccountInfo.class);

                if (response.isSuccessful())
                {
                    if (callback != null)
                        callback.result(true, accountInfo, response);
                }
                else
                {
                    if (callback != null)
                        callback.result(false, null, response);
                }
            }

            @Override
            public void onFailure(String result, int code)
            {
                MApiResponse response = AppUtils.getApiResponseObjectFromResponse(result);

                if (callback != null)
                    callback.result(false, null, response);
            }

            @Override
            public void onException(IOException e)
            {
                e.printStackTrace();

                if (callback != null)
                    callback.result(false, null, null);
            }
        });
    }

    /**
     * Goes through isLoggedInLocal so that after a process restart the cached account info is
     * first reloaded from preferences. It returns null unless all three credentials are present.
     */
    public MAccountInfo getAccountInfo(Context context)
    {
        if (isLoggedInLocal(context))
            return mAccountInfo;
        else
            return null;
    }

    /**
     * Simply checks to see whether or not
     * there is a username, password and account info saved
     * from possibly a successful login attempt.
     * The user could still have to re-enter the credentials
     * if this returns true if they were cleared on the server.
     *
     * @return true if there is username/password/account information saved, false otherwise
     */
    public boolean isLoggedInLocal(Context context)
    {
        // Reloads when any cached value is missing, for example all three being null after a
        // process restart. If preferences hold nothing, or the password cannot be decrypted, the
        // fields stay or become null and the check returns false.
        if (BBUtils.isEmpty(mAccountInfo) || BBUtils.isEmpty(mUsername) || BBUtils.isEmpty(mPassword))
            loadCredentials(context);

        return (!BBUtils.isEmpty(mAccountInfo) && !BBUtils.isEmpty(mUsername) && !BBUtils.isEmpty(mPassword));
    }

    /**
     * Overwrites all three fields from preferences, including any that were already set.
     */
    private void loadCredentials(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences(PREF_SESSION_MANAGER, Context.MODE_PRIVATE);
        mUsername = pref.getString(DATA_USERNAME, null);
        // A missing entry stays null, since decryptPassword passes null through.
        mPassword = decryptPassword(pref.getString(DATA_PASSWORD, null));
        // With no stored JSON Gson is given null and returns null, so the account info stays
        // empty.
        mAccountInfo = GsonUtils.getGson().fromJson(pref.getString(DATA_ACCOUNT_INFO, null), MAccountInfo.class);
    }

    /**
     * Writes only non-empty values to preferences, but always sets the cached fields to the
     * arguments as given.
     */
    private void saveCredentials(Context context, String username, String password, MAccountInfo accountInfo)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_SESSION_MANAGER, Context.MODE_PRIVATE).edit();

        if (!TextUtils.isEmpty(username))
            editor.putString(DATA_USERNAME, username);

        // If encryption fails, encryptPassword returns null, and putString with a null value
        // removes the key. No password is then stored, and the next load treats the session as
        // logged out.
        if (!TextUtils.isEmpty(password))
            editor.putString(DATA_PASSWORD, encryptPassword(password));

        if (!BBUtils.isEmpty(accountInfo))
        {
            editor.putString(DATA_ACCOUNT_INFO, GsonUtils.getGson().toJson(accountInfo));
        }

        // apply writes asynchronously; the cached fields are set right away, so isLoggedInLocal
        // does not have to wait for the disk.
        editor.apply();

        mUsername = username;
        mPassword = password;
        mAccountInfo = accountInfo;
    }

    /**
     * The password is kept for signing in again (see LaunchActivity), encrypted with an AES key
     * that the Android Keystore holds and never hands out. Devices before API 23 have no such
     * keys, and keep it as it is. Null when it cannot be encrypted, so nothing is kept.
     */
    private static String encryptPassword(String password)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return password;

        try
        {
            // init is given no IV, so the provider creates a fresh one, which getIV reads back.
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, getPasswordKey());
            byte[] iv = cipher.getIV();
            byte[] encrypted = cipher.doFinal(password.getBytes(StandardCharsets.UTF_8));

            // Stored layout is IV followed by ciphertext and a 16-byte tag. For example, an
            // 8-character ASCII password gives 12 + 8 + 16 = 36 bytes, which Base64 turns into 48
            // characters.
            byte[] stored = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, stored, 0, iv.length);
            System.arraycopy(encrypted, 0, stored, iv.length, encrypted.length);
            // NO_WRAP keeps the value on one line; decryptPassword must decode it with the same
            // flag.
            return Base64.encodeToString(stored, Base64.NO_WRAP);
        }
        catch (GeneralSecurityException | IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Null when the stored value cannot be decrypted (a password that an earlier version kept as
     * plain text, or one whose key is gone), so the user signs in again.
     */
    private static String decryptPassword(String stored)
    {
        // Before API 23 the stored value is the plain password and is returned as it is.
        if (stored == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return stored;

        try
        {
            // Malformed Base64 throws IllegalArgumentException, which is why that exception is
            // caught here too.
            byte[] bytes = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The first GCM_IV_LENGTH bytes are the IV and the tag is 128 bits, matching what
            // encryptPassword produced. A value shorter than the IV makes the GCMParameterSpec
            // constructor throw IllegalArgumentException.
            cipher.init(Cipher.DECRYPT_MODE, getPasswordKey(), new GCMParameterSpec(128, bytes, 0, GCM_IV_LENGTH));
            // The rest is ciphertext plus tag. A wrong key or altered bytes fail the tag check
            // with a GeneralSecurityException, so the method returns null.
            return new String(cipher.doFinal(bytes, GCM_IV_LENGTH, bytes.length - GCM_IV_LENGTH), StandardCharsets.UTF_8);
        }
        catch (GeneralSecurityException | IOException | IllegalArgumentException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the Keystore AES key under KEY_PASSWORD, or generates it there on first use. The GCM
     * block mode and no-padding settings must agree with the "AES/GCM/NoPadding" transformation,
     * or Cipher.init rejects the key.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private static SecretKey getPasswordKey() throws GeneralSecurityException, IOException
    {
        KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
        // The Android Keystore takes no stream or password, but it must be loaded before aliases
        // can be queried.
        keyStore.load(null);

        if (keyStore.containsAlias(KEY_PASSWORD))
            return (SecretKey) keyStore.getKey(KEY_PASSWORD, null);

        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);
        keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_PASSWORD, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        return keyGenerator.generateKey();
    }

    /**
     * Returns only the cached value without reloading it; after a restart it stays null until
     * isLoggedInLocal or a sign-in fills it.
     */
    public String getUsername()
    {
        return mUsername;
    }

    /**
     * Like getUsername, this is the cached plain-text password, or null when not loaded or not
     * decryptable.
     */
    public String getPassword()
    {
        return mPassword;
    }

    /**
     * Unlike checkLoginStatus, this method also caches the enrollment info on success. When the
     * server answers but the user does not count as enrolled, it signs the user out.
     */
    public void fetchEnrollmentInfo(final Context context, final EnrollmentCallback callback)
    {
        if (isLoggedInLocal(context))
        {
            Request request = new Request.Builder()
                    .url(AppUtils.addBaseUrl(context.getString(R.string.base_url), context.getString(com.and.galrorix.R.string.route_fetch_enrollment_status)))
                    .post(OkHttpUtils.buildRequestBody(AppUtils.buildFetchEnrollmentStatusParams(context)))
                    .build();

            OkHttpUtils.getClient(context).newCall(request).enqueue(new MainThreadCallback()
            {
                @Override
                public void onSuccess(String result, int code)
                {
                    if (context == null)
                        return;

                    MApiResponse response = AppUtils.getApiResponseObjectFromResponse(result);

                    MEnrollmentInfo enrollmentInfo = getEnrollmentInfoObjectFromResponse(result);

                    SharedPreferences pref = context.getSharedPreferences("com.galrorix.and.APP_PREFS", Context.MODE_PRIVATE);

                    // Same test as in checkLoginStatus: success, and not a null tier combined with
                    // "Not Enrolled".
                    if (response.isSuccessful() && !(enrollmentInfo.getMembershipTier() == null && enrollmentInfo.getStatus().equals("Not Enrolled")))
                    {
                        pref.edit().putString(DATA_ENROLLMENT_INFO, GsonUtils.getGson().toJson(enrollmentInfo)).apply();

                        if (callback != null)
                            callback.result(true, enrollmentInfo, response);
                    }
                    else
                    {
                        // Here logout runs before the callback, so the callback already sees a
                        // signed-out session.
                        logout(context);

                        if (callback != null)
                            callback.result(false, null, response);
                    }
                }

                // A failed or broken request leaves the session and the cached enrollment info
                // untouched; only a rejection in a successful response logs the user out.
                @Override
                public void onFailure(String result, int code)
                {
                    MApiResponse response = AppUtils.getApiResponseObjectFromResponse(result);

                    if (callback != null)
                        callback.result(false, null, response);
                }

                @Override
                public void onException(IOException e)
                {
                    e.printStackTrace();

                    if (callback != null)
                        callback.result(false, null, null);
                }
            });
        }
        else
        {
            if (callback != null)
                callback.result(false, null, new MApiResponse());
        }
    }

    /**
     * Reads the "enrollmentInfo" member of the response body; when that member is absent Gson gets
     * a null element and returns null.
     */
    private static MEnrollmentInfo getEnrollmentInfoObjectFromResponse(String result)
    {
        JsonObject obj = GsonUtils.getGson().fromJson(result, JsonObject.class);
        // An empty body gives no object (and an unsuccessful response, so this is not read).
        return obj == null ? null : GsonUtils.getGson().fromJson(obj.get("enrollmentInfo"), MEnrollmentInfo.class);
    }

    /**
     * Reads only what fetchEnrollmentInfo last cached; after logout the key is gone and this
     * returns null.
     */
    public MEnrollmentInfo getLocalEnrollmentInfo(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences("com.galrorix.and.APP_PREFS", Context.MODE_PRIVATE);

        if (pref.contains(DATA_ENROLLMENT_INFO))
            return GsonUtils.getGson().fromJson(pref.getString(DATA_ENROLLMENT_INFO, ""), MEnrollmentInfo.class);
        else
            return null;
    }

    /**
     * Only sends the request; the caller's callback receives the raw response and decides what
     * success means.
     */
    public void recordLoyaltyEvent(Context context, String email, MainThreadCallback callback)
    {
        Request request = new Request.Builder()
                .url(AppUtils.addBaseUrl(context.getString(R.string.base_url), context.getString(com.and.galrorix.R.string.route_record_loyalty_event)))
                .post(OkHttpUtils.buildRequestBody(AppUtils.buildRecordLoyaltyEvent(context, email)))
                .build();

        OkHttpUtils.getClient(context).newCall(request).enqueue(callback);
    }

    /**
     * Null and already registered listeners are ignored, so each listener is notified at most once
     * per event.
     */
    public void registerOnLoginStatusChangedListener(OnLoginStatusChangedListener listener)
    {
        synchronized (mLoginStatusChangedSubscribers)
        {
            if (listener != null && !mLoginStatusChangedSubscribers.contains(listener))
                mLoginStatusChangedSubscribers.add(listener);
        }
    }

    /**
     * Null or unregistered listeners are ignored.
     */
    public void deregisterOnLoginStatusChangedListener(OnLoginStatusChangedListener listener)
    {
        synchronized (mLoginStatusChangedSubscribers)
        {
            if (listener != null && mLoginStatusChangedSubscribers.contains(listener))
                mLoginStatusChangedSubscribers.remove(listener);
        }
    }

    /**
     * Listeners run on the calling thread while the list's lock is held, one after another in
     * registration order.
     */
    private void postLoginStatusEvent(LoginStatusEvent event)
    {
        synchronized (mLoginStatusChangedSubscribers)
        {
            for (OnLoginStatusChangedListener listener : mLoginStatusChangedSubscribers)
            {
                if (listener != null)
                    listener.onLoginStatusChanged(event);
            }
        }
    }

    /**
     * The account info is non-null only on successful sign-in, account creation or password reset;
     * the response is null when the request threw an IOException.
     */
    public interface Callback
    {
        void result(boolean success, MAccountInfo result, MApiResponse response);
    }

    /**
     * The enrollment info is non-null only when fetchEnrollmentInfo accepted it; the response is
     * null after an IOException.
     */
    public interface EnrollmentCallback
    {
        void result(boolean success, MEnrollmentInfo result, MApiResponse response);
    }

    /**
     * An inner, non-static class, so an instance needs an enclosing SessionManager. It carries the
     * account info on sign-in and null on logout.
     */
    public class LoginStatusEvent
    {
        public boolean isLoggedIn;
        public MAccountInfo accountInfo;

        public LoginStatusEvent(boolean isLoggedIn, MAccountInfo accountInfo)
        {
            this.isLoggedIn = isLoggedIn;
            this.accountInfo = accountInfo;
        }
    }

    /**
     * Registered through registerOnLoginStatusChangedListener and called by postLoginStatusEvent.
     */
    public interface OnLoginStatusChangedListener
    {
        void onLoginStatusChanged(LoginStatusEvent event);
    }
}
