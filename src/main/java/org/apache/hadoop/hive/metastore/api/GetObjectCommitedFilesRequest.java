/*
 * Holds a Thrift request struct with seven optional fields (a cluster name, lists of object names,
 * storage descriptors and bucket ids, two boolean flags and a token) and moves it to and from any
 * TProtocol through read and write. Presence is tracked two ways. The String and List fields count
 * as present when non-null. The two booleans cannot be null, so each has a bit in
 * __isset_bit_vector that its setter and read turn on. The ids in the TField descriptors, the
 * _Fields enum and the read switch must agree, because write tags each value with its id and read
 * dispatches on that id. Java serialization is routed through the same write and read using the
 * compact protocol.
 */
package org.apache.hadoop.hive.metastore.api;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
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
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.transport.TIOStreamTransport;

/**
 * Implements TBase so generic Thrift code can read, write, copy and compare it, and Serializable
 * through the private writeObject and readObject hooks below. No method synchronizes, so sharing
 * one instance across threads needs external locking.
 */
public class GetObjectCommitedFilesRequest implements TBase<GetObjectCommitedFilesRequest,GetObjectCommitedFilesRequest._Fields>, Serializable, Cloneable   {
  /**
   * Struct name handed to writeStructBegin in write.
   */
  private static final TStruct STRUCT_DESC = new TStruct("GetObjectCommitedFilesRequest");

  /**
   * Each descriptor pairs a field name with its wire type and numeric id. write emits that id and
   * type, and read matches incoming ids 1 to 7 against the same numbers, so an id changed here but
   * not in the read switch and _Fields breaks round trips.
   */
  private static final TField CLUSTER_NAME_FIELD_DESC = new TField("clusterName", TType.STRING, (short)1);
  private static final TField OBJECT_NAMES_FIELD_DESC = new TField("objectNames", TType.LIST, (short)2);
  private static final TField STORAGE_DESCRIPTORS_FIELD_DESC = new TField("storageDescriptors", TType.LIST, (short)3);
  private static final TField BUCKET_IDS_FIELD_DESC = new TField("bucketIds", TType.LIST, (short)4);
  private static final TField DRILL_DOWN_FIELD_DESC = new TField("drillDown", TType.BOOL, (short)5);
  private static final TField TOKEN_FIELD_DESC = new TField("token", TType.STRING, (short)6);
  private static final TField USE_METADATA_FILE_FIELD_DESC = new TField("useMetadataFile", TType.BOOL, (short)7);

  /**
   * The fields are public and can be assigned directly; for the String and List fields that also
   * changes presence, because their isSet checks only test for null.
   */
  public String clusterName;
  public List<ObjectName> objectNames;
  public List<StorageDescriptor> storageDescriptors;
  public List<Integer> bucketIds;
  /**
   * Assigning drillDown or useMetadataFile directly does not set their presence bits, so write,
   * equals and toString ignore the new value until the setter or the matching IsSet(true) call
   * marks it present.
   */
  public boolean drillDown;
  public String token;
  public boolean useMetadataFile;

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    CLUSTER_NAME((short)1, "clusterName"),
    OBJECT_NAMES((short)2, "objectNames"),
    STORAGE_DESCRIPTORS((short)3, "storageDescriptors"),
    BUCKET_IDS((short)4, "bucketIds"),
    DRILL_DOWN((short)5, "drillDown"),
    TOKEN((short)6, "token"),
    USE_METADATA_FILE((short)7, "useMetadataFile");

