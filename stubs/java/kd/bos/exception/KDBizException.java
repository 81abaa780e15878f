// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): a business error shown to the user.
package kd.bos.exception;

/**
 * A business error whose message is meant for the user.
 */
public class KDBizException extends KDException {

    public KDBizException(String message) {
        super(message);
    }
}
