package com.aliyun.odps.compiler.type;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.aliyun.odps.compiler.function.IsPrimitiveConstraint;
import com.aliyun.odps.compiler.function.SimpleResolvedFunctionSignature;
import com.aliyun.odps.compiler.function.TypeParameterConstraintViolationException;

/** A generic Java class as a type, instantiated with type arguments checked against its constraints. */
public class JavaClassTypeDefinitionTest {

  /** Type arguments that break a constraint are refused on every call, not only the first. */
  @Test
  public void argumentsBreakingAConstraintAreRefusedEachTime() {
    JavaLanguageExtension java = new JavaLanguageExtension();
    JavaClassTypeDefinition list = new JavaClassTypeDefinition(java, ArrayList.class);
    list.init(new TypeParameterConstraint[] {new IsPrimitiveConstraint()});
    List<Type> args = Collections.singletonList(java.resolveType(StringBuilder.class));
    for (int call = 1; call <= 2; call++) {
      try {
        list.instantiate(args);
        fail("call " + call + " instantiated ArrayList<StringBuilder>");
      } catch (TypeParameterConstraintViolationException expected) {
        // refused
      }
    }
  }

  /** A Java array is built with every length given, or sized by its values when none is. */
  @Test
  public void arrayConstructorTakesEveryLengthOrOnlyValues() {
    JavaLanguageExtension java = new JavaLanguageExtension();
    JavaArrayType matrix = JavaArrayType.create(java, Integer[].class);
    Integer[][] built = (Integer[][]) new JavaArrayConstructor(matrix, 2).invoke(
        new SimpleResolvedFunctionSignature(null, Collections.emptyList(), matrix), new Object[] {2, 3});
    assertEquals(2, built.length);
    assertEquals(3, built[1].length);

    JavaArrayType strings = JavaArrayType.create(java, String.class);
    assertArrayEquals(new String[] {"a", "b"}, (Object[]) new JavaArrayConstructor(strings, 0).invoke(
        new SimpleResolvedFunctionSignature(null, Collections.emptyList(), strings), new Object[] {"a", "b"}));
  }
}
