/*
 * Converts plan protobuf type descriptions into compiler Type objects, and constant protobuf
 * values into Java objects through a shared visitor. getCompilerType maps scalar categories to
 * PrimitiveTypes singletons, builds decimals from precision and scale, and recurses for struct,
 * array and map. Any other category throws UnsupportedOperationException.
 */
package com.aliyun.odps.runtime.descriptor;

import alsario.odps.ExpressionProtos;
import alsario.odps.TypeInfoProtos;

import com.aliyun.odps.compiler.type.BuiltInArrayTypeDefinition;
import com.aliyun.odps.compiler.type.BuiltInMapTypeDefinition;
import com.aliyun.odps.compiler.type.DecimalType;
import com.aliyun.odps.compiler.type.PrimitiveTypes;
import com.aliyun.odps.compiler.type.SimpleStructType;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.udf.impl.batch.serde.ConstantRuntimeTypeVisitor;

import java.util.ArrayList;
import java.util.List;

public class PotTypeUtils {
    private static ConstantRuntimeTypeVisitor VISITOR = new ConstantRuntimeTypeVisitor();

    public static Object getJavaObject(Type type, ExpressionProtos.Constant constant) {
        // Dispatches on the compiler type, so the constant is decoded according to the declared
        // parameter type.
        return type.accept(VISITOR, constant);
    }

    public static Type getCompilerType(TypeInfoProtos.TypeInfo tpInfo) {
        switch (tpInfo.getCategory()) {
            case TINYINT:
                return PrimitiveTypes.TINYINT;
            case SMALLINT:
                return PrimitiveTypes.SMALLINT;
            case INT:
                return PrimitiveTypes.INT;
            case BIGINT:
                return PrimitiveTypes.BIGINT;
            case FLOAT:
                return PrimitiveTypes.FLOAT;
            case DOUBLE:
                return PrimitiveTypes.DOUBLE;
            case DECIMAL:
                // Each decimal yields its own instance built from precision and scale, not a
                // shared singleton.
                int precision = tpInfo.getDecimalTypeInfo().getPrecision();
                int scale = tpInfo.getDecimalTypeInfo().getScale();
                return DecimalType.create(precision, scale);
            case STRING:
                return PrimitiveTypes.STRING;
            case CHAR:
                return PrimitiveTypes.CHAR;
            case VARCHAR:
                return PrimitiveTypes.VARCHAR;
            case BINARY:
                return PrimitiveTypes.BINARY;
            case DATE:
                return PrimitiveTypes.DATE;
            case DATETIME:
                return PrimitiveTypes.DATETIME;
            case TIMESTAMP:
                return PrimitiveTypes.TIMESTAMP;
            case BOOLEAN:
                return PrimitiveTypes.BOOLEAN;
            case INTERVAL_DAY_TIME:
                return PrimitiveTypes.INTERVAL_DAY_TIME;
            case INTERVAL_YEAR_MONTH:
                return PrimitiveTypes.INTERVAL_YEAR_MONTH;
            case STRUCT:
                TypeInfoProtos.TypeInfo.StructTypeInfo info = tpInfo.getStructTypeInfo();
                List<String> names = new ArrayList<>();
                List<Type> tps = new ArrayList<>();
                // Field names and types go into index-aligned lists in protobuf order, so field k
                // keeps its name and type together.
                for (TypeInfoProtos.TypeInfo.StructTypeInfo.Field fd : info.getFieldsList()) {
                    Type fieldType = getCompilerType(fd.getType());
                    names.add(fd.getName());
                    tps.add(fieldType);
                }
                return new SimpleStructType(names, tps);
            case ARRAY:
                // Nested types recurse: ARRAY<MAP<STRING,INT>> resolves STRING and INT, then the
                // map, then the array around it.
                Type elementType = getCompilerType(tpInfo.getArrayTypeInfo().getElementType());
                return BuiltInArrayTypeDefinition.getInstance().instantiate(elementType);
            case MAP:
                TypeInfoProtos.TypeInfo.MapTypeInfo i = tpInfo.getMapTypeInfo();
                Type keyType = getCompilerType(i.getKeyType());
                Type valueType = getCompilerType(i.getValueType());
                return BuiltInMapTypeDefinition.getInstance().instantiate(keyType, valueType);
            default:
                // Categories not listed, including any added to the protobuf later, end here with
                // the full TypeInfo in the message.
                throw new UnsupportedOperationException("type " + tpInfo + " not supported");
        }
    }

}
