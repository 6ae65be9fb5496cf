/*
 * Stand-in for WebRTC's EglBase (native code runs on devices only): create() gives a base whose
 * context carries a handle of its own, which renderers share.
 */
package org.webrtc;

import java.util.concurrent.atomic.AtomicLong;

public interface EglBase {
    interface Context {
        long getNativeEglContext();
    }

    Context getEglBaseContext();

    void release();

    static EglBase create() {
        return new EglBase() {
            private final long handle = Handles.NEXT.incrementAndGet();
            private boolean released;

            @Override
            public Context getEglBaseContext() {
                if (released) {
                    throw new RuntimeException("This object has been released");
                }
                return () -> handle;
            }

            @Override
            public void release() {
                released = true;
            }
        };
    }

    final class Handles {
        static final AtomicLong NEXT = new AtomicLong();
    }
}
