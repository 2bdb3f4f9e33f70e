/*
 * Turns a parsed DDL or privilege statement tree into a list of protobuf task messages.
 * generateLots creates the list, then scan dispatches to the visit overload for each node; each
 * overload builds one message and appends it. Privilege statements are wrapped by buildPrivTask
 * into a PrivDDL. Catalog statements are wrapped by buildDdlTask into a SqlDDL. Both wrappers pick
 * the setter by reflection on the message class. Names without a project fall back to
 * defaultProject. When a statement needs no work, such as creating a table that TreeExt reports as
 * existing, a default empty task is appended in its place. compilerProperties must be set before
 * generateLots for the partition visit to see it.
 */
package com.aliyun.odps.compiler;

import alsario.odps.ColumnDescriptionProtos;
import alsario.odps.DDLProtos;
import alsario.odps.ExpressionProtos;
import alsario.odps.KeyValuePropertyProtos;
import alsario.odps.PartitionSpecProtos;
import alsario.odps.Privileges;
import alsario.odps.StorageDescriptorProtos;
import alsario.odps.TypeInfoProtos;
import alsario.odps.TypesProtos;
import alsario.odps.ddltask.Ddltask;

import com.aliyun.odps.compiler.meta.Column;
import com.aliyun.odps.compiler.meta.Constraint;
import com.aliyun.odps.compiler.meta.Order;
import com.aliyun.odps.compiler.meta.Resource;
import com.aliyun.odps.compiler.meta.ResourceReference;
import com.aliyun.odps.compiler.meta.SerDeInfo;
import com.aliyun.odps.compiler.meta.StorageDescriptor;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.compiler.operator.OperatorType;
import com.aliyun.odps.compiler.type.AnyType;
import com.aliyun.odps.compiler.type.BinaryType;
import com.aliyun.odps.compiler.type.BuiltInArrayTypeDefinition;
import com.aliyun.odps.compiler.type.BuiltInMapTypeDefinition;
import com.aliyun.odps.compiler.type.InstantiatedGenericType;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.lot.cbo.converter.ConvertUtils;
import com.aliyun.odps.meta.model.Cache;
import com.aliyun.odps.utils.StringUtils;
import com.google.gson.Gson;
import com.google.protobuf.GeneratedMessage;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The visitor's own return value is always null. All output travels through the task list passed
 * down as the second argument, so the order of entries matches the order in which nodes are
 * visited.
 */
public class DdlLotBuilder extends TreeScanner<Void, List<Ddltask.DDLTaskPB>> {

  /**
   * Project name used whenever a qualified name has no project part. It is also used directly for
   * CREATE FUNCTION, PURGE ALL, SHOW TABLES and the table-history statements.
   */
  private String defaultProject;
  /**
   * Assigned only by generateLots, and only when the op is a TableVariableOp. It is read by the
   * DESCRIBE variable visit to attach a signature.
   */
  private Map<Variable, Cache> varSignature;
  /**
   * Starts as an empty Properties and can be replaced through setCompilerProperties. The only
   * reader is the ALTER TABLE partition visit, which copies the external user key from it.
   */
  private Properties compilerProperties;

  /**
   * Package-private, so instances are created by code in this package. The builder is ready for
   * generateLots as soon as the default project is known.
   */
  DdlLotBuilder(String defaultProject) {
    this.defaultProject = defaultProject;
    this.compilerProperties = new Properties();
  }

  /**
   * Each call gets its own fresh task list. The varSignature field, by contrast, is written only
   * here and only for TableVariableOp, so its value is shared across calls on the same instance.
   */
  List<Ddltask.DDLTaskPB> generateLots(DdlTaskOp ddlTaskOp) {
    List<Ddltask.DDLTaskPB> tasks = new ArrayList<>();
    if (ddlTaskOp instanceof TableVariableOp) {
      varSignature = ((TableVariableOp) ddlTaskOp).getVarSignature();
    }
    // scan walks the whole AST. Every matching visit overload appends to tasks, so a single op can
    // yield several tasks.
    scan(ddlTaskOp.ast, tasks);
    return tasks;
  }

  @Override
  public Void visit(WhoAmIStatement t, List<Ddltask.DDLTaskPB> lotTasks) {
    // WHOAMI carries no operands. It is a bare CommonQueryDDL wrapped as a privilege task.
    lotTasks.add(buildPrivTask(Privileges.CommonQueryDDL.newBuilder().setOp(
            Privileges.CommonQueryDDL.OperatorType.WHOAMI).build()));
    return null;
  }

  @Override
  public Void visit(LabelManagementStatement t, List<Ddltask.DDLTaskPB> lotTasks) {
    Ddltask.DDLTaskPB lotTask = null;
    // Each branch leaves exactly one message in lotTask. That message is appended once after the
    // switch.
    switch (t.type) {
      case CLEAR:
        // Clearing expired grants is sent as a common query with no operands. Any label, user or
        // table on the statement is ignored here.
        lotTask = buildPrivTask(Privileges.CommonQueryDDL.newBuilder()
                                        .setOp(Privileges.CommonQueryDDL.OperatorType.CLEAREXPIREDGRANTS)
                                        .build());
        break;
      case SET:
      case UNSET: {
        // The SetLabelDDL operator is looked up by the statement type's name. SET and UNSET must
        // therefore exist under the same names in both enums, or valueOf throws
        // IllegalArgumentException.
        Privileges.SetLabelDDL.Builder builder = Privileges.SetLabelDDL.newBuilder()
            .setOp(Privileges.SetLabelDDL.OperatorType.valueOf(t.type.toString()))
            .setLabel(t.label.value.intValue());
        // With a principal, the receptor defaults to ROLE and is narrowed by the principal type: a
        // USER principal becomes USER and a GROUP principal becomes USERGROUP. Without a
        // principal, the label is applied to t.table instead.
        if (t.userName != null) {
          Privileges.SetLabelDDL.LabelReceptorType type = Privileges.SetLabelDDL.LabelReceptorType.ROLE;
          if (t.userName.getType() == PrivilegePrincipal.PrincipalType.USER) {
            type = Privileges.SetLabelDDL.LabelReceptorType.USER;
          } else if (t.userName.getType() == PrivilegePrincipal.PrincipalType.GROUP) {
            type = Privileges.SetLabelDDL.LabelReceptorType.USERGROUP;
          }
          builder.setType(type)
              .setName(t.userName.getName().name());
        } else {
          builder.setType(Privileges.SetLabelDDL.LabelReceptorType.TABLE).setName(t.table.name);
        }
        if (t.category != null) {
          builder.setCategory(t.category);
        }
        // Column names are lowercased for label set and unset. The grant, revoke and show branches
        // pass columns through getPrivilegeObject, which keeps their case as written.
        if (t.columns!=null){
          for (Identifier column : t.columns) {
            builder.addColumns(column.name().toLowerCase());
          }
        }
        lotTask = buildPrivTask(builder.build());
        break;
      }
      case GRANT:
      case REVOKE: {
        // Grant and revoke share one builder shape and differ only in the GrantRevokeDesc
        // operator. getPrincipal dereferences t.userName, so a principal is required on this path.
        Privileges.GrantRevokeLabelDDL.Builder grantBuilder =
            Privileges.GrantRevokeLabelDDL.newBuilder()
                .setOp(Privileges.GrantRevokeDesc.newBuilder()
                           .setOp(t.type == LabelManagementStatement.Type.GRANT ?
                                      Privileges.GrantRevokeDesc.OperatorType.GRANT :
                                      Privileges
                                          .GrantRevokeDesc.OperatorType.REVOKE))
                .setPrincipal(getPrincipal(t.userName))
                .setObject(getPrivilegeObject(PrivilegeObject.ObjectType.TABLE, t.table, t.columns));
        // The label, the expiry hours and the properties are each optional. A field that is absent
        // is left unset in the message rather than set to zero or empty.
        if (t.label != null) {
          grantBuilder.setLabel(t.label.value.intValue());
        }
        if (t.expired != null) {
          grantBuilder.setExpiredHours(t.expired.value.intValue());
        }
        // The properties are copied only when the list is non-null and non-empty, so an empty list
        // produces no property entries.
        if (t.properties != null && !t.properties.isEmpty()) {
          grantBuilder.addAllProperties(getProperties(t.properties));
        }
        lotTask = buildPrivTask(grantBuilder.build());
        break;
      }
      case SHOW: {
        // Every filter on SHOW is optional. A bare SHOW produces an empty ShowLabelGrantsDDL
        // message.
        Privileges.ShowLabelGrantsDDL.Builder showBuilder = Privileges.ShowLabelGrantsDDL.newBuilder();
        if (t.label != null) {
          showBuilder.setLabel(t.label.value.intValue());
        }
        if (t.userName != null) {
          showBuilder.setPrincipal(getPrincipal(t.userName));
        }
        if (t.table != null) {
          showBuilder.setObject(getPrivilegeObject(PrivilegeObject.ObjectType.TABLE, t.table));
        }
        if (t.properties != null) {
          showBuilder.addAllProperties(getProperties(t.properties));
        }
        lotTask = buildPrivTask(showBuilder.build());
        break;
      }
      default:
        assert false;
        break;
    }
    lotTasks.add(lotTask);

    return null;
  }

  @Override
  public Void visit(PackageOperationStatement t, List<Ddltask.DDLTaskPB> lotTasks) {
    // Each statement type maps to a different Privileges message, and each case appends its own
    // task before breaking.
    switch (t.getType()) {
      case CREATE:
      case DELETE:
      case DESC:
      case INSTALL:
      case UNINSTALL: {
        Privileges.PackageDDL.OperatorType oType;
        // DESC and DELETE are renamed explicitly because their protobuf names differ (DESCRIBE,
        // DROP). CREATE, INSTALL and UNINSTALL rely on identical constant names through valueOf.
        if (t.getType() == PackageOperationStatement.Type.DESC) {
          oType = Privileges.PackageDDL.OperatorType.DESCRIBE;
        } else if (t.getType() == PackageOperationStatement.Type.DELETE) {
          oType = Privileges.PackageDDL.OperatorType.DROP;
        } else {
          oType = Privileges.PackageDDL.OperatorType.valueOf(t.getType().name());
        }
        Privileges.PackageDDL.Builder packageBuilder = Privileges.PackageDDL.newBuilder()
            .setOp(oType)
            .setName(t.getPackageName().getName().name());
        if (t.getPackageName().getProjectName() != null) {
          packageBuilder.setPackageProject(t.getPackageName().getProjectName().name().toLowerCase());
        }
        if (t.getProperties() != null) {
          packageBuilder.addAllProperties(getProperties(t.getProperties()));
        }
        lotTasks.add(buildPrivTask(packageBuilder.build()));
        break;
      }
      case ADD:
      case REMOVE: {
        // ADD and REMOVE put a resource into a package or take it out. The package name is
        // lowercased here, and the object is taken from the statement's privilege object, which
        // must be non-null.
        Privileges.PackageDDL.Builder packageBuilder = Privileges.PackageDDL.newBuilder()
            .setOp(t.getType() == PackageOperationStatement.Type.ADD ?
                       Privileges.PackageDDL.OperatorType.ADDRESOURCE :
                       Privileges.PackageDDL.OperatorType.REMOVERESOURCE)
            .setName(t.getPackageName().getName().name().toLowerCase())
            .setObject(getPrivilegeObject(t.getPrivilegeObject()));
        // Privileges whose names have no PrivilegeType constant are dropped by
        // transformPrivileges.
        if (t.getGrantedPrivileges() != null) {
          packageBuilder.setPrivileges(transformPrivileges(t.getGrantedPrivileges()));
        }
        if (t.getProperties() != null) {
          packageBuilder.addAllProperties(getProperties(t.getProperties()));
        }
        lotTasks.add(buildPrivTask(packageBuilder.build()));
        break;
      }
      case ALLOW:
      case DISALLOW: {
        // Covers allowing or disallowing another project to install this package. The allowed
        // project is the target, and the label, expiry and privileges further restrict the grant
        // when present.
        Privileges.AllowDisallowInstallPackageDDL.Builder allowBuilder
            = Privileges.AllowDisallowInstallPackageDDL.newBuilder();
        allowBuilder.setOp(t.getType() == PackageOperationStatement.Type.ALLOW ?
                               Privileges.AllowDisallowInstallPackageDDL.OperatorType.ALLOW :
                               Privileges.AllowDisallowInstallPackageDDL.OperatorType.DISALLOW);
        allowBuilder.setProject(t.getAllowedProject().name);
        allowBuilder.setPackage(t.getPackageName().getName().name());
        if (t.getLabel() != null) {
          allowBuilder.setLabel(t.getLabel().value.intValue());
        }
        if (t.getExpire() != null) {
          // The expiry value is narrowed to int before it is sent as expiredTime.
          allowBuilder.setExpiredTime(t.getExpire().value.intValue());
        }
        if (t.getAllowedPrivileges() != null) {
          allowBuilder.setPrivileges(transformPrivileges(t.getAllowedPrivileges()));
        }
        lotTasks.add(buildPrivTask(allowBuilder.build()));
        break;
      }
      case LIST_ITEMS: {
        // The operator starts as SHOWINSTALLRESOURCES. It is switched to SHOWPACKAGERESOURCES only
        // when a package name is given, so the presence of a name decides which listing runs.
        Privileges.ShowPackageDDL.Builder showPackageBuilder = Privileges.ShowPackageDDL.newBuilder()
            .setOp(Privileges.ShowPackageDDL.OperatorType.SHOWINSTALLRESOURCES);
        if (t.getPackageName() != null) {
          showPackageBuilder.setOp(Privileges.ShowPackageDDL.OperatorType.SHOWPACKAGERESOURCES)
              .setPackage(t.getPackageName().getName().name());
        }
        if (t.getProperties() != null) {
          showPackageBuilder.addAllProperties(getProperties(t.getProperties()));
        }
        // An object descriptor is attached only if a project or an object type is present. Either
        // field can be set without the other.
        if (t.getPackageProject() != null || t.getPackagedObject() != null) {
          Privileges.PrivilegeObjectDesc.Builder bd = Privileges.PrivilegeObjectDesc.newBuilder();
          if (t.getPackagedObject() != null) {
            // The packaged object's type name must match a PrivilegeObjectDesc.ObjectType
            // constant, or valueOf throws.
            bd.setType(Privileges.PrivilegeObjectDesc.ObjectType.valueOf(t.getPackagedObject().type.name()));
          }
          if (t.getPackageProject() != null) {
            bd.setObjectProject(t.getPackageProject().name);
          }
          showPackageBuilder.setObject(bd);
        }

        lotTasks.add(buildPrivTask(showPackageBuilder.build()));
        break;
      }
      case LIST: {
        // With an object, the task lists the packages that contain that object. Without one, it
        // lists all existing packages.
        Privileges.ShowPackageDDL.Builder showPackageBuilder = Privileges.ShowPackageDDL.newBuilder();
        if (t.getPackagedObject() != null) {
          showPackageBuilder.setOp(Privileges.ShowPackageDDL.OperatorType.SHOWRESOURCEPACKAGES)
              .setObject(getPrivilegeObject(t.getPackagedObject()));
        } else {
          showPackageBuilder.setOp(Privileges.ShowPackageDDL.OperatorType.LISTEXISTINGPACKAGES);
        }

        if (t.getProperties() != null) {
          showPackageBuilder.addAllProperties(getProperties(t.getProperties()));
        }
        lotTasks.add(buildPrivTask(showPackageBuilder.build()));
        break;
      }
      case DESC_ITEMS: {
        Privileges.ShowPackageDDL.Builder showPackageBuilder = Privileges.ShowPackageDDL.newBuilder()
            .setOp(Privileges.ShowPackageDDL.OperatorType.DESCINSTALLRESOURCES);
        // getPrivilegeObject dereferences the packaged object, so DESC_ITEMS requires one. Built
        // messages are immutable, which is why the project override goes through toBuilder and a
        // rebuild.
        Privileges.PrivilegeObjectDesc privilegeObject = getPrivilegeObject(t.getPackagedObject());
        if (t.getPackageProject() != null) {
          privilegeObject = privilegeObject.toBuilder().setObjectProject(t.getPackageProject().name).build();
        }
        lotTasks.add(buildPrivTask(showPackageBuilder.setObject(privilegeObject).build()));
        break;
      }
      default:
        assert false;
        break;
    }

    return null;
  }

