/*
 * Holds a Thrift struct result made of a required list of OdpsCrossProjectPrivilegeInfo entries,
 * an optional string nextToken and a required boolean hasMore, and moves it to and from any Thrift
 * protocol. read consumes fields by id until the stop marker, skipping unknown ids and mismatched
 * types, then insists that hasMore arrived and calls validate. write calls validate first, then
 * emits the list, the token when non-null, and hasMore every time. Presence of the list and the
 * token is tracked by null, while the primitive hasMore keeps a bit in a BitSet that its setters,
 * clear and read update. Java serialization goes through the same read and write using the compact
 * protocol.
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
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.ListMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.transport.TIOStreamTransport;

/**
 * Generic field access, ordering and metadata all key off the nested _Fields enum; Serializable
 * works through the private writeObject and readObject below rather than default field
 * serialization.
 */
public class ListCrossProjectPrivilegesWithTokenResult implements TBase<ListCrossProjectPrivilegesWithTokenResult, ListCrossProjectPrivilegesWithTokenResult._Fields>, Serializable, Cloneable {
   private static final TStruct STRUCT_DESC = new TStruct("ListCrossProjectPrivilegesWithTokenResult");
   /**
    * The byte values are Thrift type codes (15 list, 11 string, 2 bool), and the short ids 1 to 3
    * must match both _Fields and the cases in read, or fields will be skipped on input.
    */
   private static final TField CROSS_PROJECT_PRIVILEGES_FIELD_DESC = new TField("crossProjectPrivileges", (byte)15, (short)1);
   private static final TField NEXT_TOKEN_FIELD_DESC = new TField("nextToken", (byte)11, (short)2);
   private static final TField HAS_MORE_FIELD_DESC = new TField("hasMore", (byte)2, (short)3);
   public List<OdpsCrossProjectPrivilegeInfo> crossProjectPrivileges;
   public String nextToken;
   public boolean hasMore;
   /**
    * Index of the hasMore bit in __isset_bit_vector; a primitive boolean cannot be null, so its
    * presence needs this separate flag.
    */
   private static final int __HASMORE_ISSET_ID = 0;
   private BitSet __isset_bit_vector;
   /**
    * Filled once in the static block and wrapped unmodifiable before being published.
    */
   public static final Map<_Fields, FieldMetaData> metaDataMap;

   /**
    * Leaves every field unset: both references null, hasMore false with its bit clear.
    */
   public ListCrossProjectPrivilegesWithTokenResult() {
      this.__isset_bit_vector = new BitSet(1);
   }

   /**
    * Sets both required fields and marks hasMore present; nextToken stays null and therefore
    * unset.
    */
   public ListCrossProjectPrivilegesWithTokenResult(List<OdpsCrossProjectPrivilegeInfo> crossProjectPrivileges, boolean hasMore) {
      this();
      this.crossProjectPrivileges = crossProjectPrivileges;
      this.hasMore = hasMore;
      this.setHasMoreIsSet(true);
   }

   public ListCrossProjectPrivilegesWithTokenResult(ListCrossProjectPrivilegesWithTokenResult other) {
      this.__isset_bit_vector = new BitSet(1);
      this.__isset_bit_vector.clear();
      // Copying the bits first carries over whether hasMore was set, independent of its value
      // copied further down.
      this.__isset_bit_vector.or(other.__isset_bit_vector);
      if (other.isSetCrossProjectPrivileges()) {
         // Builds a new list and passes each element through the element type's copy constructor,
         // so adding to or removing from one object's list does not change the other's.
         List<OdpsCrossProjectPrivilegeInfo> __this__crossProjectPrivileges = new ArrayList();
         Iterator<OdpsCrossProjectPrivilegeInfo> otherIterator = other.crossProjectPrivileges.iterator();

         while(otherIterator.hasNext()) {
            OdpsCrossProjectPrivilegeInfo other_element = otherIterator.next();
            __this__crossProjectPrivileges.add(new OdpsCrossProjectPrivilegeInfo(other_element));
         }

         this.crossProjectPrivileges = __this__crossProjectPrivileges;
      }

      if (other.isSetNextToken()) {
         // Strings are immutable, so sharing the reference is enough here.
         this.nextToken = other.nextToken;
      }

      // Copied unconditionally; its presence already came across with the bit vector above.
      this.hasMore = other.hasMore;
   }

   public ListCrossProjectPrivilegesWithTokenResult deepCopy() {
      return new ListCrossProjectPrivilegesWithTokenResult(this);
   }

