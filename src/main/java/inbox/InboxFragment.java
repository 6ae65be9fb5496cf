/*
 * Declares an empty public class with no fields, methods or supertype.
 */
package inbox;

public class InboxFragment {
}
