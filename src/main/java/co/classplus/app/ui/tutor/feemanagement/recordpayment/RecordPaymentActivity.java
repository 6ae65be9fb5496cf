/*
 * Declares RecordPaymentActivity with no members and no supertype but Object, so it holds no
 * state.
 */
package co.classplus.app.ui.tutor.feemanagement.recordpayment;

public class RecordPaymentActivity {
}
