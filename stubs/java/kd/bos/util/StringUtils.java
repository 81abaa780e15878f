// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): string checks.
package kd.bos.util;

/**
 * String checks.
 */
public class StringUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
