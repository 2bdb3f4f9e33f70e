package com.aliyun.odps.serde.objectinspector;

import static org.junit.Assert.assertEquals;

import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.util.TypeUtil;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Generic UDFs see their argument types as object inspectors; the compiler turns types into
 * inspectors and back.
 */
public class ObjectInspectorFactoryTest {

  @Test
  public void typesBecomeInspectorsAndBack() {
    Type type = TypeUtil.fromString("struct<a:bigint,m:map<string,array<double>>>");
    ObjectInspector oi = TypeUtil.toOdpsObjectInspector(type);
    assertEquals("struct<a:bigint,m:map<string,array<double>>>", oi.getTypeName());
    assertEquals(type.toString(), TypeUtil.fromOdpsObjectInspector(oi).toString());

    StructObjectInspector s = (StructObjectInspector) oi;
    StructField m = s.getStructFieldRef("M");
    List<Object> row = Arrays.asList(7L, Collections.singletonMap("k", Arrays.asList(1.5)));
    MapObjectInspector mapOi = (MapObjectInspector) m.getFieldObjectInspector();
    Object list = mapOi.getMapValueElement(s.getStructFieldData(row, m), "k");
    ListObjectInspector listOi = (ListObjectInspector) mapOi.getMapValueObjectInspector();
    assertEquals(1.5, listOi.getListElement(list, 0));
    assertEquals(null, listOi.getListElement(list, 1));
    assertEquals(7L, s.getStructFieldsDataAsList(row).get(0));
  }
}
