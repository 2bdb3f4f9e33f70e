/*
 * Holds one change record for an object: its id, its current storage location, an optional version
 * string, optional before and after data versions, an optional list of version entries, and a
 * required boolean flag, and moves that record to and from a Thrift protocol stream. read parses
 * fields by numeric id until a stop marker, skips unknown or mistyped ones, then checks the
 * required fields. write checks the required fields first and then emits fields in id order. A
 * reference field counts as set exactly when it is non-null, while the primitive flag keeps its
 * set state in a separate bit vector. Java serialization is routed through the same read and write
 * using the compact protocol.
 */
package org.apache.hadoop.hive.metastore.api;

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
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.ListMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.transport.TIOStreamTransport;

public class IncrementalChangeInfo implements TBase<IncrementalChangeInfo, IncrementalChangeInfo._Fields>, Serializable, Cloneable {
  private static final TStruct STRUCT_DESC = new TStruct("IncrementalChangeInfo");

  /**
   * Wire descriptors whose ids 1 to 7 and types must agree with the ids and type checks in read
   * and with the _Fields constants, or a written record cannot be read back into the right fields.
   */
  private static final TField OBJECT_ID_FIELD_DESC = new TField("objectId", TType.STRUCT, (short)1);
  private static final TField CURRENT_LOC_FIELD_DESC = new TField("currentLoc", TType.STRUCT, (short)2);
  private static final TField LATEST_VERSION_FIELD_DESC = new TField("latestVersion", TType.STRING, (short)3);
  private static final TField PRE_DATA_VERSION_FIELD_DESC = new TField("preDataVersion", TType.STRUCT, (short)4);
  private static final TField NEW_DATA_VERSION_FIELD_DESC = new TField("newDataVersion", TType.STRUCT, (short)5);
  private static final TField DELTA_INFOS_FIELD_DESC = new TField("deltaInfos", TType.LIST, (short)6);
  private static final TField UPDATE_VERSION_FIELD_DESC = new TField("updateVersion", TType.BOOL, (short)7);

  /**
   * Public fields can be assigned directly; for the reference fields null means unset, but
   * assigning updateVersion directly does not mark it set, so isSetUpdateVersion stays false until
   * setUpdateVersion or setUpdateVersionIsSet(true) is called.
   */
  public ObjectId objectId;
  public StorageLocation currentLoc;
  public String latestVersion;
  public DataVersion preDataVersion;
  public DataVersion newDataVersion;
  public List<VersionInfo> deltaInfos;
  public boolean updateVersion;

  /**
   * The set of fields this struct contains, along with convenience methods for finding and manipulating them.
   */
  public enum _Fields implements TFieldIdEnum {
    OBJECT_ID((short)1, "objectId"),
    CURRENT_LOC((short)2, "currentLoc"),
    LATEST_VERSION((short)3, "latestVersion"),
    PRE_DATA_VERSION((short)4, "preDataVersion"),
    NEW_DATA_VERSION((short)5, "newDataVersion"),
    DELTA_INFOS((short)6, "deltaInfos"),
    UPDATE_VERSION((short)7, "updateVersion");

    /**
     * Filled once in the static block below from every constant, keyed by wire name, so findByName
     * is an exact, case-sensitive lookup.
     */
    private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

