/*
 * Holds a Thrift request that carries a required object reference and optional tag info, both as
 * nested structs, and converts it to and from any Thrift protocol. A field counts as present only
 * when it is non-null, so the setters, unset methods, isSet checks, equals, compareTo and write
 * all depend on that null test. The write method calls validate before emitting anything, and read
 * calls it after the struct ends, so a request without objRef can be neither sent nor received.
 * Java serialization routes through the same read and write using the compact protocol.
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
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.transport.TIOStreamTransport;

public class SetTagRequest implements TBase<SetTagRequest, SetTagRequest._Fields>, Serializable, Cloneable {
    private static final TStruct STRUCT_DESC = new TStruct("SetTagRequest");
    /**
     * Type byte 12 marks a nested struct. Ids 1 and 2 must agree with the cases in read and with
     * _Fields, or fields would be skipped on the way in.
     */
    private static final TField OBJ_REF_FIELD_DESC = new TField("objRef", (byte)12, (short)1);
    private static final TField OBJ_TAG_INFO_FIELD_DESC = new TField("objTagInfo", (byte)12, (short)2);
    public OdpsObjectRef objRef;
    public ObjectTagInfo objTagInfo;
    /**
     * Filled once in the static block, wrapped as unmodifiable and registered with FieldMetaData
     * under this class.
     */
    public static final Map<SetTagRequest._Fields, FieldMetaData> metaDataMap;

    public SetTagRequest() {
    }

    public SetTagRequest(OdpsObjectRef objRef, ObjectTagInfo objTagInfo) {
        this();
        this.objRef = objRef;
        this.objTagInfo = objTagInfo;
    }

    /**
     * Each present nested struct gets its own copy through that type's copy constructor, and an
     * absent field stays null, so changes to the copy do not reach the source. deepCopy relies on
     * this.
     */
    public SetTagRequest(SetTagRequest other) {
        if (other.isSetObjRef()) {
            this.objRef = new OdpsObjectRef(other.objRef);
        }

        if (other.isSetObjTagInfo()) {
            this.objTagInfo = new ObjectTagInfo(other.objTagInfo);
        }

    }

    public SetTagRequest deepCopy() {
        return new SetTagRequest(this);
    }

    public void clear() {
        this.objRef = null;
        this.objTagInfo = null;
    }

    public OdpsObjectRef getObjRef() {
        return objRef;
    }

    public SetTagRequest setObjRef(OdpsObjectRef objRef) {
        this.objRef = objRef;
        return this;
    }

    public void unsetObjRef() {
        this.objRef = null;
    }

    public boolean isSetObjRef() {
        return this.objRef != null;
    }

    /**
     * Presence is just non-null, so passing true changes nothing; only false clears the field.
     */
    public void setObjRefIsSet(boolean value) {
        if (!value) {
            this.objRef = null;
        }

    }

    public ObjectTagInfo getObjTagInfo() {
        return objTagInfo;
    }

    public SetTagRequest setObjTagInfo(ObjectTagInfo objTagInfo) {
        this.objTagInfo = objTagInfo;
        return this;
    }

    public void unsetObjTagInfo() {
        this.objTagInfo = null;
    }

    public boolean isSetObjTagInfo() {
        return this.objTagInfo != null;
    }

    public void setObjTagInfoIsSet(boolean value) {
        if (!value) {
            this.objTagInfo = null;
        }

    }

    /**
     * A null value unsets the field and any other value is cast, so an object of the wrong type
     * fails with ClassCastException. A null field fails at the switch with NullPointerException.
     */
    public void setFieldValue(SetTagRequest._Fields field, Object value) {
        switch(field) {
            case OBJ_REF:
                if (value == null) {
                    this.unsetObjRef();
                } else {
                    this.setObjRef((OdpsObjectRef)value);
                }
                break;
            case OBJ_TAG_INFO:
                if (value == null) {
                    this.unsetObjTagInfo();
                } else {
                    this.setObjTagInfo((ObjectTagInfo)value);
                }
        }

    }

    public Object getFieldValue(SetTagRequest._Fields field) {
        switch(field) {
            case OBJ_REF:
                return this.getObjRef();
            case OBJ_TAG_INFO:
                return this.getObjTagInfo();
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Unlike setFieldValue, a null field is rejected here with IllegalArgumentException.
     */
    public boolean isSet(SetTagRequest._Fields field) {
        if (field == null) {
            throw new IllegalArgumentException();
        } else {
            switch(field) {
                case OBJ_REF:
                    return this.isSetObjRef();
                case OBJ_TAG_INFO:
                    return this.isSetObjTagInfo();
                default:
                    throw new IllegalStateException();
            }
        }
    }

    public boolean equals(Object that) {
        if (that == null) {
            return false;
        } else {
            return that instanceof SetTagRequest ? this.equals((SetTagRequest)that) : false;
        }
    }

    /**
     * Each field matches only when both sides lack it or both hold equal values. For example, two
     * requests with equal objRef and both objTagInfo null are equal.
     */
    public boolean equals(SetTagRequest that) {
        if (that == null) {
            return false;
        } else {
            boolean this_present_objRef = this.isSetObjRef();
            boolean that_present_objRef = that.isSetObjRef();
            if (!this_present_objRef && !that_present_objRef || this_present_objRef && that_present_objRef && this.objRef.equals(that.objRef)) {
                boolean this_present_objTagInfo = this.isSetObjTagInfo();
                boolean that_present_objTagInfo = that.isSetObjTagInfo();
                if (!this_present_objTagInfo && !that_present_objTagInfo) {
                    return true;
                } else {
                    return !this_present_objTagInfo || !that_present_objTagInfo ? false : this.objTagInfo.equals(that.objTagInfo);
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Returns 0 for every instance, which stays consistent with equals. As a result, all instances
     * share one hash bucket.
     */
    public int hashCode() {
        return 0;
    }

    /**
     * Orders first by class name, then field by field in id order. Within a field, an unset value
     * sorts before a set one, because Boolean false compares below true. For example, a request
     * without objRef compared to one with it gives -1 before objTagInfo is examined.
     */
    public int compareTo(SetTagRequest other) {
        if (!this.getClass().equals(other.getClass())) {
            return this.getClass().getName().compareTo(other.getClass().getName());
        } else {
            int lastComparison = 0;
            SetTagRequest typedOther = other;
            lastComparison = Boolean.valueOf(this.isSetObjRef()).compareTo(other.isSetObjRef());
            if (lastComparison != 0) {
                return lastComparison;
            } else {
                if (this.isSetObjRef()) {
                    lastComparison = TBaseHelper.compareTo(this.objRef, typedOther.objRef);
                    if (lastComparison != 0) {
                        return lastComparison;
                    }
                }

                lastComparison = Boolean.valueOf(this.isSetObjTagInfo()).compareTo(other.isSetObjTagInfo());
                if (lastComparison != 0) {
                    return lastComparison;
                } else {
                    if (this.isSetObjTagInfo()) {
                        lastComparison = TBaseHelper.compareTo(this.objTagInfo, typedOther.objTagInfo);
                        if (lastComparison != 0) {
                            return lastComparison;
                        }
                    }

                    return 0;
                }
            }
        }
    }

    public SetTagRequest._Fields fieldForId(int fieldId) {
        return SetTagRequest._Fields.findByThriftId(fieldId);
    }

    /**
     * Reads fields until the stop marker, whose type is 0. A known id with struct type replaces
     * the current value with a freshly read instance. A known id with another type, or an unknown
     * id, is skipped, so extra fields from a peer do not break decoding. Fields absent from the
     * stream keep whatever value they held before read.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();

        while(true) {
            TField schemeField = iprot.readFieldBegin();
            if (schemeField.type == 0) {
                iprot.readStructEnd();
                // Runs only after the whole struct is consumed, so a stream without objRef raises
                // TProtocolException with the partly filled request in the message.
                this.validate();
                return;
            }

            switch(schemeField.id) {
                case 1:
                    if (schemeField.type == 12) {
                        this.objRef = new OdpsObjectRef();
                        this.objRef.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, schemeField.type);
                    }
                    break;
                case 2:
                    if (schemeField.type == 12) {
                        this.objTagInfo = new ObjectTagInfo();
                        this.objTagInfo.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, schemeField.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, schemeField.type);
            }

            iprot.readFieldEnd();
        }
    }

    public void write(TProtocol oprot) throws TException {
        // Checked first, so a missing objRef throws before any bytes reach the protocol.
        this.validate();
        oprot.writeStructBegin(STRUCT_DESC);
        if (this.objRef != null) {
            oprot.writeFieldBegin(OBJ_REF_FIELD_DESC);
            this.objRef.write(oprot);
            oprot.writeFieldEnd();
        }

        // A null objTagInfo is left out of the stream entirely rather than written as an empty
        // struct.
        if (this.objTagInfo != null) {
            oprot.writeFieldBegin(OBJ_TAG_INFO_FIELD_DESC);
            this.objTagInfo.write(oprot);
            oprot.writeFieldEnd();
        }

        // The stop marker is what ends the field loop in read on the other side.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * With both fields null this yields "SetTagRequest(objRef:null, objTagInfo:null)". Nested
     * values appear through their own toString.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("SetTagRequest(");
        boolean first = true;
        sb.append("objRef:");
        if (this.objRef == null) {
            sb.append("null");
        } else {
            sb.append(this.objRef);
        }

        first = false;
        if (!first) {
            sb.append(", ");
        }

        sb.append("objTagInfo:");
        if (this.objTagInfo == null) {
            sb.append("null");
        } else {
            sb.append(this.objTagInfo);
        }

        first = false;
        sb.append(")");
        return sb.toString();
    }

    /**
     * Only objRef is enforced, so objTagInfo may be null.
     */
    public void validate() throws TException {
        if (this.objRef == null) {
            throw new TProtocolException("Required field 'objRef' was not present! Struct: " + this.toString());
        }
    }

    /**
     * Hooks Java serialization into Thrift compact encoding, wrapping any TException in
     * IOException so the stream's contract holds.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        try {
            this.write(new TCompactProtocol(new TIOStreamTransport(out)));
        } catch (TException te) {
            throw new IOException(te);
        }
    }

    /**
     * Field values are restored solely through read, which also runs validate.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        try {
            this.read(new TCompactProtocol(new TIOStreamTransport(in)));
        } catch (TException te) {
            throw new IOException(te);
        }
    }

    static {
        // An EnumMap keeps entries in _Fields declaration order. objRef carries requirement code
        // 1, which is the field validate insists on.
        Map<SetTagRequest._Fields, FieldMetaData> tmpMap = new EnumMap<>(SetTagRequest._Fields.class);
        tmpMap.put(_Fields.OBJ_REF, new FieldMetaData("objRef", (byte)1, new StructMetaData((byte)12, OdpsObjectRef.class)));
        tmpMap.put(_Fields.OBJ_TAG_INFO, new FieldMetaData("objTagInfo", (byte)3, new StructMetaData((byte)12, ObjectTagInfo.class)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(SetTagRequest.class, metaDataMap);
    }

    /**
     * Maps each field to its Thrift id and name for the generic setFieldValue, getFieldValue and
     * isSet accessors.
     */
    public static enum _Fields implements TFieldIdEnum {
        OBJ_REF((short)1, "objRef"),
        OBJ_TAG_INFO((short)2, "objTagInfo");

        /**
         * Filled by the enum's static block, which runs after all constants exist. findByName
         * returns null for names not listed.
         */
        private static final Map<String, SetTagRequest._Fields> byName = new HashMap<>();
        private final short _thriftId;
        private final String _fieldName;

        /**
         * Returns null for unknown ids, and fieldForId passes that null through.
         * findByThriftIdOrThrow turns it into an exception.
         */
        public static SetTagRequest._Fields findByThriftId(int fieldId) {
            switch(fieldId) {
                case 1:
                    return OBJ_REF;
                case 2:
                    return OBJ_TAG_INFO;
                default:
                    return null;
            }
        }

        public static SetTagRequest._Fields findByThriftIdOrThrow(int fieldId) {
            SetTagRequest._Fields fields = findByThriftId(fieldId);
            if (fields == null) {
                throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
            } else {
                return fields;
            }
        }

        public static SetTagRequest._Fields findByName(String name) {
            return byName.get(name);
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

        static {
            for (SetTagRequest._Fields field : EnumSet.allOf(SetTagRequest._Fields.class)) {
                byName.put(field.getFieldName(), field);
            }

        }
    }
}
