/*
 * Holds a Thrift struct with up to three optional nested response structs, each kept in a public
 * field where null means "unset". Data comes in through the setters, through setFieldValue, or
 * through read(), which reads a protocol stream field by field. write() sends only the non-null
 * fields, tagged with ids 1, 2 and 5, and ends with a stop marker. The _Fields enum and
 * metaDataMap map those ids and names to the fields for generic Thrift code. Java serialization
 * goes through the same read/write pair using the compact protocol.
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
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.transport.TIOStreamTransport;

/**
 * Equality, ordering and copying all treat a null field as absent, so any mix of the three fields,
 * including none at all, is a valid instance.
 */
public class MvIndexResponse implements TBase<MvIndexResponse, MvIndexResponse._Fields>, Serializable, Cloneable {
  /**
   * Struct descriptor whose name write() passes to writeStructBegin.
   */
  private static final TStruct STRUCT_DESC = new TStruct("MvIndexResponse");

  /**
   * Each descriptor pairs a field name, the STRUCT wire type and an id. These ids must match the
   * cases in read() and _Fields.findByThriftId, or a write/read round trip would skip the field as
   * unknown.
   */
  private static final TField GET_MV_INDEX_FIELD_DESC = new TField("getMvIndex", org.apache.thrift.protocol.TType.STRUCT, (short) 1);
  private static final TField GET_MV_BY_INDEX_FIELD_DESC = new TField("getMvByIndex", org.apache.thrift.protocol.TType.STRUCT, (short) 2);
  private static final TField DELETE_MV_INDEX_FIELD_DESC = new TField("deleteMvIndex", org.apache.thrift.protocol.TType.STRUCT, (short) 5);

  /**
   * There is no separate isset bit for these fields, so null alone marks a field as unset, and
   * assigning null directly is the same as calling the unset method.
   */
  public GetMvIndexResponse getMvIndex;
  public GetMvByIndexResponse getMvByIndex;
  public DeleteMvIndexResponse deleteMvIndex;

  /**
   * The set of fields this struct contains, along with convenience methods for finding and manipulating them.
   */
  public enum _Fields implements TFieldIdEnum {
    GET_MV_INDEX((short) 1, "getMvIndex"),
    GET_MV_BY_INDEX((short) 2, "getMvByIndex"),
    DELETE_MV_INDEX((short) 5, "deleteMvIndex");

    /**
     * Filled once, from every constant, by the static block below and keyed by field name, so
     * findByName returns null for any name not declared here.
     */
    private static final Map<String, _Fields> byName = new HashMap<>();

