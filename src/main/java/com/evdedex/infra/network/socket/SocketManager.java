/*
 * Keeps one OkHttp WebSocket for each connection key and matches replies to requests. send
 * registers the request's handler under its id in the connection's pending map before writing the
 * frame; onMessage takes the handler out again by the reply's reqId and hands it the parsed data,
 * while messages without a reqId go to the general handler. When a socket ends, by disconnect, a
 * server close or a failure, closed() tells each handler still pending that its request is lost.
 * The shared maps and the volatile fields are read from OkHttp's listener threads as well as from
 * the callers' threads.
 */
package com.evdedex.infra.network.socket;

import com.evdedex.infra.SocketState;
import com.evdedex.infra.errors.ErrorCodes;
import com.evdedex.infra.log.AppLogger;
import com.evdedex.infra.utils.TlsConfigurer;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The SDK's sockets, one per connection key (the brand id). A request goes out on the socket of its
 * key; its reply comes back with the request's id (reqId) and is handed to the handler that the
 * request made, chosen by the reply's type. Messages without a reqId are pushes, handed to the
 * general handler.
 */
public class SocketManager {

    private static final String TAG = "SocketManager";
    /**
     * Created lazily by getInstance.
     */
    private static SocketManager instance;

    /** Told when the socket opens, and when it closes or fails (also when it never opened). */
    public interface SocketListener {
        void onOpen();

        void onClosed(String reason);
    }

    /**
     * Keyed by connection key; a key maps only to its latest Connection.
     */
    private final Map<String, Connection> sockets = new ConcurrentHashMap<>();
    private volatile GeneralResponseHandler generalHandler;

    public static synchronized SocketManager getInstance() {
        if (instance == null) {
            instance = new SocketManager();
        }
        return instance;
    }

    public void setGeneralHandler(GeneralResponseHandler handler) {
        generalHandler = handler;
    }

    /** Opens a socket for the key to the url, replacing one that the key had; the token goes in the authorization header. */
    public void connect(String key, String url, String token, SocketListener listener) {
        // Replacing a key first closes the old socket; the old listener is dropped beforehand, so
        // it gets no onClosed, while its pending handlers are told that their requests are lost.
        disconnect(key);
        okhttp3.Request.Builder request = new okhttp3.Request.Builder().url(url);
        if (token != null) {
            request.header("authorization", "bearer " + token);
        }
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        TlsConfigurer.configure(client);
        Connection connection = new Connection(key, listener);
        // Stored before the socket is built; until onOpen sets open, send treats the connection as
        // not open and loses its requests.
        sockets.put(key, connection);
        AppLogger.INSTANCE.debug(TAG, "Opening socket " + key + " to " + url);
        connection.webSocket = client.build().newWebSocket(request.build(), connection);
    }

    public boolean isOpen(String key) {
        // A null key is never open.
        Connection connection = key == null ? null : sockets.get(key);
        return connection != null && connection.open;
    }

    /** OPEN while a socket is open. */
    public SocketState getState() {
        // Any open socket counts; with none open, or no sockets at all, the state is CLOSE.
        for (Connection connection : sockets.values()) {
            if (connection.open) {
                return SocketState.OPEN;
            }
        }
        return SocketState.CLOSE;
    }

    /** Closes the key's socket; requests still waiting for their reply are lost. */
    public void disconnect(String key) {
        Connection connection = sockets.remove(key);
        if (connection != null) {
            // Cleared before closing so the listener gets no onClosed for a close that the client
            // asked for; if onEnd still runs, it finds the listener null.
            connection.listener = null;
            // 1000 is the WebSocket code for a normal closure.
            connection.webSocket.close(1000, "closed by the client");
            connection.closed();
        }
    }

