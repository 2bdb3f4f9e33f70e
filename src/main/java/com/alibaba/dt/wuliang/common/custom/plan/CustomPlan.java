/*
 * Represents a job as a directed graph of NodeTask objects, with an edge from each dependency to
 * the task that needs it, plus a root task and a DataSetRole. Plans are assembled through Builder,
 * which requires each dependency to be added before the task that names it. bfsIterator and toJson
 * walk the graph from the root and give the same ordering, with dependencies ahead of dependents.
 * toJson stores only that list and the role, and fromJson rebuilds the graph, map and root by
 * replaying the list through Builder, taking its first entry as the root.
 */
package com.alibaba.dt.wuliang.common.custom.plan;

import com.alibaba.dt.wuliang.common.enums.DataSetRole;
import com.alibaba.dt.wuliang.common.enums.ImageEnum;
import com.alibaba.dt.wuliang.common.enums.SubTaskType;
import com.google.common.collect.Maps;
import com.google.common.graph.ElementOrder;
import com.google.common.graph.GraphBuilder;
import com.google.common.graph.MutableGraph;
import com.google.common.graph.Traverser;
import com.google.gson.Gson;
import lombok.Data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@Data
public class CustomPlan {

    /**
     * Edges run from a dependency to its dependent, and a task joins the graph only through an
     * edge, so a task with no dependencies and no dependents is not a node here.
     */
    private MutableGraph<NodeTask> graph;
    /**
     * Tasks keyed by id; dependency ids stored on each NodeTask are resolved through this map.
     */
    private Map<String, NodeTask> nodeTaskMap;
    private NodeTask root = null;
    private DataSetRole dataSetRole;
    /**
     * Set only on the copy that toJson serializes; plans made through the Builder constructor
     * leave it null.
     */
    private List<NodeTask> nodeTaskList;
    public CustomPlan() {
    }

    /**
     * Takes the builder's graph and map references themselves, so later calls on the same Builder
     * change this plan too; nodeTaskList stays null.
     */
    private CustomPlan(Builder builder) {
        graph = builder.graph;
        nodeTaskMap = builder.nodeTaskMap;
        root = builder.root;
        dataSetRole = builder.dataSetRole;
    }


    /**
     * Breadth-first order of the tasks, each task preceded by its dependencies.
     */
    public Iterator<NodeTask> bfsIterator() {

        // A plan made with the public constructor and no setRoot fails here, since the root is
        // where the traversal starts.
        if (root == null) {
            throw new IllegalArgumentException("please add root node");
        }
        // A single-task plan has no edges, so its root is not a graph node and Guava's
        // breadthFirst would throw IllegalArgumentException for it. With more tasks, the root
        // needs at least one dependent for the same reason.
        if (nodeTaskMap.size() == 1) {
            List<NodeTask> list = Arrays.asList(root);
            return list.iterator();
        }
        // Only tasks reachable from the root along dependency-to-dependent edges are visited, so a
        // task unconnected to the root is left out.
        Iterable<NodeTask> bfs = Traverser.forGraph(graph).breadthFirst(root);
        Iterator<NodeTask> iterator = bfs.iterator();

        List<NodeTask> list = new ArrayList<>();
        while (iterator.hasNext()) {
            NodeTask nodeTask = iterator.next();
            // Each task's dependencies, and theirs in turn, are placed before it if not yet listed,
            // so a dependency reached by a longer path is not emitted after its task. Example:
            // queryTask → sampleTask → {psiTask, sampleTask2}, psiTask → sampleTask2 → sendTask
            // gives queryTask, sampleTask, psiTask, sampleTask2, sendTask, whichever of psiTask
            // and sampleTask2 is visited first.
            if (nodeTask.getDependences().size() > 0) {
                for (String dependency : nodeTask.getDependences()) {
                    addWithDependencies(list, nodeTaskMap.get(dependency));
                }
            }
            // A task may already be in the list because a later-visited task pulled it in as a
            // dependency; this check keeps it from appearing twice.
            if (!list.contains(nodeTask)) {
                list.add(nodeTask);
            }
        }
        // The iterator reads a list built here, so later edits to the graph do not change the
        // order it yields.
        iterator = list.iterator();
        return iterator;
    }

    /**
     * Inserts a task after all of its dependencies, resolving each id through nodeTaskMap and
     * recursing depth-first; a task already in the list stops the recursion at that point.
     */
    private void addWithDependencies(List<NodeTask> list, NodeTask nodeTask) {
        if (list.contains(nodeTask)) {
            return;
        }
        for (String dependency : nodeTask.getDependences()) {
            addWithDependencies(list, nodeTaskMap.get(dependency));
        }
        list.add(nodeTask);
    }

