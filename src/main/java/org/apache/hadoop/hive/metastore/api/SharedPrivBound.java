/*
 * Holds a privilege bound as a Thrift struct with five fields: a list of privilege strings, an
 * optional int label, an optional long expiry value, privilege-string lists keyed by string, and
 * OdpsColumnGrantInfo structs keyed by string. read and write move the struct field by field
 * through any TProtocol, and writeObject and readObject send Java serialization through those same
 * two methods over a compact protocol. The int and long fields record presence in a two-bit
 * BitSet, while the three collection fields count as present when non-null. equals, compareTo,
 * toString, write and the deep-copy constructor all check that presence before they use any value.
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
import org.apache.thrift.meta_data.MapMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.transport.TIOStreamTransport;

/**
 * Implements TBase so generic Thrift code can read, write, copy and compare instances through
 * _Fields. Serializable is met by the private writeObject and readObject below, not by default
 * field-by-field serialization.
 */
@SuppressWarnings("all") public class SharedPrivBound implements TBase<SharedPrivBound,SharedPrivBound._Fields>, Serializable, Cloneable {
  private static final TStruct STRUCT_DESC = new TStruct("SharedPrivBound");

  /**
   * Each descriptor pairs a field name with its wire type and numeric id. read matches incoming
   * fields by the same ids 1 to 5, so an id change here breaks compatibility with peers that use
   * the old ids.
   */
  private static final TField ALLOWED_PRIVILEGES_FIELD_DESC = new TField("allowedPrivileges", TType.LIST, (short)1);
  private static final TField ALLOWED_LABEL_FIELD_DESC = new TField("allowedLabel", TType.I32, (short)2);
  private static final TField EXPIRED_TIME_FIELD_DESC = new TField("expiredTime", TType.I64, (short)3);
  private static final TField COLUMN_PRIVILEGES_FIELD_DESC = new TField("columnPrivileges", TType.MAP, (short)4);
  private static final TField COLUMN_GRANT_INFOS_FIELD_DESC = new TField("columnGrantInfos", TType.MAP, (short)5);

  /**
   * Has DEFAULT requirement, unlike the other four, which are OPTIONAL. It counts as present
   * whenever it is non-null, and write emits it in that case.
   */
  public List<String> allowedPrivileges;
  /**
   * Meaningful only while bit __ALLOWEDLABEL_ISSET_ID is set. Otherwise its value (0 after clear)
   * is ignored by equals, compareTo, write and toString.
   */
  public int allowedLabel;
  /**
   * Meaningful only while bit __EXPIREDTIME_ISSET_ID is set, under the same rules as allowedLabel.
   */
  public long expiredTime;
  /**
   * Null means unset. Each key maps to its own list of privilege strings.
   */
  public Map<String,List<String>> columnPrivileges;
  public Map<String,OdpsColumnGrantInfo> columnGrantInfos;

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    ALLOWED_PRIVILEGES((short)1, "allowedPrivileges"),
    ALLOWED_LABEL((short)2, "allowedLabel"),
    EXPIRED_TIME((short)3, "expiredTime"),
    COLUMN_PRIVILEGES((short)4, "columnPrivileges"),
    COLUMN_GRANT_INFOS((short)5, "columnGrantInfos");

    /**
     * Name-to-constant table for findByName, filled once in the static block below from every
     * constant.
     */
    private static final Map<String,_Fields> byName = new HashMap<String,_Fields>();

