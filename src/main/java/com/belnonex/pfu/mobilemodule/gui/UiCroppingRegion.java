/*
 * Draws a four-corner cropping region over a camera preview inside a fragment, in one of four
 * drawing modes fixed at creation by the argument that newInstance stores. The host sets the
 * camera and display preview sizes, then calls invalidateCroppingRegion with corners in
 * camera-preview pixels. Those corners are rescaled into mFourCorners in display pixels, which the
 * inner Overlay view reads in onDraw. The discrete modes fill the quad, or everything outside it,
 * with a path; the animate-fill mode warps and slides a 1x1 view onto the quad; the
 * animate-outside mode hands the corners to a CroppingArea view. clearCroppingRegion resets the
 * corners to the whole display, either at once or one second later through a Handler runnable that
 * a new region cancels.
 */
package com.belnonex.pfu.mobilemodule.gui;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.belnonex.pfu.camerascanner.R;

public class UiCroppingRegion extends Fragment {
    /* Developer Information */
    public static final String TAG = "UiCroppingRegion";
    
    /* Context */
    private Context mContext;
    
    /* Handler for Animation */
    private Handler mCroppingClearHandler;
    /**
     * Posted by clearCroppingRegion(false) to clear after a delay, and removed by each new region
     * and in onDestroy, so a region that arrives within the delay is not cleared.
     */
    private Runnable mCroppingClearRunnable;
    
    /* Check if there is cropping region now */
    private boolean mIsCroppingRegion;
    /**
     * Counts invalidateCroppingRegion calls since the last clearCroppingRegion; it is read only
     * when passed on to CroppingArea.setCroppingArea.
     */
    private int mCounter;
    
    /* Cropping region */
    private float mFourCorners[];
    /**
     * mFourCorners holds x0,y0 through x3,y3 in display pixels; mPreFourCorners keeps the corners
     * of the last animation as the start point of the next TranslateAnimation.
     */
    private float mPreFourCorners[];
    
    /* Animation for cropping region */
    private Overlay mOverlay;
    private CroppingArea mCropArea;
    
    /* FRAGMENT */
    public static final int DRAWING_MODE_NOT = 0x00;
    /**
     * Values stored under ARG_DRAWING_MODE; any other value behaves like DRAWING_MODE_NOT, with no
     * view and no drawing.
     */
    public static final int DRAWING_MODE_DISCRETE_FILL = 0x01; 
    public static final int DRAWING_MODE_DISCRETE_OUTSIDE_FILL = 0x02;
    public static final int DRAWING_MODE_ANIMATE_FILL = 0x03;
    public static final int DRAWING_MODE_ANIMATE_OUTSIDE_FILL = 0x04;
    private static String ARG_DRAWING_MODE = "drawing_mode";
    private int mDrawingMode;
    
    /* Size of Camera Preview */
    private int mCameraPreviewWidth;
    private int mCameraPreviewHeight;
    
    /* Size of Display Preview */
    private int mDisplayPreviewWidth;
    private int mDisplayPreviewHeight;
    /**
     * The margins are used only as the translation of the CroppingArea view in
     * DRAWING_MODE_ANIMATE_OUTSIDE_FILL.
     */
    private int mDisplayPreviewMarginX;
    private int mDisplayPreviewMarginY;
   
    /* for DRAWING_MODE_DISCRETE_FILL, DRAWING_MODE_DISCRETE_OUTSIDE_FILL */
    private Paint mOverlayPaint;
    private Path mFramePath;
    
    /* for DRAWING_MODE_ANIMATE_FILL */
    private View mCropRect;
    
    /**
     * Corner vectors relative to corner 0, so entry 0 is always zero; they are refilled on every
     * draw in DRAWING_MODE_ANIMATE_FILL.
     */
    private float[] mVecX;
    private float[] mVecY;
    
    /**
     * Row-major 3x3 values for Matrix.setValues, mapping the unit square onto the quad.
     */
    private float mTransformMatElem[];
    private Matrix mTransformMatrix;
    
