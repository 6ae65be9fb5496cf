package videosdk2

import rtc.meeting.Meeting
import rtc.meeting.Participant

class PeerRole(val roleName: String)

/** A participant as the app knows it: its name, the app's user id (customerUserId) and role. */
class SdkPeer(val peerId: String, val name: String?, val customerUserId: String, val role: PeerRole)

/** Finds the app's view of the meeting's participants: roles by user id, the tutor to write to, peers. */
class SdkPeerResolver(
    private val meeting: Meeting?,
    private val localParticipantId: String?,
    private val isTutor: Boolean,
    private val popoutParticipantId: String?,
    private val isPopoutPanelActive: Boolean
) {
    private fun participants(): List<Participant> =
        listOfNotNull(meeting?.localPeer) + (meeting?.peersSnapshot?.values ?: emptyList())

    private fun userIdOf(participant: Participant): String =
        participant.metaData?.optString("customerUserId")?.takeIf { it.isNotEmpty() }
            ?: participant.participantId.substringBefore("_")

    fun roleFor(userId: String): String? =
        participants().firstOrNull { userIdOf(it) == userId || it.participantId == userId }?.let { ParticipantRoles.roleOf(it) }

    /** The tutor's participant id; while the tutor's popout panel is active and the tutor is not in, the panel's. */
    fun tutorParticipantId(): String? {
        if (isTutor) return localParticipantId
        return participants().firstOrNull { ParticipantRoles.isTutorParticipant(it) }?.participantId
            ?: popoutParticipantId.takeIf { isPopoutPanelActive }
    }

    fun toSdkPeer(participant: Participant): SdkPeer? {
        val id = participant.participantId ?: return null
        return SdkPeer(id, participant.displayName, userIdOf(participant), PeerRole(ParticipantRoles.roleOf(participant)))
    }
}
