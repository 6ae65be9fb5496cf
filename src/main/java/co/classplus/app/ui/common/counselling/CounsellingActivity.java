/*
 * Declares CounsellingActivity with no members and no supertype but Object, so it holds no state.
 */
package co.classplus.app.ui.common.counselling;

public class CounsellingActivity {
}
