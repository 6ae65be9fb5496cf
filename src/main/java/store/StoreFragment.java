/*
 * Declares an empty public class with no state or behaviour.
 */
package store;

public class StoreFragment {
}
