// Stand-in for the compute-service SDK's user counters of a task (outside code). The tree only
// holds and hands on a task's counters object; it reads and changes no counter.
package com.aliyun.odps.counter;

public class Counters {
}
