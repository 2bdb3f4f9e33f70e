/*
 * Static helpers that read ODPS Configuration keys (each with a default, on every call) to size
 * counter steps, pick working and temp directories, strip path prefixes and size merge buffers.
 * The only mutable state is the process-wide job id: SetJobId and GetJobId guard it with a shared
 * lock, and getJobTempPath falls back to it when the configuration has no job id.
 */
package com.alibaba.alsario.pangu;

import com.aliyun.odps.conf.Configuration;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PanguUtils {
    private static Log LOG = LogFactory.getLog(PanguUtils.class);
    private static String JOBID = null;
    private static Object mutex = new Object();

    public static void SetJobId(String jobid){
        synchronized (mutex) {
            JOBID = jobid;
        }
    }

    public static String GetJobId() {
        synchronized (mutex) {
            return JOBID;
        }
    }

    /**
     * Returns the next threshold after curcntr. Below the base it multiplies by the factor; at or
     * above the base it adds the base. With the memory defaults (base 10000, factor 10), 100 gives
     * 1000 and 10000 gives 20000, and 0 stays 0.
     */
    public static long getNextCntr(Configuration conf, long curcntr,
            boolean isMem) {
        final long statBase = isMem ? conf.getLong("odps.mapred.instance.memory.stat.base",
                10000) : conf.getLong("odps.mapred.instance.record.stat.base",
                1000000);
        if (curcntr < statBase) {
            final long statIncrFactor = isMem ? conf.getLong(
                    "odps.mapred.instance.memory.stat.increase.factor", 10)
                    : conf.getLong(
                    "odps.mapred.instance.record.stat.increase.factor", 10);
            return statIncrFactor * curcntr;
        } else {
            return curcntr + statBase;
        }
    }

    /**
     * With neither key set, the result is "/tmp/Odps".
     */
    public static String getWorkingDir(Configuration conf) {
        return conf.get(
                "odps.mapred.working.dir",
                "/tmp/"
                        + conf.get("odps.mapred.fuxi.user.name",
                        "Odps"));
    }

    /**
     * Returns null only when neither the configuration nor SetJobId supplied a job id. Otherwise
     * it returns the configured temp dir, which may itself be null.
     */
    public static String getJobTempPath(Configuration conf) {
        String jobId = conf.get("odps.mapred.job.id");
        if (jobId == null) {
            if (JOBID == null) {
                return null;
            } else {
                jobId = JOBID;
            }
        }
        return conf.get("odps.mapred.pangu.job.temp.dir");
    }

    public static String getSubPath(String pathprefix)
    {
        if (pathprefix.startsWith("file:") || pathprefix.startsWith("pfile:"))
        {
            int pos = pathprefix.indexOf('/');
            while (pos + 1 < pathprefix.length() && pathprefix.charAt(pos + 1) == '/')
            {
                pos = pos + 1;
            }
            return pathprefix.substring(pos);
        }

        if (pathprefix.startsWith("pangu://") || pathprefix.startsWith("hdfs://")) {
            int pos = pathprefix.startsWith("pangu://") ? 8 : 7;
            pathprefix = pathprefix.substring(pos);
            pos = pathprefix.indexOf('/');
            return pathprefix.substring(pos);
        }

        if (pathprefix.startsWith("/"))
            return pathprefix;
        throw new IllegalArgumentException("Illegal Path: " + pathprefix);
    }


    /**
     * Caps the stream count at factor times threads (1000 by default). For example, 2000 streams
     * count as 1000, so 536870912/1000 gives 536870 bytes. 100 streams would get 5368709, which is
     * clamped to the 1 MiB file buffer.
     */
    public static int computeAvgMergeBuffSize(Configuration conf,
            int numStreams) {
        final int ioFileBufSize = conf.getInt("io.file.buffer.size", 1048576);
        if (numStreams <= 0)
            return ioFileBufSize;

        final int memTotal = conf.getInt(
                "odps.mapred.io.merge.max.buffer.size", 512 * 1024 * 1024);
        final int ioSortFactor = conf.getInt("odps.mapred.io.merge.factor", 100);
        final int ioSortThreads = conf.getInt("odps.mapred.io.merge.threads", 10);
        final int mergeNumStream = ioSortFactor * ioSortThreads;
        numStreams = Math.min(numStreams, mergeNumStream);
        return Math.min(memTotal / numStreams, ioFileBufSize);
    }

    /**
     * Returns readers per merge thread in three cases. It returns ioSortFactor when that already
     * fills maxThreads, and max(2, factor/5) when that leaves threads to spare. Otherwise it
     * searches sizes up to ioSortFactor.
     */
    public static int computeReaderSizePerThread(int sizeReaders,
            int maxThreads, int ioSortFactor) {
        int selectedNumReaders = ioSortFactor;
        int minNumReaderPerThread = Math.max(2, ioSortFactor / 5);
        if (sizeReaders / selectedNumReaders >= maxThreads) {
            return selectedNumReaders;
        }
        if (sizeReaders / minNumReaderPerThread <= maxThreads) {
            return minNumReaderPerThread;
        }
        int numReadersPerThread = Math.max(minNumReaderPerThread, sizeReaders
                / maxThreads - 1);
        final int maxNumReaderPerThread = selectedNumReaders;

        // keep the largest per-thread size whose leftover readers still fit in one merge
        int leastReaders = 0;
        // Take factor 100 and 10 threads with 500 readers: the search starts at max(20, 49) = 49,
        // and every size through 100 qualifies, so the result is 100.
        while (numReadersPerThread <= maxNumReaderPerThread) {

            if (sizeReaders / numReadersPerThread > maxThreads) {
                numReadersPerThread++;
                continue;
            }
            leastReaders = sizeReaders / numReadersPerThread + sizeReaders
                    % numReadersPerThread;
            if (leastReaders <= ioSortFactor)
                selectedNumReaders = numReadersPerThread;
            numReadersPerThread++;
        }
        return selectedNumReaders;
    }


}
