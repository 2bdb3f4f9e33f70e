/*
 * Models a fixed-length CHAR type whose length must lie between 1 and MAX_LENGTH (255); CHAR_MAX
 * is the shared widest instance, and equality depends on length alone.
 */
package com.aliyun.odps.compiler.type;

public final class CharType extends AbstractCharType {
  public static final long MAX_LENGTH = 255;
  public static final CharType CHAR_MAX = new CharType(MAX_LENGTH);

  public CharType(long length) {
    super(length);
    // The check runs after the superclass has stored the length, and only when assertions are
    // enabled.
    assert length > 0 && length <= MAX_LENGTH;
  }

  @Override
  public long getLength() {
    return length;
  }

  @Override
  public long getMaxLength() {
    return MAX_LENGTH;
  }

  @Override
  public String toString() {
    return getName() + '(' + length + ')';
  }

  @Override
  public String getName() {
    return "CHAR";
  }

  @Override
  public <R, P> R accept(TypeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    CharType charType = (CharType) o;
    // Only the length decides equality, so two separate CharType(10) objects are equal, while
    // CHAR(10) and CHAR(20) are not.
    if (length != charType.length) return false;

    return true;
  }

  @Override
  public int hashCode() {
    return (int) (length ^ (length >>> 32));
  }
}
