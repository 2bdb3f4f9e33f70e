/*
 * Holds per-column string dictionaries (column index to value list) and a set of columns marked
 * decoded, and turns them into Calcite expressions. deducePredicate builds IN predicates over a
 * column's dictionary values. The encode and decode packages bundle a function, its return type
 * and the dictionary as a VARCHAR array literal. Encoding uses TINYINT for up to 256 values and
 * SMALLINT for up to 32768; empty, absent or larger dictionaries yield null. Copies made through
 * of(dic) share the source's map and start with no decoded columns.
 */
package com.aliyun.odps.lot.cbo.rules.encoding;

import com.aliyun.odps.lot.cbo.type.OdpsSqlStdOperatorTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeFactory;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.sql.SqlFunction;
import org.apache.calcite.sql.type.SqlTypeName;
import org.apache.calcite.util.ImmutableBitSet;

/**
 * store projection's decode/encode information in presentation of dictionary which has mapped refs
 *
 */
public class DictionaryEncodeInfo {
    /**
     * Maps a column index to its dictionary values. The list order is the order written into the
     * array literal passed to the encode and decode functions.
     */
    private Map<Integer, List<Object>> dictionaryMap;
    /**
     * Columns marked decoded; getDecodeDictionary returns a dictionary only for these.
     */
    private Set<Integer> decodedColumns;

    private static final int TINYINT_MAX_VALUE = 255;
    private static final int SMALLINT_MAX_VALUE = 32767;

    public static DictionaryEncodeInfo of() {
        return new DictionaryEncodeInfo();
    }

    public static DictionaryEncodeInfo of(DictionaryEncodeInfo dic) {
        // setDictionary stores the map reference, so the copy and the source share one map; later
        // addDictionary calls on either affect both. Decoded columns are not carried over.
        return DictionaryEncodeInfo.of().setDictionary(dic.getDictionaryMap());
    }

    public DictionaryEncodeInfo() {
        dictionaryMap = Maps.newHashMap();
        decodedColumns = Sets.newHashSet();
    }

    public DictionaryEncodeInfo setDictionary(Map<Integer, List<Object>> dictionaryMap) {
        // The reference is stored as given; a null map here makes getDictionary and the package
        // methods throw, while deducePredicate(s) return null.
        this.dictionaryMap = dictionaryMap;
        return this;
    }

    public DictionaryEncodeInfo addDictionary(int index, List<Object> dictionary) {
        this.dictionaryMap.put(index, dictionary);
        return this;
    }

    public Set<Integer> getDecodedColumns() {
        return decodedColumns;
    }

    public boolean isDecodedColumn(int column) {
        return decodedColumns.contains(column);
    }

    public DictionaryEncodeInfo addDecodedColumn(int column) {
        decodedColumns.add(column);
        return this;
    }

    public DictionaryEncodeInfo setDecodedColumns(Set<Integer> columns) {
        // Adds to the current set rather than replacing it, so earlier marks remain.
        decodedColumns.addAll(columns);
        return this;
    }

    /**
     * Returns null both when the column is not marked decoded and when it has no dictionary.
     */
    public List<Object> getDecodeDictionary(int column) {
        if (decodedColumns.contains(column)) {
            return dictionaryMap.get(column);
        } else {
            return null;
        }
    }

    public Map<Integer, List<Object>> getDictionaryMap() {
        return dictionaryMap;
    }

    public List<Object> getDictionary(int column) {
        return dictionaryMap.get(column);
    }

    public ImmutableBitSet getEncodeColumns() {
        // Built from the dictionary keys alone; decoded marks do not affect it.
        return ImmutableBitSet.of(dictionaryMap.keySet());
    }


    public boolean isEmpty() {
        return dictionaryMap.isEmpty();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb = sb.append("dictionary: ").append(dictionaryMap.toString());
        if (decodedColumns != null && !decodedColumns.isEmpty()) {
            sb = sb.append(",").append(" decodedColumns: ").append(decodedColumns);
        }
        return sb.toString();
    }


    /**
     * Generate the predicate "column IN (dictionary values)",
     * or null when the column has no dictionary.
     *
     * @param column column index to generate predicate
     */
    public RexNode deducePredicate(int column, RexBuilder rexBuilder) {
        if (dictionaryMap == null || dictionaryMap.isEmpty()) {
            return null;
        }

        RelDataTypeFactory typeFactory = rexBuilder.getTypeFactory();

        List<Object> values = dictionaryMap.get(column);
        if (values == null || values.isEmpty()) {
            return null;
        }

        // The input reference is typed as unbounded VARCHAR whatever the column's real type, and
        // the literals use the same type.
        RelDataType stringType = typeFactory.createSqlType(SqlTypeName.VARCHAR, Integer.MAX_VALUE);
        RexInputRef inputRef = rexBuilder.makeInputRef(stringType, column);
        List<RexNode> operands = Lists.newArrayList(inputRef);

        // Example: dictionary ["a", "b"] on column 3 yields IN($3, 'a', 'b').
        values.forEach( v -> operands.add(
                rexBuilder.makeLiteral(v, stringType, false)));



        return rexBuilder.makeCall(OdpsSqlStdOperatorTable.IN, operands);
    }

