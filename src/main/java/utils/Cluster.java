/*
 * Groups integers into clusters by repeatedly merging neighbours whose gap is below a threshold. A
 * Cluster keeps its values sorted ascending, which the minimum, maximum, median, distance and
 * merge all rely on. The arithmetic methods cast elements to Integer, so they only work when T is
 * Integer. clusterize starts from one singleton per value and runs passes that sort by median and
 * merge adjacent pairs, until a pass merges nothing. getBelongingCluster then finds the cluster
 * holding a value by search.
 */
package utils;

import java.util.ArrayList;
import java.util.Collections;

public class Cluster<T extends Comparable<? super T>> implements Comparable<Cluster<T>> {
    private ArrayList<T> values;
    /**
     * Cached integer average, recomputed only after add has set the flag.
     */
    private int averageValue;
    private boolean mustRecomputeAverageValue = true;

    /**
     * The given list is sorted in place and kept, not copied.
     */
    public Cluster(ArrayList<T> values) {
        this.values = values;
        Collections.sort(this.values);
    }

    public Cluster() {
        this(new ArrayList<>());
    }

    /**
     * Values must be added in non-decreasing order, so the list stays sorted without re-sorting.
     */
    public void add(T value) {
        assert (values.isEmpty() || value.compareTo(getMaximumValue()) >= 0);
        this.values.add(value);
        mustRecomputeAverageValue = true;
    }

    public T get(int index) {
        return values.get(index);
    }

    public ArrayList<T> getValues() {
        return values;
    }

    public T getMinimumValue() {
        return values.get(0);
    }

    public T getMaximumValue() {
        return values.get(values.size() - 1);
    }

    /**
     * For an even count this takes the upper middle value: [1, 2, 3, 4] gives 3.
     */
    public T getMedianValue() {
        return values.get(values.size() / 2);
    }

    /**
     * Integer division truncates, so [1, 2] averages to 1; the cluster must not be empty, or the
     * division is by zero.
     */
    public int getAverageValue() {
        if (mustRecomputeAverageValue) {
            this.averageValue = 0;
            for (T value : values) {
                this.averageValue += (Integer) value;
            }
            this.averageValue /= values.size();
            mustRecomputeAverageValue = false;
        }
        return this.averageValue;
    }

    public boolean contains(T value) {
        return values.contains(value);
    }

    /**
     * Gap between two non-overlapping clusters, taken in whichever order is smaller: [10, 12] and
     * [30, 31] give min(18, 21) = 18.
     */
    public int distanceTo(Cluster<Integer> cluster) {
        return Math.min(
            Math.abs(cluster.getMinimumValue() - (Integer) getMaximumValue()),
            Math.abs((Integer) getMinimumValue() - cluster.getMaximumValue())
        );
    }

    @Override
    public int compareTo(Cluster<T> o) {
        return (Integer) getMedianValue() - (Integer) o.getMedianValue();
    }

    @Override
    public Cluster<T> clone() {
        // Copies the list, so adding to the copy leaves this cluster unchanged.
        return new Cluster<>(new ArrayList<>(values));
    }

    @Override
    public String toString() {
        String str = String.format("[Cluster: averageValue=%d nbPoints=%d:\t", getAverageValue(), values.size());
        for (int i = 0; i < values.size(); i++) {
            str += values.get(i) + " ";
        }
        str = str.substring(0, str.length() - 1);
        str += "]";
        return str;
    }


    // Static methods

    public static Cluster<Integer> mergeClusters(Cluster<Integer> cluster0, Cluster<Integer> cluster1) {
        // Every value of cluster1 must be at least cluster0's maximum, as add requires.
        Cluster<Integer> cluster = cluster0.clone();
        for (Integer value : cluster1.getValues()) {
            cluster.add(value);
        }
        return cluster;
    }

    public static ArrayList<Cluster<Integer>> clusterize(int[] values, int distMinBetweenClusters) {
        // create a cluster for each value
        ArrayList<Cluster<Integer>> clusters = new ArrayList<>();
        for (int value : values) {
            Cluster<Integer> cluster = new Cluster<>();
            cluster.add(value);
            clusters.add(cluster);
        }

        // merge neighbouring clusters closer than distMinBetweenClusters
        boolean someClustersMerged = true;
        while (someClustersMerged) {
            someClustersMerged = false;
            // Sorting by median puts clusters that neighbour each other on the number line next to
            // each other in the list.
            Collections.sort(clusters);
            ArrayList<Cluster<Integer>> mergedClusters = new ArrayList<>();
            if (clusters.size() > 1) {
                for (int idCluster = 0; idCluster < clusters.size() - 1; idCluster++) {
                    Cluster<Integer> clusterA = clusters.get(idCluster), clusterB = clusters.get(idCluster + 1);
                    int dist = clusterA.distanceTo(clusterB);
                    // A merged pair skips both members, so each cluster merges at most once per
                    // pass and chains take more passes. With values 10, 12, 30, 31, 60 and a
                    // threshold of 5, the first pass yields [10, 12], [30, 31], [60], and the
                    // second pass changes nothing.
                    if (dist < distMinBetweenClusters) {
                        mergedClusters.add(Cluster.mergeClusters(clusterA, clusterB));
                        // When the merge consumed the second-to-last pair, the loop ends before it
                        // reaches the last cluster, so that cluster is added here.
                        if (idCluster + 1 == clusters.size() - 2)
                            mergedClusters.add(clusters.get(idCluster + 2));
                        idCluster++;
                        someClustersMerged = true;
                    }
                    else {
                        mergedClusters.add(clusterA);
                        // On the last pair, clusterB has no later partner, so it is added here.
                        if (idCluster == clusters.size() - 2)
                            mergedClusters.add(clusterB);
                    }
                }
            }
            else if (clusters.size() > 0) {
                // A single cluster is carried over unchanged; an empty input yields an empty list.
                mergedClusters.add(clusters.get(0));
            }
            clusters = mergedClusters;
        }
        return clusters;
    }

    public static Cluster<Integer> getBelongingCluster(int value, ArrayList<Cluster<Integer>> clusters) {
        for (Cluster<Integer> cluster : clusters) {
            // Returns the first cluster holding the value, or null when none does.
            if (cluster.contains(value))
                return cluster;
        }
        return null;
    }
}
