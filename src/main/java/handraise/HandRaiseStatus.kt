/*
 * Enumerates eight fixed states, HR_NONE to HANDRAISE_DISABLED, which
 * RtcManager.handleHandRaiseRequest takes.
 */
package handraise

enum class HandRaiseStatus {
    HR_NONE,
    HR_REQ,
    HR_REQ_WITHDRAW,
    HR_ACC,
    HR_REQ_ACC_WITHDRAW,
    HR_REQ_REJ,
    HR_REQ_ACC_REJ,
    HANDRAISE_DISABLED
}