    /**
     * Serializes a new plan holding only dataSetRole and the ordered list, so the graph, map and
     * root are not written. The order matches bfsIterator, and when the root has no dependencies
     * it comes first, which is what fromJson expects.
     */
    public String toJson() {
        if (root == null) {
            throw new IllegalArgumentException("please add root node");
        }
        List<NodeTask> list = new ArrayList<>();
        CustomPlan customPlan = new CustomPlan();
        customPlan.dataSetRole = dataSetRole;
        // Same single-task shortcut as in bfsIterator, for the same reason.
        if (nodeTaskMap.size() == 1) {
            customPlan.setNodeTaskList(Arrays.asList(root));
            return new Gson().toJson(customPlan);
        }
        Iterable<NodeTask> bfs = Traverser.forGraph(graph).breadthFirst(root);
        Iterator<NodeTask> iterator = bfs.iterator();
        while (iterator.hasNext()) {
            NodeTask nodeTask = iterator.next();
            if (nodeTask.getDependences().size() > 0) {

                for (String dependency : nodeTask.getDependences()) {
                    addWithDependencies(list, nodeTaskMap.get(dependency));
                }
            }
            if (!list.contains(nodeTask)) {
                list.add(nodeTask);
            }
        }
        customPlan.nodeTaskList = list;
        return new Gson().toJson(customPlan);
    }

    /**
     * Reads nothing from this instance and returns a new plan, or null when the JSON has no task
     * list or an empty one.
     */
    public CustomPlan fromJson(String json) {
        CustomPlan obj = new Gson().fromJson(json, CustomPlan.class);
        List<NodeTask> list = obj.nodeTaskList;
        if (list == null || list.size() == 0) {
            return null;
        }
        Builder builder = new Builder();
        // Replaying the stored order works because each task's dependencies come before it, as
        // addNodeTask requires; a list out of that order makes the builder throw
        // IllegalArgumentException.
        for (int i = 0; i < list.size(); i++) {
            if (i == 0) {
                builder.addNodeTaskAsRoot(list.get(i));
            } else {
                builder.addNodeTask(list.get(i));
            }
        }
        CustomPlan customPlan = builder.build();
        // The role is copied after build because it was not passed to the builder; the returned
        // plan's nodeTaskList stays null.
        customPlan.setDataSetRole(obj.getDataSetRole());
        return customPlan;
    }

    /**
     * Demo: builds a five-task plan and round-trips it through JSON, then builds two-task local
     * (ACTIVE) and remote (PASSIVE) plans and prints the sub-task types of the local one after a
     * JSON round trip.
     */
    public static void main(String[] args) {

        Operator queryOperator = new Operator.Builder()
                .config("a configJson")
                .imageId("query")
                .imageVersion("1.0")
                .subTaskType(SubTaskType.LOAD)
                .build();
        Operator sampleOperator = new Operator.Builder()
                .config("a configJson")
                .imageId("sample")
                .subTaskType(SubTaskType.CUSTOM)
                .build();
        Operator psiOperator = new Operator.Builder()
                .config("a configJson")
                .imageId("psi")
                .subTaskType(SubTaskType.PSI_JOIN)
                .build();
        Operator sendOperator = new Operator.Builder()
                .config("a configJson")
                .imageId("send")
                .subTaskType(SubTaskType.SEND)
                .build();


        // Tasks are added in dependency order; adding sampleTask2 before psiTask would throw,
        // since psiTask would not yet be in the map.
        CustomPlan remoteCountPlan = new Builder()
                .addNodeTaskAsRoot(new NodeTask.Builder()
                        .id("queryTask")
                        .operator(queryOperator)
                        .build())
                .addNodeTask(new NodeTask.Builder()
                        .id("sampleTask")
                        .operator(sampleOperator)
                        .addDependence("queryTask")
                        .build())
                .addNodeTask(new NodeTask.Builder()
                        .id("psiTask")
                        .operator(psiOperator)
                        .addDependence("sampleTask")
                        .build())
                .addNodeTask(new NodeTask.Builder()
                        .id("sampleTask2")
                        .operator(sampleOperator)
                        .addDependence("sampleTask")
                        .addDependence("psiTask")
                        .build())
                .addNodeTask(new NodeTask.Builder()
                        .id("sendTask")
                        .operator(sendOperator)
                        .addDependence("sampleTask2")
                        .build())
                .setDataSetRole(DataSetRole.PASSIVE)
                .build();

        Iterator<NodeTask> remoteCountIterator = remoteCountPlan.bfsIterator();
        String remoteCountPlanJson = remoteCountPlan.toJson();
        CustomPlan parsedRemoteCountPlan = new CustomPlan().fromJson(remoteCountPlanJson);
        Iterator<NodeTask> parsedRemoteCountIterator = parsedRemoteCountPlan.bfsIterator();


        String localQuery = "select id from sample_local;";
        String remoteQuery = "select id from sample_remote;";

        String queryImageId = ImageEnum.COMMON_IMAGE.getImageId();
        String psiImageId = ImageEnum.COMMON_IMAGE.getImageId();

        Operator localQueryOperator = new Operator.Builder()
                .config(localQuery)
                .imageId(queryImageId)
                .subTaskType(SubTaskType.LOAD)
                .build();


        Operator remoteQueryOperator = new Operator.Builder()
                .config(remoteQuery)
                .imageId(queryImageId)
                .subTaskType(SubTaskType.LOAD)
                .build();

        Operator localPsiOperator = new Operator.Builder()
                .config(null)
                .imageId(psiImageId)
                .subTaskType(SubTaskType.PSI_JOIN)
                .build();

        Operator remotePsiOperator = new Operator.Builder()
                .config(null)
                .imageId(psiImageId)
                .subTaskType(SubTaskType.PSI_JOIN)
                .build();

        //local plan

        CustomPlan localPlan = new Builder()
                .addNodeTaskAsRoot(new NodeTask.Builder()
                        .id("query")
                        .operator(localQueryOperator)
                        .build())
                .addNodeTask(new NodeTask.Builder()
                        .id("psi")
                        .operator(localPsiOperator)
                        .addDependence("query")
                        .build())
                .setDataSetRole(DataSetRole.ACTIVE)
                .build();
        //remote plan
        CustomPlan remotePlan = new Builder()
                .addNodeTaskAsRoot(new NodeTask.Builder()
                        .id("query")
                        .operator(remoteQueryOperator)
                        .build())
                .addNodeTask(new NodeTask.Builder()
                        .id("psi")
                        .operator(remotePsiOperator)
                        .addDependence("query")
                        .build())
                .setDataSetRole(DataSetRole.PASSIVE)
                .build();

        String plan = localPlan.toJson();

        // The stored list is query then psi, so query becomes the root again and psi's dependency
        // on it is found.
        CustomPlan customPlan = new CustomPlan().fromJson(plan);
        Iterator<NodeTask> iterator = customPlan.bfsIterator();
        // Prints the sub-task type of query, then that of psi.
        while (iterator.hasNext()) {
            System.out.println(iterator.next().getOperator().getSubTaskType());
        }
    }

