// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): string checks.
package kd.bos.dataentity.utils;

/**
 * String checks.
 */
public class StringUtils {

    public static boolean isNotEmpty(String value) {
        return value != null && !value.isEmpty();
    }
}
