// Stand-in for the weighted-choice library's Chooser (com.alibaba.middleware.ushura), written from
// the service-discovery client's calls: refresh with weighted items, then randomWithWeight picks
// one with a probability proportional to its weight. All choosers share one random source; the
// system property ushura.chooser.seed (read once, when the class loads) fixes its seed.
package com.alibaba.middleware.ushura;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Chooser<K, T> {

    private static final Random RANDOM = newRandom();

    private final K uniqueKey;

    private volatile Ref<T> ref = new Ref<T>(new ArrayList<T>(), new double[0]);

    public Chooser(K uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    private static Random newRandom() {
        String seed = System.getProperty("ushura.chooser.seed");
        if (seed != null && !seed.trim().isEmpty()) {
            return new Random(Long.parseLong(seed.trim()));
        }
        return new Random();
    }

    /**
     * Replaces the items; items whose weight is not positive (or not a number) are never chosen.
     */
    public void refresh(List<Pair<T>> itemsWithWeight) {
        List<T> items = new ArrayList<T>();
        List<Double> bounds = new ArrayList<Double>();
        double total = 0;
        for (Pair<T> pair : itemsWithWeight) {
            double w = pair.weight();
            if (!(w > 0) || Double.isInfinite(w)) {
                continue;
            }
            total += w;
            items.add(pair.item());
            bounds.add(total);
        }
        double[] cumulative = new double[bounds.size()];
        for (int i = 0; i < cumulative.length; i++) {
            cumulative[i] = bounds.get(i);
        }
        ref = new Ref<T>(items, cumulative);
    }

    /**
     * Null when no item has a positive weight.
     */
    public T randomWithWeight() {
        Ref<T> r = ref;
        int n = r.items.size();
        if (n == 0) {
            return null;
        }
        double x;
        synchronized (RANDOM) {
            x = RANDOM.nextDouble() * r.cumulative[n - 1];
        }
        int lo = 0;
        int hi = n - 1;
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            if (x < r.cumulative[mid]) {
                hi = mid;
            } else {
                lo = mid + 1;
            }
        }
        return r.items.get(lo);
    }

    private static final class Ref<T> {
        final List<T> items;
        final double[] cumulative;

        Ref(List<T> items, double[] cumulative) {
            this.items = items;
            this.cumulative = cumulative;
        }
    }
}
