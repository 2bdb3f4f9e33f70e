/*
 * Holds one Thrift struct, FileListToken, that records a position in a listing: a hasMore flag, a
 * token type, a path, bucket and batch indices, the last entry name, a nested DataVersion,
 * database and table names, a flag and a length. Object fields count as set when they are
 * non-null. The five primitive fields track presence in a bit vector that every setter and
 * unsetter updates. read and write move the struct through any TProtocol by numeric field id, and
 * both end in validate, which rejects a null type, path, dbName or tableName. Java serialization
 * goes through the same read and write using the compact protocol.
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
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.transport.TIOStreamTransport;

/**
 * Implements TBase so generic Thrift code can read, write, copy, compare and reach fields through
 * _Fields; compareTo serves the Comparable contract that TBase carries.
 */
public class FileListToken implements TBase<FileListToken, FileListToken._Fields>, Serializable, Cloneable {
    /**
     * Header handed to writeStructBegin at the start of write.
     */
    private static final TStruct STRUCT_DESC = new TStruct("FileListToken");

    /**
     * Each descriptor pairs a field name with its Thrift wire type and id. Here type 2 is BOOL and
     * id 1 matches the case 1 branch in read and HAS_MORE in _Fields, so all three must change
     * together.
     */
    private static final TField HAS_MORE_FIELD_DESC = new TField("hasMore", (byte)2, (short)1);
    /**
     * Type 8 is I32: the enum goes on the wire as the integer from getValue.
     */
    private static final TField TYPE_FIELD_DESC = new TField("type", (byte)8, (short)2);
    private static final TField PATH_FIELD_DESC = new TField("path", (byte)11, (short)3);
    private static final TField LAST_BUCKET_INDEX_FIELD_DESC = new TField("lastBucketIndex", (byte)8, (short)4);
    private static final TField LAST_BATCH_INDEX_FIELD_DESC = new TField("lastBatchIndex", (byte)8, (short)5);
    private static final TField LAST_ENTRY_NAME_FIELD_DESC = new TField("lastEntryName", (byte)11, (short)6);
    /**
     * Type 12 marks a nested struct, written by DataVersion's own write between writeFieldBegin
     * and writeFieldEnd.
     */
    private static final TField DATA_VERSION_FIELD_DESC = new TField("dataVersion", (byte)12, (short)7);
    private static final TField DB_NAME_FIELD_DESC = new TField("dbName", (byte)11, (short)8);
    private static final TField TABLE_NAME_FIELD_DESC = new TField("tableName", (byte)11, (short)9);
    private static final TField IS_INFVERSION_FIELD_DESC = new TField("isINFVersion", (byte)2, (short)10);
    /**
     * Type 10 is I64, matching the long field and readI64 in read.
     */
    private static final TField META_FILE_LENGTH_FIELD_DESC = new TField("metaFileLength", (byte)10, (short)11);

    /**
     * Public fields can be assigned directly, but for the primitives that bypasses the isset bit.
     * Assigning hasMore = true leaves isSetHasMore false until setHasMoreIsSet(true) runs, which
     * changes isSet and compareTo results even though write still sends the value.
     */
    public boolean hasMore;
    /**
     * A null type means unset; validate rejects it, so write throws before anything is sent.
     */
    public FLTokenType type;
    public String path;
    public int lastBucketIndex;
    public int lastBatchIndex;
    public String lastEntryName;
    public DataVersion dataVersion;
    public String dbName;
    public String tableName;
    public boolean isINFVersion;
    public long metaFileLength;

    /**
     * Maps between Thrift field ids, field names and the enum keys used by the generic TBase
     * methods and metaDataMap.
     */
    public static enum _Fields
            implements TFieldIdEnum
    {
        HAS_MORE((short)1, "hasMore"),
        TYPE((short)2, "type"),
        PATH((short)3, "path"),
        LAST_BUCKET_INDEX((short)4, "lastBucketIndex"),
        LAST_BATCH_INDEX((short)5, "lastBatchIndex"),
        LAST_ENTRY_NAME((short)6, "lastEntryName"),
        DATA_VERSION((short)7, "dataVersion"),
        DB_NAME((short)8, "dbName"),
        TABLE_NAME((short)9, "tableName"),
        IS_INFVERSION((short)10, "isINFVersion"),
        META_FILE_LENGTH((short)11, "metaFileLength");

        /**
         * Filled by the static block below rather than by the constructor, because enum constants
         * are built before the class's other static fields are initialised.
         */
        private static final Map<String, _Fields> byName = new HashMap();
        private final short _thriftId;
        private final String _fieldName;

        /**
         * Returns null for any id outside 1..11; for example, findByThriftId(12) is null, and
         * fieldForId passes that null on unchanged.
         */
        public static _Fields findByThriftId(int fieldId)
        {
            switch (fieldId) {
                case 1:
                    return HAS_MORE;
                case 2:
                    return TYPE;
                case 3:
                    return PATH;
                case 4:
                    return LAST_BUCKET_INDEX;
                case 5:
                    return LAST_BATCH_INDEX;
                case 6:
                    return LAST_ENTRY_NAME;
                case 7:
                    return DATA_VERSION;
                case 8:
                    return DB_NAME;
                case 9:
                    return TABLE_NAME;
                case 10:
                    return IS_INFVERSION;
                case 11:
                    return META_FILE_LENGTH;
            }
            return null;
        }

        /**
         * Same lookup for callers that treat an unknown id as an error; findByThriftIdOrThrow(0)
         * throws IllegalArgumentException with "Field 0 doesn't exist!".
         */
        public static _Fields findByThriftIdOrThrow(int fieldId)
        {
            _Fields fields = findByThriftId(fieldId);
            if (fields == null) {
                throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
            }
            return fields;
        }

        /**
         * Exact, case-sensitive match on the wire names such as "lastEntryName"; any other string,
         * including "LAST_ENTRY_NAME", yields null.
         */
        public static _Fields findByName(String name) {
            return (_Fields)byName.get(name);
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
            // Keys by getFieldName, so the map ends up with one entry per constant, eleven in all.
            for (_Fields field : EnumSet.allOf(_Fields.class))
                byName.put(field.getFieldName(), field);
        }
    }

