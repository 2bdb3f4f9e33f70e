/*
 * Ordered map from task name to Task, kept in insertion order, together with the names of the jobs
 * this job depends on and the jobs it feeds. PotParser fills these fields, and Stage orders jobs
 * by parentsJobs.
 */
package com.aliyun.odps.compiler.explain;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class Job extends LinkedHashMap<String, Task> {
    public String name;
    /**
     * Stays empty in the code shown here.
     */
    List<String> rootTasks = new ArrayList<>();
    public List<String> parentsJobs = new ArrayList<>();
    public List<String> childrenJobs = new ArrayList<>();


    public Job(String name) {
        this.name = name;
    }

    public void addTask(Task task) {
        this.put(task.name, task);
    }

    /**
     * @return job名以"local"开头时为true
     */
    public boolean isLocal() {
        return this.name.startsWith("local");
    }

}