    static {
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, or null if its not found.
     */
    public static _Fields findByThriftId(int fieldId) {
      // Maps wire ids to constants; any id outside 1 to 7, such as one from a newer schema, yields
      // null rather than an error.
      switch(fieldId) {
        case 1: // OBJECT_ID
          return OBJECT_ID;
        case 2: // CURRENT_LOC
          return CURRENT_LOC;
        case 3: // LATEST_VERSION
          return LATEST_VERSION;
        case 4: // PRE_DATA_VERSION
          return PRE_DATA_VERSION;
        case 5: // NEW_DATA_VERSION
          return NEW_DATA_VERSION;
        case 6: // DELTA_INFOS
          return DELTA_INFOS;
        case 7: // UPDATE_VERSION
          return UPDATE_VERSION;
        default:
          return null;
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, throwing an exception if it is not found.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      // For example, findByThriftIdOrThrow(8) gets null from findByThriftId and throws
      // IllegalArgumentException with "Field 8 doesn't exist!".
      _Fields fields = findByThriftId(fieldId);
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    /**
     * Find the _Fields constant that matches name, or null if its not found.
     */
    public static _Fields findByName(String name) {
      // Returns null for an unknown name, including null itself, since HashMap.get(null) finds no
      // entry here.
      return byName.get(name);
    }

    private final short _thriftId;
    private final String _fieldName;

    _Fields(short thriftId, String fieldName) {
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

  // isset id assignments
  private static final int __UPDATEVERSION_ISSET_ID = 0;
  /**
   * Only updateVersion needs a bit, because a primitive boolean has no null to signal absence; bit
   * index 0 records whether it was assigned.
   */
  private BitSet __isset_bit_vector = new BitSet(1);

  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    // objectId, currentLoc and updateVersion are marked REQUIRED and the rest OPTIONAL; the map is
    // made unmodifiable and registered globally so Thrift's reflective helpers can find this
    // struct's field metadata by class.
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.OBJECT_ID, new FieldMetaData("objectId", TFieldRequirementType.REQUIRED, 
        new StructMetaData(TType.STRUCT, ObjectId.class)));
    tmpMap.put(_Fields.CURRENT_LOC, new FieldMetaData("currentLoc", TFieldRequirementType.REQUIRED, 
        new StructMetaData(TType.STRUCT, StorageLocation.class)));
    tmpMap.put(_Fields.LATEST_VERSION, new FieldMetaData("latestVersion", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.PRE_DATA_VERSION, new FieldMetaData("preDataVersion", TFieldRequirementType.OPTIONAL, 
        new StructMetaData(TType.STRUCT, DataVersion.class)));
    tmpMap.put(_Fields.NEW_DATA_VERSION, new FieldMetaData("newDataVersion", TFieldRequirementType.OPTIONAL, 
        new StructMetaData(TType.STRUCT, DataVersion.class)));
    tmpMap.put(_Fields.DELTA_INFOS, new FieldMetaData("deltaInfos", TFieldRequirementType.OPTIONAL, 
        new ListMetaData(TType.LIST, 
            new StructMetaData(TType.STRUCT, VersionInfo.class))));
    tmpMap.put(_Fields.UPDATE_VERSION, new FieldMetaData("updateVersion", TFieldRequirementType.REQUIRED, 
        new FieldValueMetaData(TType.BOOL)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(IncrementalChangeInfo.class, metaDataMap);
  }

  public IncrementalChangeInfo() {
  }

  /**
   * Takes exactly the three required fields and marks updateVersion set, so an instance built this
   * way passes validate as long as objectId and currentLoc are non-null.
   */
  public IncrementalChangeInfo(
    ObjectId objectId,
    StorageLocation currentLoc,
    boolean updateVersion)
  {
    this();
    this.objectId = objectId;
    this.currentLoc = currentLoc;
    this.updateVersion = updateVersion;
    setUpdateVersionIsSet(true);
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public IncrementalChangeInfo(IncrementalChangeInfo other) {
    // The set bits are copied before the values, so the copy reports updateVersion as set exactly
    // when the source did.
    __isset_bit_vector.clear();
    __isset_bit_vector.or(other.__isset_bit_vector);
    if (other.isSetObjectId()) {
      // Nested structs are copied through their own copy constructors, so changing the copy's
      // objectId or data versions does not touch the source.
      this.objectId = new ObjectId(other.objectId);
    }
    if (other.isSetCurrentLoc()) {
      this.currentLoc = new StorageLocation(other.currentLoc);
    }
    if (other.isSetLatestVersion()) {
      // The String is shared rather than duplicated, which is harmless because Java strings are
      // immutable.
      this.latestVersion = other.latestVersion;
    }
    if (other.isSetPreDataVersion()) {
      this.preDataVersion = new DataVersion(other.preDataVersion);
    }
    if (other.isSetNewDataVersion()) {
      this.newDataVersion = new DataVersion(other.newDataVersion);
    }
    if (other.isSetDeltaInfos()) {
      // Builds a new list and copies each VersionInfo, so the copy owns both the list and its
      // elements.
      List<VersionInfo> __this__deltaInfos = new ArrayList<VersionInfo>();
      for (VersionInfo other_element : other.deltaInfos) {
        __this__deltaInfos.add(new VersionInfo(other_element));
      }
      this.deltaInfos = __this__deltaInfos;
    }
    // Copied unconditionally; when the source never set the flag this carries over the default
    // false together with a cleared bit.
    this.updateVersion = other.updateVersion;
  }

  public IncrementalChangeInfo deepCopy() {
    return new IncrementalChangeInfo(this);
  }

  @Override
  public void clear() {
    // Returns the instance to the default-constructed state: every reference null, the flag false
    // and its set bit cleared, so validate would fail until the required fields are assigned
    // again.
    this.objectId = null;
    this.currentLoc = null;
    this.latestVersion = null;
    this.preDataVersion = null;
    this.newDataVersion = null;
    this.deltaInfos = null;
    setUpdateVersionIsSet(false);
    this.updateVersion = false;
  }

  public ObjectId getObjectId() {
    return this.objectId;
  }

  public IncrementalChangeInfo setObjectId(ObjectId objectId) {
    this.objectId = objectId;
    return this;
  }

  public void unsetObjectId() {
    this.objectId = null;
  }

  /** Returns true if field objectId is set (has been assigned a value) and false otherwise */
  public boolean isSetObjectId() {
    return this.objectId != null;
  }

  /**
   * Passing true has no effect, because a reference field becomes set only by giving it a non-null
   * value; only false changes anything, by clearing the field.
   */
  public void setObjectIdIsSet(boolean value) {
    if (!value) {
      this.objectId = null;
    }
  }

  public StorageLocation getCurrentLoc() {
    return this.currentLoc;
  }

  public IncrementalChangeInfo setCurrentLoc(StorageLocation currentLoc) {
    this.currentLoc = currentLoc;
    return this;
  }

  public void unsetCurrentLoc() {
    this.currentLoc = null;
  }

  /** Returns true if field currentLoc is set (has been assigned a value) and false otherwise */
  public boolean isSetCurrentLoc() {
    return this.currentLoc != null;
  }

  public void setCurrentLocIsSet(boolean value) {
    if (!value) {
      this.currentLoc = null;
    }
  }

  public String getLatestVersion() {
    return this.latestVersion;
  }

  public IncrementalChangeInfo setLatestVersion(String latestVersion) {
    this.latestVersion = latestVersion;
    return this;
  }

  public void unsetLatestVersion() {
    this.latestVersion = null;
  }

  /** Returns true if field latestVersion is set (has been assigned a value) and false otherwise */
  public boolean isSetLatestVersion() {
    return this.latestVersion != null;
  }

  public void setLatestVersionIsSet(boolean value) {
    if (!value) {
      this.latestVersion = null;
    }
  }

  public DataVersion getPreDataVersion() {
    return this.preDataVersion;
  }

  public IncrementalChangeInfo setPreDataVersion(DataVersion preDataVersion) {
    this.preDataVersion = preDataVersion;
    return this;
  }

  public void unsetPreDataVersion() {
    this.preDataVersion = null;
  }

  /** Returns true if field preDataVersion is set (has been assigned a value) and false otherwise */
  public boolean isSetPreDataVersion() {
    return this.preDataVersion != null;
  }

  public void setPreDataVersionIsSet(boolean value) {
    if (!value) {
      this.preDataVersion = null;
    }
  }

  public DataVersion getNewDataVersion() {
    return this.newDataVersion;
  }

  public IncrementalChangeInfo setNewDataVersion(DataVersion newDataVersion) {
    this.newDataVersion = newDataVersion;
    return this;
  }

  public void unsetNewDataVersion() {
    this.newDataVersion = null;
  }

  /** Returns true if field newDataVersion is set (has been assigned a value) and false otherwise */
  public boolean isSetNewDataVersion() {
    return this.newDataVersion != null;
  }

  public void setNewDataVersionIsSet(boolean value) {
    if (!value) {
      this.newDataVersion = null;
    }
  }

  public int getDeltaInfosSize() {
    // Reports 0 both when the list is absent and when it is empty, so the size alone cannot tell
    // those two states apart.
    return (this.deltaInfos == null) ? 0 : this.deltaInfos.size();
  }

  public Iterator<VersionInfo> getDeltaInfosIterator() {
    // Returns null rather than an empty iterator when the list is absent, so callers must check
    // before iterating.
    return (this.deltaInfos == null) ? null : this.deltaInfos.iterator();
  }

  public void addToDeltaInfos(VersionInfo elem) {
    // Creates the list lazily on first add, which also makes isSetDeltaInfos true from then on.
    if (this.deltaInfos == null) {
      this.deltaInfos = new ArrayList<VersionInfo>();
    }
    this.deltaInfos.add(elem);
  }

  public List<VersionInfo> getDeltaInfos() {
    return this.deltaInfos;
  }

  public IncrementalChangeInfo setDeltaInfos(List<VersionInfo> deltaInfos) {
    // Keeps the caller's list itself, so later changes made through the caller's reference show up
    // here and in what write emits.
    this.deltaInfos = deltaInfos;
    return this;
  }

  public void unsetDeltaInfos() {
    this.deltaInfos = null;
  }

  /** Returns true if field deltaInfos is set (has been assigned a value) and false otherwise */
  public boolean isSetDeltaInfos() {
    return this.deltaInfos != null;
  }

  public void setDeltaInfosIsSet(boolean value) {
    if (!value) {
      this.deltaInfos = null;
    }
  }

  public boolean isUpdateVersion() {
    return this.updateVersion;
  }

  public IncrementalChangeInfo setUpdateVersion(boolean updateVersion) {
    this.updateVersion = updateVersion;
    setUpdateVersionIsSet(true);
    return this;
  }

  public void unsetUpdateVersion() {
    // Clears only the set bit and leaves the stored boolean as it was; write still emits the
    // stored value, because updateVersion is written unconditionally.
    __isset_bit_vector.clear(__UPDATEVERSION_ISSET_ID);
  }

  /** Returns true if field updateVersion is set (has been assigned a value) and false otherwise */
  public boolean isSetUpdateVersion() {
    return __isset_bit_vector.get(__UPDATEVERSION_ISSET_ID);
  }

  public void setUpdateVersionIsSet(boolean value) {
    __isset_bit_vector.set(__UPDATEVERSION_ISSET_ID, value);
  }

  /**
   * Generic setter keyed by field constant: null unsets the field, anything else is cast to the
   * field's type, so a wrongly typed value fails with ClassCastException; for UPDATE_VERSION the
   * Boolean is unboxed and the field marked set.
   */
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case OBJECT_ID:
      if (value == null) {
        unsetObjectId();
      } else {
        setObjectId((ObjectId)value);
      }
      break;

    case CURRENT_LOC:
      if (value == null) {
        unsetCurrentLoc();
      } else {
        setCurrentLoc((StorageLocation)value);
      }
      break;

    case LATEST_VERSION:
      if (value == null) {
        unsetLatestVersion();
      } else {
        setLatestVersion((String)value);
      }
      break;

    case PRE_DATA_VERSION:
      if (value == null) {
        unsetPreDataVersion();
      } else {
        setPreDataVersion((DataVersion)value);
      }
      break;

    case NEW_DATA_VERSION:
      if (value == null) {
        unsetNewDataVersion();
      } else {
        setNewDataVersion((DataVersion)value);
      }
      break;

    case DELTA_INFOS:
      if (value == null) {
        unsetDeltaInfos();
      } else {
        setDeltaInfos((List<VersionInfo>)value);
      }
      break;

    case UPDATE_VERSION:
      if (value == null) {
        unsetUpdateVersion();
      } else {
        setUpdateVersion((Boolean)value);
      }
      break;

    }
  }

  /**
   * Returns field values without checking set state; UPDATE_VERSION comes back boxed and reads
   * false when never set.
   */
  public Object getFieldValue(_Fields field) {
    switch (field) {
    case OBJECT_ID:
      return getObjectId();

    case CURRENT_LOC:
      return getCurrentLoc();

    case LATEST_VERSION:
      return getLatestVersion();

    case PRE_DATA_VERSION:
      return getPreDataVersion();

    case NEW_DATA_VERSION:
      return getNewDataVersion();

    case DELTA_INFOS:
      return getDeltaInfos();

    case UPDATE_VERSION:
      return Boolean.valueOf(isUpdateVersion());

    }
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // A null field is rejected up front with IllegalArgumentException instead of failing inside
    // the switch.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case OBJECT_ID:
      return isSetObjectId();
    case CURRENT_LOC:
      return isSetCurrentLoc();
    case LATEST_VERSION:
      return isSetLatestVersion();
    case PRE_DATA_VERSION:
      return isSetPreDataVersion();
    case NEW_DATA_VERSION:
      return isSetNewDataVersion();
    case DELTA_INFOS:
      return isSetDeltaInfos();
    case UPDATE_VERSION:
      return isSetUpdateVersion();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof IncrementalChangeInfo)
      return this.equals((IncrementalChangeInfo)that);
    return false;
  }

  /**
   * Each reference field follows the same rule: both absent counts as equal, exactly one absent
   * means unequal, and otherwise the values' own equals decides.
   */
  public boolean equals(IncrementalChangeInfo that) {
    if (that == null)
      return false;

    boolean this_present_objectId = true && this.isSetObjectId();
    boolean that_present_objectId = true && that.isSetObjectId();
    if (this_present_objectId || that_present_objectId) {
      if (!(this_present_objectId && that_present_objectId))
        return false;
      if (!this.objectId.equals(that.objectId))
        return false;
    }

    boolean this_present_currentLoc = true && this.isSetCurrentLoc();
    boolean that_present_currentLoc = true && that.isSetCurrentLoc();
    if (this_present_currentLoc || that_present_currentLoc) {
      if (!(this_present_currentLoc && that_present_currentLoc))
        return false;
      if (!this.currentLoc.equals(that.currentLoc))
        return false;
    }

    boolean this_present_latestVersion = true && this.isSetLatestVersion();
    boolean that_present_latestVersion = true && that.isSetLatestVersion();
    if (this_present_latestVersion || that_present_latestVersion) {
      if (!(this_present_latestVersion && that_present_latestVersion))
        return false;
      if (!this.latestVersion.equals(that.latestVersion))
        return false;
    }

    boolean this_present_preDataVersion = true && this.isSetPreDataVersion();
    boolean that_present_preDataVersion = true && that.isSetPreDataVersion();
    if (this_present_preDataVersion || that_present_preDataVersion) {
      if (!(this_present_preDataVersion && that_present_preDataVersion))
        return false;
      if (!this.preDataVersion.equals(that.preDataVersion))
        return false;
    }

    boolean this_present_newDataVersion = true && this.isSetNewDataVersion();
    boolean that_present_newDataVersion = true && that.isSetNewDataVersion();
    if (this_present_newDataVersion || that_present_newDataVersion) {
      if (!(this_present_newDataVersion && that_present_newDataVersion))
        return false;
      if (!this.newDataVersion.equals(that.newDataVersion))
        return false;
    }

    boolean this_present_deltaInfos = true && this.isSetDeltaInfos();
    boolean that_present_deltaInfos = true && that.isSetDeltaInfos();
    if (this_present_deltaInfos || that_present_deltaInfos) {
      if (!(this_present_deltaInfos && that_present_deltaInfos))
        return false;
      // List equality is order-sensitive, so the same version entries in a different order make
      // the records unequal.
      if (!this.deltaInfos.equals(that.deltaInfos))
        return false;
    }

    // The flag is always treated as present, so only the stored booleans are compared and the set
    // bit plays no part; an unset false equals a set false.
    boolean this_present_updateVersion = true;
    boolean that_present_updateVersion = true;
    if (this_present_updateVersion || that_present_updateVersion) {
      if (!(this_present_updateVersion && that_present_updateVersion))
        return false;
      if (this.updateVersion != that.updateVersion)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Comparing hashcodes won't be accurate for deep equals.
    // We just need default behavior here, not a hashcode.
    return 0;
  }

  /**
   * Compares fields in id order and returns at the first difference; for each field an unset value
   * sorts before a set one, and only when both are set are the values compared.
   */
  public int compareTo(IncrementalChangeInfo other) {
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    IncrementalChangeInfo typedOther = (IncrementalChangeInfo)other;

    // Boolean ordering puts false before true; for example, if this objectId is unset and the
    // other's is set, Boolean.FALSE.compareTo(true) gives -1 and that is returned immediately.
    lastComparison = Boolean.valueOf(isSetObjectId()).compareTo(typedOther.isSetObjectId());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetObjectId()) {
      lastComparison = TBaseHelper.compareTo(this.objectId, typedOther.objectId);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetCurrentLoc()).compareTo(typedOther.isSetCurrentLoc());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetCurrentLoc()) {
      lastComparison = TBaseHelper.compareTo(this.currentLoc, typedOther.currentLoc);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetLatestVersion()).compareTo(typedOther.isSetLatestVersion());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetLatestVersion()) {
      lastComparison = TBaseHelper.compareTo(this.latestVersion, typedOther.latestVersion);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetPreDataVersion()).compareTo(typedOther.isSetPreDataVersion());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetPreDataVersion()) {
      lastComparison = TBaseHelper.compareTo(this.preDataVersion, typedOther.preDataVersion);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetNewDataVersion()).compareTo(typedOther.isSetNewDataVersion());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetNewDataVersion()) {
      lastComparison = TBaseHelper.compareTo(this.newDataVersion, typedOther.newDataVersion);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetDeltaInfos()).compareTo(typedOther.isSetDeltaInfos());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetDeltaInfos()) {
      lastComparison = TBaseHelper.compareTo(this.deltaInfos, typedOther.deltaInfos);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetUpdateVersion()).compareTo(typedOther.isSetUpdateVersion());
    if (lastComparison != 0) {
      return lastComparison;
    }
    // Unlike equals, the flag's set bit matters here: the values are compared only when both sides
    // have it set, since the line above already returned on a mismatch.
    if (isSetUpdateVersion()) {
      lastComparison = TBaseHelper.compareTo(this.updateVersion, typedOther.updateVersion);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  /**
   * Fields absent from the input keep whatever values this instance already held, because nothing
   * is cleared before parsing.
   */
  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      if (field.type == TType.STOP) { 
        break;
      }
      // Each known id is parsed only when the wire type matches its declared type; a mismatched
      // type or an unknown id is skipped whole, so records from a schema with extra fields still
      // parse.
      switch (field.id) {
        case 1: // OBJECT_ID
          if (field.type == TType.STRUCT) {
            this.objectId = new ObjectId();
            this.objectId.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // CURRENT_LOC
          if (field.type == TType.STRUCT) {
            this.currentLoc = new StorageLocation();
            this.currentLoc.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // LATEST_VERSION
          if (field.type == TType.STRING) {
            this.latestVersion = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // PRE_DATA_VERSION
          if (field.type == TType.STRUCT) {
            this.preDataVersion = new DataVersion();
            this.preDataVersion.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5: // NEW_DATA_VERSION
          if (field.type == TType.STRUCT) {
            this.newDataVersion = new DataVersion();
            this.newDataVersion.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 6: // DELTA_INFOS
          if (field.type == TType.LIST) {
            {
              // The declared element count sizes the new list and bounds the loop; each element is
              // read as a nested VersionInfo struct, and readListEnd must follow so the protocol
              // stays aligned for the next field.
              TList _list571 = iprot.readListBegin();
              this.deltaInfos = new ArrayList<VersionInfo>(_list571.size);
              for (int _i572 = 0; _i572 < _list571.size; _i572++) {
                VersionInfo _elem573;
                _elem573 = new VersionInfo();
                _elem573.read(iprot);
                this.deltaInfos.add(_elem573);
              }
              iprot.readListEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 7: // UPDATE_VERSION
          if (field.type == TType.BOOL) {
            this.updateVersion = iprot.readBool();
            // Marking the bit here is what lets the required-field check after the loop tell a
            // false that was read from a false that was never sent.
            setUpdateVersionIsSet(true);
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
    iprot.readStructEnd();

    // check for required fields of primitive type, which can't be checked in the validate method
    if (!isSetUpdateVersion()) {
      throw new TProtocolException("Required field 'updateVersion' was not found in serialized data! Struct: " + toString());
    }
    validate();
  }

  public void write(TProtocol oprot) throws TException {
    // Validating before anything is written means a record missing objectId or currentLoc throws
    // without leaving a partial struct in the output.
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    if (this.objectId != null) {
      oprot.writeFieldBegin(OBJECT_ID_FIELD_DESC);
      this.objectId.write(oprot);
      oprot.writeFieldEnd();
    }
    if (this.currentLoc != null) {
      oprot.writeFieldBegin(CURRENT_LOC_FIELD_DESC);
      this.currentLoc.write(oprot);
      oprot.writeFieldEnd();
    }
    if (this.latestVersion != null) {
      // The inner isSet check repeats the null test already made, so optional fields are emitted
      // only when non-null, and a reader will simply find them absent otherwise.
      if (isSetLatestVersion()) {
        oprot.writeFieldBegin(LATEST_VERSION_FIELD_DESC);
        oprot.writeString(this.latestVersion);
        oprot.writeFieldEnd();
      }
    }
    if (this.preDataVersion != null) {
      if (isSetPreDataVersion()) {
        oprot.writeFieldBegin(PRE_DATA_VERSION_FIELD_DESC);
        this.preDataVersion.write(oprot);
        oprot.writeFieldEnd();
      }
    }
    if (this.newDataVersion != null) {
      if (isSetNewDataVersion()) {
        oprot.writeFieldBegin(NEW_DATA_VERSION_FIELD_DESC);
        this.newDataVersion.write(oprot);
        oprot.writeFieldEnd();
      }
    }
    if (this.deltaInfos != null) {
      if (isSetDeltaInfos()) {
        oprot.writeFieldBegin(DELTA_INFOS_FIELD_DESC);
        {
          // The list header records the element type and the count taken from size(), and exactly
          // that many elements follow, matching what read expects.
          oprot.writeListBegin(new TList(TType.STRUCT, this.deltaInfos.size()));
          for (VersionInfo _iter574 : this.deltaInfos) {
            _iter574.write(oprot);
          }
          oprot.writeListEnd();
        }
        oprot.writeFieldEnd();
      }
    }
    // Always written, even when its set bit is clear, so a reader's required check for this field
    // passes on any record produced here.
    oprot.writeFieldBegin(UPDATE_VERSION_FIELD_DESC);
    oprot.writeBool(this.updateVersion);
    oprot.writeFieldEnd();
    // The stop marker ends the field sequence; read's loop breaks on it, so it must come after the
    // last field.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    // The two required reference fields and the flag are always printed, while optional fields
    // appear only when set; a default-constructed instance prints
    // "IncrementalChangeInfo(objectId:null, currentLoc:null, updateVersion:false)".
    StringBuilder sb = new StringBuilder("IncrementalChangeInfo(");
    boolean first = true;

    sb.append("objectId:");
    if (this.objectId == null) {
      sb.append("null");
    } else {
      sb.append(this.objectId);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("currentLoc:");
    if (this.currentLoc == null) {
      sb.append("null");
    } else {
      sb.append(this.currentLoc);
    }
    first = false;
    if (isSetLatestVersion()) {
      if (!first) sb.append(", ");
      sb.append("latestVersion:");
      if (this.latestVersion == null) {
        sb.append("null");
      } else {
        sb.append(this.latestVersion);
      }
      first = false;
    }
    if (isSetPreDataVersion()) {
      if (!first) sb.append(", ");
      sb.append("preDataVersion:");
      if (this.preDataVersion == null) {
        sb.append("null");
      } else {
        sb.append(this.preDataVersion);
      }
      first = false;
    }
    if (isSetNewDataVersion()) {
      if (!first) sb.append(", ");
      sb.append("newDataVersion:");
      if (this.newDataVersion == null) {
        sb.append("null");
      } else {
        sb.append(this.newDataVersion);
      }
      first = false;
    }
    if (isSetDeltaInfos()) {
      if (!first) sb.append(", ");
      sb.append("deltaInfos:");
      if (this.deltaInfos == null) {
        sb.append("null");
      } else {
        sb.append(this.deltaInfos);
      }
      first = false;
    }
    if (!first) sb.append(", ");
    sb.append("updateVersion:");
    sb.append(this.updateVersion);
    first = false;
    sb.append(")");
    return sb.toString();
  }

  /**
   * Checks only the two required reference fields; the required flag cannot be checked here
   * because false is indistinguishable from unset, which is why read tests its bit separately.
   */
  public void validate() throws TException {
    // check for required fields
    if (objectId == null) {
      throw new TProtocolException("Required field 'objectId' was not present! Struct: " + toString());
    }
    if (currentLoc == null) {
      throw new TProtocolException("Required field 'currentLoc' was not present! Struct: " + toString());
    }
  }

  private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
    try {
      // Java serialization writes the Thrift compact encoding instead of the default
      // field-by-field form, so validate runs here too and a record missing a required field
      // cannot be serialized; Thrift errors surface as IOException.
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new java.io.IOException(te);
    }
  }

  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
    try {
      // it doesn't seem like you should have to do this, but java serialization is wacky, and doesn't call the default constructor.
      __isset_bit_vector = new BitSet(1);
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new java.io.IOException(te);
    }
  }

}
