// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): collection checks.
package kd.hr.hbp.common.util;

import java.util.Collection;

/**
 * Collection checks.
 */
public class HRCollUtil {

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }
}
