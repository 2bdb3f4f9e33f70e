/*
 * Orders jobs so that every job comes after all of its parentsJobs, and records the jobs that have
 * no parents as roots.
 */
package com.aliyun.odps.compiler.explain;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Stage {

    List<Job> jobList = new ArrayList<>();
    List<String> rootJobsName = new ArrayList<>();

    public Stage(List<Job> jobList) {
        Set<String> visited = new LinkedHashSet<>();

        // Repeated passes add each job whose parents are all visited. Input [B with parent A, A]
        // adds A on pass one and B on pass two, giving order A, B with roots [A].
        while (visited.size() != jobList.size()) {
            for (int i = 0; i < jobList.size(); i++) {
                Job job = jobList.get(i);
                if (visited.containsAll(job.parentsJobs) && !visited.contains(job.name)) {
                    this.jobList.add(job);
                    if (job.parentsJobs.size() == 0) {
                        rootJobsName.add(job.name);
                    }
                    visited.add(job.name);
                }
            }
        }
    }

    public List<Job> getJobList() {
        return jobList;
    }
}
