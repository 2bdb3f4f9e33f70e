/*
 * Builds runtime objects from configuration: user code evaluators from a JSON descriptor, and
 * comparators or sorters from a comparator spec string. Each thread gets one instance through
 * get(), and building that instance makes sure the thread has a context class loader.
 */
package com.aliyun.odps.udf.runtime;

import com.aliyun.odps.udf.impl.AggregatorDesc;
import com.aliyun.odps.udf.impl.AggregatorEvaluator;
import com.aliyun.odps.udf.impl.BaseDesc;
import com.aliyun.odps.udf.impl.batch.BatchStandaloneUDTFEvaluator;
import com.aliyun.odps.udf.impl.batch.BatchUDTFDesc;
import com.aliyun.odps.udf.impl.batch.BatchUDTFEvaluator;
import com.google.gson.Gson;

public class ObjectCreator {
  public ObjectCreator() {
    ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
    // Falls back to this class's own loader, so later lookups through the context loader, such as
    // Class.forName in CustomRecordComparator, have one to use.
    if (classLoader == null) {
      classLoader = ObjectCreator.class.getClassLoader();
      Thread.currentThread().setContextClassLoader(classLoader);
    }
  }

  private static ThreadLocal<ObjectCreator> inst = new ThreadLocal<ObjectCreator>() {
    @Override
    protected ObjectCreator initialValue() {
      return new ObjectCreator();
    }
  };

  public static ObjectCreator get() {
    return inst.get();
  }

  public Object create(String conf, int type) {
    Gson gson = new Gson();
    // type is matched against enum ordinals, so it must follow the declaration order of
    // BaseDesc.UserCodeType. conf is then parsed as a BatchUDTFDesc or an AggregatorDesc to match.
    if(type == BaseDesc.UserCodeType.UDTF.ordinal()) {
        BatchUDTFDesc desc = gson.fromJson(conf, BatchUDTFDesc.class);
        if(desc.is_standalone)
            return new BatchStandaloneUDTFEvaluator(desc);
        else {
            return new BatchUDTFEvaluator(desc);
        }
    }
    else if(type == BaseDesc.UserCodeType.UDAF.ordinal()) {
        AggregatorDesc desc = gson.fromJson(conf, AggregatorDesc.class);
        return new AggregatorEvaluator(desc);
    }
    else {
      // Any other type yields null rather than an error.
      return null;
    }
  }
  
  public Object createComparator(String comparatorClassName) {
      try {
        return new CustomRecordComparator(comparatorClassName);
    } catch (Exception e) {
        throw new UnretryableInternalError(e);
    }
  }
  
  public Object createSorter(String comparatorClassName) {
      try {
        return new CustomSorter(comparatorClassName);
    } catch (Exception e) {
        throw new UnretryableInternalError(e);
    }
  }

}
