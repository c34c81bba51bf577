package app.util;

/**
 * Provide a common interface for related cpu tasks
 */
abstract class CpuUtil {

    static int getCpuCount() {
        // The count can change while the process runs, so avoid caching it.
        return Runtime.getRuntime().availableProcessors();
    }
}
