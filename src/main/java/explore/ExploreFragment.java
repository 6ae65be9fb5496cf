/*
 * Declares ExploreFragment with no members and no supertype but Object, so it holds no state.
 */
package explore;

public class ExploreFragment {
}
