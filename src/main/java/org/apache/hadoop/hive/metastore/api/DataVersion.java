/*
 * Holds a Thrift struct with three optional fields: two strings, `txId` and `lsn`, and a nested
 * `PathVersion`, where a null field means "unset". `read` and `write` move it through any
 * `TProtocol` by field ids 1 to 3. Java serialization sends the same encoding through a compact
 * protocol. The `_Fields` enum and the static `metaDataMap` let generic Thrift code reach each
 * field by id or name. `equals` and `compareTo` check presence before value, field by field in id
 * order.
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
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.transport.TIOStreamTransport;

public class DataVersion implements TBase<DataVersion, DataVersion._Fields>, Serializable, Cloneable {
    /**
     * Wire descriptors used by `write`; type 11 is Thrift's string type and 12 its struct type,
     * and the short is the field id that `read` switches on.
     */
    private static final TStruct STRUCT_DESC = new TStruct("DataVersion");     private static final TField TX_ID_FIELD_DESC = new TField("txId", (byte)11, (short)1);
    private static final TField LSN_FIELD_DESC = new TField("lsn", (byte)11, (short)2);
    private static final TField PATH_VERSION_FIELD_DESC = new TField("pathVersion", (byte)12, (short)3);
    /**
     * Public and settable directly; null is the only "unset" marker, so assigning null here is the
     * same as calling the matching unset method.
     */
    public String txId;     public String lsn;     public PathVersion pathVersion;
    public static final Map<_Fields, FieldMetaData> metaDataMap;

    public DataVersion() {
    }

    /**
     * Copies only the fields that are set, so unset fields stay null. The strings are shared,
     * while `pathVersion` is rebuilt through `PathVersion`'s own copy constructor.
     */
    public DataVersion(DataVersion other) {
        if(other.isSetTxId()) {
            this.txId = other.txId;
        }

        if(other.isSetLsn()) {
            this.lsn = other.lsn;
        }

        if(other.isSetPathVersion()) {
            this.pathVersion = new PathVersion(other.pathVersion);
        }

    }

    public DataVersion deepCopy() {
        return new DataVersion(this);
    }

    /**
     * Returns the struct to its freshly constructed state, with every field unset.
     */
    public void clear() {
        this.txId = null;
        this.lsn = null;
        this.pathVersion = null;
    }

    public String getTxId() {
        return this.txId;
    }

    public DataVersion setTxId(String txId) {
        this.txId = txId;
        return this;
    }

    public void unsetTxId() {
        this.txId = null;
    }

    public boolean isSetTxId() {
        return this.txId != null;
    }

    /**
     * Passing true has no effect, because a field only counts as set once a non-null value is
     * assigned.
     */
    public void setTxIdIsSet(boolean value) {
        if(!value) {
            this.txId = null;
        }

    }

    public String getLsn() {
        return this.lsn;
    }

    public DataVersion setLsn(String lsn) {
        this.lsn = lsn;
        return this;
    }

    public void unsetLsn() {
        this.lsn = null;
    }

    public boolean isSetLsn() {
        return this.lsn != null;
    }

    public void setLsnIsSet(boolean value) {
        if(!value) {
            this.lsn = null;
        }

    }

    public PathVersion getPathVersion() {
        return this.pathVersion;
    }

    public DataVersion setPathVersion(PathVersion pathVersion) {
        this.pathVersion = pathVersion;
        return this;
    }

    public void unsetPathVersion() {
        this.pathVersion = null;
    }

    public boolean isSetPathVersion() {
        return this.pathVersion != null;
    }

    public void setPathVersionIsSet(boolean value) {
        if(!value) {
            this.pathVersion = null;
        }

    }

    /**
     * A null value unsets the field. Otherwise the value is cast to the field's type, so a wrong
     * type raises `ClassCastException`.
     */
    public void setFieldValue(DataVersion._Fields field, Object value) {
        switch(field) {
            case TX_ID:
                if(value == null) {
                    this.unsetTxId();
                } else {
                    this.setTxId((String)value);
                }
                break;
            case LSN:
                if(value == null) {
                    this.unsetLsn();
                } else {
                    this.setLsn((String)value);
                }
                break;
            case PATH_VERSION:
                if(value == null) {
                    this.unsetPathVersion();
                } else {
                    this.setPathVersion((PathVersion)value);
                }
        }

    }

    /**
     * A null `field` fails on the switch with `NullPointerException`; the default branch is only
     * reached for an enum constant not listed here.
     */
    public Object getFieldValue(DataVersion._Fields field) {
        switch(field) {
            case TX_ID:
                return this.getTxId();
            case LSN:
                return this.getLsn();
            case PATH_VERSION:
                return this.getPathVersion();
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Unlike `getFieldValue`, this rejects a null field explicitly with
     * `IllegalArgumentException`.
     */
    public boolean isSet(DataVersion._Fields field) {
        if(field == null) {
            throw new IllegalArgumentException();
        } else {
            switch(field) {
                case TX_ID:
                    return this.isSetTxId();
                case LSN:
                    return this.isSetLsn();
                case PATH_VERSION:
                    return this.isSetPathVersion();
                default:
                    throw new IllegalStateException();
            }
        }
    }

    public boolean equals(Object that) {
        if(that == null) {
            return false;
        } else if(that instanceof DataVersion) {
            return this.equals((DataVersion)that);
        } else {
            return false;
        }
    }

    /**
     * Two fields match when both are unset, or both are set with equal values. One set and one
     * unset makes the structs unequal, even though no value is compared.
     */
    public boolean equals(DataVersion that) {
        if(that == null) {
            return false;
        } else {
            boolean this_present_txId = this.isSetTxId();
            boolean that_present_txId = that.isSetTxId();
            if(this_present_txId || that_present_txId) {
                if(!this_present_txId || !that_present_txId) {
                    return false;
                }

                if(!this.txId.equals(that.txId)) {
                    return false;
                }
            }

            boolean this_present_lsn = this.isSetLsn();
            boolean that_present_lsn = that.isSetLsn();
            if(this_present_lsn || that_present_lsn) {
                if(!this_present_lsn || !that_present_lsn) {
                    return false;
                }

                if(!this.lsn.equals(that.lsn)) {
                    return false;
                }
            }

            boolean this_present_pathVersion = this.isSetPathVersion();
            boolean that_present_pathVersion = that.isSetPathVersion();
            if(this_present_pathVersion || that_present_pathVersion) {
                if(!this_present_pathVersion || !that_present_pathVersion) {
                    return false;
                }

                if(!this.pathVersion.equals(that.pathVersion)) {
                    return false;
                }
            }

            return true;
        }
    }

    public int hashCode() {
        return 0;
    }

    /**
     * Orders by `txId`, then `lsn`, then `pathVersion`. At each field presence is compared first,
     * and since false sorts before true, an unset field comes first. For example, an unset `txId`
     * against `txId` "a" gives a negative result before `lsn` is ever looked at.
     */
    public int compareTo(DataVersion other) {
        if(!this.getClass().equals(other.getClass())) {
            return this.getClass().getName().compareTo(other.getClass().getName());
        } else {
            int lastComparison = 0;
            DataVersion typedOther = other;
            lastComparison = Boolean.valueOf(this.isSetTxId()).compareTo(Boolean.valueOf(typedOther.isSetTxId()));
            if(lastComparison != 0) {
                return lastComparison;
            } else {
                if(this.isSetTxId()) {
                    lastComparison = TBaseHelper.compareTo(this.txId, typedOther.txId);
                    if(lastComparison != 0) {
                        return lastComparison;
                    }
                }

                lastComparison = Boolean.valueOf(this.isSetLsn()).compareTo(Boolean.valueOf(typedOther.isSetLsn()));
                if(lastComparison != 0) {
                    return lastComparison;
                } else {
                    if(this.isSetLsn()) {
                        lastComparison = TBaseHelper.compareTo(this.lsn, typedOther.lsn);
                        if(lastComparison != 0) {
                            return lastComparison;
                        }
                    }

                    lastComparison = Boolean.valueOf(this.isSetPathVersion()).compareTo(Boolean.valueOf(typedOther.isSetPathVersion()));
                    if(lastComparison != 0) {
                        return lastComparison;
                    } else {
                        if(this.isSetPathVersion()) {
                            lastComparison = TBaseHelper.compareTo(this.pathVersion, typedOther.pathVersion);
                            if(lastComparison != 0) {
                                return lastComparison;
                            }
                        }

                        return 0;
                    }
                }
            }
        }
    }

    public DataVersion._Fields fieldForId(int fieldId) {
        return DataVersion._Fields.findByThriftId(fieldId);
    }

    /**
     * Fields missing from the input keep whatever value this object already held, because nothing
     * is cleared before reading. Call `clear` first to reuse an instance.
     */
    public void read(TProtocol iprot) throws TException {
        TField field;
        iprot.readStructBegin();

        while(true) {
            field = iprot.readFieldBegin();
            // Type 0 is Thrift's stop marker that ends the struct; `validate` runs only once all
            // fields have been consumed.
            if(field.type == 0) {
                iprot.readStructEnd();
                this.validate();
                return;
            }

            // Unknown field ids, and known ids that arrive with an unexpected wire type, are
            // skipped rather than failing. This lets older and newer schemas read each other's
            // data.
            switch(field.id) {
                case 1:
                    if(field.type == 11) {
                        this.txId = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if(field.type == 11) {
                        this.lsn = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if(field.type == 12) {
                        // A fresh `PathVersion` is built before reading, so a nested struct left
                        // from an earlier read is replaced, not merged.
                        this.pathVersion = new PathVersion();
                        this.pathVersion.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }

            iprot.readFieldEnd();
        }
    }

    /**
     * Unset fields are left out of the output entirely, so a reader sees them as absent and keeps
     * its own value for them. The stop marker must come before `writeStructEnd` to end the field
     * list.
     */
    public void write(TProtocol oprot) throws TException {
        this.validate();
        oprot.writeStructBegin(STRUCT_DESC);
        if(this.txId != null && this.isSetTxId()) {
            oprot.writeFieldBegin(TX_ID_FIELD_DESC);
            oprot.writeString(this.txId);
            oprot.writeFieldEnd();
        }

        if(this.lsn != null && this.isSetLsn()) {
            oprot.writeFieldBegin(LSN_FIELD_DESC);
            oprot.writeString(this.lsn);
            oprot.writeFieldEnd();
        }

        if(this.pathVersion != null && this.isSetPathVersion()) {
            oprot.writeFieldBegin(PATH_VERSION_FIELD_DESC);
            this.pathVersion.write(oprot);
            oprot.writeFieldEnd();
        }

        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Lists only the fields that are set, joined with ", "; an empty struct prints as
     * "DataVersion()". The null checks inside never trigger, since "set" already means non-null.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("DataVersion(");
        boolean first = true;
        if(this.isSetTxId()) {
            sb.append("txId:");
            if(this.txId == null) {
                sb.append("null");
            } else {
                sb.append(this.txId);
            }

            first = false;
        }

        if(this.isSetLsn()) {
            if(!first) {
                sb.append(", ");
            }

            sb.append("lsn:");
            if(this.lsn == null) {
                sb.append("null");
            } else {
                sb.append(this.lsn);
            }

            first = false;
        }

        if(this.isSetPathVersion()) {
            if(!first) {
                sb.append(", ");
            }

            sb.append("pathVersion:");
            if(this.pathVersion == null) {
                sb.append("null");
            } else {
                sb.append(this.pathVersion);
            }

            first = false;
        }

        sb.append(")");
        return sb.toString();
    }

    /**
     * Performs no checks, because all three fields are optional.
     */
    public void validate() throws TException {
    }

    /**
     * Java serialization delegates to the Thrift compact encoding, and any `TException` is wrapped
     * in an `IOException`, so the stream holds Thrift bytes rather than default Java object
     * fields.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        try {
            this.write(new TCompactProtocol(new TIOStreamTransport(out)));
        } catch (TException te) {
            throw new IOException(te);
        }
    }

    /**
     * Mirrors `writeObject`; the stream must have been produced by it with the same compact
     * protocol.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        try {
            this.read(new TCompactProtocol(new TIOStreamTransport(in)));
        } catch (TException te) {
            throw new IOException(te);
        }
    }

    static {
        // Each field is registered with requirement type 2, which Thrift defines as optional. The
        // read-only map is also registered globally so Thrift utilities can look up this struct's
        // metadata by class.
        Map<_Fields, FieldMetaData> tmpMap = new EnumMap<>(_Fields.class);
        tmpMap.put(DataVersion._Fields.TX_ID, new FieldMetaData("txId", (byte)2, new FieldValueMetaData((byte)11)));
        tmpMap.put(DataVersion._Fields.LSN, new FieldMetaData("lsn", (byte)2, new FieldValueMetaData((byte)11)));
        tmpMap.put(DataVersion._Fields.PATH_VERSION, new FieldMetaData("pathVersion", (byte)2, new StructMetaData((byte)12, PathVersion.class)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(DataVersion.class, metaDataMap);
    }

    /**
     * Links each field's Thrift id to its name. `findByThriftId` and `findByName` return null for
     * anything unknown, while `findByThriftIdOrThrow` raises `IllegalArgumentException` instead.
     */
    public static enum _Fields implements TFieldIdEnum {
        TX_ID((short)1, "txId"),
        LSN((short)2, "lsn"),
        PATH_VERSION((short)3, "pathVersion");

        /**
         * Filled by the enum's static block, which runs after all constants are created, so
         * lookups by name work once the class is initialized.
         */
        private static final Map<String, DataVersion._Fields> byName = new HashMap<>();
        private final short _thriftId;
        private final String _fieldName;

        public static DataVersion._Fields findByThriftId(int fieldId) {
            switch(fieldId) {
                case 1:
                    return TX_ID;
                case 2:
                    return LSN;
                case 3:
                    return PATH_VERSION;
                default:
                    return null;
            }
        }

        public static DataVersion._Fields findByThriftIdOrThrow(int fieldId) {
            DataVersion._Fields fields = findByThriftId(fieldId);
            if(fields == null) {
                throw new IllegalArgumentException("Field " + fieldId + " doesn\'t exist!");
            } else {
                return fields;
            }
        }

        public static DataVersion._Fields findByName(String name) {
            return (DataVersion._Fields)byName.get(name);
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
            for (DataVersion._Fields field : EnumSet.allOf(DataVersion._Fields.class)) {
                byName.put(field.getFieldName(), field);
            }

        }
    }
}
