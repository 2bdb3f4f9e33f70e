/*
 * Holds the result of a grants query as a Thrift struct with ten optional fields: three maps from
 * string keys to lists of PolicyStatement, three string lists, one boolean flag and three strings.
 * A reference field counts as present exactly when it is non-null. The primitive isProjectOwner
 * instead keeps its presence in a one-bit BitSet, and equals, compareTo, write and toString all go
 * by these presence checks rather than by raw values. read fills fields from any TProtocol by
 * field id, and write emits only the present fields in id order, so the two round-trip. Java
 * serialization uses the same pair over TCompactProtocol, and the nested _Fields enum maps wire
 * ids and names to fields for the generic setFieldValue, getFieldValue and isSet accessors.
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
import org.apache.thrift.transport.TIOStreamTransport;

/**
 * Implements TBase so that Thrift protocols can read and write it, and Serializable through the
 * writeObject and readObject pair near the end of the class.
 */
public class ShowGrantsV2Rsp implements TBase<ShowGrantsV2Rsp, ShowGrantsV2Rsp._Fields>, Serializable, Cloneable {
   /**
    * Struct and field descriptors used by write. Each TField pairs a wire name with a Thrift type
    * code (13 map, 15 list, 11 string, 2 bool) and the field id that read switches on, so an id
    * here must match the case in read and the constant in _Fields.
    */
   private static final TStruct STRUCT_DESC = new TStruct("ShowGrantsV2Rsp");
   private static final TField CONDITIONED_ACL_FIELD_DESC = new TField("conditionedAcl", (byte)13, (short)1);
   private static final TField POLICY_PRIVS_FIELD_DESC = new TField("policyPrivs", (byte)13, (short)2);
   private static final TField SHARED_OBJ_ACL_FIELD_DESC = new TField("sharedObjAcl", (byte)13, (short)3);
   private static final TField SUPPER_PRIVS_FIELD_DESC = new TField("supperPrivs", (byte)15, (short)4);
   private static final TField IS_PROJECT_OWNER_FIELD_DESC = new TField("isProjectOwner", (byte)2, (short)5);
   private static final TField USER_NAME_FIELD_DESC = new TField("userName", (byte)11, (short)6);
   private static final TField ROLES_FIELD_DESC = new TField("roles", (byte)15, (short)7);
   private static final TField OWNED_TABLE_FIELD_DESC = new TField("ownedTable", (byte)15, (short)8);
   private static final TField PROJECT_FIELD_DESC = new TField("project", (byte)11, (short)9);
   private static final TField PRINCIPAL_KP_FIELD_DESC = new TField("principalKp", (byte)11, (short)10);
   /**
    * These fields are public, so callers may assign them directly and bypass the setters. For
    * these reference fields, presence simply means non-null.
    */
   public Map<String, List<PolicyStatement>> conditionedAcl;
   public Map<String, List<PolicyStatement>> policyPrivs;
   public Map<String, List<PolicyStatement>> sharedObjAcl;
   public List<String> supperPrivs;
   /**
    * A primitive cannot be null, so its presence is tracked in bit 0 of __isset_bit_vector. When
    * that bit is clear, the stored value may still hold an old true or false.
    */
   public boolean isProjectOwner;
   public String userName;
   public List<String> roles;
   public List<String> ownedTable;
   public String project;
   public String principalKp;
   /**
    * Index of the presence bit for isProjectOwner; the flag methods below use the literal 0 for
    * the same bit.
    */
   private static final int __ISPROJECTOWNER_ISSET_ID = 0;
   /**
    * Presence bits for primitive fields. It must be non-null before any isProjectOwner presence
    * call, which is why both constructors and readObject allocate it.
    */
   private BitSet __isset_bit_vector;
   /**
    * Unmodifiable map from each _Fields constant to its metadata, built once in the static block
    * below.
    */
   public static final Map<_Fields, FieldMetaData> metaDataMap;

   /**
    * Starts with every field absent: all references are null and the presence bit is clear.
    */
   public ShowGrantsV2Rsp() {
      this.__isset_bit_vector = new BitSet(1);
   }

   /**
    * Copy constructor that makes a deep copy. Presence bits are copied by or-ing into a cleared
    * set, and maps and lists are rebuilt, so later changes to other's collections do not reach
    * this object. Strings are shared, which is harmless since they are immutable, and fields
    * absent in other stay null here.
    */
   public ShowGrantsV2Rsp(ShowGrantsV2Rsp other) {
      this.__isset_bit_vector = new BitSet(1);
      this.__isset_bit_vector.clear();
      this.__isset_bit_vector.or(other.__isset_bit_vector);
      if(other.isSetConditionedAcl()) {
         // Each map value gets a fresh ArrayList holding a new PolicyStatement built from each
         // source element, so the copy does not hold other's list objects. A null value list in
         // other would fail at its iterator.
         Map<String, List<PolicyStatement>> __this__conditionedAcl = new HashMap();
         Iterator entryIt = other.conditionedAcl.entrySet().iterator();

         while(entryIt.hasNext()) {
            Map.Entry<String, List<PolicyStatement>> other_element = (Map.Entry)entryIt.next();
            String other_element_key = (String)other_element.getKey();
            List<PolicyStatement> other_element_value = (List)other_element.getValue();
            String __this__conditionedAcl_copy_key = other_element_key;
            ArrayList __this__conditionedAcl_copy_value = new ArrayList();
            Iterator valueIt = other_element_value.iterator();

            while(valueIt.hasNext()) {
               PolicyStatement other_element_value_element = (PolicyStatement)valueIt.next();
               __this__conditionedAcl_copy_value.add(new PolicyStatement(other_element_value_element));
            }

            __this__conditionedAcl.put(__this__conditionedAcl_copy_key, __this__conditionedAcl_copy_value);
         }

         this.conditionedAcl = __this__conditionedAcl;
      }

      // Same rebuild as conditionedAcl: new HashMap, new ArrayList per key, and a new
      // PolicyStatement per element.
      if(other.isSetPolicyPrivs()) {
         Map<String, List<PolicyStatement>> __this__policyPrivs = new HashMap();
         Iterator entryIt = other.policyPrivs.entrySet().iterator();

         while(entryIt.hasNext()) {
            Map.Entry<String, List<PolicyStatement>> other_element = (Map.Entry)entryIt.next();
            String other_element_key = (String)other_element.getKey();
            List<PolicyStatement> other_element_value = (List)other_element.getValue();
            String __this__policyPrivs_copy_key = other_element_key;
            ArrayList __this__policyPrivs_copy_value = new ArrayList();
            Iterator valueIt = other_element_value.iterator();

            while(valueIt.hasNext()) {
               PolicyStatement other_element_value_element = (PolicyStatement)valueIt.next();
               __this__policyPrivs_copy_value.add(new PolicyStatement(other_element_value_element));
            }

            __this__policyPrivs.put(__this__policyPrivs_copy_key, __this__policyPrivs_copy_value);
         }

         this.policyPrivs = __this__policyPrivs;
      }

      // Same rebuild again, this time for sharedObjAcl.
      if(other.isSetSharedObjAcl()) {
         Map<String, List<PolicyStatement>> __this__sharedObjAcl = new HashMap();
         Iterator entryIt = other.sharedObjAcl.entrySet().iterator();

         while(entryIt.hasNext()) {
            Map.Entry<String, List<PolicyStatement>> other_element = (Map.Entry)entryIt.next();
            String other_element_key = (String)other_element.getKey();
            List<PolicyStatement> other_element_value = (List)other_element.getValue();
            String __this__sharedObjAcl_copy_key = other_element_key;
            ArrayList __this__sharedObjAcl_copy_value = new ArrayList();
            Iterator valueIt = other_element_value.iterator();

            while(valueIt.hasNext()) {
               PolicyStatement other_element_value_element = (PolicyStatement)valueIt.next();
               __this__sharedObjAcl_copy_value.add(new PolicyStatement(other_element_value_element));
            }

            __this__sharedObjAcl.put(__this__sharedObjAcl_copy_key, __this__sharedObjAcl_copy_value);
         }

         this.sharedObjAcl = __this__sharedObjAcl;
      }

      // String lists are copied element by element into new ArrayLists that keep the source order.
      // Adding to other.supperPrivs afterwards leaves this copy unchanged.
      if(other.isSetSupperPrivs()) {
         List<String> __this__supperPrivs = new ArrayList();
         Iterator elemIt = other.supperPrivs.iterator();

         while(elemIt.hasNext()) {
            String other_element = (String)elemIt.next();
            __this__supperPrivs.add(other_element);
         }

         this.supperPrivs = __this__supperPrivs;
      }

      // Copied whether or not the presence bit is set; the bit itself has already come across with
      // the BitSet above.
      this.isProjectOwner = other.isProjectOwner;
      // A String field is copied by reference; immutability makes a new instance unnecessary.
      if(other.isSetUserName()) {
         this.userName = other.userName;
      }

      if(other.isSetRoles()) {
         List<String> __this__roles = new ArrayList();
         Iterator elemIt = other.roles.iterator();

         while(elemIt.hasNext()) {
            String other_element = (String)elemIt.next();
            __this__roles.add(other_element);
         }

         this.roles = __this__roles;
      }

      if(other.isSetOwnedTable()) {
         List<String> __this__ownedTable = new ArrayList();
         Iterator elemIt = other.ownedTable.iterator();

         while(elemIt.hasNext()) {
            String other_element = (String)elemIt.next();
            __this__ownedTable.add(other_element);
         }

         this.ownedTable = __this__ownedTable;
      }

      if(other.isSetProject()) {
         this.project = other.project;
      }

      if(other.isSetPrincipalKp()) {
         this.principalKp = other.principalKp;
      }

   }