    /**
     * Bit positions in __isset_bit_vector for the five primitive fields. The accessors below use
     * the literal indices 0 to 4, which equal these values, so adding a primitive field needs both
     * a new index and matching literals.
     */
    private static final int __HASMORE_ISSET_ID = 0;
    private static final int __LASTBUCKETINDEX_ISSET_ID = 1;
    private static final int __LASTBATCHINDEX_ISSET_ID = 2;
    private static final int __ISINFVERSION_ISSET_ID = 3;
    private static final int __METAFILELENGTH_ISSET_ID = 4;
    /**
     * Only primitive fields need presence bits, since a primitive can't be null to mark it absent;
     * five bits cover indices 0 to 4.
     */
    private BitSet __isset_bit_vector = new BitSet(5);
    /**
     * Field metadata keyed by _Fields, filled and made read-only in the static block at the end of
     * the class.
     */
    public static final Map<_Fields, FieldMetaData> metaDataMap;

    /**
     * Starts with type METADATA_FILE and zeroed indices but sets no isset bit. hasMore and both
     * indices therefore count as unset, and path, dbName and tableName are null, so validate fails
     * until those three strings are given.
     */
    public FileListToken()
    {
        this.type = FLTokenType.METADATA_FILE;

        this.lastBucketIndex = 0;

        this.lastBatchIndex = 0;

        this.isINFVersion = false;
    }

    /**
     * Takes every field that read requires. The three primitives get their isset bits here, while
     * type, path, dbName and tableName are stored as given, so a null for any of them still fails
     * at validate. lastEntryName, dataVersion, isINFVersion and metaFileLength stay unset.
     */
    public FileListToken(boolean hasMore, FLTokenType type, String path, int lastBucketIndex, int lastBatchIndex, String dbName, String tableName)
    {
        // Runs the default constructor first so the defaults are in place before the arguments
        // overwrite them.
        this();
        this.hasMore = hasMore;
        setHasMoreIsSet(true);
        this.type = type;
        this.path = path;
        this.lastBucketIndex = lastBucketIndex;
        setLastBucketIndexIsSet(true);
        this.lastBatchIndex = lastBatchIndex;
        setLastBatchIndexIsSet(true);
        this.dbName = dbName;
        this.tableName = tableName;
    }

    /**
     * Copies the presence bits first, then the values. Primitives are copied whatever their bits,
     * so an unset field still carries its stored value over.
     */
    public FileListToken(FileListToken other)
    {
        this.__isset_bit_vector.clear();
        // Clearing and then or-ing replaces the bits wholesale, making this object's presence
        // match other's exactly.
        this.__isset_bit_vector.or(other.__isset_bit_vector);
        this.hasMore = other.hasMore;
        if (other.isSetType()) {
            this.type = other.type;
        }
        if (other.isSetPath()) {
            this.path = other.path;
        }
        this.lastBucketIndex = other.lastBucketIndex;

        this.lastBatchIndex = other.lastBatchIndex;
        if (other.isSetLastEntryName()) {
            this.lastEntryName = other.lastEntryName;
        }
        if (other.isSetDataVersion()) {
            // The copy holds a new DataVersion instance built by DataVersion's copy constructor
            // rather than other's object; strings and the enum are shared, since they are
            // immutable.
            this.dataVersion = new DataVersion(other.dataVersion);
        }
        if (other.isSetDbName()) {
            this.dbName = other.dbName;
        }
        if (other.isSetTableName()) {
            this.tableName = other.tableName;
        }

        this.isINFVersion = other.isINFVersion;

        this.metaFileLength = other.metaFileLength;
    }

    /**
     * Same as new FileListToken(this), exposed so TBase callers get a copy typed as FileListToken.
     */
    public FileListToken deepCopy()
    {
        return new FileListToken(this);
    }

