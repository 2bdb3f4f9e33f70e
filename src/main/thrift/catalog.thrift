// Catalog service of the compute service (DDL executor), spoken as thrift over HTTP.  Java is
// generated at build time with thrift 0.17; classes that src/main/java already holds (declared at
// the end of this file so that generated code can refer to them) stay the built copy.
namespace java com.aliyun.alsario.odps.metadata.catalog.api

struct QueryRequest {
  1: optional string taskId,
  2: optional string user,
  3: optional string project,
  4: optional string queryInfo,
  5: optional binary queryPlan,
  6: optional map<string, string> header
}

struct QueryResponse {
  1: optional i32 errorCode,
  2: optional string errorMsg,
  3: optional string result,
  4: optional string queryId,
  5: optional string ddlInstanceId,
  6: optional i32 resultFormat,
  7: optional PrivilegeDDLRsp privRsp
}

struct DoMoveTaskResponse {
  1: optional i32 errorCode,
  2: optional string errorMsg,
  3: optional string ddlId
}

struct GetTaskStatusRequest {
  1: optional string ddlId,
  2: optional string ddlInstanceId,
  3: optional bool waitIfNotExist
}

struct GetTaskStatusResponse {
  1: optional i32 errorCode,
  2: optional map<string, string> taskStatus
}

struct PolicyStatement {
  1: optional string effect,
  2: optional list<string> actions,
  3: optional list<string> resources,
  4: optional map<string, string> conditions
}

// privilege DDL answers; this code base only passes them on
struct AddPrincipalRsp { 1: optional string result }
struct AddUserRsp { 1: optional string result }
struct DescribeRoleRsp { 1: optional map<string, string> roleInfo, 2: optional list<string> principals }
struct DescribeSharedObjectRsp { 1: optional map<string, string> objectInfo }
struct ListAccountProviderRsp { 1: optional list<string> accountProviders }
struct ListPrincipalsRsp { 1: optional list<string> principals }
struct ListRolesRsp { 1: optional list<string> roles }
struct ListSharedObjectRsp { 1: optional list<map<string, string>> sharedObjects }
struct ListTrustedProjectsRsp { 1: optional list<string> projects }
struct ListUsersRsp { 1: optional list<string> users }
struct ShowLabelGrantOnTableRsp { 1: optional list<map<string, string>> labelGrants }
struct ShowPackageAllowInfoRsp { 1: optional list<map<string, string>> allowInfo }
struct ShowPackageContentRsp { 1: optional map<string, list<string>> content }
struct ShowPackagesObjectIncludedRsp { 1: optional list<string> packages }
struct ShowRoleGrantsRsp { 1: optional map<string, list<string>> grants }
struct ShowSharedObjectLabelGrantsRsp { 1: optional list<map<string, string>> labelGrants }

service CatalogService {
  QueryResponse ExecuteQuery(1: QueryRequest req),
  DoMoveTaskResponse DoMoveTask(1: DoMoveTaskRequest req),
  GetTaskStatusResponse GetTaskStatus(1: GetTaskStatusRequest req)
}

// ---------------------------------------------------------------- kept in src/main/java
// The hand-kept classes below are the built copy; these declarations only let generated code
// refer to them (their generated twins are dropped from the output).

