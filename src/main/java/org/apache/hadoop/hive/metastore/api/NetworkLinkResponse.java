/*
 * Holds the outcome of a network-link request as a Thrift struct with five optional struct fields,
 * ids 1 to 5, each carrying the response of one operation (get, create, drop, update, list).
 * Nothing keeps the fields exclusive, so any mix of them may be set at once, and a field counts as
 * set exactly when it is non-null. The nested _Fields enum and metaDataMap give generic access by
 * id or name, which setFieldValue, getFieldValue and isSet use. read and write move the struct
 * through a TProtocol field by field. Java serialization reuses them with the compact protocol, so
 * every encoding shares one field layout.
 */
package org.apache.hadoop.hive.metastore.api;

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
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.transport.TIOStreamTransport;

/**
 * Implements TBase so generic Thrift code can copy, compare, read and write it; the Comparable
 * ordering comes through TBase's type parameter.
 */
public class NetworkLinkResponse implements TBase<NetworkLinkResponse, NetworkLinkResponse._Fields>, java.io.Serializable, Cloneable {
  /**
   * Descriptor passed to writeStructBegin in write.
   */
  private static final TStruct STRUCT_DESC = new TStruct("NetworkLinkResponse");

  /**
   * Wire descriptors used only by write. Each id must equal the matching _Fields id and the case
   * label in read, or a written field would be skipped or land in a different field on the reading
   * side.
   */
  private static final TField GET_NETWORK_LINK_FIELD_DESC = new TField("getNetworkLink", TType.STRUCT, (short)1);
  private static final TField CREATE_NETWORK_LINK_FIELD_DESC = new TField("createNetworkLink", TType.STRUCT, (short)2);
  private static final TField DROP_NETWORK_LINK_FIELD_DESC = new TField("dropNetworkLink", TType.STRUCT, (short)3);
  private static final TField UPDATE_NETWORK_LINK_FIELD_DESC = new TField("updateNetworkLink", TType.STRUCT, (short)4);
  private static final TField LIST_NETWORK_LINKS_FIELD_DESC = new TField("listNetworkLinks", TType.STRUCT, (short)5);

  /**
   * A null field is unset. The setters store the given object itself, not a copy, so the caller
   * and this struct share it.
   */
  public GetNetworkLinkResponse getNetworkLink; // optional
  public CreateNetworkLinkResponse createNetworkLink; // optional
  public DropNetworkLinkResponse dropNetworkLink; // optional
  public UpdateNetworkLinkResponse updateNetworkLink; // optional
  public ListNetworkLinksResponse listNetworkLinks; // optional

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    GET_NETWORK_LINK((short)1, "getNetworkLink"),
    CREATE_NETWORK_LINK((short)2, "createNetworkLink"),
    DROP_NETWORK_LINK((short)3, "dropNetworkLink"),
    UPDATE_NETWORK_LINK((short)4, "updateNetworkLink"),
    LIST_NETWORK_LINKS((short)5, "listNetworkLinks");

