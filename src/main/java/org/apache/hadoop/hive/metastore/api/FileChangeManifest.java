/*
 * Holds four optional lists of path strings (files and directories to append, files and
 * directories to delete) as a Thrift struct that can be read from and written to any TProtocol.
 * The _Fields enum ties the Thrift field ids 1 to 4 and their names to the four lists, and
 * metaDataMap describes each one as an optional list of strings. A list counts as set exactly when
 * it is non-null, so the accessors, equals, compareTo, toString and write all work from null
 * checks rather than separate flags. read fills the lists field by field from a protocol and write
 * emits the non-null ones in id order. Java serialization goes through both using the compact
 * protocol.
 */
package org.apache.hadoop.hive.metastore.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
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

@SuppressWarnings({"unchecked", "rawtypes"})
public class FileChangeManifest implements TBase<FileChangeManifest, FileChangeManifest._Fields>, Serializable, Cloneable  {
  // Descriptors used by write. Their ids and LIST type must match the ids read switches on and the
  // ids _Fields reports, or written data would not read back into the same lists.
  private static final TStruct STRUCT_DESC = new TStruct("FileChangeManifest");
  private static final TField APPEND_FILES_FIELD_DESC = new TField("appendFiles", TType.LIST, (short)1);
  private static final TField APPEND_DIRS_FIELD_DESC = new TField("appendDirs", TType.LIST, (short)2);
  private static final TField DELETE_FILES_FIELD_DESC = new TField("deleteFiles", TType.LIST, (short)3);
  private static final TField DELETE_DIRS_FIELD_DESC = new TField("deleteDirs", TType.LIST, (short)4);

  // Each list is null when unset. An empty list is still set, and write sends it as a zero-length
  // list.
  public List<String> appendFiles;
  public List<String> appendDirs;
  public List<String> deleteFiles;
  public List<String> deleteDirs;

  // Maps each Thrift field id and field name to a constant, for generic code that works through
  // setFieldValue, getFieldValue and isSet.
  public enum _Fields implements TFieldIdEnum {
    APPEND_FILES((short)1, "appendFiles"),
    APPEND_DIRS((short)2, "appendDirs"),
    DELETE_FILES((short)3, "deleteFiles"),
    DELETE_DIRS((short)4, "deleteDirs");

    /**
     * Filled once in the static block below, keyed by field name; for example "deleteFiles" maps
     * to DELETE_FILES.
     */
    private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

