/*
 * Carries a response record of four string-based collections and converts it to and from any
 * Thrift protocol. Each field counts as set exactly when its reference is non-null, so the
 * setters, unsetters, isSet checks, equals, compareTo and write all key off null. The nested
 * _Fields enum ties each field to its wire id 1 to 4, and the static metadata map records each
 * field's nested key, value and element types. read fills fields from a protocol stream and write
 * emits the non-null ones in id order. Java serialization goes through the same two methods over
 * the compact protocol.
 */
package com.aliyun.alsario.odps.metadata.catalog.api;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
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
 * Fields are public and mutable, and there are no separate set flags, so assigning null to a field
 * directly is the same as unsetting it.
 */
public class DescPackageRsp implements TBase<DescPackageRsp, DescPackageRsp._Fields>, Serializable, Cloneable   {
  /**
   * Struct name passed to writeStructBegin; read ignores the name returned by readStructBegin, so
   * no name check happens on input.
   */
  private static final TStruct STRUCT_DESC = new TStruct("DescPackageRsp");

  /**
   * Wire descriptors pairing each field name with its type tag and id; write passes these to
   * writeFieldBegin, and the ids must stay in step with the cases in read and in
   * _Fields.findByThriftId.
   */
  private static final TField PACKAGE_INFO_FIELD_DESC = new TField("packageInfo", TType.MAP, (short)1);
  private static final TField RESOURCE_INFO_FIELD_DESC = new TField("resourceInfo", TType.MAP, (short)2);
  private static final TField ALLOWED_PROJECT_LIST_FIELD_DESC = new TField("allowedProjectList", TType.LIST, (short)3);
  private static final TField RESOURCE_COLUMNS_FIELD_DESC = new TField("resourceColumns", TType.MAP, (short)4);

  /**
   * Ids 1 to 4 in this order. resourceInfo and resourceColumns share one shape, a string key to a
   * list of strings, while allowedProjectList is a list of flat string maps; null in any of them
   * means unset.
   */
  public Map<String,String> packageInfo;
  public Map<String,List<String>> resourceInfo;
  public List<Map<String,String>> allowedProjectList;
  public Map<String,List<String>> resourceColumns;

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    PACKAGE_INFO((short)1, "packageInfo"),
    RESOURCE_INFO((short)2, "resourceInfo"),
    ALLOWED_PROJECT_LIST((short)3, "allowedProjectList"),
    RESOURCE_COLUMNS((short)4, "resourceColumns");

    /**
     * Name-to-constant lookup filled once by the static block below from every constant, so
     * findByName matches only the exact field names, such as allowedProjectList, and is
     * case-sensitive.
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
      // Example: id 3 returns ALLOWED_PROJECT_LIST, while 0, 5 or any negative id falls to default
      // and yields null; read uses its own switch on the same ids rather than this method.
      switch(fieldId) {
        case 1: // PACKAGE_INFO
          return PACKAGE_INFO;
        case 2: // RESOURCE_INFO
          return RESOURCE_INFO;
        case 3: // ALLOWED_PROJECT_LIST
          return ALLOWED_PROJECT_LIST;
        case 4: // RESOURCE_COLUMNS
          return RESOURCE_COLUMNS;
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
      // Turns the null from findByThriftId into an exception, so callers get either a non-null
      // constant or a failure.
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

  /**
   * Wrapped unmodifiable so callers cannot alter it; the double-brace initializer is an anonymous
   * EnumMap subclass whose entries are put before wrapping. DEFAULT marks packageInfo and
   * resourceInfo and OPTIONAL the other two, matching how toString always prints the first two and
   * prints the last two only when set.
   */
  public static final Map<_Fields, FieldMetaData> metaDataMap = Collections.unmodifiableMap(new EnumMap<_Fields, FieldMetaData>(_Fields.class) {{
    put(_Fields.PACKAGE_INFO, new FieldMetaData("packageInfo", TFieldRequirementType.DEFAULT, 
        new MapMetaData(TType.MAP, 
            new FieldValueMetaData(TType.STRING), 
            new FieldValueMetaData(TType.STRING))));
    put(_Fields.RESOURCE_INFO, new FieldMetaData("resourceInfo", TFieldRequirementType.DEFAULT, 
        new MapMetaData(TType.MAP, 
            new FieldValueMetaData(TType.STRING), 
            new ListMetaData(TType.LIST, 
                new FieldValueMetaData(TType.STRING)))));
    put(_Fields.ALLOWED_PROJECT_LIST, new FieldMetaData("allowedProjectList", TFieldRequirementType.OPTIONAL, 
        new ListMetaData(TType.LIST, 
            new MapMetaData(TType.MAP, 
                new FieldValueMetaData(TType.STRING), 
                new FieldValueMetaData(TType.STRING)))));
    put(_Fields.RESOURCE_COLUMNS, new FieldMetaData("resourceColumns", TFieldRequirementType.OPTIONAL, 
        new MapMetaData(TType.MAP, 
            new FieldValueMetaData(TType.STRING), 
            new ListMetaData(TType.LIST, 
                new FieldValueMetaData(TType.STRING)))));
  }});

