// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): names of mutex groups.
package kd.bos.form.operate;

/** Maps an operation of an entity to the lock group it takes (DataMutex). */
public final class MutexHelper {
    private MutexHelper() {
    }

    /** Edit-like operations share the "modify" group; others lock under their own key. */
    public static String getMutexGroupId(String entityNumber, String operationKey) {
        if (operationKey == null) {
            return "default";
        }
        switch (operationKey) {
            case "modify", "edit", "save", "submit" -> {
                return "modify";
            }
            default -> {
                return operationKey;
            }
        }
    }
}
