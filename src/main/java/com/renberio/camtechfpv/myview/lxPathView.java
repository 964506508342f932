/*
 * Records a touch path as evenly spaced points and then replays it as a series of steps.
 * onTouchEvent builds the points and the drawn Path, and release starts the follow runnable.
 * follow posts itself every TICK_MS until the points run out, and onDraw marks the current point
 * in red. A new touch calls reset, which stops any replay in progress.
 */
package com.renberio.camtechfpv.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A finger draws a path, kept as points STEP pixels apart. On release the path is followed: every
 * TICK_MS the next step (x to the right, y upwards) goes to pathListener, and (0, 0) ends it.
 */
public class lxPathView extends View {

    public interface OnPathListener {
        void onPathMoved(lxPathView view, PointF step);
    }

    public static final float STEP = 20;
    public static final long TICK_MS = 50;

    public OnPathListener pathListener;
    public final ArrayList<PointF> points = new ArrayList<>();
    public int next; // the point the next step goes to
    final Path path = new Path();
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Handler handler = new Handler(Looper.getMainLooper());
    final Runnable follow = new Runnable() {
        @Override
        public void run() {
            PointF step = new PointF(0, 0);
            // next starts at 1 on release, so the first step runs from points[0] to points[1]; a
            // tap that leaves a single point sends (0, 0) at once.
            if (next < points.size()) {
                PointF a = points.get(next - 1), b = points.get(next++);
                // Screen y grows downwards, so the y step is a.y - b.y, which makes upward motion
                // positive.
                step.set(b.x - a.x, a.y - b.y);
                handler.postDelayed(this, TICK_MS);
            }
            invalidate();
            if (pathListener != null) {
                pathListener.onPathMoved(lxPathView.this, step);
            }
        }
    };

    public lxPathView(Context c) {
        super(c);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
    }

    // Clears the path and stops following it
    public void reset() {
        handler.removeCallbacks(follow);
        points.clear();
        path.reset();
        next = 0;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float x = e.getX(), y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                reset();
                points.add(new PointF(x, y));
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                // Adds points STEP apart along the way to the finger
                PointF last = points.get(points.size() - 1);
                float d = (float) Math.hypot(x - last.x, y - last.y);
                for (float s = STEP; s <= d; s += STEP) {
                    points.add(new PointF(last.x + (x - last.x) * s / d, last.y + (y - last.y) * s / d));
                }
                break;
            case MotionEvent.ACTION_UP:
                next = 1;
                handler.postDelayed(follow, TICK_MS);
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(0xFFFFD700);
        canvas.drawPath(path, paint);
        // next equals points.size() once the last step is sent, so the marker stays on the final
        // point.
        if (next > 0 && next <= points.size()) {
            PointF p = points.get(next - 1);
            paint.setColor(0xFFFF3030);
            canvas.drawCircle(p.x, p.y, 10, paint);
        }
    }
}
