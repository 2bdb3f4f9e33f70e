/*
 * Runs batch jobs and long-lived services on a Kubernetes cluster, always in the "default"
 * namespace, and reads their state back. The constructor builds an API client from a kubeconfig
 * file or from in-cluster settings and makes it the library default, which the API objects built
 * after it then use. execute sends batch requests to runJob, which creates a Job, and other
 * requests to runServiceJob, which replaces a Deployment and Service for each sub-task. Callers
 * then poll with waitForSuccess or the container status methods, which find pods by label and turn
 * init-container states into TaskState values, while killJob and killService tear the objects
 * down.
 */
package com.alibaba.dt.wuliang.core.engine.impl;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.engine.EngineConfig;
import com.alibaba.dt.wuliang.common.entity.engine.K8SEngineConfig;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskRuntimeConfig;
import com.alibaba.dt.wuliang.common.entity.task.TaskRequest;
import com.alibaba.dt.wuliang.common.enums.SubTaskType;
import com.alibaba.dt.wuliang.common.enums.TaskState;
import com.alibaba.dt.wuliang.core.engine.k8s.ContainerStatus;
import com.alibaba.dt.wuliang.core.engine.k8s.K8SObjFactory;
import com.alibaba.dt.wuliang.core.engine.k8s.entity.K8SService;
import com.alibaba.dt.wuliang.core.request.K8SServiceJobRequest;
import com.alibaba.dt.wuliang.core.request.K8sBatchJobRequest;
import com.alibaba.dt.wuliang.core.tool.external.CsvFsTool;
import com.alibaba.dt.wuliang.core.tool.external.FsTool;
import com.alibaba.dt.wuliang.core.util.onlineservice.PredictAPIUtil;

import io.kubernetes.client.openapi.ApiClient;
import io.kubernetes.client.openapi.ApiException;
import io.kubernetes.client.openapi.Configuration;
import io.kubernetes.client.openapi.apis.AppsV1Api;
import io.kubernetes.client.openapi.apis.BatchV1Api;
import io.kubernetes.client.openapi.apis.CoreV1Api;
import io.kubernetes.client.openapi.models.V1Container;
import io.kubernetes.client.openapi.models.V1ContainerState;
import io.kubernetes.client.openapi.models.V1ContainerStateTerminatedBuilder;
import io.kubernetes.client.openapi.models.V1ContainerStatus;
import io.kubernetes.client.openapi.models.V1Deployment;
import io.kubernetes.client.openapi.models.V1EnvVar;
import io.kubernetes.client.openapi.models.V1Job;
import io.kubernetes.client.openapi.models.V1JobCondition;
import io.kubernetes.client.openapi.models.V1JobStatus;
import io.kubernetes.client.openapi.models.V1Pod;
import io.kubernetes.client.openapi.models.V1PodList;
import io.kubernetes.client.openapi.models.V1Service;
import io.kubernetes.client.util.ClientBuilder;
import io.kubernetes.client.util.KubeConfig;
import io.kubernetes.client.util.Yaml;

