/*
 * Declares the built-in table functions that the compiler resolves. EXPLODE and DUPLICATE are
 * static stubs marked with TableFunctionTraits whose bodies always throw, so only their parameter
 * and return types describe them. The other functions extend AbstractTableFunction. Their resolve
 * method checks the argument count and types and adds a FunctionResolveException to the caller's
 * collection for each problem. It then returns either null or a SimpleResolvedFunctionSignature
 * that pairs the expected argument types with a tuple or struct result type. TRANS_COLS and
 * TRANS_ARRAY share getTransFunctionNumOfKeysArg to read their constant key count from argument 0.
 */
package com.aliyun.odps.compiler.function.builtin.odps;

import com.aliyun.odps.compiler.function.AbstractTableFunction;
import com.aliyun.odps.compiler.function.FunctionArgumentConstraintViolationException;
import com.aliyun.odps.compiler.function.FunctionArgumentCountException;
import com.aliyun.odps.compiler.function.FunctionArgumentInfo;
import com.aliyun.odps.compiler.function.FunctionArgumentTypeException;
import com.aliyun.odps.compiler.function.FunctionArgumentValueException;
import com.aliyun.odps.compiler.function.FunctionArgumentsInfo;
import com.aliyun.odps.compiler.function.FunctionParameterInfo;
import com.aliyun.odps.compiler.function.FunctionResolveException;
import com.aliyun.odps.compiler.function.IsConstantConstraint;
import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;
import com.aliyun.odps.compiler.function.SimpleFunctionParameterInfo;
import com.aliyun.odps.compiler.function.SimpleResolvedFunctionSignature;
import com.aliyun.odps.compiler.function.TableFunctionTraits;
import com.aliyun.odps.compiler.type.AbstractPrimitiveType;
import com.aliyun.odps.compiler.type.AbstractStringType;
import com.aliyun.odps.compiler.type.BuiltInArrayTypeDefinition;
import com.aliyun.odps.compiler.type.ErrorType;
import com.aliyun.odps.compiler.type.IntegerType;
import com.aliyun.odps.compiler.type.PrimitiveTypes;
import com.aliyun.odps.compiler.type.SimpleStructType;
import com.aliyun.odps.compiler.type.SimpleTupleType;
import com.aliyun.odps.compiler.type.StringType;
import com.aliyun.odps.compiler.type.StructType;
import com.aliyun.odps.compiler.type.TupleType;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.VoidType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Holds every function as a static member; the outer class has no state of its own.
 */
public class BuiltInTableFunctions {

    /**
     * Row type produced by EXPLODE over a list: a single field col carrying the element type T.
     */
    public static class ExplodedArrayElement<T> {
        public T col;
    }

    /**
     * Always throws UnsupportedOperationException when called; the generic signature ties the list
     * element type T to the col field of each output row.
     */
    @TableFunctionTraits
    public static <T> ExplodedArrayElement<T> EXPLODE(List<T> list) {
        throw new UnsupportedOperationException();
    }

    /**
     * Row type produced by EXPLODE over a map: one key field and one value field per entry.
     */
    public static class ExplodedMapEntry<K, V> {
        public K key;
        public V value;
    }

    /**
     * Map overload of EXPLODE; it also always throws, and only its generic types relate the map's
     * K and V to the row fields.
     */
    @TableFunctionTraits
    public static <K, V> ExplodedMapEntry<K, V> EXPLODE(Map<K, V> map) {
        throw new UnsupportedOperationException();
    }

    /**
     * Takes a Long count and declares a Long result; the body always throws.
     */
    @TableFunctionTraits
    public static Long DUPLICATE(Long count) {
        throw new UnsupportedOperationException();
    }

