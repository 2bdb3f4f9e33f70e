/*
 * Represents a ROW FORMAT clause in one of two shapes: a SERDE name with optional properties, or a
 * DELIMITED list of terminator, escape and null literals. All three constructors end in the
 * nine-argument one, which stores each part through its setter. Every field is therefore written
 * by setChild at slots 0 to 7 via replaceChild. toString(StringBuilder) rebuilds the clause text
 * and picks the SERDE shape whenever serDeName is set. equals and hashCode cover all eight fields.
 */
package com.aliyun.odps.compiler;

public class TableRowFormat extends SyntaxTreeNode {
    private StringLiteral fieldTerminator;
    private StringLiteral fieldEsc;
    private StringLiteral collectionItemTerminator;
    private StringLiteral mapKeyTerminator;
    private StringLiteral lineTerminator;
    private StringLiteral nullDef;

    /**
     * When non-null, this selects the SERDE shape in toString, and the six delimiter fields are
     * then not printed.
     */
    private StringLiteral serDeName;
    private SyntaxTreeNodeList<KeyValueProperty> serDeProperties;

    TableRowFormat(ParseTreeInfo pt, StringLiteral serDeName,
                   SyntaxTreeNodeList<KeyValueProperty> serDeProperties) {
        this(pt, null, null, null, null, null, null, serDeName, serDeProperties);
        // Checks that the SERDE form got a name, only when assertions are enabled. A null name
        // here would make toString print the DELIMITED shape instead.
        assert serDeName != null;
    }

    TableRowFormat(ParseTreeInfo pt, StringLiteral fieldTerminator, StringLiteral fieldEsc,
                   StringLiteral collectionItemTerminator, StringLiteral mapKeyTerminator,
                   StringLiteral lineTerminator, StringLiteral nullDef) {
        // Builds the DELIMITED shape; serde name and properties stay null.
        this(pt, fieldTerminator, fieldEsc, collectionItemTerminator, mapKeyTerminator, lineTerminator, nullDef, null,
            null);
    }

    TableRowFormat(ParseTreeInfo pt, StringLiteral fieldTerminator, StringLiteral fieldEsc,
                   StringLiteral collectionItemTerminator, StringLiteral mapKeyTerminator,
                   StringLiteral lineTerminator, StringLiteral nullDef,
                   StringLiteral serDeName, SyntaxTreeNodeList<KeyValueProperty> serDeProperties) {
        super(pt);
        // Setters go through setChild rather than plain assignment, so each value passes through
        // replaceChild at its slot.
        setFieldTerminator(fieldTerminator);
        setFieldEsc(fieldEsc);
        setCollectionItemTerminator(collectionItemTerminator);
        setMapKeyTerminator(mapKeyTerminator);
        setLineTerminator(lineTerminator);
        setNullDef(nullDef);

        setSerDeName(serDeName);
        setSerDeProperties(serDeProperties);
    }

    public StringLiteral getFieldTerminator() {
        return fieldTerminator;
    }

    public void setFieldTerminator(StringLiteral fieldTerminator) {
        setChild(0, fieldTerminator);
    }

    public StringLiteral getFieldEsc() {
        return fieldEsc;
    }

    public void setFieldEsc(StringLiteral fieldEsc) {
        setChild(1, fieldEsc);
    }

    public StringLiteral getCollectionItemTerminator() {
        return collectionItemTerminator;
    }

    public void setCollectionItemTerminator(StringLiteral collectionItemTerminator) {
        setChild(2, collectionItemTerminator);
    }

    public StringLiteral getMapKeyTerminator() {
        return mapKeyTerminator;
    }

    public void setMapKeyTerminator(StringLiteral mapKeyTerminator) {
        setChild(3, mapKeyTerminator);
    }

    public StringLiteral getLineTerminator() {
        return lineTerminator;
    }

    public void setLineTerminator(StringLiteral lineTerminator) {
        setChild(4, lineTerminator);
    }

    public StringLiteral getNullDef() {
        return nullDef;
    }

    public void setNullDef(StringLiteral nullDef) {
        setChild(5, nullDef);
    }

    public StringLiteral getSerDeName() {
        return serDeName;
    }

    public void setSerDeName(StringLiteral serDeName) {
        setChild(6, serDeName);
    }

    public SyntaxTreeNodeList<KeyValueProperty> getSerDeProperties() {
        return serDeProperties;
    }

    public void setSerDeProperties(SyntaxTreeNodeList<KeyValueProperty> serDeProperties) {
        setChild(7, serDeProperties);
    }

