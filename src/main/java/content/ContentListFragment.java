/*
 * Declares ContentListFragment with no members and no supertype but Object, so it holds no state.
 */
package content;

public class ContentListFragment {
}