    /**
     * Expects argument 0 to be a constant key count n, then n key columns, then any number of
     * value columns that all share one type.
     */
    @Deprecated
    public static class TRANS_COLS extends AbstractTableFunction {
        @Override
        public ResolvedFunctionSignature resolve(FunctionArgumentsInfo argumentInfo,
                                                 Collection<FunctionResolveException> resolveErrors) {
            List<? extends FunctionArgumentInfo> arguments = argumentInfo.getArguments();

            int numOfArgs = arguments.size();
            if (numOfArgs == 0) {
                // Integer.MAX_VALUE as the upper bound means there is no maximum argument count.
                resolveErrors.add(new FunctionArgumentCountException(1, Integer.MAX_VALUE, 0));
                return null;
            }

            /**
             * If the argument count or the first argument (number of keys) is invalid, we fail
             * right away, because the signature can not be resolved correctly in that case.
             */
            FunctionArgumentInfo arg = arguments.get(0);
            int numOfKeys = getTransFunctionNumOfKeysArg(arg, resolveErrors);
            if (numOfKeys < 0) {
                // Unable to resolve number of keys
                return null;
            }

            // Example: a key count of 2 with only 2 arguments reports an error that asks for at
            // least 3.
            if (numOfArgs < numOfKeys + 1) {
                resolveErrors.add(new FunctionArgumentCountException(
                        numOfKeys + 1, Integer.MAX_VALUE, numOfArgs));
                return null;
            }

            // expectedArgumentTypes keeps one entry per argument in order: BIGINT for the count,
            // each key's own type, then the common value type.
            List<Type> expectedArgumentTypes = new ArrayList<>(numOfArgs);
            expectedArgumentTypes.add(PrimitiveTypes.BIGINT);

            // result: BIGINT, then the key types, then the common type of all value columns
            List<Type> resultTypes = new ArrayList<>(2 + numOfArgs);
            resultTypes.add(PrimitiveTypes.BIGINT);
            // First value argument. With numOfKeys 2, the keys are at indexes 1 and 2 and the
            // values start at 3.
            int colIndex = 1 + numOfKeys;
            for (int i = 1; i < colIndex; ++i) {
                Type argType = arguments.get(i).getType();
                resultTypes.add(argType);
                expectedArgumentTypes.add(argType);
            }

            Type colType = null;
            // Value types are compared with equals, so no conversion is allowed; the first
            // mismatch is reported against the first value's type and stops resolution.
            for (int i = colIndex; i < numOfArgs; ++i) {
                Type argType = arguments.get(i).getType();

                if (colType == null) {
                    colType = argType;
                } else if (!argType.equals(colType)) {
                    resolveErrors.add(
                            new FunctionArgumentTypeException(i, colType, argType));
                    return null;
                }

                expectedArgumentTypes.add(colType);
            }
            // With no value columns the result is only BIGINT followed by the key types.
            if (colType != null) {
                resultTypes.add(colType);
            }

            // Example: TRANS_COLS(1, k STRING, v1 BIGINT, v2 BIGINT) gives expected (BIGINT,
            // STRING, BIGINT, BIGINT) and result tuple (BIGINT, STRING, BIGINT).
            TupleType resultType = new SimpleTupleType(resultTypes);
            return new SimpleResolvedFunctionSignature(this, expectedArgumentTypes, resultType);
        }

        @Override
        public String toString() {
            // The argument count varies, so the text shows no parameter list.
            return getName() + "(...)";
        }
    }

