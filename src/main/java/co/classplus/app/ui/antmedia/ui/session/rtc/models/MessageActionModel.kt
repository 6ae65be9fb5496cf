package co.classplus.app.ui.antmedia.ui.session.rtc.models

import co.classplus.app.data.model.hms.PinnedChatData
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import handraise.HandRaiseStatus

enum class MessageAction {
    NewChat,
    CamUpdated,
    MicUpdated,
    ChatUpdated,
    PrivateChatUpdated,
    HandraiseUpdated,
    HandraiseAction,
    UserBlocked,
    PinMsgUpdated,
    StudentMic,
    PollSubmitted,
    PollLeaderBoardPublished
}

class ChatMessage(
    private val message: String?,
    private val user: RTCServiceUser?,
    private val privateChatState: Boolean?
) {
    fun getMessage() = message

    fun getUser() = user

    fun getPrivateChatState() = privateChatState
}

class SubmitPollData(private val pollId: String?, private val option: String?) {
    fun getPollId() = pollId
}

/** The data of each action; its fields are written at the top level of the message beside "action" and "user". */
sealed class MessageActionData {
    class NewChat(private val chatMessage: ChatMessage?) : MessageActionData() {
        fun getChatMessage() = chatMessage
    }

    class CamUpdated(private val cam: Boolean) : MessageActionData() {
        fun getCam() = cam
    }

    class MicUpdated(private val mic: Boolean) : MessageActionData() {
        fun getMic() = mic
    }

    class ChatUpdated(private val chat: Boolean) : MessageActionData() {
        fun getChat() = chat
    }

    class PrivateChatUpdated(private val pc: Boolean) : MessageActionData() {
        fun getPc() = pc
    }

    class HandraiseUpdated(private val hr: Boolean) : MessageActionData() {
        fun getHr() = hr
    }

    class HandraiseAction(private val handraiseStatus: HandRaiseStatus?) : MessageActionData() {
        fun getHandraiseStatus() = handraiseStatus
    }

    class UserBlocked(private val blocked: List<String>?) : MessageActionData() {
        fun getBlocked() = blocked
    }

    class PinMsgUpdated(private val pin: PinnedChatData?) : MessageActionData() {
        fun getPin() = pin
    }

    class StudentMic(private val mic: Boolean) : MessageActionData() {
        fun getMic() = mic
    }

    class PollSubmitted(private val submitPollData: SubmitPollData?) : MessageActionData() {
        fun getSubmitPollData() = submitPollData
    }
}

class MessageActionModel(
    private val action: MessageAction,
    private val data: MessageActionData? = null,
    private val user: RTCServiceUser? = null
) {
    fun getAction() = action

    fun getData() = data

    fun getUser() = user

    fun getNewChat() = data as? MessageActionData.NewChat

    fun getCamUpdated() = data as? MessageActionData.CamUpdated

    fun getMicUpdated() = data as? MessageActionData.MicUpdated

    fun getChatUpdated() = data as? MessageActionData.ChatUpdated

    fun getPrivateChatUpdated() = data as? MessageActionData.PrivateChatUpdated

    fun getHandraiseUpdated() = data as? MessageActionData.HandraiseUpdated

    fun getHandraiseAction() = data as? MessageActionData.HandraiseAction

    fun getUserBlocked() = data as? MessageActionData.UserBlocked

    fun getPinMsgUpdated() = data as? MessageActionData.PinMsgUpdated

    fun getStudentMic() = data as? MessageActionData.StudentMic

    fun getPollSubmitted() = data as? MessageActionData.PollSubmitted

    /** Sets the role of a chat message's sender. */
    fun setUserRole(role: String?) {
        getNewChat()?.getChatMessage()?.getUser()?.setUserRole(role)
    }

    override fun toString() = toJson(this)
}

private val gson = Gson()

fun toJson(model: MessageActionModel): String {
    val json = model.getData()?.let { gson.toJsonTree(it).asJsonObject } ?: JsonObject()
    json.addProperty("action", model.getAction().name)
    model.getUser()?.let { json.add("user", gson.toJsonTree(it)) }
    return json.toString()
}

fun parseMessageAction(raw: String): MessageActionModel {
    val json = JsonParser.parseString(raw).asJsonObject
    val action = MessageAction.valueOf(json.get("action").asString)
    val dataClass = when (action) {
        MessageAction.NewChat -> MessageActionData.NewChat::class.java
        MessageAction.CamUpdated -> MessageActionData.CamUpdated::class.java
        MessageAction.MicUpdated -> MessageActionData.MicUpdated::class.java
        MessageAction.ChatUpdated -> MessageActionData.ChatUpdated::class.java
        MessageAction.PrivateChatUpdated -> MessageActionData.PrivateChatUpdated::class.java
        MessageAction.HandraiseUpdated -> MessageActionData.HandraiseUpdated::class.java
        MessageAction.HandraiseAction -> MessageActionData.HandraiseAction::class.java
        MessageAction.UserBlocked -> MessageActionData.UserBlocked::class.java
        MessageAction.PinMsgUpdated -> MessageActionData.PinMsgUpdated::class.java
        MessageAction.StudentMic -> MessageActionData.StudentMic::class.java
        MessageAction.PollSubmitted -> MessageActionData.PollSubmitted::class.java
        MessageAction.PollLeaderBoardPublished -> null
    }
    val user = json.get("user")?.takeIf { it.isJsonObject }?.let { gson.fromJson(it, RTCServiceUser::class.java) }
    return MessageActionModel(action, dataClass?.let { gson.fromJson(json, it) }, user)
}
