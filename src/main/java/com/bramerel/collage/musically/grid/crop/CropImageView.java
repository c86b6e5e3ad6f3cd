/*
 * Draws a bitmap scaled to fit the screen with a movable crop rectangle over it, dimming
 * everything outside the rectangle and overlaying a rule-of-thirds grid. Four corner points and
 * four edge midpoints are shared state. Touch handling hit-tests them, then moves one through
 * moveHandle or shifts all of them through moveCropRect, and updateHandles re-derives the
 * midpoints and handle bars after each change. setMode chooses free cropping (mode 0) or a fixed
 * width-to-height ratio, which resets the rectangle and constrains corner drags. The getXxxPos
 * methods map the rectangle back to source pixels.
 */
package com.bramerel.collage.musically.grid.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.devtjs.photo.collage.free.R;

public class CropImageView extends View {

    /**
     * Factor between source-image pixels and the bitmap's pixels; every getXxxPos result is
     * multiplied by it.
     */
    public int sampleSize = 1;
    int viewWidth;
    int viewHeight;
    /**
     * Gap between the view edge and the image, recomputed in the constructor as half of padding;
     * it is also the corner circles' radius.
     */
    int innerMargin = 25;
    final float handleScale = 2;
    float lastX, lastY;
    Bitmap bitmap;
    Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    float scale = 1;

    /**
     * Total space added around the scaled image on each axis, kept even so it splits into two
     * equal margins.
     */
    int padding = 50;

    int bitmapWidth, bitmapHeight;
    Paint clearPaint;
    Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint highlightPaint;
    float handleRadius = innerMargin;
    /**
     * Width divided by height enforced in ratio modes, e.g. 2 for 2:1.
     */
    float aspectRatio = 1;
    /**
     * 0 is free crop; 1 to 10 select the ratios listed in setMode.
     */
    int mode;
    float minCropSize = 70;
    PointF anchorPoint;
    PointF topLeft;
    PointF bottomLeft;
    PointF topRight;
    PointF bottomRight;
    PointF leftMid;
    PointF topMid;
    PointF rightMid;
    PointF bottomMid;
    /**
     * Point grabbed on touch down, compared by identity in moveHandle; null when the touch started
     * on no handle.
     */
    PointF activeCorner;
    /**
     * Image bounds in view coordinates, used to clamp the crop rectangle; minX and minY are both
     * innerMargin.
     */
    int minX = innerMargin, minY = minX, maxX, maxY;
    RectF topHandle, bottomHandle, leftHandle, rightHandle;
    float scaledWidth, scaledHeight;
    Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    float handleHalfHeight = 10;
    float handleHalfWidth = 15;
    float handleCornerRadius = 6;

    Matrix imageMatrix;
    int orientation = 0;
    /**
     * True while a touch that began inside the rectangle is moving the whole rectangle.
     */
    boolean dragging;
    boolean touchMoved = false;

