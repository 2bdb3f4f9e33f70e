/*
 * A Thrift struct with an int userLabel and an optional list of string-to-string maps,
 * labelGrants. read and write convert it to and from any TProtocol, and Java serialization sends
 * the same encoding through TCompactProtocol. Presence of userLabel is kept in bit 0 of
 * __isset_bit_vector because an int cannot be null. labelGrants counts as present exactly when the
 * list reference is non-null. equals, compareTo, the copy constructor and toString all read
 * presence through these two rules.
 */
package com.aliyun.alsario.odps.metadata.catalog.api;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.ListMetaData;
import org.apache.thrift.meta_data.MapMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.transport.TIOStreamTransport;

public class ShowLabelGrantsForUserRsp implements TBase<ShowLabelGrantsForUserRsp, ShowLabelGrantsForUserRsp._Fields>, Serializable, Cloneable {
    private static final TStruct STRUCT_DESC = new TStruct("ShowLabelGrantsForUserRsp");
    /**
     * Type code 8 is Thrift I32 and 15 is LIST; field ids 1 and 2 are the keys that read switches
     * on and write emits.
     */
    private static final org.apache.thrift.protocol.TField USER_LABEL_FIELD_DESC = new org.apache.thrift.protocol.TField("userLabel", (byte)8, (short)1);
    private static final org.apache.thrift.protocol.TField LABEL_GRANTS_FIELD_DESC = new org.apache.thrift.protocol.TField("labelGrants", (byte)15, (short)2);
    public int userLabel;
    public List<Map<String, String>> labelGrants;
    /**
     * Index of userLabel's presence bit; unsetUserLabel, isSetUserLabel and setUserLabelIsSet use
     * the literal 0, so they must stay in step with this constant.
     */
    private static final int __USERLABEL_ISSET_ID = 0;

    public enum _Fields implements TFieldIdEnum {
        USER_LABEL((short) 1, "userLabel"),
        LABEL_GRANTS((short) 2, "labelGrants");
        
        /**
         * Filled once in the static block below from every constant's field name; findByName
         * returns null for an unknown name.
         */
        private static final Map<String, _Fields> byName;
        private final String _fieldName;
        private final short _thriftId;

        static {
            byName = new HashMap();
            Iterator fieldIterator = EnumSet.allOf(_Fields.class).iterator();
            while (fieldIterator.hasNext()) {
                _Fields field = (_Fields) fieldIterator.next();
                byName.put(field.getFieldName(), field);
            }
        }

