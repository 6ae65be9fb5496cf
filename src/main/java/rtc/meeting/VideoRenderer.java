/*
 * Binds a WebRTC VideoTrack to a SurfaceViewRenderer. setTrack initialises the renderer once with
 * the shared EGL context and then swaps tracks, while sink add and remove calls run on one
 * executor shared by all instances, in submission order. clearTrack detaches the track and, when
 * events were given, releases the renderer via the main handler.
 */
package rtc.meeting;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoTrack;

import app.events.EglContextHolder;

public class VideoRenderer 
{
    /**
     * One thread serves all instances, so a removeSink queued before an addSink always runs first.
     */
    public static final ExecutorService renderExecutor;

    public final android.os.Handler mainHandler;

    public boolean rendererInitialized;

    public VideoTrack videoTrack;

    public SurfaceViewRenderer renderer;

    public RendererCommon.RendererEvents rendererEvents;

    public VideoRenderer(SurfaceViewRenderer view) 
    {
        mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());
        if (view == null)
        {
            return;
        }
        renderer = view;
    }

    public final void addSinkToTrack(VideoTrack track) {
        try {
            track.addSink(renderer);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    public final void attachTrack(VideoTrack track) {
        renderExecutor.execute(() -> addSinkToTrack(track));
        // videoTrack is set at once even though the sink is added later on the executor;
        // releaseRenderer relies on this field, not on the sink state.
        this.videoTrack = track;
    }
  
    public final void removeSinkFromTrack(VideoTrack track) {
      try {
        track.removeSink(renderer);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    public final void releaseRendererOnMain() {
        releaseRenderer();
      }
    /**
     * Does nothing while a track is attached, so a release scheduled by clearTrack is skipped if
     * setTrack attached a new track before it ran; clearing the flag lets initRenderer run again.
     */
    public final void releaseRenderer() {
        // Don't release if we still have a track attached
        if (videoTrack != null) {
        return;
        }

        if (rendererInitialized) {
        renderer.release();
        rendererInitialized = false;
        }
    }
      
    public final void scheduleRelease() {
    mainHandler.post(this::releaseRendererOnMain);
    }
    
    public final void initRenderer(RendererCommon.RendererEvents events) {
        if (rendererInitialized) return;

        EglContextHolder.getInstance();
        renderer.init(EglContextHolder.getEglBaseContext(), events);
        rendererInitialized = true;
    }
  

      
      public final void detachTrack(VideoTrack track) {
        // The image is cleared synchronously, on the caller's thread, before the sink removal is
        // queued.
        renderer.clearImage();
        renderExecutor.execute(() -> removeSinkFromTrack(track));
        videoTrack = null;
      }

      public final void clearTrack() {
        if (videoTrack != null) {
        detachTrack(videoTrack);
    
          if (rendererEvents != null) renderExecutor.execute(() -> scheduleRelease());
        }
      }
    public final void setTrack(VideoTrack track, RendererCommon.RendererEvents renderEvents) {
        rendererEvents = renderEvents;
        initRenderer(renderEvents);
    
        if (this.videoTrack != null) {
          detachTrack(this.videoTrack);
        }
    
        attachTrack(track);
      }
    

    static {
        renderExecutor = Executors.newSingleThreadExecutor();
      }
    }
