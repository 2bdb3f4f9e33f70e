/*
 * Holds a transaction context, a begin timestamp plus an isolation level, as a Thrift struct that
 * can be copied, compared, printed and moved through any TProtocol. write first calls validate and
 * then emits field 1 followed by field 2. read loops over incoming fields until the stop marker,
 * then insists that beginTs arrived and calls validate. Presence of beginTs is kept in a one-bit
 * BitSet because a long cannot be null, while transactionIsolation counts as present whenever it
 * is non-null. Java serialization goes through the same read and write using the compact protocol.
 */
package org.apache.hadoop.hive.metastore.api;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.meta_data.EnumMetaData;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.transport.TIOStreamTransport;

public class TxnCtx implements TBase<TxnCtx, TxnCtx._Fields>, Serializable, Cloneable {
   private static final TStruct STRUCT_DESC = new TStruct("TxnCtx");
   /**
    * Each descriptor pairs a field name with its wire type code and field id; write emits these,
    * and read matches incoming fields by the same ids 1 and 2 and type codes 10 and 8.
    */
   private static final TField BEGIN_TS_FIELD_DESC = new TField("beginTs", (byte)10, (short)1);
   private static final TField TRANSACTION_ISOLATION_FIELD_DESC = new TField("transactionIsolation", (byte)8, (short)2);
   public long beginTs;
   public TransactionIsolation transactionIsolation;
   /**
    * Bit index of beginTs in __isset_bit_vector, matching the literal 0 used by the accessors
    * below.
    */
   private static final int __BEGINTS_ISSET_ID = 0;
   /**
    * Tracks whether beginTs was assigned, since a primitive long always holds some value; one bit
    * covers the single primitive field.
    */
   private BitSet __isset_bit_vector = new BitSet(1);
   /**
    * Per-field name, requirement and type metadata keyed by _Fields, filled once in the static
    * block and read-only afterwards.
    */
   public static final Map<_Fields, FieldMetaData> metaDataMap;

   /**
    * Starts with transactionIsolation at NONSTRICT_SNAPSHOT_ISOLATION and beginTs unset, so a
    * fresh instance passes validate, yet read still rejects the input unless field 1 arrives.
    */
   public TxnCtx() {
      this.transactionIsolation = TransactionIsolation.NONSTRICT_SNAPSHOT_ISOLATION;
   }

   /**
    * Calls this() first for the default isolation, then overwrites both fields and marks beginTs
    * set; a null isolation passed here leaves the struct failing validate.
    */
   public TxnCtx(long beginTs, TransactionIsolation transactionIsolation) {
      this();
      this.beginTs = beginTs;
      this.setBeginTsIsSet(true);
      this.transactionIsolation = transactionIsolation;
   }

   /**
    * Copies the isset bits by clearing and OR-ing into this object's own BitSet, so later flag
    * changes on either object stay separate. The default constructor is not run, so
    * transactionIsolation stays null when the source's is null.
    */
   public TxnCtx(TxnCtx other) {
      this.__isset_bit_vector.clear();
      this.__isset_bit_vector.or(other.__isset_bit_vector);
      this.beginTs = other.beginTs;
      if (other.isSetTransactionIsolation()) {
         this.transactionIsolation = other.transactionIsolation;
      }

   }

   public TxnCtx deepCopy() {
      return new TxnCtx(this);
   }

   /**
    * Returns to the no-arg constructor's state: beginTs unset with value 0, and the default
    * isolation rather than null.
    */
   public void clear() {
      this.setBeginTsIsSet(false);
      this.beginTs = 0L;
      this.transactionIsolation = TransactionIsolation.NONSTRICT_SNAPSHOT_ISOLATION;
   }

   public long getBeginTs() {
      return this.beginTs;
   }

   public TxnCtx setBeginTs(long beginTs) {
      this.beginTs = beginTs;
      this.setBeginTsIsSet(true);
      return this;
   }

   /**
    * Only clears the presence bit; getBeginTs keeps returning the old value until it is
    * overwritten.
    */
   public void unsetBeginTs() {
      this.__isset_bit_vector.clear(0);
   }

   public boolean isSetBeginTs() {
      return this.__isset_bit_vector.get(0);
   }

   public void setBeginTsIsSet(boolean value) {
      this.__isset_bit_vector.set(0, value);
   }

   public TransactionIsolation getTransactionIsolation() {
      return this.transactionIsolation;
   }

   /**
    * There is no presence bit to update, so passing null here has the same effect as
    * unsetTransactionIsolation.
    */
   public TxnCtx setTransactionIsolation(TransactionIsolation transactionIsolation) {
      this.transactionIsolation = transactionIsolation;
      return this;
   }

   public void unsetTransactionIsolation() {
      this.transactionIsolation = null;
   }

   public boolean isSetTransactionIsolation() {
      return this.transactionIsolation != null;
   }

   /**
    * Presence follows from nullness, so true has no effect and false drops the value.
    */
   public void setTransactionIsolationIsSet(boolean value) {
      if (!value) {
         this.transactionIsolation = null;
      }

   }