   /**
    * Returns the object to the state the no-argument constructor produces, including clearing the
    * hasMore bit.
    */
   public void clear() {
      this.crossProjectPrivileges = null;
      this.nextToken = null;
      this.setHasMoreIsSet(false);
      this.hasMore = false;
   }

   public int getCrossProjectPrivilegesSize() {
      // Reports 0 for a null list, so this cannot tell an unset list from an empty one.
      return this.crossProjectPrivileges == null ? 0 : this.crossProjectPrivileges.size();
   }

   public Iterator<OdpsCrossProjectPrivilegeInfo> getCrossProjectPrivilegesIterator() {
      // Returns null rather than an empty iterator when the list is unset; callers must check
      // before looping.
      return this.crossProjectPrivileges == null ? null : this.crossProjectPrivileges.iterator();
   }

   /**
    * Creates the list lazily on first add, after which the field counts as set and will pass
    * validate.
    */
   public void addToCrossProjectPrivileges(OdpsCrossProjectPrivilegeInfo elem) {
      if (this.crossProjectPrivileges == null) {
         this.crossProjectPrivileges = new ArrayList();
      }

      this.crossProjectPrivileges.add(elem);
   }

   public List<OdpsCrossProjectPrivilegeInfo> getCrossProjectPrivileges() {
      return this.crossProjectPrivileges;
   }

   /**
    * Stores the caller's list reference as is, so later changes through either reference are
    * visible to both; passing null unsets the field.
    */
   public ListCrossProjectPrivilegesWithTokenResult setCrossProjectPrivileges(List<OdpsCrossProjectPrivilegeInfo> crossProjectPrivileges) {
      this.crossProjectPrivileges = crossProjectPrivileges;
      return this;
   }

   public void unsetCrossProjectPrivileges() {
      this.crossProjectPrivileges = null;
   }

   public boolean isSetCrossProjectPrivileges() {
      return this.crossProjectPrivileges != null;
   }

   /**
    * Only false has an effect; true cannot mark a reference field set without a value, so it is
    * ignored.
    */
   public void setCrossProjectPrivilegesIsSet(boolean value) {
      if (!value) {
         this.crossProjectPrivileges = null;
      }

   }

   public String getNextToken() {
      return this.nextToken;
   }

   public ListCrossProjectPrivilegesWithTokenResult setNextToken(String nextToken) {
      this.nextToken = nextToken;
      return this;
   }

   public void unsetNextToken() {
      this.nextToken = null;
   }

   public boolean isSetNextToken() {
      return this.nextToken != null;
   }

   public void setNextTokenIsSet(boolean value) {
      if (!value) {
         this.nextToken = null;
      }

   }

   public boolean isHasMore() {
      return this.hasMore;
   }

   /**
    * Unlike the reference setters, this must also flip the presence bit because false is a legal
    * value.
    */
   public ListCrossProjectPrivilegesWithTokenResult setHasMore(boolean hasMore) {
      this.hasMore = hasMore;
      this.setHasMoreIsSet(true);
      return this;
   }

   /**
    * Clears only the presence bit; isHasMore keeps returning the old value until something else
    * assigns it.
    */
   public void unsetHasMore() {
      this.__isset_bit_vector.clear(0);
   }

   public boolean isSetHasMore() {
      return this.__isset_bit_vector.get(0);
   }

   public void setHasMoreIsSet(boolean value) {
      this.__isset_bit_vector.set(0, value);
   }

   /**
    * A null value unsets the field; otherwise the value is cast to the field's type, so a wrong
    * type fails with ClassCastException, and HAS_MORE unboxes a Boolean.
    */
   public void setFieldValue(_Fields field, Object value) {
      switch (field) {
         case CROSS_PROJECT_PRIVILEGES:
            if (value == null) {
               this.unsetCrossProjectPrivileges();
            } else {
               this.setCrossProjectPrivileges((List)value);
            }
            break;
         case NEXT_TOKEN:
            if (value == null) {
               this.unsetNextToken();
            } else {
               this.setNextToken((String)value);
            }
            break;
         case HAS_MORE:
            if (value == null) {
               this.unsetHasMore();
            } else {
               this.setHasMore((Boolean)value);
            }
      }

   }

   public Object getFieldValue(_Fields field) {
      switch (field) {
         case CROSS_PROJECT_PRIVILEGES:
            return this.getCrossProjectPrivileges();
         case NEXT_TOKEN:
            return this.getNextToken();
         case HAS_MORE:
            // Returns the boxed value even when the hasMore bit is clear.
            return this.isHasMore();
         default:
            throw new IllegalStateException();
      }
   }

