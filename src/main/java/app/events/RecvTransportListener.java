/*
 * Responds to the mediasoup receive transport's callbacks for one room client, mirroring the send
 * side but without produce handling. onConnect records the handshake on the receive transport
 * scope when the room has a receive transport. It then sends the DTLS parameters in a
 * connectWebRtcTransport request whose subscription joins the room's disposables. State changes
 * become events on the receive scope, or an Android warning when that scope is missing.
 */
package app.events;

import timber.log.Timber;

import android.util.Log;

import org.json.JSONObject;
import app.telemetry.SdkTracer;

import io.github.crow_misia.mediasoup.RecvTransport;
import io.github.crow_misia.mediasoup.Transport;

import java.util.HashMap;
import java.util.Map;

/**
 * Transport listener for the receive (consume) WebRTC transport.
 *
 * <p>Handles the DTLS connect handshake via the signaling server and logs
 * transport state changes to telemetry.
 */
public class RecvTransportListener implements RecvTransport.Listener {

    public final RoomClient roomClient;

    public String logTag;

    /**
     * Constructs a RecvTransportListener for the given room client.
     *
     * @param roomClient the parent room client context
     */
    public RecvTransportListener(RoomClient roomClient) {
        this.roomClient = roomClient;
        this.logTag = "RoomClient_RecvTrans";
    }

    /**
     * Builds the same body as the send side: the transport value plus the DTLS parameters parsed
     * into a nested object.
     */
    public static void fillConnectParams(Transport transport, String dtlsParameters, JSONObject params) {
        JsonUtil.put(params, "transportId", transport.getId());
        JsonUtil.put(params, "dtlsParameters", JsonUtil.parse(dtlsParameters));
    }

    public final void onConnectResult(String data) {
        Timber.tag(logTag).d("connectWebRtcTransport res: " + data);
    }

    public final void onConnectError(Throwable e) {
        roomClient.logConnectError("connectWebRtcTransport for mRecvTransport failed", e);
    }

    @Override
    public void onConnect(Transport transport, String dtlsParameters) {
        // Once the room is closed, no connect request is sent.
        if (roomClient.isClosed()) return;
        Timber.tag(logTag).d("onConnect()");

        // Any exception while recording the handshake is caught, so telemetry cannot prevent the
        // connect request below from being sent.
        try {
            if (roomClient.getRecvTransport() != null) {
                // Log ICE+DTLS connection handshake
                SdkTracer.logEventInSpan("Establishing connection: ICE+DTLS", null, roomClient.recvTransportScope);

            }
        } catch (Exception e) {
            Timber.tag("Confero").e("ConferoTelemetry sendTransportListener() : %s", e.getMessage());

        }

        roomClient.getDisposables().add(
                roomClient.getSignaling().rxRequest("connectWebRtcTransport", params ->
                        fillConnectParams(transport, dtlsParameters, params)
                ).subscribe(this::onConnectResult, this::onConnectError)
        );
    }

    @Override
    public void onConnectionStateChange(Transport transport, String connectionState) {
        Timber.tag(logTag).d("onConnectionStateChange: " + connectionState);

        // Track transport state change in telemetry
        if (roomClient.recvTransportScope != null) {
            Map<String, String> stateAttributes = new HashMap<>();
            stateAttributes.put("transportId", transport.getId());
            stateAttributes.put("type", "recv");
            SdkTracer.logEventInSpan("Recv Media Transport State: " + connectionState.toUpperCase(),
                    stateAttributes, roomClient.recvTransportScope);
        } else {
            Log.w(logTag, "createRecvTransportSpanScope is null, cannot log transport state");
        }
    }
}
