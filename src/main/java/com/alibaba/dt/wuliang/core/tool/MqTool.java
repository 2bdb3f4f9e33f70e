/*
 * Wraps a message-queue management client from the ons20190214 SDK so callers can create, list,
 * inspect, update and delete topics and groups, and reset a group's consume offset. Each
 * constructor builds one Client from an endpoint and credentials. Every operation method then
 * reuses that shared client: it builds one request object, calls the client and logs the request
 * and response. No operation method lets a failure propagate. Each one catches Throwable, logs it
 * and signals failure by returning false or null, so callers must check the return value. The
 * delete methods list first and delete only when the list shows a match.
 */
package com.alibaba.dt.wuliang.core.tool;

import com.alibaba.dt.wuliang.common.util.GsonUtil;
import com.aliyun.ons20190214.Client;
import com.aliyun.ons20190214.models.OnsConsumerResetOffsetRequest;
import com.aliyun.ons20190214.models.OnsConsumerResetOffsetResponse;
import com.aliyun.ons20190214.models.OnsGroupCreateRequest;
import com.aliyun.ons20190214.models.OnsGroupCreateResponse;
import com.aliyun.ons20190214.models.OnsGroupDeleteRequest;
import com.aliyun.ons20190214.models.OnsGroupListRequest;
import com.aliyun.ons20190214.models.OnsGroupListResponse;
import com.aliyun.ons20190214.models.OnsGroupListResponseBody;
import com.aliyun.ons20190214.models.OnsTopicCreateRequest;
import com.aliyun.ons20190214.models.OnsTopicCreateResponse;
import com.aliyun.ons20190214.models.OnsTopicDeleteRequest;
import com.aliyun.ons20190214.models.OnsTopicListRequest;
import com.aliyun.ons20190214.models.OnsTopicListResponse;
import com.aliyun.ons20190214.models.OnsTopicListResponseBody;
import com.aliyun.ons20190214.models.OnsTopicStatusRequest;
import com.aliyun.ons20190214.models.OnsTopicStatusResponse;
import com.aliyun.ons20190214.models.OnsTopicUpdateRequest;
import com.aliyun.ons20190214.models.OnsTopicUpdateResponse;
import com.aliyun.teaopenapi.models.Config;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MqTool {
    private static final Logger log = LoggerFactory.getLogger(MqTool.class);
    /**
     * Three days in milliseconds: 3 * 24 * 60 * 60 * 1000 = 259,200,000. The L suffix makes the
     * final multiplication use long arithmetic.
     */
    private final long DEFAULT_EXPIRE_TIME = 3 * 24 * 60 * 60 * 1000L;
    private final int DEFAULT_MESSAGE_TYPE = 0;
    /**
     * Built once in a constructor and used by every operation method below.
     */
    private Client client;
    private final int DEFAULT_GROUP_TYPE = 1;

    /**
     * Builds the client from the endpoint and an access key pair by assigning the Config fields
     * directly. A failure while building the Client propagates to the caller.
     */
    public MqTool(String endPoint, String accessId, String accessKey) throws Exception {
        Config config = new Config();
        config.endpoint = endPoint;
        config.accessKeyId = accessId;
        config.accessKeySecret = accessKey;
        client = new Client(config);
    }

    /**
     * Works like the three-argument constructor but also sets a security token, for credentials
     * issued together with a session token. It uses the Config setters instead of direct field
     * assignment.
     */
    public MqTool(String endPoint, String accessId, String accessKey, String securityToken) throws Exception {
        Config config = new Config();
        config.setEndpoint(endPoint);
        config.setAccessKeyId(accessId);
        config.setAccessKeySecret(accessKey);
        config.setSecurityToken(securityToken);
        client = new Client(config);
    }

    /**
     * Exposes DEFAULT_MESSAGE_TYPE (0) so callers can pass it as messageType to createTopic.
     */
    public int defaultMessageType() {
        return DEFAULT_MESSAGE_TYPE;
    }

    /**
     * Sends a create request with the given message type and remark and returns true once the
     * client call returns. Any Throwable is logged and turned into false, so failures reach the
     * caller as false rather than as an exception.
     */
    public boolean createTopic(String instanceId, String topic, int messageType, String remark) throws Exception {
        try {
            OnsTopicCreateRequest onsTopicCreateRequest = new OnsTopicCreateRequest()
                    .setInstanceId(instanceId)
                    .setTopic(topic)
                    .setMessageType(messageType)
                    .setRemark(remark);
            OnsTopicCreateResponse response = client.onsTopicCreate(onsTopicCreateRequest);
            log.info("create topic success request {} response {}",
                    GsonUtil.getGson().toJson(onsTopicCreateRequest),
                    GsonUtil.getGson().toJson(response));
            return true;
        } catch (Throwable e) {
            log.error("create topic error {}", e);
        }
        return false;
    }

    /**
     * Deletion is guarded by a list call filtered on the same instance and topic. Only a non-empty
     * result triggers the delete, and an absent topic still returns true, so repeated calls for
     * the same topic all return true.
     */
    public boolean deleteTopic(String instanceId, String topic) {
        try {
            OnsTopicListRequest topicListRequest = new OnsTopicListRequest();
            OnsTopicDeleteRequest topicDeleteRequest = new OnsTopicDeleteRequest();
            topicListRequest.setInstanceId(instanceId).setTopic(topic);
            topicDeleteRequest.setInstanceId(instanceId).setTopic(topic);
            // 判断topic是否已存在
            List<OnsTopicListResponseBody.OnsTopicListResponseBodyDataPublishInfoDo> data = client.onsTopicList(topicListRequest).getBody().getData().getPublishInfoDo();
            // CollectionUtils.isNotEmpty treats a null list like an empty one, so a null
            // PublishInfoDo also skips the delete.
            if (CollectionUtils.isNotEmpty(data)) {
                client.onsTopicDelete(topicDeleteRequest);
                log.info("delete topic success {}", topic);
            }
            return true;
        } catch (Throwable e) {
            log.error("delete topic error {}", e);
        }
        return false;
    }

    /**
     * Returns the topic names of an instance, narrowed to one topic only when topic is non-empty.
     * An empty list means nothing matched, while null means the list call failed.
     */
    public List<String> listTopics(String instanceId, String topic) {
        List<String> topics = new ArrayList<>();
        try {
            OnsTopicListRequest onsTopicListRequest = new OnsTopicListRequest();
            onsTopicListRequest.setInstanceId(instanceId);
            if (StringUtils.isNotEmpty(topic)) {
                onsTopicListRequest.setTopic(topic);
            }
            OnsTopicListResponse onsTopicListResponse = client.onsTopicList(onsTopicListRequest);

            // The mapped names replace the initial empty list only when the response holds at
            // least one entry.
            if (CollectionUtils.isNotEmpty(onsTopicListResponse.getBody().getData().getPublishInfoDo())) {
                topics = onsTopicListResponse.getBody().getData().getPublishInfoDo()
                        .stream()
                        .map(OnsTopicListResponseBody.OnsTopicListResponseBodyDataPublishInfoDo::getTopic)
                        .collect(Collectors.toList());
            }
            log.info("list topic success response {}", topics);
            return topics;
        } catch (Throwable e) {
            log.error("list topic error {}", e);
        }
        return null;
    }

    /**
     * Both filters are optional: a null or empty instanceId or topic is left unset on the request.
     * Returns the TotalCount field of the response data, or null if any step fails, so callers
     * must tell null apart from a real count.
     */
    public Long getTopicStatus(String instanceId, String topic) {
        try {
            OnsTopicStatusRequest onsTopicStatusRequest = new OnsTopicStatusRequest();
            if (StringUtils.isNotEmpty(instanceId)) {
                onsTopicStatusRequest.setInstanceId(instanceId);
            }
            if (StringUtils.isNotEmpty(topic)) {
                onsTopicStatusRequest.setTopic(topic);
            }
            OnsTopicStatusResponse onsTopicStatusResponse = client.onsTopicStatus(onsTopicStatusRequest);
            log.info("status topic success request {} response {}",
                    GsonUtil.getGson().toJson(onsTopicStatusRequest),
                    GsonUtil.getGson().toJson(onsTopicStatusResponse));
            return onsTopicStatusResponse.getBody().getData().getTotalCount();
        } catch (Throwable e) {
            log.error("status topic error {}", e);
        }
        return null;
    }

    /**
     * Sends perm exactly as given, with no range check here. Returns true once the update call
     * returns and false on any failure.
     */
    public boolean updateTopic(String instanceId, String topic, Integer perm) {
        try {
            OnsTopicUpdateRequest onsTopicUpdateRequest = new OnsTopicUpdateRequest();
            onsTopicUpdateRequest.setInstanceId(instanceId);
            onsTopicUpdateRequest.setTopic(topic);
            onsTopicUpdateRequest.setPerm(perm);

            OnsTopicUpdateResponse onsTopicUpdateResponse = client.onsTopicUpdate(onsTopicUpdateRequest);
            log.info("Update topic success request {} response {}",
                    GsonUtil.getGson().toJson(onsTopicUpdateRequest),
                    GsonUtil.getGson().toJson(onsTopicUpdateResponse));
            return true;
        } catch (Throwable throwable) {
            log.error("Update topic error {}", throwable);
        }
        return false;
    }

    /**
     * Builds a map from group id to instance id out of the listed groups. groupId and groupType
     * narrow the query only when they are non-empty.
     */
    public Map<String, String> listGroup(String instanceId, String groupId, String groupType) {
        try {
            OnsGroupListRequest onsGroupListRequest = new OnsGroupListRequest();
            onsGroupListRequest.setInstanceId(instanceId);
            if (StringUtils.isNotEmpty(groupId)) {
                onsGroupListRequest.setGroupId(groupId);
            }
            if (StringUtils.isNotEmpty(groupType)) {
                onsGroupListRequest.setGroupType(groupType);
            }
            OnsGroupListResponse onsGroupListResponse = client.onsGroupList(onsGroupListRequest);
            Map<String, String> groupMap = new HashMap<>();
            if (CollectionUtils.isNotEmpty(onsGroupListResponse.getBody().getData().getSubscribeInfoDo())) {
                // Collectors.toMap throws on a repeated group id or a null instance id. For
                // example, two entries for group "G1" raise IllegalStateException, which lands in
                // the catch below, so the method returns null instead of a map.
                groupMap = onsGroupListResponse.getBody().getData().getSubscribeInfoDo()
                        .stream()
                        .collect(Collectors.toMap(OnsGroupListResponseBody.OnsGroupListResponseBodyDataSubscribeInfoDo::getGroupId,
                                OnsGroupListResponseBody.OnsGroupListResponseBodyDataSubscribeInfoDo::getInstanceId));
            }
            log.info("List group success response {}", new Gson().toJson(groupMap));
            return groupMap;
        } catch (Throwable e) {
            log.error("List group error {}", e);
        }
        return null;
    }

    /**
     * Unlike the topic methods, this logs the request and response through their toString, not as
     * JSON. Returns true once the create call returns and false on any failure.
     */
    public boolean createGroup(String instanceId, String groupId, String groupType, String remark) {
        try {
            OnsGroupCreateRequest onsGroupCreateRequest = new OnsGroupCreateRequest();
            onsGroupCreateRequest.setInstanceId(instanceId);
            onsGroupCreateRequest.setGroupId(groupId);
            onsGroupCreateRequest.setGroupType(groupType);
            onsGroupCreateRequest.setRemark(remark);
            OnsGroupCreateResponse onsGroupCreateResponse = client.onsGroupCreate(onsGroupCreateRequest);
            log.info("Create group success request {} response {}",
                    onsGroupCreateRequest, onsGroupCreateResponse);
            return true;
        } catch (Throwable throwable) {
            log.error("Create group error {}", throwable);
        }
        return false;
    }

    /**
     * Follows the same list-then-delete order as deleteTopic but checks SubscribeInfoDo. A group
     * that is not listed is not deleted, and the result is still true.
     */
    public boolean deleteGroup(String instanceId, String groupId) {
        try {
            OnsGroupListRequest onsGroupListRequest = new OnsGroupListRequest();
            OnsGroupDeleteRequest onsGroupDeleteRequest = new OnsGroupDeleteRequest();
            onsGroupListRequest.setInstanceId(instanceId).setGroupId(groupId);
            onsGroupDeleteRequest.setInstanceId(instanceId).setGroupId(groupId);
            // 判断group是否已存在
            List<OnsGroupListResponseBody.OnsGroupListResponseBodyDataSubscribeInfoDo> data = client.onsGroupList(onsGroupListRequest).getBody().getData().getSubscribeInfoDo();
            if (CollectionUtils.isNotEmpty(data)) {
                client.onsGroupDelete(onsGroupDeleteRequest);
                log.info("Delete group {} success {}", groupId);
            }
            log.info("Delete group  {} success.", groupId);
            return true;
        } catch (Throwable e) {
            log.error("Delete group error {}", e);
        }
        return false;
    }

    /**
     * Takes groupId before instanceId, unlike the other methods, so callers must pass arguments in
     * that order. Sends a reset request with type fixed at 1 and instanceRunTimeStamp as the reset
     * timestamp. Returns true when the call returns, and false after logging any failure together
     * with the topic, group and timestamp.
     */
    public boolean createConsumerResetOffset(String groupId, String instanceId,
                                             String topic, Long instanceRunTimeStamp) {
        try {
            OnsConsumerResetOffsetRequest onsConsumerResetOffsetRequest = new OnsConsumerResetOffsetRequest();
            onsConsumerResetOffsetRequest.setGroupId(groupId);
            onsConsumerResetOffsetRequest.setInstanceId(instanceId);
            onsConsumerResetOffsetRequest.setTopic(topic);
            onsConsumerResetOffsetRequest.setType(1);
            onsConsumerResetOffsetRequest.setResetTimestamp(instanceRunTimeStamp);
            OnsConsumerResetOffsetResponse response = client.onsConsumerResetOffset(onsConsumerResetOffsetRequest);
            log.info("ConsumerResetOffset success request {} response {}",
                    new Gson().toJson(onsConsumerResetOffsetRequest), new Gson().toJson(response));
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            log.error("ConsumerResetOffset error {} for topic {} group {} time {}",
                    e, topic, groupId, instanceRunTimeStamp);
        }
        return false;
    }
}
