/*
 * Holds a response as four optional maps keyed by string: two map to lists of strings and two map
 * to lists of PolicyStatement structs, and moves them to and from a Thrift protocol. A field
 * counts as set exactly when it is non-null; there is no separate presence flag, so the setters,
 * unset methods, equality, ordering and serialization all test for null. read fills the maps field
 * by field from the wire and skips anything it does not recognise, while write emits only the
 * non-null maps in id order 1 to 4. Java serialization reuses the same read and write through
 * Thrift's compact protocol, and a static block registers field metadata with the Thrift library.
 */
package com.aliyun.alsario.odps.metadata.catalog.api;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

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
 * Comparable ordering and deep copying come through the TBase contract. Since null means unset,
 * assigning null to a public field directly has the same effect as calling its unset method.
 */
public class ShowObjectGrantsRsp implements TBase<ShowObjectGrantsRsp, ShowObjectGrantsRsp._Fields>, java.io.Serializable, Cloneable {
  /**
   * Struct name passed to writeStructBegin. The field ids below, not the Java names, are what
   * peers match on, so renumbering a field breaks compatibility with data written earlier.
   */
  private static final TStruct STRUCT_DESC = new TStruct("ShowObjectGrantsRsp");

  /**
   * Each descriptor pairs a field name with a wire type code and an id. Code 13 is the same code
   * the metadata block uses for maps, and read checks the incoming type against it before
   * decoding.
   */
  private static final TField IMPLICIT_GRANTS_FIELD_DESC = new TField("implicitGrants", (byte)13, (short)1);
  private static final TField ACL_GRANTS_FIELD_DESC = new TField("aclGrants", (byte)13, (short)2);
  private static final TField POLICY_GRANTS_FIELD_DESC = new TField("policyGrants", (byte)13, (short)3);
  private static final TField TAG_PRIVS_FIELD_DESC = new TField("tagPrivs", (byte)13, (short)4);

  /**
   * Public and mutable; the getters return these same references, so changes through them show up
   * in later writes and comparisons.
   */
  public Map<String,List<String>> implicitGrants;
  public Map<String,List<String>> aclGrants;
  public Map<String,List<PolicyStatement>> policyGrants;
  public Map<String,List<PolicyStatement>> tagPrivs;

  /**
   * Links each field's Thrift id to its name so generic Thrift code can look fields up either way.
   */
  public enum _Fields implements TFieldIdEnum {
    IMPLICIT_GRANTS((short)1, "implicitGrants"),
    ACL_GRANTS((short)2, "aclGrants"),
    POLICY_GRANTS((short)3, "policyGrants"),
    TAG_PRIVS((short)4, "tagPrivs");

    /**
     * Filled once by the static block at the end of this enum, after all four constants exist; it
     * is only read after that.
     */
    private static final Map<String, _Fields> byName = new HashMap();
    private final short _thriftId;
    private final String _fieldName;

    /**
     * Returns null for an unknown id rather than throwing, so callers such as fieldForId can treat
     * newer or foreign ids as ignorable.
     */
    public static _Fields findByThriftId(int fieldId) {
      switch(fieldId) {
        case 1:
          return IMPLICIT_GRANTS;
        case 2:
          return ACL_GRANTS;
        case 3:
          return POLICY_GRANTS;
        case 4:
          return TAG_PRIVS;
        default:
          return null;
      }
    }

    /**
     * Use this variant when an unknown id is a caller error; for example, id 5 produces "Field 5
     * doesn't exist!".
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
     * Exact, case-sensitive match on the Thrift field name; an unknown name yields null.
     */
    public static _Fields findByName(String name) {
      return (_Fields)byName.get(name);
    }

    private _Fields(short thriftId, String fieldName) {
      this._thriftId = thriftId;
      this._fieldName = fieldName;
    }

    @Override
    public short getThriftFieldId() {
      return this._thriftId;
    }

    @Override
    public String getFieldName() {
      return this._fieldName;
    }

    static {
      Iterator fieldIterator = EnumSet.allOf(_Fields.class).iterator();

      while(fieldIterator.hasNext()) {
        _Fields field = (_Fields)fieldIterator.next();
        byName.put(field.getFieldName(), field);
      }

    }
  }