    public CropImageView(Context context, String sourcePath, int viewWidth, int viewHeight, Bitmap sourceBitmap, int sourceSampleSize) {
        super(context);

        gridPaint.setStrokeWidth(3);
        gridPaint.setColor(Color.WHITE);
        // Same white as the grid but thicker, for the rectangle's border.
        highlightPaint = new Paint(gridPaint);
        highlightPaint.setStrokeWidth(4);

        handlePaint.setColor(Color.WHITE);

        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_OUT erases what is already drawn wherever it paints; onDraw uses it to cut the crop
        // window out of the dimming layer.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // Every size is proportional to the shorter screen edge. For a 1080 x 1920 screen: padding
        // 72, innerMargin 36, minCropSize 180, handle half sizes 27 and 36, corner radius 21.6.
        float smallerEdge = Math.min(viewHeight, viewWidth);
        padding = (int) (smallerEdge / 15);
        if (padding % 2 == 1) {
            padding--;
        }
        innerMargin = padding / 2;

        minX = minY = innerMargin;
        handleRadius = innerMargin;
        minCropSize = smallerEdge / 6;
        handleHalfHeight = smallerEdge / 40;
        handleHalfWidth = smallerEdge / 30;
        handleCornerRadius = smallerEdge / 50;

        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        // Without a supplied bitmap the image is decoded from sourcePath, and the decoder passes
        // back the sample size and orientation through one-element arrays.
        if (sourceBitmap == null) {
            int[] sampleSize = new int[1];
            int[] readOrientation = new int[1];
            bitmap = BitmapDecoder.decode(sourcePath, BitmapDecoder.getMaxSize(context), sampleSize,
                    readOrientation);
            this.sampleSize = sampleSize[0];
            orientation = readOrientation[0];
        } else {
            bitmap = sourceBitmap;
            sampleSize = sourceSampleSize;
        }

        // Vertical space taken by the crop buttons (plus 20%) and the toolbar, taken off the
        // height available to the image.
        float footerSize = context.getResources().getDimension(R.dimen.crop_button_size) * 1.2f;
        float actionBarSize = context.getResources().getDimension(R.dimen.toolbar_height);
        if (bitmap != null) {
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();

            // calculate scale factor, so that the image fits perfectly on the screen
            float widthScale = (viewWidth - padding) / (float) bitmapWidth;

            float heightScale = (viewHeight - padding - footerSize - actionBarSize) / (float) bitmapHeight;

            // The smaller factor makes the whole image fit both ways. E.g. a 2000 x 1500 bitmap on
            // a 1080-wide screen gives widthScale (1080 - 72) / 2000 = 0.504; if that is the
            // smaller factor, the image shows as 1008 x 756.
            scale = Math.min(widthScale, heightScale);

            imageMatrix = new Matrix();
            imageMatrix.postScale(scale, scale);
            // Scale first, then shift by innerMargin, so bitmap pixel (0,0) lands on (minX, minY).
            imageMatrix.postTranslate(innerMargin, innerMargin);

            scaledWidth = Math.round(bitmapWidth * scale);
            scaledHeight = Math.round(bitmapHeight * scale);
            // The crop rectangle starts as the whole displayed image.
            anchorPoint = new PointF(minX, minY);
            topLeft = new PointF(minX, minY);
            bottomLeft = new PointF(minX, minY + scaledHeight);
            topRight = new PointF(minX + scaledWidth, minY);
            bottomRight = new PointF(minX + scaledWidth, minY + scaledHeight);

            maxX = (int) (minX + scaledWidth);
            // For the example above, maxX = 36 + 1008 = 1044 and maxY = 36 + 756 = 792; maxY adds
            // to minX, which equals minY.
            maxY = (int) (minX + scaledHeight);

            leftMid = new PointF(minX, minY + scaledHeight / 2);
            rightMid = new PointF(maxX, minY + scaledHeight / 2);
            topMid = new PointF(minX + scaledWidth / 2, minY);
            bottomMid = new PointF(minX + scaledWidth / 2, maxY);

            // Top and bottom handles are wide bars, 2 * handleHalfWidth across; left and right use
            // the same bars turned upright.
            topHandle = new RectF(topMid.x- handleHalfWidth, topMid.y- handleHalfHeight,
                    topMid.x + handleHalfWidth, topMid.y + handleHalfHeight);
            bottomHandle = new RectF(bottomMid.x- handleHalfWidth, bottomMid.y- handleHalfHeight,
                    bottomMid.x + handleHalfWidth, bottomMid.y + handleHalfHeight);

            leftHandle = new RectF(leftMid.x- handleHalfHeight, leftMid.y- handleHalfWidth,
                    leftMid.x + handleHalfHeight, leftMid.y + handleHalfWidth);
            rightHandle = new RectF(rightMid.x- handleHalfHeight, rightMid.y- handleHalfWidth,
                    rightMid.x + handleHalfHeight, rightMid.y + handleHalfWidth);
        }

    }

