/*
 * Stand-in for WebRTC's FrameCryptorKeyProvider (native code runs on devices only): the type that
 * app.crypto.FrameKeyManager holds; no member of it is called.
 */
package org.webrtc;

public class FrameCryptorKeyProvider {
}
