/*
 * Thrift struct with a required category enum and cid string plus six optional nested structs for
 * char, varchar, decimal, array, map and struct details, which it moves to and from any Thrift
 * protocol. Presence of every field is judged only by whether it is null, so the setters, unset
 * methods, equals, compareTo, toString and write all agree on what counts as set. read fills
 * fields from the wire and then calls validate. write calls validate before emitting anything, so
 * a node missing category or cid can be neither read nor written. Java serialization goes through
 * the same read and write using the compact protocol.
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
import org.apache.thrift.TFieldRequirementType;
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
import org.apache.thrift.protocol.TType;
import org.apache.thrift.transport.TIOStreamTransport;

/**
 * Implements TBase so generic Thrift code can read, write, compare and reflect over fields through
 * _Fields. Serializable is met by the private writeObject and readObject below, which replace
 * default field serialization.
 */
public class TypeInfoNode implements TBase<TypeInfoNode, TypeInfoNode._Fields>, Serializable, Cloneable {
  /**
   * Struct name handed to writeStructBegin in write.
   */
  private static final TStruct STRUCT_DESC = new TStruct("TypeInfoNode");

  /**
   * Each descriptor pairs a field name with its wire type and numeric id. The ids must match the
   * _Fields constants and the case labels in read, because read dispatches on the id alone and
   * checks the type before decoding.
   */
  private static final TField CATEGORY_FIELD_DESC = new TField("category", TType.I32, (short)1);
  private static final TField CHAR_TYPE_INFO_FIELD_DESC = new TField("charTypeInfo", TType.STRUCT, (short)2);
  private static final TField VAR_CHAR_TYPE_INFO_FIELD_DESC = new TField("varCharTypeInfo", TType.STRUCT, (short)3);
  private static final TField DECIMAL_TYPE_INFO_FIELD_DESC = new TField("decimalTypeInfo", TType.STRUCT, (short)4);
  private static final TField ARRAY_TYPE_INFO_FIELD_DESC = new TField("arrayTypeInfo", TType.STRUCT, (short)5);
  private static final TField MAP_TYPE_INFO_FIELD_DESC = new TField("mapTypeInfo", TType.STRUCT, (short)6);
  private static final TField STRUCT_TYPE_INFO_FIELD_DESC = new TField("structTypeInfo", TType.STRUCT, (short)7);
  /**
   * cid travels as a Thrift STRING with id 8 and is required along with category.
   */
  private static final TField CID_FIELD_DESC = new TField("cid", TType.STRING, (short)8);

  /**
   * Public fields can be assigned directly. Because presence is judged only by null checks,
   * assigning null is the same as calling the matching unset method.
   */
  public Category category;
  public CharTypeInfo charTypeInfo;
  public VarCharTypeInfo varCharTypeInfo;
  public DecimalTypeInfo decimalTypeInfo;
  public ArrayTypeInfo arrayTypeInfo;
  public MapTypeInfo mapTypeInfo;
  public StructTypeInfo structTypeInfo;
  public String cid;

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    CATEGORY((short)1, "category"),
    CHAR_TYPE_INFO((short)2, "charTypeInfo"),
    VAR_CHAR_TYPE_INFO((short)3, "varCharTypeInfo"),
    DECIMAL_TYPE_INFO((short)4, "decimalTypeInfo"),
    ARRAY_TYPE_INFO((short)5, "arrayTypeInfo"),
    MAP_TYPE_INFO((short)6, "mapTypeInfo"),
    STRUCT_TYPE_INFO((short)7, "structTypeInfo"),
    CID((short)8, "cid");

    /**
     * Name-to-constant index filled once in the static block below from each constant's field
     * name, so findByName costs one hash lookup.
     */
    private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