    public void clear()
    {
        // Every isset bit is cleared here along with its value.
        setHasMoreIsSet(false);
        this.hasMore = false;
        // type goes back to METADATA_FILE rather than null, so isSetType is still true after
        // clear, unlike the other object fields.
        this.type = FLTokenType.METADATA_FILE;

        this.path = null;

        setLastBucketIndexIsSet(false);
        this.lastBucketIndex = 0;

        setLastBatchIndexIsSet(false);
        this.lastBatchIndex = 0;

        this.lastEntryName = null;
        this.dataVersion = null;
        this.dbName = null;
        this.tableName = null;

        setIsINFVersionIsSet(false);
        this.isINFVersion = false;

        setMetaFileLengthIsSet(false);
        this.metaFileLength = 0L;
    }

    public boolean isHasMore()
    {
        return this.hasMore;
    }

    /**
     * Returns this so setters can be chained, e.g. new
     * FileListToken().setHasMore(true).setLastBucketIndex(3).
     */
    public FileListToken setHasMore(boolean hasMore)
    {
        this.hasMore = hasMore;
        setHasMoreIsSet(true);
        return this;
    }

    /**
     * Clears only the presence bit; hasMore keeps its value, and write still sends it because
     * write emits hasMore without checking the bit.
     */
    public void unsetHasMore() {
        this.__isset_bit_vector.clear(0);
    }

    public boolean isSetHasMore() {
        return this.__isset_bit_vector.get(0);
    }

    public void setHasMoreIsSet(boolean value) {
        this.__isset_bit_vector.set(0, value);
    }

    public FLTokenType getType() {
        return this.type;
    }

    /**
     * Passing null has the same effect as unsetType, since presence of an object field is simply a
     * non-null value.
     */
    public FileListToken setType(FLTokenType type)
    {
        this.type = type;
        return this;
    }

    public void unsetType()
    {
        this.type = null;
    }

    public boolean isSetType() {
        return this.type != null;
    }

    /**
     * Only false has an effect; true can't make a null field present, so an object field becomes
     * present only by assigning it a value.
     */
    public void setTypeIsSet(boolean value) {
        if (!value)
            this.type = null;
    }

    public String getPath()
    {
        return this.path;
    }

    public FileListToken setPath(String path)
    {
        this.path = path;
        return this;
    }

    public void unsetPath()
    {
        this.path = null;
    }

    public boolean isSetPath() {
        return this.path != null;
    }

    public void setPathIsSet(boolean value) {
        if (!value)
            this.path = null;
    }

    public int getLastBucketIndex()
    {
        return this.lastBucketIndex;
    }

    /**
     * Negative values are stored as given; no range is checked here or in validate.
     */
    public FileListToken setLastBucketIndex(int lastBucketIndex)
    {
        this.lastBucketIndex = lastBucketIndex;
        setLastBucketIndexIsSet(true);
        return this;
    }

    public void unsetLastBucketIndex() {
        this.__isset_bit_vector.clear(1);
    }

    public boolean isSetLastBucketIndex() {
        return this.__isset_bit_vector.get(1);
    }

    /**
     * Lets read and the constructors record presence after assigning the field directly.
     */
    public void setLastBucketIndexIsSet(boolean value) {
        this.__isset_bit_vector.set(1, value);
    }

    public int getLastBatchIndex() {
        return this.lastBatchIndex;
    }

    public FileListToken setLastBatchIndex(int lastBatchIndex)
    {
        this.lastBatchIndex = lastBatchIndex;
        setLastBatchIndexIsSet(true);
        return this;
    }

    public void unsetLastBatchIndex() {
        this.__isset_bit_vector.clear(2);
    }

    public boolean isSetLastBatchIndex() {
        return this.__isset_bit_vector.get(2);
    }

    public void setLastBatchIndexIsSet(boolean value) {
        this.__isset_bit_vector.set(2, value);
    }

    public String getLastEntryName()
    {
        return this.lastEntryName;
    }

    public FileListToken setLastEntryName(String lastEntryName)
    {
        this.lastEntryName = lastEntryName;
        return this;
    }

    public void unsetLastEntryName()
    {
        this.lastEntryName = null;
    }

    public boolean isSetLastEntryName() {
        return this.lastEntryName != null;
    }

    public void setLastEntryNameIsSet(boolean value) {
        if (!value)
            this.lastEntryName = null;
    }

    public DataVersion getDataVersion()
    {
        return this.dataVersion;
    }

    /**
     * Stores the caller's DataVersion object itself, so later changes to that object show through
     * this token; deepCopy gives a token with its own DataVersion instance.
     */
    public FileListToken setDataVersion(DataVersion dataVersion)
    {
        this.dataVersion = dataVersion;
        return this;
    }

    public void unsetDataVersion()
    {
        this.dataVersion = null;
    }

    public boolean isSetDataVersion() {
        return this.dataVersion != null;
    }

    public void setDataVersionIsSet(boolean value) {
        if (!value)
            this.dataVersion = null;
    }

    public String getDbName()
    {
        return this.dbName;
    }

    public FileListToken setDbName(String dbName)
    {
        this.dbName = dbName;
        return this;
    }

    public void unsetDbName()
    {
        this.dbName = null;
    }

    public boolean isSetDbName() {
        return this.dbName != null;
    }

    public void setDbNameIsSet(boolean value) {
        if (!value)
            this.dbName = null;
    }

    public String getTableName()
    {
        return this.tableName;
    }

