/*
 * An expression node naming a user-defined type, made of an optional package path, a class name,
 * optional generic type arguments and an array dimension. The package path, class name and type
 * arguments are children stored through setChild slots 0 to 2, while arrayDimension is a plain int
 * set directly. appendWithLength renders the reference as source-like text and fills array
 * brackets with any length expressions given. equals and hashCode both cover all four parts.
 */
package com.aliyun.odps.compiler;

import java.util.Collections;
import java.util.List;

public final class UdtTypeNameRef extends Expression {

    private SyntaxTreeNodeList<Identifier> packageName;
    private Identifier                     className;
    private SyntaxTreeNodeList<UdtTypeDeclaration> typeArgs;        // several generic types corresponding on class definition
    private int                            arrayDimension  = 0;     // 0 means not a array, 1 means array, 2 means 2-D array etc.

    public UdtTypeNameRef(ParseTreeInfo pt, SyntaxTreeNodeList<Identifier> packageName, Identifier className,
        SyntaxTreeNodeList<UdtTypeDeclaration> typeArgs, int arrayDimension) {
        super(pt);
        setPackageName(packageName);
        setClassName(className);
        setTypeArgs(typeArgs);
        this.arrayDimension = arrayDimension;
    }

    /**
     * Passes decl's position and children to the main constructor with a new dimension, for
     * example to turn an element type reference into an array reference.
     */
    public UdtTypeNameRef(UdtTypeNameRef decl, int arrayDimension) {
        this(decl.pt, decl.packageName, decl.className, decl.typeArgs, arrayDimension);
    }

    public UdtTypeNameRef(ParseTreeInfo pt, SyntaxTreeNodeList<Identifier> packageName, Identifier className,
        SyntaxTreeNodeList<UdtTypeDeclaration> typeArgs) {
        this(pt, packageName, className, typeArgs, 0);
    }

    public SyntaxTreeNodeList<Identifier> getPackageName() {
        return packageName;
    }

    public void setPackageName(SyntaxTreeNodeList<Identifier> packageName) {
        setChild(0, packageName);
    }

    public Identifier getClassName() {
        return className;
    }

    public void setClassName(Identifier className) {
        setChild(1, className);
    }

    public SyntaxTreeNodeList<UdtTypeDeclaration> getTypeArgs() {
        return typeArgs;
    }

    public void setTypeArgs(SyntaxTreeNodeList<UdtTypeDeclaration> typeArgs) {
        setChild(2, typeArgs);
    }

    public int getArrayDimension() {
        return arrayDimension;
    }

    /**
     * The dimension is a plain field, so changing it does not go through setChild.
     */
    public void setArrayDimension(int arrayDimension) {
        this.arrayDimension = arrayDimension;
    }

    @Override
    void setChild(int id, SyntaxTreeNode child) {
        switch (id) {
            case 0:
                packageName = replaceChild(id, packageName, child);
                break;
            case 1:
                className = replaceChild(id, className, child);
                break;
            case 2:
                typeArgs = replaceChild(id, typeArgs, child);
                break;
            default:
                super.setChild(id, child);
        }
    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    @Override
    public String toString() {
        // With an empty expression list, every dimension prints as "[]".
        return appendWithLength(new StringBuilder(), Collections.emptyList()).toString();
    }

    /**
     * Worked example: package [a, b], class C, type arguments [X], dimension 2 and expressions [n]
     * render as "a.b.C<X>[n][]". Expressions beyond the dimension are ignored, and dimensions
     * without an expression print empty brackets.
     */
    public StringBuilder appendWithLength(StringBuilder sb, List<Expression> expressions) {
        if (packageName != null && !packageName.isEmpty()) {
            for (Identifier name : packageName) {
                sb.append(name).append(".");
            }
        }
        sb.append(className);
        if(typeArgs != null) {
            sb.append("<");
            appendList(sb,typeArgs,", ");
            sb.append(">");
        }

        for (int i = 0; i < arrayDimension; i++) {
            if (i < expressions.size()) {
                sb.append("[").append(expressions.get(i)).append("]");
            } else {
                sb.append("[]");
            }
        }
        return sb;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        UdtTypeNameRef that = (UdtTypeNameRef) o;

        if (arrayDimension != that.arrayDimension) {
            return false;
        }
        if (packageName != null ? !packageName.equals(that.packageName) : that.packageName != null) {
            return false;
        }
        // className is dereferenced without a null check here and in hashCode, so it must not be
        // null.
        if (!className.equals(that.className)) {
            return false;
        }
        return typeArgs != null ? typeArgs.equals(that.typeArgs) : that.typeArgs == null;

    }

    @Override
    public int hashCode() {
        // Combines the same four parts that equals compares, so equal references hash alike.
        int result = packageName != null ? packageName.hashCode() : 0;
        result = 31 * result + className.hashCode();
        result = 31 * result + (typeArgs != null ? typeArgs.hashCode() : 0);
        result = 31 * result + arrayDimension;
        return result;
    }
}