    static {
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    private final short _thriftId;
    private final String _fieldName;

    _Fields(short thriftId, String fieldName) {
      _thriftId = thriftId;
      _fieldName = fieldName;
    }

    /**
     * Maps a wire id to its constant. Ids 3 and 4, like any other undeclared id, return null, and
     * read() treats such fields as unknown and skips them.
     */
    public static _Fields findByThriftId(int fieldId) {
      switch(fieldId) {
        case 1: // GET_MV_INDEX
          return GET_MV_INDEX;
        case 2: // GET_MV_BY_INDEX
          return GET_MV_BY_INDEX;
        case 5: // DELETE_MV_INDEX
          return DELETE_MV_INDEX;
        default:
          return null;
      }
    }

    /**
     * Same lookup, but it throws instead of returning null; for example, findByThriftIdOrThrow(3)
     * throws IllegalArgumentException with the message "Field 3 doesn't exist!".
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      _Fields fields = findByThriftId(fieldId);
      if (fields == null) {
        throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      }
      return fields;
    }

    public static _Fields findByName(String name) {
      return byName.get(name);
    }

    @Override
    public short getThriftFieldId() {
      return _thriftId;
    }

    @Override
    public String getFieldName() {
      return _fieldName;
    }
  }

  /**
   * Unmodifiable map from each field to its metadata. It is built in declaration order by an
   * EnumMap, and all three fields are DEFAULT requirement structs.
   */
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<>(_Fields.class);
    tmpMap.put(_Fields.GET_MV_INDEX, new FieldMetaData("getMvIndex", TFieldRequirementType.DEFAULT,
        new StructMetaData(org.apache.thrift.protocol.TType.STRUCT, GetMvIndexResponse.class)));
    tmpMap.put(_Fields.GET_MV_BY_INDEX, new FieldMetaData("getMvByIndex", TFieldRequirementType.DEFAULT,
        new StructMetaData(org.apache.thrift.protocol.TType.STRUCT, GetMvByIndexResponse.class)));
    tmpMap.put(_Fields.DELETE_MV_INDEX, new FieldMetaData("deleteMvIndex", TFieldRequirementType.DEFAULT,
        new StructMetaData(org.apache.thrift.protocol.TType.STRUCT, DeleteMvIndexResponse.class)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    // Registers the map under this class in FieldMetaData's static registry, so generic Thrift
    // code can look up this struct's field types by class.
    FieldMetaData.addStructMetaDataMap(MvIndexResponse.class, metaDataMap);
  }

  public MvIndexResponse() {
  }

  /**
   * Stores the given references as they are, and any null argument leaves that field unset.
   */
  public MvIndexResponse(
      GetMvIndexResponse getMvIndex,
      GetMvByIndexResponse getMvByIndex,
      DeleteMvIndexResponse deleteMvIndex)
  {
    this();
    this.getMvIndex = getMvIndex;
    this.getMvByIndex = getMvByIndex;
    this.deleteMvIndex = deleteMvIndex;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public MvIndexResponse(MvIndexResponse other) {
    // For each set field, calls the nested type's copy constructor instead of sharing the
    // reference. Unset fields in other stay null here.
    if (other.isSetGetMvIndex()) {
      this.getMvIndex = new GetMvIndexResponse(other.getMvIndex);
    }
    if (other.isSetGetMvByIndex()) {
      this.getMvByIndex = new GetMvByIndexResponse(other.getMvByIndex);
    }
    if (other.isSetDeleteMvIndex()) {
      this.deleteMvIndex = new DeleteMvIndexResponse(other.deleteMvIndex);
    }
  }

  @Override
  public MvIndexResponse deepCopy() {
    return new MvIndexResponse(this);
  }

  @Override
  public void clear() {
    // Returns the struct to the same empty state the no-arg constructor gives.
    this.getMvIndex = null;
    this.getMvByIndex = null;
    this.deleteMvIndex = null;
  }

  public GetMvIndexResponse getGetMvIndex() {
    return this.getMvIndex;
  }

  /**
   * Returns this so setters can be chained, and passing null has the same effect as
   * unsetGetMvIndex.
   */
  public MvIndexResponse setGetMvIndex(GetMvIndexResponse getMvIndex) {
    this.getMvIndex = getMvIndex;
    return this;
  }

  public void unsetGetMvIndex() {
    this.getMvIndex = null;
  }

  /** Returns true if field getMvIndex is set (has been assigned a value) and false otherwise */
  public boolean isSetGetMvIndex() {
    return this.getMvIndex != null;
  }

  /**
   * Being set follows from the field being non-null, so passing true does nothing and only false
   * clears the field; the same holds for the other two IsSet setters.
   */
  public void setGetMvIndexIsSet(boolean value) {
    if (!value) {
      this.getMvIndex = null;
    }
  }

  public GetMvByIndexResponse getGetMvByIndex() {
    return this.getMvByIndex;
  }

  public MvIndexResponse setGetMvByIndex(GetMvByIndexResponse getMvByIndex) {
    this.getMvByIndex = getMvByIndex;
    return this;
  }

  public void unsetGetMvByIndex() {
    this.getMvByIndex = null;
  }

  /** Returns true if field getMvByIndex is set (has been assigned a value) and false otherwise */
  public boolean isSetGetMvByIndex() {
    return this.getMvByIndex != null;
  }

  public void setGetMvByIndexIsSet(boolean value) {
    if (!value) {
      this.getMvByIndex = null;
    }
  }

  public DeleteMvIndexResponse getDeleteMvIndex() {
    return this.deleteMvIndex;
  }

  public MvIndexResponse setDeleteMvIndex(DeleteMvIndexResponse deleteMvIndex) {
    this.deleteMvIndex = deleteMvIndex;
    return this;
  }

  public void unsetDeleteMvIndex() {
    this.deleteMvIndex = null;
  }

  /** Returns true if field deleteMvIndex is set (has been assigned a value) and false otherwise */
  public boolean isSetDeleteMvIndex() {
    return this.deleteMvIndex != null;
  }

  public void setDeleteMvIndexIsSet(boolean value) {
    if (!value) {
      this.deleteMvIndex = null;
    }
  }

  @Override
  public void setFieldValue(_Fields field, Object value) {
    // A null value unsets the field, and any other value is cast to the field's type, so a value
    // of the wrong class throws ClassCastException.
    switch (field) {
      case GET_MV_INDEX:
        if (value == null) {
          unsetGetMvIndex();
        } else {
          setGetMvIndex((GetMvIndexResponse)value);
        }
        break;

      case GET_MV_BY_INDEX:
        if (value == null) {
          unsetGetMvByIndex();
        } else {
          setGetMvByIndex((GetMvByIndexResponse)value);
        }
        break;

      case DELETE_MV_INDEX:
        if (value == null) {
          unsetDeleteMvIndex();
        } else {
          setDeleteMvIndex((DeleteMvIndexResponse)value);
        }
        break;

      default:
        break;
    }
  }

  @Override
  public Object getFieldValue(_Fields field) {
    // Returns null for an unset field. A null field argument makes the switch throw
    // NullPointerException before any case runs.
    switch (field) {
      case GET_MV_INDEX:
        return getGetMvIndex();

      case GET_MV_BY_INDEX:
        return getGetMvByIndex();

      case DELETE_MV_INDEX:
        return getDeleteMvIndex();

      default:
        throw new IllegalStateException();
    }
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  @Override
  public boolean isSet(_Fields field) {
    // Checks for null before the switch, so a null field gives IllegalArgumentException here
    // rather than the NullPointerException an enum switch would throw.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
      case GET_MV_INDEX:
        return isSetGetMvIndex();
      case GET_MV_BY_INDEX:
        return isSetGetMvByIndex();
      case DELETE_MV_INDEX:
        return isSetDeleteMvIndex();
      default:
        throw new IllegalStateException();
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null) {
      return false;
    }
    if (that instanceof MvIndexResponse) {
      return this.equals((MvIndexResponse)that);
    }
    return false;
  }

  public boolean equals(MvIndexResponse that) {
    if (that == null) {
      return false;
    }

    // Presence is compared first. If exactly one side has the field, the structs are unequal; if
    // neither has it, the field is skipped; only when both have it are the nested values compared
    // with their own equals. For example, if this has getMvIndex and that does not, the result is
    // false without looking further.
    boolean this_present_getMvIndex = true && this.isSetGetMvIndex();
    boolean that_present_getMvIndex = true && that.isSetGetMvIndex();
    if (this_present_getMvIndex || that_present_getMvIndex) {
      if (!(this_present_getMvIndex && that_present_getMvIndex)) {
        return false;
      }
      if (!this.getMvIndex.equals(that.getMvIndex)) {
        return false;
      }
    }

    boolean this_present_getMvByIndex = true && this.isSetGetMvByIndex();
    boolean that_present_getMvByIndex = true && that.isSetGetMvByIndex();
    if (this_present_getMvByIndex || that_present_getMvByIndex) {
      if (!(this_present_getMvByIndex && that_present_getMvByIndex)) {
        return false;
      }
      if (!this.getMvByIndex.equals(that.getMvByIndex)) {
        return false;
      }
    }

    boolean this_present_deleteMvIndex = true && this.isSetDeleteMvIndex();
    boolean that_present_deleteMvIndex = true && that.isSetDeleteMvIndex();
    if (this_present_deleteMvIndex || that_present_deleteMvIndex) {
      if (!(this_present_deleteMvIndex && that_present_deleteMvIndex)) {
        return false;
      }
      if (!this.deleteMvIndex.equals(that.deleteMvIndex)) {
        return false;
      }
    }

    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  @Override
  public int compareTo(MvIndexResponse other) {
    // Objects of different runtime classes are ordered by class name, and only same-class objects
    // go on to the field-by-field comparison.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    MvIndexResponse typedOther = (MvIndexResponse)other;

    // Fields are compared in id order 1, 2, 5, and the first difference decides. Within a field,
    // unset sorts before set because false is less than true, so an instance without getMvIndex
    // comes before one that has it, whatever its later fields hold.
    lastComparison = Boolean.valueOf(isSetGetMvIndex()).compareTo(typedOther.isSetGetMvIndex());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetGetMvIndex()) {
      lastComparison = TBaseHelper.compareTo(this.getMvIndex, typedOther.getMvIndex);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetGetMvByIndex()).compareTo(typedOther.isSetGetMvByIndex());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetGetMvByIndex()) {
      lastComparison = TBaseHelper.compareTo(this.getMvByIndex, typedOther.getMvByIndex);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetDeleteMvIndex()).compareTo(typedOther.isSetDeleteMvIndex());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetDeleteMvIndex()) {
      lastComparison = TBaseHelper.compareTo(this.deleteMvIndex, typedOther.deleteMvIndex);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  @Override
  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  @Override
  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    // Loops over field headers until the STOP marker. Fields missing from the stream keep the
    // value they had before read() was called, because nothing is cleared first.
    while (true) {
      field = iprot.readFieldBegin();
      if (field.type == org.apache.thrift.protocol.TType.STOP) {
        break;
      }
      switch (field.id) {
        case 1: // GET_MV_INDEX
          if (field.type == org.apache.thrift.protocol.TType.STRUCT) {
            // A fresh object replaces any existing value and is then filled straight from the
            // stream.
            this.getMvIndex = new GetMvIndexResponse();
            this.getMvIndex.read(iprot);
          } else {
            // The id is known but the wire type is not STRUCT, so the value is skipped to keep the
            // stream aligned, and the field keeps its earlier value.
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // GET_MV_BY_INDEX
          if (field.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.getMvByIndex = new GetMvByIndexResponse();
            this.getMvByIndex.read(iprot);
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5: // DELETE_MV_INDEX
          if (field.type == org.apache.thrift.protocol.TType.STRUCT) {
            this.deleteMvIndex = new DeleteMvIndexResponse();
            this.deleteMvIndex.read(iprot);
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          // Unknown ids, such as 3 or 4, are skipped whatever their type, which lets readers
          // accept fields added by newer writers.
          TProtocolUtil.skip(iprot, field.type);
          break;
      }
      // Called after every field, skipped ones included, so that protocols which frame fields stay
      // in step.
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();

    // Runs after the whole struct has been read, so it sees the final state of every field.
    validate();
  }

  @Override
  public void write(TProtocol oprot) throws TException {
    // Runs before anything is written, so a failing check leaves the output stream untouched.
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    // Only non-null fields are written, and a reader then sees the missing ones as unset, which
    // keeps set-ness intact across a round trip.
    if (this.getMvIndex != null) {
      oprot.writeFieldBegin(GET_MV_INDEX_FIELD_DESC);
      this.getMvIndex.write(oprot);
      oprot.writeFieldEnd();
    }
    if (this.getMvByIndex != null) {
      oprot.writeFieldBegin(GET_MV_BY_INDEX_FIELD_DESC);
      this.getMvByIndex.write(oprot);
      oprot.writeFieldEnd();
    }
    if (this.deleteMvIndex != null) {
      oprot.writeFieldBegin(DELETE_MV_INDEX_FIELD_DESC);
      this.deleteMvIndex.write(oprot);
      oprot.writeFieldEnd();
    }
    // This stop marker is what makes read()'s loop break, so it must come after the last field.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    // Every field is printed in id order, with "null" for unset ones, for example
    // "MvIndexResponse(getMvIndex:null, getMvByIndex:null, deleteMvIndex:null)" for an empty
    // instance.
    StringBuilder sb = new StringBuilder("MvIndexResponse(");
    boolean first = true;

    sb.append("getMvIndex:");
    if (this.getMvIndex == null) {
      sb.append("null");
    } else {
      sb.append(this.getMvIndex);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("getMvByIndex:");
    if (this.getMvByIndex == null) {
      sb.append("null");
    } else {
      sb.append(this.getMvByIndex);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("deleteMvIndex:");
    if (this.deleteMvIndex == null) {
      sb.append("null");
    } else {
      sb.append(this.deleteMvIndex);
    }
    first = false;
    sb.append(")");
    return sb.toString();
  }

  public void validate() throws TException {
  }

  /**
   * Java serialization hook that writes the compact Thrift encoding to the object stream and wraps
   * any TException in an IOException.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    try {
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    try {
      // Must use the same protocol as writeObject, or a deserialized object would misread its
      // bytes; the fields start null, so only the fields present in the stream become set.
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

}
