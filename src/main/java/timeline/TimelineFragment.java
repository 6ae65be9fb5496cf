/*
 * Declares an empty public class; nothing in it holds state.
 */
package timeline;

public class TimelineFragment {
}
