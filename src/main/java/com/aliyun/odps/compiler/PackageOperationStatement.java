/*
 * One AST node type covers all twelve package operations, from create, install and allow through
 * listing and describing items. Each static factory sets the Type and fills only the fields that
 * operation uses, and the rest stay null. toString uses the Type to render the statement back to
 * SQL-like text, and clone copies every field through the supplied Clone.
 */
package com.aliyun.odps.compiler;

public class PackageOperationStatement extends AuthorizationStatement {
    /**
     * The Type selects which fields are meaningful and which rendering branch toString takes.
     */
    enum Type {
        CREATE, DELETE, ALLOW, DISALLOW, ADD, REMOVE, INSTALL, UNINSTALL, DESC, DESC_ITEMS, LIST, LIST_ITEMS
    }

    private Type type;
    private QualifiedName packageName;
    private SyntaxTreeNodeList<KeyValueProperty> properties;
    /**
     * Set by allow and disallow as the project being allowed or refused.
     */
    private Identifier allowedProject;
    /**
     * allowedPrivileges, label and expire are set only by allow, and each is printed only when
     * non-null.
     */
    private SyntaxTreeNodeList<Privilege> allowedPrivileges;
    private BigintLiteral label;
    private BigintLiteral expire;
    /**
     * grantedPrivileges is set by addItem, and privilegeObject by addItem and removeItem.
     */
    private SyntaxTreeNodeList<Privilege> grantedPrivileges;
    private PrivilegeObject privilegeObject;
    /**
     * packagedObject and packageProject serve the forms that address package items without a
     * package name: descItems, list, and the project/object overload of listItems.
     */
    private PrivilegeObject packagedObject;
    private Identifier packageProject;

    /**
     * The constructor is private, so instances come only from the factories, which keeps each Type
     * paired with its fields.
     */
    private PackageOperationStatement(ParseTreeInfo pt, Type type, QualifiedName packageName,
                                      SyntaxTreeNodeList<KeyValueProperty> props) {
        super(pt);
        this.type = type;
        this.packageName = packageName;
        this.properties = props;
    }

    public static PackageOperationStatement create(ParseTreeInfo pt, QualifiedName packageName) {
        return new PackageOperationStatement(pt, Type.CREATE, packageName, null);
    }

    public static PackageOperationStatement delete(ParseTreeInfo pt, QualifiedName packageName) {
        return new PackageOperationStatement(pt, Type.DELETE, packageName, null);
    }

    public static PackageOperationStatement allow(ParseTreeInfo pt, QualifiedName packageName, Identifier projectName,
                                                  SyntaxTreeNodeList<Privilege> privileges, BigintLiteral label,
                                                  BigintLiteral expire) {
        PackageOperationStatement stmt = new PackageOperationStatement(pt, Type.ALLOW, packageName, null);
        stmt.allowedProject = projectName;
        stmt.allowedPrivileges = privileges;
        stmt.label = label;
        stmt.expire = expire;
        return stmt;
    }

    public static PackageOperationStatement disallow(ParseTreeInfo pt, QualifiedName packageName,
                                                     Identifier projectName) {
        PackageOperationStatement stmt = new PackageOperationStatement(pt, Type.DISALLOW, packageName, null);
        stmt.allowedProject = projectName;
        return stmt;
    }

    public static PackageOperationStatement addItem(ParseTreeInfo pt, QualifiedName packageName,
                                                    SyntaxTreeNodeList<Privilege> privilege, PrivilegeObject object,
                                                    SyntaxTreeNodeList<KeyValueProperty> props) {
        PackageOperationStatement stmt = new PackageOperationStatement(pt, Type.ADD, packageName, props);
        stmt.grantedPrivileges = privilege;
        stmt.privilegeObject = object;
        return stmt;
    }

    public static PackageOperationStatement removeItem(ParseTreeInfo pt, QualifiedName packageName,
                                                       PrivilegeObject object) {
        PackageOperationStatement stmt = new PackageOperationStatement(pt, Type.REMOVE, packageName, null);
        stmt.privilegeObject = object;
        return stmt;
    }

    public static PackageOperationStatement install(ParseTreeInfo pt, QualifiedName packageName,
                                                    SyntaxTreeNodeList<KeyValueProperty> props) {
        return new PackageOperationStatement(pt, Type.INSTALL, packageName, props);
    }

    public static PackageOperationStatement uninstall(ParseTreeInfo pt, QualifiedName packageName,
                                                      SyntaxTreeNodeList<KeyValueProperty> props) {
        return new PackageOperationStatement(pt, Type.UNINSTALL, packageName, props);
    }

    /**
     * DESC carries only the package name and properties, and is printed by the default branch of
     * toString.
     */
    public static SyntaxTreeNode desc(ParseTreeInfo pt, QualifiedName packageName,
                                      SyntaxTreeNodeList<KeyValueProperty> props) {
        return new PackageOperationStatement(pt, Type.DESC, packageName, props);
    }

    public static SyntaxTreeNode descItems(ParseTreeInfo pt, Identifier projectName, PrivilegeObject object) {
        // Item description addresses items by project and object, so packageName stays null.
        PackageOperationStatement stmt = new PackageOperationStatement(pt, Type.DESC_ITEMS, null, null);
        stmt.packageProject = projectName;
        stmt.packagedObject = object;
        return stmt;
    }

    public static SyntaxTreeNode list(ParseTreeInfo pt, PrivilegeObject packageItem,
                                      SyntaxTreeNodeList<KeyValueProperty> props) {
        PackageOperationStatement stmt = new PackageOperationStatement(pt, Type.LIST, null, props);
        stmt.packagedObject = packageItem;
        return stmt;
    }

