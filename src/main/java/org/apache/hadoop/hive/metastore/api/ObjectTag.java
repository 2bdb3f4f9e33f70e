/*
 * Holds a set of tags as three values: a map from a key to a set of strings, a two-level map from
 * an outer key to an inner key to a set of strings, and an int update time. It moves them through
 * any Thrift TProtocol: read fills the fields from the wire and skips unknown or mistyped fields,
 * while write emits each non-null map and always emits updateTime. A null map counts as unset, but
 * updateTime keeps its set state in a one-bit BitSet, so its value and its flag can disagree. Java
 * serialization goes through the same read and write with TCompactProtocol. equals and compareTo
 * both walk the fields in the order tags, columnTags, updateTime.
 */
package org.apache.hadoop.hive.metastore.api;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.MapMetaData;
import org.apache.thrift.meta_data.SetMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TSet;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.transport.TIOStreamTransport;

/**
 * Implementing TBase lets generic Thrift code reach each field by its _Fields constant through
 * getFieldValue, setFieldValue and isSet, without knowing the concrete class.
 */
public class ObjectTag implements TBase<ObjectTag, ObjectTag._Fields>, Serializable, Cloneable {
    /**
     * Passed to writeStructBegin. Read does not check the name, so it only labels the outgoing
     * struct.
     */
    private static final TStruct STRUCT_DESC = new TStruct("ObjectTag");

    /**
     * Each descriptor pairs a field name with its wire type code and field id. The ids 1 to 3 must
     * match those in _Fields and the case labels in read, because read dispatches on the id alone.
     */
    private static final TField TAGS_FIELD_DESC = new TField("tags", (byte) 13, (short) 1);
    private static final TField COLUMN_TAGS_FIELD_DESC = new TField("columnTags", (byte) 13, (short) 2);
    private static final TField UPDATE_TIME_FIELD_DESC = new TField("updateTime", (byte) 8, (short) 3);

    /**
     * Public and mutable. Null here is the only marker of "unset", and write omits the field in
     * that case.
     */
    public Map<String, Set<String>> tags;
    public Map<String, Map<String, Set<String>>> columnTags;
    /**
     * The value alone cannot tell whether it was assigned: 0 may be a real value or the default.
     * The bit at __UPDATETIME_ISSET_ID records that.
     */
    public int updateTime;

    public enum _Fields implements TFieldIdEnum {
        TAGS((short) 1, "tags"),
        COLUMN_TAGS((short) 2, "columnTags"),
        UPDATE_TIME((short) 3, "updateTime");

        /**
         * Filled once by the static block below, so findByName costs one hash lookup. The raw
         * HashMap is safe here because only _Fields values are ever put in.
         */
        private static final Map<String, _Fields> byName = new HashMap();
        private final short _thriftId;
        private final String _fieldName;

        static {
            for (_Fields field : EnumSet.allOf(_Fields.class)) {
                byName.put(field.getFieldName(), field);
            }
        }

        /**
         * Unknown ids, for example 4, give null instead of an exception. fieldForId passes that
         * null on to its caller.
         */
        public static _Fields findByThriftId(int fieldId) {
            switch(fieldId) {
                case 1:
                    return TAGS;
                case 2:
                    return COLUMN_TAGS;
                case 3:
                    return UPDATE_TIME;
                default:
                    return null;
            }
        }

        /**
         * Same lookup, but an id such as 4 raises IllegalArgumentException naming the id.
         */
        public static _Fields findByThriftIdOrThrow(int fieldId) {
            _Fields fields = findByThriftId(fieldId);
            if ((fields) == null) {
                throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
            } else {
                return fields;
            }
        }

        /**
         * Lookup uses the wire names ("tags", "columnTags", "updateTime"), not the constant names.
         * An unknown name gives null.
         */
        public static _Fields findByName(String name) {
            return byName.get(name);
        }

        private _Fields(short thriftId, String fieldName) {
            this._thriftId = thriftId;
            this._fieldName = fieldName;
        }

        @Override
        public short getThriftFieldId() {
            return _thriftId;
        }

