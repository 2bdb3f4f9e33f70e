/*
 * Represents a USING clause that calls a user-defined join in the syntax tree. It holds the join's
 * name, arguments, output aliases, properties and sort columns, plus separate left and right sort
 * lists and parameter lists. These ten nodes are tree children at setChild indices 0 to 9, so each
 * setter goes through replaceChild, and accept hands the node to a TreeVisitor. A set of unquoted
 * property keys is built at construction and extended by appendProperty, so appended properties
 * never repeat a key. toString rebuilds the clause text, while equals and hashCode compare only
 * part of the fields.
 */
package com.aliyun.odps.compiler;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Objects;

public class UserDefinedJoin extends SyntaxTreeNode {

    private QualifiedName name;
    private Identifier tableAlias;
    private SyntaxTreeNodeList<Expression> params;
    private SyntaxTreeNodeList<Identifier> aliases;
    private SyntaxTreeNodeList<KeyValueProperty> properties;
    private SyntaxTreeNodeList<OrderByExpression> columnList;

    /**
     * The left and right lists use child indices 6 to 9 and are not rendered by toString.
     */
    private SyntaxTreeNodeList<OrderByExpression> leftSortByList;
    private SyntaxTreeNodeList<OrderByExpression> rightSortByList;
    private SyntaxTreeNodeList<Expression> leftParams;
    private SyntaxTreeNodeList<Expression> rightParams;

    /**
     * Holds unquoted property keys in insertion order, since the instance is a LinkedHashSet;
     * appendProperty checks it before adding a key.
     */
    private HashSet<String> keys;
    /**
     * A plain flag outside the child list; equals, hashCode and toString do not read it.
     */
    private boolean isSubset;

    UserDefinedJoin(
            QualifiedName name,
            Identifier tableAlias,
            SyntaxTreeNodeList<Expression> params,
            SyntaxTreeNodeList<Identifier> aliases,
            SyntaxTreeNodeList<KeyValueProperty> properties,
            SyntaxTreeNodeList<OrderByExpression> columnList,
            SyntaxTreeNodeList<OrderByExpression> leftSortByList,
            SyntaxTreeNodeList<OrderByExpression> rightSortByList,
            SyntaxTreeNodeList<Expression> leftParams,
            SyntaxTreeNodeList<Expression> rightParams) {
        // The node takes the parse position of name, so name must be non-null; toString, equals
        // and hashCode also dereference it without a check.
        super(name.pt);
        setName(name);
        setTableAlias(tableAlias);
        setParams(params);
        setAliases(aliases);
        setProperties(properties);
        setColumnList(columnList);
        setLeftSortByList(leftSortByList);
        setRightSortByList(rightSortByList);
        setLeftParams(leftParams);
        setRightParams(rightParams);

        // Keys are collected only after the setters run, because the null check reads the field
        // that setProperties has just assigned.
        keys = new LinkedHashSet<String>();
        if (this.properties != null) {
            // Each key literal is stored without quotes, so a key printed as 'mode' becomes mode,
            // the same raw form appendProperty compares against.
            for (KeyValueProperty property : properties) {
                // Both key and value are string literals, we should remove the single quotation mark
                keys.add(property.getKey().toString().replaceAll("'", ""));
            }
        }
    }

    /**
     * Adds key and value as two string literals unless the key is already in keys, so a property
     * from the query or an earlier append wins and a repeated key is a no-op. If the clause had no
     * properties, the list is created on first use.
     */
    public void appendProperty(String key, String value) {
        if (properties == null) {
            properties = new SyntaxTreeNodeList<KeyValueProperty>();
        }
        if (!keys.contains(key)) {
            // The new property takes this node's parse position.
            properties.add(new KeyValueProperty(parseTreeInfo(), new StringLiteral(key), new StringLiteral(value)));
            keys.add(key);
        }
    }

    /**
     * Replaces both sort lists at once by direct field assignment, unlike setLeftSortByList and
     * setRightSortByList, which go through setChild.
     */
    public void appendSortByList(SyntaxTreeNodeList<OrderByExpression> leftSortByList,
        SyntaxTreeNodeList<OrderByExpression> rightSortByList) {
        this.leftSortByList = leftSortByList;
        this.rightSortByList = rightSortByList;
    }

    /**
     * Replaces both parameter lists by direct field assignment, unlike setLeftParams and
     * setRightParams, which go through setChild.
     */
    public void appendParams(SyntaxTreeNodeList<Expression> leftParams,
        SyntaxTreeNodeList<Expression> rightParams) {
        this.leftParams = leftParams;
        this.rightParams = rightParams;
    }

    public QualifiedName getName() {
        return name;
    }

    public void setName(QualifiedName name) {
        setChild(0, name);
    }

    public Identifier getTableAlias() {
        return tableAlias;
    }

    public void setTableAlias(Identifier tableAlias) {
        setChild(1, tableAlias);
    }

    public SyntaxTreeNodeList<Expression> getParams() {
        return params;
    }

    public void setParams(SyntaxTreeNodeList<Expression> params) {
        setChild(2, params);
    }

    public SyntaxTreeNodeList<Identifier> getAliases() {
        return aliases;
    }

