/*
 * Holds a Thrift struct with a required CreatePartitionMetaType `type`, eleven optional nested
 * parameter structs and an optional boolean isRecreate, and moves it to and from Thrift protocols.
 * Object fields count as present when non-null. The primitive isRecreate counts as present only
 * through bit 0 of __isset_bit_vector. The _Fields enum and metaDataMap tie each field to its wire
 * id and name, which setFieldValue, getFieldValue, isSet and fieldForId use for access by id.
 * read() fills fields from a protocol and then calls validate(), and write() calls validate()
 * before emitting anything. Java serialization routes through the same read/write pair using the
 * compact protocol.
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
import java.util.Map;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.meta_data.EnumMetaData;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.transport.TIOStreamTransport;

/**
 * TBase binds the struct to its own _Fields enum for generic field access; Serializable is honored
 * through the private writeObject/readObject pair at the end, which replace default field-by-field
 * serialization with the Thrift encoding.
 */
public class CreatePartitionMetaRequest implements
        TBase<CreatePartitionMetaRequest, CreatePartitionMetaRequest._Fields>,
        Serializable, Cloneable {
    /**
     * Struct descriptor handed to writeStructBegin at the start of write(); read() does not check
     * it against incoming data.
     */
    private static final TStruct STRUCT_DESC = new TStruct(
            "CreatePartitionMetaRequest");

    /**
     * Each field descriptor carries the wire name, Thrift type byte and field id; 8 is TType.I32,
     * matching the type check in read(), and id 1 must agree with _Fields.TYPE and the case label
     * in read() or encoded data stops round-tripping.
     */
    private static final TField TYPE_FIELD_DESC = new TField("type", (byte) 8,
            (short) 1);
    /**
     * Type byte 12 is TType.STRUCT; every nested parameter descriptor uses it, and read() accepts
     * these ids only when the incoming header also says STRUCT.
     */
    private static final TField SAVE_PARTITION_PARAMS_FIELD_DESC = new TField(
            "savePartitionParams", (byte) 12, (short) 2);
    private static final TField BATCH_SAVE_PARTITIONS_PARAMS_FIELD_DESC = new TField(
            "batchSavePartitionsParams", (byte) 12, (short) 3);
    private static final TField ADD_PARTITIONS_V1_PARAMS_FIELD_DESC = new TField(
            "addPartitionsV1Params", (byte) 12, (short) 4);
    private static final TField APPEND_PARTITION_META_PARAMS_FIELD_DESC = new TField(
            "appendPartitionMetaParams", (byte) 12, (short) 5);
    private static final TField CREATE_PARTITION_PARAMS_FIELD_DESC = new TField(
            "createPartitionParams", (byte) 12, (short) 6);
    private static final TField CREATE_PARTITION_META_BY_OBJECT_FIELD_DESC = new TField(
            "createPartitionMetaByObject", (byte) 12, (short) 7);
    private static final TField CREATE_PARTITION_META_BY_PARAMS_FIELD_DESC = new TField(
            "createPartitionMetaByParams", (byte) 12, (short) 8);
    private static final TField BATCH_APPEND_PARTITIONS_PARAMS_FIELD_DESC = new TField(
            "batchAppendPartitionsParams", (byte) 12, (short) 9);
    private static final TField BATCH_CREATE_PARTITION_META_BY_PARAMS_FIELD_DESC = new TField(
            "batchCreatePartitionMetaByParams", (byte) 12, (short) 10);
    private static final TField BATCH_SAVE_PARTITIONS_WITHOUT_TABLE_FIELD_DESC = new TField(
            "batchSavePartitionsWithoutTable", (byte) 12, (short) 11);
    /**
     * Type byte 2 is TType.BOOL, the type that read() requires before it reads id 12 as a boolean.
     */
    private static final TField IS_RECREATE_FIELD_DESC = new TField("isRecreate", (byte) 2, (short) 12);
    /**
     * Declared last and written last in write(), so fields leave the struct in ascending id order
     * from 1 to 13.
     */
    private static final TField BATCH_MODIFY_PARTITION_PARAMS_FIELD_DESC = new TField("batchModifyPartitionParams", (byte) 12, (short) 13);


    /**
     * Required field: validate() throws when it is null, so neither read() nor write() completes
     * without it.
     */
    public CreatePartitionMetaType type;

    /**
     * Each nested parameter is present exactly when non-null; nothing in this class ties the set
     * parameter to the value of `type`, so any number of them can be set together and write()
     * emits every one that is non-null.
     */
    public SavePartitionParameters savePartitionParams;
    public BatchSavePartitionsParameters batchSavePartitionsParams;
    public AddPartitionsV1Parameters addPartitionsV1Params;
    public AppendPartitionMetaParameters appendPartitionMetaParams;
    public CreatePartitionParameters createPartitionParams;
    public CreatePartitionMetaByObject createPartitionMetaByObject;
    public CreatePartitionMetaByParameters createPartitionMetaByParams;
    public BatchAppendPartitionsParameters batchAppendPartitionsParams;
    public BatchCreatePartitionMetaByParameters batchCreatePartitionMetaByParams;
    public BatchSavePartitionsWithoutTable batchSavePartitionsWithoutTable;
    /**
     * A primitive cannot be null, so its presence lives in __isset_bit_vector; assigning this
     * public field directly leaves the bit untouched, e.g. `r.isRecreate = true` on a fresh
     * request is not written and toString() omits it until setIsRecreate or
     * setIsRecreateIsSet(true) sets the bit.
     */
    public boolean isRecreate;
    public BatchModifyPartitionParameters batchModifyPartitionParams;


    /**
     * Pairs each wire id with its field name; the ids must match the TField descriptors and the
     * case labels in read(), since findByThriftId and read() dispatch on them.
     */
    public enum _Fields implements TFieldIdEnum {
        TYPE((short) 1, "type"),

        SAVE_PARTITION_PARAMS((short) 2, "savePartitionParams"),
        BATCH_SAVE_PARTITIONS_PARAMS((short) 3, "batchSavePartitionsParams"),
        ADD_PARTITIONS_V1_PARAMS((short) 4, "addPartitionsV1Params"),
        APPEND_PARTITION_META_PARAMS((short) 5, "appendPartitionMetaParams"),
        CREATE_PARTITION_PARAMS((short) 6, "createPartitionParams"),
        CREATE_PARTITION_META_BY_OBJECT((short) 7, "createPartitionMetaByObject"),
        CREATE_PARTITION_META_BY_PARAMS((short) 8, "createPartitionMetaByParams"),
        BATCH_APPEND_PARTITIONS_PARAMS((short) 9, "batchAppendPartitionsParams"),
        BATCH_CREATE_PARTITION_META_BY_PARAMS((short) 10, "batchCreatePartitionMetaByParams"),
        BATCH_SAVE_PARTITIONS_WITHOUT_TABLE((short) 11, "batchSavePartitionsWithoutTable"),
        IS_RECREATE((short) 12, "isRecreate"),
        BATCH_MODIFY_PARTITION_PARAMS((short) 13, "batchModifyPartitionParams");


        /**
         * Filled once in the static block below from every enum constant, so findByName does an
         * exact, case-sensitive lookup on the wire names.
         */
        private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

        static {
            for (_Fields field : EnumSet.allOf(_Fields.class)) {
                byName.put(field.getFieldName(), field);
            }
        }

        /**
         * Returns null for ids with no field, such as 0 or 14, so callers can skip unknown fields
         * instead of failing.
         */
        public static _Fields findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1: // TYPE
                    return TYPE;


                case 2: // SAVE_PARTITION_PARAMS
                    return SAVE_PARTITION_PARAMS;

                case 3: // BATCH_SAVE_PARTITIONS_PARAMS
                    return BATCH_SAVE_PARTITIONS_PARAMS;

                case 4: // ADD_PARTITIONS_V1_PARAMS
                    return ADD_PARTITIONS_V1_PARAMS;

                case 5: // APPEND_PARTITION_META_PARAMS
                    return APPEND_PARTITION_META_PARAMS;

                case 6: // CREATE_PARTITION_PARAMS
                    return CREATE_PARTITION_PARAMS;

                case 7: // CREATE_PARTITION_META_BY_OBJECT
                    return CREATE_PARTITION_META_BY_OBJECT;

                case 8: // CREATE_PARTITION_META_BY_PARAMS
                    return CREATE_PARTITION_META_BY_PARAMS;

                case 9: // BATCH_APPEND_PARTITIONS_PARAMS
                    return BATCH_APPEND_PARTITIONS_PARAMS;

                case 10: // BATCH_CREATE_PARTITION_META_BY_PARAMS
                    return BATCH_CREATE_PARTITION_META_BY_PARAMS;

                case 11: // BATCH_SAVE_PARTITIONS_WITHOUT_TABLE
                    return BATCH_SAVE_PARTITIONS_WITHOUT_TABLE;

                case 12: // IS_RECREATE
                    return IS_RECREATE;

                case 13: // BATCH_MODIFY_PARTITION_PARAMS
                    return BATCH_MODIFY_PARTITION_PARAMS;

                default:
                    return null;
            }
        }

        /**
         * Strict variant for callers that must not continue on an unknown id; for 14 it throws
         * IllegalArgumentException with "Field 14 doesn't exist!".
         */
        public static _Fields findByThriftIdOrThrow(int fieldId) {
            _Fields fields = findByThriftId(fieldId);
            if (fields == null)
                throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
            return fields;
        }

        /**
         * Returns null when the name matches no field; names are the camel-case wire names such as
         * "isRecreate", not the constant names.
         */
        public static _Fields findByName(String name) {
            return byName.get(name);
        }

        /**
         * The short wire id and the name reported through TFieldIdEnum; both are fixed per
         * constant at construction.
         */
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
     * One bit suffices because isRecreate is the only primitive field; every other field signals
     * presence by being non-null.
     */
    private BitSet __isset_bit_vector = new BitSet(1);
    /**
     * Index of the isRecreate presence bit inside __isset_bit_vector.
     */
    private static final int __ISRECREATE_ISSET_ID = 0;

    /**
     * Per-field metadata keyed by _Fields, exposed read-only and registered with Thrift below so
     * generic tools can inspect this struct by class.
     */
    public static final Map<_Fields, FieldMetaData> metaDataMap;

    static {
        // An EnumMap keeps entries in _Fields declaration order, which matches the wire id order 1
        // to 13.
        Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(
                _Fields.class);
        // Requirement byte 1 marks `type` as REQUIRED, matching the null check in validate(); its
        // value metadata uses type 16, TType.ENUM, naming CreatePartitionMetaType as the enum
        // class.
        tmpMap.put(
                _Fields.TYPE,
                new FieldMetaData("type", (byte) 1, new EnumMetaData((byte) 16,
                        CreatePartitionMetaType.class)));


        // Requirement byte 2 marks this and every later field as OPTIONAL; each nested parameter
        // is described as a STRUCT of its parameter class.
        tmpMap.put(_Fields.SAVE_PARTITION_PARAMS, new FieldMetaData(
                "savePartitionParams", (byte) 2, new StructMetaData((byte) 12,
                SavePartitionParameters.class)));
        tmpMap.put(_Fields.BATCH_SAVE_PARTITIONS_PARAMS, new FieldMetaData(
                "batchSavePartitionsParams", (byte) 2, new StructMetaData(
                (byte) 12, BatchSavePartitionsParameters.class)));
        tmpMap.put(_Fields.ADD_PARTITIONS_V1_PARAMS, new FieldMetaData(
                "addPartitionsV1Params", (byte) 2, new StructMetaData((byte) 12,
                AddPartitionsV1Parameters.class)));
        tmpMap.put(_Fields.APPEND_PARTITION_META_PARAMS, new FieldMetaData(
                "appendPartitionMetaParams", (byte) 2, new StructMetaData(
                (byte) 12, AppendPartitionMetaParameters.class)));
        tmpMap.put(_Fields.CREATE_PARTITION_PARAMS, new FieldMetaData(
                "createPartitionParams", (byte) 2, new StructMetaData(
                (byte) 12, CreatePartitionParameters.class)));
        tmpMap.put(_Fields.CREATE_PARTITION_META_BY_OBJECT, new FieldMetaData(
                "createPartitionMetaByObject", (byte) 2,
                new StructMetaData((byte) 12,
                        CreatePartitionMetaByObject.class)));
        tmpMap.put(_Fields.CREATE_PARTITION_META_BY_PARAMS, new FieldMetaData(
                "createPartitionMetaByParams", (byte) 2,
                new StructMetaData((byte) 12,
                        CreatePartitionMetaByParameters.class)));
        tmpMap.put(_Fields.BATCH_APPEND_PARTITIONS_PARAMS, new FieldMetaData(
                "batchAppendPartitionsParams", (byte) 2, new StructMetaData(
                (byte) 12, BatchAppendPartitionsParameters.class)));
        tmpMap.put(_Fields.BATCH_CREATE_PARTITION_META_BY_PARAMS,
                new FieldMetaData("batchCreatePartitionMetaByParams",
                        (byte) 2, new StructMetaData((byte) 12,
                        BatchCreatePartitionMetaByParameters.class)));
        tmpMap.put(_Fields.BATCH_SAVE_PARTITIONS_WITHOUT_TABLE, new FieldMetaData(
                "batchSavePartitionsWithoutTable", (byte) 2, new StructMetaData(
                (byte) 12, BatchSavePartitionsWithoutTable.class)));
        // isRecreate is OPTIONAL with plain BOOL value metadata, since it is a primitive rather
        // than a struct or enum.
        tmpMap.put(_Fields.IS_RECREATE,
                new FieldMetaData("isRecreate", (byte) 2, new FieldValueMetaData((byte) 2)));
        tmpMap.put(_Fields.BATCH_MODIFY_PARTITION_PARAMS, new FieldMetaData("batchModifyPartitionParams", (byte) 2, new StructMetaData((byte) 12, BatchModifyPartitionParameters.class)));
        // Wrapping the map prevents callers from editing the shared metadata after class
        // initialization.
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        // Registers the map under this class in Thrift's global metadata registry, so lookups by
        // CreatePartitionMetaRequest.class return these entries.
        FieldMetaData.addStructMetaDataMap(
                CreatePartitionMetaRequest.class, metaDataMap);
    }

    /**
     * Leaves `type` null and the isRecreate bit clear, so a bare instance fails validate(): new
     * CreatePartitionMetaRequest().write(p) throws TProtocolException until setType is called.
     */
    public CreatePartitionMetaRequest() {
        this.isRecreate = false;

    }

    /**
     * Chains to the no-arg constructor first so isRecreate starts false with its bit clear, then
     * fills the one required field.
     */
    public CreatePartitionMetaRequest(
            CreatePartitionMetaType type) {
        this();
        this.type = type;

    }

    /**
     * Copies the presence bits before the fields so isRecreate presence matches the source; the
     * enum reference is shared, and each present nested struct is rebuilt through its own copy
     * constructor so the copy does not share those top-level objects with `other`.
     */
    public CreatePartitionMetaRequest(CreatePartitionMetaRequest other) {
        __isset_bit_vector.clear();
        __isset_bit_vector.or(other.__isset_bit_vector);
        if (other.isSetType()) {
            this.type = other.type;
        }

        if (other.isSetSavePartitionParams()) {
            this.savePartitionParams = new SavePartitionParameters(
                    other.savePartitionParams);
        }
        if (other.isSetBatchSavePartitionsParams()) {
            this.batchSavePartitionsParams = new BatchSavePartitionsParameters(
                    other.batchSavePartitionsParams);
        }
        if (other.isSetAddPartitionsV1Params()) {
            this.addPartitionsV1Params = new AddPartitionsV1Parameters(
                    other.addPartitionsV1Params);
        }
        if (other.isSetAppendPartitionMetaParams()) {
            this.appendPartitionMetaParams = new AppendPartitionMetaParameters(
                    other.appendPartitionMetaParams);
        }
        if (other.isSetCreatePartitionParams()) {
            this.createPartitionParams = new CreatePartitionParameters(
                    other.createPartitionParams);
        }
        if (other.isSetCreatePartitionMetaByObject()) {
            this.createPartitionMetaByObject = new CreatePartitionMetaByObject(
                    other.createPartitionMetaByObject);
        }
        if (other.isSetCreatePartitionMetaByParams()) {
            this.createPartitionMetaByParams = new CreatePartitionMetaByParameters(
                    other.createPartitionMetaByParams);
        }
        if (other.isSetBatchAppendPartitionsParams()) {
            this.batchAppendPartitionsParams = new BatchAppendPartitionsParameters(
                    other.batchAppendPartitionsParams);
        }
        if (other.isSetBatchCreatePartitionMetaByParams()) {
            this.batchCreatePartitionMetaByParams = new BatchCreatePartitionMetaByParameters(
                    other.batchCreatePartitionMetaByParams);
        }
        if (other.isSetBatchSavePartitionsWithoutTable()) {
            this.batchSavePartitionsWithoutTable = new BatchSavePartitionsWithoutTable(
                    other.batchSavePartitionsWithoutTable);
        }
        // Copied whether or not its bit is set; presence comes from the bit vector copied at the
        // top, so an unset false value stays unset in the copy.
        this.isRecreate = other.isRecreate;
        if (other.isSetBatchModifyPartitionParams()) {
            this.batchModifyPartitionParams = new BatchModifyPartitionParameters(other.batchModifyPartitionParams);
        }
    }

    /**
     * Returns a new instance through the copy constructor, so later edits to the copy's nested
     * parameter objects leave this instance's own objects alone.
     */
    public CreatePartitionMetaRequest deepCopy() {
        return new CreatePartitionMetaRequest(this);
    }

    /**
     * Resets every field to unset. The isRecreate value returns to false and its isset bit is
     * cleared.
     */
    @Override
    public void clear() {
        this.type = null;

        this.savePartitionParams = null;
        this.batchSavePartitionsParams = null;
        this.addPartitionsV1Params = null;
        this.appendPartitionMetaParams = null;
        this.createPartitionParams = null;
        this.createPartitionMetaByObject = null;
        this.createPartitionMetaByParams = null;
        this.batchAppendPartitionsParams = null;
        this.batchCreatePartitionMetaByParams = null;
        this.batchSavePartitionsWithoutTable = null;
        setIsRecreateIsSet(false);
        this.isRecreate = false;
        this.batchModifyPartitionParams = null;
    }


    public CreatePartitionMetaType getType() {
        return this.type;
    }

    /**
     * Setters return this so calls can be chained; passing null has the same effect as
     * unsetType().
     */
    public CreatePartitionMetaRequest setType(
            CreatePartitionMetaType type) {
        this.type = type;
        return this;
    }

    /**
     * After this call isSetType() is false and validate() will reject the request.
     */
    public void unsetType() {
        this.type = null;
    }


    public boolean isSetType() {
        return this.type != null;
    }

    /**
     * Only false has an effect, nulling the field; true cannot mark a null field present, because
     * presence here is just non-null.
     */
    public void setTypeIsSet(boolean value) {
        if (!value) {
            this.type = null;
        }
    }


    /**
     * Every nested parameter field below follows the same accessor pattern as `type`: the getter
     * returns null when unset, the setter returns this and accepts null as an unset, and the
     * IsSet(false) helper nulls the field.
     */
    public SavePartitionParameters getSavePartitionParams() {
        return this.savePartitionParams;
    }

    public CreatePartitionMetaRequest setSavePartitionParams(
            SavePartitionParameters savePartitionParams) {
        this.savePartitionParams = savePartitionParams;
        return this;
    }

    public void unsetSavePartitionParams() {
        this.savePartitionParams = null;
    }


    public boolean isSetSavePartitionParams() {
        return this.savePartitionParams != null;
    }

    public void setSavePartitionParamsIsSet(boolean value) {
        if (!value) {
            this.savePartitionParams = null;
        }
    }

    public BatchSavePartitionsParameters getBatchSavePartitionsParams() {
        return this.batchSavePartitionsParams;
    }

    public CreatePartitionMetaRequest setBatchSavePartitionsParams(
            BatchSavePartitionsParameters batchSavePartitionsParams) {
        this.batchSavePartitionsParams = batchSavePartitionsParams;
        return this;
    }

    public void unsetBatchSavePartitionsParams() {
        this.batchSavePartitionsParams = null;
    }


    public boolean isSetBatchSavePartitionsParams() {
        return this.batchSavePartitionsParams != null;
    }

    public void setBatchSavePartitionsParamsIsSet(boolean value) {
        if (!value) {
            this.batchSavePartitionsParams = null;
        }
    }

    public AddPartitionsV1Parameters getAddPartitionsV1Params() {
        return this.addPartitionsV1Params;
    }

    public CreatePartitionMetaRequest setAddPartitionsV1Params(
            AddPartitionsV1Parameters addPartitionsV1Params) {
        this.addPartitionsV1Params = addPartitionsV1Params;
        return this;
    }

    public void unsetAddPartitionsV1Params() {
        this.addPartitionsV1Params = null;
    }


    public boolean isSetAddPartitionsV1Params() {
        return this.addPartitionsV1Params != null;
    }

    public void setAddPartitionsV1ParamsIsSet(boolean value) {
        if (!value) {
            this.addPartitionsV1Params = null;
        }
    }

    public AppendPartitionMetaParameters getAppendPartitionMetaParams() {
        return this.appendPartitionMetaParams;
    }

    public CreatePartitionMetaRequest setAppendPartitionMetaParams(
            AppendPartitionMetaParameters appendPartitionMetaParams) {
        this.appendPartitionMetaParams = appendPartitionMetaParams;
        return this;
    }

    public void unsetAppendPartitionMetaParams() {
        this.appendPartitionMetaParams = null;
    }


    public boolean isSetAppendPartitionMetaParams() {
        return this.appendPartitionMetaParams != null;
    }

    public void setAppendPartitionMetaParamsIsSet(boolean value) {
        if (!value) {
            this.appendPartitionMetaParams = null;
        }
    }

    public CreatePartitionParameters getCreatePartitionParams() {
        return this.createPartitionParams;
    }

    public CreatePartitionMetaRequest setCreatePartitionParams(
            CreatePartitionParameters createPartitionParams) {
        this.createPartitionParams = createPartitionParams;
        return this;
    }

    public void unsetCreatePartitionParams() {
        this.createPartitionParams = null;
    }


    public boolean isSetCreatePartitionParams() {
        return this.createPartitionParams != null;
    }

    public void setCreatePartitionParamsIsSet(boolean value) {
        if (!value) {
            this.createPartitionParams = null;
        }
    }

    public CreatePartitionMetaByObject getCreatePartitionMetaByObject() {
        return this.createPartitionMetaByObject;
    }

    public CreatePartitionMetaRequest setCreatePartitionMetaByObject(
            CreatePartitionMetaByObject createPartitionMetaByObject) {
        this.createPartitionMetaByObject = createPartitionMetaByObject;
        return this;
    }

    public void unsetCreatePartitionMetaByObject() {
        this.createPartitionMetaByObject = null;
    }


    public boolean isSetCreatePartitionMetaByObject() {
        return this.createPartitionMetaByObject != null;
    }

    public void setCreatePartitionMetaByObjectIsSet(boolean value) {
        if (!value) {
            this.createPartitionMetaByObject = null;
        }
    }

    public CreatePartitionMetaByParameters getCreatePartitionMetaByParams() {
        return this.createPartitionMetaByParams;
    }

    public CreatePartitionMetaRequest setCreatePartitionMetaByParams(
            CreatePartitionMetaByParameters createPartitionMetaByParams) {
        this.createPartitionMetaByParams = createPartitionMetaByParams;
        return this;
    }

    public void unsetCreatePartitionMetaByParams() {
        this.createPartitionMetaByParams = null;
    }


    public boolean isSetCreatePartitionMetaByParams() {
        return this.createPartitionMetaByParams != null;
    }

    public void setCreatePartitionMetaByParamsIsSet(boolean value) {
        if (!value) {
            this.createPartitionMetaByParams = null;
        }
    }

    public BatchAppendPartitionsParameters getBatchAppendPartitionsParams() {
        return this.batchAppendPartitionsParams;
    }

    public CreatePartitionMetaRequest setBatchAppendPartitionsParams(
            BatchAppendPartitionsParameters batchAppendPartitionsParams) {
        this.batchAppendPartitionsParams = batchAppendPartitionsParams;
        return this;
    }

    public void unsetBatchAppendPartitionsParams() {
        this.batchAppendPartitionsParams = null;
    }


    public boolean isSetBatchAppendPartitionsParams() {
        return this.batchAppendPartitionsParams != null;
    }

    public void setBatchAppendPartitionsParamsIsSet(boolean value) {
        if (!value) {
            this.batchAppendPartitionsParams = null;
        }
    }

    public BatchCreatePartitionMetaByParameters getBatchCreatePartitionMetaByParams() {
        return this.batchCreatePartitionMetaByParams;
    }

    public CreatePartitionMetaRequest setBatchCreatePartitionMetaByParams(
            BatchCreatePartitionMetaByParameters batchCreatePartitionMetaByParams) {
        this.batchCreatePartitionMetaByParams = batchCreatePartitionMetaByParams;
        return this;
    }

    public void unsetBatchCreatePartitionMetaByParams() {
        this.batchCreatePartitionMetaByParams = null;
    }


    public boolean isSetBatchCreatePartitionMetaByParams() {
        return this.batchCreatePartitionMetaByParams != null;
    }

    public void setBatchCreatePartitionMetaByParamsIsSet(boolean value) {
        if (!value) {
            this.batchCreatePartitionMetaByParams = null;
        }
    }

    public BatchSavePartitionsWithoutTable getBatchSavePartitionsWithoutTable() {
        return this.batchSavePartitionsWithoutTable;
    }

    public CreatePartitionMetaRequest setBatchSavePartitionsWithoutTable(
            BatchSavePartitionsWithoutTable batchSavePartitionsWithoutTable) {
        this.batchSavePartitionsWithoutTable = batchSavePartitionsWithoutTable;
        return this;
    }

    public void unsetBatchSavePartitionsWithoutTable() {
        this.batchSavePartitionsWithoutTable = null;
    }


    public boolean isSetBatchSavePartitionsWithoutTable() {
        return this.batchSavePartitionsWithoutTable != null;
    }

    public void setBatchSavePartitionsWithoutTableIsSet(boolean value) {
        if (!value) {
            this.batchSavePartitionsWithoutTable = null;
        }
    }

    /**
     * Returns false both when the flag was never set and when it was set to false;
     * isSetIsRecreate() tells the two cases apart.
     */
    public boolean isIsRecreate() {
        return this.isRecreate;
    }

    /**
     * Sets the presence bit even for false, so setIsRecreate(false) causes write() to emit the
     * field with value false.
     */
    public CreatePartitionMetaRequest setIsRecreate(boolean isRecreate) {
        this.isRecreate = isRecreate;
        setIsRecreateIsSet(true);
        return this;
    }

    /**
     * Clears only the presence bit and keeps the stored value: after setIsRecreate(true) and
     * unsetIsRecreate(), isIsRecreate() still returns true, but write() and toString() omit the
     * field.
     */
    public void unsetIsRecreate() {
        __isset_bit_vector.clear(__ISRECREATE_ISSET_ID);
    }

    /** Returns true if field isRecreate is set (has been assigned a value) and false otherwise */
    public boolean isSetIsRecreate() {
        return __isset_bit_vector.get(__ISRECREATE_ISSET_ID);
    }

    /**
     * Changes only the presence bit; the boolean value stays as it was, so
     * setIsRecreateIsSet(true) on a fresh request marks false as present.
     */
    public void setIsRecreateIsSet(boolean value) {
        __isset_bit_vector.set(__ISRECREATE_ISSET_ID, value);
    }

    public BatchModifyPartitionParameters getBatchModifyPartitionParams() {
        return this.batchModifyPartitionParams;
    }

    public CreatePartitionMetaRequest setBatchModifyPartitionParams(
            BatchModifyPartitionParameters batchModifyPartitionParams) {
        this.batchModifyPartitionParams = batchModifyPartitionParams;
        return this;
    }

    public void unsetBatchModifyPartitionParams() {
        this.batchModifyPartitionParams = null;
    }

    /** Returns true if field batchModifyPartitionParams is set (has been assigned a value) and false otherwise */
    public boolean isSetBatchModifyPartitionParams() {
        return this.batchModifyPartitionParams != null;
    }

    /**
     * Same rule as the other object fields: false nulls the field, true does nothing.
     */
    public void setBatchModifyPartitionParamsIsSet(boolean value) {
        if (!value) {
            this.batchModifyPartitionParams = null;
        }
    }

    /**
     * Generic setter used through the TBase interface; null routes to the field's unset method,
     * and any other value is cast to the field's type, so a value of the wrong class throws
     * ClassCastException.
     */
    public void setFieldValue(_Fields field, Object value) {
        // Switching on a null field throws NullPointerException before any case runs.
        switch (field) {
            case TYPE:
                if (value == null) {
                    unsetType();
                } else {
                    setType((CreatePartitionMetaType) value);
                }
                break;


            case SAVE_PARTITION_PARAMS:
                if (value == null) {
                    unsetSavePartitionParams();
                } else {
                    setSavePartitionParams((SavePartitionParameters) value);
                }
                break;

            case BATCH_SAVE_PARTITIONS_PARAMS:
                if (value == null) {
                    unsetBatchSavePartitionsParams();
                } else {
                    setBatchSavePartitionsParams((BatchSavePartitionsParameters) value);
                }
                break;

            case ADD_PARTITIONS_V1_PARAMS:
                if (value == null) {
                    unsetAddPartitionsV1Params();
                } else {
                    setAddPartitionsV1Params((AddPartitionsV1Parameters) value);
                }
                break;

            case APPEND_PARTITION_META_PARAMS:
                if (value == null) {
                    unsetAppendPartitionMetaParams();
                } else {
                    setAppendPartitionMetaParams((AppendPartitionMetaParameters) value);
                }
                break;

            case CREATE_PARTITION_PARAMS:
                if (value == null) {
                    unsetCreatePartitionParams();
                } else {
                    setCreatePartitionParams((CreatePartitionParameters) value);
                }
                break;

            case CREATE_PARTITION_META_BY_OBJECT:
                if (value == null) {
                    unsetCreatePartitionMetaByObject();
                } else {
                    setCreatePartitionMetaByObject((CreatePartitionMetaByObject) value);
                }
                break;

            case CREATE_PARTITION_META_BY_PARAMS:
                if (value == null) {
                    unsetCreatePartitionMetaByParams();
                } else {
                    setCreatePartitionMetaByParams((CreatePartitionMetaByParameters) value);
                }
                break;

            case BATCH_APPEND_PARTITIONS_PARAMS:
                if (value == null) {
                    unsetBatchAppendPartitionsParams();
                } else {
                    setBatchAppendPartitionsParams((BatchAppendPartitionsParameters) value);
                }
                break;

            case BATCH_CREATE_PARTITION_META_BY_PARAMS:
                if (value == null) {
                    unsetBatchCreatePartitionMetaByParams();
                } else {
                    setBatchCreatePartitionMetaByParams((BatchCreatePartitionMetaByParameters) value);
                }
                break;

            case BATCH_SAVE_PARTITIONS_WITHOUT_TABLE:
                if (value == null) {
                    unsetBatchSavePartitionsWithoutTable();
                } else {
                    setBatchSavePartitionsWithoutTable((BatchSavePartitionsWithoutTable) value);
                }
                break;

            // A null value only clears the presence bit, keeping the previous boolean; a non-null
            // value is unboxed from Boolean and sets both value and bit.
            case IS_RECREATE:
                if (value == null) {
                    unsetIsRecreate();
                } else {
                    setIsRecreate((Boolean) value);
                }
                break;

            case BATCH_MODIFY_PARTITION_PARAMS:
                if (value == null) {
                    unsetBatchModifyPartitionParams();
                } else {
                    setBatchModifyPartitionParams((BatchModifyPartitionParameters) value);
                }
                break;

        }
    }

    /**
     * Returns the raw field value; object fields yield null when unset, while IS_RECREATE yields a
     * boxed Boolean even when its bit is clear.
     */
    public Object getFieldValue(_Fields field) {
        switch (field) {
            case TYPE:
                return getType();


            case SAVE_PARTITION_PARAMS:
                return getSavePartitionParams();

            case BATCH_SAVE_PARTITIONS_PARAMS:
                return getBatchSavePartitionsParams();

            case ADD_PARTITIONS_V1_PARAMS:
                return getAddPartitionsV1Params();

            case APPEND_PARTITION_META_PARAMS:
                return getAppendPartitionMetaParams();

            case CREATE_PARTITION_PARAMS:
                return getCreatePartitionParams();

            case CREATE_PARTITION_META_BY_OBJECT:
                return getCreatePartitionMetaByObject();

            case CREATE_PARTITION_META_BY_PARAMS:
                return getCreatePartitionMetaByParams();

            case BATCH_APPEND_PARTITIONS_PARAMS:
                return getBatchAppendPartitionsParams();

            case BATCH_CREATE_PARTITION_META_BY_PARAMS:
                return getBatchCreatePartitionMetaByParams();

            case BATCH_SAVE_PARTITIONS_WITHOUT_TABLE:
                return getBatchSavePartitionsWithoutTable();

            case IS_RECREATE:
                return isIsRecreate();

            case BATCH_MODIFY_PARTITION_PARAMS:
                return getBatchModifyPartitionParams();

        }
        // Reached only if a _Fields constant had no case above; every one of the thirteen current
        // constants has one.
        throw new IllegalStateException();
    }

    /**
     * Dispatches to the per-field presence checks, so IS_RECREATE reports the bit, not the value;
     * a null argument throws IllegalArgumentException.
     */
    public boolean isSet(_Fields field) {
        if (field == null) {
            throw new IllegalArgumentException();
        }

        switch (field) {
            case TYPE:
                return isSetType();


            case SAVE_PARTITION_PARAMS:
                return isSetSavePartitionParams();

            case BATCH_SAVE_PARTITIONS_PARAMS:
                return isSetBatchSavePartitionsParams();

            case ADD_PARTITIONS_V1_PARAMS:
                return isSetAddPartitionsV1Params();

            case APPEND_PARTITION_META_PARAMS:
                return isSetAppendPartitionMetaParams();

            case CREATE_PARTITION_PARAMS:
                return isSetCreatePartitionParams();

            case CREATE_PARTITION_META_BY_OBJECT:
                return isSetCreatePartitionMetaByObject();

            case CREATE_PARTITION_META_BY_PARAMS:
                return isSetCreatePartitionMetaByParams();

            case BATCH_APPEND_PARTITIONS_PARAMS:
                return isSetBatchAppendPartitionsParams();

            case BATCH_CREATE_PARTITION_META_BY_PARAMS:
                return isSetBatchCreatePartitionMetaByParams();

            case BATCH_SAVE_PARTITIONS_WITHOUT_TABLE:
                return isSetBatchSavePartitionsWithoutTable();

            case IS_RECREATE:
                return isSetIsRecreate();

            case BATCH_MODIFY_PARTITION_PARAMS:
                return isSetBatchModifyPartitionParams();

        }
        // Reached only if a _Fields constant had no case above; all thirteen current constants are
        // handled.
        throw new IllegalStateException();
    }

    /**
     * Accepts any object; anything that is not a CreatePartitionMetaRequest, including null, is
     * unequal.
     */
    @Override
    public boolean equals(Object that) {
        if (that == null)
            return false;
        if (that instanceof CreatePartitionMetaRequest)
            return this.equals((CreatePartitionMetaRequest) that);
        return false;
    }

    /**
     * Walks the fields in id order, and for each one requires matching presence before it compares
     * values, so an unset field equals only another unset field.
     */
    public boolean equals(CreatePartitionMetaRequest that) {
        if (that == null)
            return false;

        boolean this_present_type = true && this.isSetType();
        boolean that_present_type = true && that.isSetType();
        // Both absent counts as a match and moves on; exactly one absent returns false; both
        // present falls through to the value comparison.
        if (this_present_type || that_present_type) {
            if (!(this_present_type && that_present_type))
                return false;
            // Both references are non-null here because presence was checked above, so calling
            // equals cannot throw.
            if (!this.type.equals(that.type))
                return false;
        }


        boolean this_present_savePartitionParams = true && this
                .isSetSavePartitionParams();
        boolean that_present_savePartitionParams = true && that
                .isSetSavePartitionParams();
        if (this_present_savePartitionParams || that_present_savePartitionParams) {
            if (!(this_present_savePartitionParams && that_present_savePartitionParams))
                return false;
            // Nested parameters are compared through their own equals, so equality depends on
            // those classes' definitions.
            if (!this.savePartitionParams.equals(that.savePartitionParams))
                return false;
        }

        boolean this_present_batchSavePartitionsParams = true && this
                .isSetBatchSavePartitionsParams();
        boolean that_present_batchSavePartitionsParams = true && that
                .isSetBatchSavePartitionsParams();
        if (this_present_batchSavePartitionsParams || that_present_batchSavePartitionsParams) {
            if (!(this_present_batchSavePartitionsParams && that_present_batchSavePartitionsParams))
                return false;
            if (!this.batchSavePartitionsParams.equals(that.batchSavePartitionsParams))
                return false;
        }

        boolean this_present_addPartitionsV1Params = true && this
                .isSetAddPartitionsV1Params();
        boolean that_present_addPartitionsV1Params = true && that
                .isSetAddPartitionsV1Params();
        if (this_present_addPartitionsV1Params || that_present_addPartitionsV1Params) {
            if (!(this_present_addPartitionsV1Params && that_present_addPartitionsV1Params))
                return false;
            if (!this.addPartitionsV1Params.equals(that.addPartitionsV1Params))
                return false;
        }

        boolean this_present_appendPartitionMetaParams = true && this
                .isSetAppendPartitionMetaParams();
        boolean that_present_appendPartitionMetaParams = true && that
                .isSetAppendPartitionMetaParams();
        if (this_present_appendPartitionMetaParams || that_present_appendPartitionMetaParams) {
            if (!(this_present_appendPartitionMetaParams && that_present_appendPartitionMetaParams))
                return false;
            if (!this.appendPartitionMetaParams
                    .equals(that.appendPartitionMetaParams))
                return false;
        }

        boolean this_present_createPartitionParams = true && this
                .isSetCreatePartitionParams();
        boolean that_present_createPartitionParams = true && that
                .isSetCreatePartitionParams();
        if (this_present_createPartitionParams || that_present_createPartitionParams) {
            if (!(this_present_createPartitionParams && that_present_createPartitionParams))
                return false;
            if (!this.createPartitionParams.equals(that.createPartitionParams))
                return false;
        }

        boolean this_present_createPartitionMetaByObject = true && this
                .isSetCreatePartitionMetaByObject();
        boolean that_present_createPartitionMetaByObject = true && that
                .isSetCreatePartitionMetaByObject();
        if (this_present_createPartitionMetaByObject || that_present_createPartitionMetaByObject) {
            if (!(this_present_createPartitionMetaByObject && that_present_createPartitionMetaByObject))
                return false;
            if (!this.createPartitionMetaByObject
                    .equals(that.createPartitionMetaByObject))
                return false;
        }

        boolean this_present_createPartitionMetaByParams = true && this
                .isSetCreatePartitionMetaByParams();
        boolean that_present_createPartitionMetaByParams = true && that
                .isSetCreatePartitionMetaByParams();
        if (this_present_createPartitionMetaByParams || that_present_createPartitionMetaByParams) {
            if (!(this_present_createPartitionMetaByParams && that_present_createPartitionMetaByParams))
                return false;
            if (!this.createPartitionMetaByParams
                    .equals(that.createPartitionMetaByParams))
                return false;
        }

        boolean this_present_batchAppendPartitionsParams = true && this
                .isSetBatchAppendPartitionsParams();
        boolean that_present_batchAppendPartitionsParams = true && that
                .isSetBatchAppendPartitionsParams();
        if (this_present_batchAppendPartitionsParams || that_present_batchAppendPartitionsParams) {
            if (!(this_present_batchAppendPartitionsParams && that_present_batchAppendPartitionsParams))
                return false;
            if (!this.batchAppendPartitionsParams
                    .equals(that.batchAppendPartitionsParams))
                return false;
        }

        boolean this_present_batchCreatePartitionMetaByParams = true && this
                .isSetBatchCreatePartitionMetaByParams();
        boolean that_present_batchCreatePartitionMetaByParams = true && that
                .isSetBatchCreatePartitionMetaByParams();
        if (this_present_batchCreatePartitionMetaByParams || that_present_batchCreatePartitionMetaByParams) {
            if (!(this_present_batchCreatePartitionMetaByParams && that_present_batchCreatePartitionMetaByParams))
                return false;
            if (!this.batchCreatePartitionMetaByParams
                    .equals(that.batchCreatePartitionMetaByParams))
                return false;
        }

        boolean this_present_batchSavePartitionsWithoutTable = true && this
                .isSetBatchSavePartitionsWithoutTable();
        boolean that_present_batchSavePartitionsWithoutTable = true && that
                .isSetBatchSavePartitionsWithoutTable();
        if (this_present_batchSavePartitionsWithoutTable || that_present_batchSavePartitionsWithoutTable) {
            if (!(this_present_batchSavePartitionsWithoutTable && that_present_batchSavePartitionsWithoutTable))
                return false;
            if (!this.batchSavePartitionsWithoutTable
                    .equals(that.batchSavePartitionsWithoutTable))
                return false;
        }

        // Presence comes from the isset bits, not the value: two requests holding isRecreate false
        // are unequal when only one has its bit set.
        boolean this_present_isRecreate = true && this.isSetIsRecreate();
        boolean that_present_isRecreate = true && that.isSetIsRecreate();
        if (this_present_isRecreate || that_present_isRecreate) {
            if (!(this_present_isRecreate && that_present_isRecreate))
                return false;
            if (this.isRecreate != that.isRecreate)
                return false;
        }

        boolean this_present_batchModifyPartitionParams = true && this.isSetBatchModifyPartitionParams();
        boolean that_present_batchModifyPartitionParams = true && that.isSetBatchModifyPartitionParams();
        if (this_present_batchModifyPartitionParams || that_present_batchModifyPartitionParams) {
            if (!(this_present_batchModifyPartitionParams && that_present_batchModifyPartitionParams))
                return false;
            if (!this.batchModifyPartitionParams.equals(that.batchModifyPartitionParams))
                return false;
        }

        // Reached only when every field agrees in both presence and value.
        return true;
    }

    /**
     * Returns 0 for every instance, which keeps the equals/hashCode contract because any two equal
     * requests get the same hash.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Orders by class name first, then field by field in id order, checking presence before value;
     * passing null throws NullPointerException at getClass().
     */
    public int compareTo(CreatePartitionMetaRequest other) {
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }

        int lastComparison = 0;
        CreatePartitionMetaRequest typedOther = other;

        // Boolean ordering puts unset before set: false.compareTo(true) is -1, so a request
        // without `type` sorts before one that has it.
        lastComparison = Boolean.valueOf(isSetType()).compareTo(
                typedOther.isSetType());
        if (lastComparison != 0) {
            return lastComparison;
        }
        // Values are compared only when both sides hold the field, since the presence step has
        // already returned on any mismatch.
        if (isSetType()) {
            lastComparison = TBaseHelper.compareTo(this.type,
                    typedOther.type);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }


        // Example: two requests with the same `type`, where only the second holds
        // savePartitionParams, stop here with -1 and no further fields are checked.
        lastComparison = Boolean.valueOf(isSetSavePartitionParams())
                .compareTo(typedOther.isSetSavePartitionParams());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetSavePartitionParams()) {
            lastComparison = TBaseHelper.compareTo(this.savePartitionParams,
                    typedOther.savePartitionParams);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean
                .valueOf(isSetBatchSavePartitionsParams())
                .compareTo(typedOther.isSetBatchSavePartitionsParams());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetBatchSavePartitionsParams()) {
            lastComparison = TBaseHelper.compareTo(
                    this.batchSavePartitionsParams, typedOther.batchSavePartitionsParams);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetAddPartitionsV1Params())
                .compareTo(typedOther.isSetAddPartitionsV1Params());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetAddPartitionsV1Params()) {
            lastComparison = TBaseHelper.compareTo(this.addPartitionsV1Params,
                    typedOther.addPartitionsV1Params);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetAppendPartitionMetaParams())
                .compareTo(typedOther.isSetAppendPartitionMetaParams());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetAppendPartitionMetaParams()) {
            lastComparison = TBaseHelper.compareTo(
                    this.appendPartitionMetaParams,
                    typedOther.appendPartitionMetaParams);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetCreatePartitionParams())
                .compareTo(typedOther.isSetCreatePartitionParams());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetCreatePartitionParams()) {
            lastComparison = TBaseHelper.compareTo(
                    this.createPartitionParams,
                    typedOther.createPartitionParams);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetCreatePartitionMetaByObject())
                .compareTo(typedOther.isSetCreatePartitionMetaByObject());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetCreatePartitionMetaByObject()) {
            lastComparison = TBaseHelper.compareTo(
                    this.createPartitionMetaByObject,
                    typedOther.createPartitionMetaByObject);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(
                isSetCreatePartitionMetaByParams()).compareTo(
                typedOther.isSetCreatePartitionMetaByParams());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetCreatePartitionMetaByParams()) {
            lastComparison = TBaseHelper.compareTo(
                    this.createPartitionMetaByParams,
                    typedOther.createPartitionMetaByParams);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean
                .valueOf(isSetBatchAppendPartitionsParams())
                .compareTo(typedOther.isSetBatchAppendPartitionsParams());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetBatchAppendPartitionsParams()) {
            lastComparison = TBaseHelper.compareTo(
                    this.batchAppendPartitionsParams,
                    typedOther.batchAppendPartitionsParams);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(
                isSetBatchCreatePartitionMetaByParams()).compareTo(
                typedOther.isSetBatchCreatePartitionMetaByParams());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetBatchCreatePartitionMetaByParams()) {
            lastComparison = TBaseHelper.compareTo(
                    this.batchCreatePartitionMetaByParams,
                    typedOther.batchCreatePartitionMetaByParams);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(
                isSetBatchSavePartitionsWithoutTable()).compareTo(
                typedOther.isSetBatchSavePartitionsWithoutTable());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetBatchSavePartitionsWithoutTable()) {
            lastComparison = TBaseHelper.compareTo(
                    this.batchSavePartitionsWithoutTable,
                    typedOther.batchSavePartitionsWithoutTable);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetIsRecreate()).compareTo(typedOther.isSetIsRecreate());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetIsRecreate()) {
            // The presence step already matched both bits, so this compares the stored booleans,
            // ordering false before true.
            lastComparison = TBaseHelper.compareTo(this.isRecreate, typedOther.isRecreate);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }

        lastComparison = Boolean.valueOf(isSetBatchModifyPartitionParams()).compareTo(typedOther.isSetBatchModifyPartitionParams());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetBatchModifyPartitionParams()) {
            lastComparison = TBaseHelper.compareTo(this.batchModifyPartitionParams, typedOther.batchModifyPartitionParams);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        // Zero only when every field matches in presence and value, in line with equals.
        return 0;
    }

    /**
     * Delegates to findByThriftId, so unknown ids give null rather than an exception.
     */
    public _Fields fieldForId(int fieldId) {
        return _Fields.findByThriftId(fieldId);
    }

    /**
     * Reads field headers until STOP and assigns matching fields without clearing the object
     * first, so fields absent from the incoming data keep whatever values this instance already
     * held.
     */
    public void read(TProtocol iprot) throws TException {
        TField field;
        iprot.readStructBegin();
        while (true) {
            // Each header carries the field id and wire type; a STOP header ends the struct and
            // the loop.
            field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            // Dispatch is on id, but each case also checks the wire type, so a field arriving with
            // an unexpected type is skipped rather than misread.
            switch (field.id) {
                case 1: // TYPE
                    if (field.type == TType.I32) {
                        // The int is mapped back through CreatePartitionMetaType.findByValue; if
                        // that yields null for an unrecognized number, `type` stays null and
                        // validate() throws at the end of read().
                        this.type = CreatePartitionMetaType
                                .findByValue(iprot.readI32());
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;

                case 2: // SAVE_PARTITION_PARAMS
                    if (field.type == TType.STRUCT) {
                        // A fresh nested object is built and reads its own struct body from the
                        // same protocol; a repeated id replaces the earlier value.
                        this.savePartitionParams = new SavePartitionParameters();
                        this.savePartitionParams.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3: // BATCH_SAVE_PARTITIONS_PARAMS
                    if (field.type == TType.STRUCT) {
                        this.batchSavePartitionsParams = new BatchSavePartitionsParameters();
                        this.batchSavePartitionsParams.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4: // ADD_PARTITIONS_V1_PARAMS
                    if (field.type == TType.STRUCT) {
                        this.addPartitionsV1Params = new AddPartitionsV1Parameters();
                        this.addPartitionsV1Params.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5: // APPEND_PARTITION_META_PARAMS
                    if (field.type == TType.STRUCT) {
                        this.appendPartitionMetaParams = new AppendPartitionMetaParameters();
                        this.appendPartitionMetaParams.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6: // CREATE_PARTITION_PARAMS
                    if (field.type == TType.STRUCT) {
                        this.createPartitionParams = new CreatePartitionParameters();
                        this.createPartitionParams.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 7: // CREATE_PARTITION_META_BY_OBJECT
                    if (field.type == TType.STRUCT) {
                        this.createPartitionMetaByObject = new CreatePartitionMetaByObject();
                        this.createPartitionMetaByObject.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 8: // CREATE_PARTITION_META_BY_PARAMS
                    if (field.type == TType.STRUCT) {
                        this.createPartitionMetaByParams = new CreatePartitionMetaByParameters();
                        this.createPartitionMetaByParams.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 9: // BATCH_APPEND_PARTITIONS_PARAMS
                    if (field.type == TType.STRUCT) {
                        this.batchAppendPartitionsParams = new BatchAppendPartitionsParameters();
                        this.batchAppendPartitionsParams.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 10: // BATCH_CREATE_PARTITION_META_BY_PARAMS
                    if (field.type == TType.STRUCT) {
                        this.batchCreatePartitionMetaByParams = new BatchCreatePartitionMetaByParameters();
                        this.batchCreatePartitionMetaByParams.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 11: // BATCH_SAVE_PARTITIONS_WITHOUT_TABLE
                    if (field.type == TType.STRUCT) {
                        this.batchSavePartitionsWithoutTable = new BatchSavePartitionsWithoutTable();
                        this.batchSavePartitionsWithoutTable.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 12: // IS_RECREATE
                    if (field.type == TType.BOOL) {
                        // Setting the bit here makes a decoded flag count as present, so writing
                        // this object again emits isRecreate just as it was received.
                        this.isRecreate = iprot.readBool();
                        setIsRecreateIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                // Field 13, batchModifyPartitionParams, read the same way as the other nested
                // parameter structs.
                case 13:
                    if (field.type == TType.STRUCT) {
                        this.batchModifyPartitionParams = new BatchModifyPartitionParameters();
                        this.batchModifyPartitionParams.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                // Unknown ids are skipped whole, so data carrying fields this class does not
                // define can still be read.
                default:
                    TProtocolUtil.skip(iprot, field.type);
            }
            // Closes every field, including skipped ones, keeping the protocol aligned for the
            // next header.
            iprot.readFieldEnd();
        }
        // Closes the struct before validation, so the whole struct has been consumed even if
        // validate() then throws.
        iprot.readStructEnd();
        // Only after the whole struct is read does validation check the required field; a struct
        // missing `type` raises TProtocolException here.
        validate();
    }

    /**
     * Emits present fields in ascending id order between the struct begin and a STOP marker.
     */
    public void write(TProtocol oprot) throws TException {
        // Validating first means a request without `type` throws before any bytes reach the
        // protocol.
        validate();

        oprot.writeStructBegin(STRUCT_DESC);
        // The enum goes out as its int value via getValue(), matching read()'s readI32 and
        // findByValue path.
        if (this.type != null) {
            oprot.writeFieldBegin(TYPE_FIELD_DESC);
            oprot.writeI32(this.type.getValue());
            oprot.writeFieldEnd();
        }

        // The null test and the isSet test are the same condition; each nested struct then writes
        // its own body between the field begin and end markers.
        if (this.savePartitionParams != null
                && isSetSavePartitionParams()) {
            oprot.writeFieldBegin(SAVE_PARTITION_PARAMS_FIELD_DESC);
            this.savePartitionParams.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.batchSavePartitionsParams != null
                && isSetBatchSavePartitionsParams()) {
            oprot.writeFieldBegin(BATCH_SAVE_PARTITIONS_PARAMS_FIELD_DESC);
            this.batchSavePartitionsParams.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.addPartitionsV1Params != null
                && isSetAddPartitionsV1Params()) {
            oprot.writeFieldBegin(ADD_PARTITIONS_V1_PARAMS_FIELD_DESC);
            this.addPartitionsV1Params.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.appendPartitionMetaParams != null
                && isSetAppendPartitionMetaParams()) {
            oprot.writeFieldBegin(APPEND_PARTITION_META_PARAMS_FIELD_DESC);
            this.appendPartitionMetaParams.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.createPartitionParams != null
                && isSetCreatePartitionParams()) {
            oprot.writeFieldBegin(CREATE_PARTITION_PARAMS_FIELD_DESC);
            this.createPartitionParams.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.createPartitionMetaByObject != null
                && isSetCreatePartitionMetaByObject()) {
            oprot.writeFieldBegin(CREATE_PARTITION_META_BY_OBJECT_FIELD_DESC);
            this.createPartitionMetaByObject.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.createPartitionMetaByParams != null
                && isSetCreatePartitionMetaByParams()) {
            oprot.writeFieldBegin(CREATE_PARTITION_META_BY_PARAMS_FIELD_DESC);
            this.createPartitionMetaByParams.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.batchAppendPartitionsParams != null
                && isSetBatchAppendPartitionsParams()) {
            oprot.writeFieldBegin(BATCH_APPEND_PARTITIONS_PARAMS_FIELD_DESC);
            this.batchAppendPartitionsParams.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.batchCreatePartitionMetaByParams != null
                && isSetBatchCreatePartitionMetaByParams()) {
            oprot.writeFieldBegin(BATCH_CREATE_PARTITION_META_BY_PARAMS_FIELD_DESC);
            this.batchCreatePartitionMetaByParams.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.batchSavePartitionsWithoutTable != null
                && isSetBatchSavePartitionsWithoutTable()) {
            oprot.writeFieldBegin(BATCH_SAVE_PARTITIONS_WITHOUT_TABLE_FIELD_DESC);
            this.batchSavePartitionsWithoutTable.write(oprot);
            oprot.writeFieldEnd();
        }
        // Only the presence bit decides this; a true value with a clear bit is not written at all.
        if (isSetIsRecreate()) {
            oprot.writeFieldBegin(IS_RECREATE_FIELD_DESC);
            oprot.writeBool(this.isRecreate);
            oprot.writeFieldEnd();
        }
        if (this.batchModifyPartitionParams != null
                && isSetBatchModifyPartitionParams()) {
            oprot.writeFieldBegin(BATCH_MODIFY_PARTITION_PARAMS_FIELD_DESC);
            this.batchModifyPartitionParams.write(oprot);
            oprot.writeFieldEnd();
        }

        // The STOP marker is what ends the loop in read().
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Always prints `type`, even when null, then only the other fields that are set, e.g.
     * "CreatePartitionMetaRequest(type:null, isRecreate:false)" for a request with only
     * setIsRecreate(false) called.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("CreatePartitionMetaRequest(");
        boolean first = true;

        sb.append("type:");
        if (this.type == null) {
            sb.append("null");
        } else {
            sb.append(this.type);
        }
        // Because `type` is always printed first, every later field is preceded by ", ".
        first = false;

        if (isSetSavePartitionParams()) {
            if (!first)
                sb.append(", ");
            sb.append("savePartitionParams:");
            // This branch cannot print "null", because isSetSavePartitionParams() above already
            // requires a non-null value; the same holds for the other nested fields.
            if (this.savePartitionParams == null) {
                sb.append("null");
            } else {
                sb.append(this.savePartitionParams);
            }
            first = false;
        }
        if (isSetBatchSavePartitionsParams()) {
            if (!first)
                sb.append(", ");
            sb.append("batchSavePartitionsParams:");
            if (this.batchSavePartitionsParams == null) {
                sb.append("null");
            } else {
                sb.append(this.batchSavePartitionsParams);
            }
            first = false;
        }
        if (isSetAddPartitionsV1Params()) {
            if (!first)
                sb.append(", ");
            sb.append("addPartitionsV1Params:");
            if (this.addPartitionsV1Params == null) {
                sb.append("null");
            } else {
                sb.append(this.addPartitionsV1Params);
            }
            first = false;
        }
        if (isSetAppendPartitionMetaParams()) {
            if (!first)
                sb.append(", ");
            sb.append("appendPartitionMetaParams:");
            if (this.appendPartitionMetaParams == null) {
                sb.append("null");
            } else {
                sb.append(this.appendPartitionMetaParams);
            }
            first = false;
        }
        if (isSetCreatePartitionParams()) {
            if (!first)
                sb.append(", ");
            sb.append("createPartitionParams:");
            if (this.createPartitionParams == null) {
                sb.append("null");
            } else {
                sb.append(this.createPartitionParams);
            }
            first = false;
        }
        if (isSetCreatePartitionMetaByObject()) {
            if (!first)
                sb.append(", ");
            sb.append("createPartitionMetaByObject:");
            if (this.createPartitionMetaByObject == null) {
                sb.append("null");
            } else {
                sb.append(this.createPartitionMetaByObject);
            }
            first = false;
        }
        if (isSetCreatePartitionMetaByParams()) {
            if (!first)
                sb.append(", ");
            sb.append("createPartitionMetaByParams:");
            if (this.createPartitionMetaByParams == null) {
                sb.append("null");
            } else {
                sb.append(this.createPartitionMetaByParams);
            }
            first = false;
        }
        if (isSetBatchAppendPartitionsParams()) {
            if (!first)
                sb.append(", ");
            sb.append("batchAppendPartitionsParams:");
            if (this.batchAppendPartitionsParams == null) {
                sb.append("null");
            } else {
                sb.append(this.batchAppendPartitionsParams);
            }
            first = false;
        }
        if (isSetBatchCreatePartitionMetaByParams()) {
            if (!first)
                sb.append(", ");
            sb.append("batchCreatePartitionMetaByParams:");
            if (this.batchCreatePartitionMetaByParams == null) {
                sb.append("null");
            } else {
                sb.append(this.batchCreatePartitionMetaByParams);
            }
            first = false;
        }
        if (isSetBatchSavePartitionsWithoutTable()) {
            if (!first)
                sb.append(", ");
            sb.append("batchSavePartitionsWithoutTable:");
            if (this.batchSavePartitionsWithoutTable == null) {
                sb.append("null");
            } else {
                sb.append(this.batchSavePartitionsWithoutTable);
            }
            first = false;
        }
        // The flag is shown only when its bit is set, so a stored value with a clear bit stays
        // hidden, as in write().
        if (isSetIsRecreate()) {
            if (!first)
                sb.append(", ");
            sb.append("isRecreate:");
            sb.append(this.isRecreate);
            first = false;
        }
        if (isSetBatchModifyPartitionParams()) {
            if (!first)
                sb.append(", ");
            sb.append("batchModifyPartitionParams:");
            if (this.batchModifyPartitionParams == null) {
                sb.append("null");
            } else {
                sb.append(this.batchModifyPartitionParams);
            }
            first = false;
        }
        // Closes the parenthesis opened by the class-name prefix in the builder's initial value.
        sb.append(")");
        return sb.toString();
    }

    /**
     * Checks only the required `type`; which nested parameters are set, and whether they fit the
     * chosen type, is not checked here.
     */
    public void validate() throws TException {
        if (type == null) {
            // The message embeds toString(), which in this case starts with "type:null" followed
            // by whichever optional fields are set.
            throw new TProtocolException(
                    "Required field 'type' was not present! Struct: "
                            + toString());
        }

    }

    /**
     * Java serialization writes the Thrift compact encoding instead of default fields; because
     * write() validates first, serializing a request without `type` fails with an IOException
     * wrapping the TProtocolException.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        try {
            write(new TCompactProtocol(new TIOStreamTransport(out)));
        } catch (TException te) {
            throw new IOException(te);
        }
    }

    /**
     * Mirrors writeObject by decoding the compact encoding from the stream, with read()'s
     * validation applied to the result.
     */
    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        try {
            // Deserialization skips field initializers, so the isset bits are recreated here.
            __isset_bit_vector = new BitSet(1);
            read(new TCompactProtocol(new TIOStreamTransport(in)));
        } catch (TException te) {
            // TException is wrapped so failures surface through the IOException that Java
            // deserialization expects.
            throw new IOException(te);
        }
    }

}
