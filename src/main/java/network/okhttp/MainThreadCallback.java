package network.okhttp;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * An OkHttp callback that reads the body as a string and reports on the main thread: onSuccess for
 * a 2xx status, onFailure for any other status, onException when no response came. A call that
 * was cancelled reports nothing.
 */
public abstract class MainThreadCallback implements Callback {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public abstract void onSuccess(String body, int statusCode);

    public abstract void onFailure(String errorBody, int errorCode);

    public abstract void onException(IOException e);

    @Override
    public final void onFailure(Call call, final IOException e) {
        if (call.isCanceled()) return;
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                onException(e);
            }
        });
    }

    @Override
    public final void onResponse(Call call, Response response) {
        final int code = response.code();
        final boolean successful = response.isSuccessful();
        final String body;
        try {
            body = response.body() == null ? "" : response.body().string();
        } catch (IOException e) {
            onFailure(call, e);
            return;
        } finally {
            response.close();
        }
        if (call.isCanceled()) return;
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (successful) {
                    onSuccess(body, code);
                } else {
                    onFailure(body, code);
                }
            }
        });
    }
}
