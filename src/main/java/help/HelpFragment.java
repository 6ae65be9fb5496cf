/*
 * Declares an empty public class that has no fields or methods.
 */
package help;

public class HelpFragment {
}
