/*
 * Declares an empty public class that defines no members.
 */
package summary;

public class SummaryFragment {
}
