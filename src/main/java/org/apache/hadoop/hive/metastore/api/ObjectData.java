/*
 * Holds one record of seven fields, an objectId with default requirement plus six optional ones,
 * and converts it to and from the Thrift wire format. A field counts as set exactly when its
 * reference is non-null, so setters, unsetters, isSet checks, equals, compareTo, toString and
 * write all agree on presence. The nested _Fields enum maps wire ids and names to fields, and the
 * static metadata map registers each field's requirement and type with the Thrift library. read
 * fills fields one at a time from a protocol stream, skipping unknown ids or mismatched types, and
 * write emits the non-null fields in id order followed by a stop marker. Java serialization is
 * routed through write and read using the compact protocol, so the serialized form is the Thrift
 * encoding rather than the default object layout.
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
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.transport.TIOStreamTransport;

public class ObjectData implements TBase<ObjectData, ObjectData._Fields>, Serializable, Cloneable {
  /**
   * Struct descriptor handed to writeStructBegin in write.
   */
  private static final TStruct STRUCT_DESC = new TStruct("ObjectData");

  /**
   * Wire descriptors used by write: each pairs a field name with its Thrift type and numeric id,
   * and ids 1 to 7 must match the cases in read and in _Fields.findByThriftId, or a written field
   * would be read back into the wrong field or skipped. op travels as I32 because the enum is
   * written as its integer value.
   */
  private static final TField OBJECT_ID_FIELD_DESC = new TField("objectId", TType.STRUCT, (short)1);
  private static final TField LAST_CLUSTER_VERSION_FIELD_DESC = new TField("lastClusterVersion", TType.STRUCT, (short)2);
  private static final TField CLUSTER_PATH_FIELD_DESC = new TField("clusterPath", TType.STRUCT, (short)3);
  private static final TField CLUSTER_META_FIELD_DESC = new TField("clusterMeta", TType.STRUCT, (short)4);
  private static final TField COMMIT_VERSION_FIELD_DESC = new TField("commitVersion", TType.STRUCT, (short)5);
  private static final TField CLUSTER_VERSION_FIELD_DESC = new TField("clusterVersion", TType.STRUCT, (short)6);
  private static final TField OP_FIELD_DESC = new TField("op", TType.I32, (short)7);

  /**
   * Public fields, so callers may also assign them directly; a null reference is the only marker
   * of unset, which is why no separate isset bits exist.
   */
  public ObjectId objectId;
  /**
   * lastClusterVersion and clusterVersion share the ClusterVersion type but are separate fields
   * with ids 2 and 6.
   */
  public ClusterVersion lastClusterVersion; // optional
  public ClusterPath clusterPath; // optional
  public ClusterMeta clusterMeta; // optional
  public CommitVersion commitVersion; // optional
  public ClusterVersion clusterVersion; // optional
  public DataOperationType op; // optional
  /**
   * The set of fields this struct contains, along with convenience methods for finding and manipulating them.
   */
  public enum _Fields implements TFieldIdEnum {
    OBJECT_ID((short)1, "objectId"),
    LAST_CLUSTER_VERSION((short)2, "lastClusterVersion"),
    CLUSTER_PATH((short)3, "clusterPath"),
    CLUSTER_META((short)4, "clusterMeta"),
    COMMIT_VERSION((short)5, "commitVersion"),
    CLUSTER_VERSION((short)6, "clusterVersion"),
    OP((short)7, "op");

    /**
     * Name lookup table filled once by the static block below from every constant, so findByName
     * is a single hash lookup; a name outside the seven listed gives null.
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
      // Ids resolve through a switch; fieldForId delegates here, so an id outside 1 to 7 yields
      // null. Example: findByThriftId(7) returns OP, findByThriftId(8) returns null.
      switch(fieldId) {
        case 1: // OBJECT_ID
          return OBJECT_ID;
        case 2: // LAST_CLUSTER_VERSION
          return LAST_CLUSTER_VERSION;
        case 3: // CLUSTER_PATH
          return CLUSTER_PATH;
        case 4: // CLUSTER_META
          return CLUSTER_META;
        case 5: // COMMIT_VERSION
          return COMMIT_VERSION;
        case 6: // CLUSTER_VERSION
          return CLUSTER_VERSION;
        case 7: // OP
          return OP;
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
      // Turns the null from findByThriftId into an exception; for id 9 the message reads "Field 9
      // doesn't exist!".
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
   * Per-field metadata keyed by _Fields: objectId is marked DEFAULT and the other six OPTIONAL;
   * the six struct fields carry their class and op carries its enum class.
   */
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    // EnumMap keeps entries in declaration order, id 1 through 7; wrapping it unmodifiable stops
    // callers from altering the shared static map.
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.OBJECT_ID, new FieldMetaData("objectId", TFieldRequirementType.DEFAULT, 
        new StructMetaData(TType.STRUCT, ObjectId.class)));
    tmpMap.put(_Fields.LAST_CLUSTER_VERSION, new FieldMetaData("lastClusterVersion", TFieldRequirementType.OPTIONAL, 
        new StructMetaData(TType.STRUCT, ClusterVersion.class)));
    tmpMap.put(_Fields.CLUSTER_PATH, new FieldMetaData("clusterPath", TFieldRequirementType.OPTIONAL, 
        new StructMetaData(TType.STRUCT, ClusterPath.class)));
    tmpMap.put(_Fields.CLUSTER_META, new FieldMetaData("clusterMeta", TFieldRequirementType.OPTIONAL, 
        new StructMetaData(TType.STRUCT, ClusterMeta.class)));
    tmpMap.put(_Fields.COMMIT_VERSION, new FieldMetaData("commitVersion", TFieldRequirementType.OPTIONAL, 
        new StructMetaData(TType.STRUCT, CommitVersion.class)));
    tmpMap.put(_Fields.CLUSTER_VERSION, new FieldMetaData("clusterVersion", TFieldRequirementType.OPTIONAL, 
        new StructMetaData(TType.STRUCT, ClusterVersion.class)));
    tmpMap.put(_Fields.OP, new FieldMetaData("op", TFieldRequirementType.OPTIONAL, 
        new EnumMetaData(TType.ENUM, DataOperationType.class)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    // Registers the map with the Thrift library under this class, so generic code can look up the
    // fields of ObjectData by its class.
    FieldMetaData.addStructMetaDataMap(ObjectData.class, metaDataMap);
  }

  /**
   * Leaves every field null, so a fresh instance reports all seven fields unset.
   */
  public ObjectData() {
  }

  /**
   * Sets the one field without the optional marker; the six optional fields stay null.
   */
  public ObjectData(
    ObjectId objectId)
  {
    this();
    this.objectId = objectId;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public ObjectData(ObjectData other) {
    // Only set fields are copied and unset ones stay null. Each struct field gets a new instance
    // built by its own type's copy constructor, so the copy and other do not share those top-level
    // objects; op is assigned directly because enum constants are shared singletons.
    if (other.isSetObjectId()) {
      this.objectId = new ObjectId(other.objectId);
    }
    if (other.isSetLastClusterVersion()) {
      this.lastClusterVersion = new ClusterVersion(other.lastClusterVersion);
    }
    if (other.isSetClusterPath()) {
      this.clusterPath = new ClusterPath(other.clusterPath);
    }
    if (other.isSetClusterMeta()) {
      this.clusterMeta = new ClusterMeta(other.clusterMeta);
    }
    if (other.isSetCommitVersion()) {
      this.commitVersion = new CommitVersion(other.commitVersion);
    }
    if (other.isSetClusterVersion()) {
      this.clusterVersion = new ClusterVersion(other.clusterVersion);
    }
    if (other.isSetOp()) {
      this.op = other.op;
    }
  }

  /**
   * Goes through the copy constructor above, so the same set and unset rules apply.
   */
  public ObjectData deepCopy() {
    return new ObjectData(this);
  }

  @Override
  public void clear() {
    // Returns the instance to the state of the no-arg constructor, all seven fields unset.
    this.objectId = null;
    this.lastClusterVersion = null;
    this.clusterPath = null;
    this.clusterMeta = null;
    this.commitVersion = null;
    this.clusterVersion = null;
    this.op = null;
  }

  public ObjectId getObjectId() {
    return this.objectId;
  }

  /**
   * Setters return this so calls can be chained, as in new ObjectData().setObjectId(id).setOp(op);
   * passing null has the same effect as unsetObjectId.
   */
  public ObjectData setObjectId(ObjectId objectId) {
    this.objectId = objectId;
    return this;
  }

  public void unsetObjectId() {
    this.objectId = null;
  }

  /** Returns true if field objectId is set (has been assigned a value) and false otherwise */
  public boolean isSetObjectId() {
    return this.objectId != null;
  }

  /**
   * Only false has an effect, clearing the field; true cannot mark a field set without a value, so
   * the field stays as it was. The other setXIsSet methods follow the same rule.
   */
  public void setObjectIdIsSet(boolean value) {
    if (!value) {
      this.objectId = null;
    }
  }

  public ClusterVersion getLastClusterVersion() {
    return this.lastClusterVersion;
  }

  public ObjectData setLastClusterVersion(ClusterVersion lastClusterVersion) {
    this.lastClusterVersion = lastClusterVersion;
    return this;
  }

  public void unsetLastClusterVersion() {
    this.lastClusterVersion = null;
  }

  /** Returns true if field lastClusterVersion is set (has been assigned a value) and false otherwise */
  public boolean isSetLastClusterVersion() {
    return this.lastClusterVersion != null;
  }

  public void setLastClusterVersionIsSet(boolean value) {
    if (!value) {
      this.lastClusterVersion = null;
    }
  }

  public ClusterPath getClusterPath() {
    return this.clusterPath;
  }

  public ObjectData setClusterPath(ClusterPath clusterPath) {
    this.clusterPath = clusterPath;
    return this;
  }

  public void unsetClusterPath() {
    this.clusterPath = null;
  }

  /** Returns true if field clusterPath is set (has been assigned a value) and false otherwise */
  public boolean isSetClusterPath() {
    return this.clusterPath != null;
  }

  public void setClusterPathIsSet(boolean value) {
    if (!value) {
      this.clusterPath = null;
    }
  }

  public ClusterMeta getClusterMeta() {
    return this.clusterMeta;
  }

  public ObjectData setClusterMeta(ClusterMeta clusterMeta) {
    this.clusterMeta = clusterMeta;
    return this;
  }

  public void unsetClusterMeta() {
    this.clusterMeta = null;
  }

  /** Returns true if field clusterMeta is set (has been assigned a value) and false otherwise */
  public boolean isSetClusterMeta() {
    return this.clusterMeta != null;
  }

  public void setClusterMetaIsSet(boolean value) {
    if (!value) {
      this.clusterMeta = null;
    }
  }

  public CommitVersion getCommitVersion() {
    return this.commitVersion;
  }

  public ObjectData setCommitVersion(CommitVersion commitVersion) {
    this.commitVersion = commitVersion;
    return this;
  }

  public void unsetCommitVersion() {
    this.commitVersion = null;
  }

  /** Returns true if field commitVersion is set (has been assigned a value) and false otherwise */
  public boolean isSetCommitVersion() {
    return this.commitVersion != null;
  }

  public void setCommitVersionIsSet(boolean value) {
    if (!value) {
      this.commitVersion = null;
    }
  }

  public ClusterVersion getClusterVersion() {
    return this.clusterVersion;
  }

  public ObjectData setClusterVersion(ClusterVersion clusterVersion) {
    this.clusterVersion = clusterVersion;
    return this;
  }

  public void unsetClusterVersion() {
    this.clusterVersion = null;
  }

  /** Returns true if field clusterVersion is set (has been assigned a value) and false otherwise */
  public boolean isSetClusterVersion() {
    return this.clusterVersion != null;
  }

  public void setClusterVersionIsSet(boolean value) {
    if (!value) {
      this.clusterVersion = null;
    }
  }

  /**
   * 
   * @see DataOperationType
   */
  public DataOperationType getOp() {
    return this.op;
  }

  /**
   * 
   * @see DataOperationType
   */
  public ObjectData setOp(DataOperationType op) {
    this.op = op;
    return this;
  }

  public void unsetOp() {
    this.op = null;
  }

  /** Returns true if field op is set (has been assigned a value) and false otherwise */
  public boolean isSetOp() {
    return this.op != null;
  }

  public void setOpIsSet(boolean value) {
    if (!value) {
      this.op = null;
    }
  }

  /**
   * Generic setter keyed by _Fields: a null value unsets the field, and any other value is cast to
   * that field's type, so a value of the wrong class fails with ClassCastException. Example:
   * setFieldValue(_Fields.OP, null) clears op.
   */
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case OBJECT_ID:
      if (value == null) {
        unsetObjectId();
      } else {
        setObjectId((ObjectId)value);
      }
      break;

    case LAST_CLUSTER_VERSION:
      if (value == null) {
        unsetLastClusterVersion();
      } else {
        setLastClusterVersion((ClusterVersion)value);
      }
      break;

    case CLUSTER_PATH:
      if (value == null) {
        unsetClusterPath();
      } else {
        setClusterPath((ClusterPath)value);
      }
      break;

    case CLUSTER_META:
      if (value == null) {
        unsetClusterMeta();
      } else {
        setClusterMeta((ClusterMeta)value);
      }
      break;

    case COMMIT_VERSION:
      if (value == null) {
        unsetCommitVersion();
      } else {
        setCommitVersion((CommitVersion)value);
      }
      break;

    case CLUSTER_VERSION:
      if (value == null) {
        unsetClusterVersion();
      } else {
        setClusterVersion((ClusterVersion)value);
      }
      break;

    case OP:
      if (value == null) {
        unsetOp();
      } else {
        setOp((DataOperationType)value);
      }
      break;

    }
  }

  /**
   * Returns the raw reference, which is null when the field is unset; the switch covers all seven
   * constants, so the final throw is reached only if a constant had no case.
   */
  public Object getFieldValue(_Fields field) {
    switch (field) {
    case OBJECT_ID:
      return getObjectId();

    case LAST_CLUSTER_VERSION:
      return getLastClusterVersion();

    case CLUSTER_PATH:
      return getClusterPath();

    case CLUSTER_META:
      return getClusterMeta();

    case COMMIT_VERSION:
      return getCommitVersion();

    case CLUSTER_VERSION:
      return getClusterVersion();

    case OP:
      return getOp();

    }
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // A null key is rejected up front with IllegalArgumentException before the switch is reached.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case OBJECT_ID:
      return isSetObjectId();
    case LAST_CLUSTER_VERSION:
      return isSetLastClusterVersion();
    case CLUSTER_PATH:
      return isSetClusterPath();
    case CLUSTER_META:
      return isSetClusterMeta();
    case COMMIT_VERSION:
      return isSetCommitVersion();
    case CLUSTER_VERSION:
      return isSetClusterVersion();
    case OP:
      return isSetOp();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    // Routes to the typed overload only for ObjectData instances; null and every other type
    // compare unequal.
    if (that == null)
      return false;
    if (that instanceof ObjectData)
      return this.equals((ObjectData)that);
    return false;
  }

  public boolean equals(ObjectData that) {
    if (that == null)
      return false;

    // The true && prefix does not change the value. Presence is compared first: if exactly one
    // side has objectId the objects differ, if neither has it the field is ignored, and only when
    // both have it are the values compared. Example: a with objectId and op against b with the
    // same objectId only returns false at the op check.
    boolean this_present_objectId = true && this.isSetObjectId();
    boolean that_present_objectId = true && that.isSetObjectId();
    if (this_present_objectId || that_present_objectId) {
      if (!(this_present_objectId && that_present_objectId))
        return false;
      if (!this.objectId.equals(that.objectId))
        return false;
    }

    boolean this_present_lastClusterVersion = true && this.isSetLastClusterVersion();
    boolean that_present_lastClusterVersion = true && that.isSetLastClusterVersion();
    if (this_present_lastClusterVersion || that_present_lastClusterVersion) {
      if (!(this_present_lastClusterVersion && that_present_lastClusterVersion))
        return false;
      if (!this.lastClusterVersion.equals(that.lastClusterVersion))
        return false;
    }

    boolean this_present_clusterPath = true && this.isSetClusterPath();
    boolean that_present_clusterPath = true && that.isSetClusterPath();
    if (this_present_clusterPath || that_present_clusterPath) {
      if (!(this_present_clusterPath && that_present_clusterPath))
        return false;
      if (!this.clusterPath.equals(that.clusterPath))
        return false;
    }

    boolean this_present_clusterMeta = true && this.isSetClusterMeta();
    boolean that_present_clusterMeta = true && that.isSetClusterMeta();
    if (this_present_clusterMeta || that_present_clusterMeta) {
      if (!(this_present_clusterMeta && that_present_clusterMeta))
        return false;
      if (!this.clusterMeta.equals(that.clusterMeta))
        return false;
    }

    boolean this_present_commitVersion = true && this.isSetCommitVersion();
    boolean that_present_commitVersion = true && that.isSetCommitVersion();
    if (this_present_commitVersion || that_present_commitVersion) {
      if (!(this_present_commitVersion && that_present_commitVersion))
        return false;
      if (!this.commitVersion.equals(that.commitVersion))
        return false;
    }

    boolean this_present_clusterVersion = true && this.isSetClusterVersion();
    boolean that_present_clusterVersion = true && that.isSetClusterVersion();
    if (this_present_clusterVersion || that_present_clusterVersion) {
      if (!(this_present_clusterVersion && that_present_clusterVersion))
        return false;
      if (!this.clusterVersion.equals(that.clusterVersion))
        return false;
    }

    boolean this_present_op = true && this.isSetOp();
    boolean that_present_op = true && that.isSetOp();
    if (this_present_op || that_present_op) {
      if (!(this_present_op && that_present_op))
        return false;
      // op is an enum, so equals here matches only the same constant.
      if (!this.op.equals(that.op))
        return false;
    }

    // Reaching here means all seven fields matched in both presence and value.
    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  public int compareTo(ObjectData other) {
    // Instances of different runtime classes are ordered by class name before any field is looked
    // at.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    ObjectData typedOther = other;

    // Fields are compared in id order, 1 to 7, and the first difference decides. Presence comes
    // first: Boolean false sorts before true, so an instance lacking a field sorts before one
    // having it. Example: this lacks objectId and other has it, so false.compareTo(true) is
    // negative and the method returns at once.
    lastComparison = Boolean.valueOf(isSetObjectId()).compareTo(typedOther.isSetObjectId());
    if (lastComparison != 0) {
      return lastComparison;
    }
    // Values are compared only when this has the field; the presence check above has already
    // returned unless other has it too, so both sides are non-null here.
    if (isSetObjectId()) {
      lastComparison = TBaseHelper.compareTo(this.objectId, typedOther.objectId);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetLastClusterVersion()).compareTo(typedOther.isSetLastClusterVersion());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetLastClusterVersion()) {
      lastComparison = TBaseHelper.compareTo(this.lastClusterVersion, typedOther.lastClusterVersion);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetClusterPath()).compareTo(typedOther.isSetClusterPath());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetClusterPath()) {
      lastComparison = TBaseHelper.compareTo(this.clusterPath, typedOther.clusterPath);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetClusterMeta()).compareTo(typedOther.isSetClusterMeta());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetClusterMeta()) {
      lastComparison = TBaseHelper.compareTo(this.clusterMeta, typedOther.clusterMeta);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetCommitVersion()).compareTo(typedOther.isSetCommitVersion());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetCommitVersion()) {
      lastComparison = TBaseHelper.compareTo(this.commitVersion, typedOther.commitVersion);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetClusterVersion()).compareTo(typedOther.isSetClusterVersion());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetClusterVersion()) {
      lastComparison = TBaseHelper.compareTo(this.clusterVersion, typedOther.clusterVersion);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetOp()).compareTo(typedOther.isSetOp());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetOp()) {
      // For the enum, TBaseHelper compares the constants as Comparable, which for Java enums
      // follows declaration order.
      lastComparison = TBaseHelper.compareTo(this.op, typedOther.op);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    // Zero only when every field agrees in presence and, where present, in value.
    return 0;
  }

  /**
   * Same lookup as _Fields.findByThriftId, including null for unknown ids.
   */
  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  /**
   * Reads fields until the protocol reports a STOP field. Fields are assigned as they arrive and
   * nothing is cleared first, so reading into a used instance keeps any field the stream does not
   * carry.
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
      // Dispatch is on the numeric id. A known id arriving with an unexpected wire type is skipped
      // rather than misread, and ids outside 1 to 7 fall to the default branch and are skipped
      // too, so a stream carrying extra fields still reads.
      switch (field.id) {
        case 1: // OBJECT_ID
          if (field.type == TType.STRUCT) {
            // A fresh nested object is created for each occurrence, so if an id repeats in the
            // stream the last value wins.
            this.objectId = new ObjectId();
            this.objectId.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // LAST_CLUSTER_VERSION
          if (field.type == TType.STRUCT) {
            this.lastClusterVersion = new ClusterVersion();
            this.lastClusterVersion.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // CLUSTER_PATH
          if (field.type == TType.STRUCT) {
            this.clusterPath = new ClusterPath();
            this.clusterPath.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // CLUSTER_META
          if (field.type == TType.STRUCT) {
            this.clusterMeta = new ClusterMeta();
            this.clusterMeta.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5: // COMMIT_VERSION
          if (field.type == TType.STRUCT) {
            this.commitVersion = new CommitVersion();
            this.commitVersion.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 6: // CLUSTER_VERSION
          if (field.type == TType.STRUCT) {
            this.clusterVersion = new ClusterVersion();
            this.clusterVersion.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 7: // OP
          if (field.type == TType.I32) {
            // The enum arrives as an I32 and is mapped back through DataOperationType.findByValue,
            // the inverse of the getValue call in write.
            this.op = DataOperationType.findByValue(iprot.readI32());
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      // readFieldEnd follows every field, whether read or skipped, to keep the protocol in step.
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();

    // Called after the struct end, matching the check that write makes before writing.
    validate();
  }

  public void write(TProtocol oprot) throws TException {
    // Runs before writeStructBegin, so if validate throws, nothing of this struct has reached the
    // protocol.
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    // Null fields are left out of the output entirely, and a reader then sees them as unset, which
    // is how absence survives a round trip.
    if (this.objectId != null) {
      oprot.writeFieldBegin(OBJECT_ID_FIELD_DESC);
      this.objectId.write(oprot);
      oprot.writeFieldEnd();
    }
    if (this.lastClusterVersion != null) {
      if (isSetLastClusterVersion()) {
        oprot.writeFieldBegin(LAST_CLUSTER_VERSION_FIELD_DESC);
        this.lastClusterVersion.write(oprot);
        oprot.writeFieldEnd();
      }
    }
    if (this.clusterPath != null) {
      if (isSetClusterPath()) {
        oprot.writeFieldBegin(CLUSTER_PATH_FIELD_DESC);
        this.clusterPath.write(oprot);
        oprot.writeFieldEnd();
      }
    }
    if (this.clusterMeta != null) {
      if (isSetClusterMeta()) {
        oprot.writeFieldBegin(CLUSTER_META_FIELD_DESC);
        this.clusterMeta.write(oprot);
        oprot.writeFieldEnd();
      }
    }
    if (this.commitVersion != null) {
      if (isSetCommitVersion()) {
        oprot.writeFieldBegin(COMMIT_VERSION_FIELD_DESC);
        this.commitVersion.write(oprot);
        oprot.writeFieldEnd();
      }
    }
    if (this.clusterVersion != null) {
      if (isSetClusterVersion()) {
        oprot.writeFieldBegin(CLUSTER_VERSION_FIELD_DESC);
        this.clusterVersion.write(oprot);
        oprot.writeFieldEnd();
      }
    }
    if (this.op != null) {
      if (isSetOp()) {
        oprot.writeFieldBegin(OP_FIELD_DESC);
        // op goes out as its integer value, matching the I32 type declared in OP_FIELD_DESC.
        oprot.writeI32(this.op.getValue());
        oprot.writeFieldEnd();
      }
    }
    // The stop marker tells read where the fields end; without it, read would go on consuming
    // bytes belonging to whatever follows this struct.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    // objectId is always printed, as null when unset, while the six optional fields appear only
    // when set. The first flag controls the ", " separator, and since objectId always comes first
    // it is already false after it. Example: a fresh instance prints ObjectData(objectId:null).
    StringBuilder sb = new StringBuilder("ObjectData(");
    boolean first = true;

    sb.append("objectId:");
    if (this.objectId == null) {
      sb.append("null");
    } else {
      sb.append(this.objectId);
    }
    first = false;
    if (isSetLastClusterVersion()) {
      if (!first) sb.append(", ");
      sb.append("lastClusterVersion:");
      if (this.lastClusterVersion == null) {
        sb.append("null");
      } else {
        sb.append(this.lastClusterVersion);
      }
      first = false;
    }
    if (isSetClusterPath()) {
      if (!first) sb.append(", ");
      sb.append("clusterPath:");
      if (this.clusterPath == null) {
        sb.append("null");
      } else {
        sb.append(this.clusterPath);
      }
      first = false;
    }
    if (isSetClusterMeta()) {
      if (!first) sb.append(", ");
      sb.append("clusterMeta:");
      if (this.clusterMeta == null) {
        sb.append("null");
      } else {
        sb.append(this.clusterMeta);
      }
      first = false;
    }
    if (isSetCommitVersion()) {
      if (!first) sb.append(", ");
      sb.append("commitVersion:");
      if (this.commitVersion == null) {
        sb.append("null");
      } else {
        sb.append(this.commitVersion);
      }
      first = false;
    }
    if (isSetClusterVersion()) {
      if (!first) sb.append(", ");
      sb.append("clusterVersion:");
      if (this.clusterVersion == null) {
        sb.append("null");
      } else {
        sb.append(this.clusterVersion);
      }
      first = false;
    }
    if (isSetOp()) {
      if (!first) sb.append(", ");
      sb.append("op:");
      if (this.op == null) {
        sb.append("null");
      } else {
        sb.append(this.op);
      }
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  public void validate() throws TException {
  }

  /**
   * Java serialization hook: encodes the fields with the Thrift compact protocol over the object
   * stream instead of default field serialization, wrapping any TException in an IOException as
   * the signature requires.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    try {
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  /**
   * Counterpart of writeObject; it must use the same compact protocol for the bytes to decode, and
   * fills the fields through read, wrapping any TException in an IOException.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    try {
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

}
