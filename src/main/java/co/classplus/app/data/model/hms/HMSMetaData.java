package co.classplus.app.data.model.hms;

import handraise.HandRaiseStatus;

public class HMSMetaData {
    private final HandRaiseStatus handleHandRaiseStatus;

    public HMSMetaData(HandRaiseStatus handleHandRaiseStatus) {
        this.handleHandRaiseStatus = handleHandRaiseStatus;
    }

    public HandRaiseStatus getHandleHandRaiseStatus() { return handleHandRaiseStatus; }
}
