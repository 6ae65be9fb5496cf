/*
 * Declares MultiItemSelectActivity with no members and no supertype but Object, so it holds no
 * state.
 */
package co.classplus.app.ui.common.videostore.editCourse.subcategorySelection;

public class MultiItemSelectActivity {
}