    static {
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, or null if its not found.
     */
    public static _Fields findByThriftId(int fieldId) {
      // read switches on field.id directly and does not call this method, so the ids here and the
      // cases in read must agree.
      switch(fieldId) {
        case 1: // ALLOWED_PRIVILEGES
          return ALLOWED_PRIVILEGES;
        case 2: // ALLOWED_LABEL
          return ALLOWED_LABEL;
        case 3: // EXPIRED_TIME
          return EXPIRED_TIME;
        case 4: // COLUMN_PRIVILEGES
          return COLUMN_PRIVILEGES;
        case 5: // COLUMN_GRANT_INFOS
          return COLUMN_GRANT_INFOS;
        default:
          return null;
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, throwing an exception
     * if it is not found.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      // Turns an unknown id into an IllegalArgumentException instead of a null the caller could
      // miss.
      _Fields fields = findByThriftId(fieldId);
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
  private static final int __ALLOWEDLABEL_ISSET_ID = 0;
  /**
   * Bit 0 tracks allowedLabel and bit 1 tracks expiredTime. A primitive cannot be null, so these
   * bits are the only way to tell an unset 0 from an assigned 0.
   */
  private static final int __EXPIREDTIME_ISSET_ID = 1;
  /**
   * Holds the two presence bits above. The copy constructor copies it and readObject replaces it.
   */
  private BitSet __isset_bit_vector = new BitSet(2);

  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    // Only allowedPrivileges has DEFAULT requirement. The other four are OPTIONAL, and validate
    // enforces neither kind.
    tmpMap.put(_Fields.ALLOWED_PRIVILEGES, new FieldMetaData("allowedPrivileges", TFieldRequirementType.DEFAULT, 
        new ListMetaData(TType.LIST, 
            new FieldValueMetaData(TType.STRING))));
    tmpMap.put(_Fields.ALLOWED_LABEL, new FieldMetaData("allowedLabel", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.I32)));
    tmpMap.put(_Fields.EXPIRED_TIME, new FieldMetaData("expiredTime", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.I64)));
    tmpMap.put(_Fields.COLUMN_PRIVILEGES, new FieldMetaData("columnPrivileges", TFieldRequirementType.OPTIONAL, 
        new MapMetaData(TType.MAP, 
            new FieldValueMetaData(TType.STRING), 
            new ListMetaData(TType.LIST, 
                new FieldValueMetaData(TType.STRING)))));
    tmpMap.put(_Fields.COLUMN_GRANT_INFOS, new FieldMetaData("columnGrantInfos", TFieldRequirementType.OPTIONAL, 
        new MapMetaData(TType.MAP, 
            new FieldValueMetaData(TType.STRING), 
            new StructMetaData(TType.STRUCT, OdpsColumnGrantInfo.class))));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    // Registers the read-only map under this class so FieldMetaData lookups by class can return
    // it.
    FieldMetaData.addStructMetaDataMap(SharedPrivBound.class, metaDataMap);
  }

  public SharedPrivBound() {
  }

