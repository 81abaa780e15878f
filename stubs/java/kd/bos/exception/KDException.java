// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): the platform's unchecked exception.
package kd.bos.exception;

/**
 * The platform's unchecked exception; its message is that of the error code.
 */
public class KDException extends RuntimeException {

    public KDException(Throwable cause, ErrorCode errorCode) {
        super(errorCode.getMessage(), cause);
    }

    protected KDException(String message) {
        super(message);
    }
}