  @Override
  public Void visit(RoleOperationStatement t, List<Ddltask.DDLTaskPB> lotTasks) {
    switch (t.type) {
      case CREATE:
      case DROP:
      case DESCRIBE: {
        // CREATE, DROP and DESCRIBE map to RoleDDL operators by name. The comment and properties
        // are optional.
        Privileges.RoleDDL.Builder builder = Privileges.RoleDDL.newBuilder()
            .setOp(Privileges.RoleDDL.OperatorType.valueOf(t.type.name()))
            .setName(t.roleName.name);
        if (t.comment != null) {
          builder.setComment(t.comment.value);
        }
        if (t.props != null) {
          builder.addAllProperties(getProperties(t.props));
        }
        // Tenant scope is written only when true, so a non-tenant role leaves the field unset
        // instead of explicitly false. The same pattern repeats in the other principal visits.
        if (t.isTenant) {
          builder.setIsTenantScope(t.isTenant);
        }
        lotTasks.add(buildPrivTask(builder.build()));
        break;
      }
      case LIST: {
        Privileges.CommonQueryDDL.Builder listBuilder = Privileges.CommonQueryDDL.newBuilder()
            .setOp(Privileges.CommonQueryDDL.OperatorType.LISTROLES);
        if (t.isTenant()) {
          listBuilder.setIsTenantScope(t.isTenant());
        }
        lotTasks.add(buildPrivTask(listBuilder.build()));
        break;
      }
      case SHOWPRINCIPAL: {
        // SHOWPRINCIPAL lists the principals that hold the named role.
        Privileges.ShowRoleGrantsDDL.Builder showBuilder = Privileges.ShowRoleGrantsDDL.newBuilder()
            .setOp(Privileges.ShowRoleGrantsDDL.OperatorType.SHOWROLEUSERS)
            .setRole(t.roleName.name());
        if (t.isTenant()) {
          showBuilder.setIsTenantScope(t.isTenant());
        }
        lotTasks.add(buildPrivTask(showBuilder.build()));
        break;
      }
      case SETPROPS:
      case UNSETPROPS: {
        // SETPROPS and UNSETPROPS build an identical ALTER message; only the property list
        // differs. t.props must be non-null because getProperties iterates it.
        lotTasks.add(buildPrivTask(
            Privileges.RoleDDL.newBuilder()
                .setOp(Privileges.RoleDDL.OperatorType.ALTER)
                .setName(t.roleName.name())
                .addAllProperties(getProperties(t.props))
                .build()
        ));
        break;
      }
      case ADDTOPROJECT: {
        // ADDTOPROJECT and REMOVEFROMPROJECT differ only in the AddRemoveRoleDDL operator. Both
        // require a project name on the statement.
        lotTasks.add(buildPrivTask(
            Privileges.AddRemoveRoleDDL.newBuilder()
                .setOp(Privileges.AddRemoveRoleDDL.OperatorType.ADD)
                .setRole(t.roleName.name())
                .setProject(t.getProjectName().name())
                .build()
        ));
        break;
      }
      case REMOVEFROMPROJECT: {
        lotTasks.add(buildPrivTask(
            Privileges.AddRemoveRoleDDL.newBuilder()
                .setOp(Privileges.AddRemoveRoleDDL.OperatorType.REMOVE)
                .setRole(t.roleName.name())
                .setProject(t.getProjectName().name())
                .build()
        ));
        break;
      }
      default:
        assert false;
        break;
    }
    return null;
  }

  @Override
  public Void visit(UserOperationStatement t, List<Ddltask.DDLTaskPB> lotTasks) {
    // This builder is used by ADD, REMOVE and SETPROPS/UNSETPROPS, which break to the shared tail.
    // LIST and SHOWROLE build other message types and return early, so they skip the tail.
    Privileges.UserDDL.Builder builder = Privileges.UserDDL.newBuilder();
    switch (t.getType()) {
      case ADD: {
        builder.setOp(Privileges.UserDDL.OperatorType.ADD)
            .setName(t.getUserName().name);
        if (t.getComment() != null) {
          builder.setComment(t.getComment().value);
        }
        break;
      }
      case REMOVE: {
        builder.setOp(Privileges.UserDDL.OperatorType.REMOVE)
            .setName(t.getUserName().name);
        break;
      }
      case LIST: {
        Privileges.CommonQueryDDL.Builder listBuilder = Privileges.CommonQueryDDL.newBuilder();
        listBuilder.setOp(Privileges.CommonQueryDDL.OperatorType.LISTUSERS);
        if (t.isTenant()) {
          listBuilder.setIsTenantScope(t.isTenant());
        }
        lotTasks.add(buildPrivTask(listBuilder.build()));
        return null;
      }
      // SHOWROLE lists the roles held by the named user. Like LIST, it returns before the shared
      // tail runs.
      case SHOWROLE: {
        Privileges.ShowRoleGrantsDDL.Builder showBuilder = Privileges.ShowRoleGrantsDDL.newBuilder();
        showBuilder.setOp(Privileges.ShowRoleGrantsDDL.OperatorType.SHOWUSERROLES)
            .setUser(t.getUserName().name);
        if (t.isTenant) {
          showBuilder.setIsTenantScope(t.isTenant());
        }
        lotTasks.add(buildPrivTask(showBuilder.build()));
        return null;
      }
      case SETPROPS:
      case UNSETPROPS: {
        builder.setOp(Privileges.UserDDL.OperatorType.ALTER)
            .setName(t.getUserName().name())
            .addAllProperties(getProperties(t.getProps()));
        break;
      }
      default:
        assert false;
        break;
    }
    // The shared tail adds tenant scope and appends the UserDDL task for every case that breaks
    // out of the switch.
    if (t.isTenant()) {
      builder.setIsTenantScope(true);
    }
    lotTasks.add(buildPrivTask(builder.build()));
    return null;
  }

  @Override
  public Void visit(GroupOperationStatement t, List<Ddltask.DDLTaskPB> lotTasks) {
    switch (t.opType) {
      case ADD: {
        // Groups are sent as a GROUP principal, which getPrincipal maps to the USERGROUP principal
        // type.
        Privileges.PrincipalDDL.Builder builder = Privileges.PrincipalDDL.newBuilder()
            .setOp(Privileges.PrincipalDDL.OperatorType.ADD)
            .setPrincipal(getPrincipal(PrivilegePrincipal.PrincipalType.GROUP, t.name, t.isTenant()));
        if (t.comment != null) {
          builder.setComment(t.comment.value());
        }
        lotTasks.add(buildPrivTask(builder.build()));
        break;
      }
      case REMOVE: {
        lotTasks.add(buildPrivTask(
            Privileges.PrincipalDDL.newBuilder().setOp(Privileges.PrincipalDDL.OperatorType.REMOVE)
                .setPrincipal(getPrincipal(PrivilegePrincipal.PrincipalType.GROUP, t.name, t.isTenant()))
                .build()
        ));
        break;
      }
      // Every type other than ADD and REMOVE is a listing. With no user it lists groups; with a
      // user it shows that user's groups.
      default:
        if (t.user == null) {
          Privileges.CommonQueryDDL.Builder listBuilder = Privileges.CommonQueryDDL.newBuilder()
              .setOp(Privileges.CommonQueryDDL.OperatorType.LISTGROUPS);
          if (t.isTenant) {
            listBuilder.setIsTenantScope(t.isTenant());
          }
          lotTasks.add(buildPrivTask(listBuilder.build()));
        } else {
          // The per-user group listing never carries tenant scope; the assertion checks that
          // expectation.
          assert !t.isTenant();
          lotTasks.add(buildPrivTask(
              Privileges.ShowUserGroupsDDL.newBuilder().setUser(t.user.name()).build()
          ));
        }
        break;
    }
    return null;
  }

  @Override
  public Void visit(TrustedProjectOperationStatement t, List<Ddltask.DDLTaskPB> lotTasks) {
    // LIST becomes a common query. Every other type is mapped to a TrustedProjectDDL operator by
    // its name.
    if (t.type == TrustedProjectOperationStatement.Type.LIST) {
      lotTasks.add(buildPrivTask(Privileges.CommonQueryDDL.newBuilder()
          .setOp(Privileges.CommonQueryDDL.OperatorType.LISTTRUSTEDPROJECTS).build()));
    } else {
      lotTasks.add(buildPrivTask(
          Privileges.TrustedProjectDDL.newBuilder()
              .setOp(Privileges.TrustedProjectDDL.OperatorType.valueOf(t.type.name()))
              .setName(t.projectName.name)
              .build()
      ));
    }
    return null;
  }

  @Override
  public Void visit(AccountProviderStatement t, List<Ddltask.DDLTaskPB> lotTasks) {
    // Same shape as the trusted-project visit: LIST is a common query, and the other types map by
    // name to AccountProviderDDL operators.
    if (t.getType() == AccountProviderStatement.Type.LIST) {
      lotTasks.add(buildPrivTask(Privileges.CommonQueryDDL.newBuilder()
                                     .setOp(Privileges.CommonQueryDDL.OperatorType.LISTACCOUNTPROVIDERS)
                                     .build()));
    } else {
      lotTasks.add(buildPrivTask(
          Privileges.AccountProviderDDL.newBuilder()
              .setOp(Privileges.AccountProviderDDL.OperatorType.valueOf(t.getType().name()))
              .setName(t.getName().name)
              .build()
      ));
    }
    return null;
  }

  @Override
  public Void visit(PurgePrivilegeStatement t, List<Ddltask.DDLTaskPB> lotTasks) {
    Privileges.PurgePrivilegesDDL.Builder builder = Privileges.PurgePrivilegesDDL.newBuilder();
    // Only the first principal is used. An empty principal list throws IndexOutOfBoundsException
    // from get(0).
    builder.setPrincipal(getPrincipal(t.getPrincipal().get(0)));
    lotTasks.add(buildPrivTask(builder.build()));
    return null;
  }

  @Override
  public Void visit(GrantPrivilegesStatement t, List<Ddltask.DDLTaskPB> lotTasks) {
    // The super path sends both the typed privilege list and a parallel list of raw privilege
    // strings. Names that transformPrivileges drops still appear among the strings.
    if (t.isSuper()) {
      Privileges.GrantRevokeSuperDDL.Builder builder = Privileges.GrantRevokeSuperDDL.newBuilder()
          .setOp(Privileges.GrantRevokeDesc.newBuilder()
                     .setOp(Privileges.GrantRevokeDesc.OperatorType.GRANT))
          .setPrivileges(transformPrivileges(t.getPrivileges()))
          .setPrincipal(getPrincipal(t.getPrincipals().get(0)));
      for (Privilege privilege : t.getPrivileges()) {
        builder.addSupPrivileges(privilege.toString());
      }
      lotTasks.add(buildPrivTask(builder.build()));
    } else {
      // The ordinary grant path sets each part only when the statement has it. Only the first
      // principal is sent.
      Privileges.GrantRevokePrivilegesDDL.Builder builder
          = Privileges.GrantRevokePrivilegesDDL.newBuilder()
          .setOp(Privileges.GrantRevokeDesc.newBuilder()
                     .setOp(Privileges.GrantRevokeDesc.OperatorType.GRANT));
      if (t.getPrivileges() != null) {
        builder.setPrivileges(transformPrivileges(t.getPrivileges()));
      }
      if (t.getObject() != null) {
        builder.setObject(getPrivilegeObject(t.getObject()));
      }
      if (t.getPrincipals() != null) {
        builder.setPrincipal(getPrincipal(t.getPrincipals().get(0)));
      }
      // Policy conditions are read from the node's "policy_conditions" tag. The tag is consulted
      // only when the statement also has properties, so a condition on a grant without properties
      // is not sent.
      if (t.getProperties() != null) {
        builder.addAllProperties(getProperties(t.getProperties()));
        Expression condition = (Expression) t.getTag("policy_conditions");
        if (condition != null) {
          List<Privileges.ConditionItem> conditions = getConditionItems(condition);
          builder.setCondition(
              Privileges.ConditionDesc.newBuilder().addAllItems(conditions)
          );
        }
      }
      lotTasks.add(buildPrivTask(builder.build()));
    }
    return null;
  }

