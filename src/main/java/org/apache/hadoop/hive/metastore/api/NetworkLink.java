/*
 * Holds one network link record as a Thrift struct and converts it to and from any TProtocol. read
 * walks the incoming fields by id into the public fields and write emits them in id order. Both
 * call validate, so the seven reference fields tenantId, name, type, region, vpcId, vpcOwnerId and
 * status must be non-null on either path. A reference field counts as set when it is non-null,
 * while the two int time fields keep their set state in a two-bit BitSet. The _Fields enum and
 * metaDataMap let generic Thrift code get, set and test fields by id or name, and Java
 * serialization is routed through the compact protocol.
 */
package org.apache.hadoop.hive.metastore.api;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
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
import org.apache.thrift.transport.TIOStreamTransport;

public class NetworkLink implements TBase<NetworkLink, NetworkLink._Fields>, Serializable, Cloneable {
  /**
   * Struct name handed to writeStructBegin at the start of every write.
   */
  private static final TStruct STRUCT_DESC = new TStruct("NetworkLink");

  /**
   * Each descriptor carries the wire name, the Thrift type code (11 string, 8 i32, 12 struct) and
   * the field id. The ids must stay in step with the cases in read and in _Fields.findByThriftId,
   * or fields will be skipped or misrouted.
   */
  private static final TField TENANT_ID_FIELD_DESC = new TField("tenantId", (byte)11, (short)1);
  private static final TField NAME_FIELD_DESC = new TField("name", (byte)11, (short)2);
  private static final TField TYPE_FIELD_DESC = new TField("type", (byte)8, (short)3);
  private static final TField REGION_FIELD_DESC = new TField("region", (byte)11, (short)4);
  private static final TField VPC_ID_FIELD_DESC = new TField("vpcId", (byte)11, (short)5);
  private static final TField VPC_OWNER_ID_FIELD_DESC = new TField("vpcOwnerId", (byte)11, (short)6);
  /**
   * Type 12 marks a nested struct, whose own write emits its body between writeFieldBegin and
   * writeFieldEnd.
   */
  private static final TField PT_ATTR_FIELD_DESC = new TField("ptAttr", (byte)12, (short)7);
  private static final TField RA_ATTR_FIELD_DESC = new TField("raAttr", (byte)12, (short)8);
  private static final TField STATUS_FIELD_DESC = new TField("status", (byte)8, (short)9);
  private static final TField STATUS_RESULT_FIELD_DESC = new TField("statusResult", (byte)11, (short)10);
  private static final TField CREATE_TIME_FIELD_DESC = new TField("createTime", (byte)8, (short)11);
  private static final TField UPDATE_TIME_FIELD_DESC = new TField("updateTime", (byte)8, (short)12);
  private static final TField OWNER_FIELD_DESC = new TField("owner", (byte)11, (short)13);

  /**
   * Required by validate. A null value is how this field is marked unset, so it doubles as the
   * isset flag.
   */
  public String tenantId;

  public String name;

  public LinkType type;

  public String region;

  public String vpcId;

  public String vpcOwnerId;

  /**
   * Optional nested struct. It is written only when non-null, and the copy constructor deep-copies
   * it.
   */
  public PassThroughAttr ptAttr;

  public ReverseAccessAttr raAttr;

  /**
   * Required enum, carried on the wire as its i32 value.
   */
  public LinkStatus status;

  public String statusResult;

  /**
   * A primitive cannot be null, so whether it is set is tracked by bit 0 of __isset_bit_vector
   * rather than by the value.
   */
  public int createTime;

  public int updateTime;

  public String owner;

  /**
   * Bit positions in __isset_bit_vector. The accessors below use the literals 0 and 1, which must
   * match these.
   */
  private static final int __CREATETIME_ISSET_ID = 0;
  private static final int __UPDATETIME_ISSET_ID = 1;
  /**
   * Holds the set state of createTime and updateTime only; the reference fields use null instead.
   */
  private BitSet __isset_bit_vector = new BitSet(2);

