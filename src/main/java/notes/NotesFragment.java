/*
 * Declares an empty public class with no members and no supertype.
 */
package notes;

public class NotesFragment {
}