   /**
    * Delegates to the copy constructor, so the result shares no collections with this object.
    */
   public ShowGrantsV2Rsp deepCopy() {
      return new ShowGrantsV2Rsp(this);
   }

   /**
    * Resets every field to absent. For the flag, both the presence bit and the value are cleared,
    * so isSetIsProjectOwner reports false and isIsProjectOwner returns false afterward.
    */
   public void clear() {
      this.conditionedAcl = null;
      this.policyPrivs = null;
      this.sharedObjAcl = null;
      this.supperPrivs = null;
      this.setIsProjectOwnerIsSet(false);
      this.isProjectOwner = false;
      this.userName = null;
      this.roles = null;
      this.ownedTable = null;
      this.project = null;
      this.principalKp = null;
   }

   /**
    * Returns 0 for an absent map as well as for an empty one, so callers need not null-check
    * first.
    */
   public int getConditionedAclSize() {
      return this.conditionedAcl == null?0:this.conditionedAcl.size();
   }

   /**
    * Creates the HashMap on first use, which also makes the field present. A repeated key replaces
    * the earlier list, and the given list is stored as is rather than copied.
    */
   public void putToConditionedAcl(String key, List<PolicyStatement> val) {
      if(this.conditionedAcl == null) {
         this.conditionedAcl = new HashMap();
      }

      this.conditionedAcl.put(key, val);
   }

   public Map<String, List<PolicyStatement>> getConditionedAcl() {
      return this.conditionedAcl;
   }

   /**
    * Stores the caller's map reference itself, so later changes the caller makes to that map show
    * here. Passing null makes the field absent. Returns this so that setters can be chained.
    */
   public ShowGrantsV2Rsp setConditionedAcl(Map<String, List<PolicyStatement>> conditionedAcl) {
      this.conditionedAcl = conditionedAcl;
      return this;
   }

   public void unsetConditionedAcl() {
      this.conditionedAcl = null;
   }

   /**
    * Presence for a map field is non-null only: an empty map still counts as set and is written
    * with zero entries.
    */
   public boolean isSetConditionedAcl() {
      return this.conditionedAcl != null;
   }

   /**
    * Since presence is non-null, true changes nothing and false nulls the field.
    */
   public void setConditionedAclIsSet(boolean value) {
      if(!value) {
         this.conditionedAcl = null;
      }

   }

   public int getPolicyPrivsSize() {
      return this.policyPrivs == null?0:this.policyPrivs.size();
   }

   /**
    * Lazily creates the map like putToConditionedAcl; the last put for a key wins.
    */
   public void putToPolicyPrivs(String key, List<PolicyStatement> val) {
      if(this.policyPrivs == null) {
         this.policyPrivs = new HashMap();
      }

      this.policyPrivs.put(key, val);
   }

   public Map<String, List<PolicyStatement>> getPolicyPrivs() {
      return this.policyPrivs;
   }

   /**
    * Stores the reference without copying; null unsets the field.
    */
   public ShowGrantsV2Rsp setPolicyPrivs(Map<String, List<PolicyStatement>> policyPrivs) {
      this.policyPrivs = policyPrivs;
      return this;
   }

   public void unsetPolicyPrivs() {
      this.policyPrivs = null;
   }

   public boolean isSetPolicyPrivs() {
      return this.policyPrivs != null;
   }

   public void setPolicyPrivsIsSet(boolean value) {
      if(!value) {
         this.policyPrivs = null;
      }

   }

   public int getSharedObjAclSize() {
      return this.sharedObjAcl == null?0:this.sharedObjAcl.size();
   }

   /**
    * Lazily creates the map on first put; duplicate keys overwrite.
    */
   public void putToSharedObjAcl(String key, List<PolicyStatement> val) {
      if(this.sharedObjAcl == null) {
         this.sharedObjAcl = new HashMap();
      }

      this.sharedObjAcl.put(key, val);
   }

   public Map<String, List<PolicyStatement>> getSharedObjAcl() {
      return this.sharedObjAcl;
   }

   public ShowGrantsV2Rsp setSharedObjAcl(Map<String, List<PolicyStatement>> sharedObjAcl) {
      this.sharedObjAcl = sharedObjAcl;
      return this;
   }

   public void unsetSharedObjAcl() {
      this.sharedObjAcl = null;
   }

   public boolean isSetSharedObjAcl() {
      return this.sharedObjAcl != null;
   }

   public void setSharedObjAclIsSet(boolean value) {
      if(!value) {
         this.sharedObjAcl = null;
      }

   }

