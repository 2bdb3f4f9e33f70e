/*
 * Holds a response record of four optional strings (displayName, id, sourceIp, vpcId) and converts
 * it to and from Apache Thrift protocols. A field counts as set exactly when it is non-null. That
 * presence test drives the copy constructor, equals, compareTo, toString and write, so unset
 * fields are left out of output and only match other unset fields. The nested _Fields enum maps
 * Thrift field ids 1 to 4 and names onto these fields, and metaDataMap describes the same fields
 * to Thrift's registry. Java serialization goes through read and write with the compact protocol,
 * so both paths share one wire format.
 */
package com.aliyun.alsario.odps.metadata.catalog.api;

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
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.transport.TIOStreamTransport;

@SuppressWarnings({ "cast", "rawtypes", "serial", "unchecked" })
public class WhoAmIRsp implements TBase<WhoAmIRsp, WhoAmIRsp._Fields>, Serializable, Cloneable {
  // Struct name passed to writeStructBegin; text protocols may emit it, while binary ones usually
  // ignore it.
  private static final TStruct STRUCT_DESC = new TStruct("WhoAmIRsp");

  // Each descriptor pairs a wire name, Thrift type 11 (STRING) and a field id; the ids must stay
  // in step with the _Fields constants and the case labels in read.
  private static final TField DISPLAY_NAME_FIELD_DESC = new TField("displayName", (byte)11, (short)1);
  private static final TField ID_FIELD_DESC = new TField("id", (byte)11, (short)2);
  private static final TField SOURCE_IP_FIELD_DESC = new TField("sourceIp", (byte)11, (short)3);
  private static final TField VPC_ID_FIELD_DESC = new TField("vpcId", (byte)11, (short)4);


  // All four fields are plain references, so null alone marks a field as unset and no separate
  // presence bits are kept.
  public String displayName;
  public String id;
  public String sourceIp;
  public String vpcId;


