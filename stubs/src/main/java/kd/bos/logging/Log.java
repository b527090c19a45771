/*
 * Stand-in for the host platform's interface of this name: a logger.
 */
package kd.bos.logging;

public interface Log {
    boolean isInfoEnabled();

    void info(String message, Object... args);

    void error(Throwable error);

    void error(String message, Throwable error);
}
