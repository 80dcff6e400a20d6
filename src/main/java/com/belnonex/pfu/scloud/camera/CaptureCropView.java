/*
 * Displays an image through a matrix that combines a rotation in 90-degree steps, a zoom and a
 * pan. In crop-edit mode it also draws a four-corner crop frame over the image, and the user
 * reshapes the frame by dragging its corners or edges. Corner positions live in image pixel
 * coordinates in the mFramePointDefault fields; updateMatrix maps them through the current matrix
 * into the view-space mFramePoint fields that drawing and hit-testing read, so any change to
 * angle, scale, pan or corners needs an updateMatrix call afterwards. Touch events go first to the
 * scale detector for pinch zoom and then to the gesture detector, whose onDown picks the touched
 * handle or edge and whose onScroll either pans the image or moves frame points. TransformAnimator
 * runs double-tap and snap-back zooms one step per onDraw, and while a corner is held a round
 * magnifier, drawn from a double-size copy of the bitmap, shows the area around it.
 */
package com.belnonex.pfu.scloud.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.belnonex.pfu.scansnapcloud.R;
import com.belnonex.pfu.scloud.MyApplication;
import com.belnonex.pfu.scloud.util.MyLog;

import java.util.concurrent.ExecutorService;

public class CaptureCropView extends ImageView {

	private static final String TAG = "CaptureCropView";
	/**
	 * Scale of the bitmap copy that feeds the magnifier; showMagnifier multiplies image
	 * coordinates by a literal 2, so that code has to match this value.
	 */
	private static final int FACTOR = 2;

	/**
	 * Smallest frame width and height, converted to pixels in the constructor; the drag update
	 * methods compare it with image-space corner coordinates, so the minimum is measured in image
	 * pixels, not screen pixels.
	 */
	private static final int FRAME_MIN_SIZE_IN_DP = 128;

	/**
	 * Radius of each drawn corner circle; added to mTouchPadding it is also the hit radius for
	 * corners and the hit distance for edges.
	 */
	private static final int HANDLE_SIZE_IN_DP = 16;
	private static final int WHITE = 0xFFFFFFFF;
	private static final int FRAME_STROKE_WIDTH_IN_DP = 2;

	/**
	 * Step added to the current angle by rotate. Java's remainder keeps the sign, so mAngle stays
	 * a multiple of 90 between -270 and 270: 270 plus 180 gives 450 % 360 = 90, and 90 plus -180
	 * gives -90.
	 */
	public static enum RotateDegrees {
		ROTATE_90D(90),
		ROTATE_180D(180),
		ROTATE_270D(270),
		ROTATE_M90D(-90),
		ROTATE_M180D(-180),
		ROTATE_M270D(-270);

		private final int VALUE;
		private RotateDegrees(int value) {
			VALUE = value;
		}
		public int getValue() {
			return VALUE;
		}
	}

	private Listener mListener;
	/**
	 * Content size inside the padding, set by onSizeChanged; both are 0 before the first layout,
	 * so a fit scale computed before then is 0 and is recomputed in onSizeChanged.
	 */
	private int mViewWidth = 0;
	private int mViewHeight = 0;

	/**
	 * Intrinsic size of the current drawable in unrotated image pixels, or 0 when there is none;
	 * the corner clamping uses these as the frame's bounds.
	 */
	private int mImageWidth;
	private int mImageHeight;
	/**
	 * Rotation in degrees applied by updateMatrix; only rotate changes it, and the switches
	 * elsewhere handle 0 and plus or minus 90, 180 and 270.
	 */
	private int mAngle = 0;
	private boolean mIsRotating = false;
	private int mOverlayColor;
	private int mFrameColor;
	private float mFrameMinSize;
	private int mHandleColor;
	private int mHandleSize;

	private boolean mIsAnimating = false;
	private final Interpolator DEFAULT_INTERPOLATOR = new DecelerateInterpolator();
	private Interpolator mInterpolator = DEFAULT_INTERPOLATOR;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private ExecutorService mExecutor;
	private Uri mSourceUri = null;
	private Uri mSaveUri = null;
	private int mExifRotation = 0;
	/**
	 * Extra pixels added to the handle size when testing whether a touch hits a corner or an edge;
	 * read from the layout attributes, default 0.
	 */
	private int mTouchPadding = 0;

	/**
	 * When false, no frame is drawn, touches never select a handle, and long presses reach the
	 * listener.
	 */
	private boolean mIsCropEditMode = false; 
	private float mFrameStrokeWidth = FRAME_STROKE_WIDTH_IN_DP;

	/**
	 * View-space corner positions, padding included, recomputed from the image-space defaults by
	 * every updateMatrix call and read by drawing and hit-testing; a direct write here is lost at
	 * the next matrix update.
	 */
	private PointF mFramePointLT = new PointF(0, 0);

	private PointF mFramePointRT = new PointF(0, 0);

	private PointF mFramePointRB = new PointF(0, 0);

	private PointF mFramePointLB = new PointF(0, 0);

	/**
	 * Image-space corner positions in pixels of the unrotated image; these are what the user edits
	 * and what getFrameCornerPoints returns. The drag update methods clamp them to the image
	 * bounds before enforcing the minimum size.
	 */
	private PointF mFramePointDefaultLT = new PointF(0, 0);

	private PointF mFramePointDefaultRT = new PointF(0, 0);

	private PointF mFramePointDefaultRB = new PointF(0, 0);

	private PointF mFramePointDefaultLB = new PointF(0, 0);
	private Paint mPaintLine = new Paint();
	private Paint mPaintCircle = new Paint();
	private Paint mPaintBitmap;
	private Paint mPaintTranslucent = new Paint();
	private Paint mPaintTransparent = new Paint();
	private Paint mPaintCross = new Paint();

	/**
	 * Reset and refilled on every draw, so one instance serves all frames.
	 */
	private Path mFramePath = new Path();

	/**
	 * Which handle or edge the current gesture holds, chosen in onDown; OUT_OF_BOUNDS makes
	 * onScroll pan the image instead. A pinch, a tap, a long press or a finger lifting resets it.
	 */
	private TouchArea mTouchArea = TouchArea.OUT_OF_BOUNDS;

	/**
	 * Set by a configuration change so that the following onSizeChanged keeps the edited frame
	 * instead of resetting it from mCornerPoints; that call clears the flag again.
	 */
	private boolean mIsConfigChanged = false;

	/**
	 * Staging buffer of eight floats, x then y for LT, RT, RB and LB; the setter and the getter of
	 * the corner points share it, and setupFramePoints copies it into the defaults.
	 */
	private float[] mCornerPoints = new float[8];

	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleGestureDetector;
	private final Matrix mMatrix = new Matrix();
	private FitType mHorizontalFitType = FitType.CENTER;
	private FitType mVerticalFitType = FitType.CENTER;
	/**
	 * The scale that fits the whole rotated image in the view; mMinScale equals it, mMaxScale is
	 * four times it, and calcFitScale resets mCurrentScale to it.
	 */
	private float mFitScale;
	private float mMaxScale;
	private float mMinScale;
	/**
	 * Current pan offset and zoom in view pixels, applied after the rotation in updateMatrix;
	 * TransformAnimator and the gesture listeners write them.
	 */
	float mCurrentX;
	float mCurrentY;
	float mCurrentScale;
	private final TransformAnimator mAnimator = new TransformAnimator();

	/**
	 * Cleared when the placeholder resource is shown, so onTouchEvent skips pinch handling and
	 * onDoubleTap does nothing.
	 */
	private boolean mCanGesture = true;
	/**
	 * Cleared at the end of a pinch and set again 200 ms later by scrollableRunnable, so scrolls
	 * arriving in that window, such as from a finger left down after the pinch, are ignored.
	 */
	private boolean mScrollable = true;
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that built
	 * the view.
	 */
	private Handler scrollableHandler = new Handler();
	private Runnable scrollableRunnable = new Runnable() {
		@Override
		public void run() {
			mScrollable = true;
		}
	};
	private float mLastX;
	private float mLastY;
	/**
	 * Round magnifier shown while a corner is held; it stays null until an image is set in
	 * crop-edit mode, and showMagnifier returns early while it is null.
	 */
	private ShapeDrawable shapeDrawable;
	/**
	 * Magnifier radius; the compound assignment in the constructor multiplies by density and
	 * truncates to int, so at density 2.625 it becomes 157.
	 */
	private int RADIUS = 60;
	private static final long ANIMATION_DURATION = 150;
	/**
	 * Fraction of the pinch change still applied once the zoom passes mMinScale or mMaxScale,
	 * which gives a damped overshoot that onScaleEnd animates back.
	 */
	private static final float SCALE_RESTRICT_FACTOR = 0.3f;
	private final Matrix shapeMatrix = new Matrix();

	private static final int TRANSLUCENT_BLACK = 0xBB000000;
	/**
	 * Opaque value stored for the caller; this class never reads it.
	 */
	private int position = 0;

	/**
	 * Rotation in degrees, a multiple of 90 from -270 to 270.
	 */
	public int getAngle() {
		return mAngle;
	}
	public CaptureCropView(Context context) { 
		this(context, null);
	}

	public CaptureCropView(Context context, AttributeSet attrs) { 
		this(context, attrs, 0);
	}

	public CaptureCropView(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// The matrix scale type is required for setImageMatrix to position the drawable; the call
		// goes straight to super.
		super.setScaleType(ScaleType.MATRIX);

		setLayerType(LAYER_TYPE_SOFTWARE, null);

		mGestureDetector = new GestureDetector(context, new GestureListener());
		mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureListener());

		// Density-based defaults; setupLayoutAttrs then replaces each one with the attribute value
		// or the same default.
		float density = getDensity();
		RADIUS *= density;
		mOverlayColor = TRANSLUCENT_BLACK;
		mFrameColor = WHITE;
		mFrameMinSize = FRAME_MIN_SIZE_IN_DP * density;
		mFrameStrokeWidth = FRAME_STROKE_WIDTH_IN_DP * density;
		mHandleColor = WHITE;
		mHandleSize = (int)(HANDLE_SIZE_IN_DP * density);

