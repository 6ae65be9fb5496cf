/*
 * Declares NotificationDetailActivity with no members and no supertype but Object, so it holds no
 * state.
 */
package co.classplus.app.ui.common.notifications.details;

public class NotificationDetailActivity {
}
