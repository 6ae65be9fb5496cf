/*
 * Stand-in for WebRTC's MediaConstraints (native code runs on devices only): the constraints given
 * to PeerConnectionFactory.createAudioSource; the stand-in's audio source takes none.
 */
package org.webrtc;

public class MediaConstraints {
}
