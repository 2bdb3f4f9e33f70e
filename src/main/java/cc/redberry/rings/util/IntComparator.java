package cc.redberry.rings.util;

/**
 * Comparator for primitive ints.
 */
public interface IntComparator {
    /**
     * Natural ordering of ints.
     */
    IntComparator DEFAULT = Integer::compare;

    /**
     * Compares two elements.
     *
     * @param o1 the first object
     * @param o2 the second object
     * @return a negative integer, zero, or a positive integer as the
     * first argument is less than, equal to, or greater than the
     * second.
     */
    int compare(int o1, int o2);
}
