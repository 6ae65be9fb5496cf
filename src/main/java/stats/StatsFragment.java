/*
 * Declares an empty public class, separate from MediaStats in the same package.
 */
package stats;

public class StatsFragment {
}
