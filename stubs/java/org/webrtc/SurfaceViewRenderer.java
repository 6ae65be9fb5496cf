/*
 * Stand-in for WebRTC's SurfaceViewRenderer (native code runs on devices only): a SurfaceView sink
 * that must be initialised with an EGL context before it renders, reports its first frame and each
 * resolution change to its RendererEvents, and drops frames once released.
 */
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    private EglBase.Context eglContext;
    private RendererCommon.RendererEvents events;
    private boolean firstFrameRendered;
    private int frameWidth;
    private int frameHeight;
    private int frameRotation;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public synchronized void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        if (eglContext != null) {
            throw new IllegalStateException("SurfaceViewRenderer: Already initialized");
        }
        eglContext = sharedContext != null ? sharedContext : EglBase.create().getEglBaseContext();
        events = rendererEvents;
        firstFrameRendered = false;
        frameWidth = 0;
        frameHeight = 0;
        frameRotation = 0;
    }

    public synchronized void release() {
        eglContext = null;
        events = null;
    }

    public synchronized void clearImage() {
        firstFrameRendered = false;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        RendererCommon.RendererEvents listener;
        boolean first;
        boolean resized;
        synchronized (this) {
            if (eglContext == null) return;
            listener = events;
            first = !firstFrameRendered;
            firstFrameRendered = true;
            resized = frame.getRotatedWidth() != frameWidth || frame.getRotatedHeight() != frameHeight
                    || frame.getRotation() != frameRotation;
            frameWidth = frame.getRotatedWidth();
            frameHeight = frame.getRotatedHeight();
            frameRotation = frame.getRotation();
        }
        // Nothing is drawn, and these events fire on the thread that called onFrame, whereas
        // WebRTC renders and reports from its own render thread.
        if (listener == null) return;
        if (first) listener.onFirstFrameRendered();
        if (resized) listener.onFrameResolutionChanged(frameWidth, frameHeight, frameRotation);
    }
}
