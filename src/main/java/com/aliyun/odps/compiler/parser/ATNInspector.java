/*
 * Turns one parser rule of an ANTLR ATN into a list of token-and-rule sequences written like
 * grammar notation. inspect finds the rule's start state, and craw walks every path through the
 * rule, stepping over invoked rules to their follow states, forking a cloned Series at each branch
 * and marking repeats as Plus blocks. mergeList then folds each shorter series into longer ones it
 * matches except for one contiguous run, which becomes an Optional block. Series.toString renders
 * the result with parentheses and ?, + or *.
 */
package com.aliyun.odps.compiler.parser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.antlr.v4.runtime.Vocabulary;
import org.antlr.v4.runtime.atn.ATN;
import org.antlr.v4.runtime.atn.ATNState;
import org.antlr.v4.runtime.atn.PrecedencePredicateTransition;
import org.antlr.v4.runtime.atn.RuleStopState;
import org.antlr.v4.runtime.atn.RuleTransition;
import org.antlr.v4.runtime.atn.Transition;
import org.antlr.v4.runtime.misc.Interval;

public class ATNInspector {

  private ATN atn;
  private Vocabulary vocabulary;
  private String[] ruleNames;

  public ATNInspector(ATN atn, Vocabulary vocabulary, String[] ruleNames) {
    this.atn = atn;
    this.vocabulary = vocabulary;
    this.ruleNames = ruleNames;
  }

  /**
   * Returns null when the ATN has no start state for ruleId. Otherwise it returns the merged
   * series, longest first.
   */
  public List<Series> inspect(int ruleId) {
    List<ATNState> states = atn.states;

    // find rule start
    ATNState ruleStart = null;

    for (ATNState rule : states) {
      if (rule.ruleIndex == ruleId) {
        if (rule.getStateType() == ATNState.RULE_START) {
          ruleStart = rule;
          break;
        }
      }
    }

    if (ruleStart == null) {
      return null;
    }

    List<Series> result = new ArrayList<Series>();
    craw(ruleStart, result, null);
    mergeList(result);

    return result;
  }

  /**
   * On the last branch the walk extends series_ in place, and on every other branch it extends a
   * clone. A null series_ starts a new series that is added to result at once.
   */
  private void craw(ATNState ruleStart, List<Series> result, Series series_) {
    if (series_ == null) {
      series_ = new Series(new Series.NameProvider(vocabulary, ruleNames));
      result.add(series_);
    }

    Series series = series_;
    if (ruleStart.getClass() == RuleStopState.class) {
      series.stopped = true;
      return;
    }

    // A state already on this path means the walk has come round a loop. From here on, targets
    // already visited are skipped, so the walk cannot cycle.
    boolean loopback = series.stateMap.containsKey(ruleStart.stateNumber);
    int forks = 0;

    // Records the index the next transition will take, so that a later back edge to this state
    // knows where the repeated run starts.
    series.stateMap.put(ruleStart.stateNumber, series.transitions.size());

    for (Transition transition : ruleStart.getTransitions()) {
      // A rule call is followed to its follow state, so the walk stays inside this rule and
      // records the call as one step.
      int targetState = transition.getClass() == RuleTransition.class ?
          ((RuleTransition)transition).followState.stateNumber : transition.target.stateNumber;
      if (loopback && series.stateMap.containsKey(targetState)) {
        continue;
      }

      forks++;

      // handle loopback and left recursion
      if (transition.isEpsilon() && series_.stateMap.containsKey(targetState)) {
        // Added before cloning so that every branch carries it. If this state was first seen when
        // the series held 2 transitions and it now holds 5, then transitions 2 to 4 repeat.
        series_.addBlock(Block.BlockType.Plus, series_.stateMap.get(targetState),
            series_.transitions.size() - 1);
      }
    }

    List<Series> clones = new ArrayList<Series>();
    for (Transition transition : ruleStart.getTransitions()) {
      ATNState target = transition.getClass() == RuleTransition.class ?
          ((RuleTransition)transition).followState : transition.target;
      if (loopback && series.stateMap.containsKey(target.stateNumber)) {
        continue;
      }

      // Only the last remaining branch reuses series_. Earlier branches work on copies taken
      // before series_ is extended any further.
      if (forks == 1) {
        series = series_;
      } else {
        try {
          series = series_.clone();
        } catch (CloneNotSupportedException e) {
          throw new RuntimeException("clone not supported");
        }
      }

      forks--;

      // Rule calls, precedence predicates and token-consuming steps are kept; other epsilon moves
      // leave no trace.
      if (transition.getClass() == RuleTransition.class ||
          transition.getClass() == PrecedencePredicateTransition.class ||
          !transition.isEpsilon()) {
        series.transitions.add(transition);
      }

      if (target.ruleIndex == ruleStart.ruleIndex) {
        craw(target, result, series);
      }

      // A clone that changed becomes its own path; series_ is already in result. One that reached
      // the rule stop unchanged is kept until every branch is taken, so it is compared with the
      // finished series_.
      if (series != series_ && !series.equals(series_)) {
        result.add(series);
      } else if (series != series_ && series.stopped) {
        clones.add(series);
      }
    }

    for (Series clone : clones) {
      if (!clone.equals(series_)) {
        result.add(clone);
      }
    }
  }