    /**
     * Expects argument 0 to be a constant key count n, argument 1 to be a STRING, then n key
     * columns, then value columns of STRING.
     */
    public static class TRANS_ARRAY extends AbstractTableFunction {
        @Override
        public ResolvedFunctionSignature resolve(FunctionArgumentsInfo argumentInfo,
                                                 Collection<FunctionResolveException> resolveErrors) {
            List<? extends FunctionArgumentInfo> arguments = argumentInfo.getArguments();

            int numOfArgs = arguments.size();
            if (numOfArgs < 2) {
                resolveErrors.add(new FunctionArgumentCountException(2, Integer.MAX_VALUE, numOfArgs));
                return null;
            }

            FunctionArgumentInfo arg = arguments.get(0);
            int numOfKeys = getTransFunctionNumOfKeysArg(arg, resolveErrors);
            if (numOfKeys < 0) {
                return null;
            }

            arg = arguments.get(1);
            Type argType = arg.getType();
            // A wrong type here is only recorded and resolution goes on; ErrorType.Err is skipped
            // so an earlier error is not reported twice.
            if (argType != ErrorType.Err && !argType.equals(PrimitiveTypes.STRING)) {
                resolveErrors.add(new FunctionArgumentTypeException(
                        1, PrimitiveTypes.STRING, argType));
            }

            // Example: a key count of 1 needs at least 3 arguments: the count, the string and one
            // key.
            if (numOfArgs < numOfKeys + 2) {
                resolveErrors.add(new FunctionArgumentCountException(numOfKeys + 2, Integer.MAX_VALUE, numOfArgs));
                return null;
            }

            List<Type> expectedArgumentTypes = new ArrayList<>(numOfArgs);
            expectedArgumentTypes.add(PrimitiveTypes.BIGINT);
            expectedArgumentTypes.add(PrimitiveTypes.STRING);

            List<Type> resultTypes = new ArrayList<>();

            // Key types pass through unchanged into both lists; unlike TRANS_COLS, the result does
            // not start with a BIGINT column.
            for (int i = 2, colIndex = i + numOfKeys; i < colIndex; ++i) {
                arg = arguments.get(i);
                argType = arg.getType();
                expectedArgumentTypes.add(argType);
                resultTypes.add(argType);
            }

            for (int i = 2 + numOfKeys; i < numOfArgs; ++i) {
                argType = arguments.get(i).getType();

                // Types are compared by identity; VOID and ErrorType.Err are accepted and still
                // mapped to STRING, and any other type stops resolution.
                if (argType != ErrorType.Err &&
                        argType != PrimitiveTypes.VOID &&
                        argType != PrimitiveTypes.STRING) {
                    resolveErrors.add(new FunctionArgumentTypeException(
                            i, PrimitiveTypes.STRING, argType));
                    return null;
                }

                expectedArgumentTypes.add(PrimitiveTypes.STRING);
                resultTypes.add(PrimitiveTypes.STRING);
            }

            // Example: TRANS_ARRAY(1, ',', k BIGINT, v STRING) gives expected (BIGINT, STRING,
            // BIGINT, STRING) and result (BIGINT, STRING). A signature is returned even if a type
            // error on argument 1 was recorded.
            TupleType resultType = new SimpleTupleType(resultTypes);
            return new SimpleResolvedFunctionSignature(this, expectedArgumentTypes, resultType);
        }

        @Override
        public String toString() {
            return getName() + "(...)";
        }
    }

    /**
     * Returns the key count from argument 0, or -1 when it cannot be used. For ErrorType.Err it
     * adds no new error.
     */
    private static int getTransFunctionNumOfKeysArg(
            FunctionArgumentInfo arg, Collection<FunctionResolveException> resolveErrors) {
        Type argType = arg.getType();
        if (argType == ErrorType.Err) {
            return -1;
        } else if (!(argType instanceof IntegerType)) {
            resolveErrors.add(new FunctionArgumentTypeException(
                    0, PrimitiveTypes.BIGINT, argType));
            return -1;
        }

        // Only an argument that has a constant value yields a number; without one, null goes into
        // the value error.
        Number numOfKeysArgConstVal = arg.hasValue() ? ((Number)arg.getValue()) : null;
        if (numOfKeysArgConstVal == null) {
            resolveErrors.add(
                    new FunctionArgumentValueException(0, numOfKeysArgConstVal, "non-negative integer constant", true));
            return -1;
        }

        // The long is narrowed to int before the sign check. Zero is accepted and means no key
        // columns.
        int numOfKeys = (int)numOfKeysArgConstVal.longValue();
        if (numOfKeys < 0) {
            resolveErrors.add(
                    new FunctionArgumentValueException(0, numOfKeysArgConstVal, "non-negative integer constant", true));
            return -1;
        }
        return numOfKeys;
    }