    // called when selecting an aspect ratio for the first time / a previous
    // aspect ratio was already set
    private void applyAspectRatio() {
        // reset
        topLeft.x = innerMargin;
        // Fits the largest rectangle of the chosen ratio inside the image and centres it along the
        // axis with room to spare, while the other axis spans the full image. E.g. a 1008 x 756
        // image with ratio 1 is wider than the ratio, so x runs 162..918 (36 + (1008 - 756) / 2 =
        // 162) and y runs 36..792.
        topLeft.y = innerMargin;

        bottomLeft.x = innerMargin;
        topRight.y = innerMargin;

        // first of all, try attaching to left/right sides
        if ((scaledWidth / scaledHeight) > aspectRatio) {
            // width is too big, pull in both sides
            topLeft.x = bottomLeft.x = minX + (scaledWidth - Math.round(scaledHeight * aspectRatio)) / 2f;
            bottomRight.y = bottomLeft.y = maxY;

            topRight.x = bottomRight.x = topLeft.x + scaledHeight * aspectRatio;
        } else {
            // height is too big, pull top/down
            topLeft.y = topRight.y = minY + (scaledHeight - Math.round(scaledWidth / aspectRatio)) / 2f;
            // Here the image is relatively taller, so the rectangle keeps the full width (left at
            // innerMargin from the reset, right at maxX) and is centred vertically.
            bottomLeft.y = bottomRight.y = topRight.y + scaledWidth / aspectRatio;

            topRight.x = bottomRight.x = maxX;
        }

        // Midpoints and side bars must follow the new corners.
        updateHandles();
    }

    /**
     * A hit is any touch within sqrt(2) * handleRadius of a corner, found by comparing squared
     * distance with 2 * r * r. Corners are tried in a fixed order, so when they overlap the
     * earlier one wins, and the returned object itself is what moveHandle compares against.
     */
    PointF findCornerAt(float x, float y) {
        if ((x - topLeft.x) * (x - topLeft.x) + (y - topLeft.y) * (y - topLeft.y) < 2 * handleRadius
                * handleRadius)
            return topLeft;
        if ((x - bottomLeft.x) * (x - bottomLeft.x) + (y - bottomLeft.y)
                * (y - bottomLeft.y) < 2 * handleRadius * handleRadius)
            return bottomLeft;
        if ((x - topRight.x) * (x - topRight.x) + (y - topRight.y)
                * (y - topRight.y) < 2 * handleRadius * handleRadius)
            return topRight;
        if ((x - bottomRight.x) * (x - bottomRight.x) + (y - bottomRight.y)
                * (y - bottomRight.y) < 2 * handleRadius * handleRadius)
            return bottomRight;
        return null;
    }

    /**
     * Reads only topLeft, topRight and bottomLeft, so callers must already have moved all four
     * corners consistently; the midpoints become the centres of the sides and the bars are rebuilt
     * around them.
     */
    void updateHandles() {
        rightMid.x = topRight.x;

        leftMid.x = topLeft.x;

        topMid.y = topLeft.y;

        bottomMid.y = bottomLeft.y;

        rightMid.y = leftMid.y = topLeft.y + (bottomLeft.y - topLeft.y) / 2f;
        topMid.x = bottomMid.x = topLeft.x + (topRight.x - topLeft.x) / 2f;

        topHandle.set(topMid.x- handleHalfWidth, topMid.y- handleHalfHeight,
                topMid.x + handleHalfWidth, topMid.y + handleHalfHeight);
        bottomHandle.set(bottomMid.x- handleHalfWidth, bottomMid.y- handleHalfHeight,
                bottomMid.x + handleHalfWidth, bottomMid.y + handleHalfHeight);

        leftHandle.set(leftMid.x- handleHalfHeight, leftMid.y- handleHalfWidth,
                leftMid.x + handleHalfHeight, leftMid.y + handleHalfWidth);
        rightHandle.set(rightMid.x- handleHalfHeight, rightMid.y- handleHalfWidth,
                rightMid.x + handleHalfHeight, rightMid.y + handleHalfWidth);
    }

