/*
 * Carries an object location string, an opaque binary cluster descriptor and a list of binary
 * file-metadata blobs as a Thrift struct, with all three fields optional and "set" meaning simply
 * non-null. The nested _Fields enum maps wire ids 1 to 3 and field names to fields, and the static
 * metaDataMap registers each field's Thrift type for lookup by class. read and write move the
 * fields through any TProtocol, skipping unknown or mistyped fields on input and leaving null
 * fields out of the output. Java serialization goes through the same read and write using the
 * compact protocol. Copying, equality and ordering all follow each field's set state in id order.
 */
package org.apache.hadoop.hive.metastore.api;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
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
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.ListMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.transport.TIOStreamTransport;

/**
 * Thrift struct holding an object location, a cluster descriptor and a list of batched file metadata blobs.
 */
public class FileList implements TBase<FileList, FileList._Fields>, Serializable, Cloneable {
  private static final TStruct STRUCT_DESC = new TStruct("FileList");

  /**
   * Field ids here must match the _Fields ids and the cases in read; clusterDesc goes on the wire
   * with type STRING because Thrift sends binary values as strings.
   */
  private static final TField OBJECT_LOCATION_FIELD_DESC = new TField("objectLocation", TType.STRING, (short)1);
  private static final TField CLUSTER_DESC_FIELD_DESC = new TField("clusterDesc", TType.STRING, (short)2);
  private static final TField BATCH_FILE_METAS_FIELD_DESC = new TField("batchFileMetas", TType.LIST, (short)3);

  /**
   * Public fields with no separate isset flags: null means unset for each of them.
   */
  public String objectLocation;
  public ByteBuffer clusterDesc;
  public List<ByteBuffer> batchFileMetas;

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    OBJECT_LOCATION((short)1, "objectLocation"),
    CLUSTER_DESC((short)2, "clusterDesc"),
    BATCH_FILE_METAS((short)3, "batchFileMetas");

    /**
     * Filled from every constant in the static block below; findByName returns null for a name it
     * lacks.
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
      // Only ids 1 to 3 are known; any other id, such as 4, yields null, which fieldForId passes
      // on to its caller.
      switch(fieldId) {
        case 1: // OBJECT_LOCATION
          return OBJECT_LOCATION;
        case 2: // CLUSTER_DESC
          return CLUSTER_DESC;
        case 3: // BATCH_FILE_METAS
          return BATCH_FILE_METAS;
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
      // For example, id 7 gives an IllegalArgumentException with the message "Field 7 doesn't
      // exist!".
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

  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    // An EnumMap keyed by _Fields, wrapped as unmodifiable before being published and registered
    // with FieldMetaData.
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.OBJECT_LOCATION, new FieldMetaData("objectLocation", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.CLUSTER_DESC, new FieldMetaData("clusterDesc", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.STRING        , true)));
    tmpMap.put(_Fields.BATCH_FILE_METAS, new FieldMetaData("batchFileMetas", TFieldRequirementType.OPTIONAL, 
        new ListMetaData(TType.LIST, 
            new FieldValueMetaData(TType.STRING        , true))));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(FileList.class, metaDataMap);
  }

  public FileList() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public FileList(FileList other) {
    // Strings are shared because they are immutable, while each ByteBuffer is copied with
    // copyBinary and the list is rebuilt, so later changes to the source's buffers or list do not
    // reach this copy.
    if (other.isSetObjectLocation()) {
      this.objectLocation = other.objectLocation;
    }
    if (other.isSetClusterDesc()) {
      this.clusterDesc = TBaseHelper.copyBinary(other.clusterDesc);
    }
    if (other.isSetBatchFileMetas()) {
      List<ByteBuffer> __this__batchFileMetas = new ArrayList<ByteBuffer>();
      for (ByteBuffer other_element : other.batchFileMetas) {
        ByteBuffer temp_binary_element = TBaseHelper.copyBinary(other_element);
        __this__batchFileMetas.add(temp_binary_element);
      }
      this.batchFileMetas = __this__batchFileMetas;
    }
  }

  public FileList deepCopy() {
    return new FileList(this);
  }

  @Override
  public void clear() {
    // Returns every field to the unset state, the same as a new FileList().
    this.objectLocation = null;
    this.clusterDesc = null;
    this.batchFileMetas = null;
  }

  public String getObjectLocation() {
    return this.objectLocation;
  }

  public FileList setObjectLocation(String objectLocation) {
    this.objectLocation = objectLocation;
    return this;
  }

  public void unsetObjectLocation() {
    this.objectLocation = null;
  }

  /** Returns true if field objectLocation is set (has been assigned a value) and false otherwise */
  public boolean isSetObjectLocation() {
    return this.objectLocation != null;
  }

