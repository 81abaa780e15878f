// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): header columns of an import template.
package kd.hr.hies.business.export;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The header columns of one entity in an import/export template: field key to its settings
 * ("Name" caption, "Type" field type, "MustInput" required flag, "RefEntity" for references).
 */
public class ExportHeaderWriterFormat {
    private final String enityName;
    private final Map<String, Map<String, Object>> properties;

    public ExportHeaderWriterFormat(String entityName, Map<String, Map<String, Object>> properties) {
        this.enityName = entityName;
        this.properties = properties == null ? new LinkedHashMap<>() : properties;
    }

    public String getEnityName() { return enityName; }
    public Map<String, Map<String, Object>> getProperties() { return properties; }
}
