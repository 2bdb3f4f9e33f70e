/*
 * Models an optional named constraint clause as a node with a single Identifier child in slot 0,
 * which may be null. toString gives an empty string when there is no name and "CONSTRAINT <name> "
 * otherwise, and equality and hashing use only the name.
 */
package com.aliyun.odps.compiler;

import java.util.Objects;

public class ConstraintSpec extends SyntaxTreeNode {
    
    /**
     * One child slot, matching the single case handled in setChild.
     */
    static final int CHILD_COUNT = 1;
    private Identifier name;

    ConstraintSpec(ParseTreeInfo pt) {
        this(pt, null);
    }

    ConstraintSpec(ParseTreeInfo pt, Identifier name) {
        super(pt);
        setName(name);
    }

    public Identifier getName() {
        return name;
    }

    public void setName(Identifier name) {
        this.setChild(0, name);
    }

    @Override
    void setChild(int id, SyntaxTreeNode child) {
        switch (id) {
            case 0:
                this.name = replaceChild(id, this.name, (Identifier)child);
                break;
            default:
                super.setChild(id, child);
                break;
        }
    }

    @Override
    public String toString() {
        // A missing name renders as nothing; otherwise the trailing space is kept, so the name pk
        // gives "CONSTRAINT pk ".
        if (null == this.name) {
            return "";
        }
        return "CONSTRAINT " + this.name + " ";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ConstraintSpec that = (ConstraintSpec) o;
        // Objects.equals treats two null names as equal, so two unnamed constraints compare equal.
        return Objects.equals(this.name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.name);
    }
}
