/*
 * A Thrift request struct that holds one ObjectId and a map from string keys to ReplicaMeta
 * structs; the validate method requires both before anything is written or after anything is read.
 * read pulls fields off a TProtocol by numeric id until the stop marker, and write emits the set
 * fields and then a stop marker. Java serialization is routed through those same read and write
 * methods over the compact protocol. The nested _Fields enum links ids and names to fields for the
 * generic accessors setFieldValue, getFieldValue and isSet, and a static block publishes per-field
 * metadata.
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
import java.util.Iterator;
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
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.transport.TIOStreamTransport;

@SuppressWarnings({"unchecked", "serial"})
public class UpdateTableClusterMetaRequest
        implements TBase<org.apache.hadoop.hive.metastore.api.UpdateTableClusterMetaRequest, org.apache.hadoop.hive.metastore.api.UpdateTableClusterMetaRequest._Fields>,
        Serializable, Cloneable {
  // Descriptors used only by write; the type bytes are Thrift TType codes (12 struct, 13 map), and
  // the ids 1 and 2 must stay in step with the switch in read and with findByThriftId.
  private static final TStruct STRUCT_DESC = new TStruct("UpdateTableClusterMetaRequest");
  private static final TField OBJECT_ID_FIELD_DESC = new TField("objectId", (byte) 12, (short) 1);
  private static final TField TABLE_REPLICA_META_FIELD_DESC = new TField("tableReplicaMeta", (byte) 13, (short) 2);

  /**
   * 库表对应的objectId
   */
  public ObjectId objectId;
  // Field 2; null means unset, and the setters keep the caller's map reference, so later changes
  // by the caller are visible here.
  public Map<String, ReplicaMeta> tableReplicaMeta;
  // Filled and made unmodifiable by the static block at the end of the class.
  public static final Map<_Fields, FieldMetaData> metaDataMap;

  // Each constant pairs the wire id with the field name, giving the generic accessors a typed
  // handle on each field.
  public enum _Fields implements TFieldIdEnum {
    /**
     * 库表对应的objectId
     */
    OBJECT_ID((short) 1, "objectId"),
    TABLE_REPLICA_META((short) 2, "tableReplicaMeta");

    /**
     * Name-to-constant index, filled once when the enum class loads; findByName returns null for
     * any name not listed.
     */
    private static final Map<String, _Fields> byName = new HashMap();

    static {
      Iterator iterator = EnumSet.allOf(UpdateTableClusterMetaRequest._Fields.class).iterator();

      while (iterator.hasNext()) {
        UpdateTableClusterMetaRequest._Fields field = (UpdateTableClusterMetaRequest._Fields) iterator.next();
        byName.put(field.getFieldName(), field);
      }

    }

    /**
     * Unknown ids give null rather than an error, which lets fieldForId treat unrecognised fields
     * as absent.
     */
    public static UpdateTableClusterMetaRequest._Fields findByThriftId(int fieldId) {
      switch (fieldId) {
        case 1:
          return OBJECT_ID;
        case 2:
          return TABLE_REPLICA_META;
        default:
          return null;
      }
    }

    /**
     * Same lookup as findByThriftId, but an unknown id such as 3 throws IllegalArgumentException
     * instead of returning null.
     */
    public static UpdateTableClusterMetaRequest._Fields findByThriftIdOrThrow(int fieldId) {
      UpdateTableClusterMetaRequest._Fields fields = findByThriftId(fieldId);
      if (fields == null) {
        throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      } else {
        return fields;
      }
    }

    public static UpdateTableClusterMetaRequest._Fields findByName(String name) {
      return (UpdateTableClusterMetaRequest._Fields) byName.get(name);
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

  // Leaves both fields null, so validate and write fail until both are set.
  public UpdateTableClusterMetaRequest() {
  }

  public UpdateTableClusterMetaRequest(ObjectId objectId, Map<String, ReplicaMeta> tableReplicaMeta) {
    this();
    this.objectId = objectId;
    this.tableReplicaMeta = tableReplicaMeta;
  }

  // Deep copy: the ObjectId and every ReplicaMeta value are rebuilt through their own copy
  // constructors, while String keys are shared because they are immutable; fields unset in other
  // stay null here.
  public UpdateTableClusterMetaRequest(UpdateTableClusterMetaRequest other) {
    if (other.isSetObjectId()) {
      this.objectId = new ObjectId(other.objectId);
    }

    if (other.isSetTableReplicaMeta()) {
      Map<String, ReplicaMeta> __this__tableReplicaMeta = new HashMap();
      Iterator entryIterator = other.tableReplicaMeta.entrySet().iterator();

      while (entryIterator.hasNext()) {
        Map.Entry<String, ReplicaMeta> other_element = (Map.Entry) entryIterator.next();
        String other_element_key = (String) other_element.getKey();
        ReplicaMeta other_element_value = (ReplicaMeta) other_element.getValue();
        String __this__tableReplicaMeta_copy_key = other_element_key;
        ReplicaMeta __this__tableReplicaMeta_copy_value = new ReplicaMeta(other_element_value);
        __this__tableReplicaMeta.put(__this__tableReplicaMeta_copy_key, __this__tableReplicaMeta_copy_value);
      }

      this.tableReplicaMeta = __this__tableReplicaMeta;
    }

  }

  public org.apache.hadoop.hive.metastore.api.UpdateTableClusterMetaRequest deepCopy() {
    return new org.apache.hadoop.hive.metastore.api.UpdateTableClusterMetaRequest(this);
  }

  // Returns the object to its freshly constructed state, so it is invalid for write until both
  // fields are set again.
  public void clear() {
    this.objectId = null;
    this.tableReplicaMeta = null;
  }

  /**
   * 库表对应的objectId
   */
  public ObjectId getObjectId() {
    return this.objectId;
  }

  /**
   * 库表对应的objectId
   */
  public org.apache.hadoop.hive.metastore.api.UpdateTableClusterMetaRequest setObjectId(ObjectId objectId) {
    this.objectId = objectId;
    return this;
  }

  public void unsetObjectId() {
    this.objectId = null;
  }

  /**
   * Returns true if field objectId is set (has been assigned a value) and false otherwise
   */
  public boolean isSetObjectId() {
    return this.objectId != null;
  }

  // Passing true does nothing, since being set simply means non-null.
  public void setObjectIdIsSet(boolean value) {
    if (!value) {
      this.objectId = null;
    }

  }

  // An unset map and an empty map both report 0.
  public int getTableReplicaMetaSize() {
    return this.tableReplicaMeta == null ? 0 : this.tableReplicaMeta.size();
  }

  // Creates the map on first use; a duplicate key replaces the earlier value.
  public void putToTableReplicaMeta(String key, ReplicaMeta val) {
    if (this.tableReplicaMeta == null) {
      this.tableReplicaMeta = new HashMap();
    }

    this.tableReplicaMeta.put(key, val);
  }

  public Map<String, ReplicaMeta> getTableReplicaMeta() {
    return this.tableReplicaMeta;
  }

  public org.apache.hadoop.hive.metastore.api.UpdateTableClusterMetaRequest setTableReplicaMeta(Map<String, ReplicaMeta> tableReplicaMeta) {
    this.tableReplicaMeta = tableReplicaMeta;
    return this;
  }

  public void unsetTableReplicaMeta() {
    this.tableReplicaMeta = null;
  }

  /**
   * Returns true if field tableReplicaMeta is set (has been assigned a value) and false
   * otherwise
   */
  public boolean isSetTableReplicaMeta() {
    return this.tableReplicaMeta != null;
  }

  public void setTableReplicaMetaIsSet(boolean value) {
    if (!value) {
      this.tableReplicaMeta = null;
    }

  }

  // A null value unsets the field; the Map cast is unchecked, so a map with other element types is
  // only caught later, for instance by the casts in write.
  public void setFieldValue(UpdateTableClusterMetaRequest._Fields field, Object value) {
    switch (field) {
      case OBJECT_ID:
        if (value == null) {
          this.unsetObjectId();
        } else {
          this.setObjectId((ObjectId) value);
        }
        break;
      case TABLE_REPLICA_META:
        if (value == null) {
          this.unsetTableReplicaMeta();
        } else {
          this.setTableReplicaMeta((Map) value);
        }
    }

  }

  // Returns the raw field, so null signals an unset field.
  public Object getFieldValue(UpdateTableClusterMetaRequest._Fields field) {
    switch (field) {
      case OBJECT_ID:
        return this.getObjectId();
      case TABLE_REPLICA_META:
        return this.getTableReplicaMeta();
      default:
        throw new IllegalStateException();
    }
  }

  /**
   * Returns true if field corresponding to fieldID is set (has been assigned a value) and false
   * otherwise
   */
  public boolean isSet(UpdateTableClusterMetaRequest._Fields field) {
    // A null field throws at once, while the two known constants delegate to the per-field isSet
    // checks.
    if (field == null) {
      throw new IllegalArgumentException();
    } else {
      switch (field) {
        case OBJECT_ID:
          return this.isSetObjectId();
        case TABLE_REPLICA_META:
          return this.isSetTableReplicaMeta();
        default:
          throw new IllegalStateException();
      }
    }
  }

  public boolean equals(Object that) {
    if (that == null) {
      return false;
    } else {
      return that instanceof org.apache.hadoop.hive.metastore.api.UpdateTableClusterMetaRequest ? this.equals((org.apache.hadoop.hive.metastore.api.UpdateTableClusterMetaRequest) that) : false;
    }
  }

  // For each field, both unset counts as equal, exactly one set returns false, and both set defer
  // to the values' equals (Map.equals for the map, so ReplicaMeta.equals decides per entry).
  public boolean equals(org.apache.hadoop.hive.metastore.api.UpdateTableClusterMetaRequest that) {
    if (that == null) {
      return false;
    } else {
      boolean this_present_objectId = this.isSetObjectId();
      boolean that_present_objectId = that.isSetObjectId();
      if (this_present_objectId || that_present_objectId) {
        if (!this_present_objectId || !that_present_objectId) {
          return false;
        }
        if (!this.objectId.equals(that.objectId)) {
          return false;
        }
      }

      boolean this_present_tableReplicaMeta = this.isSetTableReplicaMeta();
      boolean that_present_tableReplicaMeta = that.isSetTableReplicaMeta();
      if (this_present_tableReplicaMeta || that_present_tableReplicaMeta) {
        if (!this_present_tableReplicaMeta || !that_present_tableReplicaMeta) {
          return false;
        }
        if (!this.tableReplicaMeta.equals(that.tableReplicaMeta)) {
          return false;
        }
      }

      return true;
    }
  }

  public int hashCode() {
    return 0;
  }

  // Orders by class name first, then field by field: unset sorts before set, and only when both
  // are set are the values compared. Example: this has no objectId and other has one, so
  // false.compareTo(true) gives -1 and that is returned at once.
  public int compareTo(org.apache.hadoop.hive.metastore.api.UpdateTableClusterMetaRequest other) {
    if (!this.getClass().equals(other.getClass())) {
      return this.getClass().getName().compareTo(other.getClass().getName());
    } else {
      int lastComparison = 0;
      org.apache.hadoop.hive.metastore.api.UpdateTableClusterMetaRequest typedOther = other;

      lastComparison = Boolean.valueOf(this.isSetObjectId()).compareTo(typedOther.isSetObjectId());
      if (lastComparison != 0) {
        return lastComparison;
      } else {
        if (this.isSetObjectId()) {
          lastComparison = TBaseHelper.compareTo(this.objectId, typedOther.objectId);
          if (lastComparison != 0) {
            return lastComparison;
          }
        }

        lastComparison = Boolean.valueOf(this.isSetTableReplicaMeta()).compareTo(typedOther.isSetTableReplicaMeta());
        if (lastComparison != 0) {
          return lastComparison;
        } else {
          if (this.isSetTableReplicaMeta()) {
            lastComparison = TBaseHelper.compareTo(this.tableReplicaMeta, typedOther.tableReplicaMeta);
            if (lastComparison != 0) {
              return lastComparison;
            }
          }

          return 0;
        }
      }
    }
  }

  public UpdateTableClusterMetaRequest._Fields fieldForId(int fieldId) {
    return UpdateTableClusterMetaRequest._Fields.findByThriftId(fieldId);
  }

  // Loops until a field of type 0 (the stop marker), then validates, so a missing required field
  // throws TProtocolException only after the whole struct is consumed. A known id carrying an
  // unexpected type is skipped rather than rejected, as are unknown ids.
  public void read(TProtocol iprot) throws TException {
    TField field;
    TMap _map441;
    iprot.readStructBegin();
    do {
      field = iprot.readFieldBegin();
      if (field.type == 0) {
        iprot.readStructEnd();
        this.validate();
        return;
      }

      switch (field.id) {
        case 1:
          if (field.type == 12) {
            // A fresh object is built on each occurrence, so a repeated field id replaces the
            // earlier value.
            this.objectId = new ObjectId();
            this.objectId.read(iprot);
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2:
          if (field.type == 13) {
            _map441 = iprot.readMapBegin();
            // Capacity of twice the entry count keeps the default 0.75 load factor from forcing a
            // resize; for example, 10 entries gives capacity 20 and a threshold of 15.
            this.tableReplicaMeta = new HashMap(2 * _map441.size);

            for (int _i442 = 0; _i442 < _map441.size; ++_i442) {
              String _key443 = iprot.readString();
              ReplicaMeta _val444 = new ReplicaMeta();
              _val444.read(iprot);
              this.tableReplicaMeta.put(_key443, _val444);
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
    } while (true);
  }

  public void write(TProtocol oprot) throws TException {
    // Validating first means nothing reaches the protocol when a required field is missing, so the
    // null checks below always pass.
    this.validate();
    oprot.writeStructBegin(STRUCT_DESC);
    Iterator _iter445;
    if (this.objectId != null) {
      oprot.writeFieldBegin(OBJECT_ID_FIELD_DESC);
      this.objectId.write(oprot);
      oprot.writeFieldEnd();
    }

    if (this.tableReplicaMeta != null) {
      oprot.writeFieldBegin(TABLE_REPLICA_META_FIELD_DESC);
      // Map header declares string keys (11), struct values (12) and the entry count, which read
      // uses as its loop bound.
      oprot.writeMapBegin(new TMap((byte) 11, (byte) 12, this.tableReplicaMeta.size()));
      _iter445 = this.tableReplicaMeta.entrySet().iterator();

      while (_iter445.hasNext()) {
        Map.Entry<String, ReplicaMeta> _iter446 = (Map.Entry) _iter445.next();
        oprot.writeString((String) _iter446.getKey());
        ((ReplicaMeta) _iter446.getValue()).write(oprot);
      }

      oprot.writeMapEnd();
      oprot.writeFieldEnd();
    }

    // The stop marker is what ends the loop in read.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  // Prints both fields, using the text null for unset ones; validate embeds this text in its error
  // messages.
  public String toString() {
    StringBuilder sb = new StringBuilder("UpdateTableClusterMetaRequest(");
    boolean first = true;
    sb.append("objectId:");
    if (this.objectId == null) {
      sb.append("null");
    } else {
      sb.append(this.objectId);
    }

    first = false;
    if (!first) {
      sb.append(", ");
    }

    sb.append("tableReplicaMeta:");
    if (this.tableReplicaMeta == null) {
      sb.append("null");
    } else {
      sb.append(this.tableReplicaMeta);
    }

    first = false;
    sb.append(")");
    return sb.toString();
  }

  // objectId is checked first, so when both are missing only objectId is reported.
  public void validate() throws TException {
    if (this.objectId == null) {
      throw new TProtocolException("Required field 'objectId' was not present! Struct: " + this.toString());
    } else if (this.tableReplicaMeta == null) {
      throw new TProtocolException("Required field 'tableReplicaMeta' was not present! Struct: " + this.toString());
    }
  }

  // Java serialization writes the Thrift compact encoding to the stream, and a TException becomes
  // an IOException with the original as its cause.
  private void writeObject(ObjectOutputStream out) throws IOException {
    try {
      this.write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  // Reads the compact encoding written by writeObject; since read ends with validate, a stream
  // lacking a required field fails deserialization.
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    try {
      this.read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  static {
    // Both fields carry requirement byte 1 (required), and the map entry describes string keys
    // with ReplicaMeta struct values.
    Map<UpdateTableClusterMetaRequest._Fields, FieldMetaData> tmpMap = new EnumMap(UpdateTableClusterMetaRequest._Fields.class);
    tmpMap.put(UpdateTableClusterMetaRequest._Fields.OBJECT_ID, new FieldMetaData("objectId", (byte) 1, new StructMetaData((byte) 12, ObjectId.class)));
    tmpMap.put(UpdateTableClusterMetaRequest._Fields.TABLE_REPLICA_META, new FieldMetaData("tableReplicaMeta", (byte) 1, new MapMetaData((byte) 13, new FieldValueMetaData((byte) 11), new StructMetaData((byte) 12, ReplicaMeta.class))));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    // Registers the metadata globally by class so generic Thrift code can look it up without an
    // instance.
    FieldMetaData.addStructMetaDataMap(UpdateTableClusterMetaRequest.class, metaDataMap);
  }
}
