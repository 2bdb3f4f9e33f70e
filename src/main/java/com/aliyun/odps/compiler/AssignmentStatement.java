/*
 * Represents a variable assignment statement: a variable, an optional type declaration, and an
 * optional right-hand expression. The statement can be marked CACHE with a list of key/value cache
 * properties. All four parts are tree children stored through setChild at ids 0 to 3. toString
 * rebuilds the source form from them.
 */
package com.aliyun.odps.compiler;

import java.util.Arrays;
import java.util.HashSet;

public final class AssignmentStatement extends Statement {
    private Variable lhs;
    private TypeDeclaration decl;
    private Expression rhs;
    private boolean cache;
    private SyntaxTreeNodeList<KeyValueProperty> cacheProperties;

    /**
     * Fixed set of three setting keys. HashSet lookups against it are case-sensitive.
     */
    static final HashSet<String> CACHE_SETTING_KEYS = new HashSet<>(Arrays.asList(
            "odps.sql.mapper.split.size", "odps.sql.reducer.instances", "odps.sql.joiner.instances"));

    /**
     * Leaves every child null and cache false; the parts are filled in later through the setters.
     */
    AssignmentStatement(ParseTreeInfo pt) {
        super(pt);
    }

    AssignmentStatement(Variable lhs, TypeDeclaration decl, Expression rhs) {
        this(lhs, decl, rhs, false);
    }

    AssignmentStatement(Variable lhs, TypeDeclaration decl, Expression rhs, boolean cache) {
        this(lhs, decl, rhs, cache, null);
    }

    AssignmentStatement(Variable lhs, TypeDeclaration decl, Expression rhs,
                        boolean cache, SyntaxTreeNodeList<KeyValueProperty> cacheProperties) {
        // The position is taken from lhs, so lhs must not be null.
        super(lhs.pt);
        setLHS(lhs);
        setTypeDeclaration(decl);
        setRHS(rhs);
        this.cache = cache;
        // Also routed through setChild, so a null list simply occupies child 3.
        setCacheProperties(cacheProperties);
    }

    public Variable getLHS() {
        return lhs;
    }

    public void setLHS(Variable lhs) {
        setChild(0, lhs);
    }

    public TypeDeclaration getTypeDeclaration() {
        return decl;
    }

    public void setTypeDeclaration(TypeDeclaration decl) {
        setChild(1, decl);
    }

    public Expression getRHS() {
        return rhs;
    }

    public void setRHS(Expression rhs) {
        setChild(2, rhs);
    }

    public boolean isCache() {
        return cache;
    }

    public void setCache(boolean cache) {
        this.cache = cache;
    }

    public SyntaxTreeNodeList<KeyValueProperty> getCacheProperties() {
        return cacheProperties;
    }

    public void setCacheProperties(SyntaxTreeNodeList<KeyValueProperty> cacheProperties) {
        setChild(3, cacheProperties);
    }

    @Override
    void setChild(int id, SyntaxTreeNode child) {
        // Ids map as follows: 0 is lhs, 1 is the type declaration, 2 is rhs, 3 is the cache
        // properties. Each is replaced via replaceChild.
        switch (id) {
            case 0:
                lhs = replaceChild(id, lhs, child);
                break;
            case 1:
                decl = replaceChild(id, decl, child);
                break;
            case 2:
                rhs = replaceChild(id, rhs, child);
                break;
            case 3:
                cacheProperties = replaceChild(id, cacheProperties, child);
                break;
            default:
                super.setChild(id, child);
                break;
        }
    }

    @Override
    public Category getCategory() {
        return Category.DML;
    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    @Override
    public String toString() {
        // Example of the output with everything set: "v T := CACHE WITH CACHEPROPERTIES (k=v) ON
        // expr;". Without rhs, only "v T;" is printed.
        StringBuilder buf = new StringBuilder(lhs.toString());
        if (decl != null)
            buf.append(' ').append(decl.toString());
        if (rhs != null) {
            buf.append(" := ").append(cache ? "CACHE " : "");
            if (cacheProperties != null) {
                buf.append("WITH CACHEPROPERTIES (");
                appendList(buf, cacheProperties, ", ");
                buf.append(") ");
            }
            buf.append(cache ? "ON " : "").append(rhs.toString());
        }
        return buf.append(';').toString();
    }
}