  /**
   * Flattens a condition tree into a flat list of key/operator/values items. AND nodes are
   * traversed and each comparison below them becomes one item. For example, k1 = 'a' AND k2 LIKE
   * 'b%' yields two items: EQ on k1 with ['a'], and LIKE on k2 with ['b%'].
   */
  private List<Privileges.ConditionItem> getConditionItems(Expression condition) {
    List<Privileges.ConditionItem> items = new ArrayList<>();
    condition.accept(new TreeScanner<Void, Void>() {

      @Override
      public Void visit(BinaryExpression t, Void aVoid) {
        switch (t.getOperator().type()) {
          case AND:
            // For AND, super.visit recurses into both operands, so nested ANDs of any depth are
            // flattened in left-to-right order.
            return super.visit(t, null);
          // EQUAL is mapped explicitly to EQ because the names differ. The cases after it map
          // through valueOf on identical names.
          case EQUAL:
            items.add(getConditionItem(
                Privileges.ConditionItem.OpType.EQ, t.getLHS(), t.getRHS()));
            break;
          case NE:
          case GT:
          case LT:
          case GE:
          case LE:
          case LIKE:
          case NOT_LIKE:
            items.add(getConditionItem(
                Privileges.ConditionItem.OpType.valueOf(t.getOperator().type.name()),
                t.getLHS(), t.getRHS()));
            break;
          default:
            assert false;
        }
        return null;
      }

      @Override
      public Void visit(InExpression t, Void aVoid) {
        // The enclosing NOT decides between NOT_IN and IN. The value list becomes the item's
        // expected strings.
        items.add(getConditionItem(not ? Privileges.ConditionItem.OpType.NOT_IN : Privileges.ConditionItem.OpType.IN,
                                   t.getValue(),
                                   t.getValueList()));
        return null;
      }

      // Set to true only while the child of a NOT is being visited, and reset in finally even if
      // that visit throws. Only the IN visit reads it, so NOT around IN becomes NOT_IN.
      boolean not = false;
      @Override
      public Void visit(UnaryExpression t, Void aVoid) {
        if (t.getOperator().type() == OperatorType.NOT) {
          not = true;
          try {
            return super.visit(t, aVoid);
          } finally {
            not = false;
          }
        } else {
          assert false;
          return null;
        }
      }

      @Override
      public Void visit(FunctionCall t, Void aVoid) {
        // A function-style condition uses the upper-cased function name as the operator. The first
        // argument is the key and the remaining arguments are the values. For example, a call with
        // arguments k, 'x', 'y' yields key k with expects ['x', 'y'].
        SyntaxTreeNodeList<Expression> arguments = t.getArguments();
        Expression lhs = arguments.get(0);
        // The function name must match an OpType constant after upper-casing, or valueOf throws
        // IllegalArgumentException.
        items.add(getConditionItem(Privileges.ConditionItem.OpType.valueOf(t.getName().getName().name().toUpperCase()), lhs,
                                   arguments.subList(1, arguments.size())));
        return null;
      }

    }, null);
    return items;
  }

  private Privileges.ConditionItem getConditionItem(Privileges.ConditionItem.OpType op, Expression lhs, Expression rhs) {
    // Wraps a single right-hand side so both overloads share one builder path.
    return getConditionItem(op, lhs, Collections.singletonList(rhs));
  }

  /**
   * The casts fix the shape of a condition: the left side must be a PolicyKey and every right-hand
   * value a StringLiteral, or a ClassCastException is thrown.
   */
  private Privileges.ConditionItem getConditionItem(Privileges.ConditionItem.OpType op, Expression lhs, List<Expression> rhs) {
    Privileges.ConditionItem.Builder builder = Privileges.ConditionItem.newBuilder()
        .setOp(op)
        .setKey(((PolicyKey) lhs).getPolicyKeyString());
    for (Expression rh : rhs) {
      builder.addExpects(((StringLiteral) rh).value());
    }
    return builder.build();
  }

  @Override
  public Void visit(GrantRoleStatement t, List<Ddltask.DDLTaskPB> lotTasks) {
    // The first principal supplies both the user name and the principal descriptor. Any further
    // principals are not sent.
    Privileges.GrantRevokeRoleDDL.Builder builder = Privileges.GrantRevokeRoleDDL.newBuilder()
        .setOp(Privileges.GrantRevokeDesc.newBuilder()
                   .setOp(Privileges.GrantRevokeDesc.OperatorType.GRANT))
        .setUser(t.getPrincipals().get(0).getName().name())
        .setPrincipal(getPrincipal(t.getPrincipals().get(0)));
    // Roles are added in statement order, and their names keep their case.
    for (Identifier roleName : t.getRoleNames()) {
      builder.addRoles(roleName.name);
    }
    if (t.isTenant()) {
      builder.setIsTenantScope(t.isTenant());
    }
    lotTasks.add(buildPrivTask(builder.build()));
    return null;
  }

  @Override
  public Void visit(RevokePrivilegesStatement t, List<Ddltask.DDLTaskPB> lotTasks) {
    // Mirrors the grant visit with the REVOKE operator, but reads the statement's fields directly
    // instead of through getters.
    if (t.isSuper){
      Privileges.GrantRevokeSuperDDL.Builder builder = Privileges.GrantRevokeSuperDDL.newBuilder()
          .setOp(Privileges.GrantRevokeDesc.newBuilder()
                     .setOp(Privileges.GrantRevokeDesc.OperatorType.REVOKE))
          .setPrivileges(transformPrivileges(t.privileges))
          .setPrincipal(getPrincipal(t.principals.get(0)));
      for (Privilege privilege : t.privileges) {
        builder.addSupPrivileges(privilege.toString());
      }
      lotTasks.add(buildPrivTask(builder.build()));
    }else{
      Privileges.GrantRevokePrivilegesDDL.Builder builder = Privileges.GrantRevokePrivilegesDDL.newBuilder()
          .setOp(Privileges.GrantRevokeDesc.newBuilder()
                     .setOp(Privileges.GrantRevokeDesc.OperatorType.REVOKE));
      if (t.privileges != null){
        builder.setPrivileges(transformPrivileges(t.privileges));
      }
      if (t.privObject != null){
        builder.setObject(getPrivilegeObject(t.privObject));
      }
      if (t.principals != null){
        builder.setPrincipal(getPrincipal(t.principals.get(0)));
      }
      if (t.properties != null){
        builder.addAllProperties(getProperties(t.properties));
        // As with grants, the condition tag is only consulted when the statement has properties.
        Expression conditon = (Expression)t.getTag("policy_conditions");
        if (conditon!=null) {
          List<Privileges.ConditionItem> conditions = getConditionItems(conditon);
          builder.setCondition(
              Privileges.ConditionDesc.newBuilder().addAllItems(conditions)
          );
        }
      }
      lotTasks.add(buildPrivTask(builder.build()));
    }
    return null;
  }

  @Override
  public Void visit(ShowPrivilegeStatusStatement t, List<Ddltask.DDLTaskPB> lotTasks) {
    // The default operator lists a principal's privileges. It switches to object grants for SHOW
    // ACL, or when only an object and no principal is given.
    Privileges.ShowPrivilegesGrantsDDL.OperatorType ot = Privileges.ShowPrivilegesGrantsDDL.OperatorType.SHOWPRINCIPALPRIVS;
    if (t.type == ShowPrivilegeStatusStatement.Type.SHOW_ACL || (t.principal == null && t.privObject != null)) {
      ot = Privileges.ShowPrivilegesGrantsDDL.OperatorType.SHOWOBJECTGRANTS;
    }

    Privileges.ShowPrivilegesGrantsDDL.Builder builder = Privileges.ShowPrivilegesGrantsDDL.newBuilder()
        .setOp(ot);
    if (t.principal != null) {
      builder.setPrincipal(getPrincipal(t.principal));
      // Tenant scope can come from the principal or from the statement itself. Either source sets
      // the field to true.
      if (t.principal.isTenant()) {
        builder.setIsTenantScope(true);
      }
    }
    if (t.privObject != null) {
      builder.setObject(getPrivilegeObject(t.privObject));
    }
    if (t.properties != null) {
      builder.addAllProperties(getProperties(t.properties));
    }
    if (t.isTenant) {
      builder.setIsTenantScope(t.isTenant);
    }
    lotTasks.add(buildPrivTask(builder.build()));
    return null;
  }

  @Override
  public Void visit(RevokeRoleStatement t, List<Ddltask.DDLTaskPB> lotTasks) {
    // Same layout as the role grant, with the REVOKE operator: the first principal gives both user
    // and principal.
    Privileges.GrantRevokeRoleDDL.Builder builder = Privileges.GrantRevokeRoleDDL.newBuilder()
        .setOp(Privileges.GrantRevokeDesc.newBuilder()
                   .setOp(Privileges.GrantRevokeDesc.OperatorType.REVOKE))
        .setUser(t.principals.get(0).getName().name())
        .setPrincipal(getPrincipal(t.principals.get(0)));
    for (Identifier roleName : t.roleNames) {
      builder.addRoles(roleName.name);
    }
    if (t.isTenant()) {
      builder.setIsTenantScope(t.isTenant());
    }
    lotTasks.add(buildPrivTask(builder.build()));
    return null;
  }

  @Override
  public Void visit(CreateTableLikeStatement t, List<Ddltask.DDLTaskPB> lotTasks) {
    // When TreeExt reports the target table as existing, an empty task is appended instead of a
    // create, so the statement does nothing.
    if (TreeExt.exists(t.getTable().getName())) {
      lotTasks.add(emptyTask());
      return null;
    }

    // Project names go through getProject, and table names are lowercased. An unqualified source
    // therefore resolves to the default project, just like the target.
    DDLProtos.CreateTableLike.Builder builder = DDLProtos.CreateTableLike.newBuilder()
        .setType(DDLProtos.CreateTableLike.OpType.CREATE_TABLE_LIKE)
        .setIfNotExists(t.checkExists)
        .setProject(getProject(t.getTable().getName()))
        .setTable(t.getTable().getName().getName().name().toLowerCase())
        .setSourceProject(getProject(t.likeTable.getName()))
        .setSourceTable(t.likeTable.getName().getName().name().toLowerCase());
    if (t.getLifecycle() != null) {
      // The lifecycle value must come back from TreeExt as a Long for this cast. An Integer would
      // throw ClassCastException.
      builder.setLifeCycle(((Long) TreeExt.value(t.getLifecycle().getLifecycleDays())).intValue());
    }
    lotTasks.add(buildDdlTask(builder.build()));
    return null;
  }

  @Override
  public Void visit(CreateTableStatement t, List<Ddltask.DDLTaskPB> lotTasks) {
    // A statement with a data source is not handled here. The visit returns without appending any
    // task.
    if (t.getDataSource() != null) {
      assert false;
      return null;
    }
    if (TreeExt.exists(t.getName().getName())) {
      lotTasks.add(emptyTask());
      return null;
    }

    // Columns, project, name and category come from the resolved Table metadata, not from the
    // syntax tree. Partition columns, comment and lifecycle are read from the statement.
    Table table = TreeExt.table(t.getName());
    Map<String, String> tblParams = table.getParameters();
    StorageDescriptor sd = table.getStorageDescriptor();
    boolean isExternal = (table.getCategory() == Table.Category.EXTERNAL);
    DDLProtos.CreateTable.Builder builder = DDLProtos.CreateTable.newBuilder()
        .setType(DDLProtos.CreateTable.OpType.CREATE_TABLE)
        .setIfNotExists(t.checkExists)
        .setIsExternal(isExternal)
        .setProject(table.getProject())
        .setTable(table.getName())
        .addAllColumns(getColumns(table.getSchema().getColumns()));
    // Partition columns are sent only when the partition schema has at least one column.
    if (t.getPartitionSchema() != null && t.getPartitionSchema().getColumns().size() > 0) {
      builder.addAllPartitionColumns(getColumnsNameType(t.getPartitionSchema().getColumns()));
    }
    if (t.getComment() != null) {
      builder.setComment(t.getComment().value);
    }
    if (t.getLifecycle() != null){
      builder.setLifeCycle(((Long) TreeExt.value(t.getLifecycle().getLifecycleDays())).intValue());
    }
    if (t.getOutOfLineConstraints() != null) {
      // The constraints are serialized with Gson as a JSON array of their buildModel results and
      // passed as the "constraints" property.
      String json = new Gson().toJson(table.getConstraints().stream()
                                          .map(a -> a.buildModel()).toArray());
      builder.addProperties(DDLProtos.CreateTable.Properties.newBuilder()
                                .setKey("constraints")
                                .setValue(json));
    }
    if (t.getChangeLogs() != null) {
      builder.setChangeLogs(t.getChangeLogs().value.intValue());
    }
    if (t.getHubLifecycle() != null) {
      builder.setHubLifecycle(t.getHubLifecycle().value.intValue());
    }
    if (t.getShards() != null) {
      builder.setShardNum(t.getShards().value.intValue());
    }
    // Table parameters are appended as properties after the constraints entry, keeping the map's
    // iteration order.
    for (Map.Entry<String, String> entry : tblParams.entrySet()) {
      builder.addProperties(DDLProtos.CreateTable.Properties.newBuilder().setKey(entry.getKey())
                          .setValue(entry.getValue()));
    }
    if (sd != null) {
      builder.setSd(buildStorageDescriptor(sd));
    }

    lotTasks.add(buildDdlTask(builder.build()));
    return null;
  }

  /**
   * Copies a metadata storage descriptor into its protobuf form. Each optional part is set only
   * when present, so absent values stay unset rather than empty.
   */
  private StorageDescriptorProtos.StorageDescriptor.Builder buildStorageDescriptor(StorageDescriptor sd) {
    StorageDescriptorProtos.StorageDescriptor.Builder b
        = StorageDescriptorProtos.StorageDescriptor.newBuilder();
    if (sd.getColumns() != null) {
      b.addAllCols(getColumns(sd.getColumns()));
    }

    SerDeInfo serDeInfo = sd.getSerDeInfo();
    if (serDeInfo != null) {
      StorageDescriptorProtos.SerDeInfo.Builder serDeBuilder = StorageDescriptorProtos.SerDeInfo.newBuilder();
      if (serDeInfo.getName() != null) {
        serDeBuilder.setName(serDeInfo.getName());
      }
      serDeBuilder.setSerializationLib(serDeInfo.getSerializationLib());
      Map<String, String> serDeParams = serDeInfo.getParameters();
      if (serDeParams != null) {
        for (Map.Entry<String, String> entry : serDeParams.entrySet()) {
          serDeBuilder.addParameters(buildKV(entry.getKey(), entry.getValue()));
        }
      }
      b.setSerdeInfo(serDeBuilder);
    }
    // The location is copied only when present.
    if (sd.getLocation() != null) b.setLocation(sd.getLocation());
    // The output format is copied only alongside a non-null input format, so the two are always
    // sent as a pair.
    if (sd.getInputFormat() != null) {
      b.setInputFormat(sd.getInputFormat());
      b.setOutputFormat(sd.getOutputFormat());
    }

    if (sd.getParameters() != null) {
      for (Map.Entry<String, String> entry : sd.getParameters().entrySet()) {
        b.addParameters(buildKV(entry.getKey(), entry.getValue()));
      }
    }

    List<String> bucketCols = sd.getBucketColumns();
    // Bucket orders, sort columns and the bucket count are sent only when there is at least one
    // bucket column. A descriptor without bucket columns carries no clustering information even if
    // sort columns exist.
    if (bucketCols != null && !bucketCols.isEmpty()) {
      for (String bucketCol : sd.getBucketColumns()) {
        b.addBucketCols(bucketCol.toLowerCase());
      }

      List<Order.OrderType> bucketColOrders = sd.getBucketColumnOrders();
      if (bucketColOrders != null && !bucketColOrders.isEmpty()) {
        for (Order.OrderType bucketColOrder : bucketColOrders) {
          // ASC is encoded as 1 and anything else as 0. For example, orders [ASC, DESC] become [1,
          // 0].
          b.addBucketColOrders(bucketColOrder == Order.OrderType.ASC? 1 : 0);
        }
      }

      if (sd.getSortColumns() != null) {
        for (Order sortCol : sd.getSortColumns()) {
          b.addSortCols(StorageDescriptorProtos.StorageDescriptor.Order.newBuilder()
                            .setCol(sortCol.getColumnName().toLowerCase())
                            .setOrder(sortCol.getOrderType() == Order.OrderType.ASC? 1 : 0));
        }
      }

      b.setNumBuckets(sd.getBucketCount());
    }
    return b;
  }

