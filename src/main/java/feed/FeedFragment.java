/*
 * Declares an empty public class with no fields, methods or supertype.
 */
package feed;

public class FeedFragment {
}
