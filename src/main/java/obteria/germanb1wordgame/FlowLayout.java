package obteria.germanb1wordgame;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The flowing keyboard: keys sit left to right in the order added and wrap onto a new row at the
 * right edge. Invisible keys keep their place, so the others do not move.
 */
public class FlowLayout extends ViewGroup {

    // The spacing after a child: to the next key of its row, and above the row it starts
    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * Both spacings are read from the child that follows, not from the one before it.
         */
        final int horizontalSpacing, verticalSpacing;

        public LayoutParams(int horizontalSpacing, int verticalSpacing) {
            // WRAP_CONTENT lets measureChildren size each key to its own content within this
            // layout's bounds.
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
        }
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Children are measured before flow, because flow reads their measured sizes.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // flow counts only the rows, so the padding is added here; with no visible child the
        // height is just the padding.
        int height = flow(width, false) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The same flow that gave the measured height places the keys, so the rows match what was
        // measured.
        flow(r - l, true);
    }

    // Places the children in rows within the given width and returns the height of all rows
    private int flow(int width, boolean place) {
        int right = width - getPaddingRight();
        int x = getPaddingLeft(), y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // GONE keys take no room; INVISIBLE ones still go through and keep their slot.
            if (child.getVisibility() == GONE)
                continue;
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // A key that starts a row never wraps, even if it is wider than the row, so the loop
            // always moves on. With right at 100, x at 60 and w at 50, the key wraps.
            if (x > getPaddingLeft() && x + w > right) {
                x = getPaddingLeft();
                // The new row's gap is taken from the key that opens it.
                y += rowHeight + lp.verticalSpacing;
                rowHeight = 0;
            }
            if (place)
                child.layout(x, getPaddingTop() + y, x + w, getPaddingTop() + y + h);
            // Spacing after the last key of a row is counted but never drawn, as the wrap test
            // checks only x + w.
            x += w + lp.horizontalSpacing;
            rowHeight = Math.max(rowHeight, h);
        }
        // No vertical spacing follows the last row.
        return y + rowHeight;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(0, 0);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // The given params are dropped, so such a child gets zero spacing.
        return generateDefaultLayoutParams();
    }
}
