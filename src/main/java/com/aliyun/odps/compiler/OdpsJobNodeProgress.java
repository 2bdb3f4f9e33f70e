/*
 * Tracks the execution progress of one node by stage name, keeping for each stage the largest
 * counts reported so far. OdpsJobNode feeds each polled stage report into update(), which creates
 * a Progress entry the first time a name appears and records names in first-seen order.
 * getOverallProgress sums all stages into a fresh Progress whose getProgress gives a completion
 * fraction.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.Instance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OdpsJobNodeProgress {
    
    private Map<String, Progress> stageProgress = new HashMap<String, Progress>();
    private List<String> stageNames = new ArrayList<String>();
    
    public boolean update(Instance.StageProgress progress) {
        // Stages are keyed by name, so reports with the same name merge into one entry.
        Progress last = stageProgress.get(progress.getName());
        if (last == null) {
            last = new Progress();
            stageNames.add(progress.getName());
            stageProgress.put(progress.getName(), last);
        }
        return last.update(progress);
    }
    
    public List<String> getStageNames() {
        return stageNames;
    }
    
    public Map<String, Progress> getStageProgress() {
        return stageProgress;
    }
    
    public Progress getOverallProgress() {
        long input = 0, output = 0;
        int working = 0, terminated = 0, total = 0;
        // Summing worker counts makes stages with more workers weigh more in the overall fraction;
        // the result is a new object, so changing it leaves the stages untouched.
        for (Progress pro : stageProgress.values()) {
            input += pro.getInputRows();
            output += pro.getOutputRows();
            working += pro.getRunningWorkers();
            terminated += pro.getTerminatedWorkers();
            total += pro.getTotalWorkers();
        }
        
        Progress result = new Progress();
        result.setInputRows(input);
        result.setOutputRows(output);
        result.setTotalWorkers(total);
        result.setRunningWorkers(working);
        result.setTerminatedWorkers(terminated);
        return result;
    }
    
    /**
     * Forces each stage to show all workers finished, making its fraction 1.0 whenever it has any
     * workers, even if the last poll saw less.
     */
    public void setComplete() {
        for (Progress progress : stageProgress.values()) {
            progress.setRunningWorkers(0);
            progress.setTerminatedWorkers(progress.getTotalWorkers());
        }
    }
    
    public static class Progress {
        private long inputRows = 0;
        private long outputRows = 0;
        private int totalWorkers = 0;
        private int terminatedWorkers = 0;
        private int runningWorkers = 0;
        
        public long getInputRows() {
            return inputRows;
        }
        
        public void setInputRows(long inputRows) {
            this.inputRows = inputRows;
        }
        
        public long getOutputRows() {
            return outputRows;
        }
        
        public void setOutputRows(long outputRows) {
            this.outputRows = outputRows;
        }
        
        public int getTotalWorkers() {
            return totalWorkers;
        }
        
        public void setTotalWorkers(int totalWorker) {
            this.totalWorkers = totalWorker;
        }
        
        public int getTerminatedWorkers() {
            return terminatedWorkers;
        }
        
        public void setTerminatedWorkers(int terminatedWorkers) {
            this.terminatedWorkers = terminatedWorkers;
        }
        
        public int getRunningWorkers() {
            return runningWorkers;
        }
        
        public void setRunningWorkers(int runningWorkers) {
            this.runningWorkers = runningWorkers;
        }
        
        /**
         * Each counter only rises: a report with smaller values leaves it unchanged, and the
         * result is true only if something grew.
         */
        public boolean update(Instance.StageProgress progress) {
            boolean updated = false;
            if (inputRows < progress.getInputRecords()) {
                inputRows = progress.getInputRecords();
                updated = true;
            }
            if (outputRows < progress.getOutputRecords()) {
                outputRows = progress.getOutputRecords();
                updated = true;
            }
            if (totalWorkers < progress.getTotalWorkers()) {
                totalWorkers = progress.getTotalWorkers();
                updated = true;
            }
            if (terminatedWorkers < progress.getTerminatedWorkers()) {
                // Running workers are replaced only together with a rise in terminated workers, so
                // a running count that changes on its own is not recorded.
                runningWorkers = progress.getRunningWorkers();
                terminatedWorkers = progress.getTerminatedWorkers();
                updated = true;
            }
            return updated;
            
        }
        
        // running workers count as half done
        public double getProgress() {
            // Returns 0 when nothing is known yet or the counts are inconsistent. Example: 10
            // workers with 4 running and 3 terminated give (4 × 0.5 + 3) / 10 = 0.5.
            if (totalWorkers == 0 || totalWorkers < runningWorkers + terminatedWorkers) {
                return 0.0;
            }
            return (runningWorkers * 0.5 + terminatedWorkers) / totalWorkers;
        }
    }
}
