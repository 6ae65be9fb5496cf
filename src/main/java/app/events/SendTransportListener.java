/*
 * Responds to the mediasoup send transport's callbacks for one room client. onConnect sends the
 * transport's DTLS parameters to the signaling server as a connectWebRtcTransport request, with
 * results going to onConnectResult and onConnectError. onProduce may set an audio ptime from the
 * encoding config and wraps the produce request in a negotiation span under the audio or video
 * scope. It then returns the producer id obtained from the room client. Connection state changes
 * become telemetry events on the room's send transport scope. Both server-facing callbacks check
 * first whether the room is closed.
 */
package app.events;

import timber.log.Timber;

import org.json.JSONObject;
import app.telemetry.SdkTracer;
import app.telemetry.SpanScope;

import rtc.meeting.EncodingConfigStore;

import io.github.crow_misia.mediasoup.SendTransport;
import io.github.crow_misia.mediasoup.Transport;

import java.util.HashMap;
import java.util.Map;

/**
 * Transport listener for the send (produce) WebRTC transport.
 *
 * <p>Handles the DTLS connect handshake via signaling and forwards produce
 * requests (audio, video) to the signaling server with an audio ptime override.
 * Also handles data producer callbacks (currently unimplemented).
 */
public class SendTransportListener implements SendTransport.Listener {

    public final RoomClient roomClient;
    public String logTag;

    /**
     * Constructs a SendTransportListener for the given room client.
     *
     * @param roomClient the parent room client context
     */
    public SendTransportListener(RoomClient roomClient) {
        this.roomClient = roomClient;
        this.logTag = "RoomClient_SendTrans";
    }

    /**
     * Builds the connectWebRtcTransport body; dtlsParameters is parsed so it is sent as a nested
     * JSON object rather than a string.
     */
    public static void fillConnectParams(Transport transport, String dtlsParameters, JSONObject params) {
        JsonUtil.put(params, "transportId", transport.getId());
        JsonUtil.put(params, "dtlsParameters", JsonUtil.parse(dtlsParameters));
    }

    /**
     * Builds the produce body; rtpParameters and appData are both parsed, so they travel as nested
     * objects.
     */
    public static void fillProduceParams(Transport transport, String kind, String rtpParameters, String appData, JSONObject params) {
        JsonUtil.put(params, "transportId", transport.getId());
        JsonUtil.put(params, "kind", kind);
        JsonUtil.put(params, "rtpParameters", JsonUtil.parse(rtpParameters));
        JsonUtil.put(params, "appData", JsonUtil.parse(appData));
    }

    public final void onConnectResult(String data) {
        Timber.tag(logTag).d("connectWebRtcTransport res: " + data);
    }

    public final void onConnectError(Throwable e) {
        roomClient.logConnectError("connectWebRtcTransport for mSendTransport failed", e);
    }

    @Override
    public void onConnect(Transport transport, String dtlsParameters) {
        // Once the room is closed, no connect request is sent.
        if (roomClient.isClosed()) return;

        Timber.d("_send , onConnect()");
        // Log ICE+DTLS connection handshake
        SdkTracer.logEventInSpan("Establishing connection: ICE+DTLS", null, roomClient.sendTransportScope);
        // The subscription is kept with the room's other disposables instead of being dropped.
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
        if (roomClient.sendTransportScope != null) {
            Map<String, String> stateAttributes = new HashMap<>();
            stateAttributes.put("transportId", transport.getId());
            stateAttributes.put("type", "send");
            SdkTracer.logEventInSpan("Send Media Transport State: " + connectionState.toUpperCase(),
                    stateAttributes, roomClient.sendTransportScope);
        }
    }

    @Override
    public String onProduce(Transport transport, String kind, String rtpParameters, String appData) {
        // A closed room returns an empty producer id rather than null.
        if (roomClient.isClosed()) return "";

        String rtpParametersUpdated = rtpParameters;
        Timber.tag(logTag).d("onProduce() ");
        // For audio, ptime is set on the parameters object of codecs[0], using packetTime from the
        // config entry keyed by the mic track's id. The rewritten JSON replaces the original only
        // when a mic track exists. If parsing or the config lookup throws, the string is used as
        // received.
        if (kind.equals("audio")) {
            try {
                JSONObject jsonParameter = JsonUtil.parse(rtpParameters);
                JSONObject codecParameters = jsonParameter.getJSONArray("codecs").getJSONObject(0).getJSONObject("parameters");
                if (roomClient.getLocalMediaTracks() != null && roomClient.getLocalMediaTracks().get("mic") != null) {
                    String micTrackId = roomClient.getLocalMediaTracks().get("mic").getTrackId();
                    codecParameters.put("ptime", EncodingConfigStore.getConfig().getJSONObject(micTrackId).get("packetTime"));
                    rtpParametersUpdated = jsonParameter.toString();
                }
            } catch (Exception e) {

            }
        }

        // Create nested span for stream negotiation based on media type
        SpanScope negotiationScope = null;
        // A negotiation span starts only when the matching media scope exists; any other kind, or
        // a missing scope, leaves it null.
        if (kind.equals("video") && roomClient.videoScope != null) {
            negotiationScope = SdkTracer.startSpanWithParent("Negotiating Video Stream", null, roomClient.videoScope);
        } else if (kind.equals("audio") && roomClient.audioScope != null) {
            negotiationScope = SdkTracer.startSpanWithParent("Negotiating Audio Stream", null, roomClient.audioScope);
        }

        // This copy is needed because the lambda below can only capture effectively final locals,
        // and rtpParametersUpdated is reassigned above.
        String rtpParametersFinal = rtpParametersUpdated;
        // The returned id both decides the span's status and is handed back to the transport.
        String producerId = roomClient.produceTrack(params ->
                fillProduceParams(transport, kind, rtpParametersFinal, appData, params)
        );

        // End negotiation span with success/failure status
        if (negotiationScope != null) {
            // A null or empty id counts as failure, so an unsuccessful produce still ends the
            // span, with the Negotiation Failed message.
            boolean success = producerId != null && !producerId.isEmpty();
            String message = success ? "Negotiation Successful" : "Negotiation Failed";
            SdkTracer.endSpan(negotiationScope, success, message);
        }

        Timber.tag(logTag).d("producerId: " + producerId);
        return producerId;
    }

    @Override
    public String onProduceData(Transport transport, String sctpStreamParameters,
                                  String label, String protocol, String appData) {
        return null;
    }
}
