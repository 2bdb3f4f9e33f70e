/*
 * Makes a tree node that is also a java.util.List, so node children such as argument lists and
 * select items can be handled with list operations. An ArrayList holds the elements. Every mutator
 * links each element to this list with its index as child id and unlinks removed ones. Because ids
 * are indices, any insertion or removal renumbers everything after the changed position. The list
 * iterator and setChild route writes back through set, add and remove, so the links stay right
 * whichever way a caller edits the list.
 */
package com.aliyun.odps.compiler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

/**
 * A list of nodes that is itself a node. Each element's parent is the list and its child id is
 * its index, so elements can be replaced in place; every change re-numbers the elements after the
 * changed position.
 */
public class SyntaxTreeNodeList<T extends SyntaxTreeNode> extends SyntaxTreeNode
    implements List<T>, RandomAccess {

  private final ArrayList<T> elements;

  public SyntaxTreeNodeList() {
    super(Token.EOF);
    elements = new ArrayList<>();
  }

  public SyntaxTreeNodeList(int initialCapacity) {
    super(Token.EOF);
    elements = new ArrayList<>(initialCapacity);
  }

  @SafeVarargs
  public SyntaxTreeNodeList(T... elems) {
    // Each element goes through add, so each is linked at its index; null elements are stored but
    // not linked.
    this(elems.length);
    for (T elem : elems) {
      add(elem);
    }
  }

  public SyntaxTreeNodeList(Collection<? extends T> elems) {
    this(elems.size());
    // Goes through addAll, which links every copied element at its new index.
    addAll(elems);
  }

  /**
   * Returns a new empty list each time, so a caller may add to it without affecting others.
   */
  public static <T extends SyntaxTreeNode> SyntaxTreeNodeList<T> emptyList() {
    return new SyntaxTreeNodeList<>();
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    //noinspection unchecked
    set(id, (T) child);
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  private void link(T elem, int index) {
    // Null entries are allowed in the list and are simply never linked or unlinked.
    if (elem != null) {
      elem.setParent(this, index);
    }
  }

  private void unlink(T elem, int index) {
    if (elem != null) {
      elem.removeParent(this, index);
    }
  }

  /**
   * Re-links each element from the given index to the end under its current position. For example,
   * after inserting at index 1 of [a, b], b moves to index 2 and is relinked with id 2.
   */
  private void renumber(int from) {
    for (int i = from; i < elements.size(); ++i) {
      link(elements.get(i), i);
    }
  }

  @Override
  public int size() {
    return elements.size();
  }

  @Override
  public boolean isEmpty() {
    return elements.isEmpty();
  }

  @Override
  public boolean contains(Object o) {
    return elements.contains(o);
  }

  @Override
  public Iterator<T> iterator() {
    return listIterator(0);
  }

  @Override
  public Object[] toArray() {
    return elements.toArray();
  }

  @Override
  public <E> E[] toArray(E[] a) {
    return elements.toArray(a);
  }

  @Override
  public boolean add(T t) {
    elements.add(t);
    // Appending changes no other index, so only the new element is linked, at size minus one.
    link(t, elements.size() - 1);
    return true;
  }

  @Override
  public boolean remove(Object o) {
    // Only the first element equal to o is removed, and removal by index does the unlinking and
    // renumbering.
    int index = elements.indexOf(o);
    if (index < 0) {
      return false;
    }
    remove(index);
    return true;
  }

  @Override
  public boolean containsAll(Collection<?> c) {
    return elements.containsAll(c);
  }

  @Override
  public boolean addAll(Collection<? extends T> c) {
    return addAll(elements.size(), c);
  }

  @Override
  public boolean addAll(int index, Collection<? extends T> c) {
    // Copy first: c may be this list or a view of it.
    List<T> copy = new ArrayList<>(c);
    // The copy is inserted and then every element from the insert point on is renumbered, covering
    // both the new elements and those shifted right.
    boolean changed = elements.addAll(index, copy);
    renumber(index);
    return changed;
  }

  @Override
  public boolean removeAll(Collection<?> c) {
    boolean changed = false;
    // Walks backwards so a removal, which renumbers the tail, never shifts an element that has not
    // been looked at yet.
    for (int i = elements.size() - 1; i >= 0; --i) {
      if (c.contains(elements.get(i))) {
        remove(i);
        changed = true;
      }
    }
    return changed;
  }

  @Override
  public boolean retainAll(Collection<?> c) {
    boolean changed = false;
    for (int i = elements.size() - 1; i >= 0; --i) {
      if (!c.contains(elements.get(i))) {
        remove(i);
        changed = true;
      }
    }
    return changed;
  }

  @Override
  public void clear() {
    // Every element is unlinked under its own index before the backing list is emptied.
    for (int i = 0; i < elements.size(); ++i) {
      unlink(elements.get(i), i);
    }
    elements.clear();
  }

  @Override
  public T get(int index) {
    return elements.get(index);
  }

  @Override
  public T set(int index, T element) {
    T old = elements.get(index);
    // Setting the element that is already there returns early, because unlinking and relinking the
    // same node would be wasted work on its parent link.
    if (old == element) {
      return old;
    }
    unlink(old, index);
    elements.set(index, element);
    link(element, index);
    return old;
  }

  @Override
  public void add(int index, T element) {
    elements.add(index, element);
    renumber(index);
  }

  @Override
  public T remove(int index) {
    // The removed element is unlinked under the index it had, then the elements that moved left
    // are relinked. Removing index 1 of [a, b, c] unlinks b at 1 and relinks c at 1.
    T old = elements.remove(index);
    unlink(old, index);
    renumber(index);
    return old;
  }

  @Override
  public int indexOf(Object o) {
    return elements.indexOf(o);
  }

  @Override
  public int lastIndexOf(Object o) {
    return elements.lastIndexOf(o);
  }

  @Override
  public ListIterator<T> listIterator() {
    return listIterator(0);
  }

  /**
   * The iterator writes through set/add/remove of this list, so the links stay right.
   */
  @Override
  public ListIterator<T> listIterator(final int index) {
    return new ListIterator<T>() {
      int cursor = index;
      // Index of the element last returned by next or previous, or -1 when there is none; remove
      // and set need it.
      int last = -1;

      @Override
      public boolean hasNext() {
        return cursor < elements.size();
      }

      @Override
      public T next() {
        if (cursor >= elements.size()) {
          throw new java.util.NoSuchElementException();
        }
        last = cursor++;
        return elements.get(last);
      }

      @Override
      public boolean hasPrevious() {
        return cursor > 0;
      }

      @Override
      public T previous() {
        if (cursor <= 0) {
          throw new java.util.NoSuchElementException();
        }
        last = --cursor;
        return elements.get(last);
      }

      @Override
      public int nextIndex() {
        return cursor;
      }

      @Override
      public int previousIndex() {
        return cursor - 1;
      }

      @Override
      public void remove() {
        if (last < 0) {
          throw new IllegalStateException();
        }
        SyntaxTreeNodeList.this.remove(last);
        // Whether the last move was next or previous, the cursor ends on the removed slot, so the
        // following next returns the element that moved into it.
        cursor = last;
        last = -1;
      }

      @Override
      public void set(T t) {
        if (last < 0) {
          throw new IllegalStateException();
        }
        SyntaxTreeNodeList.this.set(last, t);
      }

      @Override
      public void add(T t) {
        // The new element goes before the cursor and the cursor steps past it, so a following next
        // returns the element that was next before the add.
        SyntaxTreeNodeList.this.add(cursor++, t);
        last = -1;
      }
    };
  }

  /**
   * A read-only snapshot of the range; changes go through this list itself.
   */
  @Override
  public List<T> subList(int fromIndex, int toIndex) {
    // A copy is returned rather than a live view, so edits cannot bypass the linking; writes must
    // go through this list.
    return java.util.Collections.unmodifiableList(
        new ArrayList<>(elements.subList(fromIndex, toIndex)));
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof List)) {
      return false;
    }
    // Compared element by element with any List, and hashCode uses the same elements, so equal
    // lists hash alike.
    return elements.equals(o);
  }

  @Override
  public int hashCode() {
    return elements.hashCode();
  }

  /**
   * Elements separated by ", ".
   */
  public StringBuilder toString(StringBuilder buf) {
    return appendList(buf, elements, ", ");
  }

  @Override
  public String toString() {
    return toString(new StringBuilder()).toString();
  }
}