    /**
     * Moves the grabbed point toward the touch position after clamping it to the image. A null or
     * unknown point changes nothing but still refreshes the handles.
     */
    void moveHandle(PointF point, float eventX, float eventY) {
        if (eventX < minX)
            eventX = minX;
        if (eventX > maxX)
            eventX = maxX;
        if (eventY < minX)
            eventY = minX;
        if (eventY > maxY)
            eventY = maxY;

        // An edge handle becomes its neighbouring corner with one coordinate frozen: the left edge
        // moves only topLeft.x, the top edge only topLeft.y, and the right and bottom edges work
        // the same way through bottomRight.
        if (point == leftMid) {
            point = topLeft;
            eventY = topLeft.y;
        } else if (point == topMid) {
            point = topLeft;
            eventX = topLeft.x;
        } else if (point == rightMid) {
            point = bottomRight;
            eventY = bottomRight.y;
        } else if (point == bottomMid) {
            point = bottomRight;
            eventX = bottomRight.x;
        }

        if (point == topLeft) {
            if (mode != 0) {
                // In ratio modes only the x movement counts, and the height changes by the width
                // change divided by aspectRatio. E.g. ratio 2, topLeft (200,300), drag to x = 160
                // gives y = (160 - 200) / 2 + 300 = 280. If the top would pass the image, it is
                // pinned at minY and x is recomputed from the height that remains.
                eventY = (eventX - topLeft.x) / aspectRatio + topLeft.y;
                if (eventY < minX) {
                    eventY = minY;
                    eventX = topRight.x - aspectRatio * (bottomLeft.y - minY);
                }
            }
            // A move that would leave the rectangle narrower or shorter than minCropSize is
            // dropped entirely, not partly applied.
            if (eventX <= topRight.x - minCropSize && eventY <= bottomLeft.y - minCropSize) {
                leftMid.x = bottomLeft.x = topLeft.x = eventX;
                topRight.y = topMid.y = topLeft.y = eventY;
            } else
                return;
        } else if (point == bottomLeft) {
            if (mode != 0) {
                // Pulling the bottom-left corner further left lowers the bottom edge by the width
                // gain over aspectRatio, capped at maxY.
                eventY = bottomLeft.y + (bottomLeft.x - eventX) / aspectRatio;
                if (eventY > maxY) {
                    eventY = maxY;
                    eventX = bottomRight.x - aspectRatio * (maxY - topLeft.y);
                }
            }
            if (eventX <= bottomRight.x - minCropSize && eventY >= topLeft.y + minCropSize) {
                leftMid.x = topLeft.x = bottomLeft.x = eventX;
                bottomRight.y = bottomMid.y = bottomLeft.y = eventY;
            } else
                return;
        } else if (point == topRight) {
            if (mode != 0) {
                // Moving the top-right corner left shrinks the width, so the top edge drops by the
                // same ratio.
                eventY = topRight.y + (topRight.x - eventX) / aspectRatio;
                if (eventY < minY) {
                    eventY = minY;
                    eventX = topLeft.x + aspectRatio * (bottomRight.y - minY);
                }
            }
            if (eventX >= topLeft.x + minCropSize && eventY <= bottomRight.y - minCropSize) {
                rightMid.x = bottomRight.x = topRight.x = eventX;
                topLeft.y = topMid.y = topRight.y = eventY;
            } else
                return;
        } else if (point == bottomRight) {
            if (mode != 0) {
                // Moving the bottom-right corner right lowers the bottom edge; at maxY, x is
                // recomputed from the full height.
                eventY = bottomRight.y + (eventX - bottomRight.x) / aspectRatio;
                if (eventY > maxY) {
                    eventY = maxY;
                    eventX = bottomLeft.x + aspectRatio * (maxY - topRight.y);
                }
            }
            if (eventX >= bottomLeft.x + minCropSize && eventY >= topRight.y + minCropSize) {
                rightMid.x = topRight.x = bottomRight.x = eventX;
                bottomLeft.y = bottomMid.y = bottomRight.y = eventY;
            } else
                return;
        }

        updateHandles();
    }

    /**
     * Same hit radius as findCornerAt, but around the side midpoints; consulted only in free crop
     * mode.
     */
    PointF findEdgeAt(float x, float y) {
        if ((x - leftMid.x) * (x - leftMid.x) + (y - leftMid.y) * (y - leftMid.y) < 2 * handleRadius
                * handleRadius)
            return leftMid;
        if ((x - topMid.x) * (x - topMid.x) + (y - topMid.y) * (y - topMid.y) < 2 * handleRadius
                * handleRadius)
            return topMid;
        if ((x - rightMid.x) * (x - rightMid.x) + (y - rightMid.y)
                * (y - rightMid.y) < 2 * handleRadius * handleRadius)
            return rightMid;
        if ((x - bottomMid.x) * (x - bottomMid.x) + (y - bottomMid.y)
                * (y - bottomMid.y) < 2 * handleRadius * handleRadius)
            return bottomMid;

        return null;
    }

