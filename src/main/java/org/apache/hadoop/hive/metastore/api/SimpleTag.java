/*
 * SimpleTag carries three strings, a tag's name, value and category, and moves them to and from
 * Thrift protocol streams. Each field counts as set exactly when it is non-null, so unsetting,
 * clear and setXIsSet(false) all work by nulling the field, and equals, compareTo and write all
 * rely on that null test. read decodes fields by numeric id and wire type, skipping anything it
 * does not recognise, and then calls validate, which requires all three fields. write calls
 * validate before it emits anything. The _Fields enum links field ids and names to the generic
 * setFieldValue, getFieldValue and isSet accessors, and Java serialization is routed through write
 * and read using the compact protocol.
 */
package org.apache.hadoop.hive.metastore.api;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.transport.TIOStreamTransport;

public class SimpleTag implements TBase<SimpleTag, SimpleTag._Fields>, Serializable, Cloneable {
    /**
     * Struct name written by writeStructBegin; each field descriptor below pairs a name with
     * Thrift type 11 (TType.STRING) and the field id that read switches on.
     */
    private static final TStruct STRUCT_DESC = new TStruct("SimpleTag");

    private static final TField TAG_NAME_FIELD_DESC = new TField("tagName", (byte) 11, (short) 1);
    private static final TField TAG_VALUE_FIELD_DESC = new TField("tagValue", (byte) 11, (short) 2);
    private static final TField TAG_CATEGORY_FIELD_DESC = new TField("tagCategory", (byte) 11, (short) 3);

    public String tagName;
    public String tagValue;
    public String tagCategory;

    /**
     * Constants mirror the struct's field ids 1 to 3; generic accessors switch on these rather
     * than on raw ids.
     */
    public enum _Fields implements TFieldIdEnum {
        TAG_NAME((short) 1, "tagName"),
        TAG_VALUE((short) 2, "tagValue"),
        TAG_CATEGORY((short) 3, "tagCategory");

        /**
         * Filled once in the static block from every constant, keyed by the wire field name, so
         * findByName is a single map lookup.
         */
        private static final Map<String, _Fields> byName = new HashMap<>();

        static {
            for (_Fields field : EnumSet.allOf(_Fields.class)) {
                byName.put(field.getFieldName(), field);
            }
        }