    private TranslateAnimation mTranslateAnim; //for translate.
    private TransformAnimation mTransformAnim; //for free deformation.
    private AnimationSet mSetAnim;    //for both animations.
    
    
    /**
     * invalidate Cropping Region
     * 
     * @param preview_four_corners
     */
    public void invalidateCroppingRegion(float[] preview_four_corners) {
        
        // A new region cancels any pending delayed clear, so a region that arrives within a second
        // of clearCroppingRegion(false) keeps the overlay shown.
        mCounter++;
        mIsCroppingRegion = true;
        mCroppingClearHandler.removeCallbacks(mCroppingClearRunnable);
        
        /* <-- Reference Coordinate System for a View in OnDraw 
         *
         *   0,0 -------------> X
         *    |
         *    |
         *    | 
         *    v
         *    Y
         */
        for(int i = 0; i < 4; i++) {
            // Scales each x from camera width to display width and truncates it to a whole pixel;
            // for example, x=320 with camera width 640 and display width 1080 gives 540. With a
            // zero camera width, the double division gives infinity or NaN, which the int cast
            // turns into Integer.MAX_VALUE or 0.
            mFourCorners[i*2] = (int) ((double) (preview_four_corners[i*2] * mDisplayPreviewWidth) 
                    / (double) mCameraPreviewWidth);
        }
        for(int i = 0; i < 4; i++) {
            // Same scaling for each y, using the heights.
            mFourCorners[i*2+1] = (int) ((double) (preview_four_corners[i*2+1] * mDisplayPreviewHeight) 
                    / (double) mCameraPreviewHeight);
        }
        
        switch (mDrawingMode) {
            case DRAWING_MODE_DISCRETE_FILL:
                mOverlay.invalidate();
                break;

            case DRAWING_MODE_DISCRETE_OUTSIDE_FILL:
                mOverlay.invalidate();
                break;

            case DRAWING_MODE_ANIMATE_FILL:
                // View.draw on a Canvas with no bitmap runs Overlay.onDraw at once, which computes
                // the transform and starts the animation on mCropRect; nothing visible is drawn
                // into this canvas.
                Canvas canvas = new Canvas();
                mOverlay.draw(canvas);
                break;
                
            case DRAWING_MODE_ANIMATE_OUTSIDE_FILL:
                mCropArea.setCroppingArea(mFourCorners, mCounter);
                break;
        }
    }
    
