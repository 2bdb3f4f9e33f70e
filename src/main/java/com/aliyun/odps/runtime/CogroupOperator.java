/*
 * Joins rows from several child inputs by key through a user UDJ that is driven as a coroutine.
 * initialize loads and sets up the UDJ and picks a merge coroutine when no streaming source is
 * given (index below 0), or a hash coroutine otherwise. In hash mode, the first calls to next read
 * every non-streaming child fully into memory and group its records by key into inputGroups, a map
 * the hash coroutine also holds. After that, next resumes the coroutine: when it asks for a pull,
 * next pulls the named child and hands the result back; when it has a batch, next returns it. A
 * WAITING child makes next return WAITING, and the state records where to pick up.
 */
package com.aliyun.odps.runtime;

import com.aliyun.odps.coroutine.CoroutineRunner;
import com.aliyun.odps.data.Record;
import com.aliyun.odps.runtime.descriptor.CogroupDesc;
import com.aliyun.odps.udf.DataAttributes;
import com.aliyun.odps.udf.UDJ;
import com.aliyun.odps.udf.impl.ImplUtils;
import com.aliyun.odps.udf.impl.NativeExecutionContext;
import com.aliyun.odps.udf.impl.batch.DataAttributesImpl;
import com.aliyun.odps.udf.runtime.ExecutionEngineFlags;
import com.aliyun.odps.udf.runtime.ExecutionException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CogroupOperator extends Operator {

  /**
   * Indexes of children that need no preloading or are fully read; loading is complete once it
   * holds every child.
   */
  private Set<Integer> finishedChildren = new HashSet<>();
  /**
   * Key to one record list per child; the same map object goes to HashCogroupCoroutine, so the
   * groups filled later in cogroupLoadedSources are visible to it.
   */
  private Map<RecordView, List<Record>[]> inputGroups = new HashMap<>();
  private List<Record>[] childrenRecords;
  private CoroutineRunner coroutineRunner;
  private int[][] childrenKeyColumns;
  private CogroupDesc desc;
  private Result result;

  private CommonCogroupCoroutine cogroupCoroutine;
  private UDJ udj;

  private enum CoState {
    NOT_INITED,
    RUNNING,
    CHILD_PULLING,
    FINISHED,
  }

  /**
   * NOT_INITED until preloading is done, RUNNING while the coroutine drives, CHILD_PULLING after a
   * child answered WAITING in mid-run, and FINISHED once the coroutine has ended.
   */
  private CoState coState = CoState.NOT_INITED;

  CogroupOperator(CogroupDesc desc) {
    this.desc = desc;
  }

  @Override
  public void initialize() throws ExecutionException {
    try {
      String clzName = desc.getClassName();
      Class<UDJ> udjClz = ImplUtils.loadClassByName(clzName, UDJ.class);
      udj = udjClz.newInstance();

      udj.setup(NativeExecutionContext.get(), initDataAttributes());

      // One record list per child, each created on first use in loadSources.
      childrenRecords = new List[getChildren().size()];
      childrenKeyColumns = desc.getChildrenKeyColumns();

      if (desc.getStreamingSource() < 0) {
        cogroupCoroutine = new MergeCogroupCoroutine(
            udj, desc.getSchema(), childrenKeyColumns, desc.getChildrenValueColumns());

        // mark all children as finished so that no source is preloaded
        for (int i = 0; i < childrenKeyColumns.length; i++) {
          // In merge mode every child counts as finished, so loadSources pulls nothing and returns
          // true at once.
          finishedChildren.add(i);
        }
      } else {
        cogroupCoroutine = new HashCogroupCoroutine(udj, inputGroups, desc.getSchema(),
                                                   desc.getStreamingSource(),
                                                   childrenKeyColumns[desc.getStreamingSource()]);
        // The streaming child is marked finished so it is not preloaded like the others.
        finishedChildren.add(desc.getStreamingSource());
      }

      // The same Result object the coroutine's context returns, so the WAITING and NO_MORE
      // statuses set below land on it.
      result = cogroupCoroutine.getOutputResult();

    } catch (ReflectiveOperationException e) {
      throw new ExecutionException(e);
    }
  }

  private static CommonCogroupCoroutine.Context getContext(CoroutineRunner coroutineRunner) {
    return (CommonCogroupCoroutine.Context) coroutineRunner.getContext();
  }

  @Override
  public Result next(int requestedCount) throws ExecutionException {
    switch (coState) {
      case NOT_INITED:
        // If any child is still waiting, the state stays NOT_INITED; the next call loads again,
        // but only the children not yet finished, and records already read are kept.
        if (! loadSources()) {
          result.setStatus(Result.Status.WAITING);
          return result;
        }

        cogroupLoadedSources();

        coroutineRunner = CoroutineRunner.create(cogroupCoroutine);

        coState = CoState.RUNNING;
        // Falls through to the resume loop after the switch.
        break; // to RUNNING

      case CHILD_PULLING:
        // child is pulling data, we should try to pull data again.
        // this may later change the state to RUNNING or WAITING
        CommonCogroupCoroutine.Context ctx = getContext(coroutineRunner);

        // Retries the pull the coroutine asked for, then keeps resuming it while it requests more
        // pulls; a child that waits again leaves the state at CHILD_PULLING, and a RETURN request
        // hands back its batch.
        do {
          Result pullResult = pull(ctx.getIdx(), ctx.getBatchSize());

          if (pullResult.getStatus() == Result.Status.WAITING) {
            result.setStatus(Result.Status.WAITING);
            return result;
          }

          ctx.setPullResult(pullResult);

          if (! coroutineRunner.execute()) {
            result.setStatus(Result.Status.NO_MORE);
            coState = CoState.FINISHED;
            return result;
          }
        } while (ctx.getRequestType() != CommonCogroupCoroutine.RequestType.RETURN);

        coState = CoState.RUNNING;
        return ctx.getResult();
      case FINISHED:
        return result;
      case RUNNING:
        // no-op
        break;

      default:
        throw new ExecutionException("Invalid cogroup state: " + coState);
    }

    // Each pass resumes the coroutine once; a false from execute means it has ended, so the shared
    // result is marked NO_MORE and later calls return it unchanged.
    while (true) {
      if (! coroutineRunner.execute()) {
        result.setStatus(Result.Status.NO_MORE);
        coState = CoState.FINISHED;
        return result;
      }

      CommonCogroupCoroutine.Context ctx = (CommonCogroupCoroutine.Context) coroutineRunner
          .getContext();

      if (ctx.getRequestType() != CommonCogroupCoroutine.RequestType.PULL) {
        return ctx.getResult();
      }

      // A pull request names the child index and the row count; its result is stored in the
      // context for the coroutine to read when resumed.
      Result pullResult = pull(ctx.getIdx(), ctx.getBatchSize());

      if (pullResult.getStatus() == Result.Status.WAITING) {
        coState = CoState.CHILD_PULLING;
        result.setStatus(Result.Status.WAITING);
        return result;
      }

      ctx.setPullResult(pullResult);
    }
  }

  @Override
  public RowSchema getSchema() {
    return desc.getSchema();
  }

  @Override
  public void close() {
    udj.close();
  }

  /**
   * Builds the UDJ's attributes from the output schema text plus every user property in the
   * descriptor.
   */
  private DataAttributes initDataAttributes() {
    DataAttributesImpl attributes = new DataAttributesImpl(new HashMap<String, String>(), true);
    attributes.setOutputSchema(desc.getSchema().toString());
    for (Map.Entry<String, String> entry : desc.getUserProperties().entrySet()) {
      attributes.set(entry.getKey(), entry.getValue());
    }

    return attributes;
  }

  /**
   * Drains each unfinished child until its status is not OK; the rows of every pulled batch,
   * including the last one that came with NO_MORE or WAITING, are converted and appended. A
   * waiting child is left for a later call while the loop goes on to the next child, and the
   * result is true only when all children are finished.
   */
  private boolean loadSources() throws ExecutionException {
    for (int i = 0; i < getChildren().size(); i++) {
      if (finishedChildren.contains(i)) {
        continue;
      }

      Result.Status status = Result.Status.OK;

      while(status == Result.Status.OK) {
        Result view = pull(i, ExecutionEngineFlags.getBatchRowCount());

        status = view.getStatus();

        if (childrenRecords[i] == null) {
          childrenRecords[i] = new ArrayList<>();
        }

        childrenRecords[i].addAll(RuntimeUtils.convertVectorizedRowIntoRecords(view.getRowBatch()));

        if (status == Result.Status.NO_MORE) {
          finishedChildren.add(i);
        } else if (status == Result.Status.WAITING) {
        }
      }
    }

    return finishedChildren.size() == getChildren().size();
  }

  /**
   * Only hash mode groups the preloaded records; in merge mode nothing is preloaded, so there is
   * nothing to group.
   */
  private void cogroupLoadedSources() {
    if (desc.getStreamingSource() < 0) {
      return;
    }

    for (int i = 0; i < childrenRecords.length; i++) {
      if (i == desc.getStreamingSource()) {
        continue;
      }

      int[] keyColumns = childrenKeyColumns[i];
      // One view is reused as a lookup probe through setRecord; on a miss a copy is stored as the
      // map key, since the probe changes with the next record.
      RecordView key = new RecordView(keyColumns);
      for (Record rec : childrenRecords[i]) {
        key.setRecord(rec);
        List<Record>[] group = inputGroups.get(key);
        if (group == null) {
          group = createMapValues();
          inputGroups.put(new RecordView(key), group);
        }
        group[i].add(rec);
      }
    }
  }

  /**
   * Gives every child an empty list, so group[i].add never meets null; for 3 children and a new
   * key read from child 2, the group becomes [[], [], [rec]].
   */
  private List<Record>[] createMapValues() {
    List<Record>[] r =  new List[getChildren().size()];
    for (int i = 0; i < r.length; i++) {
      r[i] = new ArrayList<Record>();
    }
    return r;
  }
}