  /**
   * Orders longer series first, so in mergeList the series at index i is never longer than any
   * series before it.
   */
  private static Comparator<? super Series> sequenceLengthComparator = new Comparator<Series>() {
    @Override
    public int compare(Series o1, Series o2) {
      return o2.transitions.size() - o1.transitions.size();
    }
  };

  /**
   * Runs passes from the shortest series upward, and a series merged into any longer one is
   * removed. Merging changes only blocks, not lengths, so the order from the single sort holds.
   * Passes stop after one that leaves at most one series, 100 or more series, or an unchanged
   * count.
   */
  private void mergeList(List<Series> result) {
    Collections.sort(result, sequenceLengthComparator);

    int oldSize, newSize;
    do {
      oldSize = result.size();
      for (int i = result.size() - 1; i > 0; i--) {
        boolean merged = false;
        for (int j = i - 1; j >= 0; j--) {
          // Because |= evaluates merge every time, a short series is tried against every longer
          // one and may mark optional runs in several of them.
          merged |= merge(result.get(i), result.get(j));
        }

        if (merged) {
          result.remove(i);
        }
      }

      for (Series v: result) {
        v.removeOverlapBlocks();
        // The state map is read only during craw, so it is dropped here.
        v.stateMap = null;
      }

      newSize = result.size();
    } while (newSize > 1 && newSize < 100 && newSize != oldSize);
  }

  /**
   * Returns true when short_ duplicates long_, or when short_ equals long_ with one contiguous run
   * removed. In the second case long_ gains an Optional block over that run.
   */
  private boolean merge(Series short_, Series long_) {
    if (short_.transitions.size() == long_.transitions.size()) {
      return short_.equals(long_);
    }

    int shortSize = short_.transitions.size(), longSize = long_.transitions.size();

    // find bound
    int[] bounds = findBound(short_, long_, shortSize, longSize);
    if (bounds == null) {
      return false;
    }

    int left = bounds[0];
    int right = bounds[1];

    // validate blocks
    if (!validateBlocks(short_, long_, left, right, shortSize, longSize)) {
      return false;
    }

    long_.addBlock(Block.BlockType.Optional, left, right);

    return true;
  }

  /**
   * Compares transitions by identity. i is the length of the common prefix, and j is where
   * short_[i] next appears in long_, or the end of long_ when short_ is a prefix of it. Short A C
   * against long A B C gives i 1, j 2 and bounds [1, 1] around B; short A against A B C gives [1,
   * 2].
   */
  private int[] findBound(Series short_, Series long_, int shortSize, int longSize) {
    // find bound
    int i = 0, j = 0;
    for (; i < shortSize && short_.transitions.get(i) == long_.getTransitions().get(i); i++)
      ;
    if (i == shortSize) {
      j = longSize;
    } else {
      for (j = i + 1; j < longSize; j++) {
        if (short_.transitions.get(i) == long_.transitions.get(j)) {
          break;
        }
      }
    }

    // common suffix length
    if (longSize - shortSize != j - i) {
      // Taken when the skipped run does not cover the whole length difference, so the two series
      // differ in more than one place.
      return null;
    }

    for (int k = i; k < shortSize; k++) {
      if (short_.transitions.get(k) != long_.transitions.get(j + k - i)) {
        return null;
      }
    }

    return new int[]{i, j - 1};
  }