    /**
     * Takes exactly one ARRAY of STRUCT and produces rows whose type is that struct.
     */
    public static class INLINE extends AbstractTableFunction {
        @Override
        public ResolvedFunctionSignature resolve(
                FunctionArgumentsInfo arguments,
                Collection<FunctionResolveException> resolveErrors) {
            final int numOfArgs = arguments.getArguments().size();
            if (numOfArgs != 1) {
                resolveErrors.add(new FunctionArgumentCountException(1, 1, numOfArgs));
                return null;
            }

            FunctionArgumentInfo argInfo = arguments.getArguments().get(0);
            Type argType = argInfo.getType();
            // Only a generic type whose definition is the built-in array definition counts as an
            // array; its first type argument is the element type.
            Type genericTypeDef = argType.getGenericTypeDefinition();
            if (genericTypeDef != null && genericTypeDef instanceof BuiltInArrayTypeDefinition)  {
                Type elementType = argType.getTypeArguments().get(0);
                // For a non-struct element, the error suggests an array of a one-field struct
                // wrapping that element. An ErrorType.Err element adds no error but still fails
                // resolution.
                if (!(elementType instanceof StructType)) {
                    if (elementType != ErrorType.Err) {
                        Type expectedArgType = BuiltInArrayTypeDefinition.getInstance().instantiate(
                                        new SimpleStructType(
                                                Arrays.asList("fieldName"),
                                                Arrays.asList(elementType)));
                        resolveErrors.add(new FunctionArgumentTypeException(0, expectedArgType, argType));
                    }

                    return null;
                } else {
                    // The argument is expected exactly as given, and the element struct itself
                    // becomes the result row type.
                    List<Type> expectedArgumentTypes = Arrays.asList(argType);
                    return new SimpleResolvedFunctionSignature(
                            this, expectedArgumentTypes, (StructType) elementType);
                }
            } else {
                // A non-array argument is reported as if it should be an array of a struct
                // wrapping the whole argument type.
                Type expectedArgType = BuiltInArrayTypeDefinition.getInstance().instantiate(
                        new SimpleStructType(
                                Arrays.asList("fieldName"),
                                Arrays.asList(argType)));
                resolveErrors.add(new FunctionArgumentTypeException(0, expectedArgType, argType));
                return null;
            }
        }

        @Override
        public String toString() {
            // Shows the expected argument form for error messages.
            return getName() + "(ARRAY<STRUCT[,STRUCT]>)";
        }
    }

    /**
     * Takes a URL followed by one or more part names, all strings, and yields one STRING column
     * per part name.
     */
    public static class PARSE_URL_TUPLE extends AbstractTableFunction {
        @Override
        public ResolvedFunctionSignature resolve(
                FunctionArgumentsInfo arguments,
                Collection<FunctionResolveException> resolveErrors) {
            final int numOfArgs = arguments.getArguments().size();
            if (numOfArgs < 2) {
                resolveErrors.add(new FunctionArgumentCountException(2, Integer.MAX_VALUE, numOfArgs));
                return null;
            }

            List<Type> expectedArgumentTypes = new ArrayList<>(numOfArgs);
            int i = 0;
            for (FunctionArgumentInfo argInfo : arguments.getArguments()) {
                Type argType = argInfo.getType();

                // Any primitive whose category class is AbstractStringType passes. Errors are only
                // recorded, so a signature is still returned after type errors.
                if (argType != ErrorType.Err &&
                        (!argType.isPrimitive() ||
                                ((AbstractPrimitiveType) argType).getCategoryClass() != AbstractStringType.class)) {
                    resolveErrors.add(new FunctionArgumentTypeException(i, StringType.STRING, argType));
                }

                // Every argument is expected as STRING, whatever type it actually has.
                expectedArgumentTypes.add(StringType.STRING);
                ++i;
            }

            // One result column per argument after the first. Example: PARSE_URL_TUPLE(url,
            // 'HOST', 'PATH') has 3 arguments and returns a tuple of 2 STRING columns.
            List<Type> resultTypes = new ArrayList<>(numOfArgs - 1);
            for (i = 0; i < numOfArgs - 1; ++i) {
                resultTypes.add(StringType.STRING);
            }

            TupleType resultType = new SimpleTupleType(resultTypes);
            return new SimpleResolvedFunctionSignature(this, expectedArgumentTypes, resultType);
        }

