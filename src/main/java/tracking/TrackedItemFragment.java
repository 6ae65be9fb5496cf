/*
 * Declares an empty public class with no fields, methods or supertype.
 */
package tracking;

public class TrackedItemFragment {
}
