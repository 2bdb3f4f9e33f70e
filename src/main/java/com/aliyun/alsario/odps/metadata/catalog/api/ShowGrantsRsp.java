/*
 * Holds the result of a grants query as a struct with nine numbered fields: two ownership flags, a
 * user name, four string lists, a nested map of string lists, and a map from strings to lists of
 * PolicyStatement. read fills the fields from any TProtocol, and write emits them in id order;
 * both call validate. writeObject and readObject route Java serialization through that same read
 * and write using TCompactProtocol. The two booleans record whether they were assigned in a shared
 * BitSet, while every other field counts as set exactly when it is non-null. equals, compareTo,
 * toString and write all consult that set state, and no method synchronizes, so sharing an
 * instance across threads needs outside locking.
 */
package com.aliyun.alsario.odps.metadata.catalog.api;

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
import org.apache.thrift.meta_data.MapMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.transport.TIOStreamTransport;

/**
 * Implements TBase, so Thrift services and TBaseHelper can read, write, compare and inspect it
 * through the _Fields enum; Serializable is honored through the private writeObject and readObject
 * pair rather than default field serialization.
 */
public class ShowGrantsRsp implements TBase<ShowGrantsRsp, ShowGrantsRsp._Fields>, Serializable, Cloneable {
  /**
   * Name passed to writeStructBegin at the start of write.
   */
  private static final TStruct STRUCT_DESC = new TStruct("ShowGrantsRsp");

  /**
   * Each descriptor pairs a field name with its wire type byte and field id; 2, 11, 15 and 13 are
   * the TType codes for BOOL, STRING, LIST and MAP. read checks incoming types against those same
   * constants, so the byte here and the matching case in read must change together.
   */
  private static final TField IS_PROJECT_OWNER_FIELD_DESC = new TField("isProjectOwner", (byte)2, (short)1);
  private static final TField USER_NAME_FIELD_DESC = new TField("userName", (byte)11, (short)2);
  private static final TField SUPPER_PRIVS_FIELD_DESC = new TField("supperPrivs", (byte)15, (short)3);
  private static final TField ROLES_FIELD_DESC = new TField("roles", (byte)15, (short)4);
  private static final TField ACL_PRIVS_FIELD_DESC = new TField("aclPrivs", (byte)13, (short)5);
  private static final TField POLICY_PRIVS_FIELD_DESC = new TField("policyPrivs", (byte)13, (short)6);
  private static final TField OWNED_TABLE_FIELD_DESC = new TField("ownedTable", (byte)15, (short)7);
  private static final TField GROUPS_FIELD_DESC = new TField("groups", (byte)15, (short)8);
  private static final TField IS_TENANT_OWNER_FIELD_DESC = new TField("isTenantOwner", (byte)2, (short)9);

  /**
   * A primitive flag cannot be null, so whether it was assigned is tracked in __isset_bit_vector
   * instead; isProjectOwner is still written and compared by equals even when its bit is clear.
   */
  public boolean isProjectOwner;
  public String userName;
  /**
   * List, map and string fields count as set exactly when non-null; an empty list is set and goes
   * out as a zero-length list, which reads back as an empty list rather than null.
   */
  public List<String> supperPrivs;
  public List<String> roles;
  /**
   * An outer string key maps to an inner map from string to a list of strings; read, write, the
   * copy constructor and the metadata all walk this three-level shape, so changing it means
   * changing each of them.
   */
  public Map<String, Map<String,List<String>>> aclPrivs;
  /**
   * Each list element is a PolicyStatement struct, read and written through its own read and write
   * methods.
   */
  public Map<String, List<PolicyStatement>> policyPrivs;
  public List<String> ownedTable;
  public List<String> groups;
  /**
   * Unlike isProjectOwner, this flag is written only when its bit is set, so an unassigned false
   * is left off the wire.
   */
  public boolean isTenantOwner;

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    /**
     * Ids here must match the TField descriptors and the cases in read and findByThriftId, and the
     * names must match the descriptor names for findByName to work.
     */
    IS_PROJECT_OWNER((short)1, "isProjectOwner"),
    USER_NAME((short)2, "userName"),
    SUPPER_PRIVS((short)3, "supperPrivs"),
    ROLES((short)4, "roles"),
    ACL_PRIVS((short)5, "aclPrivs"),
    POLICY_PRIVS((short)6, "policyPrivs"),
    OWNED_TABLE((short)7, "ownedTable"),
    GROUPS((short)8, "groups"),
    IS_TENANT_OWNER((short)9, "isTenantOwner");

