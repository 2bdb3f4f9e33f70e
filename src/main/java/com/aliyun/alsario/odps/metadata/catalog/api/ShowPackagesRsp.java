/*
 * Defines a two-field Thrift message with the fields createPackage and installedPackage, each a
 * list of string-to-string maps, and lets it be copied, compared, printed and serialized. A field
 * counts as set exactly when its reference is non-null, so setters, unsetters, equals, compareTo,
 * toString and write all decide presence by null checks. read fills the fields from any TProtocol,
 * and write emits only the non-null ones. Java serialization passes through the same read/write
 * pair using TCompactProtocol, so both paths produce one wire format.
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
import org.apache.thrift.transport.TIOStreamTransport;

public class ShowPackagesRsp
  implements TBase<ShowPackagesRsp, ShowPackagesRsp._Fields>, Serializable, Cloneable
{
  private static final TStruct STRUCT_DESC = new TStruct("ShowPackagesRsp");

  /**
   * Type 15 is the Thrift LIST type and id 1 is the wire field id; read and write must use the
   * same id and type as this descriptor.
   */
  private static final TField CREATE_PACKAGE_FIELD_DESC = new TField("createPackage", (byte)15, (short)1);

  private static final TField INSTALLED_PACKAGE_FIELD_DESC = new TField("installedPackage", (byte)15, (short)2);
  /**
   * Null means unset; there is no separate isset flag, so this reference alone carries presence.
   */
  public List<Map<String, String>> createPackage;
  public List<Map<String, String>> installedPackage;
  /**
   * Built once in the static block and registered with FieldMetaData, so generic Thrift code can
   * look up this class's schema: requirement 2 (optional), list of map (type 13) with string (type
   * 11) keys and values.
   */
  public static final Map<_Fields, FieldMetaData> metaDataMap;

  static
  {
    Map tmpMap = new EnumMap(_Fields.class);
    tmpMap.put(_Fields.CREATE_PACKAGE, new FieldMetaData("createPackage", (byte)2, new ListMetaData((byte)15, new MapMetaData((byte)13, new FieldValueMetaData((byte)11), new FieldValueMetaData((byte)11)))));

    tmpMap.put(_Fields.INSTALLED_PACKAGE, new FieldMetaData("installedPackage", (byte)2, new ListMetaData((byte)15, new MapMetaData((byte)13, new FieldValueMetaData((byte)11), new FieldValueMetaData((byte)11)))));

    metaDataMap = Collections.unmodifiableMap(tmpMap);

    FieldMetaData.addStructMetaDataMap(ShowPackagesRsp.class, metaDataMap);
  }

  public ShowPackagesRsp()
  {
  }

  /**
   * Deep-copies the list and every inner map into new ArrayList and HashMap instances, so later
   * edits to either object's collections do not show in the other; the String keys and values are
   * shared, which is harmless because Strings are immutable. Unset fields in other stay null here.
   */
  public ShowPackagesRsp(ShowPackagesRsp other)
  {
    if (other.isSetCreatePackage()) {
      List __this__createPackage = new ArrayList();
      for (Iterator other_element = other.createPackage.iterator(); other_element.hasNext(); ) { Map other_element_element = (Map)other_element.next();

        Map __this__createPackage_copy = new HashMap();
        for (Iterator entryIterator = other_element_element.entrySet().iterator(); entryIterator.hasNext(); ) { Map.Entry other_element_element_element = (Map.Entry)entryIterator.next();

          String other_element_element_element_key = (String)other_element_element_element.getKey();
          String other_element_element_element_value = (String)other_element_element_element.getValue();

          String __this__createPackage_copy_copy_key = other_element_element_element_key;

          String __this__createPackage_copy_copy_value = other_element_element_element_value;

          __this__createPackage_copy.put(__this__createPackage_copy_copy_key, __this__createPackage_copy_copy_value);
        }
        __this__createPackage.add(__this__createPackage_copy);
      }
      this.createPackage = __this__createPackage;
    }
    if (other.isSetInstalledPackage()) {
      List __this__installedPackage = new ArrayList();
      for (Iterator other_element = other.installedPackage.iterator(); other_element.hasNext(); ) { Map other_element_element = (Map)other_element.next();

        Map __this__installedPackage_copy = new HashMap();
        for (Iterator entryIterator = other_element_element.entrySet().iterator(); entryIterator.hasNext(); ) { Map.Entry other_element_element_element = (Map.Entry)entryIterator.next();

          String other_element_element_element_key = (String)other_element_element_element.getKey();
          String other_element_element_element_value = (String)other_element_element_element.getValue();

          String __this__installedPackage_copy_copy_key = other_element_element_element_key;

          String __this__installedPackage_copy_copy_value = other_element_element_element_value;

          __this__installedPackage_copy.put(__this__installedPackage_copy_copy_key, __this__installedPackage_copy_copy_value);
        }
        __this__installedPackage.add(__this__installedPackage_copy);
      }
      this.installedPackage = __this__installedPackage;
    }
  }

  /**
   * Relies on the copy constructor, so the result shares no collection with this object.
   */
  public ShowPackagesRsp deepCopy()
  {
    return new ShowPackagesRsp(this);
  }

  /**
   * Resets both fields to unset; a later write emits an empty struct.
   */
  public void clear()
  {
    this.createPackage = null;
    this.installedPackage = null;
  }

  public int getCreatePackageSize()
  {
    return this.createPackage == null ? 0 : this.createPackage.size();
  }

  /**
   * Returns null rather than an empty iterator when the field is unset, unlike
   * getCreatePackageSize, which reports 0 for the same state.
   */
  public Iterator<Map<String, String>> getCreatePackageIterator()
  {
    return this.createPackage == null ? null : this.createPackage.iterator();
  }

  /**
   * Creates the list on first use, so a call on an unset field also marks it set.
   */
  public void addToCreatePackage(Map<String, String> elem)
  {
    if (this.createPackage == null) {
      this.createPackage = new ArrayList();
    }
    this.createPackage.add(elem);
  }

  public List<Map<String, String>> getCreatePackage()
  {
    return this.createPackage;
  }

  public ShowPackagesRsp setCreatePackage(List<Map<String, String>> createPackage) {
    this.createPackage = createPackage;
    return this;
  }

  public void unsetCreatePackage() {
    this.createPackage = null;
  }

  public boolean isSetCreatePackage()
  {
    return this.createPackage != null;
  }

  /**
   * Passing true changes nothing, because presence comes from nullness; only false has an effect,
   * clearing the list.
   */
  public void setCreatePackageIsSet(boolean value) {
    if (!value)
      this.createPackage = null;
  }

  public int getInstalledPackageSize()
  {
    return this.installedPackage == null ? 0 : this.installedPackage.size();
  }

  public Iterator<Map<String, String>> getInstalledPackageIterator()
  {
    return this.installedPackage == null ? null : this.installedPackage.iterator();
  }

  /**
   * Lazily creates the list on first add, marking the field set as a side effect.
   */
  public void addToInstalledPackage(Map<String, String> elem)
  {
    if (this.installedPackage == null) {
      this.installedPackage = new ArrayList();
    }
    this.installedPackage.add(elem);
  }

  public List<Map<String, String>> getInstalledPackage()
  {
    return this.installedPackage;
  }

  public ShowPackagesRsp setInstalledPackage(List<Map<String, String>> installedPackage) {
    this.installedPackage = installedPackage;
    return this;
  }

  public void unsetInstalledPackage() {
    this.installedPackage = null;
  }

  public boolean isSetInstalledPackage()
  {
    return this.installedPackage != null;
  }

  /**
   * As with createPackage, only false does anything; true cannot mark a null field set.
   */
  public void setInstalledPackageIsSet(boolean value) {
    if (!value)
      this.installedPackage = null;
  }

  /**
   * A null value unsets the field instead of storing null; a non-null value must be a List, or the
   * cast throws ClassCastException.
   */
  public void setFieldValue(_Fields field, Object value)
  {
    switch (field) {
    case CREATE_PACKAGE:
      if (value == null)
        unsetCreatePackage();
      else {
        setCreatePackage((List)value);
      }

      break;
    case INSTALLED_PACKAGE:
      if (value == null)
        unsetInstalledPackage();
      else
        setInstalledPackage((List)value);
      break;
    }
  }

  /**
   * The throw after the switch runs only if a constant has no case here, so adding a field to
   * _Fields requires adding a case.
   */
  public Object getFieldValue(_Fields field)
  {
    switch (field) {
    case CREATE_PACKAGE:
      return getCreatePackage();
    case INSTALLED_PACKAGE:
      return getInstalledPackage();
    }

    throw new IllegalStateException();
  }

  /**
   * Rejects a null field explicitly before the switch, which would otherwise throw
   * NullPointerException on the enum.
   */
  public boolean isSet(_Fields field)
  {
    if (field == null) {
      throw new IllegalArgumentException();
    }
    switch (field) {
    case CREATE_PACKAGE:
      return isSetCreatePackage();
    case INSTALLED_PACKAGE:
      return isSetInstalledPackage();
    }

    throw new IllegalStateException();
  }

  public boolean equals(Object that)
  {
    if (that == null) {
      return false;
    }
    if ((that instanceof ShowPackagesRsp))
      return equals((ShowPackagesRsp)that);
    return false;
  }

  /**
   * Fields compare by presence first, then by List.equals: two unset fields match, but an unset
   * field never equals a set empty list, because presence differs. Example: createPackage null
   * here and [] in that makes the method return false.
   */
  public boolean equals(ShowPackagesRsp that) {
    if (that == null) {
      return false;
    }
    boolean this_present_createPackage = true && isSetCreatePackage();
    boolean that_present_createPackage = true && that.isSetCreatePackage();
    if ((this_present_createPackage) || (that_present_createPackage)) {
      if ((!this_present_createPackage) || (!that_present_createPackage)) {
        return false;
      }
      if (!this.createPackage.equals(that.createPackage)) {
        return false;
      }
    }

    boolean this_present_installedPackage = true && isSetInstalledPackage();
    boolean that_present_installedPackage = true && that.isSetInstalledPackage();
    if ((this_present_installedPackage) || (that_present_installedPackage)) {
      if ((!this_present_installedPackage) || (!that_present_installedPackage)) {
        return false;
      }
      if (!this.installedPackage.equals(that.installedPackage)) {
        return false;
      }
    }

    return true;
  }

  /**
   * Every instance returns the same hash, so equal objects always agree on hashCode.
   */
  public int hashCode()
  {
    return 0;
  }

  /**
   * Objects of different runtime classes are ordered by class name; otherwise each field compares
   * presence first, with unset before set because false sorts before true, then values via
   * TBaseHelper. Example: createPackage unset here and set in other gives -1 without looking at
   * installedPackage.
   */
  public int compareTo(ShowPackagesRsp other) {
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    ShowPackagesRsp typedOther = other;

    lastComparison = Boolean.valueOf(isSetCreatePackage()).compareTo(Boolean.valueOf(typedOther.isSetCreatePackage()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetCreatePackage()) {
      lastComparison = TBaseHelper.compareTo(this.createPackage, typedOther.createPackage);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetInstalledPackage()).compareTo(Boolean.valueOf(typedOther.isSetInstalledPackage()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetInstalledPackage()) {
      lastComparison = TBaseHelper.compareTo(this.installedPackage, typedOther.installedPackage);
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
   * Reads fields until the STOP marker, type 0; ids 1 and 2 are decoded only when their wire type
   * is LIST, and anything else, including unknown ids, is skipped so newer peers' extra fields do
   * not break decoding. A repeated id replaces the list read earlier.
   */
  public void read(TProtocol iprot) throws TException {
    iprot.readStructBegin();
    while (true) {
      TField schemeField = iprot.readFieldBegin();
      if (schemeField.type == 0) {
        break;
      }
      switch (schemeField.id)
      {
      case 1:
        // Builds a fresh list sized from the wire count, replacing any earlier value rather than
        // appending to it.
        if (schemeField.type == 15) {
          TList _list3 = iprot.readListBegin();
          this.createPackage = new ArrayList(_list3.size);
          for (int _i5 = 0; _i5 < _list3.size; _i5++)
          {
            TMap _map7 = iprot.readMapBegin();
            // Pre-sizes each HashMap to twice the entry count so a map of n pairs fits without
            // rehashing under the default load factor.
            Map _val6 = new HashMap(2 * _map7.size);
            for (int _i10 = 0; _i10 < _map7.size; _i10++)
            {
              String _key8 = iprot.readString();
              String _val9 = iprot.readString();
              _val6.put(_key8, _val9);
            }
            iprot.readMapEnd();
            this.createPackage.add(_val6);
          }
          iprot.readListEnd();
        } else {
          // A field 1 sent with a different wire type is skipped, leaving createPackage as it was
          // before the read.
          TProtocolUtil.skip(iprot, schemeField.type);
        }break;
      case 2:
        if (schemeField.type == 15) {
          TList _list11 = iprot.readListBegin();
          this.installedPackage = new ArrayList(_list11.size);
          for (int _i13 = 0; _i13 < _list11.size; _i13++)
          {
            TMap _map15 = iprot.readMapBegin();
            Map _val14 = new HashMap(2 * _map15.size);
            for (int _i18 = 0; _i18 < _map15.size; _i18++)
            {
              String _key16 = iprot.readString();
              String _val17 = iprot.readString();
              _val14.put(_key16, _val17);
            }
            iprot.readMapEnd();
            this.installedPackage.add(_val14);
          }
          iprot.readListEnd();
        } else {
          TProtocolUtil.skip(iprot, schemeField.type);
        }break;
      default:
        TProtocolUtil.skip(iprot, schemeField.type);
      }

      iprot.readFieldEnd();
    }
    iprot.readStructEnd();

    // validate is empty, so no field is required and an empty struct decodes to an object with
    // both fields unset.
    validate();
  }

  /**
   * Writes only the set fields, each as a list of maps with element type 13 (map) and string keys
   * and values, then a field stop; unset fields are simply absent from the output.
   */
  public void write(TProtocol oprot) throws TException {
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    if ((this.createPackage != null) && 
      (isSetCreatePackage())) {
      oprot.writeFieldBegin(CREATE_PACKAGE_FIELD_DESC);
      // The element type written here must agree with what read expects; read decodes each element
      // with readMapBegin.
      oprot.writeListBegin(new TList((byte)13, this.createPackage.size()));
      for (Map<String, String> _iter29 : this.createPackage) {
        oprot.writeMapBegin(new TMap((byte)11, (byte)11, _iter29.size()));
        // Entries are written in the map's own iteration order, so the byte order of a HashMap's
        // pairs is not stable between runs.
        for (Map.Entry _iter30 : _iter29.entrySet()) {
          oprot.writeString((String)_iter30.getKey());
          oprot.writeString((String)_iter30.getValue());
        }
        oprot.writeMapEnd();
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }

    if ((this.installedPackage != null) && 
      (isSetInstalledPackage())) {
      oprot.writeFieldBegin(INSTALLED_PACKAGE_FIELD_DESC);
      oprot.writeListBegin(new TList((byte)13, this.installedPackage.size()));
      for (Map<String, String> _iter32 : this.installedPackage) {
        oprot.writeMapBegin(new TMap((byte)11, (byte)11, _iter32.size()));
        for (Map.Entry _iter33 : _iter32.entrySet()) {
          oprot.writeString((String)_iter33.getKey());
          oprot.writeString((String)_iter33.getValue());
        }
        oprot.writeMapEnd();
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }

    // The STOP marker ends the struct for a reader; without it read's loop would keep consuming
    // fields.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  /**
   * Omits unset fields entirely and inserts ", " only between fields that are printed, e.g.
   * ShowPackagesRsp(installedPackage:[{a=b}]) when createPackage is null.
   */
  public String toString() {
    StringBuilder sb = new StringBuilder("ShowPackagesRsp(");
    boolean first = true;
    if (isSetCreatePackage()) {
      sb.append("createPackage:");
      if (this.createPackage == null)
        sb.append("null");
      else {
        sb.append(this.createPackage);
      }
      first = false;
    }
    if (isSetInstalledPackage()) {
      if (!first) sb.append(", ");
      sb.append("installedPackage:");
      if (this.installedPackage == null)
        sb.append("null");
      else {
        sb.append(this.installedPackage);
      }
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  public void validate()
    throws TException
  {
  }

  /**
   * Java serialization writes the Thrift compact encoding straight to the object stream, wrapping
   * TException in IOException as the serialization contract requires.
   */
  private void writeObject(ObjectOutputStream out)
    throws IOException
  {
    try
    {
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  /**
   * Mirrors writeObject: the fields are rebuilt through read, so a stream must hold the compact
   * encoding produced there.
   */
  private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
  {
    try {
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  /**
   * Maps wire ids and field names to constants; fieldForId and generic Thrift code use it to look
   * up fields.
   */
  public static enum _Fields
    implements TFieldIdEnum
  {
    CREATE_PACKAGE((short)1, "createPackage"), 

    INSTALLED_PACKAGE((short)2, "installedPackage");

    /**
     * Filled by the static block at the end of the enum, which runs after all constants exist, so
     * findByName sees both.
     */
    private static final Map<String, _Fields> byName = new HashMap();
    private final short _thriftId;
    private final String _fieldName;

    /**
     * Returns null for an unknown id, which lets callers skip fields they do not know;
     * findByThriftIdOrThrow turns that into an IllegalArgumentException.
     */
    public static _Fields findByThriftId(int fieldId) {
      switch (fieldId) {
      case 1:
        return CREATE_PACKAGE;
      case 2:
        return INSTALLED_PACKAGE;
      }
      return null;
    }

    public static _Fields findByThriftIdOrThrow(int fieldId)
    {
      _Fields fields = findByThriftId(fieldId);
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    /**
     * Returns null when the name matches no field; lookup is by the wire field name, e.g.
     * "createPackage", not the constant name.
     */
    public static _Fields findByName(String name)
    {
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

    static
    {
      for (_Fields field : EnumSet.allOf(_Fields.class))
        byName.put(field.getFieldName(), field);
    }
  }
}
