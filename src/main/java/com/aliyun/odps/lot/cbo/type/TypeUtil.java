/*
 * Translates types between four systems: Calcite's SqlTypeName/RelDataType, the compiler's Type,
 * and two protobuf enums. The Entry enum is the one table. Its static block indexes every non-null
 * column into four reverse maps, so each getType overload is a single lookup. getRelDataType goes
 * the other way, recursing through map, array and struct types and returning a nullable type. The
 * other helpers classify RelDataTypes, build nested column paths for arrays of structs, and
 * compute a column permutation that groups equal types and puts non-nullable columns first.
 */
package com.aliyun.odps.lot.cbo.type;

import alsario.odps.TypeInfoProtos;
import alsario.odps.TypesProtos;

import com.aliyun.odps.compiler.type.BuiltInArrayTypeDefinition;
import com.aliyun.odps.compiler.type.BuiltInMapTypeDefinition;
import com.aliyun.odps.compiler.type.PrimitiveTypes;
import com.aliyun.odps.compiler.type.SimpleStructType;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.lot.cbo.rel.odps.FieldNode;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeFactory;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rel.type.StructKind;
import org.apache.calcite.sql.type.SqlTypeName;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.Pair;
import org.apache.calcite.util.mapping.Mappings;

public class TypeUtil {
    /**
     * Each constant ties one SqlTypeName, one primitive Type, one TypesProtos.Type and one
     * TypeInfo category. A null column means the type has no counterpart in that system and is
     * left out of that reverse map.
     */
    public static enum Entry {
        VOID(SqlTypeName.NULL, PrimitiveTypes.VOID, null, TypeInfoProtos.TypeInfo.Category.VOID),
        TINYINT(SqlTypeName.TINYINT, PrimitiveTypes.TINYINT, null, TypeInfoProtos.TypeInfo.Category.TINYINT),
        SMALLINT(SqlTypeName.SMALLINT, PrimitiveTypes.SMALLINT, null, TypeInfoProtos.TypeInfo.Category.SMALLINT),
        INTEGER(SqlTypeName.INTEGER, PrimitiveTypes.INT, null, TypeInfoProtos.TypeInfo.Category.INT),
        BIGINT(SqlTypeName.BIGINT, PrimitiveTypes.BIGINT, TypesProtos.Type.Integer, TypeInfoProtos.TypeInfo.Category.BIGINT),
        /**
         * CHAR, VARCHAR and STRING all share PrimitiveTypes.STRING and TypesProtos.Type.String, so
         * reverse lookups on those keys resolve to whichever of the three is indexed last.
         */
        CHAR(SqlTypeName.CHAR, PrimitiveTypes.STRING, TypesProtos.Type.String, TypeInfoProtos.TypeInfo.Category.CHAR),
        VARCHAR(SqlTypeName.VARCHAR, PrimitiveTypes.STRING, TypesProtos.Type.String, TypeInfoProtos.TypeInfo.Category.VARCHAR),
        /**
         * Shares SqlTypeName.VARCHAR with the VARCHAR constant. The by-name map keeps STRING, and
         * getType picks VARCHAR only for a bounded precision.
         */
        STRING(SqlTypeName.VARCHAR, PrimitiveTypes.STRING, TypesProtos.Type.String, TypeInfoProtos.TypeInfo.Category.STRING),
        DECIMAL(SqlTypeName.DECIMAL, null, TypesProtos.Type.Decimal, TypeInfoProtos.TypeInfo.Category.DECIMAL),
        FLOAT(SqlTypeName.FLOAT, PrimitiveTypes.FLOAT, null, TypeInfoProtos.TypeInfo.Category.FLOAT),
        DOUBLE(SqlTypeName.DOUBLE, PrimitiveTypes.DOUBLE, TypesProtos.Type.Double, TypeInfoProtos.TypeInfo.Category.DOUBLE),
        DATE(SqlTypeName.DATE, PrimitiveTypes.DATE, null, TypeInfoProtos.TypeInfo.Category.DATE),
        /**
         * DATETIME is carried as Calcite TIME, so a RelDataType of TIME resolves to this entry.
         */
        DATETIME(SqlTypeName.TIME, PrimitiveTypes.DATETIME, TypesProtos.Type.Datetime, TypeInfoProtos.TypeInfo.Category.DATETIME),
        TIMESTAMP(SqlTypeName.TIMESTAMP, PrimitiveTypes.TIMESTAMP, null, TypeInfoProtos.TypeInfo.Category.TIMESTAMP),
        BOOLEAN(SqlTypeName.BOOLEAN, PrimitiveTypes.BOOLEAN, TypesProtos.Type.Bool, TypeInfoProtos.TypeInfo.Category.BOOLEAN),
        BINARY(SqlTypeName.BINARY, PrimitiveTypes.BINARY, null, TypeInfoProtos.TypeInfo.Category.BINARY),
        ARRAY(SqlTypeName.ARRAY, null, null, TypeInfoProtos.TypeInfo.Category.ARRAY),
        MAP(SqlTypeName.MAP, null, null, TypeInfoProtos.TypeInfo.Category.MAP),
        ANY(SqlTypeName.ANY, PrimitiveTypes.ANY, null, null),
        INTERVAL_YEAR_MONTH(SqlTypeName.INTERVAL_YEAR_MONTH, PrimitiveTypes.INTERVAL_YEAR_MONTH, null, TypeInfoProtos.TypeInfo.Category.INTERVAL_YEAR_MONTH),
        INTERVAL_DAY_TIME(SqlTypeName.INTERVAL_DAY_SECOND, PrimitiveTypes.INTERVAL_DAY_TIME, null, TypeInfoProtos.TypeInfo.Category.INTERVAL_DAY_TIME),
        STRUCT(SqlTypeName.ROW, null, null, TypeInfoProtos.TypeInfo.Category.STRUCT),
        ;