    /**
     * Returns null, not an empty list, when there are no dictionaries. A key with an empty list
     * contributes a null element to the result.
     */
    public List<RexNode> deducePredicates(RexBuilder rexBuilder) {
        if (dictionaryMap == null || dictionaryMap.isEmpty()) {
            return null;
        }

        List<RexNode> predicates = Lists.newArrayList();
        // Predicate order follows the HashMap's iteration order, not column order.
        dictionaryMap.entrySet().forEach(e -> predicates.add(
               deducePredicate(e.getKey(), rexBuilder)));

        return predicates;
    }

    public EncodePackage getEncodePackage(int column, RexBuilder rexBuilder, boolean nullable) {
        RelDataTypeFactory typeFactory = rexBuilder.getTypeFactory();

        List<Object> values = dictionaryMap.get(column);
        // 32768 is the largest dictionary size the SMALLINT branch accepts; anything larger gets
        // no encoding.
        if (values == null || values.isEmpty() || values.size() > 32768) {
            return null;
        }

        RelDataType returnType = null;
        SqlFunction encodeFunction = null;

        // Example: 200 values gives TINYINT, 256 still gives TINYINT, 300 gives SMALLINT, and
        // 40000 returned null above.
        if (values.size() <= 256) {
            returnType = typeFactory.createTypeWithNullability(typeFactory.createSqlType(SqlTypeName.TINYINT), nullable);
            encodeFunction = OdpsSqlStdOperatorTable._DICT_ENCODE_STRING_TO_TINYINT;
        } else {
            returnType = typeFactory.createTypeWithNullability(typeFactory.createSqlType(SqlTypeName.SMALLINT), nullable);
            encodeFunction = OdpsSqlStdOperatorTable._DICT_ENCODE_STRING_TO_SMALLINT;
        }

        // The same array literal form is used for decode, so encode and decode packages built from
        // one dictionary carry identical value arrays.
        RexLiteral encodeArray = getEncodeArray(values, rexBuilder, typeFactory);

        return EncodePackage.of(encodeFunction, returnType, encodeArray);
    }

    public DecodePackage getDecodePackage(int column, RexBuilder rexBuilder, boolean nullable) {
        RelDataTypeFactory typeFactory = rexBuilder.getTypeFactory();

        List<Object> values = dictionaryMap.get(column);
        if (values == null || values.isEmpty() || values.size() > 32768) {
            return null;
        }

        // Decoding always yields unbounded VARCHAR, with the caller's nullability.
        RelDataType returnType = typeFactory.createTypeWithNullability(typeFactory.createSqlType(SqlTypeName.VARCHAR,
                Integer.MAX_VALUE), nullable);
        SqlFunction decodeFunction = OdpsSqlStdOperatorTable._DICT_DECODE;
        RexLiteral encodeArray = getEncodeArray(values, rexBuilder, typeFactory);

        return DecodePackage.of(decodeFunction, returnType, encodeArray);
    }

    private RexLiteral getEncodeArray(List<Object> values, RexBuilder rexBuilder, RelDataTypeFactory typeFactory) {
        // An array of unbounded VARCHAR with -1 as max cardinality; the result is cast to
        // RexLiteral.
        RexNode encodeArray = rexBuilder.makeLiteral(values,
                typeFactory.createArrayType(typeFactory.createSqlType(SqlTypeName.VARCHAR, Integer.MAX_VALUE), -1), false);
        return (RexLiteral)encodeArray;
    }



    /**
     * Holds the encode function, its result type and the dictionary literal. There are no setters,
     * so the fields keep their construction values.
     */
    public static class EncodePackage {
        private SqlFunction encodeFunction;
        private RelDataType returnType;
        private RexLiteral encodeArray;

        private EncodePackage(SqlFunction encodeFunction, RelDataType returnType, RexLiteral encodeArray) {
            this.encodeFunction = encodeFunction;
            this.returnType = returnType;
            this.encodeArray = encodeArray;
        }

        public static EncodePackage of(SqlFunction sqlFunction, RelDataType returnType, RexLiteral encodeArray) {
            return new EncodePackage(sqlFunction, returnType, encodeArray);
        }

        public SqlFunction getEncodeFunction() {
            return encodeFunction;
        }

        public RelDataType getEncodeFunctionReturnType() {
            return returnType;
        }

        public RexLiteral getEncodeArray() {
            return encodeArray;
        }
    }

    /**
     * Decode counterpart of EncodePackage: decode function, VARCHAR result type and the same kind
     * of dictionary array literal, with no setters.
     */
    public static class DecodePackage {
        private SqlFunction decodeFunction;
        private RelDataType returnType;
        private RexLiteral encodeArray;

        private DecodePackage(SqlFunction encodeFunction, RelDataType returnType, RexLiteral encodeArray) {
            // The constructor parameter named encodeFunction is stored as the decode function.
            this.decodeFunction = encodeFunction;
            this.returnType = returnType;
            this.encodeArray = encodeArray;
        }

        public static DecodePackage of(SqlFunction sqlFunction, RelDataType returnType, RexLiteral encodeArray) {
            return new DecodePackage(sqlFunction, returnType, encodeArray);
        }

        public SqlFunction getDecodeFunction() {
            return decodeFunction;
        }

        public RelDataType getDecodeFunctionReturnType() {
            return returnType;
        }

        public RexLiteral getEncodeArray() {
            return encodeArray;
        }

    }
}