  /**
   * Shared helper for the generic key/value protobuf used by serde, descriptor and server
   * properties.
   */
  private static KeyValuePropertyProtos.KeyValueProperty.Builder buildKV(String key, String value) {
    return KeyValuePropertyProtos.KeyValueProperty.newBuilder()
        .setKey(key).setValue(value);
  }

  @Override
  public Void visit(DropTableStatement t, List<Ddltask.DDLTaskPB> lotTasks) {
    // Dropping a table that TreeExt reports as missing yields an empty task instead of a
    // DropTable.
    if (!TreeExt.exists(t.getName())) {
      lotTasks.add(emptyTask());
      return null;
    }

    lotTasks.add(buildDdlTask(DDLProtos.DropTable.newBuilder()
                 .setType(DDLProtos.DropTable.OpType.DROP_TABLE)
                 .setIfExists(t.isCheckExists())
                 .setProject(getProject(t.getName()))
                 .setTableName(t.getName().getName().name().toLowerCase())
                 .setPurge(t.isPurge())
                 .build()));
    return null;
  }

  @Override
  public Void visit(DropMaterializedViewStatement t, List<Ddltask.DDLTaskPB> lotTasks) {
    if (!TreeExt.exists(t.getName())) {
      lotTasks.add(emptyTask());
      return null;
    }

    // A materialized view is dropped through the same DropTable message as a table, with purge
    // always set to true.
    lotTasks.add(buildDdlTask(DDLProtos.DropTable.newBuilder()
                                  .setType(DDLProtos.DropTable.OpType.DROP_TABLE)
                                  .setIfExists(t.isCheckExists())
                                  .setProject(getProject(t.getName()))
                                  .setTableName(t.getName().getName().name().toLowerCase())
                                  .setPurge(true)
                                  .build()));
    return null;
  }

  @Override
  public Void visit(CreateViewStatement createViewStatement, List<Ddltask.DDLTaskPB> lotTasks) {
    // An existing view is skipped with an empty task unless OR REPLACE was given. In that case the
    // full create message is sent with orReplace set.
    if (TreeExt.exists(createViewStatement.getName().getName()) && !createViewStatement.replace) {
      lotTasks.add(emptyTask());
      return null;
    }
    DDLProtos.CreateViewAs.Builder builder = buildCreateView(createViewStatement);
    lotTasks.add(buildDdlTask(builder.build()));
    return null;
  }

  @Override
  public Void visit(CreateSqlFunctionStatement createSqlFunctionStatement,
                    List<Ddltask.DDLTaskPB> lotTasks) {

    // Existence is checked once and decides between three outcomes. Existing without replace gives
    // an empty task, existing with replace gives an ALTER that modifies the function body, and not
    // existing gives a CREATE.
    boolean exists = TreeExt.exists(createSqlFunctionStatement.getName());
    if (exists && !createSqlFunctionStatement.replace) {
      lotTasks.add(emptyTask());
      return null;
    }

    if (exists && createSqlFunctionStatement.replace) {
      DDLProtos.AlterFunction.Builder builder = builAlterSqlFunction(createSqlFunctionStatement);
      lotTasks.add(buildDdlTask(builder.build()));
    } else {
      DDLProtos.CreateFunction.Builder builder = buildCreateSqlFunction(createSqlFunctionStatement);
      lotTasks.add(buildDdlTask(builder.build()));
    }

    return null;
  }

  private CreateViewStatement createFakeCreateViewStatement(CreateSqlFunctionStatement t) {
    CreateViewStatement fakeCreateView = new CreateViewStatement(t.pt, t.replace, t.ifNotExists,
                                                                new TableNameRef(t.getName()),
                                                                null, t.getComment(), null,
                                                                t.getQueryText(), t.getQuery(),
                                                                t.getResources(), false);
    TreeExt.setExpandedViewText(fakeCreateView, TreeExt.expandedFunctionText(t));
    return fakeCreateView;
  }

  private DDLProtos.CreateFunction.Builder buildCreateSqlFunction(CreateSqlFunctionStatement t) {
    QualifiedName name = t.getName();

    DDLProtos.CreateFunction.Builder builder
        = DDLProtos.CreateFunction.newBuilder()
        .setType(DDLProtos.CreateFunction.OpType.CREATE_SQL_FUNCTION)
        .setProject(getProject(t.getName()))
        .setFunctionName(name.getName().name().toLowerCase())
        .setCreateViewAs(buildCreateView(createFakeCreateViewStatement(t)));

    return builder;
  }

  private DDLProtos.AlterFunction.Builder builAlterSqlFunction(CreateSqlFunctionStatement t) {
    // Same content as the create path, with the ALTER operator for modifying an existing SQL
    // function.
    QualifiedName name = t.getName();

    DDLProtos.AlterFunction.Builder builder
        = DDLProtos.AlterFunction.newBuilder()
        .setType(DDLProtos.AlterFunction.OpType.ALTER_FUNCTION_MODIFY_SQL_FUNCTION)
        .setProject(getProject(t.getName()))
        .setFunctionName(name.getName().name().toLowerCase())
        .setCreateViewAs(buildCreateView(createFakeCreateViewStatement(t)));

    return builder;
  }

  /**
   * Builds the view message used by CREATE VIEW and by SQL functions.
   */
  private DDLProtos.CreateViewAs.Builder buildCreateView(CreateViewStatement createViewStatement) {
    QualifiedName name = createViewStatement.getName().getName();
    DDLProtos.CreateViewAs.Builder builder = DDLProtos.CreateViewAs.newBuilder()
        .setType(DDLProtos.CreateViewAs.OpType.CREATE_VIEW)
        .setIfNotExists(createViewStatement.ifNotExists)
        .setOrReplace(createViewStatement.replace)
        .setProject(getProject(createViewStatement.getName().getName()))
        .setViewName(name.getName().name().toLowerCase())
        .setOriginalText(createViewStatement.getQueryText());
    // For a plain view, the columns come from the resolved table type, and the declared column
    // list supplies only comments. Otherwise the columns come from the query's declared return
    // type when it is a table type; if not, no columns are sent.
    if (createViewStatement.isPlainOldView()) {
      TableTypeInfo tableTypeInfo = TreeExt.tableTypeInfo(createViewStatement.getName());
      assert tableTypeInfo != null;
      builder.addAllColumns(getColumns(createViewStatement.getColumns(), tableTypeInfo.columnsType));
    } else {
      if (createViewStatement.getQuery().getReturnType() != null &&
          createViewStatement.getQuery().getReturnType() instanceof TableTypeDeclaration) {
        builder.addAllColumns(getColumns((TableTypeDeclaration) createViewStatement.getQuery().getReturnType()));
      }
    }
    // The expanded text is read from TreeExt, where the surrounding compilation has stored it for
    // this node.
    builder.setExpandedText(TreeExt.expandedViewText(createViewStatement));

    if (createViewStatement.getComment() != null) {
      builder.setComment(createViewStatement.getComment().value);
    }

    if (createViewStatement.getTblProperties() != null) {
      for (KeyValueProperty keyValueProperty : createViewStatement.getTblProperties()) {
        builder.addProperties(DDLProtos.CreateViewAs.Properties.newBuilder()
                                  .setKey(keyValueProperty.getKey().value())
                                  .setValue(keyValueProperty.getValue().value())
                                  .build());
      }
    }

    // add resources
    if (createViewStatement.getResources() != null) {
      // Resource references are resolved against the default project and serialized into a single
      // "resources" property string.
      List<ResourceReference> refs = MetaInfoGen.getResourceReferences(defaultProject,
                                                                       createViewStatement.getResources());
      String res = MetaInfoGen.formatSerDeResources(refs);

      builder.addProperties(DDLProtos.CreateViewAs.Properties.newBuilder().setKey("resources")
                                .setValue(res));
    }

    return builder;
  }

  @Override
  public Void visit(DropViewStatement dropViewStatement, List<Ddltask.DDLTaskPB> lotTasks) {
    // Dropping a view that does not exist yields an empty task instead of a DropView.
    if (!TreeExt.exists(dropViewStatement.getName())) {
      lotTasks.add(emptyTask());
      return null;
    }

    lotTasks.add(buildDdlTask(DDLProtos.DropView.newBuilder()
                                  .setType(DDLProtos.DropView.OpType.DROP_VIEW)
                                  .setIfExists(dropViewStatement.isCheckExists())
                                  .setProject(getProject(dropViewStatement.getName()))
                                  .setViewName(dropViewStatement.getName().getName().name().toLowerCase())
                                  .build()));
    return null;
  }

  @Override
  public Void visit(AlterTableAddColumns t, List<Ddltask.DDLTaskPB> lotTasks) {
    DDLProtos.AlterTable.Builder alterTableBuilder = getAlterTableBuilder(t);

    // If any added column is nested, the whole list is sent as nested additions with column paths.
    // Otherwise it is sent as a plain column list.
    if (NestedColumnChecker.hasNestedColumn(t.getColumnsSchema())) {
      lotTasks.add(buildDdlTask(
          alterTableBuilder.setType(DDLProtos.AlterTable.OpType.ALTER_TABLE_ADD_COLUMNS_NESTED)
              .addAllAddColumnsNested(getNestedColumnsNameType(t.getColumnsSchema()))
              .build())
      );
    } else {
      lotTasks.add(buildDdlTask(
          alterTableBuilder.setType(DDLProtos.AlterTable.OpType.ALTER_TABLE_ADD_COLUMNS)
              .addAllAddColumns(getColumnsNameType(t.getColumnsSchema()))
              .build())
      );
    }

    return null;
  }

  @Override
  public Void visit(AlterTableMergePartition t, List<Ddltask.DDLTaskPB> lotTasks) {
    // The partition list expanded by TreeExt drives the merge. When it is null or empty, an empty
    // task is appended instead.
    SyntaxTreeNodeList<PartitionWithLocation> expanded = TreeExt.expanded(t);
    if (expanded == null || expanded.isEmpty()) {
      lotTasks.add(emptyTask());
      return null;
    }

    // The target spec is built without a location. Every expanded source partition is added in
    // order as a source spec.
    DDLProtos.MergePartitions.Builder builder = DDLProtos.MergePartitions.newBuilder()
        .setType(DDLProtos.MergePartitions.OpType.MERGE_PARTITIONS)
        .setProject(getProject(t.getTable().getName()))
        .setTableName(t.getTable().getName().getName().name().toLowerCase())
        .setTableId(TreeExt.tableTypeInfo(t.getTable()).table.getTableId())
        .setTargetPartitionSpec(getPartitionSpec(t.dest))
        .setPurge(t.purge);
    expanded.forEach(a -> builder.addSourcePartitionSpecs(getPartitionSpec(a)));
    lotTasks.add(buildDdlTask(builder.build()));
    return null;
  }

  @Override
  public Void visit(AlterTablePartition t, List<Ddltask.DDLTaskPB> lotTasks) {
    // The decision uses the expanded partition list, not the count in the statement. Exactly one
    // spec uses the single add or drop operator, and more than one uses the batch form. For
    // example, a drop that expands to three partitions becomes BATCH_DROP with three specs and the
    // purge flag.
    SyntaxTreeNodeList<PartitionWithLocation> expanded = TreeExt.expanded(t);
    if (expanded == null || expanded.isEmpty()) {
      lotTasks.add(emptyTask());
      return null;
    }
    DDLProtos.AlterTable.Builder builder = getAlterTableBuilder(t);

    if (expanded.size() == 1 && t.isDrop()) {
      // drop single partition
      builder.setType(DDLProtos.AlterTable.OpType.ALTER_TABLE_DROP_PARTITION)
          .setDropPartition(DDLProtos.AlterTable.DropPartition.newBuilder()
                                .setIfNotExists(t.isCheckExists())
                                .setPartSpec(getPartitionSpec(expanded.get(0))))
          .setPurge(t.isPurge())
          .build();
    } else if (expanded.size() == 1) {
      // add single partition
      builder.setType(DDLProtos.AlterTable.OpType.ALTER_TABLE_ADD_PARTITION)
          .setAddPartition(DDLProtos.AlterTable.AddPartition.newBuilder()
                               .setIfNotExists(t.isCheckExists())
                               .setPartSpec(getPartitionSpec(expanded.get(0))));
    } else if (t.isDrop()) {
      // batch drop partitions
      DDLProtos.AlterTable.BatchDropPartitions.Builder drop
          = DDLProtos.AlterTable.BatchDropPartitions.newBuilder()
          .setIfNotExists(t.isCheckExists());
      // Each batch entry keeps its own location through getPartitionSpec.
      for (PartitionWithLocation spec : expanded) {
        drop.addPartSpec(getPartitionSpec(spec));
      }
      builder.setType(DDLProtos.AlterTable.OpType.ALTER_TABLE_BATCH_DROP_PARTITIONS)
          .setBatchDropPartitions(drop)
          .setPurge(t.isPurge());
    } else {
      // batch add partitions
      DDLProtos.AlterTable.BatchAddPartitions.Builder add
          = DDLProtos.AlterTable.BatchAddPartitions.newBuilder()
          .setIfNotExists(t.isCheckExists());
      for (PartitionWithLocation spec : expanded) {
        add.addPartSpec(getPartitionSpec(spec));
      }
      builder.setType(DDLProtos.AlterTable.OpType.ALTER_TABLE_BATCH_ADD_PARTITIONS)
          .setBatchAddPartitions(add);
    }

    // compilerProperties may have been replaced with null by the setter, hence the null check. The
    // external user is copied only when that key is present.
    if (compilerProperties!=null && compilerProperties.containsKey("odps.external.hadoop.user")) {
      builder.setExternalUserName((String)compilerProperties.get("odps.external.hadoop.user"));
    }

    lotTasks.add(buildDdlTask(builder.build()));
    return null;
  }

  @Override
  public Void visit(AlterTableRename t, List<Ddltask.DDLTaskPB> lotTasks) {
    // The new table name is sent as written, not lowercased.
    lotTasks.add(buildDdlTask(getAlterTableBuilder(t)
                                  .setType(DDLProtos.AlterTable.OpType.ALTER_TABLE_RENAME)
                                  .setNewName(t.getToName().name)
                                  .build()));
    return null;
  }

