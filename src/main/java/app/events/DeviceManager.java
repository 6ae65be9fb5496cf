/*
 * The audio output devices that Android's AudioManager reports (the speaker is always there), the
 * one in use, and a listener told whenever either changes. The device in use is the one selected
 * through setDevice while it is present, else Bluetooth, else a wired headset, else the speaker.
 */
package app.events;

import android.content.Context;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class DeviceManager {

    /**
     * EARPIECE is never picked by the fallback order in update; it is used only when setDevice
     * asks for it and an earpiece is present.
     */
    public enum Device {
        SPEAKER_PHONE,
        WIRED_HEADSET,
        EARPIECE,
        BLUETOOTH
    }

    /**
     * Called from update with the chosen device and a copy of the device set, on whichever thread
     * ran update.
     */
    public interface Listener {
        void onDevicesChanged(Device selected, Set<Device> devices);
    }

    public final AudioManager audioManager;

    public Listener listener;

    /**
     * Replaced as a whole under the lock in update and copied by getDevices, so readers never see
     * a set that is being filled.
     */
    public Set<Device> devices = new HashSet<>();

    public Device selectedDevice;

    /**
     * Stays set while the device is absent, so update picks it again as soon as it is found.
     */
    public Device userSelectedDevice;

    public boolean started;

    /**
     * Both callbacks run update on the main looper's thread, the Handler passed at registration.
     */
    public final AudioDeviceCallback deviceCallback = new AudioDeviceCallback() {
        @Override
        public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
            update();
        }

        @Override
        public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
            update();
        }
    };

    public DeviceManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Repeated calls do nothing, so the callback is registered once; the update call fills the
     * devices before any change event arrives.
     */
    public void start() {
        if (started) return;
        started = true;
        audioManager.registerAudioDeviceCallback(deviceCallback, new Handler(Looper.getMainLooper()));
        update();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public synchronized Set<Device> getDevices() {
        return new HashSet<>(devices);
    }

    /** A device that is not present now is used as soon as it appears. */
    public void setDevice(Device device) {
        synchronized (this) {
            userSelectedDevice = device;
        }
        update();
    }

    /**
     * Types not listed here map to null, and update skips them.
     */
    public static Device toDevice(int type) {
        switch (type) {
            case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
            case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
            case AudioDeviceInfo.TYPE_BLE_HEADSET:
                return Device.BLUETOOTH;
            case AudioDeviceInfo.TYPE_WIRED_HEADSET:
            case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
            case AudioDeviceInfo.TYPE_USB_HEADSET:
                return Device.WIRED_HEADSET;
            case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE:
                return Device.EARPIECE;
            case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER:
                return Device.SPEAKER_PHONE;
            default:
                return null;
        }
    }

    /** Reads the devices again, applies the choice, and tells the listener when anything changed. */
    public void update() {
        // The speaker is added first so the set is never empty and the last fallback always
        // exists.
        Set<Device> found = new HashSet<>();
        found.add(Device.SPEAKER_PHONE);
        for (AudioDeviceInfo info : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            Device device = toDevice(info.getType());
            if (device != null) found.add(device);
        }

        Device choice;
        boolean changed;
        synchronized (this) {
            // Example: found {SPEAKER_PHONE, WIRED_HEADSET, BLUETOOTH}; a chosen WIRED_HEADSET
            // wins, while a chosen EARPIECE that is absent falls through to BLUETOOTH.
            if (userSelectedDevice != null && found.contains(userSelectedDevice)) {
                choice = userSelectedDevice;
            } else if (found.contains(Device.BLUETOOTH)) {
                choice = Device.BLUETOOTH;
            } else if (found.contains(Device.WIRED_HEADSET)) {
                choice = Device.WIRED_HEADSET;
            } else {
                choice = Device.SPEAKER_PHONE;
            }
            // Worked out inside the lock against the previous set and choice, so two racing
            // updates cannot both miss a change.
            changed = !found.equals(devices) || choice != selectedDevice;
            devices = found;
            selectedDevice = choice;
        }

        // The routing flags are applied on every update, even when nothing changed.
        audioManager.setSpeakerphoneOn(choice == Device.SPEAKER_PHONE);
        audioManager.setBluetoothScoOn(choice == Device.BLUETOOTH);

        // Read once into a local so a concurrent setListener cannot swap it between the null check
        // and the call.
        Listener current = listener;
        if (changed && current != null) {
            current.onDevicesChanged(choice, getDevices());
        }
    }
}