    public MutableGraph<NodeTask> getGraph() {
        return graph;
    }

    public Map<String, NodeTask> getNodeTaskMap() {
        return nodeTaskMap;
    }

    public NodeTask getRoot() {
        return root;
    }

    public DataSetRole getDataSetRole() {
        return dataSetRole;
    }

    public List<NodeTask> getNodeTaskList() {
        return nodeTaskList;
    }

    public void setGraph(final MutableGraph<NodeTask> graph) {
        this.graph = graph;
    }

    public void setNodeTaskMap(final Map<String, NodeTask> nodeTaskMap) {
        this.nodeTaskMap = nodeTaskMap;
    }

    public void setRoot(final NodeTask root) {
        this.root = root;
    }

    public void setDataSetRole(final DataSetRole dataSetRole) {
        this.dataSetRole = dataSetRole;
    }

    public void setNodeTaskList(final List<NodeTask> nodeTaskList) {
        this.nodeTaskList = nodeTaskList;
    }

    @Override
    public String toString() {
        return "CustomPlan(graph=" + this.getGraph() + ", nodeTaskMap=" + this.getNodeTaskMap() + ", root=" + this.getRoot() + ", dataSetRole=" + this.getDataSetRole() + ", nodeTaskList=" + this.getNodeTaskList() + ")";
    }

    /**
     * Accumulates tasks and edges; build hands these same graph and map objects to the plan rather
     * than copies.
     */
    public static final class Builder {
        /**
         * Self-loops are rejected, so a task listing its own id as a dependency makes putEdge
         * throw IllegalArgumentException. Insertion order keeps node iteration in the order edges
         * first mention tasks.
         */
        private MutableGraph<NodeTask> graph = GraphBuilder.directed().allowsSelfLoops(false).nodeOrder(ElementOrder.insertion()).build();
        private Map<String, NodeTask> nodeTaskMap = Maps.newConcurrentMap();
        private NodeTask root;
        public DataSetRole dataSetRole;

        public Builder() {
        }

        public Builder addNodeTask(NodeTask nodeTask) {
            // The task enters the map before its dependencies are checked; reusing an id replaces
            // the earlier map entry.
            nodeTaskMap.put(nodeTask.getId(), nodeTask);
            for (String id : nodeTask.getDependences()) {
                if (nodeTaskMap.get(id) != null) {
                    // Pointing the edge from dependency to task is what lets a breadth-first walk
                    // from the root reach dependents.
                    graph.putEdge(nodeTaskMap.get(id), nodeTask);
                } else {
                    throw new IllegalArgumentException("NodeTask " + id + " is not exist");
                }
            }
            return this;
        }

        /**
         * Must be called before any task that depends on the root is added; calling it again
         * replaces the root.
         */
        public Builder addNodeTaskAsRoot(NodeTask nodeTask) {
            this.root = nodeTask;
            return addNodeTask(nodeTask);
        }

        public Builder setDataSetRole(DataSetRole dataSetRole) {
            this.dataSetRole = dataSetRole;
            return this;
        }

        public CustomPlan build() {
            return new CustomPlan(this);
        }
    }
}
