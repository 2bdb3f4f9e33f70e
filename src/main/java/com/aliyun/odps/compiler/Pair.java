package com.aliyun.odps.compiler;

import java.util.Objects;

/**
 * Two values kept together, read through the public fields first and second. Pairs are equal when
 * both values are equal, so they can be used as map keys.
 */
public class Pair<A, B> {
  public final A first;
  public final B second;

  public Pair(A first, B second) {
    this.first = first;
    this.second = second;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // getClass rather than instanceof, so an instance of a subclass is never equal to a plain Pair
    // and equals stays symmetric.
    if (o == null || getClass() != o.getClass()) return false;
    Pair<?, ?> that = (Pair<?, ?>) o;
    return Objects.equals(first, that.first) && Objects.equals(second, that.second);
  }

  @Override
  public int hashCode() {
    // Null members hash as 0; for example, hashes 1 and 2 give 1 * 31 + 2 = 33.
    return Objects.hashCode(first) * 31 + Objects.hashCode(second);
  }

  @Override
  public String toString() {
    return "(" + first + ", " + second + ")";
  }
}