  /**
   * Read-only view assigned once in the static block at the bottom of the class.
   */
  public static final Map<_Fields, FieldMetaData> metaDataMap;

  public ShowObjectGrantsRsp() {
  }

  /**
   * Copy constructor that builds a fresh HashMap and a fresh ArrayList for every key, so adding to
   * or removing from the copy's lists leaves the source untouched. Unset maps stay null. A null
   * list value in the source throws NullPointerException when its iterator is requested.
   */
  public ShowObjectGrantsRsp(ShowObjectGrantsRsp other) {
    if (other.isSetImplicitGrants()) {
      Map<String, List<String>> __this__implicitGrants = new HashMap();
      Iterator entryIterator = other.implicitGrants.entrySet().iterator();

      while(entryIterator.hasNext()) {
        Entry<String, List<String>> other_element = (Entry)entryIterator.next();
        String other_element_key = (String)other_element.getKey();
        List<String> other_element_value = (List)other_element.getValue();
        String __this__implicitGrants_copy_key = other_element_key;
        // String elements are immutable, so the new list can safely hold the same element
        // references.
        ArrayList __this__implicitGrants_copy_value = new ArrayList();
        Iterator valueIterator = other_element_value.iterator();

        while(valueIterator.hasNext()) {
          String other_element_value_element = (String)valueIterator.next();
          __this__implicitGrants_copy_value.add(other_element_value_element);
        }

        __this__implicitGrants.put(__this__implicitGrants_copy_key, __this__implicitGrants_copy_value);
      }

      this.implicitGrants = __this__implicitGrants;
    }

    if (other.isSetAclGrants()) {
      Map<String, List<String>> __this__aclGrants = new HashMap();
      Iterator entryIterator = other.aclGrants.entrySet().iterator();

      while(entryIterator.hasNext()) {
        Entry<String, List<String>> other_element = (Entry)entryIterator.next();
        String other_element_key = (String)other_element.getKey();
        List<String> other_element_value = (List)other_element.getValue();
        String __this__aclGrants_copy_key = other_element_key;
        ArrayList __this__aclGrants_copy_value = new ArrayList();
        Iterator valueIterator = other_element_value.iterator();

        while(valueIterator.hasNext()) {
          String other_element_value_element = (String)valueIterator.next();
          __this__aclGrants_copy_value.add(other_element_value_element);
        }

        __this__aclGrants.put(__this__aclGrants_copy_key, __this__aclGrants_copy_value);
      }

      this.aclGrants = __this__aclGrants;
    }

    if (other.isSetPolicyGrants()) {
      Map<String, List<PolicyStatement>> __this__policyGrants = new HashMap();
      Iterator entryIterator = other.policyGrants.entrySet().iterator();

      while(entryIterator.hasNext()) {
        Entry<String, List<PolicyStatement>> other_element = (Entry)entryIterator.next();
        String other_element_key = (String)other_element.getKey();
        List<PolicyStatement> other_element_value = (List)other_element.getValue();
        String __this__policyGrants_copy_key = other_element_key;
        ArrayList __this__policyGrants_copy_value = new ArrayList();
        Iterator valueIterator = other_element_value.iterator();

        while(valueIterator.hasNext()) {
          PolicyStatement other_element_value_element = (PolicyStatement)valueIterator.next();
          // Each element goes through PolicyStatement's copy constructor rather than being shared
          // by reference.
          __this__policyGrants_copy_value.add(new PolicyStatement(other_element_value_element));
        }

        __this__policyGrants.put(__this__policyGrants_copy_key, __this__policyGrants_copy_value);
      }

      this.policyGrants = __this__policyGrants;
    }

    if (other.isSetTagPrivs()) {
      Map<String, List<PolicyStatement>> __this__tagPrivs = new HashMap();
      Iterator entryIterator = other.tagPrivs.entrySet().iterator();

      while(entryIterator.hasNext()) {
        Entry<String, List<PolicyStatement>> other_element = (Entry)entryIterator.next();
        String other_element_key = (String)other_element.getKey();
        List<PolicyStatement> other_element_value = (List)other_element.getValue();
        String __this__tagPrivs_copy_key = other_element_key;
        ArrayList __this__tagPrivs_copy_value = new ArrayList();
        Iterator valueIterator = other_element_value.iterator();

        while(valueIterator.hasNext()) {
          PolicyStatement other_element_value_element = (PolicyStatement)valueIterator.next();
          __this__tagPrivs_copy_value.add(new PolicyStatement(other_element_value_element));
        }

        __this__tagPrivs.put(__this__tagPrivs_copy_key, __this__tagPrivs_copy_value);
      }

      this.tagPrivs = __this__tagPrivs;
    }

  }

