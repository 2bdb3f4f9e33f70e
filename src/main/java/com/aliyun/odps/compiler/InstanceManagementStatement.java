/*
 * Holds an instance id with a STATUS or KILL action; toString prints the enum constant name and
 * then the id, so KILL with id x gives "KILL x;".
 */
package com.aliyun.odps.compiler;

public class InstanceManagementStatement extends Statement {
    public enum Type {
        STATUS,  // show instance status
        KILL;    // kill instance
    }

    Type type;
    Identifier instanceId;

    InstanceManagementStatement(ParseTreeInfo pt, Type type, Identifier instanceId) {
        super(pt);
        this.type = type;
        this.instanceId = instanceId;
    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    @Override
    public String toString() {
        return String.format("%s %s;", type, instanceId);
    }
}
