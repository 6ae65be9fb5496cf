/*
 * Declares an empty public class; nothing in it holds state.
 */
package insights;

public class InsightsFragment {
}
