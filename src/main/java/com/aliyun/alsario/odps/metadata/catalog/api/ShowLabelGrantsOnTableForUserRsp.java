/*
 * Holds a response made of an int userLabel and a list of string-to-string maps, and moves it to
 * and from a Thrift protocol stream. read walks the incoming fields by id until the stop marker,
 * building labelGrants map by map and setting the userLabel bit in a one-bit BitSet. write always
 * emits userLabel, emits labelGrants only when it is non-null, then writes the stop marker. Java
 * serialization goes through the same read and write over the compact protocol. Presence of
 * userLabel is tracked by the bit, while labelGrants counts as present whenever the list is
 * non-null.
 */
package com.aliyun.alsario.odps.metadata.catalog.api;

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

public class ShowLabelGrantsOnTableForUserRsp implements TBase<ShowLabelGrantsOnTableForUserRsp, ShowLabelGrantsOnTableForUserRsp._Fields>, Serializable, Cloneable {
  /**
   * Struct name passed to writeStructBegin when the object is written.
   */
  private static final TStruct STRUCT_DESC = new TStruct("ShowLabelGrantsOnTableForUserRsp");

  /**
   * Type byte 8 is Thrift I32 and 15 is LIST; ids 1 and 2 must match the cases in read and the
   * _Fields constants.
   */
  private static final TField USER_LABEL_FIELD_DESC = new TField("userLabel", (byte)8, (short)1);
  private static final TField LABEL_GRANTS_FIELD_DESC = new TField("labelGrants", (byte)15, (short)2);

  /**
   * Assigning this public field directly does not set the isset bit, so isSetUserLabel stays false
   * unless setUserLabel or setUserLabelIsSet is used.
   */
  public int userLabel;
  /**
   * Each list element is its own map; a null list means the field is unset.
   */
  public List<Map<String, String>> labelGrants;

