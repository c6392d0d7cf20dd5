// Stand-in for the e-ink device's raw pen input: on the device the pen digitiser feeds the callback and
// the display draws the stroke; here the touches the view is fed are turned into the same callbacks.
package com.vallezo.android.sdk.pen;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.vallezo.android.sdk.api.data.model.StrokeConfig;
import com.vallezo.android.sdk.data.note.TouchPoint;
import com.vallezo.android.sdk.pen.data.PenRect;
import com.vallezo.android.sdk.pen.data.TouchPointList;

import java.util.ArrayList;
import java.util.List;

/**
 * In this stub, touches given to onTouchEvent become raw drawing or erasing callbacks only once
 * openRawDrawing, setRawInputReaderEnable(true) and setRawDrawingEnabled(true) have all been
 * called. A stroke starts on a down inside a limit rect and outside every exclude rect, and keeps
 * each later point that passes the same test. On up or cancel it hands the whole list to the
 * callback before the end call. The feature argument, stroke settings and render flag change
 * nothing here.
 */
public class TouchHelper {
    private final View view;
    private final RawInputCallback callback;
    private final StrokeConfig strokeConfig = new StrokeConfig();
    private final PenRect penRect = new PenRect();
    private boolean rawDrawingCreated;
    private boolean rawInputReaderEnabled;
    private boolean rawDrawingEnabled;
    private boolean rawDrawingRenderEnabled;
    private List<TouchPoint> stroke;
    private boolean erasing;

    private TouchHelper(View view, RawInputCallback callback) {
        this.view = view;
        this.callback = callback;
    }

    public static TouchHelper create(View view, int feature, RawInputCallback callback) {
        return new TouchHelper(view, callback);
    }

    public TouchHelper setLimitRect(Rect limit, List<Rect> exclude) {
        penRect.setLimitRectList(new ArrayList<>(List.of(limit)));
        penRect.setExcludeRectList(new ArrayList<>(exclude));
        return this;
    }

    public TouchHelper setStrokeWidth(float width) {
        strokeConfig.setStrokeWidth(width);
        return this;
    }

    public void setStrokeStyle(int style) { strokeConfig.setStrokeStyle(style); }

    public void setStrokeColor(int color) { strokeConfig.setStrokeColor(color); }

    public void openRawDrawing() { rawDrawingCreated = true; }

    public void closeRawDrawing() {
        rawDrawingCreated = false;
        stroke = null;
    }

    public void setRawInputReaderEnable(boolean enable) { rawInputReaderEnabled = enable; }

    public void setRawDrawingEnabled(boolean enable) { rawDrawingEnabled = enable; }

    public void forceSetRawDrawingEnabled(boolean enable) { rawDrawingEnabled = enable; }

    public void setRawDrawingRenderEnabled(boolean enable) { rawDrawingRenderEnabled = enable; }

    public boolean isRawDrawingCreated() { return rawDrawingCreated; }

    public boolean isRawDrawingInputEnabled() { return rawDrawingCreated && rawInputReaderEnabled && rawDrawingEnabled; }

    /** Turns a touch into the raw callbacks; returns whether it was taken. */
    public boolean onTouchEvent(MotionEvent e) {
        if (!isRawDrawingInputEnabled()) return false;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                TouchPoint p = point(e.getX(), e.getY(), e.getPressure(), e.getSize(), e.getEventTime());
                if (!inside(p)) return false;
                erasing = e.getToolType(0) == MotionEvent.TOOL_TYPE_ERASER;
                stroke = new ArrayList<>();
                stroke.add(p);
                if (erasing) callback.onBeginRawErasing(false, p); else callback.onBeginRawDrawing(false, p);
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (stroke == null) return false;
                for (int i = 0; i < e.getHistorySize(); i++) {
                    move(point(e.getHistoricalX(i), e.getHistoricalY(i), e.getHistoricalPressure(i),
                            e.getHistoricalSize(i), e.getHistoricalEventTime(i)));
                }
                move(point(e.getX(), e.getY(), e.getPressure(), e.getSize(), e.getEventTime()));
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (stroke == null) return false;
                TouchPointList list = new TouchPointList(stroke);
                TouchPoint last = stroke.get(stroke.size() - 1);
                stroke = null;
                if (erasing) {
                    callback.onRawErasingTouchPointListReceived(list);
                    callback.onEndRawErasing(false, last);
                } else {
                    callback.onRawDrawingTouchPointListReceived(list);
                    callback.onEndRawDrawing(false, last);
                }
                return true;
            }
            default:
                return stroke != null;
        }
    }

    private void move(TouchPoint p) {
        if (!inside(p)) return;
        stroke.add(p);
        if (erasing) callback.onRawErasingTouchPointMoveReceived(p); else callback.onRawDrawingTouchPointMoveReceived(p);
    }

    private boolean inside(TouchPoint p) {
        int x = (int) p.getX(), y = (int) p.getY();
        boolean inLimit = false;
        for (Rect r : penRect.getLimitRectList()) inLimit |= r.contains(x, y);
        for (Rect r : penRect.getExcludeRectList()) if (r.contains(x, y)) return false;
        return inLimit;
    }

    private static TouchPoint point(float x, float y, float pressure, float size, long time) {
        return new TouchPoint(x, y, pressure, size, 0, 0, time);
    }
}
