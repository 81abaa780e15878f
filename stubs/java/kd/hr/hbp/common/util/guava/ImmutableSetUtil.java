// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): immutable sets.
package kd.hr.hbp.common.util.guava;

import java.util.Arrays;
import java.util.Set;

import com.google.common.collect.ImmutableSet;

/**
 * Immutable sets.
 */
public class ImmutableSetUtil {

    @SafeVarargs
    public static <T> Set<T> of(T... items) {
        return ImmutableSet.copyOf(Arrays.asList(items));
    }
}
