/*
 * Checks the sorter and comparator that ObjectCreator builds from a spec of the form
 * "comparatorClass#name:type,...". Each serialized key is a BitMapWritable of null flags followed
 * by a LongWritable id and a Text name. The sorter takes the whole byte array with the offset and
 * length of each key, and returns the key indexes in sorted order. The comparator compares two
 * keys in place within byte arrays.
 */
package com.aliyun.odps.udf.runtime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.aliyun.odps.data.RecordComparator;
import com.aliyun.odps.io.BitMapWritable;
import com.aliyun.odps.io.LongWritable;
import com.aliyun.odps.io.Text;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Sorting serialized keys with a user comparator, as the engine asks the runtime to do for a
 * user-ordered sort: each key is a null bitmap followed by every key field.
 */
public class CustomSorterTest {

  /** Orders by the string field, nulls last, then by the bigint field descending. */
  public static class ByNameThenIdDesc implements RecordComparator {
    /**
     * Fields arrive as writables in schema order, so index 0 is the LongWritable id and index 1
     * the Text name; a null name sorts after every non-null one.
     */
    @Override
    public int compare(Object[] a, Object[] b) {
      if (a[1] == null || b[1] == null) {
        return a[1] == null ? (b[1] == null ? 0 : 1) : -1;
      }
      int c = ((Text) a[1]).compareTo((Text) b[1]);
      // Ties on name are broken with b before a in the comparison, which puts larger ids first.
      return c != 0 ? c : Long.compare(((LongWritable) b[0]).get(), ((LongWritable) a[0]).get());
    }
  }

  /**
   * A null field still writes a placeholder (0 or ""), so every key has the same layout; only the
   * bitmap marks it as null.
   */
  private static void key(DataOutputStream out, Long id, String name) throws IOException {
    BitMapWritable nulls = new BitMapWritable(2);
    nulls.set(0, id == null);
    nulls.set(1, name == null);
    nulls.write(out);
    new LongWritable(id == null ? 0 : id).write(out);
    new Text(name == null ? "" : name).write(out);
  }

  @Test
  public void sortsSerializedKeys() throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    // The expected order is "a" (index 2), then the two "b" keys with id 4 (index 3) before id 1
    // (index 0), then the null name (index 1): {2, 3, 0, 1}.
    Object[][] keys = {{1L, "b"}, {2L, null}, {3L, "a"}, {4L, "b"}};
    int[] offsets = new int[keys.length];
    int[] lengths = new int[keys.length];
    for (int i = 0; i < keys.length; i++) {
      // Offsets and lengths come from the stream's running size, so they locate each key within
      // the one shared byte array.
      offsets[i] = out.size();
      key(out, (Long) keys[i][0], (String) keys[i][1]);
      lengths[i] = out.size() - offsets[i];
    }
    String spec = ByNameThenIdDesc.class.getName() + "#id:bigint,name:string";
    CustomSorter sorter = (CustomSorter) ObjectCreator.get().createSorter(spec);
    assertArrayEquals(new int[] {2, 3, 0, 1}, sorter.sort(bytes.toByteArray(), offsets, lengths));

    CustomRecordComparator comparator = (CustomRecordComparator) ObjectCreator.get().createComparator(spec);
    byte[] b = bytes.toByteArray();
    // Keys 0 and 3 are both "b"; id 4 sorts before id 1, so key 0 must compare greater than key 3.
    assertEquals(true, comparator.compare(b, offsets[0], lengths[0], b, offsets[3], lengths[3]) > 0);
  }

  @Test(expected = UnretryableInternalError.class)
  public void refusesASpecWithoutKeySchema() {
    // A spec without the "#schema" part must throw UnretryableInternalError.
    ObjectCreator.get().createSorter(ByNameThenIdDesc.class.getName());
  }
}
