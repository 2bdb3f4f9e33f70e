/*
 * Mutable holder for one split: an array of DataBlocks plus a group name. Ring slots start empty
 * through InputSplitFactory and are refilled by reset, which keeps the caller's array, while the
 * array constructor copies it and copyOf copies every block. DUMMY is a shared split holding one
 * zero-length block.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.disruptor;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class InputSplit {

    // Privates
    private DataBlock[] blocks;
    private String group;

    // Statics
    private static final String DUMMY_INTPU_URL = "pangu://dummy_input";
    /**
     * The dummy block is zero bytes long at offset 0.
     */
    private static final DataBlock[] DUMMY_DATABLOCK =
        new DataBlock[] {new FileDataBlock(new DataInfo(DUMMY_INTPU_URL, 0), 0, 0)};

    public static final InputSplit DUMMY = new InputSplit(DUMMY_DATABLOCK);

    public InputSplit() {
    }

    public InputSplit(final DataBlock[] blocks, String group) {
        // Copies the array, but the blocks inside it are shared.
        this.blocks = Arrays.copyOf(blocks, blocks.length);
        this.group = group;
    }

    public InputSplit(final DataBlock[] blocks) {
        this(blocks, null);
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public long getSize() {
        // Blocks must have been set first; an instance from the no-argument constructor has a null
        // array until reset.
        assert (blocks != null);
        long size = 0;
        for (DataBlock block : blocks) {
            size += block.getLength();
        }
        return size;
    }

    public List<String> getSplitInfos() {
        List<String> indexes = Lists.newArrayList();
        for (DataBlock block : blocks ) {
            indexes.add(block.toString());
        }
        return indexes;
    }

    public DataBlock[] getBlocks() {
        return blocks;
    }

    public void setBlocks(DataBlock[] blocks) {
        this.blocks = blocks;
    }

    public void sortBlocks() {
      // Arrays.asList is a view over blocks, so the sort reorders the existing array in place by
      // toString text; toArray then builds a new array.
      List<DataBlock> bks = Arrays.asList(blocks);
      Collections.sort(bks, Comparator.comparing(o -> o.toString()));
      blocks = bks.toArray(new DataBlock[bks.size()]);

    }

    public InputSplit copyOf() {
       // Deep copy: each block is copied through its own copyOf, unlike reset, which shares the
       // array.
       InputSplit is = new InputSplit();
       is.group = group;
       is.blocks = new DataBlock[blocks.length];
       for (int i = 0; i < blocks.length; ++i) {
           is.blocks[i] = blocks[i].copyOf();
       }
       return is;
    }

    public void reset(final DataBlock[] blocks, String group) {
        // Stores the given array without copying; DisruptorSplitter passes a fresh array to each
        // produce call.
        this.blocks = blocks;
        this.group = group;
    }

}
