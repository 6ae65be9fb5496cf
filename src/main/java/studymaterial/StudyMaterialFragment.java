/*
 * Declares an empty public class with no fields, methods or supertype.
 */
package studymaterial;

public class StudyMaterialFragment {
}
