/*
 * Carries the Thrift struct WriteRouteContext, which holds a running cluster name, a table id, a
 * partition spec map and an overwrite flag as required fields, and an optional table, partition,
 * data cluster and data volume. Presence of an object field means a non-null reference. Presence
 * of the primitive overwrite flag is tracked by one bit in a BitSet. read fills fields from a
 * TProtocol and then enforces the required fields, while write runs validate before emitting
 * anything. Java serialization is routed through read and write over the compact protocol.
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
import org.apache.thrift.TFieldRequirementType;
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
import org.apache.thrift.protocol.TType;
import org.apache.thrift.transport.TIOStreamTransport;

public class WriteRouteContext implements TBase<WriteRouteContext, WriteRouteContext._Fields>, Serializable, Cloneable   {
  /**
   * Struct name passed to writeStructBegin when this struct is written.
   */
  private static final TStruct STRUCT_DESC = new TStruct("WriteRouteContext");

  /**
   * Wire descriptors for each field. The ids here must match those in _Fields and findByThriftId,
   * because read picks the target field by id alone. The numbering skips 3, so a field with id 3
   * in a stream is skipped by read.
   */
  private static final TField RUNNING_CLUSTER_FIELD_DESC = new TField("runningCluster", TType.STRING, (short)1);
  private static final TField TABLE_ID_FIELD_DESC = new TField("tableId", TType.STRUCT, (short)2);
  private static final TField PART_SPEC_FIELD_DESC = new TField("partSpec", TType.MAP, (short)4);
  private static final TField OVERWRITE_FIELD_DESC = new TField("overwrite", TType.BOOL, (short)5);
  private static final TField TABLE_FIELD_DESC = new TField("table", TType.STRUCT, (short)6);
  private static final TField PARTITION_FIELD_DESC = new TField("partition", TType.STRUCT, (short)7);
  private static final TField DATA_CLUSTER_FIELD_DESC = new TField("dataCluster", TType.STRING, (short)8);
  private static final TField DATA_VOLUME_FIELD_DESC = new TField("dataVolume", TType.STRING, (short)9);

  /**
   * Public fields can be assigned directly. For every object-typed field, null means unset, so
   * assigning null has the same effect as the matching unset method.
   */
  public String runningCluster;
  public ObjectId tableId;
  public Map<String,String> partSpec;
  /**
   * A primitive has no null, so whether overwrite is present is kept in __isset_bit_vector rather
   * than in this value. Assigning this field directly does not mark it present.
   */
  public boolean overwrite;
  public Table table;
  public Partition partition;
  public String dataCluster;
  public String dataVolume;

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    /**
     * Each constant pairs a wire id with a field name. findByThriftId and byName must stay in step
     * with this list.
     */
    RUNNING_CLUSTER((short)1, "runningCluster"),
    TABLE_ID((short)2, "tableId"),
    PART_SPEC((short)4, "partSpec"),
    OVERWRITE((short)5, "overwrite"),
    TABLE((short)6, "table"),
    PARTITION((short)7, "partition"),
    DATA_CLUSTER((short)8, "dataCluster"),
    DATA_VOLUME((short)9, "dataVolume");

    /**
     * Name-to-constant index used by findByName, filled once when the enum class is initialized.
     */
    private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

    static {
      // Registers every constant under its field name so findByName is a single map lookup.
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, or null if its not found.
     */
    public static _Fields findByThriftId(int fieldId) {
      // Maps ids to constants explicitly, so an id not listed, such as 3 or 10, yields null rather
      // than throwing.
      switch(fieldId) {
        case 1: // RUNNING_CLUSTER
          return RUNNING_CLUSTER;
        case 2: // TABLE_ID
          return TABLE_ID;
        case 4: // PART_SPEC
          return PART_SPEC;
        case 5: // OVERWRITE
          return OVERWRITE;
        case 6: // TABLE
          return TABLE;
        case 7: // PARTITION
          return PARTITION;
        case 8: // DATA_CLUSTER
          return DATA_CLUSTER;
        case 9: // DATA_VOLUME
          return DATA_VOLUME;
        default:
          return null;
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, throwing an exception
     * if it is not found.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      // Wraps findByThriftId for callers that treat an unknown id as a programming error rather
      // than a field to skip.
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

    /**
     * Both values are fixed per constant and returned unchanged by the TFieldIdEnum getters.
     */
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

  // isset id assignments
  private static final int __OVERWRITE_ISSET_ID = 0;
  /**
   * Only index __OVERWRITE_ISSET_ID, which is 0, is used, so one bit is enough. The copy
   * constructor copies this set, and readObject recreates it.
   */
  private BitSet __isset_bit_vector = new BitSet(1);

  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    // An EnumMap keeps entries in declaration order. The first four fields are marked REQUIRED and
    // the rest OPTIONAL; validate checks three of the required ones and read checks overwrite.
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.RUNNING_CLUSTER, new FieldMetaData("runningCluster", TFieldRequirementType.REQUIRED,
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.TABLE_ID, new FieldMetaData("tableId", TFieldRequirementType.REQUIRED,
        new StructMetaData(TType.STRUCT, ObjectId.class)));
    tmpMap.put(_Fields.PART_SPEC, new FieldMetaData("partSpec", TFieldRequirementType.REQUIRED,
        new MapMetaData(TType.MAP,
            new FieldValueMetaData(TType.STRING),
            new FieldValueMetaData(TType.STRING))));
    tmpMap.put(_Fields.OVERWRITE, new FieldMetaData("overwrite", TFieldRequirementType.REQUIRED,
        new FieldValueMetaData(TType.BOOL)));
    tmpMap.put(_Fields.TABLE, new FieldMetaData("table", TFieldRequirementType.OPTIONAL,
        new StructMetaData(TType.STRUCT, Table.class)));
    tmpMap.put(_Fields.PARTITION, new FieldMetaData("partition", TFieldRequirementType.OPTIONAL,
        new StructMetaData(TType.STRUCT, Partition.class)));
    tmpMap.put(_Fields.DATA_CLUSTER, new FieldMetaData("dataCluster", TFieldRequirementType.OPTIONAL,
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.DATA_VOLUME, new FieldMetaData("dataVolume", TFieldRequirementType.OPTIONAL,
        new FieldValueMetaData(TType.STRING)));
    // The map is made read-only before it is published, so callers of metaDataMap cannot change
    // field metadata.
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    // Registers this class's field metadata with Thrift's global registry so it can be looked up
    // by class.
    FieldMetaData.addStructMetaDataMap(WriteRouteContext.class, metaDataMap);
  }

  /**
   * Leaves every field unset and the overwrite bit clear. write will throw from validate until
   * runningCluster, tableId and partSpec are assigned.
   */
  public WriteRouteContext() {
  }

  /**
   * Convenience constructor for the required fields. The optional fields stay null.
   */
  public WriteRouteContext(
      String runningCluster,
      ObjectId tableId,
      Map<String,String> partSpec,
      boolean overwrite)
  {
    this();
    this.runningCluster = runningCluster;
    this.tableId = tableId;
    this.partSpec = partSpec;
    this.overwrite = overwrite;
    // Assigning overwrite does not touch the presence bit, so it is set here. Without this line,
    // isSetOverwrite would report false and compareTo would order this object as if the flag were
    // absent.
    setOverwriteIsSet(true);
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public WriteRouteContext(WriteRouteContext other) {
    // Copies the presence bits first, so the overwrite flag's presence matches the source even
    // though its value is copied unconditionally below.
    __isset_bit_vector.clear();
    __isset_bit_vector.or(other.__isset_bit_vector);
    if (other.isSetRunningCluster()) {
      this.runningCluster = other.runningCluster;
    }
    if (other.isSetTableId()) {
      // ObjectId, Table and Partition are copied through their own copy constructors rather than
      // shared.
      this.tableId = new ObjectId(other.tableId);
    }
    if (other.isSetPartSpec()) {
      // Builds a new map so later puts on either object do not affect the other. Keys and values
      // are Strings, which are immutable, so they are reused as is.
      Map<String,String> __this__partSpec = new HashMap<String,String>();
      for (Map.Entry<String, String> other_element : other.partSpec.entrySet()) {

        String other_element_key = other_element.getKey();
        String other_element_value = other_element.getValue();

        String __this__partSpec_copy_key = other_element_key;

        String __this__partSpec_copy_value = other_element_value;

        __this__partSpec.put(__this__partSpec_copy_key, __this__partSpec_copy_value);
      }
      this.partSpec = __this__partSpec;
    }
    // Copied even when unset. The presence bit, already copied above, decides whether the value
    // counts.
    this.overwrite = other.overwrite;
    if (other.isSetTable()) {
      this.table = new org.apache.hadoop.hive.metastore.api.Table(other.table);
    }
    if (other.isSetPartition()) {
      this.partition = new org.apache.hadoop.hive.metastore.api.Partition(other.partition);
    }
    if (other.isSetDataCluster()) {
      this.dataCluster = other.dataCluster;
    }
    if (other.isSetDataVolume()) {
      this.dataVolume = other.dataVolume;
    }
  }

  public WriteRouteContext deepCopy() {
    return new WriteRouteContext(this);
  }

  @Override
  public void clear() {
    // Clears the presence bit as well as the value, so a cleared struct fails both the overwrite
    // check in read's sense and validate until it is repopulated.
    this.runningCluster = null;
    this.tableId = null;
    this.partSpec = null;
    setOverwriteIsSet(false);
    this.overwrite = false;
    this.table = null;
    this.partition = null;
    this.dataCluster = null;
    this.dataVolume = null;
  }

  public String getRunningCluster() {
    return this.runningCluster;
  }

  public WriteRouteContext setRunningCluster(String runningCluster) {
    this.runningCluster = runningCluster;
    return this;
  }

  /**
   * Unsetting an object field is the same as nulling it. isSetRunningCluster then returns false,
   * and write omits the field, which makes validate throw.
   */
  public void unsetRunningCluster() {
    this.runningCluster = null;
  }

  /** Returns true if field runningCluster is set (has been assigned a value) and false otherwise */
  public boolean isSetRunningCluster() {
    return this.runningCluster != null;
  }

  /**
   * Passing true does nothing. An object field only becomes present when a non-null value is
   * assigned.
   */
  public void setRunningClusterIsSet(boolean value) {
    if (!value) {
      this.runningCluster = null;
    }
  }

  public ObjectId getTableId() {
    return this.tableId;
  }

  public WriteRouteContext setTableId(ObjectId tableId) {
    this.tableId = tableId;
    return this;
  }

  public void unsetTableId() {
    this.tableId = null;
  }

  /** Returns true if field tableId is set (has been assigned a value) and false otherwise */
  public boolean isSetTableId() {
    return this.tableId != null;
  }

  public void setTableIdIsSet(boolean value) {
    if (!value) {
      this.tableId = null;
    }
  }

  /**
   * Reports 0 for both an absent map and an empty one, so it cannot tell the two apart; use
   * isSetPartSpec for that.
   */
  public int getPartSpecSize() {
    return (this.partSpec == null) ? 0 : this.partSpec.size();
  }

  /**
   * Creates the map on first use, so adding one entry to an unset struct also makes partSpec
   * present.
   */
  public void putToPartSpec(String key, String val) {
    if (this.partSpec == null) {
      this.partSpec = new HashMap<String,String>();
    }
    this.partSpec.put(key, val);
  }

  /**
   * Returns the live map, not a copy. Changes made through it change this struct.
   */
  public Map<String,String> getPartSpec() {
    return this.partSpec;
  }

  public WriteRouteContext setPartSpec(Map<String,String> partSpec) {
    this.partSpec = partSpec;
    return this;
  }

  public void unsetPartSpec() {
    this.partSpec = null;
  }

  /** Returns true if field partSpec is set (has been assigned a value) and false otherwise */
  public boolean isSetPartSpec() {
    return this.partSpec != null;
  }

  public void setPartSpecIsSet(boolean value) {
    if (!value) {
      this.partSpec = null;
    }
  }

  /**
   * Returns the stored value whether or not the presence bit is set. A struct that never received
   * the flag reports false.
   */
  public boolean isOverwrite() {
    return this.overwrite;
  }

  /**
   * Unlike direct assignment to the field, this setter also marks overwrite as present.
   */
  public WriteRouteContext setOverwrite(boolean overwrite) {
    this.overwrite = overwrite;
    setOverwriteIsSet(true);
    return this;
  }

  public void unsetOverwrite() {
    // Clears only the presence bit. The old boolean stays in the field, so isOverwrite and equals
    // still see it.
    __isset_bit_vector.clear(__OVERWRITE_ISSET_ID);
  }

  /** Returns true if field overwrite is set (has been assigned a value) and false otherwise */
  public boolean isSetOverwrite() {
    return __isset_bit_vector.get(__OVERWRITE_ISSET_ID);
  }

  public void setOverwriteIsSet(boolean value) {
    // Sets or clears bit 0 to match value, without touching the stored boolean.
    __isset_bit_vector.set(__OVERWRITE_ISSET_ID, value);
  }

  public Table getTable() {
    return this.table;
  }

  /**
   * Stores the reference as given. The Table is not copied, so the caller and this struct share
   * it.
   */
  public WriteRouteContext setTable(Table table) {
    this.table = table;
    return this;
  }

  public void unsetTable() {
    this.table = null;
  }

  /** Returns true if field table is set (has been assigned a value) and false otherwise */
  public boolean isSetTable() {
    return this.table != null;
  }

  public void setTableIsSet(boolean value) {
    if (!value) {
      this.table = null;
    }
  }

  public Partition getPartition() {
    return this.partition;
  }

  public WriteRouteContext setPartition(Partition partition) {
    this.partition = partition;
    return this;
  }

  public void unsetPartition() {
    this.partition = null;
  }

  /** Returns true if field partition is set (has been assigned a value) and false otherwise */
  public boolean isSetPartition() {
    return this.partition != null;
  }

  public void setPartitionIsSet(boolean value) {
    if (!value) {
      this.partition = null;
    }
  }

  public String getDataCluster() {
    return this.dataCluster;
  }

  public WriteRouteContext setDataCluster(String dataCluster) {
    this.dataCluster = dataCluster;
    return this;
  }

  public void unsetDataCluster() {
    this.dataCluster = null;
  }

  /** Returns true if field dataCluster is set (has been assigned a value) and false otherwise */
  public boolean isSetDataCluster() {
    return this.dataCluster != null;
  }

  public void setDataClusterIsSet(boolean value) {
    if (!value) {
      this.dataCluster = null;
    }
  }

  public String getDataVolume() {
    return this.dataVolume;
  }

  public WriteRouteContext setDataVolume(String dataVolume) {
    this.dataVolume = dataVolume;
    return this;
  }

  public void unsetDataVolume() {
    this.dataVolume = null;
  }

  /** Returns true if field dataVolume is set (has been assigned a value) and false otherwise */
  public boolean isSetDataVolume() {
    return this.dataVolume != null;
  }

  public void setDataVolumeIsSet(boolean value) {
    if (!value) {
      this.dataVolume = null;
    }
  }

  /**
   * Generic setter keyed by field constant. A null value unsets the field, and any other value is
   * cast to the field's type, so a value of the wrong type throws ClassCastException.
   */
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case RUNNING_CLUSTER:
      if (value == null) {
        unsetRunningCluster();
      } else {
        setRunningCluster((String)value);
      }
      break;

    case TABLE_ID:
      if (value == null) {
        unsetTableId();
      } else {
        setTableId((ObjectId)value);
      }
      break;

    case PART_SPEC:
      if (value == null) {
        unsetPartSpec();
      } else {
        // The cast cannot check the map's key and value types at runtime. Non-String entries only
        // fail later, when write calls writeString.
        setPartSpec((Map<String,String>)value);
      }
      break;

    case OVERWRITE:
      if (value == null) {
        unsetOverwrite();
      } else {
        // Unboxes the Boolean and goes through setOverwrite, so the presence bit is set as well.
        setOverwrite((Boolean)value);
      }
      break;

    case TABLE:
      if (value == null) {
        unsetTable();
      } else {
        setTable((Table)value);
      }
      break;

    case PARTITION:
      if (value == null) {
        unsetPartition();
      } else {
        setPartition((Partition)value);
      }
      break;

    case DATA_CLUSTER:
      if (value == null) {
        unsetDataCluster();
      } else {
        setDataCluster((String)value);
      }
      break;

    case DATA_VOLUME:
      if (value == null) {
        unsetDataVolume();
      } else {
        setDataVolume((String)value);
      }
      break;

    }
  }

  /**
   * Returns the field's current value. For OVERWRITE the boolean is boxed and returned even when
   * its presence bit is clear.
   */
  public Object getFieldValue(_Fields field) {
    switch (field) {
    case RUNNING_CLUSTER:
      return getRunningCluster();

    case TABLE_ID:
      return getTableId();

    case PART_SPEC:
      return getPartSpec();

    case OVERWRITE:
      return Boolean.valueOf(isOverwrite());

    case TABLE:
      return getTable();

    case PARTITION:
      return getPartition();

    case DATA_CLUSTER:
      return getDataCluster();

    case DATA_VOLUME:
      return getDataVolume();

    }
    // Reached only if a constant is missing from the switch above. A null field makes the switch
    // itself throw NullPointerException first.
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // Unlike getFieldValue, a null field is rejected up front with IllegalArgumentException.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case RUNNING_CLUSTER:
      return isSetRunningCluster();
    case TABLE_ID:
      return isSetTableId();
    case PART_SPEC:
      return isSetPartSpec();
    case OVERWRITE:
      return isSetOverwrite();
    case TABLE:
      return isSetTable();
    case PARTITION:
      return isSetPartition();
    case DATA_CLUSTER:
      return isSetDataCluster();
    case DATA_VOLUME:
      return isSetDataVolume();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    // Any object that is not a WriteRouteContext is unequal, so the typed overload handles every
    // real comparison.
    if (that instanceof WriteRouteContext)
      return this.equals((WriteRouteContext)that);
    return false;
  }

  /**
   * For each optional-presence field: both absent counts as a match, exactly one present returns
   * false, and both present compares the values.
   */
  public boolean equals(WriteRouteContext that) {
    if (that == null)
      return false;

    boolean this_present_runningCluster = true && this.isSetRunningCluster();
    boolean that_present_runningCluster = true && that.isSetRunningCluster();
    if (this_present_runningCluster || that_present_runningCluster) {
      if (!(this_present_runningCluster && that_present_runningCluster))
        return false;
      if (!this.runningCluster.equals(that.runningCluster))
        return false;
    }

    boolean this_present_tableId = true && this.isSetTableId();
    boolean that_present_tableId = true && that.isSetTableId();
    if (this_present_tableId || that_present_tableId) {
      if (!(this_present_tableId && that_present_tableId))
        return false;
      if (!this.tableId.equals(that.tableId))
        return false;
    }

    boolean this_present_partSpec = true && this.isSetPartSpec();
    boolean that_present_partSpec = true && that.isSetPartSpec();
    if (this_present_partSpec || that_present_partSpec) {
      if (!(this_present_partSpec && that_present_partSpec))
        return false;
      // Map.equals compares entries regardless of order, so two HashMaps with the same pairs match
      // even if built in different orders.
      if (!this.partSpec.equals(that.partSpec))
        return false;
    }

    // overwrite is treated as always present, so only the raw booleans are compared and the
    // presence bit is ignored. For example, a struct with the bit clear and false equals one with
    // the bit set and false.
    boolean this_present_overwrite = true;
    boolean that_present_overwrite = true;
    if (this_present_overwrite || that_present_overwrite) {
      if (!(this_present_overwrite && that_present_overwrite))
        return false;
      if (this.overwrite != that.overwrite)
        return false;
    }

    boolean this_present_table = true && this.isSetTable();
    boolean that_present_table = true && that.isSetTable();
    if (this_present_table || that_present_table) {
      if (!(this_present_table && that_present_table))
        return false;
      if (!this.table.equals(that.table))
        return false;
    }

    boolean this_present_partition = true && this.isSetPartition();
    boolean that_present_partition = true && that.isSetPartition();
    if (this_present_partition || that_present_partition) {
      if (!(this_present_partition && that_present_partition))
        return false;
      if (!this.partition.equals(that.partition))
        return false;
    }

    boolean this_present_dataCluster = true && this.isSetDataCluster();
    boolean that_present_dataCluster = true && that.isSetDataCluster();
    if (this_present_dataCluster || that_present_dataCluster) {
      if (!(this_present_dataCluster && that_present_dataCluster))
        return false;
      if (!this.dataCluster.equals(that.dataCluster))
        return false;
    }

    boolean this_present_dataVolume = true && this.isSetDataVolume();
    boolean that_present_dataVolume = true && that.isSetDataVolume();
    if (this_present_dataVolume || that_present_dataVolume) {
      if (!(this_present_dataVolume && that_present_dataVolume))
        return false;
      if (!this.dataVolume.equals(that.dataVolume))
        return false;
    }

    return true;
  }

  /**
   * Every instance returns 0, so equal objects always share a hash code, as equals requires.
   */
  @Override
  public int hashCode() {
    return 0;
  }

  /**
   * Orders by field id order: runningCluster first and dataVolume last. At each field, absent
   * sorts before present because Boolean false compares below true, and a tie moves on to the next
   * field.
   */
  public int compareTo(WriteRouteContext other) {
    // Only reachable with a subclass. Different runtime classes are then ordered by class name
    // alone.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    WriteRouteContext typedOther = (WriteRouteContext)other;

    // Example: if this struct has no runningCluster and the other has one, false.compareTo(true)
    // gives a negative result, and this struct sorts first.
    lastComparison = Boolean.valueOf(isSetRunningCluster()).compareTo(typedOther.isSetRunningCluster());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetRunningCluster()) {
      lastComparison = TBaseHelper.compareTo(this.runningCluster, typedOther.runningCluster);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetTableId()).compareTo(typedOther.isSetTableId());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetTableId()) {
      lastComparison = TBaseHelper.compareTo(this.tableId, typedOther.tableId);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetPartSpec()).compareTo(typedOther.isSetPartSpec());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetPartSpec()) {
      lastComparison = TBaseHelper.compareTo(this.partSpec, typedOther.partSpec);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    // Unlike equals, this compares overwrite's presence bit first. Two structs with equal booleans
    // but different bits are therefore unequal here, yet equal under equals.
    lastComparison = Boolean.valueOf(isSetOverwrite()).compareTo(typedOther.isSetOverwrite());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetOverwrite()) {
      lastComparison = TBaseHelper.compareTo(this.overwrite, typedOther.overwrite);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetTable()).compareTo(typedOther.isSetTable());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetTable()) {
      lastComparison = TBaseHelper.compareTo(this.table, typedOther.table);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetPartition()).compareTo(typedOther.isSetPartition());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetPartition()) {
      lastComparison = TBaseHelper.compareTo(this.partition, typedOther.partition);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetDataCluster()).compareTo(typedOther.isSetDataCluster());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetDataCluster()) {
      lastComparison = TBaseHelper.compareTo(this.dataCluster, typedOther.dataCluster);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetDataVolume()).compareTo(typedOther.isSetDataVolume());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetDataVolume()) {
      lastComparison = TBaseHelper.compareTo(this.dataVolume, typedOther.dataVolume);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  /**
   * Delegates to findByThriftId, so an unknown id yields null rather than an exception.
   */
  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  /**
   * Reads fields until a STOP marker, in whatever order they arrive. The object is not cleared
   * first, so any field absent from the stream keeps the value it held before.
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
      // An unknown id is skipped whole by TProtocolUtil.skip, so a peer that writes extra fields
      // can still be read.
      _Fields fieldId = _Fields.findByThriftId(field.id);
      if (fieldId == null) {
        // Skipping consumes the value's bytes according to its wire type, which keeps the stream
        // aligned for the next field header.
        TProtocolUtil.skip(iprot, field.type);
      } else {
        switch (fieldId) {
          case RUNNING_CLUSTER:
            // A known id with an unexpected wire type is skipped too, leaving the field unchanged
            // rather than failing.
            if (field.type == TType.STRING) {
              this.runningCluster = iprot.readString();
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          case TABLE_ID:
            if (field.type == TType.STRUCT) {
              // Nested structs are built fresh and read recursively from the same protocol.
              this.tableId = new ObjectId();
              this.tableId.read(iprot);
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          case PART_SPEC:
            if (field.type == TType.MAP) {
              {
                TMap partSpecMap = iprot.readMapBegin();
                // The capacity is twice the count read from the stream. An entry count of 0 yields
                // an empty but present map.
                this.partSpec = new HashMap<String,String>(2*partSpecMap.size);
                for (int i = 0; i < partSpecMap.size; ++i)
                {
                  String key;
                  String val;
                  key = iprot.readString();
                  val = iprot.readString();
                  // A repeated key in the stream overwrites the earlier value, so the map keeps
                  // the last one.
                  this.partSpec.put(key, val);
                }
                iprot.readMapEnd();
              }
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          case OVERWRITE:
            if (field.type == TType.BOOL) {
              this.overwrite = iprot.readBool();
              // Marks presence so the required-field check after the loop passes.
              setOverwriteIsSet(true);
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          case TABLE:
            if (field.type == TType.STRUCT) {
              this.table = new Table();
              this.table.read(iprot);
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          case PARTITION:
            if (field.type == TType.STRUCT) {
              this.partition = new Partition();
              this.partition.read(iprot);
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          case DATA_CLUSTER:
            if (field.type == TType.STRING) {
              this.dataCluster = iprot.readString();
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          case DATA_VOLUME:
            if (field.type == TType.STRING) {
              this.dataVolume = iprot.readString();
            } else { 
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
        }
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();

    // check for required fields of primitive type, which can't be checked in the validate method
    if (!isSetOverwrite()) {
      // Example: a stream holding only fields 1, 2 and 4 on a fresh object leaves the bit clear
      // and throws here, before validate runs.
      throw new TProtocolException("Required field 'overwrite' was not found in serialized data! Struct: " + toString());
    }
    // Checks the three required object fields after the whole struct is consumed. A failure
    // therefore leaves the protocol positioned after the struct.
    validate();
  }

  public void write(TProtocol oprot) throws TException {
    // Validating first means a missing required object field throws before any bytes are written,
    // so no partial struct reaches the protocol.
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    // The required object fields are non-null once validate has passed, so these checks always
    // succeed on this path.
    if (this.runningCluster != null) {
      oprot.writeFieldBegin(RUNNING_CLUSTER_FIELD_DESC);
      oprot.writeString(this.runningCluster);
      oprot.writeFieldEnd();
    }
    if (this.tableId != null) {
      oprot.writeFieldBegin(TABLE_ID_FIELD_DESC);
      this.tableId.write(oprot);
      oprot.writeFieldEnd();
    }
    if (this.partSpec != null) {
      oprot.writeFieldBegin(PART_SPEC_FIELD_DESC);
      {
        // The header records both element types and the entry count. Entries then follow in the
        // map's iteration order, which read does not depend on.
        oprot.writeMapBegin(new TMap(TType.STRING, TType.STRING, this.partSpec.size()));
        for (Map.Entry<String, String> entry : this.partSpec.entrySet())
        {
          oprot.writeString(entry.getKey());
          oprot.writeString(entry.getValue());
        }
        oprot.writeMapEnd();
      }
      oprot.writeFieldEnd();
    }
    // overwrite is always written, whatever its presence bit says. The receiving side's read
    // therefore always finds it.
    oprot.writeFieldBegin(OVERWRITE_FIELD_DESC);
    oprot.writeBool(this.overwrite);
    oprot.writeFieldEnd();
    // Optional fields are written only when non-null, so an unset optional is simply absent from
    // the stream.
    if (this.table != null) {
      if (isSetTable()) {
        oprot.writeFieldBegin(TABLE_FIELD_DESC);
        this.table.write(oprot);
        oprot.writeFieldEnd();
      }
    }
    if (this.partition != null) {
      if (isSetPartition()) {
        oprot.writeFieldBegin(PARTITION_FIELD_DESC);
        this.partition.write(oprot);
        oprot.writeFieldEnd();
      }
    }
    if (this.dataCluster != null) {
      if (isSetDataCluster()) {
        oprot.writeFieldBegin(DATA_CLUSTER_FIELD_DESC);
        oprot.writeString(this.dataCluster);
        oprot.writeFieldEnd();
      }
    }
    if (this.dataVolume != null) {
      if (isSetDataVolume()) {
        oprot.writeFieldBegin(DATA_VOLUME_FIELD_DESC);
        oprot.writeString(this.dataVolume);
        oprot.writeFieldEnd();
      }
    }
    // The STOP marker ends the struct. read's loop breaks on it, so omitting it would make the
    // reader run into the following data.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    // The four required fields are always printed, with null shown as "null". The optional fields
    // appear only when set.
    StringBuilder sb = new StringBuilder("WriteRouteContext(");
    boolean first = true;

    sb.append("runningCluster:");
    if (this.runningCluster == null) {
      sb.append("null");
    } else {
      sb.append(this.runningCluster);
    }
    // first is false after the first field, so every later field is preceded by ", ".
    first = false;
    if (!first) sb.append(", ");
    sb.append("tableId:");
    if (this.tableId == null) {
      sb.append("null");
    } else {
      sb.append(this.tableId);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("partSpec:");
    if (this.partSpec == null) {
      sb.append("null");
    } else {
      sb.append(this.partSpec);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("overwrite:");
    // Prints the raw boolean even when its presence bit is clear.
    sb.append(this.overwrite);
    first = false;
    // Each optional field prints its separator only when it is present, and first keeps the commas
    // right whichever optional fields are missing.
    if (isSetTable()) {
      if (!first) sb.append(", ");
      sb.append("table:");
      if (this.table == null) {
        sb.append("null");
      } else {
        sb.append(this.table);
      }
      first = false;
    }
    if (isSetPartition()) {
      if (!first) sb.append(", ");
      sb.append("partition:");
      if (this.partition == null) {
        sb.append("null");
      } else {
        sb.append(this.partition);
      }
      first = false;
    }
    if (isSetDataCluster()) {
      if (!first) sb.append(", ");
      sb.append("dataCluster:");
      if (this.dataCluster == null) {
        sb.append("null");
      } else {
        sb.append(this.dataCluster);
      }
      first = false;
    }
    if (isSetDataVolume()) {
      if (!first) sb.append(", ");
      sb.append("dataVolume:");
      if (this.dataVolume == null) {
        sb.append("null");
      } else {
        sb.append(this.dataVolume);
      }
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * Checks only the non-null required fields, in order, and throws on the first one missing.
   * overwrite and the optional fields are never checked here.
   */
  public void validate() throws TException {
    // check for required fields
    if (runningCluster == null) {
      // The message embeds toString, so it shows which fields were present at the time of the
      // failure.
      throw new TProtocolException("Required field 'runningCluster' was not present! Struct: " + toString());
    }
    if (tableId == null) {
      throw new TProtocolException("Required field 'tableId' was not present! Struct: " + toString());
    }
    if (partSpec == null) {
      throw new TProtocolException("Required field 'partSpec' was not present! Struct: " + toString());
    }
  }

  /**
   * Java serialization writes the struct with TCompactProtocol instead of default field
   * serialization. Because write validates first, serializing a struct that lacks a required field
   * fails with IOException.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    try {
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      // TException is checked but cannot be thrown from writeObject, so it is wrapped in
      // IOException with the original kept as the cause.
      throw new IOException(te);
    }
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    try {
      // Java deserialization does not run field initializers, so the bit vector is recreated here.
      __isset_bit_vector = new BitSet(1);
      // Reads the compact-protocol form that writeObject produced. A missing required field
      // surfaces as an IOException wrapping the TProtocolException.
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

}
