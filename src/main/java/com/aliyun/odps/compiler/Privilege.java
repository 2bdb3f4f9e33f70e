/*
 * Syntax node naming one privilege by its PrivilegeType, which toString prints as the constant's
 * name. The nested enum lists every privilege together with the object types it may apply to,
 * given as ObjectType names. privilegeFor reverses that mapping, returning the privileges allowed
 * on a given object type.
 */
package com.aliyun.odps.compiler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Privilege extends SyntaxTreeNode {

  PrivilegeType type;

  Privilege(ParseTreeInfo pt, PrivilegeType type) {
    super(pt);
    this.type = type;
  }

  /**
   * Each constant's string arguments are turned into ObjectType values by valueOf while the enum
   * initializes, so a name missing from ObjectType throws IllegalArgumentException and the enum
   * fails to load.
   */
  public enum PrivilegeType {
    ALL("DATABASE", "PROJECT", "FUNCTION", "TABLE", "INSTANCE", "JOB",
        "RESOURCE", "VOLUME", "OFFLINEMODEL", "ONLINEMODEL", "XFLOW", "BACKUP",
        "PACKAGE", "TOPOLOGY", "MATRIX", "STREAMJOB", "CONFIGURATION", "USER",
        "GROUP", "ROLE", "PROPERTY"),
    READ("DATABASE", "PROJECT", "FUNCTION", "INSTANCE", "JOB", "RESOURCE",
         "VOLUME", "OFFLINEMODEL", "ONLINEMODEL", "XFLOW", "BACKUP", "PACKAGE", "TOPOLOGY", "MATRIX", "STREAMJOB"),
    WRITE("DATABASE", "PROJECT", "FUNCTION", "INSTANCE", "JOB",
          "RESOURCE", "VOLUME", "OFFLINEMODEL", "ONLINEMODEL", "XFLOW", "MATRIX", "STREAMJOB"),
    LIST("DATABASE", "PROJECT", "TENANT", "SCHEMA"),

    // create permission
    CRATEPROJECT("TENANT"), CREATESCHEMA("PROJECT"), CREATETABLE("PROJECT"), CREATEINSTANCE("PROJECT"),
    CREATEFUNCTION("PROJECT"), CREATERESOURCE("PROJECT"), CREATEJOB("PROJECT"), CREATEVOLUME("PROJECT"),
    CREATEOFFLINEMODEL("PROJECT"), CREATEONLINEMODEL("PROJECT"), CREATEEVENT("PROJECT"),
    CREATEBACKUP("PROJECT"), CREATESTREAM("PROJECT"), CREATETOPOLOGY("PROJECT"),CREATEMATRIX("PROJECT"),
    CREATEXFLOW("PROJECT"), CREATESTREAMJOB("PROJECT"),SHOWRECYCLEBIN("PROJECT"),PURGEALL("PROJECT"),

    // table permission
    // create table 在 PROJECT 操作中已有
    DESCRIBE("TABLE", "TENANT", "SCHEMA"), SELECT("TABLE"), ALTER("TABLE"),
    UPDATE("TABLE", "TENANT", "SCHEMA"), INDEX("TABLE"), ODPSLOCK("TABLE"),

    // drop permission
    DROP("TABLE", "PROJECT", "SCHEMA"),

    // mc table
    SHOWCHANGELOGS("TABLE"), UNDOREDO("TABLE"), PURGETABLE("TABLE"), SHOWHISTORY("TABLE"),

    // download
    DOWNLOAD("TABLE", "INSTANCE", "RESOURCE", "FUNCTION", "PACKAGE", "VOLUME", "ONLINEMODEL", "OFFLINEMODEL", "TOPOLOGY",
        "MATRIX", "XFLOW", "STREAMJOB"),

    // execute
    EXECUTE("FUNCTION", "JOB", "RESOURCE", "ONLINEMODEL", "XFLOW"),

    // delete operation
    DELETE("FUNCTION", "INSTANCE", "JOB", "RESOURCE", "VOLUME", "OFFLINEMODEL", "ONLINEMODEL", "XFLOW", "BACKUP", "TOPOLOGY",
        "MATRIX", "STREAMJOB"),


    // label
    SETLABEL("TABLE","USER", "GROUP", "ROLE"),

    // purge expired grants
    CLEAREXPIREDGRANTS("DATABASE", "PROJECT"),

    // security config
    GETSECURITYCONFIGURATION("CONFIGURATION"), SETSECURITYCONFIGURATION("CONFIGURATION"),

    // trusted project
    ADDTRUSTEDPROJECT("DATABASE", "PROJECT"),REMOVETRUSTEDPROJECT("DATABASE", "PROJECT"), LISTTRUSTEDPROJECTS("DATABASE", "PROJECT"),

    // side account
    ADDACCOUNTPROVIDER("DATABASE", "PROJECT"),REMOVEACCOUNTPROVIDER("DATABASE", "PROJECT"), LISTACCOUNTPROVIDERS("DATABASE", "PROJECT"),

    // auth user
    LISTUSERS("DATABASE", "PROJECT"),
    ADDUSER("DATABASE", "PROJECT"),REMOVEUSER("USER"),
    DESCRIBEUSER("USER"), ALTERUSER("USER"),
    LISTUSER_ROLES("USER"),

    // auth group
    LISTGROUPS("DATABASE", "PROJECT"),
    ADDGROUP("DATABASE", "PROJECT"), REMOVEGROUP("GROUP"),
    DESCRIBEGROUP("GROUP"),
    ALTERGROUP("GROUP"), LISTGROUPROLES("GROUP"),

    // auth role
    LISTROLES("DATABASE", "PROJECT"),
    CREATEROLE("DATABASE", "PROJECT"), DROPROLE("ROLE"),
    GRANTROLE("ROLE"), REVOKEROLE("ROLE"),
    DESCRIBEROLE("ROLE"), ALTERROLE("ROLE"), LISTROLEPRINCIPALS("ROLE"),

    // auth policy
    PUTPOLICY("CONFIGURATION", "ROLE"), GETPOLICY("CONFIGURATION", "ROLE"),
    ADDPOLICYSTATMENTS("ROLE"), REMOVEPOLICYSTATMENTS("ROLE"),

    // auth common
    GRANTPRIVS("DATABASE", "PROJECT", "FUNCTION", "TABLE", "INSTANCE", "JOB",
               "RESOURCE", "VOLUME", "OFFLINEMODEL", "ONLINEMODEL", "XFLOW", "BACKUP", "PACKAGE", "TOPOLOGY", "MATRIX", "STREAMJOB"),
    REVOKEPRIVS("DATABASE", "PROJECT", "FUNCTION", "TABLE", "INSTANCE", "JOB",
                "RESOURCE", "VOLUME", "OFFLINEMODEL", "ONLINEMODEL", "XFLOW", "BACKUP", "PACKAGE", "TOPOLOGY", "MATRIX", "STREAMJOB"),
    SHOWACLGRANTS("DATABASE", "PROJECT", "FUNCTION", "TABLE", "INSTANCE", "JOB",
                  "RESOURCE", "VOLUME", "OFFLINEMODEL", "ONLINEMODEL", "XFLOW", "BACKUP", "PACKAGE", "TOPOLOGY", "MATRIX",
                  "STREAMJOB", "USER", "GROUP", "ROLE"),

    // table label
    GRANTLABEL("TABLE"), REVOKELABEL("TABLE"), SHOWLABELGRANTS("TABLE","USER", "GROUP", "ROLE"),

    // package
    CREATEPACKAGE("DATABASE", "PROJECT"), DROPPACKAGE("PACKAGE"),
    INSTALLPACKAGE("PACKAGE"), UNINSTALLPACKAGE("PACKAGE"),
    ADDPACKAGERESOURCE("PACKAGE"), REMOVEPACKAGERESOURCE("PACKAGE"),
    DESCRIBEPACKAGE("PACKAGE"), ALLOWINSTALLPACKAGE("PACKAGE"),
    DISALLOWINSTALLPACKAGE("PACKAGE"), SHOWPACKAGES("DATABASE","PROJECT"),

    // misc
    PURGEPRIVS("DATABASE", "PROJECT"),


    CHECKPERMISSION("DATABASE", "PROJECT", "FUNCTION", "TABLE", "INSTANCE", "JOB",
                    "RESOURCE", "VOLUME", "OFFLINEMODEL", "ONLINEMODEL", "XFLOW", "BACKUP", "PACKAGE", "TOPOLOGY", "MATRIX",
                    "STREAMJOB"),

    /**
     * SETDATALABEL uses the boolean constructor: it is enabled but has an empty object-type set,
     * so privilegeFor never returns it.
     */
    GETPROPERTY("PROPERTY"), SETPROPERTY("PROPERTY"),SETDATALABEL(true),

    // unnamed operations
    CREATE, SHOW_DATABASE, INSERT
    ;


    /**
     * Stays false for constants declared without arguments, such as CREATE, SHOW_DATABASE and
     * INSERT, because the varargs constructor then gets an empty array.
     */
    boolean enabled = false;

    /**
     * Filled once per constant during enum initialization; being a set, repeated names collapse to
     * one entry.
     */
    Set<PrivilegeObject.ObjectType> objectTypes = new HashSet<PrivilegeObject.ObjectType>();

    /**
     * For example, LIST with four names yields four object types and enabled true.
     */
    PrivilegeType(String... availableType) {
      for (String type : availableType) {
        objectTypes.add(PrivilegeObject.ObjectType.valueOf(type));
      }
      enabled = !objectTypes.isEmpty();
    }

    /**
     * Leaves objectTypes empty; only enabled is set.
     */
    PrivilegeType(boolean enabled) {
      this.enabled = enabled;
    }

    /**
     * Scans constants in declaration order and returns a new list each call. For example, SCHEMA
     * gives [LIST, DESCRIBE, UPDATE, DROP], while URI or SERVER, named by no constant, give an
     * empty list.
     */
    static List<PrivilegeType> privilegeFor(PrivilegeObject.ObjectType objectType) {
      List<PrivilegeType> result = new ArrayList<PrivilegeType>();
      for (PrivilegeType type : PrivilegeType.values()) {
        if (type.objectTypes.contains(objectType)) {
          result.add(type);
        }
      }
      return result;
    }
  }

  /**
   * Prints the exact constant name, so spellings like CRATEPROJECT appear unchanged.
   */
  public String toString() {
    return type.name();
  }

  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }
}
