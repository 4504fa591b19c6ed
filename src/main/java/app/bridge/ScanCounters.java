/*
 * Two public static int counters, both starting at zero, mutable from anywhere in the app.
 */
package app.bridge;

public class ScanCounters {
    public static int AllNumber = 0;

    public static int lastError = 0;
}
