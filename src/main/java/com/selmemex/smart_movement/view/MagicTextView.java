/*
 * Animates a TextView's number from a start value up to a target in twentieth steps, one tick per
 * 10 ms on mHandler. The text is formatted by fnum, which shows whole numbers unless setFnum
 * replaces it.
 */
package com.selmemex.smart_movement.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

public class MagicTextView extends TextView {

	private final  static int REFRESH = 1;//定义一个常量用于发送消息
	private double mRate;//每次递增的步长
	private double rate=1;//定义一个速率常量
	private double mCurValue;//定义最开始的变量
	private double mGalValue;//目标变量
	
	
	DecimalFormat fnum = new DecimalFormat("0");//格式化数字       
	
	
	//使用UI线程
	 @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case REFRESH:
					if((rate*mCurValue)<mGalValue){
					
						double tempValue=mCurValue;//当前值
						setText(fnum.format(tempValue));//设置文本
			    		mCurValue+=mRate*rate;
					    mHandler.sendEmptyMessageDelayed(REFRESH, 10);
					}else{
						setText(fnum.format(mGalValue));
					}
					break;
			}
		}
	};
	

	public void setFnum(DecimalFormat fnum) {
		this.fnum = fnum;
	}
	

	public MagicTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MagicTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MagicTextView(Context context) {
		super(context);
	}

	
	  /**
	   * Removing pending messages first restarts any running count. With cur 0 and target 100,
	   * mRate is 5, and the ticks show 0, 5, ... 95, then 100 once mCurValue reaches 100. A target
	   * at or below cur is shown at once.
	   */
	  public void setValue(int cur,double target){
          mCurValue=cur;
          mGalValue=target;
          mRate=((target-cur)/20);
          mHandler.removeMessages(REFRESH);
          mHandler.sendEmptyMessage(REFRESH);
  }

}
