package com.jallevel.speed.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Solid lines between the items of a linear list. VERTICAL (1) puts a line under each item, inset by
 * startInset at the left and endInset at the right; HORIZONTAL (0) puts one right of each item, inset
 * at the top and bottom. drawFirst adds a line before the first item, drawLast one after the last.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final boolean vertical;
    private final int size;
    private final int startInset;
    private final int endInset;
    private final boolean drawFirst;
    private final boolean drawLast;
    private final Paint paint = new Paint();
    private final Rect offsets = new Rect();

    public DividerItemDecoration(int orientation, int size, int startInset, int endInset, int color,
                                 boolean drawFirst, boolean drawLast) {
        // Any orientation other than VERTICAL is laid out as horizontal.
        this.vertical = orientation == LinearLayoutManager.VERTICAL;
        this.size = size;
        this.startInset = startInset;
        this.endInset = endInset;
        this.drawFirst = drawFirst;
        this.drawLast = drawLast;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view being removed during an animation has position -1. It then gets no leading gap
        // but does get a trailing one.
        int position = parent.getChildAdapterPosition(view);
        int before = position == 0 && drawFirst ? size : 0;
        // Every item but the last gets a trailing gap. With 3 items and size 2, positions 0 and 1
        // get 2 and position 2 gets 0 unless drawLast is set.
        int after = position < state.getItemCount() - 1 || drawLast ? size : 0;
        if (vertical) {
            outRect.set(0, before, 0, after);
        } else {
            outRect.set(before, 0, after, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Reuses the same offsets so each line fills exactly the gap reserved for it. The
            // shared Rect avoids an allocation per frame.
            getItemOffsets(offsets, child, parent, state);
            if (vertical) {
                int left = parent.getPaddingLeft() + startInset;
                int right = parent.getWidth() - parent.getPaddingRight() - endInset;
                // Where an offset is 0, the rect is empty and draws nothing.
                c.drawRect(left, child.getTop() - offsets.top, right, child.getTop(), paint);
                c.drawRect(left, child.getBottom(), right, child.getBottom() + offsets.bottom, paint);
            } else {
                // In horizontal mode, startInset applies at the top and endInset at the bottom.
                int top = parent.getPaddingTop() + startInset;
                int bottom = parent.getHeight() - parent.getPaddingBottom() - endInset;
                c.drawRect(child.getLeft() - offsets.left, top, child.getLeft(), bottom, paint);
                c.drawRect(child.getRight(), top, child.getRight() + offsets.right, bottom, paint);
            }
        }
    }
}
