/*
 * Declares ShowAllFiltersActivity with no members and no supertype but Object, so it holds no
 * state.
 */
package co.classplus.app.ui.common.chat.chatwindow;

public class ShowAllFiltersActivity {
}
