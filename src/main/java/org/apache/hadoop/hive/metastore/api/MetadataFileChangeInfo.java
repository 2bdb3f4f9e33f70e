/*
 * Holds a record with three required nested structs (objectId, curLoc, versionInfo), an optional
 * string-to-string map, two optional string lists and an optional boolean flag, and converts it to
 * and from a Thrift protocol stream. Presence of the reference fields is simply whether they are
 * non-null, while the primitive onlyCheck keeps its presence in a one-bit BitSet. read fills the
 * fields from the stream and then calls validate, and write calls validate before emitting
 * anything, so an instance missing any required struct can be neither read nor written. Java
 * serialization is routed through the same read and write methods using the compact protocol.
 */
package org.apache.hadoop.hive.metastore.api;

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
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.ListMetaData;
import org.apache.thrift.meta_data.MapMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.transport.TIOStreamTransport;

/**
 * Implements TBase so generic Thrift code can read, write, copy, compare and inspect instances
 * field by field through the _Fields enum.
 */
public class MetadataFileChangeInfo implements TBase<MetadataFileChangeInfo, MetadataFileChangeInfo._Fields>, Serializable, Cloneable {
  /**
   * Struct name passed to writeStructBegin at the start of every write.
   */
  private static final TStruct STRUCT_DESC = new TStruct("MetadataFileChangeInfo");

  /**
   * Each descriptor pairs a field name with its wire type and id (1 to 7); read matches incoming
   * fields by the same ids and types, and skips any field whose type differs from the one declared
   * here.
   */
  private static final TField OBJECT_ID_FIELD_DESC = new TField("objectId", TType.STRUCT, (short)1);
  private static final TField CUR_LOC_FIELD_DESC = new TField("curLoc", TType.STRUCT, (short)2);
  private static final TField VERSION_INFO_FIELD_DESC = new TField("versionInfo", TType.STRUCT, (short)3);
  private static final TField PARAMETERS_FIELD_DESC = new TField("parameters", TType.MAP, (short)4);
  private static final TField APPEND_ENTITIES_FIELD_DESC = new TField("appendEntities", TType.LIST, (short)5);
  private static final TField DELETE_ENTITIES_FIELD_DESC = new TField("deleteEntities", TType.LIST, (short)6);
  private static final TField ONLY_CHECK_FIELD_DESC = new TField("onlyCheck", TType.BOOL, (short)7);

  /**
   * The three required references; null means absent, and validate throws until all three are
   * non-null.
   */
  public ObjectId objectId;
  public StorageLocation curLoc;
  public VersionInfo versionInfo;
  /**
   * Optional containers where null means unset; an empty map or list still counts as set and is
   * written as an empty container.
   */
  public Map<String,String> parameters;
  public List<String> appendEntities;
  public List<String> deleteEntities;
  /**
   * A primitive cannot be null, so whether this flag is present is tracked separately in bit 0 of
   * __isset_bit_vector, not by its value.
   */
  public boolean onlyCheck;

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    OBJECT_ID((short)1, "objectId"),
    CUR_LOC((short)2, "curLoc"),
    VERSION_INFO((short)3, "versionInfo"),
    PARAMETERS((short)4, "parameters"),
    APPEND_ENTITIES((short)5, "appendEntities"),
    DELETE_ENTITIES((short)6, "deleteEntities"),
    ONLY_CHECK((short)7, "onlyCheck");

