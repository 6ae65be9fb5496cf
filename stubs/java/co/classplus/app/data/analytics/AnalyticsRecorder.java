/*
 * Stand-in for the app's analytics service (not rebuilt here): keeps every tracked event with its
 * attributes in memory, in order.
 */
package co.classplus.app.data.analytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AnalyticsRecorder {
    public static final class Event {
        public final String name;
        public final Map<String, Object> attributes;

        Event(String name, Map<String, Object> attributes) {
            this.name = name;
            this.attributes = attributes;
        }
    }

    public static final List<Event> events = new CopyOnWriteArrayList<>();

    private AnalyticsRecorder() {
    }

    public static void track(String name, Map<String, Object> attributes) {
        events.add(new Event(name, new HashMap<>(attributes)));
    }
}