  @Override
  public Void visit(AlterTableSetFileFormat t, List<Ddltask.DDLTaskPB> lotTasks) {
    // The storage descriptor for the new format is looked up by format name from TableFileFormat,
    // then converted with buildStorageDescriptor.
    lotTasks.add(buildDdlTask(getAlterTableBuilder(t)
                                  .setType(DDLProtos.AlterTable.OpType.ALTER_TABLE_SET_FILEFORMAT)
                                  .setStorageDescriptor(buildStorageDescriptor(TableFileFormat.getStorageDescriptor(t.toFileFormat.getFormatName().name)))
                                  .build()));
    return null;
  }

  @Override
  public Void visit(AlterTableChangeColumn t, List<Ddltask.DDLTaskPB> lotTasks) {
    DDLProtos.AlterColumn.Builder builder = DDLProtos.AlterColumn.newBuilder()
            .setType(DDLProtos.AlterColumn.OpType.ALTER_TABLE_COLUMN)
            .setProject(getProject(t.getTable().getName()))
            .setTableName(t.getTable().getName().getName().name().toLowerCase());
    // A top-level column is addressed by its root name. A nested column sends an empty name
    // together with the full path of typed nodes.
    if (!NestedColumnChecker.isNestedColumn(t.getColumn())) {
      builder.setColumnName(t.getColumn().getRootName().name());
    } else {
      builder.setColumnName("");
      builder.addAllNestedColumnPath(getColumnPathNode(t.getColumn()));
    }

    if (t.getChangeTo().isChangePosition()) {
      // Without an after-column, an empty NewPosition is sent. With one, only its leaf name is
      // sent.
      if (t.getChangeTo().getAfterColumn() == null) {
        builder.setNewPosition(DDLProtos.AlterColumn.NewPosition.newBuilder());
      } else {
        builder.setNewPosition(DDLProtos.AlterColumn.NewPosition.newBuilder()
                                   .setAfterColumn(t.getChangeTo().getAfterColumn().getLeafName()));
      }
    }
    if (t.getChangeTo().getConstraints() != null) {
      if (t.getChangeTo().getConstraints().getNullable() != null) {
        // isNot on the nullable constraint means NOT NULL, so nullable is sent as false in that
        // case.
        builder.setNullable(!t.getChangeTo().getConstraints().getNullable().isNot());
      }
      if (t.getChangeTo().getConstraints().getDefaultValue() != null) {
        builder.setDefaultValue(
            t.getChangeTo().getConstraints().getDefaultValue().getDefaultValueString());
      }
    }
    if (t.getChangeTo().getComment() != null) {
      builder.setNewComment(t.getChangeTo().getComment().value());
    }
    // A new name is sent only when it differs from the old one ignoring case. Renaming A to a
    // therefore sends no new name.
    if (t.getChangeTo().getNewName() != null
        && !t.getChangeTo().getNewName().name.equalsIgnoreCase(t.getColumn().getRootName().name)) {
      builder.setNewName(t.getChangeTo().getNewName().name().toLowerCase());
    }
    if (t.getChangeTo().getType() != null) {
      // The target type is sent in two encodings, both derived from the same resolved Type.
      Type type = TreeExt.type(t.getChangeTo().getType());
      builder.setNewType(getType(type));
      builder.setNewTypeInfo(getTypeInfo(type));
    }
    // The schema version is taken from the resolved table so the change applies to that exact
    // schema.
    builder.setSchemaVersion(TreeExt.table(t.getTable()).getSchema().getVersion());

    lotTasks.add(buildDdlTask(builder.build()));
    return null;
  }

  @Override
  public Void visit(AlterTableDropColumn t, List<Ddltask.DDLTaskPB> lotTasks) {
    DDLProtos.AlterTable.Builder alterTableBuilder = getAlterTableBuilder(t);
    // Each dropped column becomes one DropColumns entry that carries its full typed path.
    lotTasks.add(buildDdlTask(
        alterTableBuilder.setType(DDLProtos.AlterTable.OpType.ALTER_TABLE_DROP_COLUMNS)
            .addAllDropColumns(t.getColumns().stream().map(
                m -> DDLProtos.AlterTable.DropColumns.newBuilder()
                    .addAllColumnPath(getColumnPathNode(m))
                    .build()).collect(Collectors.toList()))
            .setSchemaVersion(TreeExt.table(t.getTable()).getSchema().getVersion())
            .build()));
    return null;
  }

  @Override
  public Void visit(AlterTableConstraintStatement t, List<Ddltask.DDLTaskPB> ddlTaskPBS) {
    // The constraints read here are the table's current constraints from TreeExt. They are sent as
    // one JSON array under the "constraints" property, and a null list is sent as an empty string.
    TableTypeInfo tableTypeInfo = TreeExt.tableTypeInfo(t.getTable());
    List<Constraint> constraints = tableTypeInfo.table.getConstraints();
    String json = constraints == null ? "" : new Gson().toJson(constraints.stream().map(c -> c.buildModel())
                                     .collect(Collectors.toList()));
    ddlTaskPBS.add(buildDdlTask((getAlterTableBuilder(t)
                                     .setType(DDLProtos.AlterTable.OpType.ALTER_TABLE_CHANGE_PROPERTIES)
                                     .addProperties(DDLProtos.AlterTable.Properties.newBuilder()
                                                        .setKey("constraints").setValue(json))
                                     .build())));
    return null;
  }

  @Override
  public Void visit(AlterPartitionRename t, List<Ddltask.DDLTaskPB> lotTasks) {
    // Both the old and the new partition specs come from syntax, without locations.
    lotTasks.add(buildDdlTask(DDLProtos.AlterPartition.newBuilder()
                                  .setType(DDLProtos.AlterPartition.OpType.ALTER_TABLE_PARTITION_RENAME)
                                  .setProject(getProject(t.getTable().getName()))
                                  .setTableName(t.getTable().getName().getName().name().toLowerCase())
                                  .setPartSpec(getPartitionSpec(t.getTablePartition().getPartitions()))
                                  .setRenameToPartSpec(getPartitionSpec(t.getToPartitions()))
                                  .build()));
    return null;
  }

  @Override
  public Void visit(AlterTableProperties t, List<Ddltask.DDLTaskPB> lotTasks) {
    // Each present clause sets its own field and overwrites the operator type. The last clause
    // present decides the type, while all the fields stay set. For example, a comment plus a
    // lifecycle clause gives ALTER_TABLE_CHANGE_LIFECYCLE carrying both newComment and
    // newLifeCycle.
    DDLProtos.AlterTable.Builder builder = getAlterTableBuilder(t);
    if (t.getChangeLogs() != null) {
      builder.setType(DDLProtos.AlterTable.OpType.ALTER_TABLE_CHANGE_CHANGELOGS);
      builder.setNewChangeLogs(t.getChangeLogs().value.intValue());
    }
    if (t.getComment() != null) {
      builder.setType(DDLProtos.AlterTable.OpType.ALTER_TABLE_CHANGE_COMMENT);
      builder.setNewComment(t.getComment().value);
    }
    if (t.getHubLifecycle() != null) {
      builder.setType(DDLProtos.AlterTable.OpType.ALTER_TABLE_ENABLE_HUB);
      builder.setNewHubLifecycle(t.getHubLifecycle().value.intValue());
    }
    if (t.getLifecycleClause() != null) {
      builder.setType(DDLProtos.AlterTable.OpType.ALTER_TABLE_CHANGE_LIFECYCLE);
      // Unlike CREATE TABLE, the lifecycle is read through Number here, so any numeric value type
      // is accepted.
      builder.setNewLifeCycle(((Number)
          TreeExt.value(t.getLifecycleClause().getLifecycleDays())).intValue());
    }
    // this block comes after the others, so its type takes precedence
    if (t.getProperties() != null) {
      builder.setType(DDLProtos.AlterTable.OpType.ALTER_TABLE_CHANGE_PROPERTIES);
      for (KeyValueProperty property : t.getProperties()) {
        builder.addProperties(
            DDLProtos.AlterTable.Properties.newBuilder()
                .setKey(property.getKey().value())
                .setValue(property.getValue().value())
                .build());
      }
    }
    lotTasks.add(buildDdlTask(builder.build()));
    return null;
  }

  @Override
  public Void visit(CloneTableStatement copy, List<Ddltask.DDLTaskPB> ddlTaskPBS) {
    TableTypeInfo src = TreeExt.tableTypeInfo(copy.getSourceTable());
    TableTypeInfo target = TreeExt.tableTypeInfo(copy.getTargetTable());

    // A non-null but empty partition expansion means no partitions matched, so an empty task is
    // appended. A null expansion means a whole-table clone.
    SyntaxTreeNodeList<PartitionWithLocation> parts = TreeExt.expanded(copy);
    if (parts != null && parts.isEmpty()) {
      ddlTaskPBS.add(emptyTask());
      return null;
    }
    // With the ignore option, a non-partitioned source and an existing target, the clone would
    // change nothing, so it is skipped.
    if (copy.isIgnore() && !src.isPartitioned() && target != null) {
      ddlTaskPBS.add(emptyTask());
      return null;
    }

    DDLProtos.CloneTable.Builder builder = DDLProtos.CloneTable.newBuilder();
    // The action follows a fixed precedence: ignore wins over overwrite, and plain copy applies
    // when neither is set.
    builder.setType(DDLProtos.CloneTable.OpType.CLONE_TABLE)
        .setAction(copy.isIgnore() ? DDLProtos.CloneTable.ActionType.COPY_IF_EXISTS_IGNORE
                       : copy.isOverwrite() ? DDLProtos.CloneTable.ActionType.COPY_IF_EXISTS_OVERWRITE
                             : DDLProtos.CloneTable.ActionType.COPY)
        .setSourceProject(getProject(copy.getSourceTable().getName()))
        .setSourceTable(copy.getSourceTable().getName().getName().name().toLowerCase())
        .setSourceTableId(src.table.getTableId())
        .setProject(getProject(copy.getTargetTable().getName()))
        .setTableName(copy.getTargetTable().getName().getName().name().toLowerCase());
    // The target table id is sent only when the target already exists.
    if (target != null) {
      builder.setTableId(target.table.getTableId());
    }
    if (parts != null) {
      for (PartitionWithLocation part : parts) {
        builder.addSourcePartitionSpecs(getPartitionSpec(part));
      }
    }
    ddlTaskPBS.add(buildDdlTask(builder.build()));
    return null;
  }

  @Override
  public Void visit(AlterTableMergeFiles t, List<Ddltask.DDLTaskPB> lotTasks) {
    // Merging small files at table level carries only project and table.
    DDLProtos.MergeSmallFiles.Builder builder = DDLProtos.MergeSmallFiles.newBuilder()
        .setType(DDLProtos.MergeSmallFiles.OpType.MERGE_SMALL_FILES)
        .setProject(getProject(t.getTable().getName()))
        .setTableName(t.getTable().getName().getName().name().toLowerCase());
    lotTasks.add(buildDdlTask(builder.build()));
    return null;
  }

  @Override
  public Void visit(AlterPartitionMergeFiles t, List<Ddltask.DDLTaskPB> lotTasks) {
    // The partition form adds the partition spec from syntax, without a location.
    DDLProtos.MergeSmallFiles.Builder builder = DDLProtos.MergeSmallFiles.newBuilder()
        .setType(DDLProtos.MergeSmallFiles.OpType.MERGE_SMALL_FILES)
        .setProject(getProject(t.getTable().getName()))
        .setTableName(t.getTable().getName().getName().name().toLowerCase())
        .setPartSpec(getPartitionSpec(t.getTablePartition().getPartitions()));
    lotTasks.add(buildDdlTask(builder.build()));
    return null;
  }

  @Override
  public Void visit(AlterTableShards alterTableShards, List<Ddltask.DDLTaskPB> lotTasks) {
    DDLProtos.AlterTable.Builder builder = getAlterTableBuilder(alterTableShards);
    // A shard count selects ALTER_TABLE_SHARDS. Without one, the statement is treated as enabling
    // the hub.
    if (alterTableShards.getShards() != null) {
      builder.setType(DDLProtos.AlterTable.OpType.ALTER_TABLE_SHARDS);
    } else {
      builder.setType(DDLProtos.AlterTable.OpType.ALTER_TABLE_ENABLE_HUB);
    }
    if (alterTableShards.getShards() != null) {
      builder.setNewShardNum(alterTableShards.getShards().value.intValue());
    }
    // Shard keys become bucket columns in a fresh storage descriptor. Sort columns are considered
    // only when keys exist.
    if (alterTableShards.getKeys() != null && !alterTableShards.getKeys().isEmpty()) {
      StorageDescriptorProtos.StorageDescriptor.Builder sdBuilder
          = StorageDescriptorProtos.StorageDescriptor.newBuilder();
      for (Identifier key : alterTableShards.getKeys()) {
        sdBuilder.addBucketCols(key.name().toLowerCase());
      }
      if (alterTableShards.getSorts() != null && !alterTableShards.getSorts().isEmpty()) {
        for (OrderByExpression sort : alterTableShards.getSorts()) {
          assert (sort.getExpression() instanceof ColumnVariableFactor);
          // Each sort expression must be a column reference for this cast. DESC is encoded as 0
          // and ascending as 1, matching buildStorageDescriptor.
          sdBuilder.addSortCols(StorageDescriptorProtos.StorageDescriptor.Order.newBuilder()
                                    .setCol(((ColumnVariableFactor)sort.getExpression()).getName().name().toLowerCase())
                                    .setOrder(sort.isDesc() ? 0: 1));
        }
      }
      builder.setStorageDescriptor(sdBuilder);
    }
    if (alterTableShards.getHubLifecycleDays() != null) {
      builder.setNewHubLifecycle(alterTableShards.getHubLifecycleDays().value.intValue());
    }
    lotTasks.add(buildDdlTask(builder.build()));
    return null;
  }

  @Override
  public Void visit(AlterTableClustered t, List<Ddltask.DDLTaskPB> lotTasks) {
    // Without a partition spec, the clustering is applied to the table. Project, name and storage
    // descriptor come from the resolved table metadata and override the values set by
    // getAlterTableBuilder.
    if (t.getPartitionSpec() == null) {
      DDLProtos.AlterTable.Builder builder = getAlterTableBuilder(t);
      Table table = TreeExt.table(t.getTable());
      builder.setType(DDLProtos.AlterTable.OpType.ALTER_TABLE_CLUSTERED)
          .setProject(table.getProject())
          .setTableName(table.getName())
          .setStorageDescriptor(buildStorageDescriptor(table.getStorageDescriptor()));
      lotTasks.add(buildDdlTask(builder.build()));
    } else {
      // For a partition, the descriptor comes from the partition metadata that TreeExt resolves
      // for the given spec.
      DDLProtos.AlterPartition.Builder builder = DDLProtos.AlterPartition.newBuilder();
      builder.setType(DDLProtos.AlterPartition.OpType.ALTER_TABLE_PARTITION_CLUSTERED)
          .setProject(getProject(t.getTable().getName()))
          .setTableName(t.getTable().getName().getName().name().toLowerCase())
          .setPartSpec(getPartitionSpec(t.getPartitionSpec()))
          .setStorageDescriptor(buildStorageDescriptor(TreeExt.partition(t.getPartitionSpec()).getStorageDescriptor()));
      lotTasks.add(buildDdlTask(builder.build()));
    }
    return null;
  }

