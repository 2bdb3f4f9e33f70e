/*
 * Translates the compiler's Type objects into TypeInfo descriptions through a visitor. convert
 * calls type.accept, which routes to the matching visit method. Scalar types map straight to a
 * primitive, decimal, char or varchar TypeInfo, while struct, array and map instances recurse into
 * their field or element types with the same visitor. Types with no counterpart, such as void,
 * any, type parameters, bare generic definitions and error types, come back as null, and nested
 * conversions pass such nulls on to the factory.
 */
package com.aliyun.odps.compiler.util;

import com.aliyun.odps.OdpsType;
import com.aliyun.odps.compiler.type.AnyType;
import com.aliyun.odps.compiler.type.BinaryType;
import com.aliyun.odps.compiler.type.BooleanType;
import com.aliyun.odps.compiler.type.BuiltInArrayTypeDefinition;
import com.aliyun.odps.compiler.type.BuiltInMapTypeDefinition;
import com.aliyun.odps.compiler.type.CharType;
import com.aliyun.odps.compiler.type.DateTimeType;
import com.aliyun.odps.compiler.type.DateType;
import com.aliyun.odps.compiler.type.DecimalType;
import com.aliyun.odps.compiler.type.ErrorType;
import com.aliyun.odps.compiler.type.FloatingPointType;
import com.aliyun.odps.compiler.type.InstantiatedGenericType;
import com.aliyun.odps.compiler.type.IntegerType;
import com.aliyun.odps.compiler.type.IntervalDayTimeType;
import com.aliyun.odps.compiler.type.IntervalYearMonthType;
import com.aliyun.odps.compiler.type.SimpleStructType;
import com.aliyun.odps.compiler.type.StringType;
import com.aliyun.odps.compiler.type.TimestampType;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.TypeParameter;
import com.aliyun.odps.compiler.type.TypeVisitor;
import com.aliyun.odps.compiler.type.VarCharType;
import com.aliyun.odps.compiler.type.VoidType;
import com.aliyun.odps.type.TypeInfo;
import com.aliyun.odps.type.TypeInfoFactory;

import java.util.ArrayList;
import java.util.List;

public class OdpsTypeInfoConverter implements TypeVisitor<TypeInfo, Void> {
    /**
     * A single shared instance suffices because the visitor keeps no state; the Void argument is
     * always null.
     */
    private final static OdpsTypeInfoConverter converter = new OdpsTypeInfoConverter();

    public static TypeInfo convert(Type type) {
        return type.accept(converter, null);
    }

    @Override
    public TypeInfo visit(IntegerType t, Void aVoid) {
        // Matches by identity against the predefined constants; any integer type other than these
        // three, including BIGINT itself, maps to BIGINT.
        if (t == IntegerType.TINYINT) {
            return TypeInfoFactory.getPrimitiveTypeInfo(OdpsType.TINYINT);
        }
        if (t == IntegerType.SMALLINT) {
            return TypeInfoFactory.getPrimitiveTypeInfo(OdpsType.SMALLINT);
        }
        if (t == IntegerType.INT) {
            return TypeInfoFactory.getPrimitiveTypeInfo(OdpsType.INT);
        }
        return TypeInfoFactory.getPrimitiveTypeInfo(OdpsType.BIGINT);
    }

    @Override
    public TypeInfo visit(FloatingPointType t, Void aVoid) {
        // Every floating type except the DOUBLE constant becomes FLOAT.
        if (t == FloatingPointType.DOUBLE) {
            return TypeInfoFactory.getPrimitiveTypeInfo(OdpsType.DOUBLE);
        }
        return TypeInfoFactory.getPrimitiveTypeInfo(OdpsType.FLOAT);
    }


    @Override
    public TypeInfo visit(DecimalType t, Void aVoid) {
        // Precision and scale carry over unchanged.
        return TypeInfoFactory.getDecimalTypeInfo(t.getPrecision(), t.getScale());
    }

    @Override
    public TypeInfo visit(DateType t, Void aVoid) {
        return TypeInfoFactory.getPrimitiveTypeInfo(OdpsType.DATE);
    }

