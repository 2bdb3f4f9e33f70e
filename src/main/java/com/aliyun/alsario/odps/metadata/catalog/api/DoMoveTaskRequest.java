/*
 * Holds a request to move a task, made of a task id, a user, a project, a cluster, an ordered list
 * of plan strings and an optional string-to-string header map, and converts it to and from the
 * Thrift wire format. read walks the incoming fields by numeric id and fills the public fields,
 * and write emits each non-null field under the same ids. Java serialization reuses both through
 * the compact protocol. Presence is never stored separately: a null field counts as unset in
 * isSet*, equals, compareTo, write and the copy constructor. The nested _Fields enum maps ids and
 * names to fields for the generic accessors, and the static metadata map registers the field types
 * with the library.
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
 * Implements TBase so library code can read, write, compare and copy it generically. The private
 * writeObject and readObject below replace default field serialization, so Java serialization
 * carries the Thrift encoding.
 */
public class DoMoveTaskRequest implements TBase<DoMoveTaskRequest, DoMoveTaskRequest._Fields>, Serializable, Cloneable   {
  private static final TStruct STRUCT_DESC = new TStruct("DoMoveTaskRequest");

  /**
   * Each descriptor pairs a wire name with a type and a numeric id. read matches on the same ids 1
   * through 6, so changing an id here breaks decoding of data already encoded.
   */
  private static final TField TASK_ID_FIELD_DESC = new TField("taskId", TType.STRING, (short)1);
  private static final TField USER_FIELD_DESC = new TField("user", TType.STRING, (short)2);
  private static final TField PROJECT_FIELD_DESC = new TField("project", TType.STRING, (short)3);
  private static final TField CLUSTER_FIELD_DESC = new TField("cluster", TType.STRING, (short)4);
  private static final TField TASK_PLAN_FIELD_DESC = new TField("taskPlan", TType.LIST, (short)5);
  private static final TField HEADER_FIELD_DESC = new TField("header", TType.MAP, (short)6);

  /**
   * Public and mutable, with no separate presence flags: null is the only marker of an absent
   * value.
   */
  public String taskId;
  public String user;
  public String project;
  public String cluster;
  /**
   * Element order survives a round trip, because write emits the elements in list order and read
   * appends them in the order received.
   */
  public List<String> taskPlan;
  /**
   * The only field marked optional in metaDataMap; null means no header is sent.
   */
  public Map<String,String> header;

  /**
   * The set of fields this struct contains, along with convenience methods for finding and manipulating them.
   */
  public enum _Fields implements TFieldIdEnum {
    TASK_ID((short)1, "taskId"),
    USER((short)2, "user"),
    PROJECT((short)3, "project"),
    CLUSTER((short)4, "cluster"),
    TASK_PLAN((short)5, "taskPlan"),
    HEADER((short)6, "header");

    /**
     * Filled once by the static block below from every constant's wire name, so findByName is a
     * single map lookup.
     */
    private static final Map<String, _Fields> byName = new HashMap();

    static {
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }

    }

    /**
     * Returns null for ids outside 1 to 6 rather than throwing; read uses its own switch, and
     * there unknown ids are skipped.
     */
    public static DoMoveTaskRequest._Fields findByThriftId(int fieldId) {
      switch(fieldId) {
        case 1:
          return TASK_ID;
        case 2:
          return USER;
        case 3:
          return PROJECT;
        case 4:
          return CLUSTER;
        case 5:
          return TASK_PLAN;
        case 6:
          return HEADER;
        default:
          return null;
      }
    }

    /**
     * Use this where an unknown id is a caller error; for example, 7 throws
     * IllegalArgumentException naming the id.
     */
    public static DoMoveTaskRequest._Fields findByThriftIdOrThrow(int fieldId) {
      _Fields fields = findByThriftId(fieldId);
      if(fields == null) {
        throw new IllegalArgumentException("Field " + fieldId + " doesn\'t exist!");
      } else {
        return fields;
      }
    }

    /**
     * Exact, case-sensitive match on the wire name: "taskId" gives TASK_ID, while "taskid" or null
     * gives null.
     */
    public static DoMoveTaskRequest._Fields findByName(String name) {
      return (_Fields)byName.get(name);
    }

