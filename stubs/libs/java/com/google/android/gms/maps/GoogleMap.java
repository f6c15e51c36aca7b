/*
 * Host stand-in for the Google Maps SDK (com.google.android.gms.maps), which needs Play services
 * that Robolectric lacks; written from the app's calls. The map behind a MapView: it holds the camera and the
 * markers, draws them, moves the camera (telling the move listener at once and the idle listener
 * once the looper is free), and reports taps on markers and on the map.
 */
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private static final float MAX_ZOOM = 21f;

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView view;
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Marker.Owner owner = new Marker.Owner() {
        @Override
        public void onMarkerChanged(Marker marker, boolean removed) {
            if (removed) markers.remove(marker);
            view.invalidate();
        }
    };
    private CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(2f).build();
    private float minZoom = 2f;
    private int[] padding = new int[4];
    private int mapType = MAP_TYPE_NORMAL;
    private boolean idlePending;
    private OnCameraIdleListener cameraIdleListener;
    private OnCameraMoveListener cameraMoveListener;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(owner, options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void clear() {
        markers.clear();
        view.invalidate();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, width(), height(), density(), padding);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.apply(camera, width(), height(), density()));
    }

    /** The camera's target shows in the middle of the view inside this padding. */
    public void setPadding(int left, int top, int right, int bottom) {
        padding = new int[]{left, top, right, bottom};
        view.invalidate();
    }

    /** 0 (none) draws no base map; any other type draws the plain land colour. */
    public void setMapType(int type) {
        mapType = type;
        view.invalidate();
    }

    public void setMinZoomPreference(float zoom) {
        minZoom = Math.max(2f, Math.min(MAX_ZOOM, zoom));
        if (camera.zoom < minZoom) setCamera(camera);
    }

    /** The stand-in has no location source, so the my-location layer shows nothing. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    void setCamera(CameraPosition next) {
        float zoom = Math.max(minZoom, Math.min(MAX_ZOOM, next.zoom));
        camera = new CameraPosition.Builder(next).zoom(zoom).build();
        view.invalidate();
        if (cameraMoveListener != null) cameraMoveListener.onCameraMove();
        if (!idlePending) {
            idlePending = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    idlePending = false;
                    if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
                }
            });
        }
    }

    /** Moves the camera by a drag of dx, dy pixels. */
    void panBy(float dx, float dy) {
        Projection projection = getProjection();
        Point center = projection.toScreenLocation(camera.target);
        center.offset(Math.round(dx), Math.round(dy));
        setCamera(new CameraPosition.Builder(camera).target(projection.fromScreenLocation(center)).build());
    }

    /**
     * A tap: the topmost marker under it gets it (unless its listener takes it, the camera centres
     * on the marker), else the map's click listener.
     */
    void tap(float x, float y) {
        Projection projection = getProjection();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (!markerRect(marker, projection).contains(x, y)) continue;
            if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                // Only the camera moves here; the SDK's default also opens the marker's info
                // window when the marker has a title.
                setCamera(new CameraPosition.Builder(camera).target(marker.getPosition()).build());
            }
            return;
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point(Math.round(x), Math.round(y))));
        }
    }

    void draw(Canvas canvas) {
        if (mapType != 0) canvas.drawColor(Color.rgb(236, 231, 220));
        Projection projection = getProjection();
        for (Marker marker : markers) {
            RectF rect = markerRect(marker, projection);
            Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
            if (icon != null) {
                canvas.drawBitmap(icon, null, rect, paint);
            } else {
                paint.setColor(Color.rgb(219, 68, 55));
                // With no icon, this stub draws a plain red oval 20 dp wide, where the SDK draws
                // its default pin.
                canvas.drawOval(rect, paint);
            }
        }
    }

    /** Where a marker's picture lies: centred above its point. */
    private RectF markerRect(Marker marker, Projection projection) {
        Point p = projection.toScreenLocation(marker.getPosition());
        Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
        float w = icon != null ? icon.getWidth() : 20 * density();
        float h = icon != null ? icon.getHeight() : 20 * density();
        // The picture always sits with its bottom centre on the point, which is the SDK's default
        // anchor; an anchor or rotation set on a real marker would move it, but nothing here reads
        // one.
        return new RectF(p.x - w / 2f, p.y - h, p.x + w / 2f, p.y);
    }

    // An unmeasured map takes the screen's size.
    private int width() {
        return view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
    }

    private int height() {
        return view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
    }

    private float density() {
        return view.getResources().getDisplayMetrics().density;
    }
}