    public static SyntaxTreeNode listItems(ParseTreeInfo pt, QualifiedName packageName,
                                           SyntaxTreeNodeList<KeyValueProperty> props) {
        // Lists the items of one named package; toString prints this form as "SHOW PACKAGE
        // <name>".
        return new PackageOperationStatement(pt, Type.LIST_ITEMS, packageName, props);
    }

    public static SyntaxTreeNode listItems(ParseTreeInfo pt, Identifier projectName, PrivilegeObject object) {
        // This overload leaves packageName null, which makes toString print the ITEMS form with
        // optional FROM and ON TYPE parts.
        PackageOperationStatement stmt = new PackageOperationStatement(pt, Type.LIST_ITEMS, null, null);
        stmt.packageProject = projectName;
        stmt.packagedObject = object;
        return stmt;
    }

    public PackageOperationStatement clone(Clone clone) {
        // pt is shared with the original, while every child node goes through the Clone.
        PackageOperationStatement stmt = new PackageOperationStatement(pt, type, clone.clone(packageName),
                clone.clone(properties));
        stmt.allowedProject = clone.clone(allowedProject);
        stmt.allowedPrivileges = clone.clone(allowedPrivileges);
        stmt.label = clone.clone(label);
        stmt.expire = clone.clone(expire);
        stmt.grantedPrivileges = clone.clone(grantedPrivileges);
        stmt.privilegeObject = clone.clone(privilegeObject);
        stmt.packagedObject = clone.clone(packagedObject);
        stmt.packageProject = clone.clone(packageProject);
        return stmt;
    }

    public Type getType() {
        return type;
    }

    public QualifiedName getPackageName() {
        return packageName;
    }

    public SyntaxTreeNodeList<KeyValueProperty> getProperties() {
        return properties;
    }

    public Identifier getAllowedProject() {
        return allowedProject;
    }

    public SyntaxTreeNodeList<Privilege> getAllowedPrivileges() {
        return allowedPrivileges;
    }

    public BigintLiteral getLabel() {
        return label;
    }

    public BigintLiteral getExpire() {
        return expire;
    }

    public SyntaxTreeNodeList<Privilege> getGrantedPrivileges() {
        return grantedPrivileges;
    }

    public PrivilegeObject getPrivilegeObject() {
        return privilegeObject;
    }

    public PrivilegeObject getPackagedObject() {
        return packagedObject;
    }

    public Identifier getPackageProject() {
        return packageProject;
    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        switch (type) {
            case ADD:
                // Example: "ADD <object> TO PACKAGE <name> WITH PRIVILEGES <p1>, <p2>"; the
                // privileges part appears only when grantedPrivileges is set.
                sb.append("ADD ").append(privilegeObject).append(" TO PACKAGE ").append(packageName);
                if (grantedPrivileges != null) {
                    sb.append(" WITH PRIVILEGES ");
                    appendList(sb, grantedPrivileges, ", ");
                }
                break;
            case REMOVE:
                sb.append("REMOVE ").append(privilegeObject).append(" FROM PACKAGE ").append(packageName);
                break;
            case ALLOW:
            case DISALLOW:
                // The enum name starts the text, so an allow renders as "ALLOW PROJECT <prj> TO
                // INSTALL PACKAGE <name>", followed by the optional WITH, USING LABEL and EXP
                // parts in that order.
                sb = new StringBuilder().append(type)
                      .append(" PROJECT ").append(allowedProject)
                      .append(" TO INSTALL PACKAGE ").append(packageName);
                if (allowedPrivileges != null) {
                    sb.append(" WITH ").append(list2Str(allowedPrivileges, ", "));
                }
                if (label != null) {
                    sb.append(" USING LABEL ").append(label);
                }
                if (expire != null) {
                    sb.append(" EXP ").append(expire);
                }
                break;
            case LIST:
                // LIST renders as SHOW PACKAGES, optionally followed by WITH and the object.
                sb = new StringBuilder("SHOW PACKAGES");
                if (packagedObject != null) {
                    sb.append(" WITH ").append(packagedObject);
                }
                break;
            case DESC_ITEMS:
                sb = new StringBuilder("DESCRIBE PACKAGE ITEMS ").append(packagedObject);
                if (packageProject != null) {
                    sb.append(" FROM ").append(packageProject);
                }
                break;
            case LIST_ITEMS:
                // With a package name this gives "SHOW PACKAGE <name>". Otherwise it appends
                // ITEMS, the optional FROM project and the optional object type.
                sb.append("SHOW PACKAGE ");
                if (packageName != null) {
                    sb.append(packageName);
                } else {
                    sb.append(" ITEMS");
                    if (packageProject != null) {
                        sb.append(" FROM ").append(packageProject);
                    }
                    if (packagedObject != null) {
                        // Only the object's type is printed here, not the object itself.
                        sb.append(" ON TYPE ").append(packagedObject.type);
                    }
                }
                break;
            default:
                // Covers CREATE, DELETE, INSTALL, UNINSTALL and DESC, for example "INSTALL PACKAGE
                // <name>".
                sb.append(type).append(" PACKAGE ").append(packageName);
                break;
        }
        // Properties are appended after whichever branch ran, as "PRIVILEGEPROPERTIES (<p1>,
        // <p2>)", and every form ends with a semicolon.
        if (properties != null) {
            sb.append(" PRIVILEGEPROPERTIES (");
            appendList(sb, properties, ", ").append(")");
        }
        return sb.append(";").toString();
    }
}
