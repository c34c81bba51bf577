/*
 * Two global mutable switches; as static booleans both start false until something assigns them.
 */
package app.config;

public abstract class ConfigFlags {

    public static boolean enableLogging;
    public static boolean enableCache;

}