        @Override
        public String getFieldName() {
            return _fieldName;
        }
    }

    /**
     * Only bit 0 is used, for updateTime. The maps need no bit because null already says they are
     * unset.
     */
    private BitSet __isset_bit_vector = new BitSet(1);

    /**
     * Describes each field's nested type so generic Thrift tooling can inspect the struct by
     * class. The map is unmodifiable once the static block finishes.
     */
    public static final Map<_Fields, FieldMetaData> metaDataMap;
    static {
        Map<_Fields, FieldMetaData> tmpMap = new EnumMap(_Fields.class);
        // The nesting here must mirror what read and write do for tags: a map whose keys are
        // strings and whose values are sets of strings.
        tmpMap.put(_Fields.TAGS, new FieldMetaData("tags", (byte) 2,
                new MapMetaData((byte) 13,
                        new FieldValueMetaData((byte) 11),
                        new SetMetaData((byte) 14,
                                new FieldValueMetaData((byte) 11)))));
        // columnTags adds one more map level: outer string key to an inner map, whose values are
        // sets of strings.
        tmpMap.put(_Fields.COLUMN_TAGS, new FieldMetaData("columnTags", (byte) 2,
                new MapMetaData((byte) 13,
                        new FieldValueMetaData((byte) 11),
                        new MapMetaData((byte) 13,
                                new FieldValueMetaData((byte) 11),
                                new SetMetaData((byte) 14,
                                        new FieldValueMetaData((byte) 11))))));
        tmpMap.put(_Fields.UPDATE_TIME, new FieldMetaData("updateTime", (byte) 3,
                new FieldValueMetaData((byte) 8)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        // Registers the layout in FieldMetaData's global registry, keyed by ObjectTag.class, when
        // the class first loads.
        FieldMetaData.addStructMetaDataMap(ObjectTag.class, metaDataMap);
    }
    
    /**
     * Leaves both maps null and updateTime at 0 with its bit clear, so isSet reports false for all
     * three fields.
     */
    public ObjectTag() {
    }

    /**
     * Marks updateTime as set even when the argument is 0, which distinguishes it from the no-arg
     * constructor.
     */
    public ObjectTag(
            int updateTime)
    {
        this();
        this.updateTime = updateTime;
        setUpdateTimeIsSet(true);
    }

    /**
     * The copy is deep. Each map and each set is rebuilt level by level, so later changes to
     * either object's collections never show in the other, while the String elements are shared. A
     * null map in other leaves this field null. A null set or inner map stored as a value in other
     * makes the loops throw NullPointerException.
     */
    public ObjectTag(ObjectTag other) {
        // Clearing and then OR-ing copies other's updateTime flag exactly. The new object's own
        // BitSet stays separate from other's.
        __isset_bit_vector.clear();
        __isset_bit_vector.or(other.__isset_bit_vector);
        if(other.isSetTags()) {
            Map<String, Set<String>> __this__tags = new HashMap();
            for(Map.Entry<String, Set<String>> other_element : other.tags.entrySet()) {

                String other_element_key = other_element.getKey();
                Set<String> other_element_value = other_element.getValue();

                String __this__tags_copy_key = other_element_key;

                // A fresh HashSet for every key keeps the copy's sets apart from other's.
                Set<String> __this__tags_copy_value = new HashSet<String>();
                for(String other_element_value_element : other_element_value) {
                    __this__tags_copy_value.add(other_element_value_element);
                }

                __this__tags.put(__this__tags_copy_key, __this__tags_copy_value);
            }
            this.tags = __this__tags;
        }
        if(other.isSetColumnTags()) {
            Map<String, Map<String, Set<String>>> __this__columnTags = new HashMap();
            for(Map.Entry<String, Map<String, Set<String>>> other_element : other.columnTags.entrySet()) {

                String other_element_key = other_element.getKey();
                Map<String, Set<String>> other_element_value = other_element.getValue();

                String __this__columnTags_copy_key = other_element_key;

                // The inner map of columnTags is rebuilt too, and its sets are rebuilt in the loop
                // below.
                Map<String, Set<String>> __this__columnTags_copy_value = new HashMap();
                for(Map.Entry<String, Set<String>> other_element_value_element : other_element_value.entrySet()) {

                    String other_element_value_element_key = other_element_value_element.getKey();
                    Set<String> other_element_value_element_value = other_element_value_element.getValue();

                    String __this__columnTags_copy_value_copy_key = other_element_value_element_key;

                    Set<String> __this__columnTags_copy_value_copy_value = new HashSet<String>();
                    for(String other_element_value_element_value_element : other_element_value_element_value) {
                        __this__columnTags_copy_value_copy_value.add(other_element_value_element_value_element);
                    }

                    __this__columnTags_copy_value.put(__this__columnTags_copy_value_copy_key, __this__columnTags_copy_value_copy_value);
                }

                __this__columnTags.put(__this__columnTags_copy_key, __this__columnTags_copy_value);
            }
            this.columnTags = __this__columnTags;
        }
        // Copied even when unset. The set state came across already through the bit vector.
        this.updateTime = other.updateTime;
    }

  @Override
    public ObjectTag deepCopy() {
        return new ObjectTag(this);
    }

  @Override
    public void clear() {
        this.tags = null;
        this.columnTags = null;
        setUpdateTimeIsSet(false);
        this.updateTime = 0;
    }

    /**
     * Returns 0 both for a null map and for an empty one, so use isSetTags to tell those apart.
     */
    public int getTagsSize() {
        return (this.tags == null) ? 0 : this.tags.size();
    }

    /**
     * Creates the map on first use. val is stored by reference, so later changes to the caller's
     * set show through here.
     */
    public void putToTags(String key, Set<String> val) {
        if (this.tags == null) {
            this.tags = new HashMap();
        }
        this.tags.put(key, val);
    }

    /**
     * Returns the live map, or null when unset. Changes made through it alter this object
     * directly.
     */
    public Map<String,Set<String>> getTags() {
        return this.tags;
    }

    /**
     * Stores the caller's map as is, without copying. Passing null unsets the field.
     */
    public ObjectTag setTags(Map<String,Set<String>> tags) {
        this.tags = tags;
        return this;
    }

    public void unsetTags() {
        this.tags = null;
    }

    public boolean isSetTags() {
        return this.tags != null;
    }

    /**
     * Only false has any effect, by nulling the map. true cannot mark a null map as set.
     */
    public void setTagsIsSet(boolean value) {
        if (!value) {
            this.tags = null;
        }
    }

    /**
     * Returns 0 both for null and for an empty outer map.
     */
    public int getColumnTagsSize() {
        return (this.columnTags == null) ? 0 : this.columnTags.size();
    }

    /**
     * Creates the outer map on first use. The inner map is stored by reference, not copied.
     */
    public void putToColumnTags(String key, Map<String, Set<String>> val) {
        if (this.columnTags == null) {
            this.columnTags = new HashMap();
        }
        this.columnTags.put(key, val);
    }

    public Map<String,Map<String, Set<String>>> getColumnTags() {
        return this.columnTags;
    }

    /**
     * Stores the reference as given. Null makes isSetColumnTags false.
     */
    public ObjectTag setColumnTags(Map<String,Map<String, Set<String>>> columnTags) {
        this.columnTags = columnTags;
        return this;
    }

    public void unsetColumnTags() {
        this.columnTags = null;
    }

    public boolean isSetColumnTags() {
        return this.columnTags != null;
    }

    /**
     * Like setTagsIsSet, only false does anything.
     */
    public void setColumnTagsIsSet(boolean value) {
        if (!value) {
            this.columnTags = null;
        }
    }

    /**
     * Returns the stored value whether or not it is set, so it is 0 after clear or the no-arg
     * constructor.
     */
    public int getUpdateTime() {
        return this.updateTime;
    }

    /**
     * Sets the flag together with the value and returns this, so calls can be chained.
     */
    public ObjectTag setUpdateTime(int updateTime) {
        this.updateTime = updateTime;
        setUpdateTimeIsSet(true);
        return this;
    }

    /**
     * Clears only the flag and leaves the value in place. write still sends that value, and a
     * reader then marks it set again.
     */
    public void unsetUpdateTime() {
        this.__isset_bit_vector.clear(__UPDATETIME_ISSET_ID);
    }

    public boolean isSetUpdateTime() {
        return this.__isset_bit_vector.get(__UPDATETIME_ISSET_ID);
    }

    public void setUpdateTimeIsSet(boolean value) {
        this.__isset_bit_vector.set(__UPDATETIME_ISSET_ID, value);
    }

    /**
     * Null unsets the field. Any other value is cast to the field's type, so a wrong type throws
     * ClassCastException. For UPDATE_TIME the Integer is unboxed.
     */
    @Override
    public void setFieldValue(_Fields field, Object value) {
        switch (field) {
            case TAGS:
                if (value == null) {
                    unsetTags();
                } else {
                    setTags((Map<String,Set<String>>)value);
                }
                break;
            case COLUMN_TAGS:
                if (value == null) {
                    unsetColumnTags();
                } else {
                    setColumnTags((Map<String,Map<String, Set<String>>>)value);
                }
                break;
            case UPDATE_TIME:
                if (value == null) {
                    unsetUpdateTime();
                } else {
                    setUpdateTime((Integer)value);
                }
                break;
        }
    }

  @Override
    public Object getFieldValue(_Fields field) {
        switch(field) {
            case TAGS:
                return getTags();
            case COLUMN_TAGS:
                return getColumnTags();
            case UPDATE_TIME:
                return getUpdateTime();
        }
        throw new IllegalStateException();
    }

    /**
     * A null field is rejected with IllegalArgumentException before the switch.
     */
    public boolean isSet(_Fields field) {
        if (field == null) {
            throw new IllegalArgumentException();
        } else {
            switch(field) {
                case TAGS:
                    return isSetTags();
                case COLUMN_TAGS:
                    return isSetColumnTags();
                case UPDATE_TIME:
                    return isSetUpdateTime();
            }
            throw new IllegalStateException();
        }
    }

  @Override
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        } else if (that instanceof ObjectTag) {
            return equals((ObjectTag)that);
        }
        return false;
    }

