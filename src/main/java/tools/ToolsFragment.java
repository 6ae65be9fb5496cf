/*
 * Declares an empty public class with no members at all.
 */
package tools;

public class ToolsFragment {
}
