/*
 * Wraps one OSS client for bucket and object work: bucket creation and deletion, bucket-policy
 * merge and revoke as Gson JSON, uploads (single put, multipart above 5 GiB, append), downloads to
 * a stream, local file or byte array, key listings, presigned URLs and browser POST policies.
 * Constructors build the client from an access key or STS token with the instance's conf, and
 * methods that reach OSS use it, except generateUploadUrl, which builds its own from STS
 * credentials. Policy methods read the stored policy through getPolicy, which gives null when the
 * bucket has none. Local files go through an FsTool passed per call.
 */
package com.alibaba.dt.wuliang.core.tool.external;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.transport.ProxyInfo;
import com.alibaba.dt.wuliang.common.enums.LogFileEnum;
import com.aliyun.oss.ClientBuilderConfiguration;
import com.aliyun.oss.ClientException;
import com.aliyun.oss.HttpMethod;
import com.aliyun.oss.OSS;
import com.aliyun.oss.OSSClient;
import com.aliyun.oss.OSSClientBuilder;
import com.aliyun.oss.OSSException;
import com.aliyun.oss.common.comm.Protocol;
import com.aliyun.oss.common.utils.BinaryUtil;
import com.aliyun.oss.common.utils.CodingUtils;
import com.aliyun.oss.common.utils.IOUtils;
import com.aliyun.oss.common.utils.LogUtils;
import com.aliyun.oss.internal.OSSUtils;
import com.aliyun.oss.model.AppendObjectRequest;
import com.aliyun.oss.model.AppendObjectResult;
import com.aliyun.oss.model.CannedAccessControlList;
import com.aliyun.oss.model.CompleteMultipartUploadRequest;
import com.aliyun.oss.model.CompleteMultipartUploadResult;
import com.aliyun.oss.model.DeleteObjectsRequest;
import com.aliyun.oss.model.GeneratePresignedUrlRequest;
import com.aliyun.oss.model.GenericRequest;
import com.aliyun.oss.model.GetBucketPolicyResult;
import com.aliyun.oss.model.GetObjectRequest;
import com.aliyun.oss.model.InitiateMultipartUploadRequest;
import com.aliyun.oss.model.InitiateMultipartUploadResult;
import com.aliyun.oss.model.ListObjectsRequest;
import com.aliyun.oss.model.MatchMode;
import com.aliyun.oss.model.OSSObject;
import com.aliyun.oss.model.OSSObjectSummary;
import com.aliyun.oss.model.ObjectListing;
import com.aliyun.oss.model.ObjectMetadata;
import com.aliyun.oss.model.PartETag;
import com.aliyun.oss.model.PolicyConditions;
import com.aliyun.oss.model.PutObjectResult;
import com.aliyun.oss.model.SimplifiedObjectMeta;
import com.aliyun.oss.model.UploadPartRequest;
import com.aliyun.oss.model.UploadPartResult;
import com.aliyuncs.sts.model.v20150401.AssumeRoleResponse;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.Data;
import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OSS tool
 *
 */
public class OssTool {
    /**
     * Logger for this class's own messages; multipart failures are also sent to FORWARD_LOG below.
     */
    private static final Logger LOG = LoggerFactory.getLogger(OssTool.class);

    /**
     * Logger looked up by the name held in LogFileEnum, so multipart-upload failures go to a
     * separate log; only ossSplitAndMergePutLargeFile writes to it here.
     */
    private static final Logger FORWARD_LOG = LoggerFactory.getLogger(LogFileEnum.FORWARD_LOGGER.getName());

    /**
     * Key of the statement array in a policy JSON; the merge and revoke methods read and replace
     * only this array, so other top-level keys such as Version stay as they were in the stored
     * policy.
     */
    public static final String STATEMENT_STR = "Statement";
    /**
     * Validity in hours for download URLs from getDownLoadUrl, applied through getExpireDate.
     */
    private static final Integer EXPIRED_HOURS = 3;

    /**
     * OSS策略模板
     */
    public static final String BUCKET_OWNER_POLICY = "{\"Statement\":[{\"Action\":[\"oss:GetObject\","
            + "\"oss:PutObject\","
            + "\"oss:GetObjectAcl\","
            + "\"oss:PutObjectAcl\","
            + "\"oss:ListObjects\","
            + "\"oss:AbortMultipartUpload\","
            + "\"oss:ListParts\","
            + "\"oss:RestoreObject\","
            + "\"oss:GetVodPlaylist\","
            + "\"oss:PostVodPlaylist\","
            + "\"oss:PublishRtmpStream\","
            + "\"oss:ListObjectVersions\","
            + "\"oss:GetObjectVersion\","
            + "\"oss:GetObjectVersionAcl\","
            + "\"oss:RestoreObjectVersion\"],"
            + "\"Effect\":\"Allow\","
            + "\"Principal\":[\"%s\"],"
            + "\"Resource\":[\"acs:oss:*:%s:%s/*\"]},"
            + "{\"Action\":[\"oss:ListObjects\"],\"Condition\":"
            + "{\"StringLike\":{\"oss:Prefix\":[\"*\"]}},"
            + "\"Effect\":\"Allow\","
            + "\"Principal\":[\"%s\"],"
            + "\"Resource\":[\"acs:oss:*:%s:%s/*\"]}],"
            + "\"Version\":\"1\"}";

