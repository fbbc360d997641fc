/*
 * Queues HttpRequest objects on the Scheduler, then turns each into an OkHttp Request and sends it
 * asynchronously on a client built just for that call. Any interceptor list stored by
 * addInterceptors is static and shared: every client built after it is set gets those
 * interceptors. Each client takes the request's timeout for connect, write and read, follows
 * redirects, gets TLS setup from TlsConfigurer, and gets a certificate pinner for the URL host
 * made from the keys that pass PinningKeyValidator. The OkHttp callback sends the outcome back to
 * the HttpRequest's onFailure or onResponse, which then reach the caller's callback.
 * RequestFactory maps the method, headers and HttpRequestBody into the OkHttp Request.
 */
package com.evdedex.infra.network.http;

import android.text.TextUtils;
import android.util.Pair;

import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.network.http.body.HttpRequestBody;
import com.evdedex.infra.network.http.request.HttpRequest;
import com.evdedex.infra.utils.PinningKeyValidator;
import com.evdedex.infra.utils.Scheduler;
import com.evdedex.infra.utils.TlsConfigurer;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CertificatePinner;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpHandler {

    private static final String TAG = "HttpHandler";

    /**
     * Null until addInterceptors stores a non-empty list; each execute reads it at build time, so
     * only clients built after that call carry the interceptors.
     */
    private static List<Interceptor> interceptors;

    /**
     * Call this to send an http request to the http stack
     */
    public static void send(final HttpRequest httpRequest, long delayMs) {
        // Nothing is built or checked here; the OkHttp call is only made when the scheduled
        // runnable runs execute(httpRequest).
        Scheduler.schedule(createRunnable(httpRequest), delayMs);
    }

    public static void send(final HttpRequest httpRequest) {
        send(httpRequest, 0);
    }

    /**
     * Despite its name this overload only forwards to send, so the request is scheduled after
     * delayMs rather than run at once like execute(HttpRequest).
     */
    public static void execute(final HttpRequest httpRequest, int delayMs) {
        send(httpRequest, delayMs);
    }

    public static void addInterceptors(List<Interceptor> interceptors) {
        // A null or empty list is ignored and the previous list stays; a non-empty list replaces
        // the previous one rather than adding to it.
        if (interceptors != null && !interceptors.isEmpty()) {
            AppLogger.INSTANCE.debug(TAG, "addInterceptors: adding interceptors to this HttpHandler");
            HttpHandler.interceptors = interceptors;
        }
    }

    private static Runnable createRunnable(final HttpRequest httpRequest) {
        return () -> execute(httpRequest);
    }

    /**
     * A new client is built for every request, so one request's timeout and pins never carry over
     * to another call.
     * Public for the callers that send at once from their own thread; the call runs on OkHttp's.
     */
    public static void execute(HttpRequest httpRequest) {
        // Built first so the URL host is available for logging and pinning; OkHttp's
        // Request.Builder.url throws on a malformed URL, so such a request fails here before any
        // client exists.
        Request request = RequestFactory.create(httpRequest);
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        TlsConfigurer.configure(clientBuilder);
        // One value in milliseconds is used for all three phases, so the HttpRequest default of
        // 30000 gives 30 seconds each.
        clientBuilder.connectTimeout(httpRequest.getTimeout(), TimeUnit.MILLISECONDS);
        clientBuilder.writeTimeout(httpRequest.getTimeout(), TimeUnit.MILLISECONDS);
        clientBuilder.readTimeout(httpRequest.getTimeout(), TimeUnit.MILLISECONDS);
        clientBuilder.followRedirects(true);

        //Add interceptors to the client builder
        if (interceptors != null) {
            // Added as application interceptors in list order, so they run in that order around
            // every call from this client.
            for (Interceptor interceptor : interceptors) {
                clientBuilder.addInterceptor(interceptor);
            }
        }

        AppLogger.INSTANCE.info(TAG, "URL: " + request.url().host());
        // Certificate pinning custom manager
        if (httpRequest.getPinningKeys() != null) {
            CertificatePinner.Builder certBuilder = new CertificatePinner.Builder();
            for (String key : httpRequest.getPinningKeys()) {
                AppLogger.INSTANCE.debug(TAG, "Pinning Key: " + AppLogger.INSTANCE.mask(key));
                // Keys that fail validation are dropped with only the debug line above; if every
                // key fails, the host gets no pins.
                if (PinningKeyValidator.isValid(key)) {
                    // .add require the second parameter in the following form: sha256/AAAAAA..AA
                    certBuilder.add(request.url().host(), key);
                }
            }
            clientBuilder.certificatePinner(certBuilder.build());
        }

        OkHttpClient client = clientBuilder.build();

        AppLogger.INSTANCE.debug(TAG, "Sending http request: " + request.url() +
                ((httpRequest.getPinningKeys() != null)
                        ? "with Pinning Keys " + AppLogger.INSTANCE.mask(TextUtils.join(",", httpRequest.getPinningKeys()))
                        : " with no Pinning Keys"));
        // enqueue returns at once; OkHttp later calls exactly one of the two methods below.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AppLogger.INSTANCE.warningThrowable(TAG, "onFailure ", e);
                // Only transport-level problems arrive here as IOException, such as a timeout, a
                // refused connection or a pin mismatch; an HTTP error status goes to onResponse
                // instead.
                httpRequest.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                AppLogger.INSTANCE.info(TAG, "onResponse from URL: " + response.request().url());
                // Every HTTP status lands here; HttpRequest.onResponse decides success with
                // response.isSuccessful() and reads the body itself.
                httpRequest.onResponse(response);
            }
        });
    }

    /**
     * Stateless helper; it only converts an HttpRequest into an OkHttp Request and has no effect
     * on sending.
     */
    private static class RequestFactory {

        /**
         * Creates an okhttp3.Request from the given {@link HttpRequest} instance
         */
        public static Request create(HttpRequest httpRequest) {

            // Builds a Request Builder from the original request
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(httpRequest.getUrl());

            // All four Method values are handled: POST and PUT carry a body from createBody, while
            // HEAD and GET carry none.
            switch (httpRequest.getMethod()) {
                case POST:
                    requestBuilder.post(createBody(httpRequest));
                    break;

                case PUT:
                    requestBuilder.put(createBody(httpRequest));
                    break;

                case HEAD:
                    requestBuilder.head();
                    break;

                case GET:
                    requestBuilder.get();
                    break;
            }

            // HttpRequest's constructor always seeds a User-Agent entry, so for the request types
            // shown the list holds at least that entry.
            if (!httpRequest.getHeaders().isEmpty()) {
                for (Pair<String, String> header : httpRequest.getHeaders()) {
                    AppLogger.INSTANCE.debug(TAG, "header.first " + header.first + " header.second " + AppLogger.INSTANCE.mask(header.second));
                    // addHeader, not header, so repeated names are sent as separate lines;
                    // User-Agent appears once because HttpRequest.addHeader overwrites its slot.
                    requestBuilder.addHeader(header.first, header.second);
                }
            }

            // Builds a Request instance from the Request Builder
            return requestBuilder.build();
        }

        /**
         * The cast is chosen by isString(): StringBody subclasses return a String from getContent
         * and BinaryBody returns a byte[]; with no body, an empty byte array is used.
         */
        private static RequestBody createBody(HttpRequest httpRequest) {
            RequestBody requestBody;
            HttpRequestBody body = httpRequest.getBody();
            if (body != null) {
                // copy the original http body to the new body instance
                MediaType mediaType = MediaType.parse(body.getContentType());
                if (body.isString()) {
                    requestBody = RequestBody.create(mediaType, (String) body.getContent());
                } else {
                    requestBody = RequestBody.create(mediaType, (byte[]) body.getContent());
                }
            } else {
                // OkHttp refuses POST and PUT without a body, so an empty one with no media type
                // is used when the request has none.
                requestBody = RequestBody.create(null, new byte[]{});
            }
            return requestBody;
        }
    }
}