  /**
   * Maps each struct field to its Thrift id and wire name, so generic code can address fields
   * without reflection.
   */
  public enum _Fields 
    implements TFieldIdEnum {
    TENANT_ID((short)1, "tenantId"),
    NAME((short)2, "name"),
    TYPE((short)3, "type"),
    REGION((short)4, "region"),
    VPC_ID((short)5, "vpcId"),
    VPC_OWNER_ID((short)6, "vpcOwnerId"),
    PT_ATTR((short)7, "ptAttr"),
    RA_ATTR((short)8, "raAttr"),
    STATUS((short)9, "status"),
    STATUS_RESULT((short)10, "statusResult"),
    CREATE_TIME((short)11, "createTime"),
    UPDATE_TIME((short)12, "updateTime"),
    OWNER((short)13, "owner");

    /**
     * Name-to-constant index, filled once when the enum class initializes.
     */
    private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

    static {
      // Every constant is registered under its wire name, e.g. "vpcId" maps to VPC_ID.
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Returns null for any id outside 1..13 (for example 14), which lets callers skip unknown
     * fields instead of failing.
     */
    public static _Fields findByThriftId(int fieldId) {
      switch(fieldId) {
        case 1:
          return TENANT_ID;
        case 2:
          return NAME;
        case 3:
          return TYPE;
        case 4:
          return REGION;
        case 5:
          return VPC_ID;
        case 6:
          return VPC_OWNER_ID;
        case 7:
          return PT_ATTR;
        case 8:
          return RA_ATTR;
        case 9:
          return STATUS;
        case 10:
          return STATUS_RESULT;
        case 11:
          return CREATE_TIME;
        case 12:
          return UPDATE_TIME;
        case 13:
          return OWNER;
        default:
          return null;
      }
    }

    /**
     * Same lookup, but an unknown id such as 0 raises IllegalArgumentException, naming the id.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId)
    {
      _Fields fields = findByThriftId(fieldId);
      if (fields == null)
        throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    /**
     * Exact, case-sensitive lookup by wire name; an unknown name yields null.
     */
    public static _Fields findByName(String name) {
      return ((_Fields)byName.get(name));
    }

    private final short _thriftId;
    private final String _fieldName;

    _Fields(short thriftId, String fieldName) {
      this._thriftId = thriftId;
      this._fieldName = fieldName;
    }

    public short getThriftFieldId() {
      return this._thriftId;
    }

    public String getFieldName() {
      return this._fieldName;
    }
  }

  public static final Map<_Fields, FieldMetaData> metaDataMap;

  /**
   * Leaves every reference null and both time bits clear, so validate, and with it write, throws
   * until the required fields are filled in.
   */
  public NetworkLink()
  {
  }

  /**
   * Fills all required fields plus both times and marks the times as set. The optional ptAttr,
   * raAttr, statusResult and owner stay null.
   */
  public NetworkLink(String tenantId, String name, LinkType type, String region, String vpcId, String vpcOwnerId, LinkStatus status, int createTime, int updateTime)
  {
    this();
    this.tenantId = tenantId;
    this.name = name;
    this.type = type;
    this.region = region;
    this.vpcId = vpcId;
    this.vpcOwnerId = vpcOwnerId;
    this.status = status;
    this.createTime = createTime;
    setCreateTimeIsSet(true);
    this.updateTime = updateTime;
    setUpdateTimeIsSet(true);
  }

  /**
   * Copy constructor. Strings and enum values are shared by reference, while the two nested
   * structs get fresh copies.
   */
  public NetworkLink(NetworkLink other)
  {
    // Clearing and then OR-ing makes this bit vector an exact copy of the other's time set bits.
    this.__isset_bit_vector.clear();
    this.__isset_bit_vector.or(other.__isset_bit_vector);
    if (other.isSetTenantId()) {
      this.tenantId = other.tenantId;
    }
    if (other.isSetName()) {
      this.name = other.name;
    }
    if (other.isSetType()) {
      this.type = other.type;
    }
    if (other.isSetRegion()) {
      this.region = other.region;
    }
    if (other.isSetVpcId()) {
      this.vpcId = other.vpcId;
    }
    if (other.isSetVpcOwnerId()) {
      this.vpcOwnerId = other.vpcOwnerId;
    }
    if (other.isSetPtAttr()) {
      // Copying through the nested struct's copy constructor keeps later changes to the source's
      // ptAttr from showing up in this copy.
      this.ptAttr = new PassThroughAttr(other.ptAttr);
    }
    if (other.isSetRaAttr()) {
      this.raAttr = new ReverseAccessAttr(other.raAttr);
    }
    if (other.isSetStatus()) {
      this.status = other.status;
    }
    if (other.isSetStatusResult()) {
      this.statusResult = other.statusResult;
    }
    // The times are copied without a check because their set state already came across with the
    // bit vector.
    this.createTime = other.createTime;
    this.updateTime = other.updateTime;
    if (other.isSetOwner())
      this.owner = other.owner;
  }

  /**
   * Returns an independent copy built by the copy constructor.
   */
  public NetworkLink deepCopy()
  {
    return new NetworkLink(this);
  }

  /**
   * Resets to the state of the default constructor. Each time's bit is cleared and its value
   * zeroed, so write would then emit 0 for it.
   */
  public void clear() {
    this.tenantId = null;
    this.name = null;
    this.type = null;
    this.region = null;
    this.vpcId = null;
    this.vpcOwnerId = null;
    this.ptAttr = null;
    this.raAttr = null;
    this.status = null;
    this.statusResult = null;
    setCreateTimeIsSet(false);
    this.createTime = 0;
    setUpdateTimeIsSet(false);
    this.updateTime = 0;
    this.owner = null;
  }

  public String getTenantId() {
    return this.tenantId;
  }

  /**
   * Returns this so setters can be chained. Passing null has the same effect as unsetTenantId.
   */
  public NetworkLink setTenantId(String tenantId) {
    this.tenantId = tenantId;
    return this;
  }

  public void unsetTenantId() {
    this.tenantId = null;
  }

  public boolean isSetTenantId() {
    return this.tenantId != null;
  }

  /**
   * Only false has an effect, clearing the field. Passing true does nothing, because set state
   * here is simply non-null; the same holds for every reference field below.
   */
  public void setTenantIdIsSet(boolean value) {
    if (!value)
      this.tenantId = null;
  }

  public String getName()
  {
    return this.name;
  }

  public NetworkLink setName(String name) {
    this.name = name;
    return this;
  }

  public void unsetName() {
    this.name = null;
  }

  public boolean isSetName() {
    return this.name != null;
  }

  public void setNameIsSet(boolean value) {
    if (!value)
      this.name = null;
  }

  public LinkType getType()
  {
    return this.type;
  }

  public NetworkLink setType(LinkType type) {
    this.type = type;
    return this;
  }

  public void unsetType() {
    this.type = null;
  }

  public boolean isSetType() {
    return this.type != null;
  }

  public void setTypeIsSet(boolean value) {
    if (!value)
      this.type = null;
  }

  public String getRegion()
  {
    return this.region;
  }

  public NetworkLink setRegion(String region) {
    this.region = region;
    return this;
  }

  public void unsetRegion() {
    this.region = null;
  }

  public boolean isSetRegion() {
    return this.region != null;
  }

  public void setRegionIsSet(boolean value) {
    if (!value)
      this.region = null;
  }

  public String getVpcId()
  {
    return this.vpcId;
  }

  public NetworkLink setVpcId(String vpcId) {
    this.vpcId = vpcId;
    return this;
  }

  public void unsetVpcId() {
    this.vpcId = null;
  }

  public boolean isSetVpcId() {
    return this.vpcId != null;
  }

  public void setVpcIdIsSet(boolean value) {
    if (!value)
      this.vpcId = null;
  }

  public String getVpcOwnerId()
  {
    return this.vpcOwnerId;
  }

  public NetworkLink setVpcOwnerId(String vpcOwnerId) {
    this.vpcOwnerId = vpcOwnerId;
    return this;
  }

  public void unsetVpcOwnerId() {
    this.vpcOwnerId = null;
  }

  public boolean isSetVpcOwnerId() {
    return this.vpcOwnerId != null;
  }

  public void setVpcOwnerIdIsSet(boolean value) {
    if (!value)
      this.vpcOwnerId = null;
  }

  public PassThroughAttr getPtAttr()
  {
    return this.ptAttr;
  }

  public NetworkLink setPtAttr(PassThroughAttr ptAttr) {
    this.ptAttr = ptAttr;
    return this;
  }

  public void unsetPtAttr() {
    this.ptAttr = null;
  }

  public boolean isSetPtAttr() {
    return this.ptAttr != null;
  }

  public void setPtAttrIsSet(boolean value) {
    if (!value)
      this.ptAttr = null;
  }

  public ReverseAccessAttr getRaAttr()
  {
    return this.raAttr;
  }

  public NetworkLink setRaAttr(ReverseAccessAttr raAttr) {
    this.raAttr = raAttr;
    return this;
  }

  public void unsetRaAttr() {
    this.raAttr = null;
  }

  public boolean isSetRaAttr() {
    return this.raAttr != null;
  }

  public void setRaAttrIsSet(boolean value) {
    if (!value)
      this.raAttr = null;
  }

  public LinkStatus getStatus()
  {
    return this.status;
  }

  public NetworkLink setStatus(LinkStatus status) {
    this.status = status;
    return this;
  }

  public void unsetStatus() {
    this.status = null;
  }

  public boolean isSetStatus() {
    return this.status != null;
  }

  public void setStatusIsSet(boolean value) {
    if (!value)
      this.status = null;
  }

  public String getStatusResult()
  {
    return this.statusResult;
  }

  public NetworkLink setStatusResult(String statusResult) {
    this.statusResult = statusResult;
    return this;
  }

  public void unsetStatusResult() {
    this.statusResult = null;
  }

  public boolean isSetStatusResult() {
    return this.statusResult != null;
  }

  public void setStatusResultIsSet(boolean value) {
    if (!value)
      this.statusResult = null;
  }

  public int getCreateTime()
  {
    return this.createTime;
  }

  /**
   * Stores the value and marks bit 0 as set, so isSetCreateTime becomes true even for 0.
   */
  public NetworkLink setCreateTime(int createTime) {
    this.createTime = createTime;
    setCreateTimeIsSet(true);
    return this;
  }

  /**
   * Clears only the set bit. The old value stays in createTime, and write and equals still use it.
   */
  public void unsetCreateTime() {
    this.__isset_bit_vector.clear(0);
  }

  public boolean isSetCreateTime() {
    return this.__isset_bit_vector.get(0);
  }

  /**
   * Sets or clears bit 0 directly, without touching createTime.
   */
  public void setCreateTimeIsSet(boolean value) {
    this.__isset_bit_vector.set(0, value);
  }

  public int getUpdateTime() {
    return this.updateTime;
  }

  /**
   * Stores the value and marks bit 1 as set.
   */
  public NetworkLink setUpdateTime(int updateTime) {
    this.updateTime = updateTime;
    setUpdateTimeIsSet(true);
    return this;
  }

  /**
   * Clears only bit 1 and leaves the stored updateTime in place.
   */
  public void unsetUpdateTime() {
    this.__isset_bit_vector.clear(1);
  }

  public boolean isSetUpdateTime() {
    return this.__isset_bit_vector.get(1);
  }

  public void setUpdateTimeIsSet(boolean value) {
    this.__isset_bit_vector.set(1, value);
  }

  public String getOwner()
  {
    return this.owner;
  }

  public NetworkLink setOwner(String owner) {
    this.owner = owner;
    return this;
  }

  public void unsetOwner() {
    this.owner = null;
  }

  public boolean isSetOwner() {
    return this.owner != null;
  }

  public void setOwnerIsSet(boolean value) {
    if (!value)
      this.owner = null;
  }

  /**
   * Generic setter used through the TBase interface: a null value unsets the field, and anything
   * else is cast to the field's type. A value of the wrong class throws ClassCastException.
   */
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case TENANT_ID:
      if (value == null)
        unsetTenantId();
      else {
        setTenantId((String)value);
      }break;
    case NAME:
      if (value == null)
        unsetName();
      else {
        setName((String)value);
      }break;
    case TYPE:
      if (value == null)
        unsetType();
      else {
        setType((LinkType)value);
      }break;
    case REGION:
      if (value == null)
        unsetRegion();
      else {
        setRegion((String)value);
      }break;
    case VPC_ID:
      if (value == null)
        unsetVpcId();
      else {
        setVpcId((String)value);
      }break;
    case VPC_OWNER_ID:
      if (value == null)
        unsetVpcOwnerId();
      else {
        setVpcOwnerId((String)value);
      }break;
    case PT_ATTR:
      if (value == null)
        unsetPtAttr();
      else {
        setPtAttr((PassThroughAttr)value);
      }break;
    case RA_ATTR:
      if (value == null)
        unsetRaAttr();
      else {
        setRaAttr((ReverseAccessAttr)value);
      }break;
    case STATUS:
      if (value == null)
        unsetStatus();
      else {
        setStatus((LinkStatus)value);
      }break;
    case STATUS_RESULT:
      if (value == null)
        unsetStatusResult();
      else {
        setStatusResult((String)value);
      }break;
    case CREATE_TIME:
      if (value == null)
        unsetCreateTime();
      else {
        // The value must be an Integer. Unboxing it and calling setCreateTime also sets bit 0.
        setCreateTime(((Integer)value).intValue());
      }break;
    case UPDATE_TIME:
      if (value == null)
        unsetUpdateTime();
      else {
        setUpdateTime(((Integer)value).intValue());
      }break;
    case OWNER:
      if (value == null)
        unsetOwner();
      else
        setOwner((String)value);
      break;
    }
  }

  /**
   * Generic getter. Reference fields are returned as is, and may be null.
   */
  public Object getFieldValue(_Fields field)
  {
    switch (field) {
    case TENANT_ID:
      return getTenantId();
    case NAME:
      return getName();
    case TYPE:
      return getType();
    case REGION:
      return getRegion();
    case VPC_ID:
      return getVpcId();
    case VPC_OWNER_ID:
      return getVpcOwnerId();
    case PT_ATTR:
      return getPtAttr();
    case RA_ATTR:
      return getRaAttr();
    case STATUS:
      return getStatus();
    case STATUS_RESULT:
      return getStatusResult();
    case CREATE_TIME:
      // Time fields are boxed into Integer, so an unset time comes back as its stored value, not
      // null.
      return Integer.valueOf(getCreateTime());
    case UPDATE_TIME:
      return Integer.valueOf(getUpdateTime());
    case OWNER:
      return getOwner();
    }
    // Reached only if no case matched. A null field fails earlier, with NullPointerException, when
    // the switch reads the enum.
    throw new IllegalStateException();
  }

  /**
   * Unlike getFieldValue, a null field is rejected up front with IllegalArgumentException.
   */
  public boolean isSet(_Fields field) {
    if (field == null) {
      throw new IllegalArgumentException();
    }
    switch (field) {
    case TENANT_ID:
      return isSetTenantId();
    case NAME:
      return isSetName();
    case TYPE:
      return isSetType();
    case REGION:
      return isSetRegion();
    case VPC_ID:
      return isSetVpcId();
    case VPC_OWNER_ID:
      return isSetVpcOwnerId();
    case PT_ATTR:
      return isSetPtAttr();
    case RA_ATTR:
      return isSetRaAttr();
    case STATUS:
      return isSetStatus();
    case STATUS_RESULT:
      return isSetStatusResult();
    case CREATE_TIME:
      return isSetCreateTime();
    case UPDATE_TIME:
      return isSetUpdateTime();
    case OWNER:
      return isSetOwner();
    }
    throw new IllegalStateException();
  }

  /**
   * Any non-NetworkLink argument, including null, compares unequal. A NetworkLink is passed on to
   * the typed overload.
   */
  public boolean equals(Object that)
  {
    if (that == null)
      return false;
    if (that instanceof NetworkLink)
      return equals((NetworkLink)that);
    return false;
  }

  /**
   * For each reference field there are three cases: both unset counts as a match, only one set
   * means unequal, and both set are compared with equals. For example, two links differing only in
   * that one has owner "a" and the other none are unequal.
   */
  public boolean equals(NetworkLink that)
  {
    if (that == null) {
      return false;
    }
    boolean this_present_tenantId = isSetTenantId();
    boolean that_present_tenantId = that.isSetTenantId();
    if ((this_present_tenantId) || (that_present_tenantId)) {
      if ((!this_present_tenantId) || (!that_present_tenantId))
        return false;
      if (!this.tenantId.equals(that.tenantId))
        return false;
    }
    boolean this_present_name = isSetName();
    boolean that_present_name = that.isSetName();
    if ((this_present_name) || (that_present_name)) {
      if ((!this_present_name) || (!that_present_name))
        return false;
      if (!this.name.equals(that.name))
        return false;
    }
    boolean this_present_type = isSetType();
    boolean that_present_type = that.isSetType();
    if ((this_present_type) || (that_present_type)) {
      if ((!this_present_type) || (!that_present_type))
        return false;
      if (!this.type.equals(that.type))
        return false;
    }
    boolean this_present_region = isSetRegion();
    boolean that_present_region = that.isSetRegion();
    if ((this_present_region) || (that_present_region)) {
      if ((!this_present_region) || (!that_present_region))
        return false;
      if (!this.region.equals(that.region))
        return false;
    }
    boolean this_present_vpcId = isSetVpcId();
    boolean that_present_vpcId = that.isSetVpcId();
    if ((this_present_vpcId) || (that_present_vpcId)) {
      if ((!this_present_vpcId) || (!that_present_vpcId))
        return false;
      if (!this.vpcId.equals(that.vpcId))
        return false;
    }
    boolean this_present_vpcOwnerId = isSetVpcOwnerId();
    boolean that_present_vpcOwnerId = that.isSetVpcOwnerId();
    if ((this_present_vpcOwnerId) || (that_present_vpcOwnerId)) {
      if ((!this_present_vpcOwnerId) || (!that_present_vpcOwnerId))
        return false;
      if (!this.vpcOwnerId.equals(that.vpcOwnerId))
        return false;
    }
    boolean this_present_ptAttr = isSetPtAttr();
    boolean that_present_ptAttr = that.isSetPtAttr();
    if ((this_present_ptAttr) || (that_present_ptAttr)) {
      if ((!this_present_ptAttr) || (!that_present_ptAttr))
        return false;
      if (!this.ptAttr.equals(that.ptAttr))
        return false;
    }
    boolean this_present_raAttr = isSetRaAttr();
    boolean that_present_raAttr = that.isSetRaAttr();
    if ((this_present_raAttr) || (that_present_raAttr)) {
      if ((!this_present_raAttr) || (!that_present_raAttr))
        return false;
      if (!this.raAttr.equals(that.raAttr))
        return false;
    }
    boolean this_present_status = isSetStatus();
    boolean that_present_status = that.isSetStatus();
    if ((this_present_status) || (that_present_status)) {
      if ((!this_present_status) || (!that_present_status))
        return false;
      if (!this.status.equals(that.status))
        return false;
    }
    boolean this_present_statusResult = isSetStatusResult();
    boolean that_present_statusResult = that.isSetStatusResult();
    if ((this_present_statusResult) || (that_present_statusResult)) {
      if ((!this_present_statusResult) || (!that_present_statusResult))
        return false;
      if (!this.statusResult.equals(that.statusResult))
        return false;
    }
    // The time fields are treated as always present and compared by raw value, ignoring the set
    // bits. An unset createTime of 0 therefore equals a set createTime of 0.
    boolean this_present_createTime = true;
    boolean that_present_createTime = true;
    if ((this_present_createTime) || (that_present_createTime)) {
      if ((!this_present_createTime) || (!that_present_createTime))
        return false;
      if (this.createTime != that.createTime)
        return false;
    }
    boolean this_present_updateTime = true;
    boolean that_present_updateTime = true;
    if ((this_present_updateTime) || (that_present_updateTime)) {
      if ((!this_present_updateTime) || (!that_present_updateTime))
        return false;
      if (this.updateTime != that.updateTime)
        return false;
    }
    boolean this_present_owner = isSetOwner();
    boolean that_present_owner = that.isSetOwner();
    if ((this_present_owner) || (that_present_owner)) {
      if ((!this_present_owner) || (!that_present_owner))
        return false;
      if (!this.owner.equals(that.owner))
        return false;
    }
    return true;
  }

  /**
   * Returns the same value for every instance, which stays consistent with equals whatever the
   * fields hold.
   */
  public int hashCode() {
    return 0;
  }

  /**
   * Orders links field by field in id order, and the first difference decides. Within a field,
   * unset sorts before set (Boolean false before true), and two set values are compared through
   * TBaseHelper.
   */
  public int compareTo(NetworkLink other) {
    // Compares class names first when the runtime classes differ, for example with a subclass.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    NetworkLink typedOther = (NetworkLink)other;

    // Example: if this has no tenantId and the other has one, false.compareTo(true) gives a
    // negative result and the comparison ends here.
    lastComparison = Boolean.valueOf(isSetTenantId()).compareTo(Boolean.valueOf(typedOther.isSetTenantId()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetTenantId()) {
      lastComparison = TBaseHelper.compareTo(this.tenantId, typedOther.tenantId);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetName()).compareTo(Boolean.valueOf(typedOther.isSetName()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetName()) {
      lastComparison = TBaseHelper.compareTo(this.name, typedOther.name);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetType()).compareTo(Boolean.valueOf(typedOther.isSetType()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetType()) {
      lastComparison = TBaseHelper.compareTo(this.type, typedOther.type);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetRegion()).compareTo(Boolean.valueOf(typedOther.isSetRegion()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetRegion()) {
      lastComparison = TBaseHelper.compareTo(this.region, typedOther.region);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetVpcId()).compareTo(Boolean.valueOf(typedOther.isSetVpcId()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetVpcId()) {
      lastComparison = TBaseHelper.compareTo(this.vpcId, typedOther.vpcId);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetVpcOwnerId()).compareTo(Boolean.valueOf(typedOther.isSetVpcOwnerId()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetVpcOwnerId()) {
      lastComparison = TBaseHelper.compareTo(this.vpcOwnerId, typedOther.vpcOwnerId);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetPtAttr()).compareTo(Boolean.valueOf(typedOther.isSetPtAttr()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetPtAttr()) {
      lastComparison = TBaseHelper.compareTo(this.ptAttr, typedOther.ptAttr);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetRaAttr()).compareTo(Boolean.valueOf(typedOther.isSetRaAttr()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetRaAttr()) {
      lastComparison = TBaseHelper.compareTo(this.raAttr, typedOther.raAttr);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetStatus()).compareTo(Boolean.valueOf(typedOther.isSetStatus()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetStatus()) {
      lastComparison = TBaseHelper.compareTo(this.status, typedOther.status);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetStatusResult()).compareTo(Boolean.valueOf(typedOther.isSetStatusResult()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetStatusResult()) {
      lastComparison = TBaseHelper.compareTo(this.statusResult, typedOther.statusResult);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    // Here the set bits take part, unlike in equals: an unset createTime sorts before a set one
    // whatever the two values are.
    lastComparison = Boolean.valueOf(isSetCreateTime()).compareTo(Boolean.valueOf(typedOther.isSetCreateTime()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetCreateTime()) {
      lastComparison = TBaseHelper.compareTo(this.createTime, typedOther.createTime);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetUpdateTime()).compareTo(Boolean.valueOf(typedOther.isSetUpdateTime()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetUpdateTime()) {
      lastComparison = TBaseHelper.compareTo(this.updateTime, typedOther.updateTime);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetOwner()).compareTo(Boolean.valueOf(typedOther.isSetOwner()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetOwner()) {
      lastComparison = TBaseHelper.compareTo(this.owner, typedOther.owner);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  /**
   * Resolves a wire id to its constant, or null when the id is unknown.
   */
  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  /**
   * Fills this object from the protocol. Fields absent from the input keep whatever they held
   * before the call.
   */
  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true) {
      field = iprot.readFieldBegin();
      // Type code 0 is the STOP marker that ends the struct's field list.
      if (field.type == 0) {
        break;
      }
      // Dispatches on field id. A known id arriving with an unexpected type, or an unknown id, is
      // skipped with TProtocolUtil.skip, so extra or changed fields from a peer do not abort the
      // read.
      switch (field.id) {
      case 1:
        if (field.type == 11) {
          this.tenantId = iprot.readString();
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 2:
        if (field.type == 11) {
          this.name = iprot.readString();
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 3:
        if (field.type == 8) {
          // The i32 is mapped through LinkType.findByValue. If that yields null, the required
          // check in validate fails at the end of read.
          this.type = LinkType.findByValue(iprot.readI32());
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 4:
        if (field.type == 11) {
          this.region = iprot.readString();
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 5:
        if (field.type == 11) {
          this.vpcId = iprot.readString();
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 6:
        if (field.type == 11) {
          this.vpcOwnerId = iprot.readString();
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 7:
        if (field.type == 12) {
          // A fresh nested struct is created before reading, so no data from an earlier ptAttr
          // survives into the new value.
          this.ptAttr = new PassThroughAttr();
          this.ptAttr.read(iprot);
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 8:
        if (field.type == 12) {
          this.raAttr = new ReverseAccessAttr();
          this.raAttr.read(iprot);
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 9:
        if (field.type == 8) {
          this.status = LinkStatus.findByValue(iprot.readI32());
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 10:
        if (field.type == 11) {
          this.statusResult = iprot.readString();
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 11:
        if (field.type == 8) {
          // Marking bit 0 is what lets isSetCreateTime tell a received 0 from an absent field.
          this.createTime = iprot.readI32();
          setCreateTimeIsSet(true);
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 12:
        if (field.type == 8) {
          this.updateTime = iprot.readI32();
          setUpdateTimeIsSet(true);
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 13:
        if (field.type == 11) {
          this.owner = iprot.readString();
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      default:
        TProtocolUtil.skip(iprot, field.type);
      }
      // Each field must be closed before the next readFieldBegin so the protocol stays in step.
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();

    // Runs only after the whole struct is consumed. On failure it throws TProtocolException, and
    // the fields already assigned stay on this object.
    validate();
  }

  /**
   * Emits the fields in id order. Each non-null reference field is written, and both times are
   * written unconditionally.
   */
  public void write(TProtocol oprot) throws TException {
    // Validating first means an incomplete struct throws before any bytes reach the protocol.
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    // Required strings are written under a null guard, which validate has already satisfied.
    if (this.tenantId != null) {
      oprot.writeFieldBegin(TENANT_ID_FIELD_DESC);
      oprot.writeString(this.tenantId);
      oprot.writeFieldEnd();
    }
    if (this.name != null) {
      oprot.writeFieldBegin(NAME_FIELD_DESC);
      oprot.writeString(this.name);
      oprot.writeFieldEnd();
    }
    if (this.type != null) {
      oprot.writeFieldBegin(TYPE_FIELD_DESC);
      oprot.writeI32(this.type.getValue());
      oprot.writeFieldEnd();
    }
    if (this.region != null) {
      oprot.writeFieldBegin(REGION_FIELD_DESC);
      oprot.writeString(this.region);
      oprot.writeFieldEnd();
    }
    if (this.vpcId != null) {
      oprot.writeFieldBegin(VPC_ID_FIELD_DESC);
      oprot.writeString(this.vpcId);
      oprot.writeFieldEnd();
    }
    if (this.vpcOwnerId != null) {
      oprot.writeFieldBegin(VPC_OWNER_ID_FIELD_DESC);
      oprot.writeString(this.vpcOwnerId);
      oprot.writeFieldEnd();
    }
    // An optional field is emitted only when present, so a reader sees it as absent, not as an
    // empty struct.
    if ((this.ptAttr != null) && (isSetPtAttr())) {
      oprot.writeFieldBegin(PT_ATTR_FIELD_DESC);
      this.ptAttr.write(oprot);
      oprot.writeFieldEnd();
    }
    if ((this.raAttr != null) && (isSetRaAttr())) {
      oprot.writeFieldBegin(RA_ATTR_FIELD_DESC);
      this.raAttr.write(oprot);
      oprot.writeFieldEnd();
    }
    if (this.status != null) {
      oprot.writeFieldBegin(STATUS_FIELD_DESC);
      oprot.writeI32(this.status.getValue());
      oprot.writeFieldEnd();
    }
    if ((this.statusResult != null) && (isSetStatusResult())) {
      oprot.writeFieldBegin(STATUS_RESULT_FIELD_DESC);
      oprot.writeString(this.statusResult);
      oprot.writeFieldEnd();
    }
    // The times have no null state, so they are always sent. An unset or cleared time goes out as
    // its stored value, for example 0 after clear.
    oprot.writeFieldBegin(CREATE_TIME_FIELD_DESC);
    oprot.writeI32(this.createTime);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(UPDATE_TIME_FIELD_DESC);
    oprot.writeI32(this.updateTime);
    oprot.writeFieldEnd();
    if ((this.owner != null) && (isSetOwner())) {
      oprot.writeFieldBegin(OWNER_FIELD_DESC);
      oprot.writeString(this.owner);
      oprot.writeFieldEnd();
    }
    // The STOP marker tells the reader's loop where the struct ends.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  /**
   * Builds a readable dump in the form NetworkLink(tenantId:..., name:..., ...). It is also used
   * to build validate's error messages.
   */
  public String toString()
  {
    StringBuilder sb = new StringBuilder("NetworkLink(");
    // Guards the ", " separator. Every field before ptAttr is always printed, so from there on
    // first is false.
    boolean first = true;

    sb.append("tenantId:");
    if (this.tenantId == null)
      sb.append("null");
    else {
      sb.append(this.tenantId);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("name:");
    if (this.name == null)
      sb.append("null");
    else {
      sb.append(this.name);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("type:");
    if (this.type == null)
      sb.append("null");
    else {
      sb.append(this.type);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("region:");
    if (this.region == null)
      sb.append("null");
    else {
      sb.append(this.region);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("vpcId:");
    if (this.vpcId == null)
      sb.append("null");
    else {
      sb.append(this.vpcId);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("vpcOwnerId:");
    if (this.vpcOwnerId == null)
      sb.append("null");
    else {
      sb.append(this.vpcOwnerId);
    }
    first = false;
    // Optional fields are printed only when set, so an absent ptAttr leaves no "ptAttr:" entry at
    // all.
    if (isSetPtAttr()) {
      if (!first) sb.append(", ");
      sb.append("ptAttr:");
      if (this.ptAttr == null)
        sb.append("null");
      else {
        sb.append(this.ptAttr);
      }
      first = false;
    }
    if (isSetRaAttr()) {
      if (!first) sb.append(", ");
      sb.append("raAttr:");
      if (this.raAttr == null)
        sb.append("null");
      else {
        sb.append(this.raAttr);
      }
      first = false;
    }
    if (!first) sb.append(", ");
    sb.append("status:");
    if (this.status == null)
      sb.append("null");
    else {
      sb.append(this.status);
    }
    first = false;
    if (isSetStatusResult()) {
      if (!first) sb.append(", ");
      sb.append("statusResult:");
      if (this.statusResult == null)
        sb.append("null");
      else {
        sb.append(this.statusResult);
      }
      first = false;
    }
    if (!first) sb.append(", ");
    sb.append("createTime:");
    // The times are printed by value even when unset.
    sb.append(this.createTime);
    first = false;
    if (!first) sb.append(", ");
    sb.append("updateTime:");
    sb.append(this.updateTime);
    first = false;
    if (isSetOwner()) {
      if (!first) sb.append(", ");
      sb.append("owner:");
      if (this.owner == null)
        sb.append("null");
      else {
        sb.append(this.owner);
      }
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * Checks only the seven required reference fields. The time fields are primitives, so they
   * cannot be missing and are not checked.
   */
  public void validate()
    throws TException
  {
    if (this.tenantId == null) {
      // The message embeds the full toString, so the failing struct's contents appear in the
      // exception.
      throw new TProtocolException("Required field 'tenantId' was not present! Struct: " + toString());
    }
    if (this.name == null) {
      throw new TProtocolException("Required field 'name' was not present! Struct: " + toString());
    }
    if (this.type == null) {
      throw new TProtocolException("Required field 'type' was not present! Struct: " + toString());
    }
    if (this.region == null) {
      throw new TProtocolException("Required field 'region' was not present! Struct: " + toString());
    }
    if (this.vpcId == null) {
      throw new TProtocolException("Required field 'vpcId' was not present! Struct: " + toString());
    }
    if (this.vpcOwnerId == null) {
      throw new TProtocolException("Required field 'vpcOwnerId' was not present! Struct: " + toString());
    }
    if (this.status == null)
      throw new TProtocolException("Required field 'status' was not present! Struct: " + toString());
  }

  /**
   * Java serialization hook: the object is written as Thrift compact protocol bytes. Any
   * TException, including a validation failure, is rethrown as IOException.
   */
  private void writeObject(ObjectOutputStream out) throws IOException
  {
    try
    {
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  /**
   * Reads the same compact-protocol bytes that writeObject wrote and rethrows TException as
   * IOException.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    try {
      // Java deserialization of this class does not run field initializers, so the bit vector
      // would be null. It is created here before read sets its bits, and BitSet grows as needed.
      this.__isset_bit_vector = new BitSet(1);
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  /**
   * Builds the per-field metadata and registers it with Thrift's global registry for this class.
   */
  static
  {
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    // The requirement code is 1 for required, 2 for optional and 3 for default. The value type 11
    // is string.
    tmpMap.put(_Fields.TENANT_ID, new FieldMetaData("tenantId", (byte)1, new FieldValueMetaData((byte)11)));

    tmpMap.put(_Fields.NAME, new FieldMetaData("name", (byte)1, new FieldValueMetaData((byte)11)));

    // Type 16 marks an enum value, and the enum class is recorded so generic tools can map its
    // values.
    tmpMap.put(_Fields.TYPE, new FieldMetaData("type", (byte)1, new EnumMetaData((byte)16, LinkType.class)));

    tmpMap.put(_Fields.REGION, new FieldMetaData("region", (byte)1, new FieldValueMetaData((byte)11)));

    tmpMap.put(_Fields.VPC_ID, new FieldMetaData("vpcId", (byte)1, new FieldValueMetaData((byte)11)));

    tmpMap.put(_Fields.VPC_OWNER_ID, new FieldMetaData("vpcOwnerId", (byte)1, new FieldValueMetaData((byte)11)));

    // Optional nested struct (type 12), recorded with its class.
    tmpMap.put(_Fields.PT_ATTR, new FieldMetaData("ptAttr", (byte)2, new StructMetaData((byte)12, PassThroughAttr.class)));

    tmpMap.put(_Fields.RA_ATTR, new FieldMetaData("raAttr", (byte)2, new StructMetaData((byte)12, ReverseAccessAttr.class)));

    tmpMap.put(_Fields.STATUS, new FieldMetaData("status", (byte)1, new EnumMetaData((byte)16, LinkStatus.class)));

    tmpMap.put(_Fields.STATUS_RESULT, new FieldMetaData("statusResult", (byte)2, new FieldValueMetaData((byte)11)));

    // Default requirement (3) with i32 type (8), which matches the time fields being neither
    // validated nor skipped on write.
    tmpMap.put(_Fields.CREATE_TIME, new FieldMetaData("createTime", (byte)3, new FieldValueMetaData((byte)8)));

    tmpMap.put(_Fields.UPDATE_TIME, new FieldMetaData("updateTime", (byte)3, new FieldValueMetaData((byte)8)));

    tmpMap.put(_Fields.OWNER, new FieldMetaData("owner", (byte)2, new FieldValueMetaData((byte)11)));

    // Wrapped as unmodifiable so callers cannot change the shared metadata.
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(NetworkLink.class, metaDataMap);
  }
}