    /**
     * clear Cropping Region
     * 
     * @param immediate true clears now, false clears after a delay
     */
    public void clearCroppingRegion(boolean immediate) {
        
        // The counter is reset even when no region is shown or the clear is only scheduled.
        mCounter = 0;
        
        if(!mIsCroppingRegion) {
            return;
        }
        
        if(immediate) {
            mIsCroppingRegion = false;
            mCroppingClearHandler.removeCallbacks(mCroppingClearRunnable);
            
            // The corners become the full display rectangle, clockwise from top-left: (0,0),
            // (w,0), (w,h), (0,h). In the outside-fill mode, that makes the hole cover the whole
            // rectangle, so nothing is shaded.
            mFourCorners[0] = 0;
    	    mFourCorners[1] = 0;
    	    mFourCorners[2] = mDisplayPreviewWidth;
    	    mFourCorners[3] = 0;
    	    mFourCorners[4] = mDisplayPreviewWidth;
    	    mFourCorners[5] = mDisplayPreviewHeight;
    	    mFourCorners[6] = 0;
    	    mFourCorners[7] = mDisplayPreviewHeight;
    	    
            // The animate-fill mode gets no redraw here; its next animation starts from
            // mPreFourCorners.
            if (mDrawingMode == DRAWING_MODE_ANIMATE_OUTSIDE_FILL) {
                mCropArea.clearCroppingArea();
            }
            else if (mDrawingMode == DRAWING_MODE_DISCRETE_FILL
                    || mDrawingMode == DRAWING_MODE_DISCRETE_OUTSIDE_FILL) {
                mOverlay.invalidate();
            }
        }
        else {
            // The runnable calls clearCroppingRegion(true) after 1000 ms unless a new region
            // removes it first; mIsCroppingRegion stays true until then.
            mCroppingClearHandler.postDelayed(mCroppingClearRunnable, 1000);
        }
    }
    
    
    /**
     * setCameraPreviewSize
     * 
     * @param width
     * @param height
     */
    public void setCameraPreviewSize(int width, int height) {
        mCameraPreviewWidth = width;
        mCameraPreviewHeight = height;
    }
    
    
    /**
     * setDisplayPreviewSize
     * 
     * @param width
     * @param height
     */
    public void setDisplayPreviewSize(int width, int height, int margin_x, int margin_y) {
        // In DRAWING_MODE_ANIMATE_OUTSIDE_FILL, call this before onCreateView, because these
        // values size and position the CroppingArea view. In every mode, call it before any region
        // is passed in, because the corners are scaled by it.
        mDisplayPreviewWidth = width;
        mDisplayPreviewHeight = height;
        mDisplayPreviewMarginX = margin_x;
        mDisplayPreviewMarginY = margin_y;
    }
    
    
    /**
     * newInstance
     * 
     * @param drawing_mode
     * @return
     */
    public static UiCroppingRegion newInstance(int drawing_mode) {
        // The mode travels in the argument bundle so that onCreate can read it back, including
        // when the system recreates the fragment.
        UiCroppingRegion fragment = new UiCroppingRegion();
        Bundle args = new Bundle();
        args.putInt(ARG_DRAWING_MODE, drawing_mode);
        fragment.setArguments(args);
        return fragment;
    }

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        /* Setting Drawing Mode */
        if(getArguments().containsKey(ARG_DRAWING_MODE)) {
            mDrawingMode = getArguments().getInt(ARG_DRAWING_MODE);
        }
        else {
            // Without the key, onCreateView returns no view and invalidateCroppingRegion draws
            // nothing.
            mDrawingMode = DRAWING_MODE_NOT;
        }
        
        /* Initialize Work elements */
        switch (mDrawingMode) {
            // Only the working objects of the chosen mode are created; the other modes' fields
            // stay null.
            case DRAWING_MODE_DISCRETE_FILL:
            case DRAWING_MODE_DISCRETE_OUTSIDE_FILL:
                mOverlayPaint = new Paint();
                mOverlayPaint.setAntiAlias(true);
                mOverlayPaint.setFilterBitmap(true);
                mOverlayPaint.setStyle(Paint.Style.FILL);
                mOverlayPaint.setColor(getResources().getColor(R.color.cropOverlay));
                mFramePath = new Path();
                break;
                
            case DRAWING_MODE_ANIMATE_FILL:
            case DRAWING_MODE_ANIMATE_OUTSIDE_FILL:
                mVecX = new float[4];
                mVecY = new float[4];
                mTransformMatElem = new float[9];
                mTransformMatrix = new Matrix();
                break;
                
            default:
        }
        
        // The corner arrays are created in every mode, since invalidateCroppingRegion and
        // clearCroppingRegion write them regardless of mode.
        mFourCorners = new float[8];
        mPreFourCorners = new float[8];
        
        /* Initialize Handler for Animation */
        mCroppingClearHandler = new Handler();
        mCroppingClearRunnable = new CroppingClearRunnable();
        
        mIsCroppingRegion = false;
        mCounter = 0;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        mContext = getActivity().getApplicationContext();
        