    /**
     * Filled once from every constant in the static block below; findByName looks names up here
     * and returns null for a name that matches no field.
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
      // Ids 1 to 7 map to their constants and any other id returns null, which read treats as an
      // unknown field to skip.
      switch(fieldId) {
        case 1: // OBJECT_ID
          return OBJECT_ID;
        case 2: // CUR_LOC
          return CUR_LOC;
        case 3: // VERSION_INFO
          return VERSION_INFO;
        case 4: // PARAMETERS
          return PARAMETERS;
        case 5: // APPEND_ENTITIES
          return APPEND_ENTITIES;
        case 6: // DELETE_ENTITIES
          return DELETE_ENTITIES;
        case 7: // ONLY_CHECK
          return ONLY_CHECK;
        default:
          return null;
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, throwing an exception
     * if it is not found.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      _Fields fields = findByThriftId(fieldId);
      // For example, fieldId 8 makes findByThriftId return null and this throws
      // IllegalArgumentException with "Field 8 doesn't exist!".
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    /**
     * Find the _Fields constant that matches name, or null if its not found.
     */
    public static _Fields findByName(String name) {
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
  private static final int __ONLYCHECK_ISSET_ID = 0;
  /**
   * Only bit 0 is used, for onlyCheck; the other six fields need no bit because null marks them
   * absent.
   */
  private BitSet __isset_bit_vector = new BitSet(1);

  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    // The REQUIRED entries are exactly the three fields that validate checks; the rest are
    // OPTIONAL and may be missing from the stream.
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.OBJECT_ID, new FieldMetaData("objectId", TFieldRequirementType.REQUIRED, 
        new StructMetaData(TType.STRUCT, ObjectId.class)));
    tmpMap.put(_Fields.CUR_LOC, new FieldMetaData("curLoc", TFieldRequirementType.REQUIRED, 
        new StructMetaData(TType.STRUCT, StorageLocation.class)));
    tmpMap.put(_Fields.VERSION_INFO, new FieldMetaData("versionInfo", TFieldRequirementType.REQUIRED, 
        new StructMetaData(TType.STRUCT, VersionInfo.class)));
    tmpMap.put(_Fields.PARAMETERS, new FieldMetaData("parameters", TFieldRequirementType.OPTIONAL, 
        new MapMetaData(TType.MAP, 
            new FieldValueMetaData(TType.STRING), 
            new FieldValueMetaData(TType.STRING))));
    tmpMap.put(_Fields.APPEND_ENTITIES, new FieldMetaData("appendEntities", TFieldRequirementType.OPTIONAL, 
        new ListMetaData(TType.LIST, 
            new FieldValueMetaData(TType.STRING))));
    tmpMap.put(_Fields.DELETE_ENTITIES, new FieldMetaData("deleteEntities", TFieldRequirementType.OPTIONAL, 
        new ListMetaData(TType.LIST, 
            new FieldValueMetaData(TType.STRING))));
    tmpMap.put(_Fields.ONLY_CHECK, new FieldMetaData("onlyCheck", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.BOOL)));
    // The map is made read-only and registered with FieldMetaData under this class, so the library
    // can look up the field layout by class.
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(MetadataFileChangeInfo.class, metaDataMap);
  }

  /**
   * onlyCheck starts false with its presence bit clear, so a fresh instance does not write that
   * field, and with all references null it fails validate until the three required fields are set.
   */
  public MetadataFileChangeInfo() {
    this.onlyCheck = false;

  }

  /**
   * Stores the three references as given, without copying; the optional fields stay unset.
   */
  public MetadataFileChangeInfo(
    ObjectId objectId,
    StorageLocation curLoc,
    VersionInfo versionInfo)
  {
    this();
    this.objectId = objectId;
    this.curLoc = curLoc;
    this.versionInfo = versionInfo;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public MetadataFileChangeInfo(MetadataFileChangeInfo other) {
    // The presence bits are copied first so onlyCheck keeps its set or unset state; other must not
    // be null or its fields cannot be read.
    __isset_bit_vector.clear();
    __isset_bit_vector.or(other.__isset_bit_vector);
    // Nested structs are copied through their own copy constructors, and the map and lists below
    // are rebuilt into new containers, so changing the copy's containers leaves other's untouched;
    // the String elements themselves are shared since they are immutable.
    if (other.isSetObjectId()) {
      this.objectId = new ObjectId(other.objectId);
    }
    if (other.isSetCurLoc()) {
      this.curLoc = new StorageLocation(other.curLoc);
    }
    if (other.isSetVersionInfo()) {
      this.versionInfo = new VersionInfo(other.versionInfo);
    }
    if (other.isSetParameters()) {
      Map<String,String> __this__parameters = new HashMap<String,String>();
      for (Map.Entry<String, String> other_element : other.parameters.entrySet()) {
        
        String other_element_key = other_element.getKey();
        String other_element_value = other_element.getValue();
        
        String __this__parameters_copy_key = other_element_key;
        
        String __this__parameters_copy_value = other_element_value;
        
        __this__parameters.put(__this__parameters_copy_key, __this__parameters_copy_value);
      }
      this.parameters = __this__parameters;
    }
    if (other.isSetAppendEntities()) {
      List<String> __this__appendEntities = new ArrayList<String>();
      for (String other_element : other.appendEntities) {
        String temp_other_element = other_element;
        __this__appendEntities.add(temp_other_element);
      }
      this.appendEntities = __this__appendEntities;
    }
    if (other.isSetDeleteEntities()) {
      List<String> __this__deleteEntities = new ArrayList<String>();
      for (String other_element : other.deleteEntities) {
        String temp_other_element = other_element;
        __this__deleteEntities.add(temp_other_element);
      }
      this.deleteEntities = __this__deleteEntities;
    }
    // The value is copied whether or not it is set; whether it counts as present comes from the
    // bits copied above.
    this.onlyCheck = other.onlyCheck;
  }

  public MetadataFileChangeInfo deepCopy() {
    // Returns an independent copy built by the copy constructor.
    return new MetadataFileChangeInfo(this);
  }

  @Override
  public void clear() {
    // After clear every field is unset, so validate and write throw until the required fields are
    // assigned again.
    this.objectId = null;
    this.curLoc = null;
        this.versionInfo = null;

    this.parameters = null;
    this.appendEntities = null;
    this.deleteEntities = null;
    // The isset bit for onlyCheck is cleared along with its value.
    setOnlyCheckIsSet(false);
    this.onlyCheck = false;

  }

  public ObjectId getObjectId() {
    return this.objectId;
  }

  /**
   * Stores the reference without copying and returns this so setters can be chained; passing null
   * leaves the field unset, like unsetObjectId.
   */
  public MetadataFileChangeInfo setObjectId(ObjectId objectId) {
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
   * Passing true does nothing here: a reference field becomes set only when a non-null value is
   * assigned.
   */
  public void setObjectIdIsSet(boolean value) {
    if (!value) {
      this.objectId = null;
    }
  }

  public StorageLocation getCurLoc() {
    return this.curLoc;
  }

  public MetadataFileChangeInfo setCurLoc(StorageLocation curLoc) {
    this.curLoc = curLoc;
    return this;
  }

  public void unsetCurLoc() {
    this.curLoc = null;
  }

  /** Returns true if field curLoc is set (has been assigned a value) and false otherwise */
  public boolean isSetCurLoc() {
    return this.curLoc != null;
  }

  public void setCurLocIsSet(boolean value) {
    if (!value) {
      this.curLoc = null;
    }
  }

  public VersionInfo getVersionInfo() {
    return this.versionInfo;
  }

  public MetadataFileChangeInfo setVersionInfo(VersionInfo versionInfo) {
    this.versionInfo = versionInfo;
    return this;
  }

  public void unsetVersionInfo() {
    this.versionInfo = null;
  }

  /** Returns true if field versionInfo is set (has been assigned a value) and false otherwise */
  public boolean isSetVersionInfo() {
    return this.versionInfo != null;
  }

  public void setVersionInfoIsSet(boolean value) {
    if (!value) {
      this.versionInfo = null;
    }
  }

  public int getParametersSize() {
    // Returns 0 both when the map is unset and when it is set but empty; use isSetParameters to
    // tell these apart.
    return (this.parameters == null) ? 0 : this.parameters.size();
  }

  /**
   * Creates a HashMap on first use, so putting one entry also makes the field set; putting an
   * existing key replaces its value.
   */
  public void putToParameters(String key, String val) {
    if (this.parameters == null) {
      this.parameters = new HashMap<String,String>();
    }
    this.parameters.put(key, val);
  }

  public Map<String,String> getParameters() {
    return this.parameters;
  }

  /**
   * Keeps the caller's map itself, so later changes the caller makes to it show up in this struct
   * and in what write emits.
   */
  public MetadataFileChangeInfo setParameters(Map<String,String> parameters) {
    this.parameters = parameters;
    return this;
  }

  public void unsetParameters() {
    this.parameters = null;
  }

  /** Returns true if field parameters is set (has been assigned a value) and false otherwise */
  public boolean isSetParameters() {
    return this.parameters != null;
  }

  public void setParametersIsSet(boolean value) {
    if (!value) {
      this.parameters = null;
    }
  }

  public int getAppendEntitiesSize() {
    return (this.appendEntities == null) ? 0 : this.appendEntities.size();
  }

  public Iterator<String> getAppendEntitiesIterator() {
    // Returns null, not an empty iterator, while the list is unset, so callers must check before
    // iterating.
    return (this.appendEntities == null) ? null : this.appendEntities.iterator();
  }

  /**
   * Creates the list on first use; elements keep their insertion order and duplicates are kept,
   * and write emits them in that order.
   */
  public void addToAppendEntities(String elem) {
    if (this.appendEntities == null) {
      this.appendEntities = new ArrayList<String>();
    }
    this.appendEntities.add(elem);
  }

  public List<String> getAppendEntities() {
    return this.appendEntities;
  }

  public MetadataFileChangeInfo setAppendEntities(List<String> appendEntities) {
    this.appendEntities = appendEntities;
    return this;
  }

  public void unsetAppendEntities() {
    this.appendEntities = null;
  }

  /** Returns true if field appendEntities is set (has been assigned a value) and false otherwise */
  public boolean isSetAppendEntities() {
    return this.appendEntities != null;
  }

  public void setAppendEntitiesIsSet(boolean value) {
    if (!value) {
      this.appendEntities = null;
    }
  }

  public int getDeleteEntitiesSize() {
    return (this.deleteEntities == null) ? 0 : this.deleteEntities.size();
  }

  public Iterator<String> getDeleteEntitiesIterator() {
    return (this.deleteEntities == null) ? null : this.deleteEntities.iterator();
  }

  /**
   * Same as addToAppendEntities: lazily creates the list, keeps order and duplicates, and makes
   * the field set.
   */
  public void addToDeleteEntities(String elem) {
    if (this.deleteEntities == null) {
      this.deleteEntities = new ArrayList<String>();
    }
    this.deleteEntities.add(elem);
  }

  public List<String> getDeleteEntities() {
    return this.deleteEntities;
  }

  public MetadataFileChangeInfo setDeleteEntities(List<String> deleteEntities) {
    this.deleteEntities = deleteEntities;
    return this;
  }

  public void unsetDeleteEntities() {
    this.deleteEntities = null;
  }

  /** Returns true if field deleteEntities is set (has been assigned a value) and false otherwise */
  public boolean isSetDeleteEntities() {
    return this.deleteEntities != null;
  }

  public void setDeleteEntitiesIsSet(boolean value) {
    if (!value) {
      this.deleteEntities = null;
    }
  }

  public boolean isOnlyCheck() {
    return this.onlyCheck;
  }

  /**
   * Also sets the presence bit, so even setOnlyCheck(false) makes write emit the field.
   */
  public MetadataFileChangeInfo setOnlyCheck(boolean onlyCheck) {
    this.onlyCheck = onlyCheck;
    setOnlyCheckIsSet(true);
    return this;
  }

  public void unsetOnlyCheck() {
    // Clears only the presence bit and keeps the value: after setOnlyCheck(true) then
    // unsetOnlyCheck(), isOnlyCheck() still returns true, isSetOnlyCheck() returns false and write
    // omits the field.
    __isset_bit_vector.clear(__ONLYCHECK_ISSET_ID);
  }

  /** Returns true if field onlyCheck is set (has been assigned a value) and false otherwise */
  public boolean isSetOnlyCheck() {
    return __isset_bit_vector.get(__ONLYCHECK_ISSET_ID);
  }

  public void setOnlyCheckIsSet(boolean value) {
    __isset_bit_vector.set(__ONLYCHECK_ISSET_ID, value);
  }

  /**
   * A null value unsets the field; any other value is cast to the field's type, so a value of the
   * wrong type throws ClassCastException, and for ONLY_CHECK the Boolean is unboxed and also marks
   * the field set.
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

    case CUR_LOC:
      if (value == null) {
        unsetCurLoc();
      } else {
        setCurLoc((StorageLocation)value);
      }
      break;

    case VERSION_INFO:
      if (value == null) {
        unsetVersionInfo();
      } else {
        setVersionInfo((VersionInfo)value);
      }
      break;

    case PARAMETERS:
      if (value == null) {
        unsetParameters();
      } else {
        setParameters((Map<String,String>)value);
      }
      break;

    case APPEND_ENTITIES:
      if (value == null) {
        unsetAppendEntities();
      } else {
        setAppendEntities((List<String>)value);
      }
      break;

    case DELETE_ENTITIES:
      if (value == null) {
        unsetDeleteEntities();
      } else {
        setDeleteEntities((List<String>)value);
      }
      break;

    case ONLY_CHECK:
      if (value == null) {
        unsetOnlyCheck();
      } else {
        setOnlyCheck((Boolean)value);
      }
      break;

    }
  }

  /**
   * ONLY_CHECK is boxed from the primitive even when unset, so it yields FALSE rather than null;
   * use isSet to learn presence.
   */
  public Object getFieldValue(_Fields field) {
    switch (field) {
    case OBJECT_ID:
      return getObjectId();

    case CUR_LOC:
      return getCurLoc();

    case VERSION_INFO:
      return getVersionInfo();

    case PARAMETERS:
      return getParameters();

    case APPEND_ENTITIES:
      return getAppendEntities();

    case DELETE_ENTITIES:
      return getDeleteEntities();

    case ONLY_CHECK:
      return Boolean.valueOf(isOnlyCheck());

    }
    // Reached only if the switch matched no constant; a null field makes the switch itself throw
    // NullPointerException first.
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // A null field is rejected explicitly with IllegalArgumentException rather than failing inside
    // the switch.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case OBJECT_ID:
      return isSetObjectId();
    case CUR_LOC:
      return isSetCurLoc();
    case VERSION_INFO:
      return isSetVersionInfo();
    case PARAMETERS:
      return isSetParameters();
    case APPEND_ENTITIES:
      return isSetAppendEntities();
    case DELETE_ENTITIES:
      return isSetDeleteEntities();
    case ONLY_CHECK:
      return isSetOnlyCheck();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    // Any MetadataFileChangeInfo, including a subclass, goes to the typed overload; every other
    // type is unequal.
    if (that instanceof MetadataFileChangeInfo)
      return this.equals((MetadataFileChangeInfo)that);
    return false;
  }

  /**
   * Fields are checked in id order: absent on both sides counts as equal, present on only one side
   * is unequal, and present on both compares values. For example, an instance with onlyCheck unset
   * (value false) differs from one after setOnlyCheck(false), because presence differs.
   */
  public boolean equals(MetadataFileChangeInfo that) {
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

    boolean this_present_curLoc = true && this.isSetCurLoc();
    boolean that_present_curLoc = true && that.isSetCurLoc();
    if (this_present_curLoc || that_present_curLoc) {
      if (!(this_present_curLoc && that_present_curLoc))
        return false;
      if (!this.curLoc.equals(that.curLoc))
        return false;
    }

    boolean this_present_versionInfo = true && this.isSetVersionInfo();
    boolean that_present_versionInfo = true && that.isSetVersionInfo();
    if (this_present_versionInfo || that_present_versionInfo) {
      if (!(this_present_versionInfo && that_present_versionInfo))
        return false;
      if (!this.versionInfo.equals(that.versionInfo))
        return false;
    }

    boolean this_present_parameters = true && this.isSetParameters();
    boolean that_present_parameters = true && that.isSetParameters();
    if (this_present_parameters || that_present_parameters) {
      if (!(this_present_parameters && that_present_parameters))
        return false;
      // Map equality ignores entry order, while the list comparisons below are order-sensitive, so
      // ["a","b"] and ["b","a"] are unequal.
      if (!this.parameters.equals(that.parameters))
        return false;
    }

    boolean this_present_appendEntities = true && this.isSetAppendEntities();
    boolean that_present_appendEntities = true && that.isSetAppendEntities();
    if (this_present_appendEntities || that_present_appendEntities) {
      if (!(this_present_appendEntities && that_present_appendEntities))
        return false;
      if (!this.appendEntities.equals(that.appendEntities))
        return false;
    }

    boolean this_present_deleteEntities = true && this.isSetDeleteEntities();
    boolean that_present_deleteEntities = true && that.isSetDeleteEntities();
    if (this_present_deleteEntities || that_present_deleteEntities) {
      if (!(this_present_deleteEntities && that_present_deleteEntities))
        return false;
      if (!this.deleteEntities.equals(that.deleteEntities))
        return false;
    }

    boolean this_present_onlyCheck = true && this.isSetOnlyCheck();
    boolean that_present_onlyCheck = true && that.isSetOnlyCheck();
    if (this_present_onlyCheck || that_present_onlyCheck) {
      if (!(this_present_onlyCheck && that_present_onlyCheck))
        return false;
      if (this.onlyCheck != that.onlyCheck)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  /**
   * Orders first by class name when the classes differ, then field by field in id order, comparing
   * presence before value and stopping at the first difference.
   */
  public int compareTo(MetadataFileChangeInfo other) {
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    MetadataFileChangeInfo typedOther = (MetadataFileChangeInfo)other;

    // Boolean ordering puts false before true, so an instance lacking a field sorts first: if this
    // has no objectId and other has one, the result is negative without looking further.
    lastComparison = Boolean.valueOf(isSetObjectId()).compareTo(typedOther.isSetObjectId());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetObjectId()) {      lastComparison = TBaseHelper.compareTo(this.objectId, typedOther.objectId);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetCurLoc()).compareTo(typedOther.isSetCurLoc());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetCurLoc()) {      lastComparison = TBaseHelper.compareTo(this.curLoc, typedOther.curLoc);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetVersionInfo()).compareTo(typedOther.isSetVersionInfo());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetVersionInfo()) {      lastComparison = TBaseHelper.compareTo(this.versionInfo, typedOther.versionInfo);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetParameters()).compareTo(typedOther.isSetParameters());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetParameters()) {      lastComparison = TBaseHelper.compareTo(this.parameters, typedOther.parameters);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetAppendEntities()).compareTo(typedOther.isSetAppendEntities());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetAppendEntities()) {      lastComparison = TBaseHelper.compareTo(this.appendEntities, typedOther.appendEntities);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetDeleteEntities()).compareTo(typedOther.isSetDeleteEntities());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetDeleteEntities()) {      lastComparison = TBaseHelper.compareTo(this.deleteEntities, typedOther.deleteEntities);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetOnlyCheck()).compareTo(typedOther.isSetOnlyCheck());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetOnlyCheck()) {      lastComparison = TBaseHelper.compareTo(this.onlyCheck, typedOther.onlyCheck);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  public _Fields fieldForId(int fieldId) {
    // Delegates to findByThriftId, so an unknown id gives null.
    return _Fields.findByThriftId(fieldId);
  }

  /**
   * Reads fields until the STOP marker without clearing this instance first, so a field absent
   * from the stream keeps whatever value it already had; validate then runs on the combined
   * result.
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
      _Fields fieldId = _Fields.findByThriftId(field.id);
      if (fieldId == null) {
        // Fields with unknown ids are skipped whole, so a stream holding extra fields can still be
        // read.
        TProtocolUtil.skip(iprot, field.type);
      } else {
        switch (fieldId) {
          case OBJECT_ID:
            if (field.type == TType.STRUCT) {
              this.objectId = new ObjectId();
              this.objectId.read(iprot);
            } else { 
              // A known id with an unexpected wire type is skipped as well, leaving the field's
              // current value as it was.
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          case CUR_LOC:
            if (field.type == TType.STRUCT) {
              this.curLoc = new StorageLocation();
              this.curLoc.read(iprot);
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          case VERSION_INFO:
            if (field.type == TType.STRUCT) {
              this.versionInfo = new VersionInfo();
              this.versionInfo.read(iprot);
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          case PARAMETERS:
            if (field.type == TType.MAP) {
              {
                TMap _map542 = iprot.readMapBegin();
                // Capacity is twice the entry count; for 3 entries that is 6, which HashMap rounds
                // up to 8 with a resize threshold of 6 at the default 0.75 load factor, so all 3
                // fit without rehashing.
                this.parameters = new HashMap<String,String>(2*_map542.size);
                for (int _i543 = 0; _i543 < _map542.size; ++_i543)
                {
                  String _key544;
                  String _val545;
                  _key544 = iprot.readString();
                  _val545 = iprot.readString();
                  // If the stream repeats a key, the later value replaces the earlier one.
                  this.parameters.put(_key544, _val545);
                }
                iprot.readMapEnd();
              }
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          case APPEND_ENTITIES:
            if (field.type == TType.LIST) {
              {
                TList _list546 = iprot.readListBegin();
                this.appendEntities = new ArrayList<String>(_list546.size);
                for (int _i547 = 0; _i547 < _list546.size; ++_i547)
                {
                  String _elem548;
                  _elem548 = iprot.readString();
                  this.appendEntities.add(_elem548);
                }
                iprot.readListEnd();
              }
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          case DELETE_ENTITIES:
            if (field.type == TType.LIST) {
              {
                TList _list549 = iprot.readListBegin();
                this.deleteEntities = new ArrayList<String>(_list549.size);
                for (int _i550 = 0; _i550 < _list549.size; ++_i550)
                {
                  String _elem551;
                  _elem551 = iprot.readString();
                  this.deleteEntities.add(_elem551);
                }
                iprot.readListEnd();
              }
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          case ONLY_CHECK:
            if (field.type == TType.BOOL) {
              this.onlyCheck = iprot.readBool();
              // The presence bit must be set by hand because assigning the primitive alone does
              // not record presence.
              setOnlyCheckIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
        }
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();

    // check for required fields
    validate();
  }

  public void write(TProtocol oprot) throws TException {
    // Validation comes first, so a struct missing a required field throws before any bytes reach
    // oprot.
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    // Fields are written in id order, and a null reference is omitted entirely instead of being
    // written as an empty value.
    if (this.objectId != null) {
      oprot.writeFieldBegin(OBJECT_ID_FIELD_DESC);
      this.objectId.write(oprot);
      oprot.writeFieldEnd();
    }
    if (this.curLoc != null) {
      oprot.writeFieldBegin(CUR_LOC_FIELD_DESC);
      this.curLoc.write(oprot);
      oprot.writeFieldEnd();
    }
    if (this.versionInfo != null) {
      oprot.writeFieldBegin(VERSION_INFO_FIELD_DESC);
      this.versionInfo.write(oprot);
      oprot.writeFieldEnd();
    }
    if (this.parameters != null) {
      if (isSetParameters()) {
        oprot.writeFieldBegin(PARAMETERS_FIELD_DESC);
        {
          // Writes a header with both element types and the entry count, then alternates key and
          // value strings in the HashMap's iteration order, so two equal maps may produce
          // different byte orders.
          oprot.writeMapBegin(new TMap(TType.STRING, TType.STRING, this.parameters.size()));
          for (Map.Entry<String, String> _iter552 : this.parameters.entrySet())
          {
            oprot.writeString(_iter552.getKey());
            oprot.writeString(_iter552.getValue());
          }
          oprot.writeMapEnd();
        }
        oprot.writeFieldEnd();
      }
    }
    if (this.appendEntities != null) {
      if (isSetAppendEntities()) {
        oprot.writeFieldBegin(APPEND_ENTITIES_FIELD_DESC);
        {
          oprot.writeListBegin(new TList(TType.STRING, this.appendEntities.size()));
          for (String _iter553 : this.appendEntities)
          {
            oprot.writeString(_iter553);
          }
          oprot.writeListEnd();
        }
        oprot.writeFieldEnd();
      }
    }
    if (this.deleteEntities != null) {
      if (isSetDeleteEntities()) {
        oprot.writeFieldBegin(DELETE_ENTITIES_FIELD_DESC);
        {
          oprot.writeListBegin(new TList(TType.STRING, this.deleteEntities.size()));
          for (String _iter554 : this.deleteEntities)
          {
            oprot.writeString(_iter554);
          }
          oprot.writeListEnd();
        }
        oprot.writeFieldEnd();
      }
    }
    // Written only when the presence bit is set, whatever the value is, so a false that was
    // explicitly set is sent while a default false is not.
    if (isSetOnlyCheck()) {
      oprot.writeFieldBegin(ONLY_CHECK_FIELD_DESC);
      oprot.writeBool(this.onlyCheck);
      oprot.writeFieldEnd();
    }
    // The stop marker is what ends the field loop in read.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    // The three required fields always appear, printed as "null" when absent, while optional
    // fields appear only when set.
    StringBuilder sb = new StringBuilder("MetadataFileChangeInfo(");
    boolean first = true;

    sb.append("objectId:");
    if (this.objectId == null) {
      sb.append("null");
    } else {
      sb.append(this.objectId);
    }
    first = false;
    // first is already false at this point, so the separator is always added before curLoc and
    // versionInfo.
    if (!first) sb.append(", ");
    sb.append("curLoc:");
    if (this.curLoc == null) {
      sb.append("null");
    } else {
      sb.append(this.curLoc);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("versionInfo:");
    if (this.versionInfo == null) {
      sb.append("null");
    } else {
      sb.append(this.versionInfo);
    }
    first = false;
    // A set but empty container prints as {} or [], while an unset one is left out entirely.
    if (isSetParameters()) {
      if (!first) sb.append(", ");
      sb.append("parameters:");
      if (this.parameters == null) {
        sb.append("null");
      } else {
        sb.append(this.parameters);
      }
      first = false;
    }
    if (isSetAppendEntities()) {
      if (!first) sb.append(", ");
      sb.append("appendEntities:");
      if (this.appendEntities == null) {
        sb.append("null");
      } else {
        sb.append(this.appendEntities);
      }
      first = false;
    }
    if (isSetDeleteEntities()) {
      if (!first) sb.append(", ");
      sb.append("deleteEntities:");
      if (this.deleteEntities == null) {
        sb.append("null");
      } else {
        sb.append(this.deleteEntities);
      }
      first = false;
    }
    if (isSetOnlyCheck()) {
      if (!first) sb.append(", ");
      sb.append("onlyCheck:");
      sb.append(this.onlyCheck);
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * Checks only that the three required references are non-null; optional fields and the contents
   * of nested structs are not checked here, and the message includes the toString form of the
   * struct.
   */
  public void validate() throws TException {
    // check for required fields
    if (objectId == null) {
      throw new TProtocolException("Required field 'objectId' was not present! Struct: " + toString());
    }
    if (curLoc == null) {
      throw new TProtocolException("Required field 'curLoc' was not present! Struct: " + toString());
    }
    if (versionInfo == null) {
      throw new TProtocolException("Required field 'versionInfo' was not present! Struct: " + toString());
    }
  }

  /**
   * Java serialization stores the Thrift compact encoding; any TException, including a failed
   * validate, is rethrown wrapped in IOException.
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
      // Java deserialization does not run this class's field initializers, because its first
      // non-serializable superclass is Object, so the BitSet would be null; it must exist before
      // read calls setOnlyCheckIsSet.
      __isset_bit_vector = new BitSet(1);
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

}