  /**
   * Delegates to the copy constructor, so it copies exactly as deeply as that constructor does.
   */
  public ShowObjectGrantsRsp deepCopy() {
    return new ShowObjectGrantsRsp(this);
  }

  /**
   * Returns every field to the unset state; afterwards write emits an empty struct containing only
   * the stop marker.
   */
  public void clear() {
    this.implicitGrants = null;
    this.aclGrants = null;
    this.policyGrants = null;
    this.tagPrivs = null;
  }

  /**
   * Returns 0 both when the map is unset and when it is set but empty; use isSetImplicitGrants to
   * tell the two apart.
   */
  public int getImplicitGrantsSize() {
    return this.implicitGrants == null?0:this.implicitGrants.size();
  }

  /**
   * Creates the map on first use, which marks the field as set. The list is stored by reference,
   * and putting an existing key replaces its previous list.
   */
  public void putToImplicitGrants(String key, List<String> val) {
    if (this.implicitGrants == null) {
      this.implicitGrants = new HashMap();
    }

    this.implicitGrants.put(key, val);
  }

  public Map<String, List<String>> getImplicitGrants() {
    return this.implicitGrants;
  }

  /**
   * Stores the caller's map by reference with no copy; passing null is the same as unsetting.
   * Returns this so calls can be chained.
   */
  public ShowObjectGrantsRsp setImplicitGrants(Map<String, List<String>> implicitGrants) {
    this.implicitGrants = implicitGrants;
    return this;
  }

  public void unsetImplicitGrants() {
    this.implicitGrants = null;
  }

  public boolean isSetImplicitGrants() {
    return this.implicitGrants != null;
  }

  /**
   * Only false has an effect. Presence is derived from non-null, so true cannot mark the field set
   * without a value, and an unset field stays unset.
   */
  public void setImplicitGrantsIsSet(boolean value) {
    if (!value) {
      this.implicitGrants = null;
    }

  }

  /**
   * Same rules as the implicitGrants accessors, applied to field id 2.
   */
  public int getAclGrantsSize() {
    return this.aclGrants == null?0:this.aclGrants.size();
  }

  public void putToAclGrants(String key, List<String> val) {
    if (this.aclGrants == null) {
      this.aclGrants = new HashMap();
    }

    this.aclGrants.put(key, val);
  }

  public Map<String, List<String>> getAclGrants() {
    return this.aclGrants;
  }

  public ShowObjectGrantsRsp setAclGrants(Map<String, List<String>> aclGrants) {
    this.aclGrants = aclGrants;
    return this;
  }

  public void unsetAclGrants() {
    this.aclGrants = null;
  }

  public boolean isSetAclGrants() {
    return this.aclGrants != null;
  }

  public void setAclGrantsIsSet(boolean value) {
    if (!value) {
      this.aclGrants = null;
    }

  }

  /**
   * Same rules as the implicitGrants accessors, applied to field id 3, whose lists hold
   * PolicyStatement structs.
   */
  public int getPolicyGrantsSize() {
    return this.policyGrants == null?0:this.policyGrants.size();
  }

  public void putToPolicyGrants(String key, List<PolicyStatement> val) {
    if (this.policyGrants == null) {
      this.policyGrants = new HashMap();
    }

    this.policyGrants.put(key, val);
  }

  public Map<String, List<PolicyStatement>> getPolicyGrants() {
    return this.policyGrants;
  }

  public ShowObjectGrantsRsp setPolicyGrants(Map<String, List<PolicyStatement>> policyGrants) {
    this.policyGrants = policyGrants;
    return this;
  }

  public void unsetPolicyGrants() {
    this.policyGrants = null;
  }