        @Override
        public String toString() {
            return getName() + "(url, partName1, partName2, ...)";
        }
    }

    /**
     * Same resolution as PARSE_URL_TUPLE: a JSON string followed by path strings, each path giving
     * one STRING column.
     */
    public static class JSON_TUPLE extends AbstractTableFunction {
        @Override
        public ResolvedFunctionSignature resolve(
                FunctionArgumentsInfo arguments,
                Collection<FunctionResolveException> resolveErrors) {
            final int numOfArgs = arguments.getArguments().size();
            if (numOfArgs < 2) {
                resolveErrors.add(new FunctionArgumentCountException(2, Integer.MAX_VALUE, numOfArgs));
                return null;
            }

            List<Type> expectedArgumentTypes = new ArrayList<>(numOfArgs);
            int i = 0;
            for (FunctionArgumentInfo argInfo : arguments.getArguments()) {
                Type argType = argInfo.getType();

                if (argType != ErrorType.Err &&
                        (!argType.isPrimitive() ||
                                ((AbstractPrimitiveType) argType).getCategoryClass() != AbstractStringType.class)) {
                    resolveErrors.add(new FunctionArgumentTypeException(i, StringType.STRING, argType));
                }

                expectedArgumentTypes.add(StringType.STRING);
                ++i;
            }

            // Example: JSON_TUPLE(j, 'a', 'b', 'c') has 4 arguments and returns 3 STRING columns.
            List<Type> resultTypes = new ArrayList<>(numOfArgs - 1);
            for (i = 0; i < numOfArgs - 1; ++i) {
                resultTypes.add(StringType.STRING);
            }

            TupleType resultType = new SimpleTupleType(resultTypes);
            return new SimpleResolvedFunctionSignature(this, expectedArgumentTypes, resultType);
        }

        @Override
        public String toString() {
            return getName() + "(json, path1, path2, ...)";
        }
    }

    /**
     * Expects argument 0 to be a positive constant row count n. The remaining values are laid out
     * row by row into n rows, giving a struct with fields col0, col1 and so on.
     */
    public static class STACK extends AbstractTableFunction {

