/*
 * Shows a grid that draws 1-pixel light grey divider lines between its cells and measures itself
 * tall enough to show every row. dispatchDraw takes the column count from the first child's width.
 * It draws a right edge for every cell except those in the last column, and a bottom edge for
 * every cell except those in the last row. It then adds vertical lines across the empty slots of a
 * partly filled last row. onMeasure asks for an unbounded-like AT_MOST height so all rows are laid
 * out at full height.
 */
package cn.com.pelrara.publicinspect.home.manage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class LineGridView extends GridView {

    public LineGridView(Context context) {
        super(context);
    }

    public LineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so that the lines lie on top of the cells.
        super.dispatchDraw(canvas);

        // With no children there is nothing to measure the columns from, so no lines are drawn.
        if (getChildAt(0) != null) {
            View firstChild = getChildAt(0);
            // 每行列数
            int columns = getWidth() / firstChild.getWidth();
            // 行数
            int rows;
            int childCount = getChildCount();

            // Example: width 400 and cell width 100 give 4 columns; 10 children give 10 % 4 = 2,
            // so rows = 2 + 1 = 3 and startIndex = 8. Cells 0 to 7 then get bottom lines, and 8
            // and 9 do not.
            if (childCount % columns == 0) {
                rows = childCount / columns;
            } else {
                rows = childCount / columns + 1;
            }

            // 最后一行的child开始位置
            int startIndex = (rows - 1) * columns;

            Paint mPaint = new Paint();
            Paint mPaint2 = new Paint();

            mPaint.setStyle(Paint.Style.STROKE);
            mPaint2.setStyle(Paint.Style.STROKE);

            mPaint.setStrokeWidth(1);
            mPaint2.setStrokeWidth(1);

            mPaint.setColor(Color.parseColor("#e5e5e5"));
            mPaint2.setColor(Color.parseColor("#e5e5e5"));

            View cellView;
            for (int i = 0; i < childCount; i++) {

                cellView = getChildAt(i);
                //画竖线 非最后一列
                if ((i + 1) % columns != 0) {
                    // With 4 columns, indices 3 and 7 are skipped because they end a row.
                    canvas.drawLine(cellView.getRight(), cellView.getTop(),
                            cellView.getRight(), cellView.getBottom(), mPaint);
                }
                // 横线
                if (i + 1 <= startIndex) {
                    // i + 1 <= startIndex is the same as i < startIndex, so only cells above the
                    // last row get a bottom line.
                    canvas.drawLine(cellView.getLeft(), cellView.getBottom(),
                            cellView.getRight(), cellView.getBottom(), mPaint);
                }
            }

            // 补齐竖线
            if (childCount % columns != 0) {
                // With 10 children and 4 columns, this loop runs twice. It draws lines at the last
                // cell's right edge and one cell width further right, bounding the two empty
                // slots.
                for (int i = 0; i < columns - childCount % columns; i++) {
                    cellView = getChildAt(childCount - 1);
                    canvas.drawLine(cellView.getRight() + cellView.getWidth()
                                    * i, cellView.getTop(),
                            cellView.getRight() + +cellView.getWidth()
                                    * i, cellView.getBottom(), mPaint);

                }
            }

        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits in a measure spec. With AT_MOST,
        // the grid can take the full height its rows need instead of scrolling within itself.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