  // Enum view of the struct's fields, used for generic access by Thrift id or by name through
  // setFieldValue, getFieldValue and isSet.
  public enum _Fields
    implements TFieldIdEnum
  {
    DISPLAY_NAME((short)1, "displayName"),
    ID((short)2, "id"),
    SOURCE_IP((short)3, "sourceIp"),
    VPC_ID((short)4, "vpcId");

    /**
     * Name-to-constant index, filled once by the static block below and read-only afterwards.
     */
    private static final Map<String, _Fields> byName = new HashMap();
    private final short _thriftId;
    private final String _fieldName;

    /**
     * Returns null for any id outside 1 to 4, so callers such as fieldForId must handle a null
     * result.
     */
    public static _Fields findByThriftId(int fieldId) {
      switch (fieldId) {
      case 1:
        return DISPLAY_NAME;
      case 2:
        return ID;
      case 3:
        return SOURCE_IP;
      case 4:
        return VPC_ID;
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


    /**
     * Exact, case-sensitive match on the wire name; an unknown or null name gives null.
     */
    public static _Fields findByName(String name) {
      return byName.get(name);
    }

    static {
      // This enum static block runs after every constant has been constructed, so getFieldName
      // already returns a value here.
      for (_Fields field : EnumSet.allOf(_Fields.class))
        byName.put(field.getFieldName(), field);
    }

    private _Fields(short thriftId, String fieldName) { _thriftId = thriftId;
      _fieldName = fieldName;
    }


    public short getThriftFieldId() { return _thriftId; }

    public String getFieldName() {
      return _fieldName;
    }
  }

  public static final Map<_Fields, FieldMetaData> metaDataMap;

  static { Map<_Fields, FieldMetaData> tmpMap = new EnumMap(_Fields.class);
    // Requirement byte 2 marks each field as OPTIONAL in Thrift's metadata, and value type 11
    // marks it as a string.
    tmpMap.put(_Fields.DISPLAY_NAME, new FieldMetaData("displayName", (byte)2, new FieldValueMetaData((byte)11)));

    tmpMap.put(_Fields.ID, new FieldMetaData("id", (byte)2, new FieldValueMetaData((byte)11)));

    tmpMap.put(_Fields.SOURCE_IP, new FieldMetaData("sourceIp", (byte)2, new FieldValueMetaData((byte)11)));

    tmpMap.put(_Fields.VPC_ID, new FieldMetaData("vpcId", (byte)2, new FieldValueMetaData((byte)11)));

    metaDataMap = Collections.unmodifiableMap(tmpMap);
    // Registers the map globally under this class so Thrift helpers can look up field metadata by
    // struct class.
    FieldMetaData.addStructMetaDataMap(WhoAmIRsp.class, metaDataMap);
  }

  public WhoAmIRsp() {
  }

  // Copies only the set fields; the strings are immutable, so sharing their references is enough.
  // A null argument throws NullPointerException on the first isSet call.
  public WhoAmIRsp(WhoAmIRsp other)
  {
    if (other.isSetDisplayName()) {
      displayName = other.displayName;
    }
    if (other.isSetId()) {
      id = other.id;
    }
    if (other.isSetSourceIp()) {
      sourceIp = other.sourceIp;
    }
    if (other.isSetVpcId()) {
      vpcId = other.vpcId;
    }
  }

  // Returns an independent instance through the copy constructor; later setter calls on either
  // object do not affect the other.
  public WhoAmIRsp deepCopy()
  {
    return new WhoAmIRsp(this);
  }

  // Returns every field to the unset state, which matches a freshly built instance.
  public void clear()
  {
    displayName = null;
    id = null;
    sourceIp = null;
    vpcId = null;
  }





  public String getDisplayName()
  {
    return displayName;
  }

  public WhoAmIRsp setDisplayName(String displayName)
  {
    this.displayName = displayName;
    return this;
  }

  public void unsetDisplayName() {
    displayName = null;
  }

  public boolean isSetDisplayName() {
    return displayName != null;
  }

  // Passing true changes nothing, because presence is just non-null. Only false clears the field.
  public void setDisplayNameIsSet(boolean value) {
    if (!value)
      displayName = null;
  }

  public String getId()
  {
    return id;
  }

  public WhoAmIRsp setId(String id)
  {
    this.id = id;
    return this;
  }

  public void unsetId() {
    id = null;
  }

  public boolean isSetId() {
    return id != null;
  }

  public void setIdIsSet(boolean value) {
    if (!value)
      id = null;
  }

  public String getSourceIp()
  {
    return sourceIp;
  }

  public WhoAmIRsp setSourceIp(String sourceIp)
  {
    this.sourceIp = sourceIp;
    return this;
  }

  public void unsetSourceIp() {
    sourceIp = null;
  }

  public boolean isSetSourceIp() {
    return sourceIp != null;
  }

  public void setSourceIpIsSet(boolean value) {
    if (!value)
      sourceIp = null;
  }

  public String getVpcId()
  {
    return vpcId;
  }

  public WhoAmIRsp setVpcId(String vpcId)
  {
    this.vpcId = vpcId;
    return this;
  }

  public void unsetVpcId() {
    vpcId = null;
  }

  public boolean isSetVpcId() {
    return vpcId != null;
  }

  public void setVpcIdIsSet(boolean value) {
    if (!value)
      vpcId = null;
  }

  // A null value unsets the chosen field. A value that is not a String fails the cast with
  // ClassCastException.
  public void setFieldValue(_Fields field, Object value)
  {
    switch (field) {
    case DISPLAY_NAME:
      if (value == null)
        unsetDisplayName();
      else {
        setDisplayName((String)value);
      }
      break;
    case ID:
      if (value == null)
        unsetId();
      else {
        setId((String)value);
      }
      break;
    case SOURCE_IP:
      if (value == null)
        unsetSourceIp();
      else {
        setSourceIp((String)value);
      }
      break;
    case VPC_ID:
      if (value == null)
        unsetVpcId();
      else
        setVpcId((String)value);
      break;
    }
  }

  // Returns null for an unset field. A null field argument makes the enum switch throw
  // NullPointerException.
  public Object getFieldValue(_Fields field)
  {
    switch (field) {
    case DISPLAY_NAME:
      return getDisplayName();

    case ID:
      return getId();

    case SOURCE_IP:
      return getSourceIp();

    case VPC_ID:
      return getVpcId();
    }

    throw new IllegalStateException();
  }

  // Unlike getFieldValue, a null field is rejected up front with IllegalArgumentException.
  public boolean isSet(_Fields field)
  {
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case DISPLAY_NAME:
      return isSetDisplayName();
    case ID:
      return isSetId();
    case SOURCE_IP:
      return isSetSourceIp();
    case VPC_ID:
      return isSetVpcId();
    }
    throw new IllegalStateException();
  }

  public boolean equals(Object that) {
    if (that == null)
      return false;
    if ((that instanceof WhoAmIRsp))
      return equals((WhoAmIRsp)that);
    return false;
  }

  // Two unset fields count as equal. A field set on one side only gives false, and fields set on
  // both sides are compared with String.equals.
  public boolean equals(WhoAmIRsp that) {
    if (that == null) {
      return false;
    }
    boolean this_present_displayName = isSetDisplayName();
    boolean that_present_displayName = that.isSetDisplayName();
    if ((this_present_displayName) || (that_present_displayName)) {
      if ((!this_present_displayName) || (!that_present_displayName))
        return false;
      if (!displayName.equals(that.displayName))
        return false;
    }
    boolean this_present_id = isSetId();
    boolean that_present_id = that.isSetId();
    if ((this_present_id) || (that_present_id)) {
      if ((!this_present_id) || (!that_present_id))
        return false;
      if (!id.equals(that.id))
        return false;
    }
    boolean this_present_sourceIp = isSetSourceIp();
    boolean that_present_sourceIp = that.isSetSourceIp();
    if ((this_present_sourceIp) || (that_present_sourceIp)) {
      if ((!this_present_sourceIp) || (!that_present_sourceIp))
        return false;
      if (!sourceIp.equals(that.sourceIp))
        return false;
    }
    boolean this_present_vpcId = isSetVpcId();
    boolean that_present_vpcId = that.isSetVpcId();
    if ((this_present_vpcId) || (that_present_vpcId)) {
      if ((!this_present_vpcId) || (!that_present_vpcId))
        return false;
      if (!vpcId.equals(that.vpcId))
        return false;
    }
    return true;
  }

  public int hashCode()
  {
    return 0;
  }

  // Compares field by field in id order, and on each field presence decides first: Boolean false
  // sorts before true, so an unset field orders before a set one. For example, a record with only
  // id="b" sorts before one with displayName="a", because displayName is compared first. Both
  // values are set to "a" and "b" would then fall back to string order.
  public int compareTo(WhoAmIRsp other) {
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    WhoAmIRsp typedOther = other;

    lastComparison = Boolean.valueOf(isSetDisplayName()).compareTo(Boolean.valueOf(typedOther.isSetDisplayName()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetDisplayName()) {
      lastComparison = TBaseHelper.compareTo(displayName, typedOther.displayName);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetId()).compareTo(Boolean.valueOf(typedOther.isSetId()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetId()) {
      lastComparison = TBaseHelper.compareTo(id, typedOther.id);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetSourceIp()).compareTo(Boolean.valueOf(typedOther.isSetSourceIp()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetSourceIp()) {
      lastComparison = TBaseHelper.compareTo(sourceIp, typedOther.sourceIp);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetVpcId()).compareTo(Boolean.valueOf(typedOther.isSetVpcId()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetVpcId()) {
      lastComparison = TBaseHelper.compareTo(vpcId, typedOther.vpcId);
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

  // Fills fields in place and never clears them, so a field that is absent from the input keeps
  // whatever value the object already held.
  public void read(TProtocol iprot) throws TException
  {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      // Thrift type 0 is STOP, which marks the end of the struct's fields.
      if (field.type == 0) {
        break;
      }

      switch (field.id) {
      case 1:
        if (field.type == 11) {
          displayName = iprot.readString();
        } else {
          // A known id arriving with a non-string type is skipped rather than read, so the stream
          // stays aligned for the next field.
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 2:
        if (field.type == 11) {
          id = iprot.readString();
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 3:
        if (field.type == 11) {
          sourceIp = iprot.readString();
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 4:
        if (field.type == 11) {
          vpcId = iprot.readString();
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      // Ids unknown to this struct are skipped, so data from a peer with extra fields still
      // decodes.
      default:
        TProtocolUtil.skip(iprot, field.type);
      }

      iprot.readFieldEnd();
    }

    iprot.readStructEnd();

    validate();
  }

  // Emits only set fields, in id order 1 to 4; a fully unset record writes just the struct framing
  // and the stop marker.
  public void write(TProtocol oprot) throws TException {
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    if ((displayName != null) && (isSetDisplayName())) {
      oprot.writeFieldBegin(DISPLAY_NAME_FIELD_DESC);
      oprot.writeString(displayName);
      oprot.writeFieldEnd();
    }
    if ((id != null) && (isSetId())) {
      oprot.writeFieldBegin(ID_FIELD_DESC);
      oprot.writeString(id);
      oprot.writeFieldEnd();
    }
    if ((sourceIp != null) && (isSetSourceIp())) {
      oprot.writeFieldBegin(SOURCE_IP_FIELD_DESC);
      oprot.writeString(sourceIp);
      oprot.writeFieldEnd();
    }
    if ((vpcId != null) && (isSetVpcId())) {
      oprot.writeFieldBegin(VPC_ID_FIELD_DESC);
      oprot.writeString(vpcId);
      oprot.writeFieldEnd();
    }
    // The stop marker is required; read loops until it sees type 0 and would otherwise run past
    // the struct.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  // Lists only set fields, with the first flag inserting separators between them. For example,
  // id="a" plus vpcId="v" gives "WhoAmIRsp(id:a, vpcId:v)", and an empty record gives
  // "WhoAmIRsp()".
  public String toString()
  {
    StringBuilder sb = new StringBuilder("WhoAmIRsp(");
    boolean first = true;

    if (isSetDisplayName()) {
      sb.append("displayName:");
      if (displayName == null)
        sb.append("null");
      else {
        sb.append(this.displayName);
      }
      first = false;
    }
    if (isSetId()) {
      if (!first) sb.append(", ");
      sb.append("id:");
      if (id == null)
        sb.append("null");
      else {
        sb.append(this.id);
      }
      first = false;
    }
    if (isSetSourceIp()) {
      if (!first) sb.append(", ");
      sb.append("sourceIp:");
      if (sourceIp == null)
        sb.append("null");
      else {
        sb.append(this.sourceIp);
      }
      first = false;
    }
    if (isSetVpcId()) {
      if (!first) sb.append(", ");
      sb.append("vpcId:");
      if (vpcId == null)
        sb.append("null");
      else {
        sb.append(this.vpcId);
      }
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  public void validate()   throws TException {
  }

  // Java serialization writes the Thrift compact encoding straight onto the object stream.
  // TException is wrapped in IOException, because writeObject may only throw IOException.
  private void writeObject(ObjectOutputStream out) throws IOException {
    try {
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  // The fields start out null on deserialization, so read's fill-in-place behaviour yields exactly
  // the fields that were encoded.
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    try {
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }
}
