package com.veldaza.v2020.ldgengvoca.helper;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Set on a ListView (and its makeScrollListener() as the list's scroll listener), it lets a row be
 * dragged sideways. Released past half the row width, or flung sideways, the row slides out and
 * its position is reported to DismissCallbacks.onDismiss once the slide has ended; otherwise it
 * slides back. The row's translation and alpha are reset before the report, because rows are
 * recycled.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    public interface DismissCallbacks {
        /** Whether the row at position may be swiped away. */
        boolean canDismiss(int position);

        /** Called with the dismissed positions, largest first. */
        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private final ListView listView;
    private final DismissCallbacks callbacks;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final long animationTime;

    private boolean paused;
    private boolean swiping;
    private float downX;
    private float downY;
    private int downPosition = ListView.INVALID_POSITION;
    private View downView;
    private VelocityTracker velocityTracker;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        this.listView = listView;
        this.callbacks = callbacks;
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        animationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    /** No swipe starts while the list is being scrolled by touch. */
    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                paused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                reset();
                if (paused) {
                    return false;
                }
                int position = listView.pointToPosition((int) ev.getX(), (int) ev.getY());
                if (position == ListView.INVALID_POSITION || !callbacks.canDismiss(position)) {
                    return false;
                }
                downView = listView.getChildAt(position - listView.getFirstVisiblePosition());
                if (downView == null) {
                    return false;
                }
                downPosition = position;
                downX = ev.getX();
                downY = ev.getY();
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(ev);
                // The list still gets the touch, so a tap stays a click.
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null || paused) {
                    break;
                }
                velocityTracker.addMovement(ev);
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dy) < Math.abs(dx) / 2) {
                    swiping = true;
                    // The list stops its own handling (pressed row, click, scroll).
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    listView.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    downView.setTranslationX(dx);
                    downView.setAlpha(Math.max(0f, 1f - Math.abs(dx) / Math.max(1, downView.getWidth())));
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null) {
                    break;
                }
                boolean consumed = swiping;
                if (swiping) {
                    velocityTracker.addMovement(ev);
                    velocityTracker.computeCurrentVelocity(1000);
                    float vx = velocityTracker.getXVelocity();
                    float vy = velocityTracker.getYVelocity();
                    float dx = ev.getX() - downX;
                    boolean fling = Math.abs(vx) >= minFlingVelocity && Math.abs(vx) <= maxFlingVelocity
                            && Math.abs(vy) < Math.abs(vx) && (vx > 0) == (dx > 0);
                    if (Math.abs(dx) > downView.getWidth() / 2 || fling) {
                        dismiss(downView, downPosition, dx > 0);
                    } else {
                        downView.animate().translationX(0).alpha(1).setDuration(animationTime);
                    }
                }
                reset();
                return consumed;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (swiping) {
                    downView.animate().translationX(0).alpha(1).setDuration(animationTime);
                }
                reset();
                break;
            }
        }
        return false;
    }

    /** Slides the row out to one side, then puts it back in place and reports its position. */
    private void dismiss(final View row, final int position, boolean toRight) {
        row.animate().translationX(toRight ? row.getWidth() : -row.getWidth()).alpha(0)
                .setDuration(animationTime).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        row.setTranslationX(0);
                        row.setAlpha(1);
                        callbacks.onDismiss(listView, new int[] { position });
                    }
                });
    }

    private void reset() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        swiping = false;
        downView = null;
        downPosition = ListView.INVALID_POSITION;
    }
}
