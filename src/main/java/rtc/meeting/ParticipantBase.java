/*
 * Abstract class with no fields or methods; it declares a type only.
 */
package rtc.meeting;

public abstract class ParticipantBase {}
