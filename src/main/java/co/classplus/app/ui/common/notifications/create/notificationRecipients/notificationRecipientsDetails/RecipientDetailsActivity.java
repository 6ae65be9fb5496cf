/*
 * Declares RecipientDetailsActivity with no members and no supertype but Object, so it holds no
 * state.
 */
package co.classplus.app.ui.common.notifications.create.notificationRecipients.notificationRecipientsDetails;

public class RecipientDetailsActivity {
}