  /**
   * Keeps long_'s blocks well nested once the run becomes optional. Blocks crossing an edge of the
   * run reject the merge, and blocks inside the run or equal to it are accepted. Any other block
   * must appear in short_ with the same type at matching positions, counted from the front before
   * the run and from the back after it.
   */
  private boolean validateBlocks(Series short_, Series long_, int left, int right, int shortSize, int longSize) {
    // validate blocks
    for (Block block : long_.blocks) {
      if (block.start < left && block.end >= left && block.end < right
          || block.end > right && block.start > left && block.start <= right) {
        return false;
      }

      if (block.start > left && block.start <= right) {
        continue;
      }

      if (block.start == left && block.end == right) {
        continue;
      }

      boolean pass = false;
      for (Block shortBlock : short_.blocks) {
        if (block.type == shortBlock.type &&
            (
                block.start <= left && block.start == shortBlock.start ||
                    block.start > right && longSize - block.start == shortSize - shortBlock.start
            ) &&
            (
                block.end < left && block.end == shortBlock.end ||
                    block.end >= right && longSize - block.end == shortSize - shortBlock.end)) {
          pass = true;
          break;
        }
      }

      // A block with no counterpart still passes if it is Optional and short_ already treats the
      // matching span as optional; positions after the run are shifted back by the length
      // difference.
      if (!pass && (
          block.type != Block.BlockType.Optional ||
              !short_.isSequenceOptional(block.start <= left ? block.start : shortSize + block.start - longSize,
                  block.end < left ? block.end : shortSize + block.end - longSize))) {
        return false;
      }
    }
    return true;
  }

  /**
   * Holds one path through the rule: its steps, the blocks over them and, during the walk, a map
   * from state number to the step index where that state was entered. Equality covers steps and
   * blocks only, so stopped and the map never affect duplicate checks.
   */
  public static class Series implements Cloneable {
    private NameProvider nameProvider;

    private List<Transition> transitions = new ArrayList<Transition>();
    private List<Block> blocks = new ArrayList<Block>();
    private Map<Integer, Integer> stateMap = new HashMap<Integer, Integer>();
    /**
     * True once the walk of this series reached the rule stop.
     */
    private boolean stopped;

    public Series(NameProvider nameProvider) {
      this.nameProvider = nameProvider;
    }

    public List<Transition> getTransitions() {
      return transitions;
    }

    public List<Block> getBlocks() {
      return blocks;
    }

    @Override
    public Series clone() throws CloneNotSupportedException {
      // The lists and the map are copied, so each branch appends to its own.
      Series clone = (Series) super.clone();
      clone.transitions = new ArrayList<Transition>(transitions);
      clone.blocks = new ArrayList<Block>(blocks);
      clone.stateMap = new HashMap<Integer, Integer>(stateMap);
      clone.nameProvider = nameProvider;
      return clone;
    }

    @Override
    public String toString() {
      StringBuilder b = new StringBuilder();
      // Before each step, opens every block starting there, outermost first; after the step,
      // closes blocks ending there, innermost first, each followed by its ?, + or * mark.
      for (int i = 0; i < transitions.size(); i++) {
        for (int k = blocks.size() - 1; k >= 0 ; k--) {
          if (blocks.get(k).start == i) {
            b.append("( ");
          } else if (blocks.get(k).end < i) {
            break;
          }
        }

        Transition tran = transitions.get(i);
        if (tran.getClass() == RuleTransition.class) {
          b.append(nameProvider.getRuleName(((RuleTransition) tran).ruleIndex));
          if (((RuleTransition) tran).precedence > 0) {
            b.append("[_p=").append(((RuleTransition) tran).precedence).append("]");
          }
          b.append(" ");
        } else if (!tran.isEpsilon()) {
          append(b, tran);
        } else if (tran.getClass() == PrecedencePredicateTransition.class) {
          b.append("{").append(tran.toString()).append("}? ");
        }

        for (Block block : getBlocks()) {
          if (block.end == i) {
            b.append(")").append(block).append(" ");
          }
          if (block.end > i) {
            break;
          }
        }
      }

      return b.toString();
    }

    /**
     * A label with several token types prints as a parenthesised alternation such as (A | B ), and
     * -1 prints as EOF.
     */
    private void append(StringBuilder b, Transition tran) {
      StringBuilder content = new StringBuilder();
      int size = 0;
      for (Interval interval : tran.label().getIntervals()) {
        for (int i = interval.a; i <= interval.b; i++) {
          if (size > 0) {
            content.append("| ");
          }
          if (i == -1) {
            content.append("EOF");
          } else {
            content.append(nameProvider.getTokenName(i)).append(" ");
          }
          size++;
        }
      }

      if (size > 1) {
        b.append("(");
      }
      b.append(content);
      if (size > 1) {
        b.append(")");
      }
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      Series series = (Series) o;

      return transitions.equals(series.transitions) && blocks.equals(series.blocks);

    }

