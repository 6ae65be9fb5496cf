/*
 * Declares CreateBroadcastActivity with no members and no supertype but Object, so it holds no
 * state.
 */
package co.classplus.app.ui.common.chatV2.createBroadcast;

public class CreateBroadcastActivity {
}