    @Override
    void setChild(int id, SyntaxTreeNode child) {
        // Slot numbers must match those the setters pass, from 0 for the field terminator to 7 for
        // the serde properties. Ids outside 0 to 7 go to super.setChild.
        switch (id) {
            case 0:
                fieldTerminator = replaceChild(id, fieldTerminator, child);
                break;
            case 1:
                fieldEsc = replaceChild(id, fieldEsc, child);
                break;
            case 2:
                collectionItemTerminator = replaceChild(id, collectionItemTerminator, child);
                break;
            case 3:
                mapKeyTerminator = replaceChild(id, mapKeyTerminator, child);
                break;
            case 4:
                lineTerminator = replaceChild(id, lineTerminator, child);
                break;
            case 5:
                nullDef = replaceChild(id, nullDef, child);
                break;
            case 6:
                serDeName = replaceChild(id, serDeName, child);
                break;
            case 7:
                serDeProperties = replaceChild(id, serDeProperties, child);
                break;
            default:
                super.setChild(id, child);
        }
    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    /**
     * Appends to the caller's buffer and returns it, so calls can be chained and nested inside
     * other nodes' rendering.
     */
    public StringBuilder toString(StringBuilder buf) {
        buf.append("ROW FORMAT ");
        if (serDeName != null) {
            buf.append("SERDE ").append(serDeName);
            // Without properties only "ROW FORMAT SERDE <name>" is printed. With them, the list's
            // own toString fills "WITH SERDEPROPERTIES(...)".
            if (serDeProperties != null) {
                buf.append(" WITH SERDEPROPERTIES(");
                serDeProperties.toString(buf).append(')');
            }
        } else {
            // With no delimiter fields set the result is just "ROW FORMAT DELIMITED". Otherwise
            // clauses follow in a fixed order: fields, collection items, map keys, lines, null
            // definition. For example, a field terminator F and a line terminator L give "ROW
            // FORMAT DELIMITED FIELDS TERMINATED BY F LINES TERMINATED BY L".
            buf.append("DELIMITED");
            if (fieldTerminator != null) {
                buf.append(" FIELDS TERMINATED BY ");
                fieldTerminator.toString(buf);
                // The escape is printed only after a field terminator, so a fieldEsc set without
                // fieldTerminator is left out of the text.
                if (fieldEsc != null) {
                    buf.append(" ESCAPED BY ");
                    fieldEsc.toString(buf);
                }
            }
            if (collectionItemTerminator != null) {
                buf.append(" COLLECTION ITEMS TERMINATED BY ");
                collectionItemTerminator.toString(buf);
            }
            if (mapKeyTerminator != null) {
                buf.append(" MAP KEYS TERMINATED BY ");
                mapKeyTerminator.toString(buf);
            }
            if (lineTerminator != null) {
                buf.append(" LINES TERMINATED BY ");
                lineTerminator.toString(buf);
            }
            if (nullDef != null) {
                buf.append(" NULL DEFINED AS ");
                nullDef.toString(buf);
            }
        }
        return buf;
    }

    @Override
    public String toString() {
        // Renders into a fresh buffer using the same logic as the buffer form.
        return toString(new StringBuilder()).toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TableRowFormat that = (TableRowFormat) o;

        // Two formats are equal only when every part matches. This includes delimiter fields that
        // toString does not print when the SERDE shape is used.
        if (fieldTerminator != null ? !fieldTerminator.equals(that.fieldTerminator) : that.fieldTerminator != null) {
            return false;
        }
        if (fieldEsc != null ? !fieldEsc.equals(that.fieldEsc) : that.fieldEsc != null) {
            return false;
        }
        if (collectionItemTerminator != null ? !collectionItemTerminator.equals(that.collectionItemTerminator) :
            that.collectionItemTerminator != null) {
            return false;
        }
        if (mapKeyTerminator != null ? !mapKeyTerminator.equals(that.mapKeyTerminator) :
            that.mapKeyTerminator != null) {
            return false;
        }
        if (lineTerminator != null ? !lineTerminator.equals(that.lineTerminator) : that.lineTerminator != null) {
            return false;
        }
        if (nullDef != null ? !nullDef.equals(that.nullDef) : that.nullDef != null) {
            return false;
        }
        if (serDeName != null ? !serDeName.equals(that.serDeName) : that.serDeName != null) {
            return false;
        }
        return serDeProperties != null ? serDeProperties.equals(that.serDeProperties) : that.serDeProperties == null;
    }

    @Override
    public int hashCode() {
        // Combines the same eight fields as equals, in the same order, with null counting as 0.
        int result = fieldTerminator != null ? fieldTerminator.hashCode() : 0;
        result = 31 * result + (fieldEsc != null ? fieldEsc.hashCode() : 0);
        result = 31 * result + (collectionItemTerminator != null ? collectionItemTerminator.hashCode() : 0);
        result = 31 * result + (mapKeyTerminator != null ? mapKeyTerminator.hashCode() : 0);
        result = 31 * result + (lineTerminator != null ? lineTerminator.hashCode() : 0);
        result = 31 * result + (nullDef != null ? nullDef.hashCode() : 0);
        result = 31 * result + (serDeName != null ? serDeName.hashCode() : 0);
        result = 31 * result + (serDeProperties != null ? serDeProperties.hashCode() : 0);
        return result;
    }
}
