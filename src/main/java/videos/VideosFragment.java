/*
 * Declares an empty public class with no members of its own.
 */
package videos;

public class VideosFragment {
}
