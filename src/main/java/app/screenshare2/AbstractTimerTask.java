/*
 * Empty package-private base type that only marks its subclasses as TimerTask.
 */
package app.screenshare2;

import java.util.TimerTask;

abstract class AbstractTimerTask extends TimerTask {

}
