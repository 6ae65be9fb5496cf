/*
 * Stand-in for WebRTC's AudioSource (native code runs on devices only): the microphone source that
 * audio tracks are built on; nothing is recorded on the JVM.
 */
package org.webrtc;

public class AudioSource {
}
