/*
 * Wraps a GestureDetector that calls back into this same object, so the owner must route every
 * touch event through onTouchEvent. A fling is reduced to one of four directions by its dominant
 * axis, and double taps go straight to the listener.
 */
package eu.telvato.aplikace;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Rozpozná ve všech dotycích aktivity přejetí prstem a dvojklik a ohlásí je posluchači.
 * Přejetí kratší než SWIPE_MIN_DISTANCE nebo delší než nastavené maximum se nepočítá.
 */
public class SimpleGestureFilter extends GestureDetector.SimpleOnGestureListener {

    public static final int SWIPE_UP = 1;
    public static final int SWIPE_DOWN = 2;
    public static final int SWIPE_LEFT = 3;
    public static final int SWIPE_RIGHT = 4;

    static final int SWIPE_MIN_DISTANCE = 100;

    public interface SimpleGestureListener {
        void onSwipe(int direction);
        void onDoubleTap();
    }

    private final GestureDetector detector;
    private final SimpleGestureListener listener;
    /**
     * Upper limit in pixels on a swipe's longer axis; setSwipeMaxDistance changes it, for example
     * so that long drags are ignored.
     */
    private int swipeMaxDistance = 350;

    public SimpleGestureFilter(Context context, SimpleGestureListener listener) {
        this.detector = new GestureDetector(context, this);
        this.listener = listener;
    }

    public void setSwipeMaxDistance(int distance) {
        this.swipeMaxDistance = distance;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    /**
     * Example: a fling from (310, 300) to (110, 300) gives dx -200 and dy 0, so length 200 lies
     * within 100..350 and is reported as SWIPE_LEFT. A 400 px drag exceeds the default maximum and
     * returns false. Velocity is never checked.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        float vodorovne = Math.abs(dx), svisle = Math.abs(dy);
        float delka = Math.max(vodorovne, svisle);
        if (delka < SWIPE_MIN_DISTANCE || delka > swipeMaxDistance) {
            return false;
        }
        // On equal horizontal and vertical lengths the swipe counts as vertical.
        if (vodorovne > svisle) {
            listener.onSwipe(dx < 0 ? SWIPE_LEFT : SWIPE_RIGHT);
        } else {
            listener.onSwipe(dy < 0 ? SWIPE_UP : SWIPE_DOWN);
        }
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        listener.onDoubleTap();
        return true;
    }
}