import java.io.FileReader;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.collections.CollectionUtils;
import org.bouncycastle.util.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class K8SEngine extends AbstractEngine {
    private static final Logger LOG = LoggerFactory.getLogger(K8SEngine.class);

    private BatchV1Api batchV1Api;
    private CoreV1Api coreV1Api;
    private AppsV1Api appsV1Api;
    private K8SEngineConfig k8SEngineConfig;
    /**
     * Used only to test whether the kubeconfig path exists; field initializers run before the
     * constructor body, so it is ready by the check below.
     */
    FsTool fsTool = new CsvFsTool();

    public K8SEngine(EngineConfig engineConfig, SubTaskRuntimeConfig subTaskRuntimeConfig) {
        // Only a K8SEngineConfig carries the kubeconfig path read below, so any other config type
        // fails construction at once.
        if (!(engineConfig instanceof K8SEngineConfig)) {
            throw new UnsupportedOperationException("创建K8S engine 失败");
        }
        this.k8SEngineConfig = (K8SEngineConfig)engineConfig;
        this.subTaskRuntimeConfig = subTaskRuntimeConfig;
        // file path or in cluster
        try {
            // This value is only logged; which client gets built depends on whether the kubeconfig
            // file exists, not on this variable.
            String inCluster = System.getenv().get("K8S_IN_CLUSTER");
            LOG.info("K8S_IN_CLUSTER: {}", inCluster);
            ApiClient client;
            final String kubeConfigPath = k8SEngineConfig.getKubeConfigPath();
            // A missing kubeconfig file falls back to the in-cluster builder, which takes its
            // settings from the pod this process runs in.
            if (!fsTool.fileExist(kubeConfigPath)) {
                client = ClientBuilder.oldCluster().build();
                LOG.info("Client in cluster");
            } else {
                client = ClientBuilder.kubeconfig(KubeConfig.loadKubeConfig(new FileReader(kubeConfigPath))).build();
            }
            // Must come before the three API objects are built, because their no-arg constructors
            // pick up the default client; it also changes the default for any other code in the
            // same process.
            Configuration.setDefaultApiClient(client);
        } catch (IOException e) {
            LOG.error("Create client error: {}", e);
            throw new UnsupportedOperationException("创建K8S engine 失败，K8S配置文件不存在");
        }
        this.batchV1Api = new BatchV1Api();
        this.coreV1Api = new CoreV1Api();
        this.appsV1Api = new AppsV1Api();

        LOG.info("Init K8S Engine succeed");
    }

    @Override
    public boolean init() throws WuliangException {
        return true;
    }

    @Override
    public void killExternal(String externalId) {

    }

    /**
     * Deletes the Job first, then finds its pods through the job-name label and hands each to
     * terminatingPod; any exception from the lookup or the pod handling is rethrown as
     * UnsupportedOperationException.
     */
    public void killJob(String externalId) {
        try {
            try {
                LOG.info("jobName {} need to delete ", externalId);
                // Errors here are only logged, so pod cleanup below still runs when the Job is
                // already gone.
                batchV1Api.deleteNamespacedJob(externalId, "default",
                    "true", null, null, null, null, null);
            } catch (Exception e) {
                LOG.warn("deleteNamespacedJob error", e);
            }
            List<V1Pod> podList = getPodListByJobName(externalId);
            // getPodListByLabel returns null rather than an empty list when nothing matches, which
            // isEmpty covers.
            if (CollectionUtils.isEmpty(podList)) {
                LOG.warn("get podList failed");
                return;
            }
            for (V1Pod pod : podList) {
                // A null entry ends the whole method, so pods after it in the list are not
                // touched.
                if (pod == null) {
                    LOG.warn("get pod failed");
                    return;
                }
                LOG.info("pod {} need to delete ", pod.getMetadata().getName());
                terminatingPod(pod);
            }
            LOG.info("k8s job: {}, killed", externalId);
        } catch (Exception e) {
            LOG.error("Kill k8s job failed, job name: {}, error: {}", externalId, e);
            throw new UnsupportedOperationException("Kill k8s job failed");
        }
    }

    /**
     * Removes the Deployment and Service that runServiceJob may have created for each of these
     * three sub-task types under the same apiId; deleteServiceAndPod only logs failures, so types
     * that were never started just produce warnings.
     */
    public void killService(String externalId) {
        deleteServiceAndPod(SubTaskType.LOAD, externalId);
        deleteServiceAndPod(SubTaskType.FL_PREDICT, externalId);
        deleteServiceAndPod(SubTaskType.FL_DATA_PROCESS, externalId);
    }

    @Override
    public EngineConfig getEngineConfig() {
        return k8SEngineConfig;
    }

    @Override
    public boolean execute(TaskRequest taskRequest) throws WuliangException {
        // Anything that is not a batch request is cast to K8SServiceJobRequest, so another request
        // type ends in a ClassCastException.
        if (taskRequest instanceof K8sBatchJobRequest) {
            return runJob((K8sBatchJobRequest)taskRequest);
        } else {
            return runServiceJob((K8SServiceJobRequest)taskRequest);
        }
    }

    /**
     * Lower-cases the sub-task type name and appends the job id parsed from apiId; for example, if
     * getName() returns "Load" and parseJobId returns 42, the result is "load-42".
     */
    public static String createPodAppName(final SubTaskType subTaskType, String apiId) {
        Long jobId = PredictAPIUtil.parseJobId(apiId);
        return String.format("%s-%d", Strings.toLowerCase(subTaskType.getName()), jobId);
    }

    /**
     * Creates a Job from the request's containers plus one extra task-done container that reuses
     * the first container's image, so the container list must not be empty; the image pull policy
     * defaults to "Always" when the request leaves it null.
     */
    public boolean runJob(K8sBatchJobRequest taskRequest) throws WuliangException {
        String jobName = taskRequest.getK8sJobName();
        final List<V1Container> containers = taskRequest.getContainerList();
        // This local instance shadows the field; both are built on the default client set in the
        // constructor.
        BatchV1Api batchV1Api = new BatchV1Api();
        final String policy = taskRequest.getImagePullPolicy() == null ? "Always" :
            taskRequest.getImagePullPolicy();
        V1Job job = K8SObjFactory.createJob(containers, new ArrayList<V1Container>() {{
                add(K8SObjFactory.createTaskDoneContainer(containers.get(0).getImage(), policy));
            }},
            604800, jobName, taskRequest.getTmpDataDir(), 0, taskRequest.getSplitCount());

        LOG.info("Job: {}, yaml: {}", jobName, Yaml.dump(job));
        try {
            // Returning true only means the server accepted the Job, not that it finished;
            // waitForSuccess or the status methods report the outcome.
            batchV1Api.createNamespacedJob("default", job,
                "true", null, null);
        } catch (ApiException e) {
            LOG.error("Run k8s job failed, job name: {}, error: {}", jobName, e);
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Run k8s job failed");
        }
        return true;
    }

    /**
     * For each service except CLEAN, builds a Deployment and a Service named from
     * createPodAppName, deletes any earlier pair under those names, then creates both; the first
     * creation failure aborts the loop, leaving services created earlier in the loop running.
     */
    public boolean runServiceJob(K8SServiceJobRequest serviceJobRequest) throws WuliangException {
        for (K8SService k8SService : serviceJobRequest.getServiceList()) {
            if (k8SService.getSubTaskType() == SubTaskType.CLEAN) {
                continue;
            }

            final String podAppName = createPodAppName(k8SService.getSubTaskType(), serviceJobRequest.getApiId());
            V1Deployment deployment = K8SObjFactory.createDeployment(null, new ArrayList<V1Container>() {{
                    add(k8SService.getContainer());
                }}, podAppName, serviceJobRequest.getTmpDataDir());

            LOG.info("podName: {}, deployment yaml: {}", podAppName, Yaml.dump(deployment));
            V1Service service = K8SObjFactory.createService(podAppName, k8SService.getServicePort());
            LOG.info("podName: {}, service yaml: {}", podAppName, Yaml.dump(service));

            // Clearing the old pair first lets a rerun with the same apiId and sub-task type reuse
            // the names instead of clashing with existing objects.
            deleteServiceAndPod(k8SService.getSubTaskType(), serviceJobRequest.getApiId());
            try {
                // The Deployment is created before the Service, so if the Service call fails the
                // Deployment stays behind.
                appsV1Api.createNamespacedDeployment("default", deployment,
                    "true", null, null);
                coreV1Api.createNamespacedService("default", service,
                    "true", null, null);
            } catch (ApiException e) {
                LOG.error("Run k8s service failed, pod name: {}, error: {}", podAppName, e);
                throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Run k8s service failed");
            }
        }
        return true;
    }

    /**
     * The Deployment is named by the app name itself and the Service by
     * K8SObjFactory.createServiceName of it, matching the naming in runServiceJob; the two deletes
     * are tried independently and errors are only logged.
     */
    public void deleteServiceAndPod(final SubTaskType subTaskType, final String apiId) {
        final String podAppName = createPodAppName(subTaskType, apiId);
        try {
            // delete deployment
            appsV1Api.deleteNamespacedDeployment(podAppName, "default",
                "true", null, 0, false, null, null);
        } catch (ApiException e) {
            LOG.warn("Delete deployment error: {}", e);
        }
        try {
            // delete service
            coreV1Api.deleteNamespacedService(K8SObjFactory.createServiceName(podAppName), "default",
                "true", null, 0, false, null, null);
        } catch (ApiException e) {
            LOG.warn("Delete service error: {}", e);
        }
    }

    /**
     * Polls the job status every second until it completes or fails.
     */
    public boolean waitForSuccess(final String jobName) {
        // There is no timeout; this loops until a condition is reached or an exception occurs.
        // Every entry in the conditions list is checked. An interrupt during the sleep
        // also ends the loop through the catch block.
        while (true) {
            try {
                V1Job job = batchV1Api.readNamespacedJobStatus(jobName, "default", "true");
                V1JobStatus v1Status = job.getStatus();
                if (v1Status.getConditions() != null) {
                    for (V1JobCondition condition : v1Status.getConditions()) {
                        // Only a condition whose status is "True" decides the result: Complete
                        // returns true and Failed returns false, while conditions with status
                        // "False" are skipped and polling continues.
                        if (condition.getStatus().equals("True") && condition.getType().equals("Complete")) {
                            return true;
                        } else if (condition.getStatus().equals("True") && condition.getType().equals("Failed")) {
                            return false;
                        }
                    }
                }
                Thread.sleep(1000L);
            } catch (Exception e) {
                LOG.error("Get k8s job status failed, job name: {}, error: {}", jobName, e);
                // Any read error, including a Job that no longer exists, ends the wait with an
                // unchecked exception instead of a boolean.
                throw new UnsupportedOperationException("Get k8s job status failed");
            }
        }
    }

    /**
     * Returns the first pod labelled app=appName, or null when none exist.
     */
    public V1Pod getPodByApp(final String appName) {
        return getPodByLabel("app", appName);
    }

    public String getPodIp(V1Pod pod) {
        return pod.getStatus().getPodIP();
    }

    public String getServiceIP(V1Service service) {
        return service.getSpec().getClusterIP();
    }

    public V1Service getServiceByName(final String serviceName) {
        try {
            // The selector is a label selector name=serviceName; the first match is returned, and
            // an empty result fails on get(0) with an exception that this catch does not handle.
            return coreV1Api.listNamespacedService("default",
                "true", null, null, null, String.format("%s=%s", "name", serviceName), null, null, null, null, null).getItems().get(0);
        } catch (ApiException e) {
            LOG.error("Get k8s service failed, name={}, error: {}", serviceName, e);
            throw new UnsupportedOperationException("Get k8s service failed");
        }
    }

    public V1Pod getPodByJobName(final String jobName) {
        return getPodByLabel("job-name", jobName);
    }

    public List<V1Pod> getPodListByJobName(final String jobName) {
        return getPodListByLabel("job-name", jobName);
    }

    /**
     * With several matching pods only the first, in server order, is returned; no match gives
     * null.
     */
    public V1Pod getPodByLabel(final String labelKey, final String labelValue) {
        List<V1Pod> list = getPodListByLabel(labelKey, labelValue);
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }
        return list.get(0);
    }

    /**
     * Lists pods in the default namespace by one label; no match yields null, and any API error
     * becomes UnsupportedOperationException.
     */
    public List<V1Pod> getPodListByLabel(final String labelKey, final String labelValue) {
        try {
            V1PodList podList = coreV1Api.listNamespacedPod("default",
                "true", null, null, null, String.format("%s=%s", labelKey, labelValue), null, null, null, null, null);
            if (podList.getItems().size() == 0) {
                LOG.info("No pod for {}={}", labelKey, labelValue);
                return null;
            }
            return podList.getItems();
        } catch (Exception e) {
            LOG.error("Get k8s pod failed, {}={}, error: {}", labelKey, labelValue, e);
            throw new UnsupportedOperationException("Get k8s pod status failed");
        }
    }

    /**
     * Marks every init container status that is not yet terminated as terminated with exit code -1
     * and reason "Killed", writes the pod back, then deletes the pod with zero grace only if at
     * least one init container was found running; both API calls only log their errors.
     */
    public void terminatingPod(final V1Pod pod) {
        final List<V1ContainerStatus> initContainerStatuses = pod.getStatus().getInitContainerStatuses();
        boolean running = false;
        for (V1ContainerStatus status : initContainerStatuses) {
            if (status.getState().getRunning() != null) {
                // The flag is never reset, so once one init container is running the log line
                // below reports true for every later one as well.
                running = true;
            }
            LOG.info("pod {} running {} status.getState().getRunning() {}", pod.getMetadata().getName(), running, status.getState().getRunning());
            if (status.getState().getTerminated() == null) {
                status.setState(new V1ContainerState().terminated(new V1ContainerStateTerminatedBuilder().withExitCode(-1).withReason("Killed").build()));
            }
        }
        // The statuses were changed in place, so this sets the same list back onto the pod status
        // before it is sent to replaceNamespacedPod.
        pod.getStatus().setInitContainerStatuses(initContainerStatuses);
        try {
            coreV1Api.replaceNamespacedPod(pod.getMetadata().getName(), "default", pod, null, null, null);
        } catch (Exception e) {
            LOG.warn("replaceNamespacedPod failed, pod name: {}, error", pod.getMetadata().getName(), e);
        }

        try {
            if (running) {
                LOG.info("delete pod {}", pod.getMetadata().getName());
                coreV1Api.deleteNamespacedPod(pod.getMetadata().getName(), "default", "true", null, 0, null, null, null);
            }
        } catch (Exception e) {
            LOG.warn("deleteNamespacedPod failed, pod name: {}, error: {}", pod.getMetadata().getName(), e);
        }
    }

    /**
     * Converts a Kubernetes timestamp to the Asia/Shanghai zone; a null timestamp becomes
     * LocalDateTime.MIN in that zone, so callers always receive a non-null value.
     */
    private ZonedDateTime dateTransform(OffsetDateTime offsetDateTime) {
        if (offsetDateTime == null) {
            return ZonedDateTime.of(LocalDateTime.MIN, ZoneId.of("Asia/Shanghai"));
        }
        return offsetDateTime.atZoneSameInstant(ZoneId.of("Asia/Shanghai"));
    }

    public Map<String, ContainerStatus> getJobContainerStatusByName(String jobName) {
        // A missing pod is only logged and passed on; getContainerStatusByName then returns null.
        V1Pod pod = getPodByJobName(jobName);
        if (pod == null) {
            LOG.warn("get pod by jobName {} is null", jobName);
        } else {
            LOG.info("get pod by jobName {} success,pod name {}", jobName, Objects.requireNonNull(pod.getMetadata()).getName());
        }
        return getContainerStatusByName(pod);
    }

    public Map<String, ContainerStatus> getServiceContainerStatusByName(String podAppName) {
        V1Pod pod = getPodByApp(podAppName);
        return getContainerStatusByName(pod);
    }

    /**
     * Builds one ContainerStatus per init container, keyed by container name; only init containers
     * are read. A null pod gives null, while a pod without status or init statuses gives an empty
     * map, so callers must handle both.
     */
    public Map<String, ContainerStatus> getContainerStatusByName(V1Pod pod) {
        Map<String, ContainerStatus> ret = new HashMap<>();
        if (pod == null) {
            return null;
        }
        Map<String, String> taskTypeMap = getPodContainerTaskType(pod);

        if (pod.getStatus() != null && pod.getStatus().getInitContainerStatuses() != null) {
            for (V1ContainerStatus v1ContainerStatus : pod.getStatus().getInitContainerStatuses()) {
                ContainerStatus containerStatus = new ContainerStatus();
                String name = v1ContainerStatus.getName();
                V1ContainerState v1ContainerState = v1ContainerStatus.getState();
                // Terminated is checked first, so a state carrying more than one field counts as
                // terminated.
                if (v1ContainerState.getTerminated() != null) {
                    // terminated
                    containerStatus.setStartAt(dateTransform(v1ContainerState.getTerminated().getStartedAt()));
                    containerStatus.setEndAt(dateTransform(v1ContainerState.getTerminated().getFinishedAt()));
                    // Exit code 0 gives SUCCEEDED and every other code gives FAILED; for example,
                    // the -1 that terminatingPod writes for a killed container reads as FAILED.
                    if (v1ContainerState.getTerminated().getExitCode() == 0) {
                        containerStatus.setState(TaskState.SUCCEEDED);
                    } else {
                        containerStatus.setState(TaskState.FAILED);
                    }
                } else if (v1ContainerState.getWaiting() != null) {
                    // waiting
                    containerStatus.setState(TaskState.NEW);
                    // A waiting container normally maps to NEW. ImagePullBackOff maps to FAILED so
                    // the task does not wait forever on an image that cannot be pulled.
                    if ("ImagePullBackOff".equals(v1ContainerState.getWaiting().getReason())) {
                        containerStatus.setState(TaskState.FAILED);
                    }
                } else if (v1ContainerState.getRunning() != null) {
                    // running
                    containerStatus.setStartAt(dateTransform(v1ContainerState.getRunning().getStartedAt()));
                    // Only the start time is set for a running container; the end time stays
                    // unset.
                    containerStatus.setState(TaskState.RUNNING);
                } else {
                    LOG.error("Get container Status failed, job name: {}, unknown status!", pod.getMetadata().getName());
                    throw new UnsupportedOperationException("unknown status");
                }
                // A container with no SS_TASK_TYPE env var maps to "", and a status name absent
                // from the pod spec maps to null.
                containerStatus.setTaskType(taskTypeMap.get(name));
                ret.put(name, containerStatus);
            }
        } else {
            LOG.warn("Get job {}' pod status error ! status {}", pod.getMetadata().getName(), pod.getStatus());
            return Collections.EMPTY_MAP;
        }
        return ret;
    }

    public TaskState getServiceJobStatus(String serviceId) {
        return TaskState.SUCCEEDED;
    }

    /**
     * Maps each init container name to the value of its SS_TASK_TYPE env var; a pod without init
     * containers gives an empty map.
     */
    private Map<String, String> getPodContainerTaskType(V1Pod task) {
        Map<String, String> taskTypeMap = new HashMap<>();
        // Optional guards both a null init container list here and a null env list below, so such
        // pods still give an entry per container.
        for (V1Container container: Optional.ofNullable(task.getSpec().getInitContainers()).orElse(Collections.emptyList())) {
            String name = container.getName();
            String taskType = "";
            for (V1EnvVar envVar: Optional.ofNullable(container.getEnv()).orElse(Collections.emptyList())) {
                // The first matching env var wins because of the break.
                if (envVar.getName().equals("SS_TASK_TYPE")) {
                    taskType = envVar.getValue();
                    break;
                }
            }
            taskTypeMap.put(name, taskType);
        }
        return taskTypeMap;
    }

    /**
     * Prints to standard error the app name built for INTERSECTION from the apiId that
     * PredictAPIUtil.genApiId returns for 123.
     */
    public static void main(String[] args) {
        System.err.println(createPodAppName(SubTaskType.INTERSECTION, PredictAPIUtil.genApiId(123L)));
    }
}
