/*
 * Declares an empty public class, Action, in the actions package; it has no fields or methods.
 */
package actions;

public class Action {
}
