/*
 * Declares UpcomingFeesFragment with no members and no supertype but Object, so it holds no state.
 */
package co.classplus.app.ui.tutor.feemanagement.upcoming;

public class UpcomingFeesFragment {
}
