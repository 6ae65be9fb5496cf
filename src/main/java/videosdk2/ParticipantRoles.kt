package videosdk2

import rtc.meeting.Participant

/**
 * Roles of a session's participants, from the metadata each one joins with (roleName, isTutor); the tutor's popout
 * panel joins with a participant id that starts with POPOUT_PREFIX.
 */
object ParticipantRoles {
    const val POPOUT_PREFIX = "popout"
    const val TUTOR = "tutor"
    const val STUDENT = "student"

    fun isPopoutParticipant(participant: Participant): Boolean =
        participant.participantId?.startsWith(POPOUT_PREFIX) == true

    fun isTutorParticipant(participant: Participant): Boolean =
        !isPopoutParticipant(participant) && participant.metaData?.optBoolean("isTutor") == true

    fun roleOf(participant: Participant): String =
        participant.metaData?.optString("roleName")?.takeIf { it.isNotEmpty() }
            ?: if (isTutorParticipant(participant)) TUTOR else STUDENT
}
