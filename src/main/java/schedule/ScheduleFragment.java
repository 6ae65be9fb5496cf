/*
 * Declares an empty public class with no fields or methods.
 */
package schedule;

public class ScheduleFragment {
}
