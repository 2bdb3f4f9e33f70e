/*
 * Groups a stream of records into runs of equal key for one input of a cogroup coroutine.
 * nextRecord fetches rows by suspending the shared Continuation with a PULL request for this
 * input's idx, then reads rows one by one from the returned batch. The inner iterator keeps one
 * record of lookahead and compares its key with the current group key to find where a group ends.
 * Callers alternate nextGroup() and the returned iterator; the same iterator and key view objects
 * are reused for every group.
 */
package com.aliyun.odps.runtime;

import com.aliyun.odps.coroutine.Continuation;
import com.aliyun.odps.data.Record;

import java.util.Iterator;
import java.util.NoSuchElementException;

class StreamedGroupIterator {
    private enum GroupState {
        // Initial state, hasNext() may be true
        FIRST_GROUP,
        // Transition state, should call hasNext() after getting into it
        GROUP_START,
        // Has more records
        IN_GROUP,
        // Group exhausted, more groups may follow
        GROUP_END,
        // All records exhausted
        END_OF_RECORDS,
    }

    private class InnerGroupRecordIterator implements Iterator<Record> {
        private RecordView groupKey;
        private RecordView value;

        /**
         * Lookahead: the next record not yet handed out, or null once input is exhausted; tipKey
         * views its key columns.
         */
        private Record tipRecord;

        private RecordView tipKey;

        private GroupState state;

        private InnerGroupRecordIterator(int[] keyColIndices) {
            this.state = GroupState.FIRST_GROUP;
            this.tipKey = new RecordView(keyColIndices);
            this.groupKey = new RecordView(keyColIndices);
            this.value = new RecordView(valueColIndices);

            // Construction already pulls the first record, so building this object suspends the
            // coroutine once.
            this.tipRecord = nextRecord();
            if (tipRecord != null) {
                state = GroupState.FIRST_GROUP;
                tipKey.setRecord(tipRecord);
            } else {
                state = GroupState.END_OF_RECORDS;
            }
        }

        private RecordView getGroupKey() {
            return this.groupKey;
        }

        @Override
        public boolean hasNext() {
            return state != GroupState.GROUP_END && state != GroupState.END_OF_RECORDS;
        }

        @Override
        public Record next() {
            switch (state) {
                case FIRST_GROUP:
                case GROUP_START:
                    state = GroupState.IN_GROUP;
                    break;
                case IN_GROUP:
                    break;
                case GROUP_END:
                case END_OF_RECORDS:
                    throw new NoSuchElementException();
                default:
                    throw new RuntimeException();
            }

            // Hand out the current lookahead, then fetch the next one so the end of the group is
            // known before the caller asks hasNext().
            Record record = tipRecord;
            tipRecord = nextRecord();
            if (tipRecord != null) {
                tipKey.setRecord(tipRecord);
                // 以下的逻辑可以允许调用nextGroup时不消费完所有record
                if (!groupKey.equals(tipKey)) {
                    // Keys A,A,B: after nextGroup the group key is A; next() returns A1 with tip
                    // A2 (stay IN_GROUP), then returns A2 with tip B, which switches to GROUP_END.
                    state = GroupState.GROUP_END;
                }
            } else {
                state = GroupState.END_OF_RECORDS;
            }

            // The same RecordView instance is returned on every call, re-pointed at the consumed
            // record.
            value.setRecord(record);
            return value;
        }

        /**
         * Moves to the group that starts at the lookahead; returns false when no record is left
         * for a new group.
         */
        private boolean nextGroup() {
            switch (state) {
                case FIRST_GROUP:
                case GROUP_END:
                    break;
                case GROUP_START:
                case IN_GROUP:
                    // Skips unread records of the current group; this stops in GROUP_END at the
                    // next key, or END_OF_RECORDS when input ran out.
                    drainCurrentGroup();
                    if (state == GroupState.END_OF_RECORDS) {
                        return false;
                    }
                    break;
                case END_OF_RECORDS:
                    return false;
                default:
                    throw new RuntimeException();
            }

            state = GroupState.GROUP_START;
            // The new group's key is taken from the lookahead, which is the first record of that
            // group.
            groupKey.setRecord(tipRecord);
            return true;
        }

        private void drainCurrentGroup() {
            while (hasNext()) {
                next();
            }
        }

    }

    /**
     * Cleared when a NO_MORE result arrives, so no further pulls are issued after the last batch.
     */
    private boolean shouldAttemptPull;

    private int idx;
    private Continuation cont;
    private CommonCogroupCoroutine.Context ctx;

    private Result result;

    private int[] valueColIndices;

    private InnerGroupRecordIterator groupIter;

    /**
     * Read position within the current result batch.
     */
    private int recordIdx = 0;
    // -1表示完全不需要获得cur result的数据
    StreamedGroupIterator(int idx, Continuation cont, CommonCogroupCoroutine.Context ctx,
                          int[] keyColIndices, int[] valueColIndices) {
        this.shouldAttemptPull = true;
        this.idx = idx;
        this.cont = cont;
        this.ctx = ctx;
        this.valueColIndices = valueColIndices;
        // Must come last: the inner constructor reads valueColIndices and pulls through cont and
        // ctx, so those must already be assigned.
        this.groupIter = new InnerGroupRecordIterator(keyColIndices);
    }

    /**
     * Returns the same inner iterator object for every group, or null when no group remains.
     */
    Iterator<Record> nextGroup() {
        if (!groupIter.nextGroup()) {
            return null;
        }
        return groupIter;
    }

    RecordView getCurrentGroupKey() {
        return groupIter.getGroupKey();
    }

    private Record nextRecord() {
        Record row;
        // A new batch is needed before the first read and after the last row of the current batch
        // has been read.
        if (result == null || recordIdx >= result.size()) {
            // Not required by caller or exhausted
            if (!shouldAttemptPull) {
                return null;
            }
            ctx.setRequestType(CommonCogroupCoroutine.RequestType.PULL);
            ctx.setIdx(idx);
            cont.suspend();
            result = ctx.getPullResult();
            // WAITING is treated as an error; NO_MORE may still carry a final batch of rows, and
            // any other status starts reading a new batch at row 0.
            if (result.getStatus() == Result.Status.WAITING) {
                throw new RuntimeException("Invalid state: WAITING");
            } else if (result.getStatus() == Result.Status.NO_MORE) {
                shouldAttemptPull = false;
                if (result.size() == 0) { // exhausted
                    // An empty final batch ends the stream at once.
                    recordIdx = -1;
                    return null;
                } else {
                    recordIdx = 0;
                }
            } else {
                recordIdx = 0;
            }
        }
        // Reads row recordIdx of the batch, then advances; row 0 of a 3-row batch is followed by
        // rows 1 and 2, then a new pull.
        row = RuntimeUtils.getRecordFromRowBatch(result.getRowBatch(), recordIdx);
        ++recordIdx;
        return row;
    }

}
