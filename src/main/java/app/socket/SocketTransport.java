/*
 * Builds a socket with IO.socket and coordinates it across three threads: socket callbacks, a
 * worker HandlerThread that sends outgoing requests, and the main looper, where every result and
 * event is delivered. Outgoing calls enter through emit and are wrapped in a request payload.
 * handleEmitResponse then sorts each acknowledgement into a call to AckCallback onError or onResponse. Incoming
 * named events are wrapped again by onEvent and dispatched to SocketListener callbacks on the main
 * thread. Connection callbacks update connected, which sendEmit checks before it sends.
 */
package app.socket;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;

import live.videosdk.rtc.android.lib.LeaveReason;

import org.json.JSONException;
import org.json.JSONObject;

import rtc.meeting.SdkContext;

import timber.log.Timber;

import app.events.RoomListener;

/**
 * Handles all socket transport related events.
 */
public class SocketTransport {
    public final Socket socket;
    public SocketListener listener;
    public final Handler mainHandler;
    public final Handler workerHandler;

    /**
     * Only connection callbacks change this flag: true after connectionSuccess, false after
     * connect_error or reconnect_failed; sendEmit refuses to send while it is false.
     */
    public boolean connected = false;

    public SocketTransport(String socketUrl, SocketListener listener, String meetingId) {
        this.listener = listener;

        try {
            IO.Options opts = new IO.Options();
            opts.transports = new String[]{"websocket"};
            opts.reconnection = true;
            opts.reconnectionAttempts = 7;
            opts.reconnectionDelay = 5000;
            // A null or blank meetingId, or the literal text null, falls back to the bare value;
            // meetingId m1 gives /m1/socket.io.
            if(meetingId != null && !meetingId.isEmpty() && !meetingId.equals("null")) {
                opts.path = "/" + meetingId + "/socket.io";
            } else {
                opts.path = "/socket.io";
            }

            this.socket = IO.socket(socketUrl, opts);
            registerHandlers();

        } catch (Exception e) {
            // socket is final, so a failure while building it must be rethrown rather than leave
            // the field unassigned.
            throw new RuntimeException(e);
        }
        mainHandler = new Handler(Looper.getMainLooper());

        HandlerThread workerThread = new HandlerThread("SocketWorker");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());