        SqlTypeName sqlTypeName;
        Type primitiveType;
        TypesProtos.Type protoType;
        TypeInfoProtos.TypeInfo.Category protoCategory;

        Entry(SqlTypeName sqlTypeName, Type primitiveType, TypesProtos.Type protoType, TypeInfoProtos.TypeInfo.Category protoCategory) {
            this.sqlTypeName = sqlTypeName;
            this.primitiveType = primitiveType;
            this.protoType = protoType;
            this.protoCategory = protoCategory;
        }

        public SqlTypeName getSqlTypeName() {
            return sqlTypeName;
        }

        public Type getPrimitiveType() {
            return primitiveType;
        }

        public TypesProtos.Type getProtoType() {
            return protoType;
        }

        public TypeInfoProtos.TypeInfo.Category getProtoCategory() {
            return protoCategory;
        }

        /**
         * Filled in declaration order, and a later put wins on a duplicate key. So
         * sqlTypeNameEntryMap[VARCHAR], primitiveTypeEntryMap[PrimitiveTypes.STRING] and
         * protoTypeEntryMap[String] all end up as STRING, while the category map has no
         * duplicates.
         */
        final static Map<SqlTypeName, Entry> sqlTypeNameEntryMap = Maps.newEnumMap(SqlTypeName.class);
        final static Map<Type, Entry> primitiveTypeEntryMap = Maps.newHashMap();
        final static Map<TypesProtos.Type, Entry> protoTypeEntryMap = Maps.newEnumMap(TypesProtos.Type.class);
        final static Map<TypeInfoProtos.TypeInfo.Category, Entry> protoCategoryEntryMap = Maps.newHashMap();

        static {
            for (Entry e : values()) {
                if (e.sqlTypeName != null){
                    sqlTypeNameEntryMap.put(e.sqlTypeName, e);
                }

                if (e.primitiveType != null){
                    primitiveTypeEntryMap.put(e.primitiveType, e);
                }

                if (e.protoType != null){
                    protoTypeEntryMap.put(e.protoType, e);
                }

                if (e.protoCategory != null){
                    protoCategoryEntryMap.put(e.protoCategory, e);
                }
            }
        }
    }

    /**
     * Scale is not consulted. VARCHAR with a concrete length, such as VARCHAR(10), is
     * Entry.VARCHAR, while a precision of Integer.MAX_VALUE or -1 falls through to the map and
     * yields STRING. Names absent from the table return null.
     */
    public static Entry getType(SqlTypeName type, int precision, int scale) {
        if (type == SqlTypeName.VARCHAR && precision != Integer.MAX_VALUE && precision != -1) {
            return Entry.VARCHAR;
        }
        return Entry.sqlTypeNameEntryMap.get(type);
    }

    public static Entry getType(RelDataType t) {
        return getType(t.getSqlTypeName(), t.getPrecision(), t.getScale());
    }