    /**
     * Read-only template with four %s slots for String.format: the principal, the two resource
     * segments, then a key prefix. Since the resource ends in that prefix followed by *, the grant
     * covers only keys starting with it, e.g. prefix "data/" matches "data/a.csv" but not
     * "other/a.csv".
     */
    public static final String BUCKET_ACCESS_POLICY = "{\"Statement\":[{\"Action\":"
            + "[\"oss:GetObject\","
            + "\"oss:GetObjectAcl\","
            + "\"oss:ListObjects\","
            + "\"oss:ListParts\","
            + "\"oss:GetVodPlaylist\","
            + "\"oss:ListObjectVersions\","
            + "\"oss:GetObjectVersion\","
            + "\"oss:GetObjectVersionAcl\"],"
            + "\"Effect\":\"Allow\","
            + "\"Principal\":[\"%s\"],"
            + "\"Resource\":[\"acs:oss:*:%s:%s/%s*\"]}],"
            + "\"Version\":\"1\"}";

    /**
     * listObject drops every key that contains this text anywhere, e.g. "out/_SUCCESS".
     */
    public static String SUCCESS_FILE = "_SUCCESS";

    public static String FAILURE_FILE = "_FAILURE";

    /**
     * Used when a constructor gets a null endpoint, and always by generateUploadUrl.
     */
    private static final String DEFAULT_END_POINT = "oss-cn-hangzhou.aliyuncs.com";
    public static final String DEFAULT_BUCKET_NAME = "datatrust-smpc";
    public static final String DEFAULT_TEE_BUCKET_NAME = "datatrust-hangzhou";
    public static final String DEFAULT_TEE_PATH_PREFIX = "dataset_import";

    /**
     * Built once by the constructor and used by every method that reaches OSS except
     * generateUploadUrl.
     */
    private OSS ossClient;

    /**
     * Kept because getUploadUrl hands it to the uploader as accessId next to the signature.
     */
    private String accessId;

    private String accessKeySecret;

    private String ossToken;

    private FsTool fsTool;

    /**
     * Size in bytes (5 × 1024³) above which putFile switches to multipart upload; a file of
     * exactly this size still goes as one putObject.
     */
    public static final Long OSS_MAX_PART_SIZE = 5368709120L; //5G
    /**
     * Part size in bytes (200 × 1024²) that putFile passes to ossSplitAndMergePutLargeFile.
     */
    public static final Long OSS_FILE_SPLIT_SIZE = 209715200L; //200M

    /**
     * Copy buffer for getObject(request, stream); each read moves up to 5 × 1024² bytes.
     */
    private static final Integer BUFFER_BYTE_SIZE = 5242880; //5M

    /**
     * Built per instance by ossConfig. Field initializers run before any constructor body, so the
     * proxy constructor can adjust this object before the client is built from it.
     */
    ClientBuilderConfiguration conf = ossConfig();


    /**
     * 构造函数，通过access key初始化
     * @param endpoint
     * @param accessKeyId
     * @param accessKeySecret
     */
    public OssTool(String endpoint, String accessKeyId, String accessKeySecret) {
        // A null endpoint falls back to DEFAULT_END_POINT; any other value goes to the builder
        // unchanged.
        if (endpoint == null) {
            endpoint = DEFAULT_END_POINT;
        }

        // Client signed with the long-term key only; ossToken stays null.
        ossClient = new OSSClientBuilder().build(endpoint, accessKeyId, accessKeySecret, conf);
        this.accessId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
    }


    /**
     * 构造函数，通过STS Token初始化
     * @param endpoint
     * @param accessKeyId
     * @param accessKeySecret
     * @param token
     */
    public OssTool(String endpoint, String accessKeyId, String accessKeySecret, String token) {
        if (endpoint == null) {
            endpoint = DEFAULT_END_POINT;
        }

        // The STS overload of the builder sends the security token with each request as well as
        // the key pair.
        ossClient = new OSSClientBuilder().build(endpoint, accessKeyId, accessKeySecret, token, conf);
        this.accessId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.ossToken = token;
    }

    /**
     * 构造函数，通过access key和代理初始化
     * @param endpoint
     * @param accessKeyId
     * @param accessKeySecret
     * @param proxyInfo
     */
    public OssTool(String endpoint, String accessKeyId, String accessKeySecret, ProxyInfo proxyInfo) {
        // Passing a null token makes the full constructor build a key-only client.
        this(endpoint, accessKeyId, accessKeySecret, null, proxyInfo);
    }

    /**
     * 构造函数，通过STS Token初始化和代理初始化
     * @param endpoint
     * @param accessKeyId
     * @param accessKeySecret
     * @param token
     * @param proxyInfo
     */
    public OssTool(String endpoint, String accessKeyId, String accessKeySecret, String token, ProxyInfo proxyInfo) {
        if (endpoint == null) {
            endpoint = DEFAULT_END_POINT;
        }

        // 代理
        if (proxyInfo != null) {
            // Each proxy field is copied only when set, so unset ones keep the values from
            // ossConfig.
            if (proxyInfo.getProxyIp() != null) {
                conf.setProxyHost(proxyInfo.getProxyIp());
            }
            if (proxyInfo.getProxyPort() != null) {
                conf.setProxyPort(proxyInfo.getProxyPort());
            }
            if (proxyInfo.getProxyUserName() != null) {
                conf.setProxyUsername(proxyInfo.getProxyUserName());
            }
            if (proxyInfo.getProxyPassword() != null) {
                conf.setProxyPassword(proxyInfo.getProxyPassword());
            }
            // Any ProxyInfo, even one whose fields are all null, switches the protocol from the
            // HTTPS set in ossConfig to HTTP.
            conf.setProtocol(Protocol.HTTP);
            LOG.info("Init oss tool with proxy mode ,proxy info {} {}", proxyInfo, conf.getProtocol());
        }

        // The token picks the builder overload, matching the two constructors without a proxy.
        if (token == null) {
            ossClient = new OSSClientBuilder().build(endpoint, accessKeyId, accessKeySecret, conf);
        } else {
            ossClient = new OSSClientBuilder().build(endpoint, accessKeyId, accessKeySecret, token, conf);
        }

        this.accessId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        if (token != null) {
            this.ossToken = token;
        }
    }

