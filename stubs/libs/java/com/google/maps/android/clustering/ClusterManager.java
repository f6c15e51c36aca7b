/*
 * Host stand-in for android-maps-utils clustering (com.google.maps.android.clustering), whose
 * served build needs a real GoogleMap; written from the app's calls. Holds the items and groups them: each item not yet
 * taken gathers every item within 100 dp of it at the camera's zoom (an item already taken moves
 * only to a nearer cluster), and the renderer draws the result. It clusters again when the camera
 * first stops and whenever it stops at another zoom.
 */
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener {

    private static final double MAX_DISTANCE_DP = 100;

    private final GoogleMap map;
    private final List<T> items = new ArrayList<>();
    private DefaultClusterRenderer<T> renderer;
    /** The zoom the camera last stopped at; the first stop, and each at another zoom, cluster. */
    private Float idleZoom;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        this.renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer.onClustersChanged(new HashSet<Cluster<T>>());
        this.renderer = renderer;
        cluster();
    }

    public void addItems(Collection<T> items) {
        this.items.addAll(items);
    }

    public void clearItems() {
        items.clear();
    }

    public void cluster() {
        // Clustering and redrawing finish before this returns. The real manager clusters on a
        // background thread and draws later, so markers are not there yet when its cluster()
        // returns.
        renderer.onClustersChanged(clusters(map.getCameraPosition().zoom));
    }

    @Override
    public void onCameraIdle() {
        float zoom = map.getCameraPosition().zoom;
        if (idleZoom == null || idleZoom != zoom) {
            idleZoom = zoom;
            cluster();
        }
    }

    private Set<Cluster<T>> clusters(float zoom) {
        // the span in shares of the world's width, as the map draws 256 dp per world at zoom 0
        double span = MAX_DISTANCE_DP / Math.pow(2, (int) zoom) / 256.0;
        Set<Cluster<T>> result = new LinkedHashSet<>();
        Map<T, Double> distances = new HashMap<>();
        Map<T, StaticCluster<T>> owners = new HashMap<>();
        Set<T> taken = new HashSet<>();
        for (T candidate : items) {
            if (taken.contains(candidate)) continue;
            List<T> near = new ArrayList<>();
            for (T item : items) {
                if (Math.abs(x(item) - x(candidate)) <= span / 2 && Math.abs(y(item) - y(candidate)) <= span / 2) {
                    near.add(item);
                }
            }
            StaticCluster<T> cluster = new StaticCluster<>(candidate.getPosition());
            for (T item : near) {
                double dx = x(item) - x(candidate);
                double dy = y(item) - y(candidate);
                double distance = dx * dx + dy * dy;
                Double known = distances.get(item);
                if (known != null) {
                    if (known <= distance) continue;
                    owners.get(item).items.remove(item);
                }
                distances.put(item, distance);
                owners.put(item, cluster);
                cluster.items.add(item);
            }
            taken.addAll(near);
            result.add(cluster);
        }
        return result;
    }

    private static double x(ClusterItem item) {
        return item.getPosition().longitude / 360.0 + 0.5;
    }

    private static double y(ClusterItem item) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(item.getPosition().latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static final class StaticCluster<T extends ClusterItem> implements Cluster<T> {
        private final LatLng position;
        private final List<T> items = new ArrayList<>();

        StaticCluster(LatLng position) {
            this.position = position;
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public Collection<T> getItems() {
            return items;
        }

        @Override
        public int getSize() {
            return items.size();
        }

        @Override
        public String toString() {
            return "StaticCluster{position=" + position + ", items=" + items + "}";
        }
    }
}
