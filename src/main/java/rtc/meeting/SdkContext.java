/*
 * Process-wide static state for the meeting SDK: the current RoomClient, connection flag, encoding
 * settings, media session, shared listener lists and a lazily created main-thread Handler that
 * Participant uses to post all listener callbacks.
 */
package rtc.meeting;

import session.MediaSession;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import app.events.QualityLevel;

import character.CharacterListener;

import app.events.RoomClient;
import app.events.RoomListener;

public class SdkContext {

    public static RoomClient meeting;

    public static boolean connected = false;
    public static QualityLevel encodingMode;
    public static MediaSession mediaSession;

    /**
     * Participant adds its eventRelay here and RtcKit walks the list to deliver onError; nothing
     * here removes entries.
     */
    public static List<RoomListener> roomListeners = new ArrayList<>();
    public static final List<CharacterListener> streamListeners = new ArrayList<>();

    public static Handler mainHandler = null;
    public static String signalingUrl = System.getProperty("rtc.signaling.url");

    private SdkContext() {
    }

    public static void addStreamListener(CharacterListener listener) {
        streamListeners.add(listener);
    }

    public static void addRoomListener(RoomListener listener) {
        roomListeners.add(listener);
    }

    public static List<CharacterListener> getStreamListeners() {
        return streamListeners;
    }

    public static List<RoomListener> getRoomListeners() {
        return roomListeners;
    }

    /**
     * Created on first call and reused afterwards; it is bound to the main looper, so posted tasks
     * run on the UI thread.
     */
    public static Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static QualityLevel getEncodingMode() {
        return encodingMode;
    }

    public static void setEncodingMode(QualityLevel encodingMode) {
        SdkContext.encodingMode = encodingMode;
    }

    
}
