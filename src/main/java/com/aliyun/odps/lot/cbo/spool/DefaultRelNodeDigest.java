package com.aliyun.odps.lot.cbo.spool;

import com.aliyun.odps.lot.cbo.rel.core.Spool;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.externalize.RelWriterImpl;
import org.apache.calcite.sql.SqlExplainLevel;
import org.apache.calcite.util.Pair;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

/**
 * Structural digest of a subtree: the explain text of the node and all its inputs at
 * {@link SqlExplainLevel#DIGEST_ATTRIBUTES} (no node ids), with every {@link Spool} left out,
 * so that a spool, the node it replaced and a copy of that node all share one digest.
 */
public class DefaultRelNodeDigest implements RelNodeDigest {

  @Override
  public String digest(RelNode rel) {
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    rel.explain(new SpoolSkippingWriter(pw));
    // Flushed before reading so the StringWriter holds the whole text.
    pw.flush();
    return sw.toString();
  }

  private static final class SpoolSkippingWriter extends RelWriterImpl {
    SpoolSkippingWriter(PrintWriter pw) {
      super(pw, SqlExplainLevel.DIGEST_ATTRIBUTES, false);
    }

    @Override
    protected void explain_(RelNode rel, List<Pair<String, Object>> values) {
      // A one-input spool prints its input in its own place, so it adds no line of its own. A
      // spool with any other input count is printed as itself.
      if (rel instanceof Spool && rel.getInputs().size() == 1) {
        rel.getInput(0).explain(this);
        return;
      }
      super.explain_(rel, values);
    }
  }
}
