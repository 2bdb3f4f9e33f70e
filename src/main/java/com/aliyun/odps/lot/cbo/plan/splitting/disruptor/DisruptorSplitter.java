/*
 * Takes file descriptions from a Disruptor work queue, cuts them into byte-range blocks, and
 * publishes arrays of blocks as splits into a ring buffer of InputSplit slots. For each event,
 * onEvent selects the buffer for the event's group and then calls consume. consume sends
 * unmergeable files, and full ideal-sized chunks of splittable files, straight to produce, and
 * queues any remaining tail in that group's buffer. A full buffer makes spill emit one
 * size-balanced group of blocks; a poison entry, or reaching the row-count limit, spills
 * everything for the current group and drops its buffer. onShutdown requires every group buffer to
 * be empty.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.disruptor;

import com.aliyun.odps.lot.cbo.plan.splitting.SplitterContext;
import com.aliyun.odps.lot.cbo.plan.splitting.SplittingUtils;
import com.aliyun.odps.lot.cbo.planner.ModifySettingException;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lmax.disruptor.InsufficientCapacityException;
import com.lmax.disruptor.LifecycleAware;
import com.lmax.disruptor.RingBuffer;
import com.lmax.disruptor.WorkHandler;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DisruptorSplitter implements Splitter, WorkHandler<DataInfo>, LifecycleAware {
    private static final Log LOG = LogFactory.getLog(DisruptorSplitter.class);
    /**
     * Pending blocks per group; a group's entry is removed only by a spill with all set, and
     * onShutdown throws if any remaining entry still holds blocks.
     */
    private Map<String, LinkedList<DataBlock>> bufferMap = Maps.newHashMap();
    protected final long splitSize;
    protected final int blockSize;
    private final int bufferSize;
    /**
     * Counts handled events; it is only read for the shutdown debug log.
     */
    private AtomicInteger counter = new AtomicInteger(0);
    /**
     * Counts published splits; it is incremented in the finally block, so a slot whose reset threw
     * is still counted.
     */
    private int splitNum = 0;
    private DisruptorStatusHandler statusHandler;
    /**
     * Once any input turns this on, it stays on, and sorting, grouping and spill sizes use
     * needed-column raw length and the base split size instead of byte length and splitSize.
     */
    private boolean enableAutoParallelism = false;
    /**
     * Running total of positive row counts across all groups, compared against the context's
     * row-count limit in consume.
     */
    private Long rowCnt = 0L;

    private final RingBuffer<InputSplit> splits;
    /**
     * currentGroup and buffer are set by switchBuffer before each consume; spill and produce act
     * on whatever they hold.
     */
    private String currentGroup;
    private LinkedList<DataBlock> buffer;
    private boolean isSingleton = false;
    private SplitterContext ctx;

    public DisruptorSplitter(
        RingBuffer<InputSplit> splits,
        SplitterContext ctx,
        DisruptorStatusHandler statusHandler) {
        this.splits = splits;
        this.splitSize = ctx.getSplitSize();
        this.ctx = ctx;
        if (splitSize <= 0) {
            throw new RuntimeException("Invalid split size: " + String.valueOf(splitSize));
        }

        this.blockSize = ctx.getBlockSize();
        if (blockSize <= 0) {
            throw new RuntimeException("Invalid block size: " + String.valueOf(blockSize));
        }

        // Integer.MAX_VALUE means no block limit and doubling it would overflow, so the buffer is
        // capped at 10240 blocks; otherwise, for example, blockSize 100 gives bufferSize 200.
        if (blockSize == Integer.MAX_VALUE) {
            this.bufferSize = 10 * 1024;
        } else {
            this.bufferSize = blockSize * 2;
        }

        this.statusHandler = statusHandler;
        this.isSingleton = ctx.getSingleton();
    }

    @Override
    public void spill(long idealSplitSize, boolean all) {
        // 不限分片大小时按 blockSize 分块输出
        if (idealSplitSize == Long.MAX_VALUE) {
            // i grows while the buffer shrinks by blockSize on each pass: with 10 blocks and
            // blockSize 3, two chunks of 3 are emitted and 4 blocks stay buffered.
            for (int i = 0; i + blockSize < buffer.size(); i += blockSize) {
                List<DataBlock> blocks = Lists.newArrayList();
                for (int j = 0; j < blockSize; j++) {
                    blocks.add(buffer.remove());
                }

                DataBlock[] t = new DataBlock[blocks.size()];
                blocks.toArray(t);
                produce(t);
            }

            // With all set, the leftover blocks go out as one final split whatever their count,
            // and the group's buffer entry is dropped.
            if (all) {
                if (!buffer.isEmpty()) {
                    DataBlock[] t = new DataBlock[buffer.size()];
                    buffer.toArray(t);
                    produce(t);
                    buffer.clear();
                }
                bufferMap.remove(currentGroup);
            }

            return;
        }

        // 数据排序
        if (enableAutoParallelism) {
            // Sorting in descending size lets the largest blocks be dealt first, which spreads
            // them over the groups.
            Collections.sort(buffer, (o1, o2) -> Long.compare(o2.getNeededColRawLength(), o1.getNeededColRawLength()));
        } else {
            Collections.sort(buffer, (o1, o2) -> Long.compare(o2.getLength(), o1.getLength()));
        }
        // 总数据量
        double totalSize = 0;
        for (int i = 0; i < buffer.size(); i++) {
            DataBlock dataBlock = buffer.get(i);
            if (enableAutoParallelism) {
                totalSize += dataBlock.getNeededColRawLength();
            } else {
                totalSize += dataBlock.getLength();
            }
        }

        List<List<Long>> groups = Lists.newLinkedList();
        List<List<Long>> tmpGroups = Lists.newLinkedList();
        // Groups target half the ideal size: totalSize 1000 with idealSplitSize 300 gives a half
        // of 150 and nGroup = ceil(6.67) = 7.
        final long halfIdealSplitSize = idealSplitSize / 2;
        int nGroup = (int) Math.ceil(totalSize/halfIdealSplitSize);
        // nGroup is 0 only when the total size is 0, and one group still collects those blocks.
        if (nGroup == 0) {
            nGroup = 1;
        } else if (nGroup > 1000000) {
            throw new RuntimeException("Too much group: " + String.valueOf(nGroup) + ", totalSize: "
                    + String.valueOf(totalSize) + ", splitSize: "
                    + String.valueOf(idealSplitSize));
        }

        // In each group list, index 0 holds the running size and the later entries are buffer
        // indexes.
        for (int i = 0; i < nGroup; i++) {
            tmpGroups.add(Lists.newArrayList(0L));
        }

        // 分组遍历
        for (int i = 0; i < buffer.size(); i++) {
            // Blocks are dealt in snake order, so with 3 groups blocks 0 to 5 go to groups
            // 0,1,2,2,1,0; a group removed once it is full shrinks tmpGroups, which shifts the
            // mapping for later blocks.
            int groupIndex = i % tmpGroups.size();

            int batchNum = i / tmpGroups.size();
            if (batchNum % 2 == 1) { // 奇数批次倒序分配
                groupIndex = tmpGroups.size() - 1 - groupIndex;
            }

            List<Long> aGroup = tmpGroups.get(groupIndex);
            if (enableAutoParallelism) {
                aGroup.set(0, aGroup.get(0) + buffer.get(i).getNeededColRawLength());
            } else {
                aGroup.set(0, aGroup.get(0) + buffer.get(i).getLength());
            }
            aGroup.add(Long.valueOf(i));
            // A group whose total exceeds half the ideal size is moved to groups; without all,
            // dealing stops at the first such group.
            if (aGroup.get(0) > halfIdealSplitSize) {
                groups.add(aGroup); // 拆出这一组
                tmpGroups.remove(groupIndex);
                if (!all) {
                    break;
                }
            }
        }

        // Under-filled groups follow the full ones; without all, only the first entry of groups is
        // emitted.
        groups.addAll(tmpGroups);

        List<DataBlock> blocks = Lists.newArrayList();
        // 按组输出分片
        for (List<Long> aGroup : groups) {
            blocks.clear();

            // The loop stops above index 0 because that slot holds the size; indexes within a
            // group increase, so walking backward removes higher buffer positions first and the
            // lower indexes still to be removed stay valid.
            for (int i = aGroup.size() - 1; i > 0; i--) {
                blocks.add(buffer.get(aGroup.get(i).intValue()));

                if (!all) {
                    buffer.remove(aGroup.get(i).intValue());
                }

                // Each emitted split holds at most blockSize blocks.
                if (blocks.size() >= blockSize) {
                    produce(blocks.toArray(new DataBlock[blocks.size()]));
                    blocks.clear();
                }
            }

            if (!blocks.isEmpty()) {
                produce(blocks.toArray(new DataBlock[blocks.size()]));
            }

            // 一组一组拆出
            if (!all) {
                // Without all, one spill emits exactly one group, which frees room in the buffer
                // before consume adds the next block.
                break;
            }
        }

        if (all) {
            bufferMap.remove(currentGroup);
        }
    }

    @Override
    public void produce(DataBlock[] dataBlocks) {
        // When the ring is full, tryNext throws InsufficientCapacityException; the loop then
        // checks the shared failure flag, parks briefly and retries.
        while (true) {
            InputSplit event = null;
            try {
                long seq = splits.tryNext();
                try {
                    event = splits.get(seq);
                    event.reset(dataBlocks, currentGroup);
                } catch (Exception e) {
                    throw e;
                } finally {
                    // The claimed sequence is published even if reset throws, because a claimed
                    // but unpublished slot would stall the ring's consumers; the exception still
                    // propagates.
                    splits.publish(seq);
                    splitNum += 1;
                }
            } catch (InsufficientCapacityException e) {
                // The failure flag lets a producer blocked on a full ring exit once a consumer
                // elsewhere has failed and the ring may never drain.
                if (statusHandler.failed()) {
                    LOG.error("Exit with the failure flag.");
                    throw new RuntimeException("Exit with the failure flag.");
                }

                LockSupport.parkNanos(1L);
            }

            // event is non-null only after a slot was claimed, so returning here means the split
            // was published.
            if (event != null) return;
        }
    }

    @Override
    public void consume(DataInfo info) {
        // Once the row limit is reached, any non-poison entry is rewritten to poison and the
        // current group is fully spilled, without adding its rows or blocks.
        if (!info.getUri().equals(SplittingUtils.POISON_URI) && ctx.getRowCntLimit() > 0 && rowCnt >= ctx.getRowCntLimit()) {
            LOG.info("Reset " +  info.getUri() + " to " + SplittingUtils.POISON_URI);
            info.setUri(SplittingUtils.POISON_URI);
            spill(enableAutoParallelism ? ctx.getBaseSplitSize() : splitSize, true);
            return;
        }
        enableAutoParallelism |= info.enableAutoParallelism();
        rowCnt += info.getRowCnt() > 0 ? info.getRowCnt() : 0;
        // A poison entry ends its group: all of that group's buffered blocks are flushed and the
        // buffer is dropped.
        if (info.getUri() == SplittingUtils.POISON_URI) {
            spill(enableAutoParallelism ? ctx.getBaseSplitSize() : splitSize, true);
        } else if (isSingleton && buffer.size() >= blockSize) {
            throw new ModifySettingException(
                    ImmutableMap.of(
                            "odps.optimizer.singleton.threshold", "-1",
                            "odps.limit.tablescan.push.down", "false"),
                    "splited file num is more than:" + blockSize + " in singleton mode.");
        } else if (!info.isMergeable()) {
            // An unmergeable file becomes a single-block split covering the whole file.
            produce(new DataBlock[] {new FileDataBlock(info, 0, info.getSize())});
        } else {
            // A positive per-file ideal size overrides splitSize.
            long idealSplitSize = info.getIdealSize() <= 0 ? splitSize : info.getIdealSize();
            double ratio = info.getRatio();
            long offset = 0;
            if (info.isSplittable() && ctx.isFileSplittable()) {
                // A file of size 250 with ideal size 100 emits [0,100) and [100,200) as separate
                // splits and leaves 50 bytes at offset 200; each chunk's column raw length is
                // round(ratio × 100).
                while (offset + idealSplitSize <= info.getSize()) {
                    produce(new DataBlock[] {new FileDataBlock(info, offset, idealSplitSize, Math.round(ratio * idealSplitSize))});
                    offset += idealSplitSize;
                }
            }

            // The tail is handled if bytes remain, or if nothing was emitted yet (offset 0), which
            // includes zero-size files.
            if (info.getSize() - offset > 0 || offset == 0) {
                // A full buffer first spills one group, so the add below keeps the buffer within
                // bufferSize.
                if (buffer.size() == bufferSize) {
                    spill(enableAutoParallelism ? ctx.getBaseSplitSize() : splitSize, false);
                }
                // The tail is buffered if the file is splittable or smaller than the ideal size;
                // otherwise the whole oversized unsplittable file goes out as its own split.
                if ((info.isSplittable() && ctx.isFileSplittable()) || idealSplitSize > info.getSize()) {
                    long length = info.getSize() - offset;
                    // The column raw length is truncated here, whereas the full chunks above use
                    // rounding.
                    buffer.add(new FileDataBlock(info, offset, length, (long)(length * ratio)));
                } else {
                    produce(new DataBlock[]{new FileDataBlock(info, 0, info.getSize())});
                }
            }
        }
    }

    @Override
    public void onEvent(DataInfo event) throws Exception {
        // Order matters: the cancellation check comes first, then the group buffer is switched
        // before consume runs, and the count is raised only after consume succeeds.
        ctx.getQueryContext().checkCanelledAndThrow();
        switchBuffer(event.getGroup());
        consume(event);
        counter.incrementAndGet();
    }

    private void switchBuffer(String group) {
        currentGroup = group;
        buffer = bufferMap.get(group);
        // A group's buffer is created on first use and stays in bufferMap until a spill with all
        // set removes it.
        if (buffer == null) {
            buffer = Lists.newLinkedList();
            bufferMap.put(group, buffer);
        }
    }

    @Override
    public void onStart() {
        if (LOG.isDebugEnabled()) LOG.debug("onStart splitter");
    }

    @Override
    public void onShutdown() {
        if (LOG.isDebugEnabled()) LOG.debug("onShutdown splitter: " + counter.get());
        // check that every group buffer is empty
        for (String group: bufferMap.keySet()) {
            LinkedList<DataBlock> dbList = bufferMap.get(group);
            if (dbList.size() > 0) {
                throw new RuntimeException("Unsupposed status for disruptor splitter buffer map, group: " + group
                    + ", datablock size: " + dbList.size() + ", datablock uri: " + dbList.getFirst().getUri());
            }
        }
        statusHandler.releaseWorker();
    }

    public int getSplitNum() {
        return splitNum;
    }
}