   /**
    * A null value unsets the field; otherwise the value must be a Long for BEGIN_TS or a
    * TransactionIsolation for the other field, or the cast throws ClassCastException.
    */
   public void setFieldValue(_Fields field, Object value) {
      switch (field) {
         case BEGIN_TS:
            if (value == null) {
               this.unsetBeginTs();
            } else {
               this.setBeginTs((Long)value);
            }
            break;
         case TRANSACTION_ISOLATION:
            if (value == null) {
               this.unsetTransactionIsolation();
            } else {
               this.setTransactionIsolation((TransactionIsolation)value);
            }
      }

   }

   /**
    * BEGIN_TS comes back boxed as a Long even when unset, so the result does not reveal presence;
    * isSet does.
    */
   public Object getFieldValue(_Fields field) {
      switch (field) {
         case BEGIN_TS:
            return this.getBeginTs();
         case TRANSACTION_ISOLATION:
            return this.getTransactionIsolation();
         default:
            throw new IllegalStateException();
      }
   }

   public boolean isSet(_Fields field) {
      if (field == null) {
         throw new IllegalArgumentException();
      } else {
         switch (field) {
            case BEGIN_TS:
               return this.isSetBeginTs();
            case TRANSACTION_ISOLATION:
               return this.isSetTransactionIsolation();
            default:
               throw new IllegalStateException();
         }
      }
   }

   public boolean equals(Object that) {
      if (that == null) {
         return false;
      } else {
         return that instanceof TxnCtx ? this.equals((TxnCtx)that) : false;
      }
   }