    /**
     * Filled once by the static block below from every constant, so findByName is a single hash
     * lookup that returns null for an unknown name.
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
      // An id outside 1 to 7, such as 8, yields null so that callers like read can skip the field
      // instead of failing.
      switch(fieldId) {
        case 1: // CLUSTER_NAME
          return CLUSTER_NAME;
        case 2: // OBJECT_NAMES
          return OBJECT_NAMES;
        case 3: // STORAGE_DESCRIPTORS
          return STORAGE_DESCRIPTORS;
        case 4: // BUCKET_IDS
          return BUCKET_IDS;
        case 5: // DRILL_DOWN
          return DRILL_DOWN;
        case 6: // TOKEN
          return TOKEN;
        case 7: // USE_METADATA_FILE
          return USE_METADATA_FILE;
        default:
          return null;
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, throwing an exception
     * if it is not found.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      // Example: findByThriftIdOrThrow(9) gets null from findByThriftId and throws
      // IllegalArgumentException with the message "Field 9 doesn't exist!".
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
  private static final int __DRILLDOWN_ISSET_ID = 0;
  /**
   * Bit positions inside __isset_bit_vector: 0 for drillDown, 1 for useMetadataFile.
   */
  private static final int __USEMETADATAFILE_ISSET_ID = 1;
  /**
   * One bit per primitive field; object fields need none because null already means absent. The
   * copy constructor copies it whole.
   */
  private BitSet __isset_bit_vector = new BitSet(2);