    public FileListToken setTableName(String tableName)
    {
        this.tableName = tableName;
        return this;
    }

    public void unsetTableName()
    {
        this.tableName = null;
    }

    public boolean isSetTableName() {
        return this.tableName != null;
    }

    public void setTableNameIsSet(boolean value) {
        if (!value)
            this.tableName = null;
    }

    public boolean isIsINFVersion()
    {
        return this.isINFVersion;
    }

    /**
     * Once the bit is set, write emits field 10; after unsetIsINFVersion the field is left off the
     * wire even if its value is true.
     */
    public FileListToken setIsINFVersion(boolean isINFVersion)
    {
        this.isINFVersion = isINFVersion;
        setIsINFVersionIsSet(true);
        return this;
    }

    public void unsetIsINFVersion() {
        this.__isset_bit_vector.clear(3);
    }

    public boolean isSetIsINFVersion() {
        return this.__isset_bit_vector.get(3);
    }

    public void setIsINFVersionIsSet(boolean value) {
        this.__isset_bit_vector.set(3, value);
    }

    public long getMetaFileLength()
    {
        return this.metaFileLength;
    }

    /**
     * The long is written as I64, so any long value, up to Long.MAX_VALUE, survives a round trip
     * unchanged.
     */
    public FileListToken setMetaFileLength(long metaFileLength)
    {
        this.metaFileLength = metaFileLength;
        setMetaFileLengthIsSet(true);
        return this;
    }

    public void unsetMetaFileLength() {
        this.__isset_bit_vector.clear(4);
    }

    public boolean isSetMetaFileLength() {
        return this.__isset_bit_vector.get(4);
    }

    public void setMetaFileLengthIsSet(boolean value) {
        this.__isset_bit_vector.set(4, value);
    }

    /**
     * Generic setter used through TBase. A null value unsets the field; otherwise the value is
     * cast to the field's type, so a value of the wrong type fails with ClassCastException.
     */
    public void setFieldValue(_Fields field, Object value)
    {
        switch (field) {
            case HAS_MORE:
                if (value == null)
                    unsetHasMore();
                else {
                    setHasMore(((Boolean)value).booleanValue());
                }
                break;

            case TYPE:
                if (value == null)
                    unsetType();
                else {
                    setType((FLTokenType)value);
                }
                break;

            case PATH:
                if (value == null)
                    unsetPath();
                else {
                    setPath((String)value);
                }
                break;

            case LAST_BUCKET_INDEX:
                if (value == null)
                    unsetLastBucketIndex();
                else {
                    setLastBucketIndex(((Integer)value).intValue());
                }
                break;

            case LAST_BATCH_INDEX:
                if (value == null)
                    unsetLastBatchIndex();
                else {
                    setLastBatchIndex(((Integer)value).intValue());
                }
                break;

            case LAST_ENTRY_NAME:
                if (value == null)
                    unsetLastEntryName();
                else {
                    setLastEntryName((String)value);
                }
                break;

            case DATA_VERSION:
                if (value == null)
                    unsetDataVersion();
                else {
                    setDataVersion((DataVersion)value);
                }
                break;

            case DB_NAME:
                if (value == null)
                    unsetDbName();
                else {
                    setDbName((String)value);
                }
                break;

            case TABLE_NAME:
                if (value == null)
                    unsetTableName();
                else {
                    setTableName((String)value);
                }
                break;

            case IS_INFVERSION:
                if (value == null)
                    unsetIsINFVersion();
                else {
                    setIsINFVersion(((Boolean)value).booleanValue());
                }
                break;

            case META_FILE_LENGTH:
                // Needs a Long: passing Integer.valueOf(5) throws ClassCastException instead of
                // widening.
                if (value == null)
                    unsetMetaFileLength();
                else
                    setMetaFileLength(((Long)value).longValue());
        }
    }

    /**
     * Returns primitive fields boxed whatever their isset bit, so an unset lastBucketIndex reads
     * back as its stored int, which is 0 after clear. A null field argument makes the switch throw
     * NullPointerException.
     */
    public Object getFieldValue(_Fields field)
    {
        switch (field) {
            case HAS_MORE:
                return Boolean.valueOf(isHasMore());

            case TYPE:
                return getType();

            case PATH:
                return getPath();

            case LAST_BUCKET_INDEX:
                return Integer.valueOf(getLastBucketIndex());

            case LAST_BATCH_INDEX:
                return Integer.valueOf(getLastBatchIndex());

            case LAST_ENTRY_NAME:
                return getLastEntryName();

            case DATA_VERSION:
                return getDataVersion();

            case DB_NAME:
                return getDbName();

            case TABLE_NAME:
                return getTableName();

            case IS_INFVERSION:
                return Boolean.valueOf(isIsINFVersion());

            case META_FILE_LENGTH:
                return Long.valueOf(getMetaFileLength());
        }

        // Reached only if _Fields gains a constant that has no case above.
        throw new IllegalStateException();
    }