   /**
    * Rejects a null field; the default branch cannot be reached with the current three constants.
    */
   public boolean isSet(_Fields field) {
      if (field == null) {
         throw new IllegalArgumentException();
      } else {
         switch (field) {
            case CROSS_PROJECT_PRIVILEGES:
               return this.isSetCrossProjectPrivileges();
            case NEXT_TOKEN:
               return this.isSetNextToken();
            case HAS_MORE:
               return this.isSetHasMore();
            default:
               throw new IllegalStateException();
         }
      }
   }

   public boolean equals(Object that) {
      if (that == null) {
         return false;
      } else if (that instanceof ListCrossProjectPrivilegesWithTokenResult) {
         return this.equals((ListCrossProjectPrivilegesWithTokenResult)that);
      } else {
         return false;
      }
   }

   /**
    * For the list and the token both sides must agree on being set and then be equal; hasMore is
    * always treated as present on both sides and compared by value, ignoring its bit.
    */
   public boolean equals(ListCrossProjectPrivilegesWithTokenResult that) {
      if (that == null) {
         return false;
      } else {
         boolean this_present_crossProjectPrivileges = this.isSetCrossProjectPrivileges();
         boolean that_present_crossProjectPrivileges = that.isSetCrossProjectPrivileges();
         if (this_present_crossProjectPrivileges || that_present_crossProjectPrivileges) {
            if (!this_present_crossProjectPrivileges || !that_present_crossProjectPrivileges) {
               return false;
            }

            // Delegates to List.equals, so order matters and elements are compared with their own
            // equals.
            if (!this.crossProjectPrivileges.equals(that.crossProjectPrivileges)) {
               return false;
            }
         }

         boolean this_present_nextToken = this.isSetNextToken();
         boolean that_present_nextToken = that.isSetNextToken();
         if (this_present_nextToken || that_present_nextToken) {
            if (!this_present_nextToken || !that_present_nextToken) {
               return false;
            }

            if (!this.nextToken.equals(that.nextToken)) {
               return false;
            }
         }

         boolean this_present_hasMore = true;
         boolean that_present_hasMore = true;
         if (this_present_hasMore || that_present_hasMore) {
            if (!this_present_hasMore || !that_present_hasMore) {
               return false;
            }

            if (this.hasMore != that.hasMore) {
               return false;
            }
         }

         return true;
      }
   }

   /**
    * Returns the same value for every instance, which stays consistent with equals since equal
    * objects always get equal hash codes.
    */
   public int hashCode() {
      return 0;
   }

   /**
    * Orders by class name first, then field by field in id order; for each field an unset side
    * sorts before a set side (false before true), and only when both are set are the values
    * compared.
    */
   public int compareTo(ListCrossProjectPrivilegesWithTokenResult other) {
      if (!this.getClass().equals(other.getClass())) {
         return this.getClass().getName().compareTo(other.getClass().getName());
      } else {
         int lastComparison = 0;
         ListCrossProjectPrivilegesWithTokenResult typedOther = other;
         lastComparison = Boolean.valueOf(this.isSetCrossProjectPrivileges()).compareTo(typedOther.isSetCrossProjectPrivileges());
         if (lastComparison != 0) {
            return lastComparison;
         } else {
            if (this.isSetCrossProjectPrivileges()) {
               lastComparison = TBaseHelper.compareTo(this.crossProjectPrivileges, typedOther.crossProjectPrivileges);
               if (lastComparison != 0) {
                  return lastComparison;
               }
            }

            lastComparison = Boolean.valueOf(this.isSetNextToken()).compareTo(typedOther.isSetNextToken());
            if (lastComparison != 0) {
               return lastComparison;
            } else {
               if (this.isSetNextToken()) {
                  lastComparison = TBaseHelper.compareTo(this.nextToken, typedOther.nextToken);
                  if (lastComparison != 0) {
                     return lastComparison;
                  }
               }

               // Here hasMore's presence bit is consulted, so two objects with equal hasMore
               // values can still compare unequal if only one has the bit set.
               lastComparison = Boolean.valueOf(this.isSetHasMore()).compareTo(typedOther.isSetHasMore());
               if (lastComparison != 0) {
                  return lastComparison;
               } else {
                  if (this.isSetHasMore()) {
                     lastComparison = TBaseHelper.compareTo(this.hasMore, typedOther.hasMore);
                     if (lastComparison != 0) {
                        return lastComparison;
                     }
                  }

                  return 0;
               }
            }
         }
      }
   }