    static {
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Resolves a wire id: 3 gives DELETE_FILES, and any id outside 1 to 4, such as 5, gives null.
     */
    public static _Fields findByThriftId(int fieldId) {
      switch(fieldId) {
        case 1: // APPEND_FILES
          return APPEND_FILES;
        case 2: // APPEND_DIRS
          return APPEND_DIRS;
        case 3: // DELETE_FILES
          return DELETE_FILES;
        case 4: // DELETE_DIRS
          return DELETE_DIRS;
        default:
          return null;
      }
    }

    /**
     * Same lookup, but an unknown id such as 5 throws IllegalArgumentException with "Field 5
     * doesn't exist!" instead of returning null.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      _Fields fields = findByThriftId(fieldId);
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    /**
     * Exact, case-sensitive match on the field name; a name not in the map, such as "DeleteFiles",
     * returns null.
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

  // Read-only description of every field, keyed by _Fields in enum order; each field is OPTIONAL
  // with string elements.
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.APPEND_FILES, new FieldMetaData("appendFiles", TFieldRequirementType.OPTIONAL, 
        new ListMetaData(TType.LIST, 
            new FieldValueMetaData(TType.STRING))));
    tmpMap.put(_Fields.APPEND_DIRS, new FieldMetaData("appendDirs", TFieldRequirementType.OPTIONAL, 
        new ListMetaData(TType.LIST, 
            new FieldValueMetaData(TType.STRING))));
    tmpMap.put(_Fields.DELETE_FILES, new FieldMetaData("deleteFiles", TFieldRequirementType.OPTIONAL, 
        new ListMetaData(TType.LIST, 
            new FieldValueMetaData(TType.STRING))));
    tmpMap.put(_Fields.DELETE_DIRS, new FieldMetaData("deleteDirs", TFieldRequirementType.OPTIONAL, 
        new ListMetaData(TType.LIST, 
            new FieldValueMetaData(TType.STRING))));
    // Wrapped as unmodifiable so callers cannot change the shared metadata, then registered with
    // Thrift under this class so its metadata lookups can find it.
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(FileChangeManifest.class, metaDataMap);
  }

  // Leaves all four lists null, so a new manifest has no field set and writes as an empty struct.
  public FileChangeManifest() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public FileChangeManifest(FileChangeManifest other) {
    // Copies only the lists that are set, so unset fields stay null in the copy. A null other
    // throws NullPointerException at the first isSet call.
    if (other.isSetAppendFiles()) {
      // A fresh ArrayList means adding to or removing from the copy never changes the source list.
      // The elements are the same String references, which cannot be changed anyway.
      List<String> __this__appendFiles = new ArrayList<String>();
      for (String other_element : other.appendFiles) {
        __this__appendFiles.add(other_element);
      }
      this.appendFiles = __this__appendFiles;
    }
    if (other.isSetAppendDirs()) {
      List<String> __this__appendDirs = new ArrayList<String>();
      for (String other_element : other.appendDirs) {
        __this__appendDirs.add(other_element);
      }
      this.appendDirs = __this__appendDirs;
    }
    if (other.isSetDeleteFiles()) {
      List<String> __this__deleteFiles = new ArrayList<String>();
      for (String other_element : other.deleteFiles) {
        __this__deleteFiles.add(other_element);
      }
      this.deleteFiles = __this__deleteFiles;
    }
    if (other.isSetDeleteDirs()) {
      List<String> __this__deleteDirs = new ArrayList<String>();
      for (String other_element : other.deleteDirs) {
        __this__deleteDirs.add(other_element);
      }
      this.deleteDirs = __this__deleteDirs;
    }
  }

  // Returns an independent copy through the copying constructor above.
  public FileChangeManifest deepCopy() {
    return new FileChangeManifest(this);
  }

  @Override
  public void clear() {
    this.appendFiles = null;
    this.appendDirs = null;
    this.deleteFiles = null;
    this.deleteDirs = null;
  }

  // Returns 0 both when the list is unset and when it is set but empty, so the size alone cannot
  // tell those cases apart.
  public int getAppendFilesSize() {
    return (this.appendFiles == null) ? 0 : this.appendFiles.size();
  }

  // Returns null rather than an empty iterator when the list is unset, so callers must check for
  // null before iterating.
  public java.util.Iterator<String> getAppendFilesIterator() {
    return (this.appendFiles == null) ? null : this.appendFiles.iterator();
  }

  // Creates the list on first use, so calling this on an unset field makes the field set.
  public void addToAppendFiles(String elem) {
    if (this.appendFiles == null) {
      this.appendFiles = new ArrayList<String>();
    }
    this.appendFiles.add(elem);
  }

  // Returns the stored list itself, so changes made through it show up in this manifest.
  public List<String> getAppendFiles() {
    return this.appendFiles;
  }

  // Stores the caller's list without copying and returns this so setter calls can be chained.
  // Passing null unsets the field.
  public FileChangeManifest setAppendFiles(List<String> appendFiles) {
    this.appendFiles = appendFiles;
    return this;
  }

  public void unsetAppendFiles() {
    this.appendFiles = null;
  }

  public boolean isSetAppendFiles() {
    return this.appendFiles != null;
  }

  // Only false has an effect, because a field is set exactly when its list is non-null. Passing
  // true leaves the field as it was.
  public void setAppendFilesIsSet(boolean value) {
    if (!value) {
      this.appendFiles = null;
    }
  }

  // appendDirs accessors follow the appendFiles rules: size 0 when unset, a null iterator when
  // unset, lazy creation on add, and a stored reference on set.
  public int getAppendDirsSize() {
    return (this.appendDirs == null) ? 0 : this.appendDirs.size();
  }

  public java.util.Iterator<String> getAppendDirsIterator() {
    return (this.appendDirs == null) ? null : this.appendDirs.iterator();
  }

  public void addToAppendDirs(String elem) {
    if (this.appendDirs == null) {
      this.appendDirs = new ArrayList<String>();
    }
    this.appendDirs.add(elem);
  }

  public List<String> getAppendDirs() {
    return this.appendDirs;
  }

  public FileChangeManifest setAppendDirs(List<String> appendDirs) {
    this.appendDirs = appendDirs;
    return this;
  }

  public void unsetAppendDirs() {
    this.appendDirs = null;
  }

  public boolean isSetAppendDirs() {
    return this.appendDirs != null;
  }

  public void setAppendDirsIsSet(boolean value) {
    if (!value) {
      this.appendDirs = null;
    }
  }

  // deleteFiles accessors use the same null-means-unset rules as the two append lists.
  public int getDeleteFilesSize() {
    return (this.deleteFiles == null) ? 0 : this.deleteFiles.size();
  }

  public java.util.Iterator<String> getDeleteFilesIterator() {
    return (this.deleteFiles == null) ? null : this.deleteFiles.iterator();
  }

  public void addToDeleteFiles(String elem) {
    if (this.deleteFiles == null) {
      this.deleteFiles = new ArrayList<String>();
    }
    this.deleteFiles.add(elem);
  }

  public List<String> getDeleteFiles() {
    return this.deleteFiles;
  }

  public FileChangeManifest setDeleteFiles(List<String> deleteFiles) {
    this.deleteFiles = deleteFiles;
    return this;
  }

  public void unsetDeleteFiles() {
    this.deleteFiles = null;
  }

  public boolean isSetDeleteFiles() {
    return this.deleteFiles != null;
  }

  public void setDeleteFilesIsSet(boolean value) {
    if (!value) {
      this.deleteFiles = null;
    }
  }

  // deleteDirs accessors follow the same pattern; setDeleteDirsIsSet(true) does nothing.
  public int getDeleteDirsSize() {
    return (this.deleteDirs == null) ? 0 : this.deleteDirs.size();
  }

  public java.util.Iterator<String> getDeleteDirsIterator() {
    return (this.deleteDirs == null) ? null : this.deleteDirs.iterator();
  }

  public void addToDeleteDirs(String elem) {
    if (this.deleteDirs == null) {
      this.deleteDirs = new ArrayList<String>();
    }
    this.deleteDirs.add(elem);
  }

  public List<String> getDeleteDirs() {
    return this.deleteDirs;
  }

  public FileChangeManifest setDeleteDirs(List<String> deleteDirs) {
    this.deleteDirs = deleteDirs;
    return this;
  }

  public void unsetDeleteDirs() {
    this.deleteDirs = null;
  }

  public boolean isSetDeleteDirs() {
    return this.deleteDirs != null;
  }

  public void setDeleteDirsIsSet(boolean value) {
    if (!value) {
      this.deleteDirs = null;
    }
  }

  // A null value unsets the field; any other value is cast to a list and stored by reference. A
  // value that is not a List fails the cast with ClassCastException.
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case APPEND_FILES:
      if (value == null) {
        unsetAppendFiles();
      } else {
        setAppendFiles((List<String>)value);
      }
      break;

    case APPEND_DIRS:
      if (value == null) {
        unsetAppendDirs();
      } else {
        setAppendDirs((List<String>)value);
      }
      break;

    case DELETE_FILES:
      if (value == null) {
        unsetDeleteFiles();
      } else {
        setDeleteFiles((List<String>)value);
      }
      break;

    case DELETE_DIRS:
      if (value == null) {
        unsetDeleteDirs();
      } else {
        setDeleteDirs((List<String>)value);
      }
      break;

    }
  }

  // Returns the stored list, or null when the field is unset. A null field throws
  // NullPointerException from the enum switch before the final throw is reached.
  public Object getFieldValue(_Fields field) {
    switch (field) {
    case APPEND_FILES:
      return getAppendFiles();

    case APPEND_DIRS:
      return getAppendDirs();

    case DELETE_FILES:
      return getDeleteFiles();

    case DELETE_DIRS:
      return getDeleteDirs();

    }
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // Rejects null explicitly, so a null field gives IllegalArgumentException here rather than
    // NullPointerException from the switch.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case APPEND_FILES:
      return isSetAppendFiles();
    case APPEND_DIRS:
      return isSetAppendDirs();
    case DELETE_FILES:
      return isSetDeleteFiles();
    case DELETE_DIRS:
      return isSetDeleteDirs();
    }
    throw new IllegalStateException();
  }

  // Only another FileChangeManifest can be equal; anything else, including null, gives false.
  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof FileChangeManifest)
      return this.equals((FileChangeManifest)that);
    return false;
  }

  // Two manifests are equal when each field is unset on both sides, or set on both sides with
  // equal lists. For example, appendFiles unset on one side and set to an empty list on the other
  // is not equal, because an empty list counts as set.
  public boolean equals(FileChangeManifest that) {
    if (that == null)
      return false;

    boolean this_present_appendFiles = true && this.isSetAppendFiles();
    boolean that_present_appendFiles = true && that.isSetAppendFiles();
    // Whole block skipped when both sides are unset; if only one is set they differ, and otherwise
    // the list contents decide.
    if (this_present_appendFiles || that_present_appendFiles) {
      if (!(this_present_appendFiles && that_present_appendFiles))
        return false;
      if (!this.appendFiles.equals(that.appendFiles))
        return false;
    }

    boolean this_present_appendDirs = true && this.isSetAppendDirs();
    boolean that_present_appendDirs = true && that.isSetAppendDirs();
    if (this_present_appendDirs || that_present_appendDirs) {
      if (!(this_present_appendDirs && that_present_appendDirs))
        return false;
      if (!this.appendDirs.equals(that.appendDirs))
        return false;
    }

    boolean this_present_deleteFiles = true && this.isSetDeleteFiles();
    boolean that_present_deleteFiles = true && that.isSetDeleteFiles();
    if (this_present_deleteFiles || that_present_deleteFiles) {
      if (!(this_present_deleteFiles && that_present_deleteFiles))
        return false;
      if (!this.deleteFiles.equals(that.deleteFiles))
        return false;
    }

    boolean this_present_deleteDirs = true && this.isSetDeleteDirs();
    boolean that_present_deleteDirs = true && that.isSetDeleteDirs();
    if (this_present_deleteDirs || that_present_deleteDirs) {
      if (!(this_present_deleteDirs && that_present_deleteDirs))
        return false;
      if (!this.deleteDirs.equals(that.deleteDirs))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  // Orders field by field in id order: set-state first, then list contents, and the first
  // difference decides.
  public int compareTo(FileChangeManifest other) {
    // For objects of different runtime classes, the class names decide the order.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    FileChangeManifest typedOther = (FileChangeManifest)other;

    // Boolean ordering puts unset before set. For example, this with appendFiles unset against
    // other with it set gives false compared with true, which is negative.
    lastComparison = Boolean.valueOf(isSetAppendFiles()).compareTo(typedOther.isSetAppendFiles());
    if (lastComparison != 0) {
      return lastComparison;
    }
    // Contents are compared only when both are set, because the line above has already returned if
    // exactly one side is set.
    if (isSetAppendFiles()) {
      lastComparison = TBaseHelper.compareTo(this.appendFiles, typedOther.appendFiles);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetAppendDirs()).compareTo(typedOther.isSetAppendDirs());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetAppendDirs()) {
      lastComparison = TBaseHelper.compareTo(this.appendDirs, typedOther.appendDirs);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetDeleteFiles()).compareTo(typedOther.isSetDeleteFiles());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetDeleteFiles()) {
      lastComparison = TBaseHelper.compareTo(this.deleteFiles, typedOther.deleteFiles);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetDeleteDirs()).compareTo(typedOther.isSetDeleteDirs());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetDeleteDirs()) {
      lastComparison = TBaseHelper.compareTo(this.deleteDirs, typedOther.deleteDirs);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  // Same result as _Fields.findByThriftId, so an unknown id returns null.
  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  // Reads fields until a STOP marker, filling each known list and skipping the rest. Lists missing
  // from the input keep whatever value they had before the call.
  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      // A STOP field ends the struct; without this check the loop would run past the struct's
      // data.
      if (field.type == TType.STOP) { 
        break;
      }
      switch (field.id) {
        case 1: // APPEND_FILES
          // A known id arriving with a type other than LIST is skipped rather than decoded, so the
          // field keeps its previous value.
          if (field.type == TType.LIST) {
            {
              TList _list555 = iprot.readListBegin();
              // A new list sized from the declared count replaces any earlier value, so if the
              // same id appears twice, the later occurrence wins.
              this.appendFiles = new ArrayList<String>(_list555.size);
              for (int _i556 = 0; _i556 < _list555.size; ++_i556)
              {
                String _elem557;
                _elem557 = iprot.readString();
                this.appendFiles.add(_elem557);
              }
              iprot.readListEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // APPEND_DIRS
          if (field.type == TType.LIST) {
            {
              TList _list558 = iprot.readListBegin();
              this.appendDirs = new ArrayList<String>(_list558.size);
              for (int _i559 = 0; _i559 < _list558.size; ++_i559)
              {
                String _elem560;
                _elem560 = iprot.readString();
                this.appendDirs.add(_elem560);
              }
              iprot.readListEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // DELETE_FILES
          if (field.type == TType.LIST) {
            {
              TList _list561 = iprot.readListBegin();
              this.deleteFiles = new ArrayList<String>(_list561.size);
              for (int _i562 = 0; _i562 < _list561.size; ++_i562)
              {
                String _elem563;
                _elem563 = iprot.readString();
                this.deleteFiles.add(_elem563);
              }
              iprot.readListEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // DELETE_DIRS
          if (field.type == TType.LIST) {
            {
              TList _list564 = iprot.readListBegin();
              this.deleteDirs = new ArrayList<String>(_list564.size);
              for (int _i565 = 0; _i565 < _list564.size; ++_i565)
              {
                String _elem566;
                _elem566 = iprot.readString();
                this.deleteDirs.add(_elem566);
              }
              iprot.readListEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        // Field ids other than 1 to 4 are skipped whole, so input carrying fields unknown here
        // still reads without error.
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();

    // Runs after the whole struct is consumed; with no required fields it never rejects input.
    validate();
  }

  // Writes set lists in id order 1 to 4 and then a STOP marker. Unset fields are omitted entirely,
  // so a reader leaves them unset.
  public void write(TProtocol oprot) throws TException {
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    if (this.appendFiles != null) {
      if (isSetAppendFiles()) {
        oprot.writeFieldBegin(APPEND_FILES_FIELD_DESC);
        {
          // The declared element count is taken from the list's size at this moment, and the loop
          // then writes exactly that many strings.
          oprot.writeListBegin(new TList(TType.STRING, this.appendFiles.size()));
          for (String _iter567 : this.appendFiles)
          {
            oprot.writeString(_iter567);
          }
          oprot.writeListEnd();
        }
        oprot.writeFieldEnd();
      }
    }
    if (this.appendDirs != null) {
      if (isSetAppendDirs()) {
        oprot.writeFieldBegin(APPEND_DIRS_FIELD_DESC);
        {
          oprot.writeListBegin(new TList(TType.STRING, this.appendDirs.size()));
          for (String _iter568 : this.appendDirs)
          {
            oprot.writeString(_iter568);
          }
          oprot.writeListEnd();
        }
        oprot.writeFieldEnd();
      }
    }
    if (this.deleteFiles != null) {
      if (isSetDeleteFiles()) {
        oprot.writeFieldBegin(DELETE_FILES_FIELD_DESC);
        {
          oprot.writeListBegin(new TList(TType.STRING, this.deleteFiles.size()));
          for (String _iter569 : this.deleteFiles)
          {
            oprot.writeString(_iter569);
          }
          oprot.writeListEnd();
        }
        oprot.writeFieldEnd();
      }
    }
    if (this.deleteDirs != null) {
      if (isSetDeleteDirs()) {
        oprot.writeFieldBegin(DELETE_DIRS_FIELD_DESC);
        {
          oprot.writeListBegin(new TList(TType.STRING, this.deleteDirs.size()));
          for (String _iter570 : this.deleteDirs)
          {
            oprot.writeString(_iter570);
          }
          oprot.writeListEnd();
        }
        oprot.writeFieldEnd();
      }
    }
    // Ends the field sequence; read's STOP check depends on this marker.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("FileChangeManifest(");
    boolean first = true;

    if (isSetAppendFiles()) {
      sb.append("appendFiles:");
      if (this.appendFiles == null) {
        sb.append("null");
      } else {
        sb.append(this.appendFiles);
      }
      first = false;
    }
    if (isSetAppendDirs()) {
      if (!first) sb.append(", ");
      sb.append("appendDirs:");
      if (this.appendDirs == null) {
        sb.append("null");
      } else {
        sb.append(this.appendDirs);
      }
      first = false;
    }
    if (isSetDeleteFiles()) {
      if (!first) sb.append(", ");
      sb.append("deleteFiles:");
      if (this.deleteFiles == null) {
        sb.append("null");
      } else {
        sb.append(this.deleteFiles);
      }
      first = false;
    }
    if (isSetDeleteDirs()) {
      if (!first) sb.append(", ");
      sb.append("deleteDirs:");
      if (this.deleteDirs == null) {
        sb.append("null");
      } else {
        sb.append(this.deleteDirs);
      }
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  // All four fields are optional, so there is nothing to check and read and write never fail at
  // this step.
  public void validate() throws TException {
    // check for required fields
  }

  // Java serialization writes the Thrift compact encoding of this struct into the object stream
  // instead of the default field-by-field form.
  private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
    try {
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      // TException is not an IOException, so it is wrapped to fit the serialization method's
      // signature.
      throw new java.io.IOException(te);
    }
  }

  // Rebuilds the lists by decoding the compact encoding written by writeObject, and wraps any
  // TException as an IOException.
  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
    try {
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new java.io.IOException(te);
    }
  }

}