   /**
    * Size of the list, or 0 when it is absent.
    */
   public int getSupperPrivsSize() {
      return this.supperPrivs == null?0:this.supperPrivs.size();
   }

   /**
    * Returns null rather than an empty iterator when the list is absent, so callers must check
    * before iterating.
    */
   public Iterator<String> getSupperPrivsIterator() {
      return this.supperPrivs == null?null:this.supperPrivs.iterator();
   }

   /**
    * Creates the ArrayList on first use. Duplicates are kept, and elements stay in the order they
    * were added, which is also the order write sends them.
    */
   public void addToSupperPrivs(String elem) {
      if(this.supperPrivs == null) {
         this.supperPrivs = new ArrayList();
      }

      this.supperPrivs.add(elem);
   }

   public List<String> getSupperPrivs() {
      return this.supperPrivs;
   }

   /**
    * Keeps the caller's list object, so appending to it later also changes this struct.
    */
   public ShowGrantsV2Rsp setSupperPrivs(List<String> supperPrivs) {
      this.supperPrivs = supperPrivs;
      return this;
   }

   public void unsetSupperPrivs() {
      this.supperPrivs = null;
   }

   public boolean isSetSupperPrivs() {
      return this.supperPrivs != null;
   }

   /**
    * true is a no-op for a list field; only false has an effect, by nulling the list.
    */
   public void setSupperPrivsIsSet(boolean value) {
      if(!value) {
         this.supperPrivs = null;
      }

   }

   /**
    * Returns the stored value even when the presence bit is clear, so false here does not by
    * itself mean the flag was sent.
    */
   public boolean isIsProjectOwner() {
      return this.isProjectOwner;
   }

   /**
    * Stores the value and also marks it present. Setting false still counts as present, so write
    * then sends an explicit false.
    */
   public ShowGrantsV2Rsp setIsProjectOwner(boolean isProjectOwner) {
      this.isProjectOwner = isProjectOwner;
      this.setIsProjectOwnerIsSet(true);
      return this;
   }

   /**
    * Clears only the presence bit and leaves the stored boolean as it was. For example, after
    * setIsProjectOwner(true) then unsetIsProjectOwner(), isIsProjectOwner still returns true.
    */
   public void unsetIsProjectOwner() {
      this.__isset_bit_vector.clear(0);
   }

   public boolean isSetIsProjectOwner() {
      return this.__isset_bit_vector.get(0);
   }

   /**
    * Unlike the reference-field variants, true here marks the flag present without changing its
    * value.
    */
   public void setIsProjectOwnerIsSet(boolean value) {
      this.__isset_bit_vector.set(0, value);
   }

   public String getUserName() {
      return this.userName;
   }

   public ShowGrantsV2Rsp setUserName(String userName) {
      this.userName = userName;
      return this;
   }

   public void unsetUserName() {
      this.userName = null;
   }

   public boolean isSetUserName() {
      return this.userName != null;
   }

   public void setUserNameIsSet(boolean value) {
      if(!value) {
         this.userName = null;
      }

   }

   public int getRolesSize() {
      return this.roles == null?0:this.roles.size();
   }

   /**
    * Null when roles is absent; otherwise a live iterator over the stored list.
    */
   public Iterator<String> getRolesIterator() {
      return this.roles == null?null:this.roles.iterator();
   }

   /**
    * Lazily creates the list; each call appends one name, duplicates included.
    */
   public void addToRoles(String elem) {
      if(this.roles == null) {
         this.roles = new ArrayList();
      }

      this.roles.add(elem);
   }

   public List<String> getRoles() {
      return this.roles;
   }

   public ShowGrantsV2Rsp setRoles(List<String> roles) {
      this.roles = roles;
      return this;
   }

   public void unsetRoles() {
      this.roles = null;
   }

   public boolean isSetRoles() {
      return this.roles != null;
   }

   public void setRolesIsSet(boolean value) {
      if(!value) {
         this.roles = null;
      }

   }

   public int getOwnedTableSize() {
      return this.ownedTable == null?0:this.ownedTable.size();
   }

   /**
    * Null for an absent ownedTable list.
    */
   public Iterator<String> getOwnedTableIterator() {
      return this.ownedTable == null?null:this.ownedTable.iterator();
   }

   /**
    * Appends to ownedTable, creating it first if needed.
    */
   public void addToOwnedTable(String elem) {
      if(this.ownedTable == null) {
         this.ownedTable = new ArrayList();
      }

      this.ownedTable.add(elem);
   }

   public List<String> getOwnedTable() {
      return this.ownedTable;
   }

   public ShowGrantsV2Rsp setOwnedTable(List<String> ownedTable) {
      this.ownedTable = ownedTable;
      return this;
   }

   public void unsetOwnedTable() {
      this.ownedTable = null;
   }

   public boolean isSetOwnedTable() {
      return this.ownedTable != null;
   }

   public void setOwnedTableIsSet(boolean value) {
      if(!value) {
         this.ownedTable = null;
      }

   }

   public String getProject() {
      return this.project;
   }

   /**
    * A null argument unsets project, just as unsetProject does.
    */
   public ShowGrantsV2Rsp setProject(String project) {
      this.project = project;
      return this;
   }

   public void unsetProject() {
      this.project = null;
   }

   public boolean isSetProject() {
      return this.project != null;
   }

   public void setProjectIsSet(boolean value) {
      if(!value) {
         this.project = null;
      }

   }

   public String getPrincipalKp() {
      return this.principalKp;
   }

   /**
    * Stores principalKp; null makes it absent, so write omits field 10.
    */
   public ShowGrantsV2Rsp setPrincipalKp(String principalKp) {
      this.principalKp = principalKp;
      return this;
   }

   public void unsetPrincipalKp() {
      this.principalKp = null;
   }

   public boolean isSetPrincipalKp() {
      return this.principalKp != null;
   }

   public void setPrincipalKpIsSet(boolean value) {
      if(!value) {
         this.principalKp = null;
      }

   }

   /**
    * Generic setter keyed by _Fields: a null value unsets the field, and any other value is cast
    * to the field's Java type. A value of the wrong type raises ClassCastException, and a null
    * field throws NullPointerException from the switch.
    */
   public void setFieldValue(_Fields field, Object value) {
      switch(field) {
      case CONDITIONED_ACL:
         if(value == null) {
            this.unsetConditionedAcl();
         } else {
            this.setConditionedAcl((Map)value);
         }
         break;
      case POLICY_PRIVS:
         if(value == null) {
            this.unsetPolicyPrivs();
         } else {
            this.setPolicyPrivs((Map)value);
         }
         break;
      case SHARED_OBJ_ACL:
         if(value == null) {
            this.unsetSharedObjAcl();
         } else {
            this.setSharedObjAcl((Map)value);
         }
         break;
      case SUPPER_PRIVS:
         if(value == null) {
            this.unsetSupperPrivs();
         } else {
            this.setSupperPrivs((List)value);
         }
         break;
      case IS_PROJECT_OWNER:
         if(value == null) {
            this.unsetIsProjectOwner();
         } else {
            // The Boolean is unboxed, so any non-null value for this field must be a Boolean. null
            // is handled above by unsetting the flag.
            this.setIsProjectOwner(((Boolean)value).booleanValue());
         }
         break;
      case USER_NAME:
         if(value == null) {
            this.unsetUserName();
         } else {
            this.setUserName((String)value);
         }
         break;
      case ROLES:
         if(value == null) {
            this.unsetRoles();
         } else {
            this.setRoles((List)value);
         }
         break;
      case OWNED_TABLE:
         if(value == null) {
            this.unsetOwnedTable();
         } else {
            this.setOwnedTable((List)value);
         }
         break;
      case PROJECT:
         if(value == null) {
            this.unsetProject();
         } else {
            this.setProject((String)value);
         }
         break;
      case PRINCIPAL_KP:
         if(value == null) {
            this.unsetPrincipalKp();
         } else {
            this.setPrincipalKp((String)value);
         }
      }

   }