        switch (mDrawingMode) {
            case DRAWING_MODE_DISCRETE_FILL:
                mOverlay = new Overlay(mContext);
                return mOverlay;
                
            case DRAWING_MODE_DISCRETE_OUTSIDE_FILL:
                mOverlay = new Overlay(mContext);
                return mOverlay;
                
            case DRAWING_MODE_ANIMATE_FILL:
            {
                // The overlay is added first and mCropRect second, so mCropRect is drawn above it.
                FrameLayout frame = new FrameLayout(mContext);
                
                mOverlay = new Overlay(mContext);
                frame.addView(mOverlay);
                
                mCropRect = new View(mContext);
                mCropRect.bringToFront();
                // A translucent white 1x1 view; its unit size is what lets the unit-square
                // transform place it exactly on the quad.
                mCropRect.setBackgroundColor(0x88ffffff); //ARGB
                mCropRect.setLayoutParams(new FrameLayout.LayoutParams(1, 1)); //width, height
                frame.addView(mCropRect);
                
                return frame;
            }
                
            case DRAWING_MODE_ANIMATE_OUTSIDE_FILL:
                mCropArea = new CroppingArea(mContext);
                // Sized to the display preview and shifted by its margins, so corners in display
                // pixels land on the preview.
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(mDisplayPreviewWidth, mDisplayPreviewHeight);
                mCropArea.setLayoutParams(params);
                mCropArea.setTranslationX(mDisplayPreviewMarginX);
                mCropArea.setTranslationY(mDisplayPreviewMarginY);
                
                return mCropArea;
                
            default:
        }
        
