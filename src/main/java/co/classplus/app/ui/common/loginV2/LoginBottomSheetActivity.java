/*
 * Declares LoginBottomSheetActivity with no members and no supertype but Object, so it holds no
 * state.
 */
package co.classplus.app.ui.common.loginV2;

public class LoginBottomSheetActivity {
}
