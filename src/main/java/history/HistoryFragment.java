/*
 * Declares an empty public class with no members of its own.
 */
package history;

public class HistoryFragment {
}
