/*
 * Gson maps the JSON keys userRole and peerId onto role and peerID; every field is nullable, and
 * only role can change after construction, through setUserRole.
 */
package co.classplus.app.ui.antmedia.ui.session.rtc.models

import com.google.gson.annotations.SerializedName

class RTCServiceUser(
    private val name: String?,
    @SerializedName("userRole") private var role: String?,
    private val deviceType: String?,
    private val baseState: Int?,
    @SerializedName("peerId") private val peerID: String?,
    private val userId: String?,
    private val participantPic: String?,
    private val activeStatus: Boolean?
) {
    fun getName() = name

    fun getUserId() = userId

    fun getUserRole() = role

    fun setUserRole(role: String?) {
        this.role = role
    }
}