    /**
     * Strict bounds, so a touch exactly on an edge does not start a drag.
     */
    boolean isInsideCrop(float x, float y) {
        return !(x <= topLeft.x || x >= bottomRight.x || y <= topLeft.y || y >= bottomRight.y);
    }

    /**
     * Shifts the whole rectangle without resizing it. Each component is shortened so no side
     * crosses the image bounds, e.g. topLeft.x 40 with minX 36 turns a move of -10 into -4.
     */
    void moveCropRect(float distX, float distY) {
        // don't allow views to "slip" out of bounds:

        if (topLeft.x + distX < minX)
            distX = minX - topLeft.x;

        if (topLeft.y + distY < minX)
            distY = minX - topLeft.y;

        if (bottomRight.x + distX > maxX)
            distX = maxX - bottomRight.x;

        if (bottomRight.y + distY > maxY)
            distY = maxY - bottomRight.y;

        topLeft.x += distX;
        topLeft.y += distY;
        bottomLeft.x += distX;
        bottomLeft.y += distY;
        topRight.x += distX;
        topRight.y += distY;
        bottomRight.x += distX;
        bottomRight.y += distY;

        updateHandles();
    }

    /**
     * Undoes the on-screen mapping: subtract the margin, divide by scale, round, then multiply by
     * sampleSize to reach source pixels; negative results become 0.
     */
    public int getBottomPos() {

        int pos = sampleSize
                * Math.round((bottomRight.y - minY) / scale);

        if (pos < 0)
            pos = 0;
        return pos;
    }

    /**
     * E.g. topLeft.x 162, minX 36, scale 0.504 and sampleSize 1 give Math.round(126 / 0.504) =
     * 250.
     */
    public int getLeftPos() {

        int pos = sampleSize
                * Math.round((topLeft.x - minX) / scale);

        if (pos < 0)
            pos = 0;
        return pos;
    }

    /**
     * Uses bottomRight.x, which always equals topRight.x.
     */
    public int getRightPos() {

        int pos = sampleSize
                * Math.round((bottomRight.x - minX) / scale);

        if (pos < 0)
            pos = 0;
        return pos;
    }

