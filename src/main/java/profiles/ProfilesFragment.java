/*
 * Declares an empty public class that holds no state.
 */
package profiles;

public class ProfilesFragment {
}