    static {
      // Runs once at class initialisation, before any lookup can reach byName.
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Maps a wire field id to its constant. Any id outside 1 to 8 yields null, which fieldForId
     * passes on unchanged.
     */
    public static _Fields findByThriftId(int fieldId) {
      switch(fieldId) {
        case 1:
          return CATEGORY;
        case 2:
          return CHAR_TYPE_INFO;
        case 3:
          return VAR_CHAR_TYPE_INFO;
        case 4:
          return DECIMAL_TYPE_INFO;
        case 5:
          return ARRAY_TYPE_INFO;
        case 6:
          return MAP_TYPE_INFO;
        case 7:
          return STRUCT_TYPE_INFO;
        case 8:
          return CID;
        default:
          return null;
      }
    }

    /**
     * Strict variant for callers that cannot handle null. For example, findByThriftIdOrThrow(9)
     * finds nothing and throws IllegalArgumentException with the message "Field 9 doesn't exist!".
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      _Fields fields = findByThriftId(fieldId);
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    /**
     * Keys are the exact field names such as "charTypeInfo", so a name with different case or
     * spelling returns null.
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
   * Per-field requirement and type metadata keyed by _Fields; read-only once the static block
   * finishes.
   */
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    // EnumMap keeps entries in _Fields declaration order, which is also wire-id order.
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    // category and cid are the only REQUIRED entries, matching the two null checks in validate.
    // The six nested structs are OPTIONAL.
    tmpMap.put(_Fields.CATEGORY, new FieldMetaData("category", TFieldRequirementType.REQUIRED, 
        new EnumMetaData(TType.ENUM, Category.class)));
    tmpMap.put(_Fields.CHAR_TYPE_INFO, new FieldMetaData("charTypeInfo", TFieldRequirementType.OPTIONAL, 
        new StructMetaData(TType.STRUCT, CharTypeInfo.class)));
    tmpMap.put(_Fields.VAR_CHAR_TYPE_INFO, new FieldMetaData("varCharTypeInfo", TFieldRequirementType.OPTIONAL, 
        new StructMetaData(TType.STRUCT, VarCharTypeInfo.class)));
    tmpMap.put(_Fields.DECIMAL_TYPE_INFO, new FieldMetaData("decimalTypeInfo", TFieldRequirementType.OPTIONAL, 
        new StructMetaData(TType.STRUCT, DecimalTypeInfo.class)));
    tmpMap.put(_Fields.ARRAY_TYPE_INFO, new FieldMetaData("arrayTypeInfo", TFieldRequirementType.OPTIONAL, 
        new StructMetaData(TType.STRUCT, ArrayTypeInfo.class)));
    tmpMap.put(_Fields.MAP_TYPE_INFO, new FieldMetaData("mapTypeInfo", TFieldRequirementType.OPTIONAL, 
        new StructMetaData(TType.STRUCT, MapTypeInfo.class)));
    tmpMap.put(_Fields.STRUCT_TYPE_INFO, new FieldMetaData("structTypeInfo", TFieldRequirementType.OPTIONAL, 
        new StructMetaData(TType.STRUCT, StructTypeInfo.class)));
    tmpMap.put(_Fields.CID, new FieldMetaData("cid", TFieldRequirementType.REQUIRED, 
        new FieldValueMetaData(TType.STRING)));
    // The unmodifiable wrapper makes the published map reject puts, so metadata cannot change
    // after class initialisation.
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    // Registers the map under this class so Thrift's generic metadata lookup can find it by class.
    FieldMetaData.addStructMetaDataMap(TypeInfoNode.class, metaDataMap);
  }

  /**
   * Leaves every field null, so a fresh instance fails validate until category and cid are set.
   */
  public TypeInfoNode() {
  }

