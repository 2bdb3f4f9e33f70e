/*
 * Holds one privilege record for the Thrift metastore API: a reference to an object, the principal
 * it concerns, and a map from string keys to grant details. Each field may be null, and null means
 * unset. The nested _Fields enum maps Thrift field ids and names to the fields, and the static
 * metadata map describes their wire types for generic Thrift code. read and write move the three
 * fields through any TProtocol, and writeObject and readObject send Java serialization through
 * that same code.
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
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.MapMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.transport.TIOStreamTransport;

public class OdpsObjectPrivilege
    implements TBase<OdpsObjectPrivilege, OdpsObjectPrivilege._Fields>, Serializable, Cloneable {
  private static final TStruct STRUCT_DESC = new TStruct("OdpsObjectPrivilege");

  /**
   * Wire type 12 is the Thrift struct type and 13 the map type; the short is the field id, which
   * must match the ids handled in read and findByThriftId.
   */
  private static final TField ODPS_OBJECT_FIELD_DESC =
      new TField("odpsObject", (byte) 12, (short) 1);
  private static final TField ODPS_PRINCIPAL_FIELD_DESC =
      new TField("odpsPrincipal", (byte) 12, (short) 2);
  private static final TField GRANT_INFOS_FIELD_DESC =
      new TField("grantInfos", (byte) 13, (short) 3);

  /**
   * All three fields are public and may be assigned directly; null in any of them means the field
   * is unset, and write leaves it out.
   */
  public OdpsObjectRef odpsObject;
  public OdpsPrincipal odpsPrincipal;
  public Map<String, OdpsGrantInfo> grantInfos;

  public enum _Fields implements TFieldIdEnum {
    ODPS_OBJECT((short) 1, "odpsObject"),
    ODPS_PRINCIPAL((short) 2, "odpsPrincipal"),
    GRANT_INFOS((short) 3, "grantInfos");

    /**
     * Filled once by the static block below from every constant, so findByName returns null for
     * any name other than the three field names.
     */
    private static final Map<String, _Fields> byName = new HashMap();

    static {
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Returns null for an id outside 1 to 3 rather than throwing; fieldForId passes that null on
     * for unknown ids.
     */
    public static _Fields findByThriftId(int fieldId) {
      switch (fieldId) {
        case 1:
          return ODPS_OBJECT;
        case 2:
          return ODPS_PRINCIPAL;
        case 3:
          return GRANT_INFOS;
      }
      return null;
    }

    /**
     * For callers that treat an unknown id as an error: id 4, for example, gives an
     * IllegalArgumentException naming 4.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      _Fields fields = findByThriftId(fieldId);
      if (fields == null) {
        throw new IllegalArgumentException("Field " + fieldId + " doesn\'t exist!");
      }
      return fields;
    }

    public static _Fields findByName(String name) {
      return byName.get(name);
    }

    private final short _thriftId;
    private final String _fieldName;

    private _Fields(short thriftId, String fieldName) {
      this._thriftId = thriftId;
      this._fieldName = fieldName;
    }

    public short getThriftFieldId() {
      return _thriftId;
    }

    public String getFieldName() {
      return _fieldName;
    }
  }

  public static final Map<_Fields, FieldMetaData> metaDataMap;

  static {
    // Requirement byte 3 is Thrift's default requirement, so no field is required; the grantInfos
    // entry describes a map with string keys (type 11) and struct values. The map is made
    // read-only and then registered with FieldMetaData so generic code can look up this class's
    // schema.
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap(_Fields.class);
    tmpMap.put(_Fields.ODPS_OBJECT,
        new FieldMetaData("odpsObject", (byte) 3,
            new StructMetaData((byte) 12, OdpsObjectRef.class)));
    tmpMap.put(_Fields.ODPS_PRINCIPAL,
        new FieldMetaData("odpsPrincipal", (byte) 3,
            new StructMetaData((byte) 12, OdpsPrincipal.class)));
    tmpMap.put(_Fields.GRANT_INFOS,
        new FieldMetaData("grantInfos", (byte) 3,
            new MapMetaData((byte) 13, new FieldValueMetaData((byte) 11),
                new StructMetaData((byte) 12, OdpsGrantInfo.class))));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(OdpsObjectPrivilege.class, metaDataMap);
  }

  public OdpsObjectPrivilege() {}

  public OdpsObjectPrivilege(OdpsObjectRef odpsObject, OdpsPrincipal odpsPrincipal,
      Map<String, OdpsGrantInfo> grantInfos) {
    this();
    this.odpsObject = odpsObject;
    this.odpsPrincipal = odpsPrincipal;
    this.grantInfos = grantInfos;
  }

  /**
   * Deep copy: nested structs are cloned through their copy constructors, and the map is rebuilt
   * as a new HashMap. Its keys are shared, since strings are immutable, and its values are copied;
   * fields unset in other stay null here.
   */
  public OdpsObjectPrivilege(OdpsObjectPrivilege other) {
    if (other.isSetOdpsObject()) {
      this.odpsObject = new OdpsObjectRef(other.odpsObject);
    }
    if (other.isSetOdpsPrincipal()) {
      this.odpsPrincipal = new OdpsPrincipal(other.odpsPrincipal);
    }
    if (other.isSetGrantInfos()) {
      Map<String, OdpsGrantInfo> __this__grantInfos = new HashMap();
      for (Map.Entry<String, OdpsGrantInfo> other_element : other.grantInfos.entrySet()) {
        String other_element_key = (String) other_element.getKey();
        OdpsGrantInfo other_element_value = (OdpsGrantInfo) other_element.getValue();

        String __this__grantInfos_copy_key = other_element_key;

        OdpsGrantInfo __this__grantInfos_copy_value = new OdpsGrantInfo(other_element_value);

        __this__grantInfos.put(__this__grantInfos_copy_key, __this__grantInfos_copy_value);
      }
      this.grantInfos = __this__grantInfos;
    }
  }

  public OdpsObjectPrivilege deepCopy() {
    return new OdpsObjectPrivilege(this);
  }

  public void clear() {
    this.odpsObject = null;

    this.odpsPrincipal = null;

    this.grantInfos = null;
  }

  public OdpsObjectRef getOdpsObject() {
    return this.odpsObject;
  }

  /**
   * Returns this so setters can be chained; the argument is stored by reference, not copied.
   */
  public OdpsObjectPrivilege setOdpsObject(OdpsObjectRef odpsObject) {
    this.odpsObject = odpsObject;
    return this;
  }

  public void unsetOdpsObject() {
    this.odpsObject = null;
  }

  public boolean isSetOdpsObject() {
    return this.odpsObject != null;
  }

  /**
   * Passing true has no effect, because a field counts as set only when its value is non-null;
   * false clears it.
   */
  public void setOdpsObjectIsSet(boolean value) {
    if (!value)
      this.odpsObject = null;
  }

  public OdpsPrincipal getOdpsPrincipal() {
    return this.odpsPrincipal;
  }

  public OdpsObjectPrivilege setOdpsPrincipal(OdpsPrincipal odpsPrincipal) {
    this.odpsPrincipal = odpsPrincipal;
    return this;
  }

  public void unsetOdpsPrincipal() {
    this.odpsPrincipal = null;
  }

  public boolean isSetOdpsPrincipal() {
    return this.odpsPrincipal != null;
  }

  public void setOdpsPrincipalIsSet(boolean value) {
    if (!value)
      this.odpsPrincipal = null;
  }

  /**
   * Treats an unset map as empty, so callers need no null check; after clear(), for example, this
   * returns 0.
   */
  public int getGrantInfosSize() {
    return this.grantInfos == null ? 0 : this.grantInfos.size();
  }

  /**
   * Creates the map on first use, so adding to an unset field works; a repeated key replaces the
   * earlier grant info.
   */
  public void putToGrantInfos(String key, OdpsGrantInfo val) {
    if (this.grantInfos == null) {
      this.grantInfos = new HashMap();
    }
    this.grantInfos.put(key, val);
  }

  /**
   * Returns the live map, so changes made through it alter this object.
   */
  public Map<String, OdpsGrantInfo> getGrantInfos() {
    return this.grantInfos;
  }

  public OdpsObjectPrivilege setGrantInfos(Map<String, OdpsGrantInfo> grantInfos) {
    this.grantInfos = grantInfos;
    return this;
  }

  public void unsetGrantInfos() {
    this.grantInfos = null;
  }

  public boolean isSetGrantInfos() {
    return this.grantInfos != null;
  }

  public void setGrantInfosIsSet(boolean value) {
    if (!value)
      this.grantInfos = null;
  }

  /**
   * Null unsets the field, and any other value is cast to the field's type, so a value of the
   * wrong type fails with ClassCastException. The map cast is unchecked, so the key and value
   * types are not verified here.
   */
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
      case ODPS_OBJECT:
        if (value == null) {
          unsetOdpsObject();
        } else {
          setOdpsObject((OdpsObjectRef) value);
        }
        break;

      case ODPS_PRINCIPAL:
        if (value == null) {
          unsetOdpsPrincipal();
        } else {
          setOdpsPrincipal((OdpsPrincipal) value);
        }
        break;

      case GRANT_INFOS:
        if (value == null) {
          unsetGrantInfos();
        } else {
          setGrantInfos((Map) value);
        }
        break;
    }
  }

  /**
   * A null field makes the switch throw NullPointerException; the trailing IllegalStateException
   * is reached only if a constant is added to _Fields without a case here.
   */
  public Object getFieldValue(_Fields field) {
    switch (field) {
      case ODPS_OBJECT:
        return getOdpsObject();

      case ODPS_PRINCIPAL:
        return getOdpsPrincipal();

      case GRANT_INFOS:
        return getGrantInfos();
    }
    throw new IllegalStateException();
  }

  /**
   * Unlike getFieldValue, a null field is checked explicitly and reported as
   * IllegalArgumentException.
   */
  public boolean isSet(_Fields field) {
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
      case ODPS_OBJECT:
        return isSetOdpsObject();

      case ODPS_PRINCIPAL:
        return isSetOdpsPrincipal();

      case GRANT_INFOS:
        return isSetGrantInfos();
    }
    throw new IllegalStateException();
  }

  public boolean equals(Object that) {
    if (that == null) {
      return false;
    }
    if ((that instanceof OdpsObjectPrivilege)) {
      return equals((OdpsObjectPrivilege) that);
    }
    return false;
  }

  /**
   * For each field both sides must agree on presence, and when both are present the values must be
   * equal; two unset fields count as equal. The map comparison uses Map.equals, so it relies on
   * OdpsGrantInfo.equals for the values.
   */
  public boolean equals(OdpsObjectPrivilege that) {
    if (that == null) {
      return false;
    }

    boolean this_present_odpsObject = isSetOdpsObject();
    boolean that_present_odpsObject = that.isSetOdpsObject();
    if ((this_present_odpsObject) || (that_present_odpsObject)) {
      if ((!this_present_odpsObject) || (!that_present_odpsObject)) {
        return false;
      }
      if (!this.odpsObject.equals(that.odpsObject)) {
        return false;
      }
    }

    boolean this_present_odpsPrincipal = isSetOdpsPrincipal();
    boolean that_present_odpsPrincipal = that.isSetOdpsPrincipal();
    if ((this_present_odpsPrincipal) || (that_present_odpsPrincipal)) {
      if ((!this_present_odpsPrincipal) || (!that_present_odpsPrincipal)) {
        return false;
      }
      if (!this.odpsPrincipal.equals(that.odpsPrincipal)) {
        return false;
      }
    }

    boolean this_present_grantInfos = isSetGrantInfos();
    boolean that_present_grantInfos = that.isSetGrantInfos();
    if ((this_present_grantInfos) || (that_present_grantInfos)) {
      if ((!this_present_grantInfos) || (!that_present_grantInfos)) {
        return false;
      }
      if (!this.grantInfos.equals(that.grantInfos)) {
        return false;
      }
    }

    return true;
  }

  /**
   * Gives the same value for every instance, so it agrees with equals for any pair of objects.
   */
  public int hashCode() {
    return 0;
  }

  /**
   * Compares field by field in declaration order and stops at the first difference. Within a field
   * an unset value sorts first, because Boolean false compares below true: if this has no
   * odpsObject and other has one, the result is -1 before any later field is examined. Set values
   * are compared through TBaseHelper.compareTo.
   */
  public int compareTo(OdpsObjectPrivilege other) {
    // Different runtime classes, such as a subclass, are ordered by class name instead of by
    // content.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    OdpsObjectPrivilege typedOther = other;

    lastComparison =
        Boolean.valueOf(isSetOdpsObject()).compareTo(Boolean.valueOf(typedOther.isSetOdpsObject()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetOdpsObject()) {
      lastComparison = TBaseHelper.compareTo(this.odpsObject, typedOther.odpsObject);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetOdpsPrincipal())
        .compareTo(Boolean.valueOf(typedOther.isSetOdpsPrincipal()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetOdpsPrincipal()) {
      lastComparison = TBaseHelper.compareTo(this.odpsPrincipal, typedOther.odpsPrincipal);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetGrantInfos())
        .compareTo(Boolean.valueOf(typedOther.isSetGrantInfos()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetGrantInfos()) {
      lastComparison = TBaseHelper.compareTo(this.grantInfos, typedOther.grantInfos);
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
   * Reads fields in whatever order they arrive until the stop marker (type 0). Fields missing from
   * the input keep their current values, since nothing is cleared first, so reading into a reused
   * object can mix old and new data.
   */
  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true) {
      field = iprot.readFieldBegin();
      if (field.type == 0) {
        break;
      }
      // An unknown id, or a known id with an unexpected wire type, is skipped rather than
      // rejected, so input carrying fields this class does not know can still be read.
      switch (field.id) {
        case 1:
          if (field.type == 12) {
            this.odpsObject = new OdpsObjectRef();
            this.odpsObject.read(iprot);
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2:
          if (field.type == 12) {
            this.odpsPrincipal = new OdpsPrincipal();
            this.odpsPrincipal.read(iprot);
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3:
          if (field.type == 13) {
            TMap _map505 = iprot.readMapBegin();
            // Sized at twice the declared entry count, e.g. 16 for 8 entries, so the default 0.75
            // load factor needs no resize while filling. A second map field in the same input
            // replaces this one rather than merging with it.
            this.grantInfos = new HashMap(2 * _map505.size);
            for (int _i506 = 0; _i506 < _map505.size; _i506++) {
              String _key507 = iprot.readString();
              OdpsGrantInfo _val508 = new OdpsGrantInfo();
              _val508.read(iprot);
              this.grantInfos.put(_key507, _val508);
            }
            iprot.readMapEnd();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
      }

      iprot.readFieldEnd();
    }
    iprot.readStructEnd();

    validate();
  }

  /**
   * Null fields are left out entirely, so a reader sees them as unset. The map is written as a
   * header giving string keys, struct values and the entry count, followed by alternating keys and
   * values.
   */
  public void write(TProtocol oprot) throws TException {
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    if (this.odpsObject != null) {
      oprot.writeFieldBegin(ODPS_OBJECT_FIELD_DESC);
      this.odpsObject.write(oprot);
      oprot.writeFieldEnd();
    }
    if (this.odpsPrincipal != null) {
      oprot.writeFieldBegin(ODPS_PRINCIPAL_FIELD_DESC);
      this.odpsPrincipal.write(oprot);
      oprot.writeFieldEnd();
    }
    if (this.grantInfos != null) {
      oprot.writeFieldBegin(GRANT_INFOS_FIELD_DESC);
      {
        oprot.writeMapBegin(new TMap((byte) 11, (byte) 12, this.grantInfos.size()));
        for (Map.Entry<String, OdpsGrantInfo> _iter509 : this.grantInfos.entrySet()) {
          oprot.writeString((String) _iter509.getKey());
          ((OdpsGrantInfo) _iter509.getValue()).write(oprot);
        }
        oprot.writeMapEnd();
      }
      oprot.writeFieldEnd();
    }
    // The stop marker ends the struct; read loops until it sees it.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  /**
   * Prints every field, writing null for unset ones, and shows nested values through their own
   * toString.
   */
  public String toString() {
    StringBuilder sb = new StringBuilder("OdpsObjectPrivilege(");
    boolean first = true;

    sb.append("odpsObject:");
    if (this.odpsObject == null) {
      sb.append("null");
    } else {
      sb.append(this.odpsObject);
    }
    first = false;
    if (!first)
      sb.append(", ");
    sb.append("odpsPrincipal:");
    if (this.odpsPrincipal == null) {
      sb.append("null");
    } else {
      sb.append(this.odpsPrincipal);
    }
    first = false;
    if (!first)
      sb.append(", ");
    sb.append("grantInfos:");
    if (this.grantInfos == null) {
      sb.append("null");
    } else {
      sb.append(this.grantInfos);
    }
    first = false;
    sb.append(")");
    return sb.toString();
  }

  /**
   * The body is empty, so both read and write accept any mix of set and unset fields.
   */
  public void validate() throws TException {}

  /**
   * Java serialization goes through Thrift's compact protocol, so the stream holds the Thrift
   * encoding rather than Java's default field-by-field form; TException is wrapped so the
   * serialization API sees an IOException.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    try {
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  /**
   * Mirrors writeObject and must use the same protocol to decode its output.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    try {
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }
}