        @Override
        public ResolvedFunctionSignature resolve(FunctionArgumentsInfo argumentsInfo,
                                                 Collection<FunctionResolveException> resolveErrors) {
            List<? extends FunctionArgumentInfo> arguments = argumentsInfo.getArguments();
            int numOfArgs = arguments.size();
            if (numOfArgs < 2) {
                resolveErrors.add(new FunctionArgumentCountException(2, Integer.MAX_VALUE, numOfArgs));
                return null;
            }

            FunctionArgumentInfo arg = arguments.get(0);
            Type argType = arg.getType();
            // An ErrorType.Err count fails resolution without adding an error.
            if (argType == ErrorType.Err) {
                return null;
            }

            if (!(argType instanceof IntegerType)) {
                resolveErrors.add(new FunctionArgumentTypeException(0, PrimitiveTypes.BIGINT, argType));
                return null;
            }

            List<Type> expectedArgumentTypes = new ArrayList<>(numOfArgs);
            expectedArgumentTypes.add(PrimitiveTypes.BIGINT);

            // A count that has no value must pass the IsConstantConstraint check through the
            // context's type conversion; if it fails, a constraint violation is recorded.
            if (!arg.hasValue()) {
                FunctionParameterInfo numOfRowsParamInfo = new SimpleFunctionParameterInfo(
                        "numOfRows", PrimitiveTypes.STRING);
                IsConstantConstraint numOfRowsMustBeConstant = new IsConstantConstraint(PrimitiveTypes.BIGINT.getName());
                if (!numOfRowsMustBeConstant.test(numOfRowsParamInfo, PrimitiveTypes.BIGINT, arg, context.getTypeConversion())) {
                    resolveErrors.add(new FunctionArgumentConstraintViolationException(
                            numOfRowsParamInfo, arg, 0, numOfRowsMustBeConstant, true));
                    return null;
                }
            }

            // A missing value becomes null and is reported together with zero and negative counts
            // as not positive.
            Integer numOfRows = arg.getValue() == null ? null : ((Number)arg.getValue()).intValue();
            if (numOfRows == null || numOfRows <= 0) {
                resolveErrors.add(new FunctionArgumentValueException(0, numOfRows, "positive", true));
                return null;
            }

            // The number of values must be a multiple of the number of rows
            int numOfValues = numOfArgs - 1;
            // Reports the smallest valid count above the current one. Example: n 2 with 6
            // arguments (5 values) gives (5/2)*2+1 = 5; since 5 <= 6 it becomes 7, which is 6
            // values.
            if (numOfValues % numOfRows.intValue() != 0) {
                int minValueArgCount = (numOfValues /numOfRows.intValue()) *numOfRows.intValue() +1;
                if (minValueArgCount <= numOfArgs) {
                    minValueArgCount += numOfRows.intValue();
                }
                resolveErrors.add(new FunctionArgumentCountException(minValueArgCount, Integer.MAX_VALUE, numOfArgs));
                return null;
            }

            // Values per row. Example: STACK(2, a, b, c, d) has 2 columns; argument i goes to
            // column (i-1) % 2, so a and c share col0 and b and d share col1.
            int numOfCols = numOfValues / numOfRows.intValue();
            Type[] resultTypes = new Type[numOfCols];

            for (int i = 1; i < numOfArgs; ++i) {
                argType = arguments.get(i).getType();
                if (argType != ErrorType.Err) {
                    Type valueType = resultTypes[(i - 1) % numOfCols];
                    // The first non-VOID type fixes a column's type, and a later argument replaces
                    // a VOID slot. Later values must be equal under the context's type conversion;
                    // every mismatch is collected.
                    if (valueType == null || valueType == VoidType.VOID) {
                        resultTypes[(i - 1) % numOfCols] = argType;
                    } else {
                        if (!context.getTypeConversion().equalsTo(argType, valueType)) {
                            resolveErrors.add(new FunctionArgumentTypeException(i, valueType, argType));
                        }
                    }
                }
            }

            // Checks the whole collection, so any error already in it, including ones added before
            // this call, stops resolution here.
            if (!resolveErrors.isEmpty()) {
                return null;
            }

            ArrayList<String> fieldNames = new ArrayList<>(resultTypes.length);
            ArrayList<Type> fieldTypes = new ArrayList<>(resultTypes.length);
            for (int i = 0; i < resultTypes.length; ++i) {
                // A column whose values were all ErrorType.Err stays null, and resolution fails
                // without a new error.
                if (resultTypes[i] == null) {
                    return null;
                }
                fieldNames.add("col" + i);
                fieldTypes.add(resultTypes[i]);
            }
            TupleType resultType = new SimpleStructType(fieldNames, fieldTypes);

            // The column types are repeated once per row after the BIGINT count, matching the
            // row-by-row layout of the values.
            for (int i = 0; i < numOfRows; ++i) {
                expectedArgumentTypes.addAll(resultType.getFieldTypes());
            }

            return new SimpleResolvedFunctionSignature(this, expectedArgumentTypes, resultType);
        }

        @Override
        public String toString() {
            // Shows the expected argument form for error messages.
            return getName() + "(BIGINT n, v1, v2, ...)";
        }
    }
}
