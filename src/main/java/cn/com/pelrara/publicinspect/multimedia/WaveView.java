/*
 * Draws an animated, mirrored wave: on each render it samples an amplitude function at 65 evenly
 * spaced x positions with a time-dependent phase and an envelope that fades toward the edges. From
 * those samples it builds upper, lower and inner paths. Inside a saved layer it fills the upper
 * and lower paths, then paints gradient bars between detected peaks, clipped to that fill. It then
 * strokes the three outlines on top. Sample positions and sizes come from the first canvas it
 * renders on.
 */
package cn.com.pelrara.publicinspect.multimedia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.util.AttributeSet;

/**
 * 声控波形图像
 */
public class WaveView extends RenderView {

    private final Paint paint;

    private final Path upperWavePath;
    private final Path lowerWavePath;
    private final Path innerWavePath;

    /**
     * Nine fixed (x, height) slots, refilled each frame with the edge points and alternating peaks
     * (with their height) and troughs (height 0).
     */
    private final float[][] peakPoints;

    /**
     * Pixel x of each sample, and the same position mapped to [-2, 2]; both stay null until the
     * first render computes them.
     */
    private float[] xPositions;
    private float[] normalizedX;

    private final RectF rect;

    /**
     * One eighth of the view width, used to scale the amplitude to pixels.
     */
    private int barWidth;
    private int viewWidth;
    private int viewHeight;
    private int centerY;