    /**
     * Settings shared by all constructors: up to 1024 pooled connections, timeouts in milliseconds
     * (50 s socket read, 10 s connect, 5 s waiting for a pooled connection, 10 s idle), up to 5
     * retries on error, second-level-domain addressing off and HTTPS by default.
     */
    private ClientBuilderConfiguration ossConfig() {
        ClientBuilderConfiguration conf = new ClientBuilderConfiguration();
        // 连接池配置
        conf.setMaxConnections(1024);
        conf.setSocketTimeout(50000);
        conf.setConnectionTimeout(10000);
        conf.setConnectionRequestTimeout(5000);
        conf.setIdleConnectionTime(10000);
        conf.setMaxErrorRetry(5);
        conf.setSLDEnabled(false);
        conf.setProtocol(Protocol.HTTPS);
        conf.setUserAgent("aliyun-sdk-java");
        return conf;
    }

    public OSS getOssClient() {
        return ossClient;
    }

    /**
     * 创建bucket
     * @param bucketName
     */
    public void createBucket(String bucketName) {
        // The existence check sits outside the try, so its failures reach the caller, while create
        // and ACL failures are only logged.
        if (ossClient.doesBucketExist(bucketName)) {
            LOG.info("Bucket {} is exist, skip add", bucketName);
            return;
        }

        try {
            ossClient.createBucket(bucketName);
            // The ACL is set in a second request, so a failure here leaves a created bucket and is
            // only logged.
            ossClient.setBucketAcl(bucketName, CannedAccessControlList.Private);
        } catch (Exception e) {
            LOG.error("create bucket exception", e);
        }
    }

    /**
     * 合并授权的策略
     * @param bucketName
     * @param policyStr
     */
    public String mergeBucketPolicy(String bucketName, String policyStr) {
        // A null result from getPolicy means the bucket has no policy yet, so the new policy is
        // returned unmerged; a failed lookup throws.
        String origPolicy = getPolicy(bucketName);
        if (origPolicy == null) {
            return policyStr;
        }

        try {
            // Merging appends the new statements after the stored ones without removing
            // duplicates: stored [A] plus new [B] gives [A, B], and granting B again gives [A, B,
            // B]. Parse errors or a missing Statement array land in the catch and yield null.
            JsonParser jsonParser = new JsonParser();
            JsonObject orig = jsonParser.parse(origPolicy).getAsJsonObject();
            JsonObject current = jsonParser.parse(policyStr).getAsJsonObject();

            JsonArray origArray = orig.getAsJsonArray(STATEMENT_STR);
            JsonArray currentArray = current.getAsJsonArray(STATEMENT_STR);

            //合并已有授权与新授权&合并对应的JSON串
            origArray.addAll(currentArray);
            orig.add(STATEMENT_STR, origArray);
            String mergePolicy = orig.toString();
            LOG.info("get policyText {}", mergePolicy);
            return mergePolicy;
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("Error grant bucket {} {} ", policyStr, bucketName);
            return null;
        }
    }

    /**
     * 对bucket进行授权
     * @param bucketName
     * @param policyStr
     */
    public void grantBucket(String bucketName, String policyStr) {
        LOG.info("Bucket policy {}", policyStr);

        try {
            // Unlike mergeBucketPolicy, getPolicy runs inside the try here, so a failed lookup is
            // logged and no policy is written.
            String origPolicy = getPolicy(bucketName);
            // When the bucket has no policy yet, the new policy is set as it is.
            if (origPolicy == null) {
                ossClient.setBucketPolicy(bucketName, policyStr);
            } else {
                JsonParser jsonParser = new JsonParser();
                JsonObject orig = jsonParser.parse(origPolicy).getAsJsonObject();
                JsonObject current = jsonParser.parse(policyStr).getAsJsonObject();

                JsonArray origArray = orig.getAsJsonArray(STATEMENT_STR);
                JsonArray currentArray = current.getAsJsonArray(STATEMENT_STR);

                //合并已有授权与新授权&合并对应的JSON串
                origArray.addAll(currentArray);
                orig.add(STATEMENT_STR, origArray);
                String mergePolicy = orig.toString();
                LOG.info("get policyText {}", mergePolicy);
                // The stored policy is replaced as a whole by the merged text in one
                // setBucketPolicy call.
                ossClient.setBucketPolicy(bucketName, mergePolicy);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("Error grant bucket {} {} ", policyStr, bucketName);
        }
    }


    /**
     * 下载本地
     * @param bucketName
     * @param objectName
     * @param localPath
     */
    public Long downLoadToLocal(FsTool fsTool, String bucketName, String objectName, String localPath) throws WuliangException {

        LOG.info("Start down load file {} to local {}", objectName, localPath);
        try {
            // This first GET only reads the object's length; the stream is closed at once and the
            // content is fetched again below.
            OSSObject ossObject = ossClient.getObject(bucketName, objectName);
            Long length = ossObject.getObjectMetadata().getContentLength();
            ossObject.close();
            // An empty object returns 0 without creating the local file.
            if (length <= 0) {
                return 0L;
            }
            // The local file is created before a stream is opened on it through the passed fsTool
            // and filled by getObject.
            fsTool.createFile(localPath);
            OutputStream outputStream = fsTool.createOutputStream(localPath, true);
            ObjectMetadata objectMetadata =
                    getObject(new GetObjectRequest(bucketName, objectName), outputStream);
            // The logged local length is the size fsTool reports for the parent directory of
            // localPath.
            LOG.info("Has download total {} local {} length {}", objectMetadata.getContentLength(), localPath, fsTool.getFileSize(fsTool.getParentDir(localPath)));
            outputStream.close();
            return objectMetadata.getContentLength();
        } catch (Exception e) {
            LOG.error("Download to local error {}", e);
            e.printStackTrace();
            // Any failure, including ones from fsTool, is reported as one WuliangException; the
            // cause is only logged.
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "下载本地数据失败");
        }
    }


