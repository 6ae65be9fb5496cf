/*
 * Declares an empty public class holding no state or behaviour.
 */
package updates;

public class UpdatesFragment {
}