    @Override
    public int hashCode() {
      int result = transitions != null ? transitions.hashCode() : 0;
      result = 31 * result + (blocks != null ? blocks.hashCode() : 0);
      return result;
    }

    /**
     * Keeps blocks sorted by end and, for equal ends, inner before outer. A second block over the
     * same range merges into the first: a Star on either side, or Plus with Optional, becomes
     * Star, and equal types stay as they are.
     */
    public void addBlock(Block.BlockType type, int start, int end) {
      if (start > end) {
        throw new RuntimeException("start > end. Should never happen. Check for bugs. ");
      }

      int i;
      for (i = 0; i < blocks.size(); i++) {
        Block blk = blocks.get(i);
        if (blk.end == end && blk.start == start) {
          if (type == Block.BlockType.Star || blk.type == Block.BlockType.Star ||
              type == Block.BlockType.Plus && blk.type == Block.BlockType.Optional ||
              type == Block.BlockType.Optional && blk.type == Block.BlockType.Plus) {
            blk.type = Block.BlockType.Star;
          }
          return;
        } else if (blk.end > end || blk.end == end && blk.start < start) {
          break;
        }
      }

      // Throws when the neighbours at the insertion point would break that sort order.
      if (i > 0 && (blocks.get(i-1).end > end || blocks.get(i-1).end == end && blocks.get(i-1).start < start) ||
          i < blocks.size() && (blocks.get(i).end < end || blocks.get(i).end == end && blocks.get(i).start > start)) {
        throw new RuntimeException("Blocks are not well-formed. Should never happened. Check for bugs. ");
      }

      Block block = new Block();
      block.type = type;
      block.start = start;
      block.end = end;
      blocks.add(i, block);
    }

    /**
     * Drops an Optional block spanning several steps when the blocks inside it already make its
     * whole span optional. Block 0 has no inner blocks to check.
     */
    public void removeOverlapBlocks() {
      for (int i = blocks.size() - 1; i > 0; i--) {
        Block large = blocks.get(i);
        if (large.type == Block.BlockType.Optional && large.start != large.end) {
          if (isSequenceOptional(large.start, large.end, i - 1)) {
            blocks.remove(i);
          }
        }
      }
    }

    public boolean isSequenceOptional(int start, int end) {
      return isSequenceOptional(start, end, blocks.size() - 1);
    }

    /**
     * Walks inner blocks from orgI downward, peeling off each block that ends at end, until end
     * passes start. With blocks ?[2,2] and ?[3,4], the span [2,4] peels [3,4] and then [2,2], so
     * it is optional. A Plus block, or a gap with no block ending at end, makes it not optional.
     */
    private boolean isSequenceOptional(int start, int end, int orgI) {
      // left recursive block and multi prefix block are thought of not optional
      for (int j = orgI; j >= 0; j--) {
        Block small = blocks.get(j);
        if (small.end == end) {
          if (small.type == Block.BlockType.Plus) {
            return false;
          }

          end = small.start - 1;
          if (end == start - 1) {
            // [start, end] is optional
            return true;
          }
        } else if (small.end < end) {
          return false;
        }
      }

      return false;
    }

    public static class NameProvider {
      private Vocabulary voc;
      private String[] ruleNames;

      public NameProvider(Vocabulary vocabulary, String[] ruleNames) {
        this.voc = vocabulary;
        this.ruleNames = ruleNames;
      }

      public String getRuleName(int index) {
        return ruleNames[index];
      }

      public String getTokenName(int id) {
        return voc.getDisplayName(id);
      }
    }
  }

  public static class Block {
    private int start;
    private int end;
    private BlockType type;

    /**
     * Indexed by BlockType value: Optional ?, Plus +, Star *.
     */
    private static String[] displays = new String[] {"?", "+", "*"};

    @Override
    public String toString() {
      return displays[type.value];
    }

    public enum BlockType {
      Optional(0), Plus(1), Star(2);
      private int value;
      BlockType(int value) {
        this.value = value;
      }

      public int getValue() {
        return value;
      }
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      Block block = (Block) o;

      return start == block.start && end == block.end && type == block.type;

    }

    @Override
    public int hashCode() {
      int result = start;
      result = 31 * result + end;
      result = 31 * result + type.hashCode();
      return result;
    }
  }
}