  @Override
  public Void visit(AlterTableTouch t, List<Ddltask.DDLTaskPB> lotTasks) {
    // The type starts as a whole-table touch and becomes a partition touch when partitions are
    // listed, with one spec added per partition.
    DDLProtos.AlterTable.Builder builder = getAlterTableBuilder(t).setType(DDLProtos.AlterTable.OpType.ALTER_TABLE_TOUCH);
    if (t.getPartitions() != null) {
      builder.setType(DDLProtos.AlterTable.OpType.ALTER_TABLE_TOUCH_PARTITION);
      for (SyntaxTreeNodeList<PartitionExpression> partition : t.getPartitions()) {
        builder.addTouchPartitions(getPartitionSpec(partition));
      }
    }
    lotTasks.add(buildDdlTask(builder.build()));
    return null;
  }

  @Override
  public Void visit(AlterPartitionProperties t, List<Ddltask.DDLTaskPB> lotTasks) {
    DDLProtos.AlterPartition.Builder builder = DDLProtos.AlterPartition.newBuilder()
        .setType(DDLProtos.AlterPartition.OpType.ALTER_TABLE_PARTITION_PROPERTIES)
        .setProject(getProject(t.getTable().getName()))
        .setTableName(t.getTable().getName().getName().name().toLowerCase());
    // Both keys and values are lowercased here, so a property value written in mixed case is sent
    // in lower case.
    t.getProperties().forEach(s ->
                                  builder.addProperties(DDLProtos.AlterPartition.Properties.newBuilder()
                                                            .setKey(s.getKey().value.toLowerCase())
                                                            .setValue(s.getValue().value.toLowerCase())));
    if (t.getTablePartition().getPartitions() != null) {
      builder.setPartSpec(getPartitionSpec(t.getTablePartition().getPartitions()));
    }
    lotTasks.add(buildDdlTask(builder.build()));
    return null;
  }

  @Override
  public Void visit(AlterTableEnableHub alterTableEnableHub, List<Ddltask.DDLTaskPB> lotTasks) {
    // Both the shard count and the hub lifecycle are required; a missing value throws
    // NullPointerException.
    lotTasks.add(buildDdlTask(getAlterTableBuilder(alterTableEnableHub)
                                  .setType(DDLProtos.AlterTable.OpType.ALTER_TABLE_ENABLE_HUB)
                                  .setNewShardNum(alterTableEnableHub.getShards().value.intValue())
                                  .setNewHubLifecycle(alterTableEnableHub.getLifecycle().value.intValue())
                                  .build()));
    return null;
  }

  @Override
  public Void visit(AlterTableChangeOwner alterTableChangeOwner, List<Ddltask.DDLTaskPB> lotTasks) {
    // The owner string is sent as written.
    lotTasks.add(buildDdlTask(getAlterTableBuilder(alterTableChangeOwner)
                                  .setType(DDLProtos.AlterTable.OpType.ALTER_TABLE_CHANGE_OWNER)
                                  .setNewOwner(alterTableChangeOwner.getOwner().value)
                                  .build()));
    return null;
  }

  @Override
  public Void visit(AlterPartitionLifecycle t, List<Ddltask.DDLTaskPB> lotTasks) {
    // The flag is sent as the "lifecycleenabled" property with the value "true" or "false". It is
    // applied to the partition when one is named, and otherwise to the whole table.
    if (t.getTablePartition().getPartitions() != null) {
      DDLProtos.AlterPartition.Builder builder = DDLProtos.AlterPartition.newBuilder()
          .setType(DDLProtos.AlterPartition.OpType.ALTER_TABLE_PARTITION_PROPERTIES)
          .setProject(getProject(t.getTable().getName()))
          .setTableName(t.getTable().getName().getName().name().toLowerCase())
          .addProperties(DDLProtos.AlterPartition.Properties.newBuilder()
                             .setKey("lifecycleenabled")
                             .setValue(t.enable ? "true" : "false"))
          .setPartSpec(getPartitionSpec(t.getTablePartition().getPartitions()));
      lotTasks.add(buildDdlTask(builder.build()));
    } else {
      DDLProtos.AlterTable.Builder builder = DDLProtos.AlterTable.newBuilder()
          .setType(DDLProtos.AlterTable.OpType.ALTER_TABLE_CHANGE_PROPERTIES)
          .setProject(getProject(t.getTable().getName()))
          .setTableName(t.getTable().getName().getName().name().toLowerCase())
          .addProperties(DDLProtos.AlterTable.Properties.newBuilder()
                             .setKey("lifecycleenabled")
                             .setValue(t.enable ? "true" : "false"));
      lotTasks.add(buildDdlTask(builder.build()));
    }
    return null;
  }

  @Override
  public Void visit(DropFunctionStatement t, List<Ddltask.DDLTaskPB> lotTasks) {
    // Unlike dropping a table or view, no existence check is made here; the IF EXISTS flag is
    // passed through instead.
    lotTasks.add(buildDdlTask(DDLProtos.DropFunction.newBuilder()
                                  .setType(DDLProtos.DropFunction.OpType.DROP_FUNCTION)
                                  .setProject(getProject(t.getName()))
                                  .setFunctionName(t.getName().getName().name().toLowerCase())
                                  .setIfExists(t.isCheckExists())
                                  .build()));
    return null;
  }

  @Override
  public Void visit(CreateUserDefinedFunctionStatement t, List<Ddltask.DDLTaskPB> lotTasks) {
    // The function is always created in the default project, and its name is sent as written.
    DDLProtos.CreateFunction.Builder builder = DDLProtos.CreateFunction.newBuilder()
        .setType(DDLProtos.CreateFunction.OpType.CREATE_FUNCTION)
        .setProject(defaultProject)
        .setFunctionName(t.getFunctionName().name)
        .setClassPath(t.getClassPath().value);
    // Resources are taken from TreeExt as a Set, so they are added in the set's iteration order.
    Set<Resource> resources = TreeExt.getResources(t);
    for (Resource resource : resources) {
      builder.addResources(DDLProtos.CreateFunction.Resources.newBuilder()
                               .setProject(resource.getProject())
                               .setResource(resource.getName()));
    }
    lotTasks.add(buildDdlTask(builder.build()));
    return null;
  }

  @Override
  public Void visit(AlterMaterializedViewRewriteStatement alterMaterializedViewRewrite,
                    List<Ddltask.DDLTaskPB> lotTasks) {
    // The rewrite flag is passed through; the view name is lowercased and the project resolved
    // with getProject.
    lotTasks.add(buildDdlTask(DDLProtos.AlterMaterializedView.newBuilder()
                    .setType(DDLProtos.AlterMaterializedView.OpType.ALTER_MATERIALIZED_VIEW_ENABLE_REWRITE)
                    .setProject(getProject(alterMaterializedViewRewrite.getName().getName()))
                    .setEnableRewrite(alterMaterializedViewRewrite.isRewriteEnabled())
                    .setMaterializedViewName(alterMaterializedViewRewrite.getName().getName()
                                                 .getName().name().toLowerCase())
                    .build()));
    return null;
  }

  @Override
  public Void visit(AlterViewRename alterViewRename, List<Ddltask.DDLTaskPB> lotTasks) {
    // The new view name is sent as written.
    lotTasks.add(buildDdlTask(DDLProtos.AlterView.newBuilder()
                    .setType(DDLProtos.AlterView.OpType.ALTER_VIEW_RENAME)
                    .setProject(getProject(alterViewRename.getView()))
                    .setViewName(alterViewRename.getView().getName().name().toLowerCase())
                    .setNewViewName(alterViewRename.getToName().name)
                    .build()));
    return null;
  }

  @Override
  public Void visit(AlterViewChangeOwner alterViewChangeOwner, List<Ddltask.DDLTaskPB> lotTasks) {
    // The new owner is sent as written, and the view name is lowercased.
    lotTasks.add(buildDdlTask(DDLProtos.AlterView.newBuilder()
                                  .setType(DDLProtos.AlterView.OpType.ALTER_VIEW_CHANGE_OWNER)
                                  .setProject(getProject(alterViewChangeOwner.getView()))
                                  .setViewName(alterViewChangeOwner.getView().getName().name().toLowerCase())
                                  .setNewOwner(alterViewChangeOwner.getOwner().value)
                                  .build()));
    return null;
  }

  @Override
  public Void visit(AlterViewProperties t, List<Ddltask.DDLTaskPB> ddlTaskPBs) {
    // View properties reuse the AlterTable message. Only a key equal to "comment", ignoring case,
    // is forwarded, under the lowercase key. Any other key is dropped, so a list without one sends
    // no properties.
    DDLProtos.AlterTable.Builder alter = DDLProtos.AlterTable.newBuilder();
    alter.setType(DDLProtos.AlterTable.OpType.ALTER_TABLE_CHANGE_PROPERTIES)
        .setProject(getProject(t.getView()))
        .setTableName(t.getView().getName().name().toLowerCase());
    for (KeyValueProperty property : t.getProperties()) {
      if (property.getKey().value.equalsIgnoreCase("comment")) {
        alter.addProperties(DDLProtos.AlterTable.Properties.newBuilder()
                                .setKey("comment")
                                .setValue(property.getValue().value()));
      }
    }
    ddlTaskPBs.add(buildDdlTask(alter.build()));
    return null;
  }

  @Override
  public Void visit(AlterViewChangeColumn t, List<Ddltask.DDLTaskPB> ddlTaskPBs) {
    // Changing a view column can only change its comment, so the comment is required.
    DDLProtos.AlterColumn.Builder alter = DDLProtos.AlterColumn.newBuilder();
    alter.setType(DDLProtos.AlterColumn.OpType.ALTER_TABLE_COLUMN)
        .setProject(getProject(t.getView()))
        .setTableName(t.getView().getName().name().toLowerCase())
        .setColumnName(t.getColumn().name().toLowerCase())
        .setNewComment(t.getComment().value());
    ddlTaskPBs.add(buildDdlTask(alter.build()));
    return null;
  }

  @Override
  public Void visit(TruncateTableStatement t, List<Ddltask.DDLTaskPB> lotTasks) {
    // Truncating without a partition clears the whole table; with one, it clears only that
    // partition.
    DDLProtos.TruncateTable.Builder builder = DDLProtos.TruncateTable.newBuilder()
        .setType(DDLProtos.TruncateTable.OpType.TRUNCATE_TABLE)
        .setProject(getProject(t.getTablePartition().getTable().getName()))
        .setTableName(t.getTablePartition().getTable().getName().getName().name().toLowerCase());
    if (t.getTablePartition().getPartitions() != null) {
      builder.setPartSpec(getPartitionSpec(t.getTablePartition().getPartitions()));
    }
    lotTasks.add(buildDdlTask(builder.build()));
    return null;
  }

  @Override
  public Void visit(ShowMetaStatement t, List<Ddltask.DDLTaskPB> lotTasks) {
    // The project comes from the statement when given and otherwise from the default project.
    String project = t.getProjectName() == null ? defaultProject
                                                : t.getProjectName().name();
    TablePartition tp = t.getTablePartition();
    if (t.type == ShowMetaStatement.Type.TABLES) {
      DDLProtos.ShowTables.Builder builder = DDLProtos.ShowTables.newBuilder()
          .setType(DDLProtos.ShowTables.OpType.SHOW_TABLES)
          .setProject(project);
      if (t.getPattern() != null) {
        builder.setPattern(t.getPattern().value());
      }
      lotTasks.add(buildDdlTask(builder.build()));
    } else if (t.type == ShowMetaStatement.Type.TABLE_EXTENDED) {
      // For SHOW TABLE EXTENDED, a named table overwrites any pattern with the lowercased table
      // name and adds its partition spec.
      DDLProtos.ShowTableExtended.Builder builder = DDLProtos.ShowTableExtended.newBuilder()
          .setType(DDLProtos.ShowTableExtended.OpType.SHOW_TABLE_EXTENDED)
          .setProject(project);
      if (t.getPattern() != null) {
        builder.setPattern((t.getPattern().value()));
      }
      if (tp != null) {
        builder.setPattern(tp.getTable().getName().getName().name().toLowerCase())
            .setPartSpec(getPartitionSpec(tp.getPartitions()));
      }
      lotTasks.add(buildDdlTask(builder.build()));
    } else if (t.type == ShowMetaStatement.Type.PARTITIONS) {
      // PARTITIONS and CHANGELOGS dereference the table partition, so they require one.
      DDLProtos.ShowPartitions.Builder builder = DDLProtos.ShowPartitions.newBuilder()
          .setType(DDLProtos.ShowPartitions.OpType.SHOW_PARTITIONS)
          .setProject(getProject(tp.getTable().getName()))
          .setTableName(tp.getTable().getName().getName().name().toLowerCase());
      if (tp.getPartitions() != null) {
        builder.setPartSpec(getPartitionSpec(tp.getPartitions()));
      }
      lotTasks.add(buildDdlTask(builder.build()));
    } else if (t.type == ShowMetaStatement.Type.CHANGELOGS) {
      DDLProtos.ShowChangeLogs.Builder builder = DDLProtos.ShowChangeLogs.newBuilder()
          .setType(DDLProtos.ShowChangeLogs.OpType.SHOW_CHANGE_LOGS)
          .setProject(getProject(tp.getTable().getName()))
          .setTableName(tp.getTable().getName().getName().name().toLowerCase());
      if (tp.getPartitions() != null) {
        builder.setPartSpec(getPartitionSpec(tp.getPartitions()));
      }
      if (t.getChangelogId() != null) {
        builder.setLogId(t.getChangelogId().name());
      }
      lotTasks.add(buildDdlTask(builder.build()));
    } else if (t.type == ShowMetaStatement.Type.RECYCLEBIN) {
      DDLProtos.ShowRecycleBin.Builder builder = DDLProtos.ShowRecycleBin.newBuilder()
          .setType(DDLProtos.ShowRecycleBin.OpType.SHOW_RECYCLE_BIN)
          .setProject(project);
      lotTasks.add(buildDdlTask(builder.build()));
    }
    return null;
  }

