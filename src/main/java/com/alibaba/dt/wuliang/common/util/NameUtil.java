/*
 * Builds the names, paths and identifiers used for projects, jobs, tasks, object storage prefixes,
 * message queue topics, groups, tags, instances and model versions. Most are fixed string
 * concatenations or String.format calls with no shared state. sdfJobName reads back the leading
 * part of names built by ssJobName.
 */
package com.alibaba.dt.wuliang.common.util;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.JobId;
import com.alibaba.dt.wuliang.common.enums.CsccRegion;
import com.alibaba.dt.wuliang.common.enums.JobModeEnum;
import com.alibaba.dt.wuliang.common.enums.ServiceRole;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

public class NameUtil {

    public static final String SPLITTER = "_";
    public static final String TASK_NAME_PREFIX = "task";
    public static final String BUCKET_NAME_PREFIX = "data-trust-smpc-bucket-";
    public static final String SUCCESS_FILE = "_SUCCESS";
    private static final String PROJECT_NAME_PREFIX = "p_";
    private static final String MQ_CONSUMER_GROUP_NAME_FORMAT = "GID_%d_%s_%s";
    public static final String SMPC_BUCKET_NAME = "datatrust_smpc";
    private static final String ALIBABA_SMPC_PREFIX = "AlibabaSmpc";

    public static final String ONLINE_JOB_TYPE = "online";
    public static final String BATCH_JOB_TYPE = "batch";

    /**
     * 构造项目名称
     *
     * @param object SDFHUB的项目名称
     * @return SS对应的项目名称
     */
    public static String generateProjectName(String object) {
        // Prefixes the name with p_; isPrivateProjectName recognises names with that prefix and
        // returns false for null.
        return PROJECT_NAME_PREFIX + object;
    }

  public static boolean isPrivateProjectName(String projectName) {
    return projectName != null && projectName.startsWith(PROJECT_NAME_PREFIX);
  }

    /**
     * Produces "<sdfJobName>_online_<ROLE>" or "<sdfJobName>_batch_<ROLE>". A null online throws
     * NullPointerException because the value is unboxed.
     */
    public static String ssJobName(String sdfJobName, Boolean online, ServiceRole serviceRole) {
        StringBuffer sb = new StringBuffer();
        sb.append(sdfJobName);
        sb.append(SPLITTER);
        sb.append(online ? ONLINE_JOB_TYPE : BATCH_JOB_TYPE);
        sb.append(SPLITTER);
        sb.append(serviceRole.name());
        return sb.toString();
    }

    public static String getBatchJobNameSearchCondition() {
        // Returns "%_batch_%". Read as a SQL LIKE pattern, it matches names with at least one
        // character before "batch" and at least one after.
        return "%_" + BATCH_JOB_TYPE +"_%";
    }
    

    public static String sdfJobName(String ssJobName) {
        // Returns the text before the first underscore, so it gets back the input of ssJobName
        // only when that name has no underscore: "a_b_online_X" gives "a".
        String[] items = ssJobName.split(SPLITTER);
        return items[0];
    }

    public static String ssTaskName(Long sdfJobId, Long instanceId, Long ssJobId, int index) {
        // The index is zero-padded to four digits: (7, 8, 9, 3) gives "7_8_9_0003".
        return String.format("%d%s%d%s%s%s%04d", sdfJobId, SPLITTER, instanceId, SPLITTER, ssJobId, SPLITTER, index);
    }

    public static String ossBucketName(Long memberId, Boolean crossRegion) {
        // A null crossRegion counts as false. memberId 42 gives "data-trust-smpc-bucket-42", or
        // "data-trust-cross/data-trust-smpc-bucket-42" when crossRegion is true;
        // buildMemberOssPrefix returns the same strings.
        return crossRegion != null && crossRegion.booleanValue() ?
                String.format("data-trust-cross" + "/" + "%s%d", "data-trust-smpc-bucket-", memberId) :
                String.format("%s%d", "data-trust-smpc-bucket-", memberId);
    }

    public static String buildMemberOssPrefix(Long memberId, Boolean crossRegion) {
        return crossRegion != null && crossRegion.booleanValue() ?
                String.format("%s/%s%d", "data-trust-cross", "data-trust-smpc-bucket-", memberId) :
                String.format("%s%d", "data-trust-smpc-bucket-", memberId);
    }

