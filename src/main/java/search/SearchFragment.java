/*
 * Declares an empty public class; it has no behaviour.
 */
package search;

public class SearchFragment {
}
