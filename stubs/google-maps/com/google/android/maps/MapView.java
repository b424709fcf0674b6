/*
 * Stand-in for Google Maps v1 (com.google.android.maps): a view that keeps its overlays, centre and
 * zoom level, draws the overlays over a plain background (no map tiles) with a Web Mercator
 * projection, and hands a tap to the overlays, topmost first.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ZoomButtonsController;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private static final int TILE_SIZE = 256;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private GeoPoint center = new GeoPoint(0, 0);
    private int zoom = 1;
    private boolean builtInZoomControls;
    private ZoomButtonsController zoomButtonsController;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
    }

    public MapController getController() {
        return controller;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public int getZoomLevel() {
        return zoom;
    }

    public void setBuiltInZoomControls(boolean on) {
        builtInZoomControls = on;
    }

    public ZoomButtonsController getZoomButtonsController() {
        if (zoomButtonsController == null) {
            final ZoomControls controls = new ZoomControls(getContext());
            zoomButtonsController = new ZoomButtonsController(this) {
                @Override
                public ViewGroup getZoomControls() {
                    return controls;
                }
            };
        }
        return zoomButtonsController;
    }

    void setCenter(GeoPoint point) {
        center = point;
        invalidate();
    }

    int setZoom(int level) {
        zoom = Math.max(1, Math.min(21, level));
        invalidate();
        return zoom;
    }

    public Projection getProjection() {
        final double scale = TILE_SIZE * Math.pow(2, zoom);
        final double cx = worldX(center.getLongitudeE6() / 1E6, scale);
        final double cy = worldY(center.getLatitudeE6() / 1E6, scale);
        final int w = getWidth();
        final int h = getHeight();
        return new Projection() {
            @Override
            public Point toPixels(GeoPoint in, Point out) {
                if (out == null) {
                    out = new Point();
                }
                out.x = (int) Math.round(worldX(in.getLongitudeE6() / 1E6, scale) - cx + w / 2.0);
                out.y = (int) Math.round(worldY(in.getLatitudeE6() / 1E6, scale) - cy + h / 2.0);
                return out;
            }

            @Override
            public GeoPoint fromPixels(int x, int y) {
                double wx = x - w / 2.0 + cx;
                double wy = y - h / 2.0 + cy;
                double lon = wx / scale * 360.0 - 180.0;
                double n = Math.PI * (1 - 2 * wy / scale);
                double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
                return new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
            }
        };
    }

    private static double worldX(double lon, double scale) {
        return (lon + 180.0) / 360.0 * scale;
    }

    private static double worldY(double lat, double scale) {
        double s = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * scale;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
            overlay.draw(canvas, this, true);
            overlay.draw(canvas, this, false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            GeoPoint p = getProjection().fromPixels((int) event.getX(), (int) event.getY());
            List<Overlay> copy = new ArrayList<Overlay>(overlays);
            for (int i = copy.size() - 1; i >= 0; i--) {
                if (copy.get(i).onTap(p, this)) {
                    return true;
                }
            }
        }
        return true;
    }
}