  @Override
  public Void visit(TableVariableStatement t, List<Ddltask.DDLTaskPB> lotTasks) {
    if (t.getType() == TableVariableStatement.Type.LIST) {
      DDLProtos.ShowVariables.Builder builder = DDLProtos.ShowVariables.newBuilder()
          .setType(DDLProtos.ShowVariables.OpType.SHOW_VARIABLES);
      if (t.getPattern() != null) {
        builder.setPattern(t.getPattern().value());
      }
      lotTasks.add(buildDdlTask(builder.build()));
    } else if (t.getType() == TableVariableStatement.Type.DESCRIBE ) {
      // DESCRIBE needs the variable's original name recorded by TreeExt. Without it, a
      // RuntimeException naming the variable is thrown.
      String varOriginalName = TreeExt.varOriginalName(t.getTableVariable());
      if (StringUtils.isNullOrEmpty(varOriginalName)) {
        throw new RuntimeException("can't get original variable name of " + t.getTableVariable().name);
      }
      DDLProtos.DescribeVariable.Builder builder = DDLProtos.DescribeVariable.newBuilder()
          .setExtended(t.isExtended())
          .setType(DDLProtos.DescribeVariable.OpType.DESCRIBE_VARIABLE)
          .setVariableName(varOriginalName);
      // The signature is the cached entry's name followed by "/". For example, a cache named abc
      // gives "abc/".
      if (varSignature != null && varSignature.containsKey(t.getTableVariable())) {
        builder.setSignatures(varSignature.get(t.getTableVariable()).getName() + "/");
      }
      lotTasks.add(buildDdlTask(builder.build()));
    }
    return null;
  }

  @Override
  public Void visit(DescribeStatement describeStatement, List<Ddltask.DDLTaskPB> lotTasks) {
    // A table target takes priority over the statement type. Schema and server describes are
    // checked only when no table is given, and any other type appends nothing.
    if (describeStatement.getTablePartition() != null) {
      DDLProtos.DescribeTable.Builder builder = DDLProtos.DescribeTable.newBuilder()
          .setType(DDLProtos.DescribeTable.OpType.DESCRIBE_TABLE)
          .setProject(getProject(describeStatement.getTablePartition().getTable().getName()))
          .setTableName(describeStatement.getTablePartition().getTable().getName().getName().name().toLowerCase())
          .setExtended(describeStatement.isExtended());
      if (describeStatement.getTablePartition().getPartitions() != null) {
        builder.setPartSpec(getPartitionSpec(describeStatement.getTablePartition().getPartitions()));
      }
      lotTasks.add(buildDdlTask(builder.build()));
    } else if (describeStatement.getType() == DescribeStatement.Type.SCHEMA) {
      // The schema form requires the name to carry a project part, because getProjectName is
      // dereferenced without a default.
      DDLProtos.DescribeSchema.Builder builder = DDLProtos.DescribeSchema.newBuilder()
          .setType(DDLProtos.DescribeSchema.OpType.DESCRIBE_SCHEMA)
          .setExtended(describeStatement.isExtended())
          .setProject(describeStatement.getName().getProjectName().name())
          .setSchema(describeStatement.getName().getSchemaName().name().toLowerCase());
      lotTasks.add(buildDdlTask(builder.build()));
    } else if (describeStatement.getType() == DescribeStatement.Type.SERVER) {
      DDLProtos.DescribeServer.Builder builder = DDLProtos.DescribeServer.newBuilder()
          .setExtended(describeStatement.isExtended())
          .setName(describeStatement.getName().getName().name());
      lotTasks.add(buildDdlTask(builder.build()));
    }
    return null;
  }

  @Override
  public Void visit(PurgeStatement t, List<Ddltask.DDLTaskPB> lotTasks) {
    // Without a table, the purge covers everything in the default project. The backup window is
    // optional in both cases.
    DDLProtos.PurgeTable.Builder builder = DDLProtos.PurgeTable.newBuilder();
    if (t.getTable() != null) {
      builder.setType(DDLProtos.PurgeTable.OpType.PURGE_TABLE)
          .setProject(getProject(t.getTable().getName()))
          .setTableName(t.getTable().getName().getName().name().toLowerCase());
    } else {
      builder.setProject(defaultProject).setType(DDLProtos.PurgeTable.OpType.PURGE_ALL);
    }
    if (t.getBackupHours() != null) {
      builder.setBackupHours(t.getBackupHours().value());
    }
    lotTasks.add(buildDdlTask(builder.build()));
    return null;
  }

  @Override
  public Void visit(UndoStatement t, List<Ddltask.DDLTaskPB> lotTasks) {
    // Undo and redo differ only in the operator. Both need a log id and take an optional partition
    // spec.
    DDLProtos.UndoRedoOperation.Builder builder = DDLProtos.UndoRedoOperation.newBuilder()
        .setType(DDLProtos.UndoRedoOperation.OpType.UNDO)
        .setProject(getProject(t.getTablePartition().getTable().getName()))
        .setTableName(t.getTablePartition().getTable().getName().getName().name().toLowerCase())
        .setLogId(t.getLogId().name);
    if (t.getTablePartition().getPartitions() != null) {
      builder.setPartSpec(getPartitionSpec(t.getTablePartition().getPartitions()));
    }
    lotTasks.add(buildDdlTask(builder.build()));
    return null;
  }

  @Override
  public Void visit(RedoStatement t, List<Ddltask.DDLTaskPB> lotTasks) {
    DDLProtos.UndoRedoOperation.Builder builder = DDLProtos.UndoRedoOperation.newBuilder()
        .setType(DDLProtos.UndoRedoOperation.OpType.REDO)
        .setProject(getProject(t.getTablePartition().getTable().getName()))
        .setTableName(t.getTablePartition().getTable().getName().getName().name().toLowerCase())
        .setLogId(t.getLogId().name);
    if (t.getTablePartition().getPartitions() != null) {
      builder.setPartSpec(getPartitionSpec(t.getTablePartition().getPartitions()));
    }
    lotTasks.add(buildDdlTask(builder.build()));
    return null;
  }

  @Override
  public Void visit(DeleteStatisticValueStatement t, List<Ddltask.DDLTaskPB> ddlTaskPBS) {
    DDLProtos.TableStatistic.Builder builder = DDLProtos.TableStatistic.newBuilder();
    builder.setType(DDLProtos.TableStatistic.OpType.DELETE_STATISTIC_VALUE)
        .setProject(getProject(t.getTable().getTable().getName()))
        .setTableName(t.getTable().getTable().getName().getName().name().toLowerCase());
    // The partition spec is sent only when it is non-empty.
    if (t.getTable().getPartitions() != null && !t.getTable().getPartitions().isEmpty()) {
      builder.setPartSpec(getPartitionSpec(t.getTable().getPartitions()));
    }
    if (t.getColumns() != null) {
      // Each inner identifier list becomes one column combination, with names lowercased.
      for (SyntaxTreeNodeList<Identifier> col : t.getColumns()) {
        DDLProtos.TableStatistic.ColumnCombination.Builder bd
            = DDLProtos.TableStatistic.ColumnCombination.newBuilder();
        for (Identifier identifier : col) {
          bd.addColumnName(identifier.name().toLowerCase());
        }
        builder.addColumnCombination(bd);
      }
    }
    ddlTaskPBS.add(buildDdlTask(builder.build()));
    return null;
  }

  @Override
  public Void visit(StatisticStatement t, List<Ddltask.DDLTaskPB> ddlTaskPBS) {
    DDLProtos.StatisticMeta.Builder builder = DDLProtos.StatisticMeta.newBuilder()
        .setType(t.getType() == StatisticStatement.Type.ADD ?
                     DDLProtos.StatisticMeta.OpType.ADD : DDLProtos.StatisticMeta.OpType.DELETE)
        .setProject(getProject(t.getTable().getName()))
        .setTableName(t.getTable().getName().getName().name().toLowerCase());
    StatisticInfo info = t.getInfo();
    assert info != null;
    // The statistic category name must match a StatName constant, or valueOf throws.
    builder.setName(DDLProtos.StatisticMeta.StatName.valueOf(info.getCategory().name()));
    if (info.getColumns() != null && !info.getColumns().isEmpty()) {
      for (ColumnVariableFactor columnVariableFactor : info.getColumns()) {
        builder.addColumnNames(columnVariableFactor.getName().name().toLowerCase());
      }
    }
    if (info.getFilter() != null) {
      // The filter prefers the original text recorded by TreeExt and falls back to the
      // expression's toString when none is recorded.
      String condition = TreeExt.originStatDef(info.getFilter());
      if (condition == null) {
        condition = info.getFilter().toString();
      }
      builder.setCondition(condition);
    }
    ddlTaskPBS.add(buildDdlTask(builder.build()));
    return null;
  }

  @Override
  public Void visit(ShowStatement t, List<Ddltask.DDLTaskPB> ddlTaskPBS) {
    assert t.getType() == ShowStatement.Type.STATISTIC ||
        t.getType() == ShowStatement.Type.STATISTIC_LIST ||
           t.getType() == ShowStatement.Type.SERVERS;
    // SHOW SERVERS carries no operands.
    if (t.getType() == ShowStatement.Type.SERVERS) {
      DDLProtos.ShowServers.Builder builder = DDLProtos.ShowServers.newBuilder();

      ddlTaskPBS.add(buildDdlTask(builder.build()));
      return null;
    }

    // STATISTIC_LIST maps to LIST and every other type here maps to SHOW. The table, partition and
    // columns are optional.
    DDLProtos.StatisticMeta.Builder builder = DDLProtos.StatisticMeta.newBuilder()
        .setType(t.getType() == ShowStatement.Type.STATISTIC_LIST ?
                     DDLProtos.StatisticMeta.OpType.LIST : DDLProtos.StatisticMeta.OpType.SHOW);
    TablePartition tp = t.getTablePartition();
    if (tp != null) {
      builder.setProject(getProject(tp.getTable().getName()))
          .setTableName(tp.getTable().getName().getName().name().toLowerCase());
      if (tp.getPartitions() != null && !tp.getPartitions().isEmpty()) {
        builder.setPartSpec(getPartitionSpec(tp.getPartitions()));
      }
      if (t.getColumns() != null && !t.getColumns().isEmpty()) {
        for (Identifier col : t.getColumns()) {
          builder.addColumnNames(col.name().toLowerCase());
        }
      }
    }
    ddlTaskPBS.add(buildDdlTask(builder.build()));
    return null;
  }

  @Override
  public Void visit(TableHistoryStatement t, List<Ddltask.DDLTaskPB> ddlTaskPBS) {
    if (t.getType() == TableHistoryStatement.Type.SHOW) {
      // With neither a table nor a table id, the history of all tables in the default project is
      // shown.
      if (t.getTable() == null && t.getTableId() == null) {
        DDLProtos.ShowTablesHistory.Builder builder = DDLProtos.ShowTablesHistory.newBuilder();
        builder.setProject(defaultProject);
        builder.setType(DDLProtos.ShowTablesHistory.OpType.SHOW_TABLES_HISTORY);
        ddlTaskPBS.add(buildDdlTask(builder.build()));
      } else {
        DDLProtos.ShowTableHistory.Builder builder = DDLProtos.ShowTableHistory.newBuilder();
        builder.setType(DDLProtos.ShowTableHistory.OpType.SHOW_TABLE_HISTORY);
        if (t.getTable() != null) {
          // When a table is given, its project part is dereferenced directly, with no
          // default-project fallback, and the table name keeps its case.
          builder.setProject(t.getTable().getName().getProjectName().name());
          builder.setTableName(t.getTable().getName().getName().name());
        } else {
          builder.setProject(defaultProject);
        }
        if (t.getTableId() != null) {
          builder.setTableId(t.getTableId().name());
        }
        if (t.getPartitions() != null) {
          for (SyntaxTreeNodeList<PartitionExpression> spec : t.getPartitions()) {
            builder.addPartitionSpecs(getPartitionSpec(spec));
          }
        }
        if (t.getPartitionIds() != null) {
          for (Identifier partitionId : t.getPartitionIds()) {
            builder.addPartitionIds(partitionId.name());
          }
        }
        ddlTaskPBS.add(buildDdlTask(builder.build()));
      }
    } else if (t.getType() == TableHistoryStatement.Type.RESOTRE) {
      DDLProtos.RestoreTable.Builder builder = DDLProtos.RestoreTable.newBuilder();
      // Giving a new name turns the restore into RESTORE_TABLE_AS, and that name becomes the
      // destination table.
      builder.setType(
          t.getNewName() != null ? DDLProtos.RestoreTable.OpType.RESTORE_TABLE_AS :
              DDLProtos.RestoreTable.OpType.RESTORE_TABLE
      );
      if (t.getTable() != null) {
        builder.setProject(t.getTable().getName().getProjectName().name());
        builder.setSourceTableName(t.getTable().getName().getName().name());
      } else {
        builder.setProject(defaultProject);
      }
      if (t.getTableId() != null) {
        builder.setSourceTableId(t.getTableId().name());
      }
      if (t.getPartitions() != null) {
        for (SyntaxTreeNodeList<PartitionExpression> spec : t.getPartitions()) {
          builder.addSourcePartitionSpecs(getPartitionSpec(spec));
        }
      }
      if (t.getPartitionIds() != null) {
        for (Identifier partitionId : t.getPartitionIds()) {
          builder.addSourcePartitionIds(partitionId.name());
        }
      }
      if (t.getLsn() != null) {
        // The LSN is optional; without it only the table, id and partition filters are sent.
        builder.setLSN(t.getLsn().value());
      }
      if (t.getNewName() != null) {
        builder.setAsTableName(t.getNewName().getName().getName().name());
      }
      ddlTaskPBS.add(buildDdlTask(builder.build()));
    } else {
      assert false: "Not supported " + t.toString();
    }
    return null;
  }

  private PartitionSpecProtos.PartitionSpec getPartitionSpec(SyntaxTreeNodeList<PartitionExpression> partition) {
    // Partition specs from syntax alone carry no location.
    return getPartitionSpec(partition, null);
  }

  private PartitionSpecProtos.PartitionSpec getPartitionSpec(PartitionWithLocation partition) {
    return getPartitionSpec(partition.getPartitionSpec(), partition.getLocation());
  }

  /**
   * Each partition expression becomes one item with a lowercased key and a constant value. A
   * location, when given, is stored in the spec's storage descriptor.
   */
  private PartitionSpecProtos.PartitionSpec getPartitionSpec(SyntaxTreeNodeList<PartitionExpression> partition,
                                                             StringLiteral location) {
    PartitionSpecProtos.PartitionSpec.Builder builder = PartitionSpecProtos.PartitionSpec.newBuilder();
    for (PartitionExpression partitionExpression : partition) {
      builder.addItems(PartitionSpecProtos.PartitionSpec.Items.newBuilder()
          .setKey(partitionExpression.getName().name().toLowerCase())
          .setValue(getPartitionValue(partitionExpression.getValue())));
    }
    if (location != null) {
      builder.setSd(builder.getSdBuilder().setLocation(location.value()));
    }
    return builder.build();
  }

  private static ExpressionProtos.Constant getPartitionValue(Expression partitionExpression) {
    // Strings are sent as their value. Numbers are sent as their source text, so a literal written
    // 1.50 keeps "1.50" instead of the Double form "1.5". Any other value type reaches the
    // assertion and returns null.
    Object value = TreeExt.value(partitionExpression);
    if (value instanceof String) {
      return ExpressionProtos.Constant.newBuilder().setString(value.toString()).build();
    }
    if (value instanceof Long || value instanceof Integer || value instanceof Double) {
      return ExpressionProtos.Constant.newBuilder().setString(partitionExpression.parseTreeInfo().text()).build();
    }

    assert false;
    return null;
  }