    /**
     * SRC_IN keeps the source only where the layer already has pixels, so the bars only show
     * inside the filled wave.
     */
    private final Xfermode xferMode;
    private final int backgroundColor;
    private final int highlightColor;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);

        upperWavePath = new Path();
        lowerWavePath = new Path();
        innerWavePath = new Path();

        peakPoints = new float[9][];
        for (int i = 0; i < 9; i++) peakPoints[i] = new float[2];

        rect = new RectF();

        xferMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

        backgroundColor = Color.rgb(249, 249, 249);
        highlightColor = Color.argb(64, 255, 255, 255);
    }

    /**
     * 64 sections give 65 sample points, including both edges.
     */
    final int sectionCount = 64;

    @Override
    protected void onRender(Canvas canvas, long timeUs) {
        // Computed once; for example, an 800×200 canvas gives centerY 100, barWidth 100 and a
        // sample spacing of 12.5 px.
        if (xPositions == null) {
            viewWidth = canvas.getWidth();
            viewHeight = canvas.getHeight();
            centerY = (viewHeight >> 1);
            barWidth = (viewWidth >> 3);
            xPositions = new float[sectionCount + 1];
            normalizedX = new float[sectionCount + 1];
            final float xIncrement = viewWidth / (float) sectionCount;
            float value;
            for (int i = 0; i <= sectionCount; ++i) {
                value = xIncrement * i;
                xPositions[i] = value;
                // 映射到 [-2, 2]
                normalizedX[i] = value / viewWidth * 4 - 2;
            }
        }

        canvas.drawColor(backgroundColor);

        float scaling;
        float x1, y1, x2, y2;
        float ir1, ir2;
        upperWavePath.rewind();
        lowerWavePath.rewind();
        innerWavePath.rewind();
        upperWavePath.moveTo(0, centerY);
        lowerWavePath.moveTo(0, centerY);
        innerWavePath.moveTo(0, centerY);

        // `scaling` holds the current sample and `y2` the next one, so each step can compare a
        // point with both of its neighbours.
        scaling = (float) (computeAmplitude(normalizedX[0], timeUs / 500.f) * barWidth);

        // True after a peak is recorded and before the trough that closes it.
        boolean openPeak = false;
        int peakCount = 0;
        float prevScaling = 0.f;
        for (int i = 0; i <= sectionCount; ++i) {
            x1 = xPositions[i];
            y1 = scaling;
            // The final sample has no next point, so 0 stands in as its right neighbour.
            if (i < sectionCount) {
                y2 = (float) (computeAmplitude(normalizedX[i + 1], timeUs / 500.f) * barWidth);
            } else {
                y2 = 0;
            }

            upperWavePath.lineTo(x1, y1 + centerY);
            // The lower path mirrors the upper one about centerY.
            lowerWavePath.lineTo(x1, -y1 + centerY);
            // The inner line runs at one fifth of the amplitude.
            ir2 = y1 / 5.f;
            innerWavePath.lineTo(x1, ir2 + centerY);

            float p0 = Math.abs(prevScaling);
            float p1 = Math.abs(scaling);
            float p2 = Math.abs(y2);
            // Edges and local minima of |amplitude| after a peak are stored at height 0, and local
            // maxima are stored with their signed amplitude, so slots alternate between boundary
            // and peak.
            if (i == 0 || i == sectionCount
                    || (openPeak && p1 < p0 && p1 < p2)) {
                peakPoints[peakCount][0] = x1;
                peakPoints[peakCount++][1] = 0;
                openPeak = false;
            } else if (!openPeak && p1 > p0 && p1 > p2) {
                peakPoints[peakCount][0] = x1;
                peakPoints[peakCount++][1] = y1;
                openPeak = true;
            }
            scaling = y2;
            prevScaling = y1;
        }

        upperWavePath.lineTo(viewWidth, centerY);
        lowerWavePath.lineTo(viewWidth, centerY);
        innerWavePath.lineTo(viewWidth, centerY);

        // The fill and the bars go into a separate layer, so SRC_IN composites only against this
        // frame's wave fill.
        final int saveCount = canvas.saveLayer(0, 0, viewWidth, viewHeight, null, Canvas.ALL_SAVE_FLAG);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF5ABCFE);
        paint.setStrokeWidth(1);
        canvas.drawPath(upperWavePath, paint);
        canvas.drawPath(lowerWavePath, paint);

        paint.setColor(0xFF5ABCFE);
        paint.setStyle(Paint.Style.FILL);
        paint.setXfermode(xferMode);
        // Reads triples: a boundary x, the next peak's height, then the following boundary x. Each
        // rect spans that range and reaches the peak height above and below center.
        for (int i = 2; i < peakCount; i += 2) {
            x1 = peakPoints[i - 2][0];
            ir1 = peakPoints[i - 1][1];
            x2 = peakPoints[i][0];
            // A vertical gradient from one edge of the bar to the other; it is recreated for each
            // bar because each has its own height.
            paint.setShader(new LinearGradient(0, centerY + ir1, 0, centerY - ir1, 0xFF5ABCFE, 0xFF38F3FF, Shader.TileMode.CLAMP));
            rect.set(x1, centerY + ir1, x2, centerY - ir1);
            canvas.drawRect(rect, paint);
        }
        paint.setShader(null);
        paint.setXfermode(null);

        // Merges the layer back onto the background before the outlines are drawn.
        canvas.restoreToCount(saveCount);

        // The xfermode and shader were cleared above, so the outlines draw normally over
        // everything.
        paint.setStrokeWidth(3);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFF5ABCFE);
        canvas.drawPath(upperWavePath, paint);
        paint.setColor(0xFF38F3FF);
        canvas.drawPath(lowerWavePath, paint);
        paint.setColor(0xFF8CE1FF);
        canvas.drawPath(innerWavePath, paint);
    }

    /**
     * The sine gives the travelling wave, and r^2.5 is the envelope. At x=0, r=1, so the full sine
     * is kept; at x=±2, r=4/20=0.2 and 0.2^2.5≈0.018, so the wave nearly vanishes at the edges.
     */
    private double computeAmplitude(float x, float n) {
        // `n % 2` shifts the phase by up to 2π, so the pattern repeats each time `timeUs / 500`
        // grows by 2, that is, every 1000 units of timeUs.
        double scaling = Math.sin(Math.PI * 0.75 * x - n % 2 * Math.PI);
        double r = 4 / (4 + Math.pow(x, 4));
        return scaling * Math.pow(r, 2.5);
    }

}
