/*
 * Declares an empty public class with no members of its own.
 */
package reports;

public class ReportsFragment {
}
