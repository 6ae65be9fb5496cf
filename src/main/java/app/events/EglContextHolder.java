/*
 * Shares one EglBase across all callers and creates a singleton lazily.
 */
package app.events;

import org.webrtc.EglBase;

public class EglContextHolder {
    public final static EglBase eglBase = EglBase.create();

    public static EglBase.Context eglBaseContext;

    public static EglContextHolder instance;

    public static EglBase.Context getEglBaseContext() {
        return eglBaseContext;
    }

    public static EglContextHolder getInstance() {
        if (instance == null) {
            instance = new EglContextHolder();
            // This is the only place the context is set, so getEglBaseContext returns null until
            // getInstance has run once.
            eglBaseContext = eglBase.getEglBaseContext();
        }
        return instance;
    }
}