  /**
   * Marks every field OPTIONAL and records its wire type, plus the element type for lists. The map
   * is unmodifiable and is registered under this class in the static block, so generic Thrift code
   * can look it up by class.
   */
  public static final Map<_Fields, FieldMetaData> metaDataMap = Collections.unmodifiableMap(new EnumMap<_Fields, FieldMetaData>(_Fields.class) {{
    put(_Fields.CLUSTER_NAME, new FieldMetaData("clusterName", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.STRING)));
    put(_Fields.OBJECT_NAMES, new FieldMetaData("objectNames", TFieldRequirementType.OPTIONAL, 
        new ListMetaData(TType.LIST, 
            new StructMetaData(TType.STRUCT, ObjectName.class))));
    put(_Fields.STORAGE_DESCRIPTORS, new FieldMetaData("storageDescriptors", TFieldRequirementType.OPTIONAL, 
        new ListMetaData(TType.LIST, 
            new StructMetaData(TType.STRUCT, StorageDescriptor.class))));
    put(_Fields.BUCKET_IDS, new FieldMetaData("bucketIds", TFieldRequirementType.OPTIONAL, 
        new ListMetaData(TType.LIST, 
            new FieldValueMetaData(TType.I32))));
    put(_Fields.DRILL_DOWN, new FieldMetaData("drillDown", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.BOOL)));
    put(_Fields.TOKEN, new FieldMetaData("token", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.STRING)));
    put(_Fields.USE_METADATA_FILE, new FieldMetaData("useMetadataFile", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.BOOL)));
  }});

  static {
    FieldMetaData.addStructMetaDataMap(GetObjectCommitedFilesRequest.class, metaDataMap);
  }

  /**
   * Gives drillDown a value of true and useMetadataFile false without setting their presence bits,
   * so a freshly built request writes neither flag until a setter or read marks it present.
   */
  public GetObjectCommitedFilesRequest() {
    this.drillDown = true;

    this.useMetadataFile = false;

  }

  public GetObjectCommitedFilesRequest(
    GetObjectCommitedFilesRequest other) {
    // Presence bits are copied first so the boolean flags keep their set or unset state, not only
    // their values.
    __isset_bit_vector.clear();
    __isset_bit_vector.or(other.__isset_bit_vector);
    if (other.isSetClusterName()) {
      // Strings are immutable, so sharing the reference gives an independent copy.
      this.clusterName = other.clusterName;
    }
    if (other.isSetObjectNames()) {
      // Each ObjectName is rebuilt through its copy constructor so the new list holds no element
      // object shared with other; StorageDescriptors below are copied the same way.
      List<ObjectName> __this__objectNames = new ArrayList<ObjectName>();
      for (ObjectName other_element : other.objectNames) {
        __this__objectNames.add(new ObjectName(other_element));
      }
      this.objectNames = __this__objectNames;
    }
    if (other.isSetStorageDescriptors()) {
      List<StorageDescriptor> __this__storageDescriptors = new ArrayList<StorageDescriptor>();
      for (StorageDescriptor other_element : other.storageDescriptors) {
        __this__storageDescriptors.add(new StorageDescriptor(other_element));
      }
      this.storageDescriptors = __this__storageDescriptors;
    }
    if (other.isSetBucketIds()) {
      // Integer elements are immutable, so copying the references into a new list is enough.
      List<Integer> __this__bucketIds = new ArrayList<Integer>();
      for (Integer other_element : other.bucketIds) {
        __this__bucketIds.add(other_element);
      }
      this.bucketIds = __this__bucketIds;
    }
    // Copied unconditionally; whether the value counts as present comes from the bit vector copied
    // above.
    this.drillDown = other.drillDown;
    if (other.isSetToken()) {
      this.token = other.token;
    }
    this.useMetadataFile = other.useMetadataFile;
  }

  /**
   * Returns a copy through the copy constructor; changing the copy's lists or their ObjectName and
   * StorageDescriptor elements does not reach this object.
   */
  public GetObjectCommitedFilesRequest deepCopy() {
    return new GetObjectCommitedFilesRequest(this);
  }

  /**
   * clear() restores the constructor defaults for the booleans and clears their presence bits.
   */
  public void clear() {
    // Nulling the object fields is what marks them absent, since their presence is just non-null.
    this.clusterName = null;
    this.objectNames = null;
    this.storageDescriptors = null;
    this.bucketIds = null;
    setDrillDownIsSet(false);
    this.drillDown = true;

    this.token = null;
    setUseMetadataFileIsSet(false);
    this.useMetadataFile = false;

  }

  public String getClusterName() {
    return this.clusterName;
  }

  /**
   * Returns this so calls can be chained; passing null has the same effect as unsetClusterName.
   */
  public GetObjectCommitedFilesRequest setClusterName(String clusterName) {
    this.clusterName = clusterName;
    return this;
  }

  public void unsetClusterName() {
    this.clusterName = null;
  }

  /** Returns true if field clusterName is set (has been assigned a value) and false otherwise */
  public boolean isSetClusterName() {
    return this.clusterName != null;
  }

  /**
   * Only false has an effect, clearing the value; true cannot make a null string present, since
   * presence is just non-null.
   */
  public void setClusterNameIsSet(boolean value) {
    if (!value) {
      this.clusterName = null;
    }
  }

  /**
   * Reports 0 for an absent list so callers can size loops without a null check; the iterator
   * below instead returns null when the list is absent.
   */
  public int getObjectNamesSize() {
    return (this.objectNames == null) ? 0 : this.objectNames.size();
  }

  public Iterator<ObjectName> getObjectNamesIterator() {
    return (this.objectNames == null) ? null : this.objectNames.iterator();
  }

  /**
   * Creates the list on first use, so the first add also makes objectNames present.
   */
  public void addToObjectNames(ObjectName elem) {
    if (this.objectNames == null) {
      this.objectNames = new ArrayList<ObjectName>();
    }
    this.objectNames.add(elem);
  }

  public List<ObjectName> getObjectNames() {
    return this.objectNames;
  }

  /**
   * Stores the caller's list itself, not a copy, so later changes by the caller show up in this
   * request. An empty list still counts as present and is written with a size of 0.
   */
  public GetObjectCommitedFilesRequest setObjectNames(List<ObjectName> objectNames) {
    this.objectNames = objectNames;
    return this;
  }

  public void unsetObjectNames() {
    this.objectNames = null;
  }

  /** Returns true if field objectNames is set (has been assigned a value) and false otherwise */
  public boolean isSetObjectNames() {
    return this.objectNames != null;
  }

  public void setObjectNamesIsSet(boolean value) {
    if (!value) {
      this.objectNames = null;
    }
  }

  public int getStorageDescriptorsSize() {
    return (this.storageDescriptors == null) ? 0 : this.storageDescriptors.size();
  }

  public Iterator<StorageDescriptor> getStorageDescriptorsIterator() {
    return (this.storageDescriptors == null) ? null : this.storageDescriptors.iterator();
  }

  public void addToStorageDescriptors(StorageDescriptor elem) {
    if (this.storageDescriptors == null) {
      this.storageDescriptors = new ArrayList<StorageDescriptor>();
    }
    this.storageDescriptors.add(elem);
  }

  public List<StorageDescriptor> getStorageDescriptors() {
    return this.storageDescriptors;
  }

  public GetObjectCommitedFilesRequest setStorageDescriptors(List<StorageDescriptor> storageDescriptors) {
    this.storageDescriptors = storageDescriptors;
    return this;
  }

  public void unsetStorageDescriptors() {
    this.storageDescriptors = null;
  }

  /** Returns true if field storageDescriptors is set (has been assigned a value) and false otherwise */
  public boolean isSetStorageDescriptors() {
    return this.storageDescriptors != null;
  }

  public void setStorageDescriptorsIsSet(boolean value) {
    if (!value) {
      this.storageDescriptors = null;
    }
  }

  public int getBucketIdsSize() {
    return (this.bucketIds == null) ? 0 : this.bucketIds.size();
  }

  public Iterator<Integer> getBucketIdsIterator() {
    return (this.bucketIds == null) ? null : this.bucketIds.iterator();
  }

  /**
   * The int is boxed into the Integer list; the first call creates the list and makes bucketIds
   * present.
   */
  public void addToBucketIds(int elem) {
    if (this.bucketIds == null) {
      this.bucketIds = new ArrayList<Integer>();
    }
    this.bucketIds.add(elem);
  }

  public List<Integer> getBucketIds() {
    return this.bucketIds;
  }

  public GetObjectCommitedFilesRequest setBucketIds(List<Integer> bucketIds) {
    this.bucketIds = bucketIds;
    return this;
  }

  public void unsetBucketIds() {
    this.bucketIds = null;
  }

  /** Returns true if field bucketIds is set (has been assigned a value) and false otherwise */
  public boolean isSetBucketIds() {
    return this.bucketIds != null;
  }

  public void setBucketIdsIsSet(boolean value) {
    if (!value) {
      this.bucketIds = null;
    }
  }

  public boolean isDrillDown() {
    return this.drillDown;
  }

  /**
   * Writes the value and sets bit 0, so the flag is serialized even when it equals the constructor
   * value of true.
   */
  public GetObjectCommitedFilesRequest setDrillDown(boolean drillDown) {
    this.drillDown = drillDown;
    setDrillDownIsSet(true);
    return this;
  }

  /**
   * Clears only the presence bit; isDrillDown keeps returning the last value, which write, equals
   * and toString then ignore.
   */
  public void unsetDrillDown() {
    __isset_bit_vector.clear(__DRILLDOWN_ISSET_ID);
  }

  /** Returns true if field drillDown is set (has been assigned a value) and false otherwise */
  public boolean isSetDrillDown() {
    return __isset_bit_vector.get(__DRILLDOWN_ISSET_ID);
  }

  /**
   * Flips the bit without touching the value; calling this with true after assigning the public
   * field directly is what makes that value visible to write.
   */
  public void setDrillDownIsSet(boolean value) {
    __isset_bit_vector.set(__DRILLDOWN_ISSET_ID, value);
  }

  public String getToken() {
    return this.token;
  }

  public GetObjectCommitedFilesRequest setToken(String token) {
    this.token = token;
    return this;
  }

  public void unsetToken() {
    this.token = null;
  }

  /** Returns true if field token is set (has been assigned a value) and false otherwise */
  public boolean isSetToken() {
    return this.token != null;
  }

  public void setTokenIsSet(boolean value) {
    if (!value) {
      this.token = null;
    }
  }

  public boolean isUseMetadataFile() {
    return this.useMetadataFile;
  }

  /**
   * Example: setUseMetadataFile(false) on a new request leaves the value unchanged but sets bit 1,
   * so write now emits field 7 with false.
   */
  public GetObjectCommitedFilesRequest setUseMetadataFile(boolean useMetadataFile) {
    this.useMetadataFile = useMetadataFile;
    setUseMetadataFileIsSet(true);
    return this;
  }

  public void unsetUseMetadataFile() {
    __isset_bit_vector.clear(__USEMETADATAFILE_ISSET_ID);
  }

  /** Returns true if field useMetadataFile is set (has been assigned a value) and false otherwise */
  public boolean isSetUseMetadataFile() {
    return __isset_bit_vector.get(__USEMETADATAFILE_ISSET_ID);
  }

  public void setUseMetadataFileIsSet(boolean value) {
    __isset_bit_vector.set(__USEMETADATAFILE_ISSET_ID, value);
  }

  /**
   * A null value unsets the field; any other value is cast to the field's type, so a value of the
   * wrong type throws ClassCastException. Boolean values are unboxed and passed to the typed
   * setter, which also sets the presence bit.
   */
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case CLUSTER_NAME:
      if (value == null) {
        unsetClusterName();
      } else {
        setClusterName((String)value);
      }
      break;

    case OBJECT_NAMES:
      if (value == null) {
        unsetObjectNames();
      } else {
        setObjectNames((List<ObjectName>)value);
      }
      break;

    case STORAGE_DESCRIPTORS:
      if (value == null) {
        unsetStorageDescriptors();
      } else {
        setStorageDescriptors((List<StorageDescriptor>)value);
      }
      break;

    case BUCKET_IDS:
      if (value == null) {
        unsetBucketIds();
      } else {
        setBucketIds((List<Integer>)value);
      }
      break;

    case DRILL_DOWN:
      if (value == null) {
        unsetDrillDown();
      } else {
        setDrillDown((Boolean)value);
      }
      break;

    case TOKEN:
      if (value == null) {
        unsetToken();
      } else {
        setToken((String)value);
      }
      break;

    case USE_METADATA_FILE:
      if (value == null) {
        unsetUseMetadataFile();
      } else {
        setUseMetadataFile((Boolean)value);
      }
      break;

    }
  }

  /**
   * The booleans are boxed and returned even when their presence bit is clear, so only isSet, not
   * a null check, tells whether they are present. A null field makes the switch throw
   * NullPointerException.
   */
  public Object getFieldValue(_Fields field) {
    switch (field) {
    case CLUSTER_NAME:
      return getClusterName();

    case OBJECT_NAMES:
      return getObjectNames();

    case STORAGE_DESCRIPTORS:
      return getStorageDescriptors();

    case BUCKET_IDS:
      return getBucketIds();

    case DRILL_DOWN:
      return Boolean.valueOf(isDrillDown());

    case TOKEN:
      return getToken();

    case USE_METADATA_FILE:
      return Boolean.valueOf(isUseMetadataFile());

    }
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // A null field is rejected here with IllegalArgumentException; in getFieldValue and
    // setFieldValue a null field fails inside the switch instead.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case CLUSTER_NAME:
      return isSetClusterName();
    case OBJECT_NAMES:
      return isSetObjectNames();
    case STORAGE_DESCRIPTORS:
      return isSetStorageDescriptors();
    case BUCKET_IDS:
      return isSetBucketIds();
    case DRILL_DOWN:
      return isSetDrillDown();
    case TOKEN:
      return isSetToken();
    case USE_METADATA_FILE:
      return isSetUseMetadataFile();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    // Null and objects of other types are unequal; instances of this class go to the typed
    // overload.
    if (that == null)
      return false;
    if (that instanceof GetObjectCommitedFilesRequest)
      return this.equals((GetObjectCommitedFilesRequest)that);
    return false;
  }

  /**
   * Two requests match when every field is either absent in both or present in both with equal
   * values. Presence counts for the booleans too: two requests that both hold drillDown true are
   * unequal if only one has its bit set. Lists are compared with List.equals, so element order and
   * the elements' own equals decide.
   */
  public boolean equals(GetObjectCommitedFilesRequest that) {
    if (that == null)
      return false;

    boolean this_present_clusterName = true && this.isSetClusterName();
    boolean that_present_clusterName = true && that.isSetClusterName();
    if (this_present_clusterName || that_present_clusterName) {
      if (!(this_present_clusterName && that_present_clusterName))
        return false;
      // Both sides are known to be non-null at this point, so this dereference cannot throw.
      if (!this.clusterName.equals(that.clusterName))
        return false;
    }

    boolean this_present_objectNames = true && this.isSetObjectNames();
    boolean that_present_objectNames = true && that.isSetObjectNames();
    if (this_present_objectNames || that_present_objectNames) {
      if (!(this_present_objectNames && that_present_objectNames))
        return false;
      if (!this.objectNames.equals(that.objectNames))
        return false;
    }

    boolean this_present_storageDescriptors = true && this.isSetStorageDescriptors();
    boolean that_present_storageDescriptors = true && that.isSetStorageDescriptors();
    if (this_present_storageDescriptors || that_present_storageDescriptors) {
      if (!(this_present_storageDescriptors && that_present_storageDescriptors))
        return false;
      if (!this.storageDescriptors.equals(that.storageDescriptors))
        return false;
    }

    boolean this_present_bucketIds = true && this.isSetBucketIds();
    boolean that_present_bucketIds = true && that.isSetBucketIds();
    if (this_present_bucketIds || that_present_bucketIds) {
      if (!(this_present_bucketIds && that_present_bucketIds))
        return false;
      if (!this.bucketIds.equals(that.bucketIds))
        return false;
    }

    boolean this_present_drillDown = true && this.isSetDrillDown();
    boolean that_present_drillDown = true && that.isSetDrillDown();
    if (this_present_drillDown || that_present_drillDown) {
      if (!(this_present_drillDown && that_present_drillDown))
        return false;
      if (this.drillDown != that.drillDown)
        return false;
    }

    boolean this_present_token = true && this.isSetToken();
    boolean that_present_token = true && that.isSetToken();
    if (this_present_token || that_present_token) {
      if (!(this_present_token && that_present_token))
        return false;
      if (!this.token.equals(that.token))
        return false;
    }

    boolean this_present_useMetadataFile = true && this.isSetUseMetadataFile();
    boolean that_present_useMetadataFile = true && that.isSetUseMetadataFile();
    if (this_present_useMetadataFile || that_present_useMetadataFile) {
      if (!(this_present_useMetadataFile && that_present_useMetadataFile))
        return false;
      if (this.useMetadataFile != that.useMetadataFile)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Returns the same value for every instance, which keeps it consistent with equals whatever
    // the field contents, since equal objects must share a hash.
    return 0;
  }

  /**
   * Orders first by class name, then by each field in id order. For every field an absent value
   * sorts before a present one, and values are compared only when both are present. Example: if
   * this has clusterName "a" and other has none, Boolean.valueOf(true).compareTo(false) gives 1,
   * so this sorts after other and later fields are never examined. A null other throws
   * NullPointerException at getClass.
   */
  public int compareTo(GetObjectCommitedFilesRequest other) {
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    GetObjectCommitedFilesRequest typedOther = (GetObjectCommitedFilesRequest)other;

    lastComparison = Boolean.valueOf(isSetClusterName()).compareTo(typedOther.isSetClusterName());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetClusterName()) {
      // Reached only when both clusterNames are present, because the presence comparison above has
      // already returned on any mismatch.
      lastComparison = TBaseHelper.compareTo(this.clusterName, typedOther.clusterName);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetObjectNames()).compareTo(typedOther.isSetObjectNames());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetObjectNames()) {
      lastComparison = TBaseHelper.compareTo(this.objectNames, typedOther.objectNames);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetStorageDescriptors()).compareTo(typedOther.isSetStorageDescriptors());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetStorageDescriptors()) {
      lastComparison = TBaseHelper.compareTo(this.storageDescriptors, typedOther.storageDescriptors);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetBucketIds()).compareTo(typedOther.isSetBucketIds());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetBucketIds()) {
      lastComparison = TBaseHelper.compareTo(this.bucketIds, typedOther.bucketIds);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetDrillDown()).compareTo(typedOther.isSetDrillDown());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetDrillDown()) {
      lastComparison = TBaseHelper.compareTo(this.drillDown, typedOther.drillDown);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetToken()).compareTo(typedOther.isSetToken());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetToken()) {
      lastComparison = TBaseHelper.compareTo(this.token, typedOther.token);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetUseMetadataFile()).compareTo(typedOther.isSetUseMetadataFile());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetUseMetadataFile()) {
      lastComparison = TBaseHelper.compareTo(this.useMetadataFile, typedOther.useMetadataFile);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  /**
   * Delegates to the enum lookup, so an unknown id gives null.
   */
  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  /**
   * Reads fields until the STOP marker, in whatever order they arrive, and overwrites the matching
   * fields of this object. Fields missing from the stream keep their current values, so reading
   * into a reused instance without calling clear() first can mix old and new data.
   */
  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      // STOP is the loop's only normal exit; otherwise it ends only through an exception from the
      // protocol.
      if (field.type == TType.STOP) { 
        break;
      }
      // An unknown id is skipped, and so is a known id whose wire type differs from the expected
      // one. Either way the field is dropped without an error.
      switch (field.id) {
        case 1: // CLUSTER_NAME
          if (field.type == TType.STRING) {
            this.clusterName = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // OBJECT_NAMES
          if (field.type == TType.LIST) {
            {
              TList _list495 = iprot.readListBegin();
              // The list is presized from the count in its header. Example: a header of size 3
              // creates an ArrayList with capacity 3 and runs the loop three times, each
              // ObjectName consuming its own nested struct.
              this.objectNames = new ArrayList<ObjectName>(_list495.size);
              for (int _i496 = 0; _i496 < _list495.size; ++_i496)
              {
                ObjectName _elem497;
                _elem497 = new ObjectName();
                _elem497.read(iprot);
                this.objectNames.add(_elem497);
              }
              iprot.readListEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // STORAGE_DESCRIPTORS
          if (field.type == TType.LIST) {
            {
              TList _list498 = iprot.readListBegin();
              this.storageDescriptors = new ArrayList<StorageDescriptor>(_list498.size);
              for (int _i499 = 0; _i499 < _list498.size; ++_i499)
              {
                StorageDescriptor _elem500;
                _elem500 = new StorageDescriptor();
                _elem500.read(iprot);
                this.storageDescriptors.add(_elem500);
              }
              iprot.readListEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // BUCKET_IDS
          if (field.type == TType.LIST) {
            {
              TList _list501 = iprot.readListBegin();
              // Each element is read as an i32 and boxed into the list.
              this.bucketIds = new ArrayList<Integer>(_list501.size);
              for (int _i502 = 0; _i502 < _list501.size; ++_i502)
              {
                int _elem503;
                _elem503 = iprot.readI32();
                this.bucketIds.add(_elem503);
              }
              iprot.readListEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5: // DRILL_DOWN
          if (field.type == TType.BOOL) {
            // Reading a boolean also sets its presence bit, so a value that arrived on the wire is
            // written back on the next write even if it matches the constructor value.
            this.drillDown = iprot.readBool();
            setDrillDownIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 6: // TOKEN
          if (field.type == TType.STRING) {
            this.token = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 7: // USE_METADATA_FILE
          if (field.type == TType.BOOL) {
            this.useMetadataFile = iprot.readBool();
            setUseMetadataFileIsSet(true);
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

    // validate has an empty body, so nothing is checked once reading finishes.
    validate();
  }

  public void write(TProtocol oprot) throws TException {
    // Runs before any bytes are written, so a failing check would leave the output untouched; its
    // body is empty.
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    // The null test and isSetClusterName check the same condition; both must pass for field 1 to
    // be written.
    if (this.clusterName != null) {
      if (isSetClusterName()) {
        oprot.writeFieldBegin(CLUSTER_NAME_FIELD_DESC);
        oprot.writeString(this.clusterName);
        oprot.writeFieldEnd();
      }
    }
    if (this.objectNames != null) {
      if (isSetObjectNames()) {
        oprot.writeFieldBegin(OBJECT_NAMES_FIELD_DESC);
        {
          // The list header carries element type STRUCT and the count, and each element then
          // writes itself; read expects exactly that many elements.
          oprot.writeListBegin(new TList(TType.STRUCT, this.objectNames.size()));
          for (ObjectName _iter504 : this.objectNames)
          {
            _iter504.write(oprot);
          }
          oprot.writeListEnd();
        }
        oprot.writeFieldEnd();
      }
    }
    if (this.storageDescriptors != null) {
      if (isSetStorageDescriptors()) {
        oprot.writeFieldBegin(STORAGE_DESCRIPTORS_FIELD_DESC);
        {
          oprot.writeListBegin(new TList(TType.STRUCT, this.storageDescriptors.size()));
          for (StorageDescriptor _iter505 : this.storageDescriptors)
          {
            _iter505.write(oprot);
          }
          oprot.writeListEnd();
        }
        oprot.writeFieldEnd();
      }
    }
    if (this.bucketIds != null) {
      if (isSetBucketIds()) {
        oprot.writeFieldBegin(BUCKET_IDS_FIELD_DESC);
        {
          // Each Integer is unboxed for writeI32, so a null element in bucketIds throws
          // NullPointerException after part of the struct has already been written.
          oprot.writeListBegin(new TList(TType.I32, this.bucketIds.size()));
          for (Integer _iter506 : this.bucketIds)
          {
            oprot.writeI32(_iter506);
          }
          oprot.writeListEnd();
        }
        oprot.writeFieldEnd();
      }
    }
    // A boolean goes out only when its bit is set, whatever its value.
    if (isSetDrillDown()) {
      oprot.writeFieldBegin(DRILL_DOWN_FIELD_DESC);
      oprot.writeBool(this.drillDown);
      oprot.writeFieldEnd();
    }
    if (this.token != null) {
      if (isSetToken()) {
        oprot.writeFieldBegin(TOKEN_FIELD_DESC);
        oprot.writeString(this.token);
        oprot.writeFieldEnd();
      }
    }
    if (isSetUseMetadataFile()) {
      oprot.writeFieldBegin(USE_METADATA_FILE_FIELD_DESC);
      oprot.writeBool(this.useMetadataFile);
      oprot.writeFieldEnd();
    }
    // This stop marker is what ends the read loop on the receiving side.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    // Lists only the present fields, and first tracks whether a separator is needed. Example: with
    // drillDown set to true and token "x", the result is
    // GetObjectCommitedFilesRequest(drillDown:true, token:x). The token is printed in full.
    StringBuilder sb = new StringBuilder("GetObjectCommitedFilesRequest(");
    boolean first = true;

    if (isSetClusterName()) {
      sb.append("clusterName:");
      if (this.clusterName == null) {
        sb.append("null");
      } else {
        sb.append(this.clusterName);
      }
      first = false;
    }
    if (isSetObjectNames()) {
      if (!first) sb.append(", ");
      sb.append("objectNames:");
      if (this.objectNames == null) {
        sb.append("null");
      } else {
        sb.append(this.objectNames);
      }
      first = false;
    }
    if (isSetStorageDescriptors()) {
      if (!first) sb.append(", ");
      sb.append("storageDescriptors:");
      if (this.storageDescriptors == null) {
        sb.append("null");
      } else {
        sb.append(this.storageDescriptors);
      }
      first = false;
    }
    if (isSetBucketIds()) {
      if (!first) sb.append(", ");
      sb.append("bucketIds:");
      if (this.bucketIds == null) {
        sb.append("null");
      } else {
        sb.append(this.bucketIds);
      }
      first = false;
    }
    // A boolean whose presence bit is clear is left out even though it holds a value.
    if (isSetDrillDown()) {
      if (!first) sb.append(", ");
      sb.append("drillDown:");
      sb.append(this.drillDown);
      first = false;
    }
    if (isSetToken()) {
      if (!first) sb.append(", ");
      sb.append("token:");
      if (this.token == null) {
        sb.append("null");
      } else {
        sb.append(this.token);
      }
      first = false;
    }
    if (isSetUseMetadataFile()) {
      if (!first) sb.append(", ");
      sb.append("useMetadataFile:");
      sb.append(this.useMetadataFile);
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * Has an empty body because every field is optional; read and write still call it.
   */
  public void validate() throws TException {
  }

  /**
   * Java serialization hook that replaces the default field-by-field form with the Thrift compact
   * encoding, written straight into the object stream. A TException is wrapped in IOException, the
   * only checked exception this hook may throw.
   */
  private void writeObject (ObjectOutputStream out) throws IOException {
    try {
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  /**
   * Counterpart of writeObject; it must decode with the same compact protocol that writeObject
   * used, and it fills this instance through read.
   */
  private void readObject (ObjectInputStream in) throws IOException, ClassNotFoundException {
    try {
      // Java deserialization doesn't run the field initializers, so the bit vector is recreated here.
      __isset_bit_vector = new BitSet(1);
      // read sets bits 0 and 1 as the flags arrive; BitSet grows on demand, so its size argument
      // only sets initial capacity and does not limit which bits can be set.
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

}
