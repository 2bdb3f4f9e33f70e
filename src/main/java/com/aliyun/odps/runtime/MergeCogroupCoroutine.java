/*
 * Runs a user-defined join as a sort-merge over two inputs. Each input is read group by group
 * through a StreamedGroupIterator, and the current left and right group keys are compared to
 * decide which groups go to udj.join together. A key present on only one side is joined against an
 * empty iterator, so unmatched groups from either input still reach the join. Before every
 * udj.join call the output's left and right join keys are set, with null for a missing side, and
 * output is closed once both inputs are exhausted.
 */
package com.aliyun.odps.runtime;

import com.aliyun.odps.coroutine.Continuation;
import com.aliyun.odps.data.Record;
import com.aliyun.odps.udf.UDJ;

import java.util.Iterator;

class MergeCogroupCoroutine extends CommonCogroupCoroutine {
  private int[] leftKeyIndicies;
  private int[] rightKeyIndices;
  private int[] leftValueIndicies;
  private int[] rightValueIndicies;
  
  /**
   * Index 0 of keyIndices and valueIndices describes the left input and index 1 the right,
   * matching the source numbers 0 and 1 given to the iterators in run.
   */
  MergeCogroupCoroutine(UDJ udj, RowSchema schema, int[][] keyIndices, int[][] valueIndices) {
    super(udj, schema);
    this.leftKeyIndicies = keyIndices[0];
    this.rightKeyIndices = keyIndices[1];
    this.leftValueIndicies = valueIndices[0];
    this.rightValueIndicies = valueIndices[1];
  }

  @Override
  public void run(Continuation cont) {
    this.cont = cont;
    cont.setContext(ctx);
    EmptyRecordIterator emptyIter = new EmptyRecordIterator();
    StreamedGroupIterator leftGroupIter 
        = new StreamedGroupIterator(0, cont, ctx, leftKeyIndicies, leftValueIndicies);
    StreamedGroupIterator rightGroupIter 
        = new StreamedGroupIterator(1, cont, ctx, rightKeyIndices, rightValueIndicies);
    
    Iterator<Record> leftIter = leftGroupIter.nextGroup();
    Iterator<Record> rightIter = rightGroupIter.nextGroup();
    
    while (leftIter != null & rightIter != null) {
      RecordView leftKey = leftGroupIter.getCurrentGroupKey();
      RecordView rightKey = rightGroupIter.getCurrentGroupKey();
      
      // Only the side with the smaller key advances, so matches are found only if both inputs
      // deliver groups in ascending order under compare; for left keys 1,3 and right keys 2,3 the
      // steps are left 1 alone, right 2 alone, then 3 with 3.
      int ret = leftKey.compare(rightKey);
      if (ret == 0) {
        output.setLeftJoinkey(leftKey);
        output.setRightJoinkey(rightKey);
        udj.join(leftKey, leftIter, rightIter, output);
        leftIter = leftGroupIter.nextGroup();
        rightIter = rightGroupIter.nextGroup();
      } else if (ret < 0) {
        // leftKey go ahead
        output.setLeftJoinkey(leftKey);
        output.setRightJoinkey(null);
        udj.join(leftKey, leftIter, emptyIter, output);
        leftIter = leftGroupIter.nextGroup();
      } else {
        // rightKey go ahead
        output.setLeftJoinkey(null);
        output.setRightJoinkey(rightKey);
        udj.join(rightKey, emptyIter, rightIter, output);
        rightIter = rightGroupIter.nextGroup();
      }
    }
    
    // output remaining
    while (leftIter != null) {
      RecordView leftKey = leftGroupIter.getCurrentGroupKey();
      output.setLeftJoinkey(leftKey);
      output.setRightJoinkey(null);
      udj.join(leftKey, leftIter, emptyIter, output);
      leftIter = leftGroupIter.nextGroup();
    }
    
    while (rightIter != null) {
      RecordView rightKey = rightGroupIter.getCurrentGroupKey();
      output.setLeftJoinkey(null);
      output.setRightJoinkey(rightKey);
      udj.join(rightKey, emptyIter, rightIter, output);
      rightIter = rightGroupIter.nextGroup();
    }
    
    output.close();
  }
}
