/*
 * Starts a local Kubernetes API server before each test, writes a kubeconfig that points at its
 * port, and gets a K8SEngine from EngineProxy. One test submits a batch training job and the other
 * an online prediction service. Each then reads back the objects the engine created through
 * cluster.objects. Because the server runs no workloads, each test writes the pod spec and status
 * JSON by hand, which drives the engine's status and wait methods. tearDown stops the server after
 * each test.
 */
package com.alibaba.dt.wuliang.core.engine.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.dt.wuliang.common.entity.engine.K8SEngineConfig;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskContext;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskRuntimeConfig;
import com.alibaba.dt.wuliang.common.enums.SubTaskType;
import com.alibaba.dt.wuliang.common.enums.TaskState;
import com.alibaba.dt.wuliang.core.EngineProxy;
import com.alibaba.dt.wuliang.core.engine.k8s.K8SObjFactory;
import com.alibaba.dt.wuliang.core.engine.k8s.entity.K8SService;
import com.alibaba.dt.wuliang.core.request.K8SServiceJobRequest;
import com.alibaba.dt.wuliang.core.request.K8sBatchJobRequest;
import com.alibaba.dt.wuliang.core.util.onlineservice.PredictAPIUtil;
import com.alibaba.dt.wuliang.k8s.server.KubernetesApiStandIn;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * K8SEngine, created by EngineProxy, builds the objects for a federated-learning batch job and
 * for the online prediction service, against the Kubernetes API stand-in on 127.0.0.1.
 */
public class K8SEngineJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit creates a new instance of the test class for each test method, so each test gets its
     * own server.
     */
    private final KubernetesApiStandIn cluster = new KubernetesApiStandIn();
    private K8SEngine engine;

    @Before
    public void setUp() throws Exception {
        // The returned port is the one written into the kubeconfig's server URL.
        int port = cluster.start(0);
        File kubeConfig = tmp.newFile("kubeconfig");
        // One cluster, one context and one token user, with current-context selecting that
        // context, so the client talks only to the local server.
        Files.write(kubeConfig.toPath(), ("apiVersion: v1\nkind: Config\ncurrent-context: local\n"
            + "clusters:\n- name: local\n  cluster:\n    server: http://127.0.0.1:" + port + "\n"
            + "contexts:\n- name: local\n  context:\n    cluster: local\n    user: tester\n"
            + "users:\n- name: tester\n  user:\n    token: test-token\n").getBytes(StandardCharsets.UTF_8));
        K8SEngineConfig config = new K8SEngineConfig(kubeConfig.getPath());
        // The cast relies on EngineProxy returning a K8SEngine for a K8SEngineConfig.
        engine = (K8SEngine) EngineProxy.createInstance(config, SubTaskRuntimeConfig.builder().build());
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so the server does not outlive its test.
        cluster.stop();
    }

    /**
     * The timeout fails the test instead of letting a wait call hang.
     */
    @Test(timeout = 30000)
    public void aTrainingJobRunsItsContainersAndTheDoneMarker() throws Exception {
        K8sBatchJobRequest request = new K8sBatchJobRequest();
        request.setSubTaskContext(new SubTaskContext());
        request.setSubTaskType(SubTaskType.FL_TRAIN);
        request.setStep(1);
        // The pod read below is named after the job with "-0" appended.
        request.setK8sJobName("fl-train-100-7");
        request.setTmpDataDir("/home/admin/temp");
        request.setSplitCount(1);
        // One container with a name, an image, a command, one environment variable, a flag set to
        // false and a pull policy.
        request.setContainerList(Collections.singletonList(K8SObjFactory.createContainer("train",
            "fl_decision_tree:latest", Arrays.asList("python", "train.py"), Collections.singletonMap("ROLE", "guest"),
            false, "IfNotPresent")));

        assertTrue(engine.execute(request));

        // The job is stored in the "default" namespace under the name set on the request.
        JsonObject job = cluster.objects("jobs", "default").get("fl-train-100-7");
        String spec = job.getAsJsonObject("spec").toString();
        assertTrue(spec, spec.contains("fl_decision_tree:latest"));
        assertTrue(spec, spec.contains("train.py"));
        // while the pod starts, its init container may wait without a reason: the step is still new
        JsonObject pod = cluster.objects("pods", "default").get("fl-train-100-7-0");
        // Copies the job template's pod spec onto the pod, so its container names line up with the
        // status written next.
        pod.add("spec", job.getAsJsonObject("spec").getAsJsonObject("template").get("spec"));
        pod.add("status", JsonParser.parseString("{\"phase\":\"Pending\",\"initContainerStatuses\":"
            + "[{\"name\":\"train\",\"state\":{\"waiting\":{}}}]}"));
        // A waiting state with no reason is reported as NEW.
        assertEquals(TaskState.NEW, engine.getJobContainerStatusByName("fl-train-100-7").get("train").getState());
        // Returns true here even though the job has no status conditions yet.
        assertTrue(engine.waitForSuccess("fl-train-100-7"));
        // With a split count of 1, the job has exactly one pod.
        assertEquals(1, engine.getPodListByJobName("fl-train-100-7").size());
        // the terminal condition is found after another condition listed first
        job.add("status", JsonParser.parseString("{\"conditions\":[{\"type\":\"SuccessCriteriaMet\",\"status\":\"True\"},"
            + "{\"type\":\"Complete\",\"status\":\"True\"}]}"));
        assertTrue(engine.waitForSuccess("fl-train-100-7"));
    }

    @Test
    public void theOnlinePredictionServiceIsADeploymentWithAService() throws Exception {
        // The api id for 42 gives the app name "flpredict-42": the type name in lower case without
        // its underscore, then "-42".
        String apiId = PredictAPIUtil.genApiId(42L);
        K8SServiceJobRequest request = new K8SServiceJobRequest();
        request.setSubTaskContext(new SubTaskContext());
        request.setApiId(apiId);
        request.setTmpDataDir("/home/admin/temp");
        request.setServiceList(Collections.singletonList(new K8SService(SubTaskType.FL_PREDICT,
            K8SObjFactory.createContainer("predict", "fl_decision_tree:latest", Arrays.asList("python", "serve.py"),
                Collections.emptyMap(), false, "IfNotPresent"))));

        assertTrue(engine.execute(request));

        String app = K8SEngine.createPodAppName(SubTaskType.FL_PREDICT, apiId);
        assertEquals("flpredict-42", app);
        Map<String, JsonObject> deployments = cluster.objects("deployments", "default");
        // The message lists the stored deployment names, which helps when the app name does not
        // match.
        assertTrue(deployments.keySet().toString(), deployments.containsKey(app));
        // The service name is derived from the app name by K8SObjFactory.createServiceName.
        assertTrue(cluster.objects("services", "default").containsKey(K8SObjFactory.createServiceName(app)));
        // the service's pod runs the deployment's template, which has no init containers to report on
        cluster.objects("pods", "default").get(app + "-0")
            .add("spec", deployments.get(app).getAsJsonObject("spec").getAsJsonObject("template").get("spec"));
        // With no init containers, the result is an empty map rather than null.
        assertEquals(Collections.emptyMap(), engine.getServiceContainerStatusByName(app));

        // Deletion is looked up by sub task type and api id, the same pair used to build the app
        // name.
        engine.deleteServiceAndPod(SubTaskType.FL_PREDICT, apiId);
        // Only the deployments are checked after the delete.
        assertTrue(cluster.objects("deployments", "default").isEmpty());
    }
}
