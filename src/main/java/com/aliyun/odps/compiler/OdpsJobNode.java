/*
 * Turns one annotated block of SQL into a runnable unit of a larger job and executes it. The
 * constructor parses the leading "--" comment line into the node's index, the indices it depends
 * on, and its input and output names, and splits the script into semicolon-terminated statements.
 * run() submits the statements one at a time as SQL tasks, polls each until it ends, merges stage
 * progress into an OdpsJobNodeProgress and reports status changes to the parent job. A failure
 * stops the remaining statements and cancels the parent job.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.Instance;
import com.aliyun.odps.Odps;
import com.aliyun.odps.compiler.log.CompilerLogItem;
import com.aliyun.odps.compiler.log.LogLevel;
import com.aliyun.odps.compiler.log.Logger;
import com.aliyun.odps.task.SQLTask;

import java.util.ArrayList;
import java.util.List;

public class OdpsJobNode implements Runnable {
    
    private final String commentPrefix = "--";
    private final String commentDepends = "depends";
    private final String commentInputs = "inputs";
    private final String commentOutputs = "outputs";
    /**
     * Read only while the constructor parses the comment, so calling setDependMode after build
     * does not change dependIndexList.
     */
    private String dependMode = "bySequence";
    private OdpsJob parentJob;
    private Integer nodeIndex;
    private List<Integer> dependIndexList = new ArrayList<Integer>();
    private List<String> scriptList = new ArrayList<String>();
    private List<Instance> instanceList = new ArrayList<Instance>();
    private List<String> inputItems = new ArrayList<String>();
    private List<String> outputItems = new ArrayList<String>();
    private OdpsJobNodeProgress progress = new OdpsJobNodeProgress();
    private Odps odps;
    private NodeStatus status = NodeStatus.NotStarted;
    private String comment;
    private Logger logger;
    
    private OdpsJobNode(OdpsJobNodeBuilder builder) {
        parentJob = builder.odpsJob;
        odps = builder.odps;
        comment = builder.comment;
        logger = builder.logger;
        init(builder.comment, builder.nodeScript);
    }
    
    private void init(String comment, String nodeScript) {
        // The check uses the untrimmed comment, so whitespace before "--" is rejected, and a null
        // comment throws NullPointerException.
        if (!comment.startsWith(commentPrefix)) {
            throw new IllegalArgumentException(comment);
        }
        // Example: "-- 3 depends 1,2; inputs a,b; outputs c" gives three sections: the first sets
        // index and dependencies, the others put a and b in inputItems and c in outputItems.
        // Keywords match case-insensitively, unknown sections are ignored, and a keyword with no
        // value throws ArrayIndexOutOfBoundsException.
        String[] commentSections = comment.trim().split(";");
        for (String commentSection : commentSections) {
            String[] items = commentSection.trim().split(" ");
            String firstItem = items[0].trim().toLowerCase();
            
            if (firstItem.equals(commentPrefix)) {
                if (dependMode.equals("bySequence")) {
                    setDependIndexBySequence(commentSection);
                } else if (dependMode.equals("byInput")) {
                    setDependIndexByInput(commentSection);
                }
            } else if (firstItem.equals(commentInputs)) {
                for (String input : items[1].split(",")) {
                    inputItems.add(input);
                }
            } else if (firstItem.equals(commentOutputs)) {
                for (String output : items[1].split(",")) {
                    outputItems.add(output);
                }
            }
        }
        
        // Splitting on ";" drops the separators and trailing empty pieces, so each statement gets
        // its ";" back: "select 1; select 2;" becomes "select 1;" and " select 2;".
        String[] lines = nodeScript.split(";");
        for (int i = 0; i < lines.length; i++) {
            if (!lines[i].endsWith(";")) {
                scriptList.add(lines[i] + ";");
            } else {
                scriptList.add(lines[i]);
            }
        }
    }
    
    private void setDependIndexByInput(String commentSection) {
        // Expects "-- <index> depends <n,n,...>"; without "depends" in third place the node keeps
        // no dependencies. Example: "-- 3 depends 1,2" gives index 3 and dependencies 1 and 2;
        // non-numeric values throw NumberFormatException.
        String[] dependsItems = commentSection.trim().split(" ");
        
        if (dependsItems != null && dependsItems.length >= 2 && dependsItems[0].equals(commentPrefix)) {
            this.nodeIndex = Integer.parseInt(dependsItems[1]);
        }
        
        if (dependsItems == null || dependsItems.length < 4 || !dependsItems[2].toLowerCase().equals(commentDepends)) {
            return;
        }
        
        String[] numbers = dependsItems[3].trim().split(",");
        for (String number : numbers) {
            dependIndexList.add(Integer.parseInt(number));
        }
    }
    
    private void setDependIndexBySequence(String commentSection) {
        // Only the index is read and any "depends" list is ignored: "-- 3" gives dependency 2,
        // while index 1 gets none. If no index has been parsed, nodeIndex is null and the
        // comparison throws NullPointerException on unboxing.
        String[] dependsItems = commentSection.trim().split(" ");
        
        if (dependsItems != null && dependsItems.length >= 2 && dependsItems[0].equals(commentPrefix)) {
            this.nodeIndex = Integer.parseInt(dependsItems[1]);
        }
        
        if (this.nodeIndex > 1) {
            dependIndexList.add(this.nodeIndex - 1);
        }
    }
    
    @Override
    public void run() {
        try {
            Instance nodeInstance;
            status = NodeStatus.Running;
            parentJob.callListener(this);
            
            for (String script : scriptList) {
                SQLTask task = new SQLTask();
                task.setQuery(script);
                // All statements of this node share one task name, such as "daily_3" for job
                // "daily" and index 3.
                task.setName(String.format("%s_%d", parentJob.getJobName(), getNodeIndex()));
                task.setComment(buildComments());
                // Statements run strictly in order; the next one is created only after the
                // previous instance ends successfully.
                nodeInstance = odps.instances().create(task, parentJob.getPriority());
                logger.log(new CompilerLogItem(LogLevel.INFO, "Submitter", "FreeText", "run script:" + script));
                instanceList.add(nodeInstance);
                
                // Polls once per second, and only the first task of the instance is queried for
                // stage progress.
                while (!nodeInstance.isTerminated()) {
                    Thread.sleep(1000);
                    
                    List<Instance.StageProgress> progresses = nodeInstance
                            .getTaskProgress(nodeInstance.getTasks().get(0).getName());
                    boolean update = false;
                    // Captured before merging so the listener fires only when some counter grew
                    // and the overall fraction actually moved.
                    double overallProgress = progress.getOverallProgress().getProgress();
                    for (Instance.StageProgress progress : progresses) {
                        // Because || short-circuits, once one stage reports a change the remaining
                        // stages are not merged in this poll and wait for a later one.
                        update = update || this.progress.update(progress);
                    }
                    if (update && (overallProgress != getProgress().getOverallProgress().getProgress())) {
                        parentJob.callListener(this);
                    }
                }
                
                // A failed statement skips the rest; the finally block then notifies the listener
                // and cancels the parent job.
                if (!nodeInstance.isSuccessful()) {
                    status = NodeStatus.Failed;
                    return;
                }
            }
            
            status = NodeStatus.Succeed;
            progress.setComplete();
            parentJob.callListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (status != NodeStatus.Succeed) {
                status = NodeStatus.Failed;
                parentJob.callListener(this);
                parentJob.cancel();
            }
        }
    }
    
    /**
     * Builds the text attached to each submitted task. Example: index 3, dependency 2, inputs a
     * and b, output c, job "daily", no uuid and four graph nodes give "3 depends 2; inputs a,b;
     * outputs c; name daily; guid ; total 4".
     */
    private String buildComments() {
        StringBuilder builder = new StringBuilder();
        builder.append(getNodeIndex()).append(" ");
        
        if (!getDependIndexs().isEmpty()) {
            builder.append(commentDepends).append(" ");
            for (Integer dep : getDependIndexs()) {
                builder.append(dep).append(",");
            }
            // Drops the comma after the last item; the list is non-empty here, so one is always
            // present.
            builder.deleteCharAt(builder.length() - 1);
            builder.append("; ");
        }
        
        if (!inputItems.isEmpty()) {
            builder.append(commentInputs).append(" ");
            for (String input : inputItems) {
                builder.append(input).append(",");
            }
            builder.deleteCharAt(builder.length() - 1);
            builder.append("; ");
        }
        
        if (!outputItems.isEmpty()) {
            builder.append(commentOutputs).append(" ");
            for (String input : outputItems) {
                builder.append(input).append(",");
            }
            builder.deleteCharAt(builder.length() - 1);
            builder.append("; ");
        }
        
        builder.append("name ").append(parentJob.getJobName()).append("; ").append("guid ")
                .append(parentJob.getUuid() == null ? "" : parentJob.getUuid()).append("; ").append("total ")
                .append(parentJob.getNodeGraph().vertexSet().size());
        
        return builder.toString();
    }
    
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (String script : scriptList) {
            sb.append(script).append("\n");
        }
        return sb.toString();
    }
    
    public OdpsJobNodeProgress getProgress() {
        return progress;
    }
    
    public NodeStatus getJobNodeStatus() {
        return status;
    }
    
    /**
     * Returns the live list, one instance per submitted statement in submission order, including a
     * failed one.
     */
    public List<Instance> getTaskInstances() {
        return instanceList;
    }
    
    public Integer getNodeIndex() {
        return nodeIndex;
    }
    
    public List<Integer> getDependIndexs() {
        return dependIndexList;
    }
    
    public String getOdpsJobNodeName() {
        return parentJob.getJobName() + "-" + nodeIndex;
    }
    
    public String getComment() {
        return comment;
    }
    
    public List<String> getInputs() {
        return inputItems;
    }
    
    public List<String> getOutpus() {
        return outputItems;
    }
    
    /**
     * build() needs both a comment line and at least one script line, since the constructor
     * dereferences both.
     */
    public static class OdpsJobNodeBuilder {
        OdpsJob odpsJob;
        String nodeScript;
        String comment;
        Odps odps;
        Logger logger;
        
        public OdpsJobNodeBuilder(OdpsJob odpsJob) {
            this.odpsJob = odpsJob;
        }
        
        public OdpsJobNodeBuilder withScript(String line) {
            // Lines are trimmed and joined by single spaces, so a statement spread over several
            // lines becomes one line.
            if (nodeScript == null) {
                nodeScript = line.trim();
            } else {
                nodeScript = nodeScript + " " + line.trim();
            }
            return this;
        }
        
        public OdpsJobNodeBuilder withOdpsInstance(Odps odps) {
            this.odps = odps;
            return this;
        }
        
        public OdpsJobNodeBuilder withCommentLine(String comment) {
            this.comment = comment;
            return this;
        }
        
        public OdpsJobNodeBuilder withLogger(Logger logger) {
            this.logger = logger;
            return this;
        }
        
        public OdpsJobNode build() {
            return new OdpsJobNode(this);
        }
    }
    
    
    public enum NodeStatus {
        NotStarted,
        Running,
        Succeed,
        Failed;
    }
    
    public String getDependMode() {
        return dependMode;
    }
    
    public void setDependMode(String mode) {
        this.dependMode = mode;
    }
    
    public Odps getOdps() {
        return odps;
    }
    
    public interface OdpsJobNodeUpdateListener {
        void execute(OdpsJobNode node);
    }
}
