package network.okhttp;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

/**
 * The app's one OkHttp client. It keeps the cookies that the servers set, so a session begun by
 * one call holds for the next ones, also after the app restarts.
 */
public final class OkHttpUtils {

    private static OkHttpClient sClient;

    private OkHttpUtils() {}

    public static synchronized OkHttpClient getClient(Context context) {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder().cookieJar(new PreferencesCookieJar(context.getApplicationContext())).build();
        }
        return sClient;
    }

    /**
     * A form-encoded body of the given fields, in the map's order.
     */
    public static RequestBody buildRequestBody(Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.add(param.getKey(), String.valueOf(param.getValue()));
        }
        return builder.build();
    }

    /**
     * Keeps each cookie in the app's own preferences, so that a session outlives the process as it
     * does on the server; a cookie is stored with the URL that it is read back against.
     */
    private static final class PreferencesCookieJar implements CookieJar {

        private static final String PREFS_COOKIES = "network.okhttp.COOKIES";

        private final SharedPreferences mPreferences;

        PreferencesCookieJar(Context context) {
            mPreferences = context.getSharedPreferences(PREFS_COOKIES, Context.MODE_PRIVATE);
        }

        @Override
        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            SharedPreferences.Editor editor = mPreferences.edit();
            for (Cookie cookie : cookies) {
                String key = (cookie.secure() ? "https://" : "http://") + cookie.domain() + cookie.path() + "#" + cookie.name();
                if (cookie.expiresAt() < System.currentTimeMillis()) {
                    editor.remove(key);
                } else {
                    editor.putString(key, cookie.toString());
                }
            }
            editor.apply();
        }

        @Override
        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> matching = new ArrayList<>();
            SharedPreferences.Editor editor = mPreferences.edit();
            for (Map.Entry<String, ?> kept : mPreferences.getAll().entrySet()) {
                Cookie cookie = Cookie.parse(HttpUrl.parse(kept.getKey()), (String) kept.getValue());
                if (cookie == null || cookie.expiresAt() < System.currentTimeMillis()) {
                    editor.remove(kept.getKey());
                } else if (cookie.matches(url)) {
                    matching.add(cookie);
                }
            }
            editor.apply();
            return matching;
        }
    }
}
