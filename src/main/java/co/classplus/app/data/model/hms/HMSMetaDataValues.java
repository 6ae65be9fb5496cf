package co.classplus.app.data.model.hms;

import java.util.ArrayList;

/** The class settings a tutor starts a session with. */
public class HMSMetaDataValues {
    private final PinnedChatData pin;
    private final boolean pc;
    private final ArrayList<String> blocked;
    private final boolean mic;
    private final boolean cam;
    private final boolean chat;
    private final boolean hr;

    public HMSMetaDataValues(PinnedChatData pin, boolean pc, ArrayList<String> blocked, boolean mic, boolean cam, boolean chat, boolean hr) {
        this.pin = pin;
        this.pc = pc;
        this.blocked = blocked;
        this.mic = mic;
        this.cam = cam;
        this.chat = chat;
        this.hr = hr;
    }

    public PinnedChatData getPin() { return pin; }

    public boolean getPc() { return pc; }

    public ArrayList<String> getBlocked() { return blocked; }

    public boolean getMic() { return mic; }

    public boolean getCam() { return cam; }

    public boolean getChat() { return chat; }

    public boolean getHr() { return hr; }
}
