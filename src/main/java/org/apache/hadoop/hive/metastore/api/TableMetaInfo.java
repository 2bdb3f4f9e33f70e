/*
 * Carries a string tag, two Table values and two lists of strings as one record that can be sent
 * over the Thrift protocol and through Java serialization. A field counts as unset while it is
 * null, and the accessors, equals, compareTo and write decide presence by that null check alone.
 * The static metadata map and the _Fields enum tie each field to its wire id (1 to 5) and its
 * name. read dispatches incoming fields by those ids, and write emits them through the TField
 * descriptors. Java serialization goes through write and read with the compact protocol, so both
 * paths share one encoding.
 */
package org.apache.hadoop.hive.metastore.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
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
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.transport.TIOStreamTransport;

public class TableMetaInfo implements TBase<TableMetaInfo, TableMetaInfo._Fields>, java.io.Serializable, Cloneable   {
  /**
   * Struct name passed to writeStructBegin; the field ids and types in the descriptors below must
   * match the cases in read, or a peer will skip the data.
   */
  private static final TStruct STRUCT_DESC = new TStruct("TableMetaInfo");

  /**
   * Each descriptor pairs a field name with its wire type and id; write emits these headers, and
   * read matches on the same ids 1 to 5.
   */
  private static final TField META_TYPE_FIELD_DESC = new TField("metaType", TType.STRING, (short)1);
  private static final TField OLD_TABLE_META_FIELD_DESC = new TField("oldTableMeta", TType.STRUCT, (short)2);
  private static final TField OLD_DATA_LOCATION_FIELD_DESC = new TField("oldDataLocation", TType.LIST, (short)3);
  private static final TField NEW_TABLE_META_FIELD_DESC = new TField("newTableMeta", TType.STRUCT, (short)4);
  private static final TField NEW_DATA_LOCATION_FIELD_DESC = new TField("newDataLocation", TType.LIST, (short)5);

  /**
   * Public fields can be assigned directly; a null value here means the field is unset, and write
   * leaves it out.
   */
  public String metaType;
  public Table oldTableMeta;
  public List<String> oldDataLocation;
  public Table newTableMeta;
  public List<String> newDataLocation;

