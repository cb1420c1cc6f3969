/*
 * Stand-in for the TileView library (com.qozix.tileview), which no package registry here serves.
 * Written from this app's calls alone, with only the members that the app uses: a view that draws
 * a large map from tiles in the assets, pans and zooms by touch, slides, and keeps marker views on
 * their map points.
 */
package com.qozix.tileview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class TileView extends ViewGroup {

    private static final int  TILE_SIZE      = 256;
    private static final long SLIDE_DURATION = 400;

    private int    baseWidth;
    private int    baseHeight;
    private double left, top, right, bottom;

    /** Tile file patterns by the scale they were made for. */
    private final TreeMap<Float, String> detailLevels = new TreeMap<>();
    private Map<String, Bitmap> tiles                 = new HashMap<>();

    private float   scale    = 1;
    private float   minScale = 0;
    private float   maxScale = 1;
    /** The visible area's top-left corner, in pixels of the map at the current scale. */
    private float   offsetX;
    private float   offsetY;
    private int     viewportPadding;
    private boolean renderWhilePanning;
    private boolean moving;
    private float   anchorX  = -0.5f;
    private float   anchorY  = -1f;

    private ValueAnimator slide;
    private final GestureDetector      gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public TileView(Context context) {

        super(context);
        setWillNotDraw(false);

        // Only scrolling is handled here. In this stub, flings and double taps do nothing, unlike
        // the library's ZoomPanLayout, which flings the view and zooms on a double tap.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onScroll(MotionEvent start, MotionEvent event, float distanceX, float distanceY) {
                if (!scaleDetector.isInProgress()) {
                    place(scale, (offsetX + distanceX) / scale, (offsetY + distanceY) / scale, 0, 0);
                }
                return true;
            }

        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaleAround(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }

        });
    }

    public void setSize(int width, int height) {
        baseWidth = width;
        baseHeight = height;
    }

    public void addDetailLevel(float scale, String pattern) {
        detailLevels.put(scale, pattern);
    }

    public void defineBounds(double left, double top, double right, double bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void setScaleLimits(float min, float max) {
        minScale = min;
        maxScale = max;
    }

    public void setScale(float scale) {
        scaleAround(scale, getWidth() / 2f, getHeight() / 2f);
    }

    public void setViewportPadding(int padding) {
        viewportPadding = padding;
    }

    public void setShouldRenderWhilePanning(boolean shouldRender) {
        renderWhilePanning = shouldRender;
    }

    public void setMarkerAnchorPoints(float anchorX, float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }

    public View addMarker(View view, double x, double y, Float anchorX, Float anchorY) {
        MarkerParams params = new MarkerParams();
        params.anchorX = anchorX == null ? this.anchorX : anchorX;
        params.anchorY = anchorY == null ? this.anchorY : anchorY;
        addView(view, params);
        moveMarker(view, x, y);
        return view;
    }

    public void moveMarker(View view, double x, double y) {
        MarkerParams params = (MarkerParams) view.getLayoutParams();
        params.x = x;
        params.y = y;
        requestLayout();
    }

    /** Slides so that map point (x, y) ends at the centre of the view at the given scale. */
    public void slideToAndCenterWithScale(double x, double y, float scale) {

        final float startScale = this.scale;
        final float endScale = heldScale(scale);
        final double startX = (offsetX + getWidth() / 2f) / startScale;
        final double startY = (offsetY + getHeight() / 2f) / startScale;
        final double endX = pixelX(x);
        final double endY = pixelY(y);

        if (slide != null) {
            slide.cancel();
        }
        slide = ValueAnimator.ofFloat(0, 1);
        slide.setDuration(SLIDE_DURATION);
        slide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                place(startScale + (endScale - startScale) * f, startX + (endX - startX) * f,
                        startY + (endY - startY) * f, getWidth() / 2f, getHeight() / 2f);
            }

        });
        slide.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                moving = false;
                invalidate();
            }

        });
        moving = true;
        slide.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && slide != null) {
            slide.cancel();
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        moving = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        invalidate();
        return true;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        setScale(scale);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View marker = getChildAt(i);
            MarkerParams params = (MarkerParams) marker.getLayoutParams();
            int width = marker.getMeasuredWidth();
            int height = marker.getMeasuredHeight();
            int markerLeft = Math.round((float) pixelX(params.x) * scale - offsetX + params.anchorX * width);
            int markerTop = Math.round((float) pixelY(params.y) * scale - offsetY + params.anchorY * height);
            marker.layout(markerLeft, markerTop, markerLeft + width, markerTop + height);
        }
    }

    /** Draws the tiles of the level chosen for the scale that lie within the padded view. */
    @Override
    protected void onDraw(Canvas canvas) {

        Map.Entry<Float, String> level = detailLevels.ceilingEntry(scale);
        if (level == null) {
            level = detailLevels.lastEntry();
        }
        if (level == null || scale <= 0) {
            return;
        }
        float tileSize = TILE_SIZE * scale / level.getKey();
        int columns = (int) Math.ceil(baseWidth * level.getKey() / TILE_SIZE);
        int rows = (int) Math.ceil(baseHeight * level.getKey() / TILE_SIZE);
        int firstColumn = Math.max(0, (int) ((offsetX - viewportPadding) / tileSize));
        int lastColumn = Math.min(columns - 1, (int) ((offsetX + getWidth() + viewportPadding) / tileSize));
        int firstRow = Math.max(0, (int) ((offsetY - viewportPadding) / tileSize));
        int lastRow = Math.min(rows - 1, (int) ((offsetY + getHeight() + viewportPadding) / tileSize));

        // Only the tiles drawn now stay loaded.
        Map<String, Bitmap> drawn = new HashMap<>();
        for (int row = firstRow; row <= lastRow; row++) {
            for (int column = firstColumn; column <= lastColumn; column++) {
                String file = String.format(Locale.US, level.getValue(), column, row);
                Bitmap tile;
                if (tiles.containsKey(file)) {
                    tile = tiles.get(file);
                } else if (moving && !renderWhilePanning) {
                    continue; // loaded when the motion ends
                } else {
                    // This stub decodes tiles on the UI thread during onDraw. The library renders
                    // tiles on background threads and draws each one once it is ready.
                    tile = loadTile(file);
                }
                drawn.put(file, tile);
                if (tile != null) {
                    float tileLeft = column * tileSize - offsetX;
                    float tileTop = row * tileSize - offsetY;
                    canvas.drawBitmap(tile, null, new RectF(tileLeft, tileTop,
                            tileLeft + tile.getWidth() * tileSize / TILE_SIZE,
                            tileTop + tile.getHeight() * tileSize / TILE_SIZE), null);
                }
            }
        }
        tiles = drawn;
    }

    /** A missing tile gives null and is skipped. */
    private Bitmap loadTile(String file) {
        try (InputStream in = getContext().getAssets().open(file)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException missing) {
            return null;
        }
    }

    private double pixelX(double x) {
        return (x - left) / (right - left) * baseWidth;
    }

    private double pixelY(double y) {
        return (y - top) / (bottom - top) * baseHeight;
    }

    /** Within the limits, and never below the scale at which the map covers the whole view. */
    private float heldScale(float scale) {
        float fill = Math.max((float) getWidth() / baseWidth, (float) getHeight() / baseHeight);
        return Math.max(fill, Math.max(minScale, Math.min(maxScale, scale)));
    }

    /** Changes the scale, keeping the map point under (focusX, focusY) in place. */
    private void scaleAround(float scale, float focusX, float focusY) {
        double mapX = this.scale > 0 ? (offsetX + focusX) / this.scale : 0;
        double mapY = this.scale > 0 ? (offsetY + focusY) / this.scale : 0;
        place(heldScale(scale), mapX, mapY, focusX, focusY);
    }

    /** Puts map pixel (mapX, mapY), at scale 1, at (screenX, screenY), held within the map's edges. */
    private void place(float scale, double mapX, double mapY, float screenX, float screenY) {
        this.scale = scale;
        offsetX = (float) Math.max(0, Math.min(mapX * scale - screenX, baseWidth * scale - getWidth()));
        offsetY = (float) Math.max(0, Math.min(mapY * scale - screenY, baseHeight * scale - getHeight()));
        onLayout(false, getLeft(), getTop(), getRight(), getBottom());
        invalidate();
    }

    private static class MarkerParams extends ViewGroup.LayoutParams {

        double x;
        double y;
        float  anchorX;
        float  anchorY;

        MarkerParams() {
            super(WRAP_CONTENT, WRAP_CONTENT);
        }

    }

}
