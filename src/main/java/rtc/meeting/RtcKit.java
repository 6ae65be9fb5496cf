/*
 * Static entry point of the SDK. configure(Context) must run first: it sets up the mediasoup
 * client, telemetry, app lifecycle hooks that pause and resume the local video, and a
 * DeviceManager whose changes flow into handleDeviceChange. After setToken, createMeeting
 * validates options, builds a RoomClient stored in SdkContext.meeting and wraps it with a local
 * Participant into a Meeting. The track factories check permissions and build audio or camera
 * LocalTrack objects from MediaFactory. Most state lives in public static fields, so every call
 * changes it for the whole process.
 */
package rtc.meeting;

import session.MediaSession;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import config.SdkConfig;

import app.telemetry.SdkTracer;
import app.telemetry.TelemetryOutput;

import media.CameraFacing;
import media.CameraInfo;
import media.DeviceOption;

import io.github.crow_misia.mediasoup.MediasoupClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

import app.crypto.FrameKeyManager;

import app.events.DeviceManager;
import app.events.IdGenerator;
import app.events.ConfigUtil;
import app.events.MediaFactory;
import app.events.PeerConfig;
import app.events.QualityLevel;
import app.events.RoomClient;
import app.events.RoomListener;
import app.events.RoomMode;

import timber.log.Timber;
import session.SessionLogs;

public class  RtcKit {

    /**
     * Read by the lifecycle callbacks; when false, activity stop and resume no longer pause or
     * resume video.
     */
    public static boolean autoPauseEnabled = true;

    public static String token = null;

    public static DeviceManager deviceManager;

    public static FrameKeyManager frameKeyManager;

    public static Context appContext;

    public static DeviceOption selectedDevice;

    public static DeviceChangeListener deviceChangeListener;

    /**
     * Records whether pauseVideo last paused the producer; it starts true, so resumeVideo does
     * nothing until a pause has happened.
     */
    public static boolean videoActive = true;

    public static final MediaFactory mediaFactory = MediaFactory.getInstance();

    /**
     * When set, only this activity's stop and resume drive auto pause; when null, any activity of
     * the app does.
     */
    public static Activity currentActivity;

    public static final JSONObject defaultConfig = ConfigUtil.defaults();

    public static CameraInfo selectedCamera = null;

    public static Set cameraDevices = new HashSet();

    public static VideoSource videoSource = null;

    public static DeviceManager.Listener deviceStatusListener;

    /**
     * Overwritten by every createCameraVideoTrackDetailed call with its argument, or with 3 when
     * that argument is null.
     */
    public static Integer videoLayers = 3;

    public static QualityLevel encodingMode = QualityLevel.BALANCED;

    public static boolean autoReconnect = true;

    public static TelemetryOutput logger = null;


    
    /**
     * Does nothing before connect. It pauses only when the meeting reports that video is being
     * produced, and the null arguments are passed to pauseProducer unchanged.
     */
    public static void pauseVideo() {
        if (!SdkContext.connected) return;

        if (SdkContext.meeting.isVideoProducing()) {
            SdkContext.meeting.pauseProducer(null, null);
            videoActive = false;
        }
    }

    /**
     * Resumes only after a pause recorded in videoActive, so repeated foreground events cause a
     * single resume.
     */
    public static void resumeVideo() {
        if (!SdkContext.connected) return;

        if (!videoActive) {
            SdkContext.meeting.resumeProducer(null, null);
            videoActive = true;
        }
    }

    public static boolean isAutoPauseEnabled() {
        return autoPauseEnabled;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void onAppBackground() {
        pauseVideo();
    }

    public static void onAppForeground() {
        resumeVideo();
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) ==  PackageManager.PERMISSION_GRANTED;
    }

    public static void setToken(String token) {
        RtcKit.token = token;
    }

    /**
     * Returns null without a RECORD_AUDIO grant, after reporting error 3003 to every room listener
     * in SdkContext when ConfigUtil has an entry for that code. A null or empty encoderConfig
     * becomes speech_standard.
     */
    public static LocalTrack createAudioTrack(String encoderConfig, Context context) {
        boolean permission = hasPermission(context, Manifest.permission.RECORD_AUDIO);
        if (!permission) {
            JSONObject error = ConfigUtil.error(3003);

            if (error != null) {
                try {
                    String msg = error.getString("message");
                    Map attributes = new HashMap();
                    attributes.put("error", "Error in createCameraVideoTrack() :: Permission not allowed");
                    SessionLogs.log(msg, "ERROR", attributes, true);

                    for (RoomListener listener : SdkContext.getRoomListeners()) {
                        listener.onError(error);
                    }
                } catch (JSONException jsonException) {
                    Timber.e("createCameraVideoTrack() | jsonException");
                }
            }

            Log.e("RtcKit", "createAudioTrack: It seems like microphone access was denied or dismissed. To proceed, kindly grant access through your device's settings.");
            return null;
        }

        MediaFactory factory = mediaFactory;
        // Audio is prepared on the shared factory before the track, named mic, is created.
        factory.prepareAudio();
        
        if (isEmptyString(encoderConfig)) {
            encoderConfig = "speech_standard";
        }

        AudioTrack track = factory.createAudioTrack(context, "mic");
        return new LocalTrack(track, encoderConfig, factory);
    }

