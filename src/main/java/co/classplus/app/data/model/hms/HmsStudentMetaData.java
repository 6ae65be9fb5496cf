package co.classplus.app.data.model.hms;

import handraise.HandRaiseStatus;

/** A student peer's metadata: its hand-raise status by name and as the status itself. */
public class HmsStudentMetaData extends HMSMetaData {
    private final String handRaise;

    public HmsStudentMetaData(String handRaise, HandRaiseStatus handleHandRaiseStatus) {
        super(handleHandRaiseStatus);
        this.handRaise = handRaise;
    }
}