    public boolean isSet(_Fields field)
    {
        // The null check runs before the switch, so a null field gives IllegalArgumentException
        // rather than the NullPointerException a switch on null would throw.
        if (field == null) {
            throw new IllegalArgumentException();
        }

        switch (field) {
            case HAS_MORE:
                return isSetHasMore();
            case TYPE:
                return isSetType();
            case PATH:
                return isSetPath();
            case LAST_BUCKET_INDEX:
                return isSetLastBucketIndex();
            case LAST_BATCH_INDEX:
                return isSetLastBatchIndex();
            case LAST_ENTRY_NAME:
                return isSetLastEntryName();
            case DATA_VERSION:
                return isSetDataVersion();
            case DB_NAME:
                return isSetDbName();
            case TABLE_NAME:
                return isSetTableName();
            case IS_INFVERSION:
                return isSetIsINFVersion();
            case META_FILE_LENGTH:
                return isSetMetaFileLength();
        }
        throw new IllegalStateException();
    }

    /**
     * Any argument that is not a FileListToken, including null, compares unequal.
     */
    public boolean equals(Object that)
    {
        if (that == null) {
            return false;
        }
        if ((that instanceof FileListToken))
            return equals((FileListToken)that);
        return false;
    }

    /**
     * Compares fields in id order and returns false at the first difference. For object fields,
     * both sides must be set or both unset, and set values must match by equals.
     */
    public boolean equals(FileListToken that)
    {
        if (that == null) {
            return false;
        }

        // The presence flags are fixed at true, so hasMore is compared by value even when either
        // side's bit is unset; lastBucketIndex and lastBatchIndex below get the same treatment.
        boolean this_present_hasMore = true;
        boolean that_present_hasMore = true;
        if ((this_present_hasMore) || (that_present_hasMore)) {
            if ((!this_present_hasMore) || (!that_present_hasMore)) return false;
            if (this.hasMore != that.hasMore) return false;
        }

        boolean this_present_type = isSetType();
        boolean that_present_type = that.isSetType();
        if ((this_present_type) || (that_present_type)) {
            if ((!this_present_type) || (!that_present_type)) return false;
            if (!this.type.equals(that.type)) return false;
        }

        boolean this_present_path = isSetPath();
        boolean that_present_path = that.isSetPath();
        if ((this_present_path) || (that_present_path)) {
            if ((!this_present_path) || (!that_present_path)) return false;
            if (!this.path.equals(that.path)) return false;
        }

        boolean this_present_lastBucketIndex = true;
        boolean that_present_lastBucketIndex = true;
        if ((this_present_lastBucketIndex) || (that_present_lastBucketIndex)) {
            if ((!this_present_lastBucketIndex) || (!that_present_lastBucketIndex)) return false;
            if (this.lastBucketIndex != that.lastBucketIndex) return false;
        }

        boolean this_present_lastBatchIndex = true;
        boolean that_present_lastBatchIndex = true;
        if ((this_present_lastBatchIndex) || (that_present_lastBatchIndex)) {
            if ((!this_present_lastBatchIndex) || (!that_present_lastBatchIndex)) return false;
            if (this.lastBatchIndex != that.lastBatchIndex) return false;
        }

        boolean this_present_lastEntryName = isSetLastEntryName();
        boolean that_present_lastEntryName = that.isSetLastEntryName();
        if ((this_present_lastEntryName) || (that_present_lastEntryName)) {
            if ((!this_present_lastEntryName) || (!that_present_lastEntryName)) return false;
            if (!this.lastEntryName.equals(that.lastEntryName)) return false;
        }

        boolean this_present_dataVersion = isSetDataVersion();
        boolean that_present_dataVersion = that.isSetDataVersion();
        if ((this_present_dataVersion) || (that_present_dataVersion)) {
            if ((!this_present_dataVersion) || (!that_present_dataVersion)) return false;
            if (!this.dataVersion.equals(that.dataVersion)) return false;
        }

        boolean this_present_dbName = isSetDbName();
        boolean that_present_dbName = that.isSetDbName();
        if ((this_present_dbName) || (that_present_dbName)) {
            if ((!this_present_dbName) || (!that_present_dbName)) return false;
            if (!this.dbName.equals(that.dbName)) return false;
        }

        boolean this_present_tableName = isSetTableName();
        boolean that_present_tableName = that.isSetTableName();
        if ((this_present_tableName) || (that_present_tableName)) {
            if ((!this_present_tableName) || (!that_present_tableName)) return false;
            if (!this.tableName.equals(that.tableName)) return false;
        }

        // Here the bits matter: two tokens that both hold isINFVersion false compare unequal if
        // only one has the bit set, and metaFileLength below works the same way.
        boolean this_present_isINFVersion = isSetIsINFVersion();
        boolean that_present_isINFVersion = that.isSetIsINFVersion();
        if ((this_present_isINFVersion) || (that_present_isINFVersion)) {
            if ((!this_present_isINFVersion) || (!that_present_isINFVersion)) return false;
            if (this.isINFVersion != that.isINFVersion) return false;
        }

        boolean this_present_metaFileLength = isSetMetaFileLength();
        boolean that_present_metaFileLength = that.isSetMetaFileLength();
        if ((this_present_metaFileLength) || (that_present_metaFileLength)) {
            if ((!this_present_metaFileLength) || (!that_present_metaFileLength)) return false;
            if (this.metaFileLength != that.metaFileLength) return false;
        }

        return true;
    }

