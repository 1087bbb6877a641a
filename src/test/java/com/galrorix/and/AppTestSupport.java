package com.galrorix.and;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.security.keystore.StandInKeyStore;

import com.and.galrorix.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.galrorix.and.util.AppUtils;
import com.galrorix.and.util.SessionManager;
import com.google.android.gms.common.StandInLocationService;
import com.google.android.gms.maps.internal.StandInMapRenderer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import network.okhttp.OkHttpUtils;
import okhttp3.Request;
import stubserver.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the local server, fresh for each test, and the host's part of running the
 * app (the main looper while the app works, the activities that it starts).
 */
public final class AppTestSupport {

    private AppTestSupport() {}

    /**
     * The local server on port 80, where the app's settings point, started anew for each test; and
     * the stand-ins for the map renderer and the location service that Play services would bring
     * and for the device's keystore.
     */
    public static ExternalResource localServer() {
        return new ExternalResource() {
            private StubServer server;

            @Override
            protected void before() throws ReflectiveOperationException {
                StandInMapRenderer.install();
                StandInLocationService.install(RuntimeEnvironment.getApplication(), shadowOf(RuntimeEnvironment.getApplication().getPackageManager())::installPackage);
                StandInKeyStore.install();
                server = StubServer.start(80);
            }

            @Override
            protected void after() {
                server.stop();
                forgetSingletons();
            }
        };
    }

    /**
     * Drops the singletons that a new process would not have: Glide's (an image load still running
     * when a test ends never completes, as the test's looper is gone, and a later load of the same
     * image would wait on it; the application's request manager holds it too), the session and
     * the HTTP client (its cookies are kept, as on a device).
     */
    public static void forgetSingletons() {
        try {
            Method tearDown = Glide.class.getDeclaredMethod("tearDown");
            tearDown.setAccessible(true);
            tearDown.invoke(null);
            forget(RequestManagerRetriever.class, RequestManagerRetriever.get(), "applicationManager");
            forget(SessionManager.class, null, "sInstance");
            forget(OkHttpUtils.class, null, "sClient");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Makes the app's HTTP requests whose path ends so time out, as on a network that does not answer. */
    public static void failRequestsTo(String pathEnd) {
        try {
            Field client = OkHttpUtils.class.getDeclaredField("sClient");
            client.setAccessible(true);
            client.set(null, OkHttpUtils.getClient(RuntimeEnvironment.getApplication()).newBuilder().addInterceptor(chain -> {
                if (chain.request().url().encodedPath().endsWith(pathEnd)) {
                    throw new SocketTimeoutException("timeout");
                }
                return chain.proceed(chain.request());
            }).build());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void forget(Class<?> type, Object owner, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, null);
    }

    /** Runs the main looper, in app time and real time (for the network), until the condition holds (30 s at most; Robolectric's geocoder takes 15 s to find nothing). */
    public static void runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("the app did not get there in time");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start another, and starts that one as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T nextActivity(Activity activity, Class<T> expected) {
        final Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertNotNull(next[0].getComponent());
        if (!next[0].getComponent().getClassName().equals(expected.getName())) {
            fail("started " + next[0].getComponent().getClassName() + ", not " + expected.getName());
        }
        return Robolectric.buildActivity(expected, next[0]).setup().get();
    }

    /** Signs in through the app's SessionManager, as the sign-in screens do; true when the server took the password. */
    public static boolean signIn(String email, String password) {
        final boolean[] result = {false, false};
        SessionManager.getInstance().login(RuntimeEnvironment.getApplication(), email, password, (success, info, response) -> {
            result[0] = true;
            result[1] = success;
        });
        runUntil(() -> result[0]);
        return result[1];
    }

    /** Ends the session on the server only, as its expiry would; the app keeps its saved sign-in. */
    public static void endServerSession() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        Request logoff = new Request.Builder()
                .url(AppUtils.addBaseUrl(context.getString(R.string.base_url), context.getString(R.string.route_logoff)))
                .post(OkHttpUtils.buildRequestBody(AppUtils.buildLogoffParams(context)))
                .build();
        OkHttpUtils.getClient(context).newCall(logoff).execute().close();
    }
}