  /**
   * Passing true does nothing, because a field only becomes set when it is given a value; false
   * clears it.
   */
  public void setObjectLocationIsSet(boolean value) {
    if (!value) {
      this.objectLocation = null;
    }
  }

  public byte[] getClusterDesc() {
    // Before returning, the stored buffer is replaced by TBaseHelper.rightSize so that array()
    // holds exactly the descriptor bytes. As a side effect, bufferForClusterDesc may return a
    // different buffer object after this call.
    setClusterDesc(TBaseHelper.rightSize(clusterDesc));
    return clusterDesc == null ? null : clusterDesc.array();
  }

  /**
   * Returns the stored buffer itself, with its position and limit as they are, without copying.
   */
  public ByteBuffer bufferForClusterDesc() {
    return clusterDesc;
  }

  public FileList setClusterDesc(byte[] clusterDesc) {
    // ByteBuffer.wrap does not copy, so later edits to the caller's array show through in this
    // field.
    setClusterDesc(clusterDesc == null ? (ByteBuffer)null : ByteBuffer.wrap(clusterDesc));
    return this;
  }

  public FileList setClusterDesc(ByteBuffer clusterDesc) {
    this.clusterDesc = clusterDesc;
    return this;
  }

  public void unsetClusterDesc() {
    this.clusterDesc = null;
  }

  /** Returns true if field clusterDesc is set (has been assigned a value) and false otherwise */
  public boolean isSetClusterDesc() {
    return this.clusterDesc != null;
  }

  public void setClusterDescIsSet(boolean value) {
    if (!value) {
      this.clusterDesc = null;
    }
  }

  public int getBatchFileMetasSize() {
    // An unset list counts as size 0.
    return (this.batchFileMetas == null) ? 0 : this.batchFileMetas.size();
  }

  public Iterator<ByteBuffer> getBatchFileMetasIterator() {
    // Returns null rather than an empty iterator when the list is unset, so callers must check.
    return (this.batchFileMetas == null) ? null : this.batchFileMetas.iterator();
  }

  public void addToBatchFileMetas(ByteBuffer elem) {
    // The list is created on first add, so adding one element also makes the field set.
    if (this.batchFileMetas == null) {
      this.batchFileMetas = new ArrayList<ByteBuffer>();
    }
    this.batchFileMetas.add(elem);
  }

  /**
   * Returns the stored list itself, so changes made through it change this struct.
   */
  public List<ByteBuffer> getBatchFileMetas() {
    return this.batchFileMetas;
  }

  public FileList setBatchFileMetas(List<ByteBuffer> batchFileMetas) {
    this.batchFileMetas = batchFileMetas;
    return this;
  }

  public void unsetBatchFileMetas() {
    this.batchFileMetas = null;
  }

  /** Returns true if field batchFileMetas is set (has been assigned a value) and false otherwise */
  public boolean isSetBatchFileMetas() {
    return this.batchFileMetas != null;
  }

  public void setBatchFileMetasIsSet(boolean value) {
    if (!value) {
      this.batchFileMetas = null;
    }
  }

