package app.util2;

/**
 * The app logger (Logger) under the name some files use.
 */
public abstract class DebugLog extends Logger {
}
