/*
 * Declares EditProfileActivity with no members and no supertype but Object, so it holds no state.
 */
package co.classplus.app.ui.common.profile;

public class EditProfileActivity {
}
