/*
 * Carries a request to remove a tag from an object as a Thrift struct with two nested structs:
 * objRef names the target and objTagInfo describes the tag. Both fields are references, so
 * presence simply means non-null and no isset bits are kept. write runs validate and emits only
 * non-null fields. read rebuilds each nested struct by delegating to that struct's own read, then
 * calls validate, which requires only objRef. Java serialization reuses the same read and write
 * over the compact protocol.
 */
package org.apache.hadoop.hive.metastore.api;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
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
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.transport.TIOStreamTransport;

public class UnSetTagRequest implements TBase<UnSetTagRequest, UnSetTagRequest._Fields>, Serializable, Cloneable {
   private static final TStruct STRUCT_DESC = new TStruct("UnSetTagRequest");
   /**
    * Both fields use wire type code 12, the code read checks before delegating to the nested type.
    */
   private static final TField OBJ_REF_FIELD_DESC = new TField("objRef", (byte)12, (short)1);
   private static final TField OBJ_TAG_INFO_FIELD_DESC = new TField("objTagInfo", (byte)12, (short)2);
   public OdpsObjectRef objRef;
   public ObjectTagInfo objTagInfo;
   public static final Map<_Fields, FieldMetaData> metaDataMap;

   /**
    * Leaves both fields null, so a fresh instance fails validate until objRef is set.
    */
   public UnSetTagRequest() {
   }

   /**
    * Stores the given references directly without copying; null arguments are accepted here, and
    * only a null objRef is later caught, by validate.
    */
   public UnSetTagRequest(OdpsObjectRef objRef, ObjectTagInfo objTagInfo) {
      this();
      this.objRef = objRef;
      this.objTagInfo = objTagInfo;
   }

   /**
    * Builds new nested objects through their copy constructors instead of sharing the source's
    * references; fields that are null in the source stay null.
    */
   public UnSetTagRequest(UnSetTagRequest other) {
      if (other.isSetObjRef()) {
         this.objRef = new OdpsObjectRef(other.objRef);
      }

      if (other.isSetObjTagInfo()) {
         this.objTagInfo = new ObjectTagInfo(other.objTagInfo);
      }

   }

   public UnSetTagRequest deepCopy() {
      return new UnSetTagRequest(this);
   }

   /**
    * Both fields return to null, the same state as after the no-arg constructor.
    */
   public void clear() {
      this.objRef = null;
      this.objTagInfo = null;
   }

   public OdpsObjectRef getObjRef() {
      return this.objRef;
   }

   public UnSetTagRequest setObjRef(OdpsObjectRef objRef) {
      this.objRef = objRef;
      return this;
   }

   public void unsetObjRef() {
      this.objRef = null;
   }

   public boolean isSetObjRef() {
      return this.objRef != null;
   }

   /**
    * Presence follows nullness, so true does nothing and false drops the reference.
    */
   public void setObjRefIsSet(boolean value) {
      if (!value) {
         this.objRef = null;
      }

   }

   public ObjectTagInfo getObjTagInfo() {
      return this.objTagInfo;
   }

   public UnSetTagRequest setObjTagInfo(ObjectTagInfo objTagInfo) {
      this.objTagInfo = objTagInfo;
      return this;
   }

   public void unsetObjTagInfo() {
      this.objTagInfo = null;
   }

   public boolean isSetObjTagInfo() {
      return this.objTagInfo != null;
   }

   public void setObjTagInfoIsSet(boolean value) {
      if (!value) {
         this.objTagInfo = null;
      }

   }

   /**
    * A null value unsets the field; otherwise the value must be of that field's type, or the cast
    * throws ClassCastException.
    */
   public void setFieldValue(_Fields field, Object value) {
      switch (field) {
         case OBJ_REF:
            if (value == null) {
               this.unsetObjRef();
            } else {
               this.setObjRef((OdpsObjectRef)value);
            }
            break;
         case OBJ_TAG_INFO:
            if (value == null) {
               this.unsetObjTagInfo();
            } else {
               this.setObjTagInfo((ObjectTagInfo)value);
            }
      }

   }

