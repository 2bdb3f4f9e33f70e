/*
 * Holds a response of seven optional fields and converts it to and from the Thrift wire format.
 * Four fields are maps from string keys to lists of PolicyStatement, two are strings and one is a
 * list of strings. A field counts as set exactly when its reference is non-null, and every method
 * here branches on that test: the deep-copy constructor, equals, compareTo, read, write and
 * toString. The _Fields enum and metaDataMap tie each field to its numeric id, 1 to 7; read
 * dispatches on that id and write emits it. Java serialization is routed through write and read
 * using the compact protocol.
 */
package com.aliyun.alsario.odps.metadata.catalog.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementing TBase lets generic Thrift code read, write, compare and inspect this struct field
 * by field through the _Fields enum. Serializable works through the custom writeObject and
 * readObject at the end of the class, not through default field serialization.
 */
public class ShowObjectGrantsV2Rsp implements org.apache.thrift.TBase<ShowObjectGrantsV2Rsp, ShowObjectGrantsV2Rsp._Fields>, java.io.Serializable, Cloneable {
  /**
   * Struct descriptor handed to writeStructBegin in write; read never checks the struct name it
   * gets back.
   */
  private static final org.apache.thrift.protocol.TStruct STRUCT_DESC = new org.apache.thrift.protocol.TStruct("ShowObjectGrantsV2Rsp");

  /**
   * Wire descriptors for the seven fields, each giving a name, a Thrift type and an id. The ids
   * here must match the _Fields constants and the case labels in read. If they drift apart, a
   * field written by one side is put into a different field, or skipped, on the other side.
   */
  private static final org.apache.thrift.protocol.TField CONDITIONED_ACL_FIELD_DESC = new org.apache.thrift.protocol.TField("conditionedAcl", org.apache.thrift.protocol.TType.MAP, (short)1);
  private static final org.apache.thrift.protocol.TField POLICY_PRIVS_FIELD_DESC = new org.apache.thrift.protocol.TField("policyPrivs", org.apache.thrift.protocol.TType.MAP, (short)2);
  private static final org.apache.thrift.protocol.TField SHARED_OBJ_ACL_FIELD_DESC = new org.apache.thrift.protocol.TField("sharedObjAcl", org.apache.thrift.protocol.TType.MAP, (short)3);
  private static final org.apache.thrift.protocol.TField PROJECT_OWNER_FIELD_DESC = new org.apache.thrift.protocol.TField("projectOwner", org.apache.thrift.protocol.TType.STRING, (short)4);
  private static final org.apache.thrift.protocol.TField ADMIN_FIELD_DESC = new org.apache.thrift.protocol.TField("admin", org.apache.thrift.protocol.TType.LIST, (short)5);
  private static final org.apache.thrift.protocol.TField OBJECT_CREATOR_FIELD_DESC = new org.apache.thrift.protocol.TField("objectCreator", org.apache.thrift.protocol.TType.STRING, (short)6);
  private static final org.apache.thrift.protocol.TField TAG_PRIVS_FIELD_DESC = new org.apache.thrift.protocol.TField("tagPrivs", org.apache.thrift.protocol.TType.MAP, (short)7);

