/*
 * Declares ContactsFragment with no members and no supertype but Object, so it holds no state.
 */
package contacts;

public class ContactsFragment {
}
