// Stand-in for the compute-service client's map-reduce job settings (outside code): the job's
// classes, task counts, schemas and resources kept as settings.
package com.aliyun.odps.mapred.conf;

import com.aliyun.odps.Column;
import com.aliyun.odps.conf.Configuration;

public class JobConf extends Configuration {

  public JobConf() {
    super();
  }

  private static String schema(Column[] columns) {
    StringBuilder sb = new StringBuilder();
    for (Column c : columns) {
      if (sb.length() > 0) {
        sb.append(',');
      }
      sb.append(c.getName()).append(':').append(c.getTypeInfo().getTypeName());
    }
    return sb.toString();
  }

  public void setMapperClass(Class<?> cls) {
    set("odps.mapred.mapper.class", cls.getName());
  }

  public void setReducerClass(Class<?> cls) {
    set("odps.mapred.reducer.class", cls.getName());
  }

  public void setNumMapTasks(int n) {
    set("odps.mapred.map.tasks", Integer.toString(n));
  }

  public void setNumReduceTasks(int n) {
    set("odps.mapred.reduce.tasks", Integer.toString(n));
  }

  public void setSplitSize(long size) {
    set("odps.mapred.split.size", Long.toString(size));
  }

  public void setResources(String resources) {
    set("odps.mapred.resources", resources);
  }

  public void setMapOutputKeySchema(Column[] columns) {
    set("odps.mapred.mapoutput.key.schema", schema(columns));
  }

  public void setMapOutputValueSchema(Column[] columns) {
    set("odps.mapred.mapoutput.value.schema", schema(columns));
  }
}