        SdkContext.addRoomListener(roomListener);
        // Connecting comes last, after both handlers exist, because event callbacks and emit post
        // to them.
        connect(listener);
    }

    // Tears the socket down and tells the listener when the room callback fires.
    public final RoomListener roomListener = new RoomListener() {

        // Field initializers run before the constructor body, so this listener already exists when
        // SdkContext.addRoomListener receives it.
        @Override
        public void onLeaving() {
            if(socket != null) {
                socket.off();
                socket.close();
            }
            listener.onDisconnected();
        }
    };
    /**
     * SocketListener interface for handling callbacks.
     */
    public interface SocketListener {
        void onReady();
        void onError(String msg);
        void onEvent(String event, Ack ack);


        /**
         * Used for statsData: the result given to the EmitCallback is sent back as that event's
         * acknowledgement.
         */
        void onEmit(String event, EmitCallback callback);

        void onClose(Ack ack, String message);
        void onReconnectError();
        void onMessage(String data);
        void onDisconnected();
    }

    /**
     * EmitCallback interface for handling emit result/failure.
     */
    public interface EmitCallback {
        void onResult(JSONObject result);
        void onFailure(Exception e);
    }

    /**
     * Callback for handling Socket.IO emit acknowledgements.
     */
    public interface AckCallback {
        /**
         * SocketTransport always passes a single String message here.
         */
        void onError(Object... errors);
        /**
         * Receives the response data object, or no arguments when the reply had no data object.
         */
        void onResponse(Object... response);
    }

    /**
     * Functional interface for handling socket events.
     */
    public interface EventHandler {
        void handle(String data, Ack ack);
    }

    public void connect(SocketListener listener) {
        Timber.d("connect()");
        this.listener = listener;
        // Replaces the stored listener before connecting, so all later callbacks go to the one
        // passed here.
        socket.connect();
    }

    // ─── connection ───────────────────────────────────────────

    public static void onOpen(Object[] args) {}
    /**
     * These are registered for open, reconnect and reconnect_attempt but are empty; connection
     * state changes only through connectionSuccess, connect_error and reconnect_failed.
     */
    public static void onReconnect(Object[] args) {}
    public static void onReconnectAttempt(Object[] args) {}

    public final void onReconnectFailedEvent(Object[] args) {
        onReconnectFailed();
    }

    public final void onConnected(Object[] args) {
        onConnectionSuccess();
    }

    public final void onConnectError(Object[] args) {
        connected = false;

        // When socket.io().isReconnecting() is true, onReconnectError is called at once on this callback
        // thread, before the error itself is posted to the main thread.
        if(socket.io().isReconnecting()) {
            listener.onReconnectError();
        }
        String error = extractError(args);
        mainHandler.post(() -> notifyError(error));
    }

    /**
     * An Exception yields its message rather than its toString; with no arguments a fixed text is
     * returned.
     */
    public final String extractError(Object[] args) {
        if (args != null && args.length > 0) {
            Object arg = args[0];
            return (arg instanceof Exception)
                    ? ((Exception)arg).getMessage()
                    : arg.toString();
        }
        return "Unknown connection error";
    }

    public final void onConnectionSuccess() {
        connected = true;
        mainHandler.post(this::notifyConnected);
    }

    public final void onReconnectFailed() {
        connected = false;
        mainHandler.post(this::notifyReconnectExhausted);
    }

    // ─── request/response ──────────────────────────────────────

    public void emit(String method, JSONObject data, AckCallback callback) {
        // The send happens on the worker thread, so emit returns at once and the callback runs
        // later on the main thread.
        workerHandler.post(() -> sendEmit(callback, method, data));
    }

    public final void sendEmit(AckCallback callback, String method, JSONObject data) {
        // Both guards fail at once with a message; a request made while disconnected is not queued
        // or retried here.
        if (socket == null) {
            mainHandler.post(() -> notifySocketNull(callback));
            return;
        }
        if (!connected) {
            mainHandler.post(() -> notifyNotConnected(callback));
            return;
        }
        try {
            // The socket event is always named request, and its payload holds method, request set
            // to true, and the caller's data under data.
            JSONObject eventPayload = new JSONObject();
            eventPayload.put("method", method);
            eventPayload.put("request", true);
            eventPayload.put("data", data);

            socket.emit("request", eventPayload, (Ack) args -> {
                handleEmitResponse(callback, args);
            });

        } catch (Exception e) {
            mainHandler.post(() -> notifyEmitError(callback, e));
        }
    }

    public static void notifySocketNull(AckCallback callback) {
        callback.onError("Socket is null");
    }

    public static void notifyNotConnected(AckCallback callback) {
        callback.onError("Socket not connected - attempting reconnection");
    }

    public static void notifyEmitError(AckCallback callback, Exception e) {
        callback.onError("Error during emit: " + e.getMessage());
    }

    /**
     * The first ack argument is sorted into one outcome. If data.status is error, a gets "Error
     * code: message", defaulting to code 0 and "Something went wrong". Status ok or any other
     * status gives b with the data object, and no data object gives b with no arguments. Input
     * that cannot be parsed, including a null first argument, gives "Invalid response format". No
     * arguments at all gives "No response data".
     */
    public final void handleEmitResponse(AckCallback callback, Object[] args) {
        if (args.length > 0) {
            try {
                JSONObject responseData = args[0] instanceof JSONObject
                        ? (JSONObject) args[0]
                        : new JSONObject(args[0].toString());

                JSONObject dataPayload = responseData.optJSONObject("data");

                if (dataPayload != null) {
                    String status = dataPayload.optString("status");
                    if ("error".equals(status)) {
                        String errMsg = dataPayload.optString("message", "Something went wrong");
                        int errCode = dataPayload.optInt("errorCode", 0);
                        mainHandler.post(() -> notifyServerError(callback, errCode, errMsg));
                    } else if ("ok".equals(status)) {
                        mainHandler.post(() -> notifyOk(callback, dataPayload));
                    } else {
                        mainHandler.post(() -> notifyResponse(callback, dataPayload));
                    }
                } else {
                    mainHandler.post(() -> notifySuccess(callback));
                }

            } catch (Exception e) {
                mainHandler.post(() -> notifyInvalidFormat(callback));
            }
        } else {
            mainHandler.post(() -> notifyNoData(callback));
        }
    }

    public static void notifyServerError(AckCallback callback, int errCode, String errMsg) {
        callback.onError("Error " + errCode + ": " + errMsg);
    }

    public static void notifyOk(AckCallback callback, JSONObject dataPayload) {
        callback.onResponse(dataPayload);
    }

    public static void notifyResponse(AckCallback callback, JSONObject dataPayload) {
        callback.onResponse(dataPayload);
    }

    public static void notifySuccess(AckCallback callback) {
        callback.onResponse();
    }

    public static void notifyInvalidFormat(AckCallback callback) {
        callback.onError("Invalid response format");
    }

    public static void notifyNoData(AckCallback callback) {
        callback.onError("No response data");
    }

    /**
     * The listener produces the stats reply, which becomes the ack. On failure the ack gets an
     * error payload through reportError. With no listener the ack is never called.
     */
    public final void handleStats(String data, Ack ack) {
        if (listener != null) {
            listener.onEmit(data, new EmitCallback() {
                @Override
                public void onResult(JSONObject result) {
                    if (ack != null) ack.call(result);
                }
                @Override
                public void onFailure(Exception e) {
                    reportError("statsData", e, ack);
                }
            });
        }
    }

    // ─── handlers ─────────────────────────────────────

    public final void registerHandlers() {
        registerListeners();

        // Each event name maps to its own handler, so HashMap iteration order does not change what
        // ends up registered.
        Map<String, EventHandler> handlers = new HashMap<>();

        handlers.put("notification", (data, ack) -> onNotification(data, ack));
        handlers.put("newConsumer", (data, ack) -> onNewConsumer(data, ack));
        handlers.put("statsData", (data, ack) -> handleStats(data, ack));
        handlers.put("enableMic", (data, ack) -> onEnableMic(data, ack));
        handlers.put("disableMic", (data, ack) -> onDisableMic(data, ack));
        handlers.put("enableWebcam", (data, ack) -> onEnableWebcam(data, ack));
        handlers.put("disableWebcam", (data, ack) -> onDisableWebcam(data, ack));
        handlers.put("pinStateChanged", (data, ack) -> onPinStateChanged(data, ack));
        handlers.put("close", (data, ack) -> onClose(data, ack));

        for (Map.Entry<String, EventHandler> entry : handlers.entrySet()) {
            registerEvent(entry.getKey(), entry.getValue());
        }
    }

    public final void registerEvent(String event, EventHandler handler) {
        // Every named event passes through onEvent, so handlers never see the raw socket
        // arguments.
        socket.on(event, args -> onEvent(event, handler, args));
    }

    public final void registerListeners() {
        socket.io().on("open", args -> onOpen(args));
        socket.io().on("reconnect", args -> onReconnect(args));
        socket.io().on("reconnect_attempt", args -> onReconnectAttempt(args));
        socket.io().on("reconnect_failed", args -> onReconnectFailedEvent(args));

        socket.on("connectionSuccess", this::onConnected);
        socket.on("connect_error", this::onConnectError);
    }

    public final void onEvent(String event, EventHandler handler, Object[] args) {
        // The handler receives the string form of a payload with method set to the event name and
        // data set to the first argument; an enableMic event with body P becomes method enableMic,
        // data P. A second argument becomes the ack only if it is an Ack. Events with no arguments
        // are only logged.
        if (args.length > 0) {
            try {
                JSONObject msg = new JSONObject();
                msg.put("method", event);
                msg.put("data", args[0]);
                Ack ack = (args.length > 1 && args[1] instanceof Ack)
                        ? (Ack) args[1]
                        : null;

                mainHandler.post(() -> invokeHandler(handler, msg, ack, event));
            } catch (Exception e) {
                Log.e("SocketIOTransport", "Error handling " + event + " event: " + e.getMessage());
            }
        } else {
            Log.d("SocketIOTransport", "Received empty " + event + " event");
        }
    }

    public final void invokeHandler(EventHandler handler,
                               JSONObject msg,
                               Ack ack,
                               String event) {
        try {
            // A handler exception is caught on the main thread and sent to reportError, which also
            // answers the ack when one exists.
            handler.handle(msg.toString(), ack);
        } catch (Exception e) {
            reportError(event, e, ack);
        }
    }


    public final void onNotification(String data, Ack ack) {
        // Notifications go to onMessage and ignore the ack; the other named events, apart from
        // close and statsData, go to onEvent along with the ack.
        listener.onMessage(data);
    }

    public final void onNewConsumer(String data, Ack ack) {
        listener.onEvent(data, ack);
    }

    public final void onEnableMic(String data, Ack ack) {
        listener.onEvent(data, ack);
    }

    public final void onDisableMic(String data, Ack ack) {
        listener.onEvent(data, ack);
    }

    public final void onEnableWebcam(String data, Ack ack) {
        listener.onEvent(data, ack);
    }

    public final void onDisableWebcam(String data, Ack ack) {
        listener.onEvent(data, ack);
    }

    public final void onPinStateChanged(String data, Ack ack) {
        listener.onEvent(data, ack);
    }

    public final void onClose(String data, Ack ack) {
        // The ack is passed first, and the wrapped event string serves as the close message.
        listener.onClose(ack, data);
    }

    /**
     * With an ack, the sender receives a payload whose error key holds the exception message;
     * without one, the error is only logged.
     */
    public final void reportError(String event, Exception e, Ack ack) {
        Log.e("SocketIOTransport", event + " Error: " + e.getMessage(), e);
        if (ack != null) {
            try {
                ack.call(new JSONObject().put("error", e.getMessage()));
            } catch (JSONException ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    /**
     * These run on the main thread and do nothing when no listener is set.
     */
    public final void notifyError(String msg) {
        if (listener != null) listener.onError(msg);
    }
    public final void notifyConnected() {
        if (listener != null) listener.onReady();
    }
    public final void notifyReconnectExhausted() {
        // Running out of reconnection attempts is reported as a close with no ack and the
        // WEBSOCKET_CONNECTION_ATTEMPTS_EXHAUSTED reason name.
        if (listener != null) listener.onClose(null, LeaveReason.WEBSOCKET_CONNECTION_ATTEMPTS_EXHAUSTED.name());
    }

}