   public _Fields fieldForId(int fieldId) {
      return _Fields.findByThriftId(fieldId);
   }

   /**
    * Fields may arrive in any order; each loop pass reads one field header and dispatches on its
    * id.
    */
   public void read(TProtocol iprot) throws TException {
      iprot.readStructBegin();

      while(true) {
         TField field = iprot.readFieldBegin();
         // Type 0 is the stop marker that ends the struct.
         if (field.type == 0) {
            iprot.readStructEnd();
            // hasMore must have been read from the stream (or set before read) to pass; validate
            // then rejects a missing list. Example: input carrying only field 1 throws here about
            // hasMore.
            if (this.isSetHasMore()) {
               this.validate();
               return;
            }

            throw new TProtocolException("Required field 'hasMore' was not found in serialized data! Struct: " + this.toString());
         }

         TList _list;
         int _i;
         switch (field.id) {
            case 1:
               if (field.type == 15) {
                  _list = iprot.readListBegin();
                  // Presizes the list from the declared count, then reads each element as a nested
                  // struct in order.
                  this.crossProjectPrivileges = new ArrayList(_list.size);

                  for(_i = 0; _i < _list.size; ++_i) {
                     OdpsCrossProjectPrivilegeInfo _elem = new OdpsCrossProjectPrivilegeInfo();
                     _elem.read(iprot);
                     this.crossProjectPrivileges.add(_elem);
                  }

                  iprot.readListEnd();
               } else {
                  // Skipping a field whose type code does not match keeps the stream aligned
                  // instead of misreading its bytes.
                  TProtocolUtil.skip(iprot, field.type);
               }
               break;
            case 2:
               if (field.type == 11) {
                  this.nextToken = iprot.readString();
               } else {
                  TProtocolUtil.skip(iprot, field.type);
               }
               break;
            case 3:
               if (field.type == 2) {
                  this.hasMore = iprot.readBool();
                  this.setHasMoreIsSet(true);
               } else {
                  TProtocolUtil.skip(iprot, field.type);
               }
               break;
            default:
               // Unknown field ids are skipped, so input with extra fields still parses.
               TProtocolUtil.skip(iprot, field.type);
         }

         iprot.readFieldEnd();
      }
   }

   /**
    * Validating first means a null list throws before anything is written to the protocol.
    */
   public void write(TProtocol oprot) throws TException {
      this.validate();
      oprot.writeStructBegin(STRUCT_DESC);
      if (this.crossProjectPrivileges != null) {
         oprot.writeFieldBegin(CROSS_PROJECT_PRIVILEGES_FIELD_DESC);
         // Element type 12 marks the entries as structs, and the count written must equal the
         // number of elements that follow.
         oprot.writeListBegin(new TList((byte)12, this.crossProjectPrivileges.size()));
         Iterator<OdpsCrossProjectPrivilegeInfo> privilegeIterator = this.crossProjectPrivileges.iterator();

         while(privilegeIterator.hasNext()) {
            OdpsCrossProjectPrivilegeInfo _iter = privilegeIterator.next();
            _iter.write(oprot);
         }

         oprot.writeListEnd();
         oprot.writeFieldEnd();
      }

      // Omitted entirely when null, so a reader leaves its own nextToken unset.
      if (this.nextToken != null && this.isSetNextToken()) {
         oprot.writeFieldBegin(NEXT_TOKEN_FIELD_DESC);
         oprot.writeString(this.nextToken);
         oprot.writeFieldEnd();
      }

      // Written every time, even with its bit clear; a reader then sees hasMore as present with
      // the value false.
      oprot.writeFieldBegin(HAS_MORE_FIELD_DESC);
      oprot.writeBool(this.hasMore);
      oprot.writeFieldEnd();
      oprot.writeFieldStop();
      oprot.writeStructEnd();
   }

   /**
    * The list is always printed, nextToken only when set. Example with a null token and empty
    * list: ListCrossProjectPrivilegesWithTokenResult(crossProjectPrivileges:[], hasMore:false).
    */
   public String toString() {
      StringBuilder sb = new StringBuilder("ListCrossProjectPrivilegesWithTokenResult(");
      boolean first = true;
      sb.append("crossProjectPrivileges:");
      if (this.crossProjectPrivileges == null) {
         sb.append("null");
      } else {
         sb.append(this.crossProjectPrivileges);
      }

      // The list entry is always emitted, so every later entry needs a leading separator.
      first = false;
      if (this.isSetNextToken()) {
         if (!first) {
            sb.append(", ");
         }

         sb.append("nextToken:");
         if (this.nextToken == null) {
            sb.append("null");
         } else {
            sb.append(this.nextToken);
         }

         first = false;
      }

      if (!first) {
         sb.append(", ");
      }

      sb.append("hasMore:");
      sb.append(this.hasMore);
      first = false;
      sb.append(")");
      return sb.toString();
   }

