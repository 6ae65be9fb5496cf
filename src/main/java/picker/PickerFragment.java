/*
 * Declares an empty public class with no fields, methods or supertype.
 */
package picker;

public class PickerFragment {
}