    public void setAliases(SyntaxTreeNodeList<Identifier> aliases) {
        setChild(3, aliases);
    }

    public SyntaxTreeNodeList<KeyValueProperty> getProperties() {
        return properties;
    }

    public void setProperties(SyntaxTreeNodeList<KeyValueProperty> properties) {
        setChild(4, properties);
    }

    public SyntaxTreeNodeList<OrderByExpression> getColumnList() {
        return columnList;
    }

    public void setColumnList(SyntaxTreeNodeList<OrderByExpression> columnList) {
        setChild(5, columnList);
    }

    public SyntaxTreeNodeList<OrderByExpression> getLeftSortByList() {
        return leftSortByList;
    }

    public void setLeftSortByList(SyntaxTreeNodeList<OrderByExpression> leftSortByList) {
        setChild(6, leftSortByList);
    }

    public SyntaxTreeNodeList<OrderByExpression> getRightSortByList() {
        return rightSortByList;
    }

    public void setRightSortByList(SyntaxTreeNodeList<OrderByExpression> rightSortByList) {
        setChild(7, rightSortByList);
    }

    public SyntaxTreeNodeList<Expression> getLeftParams() {
        return leftParams;
    }

    public void setLeftParams(SyntaxTreeNodeList<Expression> leftParams) {
        setChild(8, leftParams);
    }

    public SyntaxTreeNodeList<Expression> getRightParams() {
        return rightParams;
    }

    public void setRightParams(SyntaxTreeNodeList<Expression> rightParams) {
        setChild(9, rightParams);
    }

    /**
     * Returns the live set, so changes made by a caller affect the duplicate check in
     * appendProperty.
     */
    public HashSet<String> getKeys() {
        return keys;
    }

    /**
     * Replacing the set changes which keys appendProperty treats as present; the properties list
     * itself is left as it is.
     */
    public void setKeys(HashSet<String> keys) {
        this.keys = keys;
    }

    public boolean isSubset() {
        return isSubset;
    }

    public void setIsSubset(boolean isSubset) {
        this.isSubset = isSubset;
    }

    @Override
    void setChild(int id, SyntaxTreeNode child) {
        switch (id) {
            case 0: name = replaceChild(id, name, child); break;
            case 1: tableAlias = replaceChild(id, tableAlias, child); break;
            case 2: params = replaceChild(id, params, child); break;
            case 3: aliases = replaceChild(id, aliases, child); break;
            case 4: properties = replaceChild(id, properties, child); break;
            case 5: columnList = replaceChild(id, columnList, child); break;
            case 6: leftSortByList = replaceChild(id, leftSortByList, child); break;
            case 7: rightSortByList = replaceChild(id, rightSortByList, child); break;
            case 8: leftParams = replaceChild(id, leftParams, child); break;
            case 9: rightParams = replaceChild(id, rightParams, child); break;
            default: super.setChild(id, child);
        }
    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    /**
     * Renders text such as USING p:f (a, b) t AS (x,y) WITH UDFPROPERTIES(...) SORT BY c, skipping
     * each null part. The project prefix appears only when one is set.
     */
    public StringBuilder toString(StringBuilder buf) {
        buf.append("USING ");
        if (name.getProjectName() != null)
            buf.append(name.getProjectName()).append(':');
        buf.append(name.getName());
        if (params != null) {
            buf.append(" (");
            appendList(buf, params, ", ");
            buf.append(")");
        }
        if (tableAlias != null) {
            buf.append(' ').append(tableAlias);
        }
        if (aliases != null) {
            // Aliases are joined with a bare comma, whereas params and columnList are joined with
            // a comma and a space.
            buf.append(" AS (");
            boolean first = true;
            for(int i = 0; i < aliases.size(); ++i) {
                if (first) {
                    first = false;
                } else {
                    buf.append(',');
                }
                buf.append(aliases.get(i));
            }
            buf.append(')');
        }
        if (properties != null) {
            buf.append(" WITH UDFPROPERTIES(");
            properties.toString(buf);
            buf.append(")");
        }
        if (columnList != null) {
            buf.append(" SORT BY ");
            appendList(buf, columnList, ", ");
        }

        return buf;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserDefinedJoin that = (UserDefinedJoin) o;

        return name.equals(that.name) &&
            Objects.equals(params, that.params) &&
            Objects.equals(columnList, that.columnList) &&
            Objects.equals(leftSortByList, that.leftSortByList) &&
            Objects.equals(rightSortByList, that.rightSortByList) &&
            Objects.equals(leftParams, that.leftParams) &&
            Objects.equals(rightParams, that.rightParams) &&
            (aliases != null ? aliases.equals(that.aliases) : that.aliases == null);
    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + (params != null ? params.hashCode() : 0);
        result = 31 * result + (columnList != null ? columnList.hashCode() : 0);
        result = 31 * result + (leftSortByList != null ? leftSortByList.hashCode() : 0);
        result = 31 * result + (rightSortByList != null ? rightSortByList.hashCode() : 0);
        result = 31 * result + (leftParams != null ? leftParams.hashCode() : 0);
        result = 31 * result + (rightParams != null ? rightParams.hashCode() : 0);
        return result;
    }

}