    public int getTopPos() {

        int pos = sampleSize
                * Math.round((topLeft.y - minY) / scale);

        if (pos < 0)
            pos = 0;
        return pos;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Full image
        if (bitmap != null && bitmap.isRecycled() == false)
            canvas.drawBitmap(bitmap, imageMatrix, bitmapPaint);

        // An offscreen layer over the image area takes the dark fill and the DST_OUT clear, so
        // cutting out the crop window removes only the fill there and leaves the bitmap beneath
        // untouched.
        final int sc = canvas.saveLayer(minX, minY, maxX, maxY, null,
                Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                        | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                        | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                        | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        // Draw translucent background
        canvas.drawColor(0x95000000);

        // Clear crop window
        canvas.drawRect(topLeft.x, topLeft.y, bottomRight.x,
                bottomRight.y, clearPaint);
        // Restoring composites the dimmed frame over the image.
        canvas.restoreToCount(sc);

        // The rule of thirds
        float rectX = topLeft.x;
        float rectY = topLeft.y;
        float incX = (topRight.x - topLeft.x) / 3f;
        float incY = (bottomLeft.y - topLeft.y) / 3f;

        // Four passes draw lines at 0, 1/3, 2/3 and 3/3 of the width and height; passes 0 and 3
        // form the border in the thicker paint, and the middle two are the thirds grid.
        for (int i = 0; i < 4; i++) {
            if (i == 0 || i == 3) {
                canvas.drawLine(rectX, topLeft.y, rectX, bottomLeft.y,
                        highlightPaint);
                canvas.drawLine(topLeft.x, rectY, topRight.x, rectY,
                        highlightPaint);
            } else {
                canvas.drawLine(rectX, topLeft.y, rectX, bottomLeft.y,
                        gridPaint);
                canvas.drawLine(topLeft.x, rectY, topRight.x, rectY,
                        gridPaint);
            }

            rectX += incX;
            rectY += incY;
        }

        // The corners
        canvas.drawCircle(topLeft.x, topLeft.y, handleRadius, handlePaint);
        canvas.drawCircle(bottomLeft.x, bottomLeft.y, handleRadius,
                handlePaint);

        canvas.drawCircle(topRight.x, topRight.y, handleRadius, handlePaint);
        canvas.drawCircle(bottomRight.x, bottomRight.y, handleRadius,
                handlePaint);

        // The side handles, only shown in free crop mode

        if (mode == 0) {
            canvas.drawRoundRect(leftHandle, handleCornerRadius, handleCornerRadius, handlePaint);
            canvas.drawRoundRect(topHandle, handleCornerRadius, handleCornerRadius, handlePaint);
            canvas.drawRoundRect(rightHandle, handleCornerRadius, handleCornerRadius, handlePaint);
            canvas.drawRoundRect(bottomHandle, handleCornerRadius, handleCornerRadius, handlePaint);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size is the scaled image plus padding, leaving innerMargin on each side for the
        // corner circles, e.g. 1008 + 72 = 1080 wide.
        setMeasuredDimension(Math.round(bitmapWidth * scale) + padding, Math.round(bitmapHeight * scale) + padding);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();

        // On touch down a corner takes priority, then (in free mode only) an edge midpoint, and
        // otherwise a drag starts if the touch is inside the rectangle.
        touchMoved = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                activeCorner = findCornerAt(eventX, eventY);
                if (activeCorner == null) {
                    if (mode == 0)
                        activeCorner = findEdgeAt(eventX, eventY);

                    // else, moving also possible
                    if (activeCorner == null) {
                        dragging = isInsideCrop(eventX, eventY);
                        lastX = eventX;
                        lastY = eventY;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // With a grabbed point, or when the touch began outside the rectangle, the move
                // goes to moveHandle, where a null point only refreshes the handles; otherwise the
                // rectangle follows the finger by the distance since the previous event.
                if (activeCorner != null || dragging == false) {
                    touchMoved = true;
                    moveHandle(activeCorner, eventX, eventY);
                } else {
                    moveCropRect(eventX - lastX, eventY - lastY);
                    lastX = eventX;
                    lastY = eventY;
                }
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                // without an active handle the handles are laid out again
                if (activeCorner == null) {
                    touchMoved = true;
                    moveHandle(activeCorner, eventX, eventY);
                }
                break;
        }

        postInvalidate();
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }


    /**
     * Values outside 0..10 are ignored and the current mode stays. Each non-zero mode resets the
     * rectangle to the centred maximum for its ratio; switching back to 0 keeps the current
     * rectangle and frees its sides.
     */
    public void setMode(int mode) {
        if (mode >= 0 && mode < 11)
            this.mode = mode;
        //set aspect ratio
        if (this.mode == 0) { //crop
            // moveHandle never reads aspectRatio in free mode.
            aspectRatio = 1f;
        }
        if (this.mode == 1) { //1:1
            aspectRatio = 1f;
        } else if (this.mode == 2) { //2:1
            aspectRatio = 2f;
        } else if (this.mode == 3) { //1:2
            aspectRatio = 1f / 2f;
        } else if (this.mode == 4) { //3:2
            aspectRatio = 3f / 2f;
        } else if (this.mode == 5) { //2:3
            aspectRatio = 2f / 3f;
        } else if (this.mode == 6) { //4:3
            aspectRatio = 4f / 3f;
        } else if (this.mode == 7) { //3:4
            aspectRatio = 3f / 4f;
        } else if (this.mode == 8) { //4:5
            aspectRatio = 4f / 5f;
        } else if (this.mode == 9) { //5:7
            aspectRatio = 5f / 7f;
        } else if (this.mode == 10) { //16:9
            aspectRatio = 16f / 9f;
        }
        if (this.mode != 0) {
            applyAspectRatio();
        }
        postInvalidate();
    }

}
