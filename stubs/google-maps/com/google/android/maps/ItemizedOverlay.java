/*
 * Stand-in for Google Maps v1 (com.google.android.maps): an overlay of markers. It keeps the items
 * that populate() reads from the subclass, draws each with its marker and passes a tap on a marker
 * to onTap(int).
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final Drawable defaultMarker;
    private final List<Item> items = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    /** Reads every item from the subclass; call after the items change. */
    protected final void populate() {
        items.clear();
        for (int i = 0; i < size(); i++) {
            items.add(createItem(i));
        }
    }

    public Item getItem(int position) {
        return items.get(position);
    }

    /** Puts the marker's bottom centre on the point. */
    protected static Drawable boundCenterBottom(Drawable marker) {
        int w = Math.max(marker.getIntrinsicWidth(), 1);
        int h = Math.max(marker.getIntrinsicHeight(), 1);
        marker.setBounds(-w / 2, -h, w - w / 2, 0);
        return marker;
    }

    protected boolean onTap(int index) {
        return false;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow || defaultMarker == null) {
            return;
        }
        Point p = new Point();
        for (Item item : items) {
            mapView.getProjection().toPixels(item.getPoint(), p);
            canvas.save();
            canvas.translate(p.x, p.y);
            defaultMarker.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTap(GeoPoint tapped, MapView mapView) {
        Point tap = new Point();
        Point at = new Point();
        mapView.getProjection().toPixels(tapped, tap);
        Rect bounds = defaultMarker != null ? defaultMarker.getBounds() : new Rect();
        for (int i = items.size() - 1; i >= 0; i--) {
            mapView.getProjection().toPixels(items.get(i).getPoint(), at);
            Rect hit = new Rect(bounds);
            hit.offset(at.x, at.y);
            hit.inset(-8, -8);
            if (hit.contains(tap.x, tap.y)) {
                return onTap(i);
            }
        }
        return false;
    }
}
