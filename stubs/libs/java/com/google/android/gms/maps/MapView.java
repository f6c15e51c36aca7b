/*
 * Host stand-in for the Google Maps SDK (com.google.android.gms.maps), which needs Play services
 * that Robolectric lacks; written from the app's calls. A view showing a GoogleMap: drag to pan, double tap to
 * zoom in, tap a marker or the map. The map is handed out once the view is created.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

    private final GoogleMap map;
    private final GestureDetector gestures;
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private boolean created;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        map = new GoogleMap(this);
        // Only drags, single taps and double taps move this map; pinch, rotate and tilt gestures
        // do nothing, and neither this view nor GoogleMap ever reads the UiSettings switches.
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                map.tap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                map.panBy(dx, dy);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                CameraPosition camera = map.getCameraPosition();
                // Zooms in one level about the current target, whereas the real map zooms toward
                // the tapped point.
                map.setCamera(new CameraPosition.Builder(camera).zoom(camera.zoom + 1).build());
                return true;
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
        created = true;
        handOut();
    }

    /** The stand-in map draws from its state, so there is nothing to start. */
    public void onStart() {
    }

    /** Nor anything to resume. */
    public void onResume() {
    }

    /** The callback gets the map on the main looper once the view has been created. */
    public void getMapAsync(OnMapReadyCallback callback) {
        waiting.add(callback);
        if (created) handOut();
    }

    private void handOut() {
        final List<OnMapReadyCallback> callbacks = new ArrayList<>(waiting);
        waiting.clear();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (OnMapReadyCallback callback : callbacks) callback.onMapReady(map);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        map.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestures.onTouchEvent(event);
        return true;
    }
}