    /**
     * Filled once by the static block below from every constant, so findByName covers all nine
     * names; it is only read afterwards.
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
      // Maps a wire field id to its constant; read switches on raw ids itself, while fieldForId
      // and findByThriftIdOrThrow come through here. Ids outside 1 to 9 give null, so 10 returns
      // null.
      switch(fieldId) {
        case 1: // IS_PROJECT_OWNER
          return IS_PROJECT_OWNER;
        case 2: // USER_NAME
          return USER_NAME;
        case 3: // SUPPER_PRIVS
          return SUPPER_PRIVS;
        case 4: // ROLES
          return ROLES;
        case 5: // ACL_PRIVS
          return ACL_PRIVS;
        case 6: // POLICY_PRIVS
          return POLICY_PRIVS;
        case 7: // OWNED_TABLE
          return OWNED_TABLE;
        case 8: // GROUPS
          return GROUPS;
        case 9: // IS_TENANT_OWNER
          return IS_TENANT_OWNER;
        default:
          return null;
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, throwing an exception
     * if it is not found.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      // Wraps findByThriftId for callers that treat an unknown id as an error; for example id 0
      // throws IllegalArgumentException with the message "Field 0 doesn't exist!".
      _Fields fields = findByThriftId(fieldId);
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    /**
     * Find the _Fields constant that matches name, or null if its not found.
     */
    public static _Fields findByName(String name) {
      // Exact, case-sensitive match on the Thrift name such as "aclPrivs", not on the constant
      // name ACL_PRIVS; unknown names give null.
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
  private static final int __ISPROJECTOWNER_ISSET_ID = 0;
  /**
   * Bit positions in __isset_bit_vector: 0 for isProjectOwner and 1 for isTenantOwner; only these
   * two primitive fields need bits.
   */
  private static final int __ISTENANTOWNER_ISSET_ID = 1;
  /**
   * Copied as a whole by the copy constructor; its initial size is only a hint, since a BitSet
   * grows on demand.
   */
  private BitSet __isset_bit_vector = new BitSet(2);

  /**
   * Per-field requirement and type description for Thrift tooling; only isProjectOwner is DEFAULT
   * and every other field is OPTIONAL, which matches write emitting isProjectOwner
   * unconditionally.
   */
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    // EnumMap keeps entries in _Fields declaration order, which is id order 1 to 9.
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.IS_PROJECT_OWNER, new FieldMetaData("isProjectOwner", TFieldRequirementType.DEFAULT, 
        new FieldValueMetaData(TType.BOOL)));
    tmpMap.put(_Fields.USER_NAME, new FieldMetaData("userName", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.STRING)));
    tmpMap.put(_Fields.SUPPER_PRIVS, new FieldMetaData("supperPrivs", TFieldRequirementType.OPTIONAL, 
        new ListMetaData(TType.LIST, 
            new FieldValueMetaData(TType.STRING))));
    tmpMap.put(_Fields.ROLES, new FieldMetaData("roles", TFieldRequirementType.OPTIONAL, 
        new ListMetaData(TType.LIST, 
            new FieldValueMetaData(TType.STRING))));
    // Mirrors the Java type level by level: string keys whose values are maps from string keys to
    // string lists.
    tmpMap.put(_Fields.ACL_PRIVS, new FieldMetaData("aclPrivs", TFieldRequirementType.OPTIONAL, 
        new MapMetaData(TType.MAP, 
            new FieldValueMetaData(TType.STRING), 
            new MapMetaData(TType.MAP, 
                new FieldValueMetaData(TType.STRING), 
                new ListMetaData(TType.LIST, 
                    new FieldValueMetaData(TType.STRING))))));
    tmpMap.put(_Fields.POLICY_PRIVS, new FieldMetaData("policyPrivs", TFieldRequirementType.OPTIONAL, 
        new MapMetaData(TType.MAP, 
            new FieldValueMetaData(TType.STRING), 
            new ListMetaData(TType.LIST, 
                new StructMetaData(TType.STRUCT, PolicyStatement.class)))));
    tmpMap.put(_Fields.OWNED_TABLE, new FieldMetaData("ownedTable", TFieldRequirementType.OPTIONAL, 
        new ListMetaData(TType.LIST, 
            new FieldValueMetaData(TType.STRING))));
    tmpMap.put(_Fields.GROUPS, new FieldMetaData("groups", TFieldRequirementType.OPTIONAL, 
        new ListMetaData(TType.LIST, 
            new FieldValueMetaData(TType.STRING))));
    tmpMap.put(_Fields.IS_TENANT_OWNER, new FieldMetaData("isTenantOwner", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.BOOL)));
    // Wrapped read-only and registered under this class when the class initializes, so
    // FieldMetaData.getStructMetaDataMap(ShowGrantsRsp.class) returns it.
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(ShowGrantsRsp.class, metaDataMap);
  }

  /**
   * Leaves every field unset: both booleans false with clear bits, every reference null.
   */
  public ShowGrantsRsp() {
  }

  /**
   * Only isProjectOwner, the single DEFAULT field, gets a constructor argument; its bit is set so
   * isSet and compareTo see it as assigned.
   */
  public ShowGrantsRsp(
    boolean isProjectOwner)
  {
    this();
    this.isProjectOwner = isProjectOwner;
    setIsProjectOwnerIsSet(true);
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public ShowGrantsRsp(ShowGrantsRsp other) {
    // Clearing and then OR-ing copies both isset bits exactly, so a flag unset in other stays
    // unset here.
    __isset_bit_vector.clear();
    __isset_bit_vector.or(other.__isset_bit_vector);
    // The primitive value is copied even when unset, keeping value and bit in step with other.
    this.isProjectOwner = other.isProjectOwner;
    if (other.isSetUserName()) {
      // Strings are immutable, so sharing the reference is enough; the same holds for the string
      // elements copied below.
      this.userName = other.userName;
    }
    if (other.isSetSupperPrivs()) {
      // A new ArrayList is built so later changes to either instance's list do not reach the
      // other.
      List<String> __this__supperPrivs = new ArrayList<String>();
      for (String other_element : other.supperPrivs) {
        __this__supperPrivs.add(other_element);
      }
      this.supperPrivs = __this__supperPrivs;
    }
    if (other.isSetRoles()) {
      List<String> __this__roles = new ArrayList<String>();
      for (String other_element : other.roles) {
        __this__roles.add(other_element);
      }
      this.roles = __this__roles;
    }
    if (other.isSetAclPrivs()) {
      // Each level of the nested map gets a new HashMap or ArrayList, so the copy shares only the
      // immutable String keys and elements with other.
      Map<String,Map<String,List<String>>> __this__aclPrivs = new HashMap<String,Map<String,List<String>>>();
      for (Map.Entry<String, Map<String,List<String>>> other_element : other.aclPrivs.entrySet()) {

        String other_element_key = other_element.getKey();
        Map<String,List<String>> other_element_value = other_element.getValue();

        String __this__aclPrivs_copy_key = other_element_key;

        Map<String,List<String>> __this__aclPrivs_copy_value = new HashMap<String,List<String>>();
        for (Map.Entry<String, List<String>> other_element_value_element : other_element_value.entrySet()) {

          String other_element_value_element_key = other_element_value_element.getKey();
          List<String> other_element_value_element_value = other_element_value_element.getValue();

          String __this__aclPrivs_copy_value_copy_key = other_element_value_element_key;

          List<String> __this__aclPrivs_copy_value_copy_value = new ArrayList<String>();
          for (String other_element_value_element_value_element : other_element_value_element_value) {
            __this__aclPrivs_copy_value_copy_value.add(other_element_value_element_value_element);
          }

          __this__aclPrivs_copy_value.put(__this__aclPrivs_copy_value_copy_key, __this__aclPrivs_copy_value_copy_value);
        }

        __this__aclPrivs.put(__this__aclPrivs_copy_key, __this__aclPrivs_copy_value);
      }
      this.aclPrivs = __this__aclPrivs;
    }
    if (other.isSetPolicyPrivs()) {
      Map<String,List<PolicyStatement>> __this__policyPrivs = new HashMap<String,List<PolicyStatement>>();
      for (Map.Entry<String, List<PolicyStatement>> other_element : other.policyPrivs.entrySet()) {

        String other_element_key = other_element.getKey();
        List<PolicyStatement> other_element_value = other_element.getValue();

        String __this__policyPrivs_copy_key = other_element_key;

        List<PolicyStatement> __this__policyPrivs_copy_value = new ArrayList<PolicyStatement>();
        for (PolicyStatement other_element_value_element : other_element_value) {
          // Each PolicyStatement goes through its own copy constructor instead of being shared
          // between the two instances.
          __this__policyPrivs_copy_value.add(new PolicyStatement(other_element_value_element));
        }

        __this__policyPrivs.put(__this__policyPrivs_copy_key, __this__policyPrivs_copy_value);
      }
      this.policyPrivs = __this__policyPrivs;
    }
    if (other.isSetOwnedTable()) {
      List<String> __this__ownedTable = new ArrayList<String>();
      for (String other_element : other.ownedTable) {
        __this__ownedTable.add(other_element);
      }
      this.ownedTable = __this__ownedTable;
    }
    if (other.isSetGroups()) {
      List<String> __this__groups = new ArrayList<String>();
      for (String other_element : other.groups) {
        __this__groups.add(other_element);
      }
      this.groups = __this__groups;
    }
    // The bit for this flag was already copied along with isProjectOwner's at the top.
    this.isTenantOwner = other.isTenantOwner;
  }

  /**
   * Same as the copy constructor: returns a new instance with freshly built collections.
   */
  public ShowGrantsRsp deepCopy() {
    return new ShowGrantsRsp(this);
  }

  /**
   * Restores the state of a freshly constructed instance: both bits cleared with their values
   * reset to false, and every reference field nulled.
   */
  @Override
  public void clear() {
    setIsProjectOwnerIsSet(false);
    this.isProjectOwner = false;
    this.userName = null;
    this.supperPrivs = null;
    this.roles = null;
    this.aclPrivs = null;
    this.policyPrivs = null;
    this.ownedTable = null;
    this.groups = null;
    setIsTenantOwnerIsSet(false);
    this.isTenantOwner = false;
  }

  /**
   * Returns the stored value even when unset, which is false for a new or cleared instance;
   * isSetIsProjectOwner tells the two cases apart.
   */
  public boolean isIsProjectOwner() {
    return this.isProjectOwner;
  }

  /**
   * Returns this so setters can be chained, as in new
   * ShowGrantsRsp().setIsProjectOwner(true).setUserName("u1").
   */
  public ShowGrantsRsp setIsProjectOwner(boolean isProjectOwner) {
    this.isProjectOwner = isProjectOwner;
    setIsProjectOwnerIsSet(true);
    return this;
  }

  /**
   * Clears only the bit; the stored boolean keeps its old value, and write still sends it because
   * isProjectOwner is written unconditionally.
   */
  public void unsetIsProjectOwner() {
    __isset_bit_vector.clear(__ISPROJECTOWNER_ISSET_ID);
  }

  /** Returns true if field isProjectOwner is set (has been assigned a value) and false otherwise */
  public boolean isSetIsProjectOwner() {
    return __isset_bit_vector.get(__ISPROJECTOWNER_ISSET_ID);
  }

  /**
   * Sets or clears bit 0 directly without touching the value; setIsProjectOwner and read call this
   * after storing the value.
   */
  public void setIsProjectOwnerIsSet(boolean value) {
    __isset_bit_vector.set(__ISPROJECTOWNER_ISSET_ID, value);
  }

  public String getUserName() {
    return this.userName;
  }

  /**
   * Passing null has the same effect as unsetUserName, since being set just means being non-null.
   */
  public ShowGrantsRsp setUserName(String userName) {
    this.userName = userName;
    return this;
  }

  public void unsetUserName() {
    this.userName = null;
  }

  /** Returns true if field userName is set (has been assigned a value) and false otherwise */
  public boolean isSetUserName() {
    return this.userName != null;
  }

  /**
   * Passing true does nothing: a reference field becomes set only when a non-null value is
   * assigned. The same rule holds for every other IsSet(boolean) method on a reference field.
   */
  public void setUserNameIsSet(boolean value) {
    if (!value) {
      this.userName = null;
    }
  }

  /**
   * Returns 0 both for an unset list and for an empty one.
   */
  public int getSupperPrivsSize() {
    return (this.supperPrivs == null) ? 0 : this.supperPrivs.size();
  }

  /**
   * Returns null rather than an empty iterator when the list is unset, so callers must check
   * before iterating.
   */
  public Iterator<String> getSupperPrivsIterator() {
    return (this.supperPrivs == null) ? null : this.supperPrivs.iterator();
  }

  /**
   * Creates the list on first use, which also turns the field from unset to set.
   */
  public void addToSupperPrivs(String elem) {
    if (this.supperPrivs == null) {
      this.supperPrivs = new ArrayList<String>();
    }
    this.supperPrivs.add(elem);
  }

  public List<String> getSupperPrivs() {
    return this.supperPrivs;
  }

  /**
   * Stores the caller's list itself rather than a copy, so later changes the caller makes show up
   * here and in what write sends.
   */
  public ShowGrantsRsp setSupperPrivs(List<String> supperPrivs) {
    this.supperPrivs = supperPrivs;
    return this;
  }

  public void unsetSupperPrivs() {
    this.supperPrivs = null;
  }

  /** Returns true if field supperPrivs is set (has been assigned a value) and false otherwise */
  public boolean isSetSupperPrivs() {
    return this.supperPrivs != null;
  }

  public void setSupperPrivsIsSet(boolean value) {
    if (!value) {
      this.supperPrivs = null;
    }
  }

  public int getRolesSize() {
    return (this.roles == null) ? 0 : this.roles.size();
  }

  public Iterator<String> getRolesIterator() {
    return (this.roles == null) ? null : this.roles.iterator();
  }

  /**
   * Same lazy creation as addToSupperPrivs; the first call turns roles from unset to set.
   */
  public void addToRoles(String elem) {
    if (this.roles == null) {
      this.roles = new ArrayList<String>();
    }
    this.roles.add(elem);
  }

  public List<String> getRoles() {
    return this.roles;
  }

  public ShowGrantsRsp setRoles(List<String> roles) {
    this.roles = roles;
    return this;
  }

  public void unsetRoles() {
    this.roles = null;
  }

  /** Returns true if field roles is set (has been assigned a value) and false otherwise */
  public boolean isSetRoles() {
    return this.roles != null;
  }

  public void setRolesIsSet(boolean value) {
    if (!value) {
      this.roles = null;
    }
  }

  /**
   * Counts outer keys only, not the entries of the inner maps.
   */
  public int getAclPrivsSize() {
    return (this.aclPrivs == null) ? 0 : this.aclPrivs.size();
  }

  /**
   * Creates the outer map on first use; a key already present has its whole inner map replaced,
   * not merged, so putting ("t1", m1) and then ("t1", m2) leaves only m2.
   */
  public void putToAclPrivs(String key, Map<String,List<String>> val) {
    if (this.aclPrivs == null) {
      this.aclPrivs = new HashMap<String,Map<String,List<String>>>();
    }
    this.aclPrivs.put(key, val);
  }

  /**
   * Returns the live map, so changes made through it alter this instance.
   */
  public Map<String,Map<String,List<String>>> getAclPrivs() {
    return this.aclPrivs;
  }

  public ShowGrantsRsp setAclPrivs(Map<String,Map<String,List<String>>> aclPrivs) {
    this.aclPrivs = aclPrivs;
    return this;
  }

  public void unsetAclPrivs() {
    this.aclPrivs = null;
  }

  /** Returns true if field aclPrivs is set (has been assigned a value) and false otherwise */
  public boolean isSetAclPrivs() {
    return this.aclPrivs != null;
  }

  public void setAclPrivsIsSet(boolean value) {
    if (!value) {
      this.aclPrivs = null;
    }
  }

  public int getPolicyPrivsSize() {
    return (this.policyPrivs == null) ? 0 : this.policyPrivs.size();
  }

  /**
   * Same lazy creation and replace-on-duplicate-key behavior as putToAclPrivs.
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
   * Stores the caller's map without copying, like the other collection setters.
   */
  public ShowGrantsRsp setPolicyPrivs(Map<String,List<PolicyStatement>> policyPrivs) {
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

  public int getOwnedTableSize() {
    return (this.ownedTable == null) ? 0 : this.ownedTable.size();
  }

  public Iterator<String> getOwnedTableIterator() {
    return (this.ownedTable == null) ? null : this.ownedTable.iterator();
  }

  public void addToOwnedTable(String elem) {
    if (this.ownedTable == null) {
      this.ownedTable = new ArrayList<String>();
    }
    this.ownedTable.add(elem);
  }

  public List<String> getOwnedTable() {
    return this.ownedTable;
  }

  public ShowGrantsRsp setOwnedTable(List<String> ownedTable) {
    this.ownedTable = ownedTable;
    return this;
  }

  public void unsetOwnedTable() {
    this.ownedTable = null;
  }

  /** Returns true if field ownedTable is set (has been assigned a value) and false otherwise */
  public boolean isSetOwnedTable() {
    return this.ownedTable != null;
  }

  public void setOwnedTableIsSet(boolean value) {
    if (!value) {
      this.ownedTable = null;
    }
  }

  public int getGroupsSize() {
    return (this.groups == null) ? 0 : this.groups.size();
  }

  public Iterator<String> getGroupsIterator() {
    return (this.groups == null) ? null : this.groups.iterator();
  }

  public void addToGroups(String elem) {
    if (this.groups == null) {
      this.groups = new ArrayList<String>();
    }
    this.groups.add(elem);
  }

  public List<String> getGroups() {
    return this.groups;
  }

  public ShowGrantsRsp setGroups(List<String> groups) {
    this.groups = groups;
    return this;
  }

  public void unsetGroups() {
    this.groups = null;
  }

  /** Returns true if field groups is set (has been assigned a value) and false otherwise */
  public boolean isSetGroups() {
    return this.groups != null;
  }

  public void setGroupsIsSet(boolean value) {
    if (!value) {
      this.groups = null;
    }
  }

  public boolean isIsTenantOwner() {
    return this.isTenantOwner;
  }

  /**
   * Sets bit 1, which makes write include this field even when the value is false.
   */
  public ShowGrantsRsp setIsTenantOwner(boolean isTenantOwner) {
    this.isTenantOwner = isTenantOwner;
    setIsTenantOwnerIsSet(true);
    return this;
  }

  /**
   * Clears bit 1 only; afterward write omits the field and equals ignores it, though the stored
   * value remains.
   */
  public void unsetIsTenantOwner() {
    __isset_bit_vector.clear(__ISTENANTOWNER_ISSET_ID);
  }

  /** Returns true if field isTenantOwner is set (has been assigned a value) and false otherwise */
  public boolean isSetIsTenantOwner() {
    return __isset_bit_vector.get(__ISTENANTOWNER_ISSET_ID);
  }

  public void setIsTenantOwnerIsSet(boolean value) {
    __isset_bit_vector.set(__ISTENANTOWNER_ISSET_ID, value);
  }

  /**
   * Generic setter keyed by _Fields: null unsets the field, and any other value is cast to the
   * field's type, so a value of the wrong type fails with ClassCastException. A null field
   * argument fails at the switch with NullPointerException.
   */
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case IS_PROJECT_OWNER:
      if (value == null) {
        unsetIsProjectOwner();
      } else {
        // Unboxes the Boolean before the setter stores it and marks the bit.
        setIsProjectOwner((Boolean)value);
      }
      break;

    case USER_NAME:
      if (value == null) {
        unsetUserName();
      } else {
        setUserName((String)value);
      }
      break;

    case SUPPER_PRIVS:
      if (value == null) {
        unsetSupperPrivs();
      } else {
        setSupperPrivs((List<String>)value);
      }
      break;

    case ROLES:
      if (value == null) {
        unsetRoles();
      } else {
        setRoles((List<String>)value);
      }
      break;

    case ACL_PRIVS:
      if (value == null) {
        unsetAclPrivs();
      } else {
        setAclPrivs((Map<String,Map<String,List<String>>>)value);
      }
      break;

    case POLICY_PRIVS:
      if (value == null) {
        unsetPolicyPrivs();
      } else {
        setPolicyPrivs((Map<String,List<PolicyStatement>>)value);
      }
      break;

    case OWNED_TABLE:
      if (value == null) {
        unsetOwnedTable();
      } else {
        setOwnedTable((List<String>)value);
      }
      break;

    case GROUPS:
      if (value == null) {
        unsetGroups();
      } else {
        setGroups((List<String>)value);
      }
      break;

    case IS_TENANT_OWNER:
      if (value == null) {
        unsetIsTenantOwner();
      } else {
        setIsTenantOwner((Boolean)value);
      }
      break;

    }
  }

  /**
   * Returns the current value whether or not it is set; the two booleans are boxed, so an unset
   * flag comes back as Boolean.FALSE rather than null, while an unset reference field comes back
   * as null.
   */
  public Object getFieldValue(_Fields field) {
    switch (field) {
    case IS_PROJECT_OWNER:
      return Boolean.valueOf(isIsProjectOwner());

    case USER_NAME:
      return getUserName();

    case SUPPER_PRIVS:
      return getSupperPrivs();

    case ROLES:
      return getRoles();

    case ACL_PRIVS:
      return getAclPrivs();

    case POLICY_PRIVS:
      return getPolicyPrivs();

    case OWNED_TABLE:
      return getOwnedTable();

    case GROUPS:
      return getGroups();

    case IS_TENANT_OWNER:
      return Boolean.valueOf(isIsTenantOwner());

    }
    // Reached only if _Fields gains a constant that this switch does not handle.
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // Checks for null explicitly and throws IllegalArgumentException, whereas getFieldValue would
    // fail at its switch instead.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case IS_PROJECT_OWNER:
      return isSetIsProjectOwner();
    case USER_NAME:
      return isSetUserName();
    case SUPPER_PRIVS:
      return isSetSupperPrivs();
    case ROLES:
      return isSetRoles();
    case ACL_PRIVS:
      return isSetAclPrivs();
    case POLICY_PRIVS:
      return isSetPolicyPrivs();
    case OWNED_TABLE:
      return isSetOwnedTable();
    case GROUPS:
      return isSetGroups();
    case IS_TENANT_OWNER:
      return isSetIsTenantOwner();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    // Only another ShowGrantsRsp can be equal; anything else, including null, gives false.
    if (that == null)
      return false;
    if (that instanceof ShowGrantsRsp)
      return this.equals((ShowGrantsRsp)that);
    return false;
  }

  public boolean equals(ShowGrantsRsp that) {
    if (that == null)
      return false;

    // isProjectOwner is treated as always present, so its value is compared regardless of its bit;
    // two instances holding false are equal even if only one had setIsProjectOwner(false) called.
    boolean this_present_isProjectOwner = true;
    boolean that_present_isProjectOwner = true;
    if (this_present_isProjectOwner || that_present_isProjectOwner) {
      if (!(this_present_isProjectOwner && that_present_isProjectOwner))
        return false;
      if (this.isProjectOwner != that.isProjectOwner)
        return false;
    }

    // For each remaining field: equal if both are unset, unequal if only one is set, and otherwise
    // compared by value; the leading "true &&" does not change the result.
    boolean this_present_userName = true && this.isSetUserName();
    boolean that_present_userName = true && that.isSetUserName();
    if (this_present_userName || that_present_userName) {
      if (!(this_present_userName && that_present_userName))
        return false;
      if (!this.userName.equals(that.userName))
        return false;
    }

    boolean this_present_supperPrivs = true && this.isSetSupperPrivs();
    boolean that_present_supperPrivs = true && that.isSetSupperPrivs();
    if (this_present_supperPrivs || that_present_supperPrivs) {
      if (!(this_present_supperPrivs && that_present_supperPrivs))
        return false;
      // List equality is element by element in order, so ["a","b"] and ["b","a"] differ.
      if (!this.supperPrivs.equals(that.supperPrivs))
        return false;
    }

    boolean this_present_roles = true && this.isSetRoles();
    boolean that_present_roles = true && that.isSetRoles();
    if (this_present_roles || that_present_roles) {
      if (!(this_present_roles && that_present_roles))
        return false;
      if (!this.roles.equals(that.roles))
        return false;
    }

    boolean this_present_aclPrivs = true && this.isSetAclPrivs();
    boolean that_present_aclPrivs = true && that.isSetAclPrivs();
    if (this_present_aclPrivs || that_present_aclPrivs) {
      if (!(this_present_aclPrivs && that_present_aclPrivs))
        return false;
      // Map equality ignores insertion order and recurses into the inner maps and their lists.
      if (!this.aclPrivs.equals(that.aclPrivs))
        return false;
    }

    boolean this_present_policyPrivs = true && this.isSetPolicyPrivs();
    boolean that_present_policyPrivs = true && that.isSetPolicyPrivs();
    if (this_present_policyPrivs || that_present_policyPrivs) {
      if (!(this_present_policyPrivs && that_present_policyPrivs))
        return false;
      // Each list of PolicyStatement is compared element by element through PolicyStatement's own
      // equals.
      if (!this.policyPrivs.equals(that.policyPrivs))
        return false;
    }

    boolean this_present_ownedTable = true && this.isSetOwnedTable();
    boolean that_present_ownedTable = true && that.isSetOwnedTable();
    if (this_present_ownedTable || that_present_ownedTable) {
      if (!(this_present_ownedTable && that_present_ownedTable))
        return false;
      if (!this.ownedTable.equals(that.ownedTable))
        return false;
    }

    boolean this_present_groups = true && this.isSetGroups();
    boolean that_present_groups = true && that.isSetGroups();
    if (this_present_groups || that_present_groups) {
      if (!(this_present_groups && that_present_groups))
        return false;
      if (!this.groups.equals(that.groups))
        return false;
    }

    // isTenantOwner goes by its bit, so an unset flag equals only another unset flag, whatever
    // values are stored.
    boolean this_present_isTenantOwner = true && this.isSetIsTenantOwner();
    boolean that_present_isTenantOwner = true && that.isSetIsTenantOwner();
    if (this_present_isTenantOwner || that_present_isTenantOwner) {
      if (!(this_present_isTenantOwner && that_present_isTenantOwner))
        return false;
      if (this.isTenantOwner != that.isTenantOwner)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Returns the same constant for every instance, which keeps hashCode consistent with equals
    // whatever the field values.
    return 0;
  }

  public int compareTo(ShowGrantsRsp other) {
    // The class check orders instances of different classes by class name before any field is
    // looked at.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    ShowGrantsRsp typedOther = (ShowGrantsRsp)other;

    // Each field, in id order, is compared first by whether it is set, with unset sorting before
    // set because Boolean false precedes true; for example if this has no userName and other has
    // one, the result is negative at that step.
    lastComparison = Boolean.valueOf(isSetIsProjectOwner()).compareTo(typedOther.isSetIsProjectOwner());
    if (lastComparison != 0) {
      return lastComparison;
    }
    // The value is compared only when both bits are set, since the step above has already returned
    // if they differ.
    if (isSetIsProjectOwner()) {
      lastComparison = TBaseHelper.compareTo(this.isProjectOwner, typedOther.isProjectOwner);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetUserName()).compareTo(typedOther.isSetUserName());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetUserName()) {
      lastComparison = TBaseHelper.compareTo(this.userName, typedOther.userName);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetSupperPrivs()).compareTo(typedOther.isSetSupperPrivs());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetSupperPrivs()) {
      // Collection ordering is delegated to TBaseHelper's list and map overloads.
      lastComparison = TBaseHelper.compareTo(this.supperPrivs, typedOther.supperPrivs);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetRoles()).compareTo(typedOther.isSetRoles());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetRoles()) {
      lastComparison = TBaseHelper.compareTo(this.roles, typedOther.roles);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetAclPrivs()).compareTo(typedOther.isSetAclPrivs());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetAclPrivs()) {
      lastComparison = TBaseHelper.compareTo(this.aclPrivs, typedOther.aclPrivs);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetPolicyPrivs()).compareTo(typedOther.isSetPolicyPrivs());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetPolicyPrivs()) {
      lastComparison = TBaseHelper.compareTo(this.policyPrivs, typedOther.policyPrivs);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetOwnedTable()).compareTo(typedOther.isSetOwnedTable());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetOwnedTable()) {
      lastComparison = TBaseHelper.compareTo(this.ownedTable, typedOther.ownedTable);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetGroups()).compareTo(typedOther.isSetGroups());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetGroups()) {
      lastComparison = TBaseHelper.compareTo(this.groups, typedOther.groups);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetIsTenantOwner()).compareTo(typedOther.isSetIsTenantOwner());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetIsTenantOwner()) {
      lastComparison = TBaseHelper.compareTo(this.isTenantOwner, typedOther.isTenantOwner);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    // Zero only when every field has the same set state and, where set, values equal under
    // TBaseHelper's ordering.
    return 0;
  }

  /**
   * Returns null for unknown ids rather than throwing, unlike findByThriftIdOrThrow.
   */
  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  /**
   * Reads fields until STOP, in whatever order they arrive; fields absent from the input keep
   * their current values, so reading into a reused instance mixes old and new data unless clear is
   * called first.
   */
  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      // STOP marks the end of the struct and is the only way out of the loop.
      if (field.type == TType.STOP) { 
        break;
      }
      // Dispatches on the numeric id; a known id with an unexpected wire type is skipped with
      // TProtocolUtil.skip, keeping the stream aligned for the next field and leaving this field
      // unchanged.
      switch (field.id) {
        case 1: // IS_PROJECT_OWNER
          if (field.type == TType.BOOL) {
            // The bit is set only after the value is read, so a skipped field stays unset.
            this.isProjectOwner = iprot.readBool();
            setIsProjectOwnerIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // USER_NAME
          if (field.type == TType.STRING) {
            this.userName = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // SUPPER_PRIVS
          if (field.type == TType.LIST) {
            {
              // Sizes the ArrayList from the declared count and reads exactly that many strings;
              // the new list replaces any earlier one.
              TList _list126 = iprot.readListBegin();
              this.supperPrivs = new ArrayList<String>(_list126.size);
              for (int _i127 = 0; _i127 < _list126.size; ++_i127)
              {
                String _elem128;
                _elem128 = iprot.readString();
                this.supperPrivs.add(_elem128);
              }
              iprot.readListEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // ROLES
          if (field.type == TType.LIST) {
            {
              TList _list129 = iprot.readListBegin();
              this.roles = new ArrayList<String>(_list129.size);
              for (int _i130 = 0; _i130 < _list129.size; ++_i130)
              {
                String _elem131;
                _elem131 = iprot.readString();
                this.roles.add(_elem131);
              }
              iprot.readListEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5: // ACL_PRIVS
          if (field.type == TType.MAP) {
            {
              TMap _map132 = iprot.readMapBegin();
              // Asks for twice the entry count so filling the map causes no resize: for 6 entries
              // it requests 12, which HashMap rounds to 16 buckets with room for 12 entries.
              this.aclPrivs = new HashMap<String,Map<String,List<String>>>(2*_map132.size);
              for (int _i133 = 0; _i133 < _map132.size; ++_i133)
              {
                String _key134;
                Map<String,List<String>> _val135;
                // Each outer entry is a string key followed by a whole nested map, which is read
                // completely, including its own lists, before the next outer key.
                _key134 = iprot.readString();
                {
                  TMap _map136 = iprot.readMapBegin();
                  _val135 = new HashMap<String,List<String>>(2*_map136.size);
                  for (int _i137 = 0; _i137 < _map136.size; ++_i137)
                  {
                    String _key138;
                    List<String> _val139;
                    _key138 = iprot.readString();
                    {
                      TList _list140 = iprot.readListBegin();
                      _val139 = new ArrayList<String>(_list140.size);
                      for (int _i141 = 0; _i141 < _list140.size; ++_i141)
                      {
                        String _elem142;
                        _elem142 = iprot.readString();
                        _val139.add(_elem142);
                      }
                      iprot.readListEnd();
                    }
                    _val135.put(_key138, _val139);
                  }
                  iprot.readMapEnd();
                }
                // A repeated outer key in the input replaces the earlier entry, since HashMap.put
                // keeps the last value.
                this.aclPrivs.put(_key134, _val135);
              }
              iprot.readMapEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 6: // POLICY_PRIVS
          if (field.type == TType.MAP) {
            {
              TMap _map143 = iprot.readMapBegin();
              // Same doubled capacity hint as the aclPrivs map.
              this.policyPrivs = new HashMap<String,List<PolicyStatement>>(2*_map143.size);
              for (int _i144 = 0; _i144 < _map143.size; ++_i144)
              {
                String _key145;
                List<PolicyStatement> _val146;
                _key145 = iprot.readString();
                {
                  TList _list147 = iprot.readListBegin();
                  _val146 = new ArrayList<PolicyStatement>(_list147.size);
                  for (int _i148 = 0; _i148 < _list147.size; ++_i148)
                  {
                    PolicyStatement _elem149;
                    // Each element is a nested struct read by PolicyStatement.read into a fresh
                    // instance.
                    _elem149 = new PolicyStatement();
                    _elem149.read(iprot);
                    _val146.add(_elem149);
                  }
                  iprot.readListEnd();
                }
                this.policyPrivs.put(_key145, _val146);
              }
              iprot.readMapEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 7: // OWNED_TABLE
          if (field.type == TType.LIST) {
            {
              TList _list150 = iprot.readListBegin();
              this.ownedTable = new ArrayList<String>(_list150.size);
              for (int _i151 = 0; _i151 < _list150.size; ++_i151)
              {
                String _elem152;
                _elem152 = iprot.readString();
                this.ownedTable.add(_elem152);
              }
              iprot.readListEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 8: // GROUPS
          if (field.type == TType.LIST) {
            {
              TList _list153 = iprot.readListBegin();
              this.groups = new ArrayList<String>(_list153.size);
              for (int _i154 = 0; _i154 < _list153.size; ++_i154)
              {
                String _elem155;
                _elem155 = iprot.readString();
                this.groups.add(_elem155);
              }
              iprot.readListEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 9: // IS_TENANT_OWNER
          if (field.type == TType.BOOL) {
            this.isTenantOwner = iprot.readBool();
            setIsTenantOwnerIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        // Unknown ids are skipped whole so the remaining fields still decode.
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();

    // Runs after the struct is fully consumed; validate checks nothing, so any combination of
    // present fields is accepted.
    validate();
  }

  /**
   * Writes fields in id order 1 to 9 and ends with the STOP marker that read relies on to leave
   * its loop.
   */
  public void write(TProtocol oprot) throws TException {
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    // isProjectOwner is written every time, even with a clear bit, so its value, and its set bit
    // after read, always reach the reader.
    oprot.writeFieldBegin(IS_PROJECT_OWNER_FIELD_DESC);
    oprot.writeBool(this.isProjectOwner);
    oprot.writeFieldEnd();
    // Each reference field is written only when non-null, so unset fields are absent on the wire
    // and stay null after read.
    if (this.userName != null) {
      if (isSetUserName()) {
        oprot.writeFieldBegin(USER_NAME_FIELD_DESC);
        oprot.writeString(this.userName);
        oprot.writeFieldEnd();
      }
    }
    if (this.supperPrivs != null) {
      if (isSetSupperPrivs()) {
        oprot.writeFieldBegin(SUPPER_PRIVS_FIELD_DESC);
        {
          // The list header carries element type and count before the elements, which read uses to
          // size its ArrayList.
          oprot.writeListBegin(new TList(TType.STRING, this.supperPrivs.size()));
          for (String _iter156 : this.supperPrivs)
          {
            oprot.writeString(_iter156);
          }
          oprot.writeListEnd();
        }
        oprot.writeFieldEnd();
      }
    }
    if (this.roles != null) {
      if (isSetRoles()) {
        oprot.writeFieldBegin(ROLES_FIELD_DESC);
        {
          oprot.writeListBegin(new TList(TType.STRING, this.roles.size()));
          for (String _iter157 : this.roles)
          {
            oprot.writeString(_iter157);
          }
          oprot.writeListEnd();
        }
        oprot.writeFieldEnd();
      }
    }
    if (this.aclPrivs != null) {
      if (isSetAclPrivs()) {
        oprot.writeFieldBegin(ACL_PRIVS_FIELD_DESC);
        {
          // The outer map header declares STRING keys and MAP values; each inner header declares
          // STRING keys and LIST values, matching the nesting read expects.
          oprot.writeMapBegin(new TMap(TType.STRING, TType.MAP, this.aclPrivs.size()));
          for (Map.Entry<String, Map<String,List<String>>> _iter158 : this.aclPrivs.entrySet())
          {
            oprot.writeString(_iter158.getKey());
            {
              // Inner maps and their lists must be non-null, since their sizes are taken directly.
              oprot.writeMapBegin(new TMap(TType.STRING, TType.LIST, _iter158.getValue().size()));
              for (Map.Entry<String, List<String>> _iter159 : _iter158.getValue().entrySet())
              {
                oprot.writeString(_iter159.getKey());
                {
                  oprot.writeListBegin(new TList(TType.STRING, _iter159.getValue().size()));
                  for (String _iter160 : _iter159.getValue())
                  {
                    oprot.writeString(_iter160);
                  }
                  oprot.writeListEnd();
                }
              }
              oprot.writeMapEnd();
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
          oprot.writeMapBegin(new TMap(TType.STRING, TType.LIST, this.policyPrivs.size()));
          for (Map.Entry<String, List<PolicyStatement>> _iter161 : this.policyPrivs.entrySet())
          {
            oprot.writeString(_iter161.getKey());
            {
              // The list header declares STRUCT elements, each then written by
              // PolicyStatement.write.
              oprot.writeListBegin(new TList(TType.STRUCT, _iter161.getValue().size()));
              for (PolicyStatement _iter162 : _iter161.getValue())
              {
                _iter162.write(oprot);
              }
              oprot.writeListEnd();
            }
          }
          oprot.writeMapEnd();
        }
        oprot.writeFieldEnd();
      }
    }
    if (this.ownedTable != null) {
      if (isSetOwnedTable()) {
        oprot.writeFieldBegin(OWNED_TABLE_FIELD_DESC);
        {
          oprot.writeListBegin(new TList(TType.STRING, this.ownedTable.size()));
          for (String _iter163 : this.ownedTable)
          {
            oprot.writeString(_iter163);
          }
          oprot.writeListEnd();
        }
        oprot.writeFieldEnd();
      }
    }
    if (this.groups != null) {
      if (isSetGroups()) {
        oprot.writeFieldBegin(GROUPS_FIELD_DESC);
        {
          oprot.writeListBegin(new TList(TType.STRING, this.groups.size()));
          for (String _iter164 : this.groups)
          {
            oprot.writeString(_iter164);
          }
          oprot.writeListEnd();
        }
        oprot.writeFieldEnd();
      }
    }
    // Unlike isProjectOwner, this flag goes out only when its bit is set.
    if (isSetIsTenantOwner()) {
      oprot.writeFieldBegin(IS_TENANT_OWNER_FIELD_DESC);
      oprot.writeBool(this.isTenantOwner);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    // Produces text such as ShowGrantsRsp(isProjectOwner:false, userName:u1, roles:[r1]);
    // isProjectOwner always appears, other fields only when set, and collections print through
    // their own toString.
    StringBuilder sb = new StringBuilder("ShowGrantsRsp(");
    boolean first = true;

    sb.append("isProjectOwner:");
    sb.append(this.isProjectOwner);
    // Because isProjectOwner is always printed first, every later field is preceded by a comma.
    first = false;
    if (isSetUserName()) {
      if (!first) sb.append(", ");
      sb.append("userName:");
      if (this.userName == null) {
        sb.append("null");
      } else {
        sb.append(this.userName);
      }
      first = false;
    }
    if (isSetSupperPrivs()) {
      if (!first) sb.append(", ");
      sb.append("supperPrivs:");
      if (this.supperPrivs == null) {
        sb.append("null");
      } else {
        sb.append(this.supperPrivs);
      }
      first = false;
    }
    if (isSetRoles()) {
      if (!first) sb.append(", ");
      sb.append("roles:");
      if (this.roles == null) {
        sb.append("null");
      } else {
        sb.append(this.roles);
      }
      first = false;
    }
    if (isSetAclPrivs()) {
      if (!first) sb.append(", ");
      sb.append("aclPrivs:");
      if (this.aclPrivs == null) {
        sb.append("null");
      } else {
        sb.append(this.aclPrivs);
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
    if (isSetOwnedTable()) {
      if (!first) sb.append(", ");
      sb.append("ownedTable:");
      if (this.ownedTable == null) {
        sb.append("null");
      } else {
        sb.append(this.ownedTable);
      }
      first = false;
    }
    if (isSetGroups()) {
      if (!first) sb.append(", ");
      sb.append("groups:");
      if (this.groups == null) {
        sb.append("null");
      } else {
        sb.append(this.groups);
      }
      first = false;
    }
    // isTenantOwner prints only when its bit is set, so an unassigned false is left out of the
    // text.
    if (isSetIsTenantOwner()) {
      if (!first) sb.append(", ");
      sb.append("isTenantOwner:");
      sb.append(this.isTenantOwner);
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * No field is required, so there is nothing to check; write calls it first and read calls it
   * last.
   */
  public void validate() throws TException {
  }

  /**
   * Writes the object out using a custom serialization routine.  You should
   * not call this method directly, it is only for the benefit of Java
   * serialization.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    // Writes the compact Thrift encoding onto the object stream instead of Java's default
    // field-by-field form, so Java serialization carries the same fields as write.
    try {
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      // TException is wrapped because writeObject may only throw IOException.
      throw new IOException(te);
    }
  }

  /**
   * Reads the object in, using a custom deserialization routine.  You should
   * not call this method directly, it is only for the benefit of Java
   * serialization.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    try {
      // Java deserialization doesn't run field initializers, so the bit vector is created here.
      __isset_bit_vector = new BitSet(1);
      // Reads the compact encoding written by writeObject; every other field starts at its Java
      // default, so anything absent from the stream stays null or false.
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      // Protocol errors surface as an IOException wrapping the TException.
      throw new IOException(te);
    }
  }

}