  /**
   * The four map fields share one shape, String key to List<PolicyStatement>, and are read,
   * written and copied by identical code. All seven fields are public and may be assigned
   * directly; null means unset, so an empty map still counts as set and is written to the wire.
   */
  public Map<String,List<PolicyStatement>> conditionedAcl; // optional
  public Map<String,List<PolicyStatement>> policyPrivs; // optional
  public Map<String,List<PolicyStatement>> sharedObjAcl; // optional
  public String projectOwner; // optional
  /**
   * Ordered list of strings. Duplicates are kept, and order is preserved through read, write and
   * the deep copy.
   */
  public List<String> admin; // optional
  public String objectCreator; // optional
  public Map<String,List<PolicyStatement>> tagPrivs; // optional

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements org.apache.thrift.TFieldIdEnum {
    /**
     * Each constant pairs the wire id with the field name. findByThriftId uses the id and
     * findByName uses the name; metaDataMap is keyed by the constant itself.
     */
    CONDITIONED_ACL((short)1, "conditionedAcl"),
    POLICY_PRIVS((short)2, "policyPrivs"),
    SHARED_OBJ_ACL((short)3, "sharedObjAcl"),
    PROJECT_OWNER((short)4, "projectOwner"),
    ADMIN((short)5, "admin"),
    OBJECT_CREATOR((short)6, "objectCreator"),
    TAG_PRIVS((short)7, "tagPrivs");

    /**
     * Name-to-constant table for findByName, filled once in the static block below when the enum
     * class initializes. The names are distinct, so no entry overwrites another.
     */
    private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

    static {
      // EnumSet.allOf visits the constants in declaration order, which puts all seven names into
      // byName before any lookup can run.
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, or null if its not found.
     */
    public static _Fields findByThriftId(int fieldId) {
      // An id outside 1..7, for example 0 or 8, falls to default and yields null. read does not
      // call this method; it switches on the raw id itself, so a new field needs a case added in
      // both places.
      switch(fieldId) {
        case 1: // CONDITIONED_ACL
          return CONDITIONED_ACL;
        case 2: // POLICY_PRIVS
          return POLICY_PRIVS;
        case 3: // SHARED_OBJ_ACL
          return SHARED_OBJ_ACL;
        case 4: // PROJECT_OWNER
          return PROJECT_OWNER;
        case 5: // ADMIN
          return ADMIN;
        case 6: // OBJECT_CREATOR
          return OBJECT_CREATOR;
        case 7: // TAG_PRIVS
          return TAG_PRIVS;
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
      // Turns the null result into an exception. Example: id 9 throws IllegalArgumentException
      // with the message "Field 9 doesn't exist!".
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    /**
     * Find the _Fields constant that matches name, or null if its not found.
     */
    public static _Fields findByName(String name) {
      // Exact, case-sensitive match on the wire name. "tagPrivs" finds TAG_PRIVS, while
      // "TAG_PRIVS" or any unknown name returns null.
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
   * Per-field metadata: the wire name, the requirement level (OPTIONAL for all seven) and the
   * nested value type. It is built once in the static block and cannot be modified afterwards.
   */
  public static final Map<_Fields, org.apache.thrift.meta_data.FieldMetaData> metaDataMap;
  static {
    // An EnumMap keeps its entries in _Fields declaration order, so iterating metaDataMap visits
    // the fields by ascending id.
    Map<_Fields, org.apache.thrift.meta_data.FieldMetaData> tmpMap = new EnumMap<_Fields, org.apache.thrift.meta_data.FieldMetaData>(_Fields.class);
    // The nesting mirrors the Java type exactly: a MAP whose keys are STRING and whose values are
    // a LIST of STRUCT PolicyStatement. The three other map fields repeat this shape.
    tmpMap.put(_Fields.CONDITIONED_ACL, new org.apache.thrift.meta_data.FieldMetaData("conditionedAcl", org.apache.thrift.TFieldRequirementType.OPTIONAL,
        new org.apache.thrift.meta_data.MapMetaData(org.apache.thrift.protocol.TType.MAP,
            new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.STRING),
            new org.apache.thrift.meta_data.ListMetaData(org.apache.thrift.protocol.TType.LIST,
                new org.apache.thrift.meta_data.StructMetaData(org.apache.thrift.protocol.TType.STRUCT, PolicyStatement.class)))));
    tmpMap.put(_Fields.POLICY_PRIVS, new org.apache.thrift.meta_data.FieldMetaData("policyPrivs", org.apache.thrift.TFieldRequirementType.OPTIONAL,
        new org.apache.thrift.meta_data.MapMetaData(org.apache.thrift.protocol.TType.MAP,
            new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.STRING),
            new org.apache.thrift.meta_data.ListMetaData(org.apache.thrift.protocol.TType.LIST,
                new org.apache.thrift.meta_data.StructMetaData(org.apache.thrift.protocol.TType.STRUCT, PolicyStatement.class)))));
    tmpMap.put(_Fields.SHARED_OBJ_ACL, new org.apache.thrift.meta_data.FieldMetaData("sharedObjAcl", org.apache.thrift.TFieldRequirementType.OPTIONAL,
        new org.apache.thrift.meta_data.MapMetaData(org.apache.thrift.protocol.TType.MAP,
            new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.STRING),
            new org.apache.thrift.meta_data.ListMetaData(org.apache.thrift.protocol.TType.LIST,
                new org.apache.thrift.meta_data.StructMetaData(org.apache.thrift.protocol.TType.STRUCT, PolicyStatement.class)))));
    tmpMap.put(_Fields.PROJECT_OWNER, new org.apache.thrift.meta_data.FieldMetaData("projectOwner", org.apache.thrift.TFieldRequirementType.OPTIONAL,
        new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.STRING)));
    tmpMap.put(_Fields.ADMIN, new org.apache.thrift.meta_data.FieldMetaData("admin", org.apache.thrift.TFieldRequirementType.OPTIONAL,
        new org.apache.thrift.meta_data.ListMetaData(org.apache.thrift.protocol.TType.LIST,
            new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.STRING))));
    tmpMap.put(_Fields.OBJECT_CREATOR, new org.apache.thrift.meta_data.FieldMetaData("objectCreator", org.apache.thrift.TFieldRequirementType.OPTIONAL,
        new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.STRING)));
    tmpMap.put(_Fields.TAG_PRIVS, new org.apache.thrift.meta_data.FieldMetaData("tagPrivs", org.apache.thrift.TFieldRequirementType.OPTIONAL,
        new org.apache.thrift.meta_data.MapMetaData(org.apache.thrift.protocol.TType.MAP,
            new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.STRING),
            new org.apache.thrift.meta_data.ListMetaData(org.apache.thrift.protocol.TType.LIST,
                new org.apache.thrift.meta_data.StructMetaData(org.apache.thrift.protocol.TType.STRUCT, PolicyStatement.class)))));
    // Wrapped as unmodifiable before publication, so callers cannot add or remove field entries.
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    // Registers the map in Thrift's global registry under this class, where generic metadata
    // lookups can find it.
    org.apache.thrift.meta_data.FieldMetaData.addStructMetaDataMap(ShowObjectGrantsV2Rsp.class, metaDataMap);
  }

  /**
   * Leaves every field null, so a new instance has nothing set. Until a field is assigned, write
   * emits only the struct's stop marker.
   */
  public ShowObjectGrantsV2Rsp() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public ShowObjectGrantsV2Rsp(ShowObjectGrantsV2Rsp other) {
    // Each set field of other is copied; unset fields stay null here too. Maps and lists are
    // rebuilt so the copy shares no collection with other. Each PolicyStatement goes through its
    // own copy constructor. A null other, or a null list stored as a map value, raises
    // NullPointerException during the copy.
    if (other.isSetConditionedAcl()) {
      Map<String,List<PolicyStatement>> __this__conditionedAcl = new HashMap<String,List<PolicyStatement>>();
      for (Map.Entry<String, List<PolicyStatement>> other_element : other.conditionedAcl.entrySet()) {

        String other_element_key = other_element.getKey();
        List<PolicyStatement> other_element_value = other_element.getValue();

        // Keys are reused rather than copied, because String is immutable and sharing a key cannot
        // link the two objects' contents.
        String __this__conditionedAcl_copy_key = other_element_key;

        // A fresh ArrayList per key keeps list order. new PolicyStatement(element) makes a
        // separate element object, so changes to other's statements do not show up in this copy.
        List<PolicyStatement> __this__conditionedAcl_copy_value = new ArrayList<PolicyStatement>();
        for (PolicyStatement other_element_value_element : other_element_value) {
          __this__conditionedAcl_copy_value.add(new PolicyStatement(other_element_value_element));
        }

        __this__conditionedAcl.put(__this__conditionedAcl_copy_key, __this__conditionedAcl_copy_value);
      }
      this.conditionedAcl = __this__conditionedAcl;
    }
    if (other.isSetPolicyPrivs()) {
      Map<String,List<PolicyStatement>> __this__policyPrivs = new HashMap<String,List<PolicyStatement>>();
      for (Map.Entry<String, List<PolicyStatement>> other_element : other.policyPrivs.entrySet()) {

        String other_element_key = other_element.getKey();
        List<PolicyStatement> other_element_value = other_element.getValue();

        String __this__policyPrivs_copy_key = other_element_key;

        List<PolicyStatement> __this__policyPrivs_copy_value = new ArrayList<PolicyStatement>();
        for (PolicyStatement other_element_value_element : other_element_value) {
          __this__policyPrivs_copy_value.add(new PolicyStatement(other_element_value_element));
        }

        __this__policyPrivs.put(__this__policyPrivs_copy_key, __this__policyPrivs_copy_value);
      }
      this.policyPrivs = __this__policyPrivs;
    }
    if (other.isSetSharedObjAcl()) {
      Map<String,List<PolicyStatement>> __this__sharedObjAcl = new HashMap<String,List<PolicyStatement>>();
      for (Map.Entry<String, List<PolicyStatement>> other_element : other.sharedObjAcl.entrySet()) {

        String other_element_key = other_element.getKey();
        List<PolicyStatement> other_element_value = other_element.getValue();

        String __this__sharedObjAcl_copy_key = other_element_key;

        List<PolicyStatement> __this__sharedObjAcl_copy_value = new ArrayList<PolicyStatement>();
        for (PolicyStatement other_element_value_element : other_element_value) {
          __this__sharedObjAcl_copy_value.add(new PolicyStatement(other_element_value_element));
        }

        __this__sharedObjAcl.put(__this__sharedObjAcl_copy_key, __this__sharedObjAcl_copy_value);
      }
      this.sharedObjAcl = __this__sharedObjAcl;
    }
    // Strings are immutable, so assigning the reference is enough for a deep copy.
    if (other.isSetProjectOwner()) {
      this.projectOwner = other.projectOwner;
    }
    if (other.isSetAdmin()) {
      // Element by element into a new list. Null elements, if any, are carried over unchanged.
      List<String> __this__admin = new ArrayList<String>();
      for (String other_element : other.admin) {
        __this__admin.add(other_element);
      }
      this.admin = __this__admin;
    }
    if (other.isSetObjectCreator()) {
      this.objectCreator = other.objectCreator;
    }
    if (other.isSetTagPrivs()) {
      Map<String,List<PolicyStatement>> __this__tagPrivs = new HashMap<String,List<PolicyStatement>>();
      for (Map.Entry<String, List<PolicyStatement>> other_element : other.tagPrivs.entrySet()) {

        String other_element_key = other_element.getKey();
        List<PolicyStatement> other_element_value = other_element.getValue();

        String __this__tagPrivs_copy_key = other_element_key;

        List<PolicyStatement> __this__tagPrivs_copy_value = new ArrayList<PolicyStatement>();
        for (PolicyStatement other_element_value_element : other_element_value) {
          __this__tagPrivs_copy_value.add(new PolicyStatement(other_element_value_element));
        }

        __this__tagPrivs.put(__this__tagPrivs_copy_key, __this__tagPrivs_copy_value);
      }
      this.tagPrivs = __this__tagPrivs;
    }
  }

  /**
   * Same result as the copy constructor. This is the TBase entry point for copying without knowing
   * the concrete type.
   */
  public ShowObjectGrantsV2Rsp deepCopy() {
    return new ShowObjectGrantsV2Rsp(this);
  }

  @Override
  public void clear() {
    // Unsets every field by nulling it, which returns the object to the state of the no-argument
    // constructor.
    this.conditionedAcl = null;
    this.policyPrivs = null;
    this.sharedObjAcl = null;
    this.projectOwner = null;
    this.admin = null;
    this.objectCreator = null;
    this.tagPrivs = null;
  }

  public int getConditionedAclSize() {
    // Reports 0 both when the field is unset and when it is set to an empty map. Use
    // isSetConditionedAcl to tell these two cases apart.
    return (this.conditionedAcl == null) ? 0 : this.conditionedAcl.size();
  }

  /**
   * Creates the map on first use, which also marks the field set. A second put with the same key
   * replaces the earlier list instead of merging with it.
   */
  public void putToConditionedAcl(String key, List<PolicyStatement> val) {
    if (this.conditionedAcl == null) {
      this.conditionedAcl = new HashMap<String,List<PolicyStatement>>();
    }
    this.conditionedAcl.put(key, val);
  }

  /**
   * Returns the stored map itself, not a copy, so changes made through the result change this
   * object. It is null when unset.
   */
  public Map<String,List<PolicyStatement>> getConditionedAcl() {
    return this.conditionedAcl;
  }

  /**
   * Stores the caller's map reference as it is, so later changes by the caller show up here.
   * Passing null unsets the field. Returning this allows chained setters.
   */
  public ShowObjectGrantsV2Rsp setConditionedAcl(Map<String,List<PolicyStatement>> conditionedAcl) {
    this.conditionedAcl = conditionedAcl;
    return this;
  }

  public void unsetConditionedAcl() {
    this.conditionedAcl = null;
  }

  /** Returns true if field conditionedAcl is set (has been assigned a value) and false otherwise */
  public boolean isSetConditionedAcl() {
    return this.conditionedAcl != null;
  }

  /**
   * Only false has an effect: it nulls the field. true does nothing, because set-ness is defined
   * by a non-null value and this method has no value to supply.
   */
  public void setConditionedAclIsSet(boolean value) {
    if (!value) {
      this.conditionedAcl = null;
    }
  }

  /**
   * Same null-means-zero rule as getConditionedAclSize, applied to policyPrivs.
   */
  public int getPolicyPrivsSize() {
    return (this.policyPrivs == null) ? 0 : this.policyPrivs.size();
  }

  /**
   * Lazily creates the map on first put. An existing key's list is replaced, not appended to.
   */
  public void putToPolicyPrivs(String key, List<PolicyStatement> val) {
    if (this.policyPrivs == null) {
      this.policyPrivs = new HashMap<String,List<PolicyStatement>>();
    }
    this.policyPrivs.put(key, val);
  }

  public Map<String,List<PolicyStatement>> getPolicyPrivs() {
    return this.policyPrivs;
  }

  /**
   * Keeps the caller's reference; null unsets the field.
   */
  public ShowObjectGrantsV2Rsp setPolicyPrivs(Map<String,List<PolicyStatement>> policyPrivs) {
    this.policyPrivs = policyPrivs;
    return this;
  }

  public void unsetPolicyPrivs() {
    this.policyPrivs = null;
  }

  /** Returns true if field policyPrivs is set (has been assigned a value) and false otherwise */
  public boolean isSetPolicyPrivs() {
    return this.policyPrivs != null;
  }

  public void setPolicyPrivsIsSet(boolean value) {
    if (!value) {
      this.policyPrivs = null;
    }
  }

  /**
   * Unset and empty both count as 0 entries.
   */
  public int getSharedObjAclSize() {
    return (this.sharedObjAcl == null) ? 0 : this.sharedObjAcl.size();
  }

  /**
   * First call creates the map; a repeated key replaces the earlier list.
   */
  public void putToSharedObjAcl(String key, List<PolicyStatement> val) {
    if (this.sharedObjAcl == null) {
      this.sharedObjAcl = new HashMap<String,List<PolicyStatement>>();
    }
    this.sharedObjAcl.put(key, val);
  }

  public Map<String,List<PolicyStatement>> getSharedObjAcl() {
    return this.sharedObjAcl;
  }

  public ShowObjectGrantsV2Rsp setSharedObjAcl(Map<String,List<PolicyStatement>> sharedObjAcl) {
    this.sharedObjAcl = sharedObjAcl;
    return this;
  }

  public void unsetSharedObjAcl() {
    this.sharedObjAcl = null;
  }

  /** Returns true if field sharedObjAcl is set (has been assigned a value) and false otherwise */
  public boolean isSetSharedObjAcl() {
    return this.sharedObjAcl != null;
  }

  public void setSharedObjAclIsSet(boolean value) {
    if (!value) {
      this.sharedObjAcl = null;
    }
  }

  public String getProjectOwner() {
    return this.projectOwner;
  }

  /**
   * Stores the string reference; null unsets the field. Returns this so calls can be chained.
   */
  public ShowObjectGrantsV2Rsp setProjectOwner(String projectOwner) {
    this.projectOwner = projectOwner;
    return this;
  }

  public void unsetProjectOwner() {
    this.projectOwner = null;
  }

  /** Returns true if field projectOwner is set (has been assigned a value) and false otherwise */
  public boolean isSetProjectOwner() {
    return this.projectOwner != null;
  }

  public void setProjectOwnerIsSet(boolean value) {
    if (!value) {
      this.projectOwner = null;
    }
  }

  /**
   * 0 for both an unset list and an empty one.
   */
  public int getAdminSize() {
    return (this.admin == null) ? 0 : this.admin.size();
  }

  /**
   * Unlike getAdminSize, which returns 0, this returns null when the field is unset, so callers
   * must check for null before iterating.
   */
  public java.util.Iterator<String> getAdminIterator() {
    return (this.admin == null) ? null : this.admin.iterator();
  }

  /**
   * Creates the list on first add, which marks the field set. Appends at the end, keeping
   * insertion order and any duplicates.
   */
  public void addToAdmin(String elem) {
    if (this.admin == null) {
      this.admin = new ArrayList<String>();
    }
    this.admin.add(elem);
  }

  public List<String> getAdmin() {
    return this.admin;
  }

  /**
   * Keeps the caller's list reference, so later external adds show up here; null unsets the field.
   */
  public ShowObjectGrantsV2Rsp setAdmin(List<String> admin) {
    this.admin = admin;
    return this;
  }

  public void unsetAdmin() {
    this.admin = null;
  }

  /** Returns true if field admin is set (has been assigned a value) and false otherwise */
  public boolean isSetAdmin() {
    return this.admin != null;
  }

  public void setAdminIsSet(boolean value) {
    if (!value) {
      this.admin = null;
    }
  }

  public String getObjectCreator() {
    return this.objectCreator;
  }

  /**
   * Stores the reference; null unsets the field.
   */
  public ShowObjectGrantsV2Rsp setObjectCreator(String objectCreator) {
    this.objectCreator = objectCreator;
    return this;
  }

  public void unsetObjectCreator() {
    this.objectCreator = null;
  }

  /** Returns true if field objectCreator is set (has been assigned a value) and false otherwise */
  public boolean isSetObjectCreator() {
    return this.objectCreator != null;
  }

  public void setObjectCreatorIsSet(boolean value) {
    if (!value) {
      this.objectCreator = null;
    }
  }

  /**
   * Counts the tagPrivs map's entries, with unset and empty both giving 0.
   */
  public int getTagPrivsSize() {
    return (this.tagPrivs == null) ? 0 : this.tagPrivs.size();
  }

  /**
   * Same lazy creation and replace-on-same-key behaviour as the other put methods.
   */
  public void putToTagPrivs(String key, List<PolicyStatement> val) {
    if (this.tagPrivs == null) {
      this.tagPrivs = new HashMap<String,List<PolicyStatement>>();
    }
    this.tagPrivs.put(key, val);
  }

  public Map<String,List<PolicyStatement>> getTagPrivs() {
    return this.tagPrivs;
  }

  public ShowObjectGrantsV2Rsp setTagPrivs(Map<String,List<PolicyStatement>> tagPrivs) {
    this.tagPrivs = tagPrivs;
    return this;
  }

  public void unsetTagPrivs() {
    this.tagPrivs = null;
  }

  /** Returns true if field tagPrivs is set (has been assigned a value) and false otherwise */
  public boolean isSetTagPrivs() {
    return this.tagPrivs != null;
  }

  public void setTagPrivsIsSet(boolean value) {
    if (!value) {
      this.tagPrivs = null;
    }
  }

  /**
   * Generic setter used through the TBase interface. A null value unsets the chosen field; any
   * other value goes to that field's typed setter.
   */
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case CONDITIONED_ACL:
      if (value == null) {
        unsetConditionedAcl();
      } else {
        // The casts are unchecked. A value of the wrong class fails with ClassCastException here,
        // but for the generic Map and List casts only the outer collection class is checked. Wrong
        // element types surface later, for example in write.
        setConditionedAcl((Map<String,List<PolicyStatement>>)value);
      }
      break;

    case POLICY_PRIVS:
      if (value == null) {
        unsetPolicyPrivs();
      } else {
        setPolicyPrivs((Map<String,List<PolicyStatement>>)value);
      }
      break;

    case SHARED_OBJ_ACL:
      if (value == null) {
        unsetSharedObjAcl();
      } else {
        setSharedObjAcl((Map<String,List<PolicyStatement>>)value);
      }
      break;

    case PROJECT_OWNER:
      if (value == null) {
        unsetProjectOwner();
      } else {
        setProjectOwner((String)value);
      }
      break;

    case ADMIN:
      if (value == null) {
        unsetAdmin();
      } else {
        setAdmin((List<String>)value);
      }
      break;

    case OBJECT_CREATOR:
      if (value == null) {
        unsetObjectCreator();
      } else {
        setObjectCreator((String)value);
      }
      break;

    case TAG_PRIVS:
      if (value == null) {
        unsetTagPrivs();
      } else {
        setTagPrivs((Map<String,List<PolicyStatement>>)value);
      }
      break;

    }
  }

  /**
   * Generic getter that returns the field's current reference, or null when the field is unset.
   */
  public Object getFieldValue(_Fields field) {
    switch (field) {
    case CONDITIONED_ACL:
      return getConditionedAcl();

    case POLICY_PRIVS:
      return getPolicyPrivs();

    case SHARED_OBJ_ACL:
      return getSharedObjAcl();

    case PROJECT_OWNER:
      return getProjectOwner();

    case ADMIN:
      return getAdmin();

    case OBJECT_CREATOR:
      return getObjectCreator();

    case TAG_PRIVS:
      return getTagPrivs();

    }
    // Reached only if the switch matches no case. Every one of the seven constants returns above,
    // and a null field throws NullPointerException at the switch before getting here.
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // Unlike getFieldValue, a null field is rejected explicitly with IllegalArgumentException
    // before the switch.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case CONDITIONED_ACL:
      return isSetConditionedAcl();
    case POLICY_PRIVS:
      return isSetPolicyPrivs();
    case SHARED_OBJ_ACL:
      return isSetSharedObjAcl();
    case PROJECT_OWNER:
      return isSetProjectOwner();
    case ADMIN:
      return isSetAdmin();
    case OBJECT_CREATOR:
      return isSetObjectCreator();
    case TAG_PRIVS:
      return isSetTagPrivs();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    // Anything that is not a ShowObjectGrantsV2Rsp, including null, is unequal. Otherwise the
    // check goes to the typed overload below.
    if (that == null)
      return false;
    if (that instanceof ShowObjectGrantsV2Rsp)
      return this.equals((ShowObjectGrantsV2Rsp)that);
    return false;
  }

  /**
   * Compares field by field in id order and returns false at the first difference. A field unset
   * on both sides counts as equal. Set on one side and unset on the other is a difference, even if
   * the set value is empty.
   */
  public boolean equals(ShowObjectGrantsV2Rsp that) {
    if (that == null)
      return false;

    boolean this_present_conditionedAcl = true && this.isSetConditionedAcl();
    boolean that_present_conditionedAcl = true && that.isSetConditionedAcl();
    // Example: if this has admin unset and that has admin set to an empty list, the two present
    // flags differ, and the inner test returns false.
    if (this_present_conditionedAcl || that_present_conditionedAcl) {
      if (!(this_present_conditionedAcl && that_present_conditionedAcl))
        return false;
      // Map.equals compares the key sets and then each list with List.equals. That in turn
      // compares the lists position by position using PolicyStatement.equals, so the order of
      // statements within a list matters.
      if (!this.conditionedAcl.equals(that.conditionedAcl))
        return false;
    }

    boolean this_present_policyPrivs = true && this.isSetPolicyPrivs();
    boolean that_present_policyPrivs = true && that.isSetPolicyPrivs();
    if (this_present_policyPrivs || that_present_policyPrivs) {
      if (!(this_present_policyPrivs && that_present_policyPrivs))
        return false;
      if (!this.policyPrivs.equals(that.policyPrivs))
        return false;
    }

    boolean this_present_sharedObjAcl = true && this.isSetSharedObjAcl();
    boolean that_present_sharedObjAcl = true && that.isSetSharedObjAcl();
    if (this_present_sharedObjAcl || that_present_sharedObjAcl) {
      if (!(this_present_sharedObjAcl && that_present_sharedObjAcl))
        return false;
      if (!this.sharedObjAcl.equals(that.sharedObjAcl))
        return false;
    }

    boolean this_present_projectOwner = true && this.isSetProjectOwner();
    boolean that_present_projectOwner = true && that.isSetProjectOwner();
    if (this_present_projectOwner || that_present_projectOwner) {
      if (!(this_present_projectOwner && that_present_projectOwner))
        return false;
      if (!this.projectOwner.equals(that.projectOwner))
        return false;
    }

    boolean this_present_admin = true && this.isSetAdmin();
    boolean that_present_admin = true && that.isSetAdmin();
    if (this_present_admin || that_present_admin) {
      if (!(this_present_admin && that_present_admin))
        return false;
      if (!this.admin.equals(that.admin))
        return false;
    }

    boolean this_present_objectCreator = true && this.isSetObjectCreator();
    boolean that_present_objectCreator = true && that.isSetObjectCreator();
    if (this_present_objectCreator || that_present_objectCreator) {
      if (!(this_present_objectCreator && that_present_objectCreator))
        return false;
      if (!this.objectCreator.equals(that.objectCreator))
        return false;
    }

    boolean this_present_tagPrivs = true && this.isSetTagPrivs();
    boolean that_present_tagPrivs = true && that.isSetTagPrivs();
    if (this_present_tagPrivs || that_present_tagPrivs) {
      if (!(this_present_tagPrivs && that_present_tagPrivs))
        return false;
      if (!this.tagPrivs.equals(that.tagPrivs))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  /**
   * Orders first by whether each field is set, then by its value, moving through the fields in id
   * order. The first difference found decides the result. A null other throws NullPointerException
   * at getClass.
   */
  public int compareTo(ShowObjectGrantsV2Rsp other) {
    // An object of a different runtime class is ordered by comparing the class names as strings.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    ShowObjectGrantsV2Rsp typedOther = (ShowObjectGrantsV2Rsp)other;

    // Boolean.compareTo puts false before true, so an unset field sorts before a set one. Example:
    // this has conditionedAcl unset and other has it set, giving false.compareTo(true) = -1, so
    // this sorts first.
    lastComparison = Boolean.valueOf(isSetConditionedAcl()).compareTo(typedOther.isSetConditionedAcl());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetConditionedAcl()) {
      // Reached only when both sides are set, because unequal set-ness already returned above.
      // TBaseHelper.compareTo then compares the two values.
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.conditionedAcl, typedOther.conditionedAcl);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetPolicyPrivs()).compareTo(typedOther.isSetPolicyPrivs());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetPolicyPrivs()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.policyPrivs, typedOther.policyPrivs);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetSharedObjAcl()).compareTo(typedOther.isSetSharedObjAcl());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetSharedObjAcl()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.sharedObjAcl, typedOther.sharedObjAcl);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetProjectOwner()).compareTo(typedOther.isSetProjectOwner());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetProjectOwner()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.projectOwner, typedOther.projectOwner);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetAdmin()).compareTo(typedOther.isSetAdmin());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetAdmin()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.admin, typedOther.admin);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetObjectCreator()).compareTo(typedOther.isSetObjectCreator());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetObjectCreator()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.objectCreator, typedOther.objectCreator);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetTagPrivs()).compareTo(typedOther.isSetTagPrivs());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetTagPrivs()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.tagPrivs, typedOther.tagPrivs);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    // All seven fields matched in both set-ness and value.
    return 0;
  }

  /**
   * The TBase hook that generic code uses to map a wire id to a field. Unknown ids give null.
   */
  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  /**
   * Reads fields until the STOP marker, in any order the sender chose. Fields that are absent stay
   * as they were before the call, so reading into a used object can mix old and new values. Call
   * clear first for a fresh result.
   */
  public void read(org.apache.thrift.protocol.TProtocol iprot) throws org.apache.thrift.TException {
    org.apache.thrift.protocol.TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      // A STOP field type ends the struct; write emits this marker through writeFieldStop.
      if (field.type == org.apache.thrift.protocol.TType.STOP) { 
        break;
      }
      // Dispatches on the raw field id. Each case accepts the value only if the wire type matches
      // the declared type.
      switch (field.id) {
        case 1: // CONDITIONED_ACL
          if (field.type == org.apache.thrift.protocol.TType.MAP) {
            {
              // The map header gives the entry count, which bounds the loop below. The field is
              // replaced with a new map, not merged with one already present.
              org.apache.thrift.protocol.TMap _map254 = iprot.readMapBegin();
              // Capacity is twice the count, so the map does not resize while filling. Example: 3
              // entries give capacity 6, which HashMap rounds to 8; with the default 0.75 load
              // factor the threshold is 6, so all 3 entries fit.
              this.conditionedAcl = new HashMap<String,List<PolicyStatement>>(2*_map254.size);
              for (int _i255 = 0; _i255 < _map254.size; ++_i255)
              {
                String _key256; // required
                List<PolicyStatement> _val257; // required
                // Each entry is read as the key string first and then the value list, the same
                // order write uses.
                _key256 = iprot.readString();
                {
                  // The list header's size both presizes the ArrayList and bounds the element
                  // loop.
                  org.apache.thrift.protocol.TList _list258 = iprot.readListBegin();
                  _val257 = new ArrayList<PolicyStatement>(_list258.size);
                  for (int _i259 = 0; _i259 < _list258.size; ++_i259)
                  {
                    PolicyStatement _elem260; // optional
                    _elem260 = new PolicyStatement();
                    // Each element decodes itself from the same protocol stream, leaving the
                    // stream positioned at the next element.
                    _elem260.read(iprot);
                    _val257.add(_elem260);
                  }
                  iprot.readListEnd();
                }
                // A key repeated within one map replaces the earlier list, so only the last
                // occurrence survives.
                this.conditionedAcl.put(_key256, _val257);
              }
              iprot.readMapEnd();
            }
          } else { 
            // Field id 1 arrived with a type other than MAP. Its value is skipped so the stream
            // stays aligned, and conditionedAcl keeps whatever value it had.
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // POLICY_PRIVS
          if (field.type == org.apache.thrift.protocol.TType.MAP) {
            {
              org.apache.thrift.protocol.TMap _map261 = iprot.readMapBegin();
              // Same decoding as field 1: count-sized map, key then list of PolicyStatement per
              // entry.
              this.policyPrivs = new HashMap<String,List<PolicyStatement>>(2*_map261.size);
              for (int _i262 = 0; _i262 < _map261.size; ++_i262)
              {
                String _key263; // required
                List<PolicyStatement> _val264; // required
                _key263 = iprot.readString();
                {
                  org.apache.thrift.protocol.TList _list265 = iprot.readListBegin();
                  _val264 = new ArrayList<PolicyStatement>(_list265.size);
                  for (int _i266 = 0; _i266 < _list265.size; ++_i266)
                  {
                    PolicyStatement _elem267; // optional
                    _elem267 = new PolicyStatement();
                    _elem267.read(iprot);
                    _val264.add(_elem267);
                  }
                  iprot.readListEnd();
                }
                this.policyPrivs.put(_key263, _val264);
              }
              iprot.readMapEnd();
            }
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // SHARED_OBJ_ACL
          if (field.type == org.apache.thrift.protocol.TType.MAP) {
            {
              org.apache.thrift.protocol.TMap _map268 = iprot.readMapBegin();
              // Same key-then-list decoding as the other map fields, stored into sharedObjAcl.
              this.sharedObjAcl = new HashMap<String,List<PolicyStatement>>(2*_map268.size);
              for (int _i269 = 0; _i269 < _map268.size; ++_i269)
              {
                String _key270; // required
                List<PolicyStatement> _val271; // required
                _key270 = iprot.readString();
                {
                  org.apache.thrift.protocol.TList _list272 = iprot.readListBegin();
                  _val271 = new ArrayList<PolicyStatement>(_list272.size);
                  for (int _i273 = 0; _i273 < _list272.size; ++_i273)
                  {
                    PolicyStatement _elem274; // optional
                    _elem274 = new PolicyStatement();
                    _elem274.read(iprot);
                    _val271.add(_elem274);
                  }
                  iprot.readListEnd();
                }
                this.sharedObjAcl.put(_key270, _val271);
              }
              iprot.readMapEnd();
            }
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // PROJECT_OWNER
          if (field.type == org.apache.thrift.protocol.TType.STRING) {
            // If the same id appears twice in one struct, the later value overwrites the earlier
            // one.
            this.projectOwner = iprot.readString();
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5: // ADMIN
          if (field.type == org.apache.thrift.protocol.TType.LIST) {
            {
              org.apache.thrift.protocol.TList _list275 = iprot.readListBegin();
              // Presized from the wire count. Elements are appended in wire order, which preserves
              // the sender's ordering.
              this.admin = new ArrayList<String>(_list275.size);
              for (int _i276 = 0; _i276 < _list275.size; ++_i276)
              {
                String _elem277; // optional
                _elem277 = iprot.readString();
                this.admin.add(_elem277);
              }
              iprot.readListEnd();
            }
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 6: // OBJECT_CREATOR
          if (field.type == org.apache.thrift.protocol.TType.STRING) {
            this.objectCreator = iprot.readString();
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 7: // TAG_PRIVS
          if (field.type == org.apache.thrift.protocol.TType.MAP) {
            {
              org.apache.thrift.protocol.TMap _map278 = iprot.readMapBegin();
              // Same map decoding as field 1, stored into tagPrivs.
              this.tagPrivs = new HashMap<String,List<PolicyStatement>>(2*_map278.size);
              for (int _i279 = 0; _i279 < _map278.size; ++_i279)
              {
                String _key280; // required
                List<PolicyStatement> _val281; // required
                _key280 = iprot.readString();
                {
                  org.apache.thrift.protocol.TList _list282 = iprot.readListBegin();
                  _val281 = new ArrayList<PolicyStatement>(_list282.size);
                  for (int _i283 = 0; _i283 < _list282.size; ++_i283)
                  {
                    PolicyStatement _elem284; // optional
                    _elem284 = new PolicyStatement();
                    _elem284.read(iprot);
                    _val281.add(_elem284);
                  }
                  iprot.readListEnd();
                }
                this.tagPrivs.put(_key280, _val281);
              }
              iprot.readMapEnd();
            }
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          // Ids this struct does not know are skipped over without error, so a struct that has
          // extra fields can still be read.
          org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();

    // Runs after the whole struct is consumed. Any failure from validate propagates out of read.
    validate();
  }

  /**
   * Emits only the set fields, in ascending id order, followed by a stop marker. Every list stored
   * as a map value must be non-null, because its size is taken for the list header.
   */
  public void write(org.apache.thrift.protocol.TProtocol oprot) throws org.apache.thrift.TException {
    // Checks run before any bytes are written, so a failure leaves nothing partial on the output.
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    // Unset fields are omitted from the output entirely, not written as empty values. The
    // receiver's read therefore leaves them untouched.
    if (this.conditionedAcl != null) {
      if (isSetConditionedAcl()) {
        oprot.writeFieldBegin(CONDITIONED_ACL_FIELD_DESC);
        {
          // The size in the map header must equal the number of entries that follow. Modifying the
          // map from another thread while it is being written would break that match.
          oprot.writeMapBegin(new org.apache.thrift.protocol.TMap(org.apache.thrift.protocol.TType.STRING, org.apache.thrift.protocol.TType.LIST, this.conditionedAcl.size()));
          for (Map.Entry<String, List<PolicyStatement>> _iter285 : this.conditionedAcl.entrySet())
          {
            oprot.writeString(_iter285.getKey());
            {
              // The list header carries the element type STRUCT and the count, and each
              // PolicyStatement then writes itself.
              oprot.writeListBegin(new org.apache.thrift.protocol.TList(org.apache.thrift.protocol.TType.STRUCT, _iter285.getValue().size()));
              for (PolicyStatement _iter286 : _iter285.getValue())
              {
                _iter286.write(oprot);
              }
              oprot.writeListEnd();
            }
          }
          oprot.writeMapEnd();
        }
        oprot.writeFieldEnd();
      }
    }
    if (this.policyPrivs != null) {
      if (isSetPolicyPrivs()) {
        oprot.writeFieldBegin(POLICY_PRIVS_FIELD_DESC);
        {
          oprot.writeMapBegin(new org.apache.thrift.protocol.TMap(org.apache.thrift.protocol.TType.STRING, org.apache.thrift.protocol.TType.LIST, this.policyPrivs.size()));
          for (Map.Entry<String, List<PolicyStatement>> _iter287 : this.policyPrivs.entrySet())
          {
            oprot.writeString(_iter287.getKey());
            {
              oprot.writeListBegin(new org.apache.thrift.protocol.TList(org.apache.thrift.protocol.TType.STRUCT, _iter287.getValue().size()));
              for (PolicyStatement _iter288 : _iter287.getValue())
              {
                _iter288.write(oprot);
              }
              oprot.writeListEnd();
            }
          }
          oprot.writeMapEnd();
        }
        oprot.writeFieldEnd();
      }
    }
    if (this.sharedObjAcl != null) {
      if (isSetSharedObjAcl()) {
        oprot.writeFieldBegin(SHARED_OBJ_ACL_FIELD_DESC);
        {
          oprot.writeMapBegin(new org.apache.thrift.protocol.TMap(org.apache.thrift.protocol.TType.STRING, org.apache.thrift.protocol.TType.LIST, this.sharedObjAcl.size()));
          for (Map.Entry<String, List<PolicyStatement>> _iter289 : this.sharedObjAcl.entrySet())
          {
            oprot.writeString(_iter289.getKey());
            {
              oprot.writeListBegin(new org.apache.thrift.protocol.TList(org.apache.thrift.protocol.TType.STRUCT, _iter289.getValue().size()));
              for (PolicyStatement _iter290 : _iter289.getValue())
              {
                _iter290.write(oprot);
              }
              oprot.writeListEnd();
            }
          }
          oprot.writeMapEnd();
        }
        oprot.writeFieldEnd();
      }
    }
    if (this.projectOwner != null) {
      if (isSetProjectOwner()) {
        oprot.writeFieldBegin(PROJECT_OWNER_FIELD_DESC);
        oprot.writeString(this.projectOwner);
        oprot.writeFieldEnd();
      }
    }
    if (this.admin != null) {
      if (isSetAdmin()) {
        oprot.writeFieldBegin(ADMIN_FIELD_DESC);
        {
          // The list header declares STRING elements and the count, followed by each string in
          // list order.
          oprot.writeListBegin(new org.apache.thrift.protocol.TList(org.apache.thrift.protocol.TType.STRING, this.admin.size()));
          for (String _iter291 : this.admin)
          {
            oprot.writeString(_iter291);
          }
          oprot.writeListEnd();
        }
        oprot.writeFieldEnd();
      }
    }
    if (this.objectCreator != null) {
      if (isSetObjectCreator()) {
        oprot.writeFieldBegin(OBJECT_CREATOR_FIELD_DESC);
        oprot.writeString(this.objectCreator);
        oprot.writeFieldEnd();
      }
    }
    if (this.tagPrivs != null) {
      if (isSetTagPrivs()) {
        oprot.writeFieldBegin(TAG_PRIVS_FIELD_DESC);
        {
          oprot.writeMapBegin(new org.apache.thrift.protocol.TMap(org.apache.thrift.protocol.TType.STRING, org.apache.thrift.protocol.TType.LIST, this.tagPrivs.size()));
          for (Map.Entry<String, List<PolicyStatement>> _iter292 : this.tagPrivs.entrySet())
          {
            oprot.writeString(_iter292.getKey());
            {
              oprot.writeListBegin(new org.apache.thrift.protocol.TList(org.apache.thrift.protocol.TType.STRUCT, _iter292.getValue().size()));
              for (PolicyStatement _iter293 : _iter292.getValue())
              {
                _iter293.write(oprot);
              }
              oprot.writeListEnd();
            }
          }
          oprot.writeMapEnd();
        }
        oprot.writeFieldEnd();
      }
    }
    // Ends the struct; read stops its field loop when it meets this marker.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    // Lists only set fields, separated by ", ". Example: with only projectOwner "p" and admin
    // ["a", "b"] set, the result is ShowObjectGrantsV2Rsp(projectOwner:p, admin:[a, b]).
    StringBuilder sb = new StringBuilder("ShowObjectGrantsV2Rsp(");
    // Tracks whether a separator is needed. It flips after the first set field is appended, so no
    // comma comes before the first field.
    boolean first = true;

    if (isSetConditionedAcl()) {
      sb.append("conditionedAcl:");
      if (this.conditionedAcl == null) {
        sb.append("null");
      } else {
        sb.append(this.conditionedAcl);
      }
      first = false;
    }
    if (isSetPolicyPrivs()) {
      if (!first) sb.append(", ");
      sb.append("policyPrivs:");
      if (this.policyPrivs == null) {
        sb.append("null");
      } else {
        sb.append(this.policyPrivs);
      }
      first = false;
    }
    if (isSetSharedObjAcl()) {
      if (!first) sb.append(", ");
      sb.append("sharedObjAcl:");
      if (this.sharedObjAcl == null) {
        sb.append("null");
      } else {
        sb.append(this.sharedObjAcl);
      }
      first = false;
    }
    if (isSetProjectOwner()) {
      if (!first) sb.append(", ");
      sb.append("projectOwner:");
      if (this.projectOwner == null) {
        sb.append("null");
      } else {
        sb.append(this.projectOwner);
      }
      first = false;
    }
    if (isSetAdmin()) {
      if (!first) sb.append(", ");
      sb.append("admin:");
      if (this.admin == null) {
        sb.append("null");
      } else {
        sb.append(this.admin);
      }
      first = false;
    }
    if (isSetObjectCreator()) {
      if (!first) sb.append(", ");
      sb.append("objectCreator:");
      if (this.objectCreator == null) {
        sb.append("null");
      } else {
        sb.append(this.objectCreator);
      }
      first = false;
    }
    if (isSetTagPrivs()) {
      if (!first) sb.append(", ");
      sb.append("tagPrivs:");
      if (this.tagPrivs == null) {
        sb.append("null");
      } else {
        sb.append(this.tagPrivs);
      }
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * No checks: every field is OPTIONAL, so any combination of set and unset fields passes. read
   * and write both call this method.
   */
  public void validate() throws org.apache.thrift.TException {
  }

  /**
   * Replaces default Java serialization. The object stream holds only the compact-protocol
   * encoding produced by write. A TException is wrapped in an IOException, as the serialization
   * API requires.
   */
  private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
    try {
      write(new org.apache.thrift.protocol.TCompactProtocol(new org.apache.thrift.transport.TIOStreamTransport(out)));
    } catch (org.apache.thrift.TException te) {
      throw new java.io.IOException(te);
    }
  }

  /**
   * Rebuilds the fields by decoding the compact-protocol bytes that writeObject produced. The two
   * methods must use the same protocol, or the bytes will not decode.
   */
  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
    try {
      read(new org.apache.thrift.protocol.TCompactProtocol(new org.apache.thrift.transport.TIOStreamTransport(in)));
    } catch (org.apache.thrift.TException te) {
      throw new java.io.IOException(te);
    }
  }

}
