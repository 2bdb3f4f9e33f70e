package com.aliyun.odps.lot.cbo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import alsario.odps.ExpressionProtos;
import alsario.odps.midlot.Midlottask;
import alsario.odps.pot.Clusterdescription;
import alsario.odps.pot.Distribution;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The two dump tools: MidLot2Txt prints a midlot task file, ClusterMetaToText a cluster
 * distribution description (to stdout, and to a second file when one is named).
 */
public class ProtoToTextTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private final ByteArrayOutputStream stdout = new ByteArrayOutputStream();
  private PrintStream saved;

  @Before
  public void captureStdout() {
    saved = System.out;
    System.setOut(new PrintStream(stdout, true));
  }

  @After
  public void restoreStdout() {
    System.setOut(saved);
  }

  private String out() {
    return new String(stdout.toByteArray(), StandardCharsets.UTF_8);
  }

  private File write(com.google.protobuf.Message m, String name) throws IOException {
    File f = tmp.newFile(name);
    try (FileOutputStream os = new FileOutputStream(f)) {
      m.writeTo(os);
    }
    return f;
  }

  @Test
  public void midLotFileIsPrintedAsText() throws Exception {
    Midlottask.MidLotTask task = Midlottask.MidLotTask.newBuilder()
        .addEnvironment(Midlottask.MidLotTask.Environment.newBuilder()
            .setKey("odps.sql.mapper.split.size").setValue("256"))
        .build();
    File f = write(task, "task.midlot");

    MidLot2Txt.main(new String[] {f.getPath()});

    String text = out();
    assertTrue(text, text.contains("Key: \"odps.sql.mapper.split.size\""));
    assertTrue(text, text.contains("Value: \"256\""));
  }

  @Test
  public void clusterMetaIsPrintedAndWrittenToTheSecondFile() throws Exception {
    Clusterdescription.ColumnValue one = Clusterdescription.ColumnValue.newBuilder()
        .setConstantValue(ExpressionProtos.Constant.newBuilder().setBigInt(1)).build();
    Clusterdescription.ColumnValue ten = Clusterdescription.ColumnValue.newBuilder()
        .setConstantValue(ExpressionProtos.Constant.newBuilder().setBigInt(10)).build();
    Distribution.DistributionDesc desc = Distribution.DistributionDesc.newBuilder()
        .addBoundary(Clusterdescription.ClusterBoundary.newBuilder()
            .addLowerKey(one).addUpperKey(ten).setIncludeLowerKey(true).setIncludeUpperKey(false))
        .build();
    File in = write(desc, "cluster.meta");
    File target = new File(tmp.getRoot(), "cluster.txt");

    ClusterMetaToText.main(new String[] {in.getPath(), target.getPath()});

    String printed = out();
    assertTrue(printed, printed.contains("BigInt: 10"));
    assertTrue(printed, printed.contains("IncludeLowerKey: true"));
    assertEquals(desc.toString(), new String(Files.readAllBytes(target.toPath()),
        StandardCharsets.UTF_8));
  }

  @Test
  public void missingClusterMetaFileIsReported() throws Exception {
    try {
      ClusterMetaToText.main(new String[] {new File(tmp.getRoot(), "absent").getPath()});
      fail("a missing file must fail");
    } catch (FileNotFoundException expected) {
      assertTrue(out(), out().startsWith("Invalid cluster meta file!"));
    }
  }
}
