/*
 * Declares an empty public class with no fields or methods.
 */
package members;

public class MembersFragment {
}
