/*
 * Media settings handed to the room through Meeting.setMediaConfig; it declares no members.
 */
package rtc.meeting;

public class MediaConfig {
}
