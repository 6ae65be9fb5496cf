/*
 * Empty abstract base that event types can extend; it declares no members.
 */
package app.events;

public abstract class BaseEvent {
}
