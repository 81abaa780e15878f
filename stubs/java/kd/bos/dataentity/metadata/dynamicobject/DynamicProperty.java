// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): a typed property of a dynamic entity type.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * A property of a {@link DynamicObjectType}. Its type is the metadata type string (text, integer,
 * long, decimal, boolean, date, combo, mulcombo, basedata, mulbasedata, entry); a property created
 * with the no-arg constructor has no type and holds any value.
 */
public class DynamicProperty implements IDataEntityProperty {
    private String name;
    private String type;
    private String caption;
    private Object defaultValue;
    private String refEntity;
    private DynamicObjectType itemType;
    private boolean mustInput;
    private boolean implicit;

    public DynamicProperty() {
    }

    public DynamicProperty(String name, String type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The metadata type string, or null for an untyped property. */
    public String getType() {
        return type;
    }

    @Override
    public LocaleString getDisplayName() {
        return new LocaleString(caption == null ? name : caption);
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    /** The referenced entity of a basedata or mulbasedata property. */
    public String getRefEntity() {
        return refEntity;
    }

    public void setRefEntity(String refEntity) {
        this.refEntity = refEntity;
    }

    /** The row type of an entry or mulbasedata property. */
    public DynamicObjectType getItemType() {
        return itemType;
    }

    public void setItemType(DynamicObjectType itemType) {
        this.itemType = itemType;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    /** True for the implicit properties id, seq and x_id (not fields of the metadata). */
    public boolean isImplicit() {
        return implicit;
    }

    public void setImplicit(boolean implicit) {
        this.implicit = implicit;
    }

    @Override
    public String toString() {
        return name + ":" + type;
    }
}
