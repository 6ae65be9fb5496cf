/*
 * Declares an empty public class with no members and no supertype.
 */
package shared;

public class SharedDetailFragment {
}
