/*
 * Default visitor that walks a type tree and folds together the results from its parts. Leaf types
 * and type parameters yield null, structs scan their field types, array and map definitions scan
 * their type parameters, and instantiated generics scan the definition and then the arguments.
 * Partial results combine through reduce, which by default keeps the first non-null. Subclasses
 * therefore override single visits to produce values, and may override reduce to merge results
 * differently.
 */
package com.aliyun.odps.compiler.type;

import java.util.List;

public class TypeScanner<R, P> implements TypeVisitor<R, P> {
    /**
     * Protected, so only subclasses or code in the same package create scanners.
     */
    protected TypeScanner() {
    }

    @Override
    public R visit(IntegerType t, P p) {
        return null;
    }

    @Override
    public R visit(FloatingPointType t, P p) {
        return null;
    }

    @Override
    public R visit(DecimalType t, P p) {
        return null;
    }

    @Override
    public R visit(DateType t, P p) {
        return null;
    }

    @Override
    public R visit(DateTimeType t, P p) {
        return null;
    }

    @Override
    public R visit(TimestampType t, P p) {
        return null;
    }

    @Override
    public R visit(IntervalYearMonthType t, P p) {
        return null;
    }

    @Override
    public R visit(IntervalDayTimeType t, P p) {
        return null;
    }

    @Override
    public R visit(StringType t, P p) {
        return null;
    }


    @Override
    public R visit(CharType t, P p) {
        return null;
    }

    @Override
    public R visit(VarCharType t, P p) {
        return null;
    }

    @Override
    public R visit(BooleanType t, P p) {
        return null;
    }

    @Override
    public R visit(BinaryType t, P p) {
        return null;
    }

    @Override
    public R visit(VoidType t, P p) {
        return null;
    }

    @Override
    public R visit(AnyType t, P p) {
        return null;
    }

    @Override
    public R visit(SimpleStructType t, P p) {
        return scan(t.getFieldTypes(), p);
    }

    @Override
    public R visit(TypeParameter t, P p) {
        return null;
    }

    @Override
    public R visit(BuiltInArrayTypeDefinition t, P p) {
        return scan(t.getTypeParameters(), p);
    }

    @Override
    public R visit(BuiltInMapTypeDefinition t, P p) {
        return scan(t.getTypeParameters(), p);
    }

    @Override
    public R visit(InstantiatedGenericType t, P p) {
        // The definition's result is r1 in reduce, so under the default it wins over any
        // argument's result.
        R r = scan(t.getGenericTypeDefinition(), p);
        return scanAndReduce(t.getTypeArguments(), p, r);
    }

    @Override
    public R visit(ErrorType t, P p) {
        return null;
    }

    public R scan(Type o, P p) {
        // Null types are skipped rather than dispatched.
        return o == null ? null : o.accept(this, p);
    }

    /**
     * Null or empty lists give null; for [a, b, c] the result is reduce(reduce(scan(a), scan(b)),
     * scan(c)).
     */
    public R scan(List<? extends Type> fieldTypes, P p) {
        if (fieldTypes == null || fieldTypes.isEmpty()) {
            return null;
        }

        R r = scan(fieldTypes.get(0), p);
        for (int i = 1; i < fieldTypes.size(); i++) {
            r = scanAndReduce(fieldTypes.get(i), p, r);
        }

        return r;
    }

    /**
     * The earlier result wins, and two nulls give null.
     */
    protected R reduce(R r1, R r2) {
        if (r1 != null) {
            return r1;
        }

        return r2;
    }

    protected R scanAndReduce(Type o, P p, R r) {
        return reduce(r, scan(o, p));
    }

    protected R scanAndReduce(List<? extends Type> o, P p, R r) {
        return reduce(r, scan(o, p));
    }
}
