package app.events;

/**
 * Bitrate level of a video encoding; the names key the "bitrates" of the shipped encoding data.
 */
public enum QualityLevel {
    LOW,
    BALANCED,
    HIGH
}