    public static Entry getType(TypesProtos.Type type) {
        return Entry.protoTypeEntryMap.get(type);
    }

    public static Entry getType(TypeInfoProtos.TypeInfo.Category type) {
        return Entry.protoCategoryEntryMap.get(type);
    }

    /**
     * Reverse lookup for getRelDataType; PrimitiveTypes.STRING resolves to Entry.STRING and so to
     * SqlTypeName.VARCHAR.
     */
    private static Entry getType(Type type) {
        return Entry.primitiveTypeEntryMap.get(type);
    }

    public static RelDataType getRelDataType(RelDataTypeFactory typeFactory, Type type) {
        RelDataType r = null;
        if (type.isPrimitive()) {
            Entry typeEntry = TypeUtil.getType(type);
            if (typeEntry == null) {
                throw new UnsupportedOperationException("Unsupported type:" + type);
            }
            // Giving STRING precision Integer.MAX_VALUE makes getType and isStringType read it
            // back as STRING rather than as a bounded VARCHAR.
            if (type == PrimitiveTypes.STRING) {
                r = typeFactory.createSqlType(typeEntry.getSqlTypeName(), Integer.MAX_VALUE);
            } else {
                r = typeFactory.createSqlType(typeEntry.getSqlTypeName());
            }
        } else {
            // For a generic type, the class of its generic definition decides the shape, and its
            // type arguments are converted recursively as key/value or element types.
            Class<?> typeDefinitionClz = type.isGenericType() ? type.getGenericTypeDefinition().getClass() : type.getClass();
            if (typeDefinitionClz == BuiltInMapTypeDefinition.class) {
                r = typeFactory.createMapType(getRelDataType(typeFactory, type.getTypeArguments().get(0)),
                                              getRelDataType(typeFactory, type.getTypeArguments().get(1)));
            } else if (typeDefinitionClz == BuiltInArrayTypeDefinition.class) {
                // A max cardinality of -1 tells Calcite the array has no size limit.
                r = typeFactory.createArrayType(getRelDataType(typeFactory, type.getTypeArguments().get(0)), -1);
            } else if (typeDefinitionClz == SimpleStructType.class) {
                SimpleStructType structType = (SimpleStructType) type;
                List<String> names = structType.getFieldNames();
                List<RelDataType> types = structType.getFieldTypes().stream().map(o -> getRelDataType(typeFactory, o)).collect(Collectors.toList());
                // Field names and the converted field types line up by position; PEEK_FIELDS is
                // the struct kind used.
                r = typeFactory.createStructType(StructKind.PEEK_FIELDS, types, names);
            }
        }
        // Every recursive call ends here, so nested key, value, element and field types are
        // nullable as well as the outer type.
        return typeFactory.createTypeWithNullability(r, true);
    }

    /**
     * Hack: currently only VARCHAR with unbounded precision is regarded as string type
     */
    public static boolean isStringType(RelDataType relDataType) {
        switch (relDataType.getSqlTypeName()) {
            case VARCHAR:
                int precision = relDataType.getPrecision();
                return precision == Integer.MAX_VALUE;
            default:
                return false;
        }
    }

    /**
     * True only for the four integer types plus CHAR and VARCHAR, whatever their length or
     * nullability; every other type returns false.
     */
    public static boolean supportPointRange(RelDataType relDataType) {
        SqlTypeName typeName = relDataType.getSqlTypeName();
        return typeName == SqlTypeName.BIGINT
                || typeName == SqlTypeName.TINYINT
                || typeName == SqlTypeName.INTEGER
                || typeName == SqlTypeName.SMALLINT
                || typeName == SqlTypeName.CHAR
                || typeName == SqlTypeName.VARCHAR;
    }

    public static boolean isArrayStruct(RelDataType type) {
        return type.getSqlTypeName() == SqlTypeName.ARRAY && type.getComponentType().isStruct();
    }

    /**
     * Each bit in refs is an index into the element struct's field list, and the root gets one
     * child per set bit in ascending order. For example, refs {0,2} on array<struct<a,b,c>> gives
     * children a and c. The assert runs only when assertions are enabled, and an index past the
     * field count throws from List.get.
     */
    public static FieldNode generateNestedColumnPaths(ImmutableBitSet refs, RelDataType type) {
        FieldNode rootNode = FieldNode.of();
        assert isArrayStruct(type);

        for (int ref : refs) {
            RelDataTypeField field = type.getComponentType().getFieldList().get(ref);
            String fieldName = field.getName();
            rootNode.addFieldNodes(FieldNode.of(fieldName));
        }
        return rootNode;
    }