    @Override
    public TypeInfo visit(DateTimeType t, Void aVoid) {
        return TypeInfoFactory.getPrimitiveTypeInfo(OdpsType.DATETIME);
    }

    @Override
    public TypeInfo visit(TimestampType t, Void aVoid) {
        return TypeInfoFactory.getPrimitiveTypeInfo(OdpsType.TIMESTAMP);
    }

    @Override
    public TypeInfo visit(IntervalYearMonthType t, Void aVoid) {
        return TypeInfoFactory.getPrimitiveTypeInfo(OdpsType.INTERVAL_YEAR_MONTH);
    }

    @Override
    public TypeInfo visit(IntervalDayTimeType t, Void aVoid) {
        return TypeInfoFactory.getPrimitiveTypeInfo(OdpsType.INTERVAL_DAY_TIME);
    }

    @Override
    public TypeInfo visit(StringType t, Void aVoid) {
        return TypeInfoFactory.getPrimitiveTypeInfo(OdpsType.STRING);
    }

    @Override
    public TypeInfo visit(CharType t, Void aVoid) {
        // The length is narrowed to int by a cast before the char type is built; varchar below
        // does the same.
        return TypeInfoFactory.getCharTypeInfo((int)t.getLength());
    }

    @Override
    public TypeInfo visit(VarCharType t, Void aVoid) {
        return TypeInfoFactory.getVarcharTypeInfo((int)t.getLength());
    }

    @Override
    public TypeInfo visit(BooleanType t, Void aVoid) {
        return TypeInfoFactory.getPrimitiveTypeInfo(OdpsType.BOOLEAN);
    }

    @Override
    public TypeInfo visit(BinaryType t, Void aVoid) {
        return TypeInfoFactory.getPrimitiveTypeInfo(OdpsType.BINARY);
    }

    @Override
    public TypeInfo visit(VoidType t, Void aVoid) {
        // Void has no TypeInfo, so callers receive null.
        return null;
    }

    @Override
    public TypeInfo visit(AnyType t, Void aVoid) { return null; }

    @Override
    public TypeInfo visit(SimpleStructType t, Void aVoid) {
        // Fields are converted in order so the list lines up by position with getFieldNames.
        List<TypeInfo> typeInfoList = new ArrayList<>();
        for (Type type : t.getFieldTypes()) {
            typeInfoList.add(type.accept(this, null));
        }

        return TypeInfoFactory.getStructTypeInfo(t.getFieldNames(), typeInfoList);
    }

    @Override
    public TypeInfo visit(TypeParameter t, Void aVoid) {
        // Unbound type parameters and bare array or map definitions have no concrete element
        // types, so they convert to null; only an InstantiatedGenericType maps to an array or map.
        return null;
    }

    @Override
    public TypeInfo visit(BuiltInArrayTypeDefinition t, Void aVoid) {
        return null;
    }

    @Override
    public TypeInfo visit(BuiltInMapTypeDefinition t, Void aVoid) {
        return null;
    }

    @Override
    public TypeInfo visit(InstantiatedGenericType t, Void aVoid) {
        // An array uses argument 0 as its element type; a map uses 0 as key and 1 as value, so
        // map<string,bigint> becomes a map TypeInfo of STRING and BIGINT.
        if (t.getGenericTypeDefinition() instanceof BuiltInArrayTypeDefinition) {
            return TypeInfoFactory.getArrayTypeInfo(
                    t.getTypeArguments().get(0).accept(this, null));
        } else if (t.getGenericTypeDefinition() instanceof BuiltInMapTypeDefinition) {
            return TypeInfoFactory.getMapTypeInfo(
                    t.getTypeArguments().get(0).accept(this, null),
                    t.getTypeArguments().get(1).accept(this, null));
        } else {
            // Other generic definitions fail the assertion when assertions are enabled and
            // otherwise return null.
            assert false;
            return null;
        }
    }

    @Override
    public TypeInfo visit(ErrorType t, Void aVoid) {
        return null;
    }
}
