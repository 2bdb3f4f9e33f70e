/*
 * Serializes compiler metadata and type information to and from JSON through one shared Gson
 * instance that holds a codec for each metadata type. Callers pass a java.lang.reflect.Type when
 * generic or declared types matter, or let Gson use the runtime class through the one-argument
 * toJson. The MetaStore overload streams straight into an Appendable instead of building a string.
 */
package com.aliyun.odps.meta.util;

import com.aliyun.odps.compiler.meta.Column;
import com.aliyun.odps.compiler.meta.ColumnMetaData;
import com.aliyun.odps.compiler.meta.Function;
import com.aliyun.odps.compiler.meta.HboPlan;
import com.aliyun.odps.compiler.meta.MetaData;
import com.aliyun.odps.compiler.meta.Order;
import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.compiler.meta.Project;
import com.aliyun.odps.compiler.meta.Resource;
import com.aliyun.odps.compiler.meta.SerDeInfo;
import com.aliyun.odps.compiler.meta.Shard;
import com.aliyun.odps.compiler.meta.StatisticCounter;
import com.aliyun.odps.compiler.meta.StorageDescriptor;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.compiler.meta.TableSchema;
import com.aliyun.odps.meta.model.MetaStore;
import com.aliyun.odps.meta.serde.ColumnCodec;
import com.aliyun.odps.meta.serde.ColumnMetaDataCodec;
import com.aliyun.odps.meta.serde.FunctionCodec;
import com.aliyun.odps.meta.serde.HboPlanCodec;
import com.aliyun.odps.meta.serde.MetaDataCodec;
import com.aliyun.odps.meta.serde.OrderCodec;
import com.aliyun.odps.meta.serde.PartitionCodec;
import com.aliyun.odps.meta.serde.ProjectCodec;
import com.aliyun.odps.meta.serde.ResourceCodec;
import com.aliyun.odps.meta.serde.SerDeInfoCodec;
import com.aliyun.odps.meta.serde.ShardCodec;
import com.aliyun.odps.meta.serde.StatisticCounterCodec;
import com.aliyun.odps.meta.serde.StorageDescriptorCodec;
import com.aliyun.odps.meta.serde.TableCodec;
import com.aliyun.odps.meta.serde.TableSchemaCodec;
import com.aliyun.odps.meta.serde.TypeInfoCodec;
import com.aliyun.odps.type.TypeInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public class JsonUtils {
  /**
   * Gson instances are thread-safe, so this one is shared by all callers. registerTypeAdapter
   * binds each codec to that exact type only, so a value whose declared type is a subclass or
   * implementation of a listed type bypasses its codec.
   */
  private static final Gson gson = new GsonBuilder()
          .registerTypeAdapter(TypeInfo.class, new TypeInfoCodec())
          .registerTypeAdapter(Column.class, new ColumnCodec())
          .registerTypeAdapter(ColumnMetaData.class, new ColumnMetaDataCodec())
          .registerTypeAdapter(Function.class, new FunctionCodec())
          .registerTypeAdapter(HboPlan.class, new HboPlanCodec())
          .registerTypeAdapter(MetaData.class, new MetaDataCodec())
          .registerTypeAdapter(Order.class, new OrderCodec())
          .registerTypeAdapter(Partition.class, new PartitionCodec())
          .registerTypeAdapter(Project.class, new ProjectCodec())
          .registerTypeAdapter(Resource.class, new ResourceCodec())
          .registerTypeAdapter(SerDeInfo.class, new SerDeInfoCodec())
          .registerTypeAdapter(Shard.class, new ShardCodec())
          .registerTypeAdapter(StatisticCounter.class, new StatisticCounterCodec())
          .registerTypeAdapter(StorageDescriptor.class, new StorageDescriptorCodec())
          .registerTypeAdapter(Table.class, new TableCodec())
          .registerTypeAdapter(TableSchema.class, new TableSchemaCodec())
          .create();

  public static <T> T fromJson(String jsonStr, Type type) {
    // The type argument lets generic targets such as a List of Table be built with their element
    // codecs. The result is cast unchecked to T, and a null input string gives null.
    return gson.fromJson(jsonStr, type);
  }

  public static String toJson(Object obj, Type type) {
    StringBuilder stringBuilder = new StringBuilder();
    // Writing through an Appendable lets the same Gson call serve both the string form and the
    // streaming form.
    gson.toJson(obj, type, stringBuilder);
    return stringBuilder.toString();
  }

  public static void toJson(MetaStore metaStore, Type type, Appendable writer) {
    // Output is appended as it is produced; write failures in the Appendable surface as Gson's
    // JsonIOException.
    gson.toJson(metaStore, type, writer);
  }

  public static String toJson(Object obj) {
    // Uses the runtime class of obj, so generic element types are not known to Gson here.
    return gson.toJson(obj);
  }
}