  public boolean isSetPolicyGrants() {
    return this.policyGrants != null;
  }

  public void setPolicyGrantsIsSet(boolean value) {
    if (!value) {
      this.policyGrants = null;
    }

  }

  /**
   * Same rules again for field id 4, whose lists also hold PolicyStatement structs.
   */
  public int getTagPrivsSize() {
    return this.tagPrivs == null?0:this.tagPrivs.size();
  }

  public void putToTagPrivs(String key, List<PolicyStatement> val) {
    if (this.tagPrivs == null) {
      this.tagPrivs = new HashMap();
    }

    this.tagPrivs.put(key, val);
  }

  public Map<String, List<PolicyStatement>> getTagPrivs() {
    return this.tagPrivs;
  }

  public ShowObjectGrantsRsp setTagPrivs(Map<String, List<PolicyStatement>> tagPrivs) {
    this.tagPrivs = tagPrivs;
    return this;
  }

  public void unsetTagPrivs() {
    this.tagPrivs = null;
  }

  public boolean isSetTagPrivs() {
    return this.tagPrivs != null;
  }

  public void setTagPrivsIsSet(boolean value) {
    if (!value) {
      this.tagPrivs = null;
    }

  }

  /**
   * Generic setter used by reflective Thrift code. A null value unsets the field; otherwise the
   * value is cast to Map without checking, so passing a non-Map throws ClassCastException.
   */
  public void setFieldValue(_Fields field, Object value) {
    switch(field) {
      case IMPLICIT_GRANTS:
        if (value == null) {
          this.unsetImplicitGrants();
        } else {
          this.setImplicitGrants((Map)value);
        }
        break;
      case ACL_GRANTS:
        if (value == null) {
          this.unsetAclGrants();
        } else {
          this.setAclGrants((Map)value);
        }
        break;
      case POLICY_GRANTS:
        if (value == null) {
          this.unsetPolicyGrants();
        } else {
          this.setPolicyGrants((Map)value);
        }
        break;
      // This case is arranged differently from the others but behaves the same: a non-null value
      // is set, and null falls through to unset.
      case TAG_PRIVS:
        if (value != null) {
          this.setTagPrivs((Map)value);
          break;
        }

        this.unsetTagPrivs();
    }

  }

  /**
   * Returns the live map, or null when the field is unset. A null field throws
   * NullPointerException from the enum switch before the default case can be reached.
   */
  public Object getFieldValue(_Fields field) {
    switch(field) {
      case IMPLICIT_GRANTS:
        return this.getImplicitGrants();
      case ACL_GRANTS:
        return this.getAclGrants();
      case POLICY_GRANTS:
        return this.getPolicyGrants();
      case TAG_PRIVS:
        return this.getTagPrivs();
      default:
        throw new IllegalStateException();
    }
  }

  /**
   * A null field is rejected explicitly with IllegalArgumentException; each named field simply
   * reports whether its map is non-null.
   */
  public boolean isSet(_Fields field) {
    if(field == null) {
      throw new IllegalArgumentException();
    } else {
      switch(field) {
        case IMPLICIT_GRANTS:
          return this.isSetImplicitGrants();
        case ACL_GRANTS:
          return this.isSetAclGrants();
        case POLICY_GRANTS:
          return this.isSetPolicyGrants();
        case TAG_PRIVS:
          return this.isSetTagPrivs();
        default:
          throw new IllegalStateException();
      }
    }
  }

  /**
   * Accepts any object, so instances of unrelated types or null compare unequal instead of
   * throwing.
   */
  public boolean equals(Object that) {
    if(that == null) {
      return false;
    } else if(that instanceof ShowObjectGrantsRsp) {
      return this.equals((ShowObjectGrantsRsp)that);
    } else {
      return false;
    }
  }

