// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): object checks.
package kd.hr.hbp.common.util;

import kd.bos.dataentity.utils.ObjectUtils;

/**
 * Object checks.
 */
public class HRObjectUtils {

    /** True for null, an empty or blank string, and an empty collection, map or array. */
    public static boolean isEmpty(Object value) {
        return ObjectUtils.isEmpty(value);
    }
}
