/*
 * Draws a row of numbered "full" circles followed by "pending" circles, evenly spaced across the
 * view, using drawing helpers and arrow fields inherited from BoostProgressView. setProgressState
 * stores the counts and flags and invalidates the view, so onDraw picks them up on the next pass.
 * Each onDraw saves the arrow fields, clears the two drawn flags, draws every circle, then
 * compares the arrow state with the saved values. If anything changed, it notifies the registered
 * callback with the new arrow positions.
 */
package com.alrarel.browser.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class MultipleBoostProgressView extends BoostProgressView {
    ArrowPositionChangeCallback arrowPositionChangeCallback;
    private int fullCircleCount = 1;
    private boolean fadeFirstFullCircle = false;
    private boolean firstCircleTail = false;
    private int fullCircleNumberingStart = 1;
    private int emptyCircleCount = 0;

    public MultipleBoostProgressView(Context context) {
        super(context);
    }

    public MultipleBoostProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultipleBoostProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * startIndex is the number shown on the first full circle, and the numbers continue without a
     * break into the pending circles.
     */
    public void setProgressState(int fullCircleCount, boolean fadeFirstFullCircle, boolean firstCircleTail, int startIndex, int emptyCircleCount) {
        this.fullCircleCount = fullCircleCount;
        this.fadeFirstFullCircle = fadeFirstFullCircle;
        this.firstCircleTail = firstCircleTail;
        this.fullCircleNumberingStart = startIndex;
        this.emptyCircleCount = emptyCircleCount;

        invalidate();
    }

    public void setArrowPositionChangeCallback(ArrowPositionChangeCallback arrowPositionChangeCallback) {
        this.arrowPositionChangeCallback = arrowPositionChangeCallback;
    }


    @Override
    public void onDraw(Canvas canvas) {
        int itemWidth;
        float yPos;

        int itemCount = fullCircleCount + emptyCircleCount;

        yPos = (getHeight() / 2);

        // Dividing by itemCount + 1 leaves half a slot of margin at each end; e.g. width 600 with
        // 3 full and 2 pending circles gives itemWidth 100 and centres at 100 to 500.
        itemWidth = getWidth() / (itemCount + 1);

        //remember the arrow state before drawing so changes can be detected afterwards
        boolean previousPurpleArrowDrawnState = this.purpleArrowDrawn;
        boolean previousGrayArrowDrawnState = this.grayArrowDrawn;
        int previousPurpleArrowXState = this.purpleArrowX;
        int previousGrayArrowXState = this.grayArrowX;
        // The drawn flags are cleared before the loop, and the values they hold afterwards are
        // compared with the saved ones.
        this.purpleArrowDrawn = false;
        this.grayArrowDrawn = false;

        for (int i = 0; i < itemCount; i++) {
            float xPos = itemWidth * (i + 1);
            if (i < fullCircleCount) {
                // The fade and tail options affect only the first full circle.
                drawNumberedCircle(canvas, xPos, yPos, fullCircleNumberingStart + i, (i == 0 && fadeFirstFullCircle), (i == 0 && firstCircleTail));
            } else {
                // Only the last pending circle gets true for both flags; with start 4, 2 full and
                // 2 pending, the circles read 4, 5, 6, 7.
                drawPendingCircle(canvas, xPos, yPos, (i == itemCount - 1), fullCircleNumberingStart + i, (i == itemCount - 1));
            }
        }

        //check for the arrow position and notify callback
        if (previousPurpleArrowDrawnState != this.purpleArrowDrawn || previousPurpleArrowXState != this.purpleArrowX || previousGrayArrowDrawnState != this.grayArrowDrawn || previousGrayArrowXState != this.grayArrowX) {
            if (arrowPositionChangeCallback != null) {
                arrowPositionChangeCallback.onArrowPositionsChanged(this.purpleArrowDrawn, this.purpleArrowX, this.grayArrowDrawn, this.grayArrowX);
            }
        }
    }


    public interface ArrowPositionChangeCallback {
        void onArrowPositionsChanged(boolean purpleArrowDrawn, int purpleArrowX, boolean grayArrowDrawn, int grayArrowX);
    }
}