  /**
   * A null value unsets the field; any other value is cast to the field's Java type, and
   * CLUSTER_DESC expects a ByteBuffer here.
   */
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case OBJECT_LOCATION:
      if (value == null) {
        unsetObjectLocation();
      } else {
        setObjectLocation((String)value);
      }
      break;

    case CLUSTER_DESC:
      if (value == null) {
        unsetClusterDesc();
      } else {
        setClusterDesc((ByteBuffer)value);
      }
      break;

    case BATCH_FILE_METAS:
      if (value == null) {
        unsetBatchFileMetas();
      } else {
        setBatchFileMetas((List<ByteBuffer>)value);
      }
      break;

    }
  }

  public Object getFieldValue(_Fields field) {
    switch (field) {
    case OBJECT_LOCATION:
      return getObjectLocation();

    case CLUSTER_DESC:
      // Goes through getClusterDesc, so it returns a byte[] and right-sizes the stored buffer.
      return getClusterDesc();

    case BATCH_FILE_METAS:
      return getBatchFileMetas();

    }
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // A null field is rejected before the switch is reached.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case OBJECT_LOCATION:
      return isSetObjectLocation();
    case CLUSTER_DESC:
      return isSetClusterDesc();
    case BATCH_FILE_METAS:
      return isSetBatchFileMetas();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof FileList)
      return this.equals((FileList)that);
    return false;
  }

  public boolean equals(FileList that) {
    if (that == null)
      return false;

    boolean this_present_objectLocation = true && this.isSetObjectLocation();
    boolean that_present_objectLocation = true && that.isSetObjectLocation();
    // A field matches when it is unset on both sides; when it is set on only one side, the objects
    // are unequal.
    if (this_present_objectLocation || that_present_objectLocation) {
      if (!(this_present_objectLocation && that_present_objectLocation))
        return false;
      if (!this.objectLocation.equals(that.objectLocation))
        return false;
    }

    boolean this_present_clusterDesc = true && this.isSetClusterDesc();
    boolean that_present_clusterDesc = true && that.isSetClusterDesc();
    if (this_present_clusterDesc || that_present_clusterDesc) {
      if (!(this_present_clusterDesc && that_present_clusterDesc))
        return false;
      // ByteBuffer.equals compares the remaining bytes only, so buffers with different positions
      // or capacities can still be equal.
      if (!this.clusterDesc.equals(that.clusterDesc))
        return false;
    }

    boolean this_present_batchFileMetas = true && this.isSetBatchFileMetas();
    boolean that_present_batchFileMetas = true && that.isSetBatchFileMetas();
    if (this_present_batchFileMetas || that_present_batchFileMetas) {
      if (!(this_present_batchFileMetas && that_present_batchFileMetas))
        return false;
      // List.equals compares elements pairwise with ByteBuffer.equals, so order and count must
      // match.
      if (!this.batchFileMetas.equals(that.batchFileMetas))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  public int compareTo(FileList other) {
    // An object of another class is ordered by comparing class names.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    FileList typedOther = (FileList)other;

    // Boolean ordering puts unset (false) before set (true). For example, if this field is unset
    // and the other's is set, the result is negative. Fields are compared in id order, and the
    // first difference decides.
    lastComparison = Boolean.valueOf(isSetObjectLocation()).compareTo(typedOther.isSetObjectLocation());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetObjectLocation()) {
      lastComparison = TBaseHelper.compareTo(this.objectLocation, typedOther.objectLocation);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetClusterDesc()).compareTo(typedOther.isSetClusterDesc());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetClusterDesc()) {
      lastComparison = TBaseHelper.compareTo(this.clusterDesc, typedOther.clusterDesc);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetBatchFileMetas()).compareTo(typedOther.isSetBatchFileMetas());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetBatchFileMetas()) {
      // The lists are compared with TBaseHelper's list comparison, and their elements with its
      // ByteBuffer comparison.
      lastComparison = TBaseHelper.compareTo(this.batchFileMetas, typedOther.batchFileMetas);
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
   * Reads fields until a STOP marker, accepting them in any order. Fields absent from the input
   * keep whatever value this object already held, because nothing is cleared first.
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
      switch (field.id) {
        case 1: // OBJECT_LOCATION
          // A known id carrying an unexpected wire type is skipped rather than failing the read.
          if (field.type == TType.STRING) {
            this.objectLocation = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // CLUSTER_DESC
          if (field.type == TType.STRING) {
            this.clusterDesc = iprot.readBinary();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // BATCH_FILE_METAS
          if (field.type == TType.LIST) {
            {
              TList _list507 = iprot.readListBegin();
              // The list is presized to the count given in the list header, and every element is
              // read as binary.
              this.batchFileMetas = new ArrayList<ByteBuffer>(_list507.size);
              for (int _i508 = 0; _i508 < _list507.size; ++_i508)
              {
                ByteBuffer _elem509;
                _elem509 = iprot.readBinary();
                this.batchFileMetas.add(_elem509);
              }
              iprot.readListEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          // Unknown ids are skipped, so input carrying extra fields still reads.
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();

    validate();
  }

  public void write(TProtocol oprot) throws TException {
    // Validation runs before any bytes are written.
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    // Null fields are left out of the output entirely, so a reader sees them as unset.
    if (this.objectLocation != null) {
      if (isSetObjectLocation()) {
        oprot.writeFieldBegin(OBJECT_LOCATION_FIELD_DESC);
        oprot.writeString(this.objectLocation);
        oprot.writeFieldEnd();
      }
    }
    if (this.clusterDesc != null) {
      if (isSetClusterDesc()) {
        oprot.writeFieldBegin(CLUSTER_DESC_FIELD_DESC);
        oprot.writeBinary(this.clusterDesc);
        oprot.writeFieldEnd();
      }
    }
    if (this.batchFileMetas != null) {
      if (isSetBatchFileMetas()) {
        oprot.writeFieldBegin(BATCH_FILE_METAS_FIELD_DESC);
        {
          // The list header records element type STRING and the element count, and each buffer is
          // then written as binary.
          oprot.writeListBegin(new TList(TType.STRING, this.batchFileMetas.size()));
          for (ByteBuffer _iter510 : this.batchFileMetas)
          {
            oprot.writeBinary(_iter510);
          }
          oprot.writeListEnd();
        }
        oprot.writeFieldEnd();
      }
    }
    // The stop marker is what ends the field loop in read.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    // Only set fields are printed, separated by commas. The descriptor is rendered by
    // TBaseHelper.toString, while list elements use ByteBuffer.toString, which shows position,
    // limit and capacity rather than contents.
    StringBuilder sb = new StringBuilder("FileList(");
    boolean first = true;

    if (isSetObjectLocation()) {
      sb.append("objectLocation:");
      if (this.objectLocation == null) {
        sb.append("null");
      } else {
        sb.append(this.objectLocation);
      }
      first = false;
    }
    if (isSetClusterDesc()) {
      if (!first) sb.append(", ");
      sb.append("clusterDesc:");
      if (this.clusterDesc == null) {
        sb.append("null");
      } else {
        TBaseHelper.toString(this.clusterDesc, sb);
      }
      first = false;
    }
    if (isSetBatchFileMetas()) {
      if (!first) sb.append(", ");
      sb.append("batchFileMetas:");
      if (this.batchFileMetas == null) {
        sb.append("null");
      } else {
        sb.append(this.batchFileMetas);
      }
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * Every field is optional, so there is no required field for this method to check.
   */
  public void validate() throws TException {
  }

  /**
   * Java serialization stores the struct as compact-protocol bytes on the object stream, and a
   * TException is rethrown as an IOException.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    try {
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  /**
   * Fields are filled by read from the compact-protocol bytes that writeObject produced, and a
   * TException becomes an IOException.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    try {
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

}