  static {
    // Registers the map with Thrift's global metadata registry under this class object when the
    // class initializes, so lookups by class can find the field types.
    FieldMetaData.addStructMetaDataMap(DescPackageRsp.class, metaDataMap);
  }

  public DescPackageRsp() {
  }

  /**
   * Leaves allowedProjectList and resourceColumns null, that is unset; the maps passed in are
   * stored by reference, not copied.
   */
  public DescPackageRsp(
    Map<String,String> packageInfo,
    Map<String,List<String>> resourceInfo)
  {
    this();
    this.packageInfo = packageInfo;
    this.resourceInfo = resourceInfo;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public DescPackageRsp(DescPackageRsp other) {
    // Each collection is rebuilt as a fresh HashMap or ArrayList, so changes to the copy's
    // containers never reach other; String keys and values are shared, which is harmless because
    // strings are immutable. Fields unset in other stay null here, and since the maps are rebuilt,
    // iteration order in the copy need not match other's.
    if (other.isSetPackageInfo()) {
      Map<String,String> __this__packageInfo = new HashMap<String,String>();
      for (Map.Entry<String, String> other_element : other.packageInfo.entrySet()) {

        String other_element_key = other_element.getKey();
        String other_element_value = other_element.getValue();

        String __this__packageInfo_copy_key = other_element_key;

        String __this__packageInfo_copy_value = other_element_value;

        __this__packageInfo.put(__this__packageInfo_copy_key, __this__packageInfo_copy_value);
      }
      this.packageInfo = __this__packageInfo;
    }
    if (other.isSetResourceInfo()) {
      Map<String,List<String>> __this__resourceInfo = new HashMap<String,List<String>>();
      for (Map.Entry<String, List<String>> other_element : other.resourceInfo.entrySet()) {

        String other_element_key = other_element.getKey();
        List<String> other_element_value = other_element.getValue();

        String __this__resourceInfo_copy_key = other_element_key;

        // The inner list is copied element by element so the two structs do not share the list a
        // key maps to.
        List<String> __this__resourceInfo_copy_value = new ArrayList<String>();
        for (String other_element_value_element : other_element_value) {
          __this__resourceInfo_copy_value.add(other_element_value_element);
        }

        __this__resourceInfo.put(__this__resourceInfo_copy_key, __this__resourceInfo_copy_value);
      }
      this.resourceInfo = __this__resourceInfo;
    }
    if (other.isSetAllowedProjectList()) {
      List<Map<String,String>> __this__allowedProjectList = new ArrayList<Map<String,String>>();
      for (Map<String, String> other_element : other.allowedProjectList) {

        // Each map inside the list gets its own new HashMap, making this copy two levels deep.
        Map<String,String> __this__allowedProjectList_copy = new HashMap<String,String>();
        for (Map.Entry<String, String> other_element_element : other_element.entrySet()) {

          String other_element_element_key = other_element_element.getKey();
          String other_element_element_value = other_element_element.getValue();

          String __this__allowedProjectList_copy_copy_key = other_element_element_key;

          String __this__allowedProjectList_copy_copy_value = other_element_element_value;

          __this__allowedProjectList_copy.put(__this__allowedProjectList_copy_copy_key, __this__allowedProjectList_copy_copy_value);
        }

        __this__allowedProjectList.add(__this__allowedProjectList_copy);
      }
      this.allowedProjectList = __this__allowedProjectList;
    }
    if (other.isSetResourceColumns()) {
      Map<String,List<String>> __this__resourceColumns = new HashMap<String,List<String>>();
      for (Map.Entry<String, List<String>> other_element : other.resourceColumns.entrySet()) {

        String other_element_key = other_element.getKey();
        List<String> other_element_value = other_element.getValue();

        String __this__resourceColumns_copy_key = other_element_key;

        List<String> __this__resourceColumns_copy_value = new ArrayList<String>();
        for (String other_element_value_element : other_element_value) {
          __this__resourceColumns_copy_value.add(other_element_value_element);
        }

        __this__resourceColumns.put(__this__resourceColumns_copy_key, __this__resourceColumns_copy_value);
      }
      this.resourceColumns = __this__resourceColumns;
    }
  }

  /**
   * Same as the copy constructor: the result shares no container with this struct.
   */
  public DescPackageRsp deepCopy() {
    return new DescPackageRsp(this);
  }

  @Override
  public void clear() {
    // After this every isSet check returns false, and write emits only the struct framing and the
    // stop marker.
    this.packageInfo = null;
    this.resourceInfo = null;
    this.allowedProjectList = null;
    this.resourceColumns = null;
  }

  public int getPackageInfoSize() {
    return (this.packageInfo == null) ? 0 : this.packageInfo.size();
  }

  /**
   * Creates the map on first use, so calling this on an unset field makes it set; a repeated key
   * replaces its earlier value, as HashMap.put does.
   */
  public void putToPackageInfo(String key, String val) {
    if (this.packageInfo == null) {
      this.packageInfo = new HashMap<String,String>();
    }
    this.packageInfo.put(key, val);
  }

  public Map<String,String> getPackageInfo() {
    return this.packageInfo;
  }

  /**
   * Stores the caller's map by reference and returns this so setters can be chained; passing null
   * has the same effect as unsetPackageInfo.
   */
  public DescPackageRsp setPackageInfo(Map<String,String> packageInfo) {
    this.packageInfo = packageInfo;
    return this;
  }

  public void unsetPackageInfo() {
    this.packageInfo = null;
  }

  /** Returns true if field packageInfo is set (has been assigned a value) and false otherwise */
  public boolean isSetPackageInfo() {
    return this.packageInfo != null;
  }

  /**
   * Only false has an effect: set-ness comes from the field being non-null, so true cannot make a
   * null field set and is ignored.
   */
  public void setPackageInfoIsSet(boolean value) {
    if (!value) {
      this.packageInfo = null;
    }
  }

  public int getResourceInfoSize() {
    return (this.resourceInfo == null) ? 0 : this.resourceInfo.size();
  }

  /**
   * Creates the map on first use; the list given is stored as is, so later changes to it show
   * through this struct.
   */
  public void putToResourceInfo(String key, List<String> val) {
    if (this.resourceInfo == null) {
      this.resourceInfo = new HashMap<String,List<String>>();
    }
    this.resourceInfo.put(key, val);
  }

  public Map<String,List<String>> getResourceInfo() {
    return this.resourceInfo;
  }

  public DescPackageRsp setResourceInfo(Map<String,List<String>> resourceInfo) {
    this.resourceInfo = resourceInfo;
    return this;
  }

  public void unsetResourceInfo() {
    this.resourceInfo = null;
  }

  /** Returns true if field resourceInfo is set (has been assigned a value) and false otherwise */
  public boolean isSetResourceInfo() {
    return this.resourceInfo != null;
  }

  public void setResourceInfoIsSet(boolean value) {
    if (!value) {
      this.resourceInfo = null;
    }
  }

  public int getAllowedProjectListSize() {
    return (this.allowedProjectList == null) ? 0 : this.allowedProjectList.size();
  }

  /**
   * Returns null, not an empty iterator, when the field is unset, so callers must check for that
   * first.
   */
  public Iterator<Map<String,String>> getAllowedProjectListIterator() {
    return (this.allowedProjectList == null) ? null : this.allowedProjectList.iterator();
  }

  /**
   * Appends, creating the list on first use; equal maps added twice are both kept, since this is a
   * list.
   */
  public void addToAllowedProjectList(Map<String,String> elem) {
    if (this.allowedProjectList == null) {
      this.allowedProjectList = new ArrayList<Map<String,String>>();
    }
    this.allowedProjectList.add(elem);
  }

  public List<Map<String,String>> getAllowedProjectList() {
    return this.allowedProjectList;
  }

  public DescPackageRsp setAllowedProjectList(List<Map<String,String>> allowedProjectList) {
    this.allowedProjectList = allowedProjectList;
    return this;
  }

  public void unsetAllowedProjectList() {
    this.allowedProjectList = null;
  }

  /** Returns true if field allowedProjectList is set (has been assigned a value) and false otherwise */
  public boolean isSetAllowedProjectList() {
    return this.allowedProjectList != null;
  }

  public void setAllowedProjectListIsSet(boolean value) {
    if (!value) {
      this.allowedProjectList = null;
    }
  }

  public int getResourceColumnsSize() {
    return (this.resourceColumns == null) ? 0 : this.resourceColumns.size();
  }

  /**
   * Creates the map on first use; as with resourceInfo, the list value is stored by reference.
   */
  public void putToResourceColumns(String key, List<String> val) {
    if (this.resourceColumns == null) {
      this.resourceColumns = new HashMap<String,List<String>>();
    }
    this.resourceColumns.put(key, val);
  }

  public Map<String,List<String>> getResourceColumns() {
    return this.resourceColumns;
  }

  public DescPackageRsp setResourceColumns(Map<String,List<String>> resourceColumns) {
    this.resourceColumns = resourceColumns;
    return this;
  }

  public void unsetResourceColumns() {
    this.resourceColumns = null;
  }

  /** Returns true if field resourceColumns is set (has been assigned a value) and false otherwise */
  public boolean isSetResourceColumns() {
    return this.resourceColumns != null;
  }

  public void setResourceColumnsIsSet(boolean value) {
    if (!value) {
      this.resourceColumns = null;
    }
  }

  /**
   * Null for any field unsets it. Otherwise the cast checks only the outer Map or List type, not
   * the element types, so a map with wrong element types is accepted here and fails only where its
   * elements are later used, for example in write.
   */
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case PACKAGE_INFO:
      if (value == null) {
        unsetPackageInfo();
      } else {
        setPackageInfo((Map<String,String>)value);
      }
      break;

    case RESOURCE_INFO:
      if (value == null) {
        unsetResourceInfo();
      } else {
        setResourceInfo((Map<String,List<String>>)value);
      }
      break;

    case ALLOWED_PROJECT_LIST:
      if (value == null) {
        unsetAllowedProjectList();
      } else {
        setAllowedProjectList((List<Map<String,String>>)value);
      }
      break;

    case RESOURCE_COLUMNS:
      if (value == null) {
        unsetResourceColumns();
      } else {
        setResourceColumns((Map<String,List<String>>)value);
      }
      break;

    }
  }

  /**
   * Returns the live field reference, possibly null; a null field argument throws
   * NullPointerException from the switch itself, before the final throw is reached.
   */
  public Object getFieldValue(_Fields field) {
    switch (field) {
    case PACKAGE_INFO:
      return getPackageInfo();

    case RESOURCE_INFO:
      return getResourceInfo();

    case ALLOWED_PROJECT_LIST:
      return getAllowedProjectList();

    case RESOURCE_COLUMNS:
      return getResourceColumns();

    }
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // Rejects null explicitly, unlike getFieldValue and setFieldValue, which fail in the switch
    // instead.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case PACKAGE_INFO:
      return isSetPackageInfo();
    case RESOURCE_INFO:
      return isSetResourceInfo();
    case ALLOWED_PROJECT_LIST:
      return isSetAllowedProjectList();
    case RESOURCE_COLUMNS:
      return isSetResourceColumns();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof DescPackageRsp)
      return this.equals((DescPackageRsp)that);
    return false;
  }

  /**
   * Compares field by field in id order: a field unset on one side and set on the other makes them
   * unequal. Example: both with packageInfo {} are equal on that field, but {} against null
   * returns false. Set fields compare with the collections' own equals, so map entry order does
   * not matter but list order does.
   */
  public boolean equals(DescPackageRsp that) {
    if (that == null)
      return false;

    boolean this_present_packageInfo = true && this.isSetPackageInfo();
    boolean that_present_packageInfo = true && that.isSetPackageInfo();
    if (this_present_packageInfo || that_present_packageInfo) {
      if (!(this_present_packageInfo && that_present_packageInfo))
        return false;
      if (!this.packageInfo.equals(that.packageInfo))
        return false;
    }

    boolean this_present_resourceInfo = true && this.isSetResourceInfo();
    boolean that_present_resourceInfo = true && that.isSetResourceInfo();
    if (this_present_resourceInfo || that_present_resourceInfo) {
      if (!(this_present_resourceInfo && that_present_resourceInfo))
        return false;
      if (!this.resourceInfo.equals(that.resourceInfo))
        return false;
    }

    boolean this_present_allowedProjectList = true && this.isSetAllowedProjectList();
    boolean that_present_allowedProjectList = true && that.isSetAllowedProjectList();
    if (this_present_allowedProjectList || that_present_allowedProjectList) {
      if (!(this_present_allowedProjectList && that_present_allowedProjectList))
        return false;
      if (!this.allowedProjectList.equals(that.allowedProjectList))
        return false;
    }

    boolean this_present_resourceColumns = true && this.isSetResourceColumns();
    boolean that_present_resourceColumns = true && that.isSetResourceColumns();
    if (this_present_resourceColumns || that_present_resourceColumns) {
      if (!(this_present_resourceColumns && that_present_resourceColumns))
        return false;
      if (!this.resourceColumns.equals(that.resourceColumns))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  /**
   * Orders by each field in id order, first by whether it is set, then by content, and the first
   * nonzero result decides. Because Boolean false sorts before true, a struct missing a field
   * orders before one that has it: with packageInfo null here and set in other, the first
   * comparison is negative and returns at once. Set fields compare through TBaseHelper.compareTo.
   */
  public int compareTo(DescPackageRsp other) {
    // When other is a different class, such as a subclass, the two are ordered by class name
    // instead of by fields.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    DescPackageRsp typedOther = (DescPackageRsp)other;

    lastComparison = Boolean.valueOf(isSetPackageInfo()).compareTo(typedOther.isSetPackageInfo());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetPackageInfo()) {
      lastComparison = TBaseHelper.compareTo(this.packageInfo, typedOther.packageInfo);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetResourceInfo()).compareTo(typedOther.isSetResourceInfo());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetResourceInfo()) {
      lastComparison = TBaseHelper.compareTo(this.resourceInfo, typedOther.resourceInfo);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetAllowedProjectList()).compareTo(typedOther.isSetAllowedProjectList());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetAllowedProjectList()) {
      lastComparison = TBaseHelper.compareTo(this.allowedProjectList, typedOther.allowedProjectList);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetResourceColumns()).compareTo(typedOther.isSetResourceColumns());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetResourceColumns()) {
      lastComparison = TBaseHelper.compareTo(this.resourceColumns, typedOther.resourceColumns);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  /**
   * Delegates to the enum lookup, so an unknown id gives null.
   */
  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  /**
   * Reads field headers until the STOP marker, dispatching on the wire id. A known id arriving
   * with an unexpected type, or an unknown id, is skipped with TProtocolUtil.skip, so streams with
   * extra fields can still be read. Fields absent from the stream keep whatever value this object
   * already had, because nothing is cleared first; validate runs only after the whole struct is
   * consumed.
   */
  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      // The STOP header carries no id or value, so it is checked before the switch and is the only
      // way out of the loop.
      if (field.type == TType.STOP) { 
        break;
      }
      switch (field.id) {
        case 1: // PACKAGE_INFO
          if (field.type == TType.MAP) {
            {
              TMap _map64 = iprot.readMapBegin();
              // Capacity is twice the announced entry count, for example 10 for 5 entries, which
              // with HashMap's 0.75 load factor holds them without a resize. A key repeated in the
              // stream keeps only its last value.
              this.packageInfo = new HashMap<String,String>(2*_map64.size);
              for (int _i65 = 0; _i65 < _map64.size; ++_i65)
              {
                String _key66;
                String _val67;
                // Key is read before value because write emits them alternately for each entry.
                _key66 = iprot.readString();
                _val67 = iprot.readString();
                this.packageInfo.put(_key66, _val67);
              }
              iprot.readMapEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // RESOURCE_INFO
          if (field.type == TType.MAP) {
            {
              TMap _map68 = iprot.readMapBegin();
              this.resourceInfo = new HashMap<String,List<String>>(2*_map68.size);
              for (int _i69 = 0; _i69 < _map68.size; ++_i69)
              {
                String _key70;
                List<String> _val71;
                _key70 = iprot.readString();
                {
                  // Each map value is itself a list framed by its own begin and end calls, read
                  // fully before the next key.
                  TList _list72 = iprot.readListBegin();
                  _val71 = new ArrayList<String>(_list72.size);
                  for (int _i73 = 0; _i73 < _list72.size; ++_i73)
                  {
                    String _elem74;
                    _elem74 = iprot.readString();
                    _val71.add(_elem74);
                  }
                  iprot.readListEnd();
                }
                this.resourceInfo.put(_key70, _val71);
              }
              iprot.readMapEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // ALLOWED_PROJECT_LIST
          if (field.type == TType.LIST) {
            {
              // Each element of this outer list is a complete map, header, entries and end, read
              // before the next element.
              TList _list75 = iprot.readListBegin();
              this.allowedProjectList = new ArrayList<Map<String,String>>(_list75.size);
              for (int _i76 = 0; _i76 < _list75.size; ++_i76)
              {
                Map<String,String> _elem77;
                {
                  TMap _map78 = iprot.readMapBegin();
                  _elem77 = new HashMap<String,String>(2*_map78.size);
                  for (int _i79 = 0; _i79 < _map78.size; ++_i79)
                  {
                    String _key80;
                    String _val81;
                    _key80 = iprot.readString();
                    _val81 = iprot.readString();
                    _elem77.put(_key80, _val81);
                  }
                  iprot.readMapEnd();
                }
                this.allowedProjectList.add(_elem77);
              }
              iprot.readListEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // RESOURCE_COLUMNS
          if (field.type == TType.MAP) {
            {
              TMap _map82 = iprot.readMapBegin();
              this.resourceColumns = new HashMap<String,List<String>>(2*_map82.size);
              for (int _i83 = 0; _i83 < _map82.size; ++_i83)
              {
                String _key84;
                List<String> _val85;
                _key84 = iprot.readString();
                {
                  TList _list86 = iprot.readListBegin();
                  _val85 = new ArrayList<String>(_list86.size);
                  for (int _i87 = 0; _i87 < _list86.size; ++_i87)
                  {
                    String _elem88;
                    _elem88 = iprot.readString();
                    _val85.add(_elem88);
                  }
                  iprot.readListEnd();
                }
                this.resourceColumns.put(_key84, _val85);
              }
              iprot.readMapEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        // An unknown id is skipped whole, including nested containers, so the loop stays aligned
        // on the next field header.
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      // readFieldEnd closes every field, skipped ones included, keeping begin and end calls
      // paired.
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();

    validate();
  }

  /**
   * Validates first, then writes each non-null field in id order 1 to 4 and closes with a STOP
   * field. Null fields are left out of the stream entirely, which a reader sees as absent rather
   * than empty. Each container's size is written in its header before the entries are iterated, so
   * the collections must not change during the call.
   */
  public void write(TProtocol oprot) throws TException {
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    if (this.packageInfo != null) {
      oprot.writeFieldBegin(PACKAGE_INFO_FIELD_DESC);
      {
        // The header carries key type, value type and count, and the reader uses the count to know
        // how many pairs follow: a two-entry map writes a header with count 2, then key, value,
        // key, value.
        oprot.writeMapBegin(new TMap(TType.STRING, TType.STRING, this.packageInfo.size()));
        for (Map.Entry<String, String> _iter89 : this.packageInfo.entrySet())
        {
          oprot.writeString(_iter89.getKey());
          oprot.writeString(_iter89.getValue());
        }
        oprot.writeMapEnd();
      }
      oprot.writeFieldEnd();
    }
    if (this.resourceInfo != null) {
      oprot.writeFieldBegin(RESOURCE_INFO_FIELD_DESC);
      {
        oprot.writeMapBegin(new TMap(TType.STRING, TType.LIST, this.resourceInfo.size()));
        for (Map.Entry<String, List<String>> _iter90 : this.resourceInfo.entrySet())
        {
          oprot.writeString(_iter90.getKey());
          {
            // Each list value writes its own header with its element count before its strings,
            // matching the nested readListBegin in read.
            oprot.writeListBegin(new TList(TType.STRING, _iter90.getValue().size()));
            for (String _iter91 : _iter90.getValue())
            {
              oprot.writeString(_iter91);
            }
            oprot.writeListEnd();
          }
        }
        oprot.writeMapEnd();
      }
      oprot.writeFieldEnd();
    }
    if (this.allowedProjectList != null) {
      if (isSetAllowedProjectList()) {
        oprot.writeFieldBegin(ALLOWED_PROJECT_LIST_FIELD_DESC);
        {
          // Element type MAP tells the reader each list item is a full map with its own header.
          oprot.writeListBegin(new TList(TType.MAP, this.allowedProjectList.size()));
          for (Map<String, String> _iter92 : this.allowedProjectList)
          {
            {
              oprot.writeMapBegin(new TMap(TType.STRING, TType.STRING, _iter92.size()));
              for (Map.Entry<String, String> _iter93 : _iter92.entrySet())
              {
                oprot.writeString(_iter93.getKey());
                oprot.writeString(_iter93.getValue());
              }
              oprot.writeMapEnd();
            }
          }
          oprot.writeListEnd();
        }
        oprot.writeFieldEnd();
      }
    }
    if (this.resourceColumns != null) {
      if (isSetResourceColumns()) {
        oprot.writeFieldBegin(RESOURCE_COLUMNS_FIELD_DESC);
        {
          oprot.writeMapBegin(new TMap(TType.STRING, TType.LIST, this.resourceColumns.size()));
          for (Map.Entry<String, List<String>> _iter94 : this.resourceColumns.entrySet())
          {
            oprot.writeString(_iter94.getKey());
            {
              oprot.writeListBegin(new TList(TType.STRING, _iter94.getValue().size()));
              for (String _iter95 : _iter94.getValue())
              {
                oprot.writeString(_iter95);
              }
              oprot.writeListEnd();
            }
          }
          oprot.writeMapEnd();
        }
        oprot.writeFieldEnd();
      }
    }
    // The STOP marker is what ends the field loop in read; without it a reader would keep reading
    // past this struct.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    // packageInfo and resourceInfo are always printed, as null when unset, while the last two
    // appear only when set. first is forced to false after the first field, so every later field
    // gets a leading comma and space. Example: packageInfo {a=b} with nothing else set gives
    // DescPackageRsp(packageInfo:{a=b}, resourceInfo:null).
    StringBuilder sb = new StringBuilder("DescPackageRsp(");
    boolean first = true;

    sb.append("packageInfo:");
    if (this.packageInfo == null) {
      sb.append("null");
    } else {
      sb.append(this.packageInfo);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("resourceInfo:");
    if (this.resourceInfo == null) {
      sb.append("null");
    } else {
      sb.append(this.resourceInfo);
    }
    first = false;
    if (isSetAllowedProjectList()) {
      if (!first) sb.append(", ");
      sb.append("allowedProjectList:");
      if (this.allowedProjectList == null) {
        sb.append("null");
      } else {
        sb.append(this.allowedProjectList);
      }
      first = false;
    }
    if (isSetResourceColumns()) {
      if (!first) sb.append(", ");
      sb.append("resourceColumns:");
      if (this.resourceColumns == null) {
        sb.append("null");
      } else {
        sb.append(this.resourceColumns);
      }
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * Called by read after parsing and by write before output; its body has no checks, so any mix of
   * set and unset fields passes.
   */
  public void validate() throws TException {
  }

  /**
   * Java serialization writes the struct as Thrift compact-protocol bytes straight onto the object
   * stream in place of default field serialization; a TException is wrapped in IOException so
   * callers see the stream's exception type.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    try {
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  /**
   * Mirror of writeObject: fields are rebuilt by reading compact-protocol bytes, so both sides
   * must use this same format. No constructor of this class runs during deserialization, so read
   * starts with every field null.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    try {
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

}
