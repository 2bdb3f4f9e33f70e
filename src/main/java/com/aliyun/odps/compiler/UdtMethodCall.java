/*
 * A function-call node for a method on a user-defined type, invoked either on an instance
 * expression (context) or through a class reference (classDecl). The instance, class reference and
 * type-argument children live in setChild slots 2, 3 and 4, and any other slot id is passed to
 * FunctionCall. toString, equals and hashCode extend the superclass results with these three
 * children.
 */
package com.aliyun.odps.compiler;

public class UdtMethodCall extends FunctionCall {

    private Expression                            context;
    private UdtTypeNameRef                        classDecl;
    private SyntaxTreeNodeList<UdtTypeDeclaration> typeArgs;

    public UdtMethodCall(Expression context, UdtTypeNameRef classDecl, QualifiedName name,
        SyntaxTreeNodeList<Expression> params,
        SyntaxTreeNodeList<UdtTypeDeclaration> typeArgs) {
        super(name, params, false, false);
        // At least one receiver must be given, though the check runs only with assertions enabled.
        assert (context != null || classDecl != null);
        setContext(context);
        setClassDecl(classDecl);
        setTypeArgs(typeArgs);
    }

    public Expression getContext() {
        return context;
    }

    /**
     * Each setter goes through setChild, so the field takes the value returned by replaceChild
     * instead of being assigned directly.
     */
    public void setContext(Expression context) {
        setChild(2, context);
    }

    public UdtTypeNameRef getClassDecl() {
        return classDecl;
    }

    public void setClassDecl(UdtTypeNameRef classDecl) {
        setChild(3, classDecl);
    }

    public SyntaxTreeNodeList<UdtTypeDeclaration> getTypeArgs() {
        return typeArgs;
    }

    public void setTypeArgs(SyntaxTreeNodeList<UdtTypeDeclaration> typeArgs) {
        setChild(4, typeArgs);
    }

    @Override
    void setChild(int id, SyntaxTreeNode child) {
        switch (id) {
            case 2:
                context = replaceChild(id, context, child);
                break;
            case 3:
                classDecl = replaceChild(id, classDecl, child);
                break;
            case 4:
                typeArgs = replaceChild(id, typeArgs, child);
                break;
            default:
                super.setChild(id, child);
        }
    }

    @Override
    public StringBuilder toString(StringBuilder buf) {
        // When both are set, context is printed and classDecl is not, giving text such as "obj."
        // before the type arguments and the call itself.
        if (context != null) {
            buf.append(context).append(".");
        } else if (classDecl != null) {
            buf.append(classDecl).append(".");
        }
        if (typeArgs != null) {
            // Type arguments are printed comma-separated with no angle brackets, before the
            // superclass's call text.
            appendList(buf, typeArgs, ", ");
        }
        return super.toString(buf);
    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        UdtMethodCall that = (UdtMethodCall) o;

        // After the superclass fields match, each child is compared null-safely, so two nulls
        // count as equal.
        if (context != null ? !context.equals(that.context) : that.context != null) {
            return false;
        }
        if (classDecl != null ? !classDecl.equals(that.classDecl) : that.classDecl != null) {
            return false;
        }
        return typeArgs != null ? typeArgs.equals(that.typeArgs) : that.typeArgs == null;

    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals compares, keeping the hashCode contract.
        int result = super.hashCode();
        result = 31 * result + (context != null ? context.hashCode() : 0);
        result = 31 * result + (classDecl != null ? classDecl.hashCode() : 0);
        result = 31 * result + (typeArgs != null ? typeArgs.hashCode() : 0);
        return result;
    }
}
