/*
 * Turns a plan into a text digest by letting the root explain itself at DIGEST_ATTRIBUTES level
 * into a StringWriter. ResultCacheProcessor hashes this text into a cache key.
 */
package com.aliyun.odps.lot.cbo.plan.resultcache;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelWriter;
import org.apache.calcite.rel.externalize.RelWriterImpl;
import org.apache.calcite.sql.SqlExplainLevel;

public class ResultCacheDigestGenerator {

  public static String digest(RelNode root) {
    StringWriter sw = new StringWriter();
    final PrintWriter pw = new PrintWriter(sw);
    RelWriter planWriter = new RelWriterWithDataVersion(pw);
    root.explain(planWriter);
    // The flush pushes any buffered output into the StringWriter before it is read.
    pw.flush();
    return sw.toString();
  }

  public static class RelWriterWithDataVersion extends RelWriterImpl {

    public RelWriterWithDataVersion(PrintWriter pw) {
      // The last argument false turns off node id prefixes, so equal plans built in different
      // sessions give equal text.
      super(pw, SqlExplainLevel.DIGEST_ATTRIBUTES, false);
    }
  }

}