    public int hashCode()
    {
        return 0;
    }

    /**
     * Orders tokens field by field in id order. For each field an unset value sorts before a set
     * one, since Boolean false is less than true, and values are compared only when both are set.
     * Example: if this token has no path and other has one, the path step returns -1.
     */
    public int compareTo(FileListToken other)
    {
        // When the runtime classes differ, tokens are ordered by class name before any field is
        // examined.
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }

        int lastComparison = 0;
        FileListToken typedOther = other;

        // Unlike equals, the primitive fields compare presence bits first, so a token with hasMore
        // unset sorts before one with it set, whatever the values.
        lastComparison = Boolean.valueOf(isSetHasMore()).compareTo(Boolean.valueOf(typedOther.isSetHasMore()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetHasMore()) {
            lastComparison = TBaseHelper.compareTo(this.hasMore, typedOther.hasMore);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetType()).compareTo(Boolean.valueOf(typedOther.isSetType()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetType()) {
            lastComparison = TBaseHelper.compareTo(this.type, typedOther.type);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetPath()).compareTo(Boolean.valueOf(typedOther.isSetPath()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetPath()) {
            lastComparison = TBaseHelper.compareTo(this.path, typedOther.path);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetLastBucketIndex()).compareTo(Boolean.valueOf(typedOther.isSetLastBucketIndex()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetLastBucketIndex()) {
            lastComparison = TBaseHelper.compareTo(this.lastBucketIndex, typedOther.lastBucketIndex);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetLastBatchIndex()).compareTo(Boolean.valueOf(typedOther.isSetLastBatchIndex()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetLastBatchIndex()) {
            lastComparison = TBaseHelper.compareTo(this.lastBatchIndex, typedOther.lastBatchIndex);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetLastEntryName()).compareTo(Boolean.valueOf(typedOther.isSetLastEntryName()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetLastEntryName()) {
            lastComparison = TBaseHelper.compareTo(this.lastEntryName, typedOther.lastEntryName);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetDataVersion()).compareTo(Boolean.valueOf(typedOther.isSetDataVersion()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetDataVersion()) {
            lastComparison = TBaseHelper.compareTo(this.dataVersion, typedOther.dataVersion);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetDbName()).compareTo(Boolean.valueOf(typedOther.isSetDbName()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetDbName()) {
            lastComparison = TBaseHelper.compareTo(this.dbName, typedOther.dbName);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetTableName()).compareTo(Boolean.valueOf(typedOther.isSetTableName()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetTableName()) {
            lastComparison = TBaseHelper.compareTo(this.tableName, typedOther.tableName);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetIsINFVersion()).compareTo(Boolean.valueOf(typedOther.isSetIsINFVersion()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetIsINFVersion()) {
            lastComparison = TBaseHelper.compareTo(this.isINFVersion, typedOther.isINFVersion);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetMetaFileLength()).compareTo(Boolean.valueOf(typedOther.isSetMetaFileLength()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetMetaFileLength()) {
            lastComparison = TBaseHelper.compareTo(this.metaFileLength, typedOther.metaFileLength);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    /**
     * Delegates to _Fields.findByThriftId, so an unknown id gives null.
     */
    public _Fields fieldForId(int fieldId)
    {
        return _Fields.findByThriftId(fieldId);
    }

    /**
     * Reads fields in whatever order the stream holds them until the STOP marker, then checks the
     * required ones. Fields absent from the stream keep the value this object already held, since
     * nothing is reset first.
     */
    public void read(TProtocol iprot)
            throws TException
    {
        iprot.readStructBegin();
        while (true)
        {
            TField field = iprot.readFieldBegin();
            // Type 0 is TType.STOP, which ends the struct.
            if (field.type == 0) {
                break;
            }
            // Fields are matched by id; the type test in each case skips a field whose wire type
            // differs from the one expected for that id.
            switch (field.id) {
                case 1:
                    // Type 2 is BOOL. A field with id 1 but another type is skipped, which leaves
                    // hasMore unset, so the check after the loop throws.
                    if (field.type == 2) {
                        this.hasMore = iprot.readBool();
                        setHasMoreIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == 8) {
                        // The int from the wire is mapped through FLTokenType.findByValue; if that
                        // yields null, validate at the end rejects the struct as missing type.
                        this.type = FLTokenType.findByValue(iprot.readI32());
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == 11) {
                        this.path = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == 8) {
                        this.lastBucketIndex = iprot.readI32();
                        setLastBucketIndexIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == 8) {
                        this.lastBatchIndex = iprot.readI32();
                        setLastBatchIndexIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6:
                    if (field.type == 11) {
                        this.lastEntryName = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 7:
                    // A fresh DataVersion is built and filled from the same protocol, consuming
                    // the nested struct up to its own STOP.
                    if (field.type == 12) {
                        this.dataVersion = new DataVersion();
                        this.dataVersion.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 8:
                    if (field.type == 11) {
                        this.dbName = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 9:
                    if (field.type == 11) {
                        this.tableName = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 10:
                    if (field.type == 2) {
                        this.isINFVersion = iprot.readBool();
                        setIsINFVersionIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 11:
                    if (field.type == 10) {
                        this.metaFileLength = iprot.readI64();
                        setMetaFileLengthIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                // Ids outside 1..11 are skipped whole, so a stream carrying extra fields still
                // parses.
                default:
                    TProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();

        // The three required primitives are checked through the bits set in the loop. For example,
        // a stream with fields 1 and 4 but no field 5 throws here for lastBatchIndex.
        if (!isSetHasMore()) {
            throw new TProtocolException("Required field 'hasMore' was not found in serialized data! Struct: " + toString());
        }
        if (!isSetLastBucketIndex()) {
            throw new TProtocolException("Required field 'lastBucketIndex' was not found in serialized data! Struct: " + toString());
        }
        if (!isSetLastBatchIndex()) {
            throw new TProtocolException("Required field 'lastBatchIndex' was not found in serialized data! Struct: " + toString());
        }

        // The required object fields are checked by validate instead, through null tests.
        validate();
    }

    /**
     * Writes fields in id order. hasMore, lastBucketIndex and lastBatchIndex are always emitted;
     * the other fields are emitted only when non-null or when their bit is set.
     */
    public void write(TProtocol oprot)
            throws TException
    {
        // Validating first means a missing type, path, dbName or tableName throws before anything
        // of this struct is written.
        validate();

        oprot.writeStructBegin(STRUCT_DESC);
        // Written without an isset check, so a token whose bit is unset still sends its current
        // value, and read on the other side then marks it as set.
        oprot.writeFieldBegin(HAS_MORE_FIELD_DESC);
        oprot.writeBool(this.hasMore);
        oprot.writeFieldEnd();
        if (this.type != null) {
            oprot.writeFieldBegin(TYPE_FIELD_DESC);
            oprot.writeI32(this.type.getValue());
            oprot.writeFieldEnd();
        }
        if (this.path != null) {
            oprot.writeFieldBegin(PATH_FIELD_DESC);
            oprot.writeString(this.path);
            oprot.writeFieldEnd();
        }
        // Both indices are always sent, because read demands fields 4 and 5.
        oprot.writeFieldBegin(LAST_BUCKET_INDEX_FIELD_DESC);
        oprot.writeI32(this.lastBucketIndex);
        oprot.writeFieldEnd();
        oprot.writeFieldBegin(LAST_BATCH_INDEX_FIELD_DESC);
        oprot.writeI32(this.lastBatchIndex);
        oprot.writeFieldEnd();
        if ((this.lastEntryName != null) && (isSetLastEntryName())) {
            oprot.writeFieldBegin(LAST_ENTRY_NAME_FIELD_DESC);
            oprot.writeString(this.lastEntryName);
            oprot.writeFieldEnd();
        }
        if ((this.dataVersion != null) && (isSetDataVersion())) {
            oprot.writeFieldBegin(DATA_VERSION_FIELD_DESC);
            this.dataVersion.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.dbName != null) {
            oprot.writeFieldBegin(DB_NAME_FIELD_DESC);
            oprot.writeString(this.dbName);
            oprot.writeFieldEnd();
        }
        if (this.tableName != null) {
            oprot.writeFieldBegin(TABLE_NAME_FIELD_DESC);
            oprot.writeString(this.tableName);
            oprot.writeFieldEnd();
        }
        // Optional primitives go out only when their bit is set; otherwise the field is omitted
        // and the reading object keeps whatever value it already holds.
        if (isSetIsINFVersion()) {
            oprot.writeFieldBegin(IS_INFVERSION_FIELD_DESC);
            oprot.writeBool(this.isINFVersion);
            oprot.writeFieldEnd();
        }
        if (isSetMetaFileLength()) {
            oprot.writeFieldBegin(META_FILE_LENGTH_FIELD_DESC);
            oprot.writeI64(this.metaFileLength);
            oprot.writeFieldEnd();
        }
        // This STOP marker is what ends the loop in read.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Builds "FileListToken(hasMore:..., type:..., ...)". hasMore, type, path, both indices,
     * dbName and tableName always appear, while lastEntryName, dataVersion, isINFVersion and
     * metaFileLength appear only when set. read and validate embed this text in their exception
     * messages.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("FileListToken(");
        boolean first = true;

        sb.append("hasMore:");
        sb.append(this.hasMore);
        // first is false from here on, so every later field is preceded by ", ".
        first = false;
        if (!first) sb.append(", ");
        sb.append("type:");
        if (this.type == null)
            sb.append("null");
        else {
            sb.append(this.type);
        }
        first = false;
        if (!first) sb.append(", ");
        sb.append("path:");
        if (this.path == null)
            sb.append("null");
        else {
            sb.append(this.path);
        }
        first = false;
        if (!first) sb.append(", ");
        sb.append("lastBucketIndex:");
        sb.append(this.lastBucketIndex);
        first = false;
        if (!first) sb.append(", ");
        sb.append("lastBatchIndex:");
        sb.append(this.lastBatchIndex);
        first = false;
        if (isSetLastEntryName()) {
            if (!first) sb.append(", ");
            sb.append("lastEntryName:");
            if (this.lastEntryName == null)
                sb.append("null");
            else {
                sb.append(this.lastEntryName);
            }
            first = false;
        }
        if (isSetDataVersion()) {
            if (!first) sb.append(", ");
            sb.append("dataVersion:");
            if (this.dataVersion == null)
                sb.append("null");
            else {
                sb.append(this.dataVersion);
            }
            first = false;
        }
        if (!first) sb.append(", ");
        sb.append("dbName:");
        if (this.dbName == null)
            sb.append("null");
        else {
            sb.append(this.dbName);
        }
        first = false;
        if (!first) sb.append(", ");
        sb.append("tableName:");
        if (this.tableName == null)
            sb.append("null");
        else {
            sb.append(this.tableName);
        }
        first = false;
        if (isSetIsINFVersion()) {
            if (!first) sb.append(", ");
            sb.append("isINFVersion:");
            sb.append(this.isINFVersion);
            first = false;
        }
        if (isSetMetaFileLength()) {
            if (!first) sb.append(", ");
            sb.append("metaFileLength:");
            sb.append(this.metaFileLength);
            first = false;
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Checks only the four required object fields. Presence of the required primitives is checked
     * in read, so validate passes on a new token with type, path, dbName and tableName set even
     * when no isset bit is on.
     */
    public void validate()
            throws TException
    {
        if (this.type == null) {
            throw new TProtocolException("Required field 'type' was not present! Struct: " + toString());
        }

        if (this.path == null) {
            throw new TProtocolException("Required field 'path' was not present! Struct: " + toString());
        }

        if (this.dbName == null) {
            throw new TProtocolException("Required field 'dbName' was not present! Struct: " + toString());
        }

        if (this.tableName == null)
            throw new TProtocolException("Required field 'tableName' was not present! Struct: " + toString());
    }

    /**
     * Java serialization writes the Thrift compact encoding into the object stream in place of the
     * default field layout; TException is wrapped to fit the IOException signature.
     */
    private void writeObject(ObjectOutputStream out)
            throws IOException
    {
        try
        {
            // write runs validate, so serializing a token with a null required field fails with an
            // IOException.
            write(new TCompactProtocol(new TIOStreamTransport(out)));
        } catch (TException te) {
            throw new IOException(te);
        }
    }

    /**
     * Must use the same compact protocol as writeObject to decode the bytes it produced.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        try {
            // The bit vector is created here because this method never calls defaultReadObject,
            // and field initializers don't run for a deserialized object, so the field would
            // otherwise be null. BitSet grows as read sets bits up to index 4.
            this.__isset_bit_vector = new BitSet(1);
            read(new TCompactProtocol(new TIOStreamTransport(in)));
        } catch (TException te) {
            throw new IOException(te);
        }
    }

    /**
     * Builds metadata for every field. The second argument is the requirement type, where 1 is
     * REQUIRED and 2 is OPTIONAL, and the inner metadata carries the Thrift value type.
     */
    static
    {
        Map tmpMap = new EnumMap(_Fields.class);
        tmpMap.put(_Fields.HAS_MORE, new FieldMetaData("hasMore", (byte)1, new FieldValueMetaData((byte)2)));

        // Type 16 is TType.ENUM, and the metadata records FLTokenType as the enum class.
        tmpMap.put(_Fields.TYPE, new FieldMetaData("type", (byte)1, new EnumMetaData((byte)16, FLTokenType.class)));

        tmpMap.put(_Fields.PATH, new FieldMetaData("path", (byte)1, new FieldValueMetaData((byte)11)));

        tmpMap.put(_Fields.LAST_BUCKET_INDEX, new FieldMetaData("lastBucketIndex", (byte)1, new FieldValueMetaData((byte)8)));

        tmpMap.put(_Fields.LAST_BATCH_INDEX, new FieldMetaData("lastBatchIndex", (byte)1, new FieldValueMetaData((byte)8)));

        // lastEntryName, dataVersion, isINFVersion and metaFileLength are the optional fields, the
        // same four that toString shows only when set.
        tmpMap.put(_Fields.LAST_ENTRY_NAME, new FieldMetaData("lastEntryName", (byte)2, new FieldValueMetaData((byte)11)));

        tmpMap.put(_Fields.DATA_VERSION, new FieldMetaData("dataVersion", (byte)2, new StructMetaData((byte)12, DataVersion.class)));

        tmpMap.put(_Fields.DB_NAME, new FieldMetaData("dbName", (byte)1, new FieldValueMetaData((byte)11)));

        tmpMap.put(_Fields.TABLE_NAME, new FieldMetaData("tableName", (byte)1, new FieldValueMetaData((byte)11)));

        tmpMap.put(_Fields.IS_INFVERSION, new FieldMetaData("isINFVersion", (byte)2, new FieldValueMetaData((byte)2)));

        tmpMap.put(_Fields.META_FILE_LENGTH, new FieldMetaData("metaFileLength", (byte)2, new FieldValueMetaData((byte)10)));

        // Wrapped read-only so callers of the public map can't change it.
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        // Registers the map with Thrift's FieldMetaData registry under FileListToken.class, so
        // generic code can look up this struct's field metadata by class.
        FieldMetaData.addStructMetaDataMap(FileListToken.class, metaDataMap);
    }
}
