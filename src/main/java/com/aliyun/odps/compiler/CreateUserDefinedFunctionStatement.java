/*
 * Syntax tree node for a CREATE [TEMPORARY] FUNCTION statement. It holds the function name, class
 * path, optional resource list and optional code blocks in child slots 0 to 3. The constructor
 * fills those fields only through setChild, so each one passes through replaceChild, while
 * temporary is a plain flag. toString rebuilds the statement text from these children.
 */
package com.aliyun.odps.compiler;

/**
 * CREATE [TEMPORARY] FUNCTION <function_name> AS <class_path> USING <resources> <code_blocks>;
 */
public class CreateUserDefinedFunctionStatement extends CreateFunctionStatement {
    private Identifier name;
    private StringLiteral classPath;
    private SyntaxTreeNodeList<StringLiteral> resources;
    private SyntaxTreeNodeList<CodeBlock> codeBlocks;
    private boolean temporary;

    CreateUserDefinedFunctionStatement(ParseTreeInfo pt, Identifier name, StringLiteral classPath,
                                       SyntaxTreeNodeList<StringLiteral> resources,
                                       SyntaxTreeNodeList<CodeBlock> codeBlocks, boolean temporary) {
        super(pt);
        // Fields are assigned only with the result of replaceChild inside setChild; a direct
        // assignment would skip that step.
        setChild(0, name);
        setChild(1, classPath);
        setChild(2, resources);
        setChild(3, codeBlocks);
        this.temporary = temporary;
    }

    public Identifier getFunctionName() {
        return name;
    }

    public StringLiteral getClassPath() {
        return classPath;
    }

    public SyntaxTreeNodeList<StringLiteral> getResources() {
        return resources;
    }

    public SyntaxTreeNodeList<CodeBlock> getCodeBlocks() {
        return codeBlocks;
    }

    public boolean isTemporary() {
        return temporary;
    }

    @Override
    public Category getCategory() {
        return Category.DDL;
    }

    @Override
    void setChild(int id, SyntaxTreeNode child) {
        switch (id) {
            case 0:
                name = replaceChild(id, name, child);
                break;
            case 1:
                classPath = replaceChild(id, classPath, child);
                break;
            case 2:
                resources = replaceChild(id, resources, child);
                break;
            case 3:
                codeBlocks = replaceChild(id, codeBlocks, child);
                break;
            default:
                // Ids above 3 are handed to the parent class.
                super.setChild(id, child);
        }
    }

    @Override
    public <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    public StringBuilder toString(StringBuilder buf) {
        buf.append("CREATE ");
        if (temporary) {
            buf.append("TEMPORARY ");
        }

        buf.append("FUNCTION ");
        name.toString(buf);
        buf.append(" AS ");
        classPath.toString(buf);
        // USING appears when either list is present; e.g. resources r1 and r2 with no code blocks
        // print as USING r1, r2; and when code blocks exist they start on a new line, separated by
        // a comma and a newline.
        if (resources != null || codeBlocks != null) {
            buf.append(" USING ");
        }
        if (resources != null) {
            appendList(buf, resources, ", ");
        }
        if (codeBlocks != null) {
            buf.append("\n");
            appendList(buf, codeBlocks, ",\n");
        }
        // The text always ends in a semicolon, even with no USING part.
        buf.append(";");
        return buf;
    }
}
