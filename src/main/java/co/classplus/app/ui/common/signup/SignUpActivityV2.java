/*
 * Declares SignUpActivityV2 with no members and no supertype but Object, so it holds no state.
 */
package co.classplus.app.ui.common.signup;

public class SignUpActivityV2 {
}
