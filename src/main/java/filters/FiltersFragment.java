/*
 * Declares an empty public class; it holds no state and no behaviour.
 */
package filters;

public class FiltersFragment {
}
