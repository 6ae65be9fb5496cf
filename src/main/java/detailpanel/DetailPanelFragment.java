/*
 * Declares DetailPanelFragment with no members and no supertype but Object, so it holds no state.
 */
package detailpanel;

public class DetailPanelFragment {
}