    public void send(Request request) {
        Connection connection = connectionFor(request.getType());
        ResponseHandler handler = request.createResponseHandler();
        if (handler != null) {
            // Set even when the request is then lost, so the handler's getName can use the
            // request's name.
            handler.request = request;
        }
        // Without an open socket nothing is sent, and the handler hears onRequestLost at once.
        if (connection == null || !connection.open) {
            AppLogger.INSTANCE.warning(TAG, "No open socket for " + request.getName() + " (" + request.getType() + ")");
            if (handler != null) {
                handler.onRequestLost();
            }
            return;
        }
        if (handler != null) {
            // Registered before sending so that a quick reply finds its handler.
            connection.pending.put(request.getRequestId(), handler);
        }
        String body = request.buildBody();
        AppLogger.INSTANCE.debug(TAG, "Sending " + request.getName() + ": " + body);
        connection.webSocket.send(body);
    }

    private Connection connectionFor(String key) {
        if (key != null) {
            return sockets.get(key);
        }
        // A null key picks the only socket; with none or several there is no connection, and the
        // request is lost.
        return sockets.size() == 1 ? sockets.values().iterator().next() : null;
    }

    @SuppressWarnings("unchecked")
    private void onMessage(Connection connection, String text) {
        try {
            JSONObject message = new JSONObject(text);
            String type = message.optString("type");
            if (message.has("reqId")) {
                // Removed on the first reply, so each request gets one reply; a later reply with
                // the same reqId finds no handler and is logged.
                ResponseHandler handler = connection.pending.remove(message.getLong("reqId"));
                // forType can swap in another handler for the reply's type, or refuse the reply by
                // returning null.
                handler = handler == null ? null : handler.forType(type);
                if (handler == null) {
                    AppLogger.INSTANCE.warning(TAG, "No handler for reply " + type + " to " + message.get("reqId"));
                    return;
                }
                Object data = handler.parse(message);
                // A parse that returns null is dropped without calling the handler.
                if (data != null) {
                    handler.handleResponse(data);
                }
            } else if (generalHandler == null || !generalHandler.onMessage(type, message)) {
                AppLogger.INSTANCE.warning(TAG, "No handler for message " + type);
            }
        } catch (Exception e) {
            // Any exception, from bad JSON or from a handler itself, is logged and the message is
            // dropped, while the socket stays up.
            AppLogger.INSTANCE.errorThrowable(TAG, ErrorCodes.ERR_000000BC, "Failed to handle message " + text, e);
        }
    }

    private final class Connection extends WebSocketListener {
        final String key;
        final Map<Long, ResponseHandler> pending = new ConcurrentHashMap<>();
        volatile SocketListener listener;
        volatile WebSocket webSocket;
        volatile boolean open;

        Connection(String key, SocketListener listener) {
            this.key = key;
            this.listener = listener;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            open = true;
            AppLogger.INSTANCE.debug(TAG, "Socket " + key + " open");
            SocketListener socketListener = listener;
            if (socketListener != null) {
                socketListener.onOpen();
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            SocketManager.this.onMessage(this, text);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // The server has started closing: the close is answered with 1000, and the connection
            // is treated as ended at once.
            webSocket.close(1000, null);
            onEnd("closed by the server: " + code + " " + reason);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            onEnd("failed: " + t);
        }

        private void onEnd(String reason) {
            AppLogger.INSTANCE.debug(TAG, "Socket " + key + " " + reason);
            // The two-argument remove drops the entry only while it still maps to this connection,
            // so a newer connection that connect put under the same key stays.
            sockets.remove(key, this);
            closed();
            SocketListener socketListener = listener;
            // Taken and cleared so that onClosed is called at most once, even if both onClosing
            // and onFailure arrive.
            listener = null;
            if (socketListener != null) {
                socketListener.onClosed(reason);
            }
        }

        void closed() {
            open = false;
            // Each handler removed here is told once; one that onMessage took first makes remove
            // return null and is skipped.
            for (Long id : pending.keySet()) {
                ResponseHandler handler = pending.remove(id);
                if (handler != null) {
                    handler.onRequestLost();
                }
            }
        }
    }
}
