/*
 * Holds one Thrift request about databases: a required operation type and catalog name, five
 * optional nested request structs and an optional cache flag. It converts that request to and from
 * a Thrift protocol stream. Object fields count as present when non-null, while the primitive
 * useCache records its presence in a one-bit BitSet, and equals, compareTo, toString and write all
 * go through those presence checks. read fills the fields from the stream and then calls validate,
 * and write calls validate before emitting anything, so an instance without type or catalogName
 * can be neither read nor written. Java serialization reuses read and write with the compact
 * protocol.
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

public class DatabaseRequest implements TBase<DatabaseRequest, DatabaseRequest._Fields>, Serializable, Cloneable {
  private static final TStruct STRUCT_DESC = new TStruct("DatabaseRequest");

  /**
   * Each descriptor pairs a wire name with a Thrift type code (8 = i32, 11 = string, 12 = struct,
   * 2 = bool) and a field id; write emits these and read matches incoming ids and type codes
   * against the same numbers.
   */
  private static final TField TYPE_FIELD_DESC = new TField("type", (byte)8, (short)1);
  private static final TField CATALOG_NAME_FIELD_DESC = new TField("catalogName", (byte)11, (short)2);
  private static final TField GET_DB_FIELD_DESC = new TField("getDB", (byte)12, (short)3);
  private static final TField CREATE_DB_FIELD_DESC = new TField("createDB", (byte)12, (short)4);
  private static final TField DROP_DB_FIELD_DESC = new TField("dropDB", (byte)12, (short)5);
  private static final TField UPDATE_DB_FIELD_DESC = new TField("updateDB", (byte)12, (short)6);
  private static final TField LIST_DB_FIELD_DESC = new TField("listDB", (byte)12, (short)7);
  private static final TField USE_CACHE_FIELD_DESC = new TField("useCache", (byte)2, (short)8);

  /**
   * Sent on the wire as the enum's integer value and rebuilt through DatabaseOpType.findByValue
   * when read.
   */
  public DatabaseOpType type;
  public String catalogName;
  /**
   * Any number of the five nested requests may be set at once; neither the setters nor validate
   * tie them to the value of type.
   */
  public GetDatabaseRequest getDB;
  public CreateDatabaseRequest createDB;
  public DropDatabaseRequest dropDB;
  public UpdateDatabaseRequest updateDB;
  public ListDatabasesRequest listDB;
  /**
   * Starts as true from the no-arg constructor, but it counts as present, and is written, only
   * once bit 0 of __isset_bit_vector is on.
   */
  public boolean useCache;

  public enum _Fields
  implements TFieldIdEnum
  {
    TYPE((short)1, "type"),
    CATALOG_NAME((short)2, "catalogName"),
    GET_DB((short)3, "getDB"),
    CREATE_DB((short)4, "createDB"),
    DROP_DB((short)5, "dropDB"),
    UPDATE_DB((short)6, "updateDB"),
    LIST_DB((short)7, "listDB"),
    USE_CACHE((short)8, "useCache");

    /**
     * Filled by the static block below from each constant's field name; findByName returns null
     * for a name that is not in it.
     */
    private static final Map<String, _Fields> byName = new HashMap();
    private final short _thriftId;
    private final String _fieldName;

    static {
      for (_Fields field : EnumSet.allOf(_Fields.class))
        byName.put(field.getFieldName(), field);
    }

    /**
     * Maps a wire field id to its constant, returning null for any id outside 1 to 8.
     */
    public static _Fields findByThriftId(int fieldId) {
      switch (fieldId) {
        case 1:
          return TYPE;
        case 2:
          return CATALOG_NAME;
        case 3:
          return GET_DB;
        case 4:
          return CREATE_DB;
        case 5:
          return DROP_DB;
        case 6:
          return UPDATE_DB;
        case 7:
          return LIST_DB;
        case 8:
          return USE_CACHE;
      }
      return null;
    }

    /**
     * Same lookup but fails fast: id 9, for example, throws IllegalArgumentException with the
     * message "Field 9 doesn't exist!".
     */
    public static _Fields findByThriftIdOrThrow(int fieldId)
    {
      _Fields fields = findByThriftId(fieldId);
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    public static _Fields findByName(String name) {
      return byName.get(name);
    }

    private _Fields(short thriftId, String fieldName) {
      this._thriftId = thriftId;
      this._fieldName = fieldName;
    }

    public short getThriftFieldId()
    {
      return this._thriftId;
    }

    public String getFieldName() {
      return this._fieldName;
    }
  }

  private static final int __USECACHE_ISSET_ID = 0;
  /**
   * Bit 0 records whether useCache was explicitly assigned, since a primitive boolean has no null
   * to mark absence; the object fields need no bit.
   */
  private BitSet __isset_bit_vector = new BitSet(1);
  /**
   * Built once in the static block at the end of the class and exposed read-only.
   */
  public static final Map<_Fields, FieldMetaData> metaDataMap;

  /**
   * Leaves type and catalogName null, so validate fails until both are set; useCache becomes true
   * but its isset bit stays clear.
   */
  public DatabaseRequest()
  {
    this.useCache = true;
  }

  /**
   * Calls the no-arg constructor first so useCache gets its default of true.
   */
  public DatabaseRequest(DatabaseOpType type, String catalogName)
  {
    this();
    this.type = type;

    this.catalogName = catalogName;
  }

  /**
   * Shares the enum and String values, and builds each present nested request through that
   * request's own copy constructor instead of sharing the reference.
   */
  public DatabaseRequest(DatabaseRequest other)
  {
    // Clearing and then OR-ing leaves exactly the source's bits without sharing the source's
    // BitSet object.
    this.__isset_bit_vector.clear();
    this.__isset_bit_vector.or(other.__isset_bit_vector);
    if (other.isSetType()) {
      this.type = other.type;
    }
    if (other.isSetCatalogName()) {
      this.catalogName = other.catalogName;
    }
    if (other.isSetGetDB())
      this.getDB = new GetDatabaseRequest(other.getDB);
    if (other.isSetCreateDB())
      this.createDB = new CreateDatabaseRequest(other.createDB);
    if (other.isSetDropDB())
      this.dropDB = new DropDatabaseRequest(other.dropDB);
    if (other.isSetUpdateDB())
      this.updateDB = new UpdateDatabaseRequest(other.updateDB);
    if (other.isSetListDB()) {
      this.listDB = new ListDatabasesRequest(other.listDB);
    }
    // Copied whether or not bit 0 is on, because a primitive always holds some value.
    this.useCache = other.useCache;
  }

  public DatabaseRequest deepCopy()
  {
    return new DatabaseRequest(this);
  }

  /**
   * Returns the instance to the state of a freshly built one, so validate fails again until type
   * and catalogName are set.
   */
  public void clear()
  {
    this.type = null;

    this.catalogName = null;

    this.getDB = null;

    this.createDB = null;

    this.dropDB = null;

    this.updateDB = null;

    this.listDB = null;

    // Restores the default value and clears the isset bit, as a fresh instance has it.
    setUseCacheIsSet(false);
    this.useCache = true;
  }

  public DatabaseOpType getType()
  {
    return this.type;
  }

  /**
   * Returns this so calls can be chained; passing null has the same effect as unsetType.
   */
  public DatabaseRequest setType(DatabaseOpType type)
  {
    this.type = type;
    return this;
  }

  public void unsetType() {
    this.type = null;
  }

  public boolean isSetType()
  {
    return this.type != null;
  }

  /**
   * For object fields, presence is simply non-null, so true changes nothing and only false has an
   * effect, by nulling the value; every other IsSet setter for an object field works the same way.
   */
  public void setTypeIsSet(boolean value) {
    if (!value)
      this.type = null;
  }

  public String getCatalogName()
  {
    return this.catalogName;
  }

  /**
   * Passing null here makes the next read-validate or write fail, because catalogName is required.
   */
  public DatabaseRequest setCatalogName(String catalogName)
  {
    this.catalogName = catalogName;
    return this;
  }

  public void unsetCatalogName() {
    this.catalogName = null;
  }

  public boolean isSetCatalogName()
  {
    return this.catalogName != null;
  }

  public void setCatalogNameIsSet(boolean value) {
    if (!value)
      this.catalogName = null;
  }

  public GetDatabaseRequest getGetDB()
  {
    return this.getDB;
  }

  public DatabaseRequest setGetDB(GetDatabaseRequest getDB)
  {
    this.getDB = getDB;
    return this;
  }

  public void unsetGetDB() {
    this.getDB = null;
  }

  public boolean isSetGetDB()
  {
    return this.getDB != null;
  }

  public void setGetDBIsSet(boolean value) {
    if (!value)
      this.getDB = null;
  }

  public CreateDatabaseRequest getCreateDB()
  {
    return this.createDB;
  }

  public DatabaseRequest setCreateDB(CreateDatabaseRequest createDB)
  {
    this.createDB = createDB;
    return this;
  }

  public void unsetCreateDB() {
    this.createDB = null;
  }

  public boolean isSetCreateDB()
  {
    return this.createDB != null;
  }

  public void setCreateDBIsSet(boolean value) {
    if (!value)
      this.createDB = null;
  }

  public DropDatabaseRequest getDropDB()
  {
    return this.dropDB;
  }

  public DatabaseRequest setDropDB(DropDatabaseRequest dropDB)
  {
    this.dropDB = dropDB;
    return this;
  }

  public void unsetDropDB() {
    this.dropDB = null;
  }

  public boolean isSetDropDB()
  {
    return this.dropDB != null;
  }

  public void setDropDBIsSet(boolean value) {
    if (!value)
      this.dropDB = null;
  }

  public UpdateDatabaseRequest getUpdateDB()
  {
    return this.updateDB;
  }

  public DatabaseRequest setUpdateDB(UpdateDatabaseRequest updateDB)
  {
    this.updateDB = updateDB;
    return this;
  }

  public void unsetUpdateDB() {
    this.updateDB = null;
  }

  public boolean isSetUpdateDB()
  {
    return this.updateDB != null;
  }

  public void setUpdateDBIsSet(boolean value) {
    if (!value)
      this.updateDB = null;
  }

  public ListDatabasesRequest getListDB()
  {
    return this.listDB;
  }

  public DatabaseRequest setListDB(ListDatabasesRequest listDB)
  {
    this.listDB = listDB;
    return this;
  }

  public void unsetListDB() {
    this.listDB = null;
  }

  public boolean isSetListDB()
  {
    return this.listDB != null;
  }

  public void setListDBIsSet(boolean value) {
    if (!value)
      this.listDB = null;
  }

  public boolean isUseCache()
  {
    return this.useCache;
  }

  /**
   * Sets the value and bit 0 together; once the bit is on, useCache counts for equals, compareTo,
   * toString and write.
   */
  public DatabaseRequest setUseCache(boolean useCache)
  {
    this.useCache = useCache;
    setUseCacheIsSet(true);
    return this;
  }

  /**
   * Clears only the isset bit; the field keeps its last value, so isUseCache can still return true
   * after this call.
   */
  public void unsetUseCache() {
    this.__isset_bit_vector.clear(0);
  }

  public boolean isSetUseCache()
  {
    return this.__isset_bit_vector.get(0);
  }

  public void setUseCacheIsSet(boolean value) {
    this.__isset_bit_vector.set(0, value);
  }

  /**
   * A null value unsets the field; otherwise the value is cast to the field's type, so an object
   * of the wrong class throws ClassCastException, and USE_CACHE needs a Boolean.
   */
  public void setFieldValue(_Fields field, Object value)
  {
    switch (field) {
    case TYPE:
      if (value == null)
        unsetType();
      else {
        setType((DatabaseOpType)value);
      }
      break;
    case CATALOG_NAME:
      if (value == null)
        unsetCatalogName();
      else {
        setCatalogName((String)value);
      }
      break;
    case GET_DB:
      if (value == null)
        unsetGetDB();
      else {
        setGetDB((GetDatabaseRequest)value);
      }
      break;
    case CREATE_DB:
      if (value == null)
        unsetCreateDB();
      else {
        setCreateDB((CreateDatabaseRequest)value);
      }
      break;
    case DROP_DB:
      if (value == null)
        unsetDropDB();
      else {
        setDropDB((DropDatabaseRequest)value);
      }
      break;
    case UPDATE_DB:
      if (value == null)
        unsetUpdateDB();
      else {
        setUpdateDB((UpdateDatabaseRequest)value);
      }
      break;
    case LIST_DB:
      if (value == null)
        unsetListDB();
      else {
        setListDB((ListDatabasesRequest)value);
      }
      break;
    case USE_CACHE:
      if (value == null)
        unsetUseCache();
      else
        setUseCache(((Boolean)value).booleanValue());
      break;
    }
  }

  /**
   * useCache is boxed and returned whatever its isset bit says; a null field makes the switch
   * throw NullPointerException before any case runs.
   */
  public Object getFieldValue(_Fields field)
  {
    switch (field) {
    case TYPE:
      return getType();
    case CATALOG_NAME:
      return getCatalogName();
    case GET_DB:
      return getGetDB();
    case CREATE_DB:
      return getCreateDB();
    case DROP_DB:
      return getDropDB();
    case UPDATE_DB:
      return getUpdateDB();
    case LIST_DB:
      return getListDB();
    case USE_CACHE:
      return Boolean.valueOf(isUseCache());
    }
    throw new IllegalStateException();
  }

  /**
   * Unlike getFieldValue, this rejects a null field with an explicit IllegalArgumentException.
   */
  public boolean isSet(_Fields field)
  {
    if (field == null) {
      throw new IllegalArgumentException();
    }
    switch (field) {
    case TYPE:
      return isSetType();
    case CATALOG_NAME:
      return isSetCatalogName();
    case GET_DB:
      return isSetGetDB();
    case CREATE_DB:
      return isSetCreateDB();
    case DROP_DB:
      return isSetDropDB();
    case UPDATE_DB:
      return isSetUpdateDB();
    case LIST_DB:
      return isSetListDB();
    case USE_CACHE:
      return isSetUseCache();
    }
    throw new IllegalStateException();
  }

  public boolean equals(Object that)
  {
    if (that == null)
      return false;
    if ((that instanceof DatabaseRequest))
      return equals((DatabaseRequest)that);
    return false;
  }

  /**
   * A field is compared only when at least one side has it: present on one side but not the other
   * means unequal, and absent on both is skipped. For example, two new instances both hold
   * useCache true with bit 0 clear and are equal, but calling setUseCache(true) on one alone makes
   * them unequal although the values match.
   */
  public boolean equals(DatabaseRequest that)
  {
    if (that == null) {
      return false;
    }
    boolean this_present_type = isSetType();
    boolean that_present_type = that.isSetType();
    if ((this_present_type) || (that_present_type)) {
      if (!this_present_type)
        return false;
      if (!that_present_type)
        return false;
      // The enum and the nested structs are compared through their own equals methods.
      if (!this.type.equals(that.type)) {
        return false;
      }
    }

    boolean this_present_catalogName = isSetCatalogName();
    boolean that_present_catalogName = that.isSetCatalogName();
    if ((this_present_catalogName) || (that_present_catalogName)) {
      if (!this_present_catalogName)
        return false;
      if (!that_present_catalogName)
        return false;
      if (!this.catalogName.equals(that.catalogName)) {
        return false;
      }
    }

    boolean this_present_getDB = isSetGetDB();
    boolean that_present_getDB = that.isSetGetDB();
    if ((this_present_getDB) || (that_present_getDB)) {
      if (!this_present_getDB)
        return false;
      if (!that_present_getDB)
        return false;
      if (!this.getDB.equals(that.getDB)) {
        return false;
      }
    }

    boolean this_present_createDB = isSetCreateDB();
    boolean that_present_createDB = that.isSetCreateDB();
    if ((this_present_createDB) || (that_present_createDB)) {
      if (!this_present_createDB)
        return false;
      if (!that_present_createDB)
        return false;
      if (!this.createDB.equals(that.createDB)) {
        return false;
      }
    }

    boolean this_present_dropDB = isSetDropDB();
    boolean that_present_dropDB = that.isSetDropDB();
    if ((this_present_dropDB) || (that_present_dropDB)) {
      if (!this_present_dropDB)
        return false;
      if (!that_present_dropDB)
        return false;
      if (!this.dropDB.equals(that.dropDB)) {
        return false;
      }
    }

    boolean this_present_updateDB = isSetUpdateDB();
    boolean that_present_updateDB = that.isSetUpdateDB();
    if ((this_present_updateDB) || (that_present_updateDB)) {
      if (!this_present_updateDB)
        return false;
      if (!that_present_updateDB)
        return false;
      if (!this.updateDB.equals(that.updateDB)) {
        return false;
      }
    }

    boolean this_present_listDB = isSetListDB();
    boolean that_present_listDB = that.isSetListDB();
    if ((this_present_listDB) || (that_present_listDB)) {
      if (!this_present_listDB)
        return false;
      if (!that_present_listDB)
        return false;
      if (!this.listDB.equals(that.listDB)) {
        return false;
      }
    }

    boolean this_present_useCache = isSetUseCache();
    boolean that_present_useCache = that.isSetUseCache();
    if ((this_present_useCache) || (that_present_useCache)) {
      if (!this_present_useCache)
        return false;
      if (!that_present_useCache)
        return false;
      if (this.useCache != that.useCache) {
        return false;
      }
    }

    return true;
  }

  /**
   * Returns the same constant for every instance, so objects that are equal always have equal hash
   * codes.
   */
  public int hashCode()
  {
    return 0;
  }

  /**
   * Walks the fields in id order and, for each one, compares presence first: Boolean false sorts
   * before true, so a null catalogName against a set one yields a negative result before any
   * values are looked at. Values are compared through TBaseHelper only when both sides have the
   * field, and the first nonzero result decides.
   */
  public int compareTo(DatabaseRequest other)
  {
    // Instances whose runtime classes differ, such as a subclass, are ordered by class name alone.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    DatabaseRequest typedOther = other;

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
    lastComparison = Boolean.valueOf(isSetCatalogName()).compareTo(Boolean.valueOf(typedOther.isSetCatalogName()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetCatalogName()) {
      lastComparison = TBaseHelper.compareTo(this.catalogName, typedOther.catalogName);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetGetDB()).compareTo(Boolean.valueOf(typedOther.isSetGetDB()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetGetDB()) {
      lastComparison = TBaseHelper.compareTo(this.getDB, typedOther.getDB);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetCreateDB()).compareTo(Boolean.valueOf(typedOther.isSetCreateDB()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetCreateDB()) {
      lastComparison = TBaseHelper.compareTo(this.createDB, typedOther.createDB);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetDropDB()).compareTo(Boolean.valueOf(typedOther.isSetDropDB()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetDropDB()) {
      lastComparison = TBaseHelper.compareTo(this.dropDB, typedOther.dropDB);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetUpdateDB()).compareTo(Boolean.valueOf(typedOther.isSetUpdateDB()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetUpdateDB()) {
      lastComparison = TBaseHelper.compareTo(this.updateDB, typedOther.updateDB);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetListDB()).compareTo(Boolean.valueOf(typedOther.isSetListDB()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetListDB()) {
      lastComparison = TBaseHelper.compareTo(this.listDB, typedOther.listDB);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetUseCache()).compareTo(Boolean.valueOf(typedOther.isSetUseCache()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetUseCache()) {
      // TBaseHelper orders false before true for booleans.
      lastComparison = TBaseHelper.compareTo(this.useCache, typedOther.useCache);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  public _Fields fieldForId(int fieldId)
  {
    return _Fields.findByThriftId(fieldId);
  }

  /**
   * Reads field headers until a STOP header (type 0) and dispatches on the field id; an unknown
   * id, or a known id with an unexpected type code, is skipped instead of failing. Fields absent
   * from the stream keep whatever values the instance already held, and validate runs only after
   * the whole struct has been consumed.
   */
  public void read(TProtocol iprot) throws TException {
    TField field = null;
    iprot.readStructBegin();
    while (true) {
      field = iprot.readFieldBegin();
      if (field.type == 0) {
        break;
      }
      switch (field.id) {
      case 1:
        if (field.type == 8) {
          // If findByValue yields null for an unrecognized number, type stays null and the
          // validate call after the loop throws.
          this.type = DatabaseOpType.findByValue(iprot.readI32());
        }
        else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 2:
        if (field.type == 11) {
          this.catalogName = iprot.readString();
        }
        else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 3:
        if (field.type == 12) {
          // A fresh nested struct reads itself from the same protocol, consuming its own fields up
          // to its own STOP marker.
          this.getDB = new GetDatabaseRequest();
          this.getDB.read(iprot);
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 4:
        if (field.type == 12) {
          this.createDB = new CreateDatabaseRequest();
          this.createDB.read(iprot);
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 5:
        if (field.type == 12) {
          this.dropDB = new DropDatabaseRequest();
          this.dropDB.read(iprot);
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 6:
        if (field.type == 12) {
          this.updateDB = new UpdateDatabaseRequest();
          this.updateDB.read(iprot);
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 7:
        if (field.type == 12) {
          this.listDB = new ListDatabasesRequest();
          this.listDB.read(iprot);
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 8:
        if (field.type == 2) {
          this.useCache = iprot.readBool();
          // The bit is set only when the bool was actually read, so a stream without field 8
          // leaves useCache counted as unset.
          setUseCacheIsSet(true);
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }

        break;
      default:
        TProtocolUtil.skip(iprot, field.type);
      }
      // Every readFieldBegin is matched here, including for fields that were skipped.
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();

    validate();
  }

  /**
   * Validates first so nothing is emitted for an instance missing a required field. It then writes
   * each present field in id order, leaves absent ones out entirely, and finishes with the STOP
   * marker that ends the loop in read.
   */
  public void write(TProtocol oprot) throws TException {
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    if (this.type != null) {
      oprot.writeFieldBegin(TYPE_FIELD_DESC);
      // The enum goes over the wire as its integer value, which read turns back through
      // findByValue.
      oprot.writeI32(this.type.getValue());
      oprot.writeFieldEnd();
    }
    if (this.catalogName != null) {
      oprot.writeFieldBegin(CATALOG_NAME_FIELD_DESC);
      oprot.writeString(this.catalogName);
      oprot.writeFieldEnd();
    }
    if ((this.getDB != null) && 
      (isSetGetDB())) {
      oprot.writeFieldBegin(GET_DB_FIELD_DESC);
      this.getDB.write(oprot);
      oprot.writeFieldEnd();
    }

    if ((this.createDB != null) && 
      (isSetCreateDB())) {
      oprot.writeFieldBegin(CREATE_DB_FIELD_DESC);
      this.createDB.write(oprot);
      oprot.writeFieldEnd();
    }

    if ((this.dropDB != null) && 
      (isSetDropDB())) {
      oprot.writeFieldBegin(DROP_DB_FIELD_DESC);
      this.dropDB.write(oprot);
      oprot.writeFieldEnd();
    }

    if ((this.updateDB != null) && 
      (isSetUpdateDB())) {
      oprot.writeFieldBegin(UPDATE_DB_FIELD_DESC);
      this.updateDB.write(oprot);
      oprot.writeFieldEnd();
    }

    if ((this.listDB != null) && 
      (isSetListDB())) {
      oprot.writeFieldBegin(LIST_DB_FIELD_DESC);
      this.listDB.write(oprot);
      oprot.writeFieldEnd();
    }

    // Decided by the bit rather than the value: the default true is not written unless setUseCache
    // or read has turned bit 0 on.
    if (isSetUseCache()) {
      oprot.writeFieldBegin(USE_CACHE_FIELD_DESC);
      oprot.writeBool(this.useCache);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  /**
   * type and catalogName always appear, printed as null when missing, while the nested structs and
   * useCache appear only when present; a new instance with only the two required fields set
   * therefore shows no useCache entry.
   */
  public String toString()
  {
    StringBuilder sb = new StringBuilder("DatabaseRequest(");
    boolean first = true;

    sb.append("type:");
    if (this.type == null) {
      sb.append("null");
    } else {
      sb.append(this.type);
    }
    // first is already false after the first entry, so every later entry gets a comma separator.
    first = false;

    if (!first) sb.append(", ");
    sb.append("catalogName:");
    if (this.catalogName == null) {
      sb.append("null");
    } else {
      sb.append(this.catalogName);
    }
    first = false;
    if (isSetGetDB()) {
      if (!first) sb.append(", ");
      sb.append("getDB:");
      if (this.getDB == null) {
        sb.append("null");
      } else {
        sb.append(this.getDB);
      }
      first = false;
    }
    if (isSetCreateDB()) {
      if (!first) sb.append(", ");
      sb.append("createDB:");
      if (this.createDB == null) {
        sb.append("null");
      } else {
        sb.append(this.createDB);
      }
      first = false;
    }
    if (isSetDropDB()) {
      if (!first) sb.append(", ");
      sb.append("dropDB:");
      if (this.dropDB == null) {
        sb.append("null");
      } else {
        sb.append(this.dropDB);
      }
      first = false;
    }
    if (isSetUpdateDB()) {
      if (!first) sb.append(", ");
      sb.append("updateDB:");
      if (this.updateDB == null) {
        sb.append("null");
      } else {
        sb.append(this.updateDB);
      }
      first = false;
    }
    if (isSetListDB()) {
      if (!first) sb.append(", ");
      sb.append("listDB:");
      if (this.listDB == null) {
        sb.append("null");
      } else {
        sb.append(this.listDB);
      }
      first = false;
    }
    if (isSetUseCache()) {
      if (!first) sb.append(", ");
      sb.append("useCache:");
      sb.append(this.useCache);
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * Checks only the two required fields; the message includes toString so the partial struct shows
   * in the error.
   */
  public void validate()
    throws TException
  {
    if (this.type == null)
      throw new TProtocolException("Required field 'type' was not present! Struct: " + toString());
    if (this.catalogName == null)
      throw new TProtocolException("Required field 'catalogName' was not present! Struct: " + toString());
  }

  /**
   * Java serialization writes the Thrift compact encoding into the object stream, so validate
   * applies here too, and a missing required field surfaces as an IOException wrapping the
   * TProtocolException.
   */
  private void writeObject(ObjectOutputStream out)
    throws IOException
  {
    try
    {
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    }
    catch (TException te) {
      throw new IOException(te);
    }
  }

  private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
  {
    try
    {
      // Deserialization does not run this class's field initializers, so the BitSet has to be
      // created here before read can set bit 0.
      this.__isset_bit_vector = new BitSet(1);
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    }
    catch (TException te) {
      throw new IOException(te);
    }
  }

  /**
   * Records each field's requirement (1 for required, 2 for optional) and its value type, then
   * registers the map under this class so generic Thrift code can look it up.
   */
  static
  {
    Map tmpMap = new EnumMap(_Fields.class);
    // Type code 16 marks an enum, with DatabaseOpType as its class.
    tmpMap.put(_Fields.TYPE, new FieldMetaData("type", (byte)1,
      new EnumMetaData((byte)16, DatabaseOpType.class)));
    tmpMap.put(_Fields.CATALOG_NAME, new FieldMetaData("catalogName", (byte)1,
      new FieldValueMetaData((byte)11)));
    tmpMap.put(_Fields.GET_DB, new FieldMetaData("getDB", (byte)2,
      new StructMetaData((byte)12, GetDatabaseRequest.class)));
    tmpMap.put(_Fields.CREATE_DB, new FieldMetaData("createDB", (byte)2,
      new StructMetaData((byte)12, CreateDatabaseRequest.class)));
    tmpMap.put(_Fields.DROP_DB, new FieldMetaData("dropDB", (byte)2,
      new StructMetaData((byte)12, DropDatabaseRequest.class)));
    tmpMap.put(_Fields.UPDATE_DB, new FieldMetaData("updateDB", (byte)2,
      new StructMetaData((byte)12, UpdateDatabaseRequest.class)));
    tmpMap.put(_Fields.LIST_DB, new FieldMetaData("listDB", (byte)2,
      new StructMetaData((byte)12, ListDatabasesRequest.class)));
    tmpMap.put(_Fields.USE_CACHE, new FieldMetaData("useCache", (byte)2,
      new FieldValueMetaData((byte)2)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(DatabaseRequest.class, metaDataMap);
  }
}
