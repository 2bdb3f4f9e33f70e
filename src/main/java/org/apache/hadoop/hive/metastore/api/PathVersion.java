/*
 * Holds two version strings and two 64-bit timestamps as a Thrift struct that can be written to
 * and read from any TProtocol, and through Java serialization via the compact protocol. The
 * strings count as present when they are non-null, while each long keeps its presence in a bit of
 * a BitSet, so a stored 0 and an absent value are different states. The setters, equals,
 * compareTo, toString and write all go through these presence checks, and read marks each long
 * present as it decodes it. Every field is optional, so validate has nothing to enforce.
 */
package org.apache.hadoop.hive.metastore.api;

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
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.transport.TIOStreamTransport;

/**
 * Implements TBase so generic Thrift code can reach fields through _Fields, and Serializable so
 * Java serialization goes through writeObject and readObject below.
 */
public class PathVersion implements TBase<PathVersion, PathVersion._Fields>, java.io.Serializable, Cloneable {
  /**
   * Written by write as the struct header; readStructBegin in read does not check it against the
   * incoming name.
   */
  private static final TStruct STRUCT_DESC = new TStruct("PathVersion");

  /**
   * Each descriptor pairs a field name with its wire type and id; the type bytes are the TType
   * codes for strings and 64-bit integers that read checks before decoding ids 1 to 4.
   */
  private static final TField MAJOR_VERSION_FIELD_DESC = new TField("majorVersion", (byte)11, (short)1);
  private static final TField MINOR_VERSION_FIELD_DESC = new TField("minorVersion", (byte)11, (short)2);
  private static final TField COMMIT_TS_FIELD_DESC = new TField("commitTs", (byte)10, (short)3);
  private static final TField MAX_BEGIN_TS_FIELD_DESC = new TField("maxBeginTs", (byte)10, (short)4);

  /**
   * Public and assignable directly, which sidesteps the setters; for the strings this still keeps
   * presence right, since presence is just non-null.
   */
  public String majorVersion;
  public String minorVersion;
  /**
   * Assigning commitTs or maxBeginTs directly leaves its isset bit unchanged, so write and equals
   * may still treat the field as absent.
   */
  public long commitTs;
  public long maxBeginTs;


  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    /**
     * The short ids must match the ids in the TField descriptors and in the switch statements of
     * findByThriftId and read, or fields will decode into the wrong slot.
     */
    MAJOR_VERSION((short)1, "majorVersion"),
    MINOR_VERSION((short)2, "minorVersion"),
    COMMIT_TS((short)3, "commitTs"),
    MAX_BEGIN_TS((short)4, "maxBeginTs");

    /**
     * Filled once in the static block from each constant's field name, so findByName is a single
     * map lookup.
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
      // Maps wire ids to constants; ids outside 1 to 4 return null, which lets read and fieldForId
      // treat them as unknown.
      switch(fieldId) {
        case 1: // MAJOR_VERSION
          return MAJOR_VERSION;
        case 2: // MINOR_VERSION
          return MINOR_VERSION;
        case 3: // COMMIT_TS
          return COMMIT_TS;
        case 4: // MAX_BEGIN_TS
          return MAX_BEGIN_TS;
        default:
          return null;
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, throwing an exception
     * if it is not found.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      // A null here can only come from an unknown id, which becomes an IllegalArgumentException
      // that names the id.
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

  // isset id assignments
  private static final int __COMMITTS_ISSET_ID = 0;
  /**
   * Bit positions in __isset_bit_vector; the strings need none because null already marks them
   * unset.
   */
  private static final int __MAXBEGINTS_ISSET_ID = 1;
  /**
   * Shared by every set, unset and isSet method for the longs, and copied whole by the copy
   * constructor.
   */
  private BitSet __isset_bit_vector = new BitSet(2);

  /**
   * Built once at class load, then wrapped unmodifiable and registered with Thrift's global
   * metadata registry so reflective tools can look up field types by class.
   */
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.MAJOR_VERSION, new FieldMetaData("majorVersion", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.MINOR_VERSION, new FieldMetaData("minorVersion", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.COMMIT_TS, new FieldMetaData("commitTs", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.I64)));
    tmpMap.put(_Fields.MAX_BEGIN_TS, new FieldMetaData("maxBeginTs", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.I64)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(PathVersion.class, metaDataMap);
  }