   /**
    * Checks only the list; hasMore presence is enforced by read instead.
    */
   public void validate() throws TException {
      if (this.crossProjectPrivileges == null) {
         throw new TProtocolException("Required field 'crossProjectPrivileges' was not present! Struct: " + this.toString());
      }
   }

   private void writeObject(ObjectOutputStream out) throws IOException {
      try {
         // Any TException is wrapped so it surfaces through the IOException that Java
         // serialization expects.
         this.write(new TCompactProtocol(new TIOStreamTransport(out)));
      } catch (TException te) {
         throw new IOException(te);
      }
   }

   private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
      try {
         // Deserialization does not run the constructors, so the bit vector is still null here and
         // must exist before read sets the hasMore bit.
         this.__isset_bit_vector = new BitSet(1);
         this.read(new TCompactProtocol(new TIOStreamTransport(in)));
      } catch (TException te) {
         throw new IOException(te);
      }
   }

   static {
      // The requirement byte is 1 for required fields and 2 for the optional nextToken; list
      // metadata records element type 12 with the element class.
      Map<_Fields, FieldMetaData> tmpMap = new EnumMap(_Fields.class);
      tmpMap.put(ListCrossProjectPrivilegesWithTokenResult._Fields.CROSS_PROJECT_PRIVILEGES, new FieldMetaData("crossProjectPrivileges", (byte)1, new ListMetaData((byte)15, new StructMetaData((byte)12, OdpsCrossProjectPrivilegeInfo.class))));
      tmpMap.put(ListCrossProjectPrivilegesWithTokenResult._Fields.NEXT_TOKEN, new FieldMetaData("nextToken", (byte)2, new FieldValueMetaData((byte)11)));
      tmpMap.put(ListCrossProjectPrivilegesWithTokenResult._Fields.HAS_MORE, new FieldMetaData("hasMore", (byte)1, new FieldValueMetaData((byte)2)));
      metaDataMap = Collections.unmodifiableMap(tmpMap);
      // Registers the map under this class in Thrift's shared registry so generic tools can look
      // up the fields.
      FieldMetaData.addStructMetaDataMap(ListCrossProjectPrivilegesWithTokenResult.class, metaDataMap);
   }

   /**
    * Maps each field to its Thrift id and name; the ids here must match those in the field
    * descriptors and in read.
    */
   public static enum _Fields implements TFieldIdEnum {
      CROSS_PROJECT_PRIVILEGES((short)1, "crossProjectPrivileges"),
      NEXT_TOKEN((short)2, "nextToken"),
      HAS_MORE((short)3, "hasMore");

      /**
       * Filled by the enum's static block after all constants exist, keyed by the Thrift field
       * name.
       */
      private static final Map<String, _Fields> byName = new HashMap();
      private final short _thriftId;
      private final String _fieldName;

      /**
       * Returns null for an unknown id instead of throwing; read dispatches on raw ids and does
       * not call this.
       */
      public static _Fields findByThriftId(int fieldId) {
         switch (fieldId) {
            case 1:
               return CROSS_PROJECT_PRIVILEGES;
            case 2:
               return NEXT_TOKEN;
            case 3:
               return HAS_MORE;
            default:
               return null;
         }
      }

      /**
       * Variant for callers that treat an unknown id as an error; it throws
       * IllegalArgumentException naming the id.
       */
      public static _Fields findByThriftIdOrThrow(int fieldId) {
         _Fields fields = findByThriftId(fieldId);
         if (fields == null) {
            throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
         } else {
            return fields;
         }
      }

      public static _Fields findByName(String name) {
         return byName.get(name);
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
         // Runs after the constants are constructed, so every field name is present in byName
         // before findByName can be called.
         Iterator<_Fields> fieldIterator = EnumSet.allOf(_Fields.class).iterator();

         while(fieldIterator.hasNext()) {
            _Fields field = fieldIterator.next();
            byName.put(field.getFieldName(), field);
         }

      }
   }
}
