/*
 * Declares sending a typed text message by the broadcast, direct or group method.
 */
package videosdk2

interface RtcMessageSender {
    enum class MethodType { BROADCAST_MESSAGE, DIRECT_MESSAGE, GROUP_MESSAGE }

    fun sendMessage(methodType: MethodType, message: String, type: String)
}
