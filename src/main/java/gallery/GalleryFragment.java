/*
 * Declares an empty public class with no members and no supertype.
 */
package gallery;

public class GalleryFragment {
}
