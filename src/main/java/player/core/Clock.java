/*
 * Read-only time source: a current time and a maximum time.
 */
package player.core;

public interface Clock {

    long getCurrentTime();

    long getMaxTime();
}