        /**
         * Returns null for an id this struct does not define. The read method does its own switch
         * on the id instead of calling this.
         */
        public static _Fields findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return USER_LABEL;
                case 2:
                    return LABEL_GRANTS;
                default:
                    return null;
            }
        }

        public static _Fields findByThriftIdOrThrow(int fieldId) {
            _Fields fields = findByThriftId(fieldId);
            if (fields != null) {
                return fields;
            }
            throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
        }

        public static _Fields findByName(String name) {
            return (_Fields) byName.get(name);
        }

        private _Fields(short thriftId, String fieldName) {
            this._thriftId = thriftId;
            this._fieldName = fieldName;
        }

        public short getThriftFieldId() {
            return this._thriftId;
        }

        public String getFieldName() {
            return this._fieldName;
        }
    }

    /**
     * One bit is enough since userLabel is the only primitive field.
     */
    private BitSet __isset_bit_vector = new BitSet(1);
    public static final Map<_Fields, FieldMetaData> metaDataMap;

    static {
        Map<_Fields, FieldMetaData> tmpMap = new EnumMap(_Fields.class);
        // Requirement 3 is Thrift's default requirement and 2 is optional. labelGrants is
        // described as a list of maps whose keys and values are strings (type 11).
        tmpMap.put(_Fields.USER_LABEL, new FieldMetaData("userLabel", (byte) 3, new FieldValueMetaData((byte) 8)));
        tmpMap.put(_Fields.LABEL_GRANTS, new FieldMetaData("labelGrants", (byte) 2, new ListMetaData((byte) 15, new MapMetaData((byte) 13, new FieldValueMetaData((byte) 11), new FieldValueMetaData((byte) 11)))));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        // Registers the map in Thrift's global metadata registry, keyed by this class.
        FieldMetaData.addStructMetaDataMap(ShowLabelGrantsForUserRsp.class, metaDataMap);
    }

    public ShowLabelGrantsForUserRsp() {
    }

    /**
     * Sets the value and marks it present, unlike the no-argument constructor, which leaves
     * userLabel at 0 and unset.
     */
    public ShowLabelGrantsForUserRsp(int userLabel) {
        this();
        this.userLabel = userLabel;
        setUserLabelIsSet(true);
    }

    /**
     * Copies the presence bits, then rebuilds the list and every inner map so the copy shares no
     * collections with the source. The String keys and values are shared, which is harmless
     * because strings are immutable. Every element of the source list must be a non-null map,
     * since entrySet is called on each one. If the source has no labelGrants, this copy keeps
     * null.
     */
    public ShowLabelGrantsForUserRsp(ShowLabelGrantsForUserRsp other) {
        this.__isset_bit_vector.clear();
        this.__isset_bit_vector.or(other.__isset_bit_vector);
        this.userLabel = other.userLabel;
        if (other.isSetLabelGrants()) {
            List<Map<String, String>> __this__labelGrants = new ArrayList();
            for (Map<String, String> other_element : other.labelGrants) {
                Map<String, String> __this__labelGrants_copy = new HashMap();
                for (Map.Entry<String, String> other_element_element : other_element.entrySet()) {
                    String other_element_element_key = (String) other_element_element.getKey();
                    String other_element_element_value = (String) other_element_element.getValue();
                    String __this__labelGrants_copy_copy_key = other_element_element_key;
                    String __this__labelGrants_copy_copy_value = other_element_element_value;
                    __this__labelGrants_copy.put(__this__labelGrants_copy_copy_key, __this__labelGrants_copy_copy_value);
                }
                __this__labelGrants.add(__this__labelGrants_copy);
            }
            this.labelGrants = __this__labelGrants;
        }
    }

    public ShowLabelGrantsForUserRsp deepCopy() {
        return new ShowLabelGrantsForUserRsp(this);
    }

    /**
     * Returns both fields to the state the no-argument constructor leaves them in.
     */
    public void clear() {
        setUserLabelIsSet(false);
        this.userLabel = 0;
        this.labelGrants = null;
    }

    public int getUserLabel() {
        return this.userLabel;
    }

    public ShowLabelGrantsForUserRsp setUserLabel(int userLabel) {
        this.userLabel = userLabel;
        setUserLabelIsSet(true);
        return this;
    }

    /**
     * Only clears the presence bit; getUserLabel still returns the old value afterwards.
     */
    public void unsetUserLabel() {
        this.__isset_bit_vector.clear(0);
    }

    public boolean isSetUserLabel() {
        return this.__isset_bit_vector.get(0);
    }

    public void setUserLabelIsSet(boolean value) {
        this.__isset_bit_vector.set(0, value);
    }

    /**
     * Treats an unset list as size 0, so callers need not check for null.
     */
    public int getLabelGrantsSize() {
        return this.labelGrants == null ? 0 : this.labelGrants.size();
    }

    /**
     * Unlike the size method, this returns null rather than an empty iterator when the list is
     * unset.
     */
    public Iterator<Map<String, String>> getLabelGrantsIterator() {
        return this.labelGrants == null ? null : this.labelGrants.iterator();
    }

    /**
     * Creates the list on first use, so adding an element also marks labelGrants as present.
     */
    public void addToLabelGrants(Map<String, String> elem) {
        if (this.labelGrants == null) {
            this.labelGrants = new ArrayList();
        }
        this.labelGrants.add(elem);
    }

    public List<Map<String, String>> getLabelGrants() {
        return this.labelGrants;
    }

    /**
     * Stores the caller's list itself, so later changes to it show through here; passing null
     * makes the field unset.
     */
    public ShowLabelGrantsForUserRsp setLabelGrants(List<Map<String, String>> labelGrants) {
        this.labelGrants = labelGrants;
        return this;
    }

    public void unsetLabelGrants() {
        this.labelGrants = null;
    }

    public boolean isSetLabelGrants() {
        return this.labelGrants != null;
    }

    /**
     * Passing true does nothing, because presence comes only from a non-null list.
     */
    public void setLabelGrantsIsSet(boolean value) {
        if (!value) {
            this.labelGrants = null;
        }
    }

    /**
     * A null value unsets the field. For USER_LABEL any other value must be an Integer, or the
     * cast throws ClassCastException. For LABEL_GRANTS the list is stored without checking its
     * element types.
     */
    public void setFieldValue(_Fields field, Object value) {
        switch (field) {
            case USER_LABEL:
                if (value == null) {
                    unsetUserLabel();
                    return;
                } else {
                    setUserLabel(((Integer) value).intValue());
                    return;
                }
            case LABEL_GRANTS:
                if (value == null) {
                    unsetLabelGrants();
                    return;
                } else {
                    setLabelGrants((List) value);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Returns the boxed int whether or not userLabel is marked set.
     */
    public Object getFieldValue(_Fields field) {
        switch (field) {
            case USER_LABEL:
                return Integer.valueOf(getUserLabel());
            case LABEL_GRANTS:
                return getLabelGrants();
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * A null field throws IllegalArgumentException rather than returning false.
     */
    public boolean isSet(_Fields field) {
        if (field != null) {
            switch (field) {
                case USER_LABEL:
                    return isSetUserLabel();
                case LABEL_GRANTS:
                    return isSetLabelGrants();
                default:
                    throw new IllegalStateException();
            }
        }
        throw new IllegalArgumentException();
    }

    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof ShowLabelGrantsForUserRsp) {
            return equals((ShowLabelGrantsForUserRsp) that);
        }
        return false;
    }

    /**
     * Both present flags for userLabel are fixed true, so the ints are always compared and the
     * isset bit plays no part. labelGrants match when both are null, or when both are non-null and
     * List.equals holds.
     */
    public boolean equals(ShowLabelGrantsForUserRsp that) {
        if (that == null) {
            return false;
        }
        boolean this_present_userLabel = true;
        boolean that_present_userLabel = true;
        if ((this_present_userLabel || that_present_userLabel) && !(this_present_userLabel && that_present_userLabel && this.userLabel == that.userLabel)) {
            return false;
        }
        boolean this_present_labelGrants = isSetLabelGrants();
        boolean that_present_labelGrants = that.isSetLabelGrants();
        if (this_present_labelGrants || that_present_labelGrants) {
            return this_present_labelGrants && that_present_labelGrants && this.labelGrants.equals(that.labelGrants);
        } else {
            return true;
        }
    }

    public int hashCode() {
        return 0;
    }

    /**
     * Orders first by userLabel presence, then by its value, then by labelGrants presence, then by
     * TBaseHelper's list comparison. Because false sorts before true, an instance with userLabel
     * unset compares as -1 against one where it is set, before any values are looked at. Objects
     * of different classes are ordered by class name.
     */
    public int compareTo(ShowLabelGrantsForUserRsp other) {
        if (getClass().equals(other.getClass())) {
            int lastComparison = 0;
            ShowLabelGrantsForUserRsp typedOther = other;
            lastComparison = Boolean.valueOf(isSetUserLabel()).compareTo(Boolean.valueOf(typedOther.isSetUserLabel()));
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (isSetUserLabel()) {
                lastComparison = TBaseHelper.compareTo(this.userLabel, typedOther.userLabel);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = Boolean.valueOf(isSetLabelGrants()).compareTo(Boolean.valueOf(typedOther.isSetLabelGrants()));
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (!isSetLabelGrants()) {
                return 0;
            }
            lastComparison = TBaseHelper.compareTo(this.labelGrants, typedOther.labelGrants);
            if (lastComparison != 0) {
                return lastComparison;
            }
            return 0;
        }
        return getClass().getName().compareTo(other.getClass().getName());
    }

    public _Fields fieldForId(int fieldId) {
        return _Fields.findByThriftId(fieldId);
    }

    /**
     * Reads fields until the STOP marker (type 0), in whatever order they arrive. A known id with
     * an unexpected type, or an unknown id, is skipped. Fields absent from the input keep their
     * current values, and validate runs only after STOP is reached.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField schemeField = iprot.readFieldBegin();
            if (schemeField.type == (byte) 0) {
                iprot.readStructEnd();
                validate();
                return;
            }
            switch (schemeField.id) {
                case 1:
                    if (schemeField.type != (byte) 8) {
                        TProtocolUtil.skip(iprot, schemeField.type);
                        break;
                    }
                    this.userLabel = iprot.readI32();
                    setUserLabelIsSet(true);
                    break;
                case 2:
                    if (schemeField.type != (byte) 15) {
                        TProtocolUtil.skip(iprot, schemeField.type);
                        break;
                    }
                    TList _list = iprot.readListBegin();
                    // Pre-sizes the list to the element count the wire declares.
                    this.labelGrants = new ArrayList(_list.size);
                    for (int _i7 = 0; _i7 < _list.size; _i7++) {
                        TMap _map8 = iprot.readMapBegin();
                        // Capacity of twice the declared size keeps the entries under HashMap's
                        // 0.75 load factor. For example, 3 entries ask for 6, which rounds up to 8
                        // with a resize threshold of 6, so no rehash occurs.
                        Map<String, String> _elem6 = new HashMap(2 * _map8.size);
                        for (int _i10 = 0; _i10 < _map8.size; _i10++) {
                            // Java evaluates arguments left to right, so the first readString is
                            // the key and the second the value, matching the order write emits
                            // them.
                            _elem6.put(iprot.readString(), iprot.readString());
                        }
                        iprot.readMapEnd();
                        this.labelGrants.add(_elem6);
                    }
                    iprot.readListEnd();
                    break;
                default:
                    TProtocolUtil.skip(iprot, schemeField.type);
                    break;
            }
            iprot.readFieldEnd();
        }
    }

    /**
     * userLabel is written even when its presence bit is clear, so a reader always gets a value
     * for field 1 and marks it set. labelGrants is written only when the list is non-null.
     */
    public void write(TProtocol oprot) throws TException {
        validate();
        oprot.writeStructBegin(STRUCT_DESC);
        oprot.writeFieldBegin(USER_LABEL_FIELD_DESC);
        oprot.writeI32(this.userLabel);
        oprot.writeFieldEnd();
        if (this.labelGrants != null && isSetLabelGrants()) {
            oprot.writeFieldBegin(LABEL_GRANTS_FIELD_DESC);
            // The list header declares element type 13 (MAP), and each map header declares string
            // keys and values.
            oprot.writeListBegin(new TList((byte) 13, this.labelGrants.size()));
            for (Map<String, String> _iter16 : this.labelGrants) {
                oprot.writeMapBegin(new TMap((byte) 11, (byte) 11, _iter16.size()));
                // Entries go out in the map's own iteration order, so the same grants can be
                // encoded in different orders.
                for (Map.Entry<String, String> _iter17 : _iter16.entrySet()) {
                    oprot.writeString((String) _iter17.getKey());
                    oprot.writeString((String) _iter17.getValue());
                }
                oprot.writeMapEnd();
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        // The STOP field is what ends the read loop on the receiving side.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * userLabel is always printed, matching how write treats it; labelGrants appears only when
     * set.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("ShowLabelGrantsForUserRsp(");
        boolean first = true;
        sb.append("userLabel:");
        sb.append(this.userLabel);
        first = false;
        if (isSetLabelGrants()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("labelGrants:");
            if (this.labelGrants == null) {
                sb.append("null");
            } else {
                sb.append(this.labelGrants);
            }
            first = false;
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Performs no checks, so read and write accept any combination of present fields.
     */
    public void validate() throws TException {
    }

    /**
     * Java serialization writes the compact Thrift encoding straight into the object stream.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        try {
            write(new TCompactProtocol(new TIOStreamTransport(out)));
        } catch (TException te) {
            throw new IOException(te);
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        try {
            // The field initializer does not run during deserialization and defaultReadObject is
            // not called, so without this line the bit vector would be null when read sets
            // userLabel's bit.
            this.__isset_bit_vector = new BitSet(1);
            read(new TCompactProtocol(new TIOStreamTransport(in)));
        } catch (TException te) {
            throw new IOException(te);
        }
    }
}
