// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): the platform's unchecked exception.
package kd.bos.exception;

/**
 * The platform's unchecked exception, carrying an error code.
 */
public class KDException extends RuntimeException {
    private final ErrorCode errorCode;

    public KDException(Throwable cause, ErrorCode errorCode) {
        super(errorCode == null ? null : errorCode.getMessage(), cause);
        this.errorCode = errorCode;
    }

    protected KDException(String message) {
        super(message);
        this.errorCode = null;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
