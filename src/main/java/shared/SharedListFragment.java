/*
 * Declares an empty public class holding no fields or methods.
 */
package shared;

public class SharedListFragment {
}
