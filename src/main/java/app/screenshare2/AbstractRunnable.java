/*
 * Empty package-private base type that only marks its subclasses as Runnable.
 */
package app.screenshare2;

abstract class AbstractRunnable implements Runnable {

}
