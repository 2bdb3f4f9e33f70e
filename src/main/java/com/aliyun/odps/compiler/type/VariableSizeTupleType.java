/*
 * A tuple whose single field type repeats any number of times; resolve expands it into a fixed
 * SimpleTupleType once the number of aliases is known.
 */
package com.aliyun.odps.compiler.type;

import java.util.ArrayList;
import java.util.List;

public class VariableSizeTupleType extends SimpleTupleType {

    public VariableSizeTupleType(Type type) {
        super(type);
    }

    public static TupleType resolve(TupleType tupleType, int numOfAlias) {
        // When the whole tuple is variable-size, the result has numOfAlias copies of its field,
        // and zero gives an empty tuple.
        if (tupleType instanceof VariableSizeTupleType) {
            List<Type> types = new ArrayList<>();
            Type fieldType = tupleType.getFieldType(0);
            for (int i = 0; i < numOfAlias; i++) {
                types.add(fieldType);
            }
            return new SimpleTupleType(types);
        } else {
            int numOfFields = tupleType.getFieldCount();
            Type lastField = tupleType.getFieldType(numOfFields - 1);
            if (lastField instanceof VariableSizeTupleType) {
                List<Type> types = new ArrayList<>(tupleType.getFieldTypes());
                types.remove(numOfFields - 1);
                // The trailing variable field is replaced by enough copies to reach numOfAlias
                // fields, and never fewer than zero copies. For example, with fields (INT, STRING,
                // var DOUBLE) and 5 aliases, size = 5+1-3 = 3, which gives INT, STRING, DOUBLE,
                // DOUBLE, DOUBLE.
                int size = Math.max(numOfAlias + 1 - numOfFields, 0);
                Type fieldType = ((VariableSizeTupleType)lastField).getFieldType(0);
                for (int i = 0; i < size; i++) {
                    types.add(fieldType);
                }
                return new SimpleTupleType(types);
            }
            // With no variable-size part, the same instance is returned.
            return tupleType;
        }
    }
}
