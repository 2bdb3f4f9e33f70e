// Stand-in for the object-store client type of this name (buckets are directories under a local root); written from the callers in com/alibaba/dt and com/aliyun/odps/lot.
package com.aliyun.oss;

import com.aliyun.oss.common.auth.DefaultCredentialProvider;
import com.aliyun.oss.model.AppendObjectRequest;
import com.aliyun.oss.model.AppendObjectResult;
import com.aliyun.oss.model.CannedAccessControlList;
import com.aliyun.oss.model.CompleteMultipartUploadRequest;
import com.aliyun.oss.model.CompleteMultipartUploadResult;
import com.aliyun.oss.model.DeleteObjectsRequest;
import com.aliyun.oss.model.DeleteObjectsResult;
import com.aliyun.oss.model.GeneratePresignedUrlRequest;
import com.aliyun.oss.model.GenericRequest;
import com.aliyun.oss.model.GetBucketPolicyResult;
import com.aliyun.oss.model.GetObjectRequest;
import com.aliyun.oss.model.InitiateMultipartUploadRequest;
import com.aliyun.oss.model.InitiateMultipartUploadResult;
import com.aliyun.oss.model.ListObjectsRequest;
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

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The object store kept in a local directory: bucket b is the directory {root}/b and object k the
 * file {root}/b/k. The root is the system property oss.standin.root, else the environment
 * variable OSS_STANDIN_ROOT, else {java.io.tmpdir}/oss-standin; two processes that use the same
 * root share the store. Bucket policies are kept in {root}/.policy/{bucket}.
 */
public class OSSClient implements OSS {
    private static final String POLICY_DIR = ".policy";
    private static final String UPLOAD_DIR = ".uploads";

    private final String endpoint;
    private final String accessKeyId;
    private final String accessKeySecret;
    private final ClientBuilderConfiguration clientConfiguration;
    private final Path root;

    public OSSClient(String endpoint, String accessKeyId, String accessKeySecret, String securityToken,
                     ClientBuilderConfiguration clientConfiguration) {
        // The security token passed in is neither kept nor used, unlike the SDK client, which
        // sends it with each request.
        this.endpoint = endpoint;
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.clientConfiguration = clientConfiguration;
        String dir = System.getProperty("oss.standin.root", System.getenv("OSS_STANDIN_ROOT"));
        if (dir == null) {
            dir = Paths.get(System.getProperty("java.io.tmpdir"), "oss-standin").toString();
        }
        this.root = Paths.get(dir);
    }

    public OSSClient(String endpoint, DefaultCredentialProvider credsProvider, ClientConfiguration config) {
        this(endpoint, credsProvider.getAccessKeyId(), credsProvider.getSecretAccessKey(),
            credsProvider.getSecurityToken(), builderConfiguration(config));
    }

    private static ClientBuilderConfiguration builderConfiguration(ClientConfiguration config) {
        ClientBuilderConfiguration conf = new ClientBuilderConfiguration();
        conf.setMaxErrorRetry(config.getMaxErrorRetry());
        conf.setConnectionTimeout(config.getConnectionTimeout());
        return conf;
    }

    /**
     * The local store holds no connections; nothing to release.
     */
    public void shutdown() {
    }

    public String getEndpoint() {
        return endpoint;
    }

    public ClientBuilderConfiguration getClientConfiguration() {
        return clientConfiguration;
    }

    private Path bucket(String bucketName) {
        return root.resolve(bucketName);
    }

    private Path object(String bucketName, String key) {
        Path bucket = bucket(bucketName).normalize();
        Path file = bucket.resolve(key).normalize();
        if (!file.startsWith(bucket) || file.equals(bucket)) {
            throw new OSSException("InvalidObjectName", "Invalid object name: " + key);
        }
        return file;
    }

    private Path existingBucket(String bucketName) {
        Path bucket = bucket(bucketName);
        if (!Files.isDirectory(bucket)) {
            throw new OSSException("NoSuchBucket", "The specified bucket does not exist: " + bucketName);
        }
        return bucket;
    }

    private static ClientException io(IOException e) {
        return new ClientException(e.getMessage(), e);
    }

    @Override
    public boolean doesBucketExist(String bucketName) {
        return Files.isDirectory(bucket(bucketName));
    }

    @Override
    public void createBucket(String bucketName) {
        try {
            Files.createDirectories(bucket(bucketName));
        } catch (IOException e) {
            throw io(e);
        }
    }

