/*
 * Stand-in for WebRTC's RtpParameters (native code runs on devices only): only the Encoding that a
 * producer is given for each simulcast layer.
 */
package org.webrtc;

public class RtpParameters {
    public static class Encoding {
        public String rid;
        public boolean active;
        public Double scaleResolutionDownBy;
        public Integer maxBitrateBps;
        public Integer maxFramerate;

        public Encoding(String rid, boolean active, Double scaleResolutionDownBy) {
            this.rid = rid;
            this.active = active;
            this.scaleResolutionDownBy = scaleResolutionDownBy;
        }
    }
}