        /**
         * Returns null for any id other than 1, 2 or 3, and fieldForId passes that null straight
         * on to its caller.
         */
        public static _Fields findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return TAG_NAME;
                case 2:
                    return TAG_VALUE;
                case 3:
                    return TAG_CATEGORY;
                default:
                    return null;
            }
        }

        /**
         * Same lookup as findByThriftId, but an unknown id such as 4 raises
         * IllegalArgumentException instead of yielding null.
         */
        public static _Fields findByThriftIdOrThrow(int fieldId) {
            _Fields fields = findByThriftId(fieldId);
            if (fields == null) {
                throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
            } else {
                return fields;
            }
        }

        /**
         * Needs the exact wire name, for example "tagName"; the enum constant name TAG_NAME is not
         * a key, so it yields null.
         */
        public static _Fields findByName(String name) {
            return byName.get(name);
        }

        private final short _thriftId;
        private final String _fieldName;

        private _Fields(short thriftId, String fieldName) {
            _thriftId = thriftId;
            _fieldName = fieldName;
        }

        public short getThriftFieldId() {
            return _thriftId;
        }

        public String getFieldName() {
            return _fieldName;
        }
    }

    /**
     * Read-only map from each field to its metadata; requirement byte 1 is
     * TFieldRequirementType.REQUIRED, which matches the checks in validate.
     */
    public static final Map<_Fields, FieldMetaData> metaDataMap;

    static {
        Map<_Fields, FieldMetaData> tmpMap = new EnumMap<>(_Fields.class);
        tmpMap.put(_Fields.TAG_NAME, new FieldMetaData("tagName", (byte) 1, new FieldValueMetaData((byte) 11)));
        tmpMap.put(_Fields.TAG_VALUE, new FieldMetaData("tagValue", (byte) 1, new FieldValueMetaData((byte) 11)));
        tmpMap.put(_Fields.TAG_CATEGORY, new FieldMetaData("tagCategory", (byte) 1, new FieldValueMetaData((byte) 11)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        // Registers the map under this class in Thrift's global metadata registry so that generic
        // code can find it from the class alone.
        FieldMetaData.addStructMetaDataMap(org.apache.hadoop.hive.metastore.api.SimpleTag.class, metaDataMap);
    }

    public SimpleTag() {
    }

    /**
     * Stores the arguments as given; nothing is checked here, so null arguments leave fields unset
     * until validate rejects them on write.
     */
    public SimpleTag(String tagName, String tagValue, String tagCategory) {
        this();
        this.tagName = tagName;
        this.tagValue = tagValue;
        this.tagCategory = tagCategory;
    }

    /**
     * Copies only the fields that are set, so unset fields stay null; because Strings are
     * immutable, sharing the references gives an independent copy.
     */
    public SimpleTag(org.apache.hadoop.hive.metastore.api.SimpleTag other) {
        if (other.isSetTagName()) {
            this.tagName = other.tagName;
        }
        if (other.isSetTagValue()) {
            this.tagValue = other.tagValue;
        }
        if (other.isSetTagCategory()) {
            this.tagCategory = other.tagCategory;
        }
    }

    public org.apache.hadoop.hive.metastore.api.SimpleTag deepCopy() {
        return new org.apache.hadoop.hive.metastore.api.SimpleTag(this);
    }

    /**
     * Returns the object to its state after the no-argument constructor; validate will reject it
     * until all three fields are set again.
     */
    public void clear() {
        this.tagName = null;
        this.tagValue = null;
        this.tagCategory = null;
    }

    public String getTagName() {
        return this.tagName;
    }

    /**
     * Returns this so that calls can be chained, for example new
     * SimpleTag().setTagName("a").setTagValue("b").
     */
    public org.apache.hadoop.hive.metastore.api.SimpleTag setTagName(String tagName) {
        this.tagName = tagName;
        return this;
    }

    public void unsetTagName() {
        this.tagName = null;
    }

    public boolean isSetTagName() {
        return this.tagName != null;
    }

    /**
     * Only false has an effect; since being set means being non-null, passing true cannot mark a
     * null field as set.
     */
    public void setTagNameIsSet(boolean value) {
        if (!value) {
            this.tagName = null;
        }

    }

    public String getTagValue() {
        return this.tagValue;
    }

    public org.apache.hadoop.hive.metastore.api.SimpleTag setTagValue(String tagValue) {
        this.tagValue = tagValue;
        return this;
    }

    public void unsetTagValue() {
        this.tagValue = null;
    }

    public boolean isSetTagValue() {
        return this.tagValue != null;
    }

    public void setTagValueIsSet(boolean value) {
        if (!value) {
            this.tagValue = null;
        }

    }

    public String getTagCategory() {
        return this.tagCategory;
    }

    public org.apache.hadoop.hive.metastore.api.SimpleTag setTagCategory(String tagCategory) {
        this.tagCategory = tagCategory;
        return this;
    }

    public void unsetTagCategory() {
        this.tagCategory = null;
    }

    public boolean isSetTagCategory() {
        return this.tagCategory != null;
    }

    public void setTagCategoryIsSet(boolean value) {
        if (!value) {
            this.tagCategory = null;
        }

    }

    /**
     * A null value unsets the field instead of storing it; any other value is cast to String, so a
     * value of another type throws ClassCastException.
     */
    public void setFieldValue(org.apache.hadoop.hive.metastore.api.SimpleTag._Fields field, Object value) {
        switch (field) {
            case TAG_NAME:
                if (value == null) {
                    unsetTagName();
                } else {
                    this.setTagName((String) value);
                }
                break;
            case TAG_VALUE:
                if (value == null) {
                    unsetTagValue();
                } else {
                    this.setTagValue((String) value);
                }
                break;
            case TAG_CATEGORY:
                if (value == null) {
                    unsetTagCategory();
                } else {
                    this.setTagCategory((String) value);
                }
        }

    }

    /**
     * Returns null for an unset field, so callers use isSet to tell unset from set.
     */
    public Object getFieldValue(org.apache.hadoop.hive.metastore.api.SimpleTag._Fields field) {
        switch (field) {
            case TAG_NAME:
                return this.getTagName();
            case TAG_VALUE:
                return this.getTagValue();
            case TAG_CATEGORY:
                return this.getTagCategory();
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * A null field is rejected up front with IllegalArgumentException rather than failing inside
     * the switch.
     */
    public boolean isSet(org.apache.hadoop.hive.metastore.api.SimpleTag._Fields field) {
        if (field == null) {
            throw new IllegalArgumentException();
        } else {
            switch (field) {
                case TAG_NAME:
                    return this.isSetTagName();
                case TAG_VALUE:
                    return this.isSetTagValue();
                case TAG_CATEGORY:
                    return this.isSetTagCategory();
                default:
                    throw new IllegalStateException();
            }
        }
    }

    public boolean equals(Object that) {
        if (that == null) {
            return false;
        } else {
            return that instanceof org.apache.hadoop.hive.metastore.api.SimpleTag ? this.equals((org.apache.hadoop.hive.metastore.api.SimpleTag) that) : false;
        }
    }

    /**
     * Fields are compared in id order and the first difference returns false; two unset fields
     * count as equal, while a set field never equals an unset one.
     */
    public boolean equals(org.apache.hadoop.hive.metastore.api.SimpleTag that) {
        if (that == null) {
            return false;
        } else {
            boolean this_present_tagName = this.isSetTagName();
            boolean that_present_tagName = that.isSetTagName();
            if (this_present_tagName || that_present_tagName) {
                if (!this_present_tagName || !that_present_tagName) {
                    return false;
                }

                if (!this.tagName.equals(that.tagName)) {
                    return false;
                }
            }

            boolean this_present_tagValue = this.isSetTagValue();
            boolean that_present_tagValue = that.isSetTagValue();
            if (this_present_tagValue || that_present_tagValue) {
                if (!this_present_tagValue || !that_present_tagValue) {
                    return false;
                }

                if (!this.tagValue.equals(that.tagValue)) {
                    return false;
                }
            }

            boolean this_present_tagCategory = this.isSetTagCategory();
            boolean that_present_tagCategory = that.isSetTagCategory();
            if (this_present_tagCategory || that_present_tagCategory) {
                if (!this_present_tagCategory || !that_present_tagCategory) {
                    return false;
                }

                if (!this.tagCategory.equals(that.tagCategory)) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Every instance returns the same constant, which keeps hashCode consistent with equals
     * whatever the fields hold.
     */
    public int hashCode() {
        return 0;
    }

    /**
     * Orders first by class name when the classes differ, then field by field in id order; for
     * each field an unset value sorts before a set one, because false compares below true, and two
     * set values compare as strings.
     */
    public int compareTo(org.apache.hadoop.hive.metastore.api.SimpleTag other) {
        if (!this.getClass().equals(other.getClass())) {
            return this.getClass().getName().compareTo(other.getClass().getName());
        } else {
            int lastComparison = 0;
            org.apache.hadoop.hive.metastore.api.SimpleTag typedOther = other;
            // For example, a tag whose name is null against one whose name is "x" gives
            // false.compareTo(true) = -1, so the unset tag sorts first.
            lastComparison = Boolean.valueOf(this.isSetTagName()).compareTo(Boolean.valueOf(typedOther.isSetTagName()));
            if (lastComparison != 0) {
                return lastComparison;
            } else {
                if (this.isSetTagName()) {
                    lastComparison = TBaseHelper.compareTo(this.tagName, typedOther.tagName);
                    if (lastComparison != 0) {
                        return lastComparison;
                    }
                }

                lastComparison = Boolean.valueOf(this.isSetTagValue()).compareTo(Boolean.valueOf(typedOther.isSetTagValue()));
                if (lastComparison != 0) {
                    return lastComparison;
                } else {
                    if (this.isSetTagValue()) {
                        lastComparison = TBaseHelper.compareTo(this.tagValue, typedOther.tagValue);
                        if (lastComparison != 0) {
                            return lastComparison;
                        }
                    }

                    lastComparison = Boolean.valueOf(this.isSetTagCategory()).compareTo(Boolean.valueOf(typedOther.isSetTagCategory()));
                    if (lastComparison != 0) {
                        return lastComparison;
                    } else {
                        if (this.isSetTagCategory()) {
                            lastComparison = TBaseHelper.compareTo(this.tagCategory, typedOther.tagCategory);
                            if (lastComparison != 0) {
                                return lastComparison;
                            }
                        }

                        return 0;
                    }
                }
            }
        }
    }

    public org.apache.hadoop.hive.metastore.api.SimpleTag._Fields fieldForId(int fieldId) {
        return _Fields.findByThriftId(fieldId);
    }

    /**
     * Reads fields until the stop marker and then validates, so a stream that lacks any of the
     * three fields raises TProtocolException. Fields missing from the stream keep whatever values
     * this object already held.
     */
    public void read(TProtocol iprot) throws TException {
        TField field;
        iprot.readStructBegin();
        while (true) {
            field = iprot.readFieldBegin();
            // Type 0 is TType.STOP, the marker that write emits with writeFieldStop at the end of
            // the struct.
            if (field.type == 0) {
                iprot.readStructEnd();
                this.validate();
                return;
            }

            switch (field.id) {
                case 1:
                    // A known id arriving with a type other than string is skipped, not decoded,
                    // so the field keeps its earlier value and validate may then reject the
                    // struct.
                    if (field.type == 11) {
                        this.tagName = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == 11) {
                        this.tagValue = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == 11) {
                        this.tagCategory = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    // Unknown field ids are skipped over whatever their type, so a stream carrying
                    // extra fields can still be read.
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
    }

    public void write(TProtocol oprot) throws TException {
        // Validating first means an incomplete struct throws before any bytes reach the protocol,
        // so no partial struct is written.
        this.validate();
        oprot.writeStructBegin(STRUCT_DESC);
        if (this.tagName != null) {
            oprot.writeFieldBegin(TAG_NAME_FIELD_DESC);
            oprot.writeString(this.tagName);
            oprot.writeFieldEnd();
        }

        if (this.tagValue != null) {
            oprot.writeFieldBegin(TAG_VALUE_FIELD_DESC);
            oprot.writeString(this.tagValue);
            oprot.writeFieldEnd();
        }

        if (this.tagCategory != null) {
            oprot.writeFieldBegin(TAG_CATEGORY_FIELD_DESC);
            oprot.writeString(this.tagCategory);
            oprot.writeFieldEnd();
        }

        // Ends the field list; read depends on this marker to stop its loop.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Always prints all three fields in id order and writes null for unset ones, for example
     * SimpleTag(tagName:a, tagValue:null, tagCategory:c).
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("SimpleTag(");
        boolean first = true;
        sb.append("tagName:");
        if (this.tagName == null) {
            sb.append("null");
        } else {
            sb.append(this.tagName);
        }

        first = false;

        if (!first) {
            sb.append(", ");
        }

        sb.append("tagValue:");
        if (this.tagValue == null) {
            sb.append("null");
        } else {
            sb.append(this.tagValue);
        }

        first = false;

        if (!first) {
            sb.append(", ");
        }

        sb.append("tagCategory:");
        if (this.tagCategory == null) {
            sb.append("null");
        } else {
            sb.append(this.tagCategory);
        }

        first = false;

        sb.append(")");
        return sb.toString();
    }

    /**
     * Checks the fields in id order and reports only the first missing one; the message includes
     * toString, which is safe here because toString copes with null fields.
     */
    public void validate() throws TException {
        if (this.tagName == null) {
            throw new TProtocolException("Required field 'tagName' was not present! Struct: " + this.toString());
        } else if (this.tagValue == null) {
            throw new TProtocolException("Required field 'tagValue' was not present! Struct: " + this.toString());
        } else if (this.tagCategory == null) {
            throw new TProtocolException("Required field 'tagCategory' was not present! Struct: " + this.toString());
        }
    }

    /**
     * Java serialization writes this object as a compact-protocol Thrift struct instead of its
     * default field layout; any TException is wrapped in an IOException.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        try {
            this.write(new TCompactProtocol(new TIOStreamTransport(out)));
        } catch (TException te) {
            throw new IOException(te);
        }
    }

    /**
     * Deserialization fills the fields through read, so a stream that lacks a field fails
     * validation and surfaces as an IOException.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        try {
            this.read(new TCompactProtocol(new TIOStreamTransport(in)));
        } catch (TException te) {
            throw new IOException(te);
        }
    }
}
