/*
 * Turns raw touches on a list into row gestures. onTouch feeds each event to a GestureDetector,
 * and its callbacks map the touch point to a row position. A long press calls onItemLongPress and
 * a sideways fling calls onItemCollapse. Both are empty here, so a subclass supplies what they do.
 */
package app.touch;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Watches the touches on a list: a long press on a row is reported as onItemLongPress, a sideways
 * swipe on a row as onItemCollapse. Other touches go on to the list.
 */
public class ListTouchHandler implements View.OnTouchListener {
    public final ListView listView;
    public final GestureDetector detector;

    public ListTouchHandler(Context context, ListView listView) {
        this.listView = listView;
        this.detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                int position = rowAt(e);
                if (position != AdapterView.INVALID_POSITION)
                    onItemLongPress(position);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling counts as sideways only when its horizontal travel is at least twice its
                // vertical travel. For example, 180 px across and 40 px down passes, but 60 across
                // and 40 down does not. A null start event is declined.
                if (e1 == null || Math.abs(e2.getX() - e1.getX()) < 2 * Math.abs(e2.getY() - e1.getY()))
                    return false;
                // The row is taken from where the finger went down, not from where it lifted.
                int position = rowAt(e1);
                if (position == AdapterView.INVALID_POSITION)
                    return false;
                onItemCollapse(position);
                return true;
            }
        });
    }

    public int rowAt(MotionEvent e) {
        return listView.pointToPosition((int) e.getX(), (int) e.getY());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    public void onItemLongPress(int position) {
    }

    public void onItemCollapse(int position) {
    }
}