    /**
     * check if two type definitions are equal, ignoring nullability.
     */
    public static boolean typeEqualsIgnoreNullability(RelDataType type1, RelDataType type2) {
        // When nullability differs, the non-nullable side is rebuilt as nullable through the
        // shared factory before comparing. For example, INTEGER NOT NULL against nullable INTEGER
        // gives true.
        if (type1.isNullable() == type2.isNullable()) {
            return type1.equals(type2);
        }
        RelDataType nullableType = type1.isNullable() ? type1 : type2;
        RelDataType nonNullableType = type1.isNullable() ? type2 : type1;
        RelDataType transformedType = OdpsRelDataTypeFactory.INSTANCE.createTypeWithNullability(nonNullableType, true);

        return nullableType.equals(transformedType);
    }

    /**
     * construct map between new and old columns whose arrangement follows:
     * - same types are placed closer
     * - among same types, not nullable columns are front of nullable columns.
     */
    public static Pair<Mappings.TargetMapping, Mappings.TargetMapping> reorderDataTypes(List<RelDataType> inputTypes) {
        Map<Integer, Integer> forwardMapping = new HashMap<>();
        Map<Integer, Integer> backwardMapping = new HashMap<>();

        // Each column keeps its original position so that the new order can be turned into index
        // mappings afterwards.
        List<TypeWithIndex> allTypes = IntStream.range(0, inputTypes.size()).mapToObj(i -> new TypeWithIndex(inputTypes.get(i), i)).collect(Collectors.toList());
        List<List<TypeWithIndex>> typeGroups = new ArrayList<>();

        // A type joins the first group whose first member it matches while ignoring nullability;
        // otherwise it starts a new group. Groups are therefore ordered by the position of their
        // first member.
        for (TypeWithIndex type : allTypes) {
            List<TypeWithIndex> belongingGroup = null;
            for (List<TypeWithIndex> group : typeGroups) {
                if (typeEqualsIgnoreNullability(type.type, group.get(0).type)) {
                    belongingGroup = group;
                    break;
                }
            }
            if (belongingGroup == null) {
                belongingGroup = new ArrayList<>();
                typeGroups.add(belongingGroup);
            }
            belongingGroup.add(type);
        }

        // Example: [nullable INT, nullable VARCHAR, INT NOT NULL] groups into {0,2} and {1}, which
        // partitionGroup orders as [2,0] and [1]. The forward mapping is then 2→0, 0→1 and 1→2,
        // and the backward mapping is its inverse.
        List<List<TypeWithIndex>> sortedGroup = typeGroups.stream().map(TypeUtil::partitionGroup).collect(Collectors.toList());
        int idx = 0;
        for (List<TypeWithIndex> group : sortedGroup) {
            for (TypeWithIndex type : group) {
                forwardMapping.put(type.index, idx);
                backwardMapping.put(idx, type.index);
                ++idx;
            }
        }

        // Both mappings are permutations of size n, from old index to new and from new to old.
        // Empty input yields empty mappings.
        return Pair.of(Mappings.target(forwardMapping, inputTypes.size(), inputTypes.size()),
                Mappings.target(backwardMapping, inputTypes.size(), inputTypes.size()));
    }

    private static List<TypeWithIndex> partitionGroup(List<TypeWithIndex> group) {
        // Non-nullable members come first. Each part keeps its input order, so the reordering is
        // stable within a nullability class.
        Map<Boolean, List<TypeWithIndex>> parts = group.stream().collect(
                Collectors.partitioningBy(t -> t.type.isNullable())
        );
        List<TypeWithIndex> result = new ArrayList<>();
        if (parts.containsKey(false)) {
            result.addAll(parts.get(false));
        }
        if (parts.containsKey(true)) {
            result.addAll(parts.get(true));
        }

        return result;
    }

    /**
     * Pairs a column type with its position in the input list, which reorderDataTypes needs in
     * order to emit the old-to-new index pairs.
     */
    static class TypeWithIndex {
        final RelDataType type;
        final int index;

        TypeWithIndex(RelDataType type, int index) {
            this.type = type;
            this.index = index;
        }
    }
}