  /**
   * Read-only per-field metadata keyed by _Fields, built once in the static block below.
   */
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    // EnumMap keeps its entries in enum order, which is also wire id order.
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.META_TYPE, new FieldMetaData("metaType", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.OLD_TABLE_META, new FieldMetaData("oldTableMeta", TFieldRequirementType.DEFAULT, 
        new StructMetaData(TType.STRUCT, Table.class)));
    // List entries record both the container type and the element type STRING, matching what write
    // puts in the list header.
    tmpMap.put(_Fields.OLD_DATA_LOCATION, new FieldMetaData("oldDataLocation", TFieldRequirementType.DEFAULT, 
        new ListMetaData(TType.LIST, 
            new FieldValueMetaData(TType.STRING))));
    tmpMap.put(_Fields.NEW_TABLE_META, new FieldMetaData("newTableMeta", TFieldRequirementType.DEFAULT, 
        new StructMetaData(TType.STRUCT, Table.class)));
    tmpMap.put(_Fields.NEW_DATA_LOCATION, new FieldMetaData("newDataLocation", TFieldRequirementType.DEFAULT, 
        new ListMetaData(TType.LIST, 
            new FieldValueMetaData(TType.STRING))));
    // Wrapped as unmodifiable before it is registered with FieldMetaData under this class, so
    // lookups by class see the same map.
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(TableMetaInfo.class, metaDataMap);
  }

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    /**
     * These ids must stay in step with the TField descriptors, findByThriftId and the cases in
     * read.
     */
    META_TYPE((short)1, "metaType"),
    OLD_TABLE_META((short)2, "oldTableMeta"),
    OLD_DATA_LOCATION((short)3, "oldDataLocation"),
    NEW_TABLE_META((short)4, "newTableMeta"),
    NEW_DATA_LOCATION((short)5, "newDataLocation");

    /**
     * Name-to-constant index filled from every enum value in the static block below; findByName
     * relies on it.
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
      // Maps wire ids to constants; any id outside 1 to 5 returns null.
      switch(fieldId) {
        case 1: // META_TYPE
          return META_TYPE;
        case 2: // OLD_TABLE_META
          return OLD_TABLE_META;
        case 3: // OLD_DATA_LOCATION
          return OLD_DATA_LOCATION;
        case 4: // NEW_TABLE_META
          return NEW_TABLE_META;
        case 5: // NEW_DATA_LOCATION
          return NEW_DATA_LOCATION;
        default:
          return null;
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, throwing an exception
     * if it is not found.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      // For example, fieldId 7 finds nothing and raises IllegalArgumentException with the message
      // Field 7 doesn't exist!
      _Fields fields = findByThriftId(fieldId);
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    /**
     * Find the _Fields constant that matches name, or null if its not found.
     */
    public static _Fields findByName(String name) {
      // Exact, case-sensitive match on the field name, such as oldDataLocation; an unknown name
      // returns null.
      return byName.get(name);
    }

    private final short _thriftId;
    private final String _fieldName;

    _Fields(short thriftId, String fieldName) {
      _thriftId = thriftId;
      _fieldName = fieldName;
    }

    /**
     * The id written in field headers and matched by findByThriftId.
     */
    public short getThriftFieldId() {
      return _thriftId;
    }

    public String getFieldName() {
      return _fieldName;
    }
  }

  /**
   * Leaves every field null, so all five start unset.
   */
  public TableMetaInfo() {
  }

  public TableMetaInfo(
    String metaType, 
    Table oldTableMeta, 
    List<String> oldDataLocation, 
    Table newTableMeta, 
    List<String> newDataLocation)
  {
    // The arguments are stored as given, so the lists and Table objects are shared with the caller
    // rather than copied.
    this();
    this.metaType = metaType;
    this.oldTableMeta = oldTableMeta;
    this.oldDataLocation = oldDataLocation;
    this.newTableMeta = newTableMeta;
    this.newDataLocation = newDataLocation;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public TableMetaInfo(TableMetaInfo other) {
    // Unset fields in other stay null here; the String tag can be shared because strings are
    // immutable.
    if (other.isSetMetaType()) {
      this.metaType = other.metaType;
    }
    if (other.isSetOldTableMeta()) {
      // The Table is rebuilt through Table's own copy constructor instead of sharing the
      // reference.
      this.oldTableMeta = new Table(other.oldTableMeta);
    }
    if (other.isSetOldDataLocation()) {
      // Copies into a new ArrayList so that later adds on either object do not affect the other;
      // the element strings themselves are shared.
      List<String> __this__oldDataLocation = new ArrayList<String>();
      for (String other_element : other.oldDataLocation) {
        __this__oldDataLocation.add(other_element);
      }
      this.oldDataLocation = __this__oldDataLocation;
    }
    if (other.isSetNewTableMeta()) {
      this.newTableMeta = new Table(other.newTableMeta);
    }
    if (other.isSetNewDataLocation()) {
      List<String> __this__newDataLocation = new ArrayList<String>();
      for (String other_element : other.newDataLocation) {
        __this__newDataLocation.add(other_element);
      }
      this.newDataLocation = __this__newDataLocation;
    }
  }

  public TableMetaInfo deepCopy() {
    return new TableMetaInfo(this);
  }

  @Override
  public void clear() {
    // Nulling each field marks all of them unset; no default values are restored.
    this.metaType = null;
    this.oldTableMeta = null;
    this.oldDataLocation = null;
    this.newTableMeta = null;
    this.newDataLocation = null;
  }

  public String getMetaType() {
    return this.metaType;
  }

  public TableMetaInfo setMetaType(String metaType) {
    this.metaType = metaType;
    return this;
  }

  public void unsetMetaType() {
    this.metaType = null;
  }

  /** Returns true if field metaType is set (has been assigned a value) and false otherwise */
  public boolean isSetMetaType() {
    return this.metaType != null;
  }

  /**
   * Passing true has no effect, because presence is just a non-null value; only false clears the
   * field.
   */
  public void setMetaTypeIsSet(boolean value) {
    if (!value) {
      this.metaType = null;
    }
  }

  public Table getOldTableMeta() {
    return this.oldTableMeta;
  }

  public TableMetaInfo setOldTableMeta(Table oldTableMeta) {
    this.oldTableMeta = oldTableMeta;
    return this;
  }

  public void unsetOldTableMeta() {
    this.oldTableMeta = null;
  }

  /** Returns true if field oldTableMeta is set (has been assigned a value) and false otherwise */
  public boolean isSetOldTableMeta() {
    return this.oldTableMeta != null;
  }

  public void setOldTableMetaIsSet(boolean value) {
    if (!value) {
      this.oldTableMeta = null;
    }
  }

  public int getOldDataLocationSize() {
    // Reports 0 both for an unset list and for an empty one, so use isSetOldDataLocation to tell
    // them apart.
    return (this.oldDataLocation == null) ? 0 : this.oldDataLocation.size();
  }

  public java.util.Iterator<String> getOldDataLocationIterator() {
    // Unlike the size getter, this returns null when the list is unset, so callers must check
    // before iterating.
    return (this.oldDataLocation == null) ? null : this.oldDataLocation.iterator();
  }

  public void addToOldDataLocation(String elem) {
    // Creates the list on the first add, which also marks the field set. Later adds go into
    // whichever list is stored, including one supplied through setOldDataLocation.
    if (this.oldDataLocation == null) {
      this.oldDataLocation = new ArrayList<String>();
    }
    this.oldDataLocation.add(elem);
  }

  public List<String> getOldDataLocation() {
    // Returns the stored list itself, so changes made through it alter this object.
    return this.oldDataLocation;
  }

  public TableMetaInfo setOldDataLocation(List<String> oldDataLocation) {
    this.oldDataLocation = oldDataLocation;
    return this;
  }

  public void unsetOldDataLocation() {
    this.oldDataLocation = null;
  }

  /** Returns true if field oldDataLocation is set (has been assigned a value) and false otherwise */
  public boolean isSetOldDataLocation() {
    return this.oldDataLocation != null;
  }

  public void setOldDataLocationIsSet(boolean value) {
    if (!value) {
      this.oldDataLocation = null;
    }
  }

  public Table getNewTableMeta() {
    return this.newTableMeta;
  }

  public TableMetaInfo setNewTableMeta(Table newTableMeta) {
    this.newTableMeta = newTableMeta;
    return this;
  }

  public void unsetNewTableMeta() {
    this.newTableMeta = null;
  }

  /** Returns true if field newTableMeta is set (has been assigned a value) and false otherwise */
  public boolean isSetNewTableMeta() {
    return this.newTableMeta != null;
  }

  public void setNewTableMetaIsSet(boolean value) {
    if (!value) {
      this.newTableMeta = null;
    }
  }

  public int getNewDataLocationSize() {
    // Same rule as the old list: 0 for an unset list or an empty one.
    return (this.newDataLocation == null) ? 0 : this.newDataLocation.size();
  }

  public java.util.Iterator<String> getNewDataLocationIterator() {
    // Returns null when the list is unset, so callers must check before iterating.
    return (this.newDataLocation == null) ? null : this.newDataLocation.iterator();
  }

  public void addToNewDataLocation(String elem) {
    // Creates the list lazily, just as addToOldDataLocation does, and then appends to the stored
    // list.
    if (this.newDataLocation == null) {
      this.newDataLocation = new ArrayList<String>();
    }
    this.newDataLocation.add(elem);
  }

  public List<String> getNewDataLocation() {
    return this.newDataLocation;
  }

  public TableMetaInfo setNewDataLocation(List<String> newDataLocation) {
    this.newDataLocation = newDataLocation;
    return this;
  }

  public void unsetNewDataLocation() {
    this.newDataLocation = null;
  }

  /** Returns true if field newDataLocation is set (has been assigned a value) and false otherwise */
  public boolean isSetNewDataLocation() {
    return this.newDataLocation != null;
  }

  public void setNewDataLocationIsSet(boolean value) {
    if (!value) {
      this.newDataLocation = null;
    }
  }

  public void setFieldValue(_Fields field, Object value) {
    // A null value unsets the field. Otherwise the value is cast to the field's type: a value that
    // is not a Table fails with ClassCastException, while the List cast checks only that the value
    // is a List, not its elements.
    switch (field) {
    case META_TYPE:
      if (value == null) {
        unsetMetaType();
      } else {
        setMetaType((String)value);
      }
      break;

    case OLD_TABLE_META:
      if (value == null) {
        unsetOldTableMeta();
      } else {
        setOldTableMeta((Table)value);
      }
      break;

    case OLD_DATA_LOCATION:
      if (value == null) {
        unsetOldDataLocation();
      } else {
        setOldDataLocation((List<String>)value);
      }
      break;

    case NEW_TABLE_META:
      if (value == null) {
        unsetNewTableMeta();
      } else {
        setNewTableMeta((Table)value);
      }
      break;

    case NEW_DATA_LOCATION:
      if (value == null) {
        unsetNewDataLocation();
      } else {
        setNewDataLocation((List<String>)value);
      }
      break;

    }
  }

  public Object getFieldValue(_Fields field) {
    // Returns live references, not copies; a null field makes the enum switch throw
    // NullPointerException before any case runs.
    switch (field) {
    case META_TYPE:
      return getMetaType();

    case OLD_TABLE_META:
      return getOldTableMeta();

    case OLD_DATA_LOCATION:
      return getOldDataLocation();

    case NEW_TABLE_META:
      return getNewTableMeta();

    case NEW_DATA_LOCATION:
      return getNewDataLocation();

    }
    // Reached only if a constant is added to _Fields without a matching case here.
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // Unlike getFieldValue, this rejects null explicitly with IllegalArgumentException.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case META_TYPE:
      return isSetMetaType();
    case OLD_TABLE_META:
      return isSetOldTableMeta();
    case OLD_DATA_LOCATION:
      return isSetOldDataLocation();
    case NEW_TABLE_META:
      return isSetNewTableMeta();
    case NEW_DATA_LOCATION:
      return isSetNewDataLocation();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    // Anything that is not a TableMetaInfo, including null, is unequal; matches go to the typed
    // overload.
    if (that == null)
      return false;
    if (that instanceof TableMetaInfo)
      return this.equals((TableMetaInfo)that);
    return false;
  }

  public boolean equals(TableMetaInfo that) {
    if (that == null)
      return false;

    // Each field follows the same rule: two unset fields match, one set and one unset do not, and
    // two set fields must be equal by value.
    boolean this_present_metaType = true && this.isSetMetaType();
    boolean that_present_metaType = true && that.isSetMetaType();
    if (this_present_metaType || that_present_metaType) {
      if (!(this_present_metaType && that_present_metaType))
        return false;
      if (!this.metaType.equals(that.metaType))
        return false;
    }

    boolean this_present_oldTableMeta = true && this.isSetOldTableMeta();
    boolean that_present_oldTableMeta = true && that.isSetOldTableMeta();
    if (this_present_oldTableMeta || that_present_oldTableMeta) {
      if (!(this_present_oldTableMeta && that_present_oldTableMeta))
        return false;
      if (!this.oldTableMeta.equals(that.oldTableMeta))
        return false;
    }

    boolean this_present_oldDataLocation = true && this.isSetOldDataLocation();
    boolean that_present_oldDataLocation = true && that.isSetOldDataLocation();
    if (this_present_oldDataLocation || that_present_oldDataLocation) {
      if (!(this_present_oldDataLocation && that_present_oldDataLocation))
        return false;
      // List equality is order-sensitive, so the same locations in a different order make the two
      // objects unequal.
      if (!this.oldDataLocation.equals(that.oldDataLocation))
        return false;
    }

    boolean this_present_newTableMeta = true && this.isSetNewTableMeta();
    boolean that_present_newTableMeta = true && that.isSetNewTableMeta();
    if (this_present_newTableMeta || that_present_newTableMeta) {
      if (!(this_present_newTableMeta && that_present_newTableMeta))
        return false;
      if (!this.newTableMeta.equals(that.newTableMeta))
        return false;
    }

    boolean this_present_newDataLocation = true && this.isSetNewDataLocation();
    boolean that_present_newDataLocation = true && that.isSetNewDataLocation();
    if (this_present_newDataLocation || that_present_newDataLocation) {
      if (!(this_present_newDataLocation && that_present_newDataLocation))
        return false;
      if (!this.newDataLocation.equals(that.newDataLocation))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  public int compareTo(TableMetaInfo other) {
    // Objects of different classes, such as a subclass, are ordered by class name before any field
    // is compared.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    TableMetaInfo typedOther = (TableMetaInfo)other;

    // Presence is compared first. Boolean false sorts before true, so an unset metaType compared
    // with a set one returns -1, and unset fields sort first.
    lastComparison = Boolean.valueOf(isSetMetaType()).compareTo(typedOther.isSetMetaType());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetMetaType()) {
      // Values are compared only when both are set. Fields are checked in id order, and the first
      // non-zero result decides.
      lastComparison = TBaseHelper.compareTo(this.metaType, typedOther.metaType);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetOldTableMeta()).compareTo(typedOther.isSetOldTableMeta());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetOldTableMeta()) {
      lastComparison = TBaseHelper.compareTo(this.oldTableMeta, typedOther.oldTableMeta);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetOldDataLocation()).compareTo(typedOther.isSetOldDataLocation());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetOldDataLocation()) {
      // TBaseHelper compares the lists element by element, so list order matters here, as it does
      // in equals.
      lastComparison = TBaseHelper.compareTo(this.oldDataLocation, typedOther.oldDataLocation);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetNewTableMeta()).compareTo(typedOther.isSetNewTableMeta());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetNewTableMeta()) {
      lastComparison = TBaseHelper.compareTo(this.newTableMeta, typedOther.newTableMeta);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetNewDataLocation()).compareTo(typedOther.isSetNewDataLocation());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetNewDataLocation()) {
      lastComparison = TBaseHelper.compareTo(this.newDataLocation, typedOther.newDataLocation);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    // Zero means every field matched in both presence and value.
    return 0;
  }

  public _Fields fieldForId(int fieldId) {
    // Returns null for an unknown id, just as findByThriftId does.
    return _Fields.findByThriftId(fieldId);
  }

  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    // Reads field headers until the STOP marker that write emits last. Fields absent from the
    // stream keep whatever values this object already held.
    while (true)
    {
      field = iprot.readFieldBegin();
      if (field.type == TType.STOP) { 
        break;
      }
      // Dispatches on the wire id. A known id with an unexpected type is skipped like an unknown
      // id, so the rest of the stream stays aligned.
      switch (field.id) {
        case 1: // META_TYPE
          if (field.type == TType.STRING) {
            this.metaType = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // OLD_TABLE_META
          if (field.type == TType.STRUCT) {
            // A fresh Table replaces any previous one, then reads its own nested fields from the
            // same protocol.
            this.oldTableMeta = new Table();
            this.oldTableMeta.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // OLD_DATA_LOCATION
          if (field.type == TType.LIST) {
            {
              TList _list328 = iprot.readListBegin();
              // The list is presized from the count in the list header, then filled with exactly
              // that many strings, replacing any earlier list.
              this.oldDataLocation = new ArrayList<String>(_list328.size);
              for (int _i329 = 0; _i329 < _list328.size; ++_i329)
              {
                String _elem330;
                _elem330 = iprot.readString();
                this.oldDataLocation.add(_elem330);
              }
              iprot.readListEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // NEW_TABLE_META
          if (field.type == TType.STRUCT) {
            this.newTableMeta = new Table();
            this.newTableMeta.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5: // NEW_DATA_LOCATION
          if (field.type == TType.LIST) {
            {
              TList _list331 = iprot.readListBegin();
              // Same pattern as oldDataLocation: presized from the header count, filled with that
              // many strings, and any earlier list is replaced.
              this.newDataLocation = new ArrayList<String>(_list331.size);
              for (int _i332 = 0; _i332 < _list331.size; ++_i332)
              {
                String _elem333;
                _elem333 = iprot.readString();
                this.newDataLocation.add(_elem333);
              }
              iprot.readListEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          // Unknown ids, for example from a peer that sends extra fields, are skipped whole.
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();

    // Runs once the whole struct has been read, mirroring the call at the start of write.
    validate();
  }

  public void write(TProtocol oprot) throws TException {
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    // Null fields are left out entirely, so a reader sees them as absent and does not set them.
    if (this.metaType != null) {
      oprot.writeFieldBegin(META_TYPE_FIELD_DESC);
      oprot.writeString(this.metaType);
      oprot.writeFieldEnd();
    }
    if (this.oldTableMeta != null) {
      oprot.writeFieldBegin(OLD_TABLE_META_FIELD_DESC);
      this.oldTableMeta.write(oprot);
      oprot.writeFieldEnd();
    }
    if (this.oldDataLocation != null) {
      oprot.writeFieldBegin(OLD_DATA_LOCATION_FIELD_DESC);
      {
        // The list header declares the STRING element type and the count up front; read relies on
        // that count to know how many strings follow.
        oprot.writeListBegin(new TList(TType.STRING, this.oldDataLocation.size()));
        for (String _iter334 : this.oldDataLocation)
        {
          oprot.writeString(_iter334);
        }
        oprot.writeListEnd();
      }
      oprot.writeFieldEnd();
    }
    if (this.newTableMeta != null) {
      oprot.writeFieldBegin(NEW_TABLE_META_FIELD_DESC);
      this.newTableMeta.write(oprot);
      oprot.writeFieldEnd();
    }
    if (this.newDataLocation != null) {
      oprot.writeFieldBegin(NEW_DATA_LOCATION_FIELD_DESC);
      {
        oprot.writeListBegin(new TList(TType.STRING, this.newDataLocation.size()));
        for (String _iter335 : this.newDataLocation)
        {
          oprot.writeString(_iter335);
        }
        oprot.writeListEnd();
      }
      oprot.writeFieldEnd();
    }
    // The stop marker ends read's field loop.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    // Every field is printed, with unset ones shown as null, in wire id order and separated by
    // commas.
    StringBuilder sb = new StringBuilder("TableMetaInfo(");
    boolean first = true;

    sb.append("metaType:");
    if (this.metaType == null) {
      sb.append("null");
    } else {
      sb.append(this.metaType);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("oldTableMeta:");
    if (this.oldTableMeta == null) {
      sb.append("null");
    } else {
      // The nested Table text comes from Table's own toString.
      sb.append(this.oldTableMeta);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("oldDataLocation:");
    if (this.oldDataLocation == null) {
      sb.append("null");
    } else {
      sb.append(this.oldDataLocation);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("newTableMeta:");
    if (this.newTableMeta == null) {
      sb.append("null");
    } else {
      sb.append(this.newTableMeta);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("newDataLocation:");
    if (this.newDataLocation == null) {
      sb.append("null");
    } else {
      sb.append(this.newDataLocation);
    }
    first = false;
    sb.append(")");
    return sb.toString();
  }

  public void validate() throws TException {
  }

  private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
    try {
      // Java serialization writes the compact-protocol encoding of this struct. A TException is
      // wrapped in an IOException, because writeObject may throw only IOException.
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new java.io.IOException(te);
    }
  }

  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
    try {
      // Reverses writeObject by decoding the compact protocol from the stream, so both methods
      // must use the same protocol.
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new java.io.IOException(te);
    }
  }

}
