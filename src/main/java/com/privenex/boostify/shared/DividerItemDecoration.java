/*
 * Draws the theme's list divider between RecyclerView items laid out by a LinearLayoutManager.
 * getItemOffsets reserves the divider's thickness in front of every item except the first. onDraw
 * paints a divider just after each visible child, so each divider fills the gap reserved in front
 * of the next item. If the theme provides no divider drawable, no space is reserved and nothing is
 * drawn.
 */
package com.privenex.boostify.shared;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL_LIST = LinearLayoutManager.HORIZONTAL;
    public static final int VERTICAL_LIST = LinearLayoutManager.VERTICAL;
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };
    private Drawable mDivider;
    private int mOrientation;

    public DividerItemDecoration(Context context, int orientation){
        // Reads android.R.attr.listDivider from the context's theme; recycle() then returns the
        // TypedArray to the system, so the drawable must be taken before that call.
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();
        setOrientation(orientation);
    }

    public void setOrientation(int orientation){
        // Only the two LinearLayoutManager orientation constants are accepted; any other value
        // throws.
        if(orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST){
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if(mDivider == null){
            return;
        }
        if  (mOrientation == VERTICAL_LIST){
            drawVertical(c, parent);
        }
        else{
            drawHorizontal(c, parent);
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent){
        // The divider spans the padded width; with a width of 1080 and 16 px of padding on each
        // side, it runs from 16 to 1064.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for(int i = 0; i < childCount; i++){
            final  View child = parent.getChildAt(i);
            final  RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
            // Starts below the child's bottom margin and is as tall as the drawable's intrinsic
            // height; for example, a child ending at 200 with margin 0 and a 2 px divider gives
            // 200 to 202.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent){
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for(int i = 0; i < childCount; i++){
            final  View child = parent.getChildAt(i);
            final  RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mDivider.getIntrinsicWidth();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state){
        super.getItemOffsets(outRect, view, parent, state);
        if(mDivider == null){
            return;
        }

        int position = parent.getChildAdapterPosition(view);
        // Position 0 gets no offset, so no divider sits above the first item; a view with no
        // adapter position (-1) is also skipped.
        if(position < 1) return;

        if(getOrientation(parent) == VERTICAL_LIST){
            outRect.top = mDivider.getIntrinsicHeight();
        }
        else{
            outRect.left = mDivider.getIntrinsicWidth();
        }

    }

    private int getOrientation(RecyclerView parent){
        if(parent.getLayoutManager() instanceof LinearLayoutManager){
            LinearLayoutManager layoutManager = (LinearLayoutManager)parent.getLayoutManager();
            return layoutManager.getOrientation();
        }else {
            // Any other layout manager, or none at all, makes this throw.
            throw new IllegalStateException("DividerItemDecoration can only be used with a LinearLayoutManager.");
        }
    }

}
