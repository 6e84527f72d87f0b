/*
 * Draws a ten-bar vertical stacked chart of heart readings, one bar per HeartProcess record
 * starting at a chosen list position. initView clears the shared label and series lists, refills
 * them through chartLabels and chartDataSet, then applies axis and style settings in chartRender
 * before asking for a redraw. Each bar is a transparent base up to the record's lowest reading,
 * topped by up to four coloured segments split at 50, 100 and 160, so the visible part spans the
 * lowest to the highest reading. Touching a bar highlights it, shows the tooltip and broadcasts
 * the bar's position.
 */
package com.selmemex.smart_movement.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.selmemex.smart_movement.bean.HeartProcess;
import com.selmemex.smart_movement.helper.HeartHelper;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.BarData;
import org.xclcharts.chart.StackBarChart;
import org.xclcharts.common.DensityUtil;
import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.event.click.BarPosition;
import org.xclcharts.renderer.XEnum;

public class StackBarChart02View extends DemoView
{
	/**
	 * Broadcast action and extra key used by triggerClick; the extra holds the touched bar's
	 * position among the ten bars.
	 */
	public static final String ACTION_CHART_CLICK="ACTION_CHART_CLICK";
	public static final String KEY_CLICK_INDEX="KEY_CLICK_INDEX";
	private String TAG = "StackBarChart01View";
	private StackBarChart chart = new StackBarChart();
      
    /**
     * Ten category labels, one per bar, filled by chartLabels and read back in triggerClick by bar
     * position.
     */
    List<String> chartLabels = new LinkedList<String>();			
	/**
	 * Five series in stacking order: the transparent base, then segments for readings up to 50,
	 * from 50 to 100, from 100 to 160, and above 160.
	 */
	List<BarData> BarDataSet = new LinkedList<BarData>();	
	Paint pToolTip = new Paint(Paint.ANTI_ALIAS_FLAG); 
	private float[] xArray;
	/**
	 * Slot index written by getXValue; separate from the start position passed to initView.
	 */
	private int index=-1;
	private Context context;
	public StackBarChart02View(Context context) {
		super(context);
		this.context=context;
		// Every constructor starts with no records, which gives ten blank labels and empty series
		// until initView is called again with data.
		initView(null,0);
	}
	
	public StackBarChart02View(Context context, AttributeSet attrs){
		super(context, attrs); 		
		this.context=context;
		initView(null,0);
	}
	
	public StackBarChart02View(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
		initView(null,0);	
	}
	
