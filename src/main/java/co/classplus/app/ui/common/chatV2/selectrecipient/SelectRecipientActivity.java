/*
 * Declares SelectRecipientActivity with no members and no supertype but Object, so it holds no
 * state.
 */
package co.classplus.app.ui.common.chatV2.selectrecipient;

public class SelectRecipientActivity {
}
