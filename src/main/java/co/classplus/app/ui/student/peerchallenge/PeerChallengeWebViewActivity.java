/*
 * Declares PeerChallengeWebViewActivity with no members and no supertype but Object, so it holds
 * no state.
 */
package co.classplus.app.ui.student.peerchallenge;

public class PeerChallengeWebViewActivity {
}