  /**
   * Sets only the two required fields. The optional nested structs stay unset and are left out of
   * write output.
   */
  public TypeInfoNode(
    Category category,
    String cid)
  {
    this();
    this.category = category;
    this.cid = cid;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public TypeInfoNode(TypeInfoNode other) {
    // Each field is copied only when set in other, so the copy has the same presence pattern. The
    // enum and String values are shared by reference, while each set nested struct is rebuilt
    // through its own copy constructor instead of sharing the reference.
    if (other.isSetCategory()) {
      this.category = other.category;
    }
    if (other.isSetCharTypeInfo()) {
      this.charTypeInfo = new CharTypeInfo(other.charTypeInfo);
    }
    if (other.isSetVarCharTypeInfo()) {
      this.varCharTypeInfo = new VarCharTypeInfo(other.varCharTypeInfo);
    }
    if (other.isSetDecimalTypeInfo()) {
      this.decimalTypeInfo = new DecimalTypeInfo(other.decimalTypeInfo);
    }
    if (other.isSetArrayTypeInfo()) {
      this.arrayTypeInfo = new ArrayTypeInfo(other.arrayTypeInfo);
    }
    if (other.isSetMapTypeInfo()) {
      this.mapTypeInfo = new MapTypeInfo(other.mapTypeInfo);
    }
    if (other.isSetStructTypeInfo()) {
      this.structTypeInfo = new StructTypeInfo(other.structTypeInfo);
    }
    if (other.isSetCid()) {
      this.cid = other.cid;
    }
  }

  /**
   * Delegates to the copy constructor and returns a new TypeInfoNode with the same set fields.
   */
  public TypeInfoNode deepCopy() {
    return new TypeInfoNode(this);
  }

  /**
   * Resets all eight fields to null; validate then fails until category and cid are set again.
   */
  @Override
  public void clear() {
    this.category = null;
    this.charTypeInfo = null;
    this.varCharTypeInfo = null;
    this.decimalTypeInfo = null;
    this.arrayTypeInfo = null;
    this.mapTypeInfo = null;
    this.structTypeInfo = null;
    this.cid = null;
  }

  public Category getCategory() {
    return this.category;
  }

  /**
   * Returns this so setters can be chained, e.g. new TypeInfoNode().setCategory(c).setCid(id).
   * Passing null is the same as unsetCategory.
   */
  public TypeInfoNode setCategory(Category category) {
    this.category = category;
    return this;
  }

  public void unsetCategory() {
    this.category = null;
  }

  /** Returns true if field category is set (has been assigned a value) and false otherwise */
  public boolean isSetCategory() {
    // Presence is the null check itself; no member has a separate bit flag.
    return this.category != null;
  }

  /**
   * Only false has an effect, clearing the field. true is ignored because a field becomes set only
   * by being given a non-null value.
   */
  public void setCategoryIsSet(boolean value) {
    if (!value) {
      this.category = null;
    }
  }

  public CharTypeInfo getCharTypeInfo() {
    return this.charTypeInfo;
  }

  /**
   * Stores the caller's reference, not a copy, so later changes made through that reference show
   * up in this node.
   */
  public TypeInfoNode setCharTypeInfo(CharTypeInfo charTypeInfo) {
    this.charTypeInfo = charTypeInfo;
    return this;
  }

  public void unsetCharTypeInfo() {
    this.charTypeInfo = null;
  }

  /** Returns true if field charTypeInfo is set (has been assigned a value) and false otherwise */
  public boolean isSetCharTypeInfo() {
    return this.charTypeInfo != null;
  }

  public void setCharTypeInfoIsSet(boolean value) {
    if (!value) {
      this.charTypeInfo = null;
    }
  }

  public VarCharTypeInfo getVarCharTypeInfo() {
    return this.varCharTypeInfo;
  }

  public TypeInfoNode setVarCharTypeInfo(VarCharTypeInfo varCharTypeInfo) {
    this.varCharTypeInfo = varCharTypeInfo;
    return this;
  }

  public void unsetVarCharTypeInfo() {
    this.varCharTypeInfo = null;
  }

  /** Returns true if field varCharTypeInfo is set (has been assigned a value) and false otherwise */
  public boolean isSetVarCharTypeInfo() {
    return this.varCharTypeInfo != null;
  }

  public void setVarCharTypeInfoIsSet(boolean value) {
    if (!value) {
      this.varCharTypeInfo = null;
    }
  }

  public DecimalTypeInfo getDecimalTypeInfo() {
    return this.decimalTypeInfo;
  }

  public TypeInfoNode setDecimalTypeInfo(DecimalTypeInfo decimalTypeInfo) {
    this.decimalTypeInfo = decimalTypeInfo;
    return this;
  }

  public void unsetDecimalTypeInfo() {
    this.decimalTypeInfo = null;
  }

  /** Returns true if field decimalTypeInfo is set (has been assigned a value) and false otherwise */
  public boolean isSetDecimalTypeInfo() {
    return this.decimalTypeInfo != null;
  }

  public void setDecimalTypeInfoIsSet(boolean value) {
    if (!value) {
      this.decimalTypeInfo = null;
    }
  }

  public ArrayTypeInfo getArrayTypeInfo() {
    return this.arrayTypeInfo;
  }

  public TypeInfoNode setArrayTypeInfo(ArrayTypeInfo arrayTypeInfo) {
    this.arrayTypeInfo = arrayTypeInfo;
    return this;
  }

  public void unsetArrayTypeInfo() {
    this.arrayTypeInfo = null;
  }

  /** Returns true if field arrayTypeInfo is set (has been assigned a value) and false otherwise */
  public boolean isSetArrayTypeInfo() {
    return this.arrayTypeInfo != null;
  }

  public void setArrayTypeInfoIsSet(boolean value) {
    if (!value) {
      this.arrayTypeInfo = null;
    }
  }

  public MapTypeInfo getMapTypeInfo() {
    return this.mapTypeInfo;
  }

  public TypeInfoNode setMapTypeInfo(MapTypeInfo mapTypeInfo) {
    this.mapTypeInfo = mapTypeInfo;
    return this;
  }

  public void unsetMapTypeInfo() {
    this.mapTypeInfo = null;
  }

  /** Returns true if field mapTypeInfo is set (has been assigned a value) and false otherwise */
  public boolean isSetMapTypeInfo() {
    return this.mapTypeInfo != null;
  }

  public void setMapTypeInfoIsSet(boolean value) {
    if (!value) {
      this.mapTypeInfo = null;
    }
  }

  public StructTypeInfo getStructTypeInfo() {
    return this.structTypeInfo;
  }

  public TypeInfoNode setStructTypeInfo(StructTypeInfo structTypeInfo) {
    this.structTypeInfo = structTypeInfo;
    return this;
  }

  public void unsetStructTypeInfo() {
    this.structTypeInfo = null;
  }

  /** Returns true if field structTypeInfo is set (has been assigned a value) and false otherwise */
  public boolean isSetStructTypeInfo() {
    return this.structTypeInfo != null;
  }

  public void setStructTypeInfoIsSet(boolean value) {
    if (!value) {
      this.structTypeInfo = null;
    }
  }

  public String getCid() {
    return this.cid;
  }

  public TypeInfoNode setCid(String cid) {
    this.cid = cid;
    return this;
  }

  public void unsetCid() {
    this.cid = null;
  }

  /** Returns true if field cid is set (has been assigned a value) and false otherwise */
  public boolean isSetCid() {
    return this.cid != null;
  }

  /**
   * As with the other IsSet setters, setCidIsSet(true) leaves a null cid null and therefore still
   * unset.
   */
  public void setCidIsSet(boolean value) {
    if (!value) {
      this.cid = null;
    }
  }

  /**
   * Generic setter used by reflective Thrift code. A null value unsets the field. Any other value
   * is cast to the field's type, so a value of the wrong class raises ClassCastException before
   * the field is touched.
   */
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case CATEGORY:
      if (value == null) {
        unsetCategory();
      } else {
        setCategory((Category)value);
      }
      break;

    case CHAR_TYPE_INFO:
      if (value == null) {
        unsetCharTypeInfo();
      } else {
        setCharTypeInfo((CharTypeInfo)value);
      }
      break;

    case VAR_CHAR_TYPE_INFO:
      if (value == null) {
        unsetVarCharTypeInfo();
      } else {
        setVarCharTypeInfo((VarCharTypeInfo)value);
      }
      break;

    case DECIMAL_TYPE_INFO:
      if (value == null) {
        unsetDecimalTypeInfo();
      } else {
        setDecimalTypeInfo((DecimalTypeInfo)value);
      }
      break;

    case ARRAY_TYPE_INFO:
      if (value == null) {
        unsetArrayTypeInfo();
      } else {
        setArrayTypeInfo((ArrayTypeInfo)value);
      }
      break;

    case MAP_TYPE_INFO:
      if (value == null) {
        unsetMapTypeInfo();
      } else {
        setMapTypeInfo((MapTypeInfo)value);
      }
      break;

    case STRUCT_TYPE_INFO:
      if (value == null) {
        unsetStructTypeInfo();
      } else {
        setStructTypeInfo((StructTypeInfo)value);
      }
      break;

    case CID:
      if (value == null) {
        unsetCid();
      } else {
        setCid((String)value);
      }
      break;

    }
  }

  /**
   * Returns the raw field value, null when unset. A null field makes the switch throw
   * NullPointerException. The trailing IllegalStateException is reached only for a _Fields
   * constant with no case here, and each of the eight constants has one.
   */
  public Object getFieldValue(_Fields field) {
    switch (field) {
    case CATEGORY:
      return getCategory();

    case CHAR_TYPE_INFO:
      return getCharTypeInfo();

    case VAR_CHAR_TYPE_INFO:
      return getVarCharTypeInfo();

    case DECIMAL_TYPE_INFO:
      return getDecimalTypeInfo();

    case ARRAY_TYPE_INFO:
      return getArrayTypeInfo();

    case MAP_TYPE_INFO:
      return getMapTypeInfo();

    case STRUCT_TYPE_INFO:
      return getStructTypeInfo();

    case CID:
      return getCid();

    }
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // Unlike getFieldValue, a null field is rejected explicitly with IllegalArgumentException
    // instead of failing inside the switch.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case CATEGORY:
      return isSetCategory();
    case CHAR_TYPE_INFO:
      return isSetCharTypeInfo();
    case VAR_CHAR_TYPE_INFO:
      return isSetVarCharTypeInfo();
    case DECIMAL_TYPE_INFO:
      return isSetDecimalTypeInfo();
    case ARRAY_TYPE_INFO:
      return isSetArrayTypeInfo();
    case MAP_TYPE_INFO:
      return isSetMapTypeInfo();
    case STRUCT_TYPE_INFO:
      return isSetStructTypeInfo();
    case CID:
      return isSetCid();
    }
    throw new IllegalStateException();
  }

  /**
   * Null and non-TypeInfoNode arguments give false; everything else goes to the typed overload.
   */
  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof TypeInfoNode)
      return this.equals((TypeInfoNode)that);
    return false;
  }

  /**
   * Walks the eight fields in id order. For each field, both unset counts as equal, exactly one
   * set gives false, and both set compares values with equals. Example: a node with charTypeInfo
   * set and one without it differ at the second field, even if category and cid match.
   */
  public boolean equals(TypeInfoNode that) {
    if (that == null)
      return false;

    // The "true &&" prefix does not change the result; each flag is just the isSet call.
    boolean this_present_category = true && this.isSetCategory();
    boolean that_present_category = true && that.isSetCategory();
    if (this_present_category || that_present_category) {
      if (!(this_present_category && that_present_category))
        return false;
      if (!this.category.equals(that.category))
        return false;
    }

    boolean this_present_charTypeInfo = true && this.isSetCharTypeInfo();
    boolean that_present_charTypeInfo = true && that.isSetCharTypeInfo();
    if (this_present_charTypeInfo || that_present_charTypeInfo) {
      if (!(this_present_charTypeInfo && that_present_charTypeInfo))
        return false;
      if (!this.charTypeInfo.equals(that.charTypeInfo))
        return false;
    }

    boolean this_present_varCharTypeInfo = true && this.isSetVarCharTypeInfo();
    boolean that_present_varCharTypeInfo = true && that.isSetVarCharTypeInfo();
    if (this_present_varCharTypeInfo || that_present_varCharTypeInfo) {
      if (!(this_present_varCharTypeInfo && that_present_varCharTypeInfo))
        return false;
      if (!this.varCharTypeInfo.equals(that.varCharTypeInfo))
        return false;
    }

    boolean this_present_decimalTypeInfo = true && this.isSetDecimalTypeInfo();
    boolean that_present_decimalTypeInfo = true && that.isSetDecimalTypeInfo();
    if (this_present_decimalTypeInfo || that_present_decimalTypeInfo) {
      if (!(this_present_decimalTypeInfo && that_present_decimalTypeInfo))
        return false;
      if (!this.decimalTypeInfo.equals(that.decimalTypeInfo))
        return false;
    }

    boolean this_present_arrayTypeInfo = true && this.isSetArrayTypeInfo();
    boolean that_present_arrayTypeInfo = true && that.isSetArrayTypeInfo();
    if (this_present_arrayTypeInfo || that_present_arrayTypeInfo) {
      if (!(this_present_arrayTypeInfo && that_present_arrayTypeInfo))
        return false;
      if (!this.arrayTypeInfo.equals(that.arrayTypeInfo))
        return false;
    }

    boolean this_present_mapTypeInfo = true && this.isSetMapTypeInfo();
    boolean that_present_mapTypeInfo = true && that.isSetMapTypeInfo();
    if (this_present_mapTypeInfo || that_present_mapTypeInfo) {
      if (!(this_present_mapTypeInfo && that_present_mapTypeInfo))
        return false;
      if (!this.mapTypeInfo.equals(that.mapTypeInfo))
        return false;
    }

    boolean this_present_structTypeInfo = true && this.isSetStructTypeInfo();
    boolean that_present_structTypeInfo = true && that.isSetStructTypeInfo();
    if (this_present_structTypeInfo || that_present_structTypeInfo) {
      if (!(this_present_structTypeInfo && that_present_structTypeInfo))
        return false;
      if (!this.structTypeInfo.equals(that.structTypeInfo))
        return false;
    }

    boolean this_present_cid = true && this.isSetCid();
    boolean that_present_cid = true && that.isSetCid();
    if (this_present_cid || that_present_cid) {
      if (!(this_present_cid && that_present_cid))
        return false;
      if (!this.cid.equals(that.cid))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  /**
   * Orders by the same eight fields in id order and stops at the first difference. For each field,
   * presence is compared first: Boolean false sorts before true, so a node missing charTypeInfo
   * sorts before one that has it, whatever its later fields hold. A null other throws
   * NullPointerException at the getClass call.
   */
  public int compareTo(TypeInfoNode other) {
    // Objects of different classes, such as a subclass, are ordered by class name instead of by
    // field contents.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    TypeInfoNode typedOther = (TypeInfoNode)other;

    lastComparison = Boolean.valueOf(isSetCategory()).compareTo(typedOther.isSetCategory());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetCategory()) {
      // Values are compared only after both sides are known to have the field, so no null reaches
      // TBaseHelper.compareTo.
      lastComparison = TBaseHelper.compareTo(this.category, typedOther.category);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetCharTypeInfo()).compareTo(typedOther.isSetCharTypeInfo());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetCharTypeInfo()) {
      lastComparison = TBaseHelper.compareTo(this.charTypeInfo, typedOther.charTypeInfo);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetVarCharTypeInfo()).compareTo(typedOther.isSetVarCharTypeInfo());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetVarCharTypeInfo()) {
      lastComparison = TBaseHelper.compareTo(this.varCharTypeInfo, typedOther.varCharTypeInfo);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetDecimalTypeInfo()).compareTo(typedOther.isSetDecimalTypeInfo());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetDecimalTypeInfo()) {
      lastComparison = TBaseHelper.compareTo(this.decimalTypeInfo, typedOther.decimalTypeInfo);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetArrayTypeInfo()).compareTo(typedOther.isSetArrayTypeInfo());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetArrayTypeInfo()) {
      lastComparison = TBaseHelper.compareTo(this.arrayTypeInfo, typedOther.arrayTypeInfo);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetMapTypeInfo()).compareTo(typedOther.isSetMapTypeInfo());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetMapTypeInfo()) {
      lastComparison = TBaseHelper.compareTo(this.mapTypeInfo, typedOther.mapTypeInfo);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetStructTypeInfo()).compareTo(typedOther.isSetStructTypeInfo());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetStructTypeInfo()) {
      lastComparison = TBaseHelper.compareTo(this.structTypeInfo, typedOther.structTypeInfo);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetCid()).compareTo(typedOther.isSetCid());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetCid()) {
      // cid compares as a String, character by character, so "a10" sorts before "a9" because '1'
      // precedes '9'.
      lastComparison = TBaseHelper.compareTo(this.cid, typedOther.cid);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  /**
   * Delegates to _Fields.findByThriftId, so unknown ids return null instead of throwing.
   */
  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  /**
   * Reads fields until the protocol reports STOP, so field order on the wire does not matter.
   * Fields are assigned onto this instance without clearing it first. A field absent from the
   * input keeps its earlier value, and a field repeated in the input ends with its last value.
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
      // Dispatch uses the numeric id only; the name in the incoming field header is not consulted.
      switch (field.id) {
        case 1: // CATEGORY
          // A known id arriving with an unexpected wire type is skipped rather than rejected, and
          // the field keeps its earlier value.
          if (field.type == TType.I32) {
            // Category.findByValue turns the wire integer into the enum. If it yields null,
            // validate at the end of read throws as if category were absent.
            this.category = Category.findByValue(iprot.readI32());
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // CHAR_TYPE_INFO
          if (field.type == TType.STRUCT) {
            // A fresh nested struct is built for each occurrence. It reads its own fields up to
            // its own STOP marker before control returns to this loop.
            this.charTypeInfo = new CharTypeInfo();
            this.charTypeInfo.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // VAR_CHAR_TYPE_INFO
          if (field.type == TType.STRUCT) {
            this.varCharTypeInfo = new VarCharTypeInfo();
            this.varCharTypeInfo.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // DECIMAL_TYPE_INFO
          if (field.type == TType.STRUCT) {
            this.decimalTypeInfo = new DecimalTypeInfo();
            this.decimalTypeInfo.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5: // ARRAY_TYPE_INFO
          if (field.type == TType.STRUCT) {
            this.arrayTypeInfo = new ArrayTypeInfo();
            this.arrayTypeInfo.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 6: // MAP_TYPE_INFO
          if (field.type == TType.STRUCT) {
            this.mapTypeInfo = new MapTypeInfo();
            this.mapTypeInfo.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 7: // STRUCT_TYPE_INFO
          if (field.type == TType.STRUCT) {
            this.structTypeInfo = new StructTypeInfo();
            this.structTypeInfo.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 8: // CID
          if (field.type == TType.STRING) {
            this.cid = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        // Unknown ids, such as fields sent by a peer with a wider schema, are skipped whole and
        // dropped instead of kept.
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      // readFieldEnd runs after every field, skipped ones included, so the protocol's field
      // framing stays balanced.
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();

    // Runs after the whole struct has been consumed, so the stream is already past this struct's
    // end even when the required-field check throws.
    validate();
  }

  /**
   * validate runs first, so a node missing category or cid throws before anything reaches oprot
   * and the output never holds a partial struct. Fields are written in id order, and an unset
   * field is left out entirely.
   */
  public void write(TProtocol oprot) throws TException {
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    // category and cid are known non-null here because validate has passed, so these two blocks
    // always write.
    if (this.category != null) {
      oprot.writeFieldBegin(CATEGORY_FIELD_DESC);
      oprot.writeI32(this.category.getValue());
      oprot.writeFieldEnd();
    }
    if (this.charTypeInfo != null) {
      if (isSetCharTypeInfo()) {
        oprot.writeFieldBegin(CHAR_TYPE_INFO_FIELD_DESC);
        this.charTypeInfo.write(oprot);
        oprot.writeFieldEnd();
      }
    }
    if (this.varCharTypeInfo != null) {
      if (isSetVarCharTypeInfo()) {
        oprot.writeFieldBegin(VAR_CHAR_TYPE_INFO_FIELD_DESC);
        this.varCharTypeInfo.write(oprot);
        oprot.writeFieldEnd();
      }
    }
    if (this.decimalTypeInfo != null) {
      if (isSetDecimalTypeInfo()) {
        oprot.writeFieldBegin(DECIMAL_TYPE_INFO_FIELD_DESC);
        this.decimalTypeInfo.write(oprot);
        oprot.writeFieldEnd();
      }
    }
    if (this.arrayTypeInfo != null) {
      if (isSetArrayTypeInfo()) {
        oprot.writeFieldBegin(ARRAY_TYPE_INFO_FIELD_DESC);
        this.arrayTypeInfo.write(oprot);
        oprot.writeFieldEnd();
      }
    }
    if (this.mapTypeInfo != null) {
      if (isSetMapTypeInfo()) {
        oprot.writeFieldBegin(MAP_TYPE_INFO_FIELD_DESC);
        this.mapTypeInfo.write(oprot);
        oprot.writeFieldEnd();
      }
    }
    if (this.structTypeInfo != null) {
      if (isSetStructTypeInfo()) {
        oprot.writeFieldBegin(STRUCT_TYPE_INFO_FIELD_DESC);
        this.structTypeInfo.write(oprot);
        oprot.writeFieldEnd();
      }
    }
    if (this.cid != null) {
      oprot.writeFieldBegin(CID_FIELD_DESC);
      oprot.writeString(this.cid);
      oprot.writeFieldEnd();
    }
    // The STOP marker ends the field list; read relies on it to leave its loop.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  /**
   * Prints category and cid always, showing null when absent, and each optional struct only when
   * set. A fresh node prints TypeInfoNode(category:null, cid:null).
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("TypeInfoNode(");
    boolean first = true;

    sb.append("category:");
    if (this.category == null) {
      sb.append("null");
    } else {
      sb.append(this.category);
    }
    // category is printed unconditionally, so first is false from here on and every later entry
    // gets a leading comma.
    first = false;
    if (isSetCharTypeInfo()) {
      if (!first) sb.append(", ");
      sb.append("charTypeInfo:");
      if (this.charTypeInfo == null) {
        sb.append("null");
      } else {
        sb.append(this.charTypeInfo);
      }
      first = false;
    }
    if (isSetVarCharTypeInfo()) {
      if (!first) sb.append(", ");
      sb.append("varCharTypeInfo:");
      if (this.varCharTypeInfo == null) {
        sb.append("null");
      } else {
        sb.append(this.varCharTypeInfo);
      }
      first = false;
    }
    if (isSetDecimalTypeInfo()) {
      if (!first) sb.append(", ");
      sb.append("decimalTypeInfo:");
      if (this.decimalTypeInfo == null) {
        sb.append("null");
      } else {
        sb.append(this.decimalTypeInfo);
      }
      first = false;
    }
    if (isSetArrayTypeInfo()) {
      if (!first) sb.append(", ");
      sb.append("arrayTypeInfo:");
      if (this.arrayTypeInfo == null) {
        sb.append("null");
      } else {
        sb.append(this.arrayTypeInfo);
      }
      first = false;
    }
    if (isSetMapTypeInfo()) {
      if (!first) sb.append(", ");
      sb.append("mapTypeInfo:");
      if (this.mapTypeInfo == null) {
        sb.append("null");
      } else {
        sb.append(this.mapTypeInfo);
      }
      first = false;
    }
    if (isSetStructTypeInfo()) {
      if (!first) sb.append(", ");
      sb.append("structTypeInfo:");
      if (this.structTypeInfo == null) {
        sb.append("null");
      } else {
        sb.append(this.structTypeInfo);
      }
      first = false;
    }
    if (!first) sb.append(", ");
    sb.append("cid:");
    if (this.cid == null) {
      sb.append("null");
    } else {
      sb.append(this.cid);
    }
    first = false;
    sb.append(")");
    return sb.toString();
  }

  /**
   * Checks only category and cid; which nested structs are set is not examined. The message embeds
   * toString, so it shows every field that was present.
   */
  public void validate() throws TException {
    // check for required fields
    if (category == null) {
      throw new TProtocolException("Required field 'category' was not present! Struct: " + toString());
    }
    if (cid == null) {
      throw new TProtocolException("Required field 'cid' was not present! Struct: " + toString());
    }
  }

  /**
   * Java serialization writes the node as a compact-protocol Thrift struct over the object stream,
   * so validate applies and a node missing category or cid cannot be serialized. TException is
   * wrapped in IOException as the stream API requires.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    try {
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  /**
   * Decodes the compact form written by writeObject. No TypeInfoNode constructor runs on this
   * path, so fields start null and read fills them, and validate rejects a stream lacking category
   * or cid.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    try {
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

}
