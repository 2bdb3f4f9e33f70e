/*
 * Builds Kubernetes client model objects (containers, pod templates, Jobs, Deployments and
 * Services) that run task processes, without sending anything to a cluster. Containers get a fixed
 * port variable, caller-supplied variables, a fixed run-as UID, three volume mounts and CPU
 * resources chosen by sub-task type. createPodTemplate supplies host-path volumes under the same
 * three names and labels pods with "app". Jobs and Deployments wrap that template, and a Service
 * selects pods by the same "app" label, so the app name used for a Deployment and its Service must
 * match. All methods are static and share no state.
 */
package com.alibaba.dt.wuliang.core.engine.k8s;

import com.alibaba.dt.wuliang.common.enums.SubTaskType;
import com.alibaba.dt.wuliang.core.common.K8sConfig;

import io.kubernetes.client.custom.Quantity;
import io.kubernetes.client.openapi.models.V1Container;
import io.kubernetes.client.openapi.models.V1ContainerBuilder;
import io.kubernetes.client.openapi.models.V1Deployment;
import io.kubernetes.client.openapi.models.V1DeploymentBuilder;
import io.kubernetes.client.openapi.models.V1DeploymentSpec;
import io.kubernetes.client.openapi.models.V1DeploymentSpecBuilder;
import io.kubernetes.client.openapi.models.V1DeploymentStrategyBuilder;
import io.kubernetes.client.openapi.models.V1EnvVar;
import io.kubernetes.client.openapi.models.V1EnvVarBuilder;
import io.kubernetes.client.openapi.models.V1HostPathVolumeSourceBuilder;
import io.kubernetes.client.openapi.models.V1Job;
import io.kubernetes.client.openapi.models.V1JobBuilder;
import io.kubernetes.client.openapi.models.V1JobSpec;
import io.kubernetes.client.openapi.models.V1JobSpecBuilder;
import io.kubernetes.client.openapi.models.V1LabelSelectorBuilder;
import io.kubernetes.client.openapi.models.V1LocalObjectReference;
import io.kubernetes.client.openapi.models.V1LocalObjectReferenceBuilder;
import io.kubernetes.client.openapi.models.V1ObjectMetaBuilder;
import io.kubernetes.client.openapi.models.V1PodSpec;
import io.kubernetes.client.openapi.models.V1PodSpecBuilder;
import io.kubernetes.client.openapi.models.V1PodTemplateSpec;
import io.kubernetes.client.openapi.models.V1PodTemplateSpecBuilder;
import io.kubernetes.client.openapi.models.V1ResourceRequirements;
import io.kubernetes.client.openapi.models.V1SecurityContextBuilder;
import io.kubernetes.client.openapi.models.V1Service;
import io.kubernetes.client.openapi.models.V1ServiceBuilder;
import io.kubernetes.client.openapi.models.V1ServicePort;
import io.kubernetes.client.openapi.models.V1ServiceSpecBuilder;
import io.kubernetes.client.openapi.models.V1Volume;
import io.kubernetes.client.openapi.models.V1VolumeBuilder;
import io.kubernetes.client.openapi.models.V1VolumeMount;
import io.kubernetes.client.openapi.models.V1VolumeMountBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class K8SObjFactory {

    /**
     * Returns a new single-entry mutable map. Pod labels, the Deployment selector and the Service
     * selector all come from this helper with the key "app", which keeps them consistent.
     */
    private static HashMap<String, String> createLabel(String k, String v) {
        return new HashMap<String, String>() {{
            put(k, v);
        }};
    }

    /**
     * Derives the Service name by suffixing the app name, e.g. "worker" becomes "worker-service".
     * createService names its Service this way, so anything reaching it by name must apply the
     * same suffix.
     */
    public static String createServiceName(String podAppName) {
        return podAppName + "-service";
    }

    /**
     * The value is a service host name, not a numeric address: "light-service" when lightMode is
     * true, otherwise "lscc-service".
     */
    public static V1EnvVar createEnvHostIP(boolean lightMode) {
        String serviceName = "lscc-service";
        if (lightMode) {
            serviceName = "light-service";
        }

        return new V1EnvVarBuilder()
            .withName("MY_HOST_IP")
            .withValue(String.format("%s", serviceName))
            .build();
    }

    /**
     * The port is fixed at 7001, and env values are strings in the Kubernetes model.
     */
    public static V1EnvVar createEnvHostPort() {
        return new V1EnvVarBuilder()
            .withName("MY_HOST_PORT")
            .withValue("7001")
            .build();
    }

    public static V1EnvVar createEnvVar(String name, String value) {
        return new V1EnvVarBuilder()
            .withName(name)
            .withValue(value)
            .build();
    }

    /**
     * The name must equal a volume name in the pod spec. createPodTemplate declares the three
     * names that createContainer mounts.
     */
    public static V1VolumeMount createMount(String name, String mountPath) {
        return new V1VolumeMountBuilder()
            .withName(name)
            .withMountPath(mountPath)
            .build();

    }

    /**
     * Mounts a directory from the node's own filesystem, so the data is shared by every pod
     * scheduled on that node.
     */
    public static V1Volume createHostVolume(String name, String path) {
        return new V1VolumeBuilder()
            .withName(name)
            .withHostPath(new V1HostPathVolumeSourceBuilder()
                .withPath(path)
                .build())
            .build();
    }

    /**
     * Environment order is MY_HOST_PORT first, then the caller's entries in the map's iteration
     * order. The CPU settings depend only on subTaskType, and lightMode does not affect the result
     * here.
     */
    public static V1Container createContainer(String name, String image, List<String> command, Map<String, String> env, boolean lightMode, String imagePullPolicy, SubTaskType subTaskType) {
        List<V1EnvVar> envList = new ArrayList<>();

        envList.add(createEnvHostPort());

        // A null env map is accepted and leaves MY_HOST_PORT as the only variable.
        if (env != null) {
            for (Map.Entry<String, String> entry : env.entrySet()) {
                envList.add(createEnvVar(entry.getKey(), entry.getValue()));
            }
        }

        // Converted to an array to match the builder's varargs withEnv overload.
        V1EnvVar[] envArray = envList.toArray(new V1EnvVar[envList.size()]);

        // The container paths under /home/admin/datatrust are backed by the host volumes of the
        // same names declared in createPodTemplate. The process runs as
        // K8sConfig.DEFAULT_IMAGE_UID.
        V1ContainerBuilder builder = new V1ContainerBuilder()
            .withCommand(command)
            .withImage(image)
            .withName(name)
            .withImagePullPolicy(imagePullPolicy)
            .withEnv(envArray)
            .withSecurityContext(new V1SecurityContextBuilder()
                .withRunAsUser(K8sConfig.DEFAULT_IMAGE_UID)
                .build()
            )
            .withVolumeMounts(
                createMount("job-config-path", "/home/admin/datatrust/sr-child"),
                createMount("job-data-path", "/home/admin/datatrust/data"),
                createMount("local-file-path", "/home/admin/datatrust/datasource")
            );

        // Sub-task types (and no type at all) that run without CPU requests or limits
        List<SubTaskType> noResourceLimitSubTasks = new ArrayList<>();
        noResourceLimitSubTasks.add(SubTaskType.LOAD);
        noResourceLimitSubTasks.add(SubTaskType.FL_DATA_PROCESS);
        noResourceLimitSubTasks.add(SubTaskType.FL_TRAIN);
        noResourceLimitSubTasks.add(SubTaskType.LOOP);
        noResourceLimitSubTasks.add(SubTaskType.FL_TEST);
        noResourceLimitSubTasks.add(SubTaskType.FL_PREDICT);
        noResourceLimitSubTasks.add(SubTaskType.BUCKET);
        noResourceLimitSubTasks.add(SubTaskType.SEND);
        noResourceLimitSubTasks.add(SubTaskType.RECEIVE);
        // Listing null makes contains return true when no type is given, so limit is false and the
        // switch below never sees null. A switch on a null enum would throw NullPointerException.
        noResourceLimitSubTasks.add(null);

        // Only types outside the list get resource settings. Listed types and null are left with
        // no requests or limits.
        boolean limit = ! noResourceLimitSubTasks.contains(subTaskType);
        if (limit) {
            switch (subTaskType) {
                // OPRF and UPSI get only a CPU limit of 3000m (three cores). With no request set,
                // Kubernetes defaults the request to that limit.
                case OPRF:
                case UPSI:
                    {
                        V1ResourceRequirements resourceRequirements = new V1ResourceRequirements();
                        Map<String, Quantity> limits = new HashMap<>();
                        limits.put("cpu", Quantity.fromString("3000m"));
                        resourceRequirements.setLimits(limits);
                        builder.withResources(resourceRequirements);
                    }
                    break;
                // Every other type requests 1000m (one core) and may burst up to 2000m (two
                // cores).
                default:
                    {
                        V1ResourceRequirements resourceRequirements = new V1ResourceRequirements();
                        Map<String, Quantity> requests = new HashMap<>();
                        requests.put("cpu", Quantity.fromString("1000m"));
                        resourceRequirements.setRequests(requests);
                        Map<String, Quantity> limits = new HashMap<>();
                        limits.put("cpu", Quantity.fromString("2000m"));
                        resourceRequirements.setLimits(limits);
                        builder.withResources(resourceRequirements);
                    }
                    break;
            }
        }

        return builder.build();
    }

    /**
     * Passes a null sub-task type, which falls in the no-limit list, so the container gets no CPU
     * requests or limits.
     */
    public static V1Container createContainer(String name, String image, List<String> command, Map<String, String> env, boolean lightMode, String imagePullPolicy) {
        return createContainer(name, image, command, env, lightMode, imagePullPolicy, null);
    }
    /**
     * Shortest form, with lightMode false and no sub-task type.
     */
    public static V1Container createContainer(String name, String image, List<String> command,
                                              Map<String, String> env, String imagePullPolicy) {
        return createContainer(name, image, command, env, false, imagePullPolicy);
    }

    /**
     * Uses a fixed image and a command that never exits (tail -f /dev/null), so the container
     * stays running. It carries the task id in SS_TASK_NAME.
     */
    public static V1Container createInitFoldersContainer(String taskId, String imagePullPolicy) {
        return createContainer("init-folders", "ubuntu:datatrust_base", Arrays.asList("sh", "-c", "tail -f /dev/null"), new HashMap<String, String>() {{
            put("SS_TASK_NAME", taskId);
        }}, imagePullPolicy);
    }

    /**
     * Runs echo and exits at once with status zero.
     */
    public static V1Container createTaskDoneContainer(String image, String imagePullPolicy) {
        return createContainer("task-done", image, Arrays.asList("sh", "-c", "echo done"), null, imagePullPolicy);
    }

    /**
     * The volume names here must match the mounts added in createContainer. Only job-data-path
     * takes a caller-chosen host path, tmpDataPath. Images are pulled with the secret
     * "datatrust-secret", and the pod is labeled app=name.
     */
    public static V1PodTemplateSpec createPodTemplate(List<V1Container> initContainers, List<V1Container> containers, String tmpDataPath,
        String name, String restartPolicy) {
        V1PodSpec podSpec = new V1PodSpecBuilder()
            .withInitContainers(initContainers)
            .withContainers(containers)
            .withVolumes(
                createHostVolume("job-config-path", "/opt/datatrust/sr-child"),
                createHostVolume("job-data-path", tmpDataPath),
                createHostVolume("local-file-path", "/opt/datatrust/datasource")
            )
            .withRestartPolicy(restartPolicy)
            .withImagePullSecrets(
                new V1LocalObjectReferenceBuilder()
                    .withName("datatrust-secret")
                    .build()
            )
            .build();

        return new V1PodTemplateSpecBuilder()
            .withSpec(podSpec)
            .withMetadata(new V1ObjectMetaBuilder()
                .withLabels(createLabel("app", name))
                .build())
            .build();
    }

    /**
     * Pods never restart in place, so failed attempts count against backoffLimit. podTTL and
     * backoffLimit are passed through as given. completionCount must be non-null, because unboxing
     * null in the comparison throws NullPointerException.
     */
    public static V1Job createJob(List<V1Container> initContainers,
        List<V1Container> containers,
        Integer podTTL,
        String jobId,
        String tmpDataPath, Integer backoffLimit, Integer completionCount) {

        V1JobSpec v1JobSpec = new V1JobSpecBuilder()
            .withTemplate(createPodTemplate(initContainers, containers, tmpDataPath, jobId, "Never"))
            .withTtlSecondsAfterFinished(podTTL)
            .withBackoffLimit(backoffLimit)
            .build();

        // Above one, the Job runs in Indexed mode with every index started at once. For example, 3
        // gives completions 3 and parallelism 3, with pods indexed 0 to 2. A value of 1 or less
        // leaves the Job defaults in place.
        if (completionCount > 1) {
            v1JobSpec.setCompletionMode("Indexed");
            v1JobSpec.setCompletions(completionCount);
            v1JobSpec.setParallelism(completionCount);
        }

        return new V1JobBuilder()
            .withApiVersion("batch/v1")
            .withKind("Job")
            .withMetadata(new V1ObjectMetaBuilder()
                .withName(jobId)
                .build())
            .withSpec(v1JobSpec)
            .build();
    }

    /**
     * Pods restart on exit ("Always"). The Recreate strategy stops all old pods before new ones
     * start, so two versions never run together.
     */
    public static V1Deployment createDeployment(List<V1Container> initContainers,
        List<V1Container> containers,
        String appName,
        String tmpDataPath) {

        // The selector must match the template's app label, which holds because both are built
        // from appName.
        V1DeploymentSpec deploymentSpec = new V1DeploymentSpecBuilder()
            .withTemplate(createPodTemplate(initContainers, containers, tmpDataPath, appName, "Always"))
            .withStrategy(new V1DeploymentStrategyBuilder()
                .withType("Recreate")
                .build())
            .withSelector(new V1LabelSelectorBuilder()
                .withMatchLabels(createLabel("app", appName))
                .build())
            .build();

        return new V1DeploymentBuilder()
            .withApiVersion("apps/v1")
            .withKind("Deployment")
            .withMetadata(new V1ObjectMetaBuilder()
                .withName(appName)
                .withLabels(createLabel("app", appName))
                .build())
            .withSpec(deploymentSpec)
            .build();
    }

    /**
     * Builds a cluster-internal Service named appName-service that routes its single port to pods
     * labeled app=podAppName.
     */
    public static V1Service createService(String podAppName, V1ServicePort servicePort) {
        return new V1ServiceBuilder()
            .withApiVersion("v1")
            .withKind("Service")
            .withMetadata(new V1ObjectMetaBuilder()
                .withName(createServiceName(podAppName))
                .build())
            .withSpec(new V1ServiceSpecBuilder()
                .withSelector(createLabel("app", podAppName))
                .withType("ClusterIP")
                .withPorts(new V1ServicePort[]{servicePort})
                .build())
            .build();

    }
}
