/*
 * Models constructor and array creation calls as a method call named "new" on a user type.
 * arraySizeInParams decides whether the arguments are constructor arguments, array lengths or
 * array elements, and toString prints the matching form.
 */
package com.aliyun.odps.compiler;

public class NewExpression extends UdtMethodCall {
    
    private final static String MOCK_NEW_METHOD_NAME = "new";
    
    /**
     * Null means a plain constructor call. A positive n means the first n arguments are dimension
     * lengths. Zero means every argument is an element of a brace initializer.
     */
    private final Integer arraySizeInParams;

    public NewExpression(ParseTreeInfo pt, UdtTypeNameRef className, SyntaxTreeNodeList<Expression> args) {
        this(pt, className, args, null);
    }

    public NewExpression(ParseTreeInfo pt, UdtTypeNameRef className, SyntaxTreeNodeList<Expression> args,
            Integer arraySizeInParams) {
        super(null, className, new QualifiedName(pt, new Identifier(pt, MOCK_NEW_METHOD_NAME)), args, null);
        this.arraySizeInParams = arraySizeInParams;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("new ");
        if (arraySizeInParams == null) {
            sb.append(getClassDecl()).append("(");
            if (getArguments() != null) {
                appendList(sb, getArguments(), ", ");
            }
            sb.append(")");
        } else if (arraySizeInParams > 0) {
            getClassDecl().appendWithLength(sb, getArguments().subList(0, arraySizeInParams));
        } else {
            sb.append(getClassDecl()).append(" {");
            // Example: with arraySizeInParams 0 and arguments 1 and 2, this prints "new <type> {
            // 1, 2 }".
            for (int i = arraySizeInParams; i < getArguments().size(); i++) {
                if (i > arraySizeInParams) {
                    sb.append(", ");
                }
                sb.append(getArguments().get(i));
            }
            sb.append(" }");
        }
        return sb.toString();
    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    Integer getArraySizeInParams() {
        return arraySizeInParams;
    }
}
