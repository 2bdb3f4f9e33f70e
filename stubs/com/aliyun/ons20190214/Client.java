// Stand-in for the message-queue admin API type of this name (acts on the local broker directory); written from the callers in com/alibaba/dt.
package com.aliyun.ons20190214;

import com.aliyun.ons20190214.models.*;
import com.aliyun.openservices.ons.api.LocalBroker;
import com.aliyun.teaopenapi.models.Config;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Topics and groups of the local broker. Topics are broker directories; groups are files
 * {root}/.groups/{instanceId}/{groupId} holding the group type.
 */
public class Client {
    /**
     * Stored but never read: every method here works on the local broker directory, unlike the
     * public client, which sends each call to the service endpoint with the credentials this
     * config holds.
     */
    private final Config config;

    public Client(Config config) {
        this.config = config;
    }

    private static Path groupDir(String instanceId) {
        return LocalBroker.root().resolve(".groups").resolve(instanceId == null ? "default" : instanceId);
    }

    public OnsTopicCreateResponse onsTopicCreate(OnsTopicCreateRequest request) throws IOException {
        LocalBroker.createTopic(request.getTopic());
        return new OnsTopicCreateResponse("OK");
    }

    public OnsTopicDeleteResponse onsTopicDelete(OnsTopicDeleteRequest request) throws IOException {
        LocalBroker.deleteTopic(request.getTopic());
        return new OnsTopicDeleteResponse("OK");
    }

    /**
     * Only checks that the topic exists and changes nothing, whereas the service's update call
     * changes the topic's settings.
     */
    public OnsTopicUpdateResponse onsTopicUpdate(OnsTopicUpdateRequest request) throws IOException {
        if (!LocalBroker.topicExists(request.getTopic())) {
            throw new IOException("No topic " + request.getTopic());
        }
        return new OnsTopicUpdateResponse("OK");
    }

    public OnsTopicListResponse onsTopicList(OnsTopicListRequest request) throws IOException {
        OnsTopicListResponseBody body = new OnsTopicListResponseBody();
        body.data = new OnsTopicListResponseBody.OnsTopicListResponseBodyData();
        body.data.publishInfoDo = new ArrayList<>();
        for (String topic : LocalBroker.topics()) {
            if (request.getTopic() == null || request.getTopic().equals(topic)) {
                OnsTopicListResponseBody.OnsTopicListResponseBodyDataPublishInfoDo info =
                    new OnsTopicListResponseBody.OnsTopicListResponseBodyDataPublishInfoDo();
                info.instanceId = request.getInstanceId();
                info.topic = topic;
                body.data.publishInfoDo.add(info);
            }
        }
        return new OnsTopicListResponse(body);
    }

    public OnsTopicStatusResponse onsTopicStatus(OnsTopicStatusRequest request) throws IOException {
        OnsTopicStatusResponseBody body = new OnsTopicStatusResponseBody();
        body.data = new OnsTopicStatusResponseBody.OnsTopicStatusResponseBodyData();
        body.data.totalCount = LocalBroker.count(request.getTopic());
        return new OnsTopicStatusResponse(body);
    }

    public OnsGroupCreateResponse onsGroupCreate(OnsGroupCreateRequest request) throws IOException {
        Path dir = groupDir(request.getInstanceId());
        Files.createDirectories(dir);
        Files.write(dir.resolve(request.getGroupId()), String.valueOf(request.getGroupType()).getBytes(StandardCharsets.UTF_8));
        return new OnsGroupCreateResponse("OK");
    }

    public OnsGroupDeleteResponse onsGroupDelete(OnsGroupDeleteRequest request) throws IOException {
        Files.deleteIfExists(groupDir(request.getInstanceId()).resolve(request.getGroupId()));
        return new OnsGroupDeleteResponse("OK");
    }

    public OnsGroupListResponse onsGroupList(OnsGroupListRequest request) throws IOException {
        OnsGroupListResponseBody body = new OnsGroupListResponseBody();
        body.data = new OnsGroupListResponseBody.OnsGroupListResponseBodyData();
        body.data.subscribeInfoDo = new ArrayList<>();
        Path dir = groupDir(request.getInstanceId());
        if (Files.isDirectory(dir)) {
            List<Path> groups;
            try (Stream<Path> files = Files.list(dir)) {
                groups = files.sorted().collect(Collectors.toList());
            }
            for (Path group : groups) {
                String type = new String(Files.readAllBytes(group), StandardCharsets.UTF_8);
                String groupId = group.getFileName().toString();
                if ((request.getGroupId() == null || request.getGroupId().equals(groupId))
                    && (request.getGroupType() == null || request.getGroupType().equals(type))) {
                    OnsGroupListResponseBody.OnsGroupListResponseBodyDataSubscribeInfoDo info =
                        new OnsGroupListResponseBody.OnsGroupListResponseBodyDataSubscribeInfoDo();
                    info.instanceId = request.getInstanceId();
                    info.groupId = groupId;
                    info.groupType = type;
                    body.data.subscribeInfoDo.add(info);
                }
            }
        }
        return new OnsGroupListResponse(body);
    }

    /**
     * The request's type is ignored here, whereas the service reads it to choose how the offset is
     * reset.
     */
    public OnsConsumerResetOffsetResponse onsConsumerResetOffset(OnsConsumerResetOffsetRequest request) throws IOException {
        LocalBroker.resetOffset(request.getTopic(), request.getGroupId(), request.getResetTimestamp());
        return new OnsConsumerResetOffsetResponse("OK");
    }
}
