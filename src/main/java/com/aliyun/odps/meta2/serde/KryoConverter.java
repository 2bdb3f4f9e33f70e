/*
 * Command-line migration that rewrites Kryo-serialized OdpsModel files from the older format into
 * the format written by SerDeUtil. main splits its first argument on semicolons: a plain file is
 * converted directly, and a directory is searched recursively for files named metadata. Each file
 * is read with this class's own Kryo pool, which keeps Kryo's default field serializer, then
 * written back in place through SerDeUtil. Static counters add up the sizes for a final ratio.
 * convert2Compatible does the same conversion on a byte array without touching any files.
 */
package com.aliyun.odps.meta2.serde;

import com.aliyun.odps.meta2.model.OdpsModel;
import com.aliyun.odps.type.TypeInfo;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.pool.KryoPool;
import com.google.common.base.Splitter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.commons.io.filefilter.NameFileFilter;

public class KryoConverter {

  /**
   * Pooled Kryo instances are held by soft references, so idle ones can be reclaimed under memory
   * pressure. Synthetic fields are serialized too, and TypeInfo values go through SerDeUtil's
   * string-based serializer.
   */
  private static final KryoPool pool = new KryoPool.Builder(
      () -> {
        Kryo kryo = new Kryo();
        kryo.addDefaultSerializer(TypeInfo.class, new SerDeUtil.TypeInfoSerDe());
        kryo.getFieldSerializerConfig().setIgnoreSyntheticFields(false);

        return kryo; }).softReferences().build();

  public static void oldSerialize(com.aliyun.odps.meta2.model.OdpsModel odps, OutputStream os) {
    Output output = new Output(os);
    // A copy of the model is written, not the caller's object; the flush afterwards pushes
    // Output's buffered bytes to the stream.
    pool.run(kryo -> {
      kryo.writeObject(output, odps.copy());
      return null;
    });
    output.flush();
  }

  public static OdpsModel oldDeserialize(byte[] bytes) {
    return pool.run(kryo -> kryo.readObject(new Input(bytes), OdpsModel.class));
  }

  /**
   * Running totals across all processed files: the original size counts characters of the file
   * read as text, and the new size counts bytes. They are static and never reset, so main can
   * report them after its loop.
   */
  static long oriSize = 0;
  static long newSize = 0;

  private static void processOneFile(File f) throws IOException {
    String content = FileUtils.readFileToString(f);
    // Files whose text begins with '{' are left untouched and are not counted in either total.
    if (content.startsWith("{")) return;
    oriSize += content.length();
    OdpsModel odps = oldDeserialize(FileUtils.readFileToByteArray(f));
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    SerDeUtil.serialize(odps, output);
    byte[] bytes = output.toByteArray();
    newSize += bytes.length;
    // The file is overwritten with the new bytes, and the old content is not kept anywhere else.
    FileUtils.writeByteArrayToFile(f, bytes);
    output.close();
    System.out.println("Done " + f.getAbsolutePath());
  }

  public static byte[] convert2Compatible(byte[] in) {
    OdpsModel odps = oldDeserialize(in);
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    SerDeUtil.serialize(odps, output);
    return output.toByteArray();
  }

  public static void main(String[] args) {
    String files = args[0];
    try {
      for (String fName : Splitter.on(";").split(files)) {

        File f= new File(fName);

        if (f.isFile()) {
          processOneFile(f);
        } else {
          for (File ff : FileUtils.listFiles(f, new NameFileFilter("metadata"),
              DirectoryFileFilter.INSTANCE)) {
            processOneFile(ff);
          }
        }
      }

      // Ratio example: 1000 original characters and 400 new bytes print percentage 0.400000. If
      // nothing was counted, the division is 0.0/0 and prints NaN.
      System.out.println(String.format("OriSize: %d, NewSize: %d, percentage: %f", oriSize, newSize, newSize*1.0/oriSize));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
