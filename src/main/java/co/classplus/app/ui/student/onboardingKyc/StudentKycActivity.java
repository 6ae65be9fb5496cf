/*
 * Declares StudentKycActivity with no members and no supertype but Object, so it holds no state.
 */
package co.classplus.app.ui.student.onboardingKyc;

public class StudentKycActivity {
}