	public StackBarChart getChart() {
		return chart;
	}
	/**
	 * index is the list position of the first record shown, and up to ten records from there
	 * become bars. The clears are needed because chartLabels and chartDataSet only append, so a
	 * second call would otherwise keep the old entries in front of the new ones.
	 */
	public void initView(List<HeartProcess> heartProcessList,int index)
	{
		chartLabels.clear();
		BarDataSet.clear();
		chartLabels(heartProcessList,index);
	    chartDataSet(heartProcessList,index);
	    chartRender();
	    this.postInvalidate();
	    //綁定手勢滑動事件
	    bindTouch(this, chart);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {		
		super.onSizeChanged(w, h, oldw, oldh);
		// Keeps the chart's drawing range equal to the view size, so a layout change resizes the
		// plot.
		chart.setChartRange(w, h);
	}
	
	
	private void chartRender() 
	{
		try {
			//设置绘图区默认缩进px值
			int[] ltrb = {DensityUtil.dip2px(getContext(), 25.0F), DensityUtil.dip2px(getContext(), 20.0F),
					DensityUtil.dip2px(getContext(), 10.0F), DensityUtil.dip2px(getContext(), 50.0F)};
			// Insets are in left, top, right, bottom order, converted from dp to pixels.
			chart.setPadding(ltrb[0], ltrb[1], ltrb[2], ltrb[3]);
			
			//不使用精确计算,忽略Toolbar中的位移量.默认:false			
			chart.disablePanMode();
			chart.disableScale();
			chart.disableHighPrecision();
			
			//使用直条柱状图:默认是直条样式
			chart.setChartDirection(XEnum.Direction.VERTICAL);	
			
			//设定数据源
			chart.setCategories(chartLabels);
			chart.setDataSource(BarDataSet);
			// The data axis starts at 30; its top is set in chartDataSet from the highest reading
			// in the list.
			chart.getDataAxis().setAxisMin(30);
			chart.getDataAxis().setAxisSteps(10);
			chart.getDataAxis().getTickLabelPaint().setTextSize(DensityUtil.dip2px(getContext(), 7));
			//分类轴标签旋转-45度
			chart.getCategoryAxis().setTickLabelRotateAngle(-45f);
			chart.getCategoryAxis().getTickLabelPaint().setTextSize(DensityUtil.dip2px(getContext(), 8));
	        Paint categoryLabelPaint = chart.getCategoryAxis().getTickLabelPaint();
	        categoryLabelPaint.setTextAlign(Paint.Align.RIGHT);
	        categoryLabelPaint.setColor(Color.rgb(0, 75, 106));
			chart.getDataAxis().setLabelFormatter(new IFormatterTextCallBack()
			{
					public String textFormatter(String value)
					{
						// Drops the fractional digits from data-axis labels, e.g. "75.0" becomes
						// "75".
						DecimalFormat df = new DecimalFormat("#0");
						return df.format(Double.parseDouble(value));
					}
			});
			
			chart.getCategoryAxis().setLabelFormatter(new IFormatterTextCallBack(){
				public String textFormatter(String value)
				{
					return value;
				}
			});
				chart.getBar().getItemLabelPaint().setColor(Color.rgb(77, 184, 73));
				chart.getBar().getItemLabelPaint().setTypeface(Typeface.DEFAULT_BOLD);
										
				//柱形居中于刻度线
				chart.setBarCenterStyle(XEnum.BarCenterStyle.TICKMARKS);
				
			}catch(Exception e){
				Log.e(TAG, e.toString());
			}
		}

	/**
	 * Adds one value per series for each of up to ten records from index onward, stopping early
	 * when the list ends or is null; the parameter index shadows the field and is advanced once
	 * per bar. For each record the '_'-separated readings give valueMin and valueMax, and the pair
	 * of levels chooses how that span is split. Example with levels 0 and 2 and readings 40 to
	 * 120: base 40, A 10, B 50, C 20, D 0, stacking to 120.
	 */
	private void chartDataSet(List<HeartProcess> heartProcessList,int index)
	{
		List<Double> dataSeries = new LinkedList<Double>();					
		List<Double> dataSeriesA= new LinkedList<Double>();								
		List<Double> dataSeriesB= new LinkedList<Double>();
		List<Double> dataSeriesC= new LinkedList<Double>();
		List<Double> dataSeriesD= new LinkedList<Double>();
		
		// max starts at 60, so the axis top is never below 80.
		int max=60;
		int temp=0;
		int valueMax=0;
		int valueMin=0;
		int levelMin=0;
		int levelMax=0;
		
		for(int i=0;i<10;i++)
		{
			if(heartProcessList==null || index>=heartProcessList.size())
				break;
			String[] valueArray = heartProcessList.get(index).getHeart().split("_");
			// Both extremes restart for each record, so each bar uses only its own readings.
			valueMax=0;
			valueMin=255;
			for(int ii=0;ii<valueArray.length;ii++)
			{
				temp=Integer.parseInt(valueArray[ii]);
				if(valueMax<temp)
				{
					valueMax=temp;
				}
				if(valueMin>temp)
				{
					valueMin=temp;
				}
				if(max<temp)
				{
					max=temp;
				}
			}
			Log.i("chartHeart", "max = "+max+",   valueMax = "+valueMax+",   valueMin = "+valueMin);
			levelMin=HeartHelper.getLevel(valueMin);
			levelMax=HeartHelper.getLevel(valueMax);
			Log.i("chartHeart", "smax = "+max+",   levelMax = "+levelMax+",   levelMin = "+levelMin);
			// the first series is transparent and lifts the stack to the minimum value
			dataSeries.add((double)valueMin);	
			// Segments below the top level fill up to their upper boundary, full middle segments
			// add 50 or 60, and the top segment ends at valueMax. Levels 1 and 3 with readings 70
			// to 175 give base 70, B 30, C 60, D 15, stacking to 175.
			if(levelMin==0)
			{
				if(levelMax==0)
				{
					dataSeriesA.add((double) (valueMax-valueMin));								
					dataSeriesB.add(0.0);
					dataSeriesC.add(0.0);
					dataSeriesD.add(0.0);
				}else if(levelMax==1)
				{
					dataSeriesA.add((double) (50-valueMin));								
					dataSeriesB.add((double) (valueMax-50));
					dataSeriesC.add(0.0);
					dataSeriesD.add(0.0);
				}else if(levelMax==2)
				{
					dataSeriesA.add((double) (50-valueMin));								
					dataSeriesB.add(50.0);
					dataSeriesC.add((double) (valueMax-100));
					dataSeriesD.add(0.0);
				}else if(levelMax==3)
				{
					dataSeriesA.add((double) (50-valueMin));								
					dataSeriesB.add(50.0);
					dataSeriesC.add(60.0);
					dataSeriesD.add((double) (valueMax-160));
				}
			}else if(levelMin==1)
			{
				if(levelMax==1)
				{
					dataSeriesA.add(0.0);								
					dataSeriesB.add((double) (valueMax-valueMin));
					dataSeriesC.add(0.0);
					dataSeriesD.add(0.0);
				}else if(levelMax==2)
				{
					dataSeriesA.add(0.0);								
					dataSeriesB.add((double) (100-valueMin));
					dataSeriesC.add((double) (valueMax-100));
					dataSeriesD.add(0.0);
				}else if(levelMax==3)
				{
					dataSeriesA.add(0.0);								
					dataSeriesB.add((double) (100-valueMin));
					dataSeriesC.add(60.0);
					dataSeriesD.add((double) (valueMax-160));
				}
			}else if(levelMin==2)
			{
				if(levelMax==2)
				{
					dataSeriesA.add(0.0);								
					dataSeriesB.add(0.0);
					dataSeriesC.add((double) (valueMax-valueMin));
					dataSeriesD.add(0.0);
				}else if(levelMax==3)
				{
					dataSeriesA.add(0.0);								
					dataSeriesB.add(0.0);
					dataSeriesC.add((double) (160-valueMin));
					dataSeriesD.add((double) (valueMax-160));
				}
			}else if(levelMin==3)
			{
				if(levelMax==3)
				{
					dataSeriesA.add(0.0);								
					dataSeriesB.add(0.0);
					dataSeriesC.add(0.0);
					dataSeriesD.add((double) (valueMax-valueMin));
				}
			}
			index++;					
		}
		// This second pass scans every record in the list, not only the ten shown, so the axis top
		// follows the whole list: a highest reading of 150 anywhere gives an axis max of 170.
		if(heartProcessList!=null)
			for(int i=0;i<heartProcessList.size();i++)
			{
				String[] valueArray = heartProcessList.get(i).getHeart().split("_");
				for(int ii=0;ii<valueArray.length;ii++)
				{
					temp=Integer.parseInt(valueArray[ii]);
					if(max<temp)
					{
						max=temp;
					}
				}
			}
		chart.getDataAxis().setAxisMax(max+20);
		// #00FFFFFF has zero alpha, so the base series is invisible while it still lifts the
		// coloured segments to valueMin.
		BarDataSet.add(new BarData("", dataSeries,Integer.valueOf(Color.parseColor("#00FFFFFF"))));		
		BarDataSet.add(new BarData("", dataSeriesA,Color.rgb(69, 238, 211)));
		BarDataSet.add(new BarData("", dataSeriesB,Color.rgb(56, 238, 166)));
		BarDataSet.add(new BarData("", dataSeriesC,Color.rgb(255, 133, 0)));
		BarDataSet.add(new BarData("", dataSeriesD,Color.rgb(255, 0, 0)));
	}
	/**
	 * Produces exactly ten labels: one per record from index, then empty strings once the list
	 * ends or is null. A label is the text after the first space in the first '_' segment of the
	 * time, e.g. "a b_c" gives "b"; a segment with no space throws.
	 */
	private void chartLabels(List<HeartProcess> heartProcessList,int index)
	{
		for(int i=0;i<10;i++)
		{
			if(heartProcessList!=null&& index<heartProcessList.size())
			{
				String[] valueTime = heartProcessList.get(index).getTime().split("_");
				chartLabels.add(valueTime[0].split(" ")[1]);	
				index++;
			}else
				chartLabels.add("");
		}						
	}	
	
	@Override
    public void render(Canvas canvas) {
		try{
			chart.render(canvas);
        } catch (Exception e){
        	Log.e(TAG, e.toString());
        }
	}	
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			triggerClick(event.getX(), event.getY());
		}
		return false;
	}

	private void triggerClick(float x,float y)
	{
		// record is null when the point hits no bar; its data ID picks the series and its child ID
		// picks the bar position.
		BarPosition record = chart.getPositionRecord(x,y);
		if(null == record) return;
		if(record.getDataID() >= BarDataSet.size())return;	//越界处理
		
		BarData bData = BarDataSet.get(record.getDataID());
		int cid = record.getDataChildID();
		
		Log.i("id", "cid = "+cid);
		Double d = bData.getDataSet().get(cid);	
		// chartLabels always holds ten entries, so any bar position from 0 to 9 is a valid index
		// here.
		String s = chartLabels.get(cid);
		
		// Shifts the record's own rectangle 10 px right. The focus rectangle is a copy moved a
		// further 30 px right and 20 px up, 40 px right of the bar in total.
		record.getRectF().left = record.getRectF().left + 10;
		record.getRectF().right = record.getRectF().right + 10;
		RectF rectf = new RectF();
		rectf.left=record.getRectF().left+30F;
		rectf.right=record.getRectF().right+30F;
		rectf.top=record.getRectF().top-20F;
		rectf.bottom=record.getRectF().bottom-20F;
		
		chart.showFocusRectF(rectf);
		
		// The focus box is a filled black overlay at alpha 40 of 255.
		chart.getFocusPaint().setStyle(Paint.Style.FILL);
		chart.getFocusPaint().setStrokeWidth(3);				
		chart.getFocusPaint().setColor(Color.BLACK);
		chart.getFocusPaint().setAlpha(40);
		pToolTip.setColor(Color.WHITE);
		
		chart.getToolTip().setAlign(Paint.Align.CENTER);
		chart.getToolTip().setInfoStyle(XEnum.DyInfoStyle.ROUNDRECT);
		chart.getToolTip().getBackgroundPaint().setColor(Color.BLACK);
		chart.getToolTip().setCurrentXY(x,y);
		// invalidate redraws the view with the focus box and tooltip; the broadcast then tells
		// receivers which bar position was touched.
		invalidate();
		Intent intent=new Intent(ACTION_CHART_CLICK);
		intent.putExtra(KEY_CLICK_INDEX, cid);
		context.sendBroadcast(intent);
	}
	
	/**
	 * Finds the slot with xArray[i] <= xEvent < xArray[i+1], stores i in the index field and
	 * returns that slot's left edge. A point before the first edge, or at or past the last edge,
	 * gives index 0 and a return of 0. With edges 50, 95, 140, x = 100 gives index 1 and 95.
	 */
	private float getXValue(int xEvent,float []xArray)
	{
		for(int i=0;(i+1)<xArray.length;i++)
		{
			if(xEvent>=xArray[i]&&xEvent<xArray[i+1])
			{
				this.index=i;
				return xArray[i];
			}
		}
		this.index=0;
		return 0;
	}
	/**
	 * Splits the plot width into ten equal slots and returns their left edges; a plot 450 px wide
	 * starting at 50 gives 50, 95, and so on up to 455.
	 */
	private float[] calculateXArray(StackBarChart chart)
	{
		float []xArray = new float[10];
		float length=chart.getPlotArea().getWidth();
		float interval=length/10;
		float mark = chart.getPlotArea().getLeft();
		
		for(int i=0;i<10;i++)
		{
			xArray[i]=i*interval+mark;
		}
		Log.i("chart", "mark = "+mark);
		Log.i("chart", "length = "+length);
		Log.i("chart", "xArray = "+Arrays.toString(xArray));
		return xArray;
	}

}