  /**
   * Stores the caller's list by reference, so later changes to that list show up in this struct.
   */
  public SharedPrivBound(
    List<String> allowedPrivileges)
  {
    this();
    this.allowedPrivileges = allowedPrivileges;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public SharedPrivBound(SharedPrivBound other) {
    // Copies both presence bits first, so the primitive values copied below keep the same set or
    // unset meaning they had in other.
    __isset_bit_vector.clear();
    __isset_bit_vector.or(other.__isset_bit_vector);
    if (other.isSetAllowedPrivileges()) {
      List<String> __this__allowedPrivileges = new ArrayList<String>();
      for (String other_element : other.allowedPrivileges) {
        __this__allowedPrivileges.add(other_element);
      }
      this.allowedPrivileges = __this__allowedPrivileges;
    }
    // Primitives are copied even when their bit is clear. Because the copied bit is clear too,
    // such values stay ignored.
    this.allowedLabel = other.allowedLabel;
    this.expiredTime = other.expiredTime;
    if (other.isSetColumnPrivileges()) {
      Map<String,List<String>> __this__columnPrivileges = new HashMap<String,List<String>>();
      for (Map.Entry<String, List<String>> other_element : other.columnPrivileges.entrySet()) {

        String other_element_key = other_element.getKey();
        List<String> other_element_value = other_element.getValue();

        // Keys are shared, not copied, because String is immutable.
        String __this__columnPrivileges_copy_key = other_element_key;

        // Each value list is rebuilt, so the copy's lists can change without touching other. A
        // null value list throws NullPointerException in this loop.
        List<String> __this__columnPrivileges_copy_value = new ArrayList<String>();
        for (String other_element_value_element : other_element_value) {
          __this__columnPrivileges_copy_value.add(other_element_value_element);
        }

        __this__columnPrivileges.put(__this__columnPrivileges_copy_key, __this__columnPrivileges_copy_value);
      }
      this.columnPrivileges = __this__columnPrivileges;
    }
    if (other.isSetColumnGrantInfos()) {
      Map<String,OdpsColumnGrantInfo> __this__columnGrantInfos = new HashMap<String,OdpsColumnGrantInfo>();
      for (Map.Entry<String, OdpsColumnGrantInfo> other_element : other.columnGrantInfos.entrySet()) {

        String other_element_key = other_element.getKey();
        OdpsColumnGrantInfo other_element_value = other_element.getValue();

        String __this__columnGrantInfos_copy_key = other_element_key;

        // Each grant info goes through the OdpsColumnGrantInfo copy constructor, so the two maps
        // do not share value objects.
        OdpsColumnGrantInfo __this__columnGrantInfos_copy_value = new OdpsColumnGrantInfo(other_element_value);

        __this__columnGrantInfos.put(__this__columnGrantInfos_copy_key, __this__columnGrantInfos_copy_value);
      }
      this.columnGrantInfos = __this__columnGrantInfos;
    }
  }

  public SharedPrivBound deepCopy() {
    return new SharedPrivBound(this);
  }

  @Override
  public void clear() {
    // Returns every field to its unset state. Collections become null, and primitives become 0
    // with their bits cleared, so isSet reports false for all five fields afterward.
    this.allowedPrivileges = null;
    setAllowedLabelIsSet(false);
    this.allowedLabel = 0;
    setExpiredTimeIsSet(false);
    this.expiredTime = 0;
    this.columnPrivileges = null;
    this.columnGrantInfos = null;
  }

  public int getAllowedPrivilegesSize() {
    // Returns 0 both for a null list and for an empty one; use isSetAllowedPrivileges to tell them
    // apart.
    return (this.allowedPrivileges == null) ? 0 : this.allowedPrivileges.size();
  }

  public Iterator<String> getAllowedPrivilegesIterator() {
    // Returns null, not an empty iterator, when the list is unset, so callers must check before
    // looping.
    return (this.allowedPrivileges == null) ? null : this.allowedPrivileges.iterator();
  }

  public void addToAllowedPrivileges(String elem) {
    // Creates the list on first use, so adding to an unset field makes it present.
    if (this.allowedPrivileges == null) {
      this.allowedPrivileges = new ArrayList<String>();
    }
    this.allowedPrivileges.add(elem);
  }

  /**
   * Returns the live list, not a copy, so changes through it change this struct.
   */
  public List<String> getAllowedPrivileges() {
    return this.allowedPrivileges;
  }

  public SharedPrivBound setAllowedPrivileges(List<String> allowedPrivileges) {
    this.allowedPrivileges = allowedPrivileges;
    return this;
  }

  public void unsetAllowedPrivileges() {
    this.allowedPrivileges = null;
  }

  /** Returns true if field allowedPrivileges is set (has been assigned a value) and false otherwise */
  public boolean isSetAllowedPrivileges() {
    return this.allowedPrivileges != null;
  }

  /**
   * Passing true does nothing, because presence of this field just means non-null. Only false
   * changes state, by nulling the list.
   */
  public void setAllowedPrivilegesIsSet(boolean value) {
    if (!value) {
      this.allowedPrivileges = null;
    }
  }

  public int getAllowedLabel() {
    return this.allowedLabel;
  }

  /**
   * Also sets bit 0, so a label of 0 assigned here is still written and compared.
   */
  public SharedPrivBound setAllowedLabel(int allowedLabel) {
    this.allowedLabel = allowedLabel;
    setAllowedLabelIsSet(true);
    return this;
  }

  public void unsetAllowedLabel() {
    // Clears only the bit. The old value stays in the field but is ignored from then on.
    __isset_bit_vector.clear(__ALLOWEDLABEL_ISSET_ID);
  }

  /** Returns true if field allowedLabel is set (has been assigned a value) and false otherwise */
  public boolean isSetAllowedLabel() {
    return __isset_bit_vector.get(__ALLOWEDLABEL_ISSET_ID);
  }

  public void setAllowedLabelIsSet(boolean value) {
    __isset_bit_vector.set(__ALLOWEDLABEL_ISSET_ID, value);
  }

  public long getExpiredTime() {
    return this.expiredTime;
  }

  public SharedPrivBound setExpiredTime(long expiredTime) {
    // Setting the bit as well means an expiry of 0 assigned here still counts as present.
    this.expiredTime = expiredTime;
    setExpiredTimeIsSet(true);
    return this;
  }

  public void unsetExpiredTime() {
    // Leaves the stored long in place; write, equals and compareTo skip it once the bit is clear.
    __isset_bit_vector.clear(__EXPIREDTIME_ISSET_ID);
  }

  /** Returns true if field expiredTime is set (has been assigned a value) and false otherwise */
  public boolean isSetExpiredTime() {
    return __isset_bit_vector.get(__EXPIREDTIME_ISSET_ID);
  }

  public void setExpiredTimeIsSet(boolean value) {
    __isset_bit_vector.set(__EXPIREDTIME_ISSET_ID, value);
  }

  public int getColumnPrivilegesSize() {
    return (this.columnPrivileges == null) ? 0 : this.columnPrivileges.size();
  }

  /**
   * Creates the map on first use. A new list for an existing key replaces the old one and is not
   * merged with it.
   */
  public void putToColumnPrivileges(String key, List<String> val) {
    if (this.columnPrivileges == null) {
      this.columnPrivileges = new HashMap<String,List<String>>();
    }
    this.columnPrivileges.put(key, val);
  }

  public Map<String,List<String>> getColumnPrivileges() {
    return this.columnPrivileges;
  }

  public SharedPrivBound setColumnPrivileges(Map<String,List<String>> columnPrivileges) {
    this.columnPrivileges = columnPrivileges;
    return this;
  }

  public void unsetColumnPrivileges() {
    this.columnPrivileges = null;
  }

  /** Returns true if field columnPrivileges is set (has been assigned a value) and false otherwise */
  public boolean isSetColumnPrivileges() {
    return this.columnPrivileges != null;
  }

  /**
   * Like the other collection fields, true is a no-op and false nulls the map.
   */
  public void setColumnPrivilegesIsSet(boolean value) {
    if (!value) {
      this.columnPrivileges = null;
    }
  }

  public int getColumnGrantInfosSize() {
    return (this.columnGrantInfos == null) ? 0 : this.columnGrantInfos.size();
  }

  /**
   * Creates the map on first use. A duplicate key replaces the previous grant info.
   */
  public void putToColumnGrantInfos(String key, OdpsColumnGrantInfo val) {
    if (this.columnGrantInfos == null) {
      this.columnGrantInfos = new HashMap<String,OdpsColumnGrantInfo>();
    }
    this.columnGrantInfos.put(key, val);
  }

  public Map<String,OdpsColumnGrantInfo> getColumnGrantInfos() {
    return this.columnGrantInfos;
  }

  public SharedPrivBound setColumnGrantInfos(Map<String,OdpsColumnGrantInfo> columnGrantInfos) {
    this.columnGrantInfos = columnGrantInfos;
    return this;
  }

  public void unsetColumnGrantInfos() {
    this.columnGrantInfos = null;
  }

  /** Returns true if field columnGrantInfos is set (has been assigned a value) and false otherwise */
  public boolean isSetColumnGrantInfos() {
    return this.columnGrantInfos != null;
  }

  public void setColumnGrantInfosIsSet(boolean value) {
    if (!value) {
      this.columnGrantInfos = null;
    }
  }

  /**
   * Generic setter keyed by _Fields. A null value unsets the field; any other value is cast to the
   * field's type, so a wrong type throws ClassCastException. Integer and Long are unboxed and
   * passed to the typed setters, which also set the presence bits.
   */
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case ALLOWED_PRIVILEGES:
      if (value == null) {
        unsetAllowedPrivileges();
      } else {
        setAllowedPrivileges((List<String>)value);
      }
      break;

    case ALLOWED_LABEL:
      if (value == null) {
        unsetAllowedLabel();
      } else {
        setAllowedLabel((Integer)value);
      }
      break;

    case EXPIRED_TIME:
      if (value == null) {
        unsetExpiredTime();
      } else {
        setExpiredTime((Long)value);
      }
      break;

    case COLUMN_PRIVILEGES:
      if (value == null) {
        unsetColumnPrivileges();
      } else {
        setColumnPrivileges((Map<String,List<String>>)value);
      }
      break;

    case COLUMN_GRANT_INFOS:
      if (value == null) {
        unsetColumnGrantInfos();
      } else {
        setColumnGrantInfos((Map<String,OdpsColumnGrantInfo>)value);
      }
      break;

    }
  }

  /**
   * Boxes primitives even when they are unset, so an unset label comes back as 0. Use isSet to
   * tell the two cases apart.
   */
  public Object getFieldValue(_Fields field) {
    switch (field) {
    case ALLOWED_PRIVILEGES:
      return getAllowedPrivileges();

    case ALLOWED_LABEL:
      return Integer.valueOf(getAllowedLabel());

    case EXPIRED_TIME:
      return Long.valueOf(getExpiredTime());

    case COLUMN_PRIVILEGES:
      return getColumnPrivileges();

    case COLUMN_GRANT_INFOS:
      return getColumnGrantInfos();

    }
    // Reached only by a _Fields constant with no case above. A null field already fails at the
    // switch with NullPointerException.
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // Rejects null up front with IllegalArgumentException, not the NullPointerException the switch
    // would raise.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case ALLOWED_PRIVILEGES:
      return isSetAllowedPrivileges();
    case ALLOWED_LABEL:
      return isSetAllowedLabel();
    case EXPIRED_TIME:
      return isSetExpiredTime();
    case COLUMN_PRIVILEGES:
      return isSetColumnPrivileges();
    case COLUMN_GRANT_INFOS:
      return isSetColumnGrantInfos();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof SharedPrivBound)
      return this.equals((SharedPrivBound)that);
    return false;
  }

  /**
   * Each field is compared in two steps: presence must match, and values are compared only when
   * both sides are present. Two instances with stored labels 7 and 9 but both labels unset
   * therefore still compare equal.
   */
  public boolean equals(SharedPrivBound that) {
    if (that == null)
      return false;

    boolean this_present_allowedPrivileges = true && this.isSetAllowedPrivileges();
    boolean that_present_allowedPrivileges = true && that.isSetAllowedPrivileges();
    if (this_present_allowedPrivileges || that_present_allowedPrivileges) {
      if (!(this_present_allowedPrivileges && that_present_allowedPrivileges))
        return false;
      // List equality depends on order, so the same privileges in a different order make the
      // structs unequal.
      if (!this.allowedPrivileges.equals(that.allowedPrivileges))
        return false;
    }

    boolean this_present_allowedLabel = true && this.isSetAllowedLabel();
    boolean that_present_allowedLabel = true && that.isSetAllowedLabel();
    if (this_present_allowedLabel || that_present_allowedLabel) {
      if (!(this_present_allowedLabel && that_present_allowedLabel))
        return false;
      if (this.allowedLabel != that.allowedLabel)
        return false;
    }

    boolean this_present_expiredTime = true && this.isSetExpiredTime();
    boolean that_present_expiredTime = true && that.isSetExpiredTime();
    if (this_present_expiredTime || that_present_expiredTime) {
      if (!(this_present_expiredTime && that_present_expiredTime))
        return false;
      if (this.expiredTime != that.expiredTime)
        return false;
    }

    boolean this_present_columnPrivileges = true && this.isSetColumnPrivileges();
    boolean that_present_columnPrivileges = true && that.isSetColumnPrivileges();
    if (this_present_columnPrivileges || that_present_columnPrivileges) {
      if (!(this_present_columnPrivileges && that_present_columnPrivileges))
        return false;
      // Map equality ignores entry order, but each key's list must match element by element in
      // order.
      if (!this.columnPrivileges.equals(that.columnPrivileges))
        return false;
    }

    boolean this_present_columnGrantInfos = true && this.isSetColumnGrantInfos();
    boolean that_present_columnGrantInfos = true && that.isSetColumnGrantInfos();
    if (this_present_columnGrantInfos || that_present_columnGrantInfos) {
      if (!(this_present_columnGrantInfos && that_present_columnGrantInfos))
        return false;
      // Values are compared with OdpsColumnGrantInfo's own equals.
      if (!this.columnGrantInfos.equals(that.columnGrantInfos))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  /**
   * Orders by field in id order. For each field, unset sorts before set (Boolean false before
   * true), values are compared through TBaseHelper only when both are set, and the first nonzero
   * result decides. For example, if allowedPrivileges tie and this has no label while other has
   * label 3, the result is negative before any label value is read.
   */
  public int compareTo(SharedPrivBound other) {
    // If other is of another runtime class, the order falls back to class names. A null other
    // throws NullPointerException here.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    SharedPrivBound typedOther = (SharedPrivBound)other;

    lastComparison = Boolean.valueOf(isSetAllowedPrivileges()).compareTo(typedOther.isSetAllowedPrivileges());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetAllowedPrivileges()) {      
      lastComparison = TBaseHelper.compareTo(this.allowedPrivileges, typedOther.allowedPrivileges);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }    
    lastComparison = Boolean.valueOf(isSetAllowedLabel()).compareTo(typedOther.isSetAllowedLabel());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetAllowedLabel()) {      
      lastComparison = TBaseHelper.compareTo(this.allowedLabel, typedOther.allowedLabel);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }    
    lastComparison = Boolean.valueOf(isSetExpiredTime()).compareTo(typedOther.isSetExpiredTime());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetExpiredTime()) {      
      lastComparison = TBaseHelper.compareTo(this.expiredTime, typedOther.expiredTime);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }    
    lastComparison = Boolean.valueOf(isSetColumnPrivileges()).compareTo(typedOther.isSetColumnPrivileges());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetColumnPrivileges()) {      
      lastComparison = TBaseHelper.compareTo(this.columnPrivileges, typedOther.columnPrivileges);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }    
    lastComparison = Boolean.valueOf(isSetColumnGrantInfos()).compareTo(typedOther.isSetColumnGrantInfos());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetColumnGrantInfos()) {      
      lastComparison = TBaseHelper.compareTo(this.columnGrantInfos, typedOther.columnGrantInfos);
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
   * Reads fields in whatever order they arrive until a STOP marker. Ids outside 1 to 5, and known
   * ids with an unexpected wire type, are skipped with TProtocolUtil.skip instead of failing.
   * Fields missing from the input keep whatever value this instance already held, since nothing is
   * cleared first.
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
      switch (field.id) {
        case 1: // ALLOWED_PRIVILEGES
          if (field.type == TType.LIST) {
            {
              TList _list510 = iprot.readListBegin();
              // Sizes the list from the count in the list header, so it does not grow while being
              // filled.
              this.allowedPrivileges = new ArrayList<String>(_list510.size);
              for (int _i511 = 0; _i511 < _list510.size; ++_i511)
              {
                String _elem512;     // required
                _elem512 = iprot.readString();
                this.allowedPrivileges.add(_elem512);
              }
              iprot.readListEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // ALLOWED_LABEL
          if (field.type == TType.I32) {
            this.allowedLabel = iprot.readI32();
            // The bit must be set along with the value, or write and equals would treat the label
            // just read as absent.
            setAllowedLabelIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // EXPIRED_TIME
          if (field.type == TType.I64) {
            this.expiredTime = iprot.readI64();
            setExpiredTimeIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // COLUMN_PRIVILEGES
          if (field.type == TType.MAP) {
            {
              TMap _map513 = iprot.readMapBegin();
              // Twice the entry count as initial capacity keeps the map under HashMap's 0.75 load
              // factor. For 3 entries, HashMap rounds 6 up to 8 and resizes only past 6 entries,
              // so no rehash happens while filling.
              this.columnPrivileges = new HashMap<String,List<String>>(2*_map513.size);
              for (int _i514 = 0; _i514 < _map513.size; ++_i514)
              {
                String _key515;     // required
                List<String> _val516;     // required
                _key515 = iprot.readString();
                {
                  TList _list517 = iprot.readListBegin();
                  _val516 = new ArrayList<String>(_list517.size);
                  for (int _i518 = 0; _i518 < _list517.size; ++_i518)
                  {
                    String _elem519;     // required
                    _elem519 = iprot.readString();
                    _val516.add(_elem519);
                  }
                  iprot.readListEnd();
                }
                // If the input repeats a key, the later entry replaces the earlier one.
                this.columnPrivileges.put(_key515, _val516);
              }
              iprot.readMapEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5: // COLUMN_GRANT_INFOS
          if (field.type == TType.MAP) {
            {
              TMap _map520 = iprot.readMapBegin();
              this.columnGrantInfos = new HashMap<String,OdpsColumnGrantInfo>(2*_map520.size);
              for (int _i521 = 0; _i521 < _map520.size; ++_i521)
              {
                String _key522;     // required
                OdpsColumnGrantInfo _val523;     // required
                _key522 = iprot.readString();
                // Each value is a nested struct that consumes its own fields and STOP marker from
                // the same protocol.
                _val523 = new OdpsColumnGrantInfo();
                _val523.read(iprot);
                this.columnGrantInfos.put(_key522, _val523);
              }
              iprot.readMapEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          // Skipping the whole value of an unknown id keeps the stream aligned on the next field
          // header.
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();

    // check for required fields of primitive type, which can't be checked in the validate method
    validate();
  }

  /**
   * Writes only present fields, in id order 1 to 5, then a STOP marker that read relies on to end
   * its loop. Collection fields are present when non-null; the int and long fields only when their
   * bits are set.
   */
  public void write(TProtocol oprot) throws TException {
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    if (this.allowedPrivileges != null) {
      oprot.writeFieldBegin(ALLOWED_PRIVILEGES_FIELD_DESC);
      {
        // The list header carries element type and count, which read uses to size its list before
        // reading the elements.
        oprot.writeListBegin(new TList(TType.STRING, this.allowedPrivileges.size()));
        for (String _iter524 : this.allowedPrivileges)
        {
          oprot.writeString(_iter524);
        }
        oprot.writeListEnd();
      }
      oprot.writeFieldEnd();
    }
    if (isSetAllowedLabel()) {
      oprot.writeFieldBegin(ALLOWED_LABEL_FIELD_DESC);
      oprot.writeI32(this.allowedLabel);
      oprot.writeFieldEnd();
    }
    if (isSetExpiredTime()) {
      oprot.writeFieldBegin(EXPIRED_TIME_FIELD_DESC);
      oprot.writeI64(this.expiredTime);
      oprot.writeFieldEnd();
    }
    if (this.columnPrivileges != null) {
      if (isSetColumnPrivileges()) {
        oprot.writeFieldBegin(COLUMN_PRIVILEGES_FIELD_DESC);
        {
          // The map header declares string keys and list values. Each entry is then written as a
          // key followed by a complete nested list.
          oprot.writeMapBegin(new TMap(TType.STRING, TType.LIST, this.columnPrivileges.size()));
          for (Map.Entry<String, List<String>> _iter525 : this.columnPrivileges.entrySet())
          {
            oprot.writeString(_iter525.getKey());
            {
              // A null list stored under a key throws NullPointerException here, partway through
              // the output.
              oprot.writeListBegin(new TList(TType.STRING, _iter525.getValue().size()));
              for (String _iter526 : _iter525.getValue())
              {
                oprot.writeString(_iter526);
              }
              oprot.writeListEnd();
            }
          }
          oprot.writeMapEnd();
        }
        oprot.writeFieldEnd();
      }
    }
    if (this.columnGrantInfos != null) {
      if (isSetColumnGrantInfos()) {
        oprot.writeFieldBegin(COLUMN_GRANT_INFOS_FIELD_DESC);
        {
          oprot.writeMapBegin(new TMap(TType.STRING, TType.STRUCT, this.columnGrantInfos.size()));
          for (Map.Entry<String, OdpsColumnGrantInfo> _iter527 : this.columnGrantInfos.entrySet())
          {
            oprot.writeString(_iter527.getKey());
            // Each value writes itself as a nested struct; a null value throws
            // NullPointerException at this call.
            _iter527.getValue().write(oprot);
          }
          oprot.writeMapEnd();
        }
        oprot.writeFieldEnd();
      }
    }
    // Without this STOP marker, read would keep consuming bytes beyond the struct.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    // allowedPrivileges is always printed, as null when unset. The other fields appear only when
    // set, so an unset label never shows as 0.
    StringBuilder sb = new StringBuilder("SharedPrivBound(");
    boolean first = true;

    sb.append("allowedPrivileges:");
    if (this.allowedPrivileges == null) {
      sb.append("null");
    } else {
      sb.append(this.allowedPrivileges);
    }
    // Set unconditionally because allowedPrivileges has always been printed by this point, so
    // every later field gets a ", " prefix.
    first = false;
    if (isSetAllowedLabel()) {
      if (!first) sb.append(", ");
      sb.append("allowedLabel:");
      sb.append(this.allowedLabel);
      first = false;
    }
    if (isSetExpiredTime()) {
      if (!first) sb.append(", ");
      sb.append("expiredTime:");
      sb.append(this.expiredTime);
      first = false;
    }
    if (isSetColumnPrivileges()) {
      if (!first) sb.append(", ");
      sb.append("columnPrivileges:");
      if (this.columnPrivileges == null) {
        sb.append("null");
      } else {
        sb.append(this.columnPrivileges);
      }
      first = false;
    }
    if (isSetColumnGrantInfos()) {
      if (!first) sb.append(", ");
      sb.append("columnGrantInfos:");
      if (this.columnGrantInfos == null) {
        sb.append("null");
      } else {
        sb.append(this.columnGrantInfos);
      }
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * Has no checks, so the calls from read and write never throw here.
   */
  public void validate() throws TException {
    // check for required fields
  }

  /**
   * Java serialization stores the struct as Thrift compact-protocol bytes. A TException is wrapped
   * in IOException to match ObjectOutputStream's contract.
   */
  private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
    try {
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new java.io.IOException(te);
    }
  }

  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
    try {
      // it doesn't seem like you should have to do this, but java serialization is wacky, and doesn't call the default constructor.
      __isset_bit_vector = new BitSet(1);
      // Without the new BitSet, the vector would be null here, and the first setAllowedLabelIsSet
      // call in read would throw NullPointerException. BitSet grows on demand, so an initial size
      // of 1 still holds both bits.
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new java.io.IOException(te);
    }
  }

}
