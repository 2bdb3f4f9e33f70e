// Stand-in for the object-store client type of this name (buckets are directories under a local root); written from the callers in com/alibaba/dt.
package com.aliyun.oss;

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
import com.aliyun.oss.model.ObjectListing;
import com.aliyun.oss.model.PolicyConditions;
import com.aliyun.oss.model.PutObjectResult;
import com.aliyun.oss.model.SimplifiedObjectMeta;
import com.aliyun.oss.model.UploadPartRequest;
import com.aliyun.oss.model.UploadPartResult;

import java.io.InputStream;
import java.net.URL;
import java.util.Date;

/**
 * The object-store client.
 */
public interface OSS {
    boolean doesBucketExist(String bucketName);

    /**
     * Declared here as returning nothing, while the SDK's createBucket returns the created Bucket.
     */
    void createBucket(String bucketName);

    void deleteBucket(String bucketName);

    void setBucketAcl(String bucketName, CannedAccessControlList acl);

    void setBucketPolicy(String bucketName, String policyText);

    GetBucketPolicyResult getBucketPolicy(String bucketName);

    PutObjectResult putObject(String bucketName, String key, InputStream input);

    OSSObject getObject(String bucketName, String key);

    OSSObject getObject(GetObjectRequest request);

    boolean doesObjectExist(String bucketName, String key);

    void deleteObject(String bucketName, String key);

    DeleteObjectsResult deleteObjects(DeleteObjectsRequest request);

    ObjectListing listObjects(ListObjectsRequest request);

    SimplifiedObjectMeta getSimplifiedObjectMeta(GenericRequest request);

    AppendObjectResult appendObject(AppendObjectRequest request);

    InitiateMultipartUploadResult initiateMultipartUpload(InitiateMultipartUploadRequest request);

    UploadPartResult uploadPart(UploadPartRequest request);

    CompleteMultipartUploadResult completeMultipartUpload(CompleteMultipartUploadRequest request);

    URL generatePresignedUrl(String bucketName, String key, Date expiration);

    URL generatePresignedUrl(GeneratePresignedUrlRequest request);

    String generatePostPolicy(Date expiration, PolicyConditions conditions);

    String calculatePostSignature(String postPolicy);
}
