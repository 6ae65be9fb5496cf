package co.classplus.app.data.model.hms;

/** A pinned chat message: m is the text, t the time it was pinned (epoch milliseconds as text). */
public class PinnedChatData {
    private final String m;
    private final String t;

    public PinnedChatData(String m, String t) {
        this.m = m;
        this.t = t;
    }

    public String getM() { return m; }
}