struct DescPackageRsp {
  1: optional map<string,string> packageInfo,
  2: optional map<string,list<string>> resourceInfo,
  3: optional list<map<string,string>> allowedProjectList,
  4: optional map<string,list<string>> resourceColumns,
}
struct DoMoveTaskRequest {
  1: optional string taskId,
  2: optional string user,
  3: optional string project,
  4: optional string cluster,
  5: optional list<string> taskPlan,
  6: optional map<string,string> header,
}
struct PrivilegeDDLRsp {
  1: optional WhoAmIRsp whoAmIRsp,
  2: optional DescribeRoleRsp describeRoleRsp,
  3: optional ListRolesRsp listRolesRsp,
  4: optional ListUsersRsp listUsersRsp,
  5: optional ListAccountProviderRsp listAccountProviderRsp,
  6: optional ListTrustedProjectsRsp listTrustedProjectsRsp,
  7: optional ShowLabelGrantsForUserRsp showLabelGrantsForUserRsp,
  8: optional ShowLabelGrantsOnTableForUserRsp showLabelGrantsOnTableForUserRsp,
  9: optional ShowLabelGrantOnTableRsp showLabelGrantOnTableRsp,
  10: optional DescPackageRsp descPackageRsp,
  11: optional ShowGrantsRsp showGrantsRsp,
  12: optional ShowObjectGrantsRsp showObjectGrantsRsp,
  13: optional AddUserRsp addUserRsp,
  14: optional ShowSharedObjectLabelGrantsRsp showSharedObjectLabelGrantsRsp,
  15: optional ShowGrantsV2Rsp showGrantsV2Rsp,
  16: optional ShowObjectGrantsV2Rsp showObjectGrantsV2Rsp,
  17: optional ShowPackageAllowInfoRsp showPackageAllowInfoRsp,
  18: optional ShowPackagesRsp showPackagesRsp,
  19: optional ShowPackageContentRsp showPackageContentRsp,
  20: optional ShowPackagesObjectIncludedRsp showPackagesObjectIncludedRsp,
  21: optional ListSharedObjectRsp listSharedObjectRsp,
  22: optional DescribeSharedObjectRsp describeSharedObjectRsp,
  23: optional ShowRoleGrantsRsp showRoleGrantsRsp,
  24: optional ListPrincipalsRsp listPrincipalsRsp,
  25: optional AddPrincipalRsp addPrincipalRsp,
}
struct ShowGrantsRsp {
  1: optional bool isProjectOwner,
  2: optional string userName,
  3: optional list<string> supperPrivs,
  4: optional list<string> roles,
  5: optional map<string,map<string,list<string>>> aclPrivs,
  6: optional map<string,list<PolicyStatement>> policyPrivs,
  7: optional list<string> ownedTable,
  8: optional list<string> groups,
  9: optional bool isTenantOwner,
}
struct ShowGrantsV2Rsp {
  1: optional map<string,list<PolicyStatement>> conditionedAcl,
  2: optional map<string,list<PolicyStatement>> policyPrivs,
  3: optional map<string,list<PolicyStatement>> sharedObjAcl,
  4: optional list<string> supperPrivs,
  5: optional bool isProjectOwner,
  6: optional string userName,
  7: optional list<string> roles,
  8: optional list<string> ownedTable,
  9: optional string project,
  10: optional string principalKp,
}
struct ShowLabelGrantsForUserRsp {
  1: optional i32 userLabel,
  2: optional list<map<string,string>> labelGrants,
}
struct ShowLabelGrantsOnTableForUserRsp {
  1: optional i32 userLabel,
  2: optional list<map<string,string>> labelGrants,
}
struct ShowObjectGrantsRsp {
  1: optional map<string,list<string>> implicitGrants,
  2: optional map<string,list<string>> aclGrants,
  3: optional map<string,list<PolicyStatement>> policyGrants,
  4: optional map<string,list<PolicyStatement>> tagPrivs,
}
struct ShowObjectGrantsV2Rsp {
  1: optional map<string,list<PolicyStatement>> conditionedAcl,
  2: optional map<string,list<PolicyStatement>> policyPrivs,
  3: optional map<string,list<PolicyStatement>> sharedObjAcl,
  4: optional string projectOwner,
  5: optional list<string> admin,
  6: optional string objectCreator,
  7: optional map<string,list<PolicyStatement>> tagPrivs,
}
struct ShowPackagesRsp {
  1: optional list<map<string,string>> createPackage,
  2: optional list<map<string,string>> installedPackage,
}
struct WhoAmIRsp {
  1: optional string displayName,
  2: optional string id,
  3: optional string sourceIp,
  4: optional string vpcId,
}
