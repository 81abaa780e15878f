// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): an error code with its message.
package kd.bos.exception;

/**
 * An error code and its message.
 */
public class ErrorCode {
    private final String code;
    private final String message;

    public ErrorCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
