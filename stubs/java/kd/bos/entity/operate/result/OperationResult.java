// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): result of an operation.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

/** Whether an operation succeeded, the pks it handled and its messages. */
public class OperationResult {
    private boolean success = true;
    private final List<Object> successPkIds = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public List<String> getMessages() {
        return messages;
    }

    /** Records a failure with its message. */
    public void fail(String message) {
        success = false;
        messages.add(message);
    }
}
