/*
 * Declares AllFiltersActivity with no members and no supertype but Object, so it holds no state.
 */
package co.classplus.app.ui.common.videostore.genericfilters.allfilters;

public class AllFiltersActivity {
}
