package network.okhttp;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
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
 * one call holds for the next ones.
 */
public final class OkHttpUtils {

    private static OkHttpClient sClient;

    private OkHttpUtils() {}

    public static synchronized OkHttpClient getClient(Context context) {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder().cookieJar(new MemoryCookieJar()).build();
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

    private static final class MemoryCookieJar implements CookieJar {

        private final List<Cookie> mCookies = new ArrayList<>();

        @Override
        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            for (Cookie cookie : cookies) {
                for (Iterator<Cookie> it = mCookies.iterator(); it.hasNext(); ) {
                    Cookie kept = it.next();
                    if (kept.name().equals(cookie.name()) && kept.domain().equals(cookie.domain())
                            && kept.path().equals(cookie.path())) {
                        it.remove();
                    }
                }
                mCookies.add(cookie);
            }
        }

        @Override
        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> matching = new ArrayList<>();
            for (Iterator<Cookie> it = mCookies.iterator(); it.hasNext(); ) {
                Cookie cookie = it.next();
                if (cookie.expiresAt() < System.currentTimeMillis()) {
                    it.remove();
                } else if (cookie.matches(url)) {
                    matching.add(cookie);
                }
            }
            return matching;
        }
    }
}
