package com.aliyun.odps.compiler.type;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The built-in ARRAY definition, before it is instantiated. */
public class BuiltInArrayTypeDefinitionTest {

  /** The element type of the bare definition is its type parameter E. */
  @Test
  public void elementTypeIsTheTypeParameter() {
    BuiltInArrayTypeDefinition array = BuiltInArrayTypeDefinition.getInstance();
    assertEquals("E", array.getElementType().getName());
    assertEquals(array.getTypeParameters().get(0), array.getElementType());
  }
}
