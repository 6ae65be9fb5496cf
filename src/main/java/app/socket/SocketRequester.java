/*
 * Turns a method name and a payload into a request on SocketTransport, and returns the reply
 * either as an Observable of one String or as a blocking String. rxRequest and syncRequestWith let
 * a RequestInitializer fill a fresh JSONObject, then both go through createObservable. Subscribing to
 * that Observable calls sendRequest, which turns the transport's AckCallback into onNext plus
 * onComplete, or into onError, on the emitter.
 */
package app.socket;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import org.json.JSONObject;

import session.SessionLogs;

import timber.log.Timber;

/**
 * Sends requests over the socket transport, either as an Observable or as a blocking call.
 */
public class SocketRequester {

    /**
     * Fills in the request data before it is sent.
     */
    public interface RequestInitializer {
        void configure(JSONObject request);
    }

    public final SocketTransport transport;

    public SocketRequester(SocketTransport transport) {
        this.transport = transport;
    }

    /**
     * The isDisposed checks drop results that arrive after the subscriber has gone, so a late
     * acknowledgement never reaches a finished stream.
     */
    public final void sendRequest(String method, JSONObject data, ObservableEmitter<String> emitter) {
        transport.emit(method, data, new SocketTransport.AckCallback() {
            @Override
            public void onResponse(Object... response) {
                try {
                    // A missing or empty reply, which SocketTransport.notifySuccess sends with no
                    // arguments, yields a serialized JSONObject with status acknowledged, as does a null
                    // first element, so subscribers still get one value.
                    if (response != null && response.length > 0) {
                        Object result = response[0];

                        String responseStr;
                        if (result == null) {
                            responseStr = new JSONObject()
                                    .put("status", "acknowledged")
                                    .toString();
                        } else if (result instanceof JSONObject) {
                            responseStr = result.toString();
                        } else {
                            responseStr = String.valueOf(result);
                        }

                        if (!emitter.isDisposed()) {
                            emitter.onNext(responseStr);
                            emitter.onComplete();
                        }
                    } else {
                        String responseStr = new JSONObject()
                                .put("status", "acknowledged")
                                .toString();

                        if (!emitter.isDisposed()) {
                            emitter.onNext(responseStr);
                            emitter.onComplete();
                        }
                    }
                } catch (Exception e) {
                    // A failure here is routed to onError with the exception as its first element, so
                    // the reported message is that exception's toString.
                    onError(e);
                }
            }

            @Override
            public void onError(Object... errors) {
                String errorMessage = "Something went wrong";
                if(errors != null && errors.length > 0 && errors[0] != null)
                    errorMessage = errors[0].toString();
                if (!emitter.isDisposed()) {
                    emitter.onError(new Exception(errorMessage));
                }
            }
        });
    }

    /**
     * Reactive request that returns an Observable<String>.
     */
    public Observable<String> rxRequest(String method, RequestInitializer initializer) {
        JSONObject data = new JSONObject();
        initializer.configure(data);
        return createObservable(method, data);
    }

    public final Observable<String> createObservable(String method,
                                               JSONObject data) {
        // Observable.create is cold: every subscription calls sendRequest again, so each
        // subscriber sends its own request.
        return Observable.create(emitter -> {
            sendRequest(method, data, emitter);
        });
    }

    public String syncRequestWith(String method,
                                                  RequestInitializer initializer) throws Exception {
        JSONObject data = new JSONObject();
        initializer.configure(data);
        return syncRequest(method, data);
    }

    public final String syncRequest(String method,
                                          JSONObject data) throws Exception {
        Timber.d("syncRequest(), method: %s" ,  method);
        try {
            Observable<String> obs = createObservable(method, data);
            // Transport results are always posted to the main looper, so this must not run on the
            // main thread, or blockingFirst waits for a post that cannot run.
            return obs.blockingFirst();
        } catch (Throwable e) {
            SessionLogs.log("error in SocketIO :: syncRequest-method: " + method + "\n " + e.getMessage(), "ERROR");
            // Only the message is kept; the original throwable is not attached.
            throw new Exception(e.getMessage());
        }
    }
}
