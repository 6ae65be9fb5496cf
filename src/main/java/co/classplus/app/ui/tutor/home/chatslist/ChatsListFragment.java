/*
 * Declares ChatsListFragment with no members and no supertype but Object, so it holds no state.
 */
package co.classplus.app.ui.tutor.home.chatslist;

public class ChatsListFragment {
}