  /**
   * Both strings start as "0" and so count as present, but neither long gets its isset bit, so a
   * fresh instance writes only fields 1 and 2.
   */
  public PathVersion() {
    this.majorVersion = "0";

    this.minorVersion = "0";

    this.commitTs = 0L;

    this.maxBeginTs = 0L;

  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public PathVersion(PathVersion other) {
    // Clearing before the OR makes this instance's presence bits exactly equal to the source's.
    __isset_bit_vector.clear();
    __isset_bit_vector.or(other.__isset_bit_vector);
    if (other.isSetMajorVersion()) {
      // Strings are shared by reference; an unset (null) source string leaves this field null as
      // well.
      this.majorVersion = other.majorVersion;
    }
    if (other.isSetMinorVersion()) {
      this.minorVersion = other.minorVersion;
    }
    // The longs are copied whatever their presence bit says, so a value kept after unsetCommitTs
    // carries over too.
    this.commitTs = other.commitTs;
    this.maxBeginTs = other.maxBeginTs;
  }

  /**
   * Delegates to the copy constructor, so the copy's presence state equals the original's.
   */
  public PathVersion deepCopy() {
    return new PathVersion(this);
  }

  @Override
  public void clear() {
    // This restores the constructor defaults, including clearing the isset bits of the longs,
    // so both longs report as unset again.
    this.majorVersion = "0";

    this.minorVersion = "0";

    setCommitTsIsSet(false);
    this.commitTs = 0L;

    setMaxBeginTsIsSet(false);
    this.maxBeginTs = 0L;

  }

  public String getMajorVersion() {
    return this.majorVersion;
  }

  /**
   * Passing null makes the field unset, because presence is just a non-null check.
   */
  public PathVersion setMajorVersion(String majorVersion) {
    this.majorVersion = majorVersion;
    return this;
  }

  public void unsetMajorVersion() {
    this.majorVersion = null;
  }

  /** Returns true if field majorVersion is set (has been assigned a value) and false otherwise */
  public boolean isSetMajorVersion() {
    return this.majorVersion != null;
  }

  /**
   * Passing true has no effect; the field only becomes set when a non-null string is stored.
   */
  public void setMajorVersionIsSet(boolean value) {
    if (!value) {
      this.majorVersion = null;
    }
  }

  public String getMinorVersion() {
    return this.minorVersion;
  }

  public PathVersion setMinorVersion(String minorVersion) {
    this.minorVersion = minorVersion;
    return this;
  }

  public void unsetMinorVersion() {
    this.minorVersion = null;
  }

  /** Returns true if field minorVersion is set (has been assigned a value) and false otherwise */
  public boolean isSetMinorVersion() {
    return this.minorVersion != null;
  }

  public void setMinorVersionIsSet(boolean value) {
    if (!value) {
      this.minorVersion = null;
    }
  }

  public long getCommitTs() {
    return this.commitTs;
  }

  /**
   * Sets the value and its presence bit together; after setCommitTs(0) the field differs from a
   * fresh instance, where commitTs is 0 but unset.
   */
  public PathVersion setCommitTs(long commitTs) {
    this.commitTs = commitTs;
    setCommitTsIsSet(true);
    return this;
  }

  /**
   * Only clears the presence bit; getCommitTs still returns the old value, but write and equals
   * now ignore it.
   */
  public void unsetCommitTs() {
    __isset_bit_vector.clear(__COMMITTS_ISSET_ID);
  }

  /** Returns true if field commitTs is set (has been assigned a value) and false otherwise */
  public boolean isSetCommitTs() {
    return __isset_bit_vector.get(__COMMITTS_ISSET_ID);
  }

  /**
   * Lets read mark the field present after decoding without going back through the setter.
   */
  public void setCommitTsIsSet(boolean value) {
    __isset_bit_vector.set(__COMMITTS_ISSET_ID, value);
  }

  public long getMaxBeginTs() {
    return this.maxBeginTs;
  }

  public PathVersion setMaxBeginTs(long maxBeginTs) {
    this.maxBeginTs = maxBeginTs;
    setMaxBeginTsIsSet(true);
    return this;
  }

  public void unsetMaxBeginTs() {
    __isset_bit_vector.clear(__MAXBEGINTS_ISSET_ID);
  }

  /** Returns true if field maxBeginTs is set (has been assigned a value) and false otherwise */
  public boolean isSetMaxBeginTs() {
    return __isset_bit_vector.get(__MAXBEGINTS_ISSET_ID);
  }

  public void setMaxBeginTsIsSet(boolean value) {
    __isset_bit_vector.set(__MAXBEGINTS_ISSET_ID, value);
  }

  /**
   * Generic setter used through the _Fields enum: null unsets the field, and a value of the wrong
   * class fails the cast, so the longs need a Long, not an Integer.
   */
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case MAJOR_VERSION:
      if (value == null) {
        unsetMajorVersion();
      } else {
        setMajorVersion((String)value);
      }
      break;

    case MINOR_VERSION:
      if (value == null) {
        unsetMinorVersion();
      } else {
        setMinorVersion((String)value);
      }
      break;

    case COMMIT_TS:
      if (value == null) {
        unsetCommitTs();
      } else {
        setCommitTs((Long)value);
      }
      break;

    case MAX_BEGIN_TS:
      if (value == null) {
        unsetMaxBeginTs();
      } else {
        setMaxBeginTs((Long)value);
      }
      break;

    }
  }

  /**
   * Returns the stored value even when the field is unset, so an unset long reads as its last
   * value, boxed as a Long.
   */
  public Object getFieldValue(_Fields field) {
    switch (field) {
    case MAJOR_VERSION:
      return getMajorVersion();

    case MINOR_VERSION:
      return getMinorVersion();

    case COMMIT_TS:
      return Long.valueOf(getCommitTs());

    case MAX_BEGIN_TS:
      return Long.valueOf(getMaxBeginTs());

    }
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // Unlike getFieldValue, a null field is rejected up front with an IllegalArgumentException.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case MAJOR_VERSION:
      return isSetMajorVersion();
    case MINOR_VERSION:
      return isSetMinorVersion();
    case COMMIT_TS:
      return isSetCommitTs();
    case MAX_BEGIN_TS:
      return isSetMaxBeginTs();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof PathVersion)
      return this.equals((PathVersion)that);
    return false;
  }

  /**
   * Compares fields in order and returns false as soon as one is present on only one side or holds
   * a different value; two fields both absent count as equal.
   */
  public boolean equals(PathVersion that) {
    if (that == null)
      return false;

    boolean this_present_majorVersion = true && this.isSetMajorVersion();
    boolean that_present_majorVersion = true && that.isSetMajorVersion();
    // Example: two fresh instances both have "0" here and both longs unset, so they are equal;
    // call setCommitTs(0) on one and the commitTs check below makes them unequal.
    if (this_present_majorVersion || that_present_majorVersion) {
      if (!(this_present_majorVersion && that_present_majorVersion))
        return false;
      if (!this.majorVersion.equals(that.majorVersion))
        return false;
    }

    boolean this_present_minorVersion = true && this.isSetMinorVersion();
    boolean that_present_minorVersion = true && that.isSetMinorVersion();
    if (this_present_minorVersion || that_present_minorVersion) {
      if (!(this_present_minorVersion && that_present_minorVersion))
        return false;
      if (!this.minorVersion.equals(that.minorVersion))
        return false;
    }

    boolean this_present_commitTs = true && this.isSetCommitTs();
    boolean that_present_commitTs = true && that.isSetCommitTs();
    if (this_present_commitTs || that_present_commitTs) {
      if (!(this_present_commitTs && that_present_commitTs))
        return false;
      if (this.commitTs != that.commitTs)
        return false;
    }

    boolean this_present_maxBeginTs = true && this.isSetMaxBeginTs();
    boolean that_present_maxBeginTs = true && that.isSetMaxBeginTs();
    if (this_present_maxBeginTs || that_present_maxBeginTs) {
      if (!(this_present_maxBeginTs && that_present_maxBeginTs))
        return false;
      if (this.maxBeginTs != that.maxBeginTs)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  /**
   * Orders by field in declaration order; for each field an unset side sorts before a set side,
   * because Boolean false compares below true.
   */
  public int compareTo(PathVersion other) {
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    PathVersion typedOther = (PathVersion)other;

    // Example: if this has majorVersion null and other has "1", this compares as false against
    // true and the result is negative before any value is looked at.
    lastComparison = Boolean.valueOf(isSetMajorVersion()).compareTo(typedOther.isSetMajorVersion());
    if (lastComparison != 0) {
      return lastComparison;
    }
    // Values are compared only when both sides are set; the check above has already returned if
    // presence differed.
    if (isSetMajorVersion()) {
      lastComparison = TBaseHelper.compareTo(this.majorVersion, typedOther.majorVersion);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetMinorVersion()).compareTo(typedOther.isSetMinorVersion());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetMinorVersion()) {
      lastComparison = TBaseHelper.compareTo(this.minorVersion, typedOther.minorVersion);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetCommitTs()).compareTo(typedOther.isSetCommitTs());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetCommitTs()) {
      lastComparison = TBaseHelper.compareTo(this.commitTs, typedOther.commitTs);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetMaxBeginTs()).compareTo(typedOther.isSetMaxBeginTs());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetMaxBeginTs()) {
      lastComparison = TBaseHelper.compareTo(this.maxBeginTs, typedOther.maxBeginTs);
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
   * Decodes fields until the STOP marker, in any order; the fields are not reset first, so any
   * field missing from the input keeps its current value, such as the "0" strings of a fresh
   * instance.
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
      // An id that is known but arrives with the wrong wire type is skipped just like an unknown
      // id, leaving that field as it was.
      switch (field.id) {
        case 1: // MAJOR_VERSION
          if (field.type == TType.STRING) {
            // A decoded string is present simply because it is non-null, so no isset bit is
            // touched.
            this.majorVersion = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // MINOR_VERSION
          if (field.type == TType.STRING) {
            this.minorVersion = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // COMMIT_TS
          if (field.type == TType.I64) {
            this.commitTs = iprot.readI64();
            // Without this bit the decoded value would be treated as absent by write, equals and
            // compareTo.
            setCommitTsIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // MAX_BEGIN_TS
          if (field.type == TType.I64) {
            this.maxBeginTs = iprot.readI64();
            setMaxBeginTsIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          // Unknown ids are consumed and dropped, so data from a struct with more fields can still
          // be read.
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();

    // Called after decoding so the read and write paths check the same rules.
    validate();
  }

  /**
   * Writes only the fields that are present, then a STOP marker; an unset long is left out even
   * when its value is non-zero.
   */
  public void write(TProtocol oprot) throws TException {
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    // For the strings the null check and isSetMajorVersion test the same condition.
    if (this.majorVersion != null) {
      if (isSetMajorVersion()) {
        oprot.writeFieldBegin(MAJOR_VERSION_FIELD_DESC);
        oprot.writeString(this.majorVersion);
        oprot.writeFieldEnd();
      }
    }
    if (this.minorVersion != null) {
      if (isSetMinorVersion()) {
        oprot.writeFieldBegin(MINOR_VERSION_FIELD_DESC);
        oprot.writeString(this.minorVersion);
        oprot.writeFieldEnd();
      }
    }
    if (isSetCommitTs()) {
      oprot.writeFieldBegin(COMMIT_TS_FIELD_DESC);
      oprot.writeI64(this.commitTs);
      oprot.writeFieldEnd();
    }
    if (isSetMaxBeginTs()) {
      oprot.writeFieldBegin(MAX_BEGIN_TS_FIELD_DESC);
      oprot.writeI64(this.maxBeginTs);
      oprot.writeFieldEnd();
    }
    // The STOP marker is what ends the loop in read, so it must come after every field.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    // Lists only the present fields, separated by commas; a fresh instance prints
    // PathVersion(majorVersion:0, minorVersion:0).
    StringBuilder sb = new StringBuilder("PathVersion(");
    boolean first = true;

    if (isSetMajorVersion()) {
      sb.append("majorVersion:");
      if (this.majorVersion == null) {
        sb.append("null");
      } else {
        sb.append(this.majorVersion);
      }
      first = false;
    }
    if (isSetMinorVersion()) {
      if (!first) sb.append(", ");
      sb.append("minorVersion:");
      if (this.minorVersion == null) {
        sb.append("null");
      } else {
        sb.append(this.minorVersion);
      }
      first = false;
    }
    if (isSetCommitTs()) {
      if (!first) sb.append(", ");
      sb.append("commitTs:");
      sb.append(this.commitTs);
      first = false;
    }
    if (isSetMaxBeginTs()) {
      if (!first) sb.append(", ");
      sb.append("maxBeginTs:");
      sb.append(this.maxBeginTs);
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * Every field is optional, so there is nothing to enforce on read or write.
   */
  public void validate() throws TException {
    // no required fields to check
  }

  /**
   * Java serialization writes the Thrift compact encoding straight to the object stream, and any
   * TException is wrapped in an IOException.
   */
  private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
    try {
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new java.io.IOException(te);
    }
  }

  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
    try {
      // Deserialization runs neither this class's constructors nor its field initializers, so the
      // bit vector must be created here before read sets bits; since the strings also skip their
      // "0" defaults, any field missing from the stream stays null or 0.
      __isset_bit_vector = new BitSet(1);
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new java.io.IOException(te);
    }
  }

}
