/*
 * Declares DiscoverFragment with no members and no supertype but Object, so it holds no state.
 */
package discover;

public class DiscoverFragment {
}
