/*
 * Statement node that puts or gets a policy, optionally naming a file and a role, which may be a
 * tenant role. Its fields are plain values that the setters assign directly, with no child slots,
 * and toString rebuilds the statement text.
 */
package com.aliyun.odps.compiler;

public class PolicyManagementStatement extends Statement {

    private Type type;
    private StringLiteral filePath;
    private Identifier role;
    private boolean isTenant;

    public enum Type {
        PUT,
        GET
    }

    public PolicyManagementStatement(ParseTreeInfo pt, Type type, StringLiteral file, Identifier role, boolean isTenant) {
        super(pt);
        this.type = type;
        this.filePath = file;
        this.role = role;
        this.isTenant = isTenant;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public StringLiteral getFilePath() {
        return filePath;
    }

    public void setFilePath(StringLiteral filePath) {
        this.filePath = filePath;
    }

    public Identifier getRole() {
        return role;
    }

    public void setRole(Identifier role) {
        this.role = role;
    }

    public boolean isTenant() {
        return isTenant;
    }

    public void setTenant(boolean tenant) {
        isTenant = tenant;
    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    /**
     * Optional parts are left out when null. Type GET, no file, a role printing as r and isTenant
     * true give GET POLICY ON TENANT ROLE r; and isTenant matters only when a role is present.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(type).append(" POLICY");
        if (filePath != null) {
            sb.append(" ").append(filePath);
        }
        if (role != null) {
            sb.append(isTenant ? " ON TENANT ROLE " : " ON ROLE ").append(role);
        }

        sb.append(";");

        return sb.toString();
    }
}