  /**
   * For each field, both-unset counts as equal and one-set-one-unset as unequal; only when both
   * are set are the maps compared.
   */
  public boolean equals(ShowObjectGrantsRsp that) {
    if(that == null) {
      return false;
    } else {
      boolean this_present_implicitGrants = this.isSetImplicitGrants();
      boolean that_present_implicitGrants = that.isSetImplicitGrants();
      if(this_present_implicitGrants || that_present_implicitGrants) {
        if(!this_present_implicitGrants || !that_present_implicitGrants) {
          return false;
        }

        // Map equality compares keys and then lists element by element, so list order matters; for
        // the struct fields this relies on PolicyStatement.equals.
        if(!this.implicitGrants.equals(that.implicitGrants)) {
          return false;
        }
      }

      boolean this_present_aclGrants = this.isSetAclGrants();
      boolean that_present_aclGrants = that.isSetAclGrants();
      if(this_present_aclGrants || that_present_aclGrants) {
        if(!this_present_aclGrants || !that_present_aclGrants) {
          return false;
        }

        if(!this.aclGrants.equals(that.aclGrants)) {
          return false;
        }
      }

      boolean this_present_policyGrants = this.isSetPolicyGrants();
      boolean that_present_policyGrants = that.isSetPolicyGrants();
      if(this_present_policyGrants || that_present_policyGrants) {
        if(!this_present_policyGrants || !that_present_policyGrants) {
          return false;
        }

        if(!this.policyGrants.equals(that.policyGrants)) {
          return false;
        }
      }

      boolean this_present_tagPrivs = this.isSetTagPrivs();
      boolean that_present_tagPrivs = that.isSetTagPrivs();
      if(this_present_tagPrivs || that_present_tagPrivs) {
        if(!this_present_tagPrivs || !that_present_tagPrivs) {
          return false;
        }

        if(!this.tagPrivs.equals(that.tagPrivs)) {
          return false;
        }
      }

      return true;
    }
  }

  public int hashCode() {
    return 0;
  }

  /**
   * Orders first by runtime class name, then field by field in id order, returning at the first
   * difference.
   */
  public int compareTo(ShowObjectGrantsRsp other) {
    if(!this.getClass().equals(other.getClass())) {
      return this.getClass().getName().compareTo(other.getClass().getName());
    } else {
      int lastComparison = 0;
      ShowObjectGrantsRsp typedOther = other;
      // Unset sorts before set because Boolean false precedes true. For example, if this has no
      // implicitGrants and the other does, the result is -1 before any map contents are looked at.
      lastComparison = Boolean.valueOf(this.isSetImplicitGrants()).compareTo(Boolean.valueOf(typedOther.isSetImplicitGrants()));
      if(lastComparison != 0) {
        return lastComparison;
      } else {
        if(this.isSetImplicitGrants()) {
          // Only reached when both sides are set, since the presence comparison just returned 0;
          // TBaseHelper then compares the two map contents.
          lastComparison = TBaseHelper.compareTo(this.implicitGrants, typedOther.implicitGrants);
          if(lastComparison != 0) {
            return lastComparison;
          }
        }

        lastComparison = Boolean.valueOf(this.isSetAclGrants()).compareTo(Boolean.valueOf(typedOther.isSetAclGrants()));
        if(lastComparison != 0) {
          return lastComparison;
        } else {
          if(this.isSetAclGrants()) {
            lastComparison = TBaseHelper.compareTo(this.aclGrants, typedOther.aclGrants);
            if(lastComparison != 0) {
              return lastComparison;
            }
          }

          lastComparison = Boolean.valueOf(this.isSetPolicyGrants()).compareTo(Boolean.valueOf(typedOther.isSetPolicyGrants()));
          if(lastComparison != 0) {
            return lastComparison;
          } else {
            if(this.isSetPolicyGrants()) {
              lastComparison = TBaseHelper.compareTo(this.policyGrants, typedOther.policyGrants);
              if(lastComparison != 0) {
                return lastComparison;
              }
            }

            lastComparison = Boolean.valueOf(this.isSetTagPrivs()).compareTo(Boolean.valueOf(typedOther.isSetTagPrivs()));
            if(lastComparison != 0) {
              return lastComparison;
            } else {
              if(this.isSetTagPrivs()) {
                lastComparison = TBaseHelper.compareTo(this.tagPrivs, typedOther.tagPrivs);
                if(lastComparison != 0) {
                  return lastComparison;
                }
              }

              return 0;
            }
          }
        }
      }
    }
  }

