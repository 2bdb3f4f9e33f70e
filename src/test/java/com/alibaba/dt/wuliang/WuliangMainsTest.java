/*
 * Runs the demo mains with no arguments and checks the output of some of them, which the lines
 * helper captures from System.out or System.err. It also checks that a CustomPlan lists each task
 * after all its dependencies, before and after a JSON round trip. A last test checks that AesUtil
 * gives fixed ciphertexts when called twice on one instance. task and ids build the plan's
 * NodeTasks and collect the ids it yields.
 */
package com.alibaba.dt.wuliang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.dt.wuliang.common.custom.plan.CustomPlan;
import com.alibaba.dt.wuliang.common.custom.plan.NodeTask;
import com.alibaba.dt.wuliang.core.engine.impl.K8SEngine;
import com.alibaba.dt.wuliang.core.engine.k8s.entity.K8SService;
import com.alibaba.dt.wuliang.core.util.AesUtil;
import com.alibaba.dt.wuliang.core.util.onlineservice.PredictAPIUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

/**
 * The demo mains of the data platform, each run as from the command line (no arguments).
 */
public class WuliangMainsTest {

    /**
     * Lets lines take a static main(String[]) that throws checked exceptions as a method
     * reference.
     */
    private interface Main {
        void run(String[] args) throws Exception;
    }

    @Test
    public void eachMainRuns() throws Exception {
        // the plan's operators in the order they run
        assertEquals(Arrays.asList("LOAD", "PSI_JOIN"), lines(CustomPlan::main, false));
        // the pod name of a step for the api id of job 123
        assertTrue(lines(K8SEngine::main, true).contains("intersection-123"));
        // Output is not checked for these mains; the test only needs them to return without
        // throwing.
        PredictAPIUtil.main(new String[0]);
        AesUtil.main(new String[0]);
        K8SService.main(new String[0]);
    }

    @Test
    public void aPlanListsEachTaskAfterAllItsDependencies() {
        // d needs a and c; c comes after b and b2, which breadth-first order reaches after d
        CustomPlan plan = new CustomPlan.Builder().addNodeTaskAsRoot(task("q")).addNodeTask(task("a", "q"))
                .addNodeTask(task("b", "a")).addNodeTask(task("b2", "b")).addNodeTask(task("c", "b2"))
                .addNodeTask(task("d", "a", "c")).build();
        // d depends on a, which comes early, but it must still wait for c, the last task of the
        // chain q, a, b, b2, c.
        List<String> expected = Arrays.asList("q", "a", "b", "b2", "c", "d");
        assertEquals(expected, ids(plan.bfsIterator()));
        // Serialises the plan with toJson and reads it into a new CustomPlan, so the dependencies
        // must survive the JSON form to keep the same order.
        assertEquals(expected, ids(new CustomPlan().fromJson(plan.toJson()).bfsIterator()));
    }

    @Test
    public void theAesUtilEncryptsAgainOnTheSameInstanceWithTheSameResult() throws Exception {
        // A fixed key and IV; the second argument is decoded from Base64 into a String before it
        // is passed.
        AesUtil aes = AesUtil.newInstance("EBESExQVFhcYGRob",
                new String(Base64.getDecoder().decode("ICEiIyQlJicoKSorLC0uLw==")));
        byte[] phone = "13800000000".getBytes(StandardCharsets.UTF_8);
        // Gives the file encryption somewhere to write, and deleteOnExit removes the file when the
        // JVM exits.
        File gz = File.createTempFile("aes", ".gz");
        gz.deleteOnExit();
        // Two rounds with the same expected values: a second call on one instance must give the
        // same ciphertext and tag as the first.
        for (int i = 0; i < 2; i++) {
            assertEquals("hLnR4Kv17YpH2VR+5s4/EMxzrLsqBQa7NjIj", aes.aesGcm128Encrypt(phone));
            // the tag of the gzipped, encrypted file
            assertEquals("YmhC+dM9fuXPrrYYcOsBpQ==", aes.aesGcm128Encrypt("abc", gz.getPath()));
        }
    }

    /**
     * Builds a NodeTask with the given id and adds its dependency ids in the order they are given.
     */
    private static NodeTask task(String id, String... dependencies) {
        NodeTask.Builder builder = new NodeTask.Builder().id(id);
        for (String dependency : dependencies) {
            builder.addDependence(dependency);
        }
        return builder.build();
    }

    /**
     * Drains the iterator and keeps the order in which the plan yields its tasks.
     */
    private static List<String> ids(Iterator<NodeTask> tasks) {
        List<String> ids = new ArrayList<>();
        tasks.forEachRemaining(task -> ids.add(task.getId()));
        return ids;
    }

    /**
     * Swaps System.out or System.err for a buffer, runs main with no arguments, and restores the
     * saved stream in finally even if main throws. It then splits the trimmed text on newlines;
     * trim drops the trailing newline, and empty output gives a list with one empty string.
     */
    private static List<String> lines(Main main, boolean err) throws Exception {
        PrintStream saved = err ? System.err : System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush is on, so println output is in the buffer before it is read.
        PrintStream capture = new PrintStream(buffer, true, StandardCharsets.UTF_8);
        if (err) {
            System.setErr(capture);
        } else {
            System.setOut(capture);
        }
        try {
            main.run(new String[0]);
        } finally {
            if (err) {
                System.setErr(saved);
            } else {
                System.setOut(saved);
            }
        }
        return Arrays.asList(buffer.toString(StandardCharsets.UTF_8).trim().split("\n"));
    }
}
