// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): options passed to an operation.
package kd.bos.dataentity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named variables passed to an operation.
 */
public class OperateOption {
    private final Map<String, String> variables = new LinkedHashMap<>();

    public static OperateOption create() {
        return new OperateOption();
    }

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }

    /** The variable's value, or null. */
    public String getVariableValue(String name) {
        return variables.get(name);
    }
}
