package com.aliyun.odps.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.aliyun.odps.Instance;
import com.aliyun.odps.Odps;
import com.aliyun.odps.account.AliyunAccount;
import com.aliyun.odps.compiler.log.Logger;

/**
 * osqlc submit against the compute-service stand-in, started as Main starts it.
 */
public class SubmitJobTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void scriptPartsAreHandedOnInDependencyOrder() throws Exception {
    // The prop file's end_point names tmp/service, so the instances the submit creates land under
    // the temporary folder.
    File prop = StandInProject.create(tmp.getRoot());
    File script = new File(tmp.getRoot(), "job.sql");
    // Part 2 comes first in the file but declares that it depends on part 1, so the start-time
    // order checked below differs from file order.
    Files.write(script.toPath(), ("-- 2 depends 1\n"
        + "insert into customers select 2, 'b';\n"
        + "-- 1\n"
        + "insert into customers select 1, 'a';\n").getBytes(StandardCharsets.UTF_8));
    final List<String> messages = new ArrayList<String>();
    // Only item parameters are kept, and the list is locked both where it is filled and where it
    // is read.
    Logger logger = new ItemLogger(item -> {
      synchronized (messages) {
        for (Object p : item.getParams()) {
          messages.add(String.valueOf(p));
        }
      }
    });

    int r = new CommandLineParser(new String[] {"submit", script.getPath(), "-prop", prop.getPath()})
        .parse().run(logger);

    assertEquals(0, r);
    File instancesDir = new File(tmp.getRoot(), "service/demo/instances");
    String[] ids = instancesDir.list();
    // One instance for each of the two script parts.
    assertEquals(2, ids.length);
    Odps odps = new Odps(new AliyunAccount("tester", "none"));
    odps.setEndpoint(new File(tmp.getRoot(), "service").toURI().toString());
    List<Instance> instances = new ArrayList<Instance>();
    for (String id : ids) {
      instances.add(odps.instances().get("demo", id));
    }
    // Sorting by start time puts the instances in run order, so index 0 must be part 1.
    instances.sort((a, b) -> a.getStartTime().compareTo(b.getStartTime()));
    assertEquals("insert into customers select 1, 'a';", instances.get(0).getTasks().get(0).getCommandText().trim());
    assertEquals("insert into customers select 2, 'b';", instances.get(1).getTasks().get(0).getCommandText().trim());
    assertTrue(instances.get(1).getTasks().get(0).getComment().startsWith("2 depends 1"));
    synchronized (messages) {
      assertTrue(messages.toString(), messages.stream().anyMatch(m -> m.contains("Job status: Succeed")));
      assertTrue(messages.toString(), messages.stream().anyMatch(m -> m.contains("JobNode 2 is completed")));
    }
  }

  @Test
  public void missingPropIsReported() {
    PrintStream old = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    // The parse writes the missing-prop message to standard output and returns null, so output is
    // captured here and restored in finally even if the assertion fails.
    System.setOut(new PrintStream(buf, true));
    try {
      assertNull(new CommandLineParser(new String[] {"submit", "job.sql"}).parse());
    } finally {
      System.setOut(old);
    }
    assertTrue(buf.toString().contains("Missing prop file for ODPS connection"));
  }
}
