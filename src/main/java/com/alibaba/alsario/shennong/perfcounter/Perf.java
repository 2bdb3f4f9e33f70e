/*
 * Static entry points that add values to named performance counters for the current task instance.
 * The instance id is read from the calling thread's auxiliary variables in PerfCounterFactory, so
 * it must be set on that same thread first. The counter is then fetched or created under the
 * factory's default job id and incremented through its native add.
 */
package com.alibaba.alsario.shennong.perfcounter;

public class Perf {

    public final static String PERF_SYSTEM_PROPERTY = "hadoop.wrapper.perf";
    /**
     * The auxiliary-variable key that getInstanceId reads; it must match the name used with
     * setAuxiliaryVariable.
     */
    public static final String INSTANTCE_ID_VARIABLE = "alsario.job.instanceid";
    /**
     * Counter names passed as counterName; each becomes part of the factory's cache key.
     */
    public static final String SORT_SPEND_TIME_VARIABLE = "HadoopWrapper_MP_SortSpendTime";
    public static final String MERGESORT_SPEND_TIME_VARIABLE = "HadoopWrapper_MP_MergeSortSpendTime";
    public static final String MAPSIDE_GC_COUNT_VARIABLE = "HadoopWrapper_MP_MapSideGcCount";
    public static final String MAPSIDE_GC_SPEND_TIME_VARIABLE = "HadoopWrapper_MP_MapSideGcSpendMs";
    public static final String PANGU_JAVA_WRITE = "HadoopWrapper_Pangu_JavaWrite";
    public static final String PANGU_JAVA_READ = "HadoopWrapper_Pangu_JavaRead";
    public static final String JAVA_PREPARE_TIME = "HadoopWrapper_TaskWorker_JavaPrepareTime";
    public static final String JAVA_RUN_TIME = "HadoopWrapper_TaskWorker_JavaRunTime";
    public static final String JAVA_CLEANUP_TIME = "HadoopWrapper_TaskWorker_JavaCleanupTime";
    public static final String JAVA_WRITER_OPEN_TIME = "HadoopWrapper_TaskWorker_JavaWriteOpenTime";
    public static final String JAVA_WRITER_CLOSE_TIME = "HadoopWrapper_TaskWorker_JavaWriteCloseTime";
    public static final String JAVA_READER_OPEN_TIME = "HadoopWrapper_TaskWorker_JavaReadOpenTime";
    public static final String JAVA_READER_CLOSE_TIME = "HadoopWrapper_TaskWorker_JavaReadCloseTime";
    public static final String JAVA_READER_CLOSE_TIME_1 = "HadoopWrapper_TaskWorker_JavaReadCloseTime1";
    public static final String MAPRUNNER_TIME = "HadoopWrapper_TaskWorker_MapRunnerTime";

    private Perf() {
    }

    public static String getInstanceId() {
        return PerfCounterFactory.getAuxiliaryVariable(INSTANTCE_ID_VARIABLE);
    }

    /**
     * A null or empty instance id makes the call a no-op. Even so, getCounter throws
     * IllegalArgumentException when no default job id has been set.
     */
    public static void addCounter(String instanceId, String counterName, long value) {
        if (instanceId == null || instanceId.length() <= 0)
            return;
        PerfCounter counter = PerfCounterFactory.getCounter(counterName, instanceId);
        if (counter != null) {
            counter.add(value);
        }
    }

    public static void addCounter(String counterName, long value) {
        String instanceId = getInstanceId();
        addCounter(instanceId, counterName, value);
    }
}
