package network.okhttp;

import android.content.Context;
import android.os.Looper;

import com.and.galrorix.R;
import com.galrorix.and.AppTestSupport;
import com.galrorix.and.model.account.MApiResponse;
import com.galrorix.and.util.AppUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Map;

import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainThreadCallbackTest {

    @Rule
    public ExternalResource server = AppTestSupport.localServer();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aSignedRequestSucceedsAndAnAlteredOneFailsOnTheMainThread() {
        String login = AppUtils.addBaseUrl(context.getString(R.string.base_url), context.getString(R.string.route_login));
        Map<String, String> params = AppUtils.buildSignInParams(context, "enrolled@example.com", "Ribeye123");

        Outcome signed = send(new Request.Builder().url(login).post(OkHttpUtils.buildRequestBody(params)).build());
        assertEquals("success", signed.kind);
        assertEquals(200, signed.code);
        assertTrue(AppUtils.getApiResponseObjectFromResponse(signed.body).isSuccessful());
        assertTrue(signed.onMainThread);

        params.put("password", "Sirloin123");
        Outcome altered = send(new Request.Builder().url(login).post(OkHttpUtils.buildRequestBody(params)).build());
        assertEquals("failure", altered.kind);
        assertEquals(403, altered.code);
        MApiResponse response = AppUtils.getApiResponseObjectFromResponse(altered.body);
        assertFalse(response.isSuccessful());
        assertEquals("InvalidSignature", response.getMsgId(context));
        assertTrue(altered.onMainThread);
    }

    @Test
    public void noConnectionIsAnExceptionOnTheMainThread() {
        Outcome outcome = send(new Request.Builder().url("http://localhost:1/").build());
        assertEquals("exception", outcome.kind);
        assertTrue(outcome.onMainThread);
    }

    private Outcome send(Request request) {
        Outcome outcome = new Outcome();
        OkHttpUtils.getClient(context).newCall(request).enqueue(outcome);
        AppTestSupport.runUntil(() -> outcome.kind != null);
        return outcome;
    }

    private static final class Outcome extends MainThreadCallback {
        String kind;
        String body;
        int code;
        boolean onMainThread;

        @Override
        public void onSuccess(String body, int statusCode) {
            record("success", body, statusCode);
        }

        @Override
        public void onFailure(String errorBody, int errorCode) {
            record("failure", errorBody, errorCode);
        }

        @Override
        public void onException(IOException e) {
            record("exception", null, 0);
        }

        private void record(String kind, String body, int code) {
            this.body = body;
            this.code = code;
            this.onMainThread = Looper.myLooper() == Looper.getMainLooper();
            this.kind = kind;
        }
    }
}