    /**
     * A map field matches when both sides are unset, or when both are set and Map.equals finds
     * them deeply equal. One set and one unset means unequal. updateTime is always compared by
     * value, because its presence flags are fixed at true. So two objects both holding 0 are equal
     * even when only one has the bit set.
     */
    public boolean equals(ObjectTag that) {
        if (that == null) {
            return false;
        } else {
            boolean this_present_tags = this.isSetTags();
            boolean that_present_tags = that.isSetTags();
            if (this_present_tags || that_present_tags) {
                if (!this_present_tags) {
                    return false;
                } else if (!that_present_tags) {
                    return false;
                } else if (!this.tags.equals(that.tags)) {
                    return false;
                }
            }

            boolean this_present_columnTags = this.isSetColumnTags();
            boolean that_present_columnTags = that.isSetColumnTags();
            if (this_present_columnTags || that_present_columnTags) {
                if (!this_present_columnTags) {
                    return false;
                } else if (!that_present_columnTags) {
                    return false;
                } else if (!this.columnTags.equals(that.columnTags)) {
                    return false;
                }
            }

            boolean this_present_updateTime = true;
            boolean that_present_updateTime = true;
            if (this_present_updateTime || that_present_updateTime) {
                if (!this_present_updateTime) {
                    return false;
                } else if (!that_present_updateTime) {
                    return false;
                } else if (this.updateTime != that.updateTime) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Every instance hashes to 0. That agrees with equals, but every ObjectTag falls in the same
     * hash bucket.
     */
    public int hashCode() {
        return 0;
    }

  @Override
    public int compareTo(ObjectTag other) {
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        } else {
            int lastComparison = 0;
            ObjectTag typedOther = (ObjectTag)other;
            lastComparison = Boolean.valueOf(this.isSetTags()).compareTo(Boolean.valueOf(typedOther.isSetTags()));
            if (lastComparison != 0) {
                return lastComparison;
            } else if (this.isSetTags() && (lastComparison = TBaseHelper.compareTo(this.tags, typedOther.tags)) != 0) {
                return lastComparison;
            } else {
                lastComparison = Boolean.valueOf(this.isSetColumnTags()).compareTo(Boolean.valueOf(typedOther.isSetColumnTags()));
                if (lastComparison != 0) {
                    return lastComparison;
                } else if (this.isSetColumnTags() && (lastComparison = TBaseHelper.compareTo(this.columnTags, typedOther.columnTags)) != 0) {
                    return lastComparison;
                } else {
                    lastComparison = Boolean.valueOf(this.isSetUpdateTime()).compareTo(Boolean.valueOf(typedOther.isSetUpdateTime()));
                    if (lastComparison != 0) {
                        return lastComparison;
                    } else if (this.isSetUpdateTime() && (lastComparison = TBaseHelper.compareTo(this.updateTime, typedOther.updateTime)) != 0) {
                        return lastComparison;
                    } else {
                        return 0;
                    }
                }
            }
        }
    }

  @Override
    public _Fields fieldForId(int fieldId) {
        return _Fields.findByThriftId(fieldId);
    }

  @Override
    public void read(TProtocol iprot) throws TException {
        TField field;
        iprot.readStructBegin();
        while (true) {
            field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }

            // Declared outside the switch and assigned in case 1 only, for the set inside each
            // tags entry.
            TSet _set459;

            switch (field.id) {
                case 1:
                    if (field.type == 13) {
                        TMap _map454 = iprot.readMapBegin();
                        // The capacity is twice the announced size, so the expected entries fit
                        // without a resize. A negative size from the stream makes the HashMap
                        // constructor throw.
                        this.tags = new HashMap(2 * _map454.size);
                        for (int _i456 = 0; _i456 < _map454.size; ++_i456) {
                            String _key455;
                            Set<String> _val457;
                            _key455 = iprot.readString();
                            {
                                _set459 = iprot.readSetBegin();
                                String _elem461;
                                // Each set is built new and filled with exactly the count the set
                                // header gives.
                                _val457 = new HashSet<String>(2 * _set459.size);
                                for (int _i463 = 0; _i463 < _set459.size; _i463++) {
                                    _elem461 = iprot.readString();
                                    _val457.add(_elem461);
                                }
                                iprot.readSetEnd();
                            }
                            this.tags.put(_key455, _val457);
                        }
                        iprot.readMapEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == 13) {
                        TMap _map464 = iprot.readMapBegin();
                        // Replaces any existing columnTags. Each outer entry gets its own inner
                        // map, filled from its own map header.
                        this.columnTags = new HashMap(2 * _map464.size);
                        for (int _i466 = 0; _i466 < _map464.size; ++_i466) {
                            String _key465;
                            Map<String, Set<String>> _val467;
                            _key465 = iprot.readString();
                            {
                                TMap _map469 = iprot.readMapBegin();
                                String _key470;
                                Set<String> _val472;
                                // The capacity follows this inner map's own header, not the outer
                                // one's.
                                _val467 = new HashMap(2 * _map469.size);
                                for (int _i474 = 0; _i474 < _map469.size; ++_i474) {
                                    _key470 = iprot.readString();
                                    {
                                        TSet _set476 = iprot.readSetBegin();
                                        String _elem478;
                                        _val472 = new HashSet<String>(2 * _set476.size);
                                        for (int _i480 = 0; _i480 < _set476.size; _i480++) {
                                            _elem478 = iprot.readString();
                                            _val472.add(_elem478);
                                        }
                                        iprot.readSetEnd();
                                    }
                                    _val467.put(_key470, _val472);
                                }
                                iprot.readMapEnd();
                            }
                            this.columnTags.put(_key465, _val467);
                        }
                        iprot.readMapEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == 8) {
                        // Marks the field as set, so a round trip through write and read always
                        // leaves updateTime set.
                        this.updateTime = iprot.readI32();
                        setUpdateTimeIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
            }

            // Closes every field, skipped ones included, before the next readFieldBegin.
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
        // validate has an empty body, so any combination of fields read is accepted.
        validate();
    }

  @Override
    public void write(TProtocol oprot) throws TException {
        validate();
        oprot.writeStructBegin(STRUCT_DESC);
        if (this.tags != null && isSetTags()) {
            oprot.writeFieldBegin(TAGS_FIELD_DESC);
            // The header carries the key and value type codes and the entry count. The count must
            // equal the number of entries that follow, or the reader's loop goes out of step.
            oprot.writeMapBegin(new TMap((byte) 11, (byte) 14, this.tags.size()));
            for(Map.Entry<String, Set<String>> _iter486 : this.tags.entrySet()) {
                oprot.writeString(_iter486.getKey());
                {
                    // The set header takes its count from the set itself, so a null set value
                    // throws NullPointerException here.
                    oprot.writeSetBegin(new TSet((byte) 11, _iter486.getValue().size()));
                    for(String _iter487 : _iter486.getValue()) {
                        oprot.writeString(_iter487);
                    }
                    oprot.writeSetEnd();
                }
            }
            oprot.writeMapEnd();
            oprot.writeFieldEnd();
        }
        if (this.columnTags != null && isSetColumnTags()) {
            oprot.writeFieldBegin(COLUMN_TAGS_FIELD_DESC);
            // The outer value type is a map code, and each entry then writes its own inner map
            // header at 560.
            oprot.writeMapBegin(new TMap((byte) 11, (byte) 13, this.columnTags.size()));
            for(Map.Entry<String, Map<String, Set<String>>> _iter490 : this.columnTags.entrySet()) {
                oprot.writeString(_iter490.getKey());
                {
                    oprot.writeMapBegin(new TMap((byte) 11, (byte) 14, _iter490.getValue().size()));
                    for(Map.Entry<String, Set<String>> _iter491 : _iter490.getValue().entrySet()) {
                        oprot.writeString(_iter491.getKey());
                        {
                            oprot.writeSetBegin(new TSet((byte) 11, _iter491.getValue().size()));
                            for(String _iter492 : _iter491.getValue()) {
                                oprot.writeString(_iter492);
                            }
                            oprot.writeSetEnd();
                        }
                    }
                    oprot.writeMapEnd();
                }
            }
            oprot.writeMapEnd();
            oprot.writeFieldEnd();
        }
        // Written without checking isSetUpdateTime, unlike the two maps above.
        oprot.writeFieldBegin(UPDATE_TIME_FIELD_DESC);
        oprot.writeI32(updateTime);
        oprot.writeFieldEnd();
        // The stop marker ends the struct. It is what makes read's loop break.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

  @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("ObjectTag(");
        boolean first = true;
        if (isSetTags()) {
            sb.append("tags:");
            if (this.tags == null) {
                sb.append("null");
            } else {
                sb.append(this.tags);
            }
            first = false;
        }
        if (isSetColumnTags()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("columnTags:");
            if (this.columnTags == null) {
                sb.append("null");
            } else {
                sb.append(this.columnTags);
            }
            first = false;
        }
        if (!first) {
            sb.append(", ");
        }
        sb.append("updateTime:");
        sb.append(this.updateTime);
        first = false;
        sb.append(")");
        return sb.toString();
    }

    /**
     * Checks nothing. Both read and write call it, so any state passes.
     */
    public void validate() throws TException {
    }

    /**
     * Java serialization reuses the Thrift encoding with the compact protocol, and a TException is
     * wrapped in an IOException.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        try {
            write(new TCompactProtocol(new TIOStreamTransport(out)));
        } catch (TException te) {
            throw new IOException(te);
        }
    }

    /**
     * Deserialization restores no field values and runs no initializers for this object, so the
     * BitSet must be rebuilt here. Without it the setUpdateTimeIsSet call inside read would find a
     * null field.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        try {
            this.__isset_bit_vector = new BitSet(1);
            read(new TCompactProtocol(new TIOStreamTransport(in)));
        } catch (TException te) {
            throw new IOException(te);
        }
    }

    /**
     * The position of updateTime's flag in __isset_bit_vector.
     */
    private static final int __UPDATETIME_ISSET_ID = 0;
}
