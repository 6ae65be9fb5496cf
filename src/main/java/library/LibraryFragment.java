/*
 * Declares an empty public class with no members at all.
 */
package library;

public class LibraryFragment {
}
