package com.aliyuncs.vpc_inner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcFindRouterInterfaceByInstanceIdResponse;
import com.google.common.reflect.ClassPath;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;

/**
 * Runs every vpc_inner unmarshaller over a generated JSON reply. A first pass records the keys the
 * unmarshaller reads (two entries per list); a JSON reply holding one distinct value per key is
 * built from them, flattened as the client flattens a reply, and read back through the model's
 * getInstance. Every value of the reply must then be found in the model.
 */
public class VpcInnerUnmarshallersTest {

  private static final String PKG = "com.aliyuncs.vpc_inner.transform.v20160428";

  /** Records each read; answers a typed placeholder and a length of 2 for every list. */
  private static final class Probe extends UnmarshallerContext {
    final List<String[]> reads = new ArrayList<>();
    final List<String> lists = new ArrayList<>();

    Probe() {
      super(new HashMap<>());
    }

    private void read(String key, String type) {
      reads.add(new String[] {key, type});
    }

    @Override
    public String stringValue(String key) {
      read(key, "String");
      return "x";
    }

    @Override
    public Integer integerValue(String key) {
      read(key, "Integer");
      return 1;
    }

    @Override
    public Long longValue(String key) {
      read(key, "Long");
      return 1L;
    }

    @Override
    public Float floatValue(String key) {
      read(key, "Float");
      return 1f;
    }

    @Override
    public Boolean booleanValue(String key) {
      read(key, "Boolean");
      return true;
    }

    @Override
    public int lengthValue(String key) {
      lists.add(key.substring(0, key.length() - ".Length".length()));
      return 2;
    }
  }

  @Test
  public void everyUnmarshallerFillsItsModel() throws Exception {
    int count = 0;
    for (ClassPath.ClassInfo info : ClassPath.from(getClass().getClassLoader())
        .getTopLevelClasses(PKG)) {
      Class<?> unmarshaller = info.load();
      Method unmarshall = null;
      for (Method m : unmarshaller.getMethods()) {
        if (m.getName().equals("unmarshall") && Modifier.isStatic(m.getModifiers())) {
          unmarshall = m;
        }
      }
      Class<?> responseClass = unmarshall.getParameterTypes()[0];
      String root = responseClass.getSimpleName();

      Probe probe = new Probe();
      unmarshall.invoke(null, responseClass.getDeclaredConstructor().newInstance(), probe);

      JsonObject reply = new JsonObject();
      for (String list : probe.lists) {
        JsonArray array = (JsonArray) place(reply, root, list, new JsonArray());
        while (array.size() < 2) {
          array.add(new JsonObject());
        }
      }
      List<String> expected = new ArrayList<>();
      Map<String, String> placed = new HashMap<>();
      int n = 0;
      for (String[] read : probe.reads) {
        n++;
        if (placed.containsKey(read[0])) {
          // a key read twice fills two fields with one value
          expected.add(placed.get(read[0]));
          continue;
        }
        JsonPrimitive value;
        switch (read[1]) {
          case "String": value = new JsonPrimitive("v" + n); break;
          case "Integer": value = new JsonPrimitive(n); break;
          case "Long": value = new JsonPrimitive(10_000_000_000L + n); break;
          case "Float": value = new JsonPrimitive(n + 0.5f); break;
          default: value = new JsonPrimitive(n % 2 == 0);
        }
        place(reply, root, read[0], value);
        placed.put(read[0], value.getAsString());
        expected.add(value.getAsString());
      }

      AcsResponse response = (AcsResponse) responseClass.getDeclaredConstructor().newInstance();
      AcsResponse filled = response.getInstance(
          UnmarshallerContext.fromJson(root, reply.toString()));
      assertTrue(root, filled == response);

      List<String> found = new ArrayList<>();
      collect(filled, found);
      Collections.sort(expected);
      Collections.sort(found);
      assertEquals(root, expected, found);
      count++;
    }
    assertEquals(343, count);
  }

  /** Puts the value at the flattened key "Root.A.B[1].C" of the reply, making the path. */
  private static JsonElement place(JsonObject reply, String root, String key, JsonElement value) {
    assertTrue(key, key.startsWith(root + "."));
    String[] parts = key.substring(root.length() + 1).split("\\.");
    JsonElement node = reply;
    for (int p = 0; p < parts.length; p++) {
      String part = parts[p];
      boolean last = p == parts.length - 1;
      int bracket = part.indexOf('[');
      String name = bracket < 0 ? part : part.substring(0, bracket);
      JsonObject object = node.getAsJsonObject();
      if (bracket < 0) {
        if (last) {
          if (!object.has(name)) {
            object.add(name, value);
          }
          return object.get(name);
        }
        if (!object.has(name)) {
          object.add(name, new JsonObject());
        }
        node = object.get(name);
      } else {
        int index = Integer.parseInt(part.substring(bracket + 1, part.length() - 1));
        if (!object.has(name)) {
          object.add(name, new JsonArray());
        }
        JsonArray array = object.getAsJsonArray(name);
        while (array.size() <= index) {
          array.add(new JsonObject());
        }
        if (last) {
          array.set(index, value);
          return value;
        }
        node = array.get(index);
      }
    }
    return node;
  }

  /** Gathers the leaf values of a model object, walking nested models and lists. */
  private static void collect(Object value, List<String> found) throws Exception {
    if (value == null) {
      return;
    }
    if (value instanceof List) {
      for (Object element : (List<?>) value) {
        collect(element, found);
      }
    } else if (value.getClass().getName().startsWith("com.aliyuncs.vpc_inner.model.")) {
      for (Method getter : value.getClass().getMethods()) {
        if (getter.getName().startsWith("get") && getter.getParameterCount() == 0
            && getter.getDeclaringClass() == value.getClass()) {
          collect(getter.invoke(value), found);
        }
      }
    } else {
      found.add(String.valueOf(value));
    }
  }

  /** A router interface found by instance id keeps its health-check target, a dotted address. */
  @Test
  public void foundRouterInterfaceKeepsItsHealthCheckTargetAddress() {
    InnerVpcFindRouterInterfaceByInstanceIdResponse response =
        new InnerVpcFindRouterInterfaceByInstanceIdResponse();
    response.getInstance(UnmarshallerContext.fromJson("InnerVpcFindRouterInterfaceByInstanceIdResponse",
        "{\"RouterInterface\": {\"HealthCheckSourceIp\": \"10.0.0.1\", \"HealthCheckTargetIp\": \"10.0.0.2\"}}"));
    assertEquals("10.0.0.2", response.getRouterInterface().getHealthCheckTargetIp());
  }
}