    @Override
    public void deleteBucket(String bucketName) {
        Path bucket = existingBucket(bucketName);
        try (Stream<Path> files = Files.list(bucket)) {
            if (files.findAny().isPresent()) {
                throw new OSSException("BucketNotEmpty", "The bucket is not empty: " + bucketName);
            }
            Files.delete(bucket);
        } catch (IOException e) {
            throw io(e);
        }
    }

    @Override
    public void setBucketAcl(String bucketName, CannedAccessControlList acl) {
        // This only checks that the bucket exists and ignores the ACL, while the SDK sets the
        // given ACL on the bucket.
        existingBucket(bucketName);
    }

    @Override
    public void setBucketPolicy(String bucketName, String policyText) {
        existingBucket(bucketName);
        try {
            Path policy = root.resolve(POLICY_DIR).resolve(bucketName);
            Files.createDirectories(policy.getParent());
            Files.write(policy, policyText.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw io(e);
        }
    }

    @Override
    public GetBucketPolicyResult getBucketPolicy(String bucketName) {
        existingBucket(bucketName);
        Path policy = root.resolve(POLICY_DIR).resolve(bucketName);
        if (!Files.exists(policy)) {
            throw new OSSException("NoSuchBucketPolicy", "The bucket policy does not exist: " + bucketName);
        }
        try {
            GetBucketPolicyResult result = new GetBucketPolicyResult();
            result.setPolicyText(new String(Files.readAllBytes(policy), StandardCharsets.UTF_8));
            return result;
        } catch (IOException e) {
            throw io(e);
        }
    }

    @Override
    public PutObjectResult putObject(String bucketName, String key, InputStream input) {
        existingBucket(bucketName);
        Path file = object(bucketName, key);
        try {
            Files.createDirectories(file.getParent());
            Path tmp = Files.createTempFile(file.getParent(), ".put", ".tmp");
            Files.copy(input, tmp, StandardCopyOption.REPLACE_EXISTING);
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            PutObjectResult result = new PutObjectResult();
            result.setRequestId(UUID.randomUUID().toString());
            // The ETag is the file size written in hex, not a digest of the content as the service
            // returns, so two different bodies of equal length get the same ETag here.
            result.setETag(Long.toHexString(Files.size(file)));
            return result;
        } catch (IOException e) {
            throw io(e);
        }
    }

    @Override
    public OSSObject getObject(String bucketName, String key) {
        existingBucket(bucketName);
        Path file = object(bucketName, key);
        if (!Files.isRegularFile(file)) {
            throw new OSSException("NoSuchKey", "The specified key does not exist: " + key);
        }
        try {
            OSSObject ossObject = new OSSObject();
            ossObject.setBucketName(bucketName);
            ossObject.setKey(key);
            ossObject.setObjectContent(Files.newInputStream(file));
            ObjectMetadata metadata = new ObjectMetadata();
            metadata.setContentLength(Files.size(file));
            metadata.setLastModified(new Date(Files.getLastModifiedTime(file).toMillis()));
            ossObject.setObjectMetadata(metadata);
            return ossObject;
        } catch (IOException e) {
            throw io(e);
        }
    }

    @Override
    public OSSObject getObject(GetObjectRequest request) {
        return getObject(request.getBucketName(), request.getKey());
    }

    @Override
    public boolean doesObjectExist(String bucketName, String key) {
        return Files.isRegularFile(object(bucketName, key));
    }

    @Override
    public void deleteObject(String bucketName, String key) {
        existingBucket(bucketName);
        try {
            Files.deleteIfExists(object(bucketName, key));
        } catch (IOException e) {
            throw io(e);
        }
    }

    @Override
    public DeleteObjectsResult deleteObjects(DeleteObjectsRequest request) {
        List<String> deleted = new ArrayList<>();
        for (String key : request.getKeys()) {
            deleteObject(request.getBucketName(), key);
            deleted.add(key);
        }
        DeleteObjectsResult result = new DeleteObjectsResult();
        result.setDeletedObjects(deleted);
        return result;
    }

    @Override
    public ObjectListing listObjects(ListObjectsRequest request) {
        Path bucket = existingBucket(request.getBucketName());
        String prefix = request.getPrefix() == null ? "" : request.getPrefix();
        String marker = request.getMarker();
        int maxKeys = request.getMaxKeys() == null ? 100 : request.getMaxKeys();
        List<String> keys;
        try (Stream<Path> files = Files.walk(bucket)) {
            keys = files.filter(Files::isRegularFile)
                .map(p -> bucket.relativize(p).toString().replace(File.separatorChar, '/'))
                .filter(k -> !k.endsWith(".tmp") || !k.contains("/.put"))
                .filter(k -> k.startsWith(prefix))
                .filter(k -> marker == null || k.compareTo(marker) > 0)
                .sorted()
                .collect(Collectors.toList());
        } catch (IOException e) {
            throw io(e);
        }
        // With a delimiter, keys holding it after the prefix are rolled up into one common prefix
        // (prefix + text up to and including the delimiter); a common prefix at or before the
        // marker was returned on an earlier page.
        String delimiter = request.getDelimiter();
        if (delimiter != null && !delimiter.isEmpty()) {
            List<String> entries = new ArrayList<>();
            for (String key : keys) {
                int at = key.indexOf(delimiter, prefix.length());
                String entry = at < 0 ? key : key.substring(0, at + delimiter.length());
                if (at >= 0 && marker != null && entry.compareTo(marker) <= 0) {
                    continue;
                }
                if (entries.isEmpty() || !entries.get(entries.size() - 1).equals(entry)) {
                    entries.add(entry);
                }
            }
            keys = entries;
        }
        ObjectListing listing = new ObjectListing();
        List<OSSObjectSummary> summaries = new ArrayList<>();
        List<String> commonPrefixes = new ArrayList<>();
        for (String key : keys.subList(0, Math.min(maxKeys, keys.size()))) {
            if (delimiter != null && !delimiter.isEmpty() && key.indexOf(delimiter, prefix.length()) >= 0) {
                commonPrefixes.add(key);
                continue;
            }
            Path file = bucket.resolve(key);
            OSSObjectSummary summary = new OSSObjectSummary();
            summary.setBucketName(request.getBucketName());
            summary.setKey(key);
            try {
                summary.setSize(Files.size(file));
                summary.setLastModified(new Date(Files.getLastModifiedTime(file).toMillis()));
            } catch (IOException e) {
                throw io(e);
            }
            summaries.add(summary);
        }
        listing.setObjectSummaries(summaries);
        listing.setCommonPrefixes(commonPrefixes);
        listing.setTruncated(keys.size() > maxKeys);
        listing.setNextMarker(listing.isTruncated() ? keys.get(maxKeys - 1) : null);
        return listing;
    }

    @Override
    public SimplifiedObjectMeta getSimplifiedObjectMeta(GenericRequest request) {
        OSSObject ossObject = getObject(request.getBucketName(), request.getKey());
        try {
            ossObject.getObjectContent().close();
        } catch (IOException e) {
            throw io(e);
        }
        // Only size and last-modified time are filled in; the ETag that the SDK's simplified
        // metadata carries stays unset here.
        SimplifiedObjectMeta meta = new SimplifiedObjectMeta();
        meta.setSize(ossObject.getObjectMetadata().getContentLength());
        meta.setLastModified(ossObject.getObjectMetadata().getLastModified());
        return meta;
    }

    /**
     * Appends at the given position, which must be the object's current length (0 for a new one).
     */
    @Override
    public AppendObjectResult appendObject(AppendObjectRequest request) {
        existingBucket(request.getBucketName());
        Path file = object(request.getBucketName(), request.getKey());
        try {
            Files.createDirectories(file.getParent());
            long length = Files.exists(file) ? Files.size(file) : 0L;
            long position = request.getPosition() == null ? 0L : request.getPosition();
            if (position != length) {
                throw new OSSException("PositionNotEqualToLength", "Position " + position + " is not the object length " + length);
            }
            try (OutputStream out = Files.newOutputStream(file, StandardOpenOption.CREATE, StandardOpenOption.APPEND)) {
                long copied = org.apache.commons.io.IOUtils.copyLarge(request.getInputStream(), out);
                AppendObjectResult result = new AppendObjectResult();
                result.setNextPosition(length + copied);
                return result;
            }
        } catch (IOException e) {
            throw io(e);
        }
    }

    @Override
    public InitiateMultipartUploadResult initiateMultipartUpload(InitiateMultipartUploadRequest request) {
        existingBucket(request.getBucketName());
        String uploadId = UUID.randomUUID().toString().replace("-", "");
        try {
            Files.createDirectories(root.resolve(UPLOAD_DIR).resolve(uploadId));
        } catch (IOException e) {
            throw io(e);
        }
        InitiateMultipartUploadResult result = new InitiateMultipartUploadResult();
        result.setUploadId(uploadId);
        return result;
    }

    @Override
    public UploadPartResult uploadPart(UploadPartRequest request) {
        Path dir = root.resolve(UPLOAD_DIR).resolve(request.getUploadId());
        if (!Files.isDirectory(dir)) {
            throw new OSSException("NoSuchUpload", "The upload does not exist: " + request.getUploadId());
        }
        Path part = dir.resolve(String.valueOf(request.getPartNumber()));
        try (OutputStream out = Files.newOutputStream(part)) {
            org.apache.commons.io.IOUtils.copyLarge(request.getInputStream(), out, 0, request.getPartSize());
        } catch (IOException e) {
            throw io(e);
        }
        UploadPartResult result = new UploadPartResult();
        // The part ETag is the upload ID and part number joined by a hyphen, not a digest of the
        // part's bytes as the service returns.
        result.setPartETag(new PartETag(request.getPartNumber(), request.getUploadId() + "-" + request.getPartNumber()));
        return result;
    }

    @Override
    public CompleteMultipartUploadResult completeMultipartUpload(CompleteMultipartUploadRequest request) {
        Path dir = root.resolve(UPLOAD_DIR).resolve(request.getUploadId());
        List<PartETag> parts = new ArrayList<>(request.getPartETags());
        // Parts are found by part number alone and their ETags are never compared with those
        // uploadPart returned, while the service rejects a part whose ETag does not match.
        parts.sort((a, b) -> Integer.compare(a.getPartNumber(), b.getPartNumber()));
        try {
            List<InputStream> streams = new ArrayList<>();
            for (PartETag part : parts) {
                streams.add(Files.newInputStream(dir.resolve(String.valueOf(part.getPartNumber()))));
            }
            InputStream joined = new java.io.SequenceInputStream(java.util.Collections.enumeration(streams));
            putObject(request.getBucketName(), request.getKey(), joined);
            joined.close();
            org.apache.commons.io.FileUtils.deleteDirectory(dir.toFile());
        } catch (IOException e) {
            throw io(e);
        }
        CompleteMultipartUploadResult result = new CompleteMultipartUploadResult();
        // The result's ETag is just the upload ID, not a value the service derives from the
        // uploaded parts.
        result.setETag(request.getUploadId());
        return result;
    }

    @Override
    public URL generatePresignedUrl(String bucketName, String key, Date expiration) {
        GeneratePresignedUrlRequest request = new GeneratePresignedUrlRequest(bucketName, key, HttpMethod.GET);
        request.setExpiration(expiration);
        return generatePresignedUrl(request);
    }

    /**
     * A URL for the object with an expiry and an HMAC-SHA1 signature over method, expiry and
     * resource made with the access key secret.
     */
    @Override
    public URL generatePresignedUrl(GeneratePresignedUrlRequest request) {
        long expires = request.getExpiration().getTime() / 1000;
        String resource = "/" + request.getBucketName() + "/" + request.getKey();
        String toSign = request.getMethod() + "\n\n" + (request.getContentType() == null ? "" : request.getContentType())
            + "\n" + expires + "\n" + resource;
        try {
            return new URL(clientConfiguration.getProtocol() + "://" + request.getBucketName() + "." + host() + "/"
                + request.getKey() + "?OSSAccessKeyId=" + accessKeyId + "&Expires=" + expires + "&Signature="
                + java.net.URLEncoder.encode(sign(toSign), "UTF-8"));
        } catch (IOException e) {
            throw io(e);
        }
    }

    @Override
    public String generatePostPolicy(Date expiration, PolicyConditions conditions) {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return "{\"expiration\":\"" + format.format(expiration) + "\",\"conditions\":" + conditions.jsonize() + "}";
    }

    @Override
    public String calculatePostSignature(String postPolicy) {
        return sign(Base64.getEncoder().encodeToString(postPolicy.getBytes(StandardCharsets.UTF_8)));
    }

    private String host() {
        String host = endpoint == null ? "localhost" : endpoint;
        return host.replaceFirst("^[a-zA-Z]+://", "");
    }

    private String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(String.valueOf(accessKeySecret).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new ClientException("Cannot sign", e);
        }
    }
}