    /**
     * Copies the object into the caller's stream and returns its metadata. Both streams are closed
     * in finally, so the caller's stream is closed on return whether or not the copy succeeded.
     */
    public ObjectMetadata getObject(GetObjectRequest getObjectRequest, OutputStream outputStream)
            throws OSSException, ClientException {
        CodingUtils.assertParameterNotNull(outputStream, "file");
        OSSObject ossObject = ossClient.getObject(getObjectRequest);
        try {
            byte[] buffer = new byte[BUFFER_BYTE_SIZE];
            int bytesRead;
            // Each read fills up to the 5 MiB buffer; -1 marks the end of the content.
            while ((bytesRead = ossObject.getObjectContent().read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
        } catch (IOException ex) {
            LogUtils.logException("Cannot read object content stream: ", ex);
            // Read or write failures are rethrown as ClientException with the SDK's own message
            // text.
            throw new ClientException(OSSUtils.OSS_RESOURCE_MANAGER.getString("CannotReadContentStream"), ex);
        } finally {
            IOUtils.safeClose(outputStream);
            IOUtils.safeClose(ossObject.getObjectContent());
        }
        return ossObject.getObjectMetadata();
    }


    /**
     * 撤销储存空间授权
     * @param bucketName
     * @param policyStr
     */
    public void revokeBucket(String bucketName, String policyStr) {
        LOG.info("Bucket policy {}", policyStr);

        try {
            //获取当前Bucket已有的授权
            String origPolicy = getPolicy(bucketName);
            // Nothing to revoke when the bucket has no policy.
            if (origPolicy == null) {
                return;
            }

            JsonParser jsonParser = new JsonParser();
            JsonObject orig = jsonParser.parse(origPolicy).getAsJsonObject();
            JsonObject current = jsonParser.parse(policyStr).getAsJsonObject();
            JsonArray origArray = orig.getAsJsonArray(STATEMENT_STR);
            JsonArray currentArray = current.getAsJsonArray(STATEMENT_STR);
            // Only the first statement of policyStr is looked up, and Gson compares elements by
            // content, so it must match a stored statement field for field. Revoking with a
            // two-statement text such as BUCKET_OWNER_POLICY removes only its first statement.
            if (currentArray.size() > 0) {
                JsonElement element = currentArray.get(0);
                if (origArray.contains(element)) {
                    // Removes one equal element, so a statement granted twice needs two revokes.
                    origArray.remove(element);
                    orig.add(STATEMENT_STR, origArray);
                    String mergePolicy = orig.toString();
                    LOG.info("get policyText {}", mergePolicy);
                    ossClient.setBucketPolicy(bucketName, mergePolicy);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("Error grant bucket {} {} ", policyStr, bucketName);
        }
    }

    /**
     * 获取oss bucket 授权策略
     * @param bucketName
     */
    public String getPolicy(String bucketName) {
        try {
            GetBucketPolicyResult getBucketPolicyResult = ossClient.getBucketPolicy(bucketName);
            String origPolicy = getBucketPolicyResult.getPolicyText();
            return origPolicy;
        } catch (OSSException e) {
            // Only a bucket without a policy gives null; any other failure reaches the caller.
            if (!"NoSuchBucketPolicy".equals(e.getErrorCode())) {
                throw e;
            }
            LOG.warn("Get history policy {} error", bucketName);
            return null;
        }
    }

    public void listBucketPolicy(String bucketName) {
        // Prints to standard output; a bucket without a policy makes getBucketPolicy throw, with
        // no handling here.
        GetBucketPolicyResult result = ossClient.getBucketPolicy(bucketName);
        System.out.println("policyText:" + result.getPolicyText());
    }

    public String getDownLoadUrl(String bucketName, String objectName) {
        // 判断文件是否存在
        if (objectExist(bucketName, objectName)) {
            // The overload with a date signs a GET URL valid for EXPIRED_HOURS from now; an absent
            // object gives null instead.
            URL url = ossClient.generatePresignedUrl(bucketName, objectName,  getExpireDate());
            return url.toString();
        }
        return null;
    }

    public String getUploadUrl(String bucketName, String objectName) {
        // 30 × 60 × 1000 = 1,800,000 ms, so the policy is valid for 30 minutes; java.sql.Date is
        // used only as a java.util.Date subclass.
        long expireEndTime = System.currentTimeMillis() + 30*60*1000;
        Date expiration = new Date(expireEndTime);
        PolicyConditions policyConds = new PolicyConditions();
        // Form uploads may be 0 to 10 × 1024 × 1024 = 10,485,760 bytes, and the key must start
        // with objectName, e.g. "in/" allows "in/a.csv".
        policyConds.addConditionItem(PolicyConditions.COND_CONTENT_LENGTH_RANGE, 0, 10*1024*1024);
        policyConds.addConditionItem(MatchMode.StartWith, PolicyConditions.COND_KEY, objectName);
        String postPolicy = ossClient.generatePostPolicy(expiration, policyConds);
        try {
            // getBytes with a charset name throws a checked exception, one reason for the try. The
            // policy is sent Base64 encoded, while the signature is computed over the plain policy
            // text.
            byte[] binaryData = postPolicy.getBytes("UTF-8");
            String encodedPolicy = BinaryUtil.toBase64String(binaryData);
            String postSignature = ossClient.calculatePostSignature(postPolicy);
            // Gson turns the fields into JSON keys of the same names; expire is in seconds, e.g.
            // 1,700,000,123,456 ms becomes "1700000123". A null host from getHost is left out of
            // the JSON by Gson's default settings.
            PresignedUrlPolicy policy = PresignedUrlPolicy.builder()
                    .accessId(accessId)
                    .policy(encodedPolicy)
                    .signature(postSignature)
                    .dir(objectName)
                    .host(getHost((OSSClient)ossClient, bucketName))
                    .expire(String.valueOf(expireEndTime/1000))
                    .build();
            return new Gson().toJson(policy);
        } catch (Exception e) {
            LOG.error("Get upload url error.", e);
        }
        // Any failure yields the empty string rather than null.
        return "";
    }

    /**
     * Builds the string to sign for a query-string signature: verb, empty Content-MD5 and
     * Content-Type lines, expiry in epoch seconds, then the canonical resource. Example: "GET",
     * 1700000000, bucket "b" and key "k/x" give "GET\n\n\n1700000000\n/b/k/x".
     */
    private static String getOssTobeSigned(String verb, long expireSecs, String bucketName, String key) {
        StringBuilder sb = new StringBuilder(512);
        sb.append(verb).append("\n");
        sb.append("\n");
        sb.append("\n");
        sb.append(expireSecs).append("\n");
        //Canonicalized Resource
        sb.append("/").append(bucketName).append("/").append(key);
        return sb.toString();
    }

    // 生成上传签名
    public String generateUploadUrl(String bucketName, String objectName, AssumeRoleResponse.Credentials credentials) {
        // A separate client is built from the STS credentials with the default endpoint and the
        // SDK's default configuration, so conf and any proxy settings do not apply to it.
        OSS client = new OSSClientBuilder().build(DEFAULT_END_POINT, credentials.getAccessKeyId(), credentials.getAccessKeySecret(), credentials.getSecurityToken());
        GeneratePresignedUrlRequest generatePresignedUrlRequest =
                new GeneratePresignedUrlRequest(bucketName, objectName, HttpMethod.PUT);
        //设置签名URL过期时间为1小时。
        java.util.Date expiration = new java.util.Date(System.currentTimeMillis() + 3600 * 1000);
        generatePresignedUrlRequest.setExpiration(expiration);
        //添加上传请求头Content-Type。
        generatePresignedUrlRequest.setContentType("text/plain");
        //生成签名URL（HTTP PUT请求）。
        URL url = client.generatePresignedUrl(generatePresignedUrlRequest);
        // The URL is signed with Content-Type text/plain, so the PUT that uses it must send that
        // same header.
        return url.toString();
    }

    /**
     * 获取请求地址
     * @param client
     * @param bucketName
     * @return
     */
    private static String getHost(final OSSClient client, final String bucketName) {
        try {
            // determineFinalEndpoint combines the client's endpoint, the bucket and its
            // configuration (second-level-domain mode is off in ossConfig) into the host that the
            // upload form targets.
            URI uri = OSSUtils.determineFinalEndpoint(client.getEndpoint(), bucketName, client.getClientConfiguration());
            return uri.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On failure the stack trace is printed and null is returned, leaving host unset in the
        // JSON.
        return null;
    }

    @Data
    @Builder
    static private class PresignedUrlPolicy {
        private String accessId;
        private String policy;
        private String signature;
        private String dir;
        private String host;
        private String expire;
    }

    public java.util.Date getExpireDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new java.util.Date());

        //小时上调
        calendar.add(Calendar.HOUR, EXPIRED_HOURS);
        // Calendar.HOUR adds whole hours to the current time, e.g. 10:15 plus 3 gives 13:15.
        return calendar.getTime();
    }


    public void deleteBucket(String bucketName) {
        try {
            // Failures are only logged, so callers cannot tell whether the bucket was removed.
            ossClient.deleteBucket(bucketName);
        } catch (Exception e) {
            LOG.error("delete bucket exception", e);
        }
    }


    /**
     * 上传对象
     *
     * @param bucketName
     * @param objectName
     * @param objectContent
     */
    public void putObject(String bucketName, String objectName, byte[] objectContent) {
        try {
            LOG.info("Put oss bucket {} object {}", bucketName, objectName);
            // The whole array is wrapped in a stream and sent in one request; failures are logged
            // only.
            ossClient.putObject(bucketName, objectName, new ByteArrayInputStream(objectContent));
            LOG.info("Put oss bucket {} object {} success", bucketName, objectName);
        } catch (Exception e) {
            LOG.error("put object exception", e);
        }

    }

    /**
     * 上传文件到oss
     * @param fsTool
     * @param bucketName
     * @param objectName
     * @param fileName
     */
    public void putFile(FsTool fsTool, String bucketName, String objectName, String fileName) throws WuliangException {
        LOG.info("Start put file {} to bucket {} path {}", fileName, bucketName, objectName);
        // Null arguments, and below a missing file or a directory, end the method with a warning
        // and no exception.
        if (bucketName == null || objectName == null || fileName == null) {
            LOG.warn("Error put file for null bucket {} or object {} or file {}", bucketName, objectName, fileName);
            return;
        }

        Long fileLength = fsTool.getFileSize(fileName);
        LOG.info("fileLength: {}", fileLength);
        if (!fsTool.fileExist(fileName)) {
            LOG.warn("File {} not exist, skip put!", fileName);
            return;
        }

        if (fsTool.dirExist(fileName)) {
            LOG.warn("File {} is dir, skip put!", fileName);
            return;
        }
        LOG.info("ossClient ak: {}", accessId);
        // Example: a 6 GiB file of 6,442,450,944 bytes exceeds the limit and is sent as 31 parts
        // of 200 MiB, the last holding 150,994,944 bytes.
        if (fileLength > OSS_MAX_PART_SIZE) {
            ossSplitAndMergePutLargeFile(fileLength, bucketName, objectName, fsTool, fileName, OSS_FILE_SPLIT_SIZE);
        } else {
            InputStream inputStream = fsTool.createInputStream(fileName);
            PutObjectResult putObjectResult = ossClient.putObject(bucketName, objectName, inputStream);
            LOG.info("Put request {} ", putObjectResult.getRequestId());
            // The stream is closed after a successful put; close failures are only logged.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LOG.warn("Close input stream error ...",  e);
                }
            }
        }
    }

    /**
     * Starts an upload session, sends the file as numbered parts from fresh streams and completes
     * it with the collected ETags. Initiation at the top is outside the try, so its errors reach
     * the caller as OSS or client exceptions; later failures become WuliangException.
     */
    public void ossSplitAndMergePutLargeFile(Long fileLength, String bucketName, String objectName, FsTool fsTool, String fileName, Long partSize) throws WuliangException {
        InitiateMultipartUploadRequest request = new InitiateMultipartUploadRequest(bucketName, objectName);
        InitiateMultipartUploadResult upresult = ossClient.initiateMultipartUpload(request);
        LOG.info("InitiateMultipartUploadResult upresult: {}", new Gson().toJson(upresult));
        String uploadId = upresult.getUploadId();
        List<PartETag> partETags = new ArrayList<>();

        // Ceiling division: 1,000,000,000 bytes with 209,715,200-byte parts give 4 full parts plus
        // a remainder, so 5.
        int partCount = (int)(fileLength / partSize);
        if (fileLength % partSize != 0) {
            partCount++;
        }
        LOG.info("partCount: {}", partCount);

        try {
            for (int i = 0; i < partCount; i++) {
                LOG.info("Start to process part: {}/{} for file", i + 1, partCount);
                // partSize is a Long, so i * partSize is computed in long and offsets beyond 2 GiB
                // do not overflow.
                long startPos = i * partSize;
                // Only the last part takes the remainder: with the 5 parts above it is
                // 1,000,000,000 − 4 × 209,715,200 = 161,139,200 bytes.
                long curPartSize = (i + 1 == partCount) ? (fileLength - startPos) : partSize;
                LOG.info("startPos: {} curPartSize: {}", startPos, curPartSize);
                // Each part reopens the file and skips to its offset, and setPartSize limits how
                // much of the stream is sent.
                InputStream inputStream = fsTool.createInputStream(fileName);
                inputStream.skip(startPos);
                UploadPartRequest uploadPartRequest = new UploadPartRequest();
                uploadPartRequest.setBucketName(bucketName);
                uploadPartRequest.setKey(objectName);
                uploadPartRequest.setUploadId(uploadId);
                uploadPartRequest.setInputStream(inputStream);
                uploadPartRequest.setPartSize(curPartSize);
                // Part numbers start at 1; ETags are kept in part order for the completion
                // request.
                uploadPartRequest.setPartNumber(i + 1);
                UploadPartResult uploadPartResult = ossClient.uploadPart(uploadPartRequest);
                partETags.add(uploadPartResult.getPartETag());
                LOG.info("Part {}/{} upload done. partETag: {}", i + 1, partCount, uploadPartResult.getPartETag().getETag());
            }
            // Completion must list every part's ETag, which is why the list is built in the loop.
            CompleteMultipartUploadRequest completeMultipartUploadRequest =
                    new CompleteMultipartUploadRequest(bucketName, objectName, uploadId, partETags);

            CompleteMultipartUploadResult completeMultipartUploadResult =
                    ossClient.completeMultipartUpload(completeMultipartUploadRequest);
            LOG.info("completeMultipartUploadResult.getETag(): {}", completeMultipartUploadResult.getETag());
        } catch (OSSException oe) {
            // OSS and client errors are logged in detail, reported briefly to FORWARD_LOG and
            // rethrown as WuliangException with a fixed message.
            LOG.info("Caught an OSSException, which means your request made it to OSS, "
                    + "but was rejected with an error response for some reason.");
            LOG.info("Error Message:" + oe.getErrorMessage());
            LOG.info("Error Code:" + oe.getErrorCode());
            LOG.info("Request ID:" + oe.getRequestId());
            LOG.info("Host ID:" + oe.getHostId());
            FORWARD_LOG.error("Put large file get oss error {}", oe.getErrorMessage());
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Send error for oss exception");
        } catch (ClientException ce) {
            LOG.info("Caught an ClientException, which means the client encountered "
                    + "a serious internal problem while trying to communicate with OSS, "
                    + "such as not being able to access the network.");
            LOG.info("Error Message:" + ce.getMessage());
            FORWARD_LOG.error("Put large file get client error {}", ce.getErrorMessage());
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Send error for client exception");
        } catch (IOException e) {
            // An IOException here comes from skipping to a part's offset.
            LOG.info("Error Message:" + e.getMessage());
            FORWARD_LOG.error("Put large file get io error {}", e.getMessage());
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Send error for io exception");
        } catch (WuliangException we) {
            // WuliangException from fsTool is rethrown unchanged after logging.
            LOG.info("Error Message:" + we.getMessage());
            FORWARD_LOG.error("Put large file get open stream {}", we.getMessage());
            throw we;
        }
    }


    /**
     * 追加上传
     * @param bucketName
     * @param objectName
     * @param objectContent
     * @param position
     * @return
     */
    public long appendObject(String bucketName, String objectName, byte[] objectContent, long position) {
        // At most 3 attempts. When every attempt fails, the last error is thrown.
        int retryTime = 3;
        long retryPosition = position;
        while (retryTime > 0) {
            // A fresh stream per attempt, because a failed append may have consumed part of the
            // previous one.
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(objectContent);
            if ((retryPosition - position) > 0) {
                byteArrayInputStream.skip(retryPosition - position);
            }
            try {
                AppendObjectRequest appendObjectRequest =
                        new AppendObjectRequest(bucketName, objectName, byteArrayInputStream);
                // OSS appends only when this position equals the object's current length, and
                // position 0 creates the appendable object.
                appendObjectRequest.setPosition(retryPosition);
                AppendObjectResult appendObjectResult = ossClient.appendObject(appendObjectRequest);
                // Example: appending 100 bytes at position 0 returns 100, which the caller passes
                // as position for the next append.
                retryPosition = appendObjectResult.getNextPosition();
                return retryPosition;
            } catch (Exception e) {
                LOG.error("put object exception", e);
                if (--retryTime == 0) {
                    // The last failure is wrapped in an unchecked exception, so callers need no
                    // throws clause.
                    throw new RuntimeException(e);
                }
            }
        }
        return retryPosition;
    }


    /**
     * 获取文件存储空间大小
     * @param bucketName
     * @param objectName
     * @return
     */
    public Long getObjectSize(String bucketName, String objectName) {
        try {
            // The simplified metadata request fetches size, ETag and last-modified without the
            // body; any failure, including an absent object, gives null.
            GenericRequest getSimplifiedObjectMetaRequest = new GenericRequest(bucketName, objectName);
            SimplifiedObjectMeta objectMeta = ossClient.getSimplifiedObjectMeta(getSimplifiedObjectMetaRequest);
            return objectMeta.getSize();
        } catch (Exception e) {
            LOG.error("Get meta error {}", e);
            return null;
        }
    }

    /**
     * 判断存储对象是否存在
     * @return boolean 返回是否存在
     * @param  bucketName 存储空间名称
     * @param  objectPath 存储对象路径
     */
    public boolean objectExist(String bucketName, String objectPath) {
        // Failures of the existence request reach the caller as they are, unlike checkObject,
        // which wraps them.
        return ossClient.doesObjectExist(bucketName, objectPath);
    }


    /**
     * 获取对象list
     * @param  bucketName 存储空间名称
     * @param objectPath 存储对象路径
     * @return java.util.List
     */
    public List<String> listObject(String bucketName, String objectPath) {
        List<String> result = new ArrayList<>();
        // 若 nextMarker 不为 null，表示有内容继续查询
        String nextMarker = null;
        ObjectListing objectListing;
        do {
            // 每页最多 1000 条记录。
            objectListing = ossClient
                    .listObjects(
                            new ListObjectsRequest(bucketName).withPrefix(objectPath).withMarker(nextMarker).withMaxKeys(1000));

            // Every key under the prefix is included because no delimiter is set, in the order OSS
            // lists them, minus any key that contains SUCCESS_FILE.
            if (objectListing != null && CollectionUtils.isNotEmpty(objectListing.getObjectSummaries())) {
                result.addAll(
                        objectListing.getObjectSummaries().stream()
                                .filter(elem -> !elem.getKey().contains(SUCCESS_FILE))
                                .map(OSSObjectSummary::getKey)
                                .collect(Collectors.toList())
                        );
            }
            // The marker from this page starts the next request; the loop ends once a page is not
            // truncated.
            nextMarker = objectListing.getNextMarker();

        } while (objectListing.isTruncated());
        return result;
    }


    /**
     * 获取最新的一个对象
     * @param  bucketName 存储空间名称
     * @param objectPath 存储对象路径
     * @return 最新对象的key
     */
    public String getLatestObject(String bucketName, String objectPath, String pattern) {
        // Only one request is made, so at most 1000 keys under the prefix are considered.
        ListObjectsRequest listObjectsRequest = new ListObjectsRequest();
        listObjectsRequest.setBucketName(bucketName);
        listObjectsRequest.setPrefix(objectPath);
        listObjectsRequest.setMaxKeys(1000);
        ObjectListing listing = ossClient.listObjects(listObjectsRequest);
        if (listing  == null || CollectionUtils.isEmpty(listing.getObjectSummaries())) {
            return "";
        }

        // Keys containing pattern are dropped and the rest sorted newest first by last-modified
        // time; pattern must not be null. With pattern "_SUCCESS", "out/_SUCCESS" is skipped and
        // the most recently modified other key is returned, or "" when none remain.
        return listing.getObjectSummaries().stream()
                .filter(elem -> !elem.getKey().contains(pattern))
                .sorted(Comparator.<OSSObjectSummary, java.util.Date>comparing(OSSObjectSummary::getLastModified).reversed())
                .map(OSSObjectSummary::getKey)
                .findFirst().orElse("");
    }



    /**
     * Returns the object's live content stream, which the caller must close to release the
     * connection; null when the object is absent or any request fails. The existence check costs
     * one extra request.
     */
    public InputStream getObject(String bucketName, String objectName) {
        InputStream content = null;
        try {
            LOG.info("Get oss bucket {} object {}", bucketName, objectName);
            if (!objectExist(bucketName, objectName)) {
                return null;
            }
            OSSObject ossObject = ossClient.getObject(bucketName, objectName);
            content = ossObject.getObjectContent();
        } catch (Exception e) {
            LOG.error("get object exception", e);
        }
        return content;
    }



    /**
     * Reads the whole object into memory in 4 KiB chunks; on any failure the partial content is
     * dropped and null is returned.
     */
    public byte[] getObject2ByteArray(String bucketName, String objectName) {
        byte[] content = null;
        try {
            LOG.info("Get oss bucket {} object {}", bucketName, objectName);
            OSSObject ossObject = ossClient.getObject(bucketName, objectName);
            InputStream inputStream = ossObject.getObjectContent();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n = 0;
            while (-1 != (n = inputStream.read(buffer))) {
                baos.write(buffer, 0, n);
            }
            content = baos.toByteArray();
            LOG.info("Get oss bucket {} object {} success", bucketName, objectName);
        } catch (Exception e) {
            LOG.error("get object exception", e);
        }
        return content;
    }


    /**
     * Every failure of the existence request becomes a WuliangException, so a returned false
     * always means the object is absent.
     */
    public boolean checkObject(String bucketName, String objectName) throws WuliangException {
        boolean exist = false;
        try {
            exist = ossClient.doesObjectExist(bucketName, objectName);
            return exist;
        } catch (Exception e) {
            LOG.warn("get object exception", e);
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Check object exception");
        }
    }

    /**
     * Here false means either that the object is absent or that the check failed.
     */
    public boolean isExists(String bucketName, String objectName) {
        try {
            return checkObject(bucketName, objectName);
        } catch (Exception e) {
            return false;
        }
    }

    public void deleteObject(String bucketName, String objectName) {
        try {
            if (checkObject(bucketName, objectName)) {
                // The object is fetched and closed only to take its key for the delete; all errors
                // are logged, not thrown.
                OSSObject ossObject = ossClient.getObject(bucketName, objectName);
                ossObject.close();
                ossClient.deleteObject(bucketName, ossObject.getKey());
            }
        } catch (Exception e) {
            LOG.error("delete object exception", e);
        }
    }

    /**
     * Deletes every key under the prefix page by page: each listing page is removed in one batch
     * request before the marker fetches the next page.
     */
    public void deleteByPrefix(String bucketName, String prefix) {
        String nextMarker = null;
        ObjectListing objectListing = null;
        // The same fixed versionId string is attached to every batch delete request.
        String versionId = "datatrust";
        do {
            ListObjectsRequest listObjectsRequest = new ListObjectsRequest(bucketName)
                    .withPrefix(prefix)
                    .withMarker(nextMarker);

            objectListing = ossClient.listObjects(listObjectsRequest);
            // An empty page sends no delete request, but the marker still advances.
            if (objectListing.getObjectSummaries().size() > 0) {
                List<String> keys = new ArrayList<>();
                for (OSSObjectSummary s : objectListing.getObjectSummaries()) {
                    // Each key is also printed to standard output before deletion.
                    System.out.println("key name: " + s.getKey());
                    keys.add(s.getKey());
                }
                DeleteObjectsRequest deleteObjectsRequest = new DeleteObjectsRequest(bucketName).withKeys(keys);
                deleteObjectsRequest.setVersionId(versionId);
                ossClient.deleteObjects(deleteObjectsRequest);
            }

            nextMarker = objectListing.getNextMarker();
        } while (objectListing.isTruncated());
    }
}