        // DRAWING_MODE_NOT and unknown modes leave the fragment without a view.
        return null;
    }
    
    
    @Override
    public void onDestroy() {
        // Drops a pending delayed clear so the runnable does not run after the fragment is
        // destroyed.
        mCroppingClearHandler.removeCallbacks(mCroppingClearRunnable);
        super.onDestroy();
    }
    
    
    /**
     * Overlay
     * 
     * 
     */
    public class Overlay extends View {

        public Overlay(Context context) {
            super(context);
        }
        
        @Override
        protected void onDraw(Canvas canvas) {
            if(mDrawingMode == DRAWING_MODE_DISCRETE_FILL){
                super.onDraw(canvas);
                
                // The path is rebuilt on each draw from the shared corners and closed by returning
                // to corner 0; it is filled only while a region is set.
                mFramePath.reset();
                mFramePath.moveTo(mFourCorners[0], mFourCorners[1]);
                mFramePath.lineTo(mFourCorners[2], mFourCorners[3]);
                mFramePath.lineTo(mFourCorners[4], mFourCorners[5]);
                mFramePath.lineTo(mFourCorners[6], mFourCorners[7]);
                mFramePath.lineTo(mFourCorners[0], mFourCorners[1]);
                if (mIsCroppingRegion) {
                    canvas.drawPath(mFramePath, mOverlayPaint);
                }
                
            }
            else if(mDrawingMode == DRAWING_MODE_DISCRETE_OUTSIDE_FILL) {
                super.onDraw(canvas);
                
                RectF rect = new RectF(0, 0, mDisplayPreviewWidth, mDisplayPreviewHeight);
                mFramePath.reset();
                // The rectangle goes clockwise, then the quad in reverse corner order 0,3,2,1.
                // With corners ordered like the cleared state (clockwise on screen), the quad
                // winds the other way. Under the path's default winding fill, its inside then nets
                // to zero, so only the area outside it is shaded, with no mIsCroppingRegion check.
                mFramePath.addRect(rect, Path.Direction.CW);
                mFramePath.moveTo(mFourCorners[0], mFourCorners[1]);
                mFramePath.lineTo(mFourCorners[6], mFourCorners[7]);
                mFramePath.lineTo(mFourCorners[4], mFourCorners[5]);
                mFramePath.lineTo(mFourCorners[2], mFourCorners[3]);
                mFramePath.close();
                canvas.drawPath(mFramePath, mOverlayPaint);
               
            }
            else if(mDrawingMode == DRAWING_MODE_ANIMATE_FILL) {
                float delta_x;
                float delta_y;
                
                // Vectors from corner 0 to each corner; for example, corners (10,10), (110,10),
                // (110,60), (10,60) give (0,0), (100,0), (100,50), (0,50).
                delta_x = 0;
                delta_y = 0;
                mVecX[0] = delta_x;
                mVecY[0] = delta_y;
            
                delta_x = mFourCorners[2] - mFourCorners[0];
                delta_y = mFourCorners[3] - mFourCorners[1];
                mVecX[1] = delta_x;
                mVecY[1] = delta_y;
            
                delta_x = mFourCorners[4] - mFourCorners[0];
                delta_y = mFourCorners[5] - mFourCorners[1];
                mVecX[2] = delta_x;
                mVecY[2] = delta_y;
            
                delta_x = mFourCorners[6] - mFourCorners[0];
                delta_y = mFourCorners[7] - mFourCorners[1];
                mVecX[3] = delta_x;
                mVecY[3] = delta_y;
            
                float det;
                float a1, a2, a3, b1, b2, b3, g, h;
            
                // Solves for the perspective terms g and h of the square-to-quad projective
                // mapping that sends (0,0), (1,0), (1,1), (0,1) to vectors 0, 1, 2, 3. In the
                // example, a3 and b3 are 0, as for any parallelogram, so g=h=0 and the matrix is
                // the plain scale [100,0,0; 0,50,0; 0,0,1]. When the vectors from corner 2 to
                // corners 1 and 3 are parallel, det is 0 and the divisions give infinity or NaN.
                a1 = mVecX[1] - mVecX[2];
                a2 = mVecX[3] - mVecX[2];
                a3 = mVecX[0] - mVecX[1] + mVecX[2] - mVecX[3];
                b1 = mVecY[1] - mVecY[2];
                b2 = mVecY[3] - mVecY[2];
                b3 = mVecY[0] - mVecY[1] + mVecY[2] - mVecY[3];
            
                det = a1 * b2 - a2 * b1;
                g = (a3 * b2 - a2 * b3) / det;
                h = (a1 * b3 - a3 * b1) / det;
                mTransformMatElem[0] = mVecX[1] - mVecX[0] + mVecX[1] * g;
                mTransformMatElem[1] = mVecX[3] - mVecX[0] + mVecX[3] * h;
                mTransformMatElem[2] = mVecX[0];
                mTransformMatElem[3] = mVecY[1] - mVecY[0] + mVecY[1] * g;
                mTransformMatElem[4] = mVecY[3] - mVecY[0] + mVecY[3] * h;
                mTransformMatElem[5] = mVecY[0];
                mTransformMatElem[6] = g;
                mTransformMatElem[7] = h;
                mTransformMatElem[8] = 1;
            
                mTransformMatrix.setValues(mTransformMatElem);
                // Slides corner 0 from its previous position to its new one, relative to
                // mCropRect's own position. On the first call the previous corners are all 0.
                mTranslateAnim = new TranslateAnimation(
                    mPreFourCorners[0], mFourCorners[0]
                    , mPreFourCorners[1], mFourCorners[1]);
                // The set shares one interpolator, runs the warp and the slide together for 200 ms
                // and keeps the final state, so mCropRect stays on the quad afterwards. The matrix
                // has no offset because vector 0 is zero, so placement comes only from the
                // translation.
                mSetAnim = new AnimationSet(true);
                mTransformAnim = new TransformAnimation(mTransformMatrix);
                mSetAnim.addAnimation(mTransformAnim);
                mSetAnim.addAnimation(mTranslateAnim);
                mSetAnim.setFillAfter(true);
                mSetAnim.setDuration(200);
                mCropRect.startAnimation(mSetAnim);
            
                // Saved so that the next animation starts where this one ended.
                for(int i = 0; i < 8; i++){
                    mPreFourCorners[i] = mFourCorners[i];
                }
            }
            else if(mDrawingMode == DRAWING_MODE_ANIMATE_OUTSIDE_FILL) {
                
                
            }
        }

    };
    
    
    
    /**
     * CroppingClearRunnable
     * 
     * 
     */
    private class CroppingClearRunnable implements Runnable {
        @Override
        public void run() {
            // Runs on the looper thread of the Handler created in onCreate, and performs the
            // immediate clear.
            clearCroppingRegion(true);
        }
    };
    
    
    
}
