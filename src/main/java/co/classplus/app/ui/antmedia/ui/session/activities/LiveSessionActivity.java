/*
 * PLACEHOLDER, branch `small` only: lets navigation/ScreenNavigator compile until branch `app`'s real
 * LiveSessionActivity is merged. Drop this file in favour of that one.
 */
package co.classplus.app.ui.antmedia.ui.session.activities;

public class LiveSessionActivity {
}