   /**
    * Returns the stored reference itself, which is null when the field is unset.
    */
   public Object getFieldValue(_Fields field) {
      switch (field) {
         case OBJ_REF:
            return this.getObjRef();
         case OBJ_TAG_INFO:
            return this.getObjTagInfo();
         default:
            throw new IllegalStateException();
      }
   }

   public boolean isSet(_Fields field) {
      if (field == null) {
         throw new IllegalArgumentException();
      } else {
         switch (field) {
            case OBJ_REF:
               return this.isSetObjRef();
            case OBJ_TAG_INFO:
               return this.isSetObjTagInfo();
            default:
               throw new IllegalStateException();
         }
      }
   }

   public boolean equals(Object that) {
      if (that == null) {
         return false;
      } else {
         return that instanceof UnSetTagRequest ? this.equals((UnSetTagRequest)that) : false;
      }
   }

   /**
    * Each field matches when absent on both sides, differs when present on only one, and otherwise
    * defers to the nested type's equals.
    */
   public boolean equals(UnSetTagRequest that) {
      if (that == null) {
         return false;
      } else {
         boolean thisPresentObjRef = this.isSetObjRef();
         boolean thatPresentObjRef = that.isSetObjRef();
         if (thisPresentObjRef || thatPresentObjRef) {
            if (!thisPresentObjRef || !thatPresentObjRef) {
               return false;
            }

            if (!this.objRef.equals(that.objRef)) {
               return false;
            }
         }

         boolean thisPresentObjTagInfo = this.isSetObjTagInfo();
         boolean thatPresentObjTagInfo = that.isSetObjTagInfo();
         if (thisPresentObjTagInfo || thatPresentObjTagInfo) {
            if (!thisPresentObjTagInfo || !thatPresentObjTagInfo) {
               return false;
            }

            if (!this.objTagInfo.equals(that.objTagInfo)) {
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
    * Compares field by field in id order, presence before value. An instance without objRef sorts
    * before one that has it, returning -1 without looking at objTagInfo; nested values are
    * compared through TBaseHelper.
    */
   public int compareTo(UnSetTagRequest other) {
      if (!this.getClass().equals(other.getClass())) {
         return this.getClass().getName().compareTo(other.getClass().getName());
      } else {
         int lastComparison = 0;
         lastComparison = Boolean.valueOf(this.isSetObjRef()).compareTo(other.isSetObjRef());
         if (lastComparison != 0) {
            return lastComparison;
         } else {
            if (this.isSetObjRef()) {
               lastComparison = TBaseHelper.compareTo(this.objRef, other.objRef);
               if (lastComparison != 0) {
                  return lastComparison;
               }
            }

            lastComparison = Boolean.valueOf(this.isSetObjTagInfo()).compareTo(other.isSetObjTagInfo());
            if (lastComparison != 0) {
               return lastComparison;
            } else {
               if (this.isSetObjTagInfo()) {
                  lastComparison = TBaseHelper.compareTo(this.objTagInfo, other.objTagInfo);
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
    * Returns null for any id other than 1 and 2.
    */
   public _Fields fieldForId(int fieldId) {
      return UnSetTagRequest._Fields.findByThriftId(fieldId);
   }

   /**
    * Each occurrence of field 1 or 2 allocates a new nested object and reads into it, so a
    * repeated id replaces the earlier value. Unknown ids or an unexpected wire type are skipped,
    * and fields absent from the input keep whatever the instance held before.
    */
   public void read(TProtocol iprot) throws TException {
      iprot.readStructBegin();
      while(true) {
         TField field = iprot.readFieldBegin();
         if (field.type == 0) {
            iprot.readStructEnd();
            // Only objRef is enforced here; a missing objTagInfo is accepted.
            this.validate();
            return;
         }

         switch(field.id) {
            case 1:
               if (field.type == 12) {
                  this.objRef = new OdpsObjectRef();
                  this.objRef.read(iprot);
               } else {
                  TProtocolUtil.skip(iprot, field.type);
               }
               break;
            case 2:
               if (field.type == 12) {
                  this.objTagInfo = new ObjectTagInfo();
                  this.objTagInfo.read(iprot);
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
    * validate runs first, so a null objRef throws before anything is written; a null objTagInfo is
    * simply left out of the output.
    */
   public void write(TProtocol oprot) throws TException {
      this.validate();
      oprot.writeStructBegin(STRUCT_DESC);
      if (this.objRef != null) {
         oprot.writeFieldBegin(OBJ_REF_FIELD_DESC);
         this.objRef.write(oprot);
         oprot.writeFieldEnd();
      }

      if (this.objTagInfo != null) {
         oprot.writeFieldBegin(OBJ_TAG_INFO_FIELD_DESC);
         this.objTagInfo.write(oprot);
         oprot.writeFieldEnd();
      }

      oprot.writeFieldStop();
      oprot.writeStructEnd();
   }

   /**
    * Nested values print through their own toString, and a missing field prints as null, as in
    * UnSetTagRequest(objRef:..., objTagInfo:null).
    */
   public String toString() {
      StringBuilder sb = new StringBuilder("UnSetTagRequest(");
      boolean first = true;
      sb.append("objRef:");
      if (this.objRef == null) {
         sb.append("null");
      } else {
         sb.append(this.objRef);
      }

      first = false;
      if (!first) {
         sb.append(", ");
      }

      sb.append("objTagInfo:");
      if (this.objTagInfo == null) {
         sb.append("null");
      } else {
         sb.append(this.objTagInfo);
      }

      first = false;
      sb.append(")");
      return sb.toString();
   }

   /**
    * objTagInfo has no check, in line with its different requirement code in the metadata below.
    */
   public void validate() throws TException {
      if (this.objRef == null) {
         throw new TProtocolException("Required field 'objRef' was not present! Struct: " + this.toString());
      }
   }

   private void writeObject(ObjectOutputStream out) throws IOException {
      try {
         this.write(new TCompactProtocol(new TIOStreamTransport(out)));
      } catch (TException te) {
         throw new IOException(te);
      }
   }

   /**
    * Unlike TxnCtx there are no isset bits to rebuild. Both fields start null, so the stream must
    * carry objRef to pass validate.
    */
   private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
      try {
         this.read(new TCompactProtocol(new TIOStreamTransport(in)));
      } catch (TException te) {
         throw new IOException(te);
      }
   }

   static {
      // objRef is registered with requirement code 1 and objTagInfo with code 3, the same split
      // that validate enforces. The map is then published read-only and registered with
      // FieldMetaData.
      Map tmpMap = new EnumMap(_Fields.class);
      tmpMap.put(UnSetTagRequest._Fields.OBJ_REF, new FieldMetaData("objRef", (byte)1, new StructMetaData((byte)12, OdpsObjectRef.class)));
      tmpMap.put(UnSetTagRequest._Fields.OBJ_TAG_INFO, new FieldMetaData("objTagInfo", (byte)3, new StructMetaData((byte)12, ObjectTagInfo.class)));
      metaDataMap = Collections.unmodifiableMap(tmpMap);
      FieldMetaData.addStructMetaDataMap(UnSetTagRequest.class, metaDataMap);
   }

   /**
    * Links ids 1 and 2 and the names objRef and objTagInfo to constants for generic field access.
    */
   public static enum _Fields implements TFieldIdEnum {
      OBJ_REF((short)1, "objRef"),
      OBJ_TAG_INFO((short)2, "objTagInfo");

      private static final Map<String, _Fields> byName = new HashMap();
      private final short _thriftId;
      private final String _fieldName;

      public static _Fields findByThriftId(int fieldId) {
         switch(fieldId) {
            case 1:
               return OBJ_REF;
            case 2:
               return OBJ_TAG_INFO;
            default:
               return null;
         }
      }

      /**
       * Throws IllegalArgumentException naming the id, for example 5, in the case where
       * findByThriftId would return null.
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
         // Runs after all constants exist, indexing each one by its field name for findByName.
         Iterator iterator = EnumSet.allOf(_Fields.class).iterator();

         while(iterator.hasNext()) {
            _Fields field = (_Fields)iterator.next();
            byName.put(field.getFieldName(), field);
         }

      }
   }
}
