/*
 * Declares an empty public class holding no state or behaviour.
 */
package media;

public class MediaFragment {
}
