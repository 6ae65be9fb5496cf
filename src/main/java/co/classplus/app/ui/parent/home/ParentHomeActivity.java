/*
 * Declares ParentHomeActivity with no members and no supertype but Object, so it holds no state.
 */
package co.classplus.app.ui.parent.home;

public class ParentHomeActivity {
}