		setupLayoutAttrs(context, attrs, defStyle, density);
		// The paints read the colours and widths chosen above, so this must run after
		// setupLayoutAttrs.
		setupPaints();
	}

	private void setupLayoutAttrs(Context context, AttributeSet attrs, int defStyle, float density) {

		// Attributes are read by index from the styleable, each falling back to the density-based
		// default. An exception while reading is printed, and any values not yet read keep their
		// constructor defaults; the finally block recycles the array.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CaptureCropView, defStyle, 0);
		try {
			mOverlayColor = a.getColor(6, TRANSLUCENT_BLACK);
			mFrameColor = a.getColor(1, WHITE);
			mFrameMinSize = a.getDimensionPixelSize(2, (int)(FRAME_MIN_SIZE_IN_DP * density));
			mFrameStrokeWidth = a.getDimensionPixelSize(3, (int)(FRAME_STROKE_WIDTH_IN_DP * density));
			mHandleColor = a.getColor(4, WHITE);
			mHandleSize = a.getDimensionPixelSize(5, (int)(HANDLE_SIZE_IN_DP * density));
			mTouchPadding = a.getDimensionPixelSize(7, 0);

			// Crop-edit mode defaults to on. In that mode long press is disabled, so holding a
			// finger still on a handle never reports onLongClick.
			mIsCropEditMode = a.getBoolean(0, true);
			if (mIsCropEditMode){
				mGestureDetector.setIsLongpressEnabled(false);
			} else {
				mGestureDetector.setIsLongpressEnabled(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			a.recycle();
		}
	}

	private void setupPaints() {

		mPaintLine.setAntiAlias(true);
		mPaintLine.setColor(mFrameColor);
		mPaintLine.setStrokeWidth(mFrameStrokeWidth);    

		mPaintCircle.setAntiAlias(true);
		mPaintCircle.setFilterBitmap(true);
		mPaintCircle.setStyle(Paint.Style.STROKE);
		mPaintCircle.setColor(mHandleColor);
		mPaintCircle.setStrokeWidth(mFrameStrokeWidth);    

		mPaintTranslucent.setAntiAlias(true);
		mPaintTranslucent.setFilterBitmap(true);
		mPaintTranslucent.setStyle(Paint.Style.FILL);
		mPaintTranslucent.setColor(mOverlayColor);

		mPaintTransparent.setAntiAlias(true);
		mPaintTransparent.setFilterBitmap(true);
		mPaintTransparent.setStyle(Paint.Style.FILL);
		mPaintTransparent.setColor(Color.TRANSPARENT);

		mPaintCross.setStyle(Paint.Style.STROKE);
		mPaintCross.setAntiAlias(true);
		mPaintCross.setColor(mHandleColor);
		// Crosshair stroke for the magnifier, fixed at 3 pixels and not scaled by density.
		mPaintCross.setStrokeWidth(3);

	} 	

	private void setupFramePoints() {

		// Resets the editable image-space corners from the staging buffer and discards any drag
		// edits. It runs for each new image and for every size change except one that follows a
		// configuration change.
		mFramePointDefaultLT.x = mCornerPoints[0];
		mFramePointDefaultLT.y = mCornerPoints[1];

		mFramePointDefaultRT.x = mCornerPoints[2];
		mFramePointDefaultRT.y = mCornerPoints[3];

		mFramePointDefaultRB.x = mCornerPoints[4];
		mFramePointDefaultRB.y = mCornerPoints[5];

		mFramePointDefaultLB.x = mCornerPoints[6];
		mFramePointDefaultLB.y = mCornerPoints[7];
	}

	/*
	 * Set corner points.
	 */
	public void setFrameCornerPoints(double[] sourcePointDst) {		
		// Expects at least eight values in image pixels, ordered as in mCornerPoints. Only the
		// image-space defaults change here; the on-screen frame follows at the next updateMatrix
		// call, such as from a new image, a resize or a gesture.
		mCornerPoints[0] = (float)sourcePointDst[0];
		mCornerPoints[1] = (float)sourcePointDst[1];
		mCornerPoints[2] = (float)sourcePointDst[2];
		mCornerPoints[3] = (float)sourcePointDst[3];
		mCornerPoints[4] = (float)sourcePointDst[4];
		mCornerPoints[5] = (float)sourcePointDst[5];
		mCornerPoints[6] = (float)sourcePointDst[6];
		mCornerPoints[7] = (float)sourcePointDst[7];
		setupFramePoints();
	}

	/*
	 * Get corner points.
	 */
	public float[] getFrameCornerPoints() {		
		// Returns the internal buffer itself, refreshed from the edited corners, so every later
		// call and every setFrameCornerPoints overwrite the same array; callers that keep the
		// values must copy them.
		mCornerPoints[0] = mFramePointDefaultLT.x;
		mCornerPoints[1] = mFramePointDefaultLT.y;
		mCornerPoints[2] = mFramePointDefaultRT.x;
		mCornerPoints[3] = mFramePointDefaultRT.y;
		mCornerPoints[4] = mFramePointDefaultRB.x;
		mCornerPoints[5] = mFramePointDefaultRB.y;
		mCornerPoints[6] = mFramePointDefaultLB.x;
		mCornerPoints[7] = mFramePointDefaultLB.y;
		return mCornerPoints;
		
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clears the image through the superclass, so this class's override, which recomputes
		// scales and rebuilds the magnifier, does not run during detach.
		super.setImageDrawable(null);
		super.onDetachedFromWindow();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Any drawable set this way re-enables gestures, even after the placeholder resource
		// disabled them.
		mCanGesture = true;
		if (drawable == null) {
			mImageWidth = 0;
			mImageHeight = 0;
		} else {
			mImageWidth = drawable.getIntrinsicWidth();
			mImageHeight = drawable.getIntrinsicHeight();
		}
		MyLog.w(TAG, "setImageDrawable="+mImageWidth+":"+mImageHeight);
		// The ImageView constructor can call this method before this class's field initialisers
		// run, so mMatrix can still be null at that point; the early return also covers clearing
		// the image.
		if (mMatrix == null || drawable == null) {
			return;
		}

		// Order matters: the scale is reset to fit, the pan is clamped for that scale, the corners
		// are reset from the staging buffer, and only then are they mapped into view space.
		calcFitScale();
		adjustPos();
		setupFramePoints();
		updateMatrix(); 
		if (mIsCropEditMode){
			// In crop-edit mode the drawable must be a BitmapDrawable, or the cast throws. A copy
			// FACTOR times larger in each dimension feeds the magnifier, so a 1000 by 800 bitmap
			// yields a 2000 by 1600 copy that stays held until the next image replaces it.
			Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
			Bitmap newBmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth() * FACTOR,
					bmp.getHeight() * FACTOR, true);
			BitmapShader shader = new BitmapShader(newBmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			shapeDrawable = new ShapeDrawable(new OvalShape());
			shapeDrawable.getPaint().setShader(shader);
		}
	}

	@Override
	public void setImageResource(int resId) {
		// The placeholder image disables pinch and double-tap zoom; any other resource enables
		// them.
		if (resId == R.drawable.no_image){
			mCanGesture = false;
		} else {
			mCanGesture = true;
		}
		// The drawable is loaded through the application context and set through the superclass,
		// so this method repeats the steps of the override above.
		Drawable drawable = MyApplication.getAppContext().getResources().getDrawable(resId);
		super.setImageDrawable(drawable);
		if (drawable == null) {
			mImageWidth = 0;
			mImageHeight = 0;
		} else {
			mImageWidth = drawable.getIntrinsicWidth();
			mImageHeight = drawable.getIntrinsicHeight();
		}
		MyLog.w(TAG, "setImageResource="+mImageWidth+":"+mImageHeight);
		if (mMatrix == null || drawable == null) {
			return;
		}

		calcFitScale();
		adjustPos();
		setupFramePoints();
		updateMatrix(); 
		if (mIsCropEditMode){
			// The magnifier source is decoded again from the resource rather than taken from the
			// drawable, then doubled as in setImageDrawable.
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), resId);
			Bitmap newBmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth() * FACTOR,
					bmp.getHeight() * FACTOR, true);
			BitmapShader shader = new BitmapShader(newBmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			shapeDrawable = new ShapeDrawable(new OvalShape());
			shapeDrawable.getPaint().setShader(shader);
		}
	}
	@Override
	protected void onSizeChanged(int nw, int nh, int ow, int oh) {
		super.onSizeChanged(nw, nh, ow, oh);
		// Stores the size inside the padding; the fit scale and pan are then recomputed for it,
		// which resets any zoom.
		mViewWidth = nw - getPaddingLeft() - getPaddingRight();
		mViewHeight = nh - getPaddingTop() - getPaddingBottom();

		calcFitScale();
		adjustPos();

		// After a configuration change the user's edited corners are kept; otherwise they are
		// reset from the staging buffer.
		if (!mIsConfigChanged) {
			setupFramePoints();
		}

		mIsConfigChanged = false;
		updateMatrix();
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		mIsConfigChanged = true;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Advancing the animation first means the image and frame drawn below use this frame's
		// matrix; animate also invalidates, which schedules the next frame until the animation
		// ends.
		mAnimator.animate();
		super.onDraw(canvas);
		drawCropFrame(canvas);
	}

	private void drawCropFrame(Canvas canvas) {

		if (mIsCropEditMode == false) return;

		drawOverlay(canvas);
		drawFrame(canvas);
		drawHandles(canvas);
		// The magnifier appears only while a corner is held; edges and panning never show it.
		if (shapeDrawable != null && (mTouchArea == TouchArea.LEFT_TOP || mTouchArea == TouchArea.LEFT_BOTTOM || mTouchArea == TouchArea.RIGHT_TOP
				|| mTouchArea == TouchArea.RIGHT_BOTTOM)) {
			shapeDrawable.draw(canvas);
			Rect r = shapeDrawable.getBounds();
			// Crosshair at the magnifier centre. Within the 2·RADIUS square bounds set by
			// showMagnifier, the first line runs horizontally through the centre and the second
			// vertically, each RADIUS long. With RADIUS 160 and bounds 0..320, the horizontal line
			// runs from x 80 to 240 at y 160.
			canvas.drawLine(r.left + RADIUS / 2, r.top + (RADIUS), r.right - RADIUS / 2, r.bottom - RADIUS, mPaintCross);
			canvas.drawLine(r.left + RADIUS, r.top + RADIUS / 2, r.right - RADIUS, r.bottom - RADIUS / 2, mPaintCross);
		}
		
	}

	private void drawOverlay(Canvas canvas) { 

        // Full view rectangle including padding, because the frame points include padding too.
        RectF r = new RectF(0, 0, mViewWidth + getPaddingLeft() + getPaddingRight(), mViewHeight + getPaddingTop() + getPaddingBottom());
        mFramePath.reset();
        mFramePath.addRect(r, Path.Direction.CW);

        // The frame is traced LT, LB, RB, RT, opposite to the clockwise outer rectangle. Under the
        // default non-zero winding fill, the inside of a simple quadrilateral is therefore a hole,
        // and only the area outside the frame is darkened.
        mFramePath.moveTo(mFramePointLT.x, mFramePointLT.y);
        mFramePath.lineTo(mFramePointLB.x, mFramePointLB.y);
        mFramePath.lineTo(mFramePointRB.x, mFramePointRB.y);
        mFramePath.lineTo(mFramePointRT.x, mFramePointRT.y);
        mFramePath.close();
        canvas.drawPath(mFramePath, mPaintTranslucent);  
	}

	private void drawFrame(Canvas canvas) {

		canvas.drawLine(mFramePointLT.x, mFramePointLT.y, mFramePointLB.x, mFramePointLB.y, mPaintLine);
		canvas.drawLine(mFramePointRT.x, mFramePointRT.y, mFramePointLT.x, mFramePointLT.y, mPaintLine);
		canvas.drawLine(mFramePointRB.x, mFramePointRB.y, mFramePointRT.x, mFramePointRT.y, mPaintLine);
		canvas.drawLine(mFramePointLB.x, mFramePointLB.y, mFramePointRB.x, mFramePointRB.y, mPaintLine);

	}

	private void drawHandles(Canvas canvas) {

		// Handles are stroked circles of radius mHandleSize centred on each view-space corner.
		canvas.drawCircle(mFramePointLT.x, mFramePointLT.y, mHandleSize, mPaintCircle);
		canvas.drawCircle(mFramePointRT.x, mFramePointRT.y, mHandleSize, mPaintCircle);
		canvas.drawCircle(mFramePointRB.x, mFramePointRB.y, mHandleSize, mPaintCircle);
		canvas.drawCircle(mFramePointLB.x, mFramePointLB.y, mHandleSize, mPaintCircle);
	}

	public void rotate(RotateDegrees degrees) { 

		// Rotation resets the zoom to the fit scale for the new orientation; the corners stay in
		// image space and updateMatrix remaps them.
		mAngle = (mAngle + degrees.getValue()) % 360;
		calcFitScale();
		adjustPos();
		updateMatrix();
	}
	
	public void setListener(Listener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With gestures disabled, the scale detector is skipped and the event goes straight to the
		// gesture detector, so the finger-up handling below does not run either.
		if (!mCanGesture) {
			return mGestureDetector.onTouchEvent(event);
		} else {
			// The state is read before and after feeding the event, so the event that ends a pinch
			// is also swallowed instead of reaching the gesture detector as a scroll or tap.
			boolean inProgress = mScaleGestureDetector.isInProgress(); 
			mScaleGestureDetector.onTouchEvent(event);
			if (inProgress || mScaleGestureDetector.isInProgress()) { 
				return true;
			}

			if (event.getAction() == MotionEvent.ACTION_UP) { 

				// Finger up releases the handle; calling showMagnifier while the area is
				// OUT_OF_BOUNDS shrinks the magnifier to empty bounds.
				mTouchArea = TouchArea.OUT_OF_BOUNDS;
				if (mIsCropEditMode) { 

					showMagnifier(event.getRawX(), event.getRawY());
				}

			}

			// The gesture detector's answer to ACTION_DOWN decides whether the view receives the
			// rest of the gesture; onDown always returns true.
			return mGestureDetector.onTouchEvent(event);
		}
	}

	private void updateMatrix() {
		// Rotation is about the origin, so each case translates the rotated image back into the
		// positive quadrant. At 90 degrees a point (x, y) goes to (-y, x), so the image spans
		// -mImageHeight..0 horizontally, and the translation by mImageHeight brings it to
		// 0..mImageHeight; -270 is the same turn and uses the same shift.
		mMatrix.setRotate(mAngle);
		switch (mAngle) {
		case -270:
			mMatrix.postTranslate(mImageHeight, 0);
			break;
		case -180:
			mMatrix.postTranslate(mImageWidth, mImageHeight);
			break;
		case -90:
			mMatrix.postTranslate(0, mImageWidth);
			break;
		case 90:
			mMatrix.postTranslate(mImageHeight, 0);
			break;
		case 180:
			mMatrix.postTranslate(mImageWidth, mImageHeight);
			break;
		case 270:
			mMatrix.postTranslate(0, mImageWidth);
			break;
		}

		// Zoom and pan apply after the rotation, so mCurrentX and mCurrentY are the view position
		// of the rotated, scaled image's top-left.
		mMatrix.postScale(mCurrentScale, mCurrentScale);
		mMatrix.postTranslate(mCurrentX, mCurrentY);
		setImageMatrix(mMatrix);

		if (mIsCropEditMode){
			float[] src = new float[] {mFramePointDefaultLT.x, mFramePointDefaultLT.y, mFramePointDefaultRT.x, mFramePointDefaultRT.y,
					mFramePointDefaultRB.x, mFramePointDefaultRB.y, mFramePointDefaultLB.x, mFramePointDefaultLB.y };
			float[] dst = new float[8];
			// Padding is added only after setImageMatrix because ImageView applies padding to the
			// drawable itself, while the frame points must be in full view coordinates to match
			// touch events and the canvas.
			mMatrix.postTranslate(getPaddingLeft(), getPaddingTop());
			// Maps the image-space corners through the full transform. CameraUtils.replacePoints
			// then receives the angle and the mapped array, and its result is assigned in LT, RT,
			// RB, LB order.
			mMatrix.mapPoints(dst, src);
			dst = CameraUtils.replacePoints(mAngle, dst);
			mFramePointLT.x = dst[0];
			mFramePointLT.y = dst[1];
			mFramePointRT.x = dst[2];
			mFramePointRT.y = dst[3];
			mFramePointRB.x = dst[4];
			mFramePointRB.y = dst[5];
			mFramePointLB.x = dst[6];
			mFramePointLB.y = dst[7];
		}
	}

	private int getRolatedWidth() {
		// At 90 or 270 degrees in either direction, the image's width and height swap on screen.
		return mAngle % 180 == 0 ? mImageWidth : mImageHeight;
	}

	private int getRolatedHeight() {
		return mAngle % 180 == 0 ? mImageHeight : mImageWidth;
	}

	private void calcFitScale() {
		if (mImageWidth > 0 && mImageHeight > 0) {
			// The fit scale is the smaller of the two ratios. A 3000 by 4000 image in a 1080 by
			// 1500 view at 0 degrees gives min(0.36, 0.375) = 0.36, so zoom ranges from 0.36 to
			// 1.44; an empty image gives 1.
			mFitScale = Math.min((float)mViewWidth / getRolatedWidth(), (float)mViewHeight / getRolatedHeight());
		}else{
			mFitScale=1.0f;
		}
		MyLog.d(TAG, "calcFitScale:"+mFitScale);
		mMaxScale = mFitScale * 4;
		mMinScale = mFitScale;
		mCurrentScale = mFitScale;
	}

	private void adjustPos() {
		// Clamps the current pan on each axis for the current scale, using the rotated image size.
		mCurrentX = getAdjustedPos(mCurrentX, mCurrentScale, getRolatedWidth(), mViewWidth, mHorizontalFitType);
		mCurrentY = getAdjustedPos(mCurrentY, mCurrentScale, getRolatedHeight(), mViewHeight, mVerticalFitType);
	}
	private static float ensureRange(float v, float min, float max) {
		return (v <= min) ? min : v >= max ? max : v;
	}

	private static float getAdjustedPos(float current, float scale, int imageLen, int viewLen, FitType type) {
		// When the scaled image is no wider than the view, diff is the free space and the fit type
		// places the image in it: CENTER with diff 60 returns 30. Otherwise the pan is clamped to
		// [diff, 0] so no empty space shows at either side. A view of 1080 and an image of 3000 at
		// scale 0.5 give diff -420, and a current value of -500 becomes -420.
		float diff = viewLen - imageLen * scale;
		if (diff >= 0) {
			switch (type) {
			case START:
				return 0;
			case CENTER:
				return diff * .5f;
			case END:
				return diff;
			default:
				throw new IllegalArgumentException();
			}
		} else {
			return ensureRange(current, diff, 0f);
		}
	}

	private void checkTouchArea(float x, float y) {
		// Corners are tested before edges, so a touch near a handle picks the corner even though
		// it is also close to two edges; among the edges, the order is top, then left, right and
		// bottom.
		if (mIsCropEditMode == false){
			mTouchArea = TouchArea.OUT_OF_BOUNDS;
		} else if (isInsideCornerLT(x, y)) {
			mTouchArea = TouchArea.LEFT_TOP;
		} else if (isInsideCornerRT(x, y)) {
			mTouchArea = TouchArea.RIGHT_TOP;
		} else if (isInsideCornerRB(x, y)) {
			mTouchArea = TouchArea.RIGHT_BOTTOM;
		} else if (isInsideCornerLB(x, y)) {
			mTouchArea = TouchArea.LEFT_BOTTOM;
		} else if (isInsideLineTop(x, y)) {
			mTouchArea = TouchArea.TOP;
		} else if (isInsideLineLeft(x, y)) {
			mTouchArea = TouchArea.LEFT;
		} else if (isInsideLineRight(x, y)) {
			mTouchArea = TouchArea.RIGHT;
		} else if (isInsideLineBottom(x, y)) {
			mTouchArea = TouchArea.BOTTOM;
		} else {
			mTouchArea = TouchArea.OUT_OF_BOUNDS;
		}
		
	}

	private boolean isInsideCornerLT(float x, float y) {
		// Squared distances avoid a square root; the corner is hit when the touch lies within
		// mHandleSize plus mTouchPadding of its centre.
		return sq(mHandleSize + mTouchPadding) >= sq(x - mFramePointLT.x) + sq(y - mFramePointLT.y);
	}

	private boolean isInsideCornerRT(float x, float y) {
		return sq(mHandleSize + mTouchPadding) >= sq(x - mFramePointRT.x) + sq(y - mFramePointRT.y);
	}

	private boolean isInsideCornerRB(float x, float y) {
		return sq(mHandleSize + mTouchPadding) >= sq(x - mFramePointRB.x) + sq(y - mFramePointRB.y);
	}

	private boolean isInsideCornerLB(float x, float y) {
		return sq(mHandleSize + mTouchPadding) >= sq(x - mFramePointLB.x) + sq(y - mFramePointLB.y);
	}

	private boolean isInsideLineTop(float x, float y) {
		// Coordinates are rounded to whole pixels for pointToLine; the edge is hit when the touch
		// is closer to the segment than the handle radius plus padding.
		int ix = Math.round(x);
		int iy = Math.round(y);
		int ix0 = Math.round(mFramePointLT.x);
		int iy0 = Math.round(mFramePointLT.y);
		int ix1 = Math.round(mFramePointRT.x);
		int iy1 = Math.round(mFramePointRT.y);
		return pointToLine(ix0, iy0, ix1, iy1, ix, iy) < (mHandleSize+mTouchPadding);
	}

	private boolean isInsideLineLeft(float x, float y) {
		int ix = Math.round(x);
		int iy = Math.round(y);
		int ix0 = Math.round(mFramePointLT.x);
		int iy0 = Math.round(mFramePointLT.y);
		int ix1 = Math.round(mFramePointLB.x);
		int iy1 = Math.round(mFramePointLB.y);
		return pointToLine(ix0, iy0, ix1, iy1, ix, iy) < (mHandleSize+mTouchPadding);
	}

	private boolean isInsideLineRight(float x, float y) {
		int ix = Math.round(x);
		int iy = Math.round(y);
		int ix0 = Math.round(mFramePointRT.x);
		int iy0 = Math.round(mFramePointRT.y);
		int ix1 = Math.round(mFramePointRB.x);
		int iy1 = Math.round(mFramePointRB.y);
		return pointToLine(ix0, iy0, ix1, iy1, ix, iy) < (mHandleSize+mTouchPadding);
	}

	private boolean isInsideLineBottom(float x, float y) {
		int ix = Math.round(x);
		int iy = Math.round(y);
		int ix0 = Math.round(mFramePointLB.x);
		int iy0 = Math.round(mFramePointLB.y);
		int ix1 = Math.round(mFramePointRB.x);
		int iy1 = Math.round(mFramePointRB.y);
		return pointToLine(ix0, iy0, ix1, iy1, ix, iy) < (mHandleSize+mTouchPadding);
	}

	private double pointToLine(int x1, int y1, int x2, int y2, int x0, int y0) {
		// Distance from (x0, y0) to the segment (x1, y1)-(x2, y2), worked out from three side
		// lengths: a is the segment, b and c are the distances to its ends.
		double space = 0;
		double a, b, c;
		a = lineSpace(x1, y1, x2, y2);
		b = lineSpace(x1, y1, x0, y0);
		c = lineSpace(x2, y2, x0, y0);
		// A touch on either end point is at distance 0, and a zero-length segment is treated as a
		// single point.
		if (c <= 0.000001 || b <= 0.000001) {
			space = 0;
			return space;
		}
		if (a <= 0.000001) {
			space = b;
			return space;
		}
		// If the angle at one end is right or obtuse, the nearest point is that end. For segment
		// (0,0)-(10,0) and point (-4,3), c squared is 205, at least 100 + 25, so the answer is b =
		// 5.
		if (c * c >= a * a + b * b) {
			space = b;
			return space;
		}
		if (b * b >= a * a + c * c) {
			space = c;
			return space;
		}
		// Otherwise Heron's formula gives the triangle's area, and its height over a is the
		// distance. For point (5,3), b = c ≈ 5.83, p ≈ 10.83, area ≈ 15, and 2·15/10 = 3.
		double p = (a + b + c) / 2;
		double s = Math.sqrt(p * (p - a) * (p - b) * (p - c));
		space = 2 * s / a;
		return space;
	}

	private double lineSpace(int x1, int y1, int x2, int y2) {
		double lineLength = 0;
		// Euclidean distance between the two integer points.
		lineLength = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
		return lineLength;
	}

	private float getDensity() {
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
		return metrics.density;
	}

	private float sq(float value) {
		return value * value;
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// Selects the handle or edge under the finger, then places the magnifier if a corner
			// was hit; any other area gives it empty bounds.
			checkTouchArea(e.getX(), e.getY());
			if (mIsCropEditMode){
				showMagnifier(e.getRawX(), e.getRawY());
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			MyLog.d(TAG, "--Scroll");
			// Swallows scrolls for 200 ms after a pinch.
			if (!mScrollable) {
				return true;
			}
			if (mTouchArea == TouchArea.OUT_OF_BOUNDS) {
				// distanceX and distanceY are the previous position minus the current one, so
				// subtracting them moves the image with the finger before the pan is clamped.
				mCurrentX -= distanceX;
				mCurrentY -= distanceY;
				mCurrentX = getAdjustedPos(mCurrentX, mCurrentScale, getRolatedWidth(), mViewWidth, mHorizontalFitType);
				mCurrentY = getAdjustedPos(mCurrentY, mCurrentScale, getRolatedHeight(), mViewHeight, mVerticalFitType);

				updateMatrix();

			} else {

				// Moves a corner or edge in image space, then remaps the frame and redraws; the
				// magnifier follows the finger while a corner is held.
				updateFramePointDefault(distanceX, distanceY);

				updateMatrix();

				invalidate();

				if (mIsCropEditMode) {
					showMagnifier(e2.getRawX(), e2.getRawY());
				}

			}
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			MyLog.d(TAG, "--SingleTapConfirmed");
			// A tap releases any held handle before reporting the click.
			mTouchArea = TouchArea.OUT_OF_BOUNDS;
			if (mListener != null) {
				mListener.onClick();
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			MyLog.d(TAG, "--LongPress");
			mTouchArea = TouchArea.OUT_OF_BOUNDS;
			if (mListener != null) {
				mListener.onLongClick();
			}
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			MyLog.d(TAG, "--DoubleTap");
			mTouchArea = TouchArea.OUT_OF_BOUNDS;
			if (!mCanGesture) {
				MyLog.d(TAG, "forbit double tap return");
				return true;
			}
			// Zooms to the maximum only when exactly at the minimum, and otherwise back to the
			// minimum. With fit 0.36, a scale of 0.36 goes to 1.44 and a scale of 0.8 goes to
			// 0.36. The tap point is the focus.
			final float targetScale = (mCurrentScale == mMinScale) ? mMaxScale : mMinScale;
			mAnimator.startScaleAnimation(targetScale, e.getX(), e.getY());
			if (mListener != null) {
				mListener.onDoubleClick();
			}
			return true;
		}
	}

	/**
	 * Callback base with empty methods; a caller overrides only the events it needs and registers
	 * the instance with setListener.
	 */
	public static class Listener {

		public void onClick() { 
		}

		public void onDoubleClick() { 
		}

		public void onLongClick() { 

		}
	}

	private class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

		private float mPreviousFocusX;
		private float mPreviousFocusY;

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// A pinch releases any held handle, so frame dragging stops.
			mTouchArea = TouchArea.OUT_OF_BOUNDS;
			mPreviousFocusX = detector.getFocusX();
			mPreviousFocusY = detector.getFocusY();
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float scaleFactor = detector.getScaleFactor();
			// Past a limit the change is damped. With mMaxScale 1.44, mCurrentScale 1.6 and a raw
			// factor of 1.1, the factor becomes 1 + 0.1 · 1.44 / 1.6 · 0.3 = 1.027. A pinch back
			// toward the range is damped by the same rule.
			if (mCurrentScale >= mMaxScale) {
				scaleFactor = 1f + (scaleFactor - 1f) * mMaxScale / mCurrentScale * SCALE_RESTRICT_FACTOR;
			} else if (mCurrentScale <= mMinScale) {
				scaleFactor = 1f + (scaleFactor - 1f) * mCurrentScale / mMinScale * SCALE_RESTRICT_FACTOR;
			}
			mCurrentScale *= scaleFactor;
			float focusX = detector.getFocusX();
			float focusY = detector.getFocusY();
			// Keeps the image point that was under the previous focus under the new focus, so the
			// picture follows both the zoom and any movement of the two fingers.
			mCurrentX = (mCurrentX - mPreviousFocusX) * scaleFactor + focusX;
			mCurrentY = (mCurrentY - mPreviousFocusY) * scaleFactor + focusY;
			updateMatrix();
			mPreviousFocusX = focusX;
			mPreviousFocusY = focusY;
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {

			// Pauses scrolling, then animates the zoom back into [mMinScale, mMaxScale] around the
			// last focus; no animation starts if the scale and the clamped position are already
			// unchanged.
			mScrollable = false;
			scrollableHandler.postDelayed(scrollableRunnable, 200);
			float targetScale = ensureRange(mCurrentScale, mMinScale, mMaxScale);

			mAnimator.startScaleAnimation(targetScale, mPreviousFocusX, mPreviousFocusY);
		}

	}

	public enum FitType {
		START, 
		CENTER, 
		END 
	}

	/**
	 * Moves scale and pan from their current values to a target over ANIMATION_DURATION ms, one
	 * step per onDraw.
	 */
	private class TransformAnimator {

		/**
		 * Start values, targets and their differences, captured once per animation.
		 */
		private float mStartScale;
		private float mTargetScale;
		private float mDiffScale; 

		private float mStartX;
		private float mStartY;
		private float mTargetX;
		private float mTargetY;
		private float mDiffX;
		private float mDiffY; 

		private long mStartTime;
		private boolean mIsAnimating;
		private long mDuration = ANIMATION_DURATION;

		void startScaleAnimation(float targetScale, float focusX, float focusY) {
			MyLog.w(TAG, "startScaleAnimation="+targetScale+":"+focusX+":"+focusY);
			// Target pan that keeps the image point under the focus fixed. Going from scale 0.36
			// to 1.44 makes m = 3; with mCurrentX 0 and focus 540 the target is -1620, and image
			// point 1500 under the focus lands at -1620 + 1500 · 1.44 = 540. The result is then
			// clamped for the target scale.
			float m = targetScale / mCurrentScale - 1f;
			float targetX = mCurrentX + (mCurrentX - focusX) * m;
			float targetY = mCurrentY + (mCurrentY - focusY) * m;
			MyLog.w(TAG, "startScaleAnimation="+targetScale+":"+targetX+":"+targetX);
			targetX = getAdjustedPos(targetX, targetScale, getRolatedWidth(), mViewWidth, mHorizontalFitType);
			targetY = getAdjustedPos(targetY, targetScale, getRolatedHeight(), mViewHeight, mVerticalFitType);
			MyLog.w(TAG, "startScaleAnimation="+targetScale+":"+targetX+":"+targetX);
			startAnimation(targetScale, targetX, targetY);
		}

		void startAnimation(float targetScale, float targetX, float targetY) {
			// A request made while an animation runs is dropped, and a request that changes
			// nothing does not start one.
			if (mIsAnimating) {
				return;
			}
			if (targetScale == mCurrentScale && targetX == mCurrentX && targetY == mCurrentY) {
				return;
			}
			mStartScale = mCurrentScale;
			mStartX = mCurrentX;
			mStartY = mCurrentY;
			mTargetScale = targetScale;
			mTargetX = targetX;
			mTargetY = targetY;
			mDiffScale = mTargetScale - mStartScale;
			mDiffX = mTargetX - mStartX;
			mDiffY = mTargetY - mStartY;
			mStartTime = System.currentTimeMillis();
			mIsAnimating = true;

			// The redraw calls animate from onDraw, which starts the frame loop.
			invalidate();
		}

		void animate() {
			if (!mIsAnimating) {
				return;
			}
			// Progress is linear in elapsed time; the last step sets the exact targets and stops
			// the loop.
			long time = System.currentTimeMillis() - mStartTime;
			if (time >= mDuration) {
				mIsAnimating = false;
				mCurrentScale = mTargetScale;
				mCurrentX = mTargetX;
				mCurrentY = mTargetY;
			} else { 

				float progress = (float) time / mDuration;
				mCurrentScale = mStartScale + mDiffScale * progress;
				mCurrentX = mStartX + mDiffX * progress;
				mCurrentY = mStartY + mDiffY * progress;
			}
			updateMatrix();
			invalidate();
		}
	}

	private void updateFramePointDefault(float distanceX, float distanceY) {

		// Turns a drag on the frame into image-space changes. The touch area names a corner or
		// edge as seen on screen; when the image is rotated, that is a different corner or edge of
		// the image, and the screen delta is rotated into image axes. At 90 degrees the matrix
		// sends image (x, y) to screen (-y, x), so the screen's top-left is the image's LB, and a
		// screen delta (dx, dy) becomes (dy, -dx) in the image.
		switch (mTouchArea) {
		case LEFT_TOP:
			switch(mAngle) {
			case 0:
				updateFramePointDefaultLT(distanceX, distanceY);
				break;
			case 90:
				updateFramePointDefaultLB(distanceY, -distanceX);
				break; 
			case -90:
				updateFramePointDefaultRT(-distanceY, distanceX);
				break; 
			case 180:
				updateFramePointDefaultRB(-distanceX, -distanceY);
				break; 
			case -180:
				updateFramePointDefaultRB(-distanceX, -distanceY);
				break; 
			case -270:
				updateFramePointDefaultLB(distanceY, -distanceX);
				break; 
			case 270:
				updateFramePointDefaultRT(-distanceY, distanceX);
				break; 
			}
			break;
		case LEFT_BOTTOM:
			switch(mAngle) {
			case 0:
				updateFramePointDefaultLB(distanceX, distanceY);
				break;
			case -90:
				updateFramePointDefaultLT(-distanceY, distanceX);
				break;
			case 90:
				updateFramePointDefaultRB(distanceY, -distanceX);
				break;
			case 180:
				updateFramePointDefaultRT(-distanceX, -distanceY);
				break;
			case -180:
				updateFramePointDefaultRT(-distanceX, -distanceY);
				break;
			case -270:
				updateFramePointDefaultRB(distanceY, -distanceX);
				break;
			case 270:
				updateFramePointDefaultLT(-distanceY, distanceX);
				break;
		    }
			break;
		case RIGHT_TOP:
			switch(mAngle) {
			case 0:
				updateFramePointDefaultRT(distanceX, distanceY);
				break;
			case 90:
				updateFramePointDefaultLT(distanceY, -distanceX);
				break;
			case -90:
				updateFramePointDefaultRB(-distanceY, distanceX);
				break;
			case 180:
				updateFramePointDefaultLB(-distanceX, -distanceY);
				break;
			case -180:
				updateFramePointDefaultLB(-distanceX, -distanceY);
				break;
			case -270:
				updateFramePointDefaultLT(distanceY, -distanceX);
				break;
			case 270:
				updateFramePointDefaultRB(-distanceY, distanceX);
				break;
			}
			break;
		case RIGHT_BOTTOM:
			switch(mAngle) {
			case 0:
				updateFramePointDefaultRB(distanceX, distanceY);
				break;
			case 90:
				updateFramePointDefaultRT(distanceY, -distanceX);
				break;
			case -90:
				updateFramePointDefaultLB(-distanceY, distanceX);
				break;
			case 180:
				updateFramePointDefaultLT(-distanceX, -distanceY);
				break;
			case -180:
				updateFramePointDefaultLT(-distanceX, -distanceY);
				break;
			case -270:
				updateFramePointDefaultRT(distanceY, -distanceX);
				break;
			case 270:
				updateFramePointDefaultLB(-distanceY, distanceX);
				break;
			}
			break;
		// Edges move in two ways. A mostly perpendicular drag moves the edge across, allowed while
		// its end nearest the border is off the image border or the drag points inward. A mostly
		// parallel drag slides the edge along, allowed while the end it slides toward is off the
		// border. At 0 degrees, a top edge at y 0 moves only when distanceY is negative, that is,
		// when the finger moves down.
		case TOP:
			switch(mAngle) {
			case 0:
				if (Math.abs(distanceY) >= Math.abs(distanceX)) {
					float edge = Math.min(mFramePointDefaultLT.y, mFramePointDefaultRT.y);
					if (edge > 0 || (edge == 0 && distanceY < 0)) {
						updateFrameLineDefaultTop(distanceX, distanceY);
					}
				} else {
					if (distanceX > 0) { 

						if (mFramePointDefaultLT.x > 0) {
							updateFrameLineDefaultTop(distanceX, distanceY);
						}
					} else if (mFramePointDefaultRT.x < mImageWidth) {
						updateFrameLineDefaultTop(distanceX, distanceY);
					}
				}
				break;
			// Here the screen's top edge is the image's left edge, so the left-edge update
			// receives the rotated delta.
			case 90:
			case -270:
				if (Math.abs(distanceY) >= Math.abs(distanceX)) {

					float edge = Math.min(mFramePointDefaultLT.x, mFramePointDefaultLB.x);
					if (edge > 0 || (edge == 0 && distanceY < 0)) {
						updateFrameLineDefaultLeft(distanceY, -distanceX);
					}
				} else {
					if (distanceX < 0) { 


						if (mFramePointDefaultLT.y > 0) {
							updateFrameLineDefaultLeft(distanceY, -distanceX);
						}
					} else if (mFramePointDefaultLB.y < mImageHeight) {
						updateFrameLineDefaultLeft(distanceY, -distanceX);
					}
				}
				break;
			// Here the screen's top edge is the image's right edge.
			case -90:
			case 270:
				if (Math.abs(distanceY) >= Math.abs(distanceX)) {

					float edge = Math.max(mFramePointDefaultRT.x, mFramePointDefaultRB.x);
					if (edge < mImageWidth || (edge == mImageWidth && distanceY < 0)) {
						updateFrameLineDefaultRight(-distanceY, distanceX);
					}
				} else {
					if (distanceX > 0) { 


						if (mFramePointDefaultRT.y > 0) {
							updateFrameLineDefaultRight(-distanceY, distanceX);
						}
					} else if (mFramePointDefaultRB.y < mImageHeight) {
						updateFrameLineDefaultRight(-distanceY, distanceX);
					}
				}
				break;
			// Upside down, the screen's top edge is the image's bottom edge, and both delta
			// components change sign.
			case 180:
			case -180:
				if (Math.abs(distanceY) >= Math.abs(distanceX)) {

					float edge = Math.max(mFramePointDefaultLB.y, mFramePointDefaultRB.y);
					if (edge < mImageHeight || (edge == mImageHeight && distanceY < 0)) {
						updateFrameLineDefaultBottom(-distanceX, -distanceY);
					}
				} else {
					if (distanceX < 0) { 


						if (mFramePointDefaultLB.x > 0) {
							updateFrameLineDefaultBottom(-distanceX, -distanceY);
						}
					} else if (mFramePointDefaultRB.x < mImageWidth) {
						updateFrameLineDefaultBottom(-distanceX, -distanceY);
					}
				}
				break;
			}
			break;
		// The same two-way rule applies to the screen's left edge, which maps by angle to the
		// image's left, top, bottom or right edge.
		case LEFT:
			switch(mAngle) {
			case 0:
				if (Math.abs(distanceX) >= Math.abs(distanceY)) {

					float edge = Math.min(mFramePointDefaultLT.x, mFramePointDefaultLB.x);
					if (edge > 0 || (edge == 0 && distanceX < 0)) {
						updateFrameLineDefaultLeft(distanceX, distanceY);
					}
				} else {

					if (distanceY > 0) {
						if (mFramePointDefaultLT.y > 0) {
							updateFrameLineDefaultLeft(distanceX, distanceY);
						}
					} else if (mFramePointDefaultLB.y < mImageHeight) {
						updateFrameLineDefaultLeft(distanceX, distanceY);
					}
				}
				break;
			case -90:
			case 270:
				if (Math.abs(distanceX) >= Math.abs(distanceY)) {

					float edge = Math.min(mFramePointDefaultLT.y, mFramePointDefaultRT.y);
					if (edge > 0 || (edge == 0 && distanceX < 0)) {
						updateFrameLineDefaultTop(-distanceY, distanceX);
					}
				} else {

					if (distanceY < 0) {
						if (mFramePointDefaultLT.x > 0) {
							updateFrameLineDefaultTop(-distanceY, distanceX);
						}
					} else if (mFramePointDefaultRT.x < mImageWidth) {
						updateFrameLineDefaultTop(-distanceY, distanceX);
					}
				}
				break;
			case 90:
			case -270:
				if (Math.abs(distanceX) >= Math.abs(distanceY)) {

					float edge = Math.max(mFramePointDefaultLB.y, mFramePointDefaultRB.y);
					if (edge < mImageHeight || (edge == mImageHeight && distanceX < 0)) {
						updateFrameLineDefaultBottom(distanceY, -distanceX);
					}
				} else {

					if (distanceY > 0) {
						if (mFramePointDefaultLB.x > 0) {
							updateFrameLineDefaultBottom(distanceY, -distanceX);
						}
					} else if (mFramePointDefaultRB.x < mImageWidth) {
						updateFrameLineDefaultBottom(distanceY, -distanceX);
					}
				}
				break;
			case 180:
			case -180:
				if (Math.abs(distanceX) >= Math.abs(distanceY)) {

					float edge = Math.max(mFramePointDefaultRT.x, mFramePointDefaultRB.x);
					if (edge < mImageWidth || (edge == mImageWidth && distanceX < 0)) {
						updateFrameLineDefaultRight(-distanceX, -distanceY);
					}
				} else {
					if (distanceY < 0) {
						if (mFramePointDefaultRT.y > 0) {
							updateFrameLineDefaultRight(-distanceX, -distanceY);
						}
					} else if (mFramePointDefaultRB.y < mImageHeight) {
						updateFrameLineDefaultRight(-distanceX, -distanceY);
					}
				}
				break;
			}
			break;
		// The screen's right edge maps by angle to the image's right, bottom, top or left edge.
		case RIGHT:
			switch(mAngle) {
			case 0:
				if (Math.abs(distanceX) >= Math.abs(distanceY)) {

					float edge = Math.max(mFramePointDefaultRT.x, mFramePointDefaultRB.x);
					if (edge < mImageWidth || (edge == mImageWidth && distanceX > 0)) {
						updateFrameLineDefaultRight(distanceX, distanceY);
					}
				} else {

					if (distanceY > 0) {
						if (mFramePointDefaultRT.y > 0) {
							updateFrameLineDefaultRight(distanceX, distanceY);
						}
					} else if (mFramePointDefaultRB.y < mImageHeight) {
						updateFrameLineDefaultRight(distanceX, distanceY);
					}
				}
				break;
			case -90:
			case 270:
				if (Math.abs(distanceX) >= Math.abs(distanceY)) {

					float edge = Math.max(mFramePointDefaultLB.y, mFramePointDefaultRB.y);
					if (edge < mImageHeight || (edge == mImageHeight && distanceX > 0)) {
						updateFrameLineDefaultBottom(-distanceY, distanceX);
					}
				} else {
					if (distanceY < 0) {
						if (mFramePointDefaultLB.x > 0) {
							updateFrameLineDefaultBottom(-distanceY, distanceX);
						}
					} else if (mFramePointDefaultRB.x < mImageWidth) {
						updateFrameLineDefaultBottom(-distanceY, distanceX);
					}
				}
				break;
			case 90:
			case -270:
				if (Math.abs(distanceX) >= Math.abs(distanceY)) {

					float edge = Math.min(mFramePointDefaultLT.y, mFramePointDefaultRT.y);
					if (edge > 0 || (edge == 0 && distanceX > 0)) {
						updateFrameLineDefaultTop(distanceY, -distanceX);
					}
				} else {

					if (distanceY > 0) {
						if (mFramePointDefaultLT.x > 0) {
							updateFrameLineDefaultTop(distanceY, -distanceX);
						}
					} else if (mFramePointDefaultRT.x < mImageWidth) {
						updateFrameLineDefaultTop(distanceY, -distanceX);
					}
				}
				break;
			case 180:
			case -180:

				if (Math.abs(distanceX) >= Math.abs(distanceY)) {

					float edge = Math.min(mFramePointDefaultLT.x, mFramePointDefaultLB.x);
					if (edge > 0 || (edge == 0 && distanceX > 0)) {
						updateFrameLineDefaultLeft(-distanceX, -distanceY);
					}
				} else {

					if (distanceY < 0) {
						if (mFramePointDefaultLT.y > 0) {
							updateFrameLineDefaultLeft(-distanceX, -distanceY);
						}
					} else if (mFramePointDefaultLB.y < mImageHeight) {
						updateFrameLineDefaultLeft(-distanceX, -distanceY);
					}
				}
				break;
			}
			break;
		// The screen's bottom edge maps by angle to the image's bottom, left, top or right edge.
		case BOTTOM:
			switch(mAngle) {
			case 0:
				if (Math.abs(distanceY) >= Math.abs(distanceX)) {

					float edge = Math.max(mFramePointDefaultLB.y, mFramePointDefaultRB.y);
					if (edge < mImageHeight || (edge == mImageHeight && distanceY > 0)) {
						updateFrameLineDefaultBottom(distanceX, distanceY);
					}
				} else {
					if (distanceX > 0) { 

						if (mFramePointDefaultLB.x > 0) {
							updateFrameLineDefaultBottom(distanceX, distanceY);
						}
					} else if (mFramePointDefaultRB.x < mImageWidth) {
						updateFrameLineDefaultBottom(distanceX, distanceY);
					}
				}
				break;
			case -90:
			case 270:
				if (Math.abs(distanceY) >= Math.abs(distanceX)) {
					float edge = Math.min(mFramePointDefaultLT.x, mFramePointDefaultLB.x);
					if (edge > 0 || (edge == 0 && distanceY > 0)) {
						updateFrameLineDefaultLeft(-distanceY, distanceX);
					}
				} else {
					if (distanceX > 0) { 


						if (mFramePointDefaultLT.y > 0) {
							updateFrameLineDefaultLeft(-distanceY, distanceX);
						}
					} else if (mFramePointDefaultLB.y < mImageHeight) {
						updateFrameLineDefaultLeft(-distanceY, distanceX);
					}
				}
				break;
			case 180:
			case -180:
				if (Math.abs(distanceY) >= Math.abs(distanceX)) {

					float edge = Math.min(mFramePointDefaultLT.y, mFramePointDefaultRT.y);
					if (edge > 0 || (edge == 0 && distanceY > 0)) {
						updateFrameLineDefaultTop(-distanceX, -distanceY);
					}
				} else {

					if (distanceX < 0) {
						if (mFramePointDefaultLT.x > 0) {
							updateFrameLineDefaultTop(-distanceX, -distanceY);
						}
					} else if (mFramePointDefaultRT.x < mImageWidth) {
						updateFrameLineDefaultTop(-distanceX, -distanceY);
					}
				}
				break;
			case 90:
			case -270:
				if (Math.abs(distanceY) >= Math.abs(distanceX)) {

					float edge = Math.max(mFramePointDefaultRT.x, mFramePointDefaultRB.x);
					if (edge < mImageWidth || (edge == mImageWidth && distanceY > 0)) {
						updateFrameLineDefaultRight(distanceY, -distanceX);
					}
				} else {
					if (distanceX < 0) { 


						if (mFramePointDefaultRT.y > 0) {
							updateFrameLineDefaultRight(distanceY, -distanceX);
						}
					} else if (mFramePointDefaultRB.y < mImageHeight) {
						updateFrameLineDefaultRight(distanceY, -distanceX);
					}
				}
				break;
			}
			break;
		}

	}

	private void updateFramePointDefaultLT(float distanceX, float distanceY) {
		// Deltas are divided by the zoom so the corner follows the finger in image pixels. The
		// corner is then kept inside the left and top image borders and at least mFrameMinSize
		// left of RT and above LB, with the minimum-size step running last. With mFrameMinSize
		// 128, LT.x 50 and RT.x 150, the excess 50 - 150 + 128 = 28 moves LT.x to 22.
		mFramePointDefaultLT.x -= (distanceX / mCurrentScale);
		mFramePointDefaultLT.y -= (distanceY / mCurrentScale);
		float exLeft = mFramePointDefaultLT.x - 0;
		float exTop = mFramePointDefaultLT.y - 0;
		if (exLeft < 0) {
			mFramePointDefaultLT.x -= exLeft;
		}
		if (exTop < 0) {
			mFramePointDefaultLT.y -= exTop;
		}
		float exMinWidth = mFramePointDefaultLT.x - mFramePointDefaultRT.x + mFrameMinSize;
		float exMinHeight = mFramePointDefaultLT.y - mFramePointDefaultLB.y + mFrameMinSize;
		if (exMinWidth > 0) {
			mFramePointDefaultLT.x -= exMinWidth;
		}
		if (exMinHeight > 0) {
			mFramePointDefaultLT.y -= exMinHeight;
		}
	}

	private void updateFramePointDefaultRT(float distanceX, float distanceY) {
		// Same rule for RT: it is kept within the top and right borders, at least mFrameMinSize
		// right of LT and above RB.
		mFramePointDefaultRT.x -= (distanceX / mCurrentScale);
		mFramePointDefaultRT.y -= (distanceY / mCurrentScale);
		float exTop = mFramePointDefaultRT.y - 0;
		float exRight = mFramePointDefaultRT.x - mImageWidth;
		if ((exTop < 0)) {
			mFramePointDefaultRT.y -= exTop;
		}
		if (exRight > 0) {
			mFramePointDefaultRT.x -= exRight;
		}
		float exMinWidth = mFramePointDefaultRT.x - mFramePointDefaultLT.x - mFrameMinSize;
		float exMinHeight = mFramePointDefaultRT.y - mFramePointDefaultRB.y + mFrameMinSize;
		if (exMinWidth < 0) {
			mFramePointDefaultRT.x -= exMinWidth;
		}
		if (exMinHeight > 0) {
			mFramePointDefaultRT.y -= exMinHeight;
		}
	} 
	private void updateFramePointDefaultRB(float distanceX, float distanceY) {
		// RB is kept within the right and bottom borders, at least mFrameMinSize right of LB and
		// below RT.
		mFramePointDefaultRB.x -= (distanceX / mCurrentScale);
		mFramePointDefaultRB.y -= (distanceY / mCurrentScale);
		float exRight = mFramePointDefaultRB.x - mImageWidth;
		float exBottom = mFramePointDefaultRB.y - mImageHeight;
		if (exRight > 0) {
			mFramePointDefaultRB.x -= exRight;
		}
		if (exBottom > 0) {
			mFramePointDefaultRB.y -= exBottom;
		}
		float exMinWidth = mFramePointDefaultRB.x - mFramePointDefaultLB.x - mFrameMinSize;
		float exMinHeight = mFramePointDefaultRB.y - mFramePointDefaultRT.y - mFrameMinSize;
		if (exMinWidth < 0) {
			mFramePointDefaultRB.x -= exMinWidth;
		}
		if (exMinHeight < 0) {
			mFramePointDefaultRB.y -= exMinHeight;
		}
	}

	private void updateFramePointDefaultLB(float distanceX, float distanceY) {
		// LB is kept within the left and bottom borders, at least mFrameMinSize left of RB and
		// below LT.
		mFramePointDefaultLB.x -= (distanceX / mCurrentScale);
		mFramePointDefaultLB.y -= (distanceY / mCurrentScale);
		float exLeft = mFramePointDefaultLB.x - 0;
		float exBottom = mFramePointDefaultLB.y - mImageHeight;
		if (exLeft < 0) {
			mFramePointDefaultLB.x -= exLeft;
		}
		if (exBottom > 0) {
			mFramePointDefaultLB.y -= exBottom;
		}
		float exMinWidth = mFramePointDefaultLB.x - mFramePointDefaultRB.x + mFrameMinSize;
		float exMinHeight = mFramePointDefaultLB.y - mFramePointDefaultLT.y - mFrameMinSize;
		if (exMinWidth > 0) {
			mFramePointDefaultLB.x -= exMinWidth;
		}
		if (exMinHeight < 0) {
			mFramePointDefaultLB.y -= exMinHeight;
		}
	}

	private void updateFrameLineDefaultTop(float distanceX, float distanceY) {
		// Moves both ends by the same delta, then undoes any shrink caused by clamping so the edge
		// moves as a rigid segment. The width is restored by moving the end that was not blocked
		// back in line with the blocked one; the height offset between the ends, which holds the
		// edge's tilt, is restored the same way.
		float pWidthOld = mFramePointDefaultRT.x - mFramePointDefaultLT.x;
		float pHeightOld = Math.abs(mFramePointDefaultLT.y - mFramePointDefaultRT.y);
		updateFramePointDefaultLT(distanceX, distanceY);
		updateFramePointDefaultRT(distanceX, distanceY);
		float pWidthNow = mFramePointDefaultRT.x - mFramePointDefaultLT.x;
		if (pWidthNow < pWidthOld) {
			if (distanceX < 0) {
				mFramePointDefaultLT.x = mFramePointDefaultRT.x - pWidthOld;
			} else {
				mFramePointDefaultRT.x = mFramePointDefaultLT.x + pWidthOld;
			}
		}
		float pHeightNow = Math.abs(mFramePointDefaultLT.y - mFramePointDefaultRT.y);
		// Example: LT (100, 0) and RT (300, 20) dragged up by 10 image pixels leave LT at y 0 and
		// RT at y 10. The offset has fallen from 20 to 10, LT is above RT and distanceY is
		// positive, so RT.y returns to 20 and the edge stays put.
		if (pHeightNow < pHeightOld) {
			if (mFramePointDefaultLT.y > mFramePointDefaultRT.y) {
				if (distanceY > 0) {
					mFramePointDefaultLT.y = mFramePointDefaultRT.y + pHeightOld;
				} else {
					mFramePointDefaultRT.y = mFramePointDefaultLT.y - pHeightOld;
				}
			} else {
				if (distanceY > 0) {
					mFramePointDefaultRT.y = mFramePointDefaultLT.y + pHeightOld;
				} else {
					mFramePointDefaultLT.y = mFramePointDefaultRT.y - pHeightOld;
				}
			}
		}
	}

	private void updateFrameLineDefaultLeft(float distanceX, float distanceY) {
		// Left-edge counterpart: both ends move, then the lost height and the lost horizontal
		// offset between LT and LB are restored the same way.
		float pHeightOld = mFramePointDefaultLB.y - mFramePointDefaultLT.y;
		float pWidthOld = Math.abs(mFramePointDefaultLT.x - mFramePointDefaultLB.x);
		updateFramePointDefaultLT(distanceX, distanceY);
		updateFramePointDefaultLB(distanceX, distanceY);
		float pHeightNow = mFramePointDefaultLB.y - mFramePointDefaultLT.y;
		if (pHeightNow < pHeightOld) {
			if (distanceY < 0) {
				mFramePointDefaultLT.y = mFramePointDefaultLB.y - pHeightOld;
			} else {
				mFramePointDefaultLB.y = mFramePointDefaultLT.y + pHeightOld;
			}
		}
		float pWidthNow = Math.abs(mFramePointDefaultLT.x - mFramePointDefaultLB.x);
		if (pWidthNow < pWidthOld) {
			if (mFramePointDefaultLT.x >= mFramePointDefaultLB.x) {
				if (distanceX < 0) {
					mFramePointDefaultLB.x = mFramePointDefaultLT.x - pWidthOld;
				} else {
					mFramePointDefaultLT.x = mFramePointDefaultLB.x + pWidthOld;
				}
			} else {
				if (distanceX < 0) {
					mFramePointDefaultLT.x = mFramePointDefaultLB.x - pWidthOld;
				} else {
					mFramePointDefaultLB.x = mFramePointDefaultLT.x + pWidthOld;
				}
			}
		}
	}

	private void updateFrameLineDefaultRight(float distanceX, float distanceY) {
		// Right-edge counterpart for RT and RB.
		float pHeightOld = mFramePointDefaultRB.y - mFramePointDefaultRT.y;
		float pWidthOld = Math.abs(mFramePointDefaultRT.x - mFramePointDefaultRB.x);
		updateFramePointDefaultRT(distanceX, distanceY);
		updateFramePointDefaultRB(distanceX, distanceY);
		float pHeightNow = mFramePointDefaultRB.y - mFramePointDefaultRT.y;
		if (pHeightNow < pHeightOld) {
			if (distanceY < 0) {
				mFramePointDefaultRT.y = mFramePointDefaultRB.y - pHeightOld;
			} else {
				mFramePointDefaultRB.y = mFramePointDefaultRT.y + pHeightOld;
			}
		}
		float pWidthNow = Math.abs(mFramePointDefaultRT.x - mFramePointDefaultRB.x);
		if (pWidthNow < pWidthOld) {
			if (mFramePointDefaultRT.x >= mFramePointDefaultRB.x) {
				if (distanceX < 0) {
					mFramePointDefaultRB.x = mFramePointDefaultRT.x - pWidthOld;
				} else {
					mFramePointDefaultRT.x = mFramePointDefaultRB.x + pWidthOld;
				}
			} else {
				if (distanceX < 0) {
					mFramePointDefaultRT.x = mFramePointDefaultRB.x - pWidthOld;
				} else {
					mFramePointDefaultRB.x = mFramePointDefaultRT.x + pWidthOld;
				}
			}
		}
	}

	private void updateFrameLineDefaultBottom(float distanceX, float distanceY) {
		// Bottom-edge counterpart for LB and RB.
		float pWidthOld = mFramePointDefaultRB.x - mFramePointDefaultLB.x;
		float pHeightOld = Math.abs(mFramePointDefaultLB.y - mFramePointDefaultRB.y);
		updateFramePointDefaultRB(distanceX, distanceY);
		updateFramePointDefaultLB(distanceX, distanceY);
		float pWidthNow = mFramePointDefaultRB.x - mFramePointDefaultLB.x;
		if (pWidthNow < pWidthOld) {
			if (distanceX < 0) {
				mFramePointDefaultLB.x = mFramePointDefaultRB.x - pWidthOld;
			} else {
				mFramePointDefaultRB.x = mFramePointDefaultLB.x + pWidthOld;
			}
		}
		float pHeightNow = Math.abs(mFramePointDefaultLB.y - mFramePointDefaultRB.y);
		if (pHeightNow < pHeightOld) {
			if (mFramePointDefaultLB.y > mFramePointDefaultRB.y) {
				if (distanceY > 0) {
					mFramePointDefaultLB.y = mFramePointDefaultRB.y + pHeightOld;
				} else {
					mFramePointDefaultRB.y = mFramePointDefaultLB.y - pHeightOld;
				}
			} else {
				if (distanceY > 0) {
					mFramePointDefaultRB.y = mFramePointDefaultLB.y + pHeightOld;
				} else {
					mFramePointDefaultLB.y = mFramePointDefaultRB.y - pHeightOld;
				}
			}
		}
	}

	private void showMagnifier(float x, float y) {

		// There is nothing to place until an image has been set in crop-edit mode.
		if (shapeDrawable == null) {
			return;
		}
		float displayPointX = 0, displayPointY = 0;
		// Picks the image-space corner under the held screen corner, using the same mapping by
		// angle as updateFramePointDefault.
		switch (mTouchArea) {
		case LEFT_TOP:
			switch(mAngle) {
			case 0:
				displayPointX = mFramePointDefaultLT.x;
				displayPointY = mFramePointDefaultLT.y;
				break;
			case 90:
				displayPointX = mFramePointDefaultLB.x;
				displayPointY = mFramePointDefaultLB.y;
				break;
			case -90:
				displayPointX = mFramePointDefaultRT.x;
				displayPointY = mFramePointDefaultRT.y;
				break;
			case 180:
				displayPointX = mFramePointDefaultRB.x;
				displayPointY = mFramePointDefaultRB.y;
				break;
			case -180:
				displayPointX = mFramePointDefaultRB.x;
				displayPointY = mFramePointDefaultRB.y;
				break;
			case -270:
				displayPointX = mFramePointDefaultLB.x;
				displayPointY = mFramePointDefaultLB.y;
				break;
			case 270:
				displayPointX = mFramePointDefaultRT.x;
				displayPointY = mFramePointDefaultRT.y;
				break;
			}
			break;
		case LEFT_BOTTOM:
			switch(mAngle) {
			case 0:
				displayPointX = mFramePointDefaultLB.x;
				displayPointY = mFramePointDefaultLB.y;
				break;
			case -90:
				displayPointX = mFramePointDefaultLT.x;
				displayPointY = mFramePointDefaultLT.y;
				break;
			case 90:
				displayPointX = mFramePointDefaultRB.x;
				displayPointY = mFramePointDefaultRB.y;
				break;
			case 180:
				displayPointX = mFramePointDefaultRT.x;
				displayPointY = mFramePointDefaultRT.y;
				break;
			case -180:
				displayPointX = mFramePointDefaultRT.x;
				displayPointY = mFramePointDefaultRT.y;
				break;
			case -270:
				displayPointX = mFramePointDefaultRB.x;
				displayPointY = mFramePointDefaultRB.y;
				break;
			case 270:
				displayPointX = mFramePointDefaultLT.x;
				displayPointY = mFramePointDefaultLT.y;
				break;
		    }
			break;
		case RIGHT_TOP:
			switch(mAngle) {
			case 0:
				displayPointX = mFramePointDefaultRT.x;
				displayPointY = mFramePointDefaultRT.y;
				break;
			case 90:
				displayPointX = mFramePointDefaultLT.x;
				displayPointY = mFramePointDefaultLT.y;
				break;
			case -90:
				displayPointX = mFramePointDefaultRB.x;
				displayPointY = mFramePointDefaultRB.y;
				break;
			case 180:
				displayPointX = mFramePointDefaultLB.x;
				displayPointY = mFramePointDefaultLB.y;
				break;
			case -180:
				displayPointX = mFramePointDefaultLB.x;
				displayPointY = mFramePointDefaultLB.y;
				break;
			case -270:
				displayPointX = mFramePointDefaultLT.x;
				displayPointY = mFramePointDefaultLT.y;
				break;
			case 270:
				displayPointX = mFramePointDefaultRB.x;
				displayPointY = mFramePointDefaultRB.y;
				break;
			}
			break;
		case RIGHT_BOTTOM:
			switch(mAngle) {
			case 0:
				displayPointX = mFramePointDefaultRB.x;
				displayPointY = mFramePointDefaultRB.y;
				break;
			case 90:
				displayPointX = mFramePointDefaultRT.x;
				displayPointY = mFramePointDefaultRT.y;
				break;
			case -90:
				displayPointX = mFramePointDefaultLB.x;
				displayPointY = mFramePointDefaultLB.y;
				break;
			case 180:
				displayPointX = mFramePointDefaultLT.x;
				displayPointY = mFramePointDefaultLT.y;
				break;
			case -180:
				displayPointX = mFramePointDefaultLT.x;
				displayPointY = mFramePointDefaultLT.y;
				break;
			case -270:
				displayPointX = mFramePointDefaultRT.x;
				displayPointY = mFramePointDefaultRT.y;
				break;
			case 270:
				displayPointX = mFramePointDefaultLB.x;
				displayPointY = mFramePointDefaultLB.y;
				break;
			}
			break;
		}
		if (mTouchArea == TouchArea.LEFT_TOP || mTouchArea == TouchArea.LEFT_BOTTOM || mTouchArea == TouchArea.RIGHT_TOP
				|| mTouchArea == TouchArea.RIGHT_BOTTOM) {
			// The magnifier bitmap is twice the image size, so corner p sits at 2p in it;
			// translating by RADIUS - 2p puts it at (RADIUS, RADIUS), the centre of the 2·RADIUS
			// square. At 0 degrees, p (100, 50) with RADIUS 160 gives (-40, 60). The extra
			// -2·RADIUS terms offset the postRotate about the local origin: at 180 degrees, 2p
			// translates to (-RADIUS, -RADIUS), which the rotation turns into (RADIUS, RADIUS).
			switch (mAngle) {
			case -270:
				shapeMatrix.setTranslate(RADIUS - displayPointX * 2, RADIUS - displayPointY * 2  - RADIUS * 2);
				break;
			case -180:
				shapeMatrix.setTranslate(RADIUS - displayPointX * 2 - RADIUS * 2, RADIUS - displayPointY * 2 - RADIUS * 2);
				break;
			case -90:
				shapeMatrix.setTranslate(RADIUS - displayPointX * 2 - RADIUS * 2, RADIUS - displayPointY * 2);
				break;
			case 90:
				shapeMatrix.setTranslate(RADIUS - displayPointX * 2, RADIUS - displayPointY * 2  - RADIUS * 2);
				break;
			case 180:
				shapeMatrix.setTranslate(RADIUS - displayPointX * 2 - RADIUS * 2, RADIUS - displayPointY * 2 - RADIUS * 2);
				break;
			case 270:
				shapeMatrix.setTranslate(RADIUS - displayPointX * 2 - RADIUS * 2, RADIUS - displayPointY * 2);
				break;
			default:
				shapeMatrix.setTranslate(RADIUS - displayPointX * 2, RADIUS - displayPointY * 2);
				break;
			}
			shapeMatrix.postRotate(mAngle);
			shapeDrawable.getPaint().getShader().setLocalMatrix(shapeMatrix);
			// The bounds are a 2·RADIUS square centred horizontally on the finger and ending
			// 2·RADIUS above it, so the finger does not cover it; x and y are raw screen
			// coordinates from the events.
			int left = Math.round(x) - RADIUS;
			int top = Math.round(y) - RADIUS * 4;
			int right = Math.round(x) + RADIUS;
			int bottom = Math.round(y) - RADIUS * 2;
			// Example: with RADIUS 160 and y 300, top would be -340, so the square moves to the
			// top edge beside the finger, from x + 80 to x + 400, or to the finger's left when
			// that would pass mViewWidth.
			if (top < 0) {
				// Not enough room above the finger: pin the magnifier to the top edge, beside the finger
				top = 0;
				bottom = RADIUS * 2;
				left = Math.round(x) + RADIUS / 2;
				right = Math.round(x) + RADIUS * 2 + RADIUS / 2;
				if (right > mViewWidth) {
					left = Math.round(x) - RADIUS * 2 - RADIUS / 2;
					right = Math.round(x) - RADIUS / 2;
				}
			}
			shapeDrawable.setBounds(left, top, right, bottom);
			invalidate();
		} else {
			// Any other touch area gives empty bounds, which hides the magnifier.
			shapeMatrix.setTranslate(0, 0);
			shapeDrawable.getPaint().getShader().setLocalMatrix(shapeMatrix);
			shapeDrawable.setBounds(0, 0, 0, 0);
			invalidate();
		}
	}

	/**
	 * What a touch in onDown selects: a corner handle, an edge, or nothing, where nothing means
	 * the gesture pans or zooms the image.
	 */
	private enum TouchArea {

		OUT_OF_BOUNDS,

		LEFT_TOP,

		RIGHT_TOP,

		LEFT_BOTTOM,

		RIGHT_BOTTOM,

		TOP,

		LEFT,

		RIGHT,

		BOTTOM
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public int getPosition() {
		return position;
	}
	/**
	 * True when the image cannot pan further to show more on the left: it is at or below the fit
	 * scale, or its left edge is at or right of the view's left side.
	 */
	public boolean isLeftEnd(){
		if (mCurrentScale <= mFitScale){
			return true;
		}
		if (mCurrentX >= 0){
			return true;
		}
		return false;
	}
	/**
	 * Counterpart for the right side: the lowest pan is mViewWidth minus the scaled rotated width.
	 * With a view of 1080 and a 3000-pixel image at 0.5, the image is at its right end once
	 * mCurrentX is -420 or less.
	 */
	public boolean isRightEnd(){
		if (mCurrentScale <= mFitScale){
			return true;
		}
		float right = mViewWidth - getRolatedWidth() * mCurrentScale;
		if (mCurrentX <= right){
			return true;
		}
		return false;
	}
}