   /**
    * beginTs is compared by value regardless of its presence bit, since both present flags are
    * fixed at true. transactionIsolation matches when both are null and differs when only one is.
    */
   public boolean equals(TxnCtx that) {
      if (that == null) {
         return false;
      } else {
         boolean thisPresentBeginTs = true;
         boolean thatPresentBeginTs = true;
         if (thisPresentBeginTs || thatPresentBeginTs) {
            if (!thisPresentBeginTs || !thatPresentBeginTs) {
               return false;
            }

            if (this.beginTs != that.beginTs) {
               return false;
            }
         }

         boolean thisPresentTransactionIsolation = this.isSetTransactionIsolation();
         boolean thatPresentTransactionIsolation = that.isSetTransactionIsolation();
         if (thisPresentTransactionIsolation || thatPresentTransactionIsolation) {
            if (!thisPresentTransactionIsolation || !thatPresentTransactionIsolation) {
               return false;
            }

            if (!this.transactionIsolation.equals(that.transactionIsolation)) {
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
    * Orders field by field in id order, presence before value. Boolean false sorts before true, so
    * an instance with beginTs unset returns -1 against one with it set, before any values are
    * looked at.
    */
   public int compareTo(TxnCtx other) {
      if (!this.getClass().equals(other.getClass())) {
         return this.getClass().getName().compareTo(other.getClass().getName());
      } else {
         int lastComparison = 0;
         lastComparison = Boolean.valueOf(this.isSetBeginTs()).compareTo(other.isSetBeginTs());
         if (lastComparison != 0) {
            return lastComparison;
         } else {
            if (this.isSetBeginTs()) {
               lastComparison = TBaseHelper.compareTo(this.beginTs, other.beginTs);
               if (lastComparison != 0) {
                  return lastComparison;
               }
            }

            lastComparison = Boolean.valueOf(this.isSetTransactionIsolation()).compareTo(other.isSetTransactionIsolation());
            if (lastComparison != 0) {
               return lastComparison;
            } else {
               if (this.isSetTransactionIsolation()) {
                  lastComparison = TBaseHelper.compareTo(this.transactionIsolation, other.transactionIsolation);
                  if (lastComparison != 0) {
                     return lastComparison;
                  }
               }

               return 0;
            }
         }
      }
   }

   /**
    * Returns null for ids other than 1 and 2.
    */
   public _Fields fieldForId(int fieldId) {
      return TxnCtx._Fields.findByThriftId(fieldId);
   }

   /**
    * Fields are applied in arrival order, and a repeated id overwrites the earlier value. Unknown
    * ids, and known ids with an unexpected wire type, are skipped rather than rejected. The loop
    * ends at the type-0 stop marker.
    */
   public void read(TProtocol iprot) throws TException {
      iprot.readStructBegin();
      while(true) {
         TField field = iprot.readFieldBegin();
         if (field.type == 0) {
            iprot.readStructEnd();
            // Only beginTs is checked here. transactionIsolation is left to validate, which passes
            // when field 2 was absent but the instance already held the default isolation from the
            // no-arg constructor.
            if (!this.isSetBeginTs()) {
               throw new TProtocolException("Required field 'beginTs' was not found in serialized data! Struct: " + this.toString());
            }

            this.validate();
            return;
         }

         switch(field.id) {
            case 1:
               if (field.type == 10) {
                  this.beginTs = iprot.readI64();
                  this.setBeginTsIsSet(true);
               } else {
                  TProtocolUtil.skip(iprot, field.type);
               }
               break;
            case 2:
               if (field.type == 8) {
                  // The raw int is mapped back through findByValue; if that yields null for an
                  // unknown code, validate rejects the struct when the stop marker is reached.
                  this.transactionIsolation = TransactionIsolation.findByValue(iprot.readI32());
               } else {
                  TProtocolUtil.skip(iprot, field.type);
               }
               break;
            default:
               TProtocolUtil.skip(iprot, field.type);
         }

         iprot.readFieldEnd();
      }
   }

   /**
    * Validates before emitting anything, so a null isolation throws without partial output.
    * beginTs is written unconditionally, even when its presence bit is clear, and a reader then
    * sees it as set.
    */
   public void write(TProtocol oprot) throws TException {
      this.validate();
      oprot.writeStructBegin(STRUCT_DESC);
      oprot.writeFieldBegin(BEGIN_TS_FIELD_DESC);
      oprot.writeI64(this.beginTs);
      oprot.writeFieldEnd();
      if (this.transactionIsolation != null) {
         oprot.writeFieldBegin(TRANSACTION_ISOLATION_FIELD_DESC);
         oprot.writeI32(this.transactionIsolation.getValue());
         oprot.writeFieldEnd();
      }

      oprot.writeFieldStop();
      oprot.writeStructEnd();
   }

   /**
    * For a struct with beginTs 5 and no isolation this yields TxnCtx(beginTs:5,
    * transactionIsolation:null).
    */
   public String toString() {
      StringBuilder sb = new StringBuilder("TxnCtx(");
      boolean first = true;
      sb.append("beginTs:");
      sb.append(this.beginTs);
      first = false;
      if (!first) {
         sb.append(", ");
      }

      sb.append("transactionIsolation:");
      if (this.transactionIsolation == null) {
         sb.append("null");
      } else {
         sb.append(this.transactionIsolation);
      }

      first = false;
      sb.append(")");
      return sb.toString();
   }

   /**
    * Checks only transactionIsolation; the beginTs requirement is enforced in read instead, so
    * write accepts an unset beginTs.
    */
   public void validate() throws TException {
      if (this.transactionIsolation == null) {
         throw new TProtocolException("Required field 'transactionIsolation' was not present! Struct: " + this.toString());
      }
   }

   /**
    * Java serialization is routed through the Thrift compact encoding, with any TException wrapped
    * as an IOException.
    */
   private void writeObject(ObjectOutputStream out) throws IOException {
      try {
         this.write(new TCompactProtocol(new TIOStreamTransport(out)));
      } catch (TException te) {
         throw new IOException(te);
      }
   }

   private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
      try {
         // Deserialization runs neither this class's constructors nor its field initializers, so
         // the BitSet is null until it is recreated here. transactionIsolation also stays null, so
         // a stream without field 2 fails validate.
         this.__isset_bit_vector = new BitSet(1);
         this.read(new TCompactProtocol(new TIOStreamTransport(in)));
      } catch (TException te) {
         throw new IOException(te);
      }
   }

   static {
      // Both fields get requirement code 1. The map is published read-only and registered globally
      // with FieldMetaData so generic Thrift code can look up this struct's layout by class.
      Map tmpMap = new EnumMap(_Fields.class);
      tmpMap.put(TxnCtx._Fields.BEGIN_TS, new FieldMetaData("beginTs", (byte)1, new FieldValueMetaData((byte)10)));
      tmpMap.put(TxnCtx._Fields.TRANSACTION_ISOLATION, new FieldMetaData("transactionIsolation", (byte)1, new EnumMetaData((byte)16, TransactionIsolation.class)));
      metaDataMap = Collections.unmodifiableMap(tmpMap);
      FieldMetaData.addStructMetaDataMap(TxnCtx.class, metaDataMap);
   }

   /**
    * Links field ids and names to constants for generic access through setFieldValue,
    * getFieldValue and isSet.
    */
   public static enum _Fields implements TFieldIdEnum {
      BEGIN_TS((short)1, "beginTs"),
      TRANSACTION_ISOLATION((short)2, "transactionIsolation");

      /**
       * Filled by the static block below from each constant's field name, so findByName works once
       * the enum class is initialised.
       */
      private static final Map<String, _Fields> byName = new HashMap();
      private final short _thriftId;
      private final String _fieldName;

      public static _Fields findByThriftId(int fieldId) {
         switch(fieldId) {
            case 1:
               return BEGIN_TS;
            case 2:
               return TRANSACTION_ISOLATION;
            default:
               return null;
         }
      }

      /**
       * Performs the same lookup as findByThriftId but throws IllegalArgumentException instead of
       * returning null, for example for id 3.
       */
      public static _Fields findByThriftIdOrThrow(int fieldId) {
         _Fields fields = findByThriftId(fieldId);
         if (fields == null) {
            throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
         } else {
            return fields;
         }
      }

      /**
       * Returns null for a name matching no field; lookup is by exact, case-sensitive name.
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
         Iterator iterator = EnumSet.allOf(_Fields.class).iterator();

         while(iterator.hasNext()) {
            _Fields field = (_Fields)iterator.next();
            byName.put(field.getFieldName(), field);
         }

      }
   }
}
