/*
 * Draws a numbered circular badge on top of an ImageView. setDrawTextNum stores the number both in
 * a field and as the view tag, and onDraw reads the text back from the tag. drawSelf picks the
 * style: 1 draws a black ring and black text, 2 draws light gray ones, and any other value draws
 * only the white disc. All sizes are in dp, scaled by the display density that initPaint reads
 * once.
 */
package com.belnonex.pfu.scloud.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.belnonex.pfu.scloud.util.MyLog;

public class NumImageView extends ImageView {
	
	private String Tag = "NumImageView";
	private Paint m_paintCircle = null;
	private Paint m_paintCircleGray = null;
	private Paint m_paintCircleBackgroud = null;
	private Paint m_paintText = null;
	private Paint m_paintTextGary = null;
	private Paint m_paintCircleOut = null;
	private int m_nDrawTextNum = 0;
	/**
	 * Drawing style, 1 by default, so a new view draws the black ring and number.
	 */
	private int m_nDrawBy = 1;
	private float m_density;
	
	public NumImageView(Context context){
		super(context);
		initPaint();
	}
	
	public NumImageView(Context context, AttributeSet attrs){
		super(context, attrs, 0);
		initPaint();
	}
	
	public NumImageView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		initPaint();
	}
	
	public int getDrawTextNum(){
		return m_nDrawTextNum;
	}

	public void setDrawTextNum(int num){
		m_nDrawTextNum = num;
		// onDraw takes its text from getTag().toString(), so in style 1 or 2 a tag must be set
		// before the view draws; this call replaces any other tag on the view.
		setTag(Integer.valueOf(m_nDrawTextNum));
	}
	
	private void initPaint(){
		MyLog.addLog(Tag, "initPaint() begin", false);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The density turns every dp size below into pixels; at density 2, a 35 dp text size
		// becomes 70 px.
		m_density = dm.density;

		m_paintCircle = new Paint();
		m_paintCircleGray = new Paint();
		m_paintCircleBackgroud = new Paint();
		m_paintText = new Paint();
		m_paintTextGary = new Paint();
		m_paintCircleOut = new Paint();

		m_paintCircle.setColor(Color.BLACK);
		m_paintCircle.setStrokeWidth(2);
		m_paintCircle.setStyle(Style.STROKE);
		m_paintCircle.setAntiAlias(true);

		
		
		m_paintCircleBackgroud.setColor(Color.WHITE);
		m_paintCircleBackgroud.setStrokeWidth(2);
		m_paintCircleBackgroud.setStyle(Style.FILL);
		m_paintCircleBackgroud.setAntiAlias(true);
		m_paintCircleBackgroud.setTextSize(35 * m_density);
		
		m_paintText.setColor(Color.BLACK);
		m_paintText.setStrokeWidth(2);
		m_paintText.setStyle(Style.FILL);
		m_paintText.setAntiAlias(true);
		m_paintText.setTextSize(35 * m_density);
		
		m_paintCircleOut.setColor(Color.WHITE);
		m_paintCircleOut.setStrokeWidth(21);
		m_paintCircleOut.setStyle(Style.STROKE);
		m_paintCircleOut.setAntiAlias(true);
		
		m_paintCircleGray.setColor(Color.LTGRAY);
		m_paintCircleGray.setStrokeWidth(2);
		m_paintCircleGray.setStyle(Style.STROKE);
		m_paintCircleGray.setAntiAlias(true);
		
		m_paintTextGary.setColor(Color.LTGRAY);
		m_paintTextGary.setStrokeWidth(2);
		m_paintTextGary.setStyle(Style.FILL);
		m_paintTextGary.setAntiAlias(true);
		m_paintTextGary.setTextSize(35 * m_density);
		
		MyLog.addLog(Tag, "initPaint() end", false);
	}
	
	/**
	 * Only stores the style and doesn't request a redraw, so the change appears the next time the
	 * view draws.
	 */
	public void drawSelf(int drawBy){
		MyLog.addLog(Tag, "drawSelf() begin", false);
		m_nDrawBy = drawBy;
		MyLog.addLog(Tag, "drawSelf() end", false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		MyLog.addLog(Tag, "onDraw() begin", false);
		super.onDraw(canvas);
		// The white disc, radius 24 dp, lies under the ring, radius 25 dp, both centered at 26 dp;
		// at density 2 the center is 52 px and the ring radius 50 px. The text starts at a fixed
		// 15 dp with its baseline at 37 dp and is not centered for its width.
		canvas.drawCircle(26*m_density, 26*m_density, 24*m_density, m_paintCircleBackgroud);
		String drawText = "";
		if(m_nDrawBy == 1){
			canvas.drawCircle(26*m_density, 26*m_density, 25*m_density, m_paintCircle);
			drawText = getTag().toString();
			canvas.drawText(drawText, 15*m_density, 37*m_density, m_paintText);
		}else if(m_nDrawBy == 2){
			canvas.drawCircle(26*m_density, 26*m_density, 25*m_density, m_paintCircleGray);
			drawText = getTag().toString();
			canvas.drawText(drawText, 15*m_density, 37*m_density, m_paintTextGary);
		}
		MyLog.addLog(Tag, "onDraw() end", false);
	}
	
}
