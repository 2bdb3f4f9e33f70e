/*
 * Holds a Thrift struct of five optional fields (three DataVersion values, a DataOperationType and
 * a String) and converts it to and from a Thrift protocol stream. A field counts as set exactly
 * when it is non-null, so the typed setters, the generic accessors keyed by _Fields, equals,
 * compareTo, toString and write all rely on that one null test. read fills fields by wire ids 1 to
 * 5 and skips anything else, while write emits only the set fields and ends with a stop marker.
 * Java serialization goes through the same read and write using the compact protocol. A static
 * block publishes per-field metadata for Thrift's reflection helpers.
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
import org.apache.thrift.meta_data.EnumMetaData;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.transport.TIOStreamTransport;

public class VersionNode implements TBase<VersionNode, VersionNode._Fields>, Serializable, Cloneable {
    /**
     * Struct name passed to writeStructBegin; each TField descriptor below pairs a wire name with
     * a type code and the id that read switches on, so ids here, in _Fields and in read must stay
     * in step.
     */
    private static final TStruct STRUCT_DESC = new TStruct("VersionNode");
    private static final TField VERSION_FIELD_DESC = new TField("version", (byte) 12, (short) 1);
    private static final TField LAST_FIELD_DESC = new TField("last", (byte) 12, (short) 2);
    private static final TField COMPACTED_LAST_FIELD_DESC = new TField("compactedLast", (byte) 12, (short) 3);
    private static final TField OP_FIELD_DESC = new TField("op", (byte) 8, (short) 4);
    private static final TField LATEST_VERSION_FIELD_DESC = new TField("latestVersion", (byte) 11, (short) 5);
    /**
     * There is no separate presence flag: a null value is how "unset" is recorded, so assigning
     * these public fields directly has the same effect as the setters.
     */
    public DataVersion version;
    public DataVersion last;
    public DataVersion compactedLast;
    public DataOperationType op;
    public String latestVersion;
    /**
     * Filled once by the static block at the end of the class, as an unmodifiable map keyed by
     * field.
     */
    public static final Map<_Fields, FieldMetaData> metaDataMap;

    /**
     * Keys for the generic accessors; each constant carries the wire id used by read and the name
     * used by findByName.
     */
    public enum _Fields implements TFieldIdEnum {
        VERSION((short) 1, "version"),
        LAST((short) 2, "last"),
        COMPACTED_LAST((short) 3, "compactedLast"),
        OP((short) 4, "op"),
        LATEST_VERSION((short) 5, "latestVersion");

        /**
         * Filled in a static block inside the enum, which runs after every constant exists, so
         * name lookups work as soon as the enum is loaded.
         */
        private static final Map<String, _Fields> byName = new HashMap<>();
        private final short _thriftId;
        private final String _fieldName;

        static {
            for (_Fields field : EnumSet.allOf(_Fields.class)) {
                byName.put(field.getFieldName(), field);
            }
        }

        /**
         * Any id outside 1 to 5 gives null, which fieldForId passes straight on to its caller.
         */
        public static _Fields findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return VERSION;
                case 2:
                    return LAST;
                case 3:
                    return COMPACTED_LAST;
                case 4:
                    return OP;
                case 5:
                    return LATEST_VERSION;
                default:
                    return null;
            }
        }

        /**
         * Same lookup, but an unknown id such as 9 raises IllegalArgumentException with "Field 9
         * doesn't exist!" instead of returning null.
         */
        public static _Fields findByThriftIdOrThrow(int fieldId) {
            _Fields fields = findByThriftId(fieldId);
            if (fields == null) {
                throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
            }
            return fields;
        }

        /**
         * Returns null for a name not in the table; matching is exact, so "Version" finds nothing.
         */
        public static _Fields findByName(String name) {
            return byName.get(name);
        }

        _Fields(short thriftId, String fieldName) {
            this._thriftId = thriftId;
            this._fieldName = fieldName;
        }

        @Override // org.apache.thrift.TFieldIdEnum
        public short getThriftFieldId() {
            return this._thriftId;
        }

        @Override // org.apache.thrift.TFieldIdEnum
        public String getFieldName() {
            return this._fieldName;
        }
    }

    public VersionNode() {
    }

    /**
     * Each set DataVersion field gets a new DataVersion built from the other's, so the two nodes
     * do not share those instances; op and latestVersion are copied by reference, which is enough
     * for an enum constant and an immutable String. Unset fields stay null.
     */
    public VersionNode(VersionNode other) {
        if (other.isSetVersion()) {
            this.version = new DataVersion(other.version);
        }
        if (other.isSetLast()) {
            this.last = new DataVersion(other.last);
        }
        if (other.isSetCompactedLast()) {
            this.compactedLast = new DataVersion(other.compactedLast);
        }
        if (other.isSetOp()) {
            this.op = other.op;
        }
        if (other.isSetLatestVersion()) {
            this.latestVersion = other.latestVersion;
        }
    }

    /**
     * Setting a field on the returned node leaves this node unchanged, and the two compare equal
     * right after the call.
     */
    public VersionNode deepCopy() {
        return new VersionNode(this);
    }

    /**
     * Unsets all five fields; since nothing else holds state, the node then equals a freshly
     * constructed one.
     */
    public void clear() {
        this.version = null;
        this.last = null;
        this.compactedLast = null;
        this.op = null;
        this.latestVersion = null;
    }

    public DataVersion getVersion() {
        return this.version;
    }

    /**
     * Returns this so setters can be chained, e.g. new
     * VersionNode().setOp(x).setLatestVersion("v"); passing null is the same as unsetVersion.
     */
    public VersionNode setVersion(DataVersion version) {
        this.version = version;
        return this;
    }

    public void unsetVersion() {
        this.version = null;
    }

    public boolean isSetVersion() {
        return this.version != null;
    }

    /**
     * Passing true does nothing, because presence is derived from the value itself; only false has
     * an effect, clearing the field.
     */
    public void setVersionIsSet(boolean value) {
        if (!value) {
            this.version = null;
        }
    }

    public DataVersion getLast() {
        return this.last;
    }

    public VersionNode setLast(DataVersion last) {
        this.last = last;
        return this;
    }

    public void unsetLast() {
        this.last = null;
    }

    public boolean isSetLast() {
        return this.last != null;
    }

    public void setLastIsSet(boolean value) {
        if (!value) {
            this.last = null;
        }
    }

    public DataVersion getCompactedLast() {
        return this.compactedLast;
    }

    public VersionNode setCompactedLast(DataVersion compactedLast) {
        this.compactedLast = compactedLast;
        return this;
    }

    public void unsetCompactedLast() {
        this.compactedLast = null;
    }

    public boolean isSetCompactedLast() {
        return this.compactedLast != null;
    }

    public void setCompactedLastIsSet(boolean value) {
        if (!value) {
            this.compactedLast = null;
        }
    }

    public DataOperationType getOp() {
        return this.op;
    }

    public VersionNode setOp(DataOperationType op) {
        this.op = op;
        return this;
    }

    public void unsetOp() {
        this.op = null;
    }

    public boolean isSetOp() {
        return this.op != null;
    }

    public void setOpIsSet(boolean value) {
        if (!value) {
            this.op = null;
        }
    }

    public String getLatestVersion() {
        return this.latestVersion;
    }

    public VersionNode setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
        return this;
    }

    public void unsetLatestVersion() {
        this.latestVersion = null;
    }

    public boolean isSetLatestVersion() {
        return this.latestVersion != null;
    }

    public void setLatestVersionIsSet(boolean value) {
        if (!value) {
            this.latestVersion = null;
        }
    }

    @Override // org.apache.thrift.TBase
    public void setFieldValue(_Fields field, Object value) {
        switch (field) {
            case VERSION:
                if (value == null) {
                    unsetVersion();
                    return;
                } else {
                    setVersion((DataVersion) value);
                    return;
                }
            case LAST:
                if (value == null) {
                    unsetLast();
                    return;
                } else {
                    setLast((DataVersion) value);
                    return;
                }
            case COMPACTED_LAST:
                if (value == null) {
                    unsetCompactedLast();
                    return;
                } else {
                    setCompactedLast((DataVersion) value);
                    return;
                }
            case OP:
                if (value == null) {
                    unsetOp();
                    return;
                } else {
                    setOp((DataOperationType) value);
                    return;
                }
            case LATEST_VERSION:
                if (value == null) {
                    unsetLatestVersion();
                    return;
                } else {
                    setLatestVersion((String) value);
                    return;
                }
            default:
                return;
        }
    }

    @Override // org.apache.thrift.TBase
    public Object getFieldValue(_Fields field) {
        switch (field) {
            case VERSION:
                return getVersion();
            case LAST:
                return getLast();
            case COMPACTED_LAST:
                return getCompactedLast();
            case OP:
                return getOp();
            case LATEST_VERSION:
                return getLatestVersion();
            default:
                throw new IllegalStateException();
        }
    }

    @Override // org.apache.thrift.TBase
    public boolean isSet(_Fields field) {
        if (field == null) {
            throw new IllegalArgumentException();
        }
        switch (field) {
            case VERSION:
                return isSetVersion();
            case LAST:
                return isSetLast();
            case COMPACTED_LAST:
                return isSetCompactedLast();
            case OP:
                return isSetOp();
            case LATEST_VERSION:
                return isSetLatestVersion();
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Any argument that is not a VersionNode, null included, is unequal; a VersionNode is passed
     * to the typed overload.
     */
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof VersionNode) {
            return equals((VersionNode) that);
        }
        return false;
    }

    /**
     * Compares the fields in id order: absent on both sides matches, absent on one side fails,
     * present on both uses equals. Two nodes with only op set to the same constant are equal,
     * since all their other fields are absent on both sides.
     */
    public boolean equals(VersionNode that) {
        if (that == null) {
            return false;
        }
        boolean this_present_version = isSetVersion();
        boolean that_present_version = that.isSetVersion();
        if ((this_present_version || that_present_version) && !(this_present_version && that_present_version && this.version.equals(that.version))) {
            return false;
        }
        boolean this_present_last = isSetLast();
        boolean that_present_last = that.isSetLast();
        if ((this_present_last || that_present_last) && !(this_present_last && that_present_last && this.last.equals(that.last))) {
            return false;
        }
        boolean this_present_compactedLast = isSetCompactedLast();
        boolean that_present_compactedLast = that.isSetCompactedLast();
        if ((this_present_compactedLast || that_present_compactedLast) && !(this_present_compactedLast && that_present_compactedLast && this.compactedLast.equals(that.compactedLast))) {
            return false;
        }
        boolean this_present_op = isSetOp();
        boolean that_present_op = that.isSetOp();
        if ((this_present_op || that_present_op) && !(this_present_op && that_present_op && this.op.equals(that.op))) {
            return false;
        }
        boolean this_present_latestVersion = isSetLatestVersion();
        boolean that_present_latestVersion = that.isSetLatestVersion();
        // The last field returns its outcome directly, since nothing remains to compare after it.
        if (this_present_latestVersion || that_present_latestVersion) {
            return this_present_latestVersion && that_present_latestVersion && this.latestVersion.equals(that.latestVersion);
        }
        return true;
    }

    /**
     * Every instance returns 0, so nodes that are equal under equals always share a hash code
     * whatever their fields hold.
     */
    public int hashCode() {
        return 0;
    }

    @Override // java.lang.Comparable
    public int compareTo(VersionNode other) {
        // An argument of a different runtime class, such as a subclass, is ordered by class name
        // alone.
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }
        int lastComparison = 0;
        VersionNode typedOther = other;
        lastComparison = Boolean.valueOf(isSetVersion()).compareTo(Boolean.valueOf(typedOther.isSetVersion()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetVersion() && (lastComparison = TBaseHelper.compareTo(this.version, typedOther.version)) != 0) {
            return lastComparison;
        }
        lastComparison = Boolean.valueOf(isSetLast()).compareTo(Boolean.valueOf(typedOther.isSetLast()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetLast() && (lastComparison = TBaseHelper.compareTo(this.last, typedOther.last)) != 0) {
            return lastComparison;
        }
        lastComparison = Boolean.valueOf(isSetCompactedLast()).compareTo(Boolean.valueOf(typedOther.isSetCompactedLast()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetCompactedLast() && (lastComparison = TBaseHelper.compareTo(this.compactedLast, typedOther.compactedLast)) != 0) {
            return lastComparison;
        }
        lastComparison = Boolean.valueOf(isSetOp()).compareTo(Boolean.valueOf(typedOther.isSetOp()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetOp() && (lastComparison = TBaseHelper.compareTo(this.op, typedOther.op)) != 0) {
            return lastComparison;
        }
        lastComparison = Boolean.valueOf(isSetLatestVersion()).compareTo(Boolean.valueOf(typedOther.isSetLatestVersion()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetLatestVersion() && (lastComparison = TBaseHelper.compareTo(this.latestVersion, typedOther.latestVersion)) != 0) {
            return lastComparison;
        }
        return 0;
    }

    @Override // org.apache.thrift.TBase
    public _Fields fieldForId(int fieldId) {
        return _Fields.findByThriftId(fieldId);
    }

    @Override // org.apache.thrift.TBase
    public void read(TProtocol iprot) throws TException {
        TField field;
        iprot.readStructBegin();
        while (true) {
            field = iprot.readFieldBegin();
            if (field.type == 0) {
                iprot.readStructEnd();
                validate();
                return;
            }
            // Each known id is accepted only with the type code its descriptor declares: 12 for
            // the three DataVersion fields, 8 for op, 11 for latestVersion. A known id with
            // another type, or an unknown id, is passed over with TProtocolUtil.skip, so input
            // carrying extra fields can still be read.
            switch (field.id) {
                case 1:
                    if (field.type == 12) {
                        // A fresh DataVersion is made for each read, so nothing from a previous
                        // value carries into the new one.
                        this.version = new DataVersion();
                        this.version.read(iprot);
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                case 2:
                    if (field.type == 12) {
                        this.last = new DataVersion();
                        this.last.read(iprot);
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                case 3:
                    if (field.type == 12) {
                        this.compactedLast = new DataVersion();
                        this.compactedLast.read(iprot);
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                case 4:
                    if (field.type == 8) {
                        // The i32 on the wire is mapped back to the enum with
                        // DataOperationType.findByValue; write sends getValue(), so the two
                        // mappings must agree.
                        this.op = DataOperationType.findByValue(iprot.readI32());
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                case 5:
                    if (field.type == 11) {
                        this.latestVersion = iprot.readString();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            // readFieldEnd runs after every field, skipped ones included, to keep the protocol in
            // step before the next readFieldBegin.
            iprot.readFieldEnd();
        }
    }

    @Override // org.apache.thrift.TBase
    public void write(TProtocol oprot) throws TException {
        validate();
        oprot.writeStructBegin(STRUCT_DESC);
        if (this.version != null && isSetVersion()) {
            oprot.writeFieldBegin(VERSION_FIELD_DESC);
            this.version.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.last != null && isSetLast()) {
            oprot.writeFieldBegin(LAST_FIELD_DESC);
            this.last.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.compactedLast != null && isSetCompactedLast()) {
            oprot.writeFieldBegin(COMPACTED_LAST_FIELD_DESC);
            this.compactedLast.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.op != null && isSetOp()) {
            oprot.writeFieldBegin(OP_FIELD_DESC);
            // op goes out as its integer value, not its name.
            oprot.writeI32(this.op.getValue());
            oprot.writeFieldEnd();
        }
        if (this.latestVersion != null && isSetLatestVersion()) {
            oprot.writeFieldBegin(LATEST_VERSION_FIELD_DESC);
            oprot.writeString(this.latestVersion);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Lists only set fields, in id order and comma separated; e.g. with just op and latestVersion
     * set the result has the form "VersionNode(op:..., latestVersion:...)", and with nothing set
     * it is "VersionNode()".
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("VersionNode(");
        // Tracks whether an entry has been written yet, so the ", " separator goes only between
        // entries.
        boolean first = true;
        if (isSetVersion()) {
            sb.append("version:");
            if (this.version == null) {
                sb.append("null");
            } else {
                sb.append(this.version);
            }
            first = false;
        }
        if (isSetLast()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("last:");
            if (this.last == null) {
                sb.append("null");
            } else {
                sb.append(this.last);
            }
            first = false;
        }
        if (isSetCompactedLast()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("compactedLast:");
            if (this.compactedLast == null) {
                sb.append("null");
            } else {
                sb.append(this.compactedLast);
            }
            first = false;
        }
        if (isSetOp()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("op:");
            if (this.op == null) {
                sb.append("null");
            } else {
                sb.append(this.op);
            }
            first = false;
        }
        if (isSetLatestVersion()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("latestVersion:");
            if (this.latestVersion == null) {
                sb.append("null");
            } else {
                sb.append(this.latestVersion);
            }
            first = false;
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Has no checks, so every combination of set and unset fields passes; read calls it after the
     * stop marker and write calls it before any output.
     */
    public void validate() throws TException {
    }

    /**
     * Java serialization writes the node's Thrift compact encoding into the object stream;
     * TException is wrapped because this hook may only throw IOException.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        try {
            write(new TCompactProtocol(new TIOStreamTransport(out)));
        } catch (TException te) {
            throw new IOException(te);
        }
    }

    /**
     * Mirror of writeObject: fields are filled by read from compact-encoded bytes, so the stream
     * must hold what writeObject produced.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        try {
            read(new TCompactProtocol(new TIOStreamTransport(in)));
        } catch (TException te) {
            throw new IOException(te);
        }
    }

    static {
        // One entry per field, built in an EnumMap and then wrapped unmodifiable; each records the
        // wire name, a requirement code and the value type, which is the DataVersion struct, the
        // DataOperationType enum or a string.
        Map<_Fields, FieldMetaData> tmpMap = new EnumMap<>(_Fields.class);
        tmpMap.put(_Fields.VERSION, new FieldMetaData("version", (byte) 2, new StructMetaData((byte) 12, DataVersion.class)));
        tmpMap.put(_Fields.LAST, new FieldMetaData("last", (byte) 2, new StructMetaData((byte) 12, DataVersion.class)));
        tmpMap.put(_Fields.COMPACTED_LAST, new FieldMetaData("compactedLast", (byte) 2, new StructMetaData((byte) 12, DataVersion.class)));
        tmpMap.put(_Fields.OP, new FieldMetaData("op", (byte) 2, new EnumMetaData((byte) 16, DataOperationType.class)));
        tmpMap.put(_Fields.LATEST_VERSION, new FieldMetaData("latestVersion", (byte) 2, new FieldValueMetaData((byte) 11)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        // Registers the map with Thrift's metadata registry under this class, so generic Thrift
        // code can look up the field layout from the class alone.
        FieldMetaData.addStructMetaDataMap(VersionNode.class, metaDataMap);
    }
}