    public static String buildMqTopicName(String env, Long memberId) {
        // env is lowercased: ("PROD", 42) gives "datatrust_prod_42".
        return String.format("datatrust_%s_%d", env.toLowerCase(), memberId);
    }

    public static String buildMqGroupName(String env, Long memberId, String groupIdFormat) {
        // Member id comes first, then env, then the suffix: ("PROD", 42, "0") gives
        // "GID_42_prod_0".
        return String.format(MQ_CONSUMER_GROUP_NAME_FORMAT, memberId, env.toLowerCase(), groupIdFormat);
    }

    public static List<String> getMqGroupNames(String env, Long memberId, Integer groupCount) {
        // A null or non-positive count returns the immutable Collections.EMPTY_LIST, so callers
        // must not add to the result. A count of 3 yields the suffixes 0, 1 and 2.
        if (groupCount == null || groupCount <= 0) {
            return Collections.EMPTY_LIST;
        }
        List<String> groupNames = new ArrayList<>(groupCount);
        Stream.iterate(0, n -> n + 1).limit(groupCount).forEach(n -> groupNames.add(buildMqGroupName(env, memberId, n.toString())));
        return groupNames;
    }

    public static String buildMqMessageTagName(Long jobId, Long instanceId) {
        return String.format("TAG_%d_%d", jobId, instanceId);
    }

    public static String buildMqInstanceName(String env, Long memberId, Long sdfJobId,
                                             Long instanceId, Long logId, Long instanceRunTimeStamp) {
        // Six fields in fixed order with env lowercased, for example
        // "MQ_INSTANCE_prod_42_7_8_9_100".
        return String.format("MQ_INSTANCE_%s_%d_%d_%d_%d_%d", env.toLowerCase(), memberId, sdfJobId,
                instanceId, logId, instanceRunTimeStamp);
    }

    public static String copyTaskTableName(String preFix, Long sdfJobId, Long instanceId) {
        // The result ends with a slash: ("pre", 7, 8) gives "pre_7_8/".
        String value = String.format("%s_%d_%d/", preFix, sdfJobId, instanceId);
        return value;
    }

    /**
     * execute instance oss file path
     *
     * @param instanceId
     * @return
     */
    public static String ossFilePath(String preFix, Long sdfJobId, Long instanceId, String path) {
        // A null path gives "pre/7_8/"; otherwise the path is added as another segment, as in
        // "pre/7_8/out/".
        String value = path == null ? String.format("%s/%d_%d/", preFix, sdfJobId, instanceId) :
                String.format("%s/%d_%d/%s/", preFix, sdfJobId, instanceId, path);
        return value;
    }

    public static String getCsccUserId(CsccRegion csccRegion) {
        // Appends the region enum name, lowercased, to the fixed prefix.
        return "alibaba-data-trust-" + csccRegion.name().toLowerCase();
    }

    /**
     * local file path
     * @param sdfJobId
     * @param instanceId
     * @param path
     * @return
     */
    public static String localFilePath(JobId sdfJobId, Long instanceId, String path) {
        // The id from getId() is joined directly to AlibabaSmpc: id 7 and instance 8 give
        // "AlibabaSmpc7_8/", or "AlibabaSmpc7_8/out/" with path "out".
        String value = path == null ? String.format("%s_%d/", ALIBABA_SMPC_PREFIX + sdfJobId.getId(), instanceId) :
                String.format("%s_%d/%s/", ALIBABA_SMPC_PREFIX + sdfJobId.getId(), instanceId, path);
        return value;
    }
    
    public static String buildModelVersionName(Integer type, String classificationName, String version) throws WuliangException {
        // Throws WuliangException when type is null or JobModeEnum has no mode for it. The name is
        // the mode's model name, a dash, the lowercased classification, a colon and the lowercased
        // version.
        JobModeEnum jobModeEnum = JobModeEnum.getByType(type);
        if(type == null || jobModeEnum == null){
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "非法的算法类型");
        }
        return jobModeEnum.getModelName() + "-" + classificationName.toLowerCase() + ":" + version.toLowerCase();
    }

    public static String generateTransportId(Long sdfJobId, Long instanceId){
        // (7, 8) gives "7_8", the same shape as the job and instance part of ossFilePath.
        return String.format("%d_%d", sdfJobId, instanceId);
    }

}