    /**
     * Passes camId into the resolution parameter of createCameraVideoTrackDetailed and null for
     * layers and mode, so those statics reset to 3 and BALANCED.
     */
    public static LocalTrack createCameraVideoTrack(String encoderConfig, String camId, LocalTrack.Options options, boolean h264, Context context, CameraInfo cameraInfo) {
        return createCameraVideoTrackDetailed(encoderConfig, camId, options, h264, context, cameraInfo, null, null);
    }

    /**
     * Returns null without CAMERA permission, after reporting error 3004 to all room listeners,
     * and also when the preset lookup or track creation throws. The resolution argument goes
     * unchanged to both createVideoSource and createVideoTrack.
     */
    public static LocalTrack createCameraVideoTrackDetailed(String encoderConfig, String resolution, LocalTrack.Options options, boolean h264, Context context, CameraInfo cameraInfo, Integer videoLayers, QualityLevel encodingMode) {
        boolean permission = hasPermission(context, Manifest.permission.CAMERA);
        if (!permission) {
            JSONObject error = ConfigUtil.error(3004);

            if (error != null) {
                try {
                    String msg = error.getString("message");
                    Map attributes = new HashMap();
                    attributes.put("error", "Error in createCameraVideoTrack() :: Permission not allowed");
                    SessionLogs.log(msg, "ERROR", attributes, true);

                    for (RoomListener listener : SdkContext.getRoomListeners()) {
                        listener.onError(error);
                    }
                } catch (JSONException jsonException) {
                    Timber.e("createCameraVideoTrack() | jsonException");
                }
            }

            Log.e("RtcKit", "createCameraVideoTrack: It seems like camera access was denied or dismissed. To proceed, kindly grant access through your device's settings.");

            return null;
        }

        MediaFactory factory = mediaFactory;
        factory.prepareVideo();

        try {

            if (isEmptyString(encoderConfig)) {
                // This is the default preset name when encoderConfig is null or empty; a name
                // missing from EncodingConfigStore.getPresets() throws and lands in the catch,
                // which returns null.
                encoderConfig = "h480p_w720p";
            }

            JSONObject data = EncodingConfigStore.getPresets().getJSONObject(encoderConfig);
            // Stored in the static videoSource before the track is built, so each call replaces
            // the previous source, even when createVideoTrack then fails.
            videoSource = factory.createVideoSource(context,
                    data.getInt("height"),
                    data.getInt("width"),
                    data.getInt("frameRate"),
                    resolution,
                    null,
                    cameraInfo != null ? cameraInfo.getCaptureConstraints() : null);
            VideoTrack track = factory.createVideoTrack(context,
                    "video",
                    data.getInt("height"),
                    data.getInt("width"),
                    data.getInt("frameRate"),
                    resolution,
                    videoSource,
                    cameraInfo != null ? cameraInfo.getCaptureConstraints() : null);
            // These statics change only after track creation has succeeded; for example,
            // videoLayers null and encodingMode null give 3 and BALANCED.
            RtcKit.videoLayers = videoLayers != null ? videoLayers : 3;
            RtcKit.encodingMode = encodingMode != null ? encodingMode : QualityLevel.BALANCED;
            LocalTrack localTrack = new LocalTrack(track, encoderConfig, factory, options, h264, videoSource, resolution);
            return localTrack;
        }
        catch (Exception e) {
            Log.e("RtcKit", "createCameraVideoTrack: Not able to create videoTrack");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only the first call creates the TelemetryOutput and adds it to SdkTracer, so initialize and
     * configure can both call it without adding a second output.
     */
    public static void initLogger() {
        if (RtcKit.logger == null) {
            RtcKit.logger = new TelemetryOutput();
            SdkTracer.addOutput(RtcKit.logger);
        }
    }

    public static void onMediasoupLog(int logLevel, String message, Throwable tr, String tag, Object[] args) {
    }

    public static void initialize() {
        initLogger();
    }

    /**
     * Builds a fresh set on each call, using the device's toString() as both id and label of every
     * option. It needs deviceManager, so configure must have run first.
     */
    public static Set getAvailableDevices() {
        Set options = new HashSet();

        for (DeviceManager.Device device : deviceManager.getDevices()) {
            options.add(new DeviceOption(device.toString(), device.toString()));
        }

        return options;
    }

    /**
     * Picks the available option whose id equals device.name(); since ids come from toString(), a
     * match needs those two to agree. If none matches, selectedDevice is kept but the change
     * listener still receives null. The status listener gets the raw device and set before the
     * change listener runs.
     */
    public static void handleDeviceChange(DeviceManager.Device device, Set devices) {
        DeviceOption selected = null;
        for (DeviceOption item : (Set<DeviceOption>) getAvailableDevices()) {
            if (item.getId().equals(device.name())) {
                selected = item;
            }
        }

        if (selected != null) {
            selectedDevice = selected;
        }

        if (deviceStatusListener != null) {
            deviceStatusListener.onDevicesChanged(device, devices);
        }

        if (deviceChangeListener != null) {
            deviceChangeListener.onDeviceChanged(selected, getAvailableDevices());
        }
    }

    /**
     * Fires at once with the current selection and device list, so a new listener starts in sync;
     * passing null just clears the listener.
     */
    public static void setDeviceChangeListener(DeviceChangeListener listener) {
        deviceChangeListener = listener;
        if (deviceChangeListener != null) {
            deviceChangeListener.onDeviceChanged(selectedDevice, getAvailableDevices());
        }
    }

    /**
     * The option id must be a name accepted by DeviceManager.Device.valueOf; otherwise valueOf
     * throws after selectedDevice has already been changed.
     */
    public static void selectDevice(DeviceOption option) {
        selectedDevice = option;
        deviceManager.setDevice(DeviceManager.Device.valueOf(option.getId()));
    }

    public static FrameKeyManager getFrameKeyManager() {
        return frameKeyManager;
    }

    /**
     * Needs appContext from configure. It uses Camera2 when supported, otherwise Camera1, and
     * replaces cameraDevices with a new set.
     */
    public static Set refreshCameraDevices() {
        cameraDevices = new HashSet();

        CameraEnumerator enumerator = Camera2Enumerator.isSupported(appContext) ? new Camera2Enumerator(appContext) : new Camera1Enumerator();
        CameraFacing facing = CameraFacing.front;
        String[] deviceIds = enumerator.getDeviceNames();
        String label = "Front Camera";

        // facing and label carry over between iterations: a device that is neither front nor back
        // reuses the previous device's values, or front and Front Camera if it comes first. For
        // example, back camera 1 gets the label Camera 1 (Back Camera).
        for (String deviceId : deviceIds) {
            if (enumerator.isFrontFacing(deviceId)) {
                facing = CameraFacing.front;
                label = "Camera " + deviceId + " (Front Camera)";
            }else if (enumerator.isBackFacing(deviceId)) {
                facing = CameraFacing.back;
                label = "Camera " + deviceId + " (Back Camera)";
            }

            CameraInfo camera = new CameraInfo(label, deviceId, facing);
            cameraDevices.add(camera);
          }
          return cameraDevices;
    }

    public static void setSelectedCamera(CameraInfo value) {
        selectedCamera = value;
    }

    public static CameraInfo getSelectedCamera() {
        return selectedCamera;
    }

    public static boolean isEmptyString(String str) {
        // True for both null and the empty string; whitespace-only strings count as non-empty.
        return "".equals(str) || str == null;
    }

    /**
     * The context must be an Application, or the cast throws. The mediasoup log callback and
     * telemetry are registered first, and appContext is set before the lifecycle hooks and device
     * manager that later calls depend on.
     */
    public static void configure(Context context) {
        Application application = (Application)context;

        MediasoupClient.initialize(application, (logLevel, message, tr, tag, args) -> onMediasoupLog(logLevel, message, tr, tag, args));

        initLogger();

        appContext = context;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

            @Override
            public void onActivityDestroyed(Activity activity) {}

            @Override
            public void onActivityPaused(Activity activity) {}

            @Override
            public void onActivityResumed(Activity activity) {
                // When a current activity is set, only its resume counts; otherwise any activity's
                // resume resumes video.
                if (isAutoPauseEnabled()) {
                    if (getCurrentActivity() != null) {
                        if (activity.equals(getCurrentActivity())) {
                            onAppForeground();
                        }
                    } else {
                        onAppForeground();
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            @Override
            public void onActivityStarted(Activity activity) {}

            @Override
            public void onActivityStopped(Activity activity) {
                if (isAutoPauseEnabled()) {
                    if (getCurrentActivity() != null) {
                        if (activity.equals(getCurrentActivity())) {
                            onAppBackground();
                        }
                    } else {
                        onAppBackground();
                    }
                }
            }
        });

        deviceManager = new DeviceManager(context);
        deviceManager.start();
        deviceManager.setListener((device, devs) -> handleDeviceChange(device, devs));
    }

    /**
     * Throws NullPointerException when meetingId is null or no token was set through setToken, and
     * java.lang.Error for an unknown mode. transportPolicy must not be null, because it is
     * upper-cased before any check.
     */
    public static Meeting createMeeting(Context context, String meetingId, String displayName, boolean micEnabled, boolean webcamEnabled, String customParticipantId, String transportPolicy, String mode, boolean statsEnabled, Map customTracks, JSONObject metaData, String region) {
        if (meetingId == null) {
            throw new NullPointerException("meetingId not provided");
        }
        
        initialize();
        
    if (RtcKit.token == null){
      throw new NullPointerException("Token not provided, please provide token in RtcKit.config() method.");
    }

    /* Generating participantId if not provided */
    String participantId = "";
    // A null or empty customParticipantId yields an id from IdGenerator.generate(8); otherwise the given
    // value is used.
    if (customParticipantId == null) {
      participantId = IdGenerator.generate(8);
    } else {
      participantId =  customParticipantId.isEmpty() ? IdGenerator.generate(8) : customParticipantId;
    }

    /* Generating displayName if not provided */
    if (displayName == null) {
      displayName = IdGenerator.generate(6);
    }
   
    PeerConfig config = new PeerConfig(); 
      config.setDtlsEnabled(true);
      config.setEnableAudio(true);
      config.setEnableVideo(micEnabled);
      config.setEnableDataChannel(webcamEnabled);
      config.setEnableStats(statsEnabled);

      // Matching ignores case, so tcp_only becomes TCP_ONLY; any other value falls back to
      // UDP_OVER_TCP.
      if(transportPolicy.toUpperCase(Locale.ROOT).equals("UDP_ONLY") || transportPolicy.toUpperCase(Locale.ROOT).equals("UDP_OVER_TCP") || transportPolicy.toUpperCase(Locale.ROOT).equals("TCP_ONLY")){
        config.setTransportPolicy(transportPolicy.toUpperCase());
    }else{
      config.setTransportPolicy("UDP_OVER_TCP");
    }
    
    /* Generating default mode if not provided */
    SdkContext.mediaSession= new MediaSession();
    // A null mode defaults to SEND_AND_RECV; other values must match one of the five RoomMode
    // names exactly, case included.
    String roomMode = mode == null ?  RoomMode.SEND_AND_RECV.toString() : mode;

    if(roomMode.equals(RoomMode.SEND_AND_RECV.toString()) || roomMode.equals(RoomMode.SIGNALLING_ONLY.toString()) || roomMode.equals(RoomMode.RECV_ONLY.toString()) || roomMode.equals(RoomMode.CONFERENCE.toString()) || roomMode.equals(RoomMode.VIEWER.toString())){
      SdkContext.meeting = new RoomClient(
        context,
        SdkContext.mediaSession, 
        meetingId, 
        participantId,
        displayName, 
        micEnabled,
        webcamEnabled,
        config, 
        token, 
        roomMode,
        customTracks,
        metaData,
        region,
        autoReconnect
      );
    }else{
      throw new Error("mode can only be either SEND_AND_RECV, SIGNALLING_ONLY, RECV_ONLY, CONFERENCE, or VIEWER");
    }
    // The local participant's id and name are read back from the session config rather than from
    // the local variables; the Participant constructor with local true also registers its
    // eventRelay.
    SdkConfig sdkConfig = SdkContext.mediaSession.getConfig().getValue();
    Participant localParticipant = new Participant (
      sdkConfig.getId(),
      sdkConfig.getDisplayName(),
      true,
      roomMode,
      metaData
    );
    
      Meeting meeting = new Meeting(meetingId, localParticipant);
      return meeting;

  }

  /**
   * Calls createMeeting with the transport policy fixed to UDP_OVER_TCP.
   */
  public static Meeting createMeetingWithTcpFallback(Context context, String meetingId, String displayName, boolean micEnabled, boolean webcamEnabled, String participantId, String mode, boolean statsEnabled, Map customTracks, JSONObject metaData, String region) {
    return createMeeting(context, meetingId, displayName, micEnabled, webcamEnabled, participantId, "UDP_OVER_TCP", mode, statsEnabled, customTracks, metaData, region);
}

    /*
    *   A listener which gets notified whenever the selected device
    *   or the list of available devices changes. */
    public interface DeviceChangeListener {
        /**
         * selected may be null when handleDeviceChange finds no option matching the device.
         */
        void onDeviceChanged(DeviceOption selected, Set currentDevices);
    }
}
