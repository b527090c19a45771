/*
 * The runtime exception the initialization center throws with a message for the user.
 */
package kd.hrmp.hric.common.exception;

public class KDHricException extends RuntimeException {
    public KDHricException(String message) {
        super(message);
    }
}
