/*
 * Declares PayFeeActivity with no members and no supertype but Object, so it holds no state.
 */
package co.classplus.app.ui.student.payfee;

public class PayFeeActivity {
}
