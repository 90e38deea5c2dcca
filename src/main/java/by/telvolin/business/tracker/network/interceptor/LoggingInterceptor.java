/*
 * OkHttp interceptor that logs each call at verbose level under the OkHttp tag. It logs the URL
 * and headers, logs the request body for non-GET calls, forwards the request, and then logs the
 * elapsed time and the response body. Any body that parses as a JSON object is printed with
 * four-space indentation. Because a response body can only be read once, it is read into a string
 * and replaced with a copy that keeps the same content type, so later consumers still get the
 * content.
 */
package by.telvolin.business.tracker.network.interceptor;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

public class LoggingInterceptor implements Interceptor {

    private static final String TAG = "OkHttp";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // Start time in nanoseconds, used for the elapsed time logged after the response arrives.
        // That value is divided by 1e6 for milliseconds, so 2,500,000 ns logs as 2.5ms.
        long t1 = System.nanoTime();
        Log.v(TAG, String.format("--> SENDING REQUEST %s \n%s\n", request.url(), request.headers()));
        if (request.body() != null) {
            Log.v(TAG, String.format("--> CONTENT SIZE %s", request.body().contentLength()));
        }
        // Only non-GET requests have their body logged. A non-GET request with no body writes
        // nothing, so an empty string is logged.
        if (!request.method().equals("GET")) {
            Buffer buffer = new Buffer();
            if (request.body() != null) {
                request.body().writeTo(buffer);
            }
            String reqBody = buffer.readUtf8();
            try {
                Log.v(TAG, new JSONObject(reqBody).toString(4));
            } catch (JSONException ex) {
                Log.v(TAG, reqBody);
            }

            // The body was consumed for logging, so it is rebuilt from the read content
            if (request.body() != null) {
                request = request.newBuilder().method(request.method(), RequestBody.create(request.body().contentType(), reqBody)).build();
            }
        } else {
            // GET requests are rebuilt through the builder as a plain GET, with no body handling.
            request = request.newBuilder().get().build();
        }
        Response response = chain.proceed(request);
        long t2 = System.nanoTime();

        Log.v(TAG, String.format("<-- RECEIVED RESPONSE FOR %s in %.1fms%n", response.request().url(), (t2 - t1) / 1e6d));

        MediaType contentType = response.body().contentType();
        // string() pulls the whole response body into memory, so the original body is consumed
        // here.
        String body = response.body().string();
        try {
            Log.v(TAG, new JSONObject(body).toString(4));
        } catch (JSONException e) {
            // A response body that is not a JSON object is not logged; only the parse exception's
            // stack trace is printed.
            e.printStackTrace();
        }
        ResponseBody wrappedBody = ResponseBody.create(contentType, body);
        return response.newBuilder().body(wrappedBody).build();
    }

}
