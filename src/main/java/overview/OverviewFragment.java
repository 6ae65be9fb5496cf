/*
 * Declares an empty public class; it defines nothing beyond its name.
 */
package overview;

public class OverviewFragment {
}
