/*
 * Checks how DataAttributesImpl reads a string map of system and user attributes, and how
 * FilesDescriptor works out output paths from JSON. Schemas are lists of name:type entries joined
 * by ';', needed indexes are joined by ',', and resources by ';'. One test checks what gets parsed
 * and the Hive properties built from it. Another checks that inconsistent maps are refused with
 * IllegalArgumentException and that verifySchema throws on a type mismatch. The last builds
 * FilesDescriptor objects with Gson and checks the output path for each kind of location.
 */
package com.aliyun.odps.udf.impl.batch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.aliyun.odps.OdpsType;
import com.google.gson.Gson;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * How the attributes and file descriptions an external table's storage handler receives are read.
 */
public class DataAttributesImplTest {

  /**
   * Every map carries both schema keys plus one user key, "user.key", so the tests can check that
   * user attributes survive while system keys are stripped.
   */
  private static Map<String, String> attributes(String output, String full) {
    Map<String, String> m = new HashMap<>();
    m.put(SystemAttributeKey.OUTPUT_SCHEMA.toString(), output);
    m.put(SystemAttributeKey.FULL_SCHEMA.toString(), full);
    m.put("user.key", "v");
    return m;
  }

  @Test
  public void readsSchemasIndexesAndHiveProperties() {
    // The full schema has a column named "x:y" and a map type whose parameters contain a comma;
    // the assertions below show the name keeps its inner colon and the type still parses as MAP.
    Map<String, String> m = attributes("a:bigint;b:string", "a:bigint;x:y:map<string,bigint>;b:string");
    // Indexes 0 and 2 pick a and b out of the full schema, which matches the two-column output
    // schema.
    m.put(SystemAttributeKey.NEEDED_INDEXES.toString(), "0,2");
    m.put(SystemAttributeKey.RESOURCES.toString(), "r1;r2");
    DataAttributesImpl attrs = new DataAttributesImpl(m);

    assertEquals("x:y", attrs.getFullTableColumns()[1].getName());
    assertEquals(OdpsType.MAP, attrs.getFullTableColumns()[1].getTypeInfo().getOdpsType());
    assertArrayEquals(new int[] {0, 2}, attrs.getNeededIndexes());
    assertEquals(2, attrs.getResources().size());
    // BIGINT then STRING match the output schema a:bigint;b:string, so no exception is expected
    // here.
    attrs.verifySchema(new OdpsType[] {OdpsType.BIGINT, OdpsType.STRING});

    Properties p = attrs.getHiveTableProperties();
    // Column names are joined with ',' but types with ';', so the comma inside map<string,bigint>
    // does not split that type.
    assertEquals("a,x:y,b", p.getProperty("columns"));
    assertEquals("bigint;map<string,bigint>;string", p.getProperty("columns.types"));
    assertEquals("v", p.getProperty("user.key"));
    // System keys are left out of both the Hive properties and getAttributes, while "user.key" is
    // kept.
    assertFalse(p.containsKey(SystemAttributeKey.FULL_SCHEMA.toString()));
    assertFalse(attrs.getAttributes().containsKey(SystemAttributeKey.OUTPUT_SCHEMA.toString()));
  }

  @Test
  public void refusesInconsistentAttributes() {
    // The output schema has one column but two indexes are given, and index 1 points at b:string;
    // the constructor must refuse this.
    Map<String, String> m = attributes("a:bigint", "a:bigint;b:string");
    m.put(SystemAttributeKey.NEEDED_INDEXES.toString(), "0,1");
    expectRefused(m);
    m = attributes("a:bigint", "a:bigint");
    // A resource name listed twice is refused.
    m.put(SystemAttributeKey.RESOURCES.toString(), "r1;r1");
    expectRefused(m);
    // An empty full schema is refused.
    expectRefused(attributes("a:bigint", ""));
    // A type name that does not parse is refused.
    expectRefused(attributes("a:nosuchtype", "a:bigint"));
    // verifySchema only has to throw some RuntimeException: STRING is given against the bigint
    // output column.
    try {
      new DataAttributesImpl(attributes("a:bigint", "a:bigint"))
          .verifySchema(new OdpsType[] {OdpsType.STRING});
      fail("schema mismatch accepted");
    } catch (RuntimeException expected) {
    }
  }

  /**
   * Only IllegalArgumentException counts as a refusal; any other exception propagates and fails
   * the calling test.
   */
  private static void expectRefused(Map<String, String> m) {
    try {
      new DataAttributesImpl(m);
      fail("accepted " + m);
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void outputPathsOfEachLocationKind() {
    Gson gson = new Gson();
    // Gson fills the descriptor straight from JSON, so the JSON keys must match the class's field
    // names.
    UserCodeDescriptorForEE.FilesDescriptor files = gson.fromJson("{\"rawInputDataPath\":"
        + "\"oss://b/out\",\"outputUniquePath\":\"part-0\",\"fileInfos\":[{\"path\":\"/out\"}]}",
        UserCodeDescriptorForEE.FilesDescriptor.class);
    assertEquals("/out/part-0", files.getOutputFilePath());
    assertEquals("/out/ds=1/part-0", files.getOutputFilePath("ds=1"));
    assertFalse(files.isCustomizedSchemeOutput());

    UserCodeDescriptorForEE.FilesDescriptor jdbc = gson.fromJson("{\"rawInputDataPath\":"
        + "\"JDBC:mysql://h/db\",\"fileInfos\":[]}", UserCodeDescriptorForEE.FilesDescriptor.class);
    // JDBC and hbase locations come back unchanged as the output path, even when a partition spec
    // is given.
    assertEquals("JDBC:mysql://h/db", jdbc.getOutputFilePath("ds=1"));
    UserCodeDescriptorForEE.FilesDescriptor hbase = gson.fromJson("{\"rawInputDataPath\":"
        + "\"hbase://t\",\"fileInfos\":[]}", UserCodeDescriptorForEE.FilesDescriptor.class);
    assertEquals("hbase://t", hbase.getOutputFilePath("ds=1"));
    UserCodeDescriptorForEE.FilesDescriptor custom = gson.fromJson("{\"rawInputDataPath\":"
        + "\"custom://t\",\"fileInfos\":[]}", UserCodeDescriptorForEE.FilesDescriptor.class);
    assertEquals(true, custom.isCustomizedSchemeOutput());
  }
}
