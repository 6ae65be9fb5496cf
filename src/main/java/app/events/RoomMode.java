/*
 * Room operating modes; CONFERENCE and VIEWER are marked deprecated.
 */
package app.events;

/**
 * Defines the operational mode of a room.
 */
public enum RoomMode {
    @Deprecated
    CONFERENCE,
    @Deprecated
    VIEWER,

    SEND_AND_RECV,
    SIGNALLING_ONLY,
    RECV_ONLY
}