   /**
    * Generic getter that returns the raw field, with null for absent references. A null field
    * throws NullPointerException from the switch.
    */
   public Object getFieldValue(_Fields field) {
      switch(field) {
      case CONDITIONED_ACL:
         return this.getConditionedAcl();
      case POLICY_PRIVS:
         return this.getPolicyPrivs();
      case SHARED_OBJ_ACL:
         return this.getSharedObjAcl();
      case SUPPER_PRIVS:
         return this.getSupperPrivs();
      case IS_PROJECT_OWNER:
         // Boxed and returned even when the presence bit is clear, so use isSet to tell an absent
         // flag from a false one.
         return Boolean.valueOf(this.isIsProjectOwner());
      case USER_NAME:
         return this.getUserName();
      case ROLES:
         return this.getRoles();
      case OWNED_TABLE:
         return this.getOwnedTable();
      case PROJECT:
         return this.getProject();
      case PRINCIPAL_KP:
         return this.getPrincipalKp();
      default:
         throw new IllegalStateException();
      }
   }

   /**
    * Unlike getFieldValue, rejects a null field explicitly with IllegalArgumentException before
    * dispatching to the per-field presence check.
    */
   public boolean isSet(_Fields field) {
      if(field == null) {
         throw new IllegalArgumentException();
      } else {
         switch(field) {
         case CONDITIONED_ACL:
            return this.isSetConditionedAcl();
         case POLICY_PRIVS:
            return this.isSetPolicyPrivs();
         case SHARED_OBJ_ACL:
            return this.isSetSharedObjAcl();
         case SUPPER_PRIVS:
            return this.isSetSupperPrivs();
         case IS_PROJECT_OWNER:
            return this.isSetIsProjectOwner();
         case USER_NAME:
            return this.isSetUserName();
         case ROLES:
            return this.isSetRoles();
         case OWNED_TABLE:
            return this.isSetOwnedTable();
         case PROJECT:
            return this.isSetProject();
         case PRINCIPAL_KP:
            return this.isSetPrincipalKp();
         default:
            throw new IllegalStateException();
         }
      }
   }

   /**
    * Defers to the typed overload only for ShowGrantsV2Rsp instances, including subclasses,
    * because the test uses instanceof.
    */
   public boolean equals(Object that) {
      if(that == null) {
         return false;
      } else {
         return that instanceof ShowGrantsV2Rsp?this.equals((ShowGrantsV2Rsp)that):false;
      }
   }

