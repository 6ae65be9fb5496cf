/*
 * Options of a room; JoinOptions is what Meeting.joinWithOptions passes on to the room's join.
 */
package room;

public class RoomOptions {

    public static class JoinOptions {
    }
}