  public static enum _Fields
    implements TFieldIdEnum
  {
    USER_LABEL((short)1, "userLabel"), 
    LABEL_GRANTS((short)2, "labelGrants");

    /**
     * Filled by the static block below, after all enum constants exist.
     */
    private static final Map<String, _Fields> byName = new HashMap();
    private final short _thriftId;
    private final String _fieldName;

    /**
     * Any id other than 1 or 2 yields null rather than an exception; fieldForId passes this result
     * straight through.
     */
    public static _Fields findByThriftId(int fieldId)
    {
      switch (fieldId) {
      case 1:
        return USER_LABEL;
      case 2:
        return LABEL_GRANTS;
      }
      return null;
    }

    /**
     * Same lookup as findByThriftId, but an unknown id raises IllegalArgumentException instead of
     * returning null.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId)
    {
      _Fields fields = findByThriftId(fieldId);
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    public static _Fields findByName(String name)
    {
      return (_Fields)byName.get(name);
    }

    private _Fields(short thriftId, String fieldName)
    {
      this._thriftId = thriftId;
      this._fieldName = fieldName;
    }

    public short getThriftFieldId()
    {
      return this._thriftId;
    }

    public String getFieldName()
    {
      return this._fieldName;
    }

    static
    {
      for (_Fields field : EnumSet.allOf(_Fields.class))
        byName.put(field.getFieldName(), field);
    }
  }

  /**
   * Index of the userLabel flag in the bit vector; the accessors below use the literal 0, which is
   * the same index.
   */
  private static final int __USERLABEL_ISSET_ID = 0;
  /**
   * One bit is enough because only the primitive field needs explicit presence tracking.
   */
  private BitSet __isset_bit_vector = new BitSet(1);
  public static final Map<_Fields, FieldMetaData> metaDataMap;

  public ShowLabelGrantsOnTableForUserRsp()
  {
  }

  /**
   * Marks the bit as well, so a userLabel of 0 still counts as present.
   */
  public ShowLabelGrantsOnTableForUserRsp(int userLabel)
  {
    this();
    this.userLabel = userLabel;
    setUserLabelIsSet(true);
  }

  /**
   * Copies the isset bits first, then builds a new list and a new HashMap for each element, so
   * later changes to either object's maps do not affect the other. The strings themselves are
   * shared. A null element map in other would throw NullPointerException at entrySet.
   */
  public ShowLabelGrantsOnTableForUserRsp(ShowLabelGrantsOnTableForUserRsp other)
  {
    this.__isset_bit_vector.clear();
    this.__isset_bit_vector.or(other.__isset_bit_vector);
    this.userLabel = other.userLabel;
    if (other.isSetLabelGrants()) {
      List __this__labelGrants = new ArrayList();
      for (Map<String,String> other_element : other.labelGrants) {
        Map __this__labelGrants_copy = new HashMap();
        for (Map.Entry other_element_element : other_element.entrySet()) {
          String other_element_element_key = (String)other_element_element.getKey();
          String other_element_element_value = (String)other_element_element.getValue();

          String __this__labelGrants_copy_copy_key = other_element_element_key;

          String __this__labelGrants_copy_copy_value = other_element_element_value;

          __this__labelGrants_copy.put(__this__labelGrants_copy_copy_key, __this__labelGrants_copy_copy_value);
        }
        __this__labelGrants.add(__this__labelGrants_copy);
      }
      this.labelGrants = __this__labelGrants;
    }
  }

  public ShowLabelGrantsOnTableForUserRsp deepCopy()
  {
    return new ShowLabelGrantsOnTableForUserRsp(this);
  }

  /**
   * Returns the object to the state left by the no-arg constructor.
   */
  public void clear()
  {
    setUserLabelIsSet(false);
    this.userLabel = 0;
    this.labelGrants = null;
  }

  public int getUserLabel()
  {
    return this.userLabel;
  }

  public ShowLabelGrantsOnTableForUserRsp setUserLabel(int userLabel)
  {
    this.userLabel = userLabel;
    setUserLabelIsSet(true);
    return this;
  }

  /**
   * Only presence is cleared; getUserLabel still returns the old value.
   */
  public void unsetUserLabel()
  {
    this.__isset_bit_vector.clear(0);
  }

  public boolean isSetUserLabel() {
    return this.__isset_bit_vector.get(0);
  }

  public void setUserLabelIsSet(boolean value) {
    this.__isset_bit_vector.set(0, value);
  }

  /**
   * A null list counts as size 0.
   */
  public int getLabelGrantsSize() {
    return this.labelGrants == null ? 0 : this.labelGrants.size();
  }

  /**
   * Returns null rather than an empty iterator when the field is unset, so callers must check.
   */
  public Iterator<Map<String, String>> getLabelGrantsIterator() {
    return this.labelGrants == null ? null : this.labelGrants.iterator();
  }

  /**
   * Creates the list on first add, so adding works on an unset field.
   */
  public void addToLabelGrants(Map<String, String> elem) {
    if (this.labelGrants == null) {
      this.labelGrants = new ArrayList();
    }
    this.labelGrants.add(elem);
  }

  public List<Map<String, String>> getLabelGrants()
  {
    return this.labelGrants;
  }

  /**
   * Stores the given reference without copying it; passing null unsets the field.
   */
  public ShowLabelGrantsOnTableForUserRsp setLabelGrants(List<Map<String, String>> labelGrants)
  {
    this.labelGrants = labelGrants;
    return this;
  }

  public void unsetLabelGrants() {
    this.labelGrants = null;
  }

  public boolean isSetLabelGrants()
  {
    return this.labelGrants != null;
  }

  /**
   * Passing true has no effect, because presence is defined by the list being non-null; only false
   * changes state.
   */
  public void setLabelGrantsIsSet(boolean value) {
    if (!value)
      this.labelGrants = null;
  }

  /**
   * A null value unsets either field. For USER_LABEL, a non-null value must be an Integer or a
   * ClassCastException follows. For LABEL_GRANTS, the list is stored without checking its element
   * types.
   */
  public void setFieldValue(_Fields field, Object value)
  {
    switch (field)
    {
    case USER_LABEL:
      if (value == null) {
        unsetUserLabel();
      }
      else {
        setUserLabel(((Integer)value).intValue());
      }
      break;
    case LABEL_GRANTS:
      if (value == null) {
        unsetLabelGrants();
      }
      else
        setLabelGrants((List)value);
      break;
    }
  }

  /**
   * userLabel is boxed and returned whether or not its bit is set.
   */
  public Object getFieldValue(_Fields field)
  {
    switch (field)
    {
    case USER_LABEL:
      return Integer.valueOf(getUserLabel());
    case LABEL_GRANTS:
      return getLabelGrants();
    }
    throw new IllegalStateException();
  }

  /**
   * A null field raises IllegalArgumentException before the switch.
   */
  public boolean isSet(_Fields field)
  {
    if (field == null) {
      throw new IllegalArgumentException();
    }
    switch (field)
    {
    case USER_LABEL:
      return isSetUserLabel();
    case LABEL_GRANTS:
      return isSetLabelGrants();
    }
    throw new IllegalStateException();
  }

  public boolean equals(Object that)
  {
    if (that == null)
      return false;
    if (that instanceof ShowLabelGrantsOnTableForUserRsp)
      return equals((ShowLabelGrantsOnTableForUserRsp)that);
    return false;
  }

  /**
   * userLabel is treated as always present, so two objects with the same value are equal even if
   * only one has its bit set. labelGrants must be null on both sides, or both lists must be equal
   * element by element under map equality.
   */
  public boolean equals(ShowLabelGrantsOnTableForUserRsp that) {
    if (that == null) {
      return false;
    }

    boolean this_present_userLabel = true;
    boolean that_present_userLabel = true;
    if ((this_present_userLabel) || (that_present_userLabel)) {
      if ((!this_present_userLabel) || (!that_present_userLabel))
        return false;
      if (this.userLabel != that.userLabel)
        return false;
    }
    boolean this_present_labelGrants = isSetLabelGrants();
    boolean that_present_labelGrants = that.isSetLabelGrants();
    if ((this_present_labelGrants) || (that_present_labelGrants)) {
      if ((!this_present_labelGrants) || (!that_present_labelGrants))
        return false;
      if (!this.labelGrants.equals(that.labelGrants)) {
        return false;
      }

    }

    return true;
  }

  public int hashCode()
  {
    return 0;
  }

  /**
   * Compares the class names first, then each field in id order: presence first (unset sorts
   * before set, since false < true), then value. The first nonzero result wins. Example: both
   * objects have userLabel 5 set and one has labelGrants null, so that one sorts first.
   */
  public int compareTo(ShowLabelGrantsOnTableForUserRsp other) {
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    ShowLabelGrantsOnTableForUserRsp typedOther = other;

    lastComparison = Boolean.valueOf(isSetUserLabel()).compareTo(Boolean.valueOf(typedOther.isSetUserLabel()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetUserLabel()) {
      lastComparison = TBaseHelper.compareTo(this.userLabel, typedOther.userLabel);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetLabelGrants()).compareTo(Boolean.valueOf(typedOther.isSetLabelGrants()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetLabelGrants()) {
      lastComparison = TBaseHelper.compareTo(this.labelGrants, typedOther.labelGrants);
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
   * Reads fields until one has type 0, the stop marker. Unknown ids, and known ids that arrive
   * with an unexpected type, are skipped. An existing labelGrants list is replaced, not appended
   * to.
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
          this.userLabel = iprot.readI32();
          setUserLabelIsSet(true);
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 2:
        if (field.type == 15) {
          TList _list27 = iprot.readListBegin();
          // The list is presized to the declared count. Each HashMap gets twice the entry count as
          // capacity so it does not rehash under the default 0.75 load factor; for 3 entries, 6 is
          // requested and rounded up to 8, which gives a threshold of 6.
          this.labelGrants = new ArrayList(_list27.size);
          for (int _i24 = 0; _i24 < _list27.size; _i24++) {
            TMap _map29 = iprot.readMapBegin();
            Map<String,String> _val26 = new HashMap(2 * _map29.size);
            for (int _i30 = 0; _i30 < _map29.size; _i30++) {
              String _key31 = iprot.readString();
              String _val32 = iprot.readString();
              _val26.put(_key31, _val32);
            }
            iprot.readMapEnd();
            this.labelGrants.add(_val26);
          }
          iprot.readListEnd();
        }
        else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      default:
        TProtocolUtil.skip(iprot, field.type);
      }

      iprot.readFieldEnd();
    }
    iprot.readStructEnd();

    // validate currently performs no checks, so any combination of fields is accepted.
    validate();
  }

  public void write(TProtocol oprot) throws TException {
    // userLabel is written even when its bit is clear, so after a read on the other side it will
    // be marked set.
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    oprot.writeFieldBegin(USER_LABEL_FIELD_DESC);
    oprot.writeI32(this.userLabel);
    oprot.writeFieldEnd();
    if ((this.labelGrants != null) && 
      (isSetLabelGrants())) {
      oprot.writeFieldBegin(LABEL_GRANTS_FIELD_DESC);
      {
        // Element type 13 is MAP; each map is written with STRING (11) keys and values, matching
        // what read expects.
        oprot.writeListBegin(new TList((byte)13, this.labelGrants.size()));
        for (Map _iter34 : this.labelGrants) {
          oprot.writeMapBegin(new TMap((byte)11, (byte)11, _iter34.size()));
          for (Map.Entry _iter35 : (Iterable<Map.Entry>)_iter34.entrySet()) {
            oprot.writeString((String)_iter35.getKey());
            oprot.writeString((String)_iter35.getValue());
          }
          oprot.writeMapEnd();
        }
        oprot.writeListEnd();
      }
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  /**
   * userLabel is always printed. labelGrants appears only when it is non-null, so the inner null
   * branch is not reached from here.
   */
  public String toString()
  {
    StringBuilder sb = new StringBuilder("ShowLabelGrantsOnTableForUserRsp(");
    boolean first = true;

    sb.append("userLabel:");
    sb.append(this.userLabel);
    first = false;
    if (isSetLabelGrants()) {
      if (!first) sb.append(", ");
      sb.append("labelGrants:");
      if (this.labelGrants == null)
        sb.append("null");
      else {
        sb.append(this.labelGrants);
      }
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  public void validate() throws TException {
  }

  /**
   * Java serialization reuses the compact protocol encoding, and a TException is wrapped in an
   * IOException.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    try {
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  /**
   * Field initializers do not run during deserialization, so the bit vector must be recreated
   * before read sets bits in it.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    try {
      this.__isset_bit_vector = new BitSet(1);
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  static
  {
    Map tmpMap = new EnumMap(_Fields.class);
    // Requirement byte 3 is the default requirement for userLabel and 2 is optional for
    // labelGrants; value type codes match the field descriptors above.
    tmpMap.put(_Fields.USER_LABEL, new FieldMetaData("userLabel", (byte)3, new FieldValueMetaData((byte)8)));

    tmpMap.put(_Fields.LABEL_GRANTS, new FieldMetaData("labelGrants", (byte)2, new ListMetaData((byte)15, new MapMetaData((byte)13, new FieldValueMetaData((byte)11), new FieldValueMetaData((byte)11)))));

    metaDataMap = Collections.unmodifiableMap(tmpMap);

    // Registers the metadata by class so Thrift utilities can look it up without an instance.
    FieldMetaData.addStructMetaDataMap(ShowLabelGrantsOnTableForUserRsp.class, metaDataMap);
  }
}
