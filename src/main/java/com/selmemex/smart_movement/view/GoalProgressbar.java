/*
 * Draws a circular progress ring whose arc grows toward a target percentage. setProgress stores
 * the start and goal and posts to myHandler, which raises curProgress every 50 ms and calls
 * invalidate. On each redraw, onDraw sizes the ring from the view and init paints an optional
 * background circle plus a gradient arc sized from progress. Values set by the color and flag
 * setters are used on the next redraw.
 */
package com.selmemex.smart_movement.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;

public class GoalProgressbar extends View {
    float mPointX = 0;
    float mPointY = 0;
    float instance = 0;
    private int parentWidth = 0;
    private int parentHeight = 0;
    private boolean isBracelet = false;
    
    private float diameter = 0; // 直径
    private float barStrokeWidth = 10;// 进度条宽度
    private int color_progress = 0xFF8CC63E;// 进度条颜色
    private int color[];
    private int color_background = 0xFFE6E6E6;// 背景颜色

    /**
     * Percent of sweepAngle to draw; myHandler moves it toward goalProgress.
     */
    private double progress = 0; // 默认的进度
    private int startAngle = 270;// 起点(默认从顶部开始)
    private int sweepAngle = 360;// 旋转角度(总角度)
    private Paint mPaintProgress = null;// 动态进度条画笔
    private Paint mPaintBackground = null;// 背景进度条画笔
	private RectF rectDraw = null;//外围矩形
	private boolean showProgressBackground = true;//显示底部环:true,不显示false

	  DecimalFormat fnum = new DecimalFormat("0");//格式化数字       

		private static final int REFRESH = 1;
		private final int RATE = 1; 
		  private double goalProgress;
		  private double curProgress;
		  private double mRate;
		  
    public GoalProgressbar(Context context) {
		super(context);
	}
    
	public GoalProgressbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas); 
        // Smaller of width and height, used as the side of a square, so a non-square view
        // still draws a circle.
        diameter = Math.min(getWidth(), getHeight());
        // Stroke scales with size: a 200 px square gives instance 5 and a 7.5 px stroke.
        instance = diameter / 40;
        barStrokeWidth = (float) (instance * 1.5);
        init(canvas);
	}
	
	public void setIsBracelet(boolean value) {
		isBracelet = value;
	}
	
	public void setParentWidthAndHeight(int width, int height) {
		this.parentWidth = width;
		this.parentHeight = height;
		invalidate();
	}
	
	public void setProgressColor(int[] colors) {
		this.color = colors;
	}
	
	/**
	 * Rebuilds the rectangle, shader and paints from the current fields on every draw. The
	 * rectangle is inset by the stroke width so the stroke stays inside the view.
	 */
	private void init(Canvas canvas) {
	    //RectF必须是正方形,否则会变成椭圆
	    rectDraw= new RectF(
	    		barStrokeWidth,
	    		barStrokeWidth,
	    		diameter - barStrokeWidth,
	    		diameter - barStrokeWidth);

		//基准点
	    mPointX = diameter / 2;
	    mPointY = diameter / 2;
	    
		//渐变色
		if (color == null) {
			// Two entries, because LinearGradient needs at least two colors.
			color = new int[2];
		}
		LinearGradient mShader = null;
		// Bracelet mode runs the gradient left to right across the middle; otherwise it runs
		// diagonally from top left to bottom right, mirrored past the ends.
		if (isBracelet) {
			mShader = new LinearGradient(
					0,
					mPointY,
					diameter,
					mPointY,
					color, null, Shader.TileMode.MIRROR);
		} else {
			mShader = new LinearGradient(
					0,
					0,
					diameter,
					diameter,
					color, null, Shader.TileMode.MIRROR);
		}
	    
	    //底色画笔
	    if (showProgressBackground) {
		    mPaintBackground = new Paint();
		    mPaintBackground.setAntiAlias(true);
		    mPaintBackground.setStyle(Paint.Style.STROKE);
		    mPaintBackground.setStrokeWidth(barStrokeWidth);
		    mPaintBackground.setColor(color_background);
		    /**
		     * rectF:外围矩形
		     * startAngle:起始角度
		     * sweepAngle:旋转角度
		     * useCenter:true表示会去到中心,沿着边框,只画一部分,false 是只画弧形
		     * 
		     */
		    canvas.drawArc(rectDraw, startAngle, sweepAngle, false, mPaintBackground);
	    }
	    
	    //小环画笔
	    mPaintProgress = new Paint();
	    mPaintProgress.setAntiAlias(true);
	    mPaintProgress.setStyle(Paint.Style.STROKE);
	    mPaintProgress.setStrokeWidth(barStrokeWidth);
	    mPaintProgress.setColor(color_progress);
	    mPaintProgress.setShader(mShader);
	    
	    // Progress is truncated to a whole percent before scaling: 37.6 gives 37 * 360 / 100 = 133
	    // degrees by integer division.
	    canvas.drawArc(rectDraw, startAngle, (int) (progress)* sweepAngle / 100, false, mPaintProgress);
	}
	
    /**
     * Animates over about 20 ticks. With cur 0 and goal 80, mRate is 4, so curProgress climbs 4
     * per 50 ms message and reaches 80 after 20 steps. The next message then sets progress to the
     * goal. A goal at or below cur is drawn at once.
     */
    public void setProgress(int curProgress, int goalProgress) {
  	  this.curProgress = curProgress;
  	  this.goalProgress = goalProgress;
  	  mRate = ((this.goalProgress - this.curProgress) /20);
  	  myHandler.sendEmptyMessage(REFRESH);
      }
	
	public double getProgress() {
		return this.progress;
	}
	
	public void setBarColor(int color){
		this.color_progress = color;
	}
	
	public void setSmallBgColor(int color){
		this.color_background = color;
	}

	public void setShowSmallBg(boolean show){
		this.showProgressBackground = show;
	}
	/**
	 * Created without a Looper argument, so it runs on the thread that constructs the view and can
	 * call invalidate there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH:
				// RATE is 1, so this compares curProgress with goalProgress directly; the else
				// branch pins the final value exactly to the goal.
				if ((curProgress* RATE) < goalProgress) {
					curProgress += mRate * RATE;
					progress = curProgress;
					invalidate();
					myHandler.sendEmptyMessageDelayed(REFRESH, 50);
				} else {
					progress = goalProgress;
					invalidate();
				}
				break;
			}
		}
	};
	
}
