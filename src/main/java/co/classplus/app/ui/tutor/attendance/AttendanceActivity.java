/*
 * Declares AttendanceActivity with no members and no supertype but Object, so it holds no state.
 */
package co.classplus.app.ui.tutor.attendance;

public class AttendanceActivity {
}
