// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): JSON conversion.
package kd.hr.hbp.common.util;

import java.io.IOException;
import java.util.Collection;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

/**
 * JSON conversion.
 */
public class HRJSONUtils {

    /**
     * Parses the JSON as the given type; for a collection type, as a list of elementType.
     *
     * @throws IOException when the text is not valid JSON of that shape
     */
    public static Object cast(String json, Class<?> type, Class<?> elementType) throws IOException {
        try {
            if (Collection.class.isAssignableFrom(type)) {
                return JSON.parseArray(json, elementType);
            }
            return JSON.parseObject(json, type);
        } catch (JSONException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
