/*
 * Declares ChatContactsActivity with no members and no supertype but Object, so it holds no state.
 */
package co.classplus.app.ui.common.chat.contacts;

public class ChatContactsActivity {
}