    /**
     * Index from name to constant, filled once by the static block below; findByName returns null
     * for any name it lacks.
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
      // Ids are matched case by case; any id outside 1 to 5 yields null.
      switch(fieldId) {
        case 1: // GET_NETWORK_LINK
          return GET_NETWORK_LINK;
        case 2: // CREATE_NETWORK_LINK
          return CREATE_NETWORK_LINK;
        case 3: // DROP_NETWORK_LINK
          return DROP_NETWORK_LINK;
        case 4: // UPDATE_NETWORK_LINK
          return UPDATE_NETWORK_LINK;
        case 5: // LIST_NETWORK_LINKS
          return LIST_NETWORK_LINKS;
        default:
          return null;
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, throwing an exception
     * if it is not found.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      // For callers that treat an unknown id as an error rather than data to skip; for example, id
      // 6 raises IllegalArgumentException with the message Field 6 doesn't exist!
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

  /**
   * Requirement and type information for each field, keyed by _Fields; all five entries describe
   * OPTIONAL struct fields.
   */
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    // EnumMap keeps its entries in declaration order, which here is id order 1 to 5.
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.GET_NETWORK_LINK, new FieldMetaData("getNetworkLink", TFieldRequirementType.OPTIONAL,
        new StructMetaData(TType.STRUCT, GetNetworkLinkResponse.class)));
    tmpMap.put(_Fields.CREATE_NETWORK_LINK, new FieldMetaData("createNetworkLink", TFieldRequirementType.OPTIONAL,
        new StructMetaData(TType.STRUCT, CreateNetworkLinkResponse.class)));
    tmpMap.put(_Fields.DROP_NETWORK_LINK, new FieldMetaData("dropNetworkLink", TFieldRequirementType.OPTIONAL,
        new StructMetaData(TType.STRUCT, DropNetworkLinkResponse.class)));
    tmpMap.put(_Fields.UPDATE_NETWORK_LINK, new FieldMetaData("updateNetworkLink", TFieldRequirementType.OPTIONAL,
        new StructMetaData(TType.STRUCT, UpdateNetworkLinkResponse.class)));
    tmpMap.put(_Fields.LIST_NETWORK_LINKS, new FieldMetaData("listNetworkLinks", TFieldRequirementType.OPTIONAL,
        new StructMetaData(TType.STRUCT, ListNetworkLinksResponse.class)));
    // The map is wrapped read-only before it is published, so callers cannot alter the shared
    // metadata. It is then registered in Thrift's global struct metadata registry under this
    // class.
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(NetworkLinkResponse.class, metaDataMap);
  }

  /**
   * Leaves all five fields null, which means unset.
   */
  public NetworkLinkResponse() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public NetworkLinkResponse(NetworkLinkResponse other) {
    // Only set fields are copied, each into a new object built by its type's copy constructor, so
    // the copy does not reuse the other instance's top-level nested objects. A null other throws
    // NullPointerException at the first isSet call.
    if (other.isSetGetNetworkLink()) {
      this.getNetworkLink = new GetNetworkLinkResponse(other.getNetworkLink);
    }
    if (other.isSetCreateNetworkLink()) {
      this.createNetworkLink = new CreateNetworkLinkResponse(other.createNetworkLink);
    }
    if (other.isSetDropNetworkLink()) {
      this.dropNetworkLink = new DropNetworkLinkResponse(other.dropNetworkLink);
    }
    if (other.isSetUpdateNetworkLink()) {
      this.updateNetworkLink = new UpdateNetworkLinkResponse(other.updateNetworkLink);
    }
    if (other.isSetListNetworkLinks()) {
      this.listNetworkLinks = new ListNetworkLinksResponse(other.listNetworkLinks);
    }
  }

  /**
   * Goes through the copy constructor, so fields unset here stay unset in the result.
   */
  public NetworkLinkResponse deepCopy() {
    return new NetworkLinkResponse(this);
  }

  @Override
  public void clear() {
    // Clearing means nulling, since nullness is the only set flag each field has.
    this.getNetworkLink = null;
    this.createNetworkLink = null;
    this.dropNetworkLink = null;
    this.updateNetworkLink = null;
    this.listNetworkLinks = null;
  }

  public GetNetworkLinkResponse getGetNetworkLink() {
    return this.getNetworkLink;
  }

  /**
   * Returns this so setters can be chained. Passing null has the same effect as
   * unsetGetNetworkLink.
   */
  public NetworkLinkResponse setGetNetworkLink(GetNetworkLinkResponse getNetworkLink) {
    this.getNetworkLink = getNetworkLink;
    return this;
  }

  public void unsetGetNetworkLink() {
    this.getNetworkLink = null;
  }

  /** Returns true if field getNetworkLink is set (has been assigned a value) and false otherwise */
  public boolean isSetGetNetworkLink() {
    return this.getNetworkLink != null;
  }

  /**
   * Only false has an effect, and it nulls the field. true leaves the field unchanged, because a
   * field becomes set only when a non-null value is assigned.
   */
  public void setGetNetworkLinkIsSet(boolean value) {
    if (!value) {
      this.getNetworkLink = null;
    }
  }

  public CreateNetworkLinkResponse getCreateNetworkLink() {
    return this.createNetworkLink;
  }

  /**
   * Chainable like the other setters; null unsets the field.
   */
  public NetworkLinkResponse setCreateNetworkLink(CreateNetworkLinkResponse createNetworkLink) {
    this.createNetworkLink = createNetworkLink;
    return this;
  }

  public void unsetCreateNetworkLink() {
    this.createNetworkLink = null;
  }

  /** Returns true if field createNetworkLink is set (has been assigned a value) and false otherwise */
  public boolean isSetCreateNetworkLink() {
    return this.createNetworkLink != null;
  }

  /**
   * Same rule as setGetNetworkLinkIsSet: false nulls the field, true does nothing.
   */
  public void setCreateNetworkLinkIsSet(boolean value) {
    if (!value) {
      this.createNetworkLink = null;
    }
  }

  public DropNetworkLinkResponse getDropNetworkLink() {
    return this.dropNetworkLink;
  }

  public NetworkLinkResponse setDropNetworkLink(DropNetworkLinkResponse dropNetworkLink) {
    this.dropNetworkLink = dropNetworkLink;
    return this;
  }

  public void unsetDropNetworkLink() {
    this.dropNetworkLink = null;
  }

  /** Returns true if field dropNetworkLink is set (has been assigned a value) and false otherwise */
  public boolean isSetDropNetworkLink() {
    return this.dropNetworkLink != null;
  }

  /**
   * false clears the field; true cannot make a null field set.
   */
  public void setDropNetworkLinkIsSet(boolean value) {
    if (!value) {
      this.dropNetworkLink = null;
    }
  }

  public UpdateNetworkLinkResponse getUpdateNetworkLink() {
    return this.updateNetworkLink;
  }

  public NetworkLinkResponse setUpdateNetworkLink(UpdateNetworkLinkResponse updateNetworkLink) {
    this.updateNetworkLink = updateNetworkLink;
    return this;
  }

  public void unsetUpdateNetworkLink() {
    this.updateNetworkLink = null;
  }

  /** Returns true if field updateNetworkLink is set (has been assigned a value) and false otherwise */
  public boolean isSetUpdateNetworkLink() {
    return this.updateNetworkLink != null;
  }

  /**
   * false clears the field; true is a no-op.
   */
  public void setUpdateNetworkLinkIsSet(boolean value) {
    if (!value) {
      this.updateNetworkLink = null;
    }
  }

  public ListNetworkLinksResponse getListNetworkLinks() {
    return this.listNetworkLinks;
  }

  public NetworkLinkResponse setListNetworkLinks(ListNetworkLinksResponse listNetworkLinks) {
    this.listNetworkLinks = listNetworkLinks;
    return this;
  }

  public void unsetListNetworkLinks() {
    this.listNetworkLinks = null;
  }

  /** Returns true if field listNetworkLinks is set (has been assigned a value) and false otherwise */
  public boolean isSetListNetworkLinks() {
    return this.listNetworkLinks != null;
  }

  /**
   * false clears the field; true is a no-op.
   */
  public void setListNetworkLinksIsSet(boolean value) {
    if (!value) {
      this.listNetworkLinks = null;
    }
  }

  /**
   * Generic setter. A null value unsets the field, and any other value is cast to the field's
   * type. A value of the wrong class throws ClassCastException before the assignment, so the field
   * keeps its old value.
   */
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case GET_NETWORK_LINK:
      if (value == null) {
        unsetGetNetworkLink();
      } else {
        setGetNetworkLink((GetNetworkLinkResponse)value);
      }
      break;

    case CREATE_NETWORK_LINK:
      if (value == null) {
        unsetCreateNetworkLink();
      } else {
        setCreateNetworkLink((CreateNetworkLinkResponse)value);
      }
      break;

    case DROP_NETWORK_LINK:
      if (value == null) {
        unsetDropNetworkLink();
      } else {
        setDropNetworkLink((DropNetworkLinkResponse)value);
      }
      break;

    case UPDATE_NETWORK_LINK:
      if (value == null) {
        unsetUpdateNetworkLink();
      } else {
        setUpdateNetworkLink((UpdateNetworkLinkResponse)value);
      }
      break;

    case LIST_NETWORK_LINKS:
      if (value == null) {
        unsetListNetworkLinks();
      } else {
        setListNetworkLinks((ListNetworkLinksResponse)value);
      }
      break;

    }
  }

  /**
   * Returns the raw field, so an unset field yields null. A null field argument makes the switch
   * throw NullPointerException before any case is reached.
   */
  public Object getFieldValue(_Fields field) {
    switch (field) {
    case GET_NETWORK_LINK:
      return getGetNetworkLink();

    case CREATE_NETWORK_LINK:
      return getCreateNetworkLink();

    case DROP_NETWORK_LINK:
      return getDropNetworkLink();

    case UPDATE_NETWORK_LINK:
      return getUpdateNetworkLink();

    case LIST_NETWORK_LINKS:
      return getListNetworkLinks();

    }
    // Reached only if a _Fields constant has no case above; the five cases cover every current
    // constant.
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // Unlike getFieldValue, a null field is rejected with IllegalArgumentException.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case GET_NETWORK_LINK:
      return isSetGetNetworkLink();
    case CREATE_NETWORK_LINK:
      return isSetCreateNetworkLink();
    case DROP_NETWORK_LINK:
      return isSetDropNetworkLink();
    case UPDATE_NETWORK_LINK:
      return isSetUpdateNetworkLink();
    case LIST_NETWORK_LINKS:
      return isSetListNetworkLinks();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    // Delegates to the typed overload for any NetworkLinkResponse; null and objects of other types
    // compare unequal.
    if (that == null)
      return false;
    if (that instanceof NetworkLinkResponse)
      return this.equals((NetworkLinkResponse)that);
    return false;
  }

  /**
   * Compares fields in id order and stops at the first difference. A field matches when both sides
   * leave it unset, or when both set it and the nested equals agrees; a field set on one side only
   * means unequal. Example: two instances that each set only listNetworkLinks, to equal values,
   * are equal even though their other four fields are null.
   */
  public boolean equals(NetworkLinkResponse that) {
    if (that == null)
      return false;

    boolean this_present_getNetworkLink = true && this.isSetGetNetworkLink();
    boolean that_present_getNetworkLink = true && that.isSetGetNetworkLink();
    if (this_present_getNetworkLink || that_present_getNetworkLink) {
      if (!(this_present_getNetworkLink && that_present_getNetworkLink))
        return false;
      if (!this.getNetworkLink.equals(that.getNetworkLink))
        return false;
    }

    boolean this_present_createNetworkLink = true && this.isSetCreateNetworkLink();
    boolean that_present_createNetworkLink = true && that.isSetCreateNetworkLink();
    if (this_present_createNetworkLink || that_present_createNetworkLink) {
      if (!(this_present_createNetworkLink && that_present_createNetworkLink))
        return false;
      if (!this.createNetworkLink.equals(that.createNetworkLink))
        return false;
    }

    boolean this_present_dropNetworkLink = true && this.isSetDropNetworkLink();
    boolean that_present_dropNetworkLink = true && that.isSetDropNetworkLink();
    if (this_present_dropNetworkLink || that_present_dropNetworkLink) {
      if (!(this_present_dropNetworkLink && that_present_dropNetworkLink))
        return false;
      if (!this.dropNetworkLink.equals(that.dropNetworkLink))
        return false;
    }

    boolean this_present_updateNetworkLink = true && this.isSetUpdateNetworkLink();
    boolean that_present_updateNetworkLink = true && that.isSetUpdateNetworkLink();
    if (this_present_updateNetworkLink || that_present_updateNetworkLink) {
      if (!(this_present_updateNetworkLink && that_present_updateNetworkLink))
        return false;
      if (!this.updateNetworkLink.equals(that.updateNetworkLink))
        return false;
    }

    boolean this_present_listNetworkLinks = true && this.isSetListNetworkLinks();
    boolean that_present_listNetworkLinks = true && that.isSetListNetworkLinks();
    if (this_present_listNetworkLinks || that_present_listNetworkLinks) {
      if (!(this_present_listNetworkLinks && that_present_listNetworkLinks))
        return false;
      if (!this.listNetworkLinks.equals(that.listNetworkLinks))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  @Override
  public int compareTo(NetworkLinkResponse other) {
    // Instances of different runtime classes are ordered by class name instead of by field values.
    // A null other throws NullPointerException here.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    NetworkLinkResponse typedOther = (NetworkLinkResponse)other;

    // Presence decides first. Boolean false sorts before true, so if this instance lacks
    // getNetworkLink and the other has it, the result is -1. Values are compared only when both
    // sides have the field set.
    lastComparison = Boolean.valueOf(isSetGetNetworkLink()).compareTo(typedOther.isSetGetNetworkLink());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetGetNetworkLink()) {
      lastComparison = TBaseHelper.compareTo(this.getNetworkLink, typedOther.getNetworkLink);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    // The same step, presence first and then value, repeats for each later field, so a field
    // matters only when all earlier fields tie.
    lastComparison = Boolean.valueOf(isSetCreateNetworkLink()).compareTo(typedOther.isSetCreateNetworkLink());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetCreateNetworkLink()) {
      lastComparison = TBaseHelper.compareTo(this.createNetworkLink, typedOther.createNetworkLink);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetDropNetworkLink()).compareTo(typedOther.isSetDropNetworkLink());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetDropNetworkLink()) {
      lastComparison = TBaseHelper.compareTo(this.dropNetworkLink, typedOther.dropNetworkLink);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetUpdateNetworkLink()).compareTo(typedOther.isSetUpdateNetworkLink());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetUpdateNetworkLink()) {
      lastComparison = TBaseHelper.compareTo(this.updateNetworkLink, typedOther.updateNetworkLink);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetListNetworkLinks()).compareTo(typedOther.isSetListNetworkLinks());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetListNetworkLinks()) {
      lastComparison = TBaseHelper.compareTo(this.listNetworkLinks, typedOther.listNetworkLinks);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    // All five fields tie in both presence and value.
    return 0;
  }

  /**
   * Unknown ids give null, as _Fields.findByThriftId does.
   */
  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  /**
   * Fills this object in place from the stream. Fields absent from the input keep the values they
   * held before, so reading into a reused object mixes old and new values unless it is cleared
   * first.
   */
  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      // A STOP marker ends the struct; apart from exceptions thrown by the protocol, the loop has
      // no other exit.
      if (field.type == TType.STOP) { 
        break;
      }
      // Fields are accepted in any order, and a repeated id replaces the earlier value.
      switch (field.id) {
        case 1: // GET_NETWORK_LINK
          // A known id that arrives with a non-STRUCT type is skipped rather than rejected, and
          // that field keeps its previous value.
          if (field.type == TType.STRUCT) {
            // A fresh object is created before reading, so the nested read never writes into an
            // object that another response may hold.
            this.getNetworkLink = new GetNetworkLinkResponse();
            this.getNetworkLink.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // CREATE_NETWORK_LINK
          if (field.type == TType.STRUCT) {
            this.createNetworkLink = new CreateNetworkLinkResponse();
            this.createNetworkLink.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // DROP_NETWORK_LINK
          if (field.type == TType.STRUCT) {
            this.dropNetworkLink = new DropNetworkLinkResponse();
            this.dropNetworkLink.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // UPDATE_NETWORK_LINK
          if (field.type == TType.STRUCT) {
            this.updateNetworkLink = new UpdateNetworkLinkResponse();
            this.updateNetworkLink.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5: // LIST_NETWORK_LINKS
          if (field.type == TType.STRUCT) {
            this.listNetworkLinks = new ListNetworkLinksResponse();
            this.listNetworkLinks.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        // Ids outside 1 to 5 are skipped whole, so input that carries extra fields still decodes.
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();

    // Runs only after the whole struct has been consumed; validate has nothing to enforce here
    // because every field is optional.
    validate();
  }

  public void write(TProtocol oprot) throws TException {
    // Validation runs before anything is written, so a validation failure would leave the output
    // untouched.
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    // Only set fields are written, in id order. Unset fields are left out entirely, not written as
    // empty values.
    if (this.getNetworkLink != null) {
      if (isSetGetNetworkLink()) {
        oprot.writeFieldBegin(GET_NETWORK_LINK_FIELD_DESC);
        this.getNetworkLink.write(oprot);
        oprot.writeFieldEnd();
      }
    }
    if (this.createNetworkLink != null) {
      if (isSetCreateNetworkLink()) {
        oprot.writeFieldBegin(CREATE_NETWORK_LINK_FIELD_DESC);
        this.createNetworkLink.write(oprot);
        oprot.writeFieldEnd();
      }
    }
    if (this.dropNetworkLink != null) {
      if (isSetDropNetworkLink()) {
        oprot.writeFieldBegin(DROP_NETWORK_LINK_FIELD_DESC);
        this.dropNetworkLink.write(oprot);
        oprot.writeFieldEnd();
      }
    }
    if (this.updateNetworkLink != null) {
      if (isSetUpdateNetworkLink()) {
        oprot.writeFieldBegin(UPDATE_NETWORK_LINK_FIELD_DESC);
        this.updateNetworkLink.write(oprot);
        oprot.writeFieldEnd();
      }
    }
    if (this.listNetworkLinks != null) {
      if (isSetListNetworkLinks()) {
        oprot.writeFieldBegin(LIST_NETWORK_LINKS_FIELD_DESC);
        this.listNetworkLinks.write(oprot);
        oprot.writeFieldEnd();
      }
    }
    // The STOP marker is what ends the loop in read on the other side.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    // Lists only set fields, separated by a comma and a space. For example,
    // NetworkLinkResponse(dropNetworkLink:...) is produced when only that field is set, and
    // NetworkLinkResponse() when none are.
    StringBuilder sb = new StringBuilder("NetworkLinkResponse(");
    // first suppresses the separator before whichever set field comes first.
    boolean first = true;

    if (isSetGetNetworkLink()) {
      sb.append("getNetworkLink:");
      if (this.getNetworkLink == null) {
        sb.append("null");
      } else {
        sb.append(this.getNetworkLink);
      }
      first = false;
    }
    if (isSetCreateNetworkLink()) {
      if (!first) sb.append(", ");
      sb.append("createNetworkLink:");
      if (this.createNetworkLink == null) {
        sb.append("null");
      } else {
        sb.append(this.createNetworkLink);
      }
      first = false;
    }
    if (isSetDropNetworkLink()) {
      if (!first) sb.append(", ");
      sb.append("dropNetworkLink:");
      if (this.dropNetworkLink == null) {
        sb.append("null");
      } else {
        sb.append(this.dropNetworkLink);
      }
      first = false;
    }
    if (isSetUpdateNetworkLink()) {
      if (!first) sb.append(", ");
      sb.append("updateNetworkLink:");
      if (this.updateNetworkLink == null) {
        sb.append("null");
      } else {
        sb.append(this.updateNetworkLink);
      }
      first = false;
    }
    if (isSetListNetworkLinks()) {
      if (!first) sb.append(", ");
      sb.append("listNetworkLinks:");
      if (this.listNetworkLinks == null) {
        sb.append("null");
      } else {
        sb.append(this.listNetworkLinks);
      }
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * Every field is optional, so there is no required field to check and the method returns
   * normally.
   */
  public void validate() throws TException {
  }

  /**
   * Java serialization hook: instead of default field serialization, the struct is written in
   * Thrift compact encoding to the object stream. TException is wrapped in IOException because
   * writeObject may throw only IOException.
   */
  private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
    try {
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new java.io.IOException(te);
    }
  }

  /**
   * Mirror of writeObject. It must use the same compact protocol, or bytes stored by writeObject
   * would not parse.
   */
  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
    try {
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new java.io.IOException(te);
    }
  }

}