    private final short _thriftId;
    private final String _fieldName;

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
  }

  /**
   * Assigned in the static block at the end of the class and wrapped as unmodifiable, so callers
   * can read it but not change it.
   */
  public static final Map<DoMoveTaskRequest._Fields, FieldMetaData> metaDataMap;

  /**
   * Leaves every field null, that is, every field unset.
   */
  public DoMoveTaskRequest() {
  }

  /**
   * header stays null, so a request built this way writes no header. The list is stored by
   * reference, so later changes to the caller's list show up in this request.
   */
  public DoMoveTaskRequest(String taskId, String user, String project, String cluster, List<String> taskPlan) {
    this();
    this.taskId = taskId;
    this.user = user;
    this.project = project;
    this.cluster = cluster;
    this.taskPlan = taskPlan;
  }

  /**
   * Strings are immutable and shared as they are, but the list and the map are rebuilt into a new
   * ArrayList and HashMap, so adding to the copy never touches other. Unset fields stay null, and
   * a null other throws NullPointerException on the first isSet call.
   */
  public DoMoveTaskRequest(DoMoveTaskRequest other) {
    if(other.isSetTaskId()) {
      this.taskId = other.taskId;
    }

    if(other.isSetUser()) {
      this.user = other.user;
    }

    if(other.isSetProject()) {
      this.project = other.project;
    }

    if(other.isSetCluster()) {
      this.cluster = other.cluster;
    }

    if(other.isSetTaskPlan()) {
      List<String> __this__taskPlan = new ArrayList();
      Iterator taskPlanIterator = other.taskPlan.iterator();

      while(taskPlanIterator.hasNext()) {
        String other_element = (String)taskPlanIterator.next();
        __this__taskPlan.add(other_element);
      }

      this.taskPlan = __this__taskPlan;
    }

    if(other.isSetHeader()) {
      // The copy is always a HashMap, whatever kind of map the source holds, so any ordering the
      // source map kept is lost.
      Map<String,String> __this__header = new HashMap();
      Iterator headerIterator = other.header.entrySet().iterator();

      while(headerIterator.hasNext()) {
        Entry<String,String> other_element1 = (Entry)headerIterator.next();
        String other_element_key = (String)other_element1.getKey();
        String other_element_value = (String)other_element1.getValue();
        String __this__header_copy_key = other_element_key;
        String __this__header_copy_value = other_element_value;
        __this__header.put(__this__header_copy_key, __this__header_copy_value);
      }

      this.header = __this__header;
    }

  }

  /**
   * The same deep copy as the copy constructor: list and map are new containers, and their strings
   * are shared.
   */
  public DoMoveTaskRequest deepCopy() {
    return new DoMoveTaskRequest(this);
  }

  /**
   * Returns the object to the state the no-arg constructor leaves, with every field unset.
   */
  public void clear() {
    this.taskId = null;
    this.user = null;
    this.project = null;
    this.cluster = null;
    this.taskPlan = null;
    this.header = null;
  }

  public String getTaskId() {
    return this.taskId;
  }

  public DoMoveTaskRequest setTaskId(String taskId) {
    this.taskId = taskId;
    return this;
  }

  public void unsetTaskId() {
    this.taskId = null;
  }

  public boolean isSetTaskId() {
    return this.taskId != null;
  }

  /**
   * Only false has any effect, and it clears the value. Passing true cannot mark a null field as
   * present, because presence is just the non-null test in isSetTaskId. The same holds for the
   * other set*IsSet methods.
   */
  public void setTaskIdIsSet(boolean value) {
    if(!value) {
      this.taskId = null;
    }

  }

  public String getUser() {
    return this.user;
  }

  public DoMoveTaskRequest setUser(String user) {
    this.user = user;
    return this;
  }

  public void unsetUser() {
    this.user = null;
  }

  public boolean isSetUser() {
    return this.user != null;
  }

  public void setUserIsSet(boolean value) {
    if(!value) {
      this.user = null;
    }

  }

  public String getProject() {
    return this.project;
  }

  public DoMoveTaskRequest setProject(String project) {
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

  public String getCluster() {
    return this.cluster;
  }

  public DoMoveTaskRequest setCluster(String cluster) {
    this.cluster = cluster;
    return this;
  }

  public void unsetCluster() {
    this.cluster = null;
  }

  public boolean isSetCluster() {
    return this.cluster != null;
  }

  public void setClusterIsSet(boolean value) {
    if(!value) {
      this.cluster = null;
    }

  }

  /**
   * Gives 0 both when the list is unset and when it is empty, so it cannot tell the two apart; use
   * isSetTaskPlan for that.
   */
  public int getTaskPlanSize() {
    return this.taskPlan == null?0:this.taskPlan.size();
  }

  /**
   * Returns null, not an empty iterator, when the list is unset, so callers must check before
   * iterating.
   */
  public Iterator<String> getTaskPlanIterator() {
    return this.taskPlan == null?null:this.taskPlan.iterator();
  }

  /**
   * The first call creates the list, which turns an unset field into a set one.
   */
  public void addToTaskPlan(String elem) {
    if(this.taskPlan == null) {
      this.taskPlan = new ArrayList();
    }

    this.taskPlan.add(elem);
  }

  /**
   * Returns the live list, not a copy, so changes made through it change this request.
   */
  public List<String> getTaskPlan() {
    return this.taskPlan;
  }

  public DoMoveTaskRequest setTaskPlan(List<String> taskPlan) {
    this.taskPlan = taskPlan;
    return this;
  }

  public void unsetTaskPlan() {
    this.taskPlan = null;
  }

  public boolean isSetTaskPlan() {
    return this.taskPlan != null;
  }

  public void setTaskPlanIsSet(boolean value) {
    if(!value) {
      this.taskPlan = null;
    }

  }

  public int getHeaderSize() {
    return this.header == null?0:this.header.size();
  }

  /**
   * Creates the map on first use. A repeated key replaces the earlier value, so the map size does
   * not grow.
   */
  public void putToHeader(String key, String val) {
    if(this.header == null) {
      this.header = new HashMap();
    }

    this.header.put(key, val);
  }

  public Map<String,String> getHeader() {
    return this.header;
  }

  public DoMoveTaskRequest setHeader(Map<String,String> header) {
    this.header = header;
    return this;
  }

  public void unsetHeader() {
    this.header = null;
  }

  public boolean isSetHeader() {
    return this.header != null;
  }

  public void setHeaderIsSet(boolean value) {
    if(!value) {
      this.header = null;
    }

  }

  /**
   * A null value unsets the field. Otherwise the value is cast: a non-String for a string field
   * throws ClassCastException, while the raw List and Map casts accept any list or map without
   * checking element types. A null field argument throws NullPointerException from the switch.
   */
  public void setFieldValue(DoMoveTaskRequest._Fields field, Object value) {
    switch(field) {
      case TASK_ID:
        if(value == null) {
          this.unsetTaskId();
        } else {
          this.setTaskId((String)value);
        }
        break;
      case USER:
        if(value == null) {
          this.unsetUser();
        } else {
          this.setUser((String)value);
        }
        break;
      case PROJECT:
        if(value == null) {
          this.unsetProject();
        } else {
          this.setProject((String)value);
        }
        break;
      case CLUSTER:
        if(value == null) {
          this.unsetCluster();
        } else {
          this.setCluster((String)value);
        }
        break;
      case TASK_PLAN:
        if(value == null) {
          this.unsetTaskPlan();
        } else {
          this.setTaskPlan((List)value);
        }
        break;
      case HEADER:
        if(value == null) {
          this.unsetHeader();
        } else {
          this.setHeader((Map)value);
        }
    }

  }

  /**
   * Returns null for an unset field, and returns the live list or map for the two container
   * fields.
   */
  public Object getFieldValue(DoMoveTaskRequest._Fields field) {
    switch(field) {
      case TASK_ID:
        return this.getTaskId();
      case USER:
        return this.getUser();
      case PROJECT:
        return this.getProject();
      case CLUSTER:
        return this.getCluster();
      case TASK_PLAN:
        return this.getTaskPlan();
      case HEADER:
        return this.getHeader();
      default:
        throw new IllegalStateException();
    }
  }

  /**
   * Delegates to the matching isSet* method, so the answer is the same non-null test those methods
   * use.
   */
  public boolean isSet(DoMoveTaskRequest._Fields field) {
    if(field == null) {
      throw new IllegalArgumentException();
    } else {
      switch(field) {
        case TASK_ID:
          return this.isSetTaskId();
        case USER:
          return this.isSetUser();
        case PROJECT:
          return this.isSetProject();
        case CLUSTER:
          return this.isSetCluster();
        case TASK_PLAN:
          return this.isSetTaskPlan();
        case HEADER:
          return this.isSetHeader();
        default:
          throw new IllegalStateException();
      }
    }
  }

  /**
   * Any object that is not a DoMoveTaskRequest, null included, compares unequal.
   */
  public boolean equals(Object that) {
    return that == null?false:(that instanceof DoMoveTaskRequest?this.equals((DoMoveTaskRequest)that):false);
  }

  /**
   * For each field in id order, the two objects match when both are unset, or when both are set
   * and equal by value. One set and one unset returns false at once. For example, a null header
   * and an empty header differ, because the empty map counts as set.
   */
  public boolean equals(DoMoveTaskRequest that) {
    if(that == null) {
      return false;
    } else {
      boolean this_present_taskId = this.isSetTaskId();
      boolean that_present_taskId = that.isSetTaskId();
      if(this_present_taskId || that_present_taskId) {
        if(!this_present_taskId || !that_present_taskId) {
          return false;
        }

        if(!this.taskId.equals(that.taskId)) {
          return false;
        }
      }

      boolean this_present_user = this.isSetUser();
      boolean that_present_user = that.isSetUser();
      if(this_present_user || that_present_user) {
        if(!this_present_user || !that_present_user) {
          return false;
        }

        if(!this.user.equals(that.user)) {
          return false;
        }
      }

      boolean this_present_project = this.isSetProject();
      boolean that_present_project = that.isSetProject();
      if(this_present_project || that_present_project) {
        if(!this_present_project || !that_present_project) {
          return false;
        }

        if(!this.project.equals(that.project)) {
          return false;
        }
      }

      boolean this_present_cluster = this.isSetCluster();
      boolean that_present_cluster = that.isSetCluster();
      if(this_present_cluster || that_present_cluster) {
        if(!this_present_cluster || !that_present_cluster) {
          return false;
        }

        if(!this.cluster.equals(that.cluster)) {
          return false;
        }
      }

      boolean this_present_taskPlan = this.isSetTaskPlan();
      boolean that_present_taskPlan = that.isSetTaskPlan();
      if(this_present_taskPlan || that_present_taskPlan) {
        if(!this_present_taskPlan || !that_present_taskPlan) {
          return false;
        }

        // List equality depends on order: ["a","b"] and ["b","a"] are not equal.
        if(!this.taskPlan.equals(that.taskPlan)) {
          return false;
        }
      }

      boolean this_present_header = this.isSetHeader();
      boolean that_present_header = that.isSetHeader();
      if(this_present_header || that_present_header) {
        if(!this_present_header || !that_present_header) {
          return false;
        }

        if(!this.header.equals(that.header)) {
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
   * Compares fields in id order, and the first difference decides the result. For each field an
   * unset value sorts before a set one, because Boolean false sorts below true; two set values are
   * then compared by TBaseHelper. For example, taskId "t" against a null taskId gives a positive
   * result whatever the later fields hold. A null other throws NullPointerException.
   */
  public int compareTo(DoMoveTaskRequest other) {
    if(!this.getClass().equals(other.getClass())) {
      return this.getClass().getName().compareTo(other.getClass().getName());
    } else {
      int lastComparison = 0;
      DoMoveTaskRequest typedOther = (DoMoveTaskRequest)other;
      lastComparison = Boolean.valueOf(this.isSetTaskId()).compareTo(Boolean.valueOf(typedOther.isSetTaskId()));
      if(lastComparison != 0) {
        return lastComparison;
      } else {
        if(this.isSetTaskId()) {
          lastComparison = TBaseHelper.compareTo(this.taskId, typedOther.taskId);
          if(lastComparison != 0) {
            return lastComparison;
          }
        }

        lastComparison = Boolean.valueOf(this.isSetUser()).compareTo(Boolean.valueOf(typedOther.isSetUser()));
        if(lastComparison != 0) {
          return lastComparison;
        } else {
          if(this.isSetUser()) {
            lastComparison = TBaseHelper.compareTo(this.user, typedOther.user);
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

            lastComparison = Boolean.valueOf(this.isSetCluster()).compareTo(Boolean.valueOf(typedOther.isSetCluster()));
            if(lastComparison != 0) {
              return lastComparison;
            } else {
              if(this.isSetCluster()) {
                lastComparison = TBaseHelper.compareTo(this.cluster, typedOther.cluster);
                if(lastComparison != 0) {
                  return lastComparison;
                }
              }

              lastComparison = Boolean.valueOf(this.isSetTaskPlan()).compareTo(Boolean.valueOf(typedOther.isSetTaskPlan()));
              if(lastComparison != 0) {
                return lastComparison;
              } else {
                if(this.isSetTaskPlan()) {
                  lastComparison = TBaseHelper.compareTo(this.taskPlan, typedOther.taskPlan);
                  if(lastComparison != 0) {
                    return lastComparison;
                  }
                }

                lastComparison = Boolean.valueOf(this.isSetHeader()).compareTo(Boolean.valueOf(typedOther.isSetHeader()));
                if(lastComparison != 0) {
                  return lastComparison;
                } else {
                  if(this.isSetHeader()) {
                    lastComparison = TBaseHelper.compareTo(this.header, typedOther.header);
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
    }
  }

  /**
   * Used by generic library code; returns null for an unknown id.
   */
  public DoMoveTaskRequest._Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  /**
   * Loops until the stop marker, type 0, then validates. A value is stored only when its id is
   * known and its wire type matches: 11 for string, 15 for list and 13 for map. Any other field is
   * skipped, so input carrying extra or retyped fields still decodes. Fields missing from the
   * input keep their current values, so reading into a reused object can mix old and new data.
   */
  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();

    while(true) {
      field = iprot.readFieldBegin();
      if(field.type == 0) {
        iprot.readStructEnd();
        this.validate();
        return;
      }

      TMap _map374;
      TList _list371;
      switch(field.id) {
        case 1:
          if(field.type == 11) {
            this.taskId = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2:
          if(field.type == 11) {
            this.user = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3:
          if(field.type == 11) {
            this.project = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4:
          if(field.type == 11) {
            this.cluster = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5:
          if(field.type == 15) {
            _list371 = iprot.readListBegin();
            // Pre-sized to the element count declared in the list header; elements are then read
            // one string at a time.
            this.taskPlan = new ArrayList(_list371.size);

            for(int _i372 = 0; _i372 < _list371.size; ++_i372) {
              String _elem373 = iprot.readString();
              this.taskPlan.add(_elem373);
            }

            iprot.readListEnd();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 6:
          if(field.type == 13) {
            _map374 = iprot.readMapBegin();
            // Sized at twice the declared entry count. A key repeated in the input keeps its last
            // value.
            this.header = new HashMap(2 * _map374.size);

            for(int _i375 = 0; _i375 < _map374.size; ++_i375) {
              String _key376 = iprot.readString();
              String _val377 = iprot.readString();
              this.header.put(_key376, _val377);
            }

            iprot.readMapEnd();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
      }

      // Called after every field, skipped ones included, so the protocol stays aligned for the
      // next readFieldBegin.
      iprot.readFieldEnd();
    }
  }

  /**
   * validate is empty, so any mix of set and unset fields is written. Null fields are left out
   * entirely rather than written as empty, and a reader sees them as absent. Fields go out in id
   * order.
   */
  public void write(TProtocol oprot) throws TException {
    this.validate();
    oprot.writeStructBegin(STRUCT_DESC);
    if(this.taskId != null) {
      oprot.writeFieldBegin(TASK_ID_FIELD_DESC);
      oprot.writeString(this.taskId);
      oprot.writeFieldEnd();
    }

    if(this.user != null) {
      oprot.writeFieldBegin(USER_FIELD_DESC);
      oprot.writeString(this.user);
      oprot.writeFieldEnd();
    }

    if(this.project != null) {
      oprot.writeFieldBegin(PROJECT_FIELD_DESC);
      oprot.writeString(this.project);
      oprot.writeFieldEnd();
    }

    if(this.cluster != null) {
      oprot.writeFieldBegin(CLUSTER_FIELD_DESC);
      oprot.writeString(this.cluster);
      oprot.writeFieldEnd();
    }

    if(this.taskPlan != null) {
      oprot.writeFieldBegin(TASK_PLAN_FIELD_DESC);
      // The list header declares string elements and the size taken before iteration, so the list
      // must not change while it is being written.
      oprot.writeListBegin(new TList((byte)11, this.taskPlan.size()));
      Iterator taskPlanIterator = this.taskPlan.iterator();

      while(taskPlanIterator.hasNext()) {
        String _iter378 = (String)taskPlanIterator.next();
        oprot.writeString(_iter378);
      }

      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }

    if(this.header != null && this.isSetHeader()) {
      oprot.writeFieldBegin(HEADER_FIELD_DESC);
      // The map header declares string keys, string values and the entry count; each key is
      // written immediately before its value.
      oprot.writeMapBegin(new TMap((byte)11, (byte)11, this.header.size()));
      Iterator headerIterator = this.header.entrySet().iterator();

      while(headerIterator.hasNext()) {
        Entry _iter379 = (Entry)headerIterator.next();
        oprot.writeString((String)_iter379.getKey());
        oprot.writeString((String)_iter379.getValue());
      }

      oprot.writeMapEnd();
      oprot.writeFieldEnd();
    }

    // This stop marker is what ends the loop in read.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  /**
   * Produces text such as DoMoveTaskRequest(taskId:t1, user:u, project:p, cluster:c, taskPlan:[a,
   * b], header:{k=v}). The first five fields always appear, with null for unset ones, while header
   * is left out entirely when it is unset.
   */
  public String toString() {
    StringBuilder sb = new StringBuilder("DoMoveTaskRequest(");
    boolean first = true;
    sb.append("taskId:");
    if(this.taskId == null) {
      sb.append("null");
    } else {
      sb.append(this.taskId);
    }

    first = false;
    if(!first) {
      sb.append(", ");
    }

    sb.append("user:");
    if(this.user == null) {
      sb.append("null");
    } else {
      sb.append(this.user);
    }

    first = false;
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
    if(!first) {
      sb.append(", ");
    }

    sb.append("cluster:");
    if(this.cluster == null) {
      sb.append("null");
    } else {
      sb.append(this.cluster);
    }

    first = false;
    if(!first) {
      sb.append(", ");
    }

    sb.append("taskPlan:");
    if(this.taskPlan == null) {
      sb.append("null");
    } else {
      sb.append(this.taskPlan);
    }

    first = false;
    if(this.isSetHeader()) {
      if(!first) {
        sb.append(", ");
      }

      sb.append("header:");
      if(this.header == null) {
        sb.append("null");
      } else {
        sb.append(this.header);
      }

      first = false;
    }

    sb.append(")");
    return sb.toString();
  }

  /**
   * Has no required-field checks, so both read and write accept objects with any field unset.
   */
  public void validate() throws TException {
  }

  /**
   * Java serialization writes the compact Thrift encoding onto the object stream, and a TException
   * is wrapped in an IOException.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    try {
      this.write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  /**
   * Deserialization does not run this class's constructors, so the fields start null and read
   * fills only the fields present in the stream.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    try {
      this.read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }

  static {
    // The EnumMap keeps entries in enum order. Requirement 3 marks the default fields and 2 the
    // optional header, while the type codes 11, 15 and 13 are string, list and map. Registering
    // the map lets library code look up this class's field types.
    Map<DoMoveTaskRequest._Fields, FieldMetaData> tmpMap = new EnumMap(DoMoveTaskRequest._Fields.class);
    tmpMap.put(DoMoveTaskRequest._Fields.TASK_ID, new FieldMetaData("taskId", (byte)3, new FieldValueMetaData((byte)11)));
    tmpMap.put(DoMoveTaskRequest._Fields.USER, new FieldMetaData("user", (byte)3, new FieldValueMetaData((byte)11)));
    tmpMap.put(DoMoveTaskRequest._Fields.PROJECT, new FieldMetaData("project", (byte)3, new FieldValueMetaData((byte)11)));
    tmpMap.put(DoMoveTaskRequest._Fields.CLUSTER, new FieldMetaData("cluster", (byte)3, new FieldValueMetaData((byte)11)));
    tmpMap.put(DoMoveTaskRequest._Fields.TASK_PLAN, new FieldMetaData("taskPlan", (byte)3, new ListMetaData((byte)15, new FieldValueMetaData((byte)11))));
    tmpMap.put(DoMoveTaskRequest._Fields.HEADER, new FieldMetaData("header", (byte)2, new MapMetaData((byte)13, new FieldValueMetaData((byte)11), new FieldValueMetaData((byte)11))));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(DoMoveTaskRequest.class, metaDataMap);
  }


}
