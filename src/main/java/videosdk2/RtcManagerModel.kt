/*
 * Holds a session's auth token, which may be null, a tutor flag and a user name.
 */
package videosdk2

class RtcManagerModel(
    val authToken: String?,
    val isTutor: Boolean,
    val userName: String
)
