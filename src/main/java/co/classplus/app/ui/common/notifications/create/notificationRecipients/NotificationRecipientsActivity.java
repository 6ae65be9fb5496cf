/*
 * Declares NotificationRecipientsActivity with no members and no supertype but Object, so it holds
 * no state.
 */
package co.classplus.app.ui.common.notifications.create.notificationRecipients;

public class NotificationRecipientsActivity {
}
