/*
 * Declares LeaderboardFragment with no members and no supertype but Object, so it holds no state.
 */
package co.classplus.app.ui.common.leaderboard;

public class LeaderboardFragment {
}