  /**
   * Returns null for ids this struct does not define.
   */
  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  /**
   * Reads fields until the stop marker, in whatever order they arrive. Each recognised field
   * replaces its whole map, discarding earlier contents, while fields that are absent from the
   * stream keep their current values.
   */
  public void read(TProtocol iprot) throws TException {
    iprot.readStructBegin();

    while(true) {
      TField field = iprot.readFieldBegin();
      // Type 0 is the stop marker that ends the struct. validate then runs, so every read finishes
      // with the same check that write starts with.
      if(field.type == 0) {
        iprot.readStructEnd();
        this.validate();
        return;
      }

      TMap _map165;
      List<String> _val168;
      int _i170;
      int _i166;
      String _key167;
      TList _list169;
      TMap _map172;
      int _i173;
      String _key174;
      TList _list176;
      List<String> _val175;
      int _i177;
      TMap _map179;
      int _i180;
      String _key181;
      TList _list183;
      List<PolicyStatement> _val182;
      int _i184;
      TMap _map186;
      int _i187;
      String _key188;
      TList _list190;
      List<PolicyStatement> _val189;
      int _i191;
      // These temporaries are scoped to one loop iteration and carry nothing between fields.
      switch(field.id) {
        case 1:
          // A known id arriving with a different wire type is skipped rather than decoded, and the
          // field keeps its previous value.
          if(field.type == 13) {
            _map165 = iprot.readMapBegin();
            // Sizes the map at twice the declared entry count to limit rehashing while entries are
            // added; a count of 0 yields an empty but set map.
            this.implicitGrants = new HashMap(2 * _map165.size);

            for(_i166 = 0; _i166 < _map165.size; ++_i166) {
              _key167 = iprot.readString();
              _list169 = iprot.readListBegin();
              _val168 = new ArrayList(_list169.size);

              for(_i170 = 0; _i170 < _list169.size; ++_i170) {
                String _elem171 = iprot.readString();
                _val168.add(_elem171);
              }

              iprot.readListEnd();
              // If the stream repeats a key, the later list replaces the earlier one.
              this.implicitGrants.put(_key167, _val168);
            }

            iprot.readMapEnd();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2:
          if(field.type == 13) {
            _map172 = iprot.readMapBegin();
            this.aclGrants = new HashMap(2 * _map172.size);

            for(_i173 = 0; _i173 < _map172.size; ++_i173) {
              _key174 = iprot.readString();
              _list176 = iprot.readListBegin();
              _val175 = new ArrayList(_list176.size);

              for(_i177 = 0; _i177 < _list176.size; ++_i177) {
                String _elem178 = iprot.readString();
                _val175.add(_elem178);
              }

              iprot.readListEnd();
              this.aclGrants.put(_key174, _val175);
            }

            iprot.readMapEnd();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3:
          if(field.type == 13) {
            _map179 = iprot.readMapBegin();
            this.policyGrants = new HashMap(2 * _map179.size);

            for(_i180 = 0; _i180 < _map179.size; ++_i180) {
              _key181 = iprot.readString();
              _list183 = iprot.readListBegin();
              _val182 = new ArrayList(_list183.size);

              for(_i184 = 0; _i184 < _list183.size; ++_i184) {
                // Each element is decoded by PolicyStatement's own read, which consumes its struct
                // from the same protocol.
                PolicyStatement _elem185 = new PolicyStatement();
                _elem185.read(iprot);
                _val182.add(_elem185);
              }

              iprot.readListEnd();
              this.policyGrants.put(_key181, _val182);
            }

            iprot.readMapEnd();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4:
          if(field.type == 13) {
            _map186 = iprot.readMapBegin();
            this.tagPrivs = new HashMap(2 * _map186.size);

            for(_i187 = 0; _i187 < _map186.size; ++_i187) {
              _key188 = iprot.readString();
              _list190 = iprot.readListBegin();
              _val189 = new ArrayList(_list190.size);

              for(_i191 = 0; _i191 < _list190.size; ++_i191) {
                PolicyStatement _elem192 = new PolicyStatement();
                _elem192.read(iprot);
                _val189.add(_elem192);
              }

              iprot.readListEnd();
              this.tagPrivs.put(_key188, _val189);
            }

            iprot.readMapEnd();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        // Unknown ids are skipped whole, so data written with extra fields can still be read.
        default:
          TProtocolUtil.skip(iprot, field.type);
      }

      // Closes each field after it is read or skipped, so the next readFieldBegin starts in step.
      iprot.readFieldEnd();
    }
  }

  /**
   * Runs validate before writing anything, then emits only the set fields, in id order, ending
   * with the stop marker.
   */
  public void write(TProtocol oprot) throws TException {
    this.validate();
    oprot.writeStructBegin(STRUCT_DESC);
    Iterator entryIterator;
    Entry _iter193;
    // The null test and isSet check the same thing; together they keep an unset map out of the
    // output entirely.
    if(this.implicitGrants != null && this.isSetImplicitGrants()) {
      oprot.writeFieldBegin(IMPLICIT_GRANTS_FIELD_DESC);
      // Key and value type codes match those declared in the metadata block (11 for the string
      // keys, 15 for the list values), so readers decode the entries with the right types.
      oprot.writeMapBegin(new TMap((byte)11, (byte)15, this.implicitGrants.size()));
      entryIterator = this.implicitGrants.entrySet().iterator();

      while(entryIterator.hasNext()) {
        _iter193 = (Entry)entryIterator.next();
        oprot.writeString((String)_iter193.getKey());
        // Each list header carries its element type and count. A null list value throws
        // NullPointerException here, partway through the struct.
        oprot.writeListBegin(new TList((byte) 11, ((List) _iter193.getValue()).size()));

        String _iter194;
        // The string is written in the loop's update step, right after each element is fetched, so
        // every element is written once in list order.
        for(Iterator elementIterator = ((List)_iter193.getValue()).iterator(); elementIterator.hasNext(); oprot.writeString(_iter194)) {
          _iter194 = (String)elementIterator.next();
        }

        oprot.writeListEnd();
      }

      oprot.writeMapEnd();
      oprot.writeFieldEnd();
    }

    if(this.aclGrants != null && this.isSetAclGrants()) {
      oprot.writeFieldBegin(ACL_GRANTS_FIELD_DESC);
      oprot.writeMapBegin(new TMap((byte)11, (byte)15, this.aclGrants.size()));
      entryIterator = this.aclGrants.entrySet().iterator();

      while(entryIterator.hasNext()) {
        _iter193 = (Entry)entryIterator.next();
        oprot.writeString((String)_iter193.getKey());
        oprot.writeListBegin(new TList((byte) 11, ((List) _iter193.getValue()).size()));

        String _iter195;
        for(Iterator elementIterator = ((List)_iter193.getValue()).iterator(); elementIterator.hasNext(); oprot.writeString(_iter195)) {
          _iter195 = (String)elementIterator.next();
        }

        oprot.writeListEnd();
      }

      oprot.writeMapEnd();
      oprot.writeFieldEnd();
    }

    if(this.policyGrants != null && this.isSetPolicyGrants()) {
      oprot.writeFieldBegin(POLICY_GRANTS_FIELD_DESC);
      oprot.writeMapBegin(new TMap((byte)11, (byte)15, this.policyGrants.size()));
      entryIterator = this.policyGrants.entrySet().iterator();

      while(entryIterator.hasNext()) {
        _iter193 = (Entry)entryIterator.next();
        oprot.writeString((String)_iter193.getKey());
        // Element code 12 is the struct code the metadata uses for PolicyStatement, which matches
        // the reader's use of PolicyStatement.read.
        oprot.writeListBegin(new TList((byte) 12, ((List) _iter193.getValue()).size()));

        PolicyStatement _iter196;
        for(Iterator elementIterator = ((List)_iter193.getValue()).iterator(); elementIterator.hasNext(); _iter196.write(oprot)) {
          _iter196 = (PolicyStatement)elementIterator.next();
        }

        oprot.writeListEnd();
      }

      oprot.writeMapEnd();
      oprot.writeFieldEnd();
    }

    if(this.tagPrivs != null && this.isSetTagPrivs()) {
      oprot.writeFieldBegin(TAG_PRIVS_FIELD_DESC);
      oprot.writeMapBegin(new TMap((byte)11, (byte)15, this.tagPrivs.size()));
      entryIterator = this.tagPrivs.entrySet().iterator();

      while(entryIterator.hasNext()) {
        _iter193 = (Entry)entryIterator.next();
        oprot.writeString((String)_iter193.getKey());
        oprot.writeListBegin(new TList((byte) 12, ((List) _iter193.getValue()).size()));

        PolicyStatement _iter197;
        for(Iterator elementIterator = ((List)_iter193.getValue()).iterator(); elementIterator.hasNext(); _iter197.write(oprot)) {
          _iter197 = (PolicyStatement)elementIterator.next();
        }

        oprot.writeListEnd();
      }

      oprot.writeMapEnd();
      oprot.writeFieldEnd();
    }

    // Without the stop marker, the reader's loop would not know where this struct ends.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  /**
   * Unset fields are left out entirely; first decides whether a ", " separator is needed. For
   * example, with only aclGrants set the text is "ShowObjectGrantsRsp(aclGrants:{...})" with no
   * leading comma.
   */
  public String toString() {
    StringBuilder sb = new StringBuilder("ShowObjectGrantsRsp(");
    boolean first = true;
    if(this.isSetImplicitGrants()) {
      sb.append("implicitGrants:");
      // isSet already guarantees non-null here, so the "null" text is never produced on this path.
      if(this.implicitGrants == null) {
        sb.append("null");
      } else {
        sb.append(this.implicitGrants);
      }

      first = false;
    }

    if(this.isSetAclGrants()) {
      if(!first) {
        sb.append(", ");
      }

      sb.append("aclGrants:");
      if(this.aclGrants == null) {
        sb.append("null");
      } else {
        sb.append(this.aclGrants);
      }

      first = false;
    }

    if(this.isSetPolicyGrants()) {
      if(!first) {
        sb.append(", ");
      }

      sb.append("policyGrants:");
      if(this.policyGrants == null) {
        sb.append("null");
      } else {
        sb.append(this.policyGrants);
      }

      first = false;
    }

    if(this.isSetTagPrivs()) {
      if(!first) {
        sb.append(", ");
      }

      sb.append("tagPrivs:");
      if(this.tagPrivs == null) {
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
   * Empty, so neither read nor write rejects any combination of set and unset fields.
   */
  public void validate() throws TException {
  }

  /**
   * Java serialization writes the struct through Thrift's compact protocol instead of default
   * field serialization. A TException is wrapped in an IOException to fit the serialization
   * contract.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    try {
      this.write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  /**
   * Mirrors writeObject: the stream must hold compact-protocol bytes produced by it, and decoding
   * failures surface as IOException.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    try {
      this.read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  static {
    // EnumMap keeps entries in field declaration order, so the metadata lists fields in id order.
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap(_Fields.class);
    // Requirement code 2 is Thrift's optional level, consistent with validate accepting a missing
    // field.
    tmpMap.put(_Fields.IMPLICIT_GRANTS, new FieldMetaData("implicitGrants", (byte)2, new MapMetaData((byte)13, new FieldValueMetaData((byte)11), new ListMetaData((byte)15, new FieldValueMetaData((byte)11)))));
    tmpMap.put(_Fields.ACL_GRANTS, new FieldMetaData("aclGrants", (byte)2, new MapMetaData((byte)13, new FieldValueMetaData((byte)11), new ListMetaData((byte)15, new FieldValueMetaData((byte)11)))));
    tmpMap.put(_Fields.POLICY_GRANTS, new FieldMetaData("policyGrants", (byte)2, new MapMetaData((byte)13, new FieldValueMetaData((byte)11), new ListMetaData((byte)15, new StructMetaData((byte)12, PolicyStatement.class)))));
    tmpMap.put(_Fields.TAG_PRIVS, new FieldMetaData("tagPrivs", (byte)2, new MapMetaData((byte)13, new FieldValueMetaData((byte)11), new ListMetaData((byte)15, new StructMetaData((byte)12, PolicyStatement.class)))));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    // Registers the metadata globally with the Thrift library under this class, so generic tooling
    // can look up field types without an instance.
    FieldMetaData.addStructMetaDataMap(ShowObjectGrantsRsp.class, metaDataMap);
  }
}