  /**
   * Shared prefix for ALTER TABLE messages: the lowercased table name, its project and the schema
   * version of the resolved table. The version is set only when non-null.
   */
  private DDLProtos.AlterTable.Builder getAlterTableBuilder(AbstractAlterTableStatement t) {
    DDLProtos.AlterTable.Builder builder = DDLProtos.AlterTable.newBuilder();
    builder.setProject(getProject(t.getTable().getName()))
        .setTableName(t.getTable().getName().getName().name().toLowerCase());
    Table table = TreeExt.table(t.getTable());
    String version = table.getSchema().getVersion();
    if (version != null) {
      builder.setSchemaVersion(version);
    }
    return builder;
  }

  // this is create view
  private Iterable<ColumnDescriptionProtos.ColumnDescription> getColumns(List<NameType> columnDeclarations, TableType tableType) {
    // Columns come from the resolved table type. The declared list supplies only comments, matched
    // by position, so resolved columns beyond the declarations get no comment.
    List<ColumnDescriptionProtos.ColumnDescription> columns = new ArrayList<>();
    for (int i = 0; i < tableType.columnTypes.size(); i++) {
      ColumnType column = tableType.columnTypes.get(i);
      Type type = column.getType();
      ColumnDescriptionProtos.ColumnDescription.Builder builder = ColumnDescriptionProtos.ColumnDescription.newBuilder()
                  .setIndex(i)
                  .setName(column.getName())
                  .setType(getType(type))
                  .setTypeInfo(getTypeInfo(type));
      assert column.isNullable();
      if (columnDeclarations != null && columnDeclarations.size() > i
          && columnDeclarations.get(i).getComment() != null) {
        builder.setComment(columnDeclarations.get(i).getComment().value);
      }
      columns.add(builder.build());
    }

    return columns;
  }

  /**
   * Declared table types go through the same conversion as added columns.
   */
  private Iterable<ColumnDescriptionProtos.ColumnDescription> getColumns(TableTypeDeclaration columnSchema) {
    return getColumnsNameType(columnSchema.getColumns());
  }

  /**
   * Each path segment becomes one node with a lowercased name and a type derived from its resolved
   * type.
   */
  private List<DDLProtos.ColumnPathNode> getColumnPathNode(ColumnPath columnPath) {
    List<DDLProtos.ColumnPathNode> columnPathNode = new ArrayList<>();
    for (Identifier path : columnPath.getPaths()) {
      DDLProtos.ColumnPathNode.Builder builder = DDLProtos.ColumnPathNode.newBuilder();
      builder.setName(path.name().toLowerCase()).setType(getNodeType(path));
      columnPathNode.add(builder.build());
    }
    return columnPathNode;
  }

  private DDLProtos.ColumnPathNode.NodeType getNodeType(Identifier node) {
    // The node type depends on both the segment's resolved type and its name. A segment named
    // "element" of array type is ARRAY_ELEMENT, one named "key" or "value" of map type is MAP_KEY
    // or MAP_VALUE, and everything else is STRUCT_FIELD.
    Type type = TreeExt.type(node);
    if (type instanceof InstantiatedGenericType) {
      if (type.getGenericTypeDefinition() instanceof BuiltInArrayTypeDefinition &&
          node.name().equalsIgnoreCase("element")) {
        return DDLProtos.ColumnPathNode.NodeType.ARRAY_ELEMENT;
      } else if (type.getGenericTypeDefinition() instanceof BuiltInMapTypeDefinition) {
        if (node.name().equalsIgnoreCase("key")) {
          return DDLProtos.ColumnPathNode.NodeType.MAP_KEY;
        } else if (node.name().equalsIgnoreCase("value")){
          return DDLProtos.ColumnPathNode.NodeType.MAP_VALUE;
        }
      }
    }
    return DDLProtos.ColumnPathNode.NodeType.STRUCT_FIELD;
  }

  private Iterable<DDLProtos.AlterTable.AddColumnsNested> getNestedColumnsNameType(List<ColumnOperationDesc> columnSchema) {
    List<DDLProtos.AlterTable.AddColumnsNested> columns = new ArrayList<>();

    for (ColumnOperationDesc columnOperationDesc : columnSchema) {
      DDLProtos.AlterTable.AddColumnsNested.Builder builder =
          DDLProtos.AlterTable.AddColumnsNested.newBuilder();
      builder.addAllColumnPath(getColumnPathNode(columnOperationDesc.getColumnPath()));
      // Every nested addition uses index 0, since its position is given by the column path.
      builder.setColumnDesc(getColumnDesc(0, columnOperationDesc));
      columns.add(builder.build());
    }
    return columns;
  }

  private Iterable<ColumnDescriptionProtos.ColumnDescription> getColumnsNameType(List<? extends NameType> columnSchema) {
    List<ColumnDescriptionProtos.ColumnDescription> columns = new ArrayList<>();

    // The index is the position in the input list, counting skipped columns. If the middle of
    // three columns is skipped, the others get indexes 0 and 2.
    for (int i = 0; i < columnSchema.size(); i++) {
      NameType column = columnSchema.get(i);

      // columns with the suffix '__var_size_fields__' are skipped
      if (!column.getName().name().endsWith("__var_size_fields__")) {
        columns.add(getColumnDesc(i, column));
      }
    }
    return columns;
  }

  /**
   * Converts one declared column. nullable is written only when false, so nullable columns leave
   * the field unset.
   */
  ColumnDescriptionProtos.ColumnDescription getColumnDesc(int i, NameType column) {
    Type type = TreeExt.type(column.getType());

    ColumnDescriptionProtos.ColumnDescription.Builder builder = ColumnDescriptionProtos.ColumnDescription.newBuilder()
        .setIndex(i)
        .setName(column.getName().name().toLowerCase())
        .setType(getType(type))
        .setTypeInfo(getTypeInfo(type));
    if (!column.isNullable()) {
      builder.setNullable(false);
    }
    if (column.getDefaultValueString() != null) {
      builder.setDefaultValue(column.getDefaultValueString());
    }
    if (column.getComment() != null) {
      builder.setComment(column.getComment().value);
    }
    return builder.build();
  }

  /**
   * Used for resolved table columns and storage descriptor columns. It follows the same rules as
   * getColumnDesc, with indexes taken from list position.
   */
  public Iterable<ColumnDescriptionProtos.ColumnDescription> getColumns(List<Column> cols) {
    List<ColumnDescriptionProtos.ColumnDescription> columns = new ArrayList<>();
    for (int i = 0; i < cols.size(); i++) {
      Column col = cols.get(i);
      Type type = col.getType();
      ColumnDescriptionProtos.ColumnDescription.Builder builder = ColumnDescriptionProtos.ColumnDescription.newBuilder()
        .setIndex(i)
        .setName(col.getName().toLowerCase())
        .setType(getType(type))
        .setTypeInfo(getTypeInfo(type));
      if (!col.isNullable()) {
        builder.setNullable(false);
      }
      if (col.getDefaultValue() != null) {
        builder.setDefaultValue(col.getDefaultValue());
      }
      if (col.getComment() != null) {
        builder.setComment(col.getComment());
      }
      columns.add(builder.build());
    }
    return columns;
  }

  private TypesProtos.Type getType(Type type) {
    // The protobuf Type is derived from the TypeInfo, so both encodings always agree.
    TypesProtos.Type lotType = ConvertUtils.lotType(getTypeInfo(type));
    assert lotType != null;
    return lotType;
  }

  private TypeInfoProtos.TypeInfo.Builder getTypeInfo(Type type) {
    // The ANY type is sent as BINARY.
    if (type == AnyType.ANY) {
      return getTypeInfo(BinaryType.BINARY);
    }

    TypeInfoProtos.TypeInfo.Builder typeInfo = ConvertUtils.convertType(type);
    assert typeInfo != null;
    return typeInfo;
  }


  /**
   * Finds the SqlDDL setter named "set" plus the message class's simple name; a DropTable message,
   * for example, goes through setDropTable. A message type without such a setter fails with a
   * RuntimeException wrapping the reflection error.
   */
  public static Ddltask.DDLTaskPB  buildDdlTask(GeneratedMessage priv) {
    Ddltask.SqlDDL.Builder builder = Ddltask.SqlDDL.newBuilder();
    try {
      Method method = Ddltask.SqlDDL.Builder.class.getMethod("set" + priv.getClass().getSimpleName(), priv.getClass());
      method.invoke(builder, priv);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    return Ddltask.DDLTaskPB.newBuilder().setSqlDDL(builder).build();
  }

  /**
   * A property without a value is sent with an empty string, and keys keep their case.
   */
  private Iterable<Privileges.PrivilegeProperty> getProperties(SyntaxTreeNodeList<KeyValueProperty> properties) {
    List<Privileges.PrivilegeProperty> privProperties = new ArrayList<>();
    for (KeyValueProperty property : properties) {
      privProperties.add(Privileges.PrivilegeProperty.newBuilder()
                             .setKey(property.getKey().value)
                             .setValue(property.getValue() == null ?"":
                                           property.getValue().value)
                             .build());
    }
    return privProperties;
  }

  private String getProject(QualifiedName tableName) {
    return getProject(tableName.getProjectName());
  }

  /**
   * Project names are lowercased, and a missing project resolves to defaultProject. For example,
   * MyProj.T gives "myproj".
   */
  private String getProject(Identifier projectName) {
    if (projectName == null) {
      return defaultProject;
    }

    return projectName.name.toLowerCase();
  }

  /**
   * GROUP is renamed to USERGROUP. Other principal types map by identical name through valueOf.
   */
  private Privileges.PrincipalDesc getPrincipal(PrivilegePrincipal.PrincipalType type, Identifier name, boolean isTenant) {
    Privileges.PrincipalDesc.Builder builder = Privileges.PrincipalDesc.newBuilder()
        .setName(name.name)
        .setType(type == PrivilegePrincipal.PrincipalType.GROUP ?
                     Privileges.PrincipalDesc.PrincipalType.USERGROUP :
                     Privileges.PrincipalDesc.PrincipalType.valueOf(type.name()));
    if (isTenant) {
      builder.setIsTenantScope(isTenant);
    }
    return builder.build();
  }

  private Privileges.PrincipalDesc getPrincipal(PrivilegePrincipal privilegePrincipal) {
    return getPrincipal(privilegePrincipal.getType(), privilegePrincipal.getName(), privilegePrincipal.isTenant());
  }

  private Privileges.PrivilegeObjectDesc getPrivilegeObject(PrivilegeObject object) {
    return getPrivilegeObject(object.type, object.name, object.columns);
  }

  private Privileges.PrivilegeObjectDesc getPrivilegeObject(PrivilegeObject.ObjectType type, Identifier name) {
    return getPrivilegeObject(type, name, null);
  }

  /**
   * The object type maps by name. Object and column names keep their case, and a null column list
   * adds none.
   */
  private Privileges.PrivilegeObjectDesc getPrivilegeObject(PrivilegeObject.ObjectType type, Identifier objName, List<Identifier> columns) {
    Privileges.PrivilegeObjectDesc.Builder builder = Privileges.PrivilegeObjectDesc.newBuilder()
        .setType(Privileges.PrivilegeObjectDesc.ObjectType.valueOf(type.name()));
    if (objName != null) {
      builder.setName(objName.name);
    }
    if (columns != null) {
      for (Identifier column : columns) {
        builder.addColumns(column.name);
      }
    }
    return builder.build();
  }

  private Privileges.PrivilegeDesc transformPrivileges(SyntaxTreeNodeList<Privilege> privileges) {
    Privileges.PrivilegeDesc.Builder builder = Privileges.PrivilegeDesc.newBuilder();

    // Privileges with no matching PrivilegeType constant are skipped without an error. Three
    // privileges where one name has no constant give a descriptor with two entries.
    for (Privilege privilege : privileges) {
      try {
        builder.addPrivileges(Privileges.PrivilegeDesc.PrivilegeType.valueOf(privilege.type.name()));
      } catch (IllegalArgumentException ignored) {}
    }
    return builder.build();
  }

  private Ddltask.DDLTaskPB buildPrivTask(GeneratedMessage priv) {
    Ddltask.PrivDDL.Builder builder = Ddltask.PrivDDL.newBuilder();
    // Every public setter of PrivDDL.Builder whose first parameter type is exactly the message
    // class is invoked. When none matches, the PrivDDL is left empty rather than rejected.
    for (Method method : Ddltask.PrivDDL.Builder.class.getMethods()) {
      if (method.getName().startsWith("set") && method.getParameterTypes()[0] == priv.getClass()) {
        try {
          method.invoke(builder, priv);
        } catch (Exception e) {
          assert false;
          throw new RuntimeException(e);
        }
      }
    }

    return Ddltask.DDLTaskPB.newBuilder().setPrivDDL(builder).build();
  }

  private Ddltask.DDLTaskPB emptyTask() {
    // The shared default instance marks a statement that needs no work.
    return Ddltask.DDLTaskPB.getDefaultInstance();
  }

  /**
   * Must be called before generateLots for the partition visit to pick up the external user
   * setting.
   */
  public void setCompilerProperties(Properties compilerProperties) {
    this.compilerProperties = compilerProperties;
  }

  @Override
  public Void visit(CreateServerStatement t, List<Ddltask.DDLTaskPB> lotTasks) {
    DDLProtos.CreateServer.Builder builder = DDLProtos.CreateServer.newBuilder();
    // The wrapper name is lowercased once and used twice: as the server's wrapper and as the
    // "server_fdw_name" property.
    String fdwName = t.getFdwName().name().toLowerCase();
    builder.setName(t.getName().name())
        .setIfNotExists(t.isIfNotExists())
        .setForeignDataWrapper(fdwName)
        .setOrReplace(t.isReplace());
    if (t.getOptions()!=null) {
      for (OptionItem option : t.getOptions()) {
        // Option keys are lowercased, and values are sent as written.
        builder.addProperty(buildKV(option.getKey().name().toLowerCase(), option.getValue().value()));
      }
    }


    // This property is added after all options, so it follows them in the property list.
    builder.addProperty(buildKV("server_fdw_name", fdwName));
    lotTasks.add(buildDdlTask(builder.build()));
    return null;
  }

  @Override
  public Void visit(DropServerStatement t, List<Ddltask.DDLTaskPB> lotTasks) {
    DDLProtos.DropServer.Builder builder = DDLProtos.DropServer.newBuilder();
    // The server name is sent as written, together with the IF EXISTS flag.
    builder.setName(t.getName().getName().name())
        .setIfExists(t.isCheckExists());

    lotTasks.add(buildDdlTask(builder.build()));
    return null;
  }

}
