// Bodies of the coordination service's proxy HTTP API (com.aliyun.nuwa): each request is one HTTP POST
// whose body is one of these structs in TBinaryProtocol; a reply other than 200 carries an ErrorResponse.
// Written from the client's calls (constructors, getters); generated at build time with thrift 0.17.
namespace java com.aliyun.nuwa.thrift

enum ResCode {
  NUWA_RC_OK = 0,
  NUWA_RC_INVALID_PARAMETER = 1,
  NUWA_RC_INVALID_SESSION = 2,
  NUWA_RC_INVALID_VERSION = 3,
  NUWA_RC_DOMAIN_NOT_FOUND = 4,
  NUWA_RC_AREADY_EXIST = 5,
  NUWA_RC_NOT_EXIST = 6,
  NUWA_RC_NOT_OWNER = 7,
  NUWA_RC_AUTHENTICATION_FAIL = 8,
  NUWA_RC_AUTHORIZATION_FAIL = 9,
  NUWA_RC_SERVICE_UNAVAILABLE = 10,
  NUWA_RC_SERVICE_INTERNAL_FAILURE = 11,
  NUWA_RC_INCORRECT_CHANNEL = 12,
  NUWA_RC_DOMAIN_TOO_BUSY = 13,
  NUWA_RC_CONDITIONAL_CHECK_FAILURE = 14
}

// Sent with every request; the client sets no field of it.
struct ReqHeader {
}

// A session id of 128 bits; (-1, -1) stands for "no session".
struct SessionId {
  1: required i64 low64b,
  2: required i64 high64b
}

// A file version of 128 bits, ordered by the high half first.
struct Version {
  1: required i64 low64b,
  2: required i64 high64b
}

// A file (version and content) or a directory (children).
struct Node {
  1: optional Version version,
  2: optional binary content,
  3: optional list<string> children
}

// createFile, updateFile and replaceFile; version makes an update conditional.
struct WriteFileRequest {
  1: required ReqHeader header,
  2: required binary content,
  3: optional SessionId session_id,
  4: optional Version version
}

struct DeleteFileRequest {
  1: required ReqHeader header,
  2: optional SessionId session_id
}

// readFile, penetrativeReadFile and listDirectory.
struct ReadRequest {
  1: required ReqHeader header
}

struct ReadResponse {
  1: required Node node
}

struct CreateDomainRequest {
  1: required ReqHeader header
}

struct DeleteDomainRequest {
  1: required ReqHeader header
}

struct CreateDirectoryRequest {
  1: required ReqHeader header
}

struct DeleteDirectoryRequest {
  1: required ReqHeader header
}

// One watched file: path is "/<domain>/<path in the domain>".
struct WatchNode {
  1: required string path,
  2: required bool isExist,
  3: required Version version
}

// Sets the whole list of watched paths of the client; the reply gives each path's state.
struct WatchRequest {
  1: required ReqHeader header,
  2: required list<string> paths
}

struct WatchResponse {
  1: required list<WatchNode> watchNodeList
}

// Opens a session; timeout is the client's session timeout in ms.
struct RegisterRequest {
  1: required ReqHeader header,
  2: required i32 timeout
}

struct RegisterResponse {
  1: required SessionId session_id,
  2: required i32 hb_timeout
}

// Long poll: the reply lists the watched files that changed since the last pull.
struct PullChangeRequest {
  1: required ReqHeader header
}

struct PullChangeResponse {
  1: required list<WatchNode> watchNodeList
}

// Renews a session.
struct TouchRequest {
  1: required ReqHeader header,
  2: required SessionId session_id,
  3: required i32 hb_timeout
}

struct ErrorResponse {
  1: required ResCode rc,
  2: optional string errorMessage
}
