/*
 * Runs a script of ODPS SQL tasks as a dependency graph of nodes. The constructor loads connection
 * properties, builds the Odps client, and splits the task file into nodes at "-- <number>" comment
 * lines. It records each dependency as a graph edge from dependency to dependent and prepares a
 * checking thread, but does not start it. submit puts nodes with no dependencies in the waiting
 * set and starts that thread, which moves ready nodes into the running set, runs them on a pool of
 * five threads, and queues their children. callListener drops finished nodes from the running set
 * so the loop can end, and cancel interrupts it and clears both sets.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.Odps;
import com.aliyun.odps.compiler.compiler.SubmitCommand;
import com.aliyun.odps.compiler.log.CompilerLogItem;
import com.aliyun.odps.compiler.log.LogLevel;
import com.aliyun.odps.compiler.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.jgrapht.DirectedGraph;
import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.graph.DirectedMultigraph;

public class OdpsJob implements Iterable<OdpsJobNode> {
    //最大同時執行線程數目

    final Integer MAX_THREAD_NUM = 5;
    /**
     * Created inside the checking thread, so it stays null until submit starts that thread. cancel
     * checks for null before shutting it down.
     */
    private ExecutorService pool;
    //odps服務
    private Odps odpsInstance;
    //等待list
    private HashSet<Integer> waitingList = new HashSet<Integer>();
    //運行list
    private Set<Integer> runningList = ConcurrentHashMap.newKeySet();
    //存放所有的node
    private HashMap<Integer, OdpsJobNode> nodeMap = new HashMap<Integer, OdpsJobNode>();
    //任務的監聽器,維護job信息
    private List<OdpsJobNode.OdpsJobNodeUpdateListener> listeners = new ArrayList<OdpsJobNode.OdpsJobNodeUpdateListener>();
    //任務調度圖
    private DirectedGraph<Integer, DefaultEdge> nodeGraph = new DirectedMultigraph(DefaultEdge.class);
    //任务名称
    private String jobName;
    //优先级
    private int priority;
    //任务線程
    private Thread checkingThread = null;

    private Logger logger;
    /**
     * Assigned when the checking thread starts running, so getUuid returns null before then.
     */
    private UUID uuid;

    /**
     * Exceptions from loading, parsing or thread setup are only logged, not thrown. The object can
     * then lack a checking thread, and submit returns null.
     */
    public OdpsJob(SubmitCommand args, Logger logger) throws IOException {
        this.logger = logger;

        try {
            Properties props = SubmitCommand.loadProperties(args.getPropFile());

            this.odpsInstance = OdpsUtil.createOdps(props);
            File file = new File(args.getTaskFile());
            if (!file.exists()) {
                throw new FileNotFoundException(args.getTaskFile());
            }

            this.parseOdpsScript(args.getTaskFile());
            // Without an explicit name, the file name is used with each dot replaced: "daily.sql"
            // becomes "daily_sql".
            this.jobName = args.getJobName() == null ? file.getName().replace(".", "_") : args.getJobName();
            this.priority = args.getPriority();

            checkingThread = new Thread(new Runnable() {
                public void run() {
                    uuid = UUID.randomUUID();
                    pool = Executors.newFixedThreadPool(MAX_THREAD_NUM);

                    // The loop ends once nothing is waiting or running. If submit seeded nothing,
                    // it exits immediately.
                    while (!waitingList.isEmpty() || !runningList.isEmpty()) {
                        synchronized (OdpsJob.this) {
                            List<Integer> canRun = new ArrayList<>();
                            // waitingList cannot be changed while it is being iterated, or the
                            // HashSet iterator throws ConcurrentModificationException. Dispatched
                            // indexes are therefore collected in canRun and applied after the
                            // scan.
                            for (Integer waitingIndex : waitingList) {
                                OdpsJobNode waitingNode = nodeMap.get(waitingIndex);
                                //查看起依賴的task 是否都運行完
                                if (waitingNode.getDependIndexs().isEmpty() || isDependsNodeReady(waitingIndex)) {
                                    canRun.add(waitingIndex);
                                    try {
                                        // Each dispatch waits one second while holding this
                                        // monitor. An interrupt here is logged and ends the
                                        // checking thread without executing the node.
                                        Thread.sleep(1000);
                                    } catch (InterruptedException ie) {
                                        logger.log(new CompilerLogItem(LogLevel.ERROR, "Submitter", "Cancel", ie.getMessage()));
                                        ie.printStackTrace();
                                        return;
                                    }

                                    // Marked running before it runs: a node that ends at once
                                    // must not be added back after callListener removed it.
                                    runningList.add(waitingIndex);
                                    pool.execute(waitingNode);
                                }
                            }

                            // A child with several parents is added once for each parent, but the
                            // set keeps only one entry. The child stays waiting until every parent
                            // passes isDependsNodeReady.
                            for (Integer runningIndex : canRun) {
                                waitingList.remove(runningIndex);
                                for (OdpsJobNode childNode : getChildrenNode(runningIndex)) {
                                    waitingList.add(childNode.getNodeIndex());
                                }
                            }
                        }

                        // The 100 ms pause happens outside the monitor, so submit and cancel can
                        // take the lock between polls.
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException ie) {
                            logger.log(new CompilerLogItem(LogLevel.ERROR, "Submitter", "Cancel", ie.getMessage()));
                            return;
                        }
                    }
                    // shutdown lets nodes already handed to the pool finish. It only stops new
                    // ones from being accepted.
                    if (pool != null) {
                        pool.shutdown();
                    }
                    logger.log(new CompilerLogItem(LogLevel.ERROR, "Submitter", "End"));
                }
            });
        } catch (Exception ex) {
            logger.log(new CompilerLogItem(LogLevel.ERROR, "Submitter", "Exception", ex.getMessage()));
        }
    }

    public void addListener(OdpsJobNode.OdpsJobNodeUpdateListener listener) {
        if (this.listeners != null) {
            this.listeners.add(listener);
        }
    }

    public void removeListener(OdpsJobNode.OdpsJobNodeUpdateListener listener) {
        if (this.listeners != null) {
            this.listeners.remove(listener);
        }
    }

    /**
     * Only a Succeed or Failed status removes the node from the running set, and every status
     * notifies all listeners. runningList is a concurrent key set, so this removal does not need
     * this object's monitor.
     */
    public void callListener(OdpsJobNode node) {
        if (node.getJobNodeStatus() == OdpsJobNode.NodeStatus.Succeed
            || node.getJobNodeStatus() == OdpsJobNode.NodeStatus.Failed) {
            this.runningList.remove(node.getNodeIndex());
        }
        if (this.listeners != null) {
            for (OdpsJobNode.OdpsJobNodeUpdateListener listener : this.listeners) {
                listener.execute(node);
            }
        }
    }

    /**
     * Only nodes with no dependencies are seeded here, and the checking thread discovers all the
     * others through graph edges. The return value is the started thread, or null when the
     * constructor failed to create one.
     */
    public Thread submit() {
        if (nodeMap.isEmpty()) {
            logger.log(new CompilerLogItem(LogLevel.ERROR, "Submitter", "EmptyNode"));
        } else {
            for (Map.Entry<Integer, OdpsJobNode> entry : nodeMap.entrySet()) {
                if (entry.getValue().getDependIndexs().isEmpty()) {
                    synchronized (this) {
                        this.waitingList.add(entry.getKey());
                    }
                }
            }
        }

        if (checkingThread != null) {
            checkingThread.start();
        }

        return checkingThread;
    }

    public void cancel() {
        if (checkingThread != null) {
            // The interrupt ends the checking thread at its next sleep. Clearing the field stops a
            // later submit from starting it.
            checkingThread.interrupt();
            checkingThread = null;
            logger.log(new CompilerLogItem(LogLevel.INFO, "Submitter", "Stop"));
        }

        synchronized (this) {
            waitingList.clear();
            runningList.clear();
        }
        logger.log(new CompilerLogItem(LogLevel.INFO, "Submitter", "Clean"));

        if (pool != null) {
            // shutdown, unlike shutdownNow, does not interrupt nodes that are already executing.
            this.pool.shutdown();
            logger.log(new CompilerLogItem(LogLevel.INFO, "Submitter", "Shutdown"));
        }
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Throws IllegalArgumentException for an index that is not in nodeMap. It returns false at the
     * first dependency that has neither succeeded nor failed.
     */
    private Boolean isDependsNodeReady(Integer index) {
        Boolean isReady = true;
        if (this.nodeMap.containsKey(index)) {
            for (Integer dependsIndex : nodeMap.get(index).getDependIndexs()) {
                if (!this.nodeMap.get(dependsIndex).getJobNodeStatus().equals(OdpsJobNode.NodeStatus.Succeed) &&
                    !nodeMap.get(dependsIndex).getJobNodeStatus().equals(OdpsJobNode.NodeStatus.Failed)) {
                    isReady = false;
                    break;
                }
            }
        } else {
            throw new IllegalArgumentException(index.toString());
        }
        return isReady;
    }

    private List<OdpsJobNode> getChildrenNode(Integer index) {
        List<OdpsJobNode> childrenNode = new ArrayList<OdpsJobNode>();

        if (!this.nodeGraph.containsVertex(index)) {
            return childrenNode;
        }

        HashSet<Integer> outingIndexSet = new HashSet<>();
        // The graph is a multigraph, so a node that lists the same dependency twice produces
        // parallel edges. Those duplicates are logged and reduced to one child.
        Set<DefaultEdge> outgoingEdges = this.nodeGraph.outgoingEdgesOf(index);
        for (DefaultEdge outgoingEdge : outgoingEdges) {
            Integer outingIndex = this.nodeGraph.getEdgeTarget(outgoingEdge);
            if (!outingIndexSet.contains(outingIndex)) {
                outingIndexSet.add(outingIndex);
            } else {
                logger.log(new CompilerLogItem(LogLevel.ERROR, "Submitter", "DuplicateIndex"));
            }
        }
        for (Integer oi : outingIndexSet) {
            childrenNode.add(this.nodeMap.get(oi));
        }


        return childrenNode;
    }

    /**
     * Edges run from dependency to dependent, which is the direction getChildrenNode follows.
     * Dependency vertices are created on demand, so a node may refer to one defined later in the
     * file.
     */
    private void addToGraph(OdpsJobNode node) {
        if (!this.nodeGraph.containsVertex(node.getNodeIndex())) {
            this.nodeGraph.addVertex(node.getNodeIndex());
        }

        for (Integer dependIndex : node.getDependIndexs()) {
            // A self-dependency is skipped and adds no loop edge to the graph.
            if(dependIndex.equals(node.getNodeIndex())){
                continue;
            }
            if (!this.nodeGraph.containsVertex(dependIndex)) {
                this.nodeGraph.addVertex(dependIndex);
            }
            this.nodeGraph.addEdge(dependIndex, node.getNodeIndex());

        }
    }

    public DirectedGraph<Integer, DefaultEdge> getNodeGraph() {
        return nodeGraph;
    }

    private void parseOdpsScript(String fileName) throws IOException {
        // Only "--" lines followed by a space and digits, such as "-- 3 ...", start a new node.
        // Any other line beginning with "--" is dropped from every script.
        Pattern indexCommentPattern = Pattern.compile("^-- [0-9]+");
        FileReader fr = new FileReader(fileName);
        BufferedReader br = new BufferedReader(fr);
        String line;
        StringBuilder buf = new StringBuilder();
        OdpsJobNode.OdpsJobNodeBuilder builder = null;
        while ((line = br.readLine()) != null) {
            if (line.startsWith("--")) {
                if (!indexCommentPattern.matcher(line).find()) {
                    continue;
                }
                // Reaching the next index comment completes the previous node with the text
                // gathered since its own comment.
                if (builder != null) {
                    OdpsJobNode node = builder.withScript(buf.toString()).build();
                    this.nodeMap.put(node.getNodeIndex(), node);
                    addToGraph(node);
                    buf = new StringBuilder();
                }
                builder = new OdpsJobNode.OdpsJobNodeBuilder(this)
                                .withLogger(logger)
                                .withCommentLine(line)
                                .withOdpsInstance(odpsInstance);
            } else {
                // Script lines are joined with a trailing space: "SELECT 1" then "FROM t;" becomes
                // "SELECT 1 FROM t; ".
                buf.append(line + " ");
            }
        }
        // The last node is built only if some text follows its index comment. A final comment with
        // nothing after it produces no node.
        if (buf.length() > 0 && builder != null) {
            OdpsJobNode node = builder.withScript(buf.toString()).build();
            this.nodeMap.put(node.getNodeIndex(), node);
            addToGraph(node);
        }
    }

    public int getNodeCount() {
        return this.nodeMap.size();
    }

    public OdpsJobNode getNode(int i) {
        if (this.nodeMap.containsKey(i)) {
            return this.nodeMap.get(i);
        } else {
            // Unknown indexes yield null instead of throwing.
            return null;
        }
    }

    UUID getUuid() {
        return uuid;
    }

    @Override
    public Iterator<OdpsJobNode> iterator() {
        return new OdpsJobNodeInterator(this);
    }


    /**
     * Yields getNode(1) through getNode(count), one per call. An index missing from that range
     * yields null in its place. remove does nothing.
     */
    private class OdpsJobNodeInterator implements Iterator<OdpsJobNode> {
        private int index = 1;
        private OdpsJob jobInstance;

        public OdpsJobNodeInterator(OdpsJob job1) {
            this.jobInstance = job1;
        }

        @Override
        public boolean hasNext() {
            return this.index <= this.jobInstance.getNodeCount();
        }

        @Override
        public OdpsJobNode next() {
            return this.jobInstance.getNode(this.index++);
        }

        @Override
        public void remove() {
        }
    }
}
