/*
 * Turns semantic Type objects back into syntax-tree type declaration nodes by visitor double
 * dispatch. fromType builds a Type2Decl holding a position and calls t.accept, and each visit
 * builds one node and usually records the source Type on it with TreeExt.setType. Table columns
 * and struct fields recurse through accept(this), while array, map and function members recurse
 * through the static fromType and so carry Token.EOF as their position. The table overload then
 * decorates the resulting columns, matched by index, with comments and non-null constraints.
 * Interval types, type parameters and bare array or map definitions yield null rather than a node.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.meta.Column;
import com.aliyun.odps.compiler.type.AbstractPrimitiveType;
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
import com.aliyun.odps.compiler.type.FunctionType;
import com.aliyun.odps.compiler.type.FunctionTypeVisitor;
import com.aliyun.odps.compiler.type.InstantiatedGenericType;
import com.aliyun.odps.compiler.type.IntegerType;
import com.aliyun.odps.compiler.type.IntervalDayTimeType;
import com.aliyun.odps.compiler.type.IntervalYearMonthType;
import com.aliyun.odps.compiler.type.JavaClassType;
import com.aliyun.odps.compiler.type.SimpleStructType;
import com.aliyun.odps.compiler.type.StringType;
import com.aliyun.odps.compiler.type.TimestampType;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.TypeParameter;
import com.aliyun.odps.compiler.type.VarCharType;
import com.aliyun.odps.compiler.type.VoidType;

import java.util.List;

public class Type2Decl implements TableTypeVisitor<TypeDeclaration, Void>,
                                  FunctionTypeVisitor<TypeDeclaration, Void> {

    /**
     * Position info given to the nodes this visitor builds directly; the constructor asserts it is
     * not null.
     */
    ParseTreeInfo pt;

    private Type2Decl(ParseTreeInfo pt) {
        assert pt != null;
        this.pt = pt;
    }

    public static <T extends Type, D extends TypeDeclaration>
    D fromType(ParseTreeInfo pt, T t) {
        // The cast to D is unchecked, so the caller picks the node class and a wrong choice fails
        // at the call site; the result is null for the types whose visit returns null.
        return (D) t.accept(new Type2Decl(pt), null);
    }

    public static <T extends Type, D extends TypeDeclaration>
    D fromType(T t) {
        // Token.EOF serves as the position, and TypeDeclChecker.error treats that position as
        // having no source location.
        return fromType(Token.EOF, t);
    }

    public static TableTypeDeclaration fromType(TableType t) {
        return fromType(t, null);
    }

    /**
     * The entries of columns are matched by index to the table's columns, so the list must not be
     * longer than the table type. Null or empty comments are skipped. Each non-nullable column
     * gets a ConstraintsSpec wrapping a NullableSpec built with true, and nullable columns get no
     * constraint.
     */
    public static TableTypeDeclaration fromType(TableType t, List<Column> columns) {
        TableTypeDeclaration res = (TableTypeDeclaration) t.accept(new Type2Decl(Token.EOF), null);
        if(columns != null) {
            for (int i = 0; i < columns.size(); i++) {
                String comment = columns.get(i).getComment();
                if(comment != null && !comment.isEmpty()) {
                    res.getColumns().get(i).setComment(new StringLiteral(Token.EOF, columns.get(i).getComment()));
                }
                if(!columns.get(i).isNullable()) {
                    res.getColumns().get(i).setConstraints(new ConstraintsSpec(Token.EOF, new NullableSpec(Token.EOF, true), null, null));
                }
            }
        }
        return res;
    }

    // @formatter:off
    @Override public TypeDeclaration visit(IntegerType t, Void v)      { return decl(t); }
    @Override public TypeDeclaration visit(FloatingPointType t, Void v){ return decl(t); }
    @Override public TypeDeclaration visit(DecimalType t, Void v)      {
        // Precision and scale become BigintLiteral children, for example DECIMAL(10,2) gives
        // literals 10 and 2, so TypeDeclChecker can read and validate them again.
        DecimalTypeDeclaration decl = new DecimalTypeDeclaration(pt, new BigintLiteral(t.getPrecision()), new BigintLiteral(t.getScale()));
        TreeExt.setType(decl, t);
        return decl;
    }
    @Override public PrimitiveTypeDeclaration visit(DateType t, Void v )     { return decl(t); }
    @Override public PrimitiveTypeDeclaration visit(DateTimeType t, Void v ) { return decl(t); }
    @Override public PrimitiveTypeDeclaration visit(TimestampType t, Void v) { return decl(t); }
    /**
     * Interval types have no declaration form here, so a table column or struct field of such a
     * type gets a null type child.
     */
    @Override public TypeDeclaration visit(IntervalYearMonthType t, Void Void) { return null; }
    @Override public TypeDeclaration visit(IntervalDayTimeType t, Void Void) { return null; }
    @Override public PrimitiveTypeDeclaration visit(StringType t, Void v )    { return decl(t); }
    @Override public CharTypeDeclaration visit(CharType t, Void v)            {
        CharTypeDeclaration ct = new CharTypeDeclaration(pt, new BigintLiteral(t.getLength()));
        TreeExt.setType(ct, t);
        return ct;
    }
    @Override public VarCharTypeDeclaration visit(VarCharType t, Void v)      {
        VarCharTypeDeclaration ct = new VarCharTypeDeclaration(pt, new BigintLiteral(t.getLength()));
        TreeExt.setType(ct, t);
        return ct;
    }
    @Override public PrimitiveTypeDeclaration visit(BooleanType t, Void v)    { return decl(t); }
    @Override public PrimitiveTypeDeclaration visit(BinaryType t, Void v)     { return decl(t); }
    @Override public PrimitiveTypeDeclaration visit(VoidType t, Void v)       { return decl(t); }
    @Override public PrimitiveTypeDeclaration visit(AnyType t, Void v)        { return decl(t); }
    /**
     * Shared builder for the types that need no parameters: the node keeps the type object itself,
     * and the same type is also recorded through TreeExt.
     */
    private PrimitiveTypeDeclaration decl(AbstractPrimitiveType t) {
        PrimitiveTypeDeclaration decl = new PrimitiveTypeDeclaration(pt, t);
        TreeExt.setType(decl, t);
        return decl;
    }

    @Override public TableTypeDeclaration visit(TableType t, Void v)          {
        // Columns are converted in order, each column type recursing with this same visitor and
        // pt, and the NameType's third argument is left null.
        int numOfColumns = t.columnTypes.size();
        SyntaxTreeNodeList<NameType> columns = new SyntaxTreeNodeList<>(numOfColumns);
        for(ColumnType colType : t.columnTypes) {
            columns.add(new NameType(new Identifier(pt, colType.columnName),
                colType.type.accept(this, null), null));
        }
        TableTypeDeclaration decl = new TableTypeDeclaration(pt, columns);
        TreeExt.setType(decl, t);
        return decl;
    }

    /**
     * Unlike the table case, struct fields and the struct node use Token.EOF, and the field
     * identifiers are built without a position.
     */
    @Override public TypeDeclaration visit(SimpleStructType t, Void v) {
        SyntaxTreeNodeList<FieldDeclaration> fields = new SyntaxTreeNodeList<>();
        for (int i = 0, n = t.getFieldCount(); i < n; i++) {
            fields.add(new FieldDeclaration(Token.EOF, new Identifier(t.getFieldName(i)),
                            t.getFieldType(i).accept(this, null), null));
        }
        StructTypeDeclaration ss = new StructTypeDeclaration(Token.EOF, fields);
        TreeExt.setType(ss, t);
        return ss;
    }
    @Override public TypeDeclaration visit(TypeParameter t, Void v) { return null; }
    @Override public TypeDeclaration visit(BuiltInArrayTypeDefinition t, Void v) { return null; }
    @Override public TypeDeclaration visit(BuiltInMapTypeDefinition t, Void v) { return null; }
    /**
     * Only array and map instantiations are handled. An array uses type argument 0, and a map uses
     * argument 0 as key and 1 as value. Any other generic definition trips the assert, and with
     * assertions off the method returns null.
     */
    @Override public TypeDeclaration visit(InstantiatedGenericType t, Void v) {
        TypeDeclaration decl;
        if (t.getGenericTypeDefinition() instanceof BuiltInArrayTypeDefinition) {
            decl = new ArrayTypeDeclaration(pt, fromType(t.getTypeArguments().get(0)));
        } else if (t.getGenericTypeDefinition() instanceof BuiltInMapTypeDefinition) {
            decl = new MapTypeDeclaration(pt, fromType(t.getTypeArguments().get(0)), fromType(t.getTypeArguments().get(1)));
        } else {
            assert false;
            return null;
        }
        TreeExt.setType(decl, t);
        return decl;
    }
    @Override public TypeDeclaration visit(ErrorType t, Void v) {
        // A shared singleton is returned, and unlike the other cases no type is recorded on it.
        return ErrorTypeDeclaration.ERROR_TYPE_DECL;
    }
    /**
     * The node takes the JavaClassType directly, and no TreeExt.setType call is made for it.
     */
    @Override public UdtTypeDeclaration visit(JavaClassType t, Void aVoid) {
        return new UdtTypeDeclaration(pt, t);
    }
    @Override public TypeDeclaration visit(FunctionType t, Void aVoid) {
        // A null parameter list stays null rather than becoming an empty list, and TypeDeclChecker
        // turns it back into a null list when it builds the FunctionType.
        SyntaxTreeNodeList<TypeDeclaration> paramTypeDecl = null;
        if (t.getParams() != null) {
            SyntaxTreeNodeList<TypeDeclaration> params = new SyntaxTreeNodeList<>(t.getParams().size());
            t.getParams().forEach(paramType -> params.add(fromType(paramType)));
            paramTypeDecl = params;
        }
        return new FunctionTypeDeclaration(pt, paramTypeDecl, fromType(t.getReturnType()));
    }

    // @formatter:on
}