   /**
    * Compares fields in id order and returns false at the first mismatch. At each step, two absent
    * fields are equal, one present and one absent are unequal, and two present fields are compared
    * by value. Nested maps and lists use their own equals, so PolicyStatement equality decides the
    * ACL maps.
    */
   public boolean equals(ShowGrantsV2Rsp that) {
      if(that == null) {
         return false;
      } else {
         boolean this_present_conditionedAcl = this.isSetConditionedAcl();
         boolean that_present_conditionedAcl = that.isSetConditionedAcl();
         // False when exactly one side has the map, or when both have it and the maps differ. This
         // same three-way pattern repeats for each field below.
         if((this_present_conditionedAcl || that_present_conditionedAcl) && (!this_present_conditionedAcl || !that_present_conditionedAcl || !this.conditionedAcl.equals(that.conditionedAcl))) {
            return false;
         } else {
            boolean this_present_policyPrivs = this.isSetPolicyPrivs();
            boolean that_present_policyPrivs = that.isSetPolicyPrivs();
            if((this_present_policyPrivs || that_present_policyPrivs) && (!this_present_policyPrivs || !that_present_policyPrivs || !this.policyPrivs.equals(that.policyPrivs))) {
               return false;
            } else {
               boolean this_present_sharedObjAcl = this.isSetSharedObjAcl();
               boolean that_present_sharedObjAcl = that.isSetSharedObjAcl();
               if((this_present_sharedObjAcl || that_present_sharedObjAcl) && (!this_present_sharedObjAcl || !that_present_sharedObjAcl || !this.sharedObjAcl.equals(that.sharedObjAcl))) {
                  return false;
               } else {
                  boolean this_present_supperPrivs = this.isSetSupperPrivs();
                  boolean that_present_supperPrivs = that.isSetSupperPrivs();
                  if((this_present_supperPrivs || that_present_supperPrivs) && (!this_present_supperPrivs || !that_present_supperPrivs || !this.supperPrivs.equals(that.supperPrivs))) {
                     return false;
                  } else {
                     boolean this_present_isProjectOwner = this.isSetIsProjectOwner();
                     boolean that_present_isProjectOwner = that.isSetIsProjectOwner();
                     // Only presence bits matter when both are clear. For example, an object whose
                     // flag was set to true and then unset equals a fresh object whose flag value
                     // is false.
                     if((this_present_isProjectOwner || that_present_isProjectOwner) && (!this_present_isProjectOwner || !that_present_isProjectOwner || this.isProjectOwner != that.isProjectOwner)) {
                        return false;
                     } else {
                        boolean this_present_userName = this.isSetUserName();
                        boolean that_present_userName = that.isSetUserName();
                        if((this_present_userName || that_present_userName) && (!this_present_userName || !that_present_userName || !this.userName.equals(that.userName))) {
                           return false;
                        } else {
                           boolean this_present_roles = this.isSetRoles();
                           boolean that_present_roles = that.isSetRoles();
                           if((this_present_roles || that_present_roles) && (!this_present_roles || !that_present_roles || !this.roles.equals(that.roles))) {
                              return false;
                           } else {
                              boolean this_present_ownedTable = this.isSetOwnedTable();
                              boolean that_present_ownedTable = that.isSetOwnedTable();
                              if((this_present_ownedTable || that_present_ownedTable) && (!this_present_ownedTable || !that_present_ownedTable || !this.ownedTable.equals(that.ownedTable))) {
                                 return false;
                              } else {
                                 boolean this_present_project = this.isSetProject();
                                 boolean that_present_project = that.isSetProject();
                                 if((this_present_project || that_present_project) && (!this_present_project || !that_present_project || !this.project.equals(that.project))) {
                                    return false;
                                 } else {
                                    boolean this_present_principalKp = this.isSetPrincipalKp();
                                    boolean that_present_principalKp = that.isSetPrincipalKp();
                                    // The last field returns directly: true when both are absent,
                                    // or when both are present with equal strings.
                                    return !this_present_principalKp && !that_present_principalKp || this_present_principalKp && that_present_principalKp && this.principalKp.equals(that.principalKp);
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }
   }

   public int hashCode() {
      return 0;
   }

   /**
    * Orders fields in id order, checking presence first: an absent field sorts before a present
    * one because Boolean false compares below true. Values are then compared through TBaseHelper.
    * For example, if this lacks conditionedAcl and other has it, the result is negative without
    * looking at any later field.
    */
   public int compareTo(ShowGrantsV2Rsp other) {
      // Objects of different runtime classes, such as a subclass and this class, are ordered by
      // class name instead. A null other throws NullPointerException here.
      if(!this.getClass().equals(other.getClass())) {
         return this.getClass().getName().compareTo(other.getClass().getName());
      } else {
         int lastComparison = 0;
         ShowGrantsV2Rsp typedOther = other;
         lastComparison = Boolean.valueOf(this.isSetConditionedAcl()).compareTo(Boolean.valueOf(typedOther.isSetConditionedAcl()));
         if(lastComparison != 0) {
            return lastComparison;
         } else {
            // Values are compared only when both sides are present, since the presence test just
            // above already returned for any mismatch.
            if(this.isSetConditionedAcl()) {
               lastComparison = TBaseHelper.compareTo(this.conditionedAcl, typedOther.conditionedAcl);
               if(lastComparison != 0) {
                  return lastComparison;
               }
            }

            lastComparison = Boolean.valueOf(this.isSetPolicyPrivs()).compareTo(Boolean.valueOf(typedOther.isSetPolicyPrivs()));
            if(lastComparison != 0) {
               return lastComparison;
            } else {
               if(this.isSetPolicyPrivs()) {
                  lastComparison = TBaseHelper.compareTo(this.policyPrivs, typedOther.policyPrivs);
                  if(lastComparison != 0) {
                     return lastComparison;
                  }
               }

               lastComparison = Boolean.valueOf(this.isSetSharedObjAcl()).compareTo(Boolean.valueOf(typedOther.isSetSharedObjAcl()));
               if(lastComparison != 0) {
                  return lastComparison;
               } else {
                  if(this.isSetSharedObjAcl()) {
                     lastComparison = TBaseHelper.compareTo(this.sharedObjAcl, typedOther.sharedObjAcl);
                     if(lastComparison != 0) {
                        return lastComparison;
                     }
                  }

                  lastComparison = Boolean.valueOf(this.isSetSupperPrivs()).compareTo(Boolean.valueOf(typedOther.isSetSupperPrivs()));
                  if(lastComparison != 0) {
                     return lastComparison;
                  } else {
                     if(this.isSetSupperPrivs()) {
                        lastComparison = TBaseHelper.compareTo(this.supperPrivs, typedOther.supperPrivs);
                        if(lastComparison != 0) {
                           return lastComparison;
                        }
                     }

                     lastComparison = Boolean.valueOf(this.isSetIsProjectOwner()).compareTo(Boolean.valueOf(typedOther.isSetIsProjectOwner()));
                     if(lastComparison != 0) {
                        return lastComparison;
                     } else {
                        if(this.isSetIsProjectOwner()) {
                           // TBaseHelper's boolean comparison orders false before true, so with
                           // both flags present a false flag sorts first.
                           lastComparison = TBaseHelper.compareTo(this.isProjectOwner, typedOther.isProjectOwner);
                           if(lastComparison != 0) {
                              return lastComparison;
                           }
                        }

                        lastComparison = Boolean.valueOf(this.isSetUserName()).compareTo(Boolean.valueOf(typedOther.isSetUserName()));
                        if(lastComparison != 0) {
                           return lastComparison;
                        } else {
                           if(this.isSetUserName()) {
                              lastComparison = TBaseHelper.compareTo(this.userName, typedOther.userName);
                              if(lastComparison != 0) {
                                 return lastComparison;
                              }
                           }

                           lastComparison = Boolean.valueOf(this.isSetRoles()).compareTo(Boolean.valueOf(typedOther.isSetRoles()));
                           if(lastComparison != 0) {
                              return lastComparison;
                           } else {
                              if(this.isSetRoles()) {
                                 lastComparison = TBaseHelper.compareTo(this.roles, typedOther.roles);
                                 if(lastComparison != 0) {
                                    return lastComparison;
                                 }
                              }

                              lastComparison = Boolean.valueOf(this.isSetOwnedTable()).compareTo(Boolean.valueOf(typedOther.isSetOwnedTable()));
                              if(lastComparison != 0) {
                                 return lastComparison;
                              } else {
                                 if(this.isSetOwnedTable()) {
                                    lastComparison = TBaseHelper.compareTo(this.ownedTable, typedOther.ownedTable);
                                    if(lastComparison != 0) {
                                       return lastComparison;
                                    }
                                 }

                                 lastComparison = Boolean.valueOf(this.isSetProject()).compareTo(Boolean.valueOf(typedOther.isSetProject()));
                                 if(lastComparison != 0) {
                                    return lastComparison;
                                 } else {
                                    if(this.isSetProject()) {
                                       lastComparison = TBaseHelper.compareTo(this.project, typedOther.project);
                                       if(lastComparison != 0) {
                                          return lastComparison;
                                       }
                                    }

                                    lastComparison = Boolean.valueOf(this.isSetPrincipalKp()).compareTo(Boolean.valueOf(typedOther.isSetPrincipalKp()));
                                    if(lastComparison != 0) {
                                       return lastComparison;
                                    } else {
                                       if(this.isSetPrincipalKp()) {
                                          lastComparison = TBaseHelper.compareTo(this.principalKp, typedOther.principalKp);
                                          if(lastComparison != 0) {
                                             return lastComparison;
                                          }
                                       }

                                       // Every field matched in both presence and value.
                                       return 0;
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Returns null for an id outside 1..10 rather than throwing.
    */
   public ShowGrantsV2Rsp._Fields fieldForId(int fieldId) {
      return _Fields.findByThriftId(fieldId);
   }

   /**
    * Reads fields in whatever order the stream sends them until the STOP marker (type 0), then
    * calls validate. A known id is decoded only if its wire type matches the expected one. A type
    * mismatch or an unknown id is skipped with TProtocolUtil, so extra or mismatched fields do not
    * break decoding. Fields missing from the stream are not cleared, so reading into a used object
    * keeps their old values, and a repeated id replaces the earlier value.
    */
   public void read(TProtocol iprot) throws TException {
      iprot.readStructBegin();

      while(true) {
         TField field = iprot.readFieldBegin();
         if(field.type == 0) {
            iprot.readStructEnd();
            this.validate();
            return;
         }

         switch(field.id) {
         case 1:
            // Type 13 is a map. Any other type for id 1 is skipped, leaving conditionedAcl
            // untouched.
            if(field.type == 13) {
               TMap aclMap = iprot.readMapBegin();
               // Capacity is twice the announced entry count so the map does not resize while
               // filling. For example, 6 entries request capacity 12, which HashMap rounds up to a
               // 16-slot table that holds 12 entries before resizing.
               this.conditionedAcl = new HashMap(2 * aclMap.size);

               // Each entry is a string key followed by a list of PolicyStatement structs, each
               // decoded by its own read. A duplicate key in the stream replaces the earlier list.
               for(int i = 0; i < aclMap.size; ++i) {
                  String key = iprot.readString();
                  TList statementList = iprot.readListBegin();
                  // Pre-sized from the count in the list header, so adding the statements never
                  // grows the backing array.
                  ArrayList statements = new ArrayList(statementList.size);

                  for(int j = 0; j < statementList.size; ++j) {
                     PolicyStatement statement = new PolicyStatement();
                     statement.read(iprot);
                     statements.add(statement);
                  }

                  // The list and map end calls must pair with their begin calls for protocols that
                  // use framing markers.
                  iprot.readListEnd();
                  this.conditionedAcl.put(key, statements);
               }

               iprot.readMapEnd();
            } else {
               TProtocolUtil.skip(iprot, field.type);
            }
            break;
         case 2:
            if(field.type == 13) {
               TMap privsMap = iprot.readMapBegin();
               // Same decoding as field 1, into policyPrivs.
               this.policyPrivs = new HashMap(2 * privsMap.size);

               for(int i = 0; i < privsMap.size; ++i) {
                  String key = iprot.readString();
                  TList statementList = iprot.readListBegin();
                  ArrayList statements = new ArrayList(statementList.size);

                  for(int j = 0; j < statementList.size; ++j) {
                     PolicyStatement statement = new PolicyStatement();
                     statement.read(iprot);
                     statements.add(statement);
                  }

                  iprot.readListEnd();
                  this.policyPrivs.put(key, statements);
               }

               iprot.readMapEnd();
            } else {
               TProtocolUtil.skip(iprot, field.type);
            }
            break;
         case 3:
            if(field.type == 13) {
               TMap aclMap = iprot.readMapBegin();
               // Same decoding as field 1, into sharedObjAcl.
               this.sharedObjAcl = new HashMap(2 * aclMap.size);

               for(int i = 0; i < aclMap.size; ++i) {
                  String key = iprot.readString();
                  TList statementList = iprot.readListBegin();
                  ArrayList statements = new ArrayList(statementList.size);

                  for(int j = 0; j < statementList.size; ++j) {
                     PolicyStatement statement = new PolicyStatement();
                     statement.read(iprot);
                     statements.add(statement);
                  }

                  iprot.readListEnd();
                  this.sharedObjAcl.put(key, statements);
               }

               iprot.readMapEnd();
            } else {
               TProtocolUtil.skip(iprot, field.type);
            }
            break;
         case 4:
            // Type 15 is a list; its elements are read as strings, one per announced slot.
            if(field.type == 15) {
               TList elemList = iprot.readListBegin();
               this.supperPrivs = new ArrayList(elemList.size);

               for(int i = 0; i < elemList.size; ++i) {
                  String elem = iprot.readString();
                  this.supperPrivs.add(elem);
               }

               iprot.readListEnd();
            } else {
               TProtocolUtil.skip(iprot, field.type);
            }
            break;
         case 5:
            // The presence bit is set only when a bool actually arrives, so a stream without field
            // 5 leaves the flag absent.
            if(field.type == 2) {
               this.isProjectOwner = iprot.readBool();
               this.setIsProjectOwnerIsSet(true);
            } else {
               TProtocolUtil.skip(iprot, field.type);
            }
            break;
         case 6:
            // Type 11 is a string; a field sent under any other type is skipped.
            if(field.type == 11) {
               this.userName = iprot.readString();
            } else {
               TProtocolUtil.skip(iprot, field.type);
            }
            break;
         case 7:
            if(field.type == 15) {
               TList elemList = iprot.readListBegin();
               this.roles = new ArrayList(elemList.size);

               for(int i = 0; i < elemList.size; ++i) {
                  String elem = iprot.readString();
                  this.roles.add(elem);
               }

               iprot.readListEnd();
            } else {
               TProtocolUtil.skip(iprot, field.type);
            }
            break;
         case 8:
            if(field.type == 15) {
               TList elemList = iprot.readListBegin();
               this.ownedTable = new ArrayList(elemList.size);

               for(int i = 0; i < elemList.size; ++i) {
                  String elem = iprot.readString();
                  this.ownedTable.add(elem);
               }

               iprot.readListEnd();
            } else {
               TProtocolUtil.skip(iprot, field.type);
            }
            break;
         case 9:
            if(field.type == 11) {
               this.project = iprot.readString();
            } else {
               TProtocolUtil.skip(iprot, field.type);
            }
            break;
         case 10:
            if(field.type == 11) {
               this.principalKp = iprot.readString();
            } else {
               TProtocolUtil.skip(iprot, field.type);
            }
            break;
         default:
            // Unknown field ids are skipped whole, whatever their type, which lets newer senders
            // add fields.
            TProtocolUtil.skip(iprot, field.type);
         }

         // Closes each field before the next header is read; this applies to skipped fields too.
         iprot.readFieldEnd();
      }
   }

   /**
    * Validates, then writes the present fields in ascending id order, followed by a STOP marker.
    * Absent fields are left out entirely, and read on the receiving side treats them as unset.
    * Every map value list and every element is dereferenced, for its size() or its write, so none
    * may be null.
    */
   public void write(TProtocol oprot) throws TException {
      this.validate();
      oprot.writeStructBegin(STRUCT_DESC);
      Iterator entryIt;
      Map.Entry entry;
      PolicyStatement statement;
      Iterator statementIt;
      if(this.conditionedAcl != null && this.isSetConditionedAcl()) {
         oprot.writeFieldBegin(CONDITIONED_ACL_FIELD_DESC);
         // The map header declares string keys (11), list values (15) and the entry count, which
         // read uses to size the map and drive its loop.
         oprot.writeMapBegin(new TMap((byte)11, (byte)15, this.conditionedAcl.size()));
         entryIt = this.conditionedAcl.entrySet().iterator();

         while(entryIt.hasNext()) {
            entry = (Map.Entry)entryIt.next();
            oprot.writeString((String)entry.getKey());
            // Each value list is announced as structs (12) with its length, before each
            // PolicyStatement writes itself.
            oprot.writeListBegin(new TList((byte)12, ((List)entry.getValue()).size()));
            statementIt = ((List)entry.getValue()).iterator();

            while(statementIt.hasNext()) {
               statement = (PolicyStatement)statementIt.next();
               statement.write(oprot);
            }

            oprot.writeListEnd();
         }

         oprot.writeMapEnd();
         oprot.writeFieldEnd();
      }

      if(this.policyPrivs != null && this.isSetPolicyPrivs()) {
         oprot.writeFieldBegin(POLICY_PRIVS_FIELD_DESC);
         oprot.writeMapBegin(new TMap((byte)11, (byte)15, this.policyPrivs.size()));
         entryIt = this.policyPrivs.entrySet().iterator();

         while(entryIt.hasNext()) {
            entry = (Map.Entry)entryIt.next();
            oprot.writeString((String)entry.getKey());
            oprot.writeListBegin(new TList((byte)12, ((List)entry.getValue()).size()));
            statementIt = ((List)entry.getValue()).iterator();

            while(statementIt.hasNext()) {
               statement = (PolicyStatement)statementIt.next();
               statement.write(oprot);
            }

            oprot.writeListEnd();
         }

         oprot.writeMapEnd();
         oprot.writeFieldEnd();
      }

      if(this.sharedObjAcl != null && this.isSetSharedObjAcl()) {
         oprot.writeFieldBegin(SHARED_OBJ_ACL_FIELD_DESC);
         oprot.writeMapBegin(new TMap((byte)11, (byte)15, this.sharedObjAcl.size()));
         entryIt = this.sharedObjAcl.entrySet().iterator();

         while(entryIt.hasNext()) {
            entry = (Map.Entry)entryIt.next();
            oprot.writeString((String)entry.getKey());
            oprot.writeListBegin(new TList((byte)12, ((List)entry.getValue()).size()));
            statementIt = ((List)entry.getValue()).iterator();

            while(statementIt.hasNext()) {
               statement = (PolicyStatement)statementIt.next();
               statement.write(oprot);
            }

            oprot.writeListEnd();
         }

         oprot.writeMapEnd();
         oprot.writeFieldEnd();
      }

      Iterator elemIt;
      if(this.supperPrivs != null && this.isSetSupperPrivs()) {
         oprot.writeFieldBegin(SUPPER_PRIVS_FIELD_DESC);
         // String lists carry element type 11 and their size, which read uses for its loop bound.
         oprot.writeListBegin(new TList((byte)11, this.supperPrivs.size()));
         elemIt = this.supperPrivs.iterator();

         while(elemIt.hasNext()) {
            String elem = (String)elemIt.next();
            oprot.writeString(elem);
         }

         oprot.writeListEnd();
         oprot.writeFieldEnd();
      }

      // Written only when the presence bit is set. A stored true with a clear bit is not sent.
      if(this.isSetIsProjectOwner()) {
         oprot.writeFieldBegin(IS_PROJECT_OWNER_FIELD_DESC);
         oprot.writeBool(this.isProjectOwner);
         oprot.writeFieldEnd();
      }

      if(this.userName != null && this.isSetUserName()) {
         oprot.writeFieldBegin(USER_NAME_FIELD_DESC);
         oprot.writeString(this.userName);
         oprot.writeFieldEnd();
      }

      if(this.roles != null && this.isSetRoles()) {
         oprot.writeFieldBegin(ROLES_FIELD_DESC);
         oprot.writeListBegin(new TList((byte)11, this.roles.size()));
         elemIt = this.roles.iterator();

         while(elemIt.hasNext()) {
            String elem = (String)elemIt.next();
            oprot.writeString(elem);
         }

         oprot.writeListEnd();
         oprot.writeFieldEnd();
      }

      if(this.ownedTable != null && this.isSetOwnedTable()) {
         oprot.writeFieldBegin(OWNED_TABLE_FIELD_DESC);
         oprot.writeListBegin(new TList((byte)11, this.ownedTable.size()));
         elemIt = this.ownedTable.iterator();

         while(elemIt.hasNext()) {
            String elem = (String)elemIt.next();
            oprot.writeString(elem);
         }

         oprot.writeListEnd();
         oprot.writeFieldEnd();
      }

      if(this.project != null && this.isSetProject()) {
         oprot.writeFieldBegin(PROJECT_FIELD_DESC);
         oprot.writeString(this.project);
         oprot.writeFieldEnd();
      }

      if(this.principalKp != null && this.isSetPrincipalKp()) {
         oprot.writeFieldBegin(PRINCIPAL_KP_FIELD_DESC);
         oprot.writeString(this.principalKp);
         oprot.writeFieldEnd();
      }

      // The STOP marker is what ends read's loop on the receiving side; without it, read would
      // keep consuming the following bytes as fields.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
   }

   /**
    * Lists only the present fields as name:value pairs separated by ", ", using first to avoid a
    * leading separator. Maps and lists print through their own toString. For example, an object
    * with only userName u and project p prints ShowGrantsV2Rsp(userName:u, project:p).
    */
   public String toString() {
      StringBuilder sb = new StringBuilder("ShowGrantsV2Rsp(");
      boolean first = true;
      if(this.isSetConditionedAcl()) {
         sb.append("conditionedAcl:");
         if(this.conditionedAcl == null) {
            sb.append("null");
         } else {
            sb.append(this.conditionedAcl);
         }

         first = false;
      }

      if(this.isSetPolicyPrivs()) {
         if(!first) {
            sb.append(", ");
         }

         sb.append("policyPrivs:");
         if(this.policyPrivs == null) {
            sb.append("null");
         } else {
            sb.append(this.policyPrivs);
         }

         first = false;
      }

      if(this.isSetSharedObjAcl()) {
         if(!first) {
            sb.append(", ");
         }

         sb.append("sharedObjAcl:");
         if(this.sharedObjAcl == null) {
            sb.append("null");
         } else {
            sb.append(this.sharedObjAcl);
         }

         first = false;
      }

      if(this.isSetSupperPrivs()) {
         if(!first) {
            sb.append(", ");
         }

         sb.append("supperPrivs:");
         if(this.supperPrivs == null) {
            sb.append("null");
         } else {
            sb.append(this.supperPrivs);
         }

         first = false;
      }

      // Printed only when the presence bit is set, whatever the stored value.
      if(this.isSetIsProjectOwner()) {
         if(!first) {
            sb.append(", ");
         }

         sb.append("isProjectOwner:");
         sb.append(this.isProjectOwner);
         first = false;
      }

      if(this.isSetUserName()) {
         if(!first) {
            sb.append(", ");
         }

         sb.append("userName:");
         if(this.userName == null) {
            sb.append("null");
         } else {
            sb.append(this.userName);
         }

         first = false;
      }

      if(this.isSetRoles()) {
         if(!first) {
            sb.append(", ");
         }

         sb.append("roles:");
         if(this.roles == null) {
            sb.append("null");
         } else {
            sb.append(this.roles);
         }

         first = false;
      }

      if(this.isSetOwnedTable()) {
         if(!first) {
            sb.append(", ");
         }

         sb.append("ownedTable:");
         if(this.ownedTable == null) {
            sb.append("null");
         } else {
            sb.append(this.ownedTable);
         }

         first = false;
      }

      if(this.isSetProject()) {
         if(!first) {
            sb.append(", ");
         }

         sb.append("project:");
         if(this.project == null) {
            sb.append("null");
         } else {
            sb.append(this.project);
         }

         first = false;
      }

      if(this.isSetPrincipalKp()) {
         if(!first) {
            sb.append(", ");
         }

         sb.append("principalKp:");
         if(this.principalKp == null) {
            sb.append("null");
         } else {
            sb.append(this.principalKp);
         }

         first = false;
      }

      // The closing parenthesis is appended even when no field is present, giving
      // ShowGrantsV2Rsp().
      sb.append(")");
      return sb.toString();
   }

   /**
    * Performs no checks, which fits metadata that marks every field optional; read and write both
    * call it.
    */
   public void validate() throws TException {}

   /**
    * Java serialization writes the struct in Thrift compact encoding through the stream, instead
    * of the default field-by-field form. A TException is wrapped in IOException to fit the
    * serialization signature.
    */
   private void writeObject(ObjectOutputStream out) throws IOException {
      try {
         this.write(new TCompactProtocol(new TIOStreamTransport(out)));
      } catch (TException te) {
         throw new IOException(te);
      }
   }

   /**
    * Deserialization does not run this class's constructors, so the presence BitSet is allocated
    * here before read can call setIsProjectOwnerIsSet. Without it, that call would throw
    * NullPointerException.
    */
   private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
      try {
         this.__isset_bit_vector = new BitSet(1);
         this.read(new TCompactProtocol(new TIOStreamTransport(in)));
      } catch (TException te) {
         throw new IOException(te);
      }
   }

   static {
      // Builds metadata for each field: requirement code 2 marks it optional, and nested
      // MapMetaData, ListMetaData and StructMetaData describe element types down to
      // PolicyStatement. The EnumMap keeps entries in _Fields declaration order.
      Map<_Fields, FieldMetaData> tmpMap = new EnumMap(_Fields.class);
      tmpMap.put(ShowGrantsV2Rsp._Fields.CONDITIONED_ACL, new FieldMetaData("conditionedAcl", (byte)2, new MapMetaData((byte)13, new FieldValueMetaData((byte)11), new ListMetaData((byte)15, new StructMetaData((byte)12, PolicyStatement.class)))));
      tmpMap.put(ShowGrantsV2Rsp._Fields.POLICY_PRIVS, new FieldMetaData("policyPrivs", (byte)2, new MapMetaData((byte)13, new FieldValueMetaData((byte)11), new ListMetaData((byte)15, new StructMetaData((byte)12, PolicyStatement.class)))));
      tmpMap.put(ShowGrantsV2Rsp._Fields.SHARED_OBJ_ACL, new FieldMetaData("sharedObjAcl", (byte)2, new MapMetaData((byte)13, new FieldValueMetaData((byte)11), new ListMetaData((byte)15, new StructMetaData((byte)12, PolicyStatement.class)))));
      tmpMap.put(ShowGrantsV2Rsp._Fields.SUPPER_PRIVS, new FieldMetaData("supperPrivs", (byte)2, new ListMetaData((byte)15, new FieldValueMetaData((byte)11))));
      tmpMap.put(ShowGrantsV2Rsp._Fields.IS_PROJECT_OWNER, new FieldMetaData("isProjectOwner", (byte)2, new FieldValueMetaData((byte)2)));
      tmpMap.put(ShowGrantsV2Rsp._Fields.USER_NAME, new FieldMetaData("userName", (byte)2, new FieldValueMetaData((byte)11)));
      tmpMap.put(ShowGrantsV2Rsp._Fields.ROLES, new FieldMetaData("roles", (byte)2, new ListMetaData((byte)15, new FieldValueMetaData((byte)11))));
      tmpMap.put(ShowGrantsV2Rsp._Fields.OWNED_TABLE, new FieldMetaData("ownedTable", (byte)2, new ListMetaData((byte)15, new FieldValueMetaData((byte)11))));
      tmpMap.put(ShowGrantsV2Rsp._Fields.PROJECT, new FieldMetaData("project", (byte)2, new FieldValueMetaData((byte)11)));
      tmpMap.put(ShowGrantsV2Rsp._Fields.PRINCIPAL_KP, new FieldMetaData("principalKp", (byte)2, new FieldValueMetaData((byte)11)));
      metaDataMap = Collections.unmodifiableMap(tmpMap);
      // Registers the map in FieldMetaData's class-keyed registry, where generic Thrift code can
      // look up this struct's fields.
      org.apache.thrift.meta_data.FieldMetaData.addStructMetaDataMap(ShowGrantsV2Rsp.class, metaDataMap);
   }

   /**
    * Links each field to its wire id and name. read and write switch on the raw ids directly,
    * while the generic accessors and fieldForId go through this enum.
    */
   public static enum _Fields implements TFieldIdEnum {
      CONDITIONED_ACL((short)1, "conditionedAcl"),
      POLICY_PRIVS((short)2, "policyPrivs"),
      SHARED_OBJ_ACL((short)3, "sharedObjAcl"),
      SUPPER_PRIVS((short)4, "supperPrivs"),
      IS_PROJECT_OWNER((short)5, "isProjectOwner"),
      USER_NAME((short)6, "userName"),
      ROLES((short)7, "roles"),
      OWNED_TABLE((short)8, "ownedTable"),
      PROJECT((short)9, "project"),
      PRINCIPAL_KP((short)10, "principalKp");

      /**
       * Name lookup table, filled by the static block at the end of the enum. It is declared
       * before that block, so it already exists when the block runs.
       */
      private static final Map<String, _Fields> byName = new HashMap();
      private final short _thriftId;
      private final String _fieldName;

      /**
       * Returns null for ids it does not know, for example 0 or 11.
       */
      public static _Fields findByThriftId(int fieldId) {
         switch(fieldId) {
         case 1:
            return CONDITIONED_ACL;
         case 2:
            return POLICY_PRIVS;
         case 3:
            return SHARED_OBJ_ACL;
         case 4:
            return SUPPER_PRIVS;
         case 5:
            return IS_PROJECT_OWNER;
         case 6:
            return USER_NAME;
         case 7:
            return ROLES;
         case 8:
            return OWNED_TABLE;
         case 9:
            return PROJECT;
         case 10:
            return PRINCIPAL_KP;
         default:
            return null;
         }
      }

      /**
       * Variant for callers that treat an unknown id as an error: for example, 11 raises
       * IllegalArgumentException with the message "Field 11 doesn't exist!".
       */
      public static _Fields findByThriftIdOrThrow(int fieldId) {
         _Fields fields = findByThriftId(fieldId);
         if(fields == null) {
            throw new IllegalArgumentException("Field " + fieldId + " doesn\'t exist!");
         } else {
            return fields;
         }
      }

      /**
       * Exact, case-sensitive match on the wire name, such as "userName"; any other string returns
       * null.
       */
      public static _Fields findByName(String name) {
         return (_Fields)byName.get(name);
      }

      private _Fields(short thriftId, String fieldName) {
         this._thriftId = thriftId;
         this._fieldName = fieldName;
      }

      public short getThriftFieldId() {
         return this._thriftId;
      }

      public String getFieldName() {
         return this._fieldName;
      }

      static {
         // Runs once when the enum is initialized, after all ten constants exist, and indexes each
         // one by its field name.
         Iterator fieldIt = EnumSet.allOf(_Fields.class).iterator();

         while(fieldIt.hasNext()) {
            _Fields field = (_Fields)fieldIt.next();
            byName.put(field.getFieldName(), field);
         }

      }
   }
}
