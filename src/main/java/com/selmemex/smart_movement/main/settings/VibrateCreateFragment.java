package com.selmemex.smart_movement.main.settings;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selmemex.smart_movement.bean.MyApp;
import com.selmemex.smart_movement.helper.FragmentHelper;
import com.selmemex.smart_movement.helper.RemindHelper;
import com.selmemex.smart_movement.main.basefragment.KeyDownBaseFragment;
import com.selmemex.smart_movement.view.VibrateProgressBar;
import com.yundong.trasense.R;

/***
 * 振动提醒-创建振动模式界面
 * 
 */
public class VibrateCreateFragment extends KeyDownBaseFragment  {
	
	private TextView button_back;
	private TextView text_title;
	private  TextView text_save;
	private  TextView tv_play;
	private  TextView tv_stop;
	private  TextView tv_vb_touch;//按住录制振动，停止后设置为无效
	private VibrateProgressBar vpb_progress;
	private Vibrator vibrator;
	/**
	 * When false, onTouch swallows every event without recording; it is cleared when a recording
	 * finishes or is paused, and set again only by the stop button's reset path.
	 */
	private boolean isTouchAvailable = true;
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings_vibrateset, container, false);
		// initView must run first, because initData attaches listeners and colours to the views it
		// looks up.
		initView(view);
		initData();
		return view;
	}
	
	private void initData() {
		vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		button_back.setOnClickListener(onClickListener);
		text_save.setOnClickListener(onClickListener);
		tv_play.setOnClickListener(onClickListener);
		tv_stop.setOnClickListener(onClickListener);
		tv_vb_touch.setOnTouchListener(onTouchListener);
		
		vpb_progress.setBelowPaintColor(R.color.color_chart_week_gray);//圆弧底色(浅色)
		vpb_progress.setAbovePaintColor(R.color.color_light_blue);//圆弧在上面(深色)
		vpb_progress.setOvalPaintColor(R.color.color_guide_default);
		vpb_progress.setFinishListener(onFinishListener);
		// Save, play and stop start disabled; the first press on the touch area enables stop.
		setTextUnclick();
	}

	private void setTextUnclick() {
		text_save.setTextColor(getResources().getColor(R.color.color_chart_week_gray));
		text_save.setClickable(false);
		
		tv_play.setTextColor(getResources().getColor(R.color.color_chart_week_gray));
		tv_play.setClickable(false);
		
		tv_stop.setTextColor(getResources().getColor(R.color.color_chart_week_gray));
		tv_stop.setClickable(false);
	}

	/**
	 * Both callbacks put stop back to the record label and enable play and save; only
	 * onProgressFinish also locks the touch area.
	 */
	private VibrateProgressBar.OnFinishListener onFinishListener = new VibrateProgressBar.OnFinishListener() {
		
		@Override
		public void onReplayFinish() {
			setTVClickable(tv_stop, "录制");
			setTVClickable(tv_play, null);
			setTVClickable(text_save, null);
		}
		
		@Override
		public void onProgressFinish() {
			setTVClickable(tv_stop, "录制");
			setTVClickable(tv_play, null);
			touchAvailable(false);
			setTVClickable(text_save, null);
		}
	};
	
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true even while disabled still consumes the gesture, so nothing under
			// tv_vb_touch reacts to it.
			if(isTouchAvailable == false){
				return true;
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Presses are ignored once progress reaches 100.
				if(vpb_progress.getProgress()<100){
					// When getTime_status() returns 2 the bar is started and stop enabled;
					// otherwise vibration is only switched back on for the bar already running.
					if (vpb_progress.getTime_status() == 2) {
						vpb_progress.setIsVibrate(true);
						vpb_progress.start();
						setTVClickable(tv_stop,null);
					}else{
						vpb_progress.setIsVibrate(true);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Releasing only switches vibration off; nothing here pauses or resets the bar.
				vpb_progress.setIsVibrate(false);
				break;
			}
			// Returning true for ACTION_DOWN is required for ACTION_UP to be delivered to this
			// listener.
			return true;
		}
	};
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.button_back:
					actionClickBack();
					break;
				case R.id.text_save:
					actionClickSave();
					break;
				case R.id.tv_play:
					actionClickPlay();
					break;
				case R.id.tv_stop:
					actionClickStop();
					break;
			}
		}
		
	};
	
	/**
	 * One button toggles: status 2 resets for a new recording, status 1 pauses and offers play and
	 * save, any other status does nothing.
	 */
	private void actionClickStop() {
		if (vpb_progress.getTime_status() == 2) {
			setTouchTextResponse(true);
		} else if (vpb_progress.getTime_status() == 1) {
			setTouchTextResponse(false);
		}
	}
	/**
	 * change Touch and Text response
	 * enabled: true(start,not finish
	 * 			 false(stop,finish)
	 */
	private void setTouchTextResponse(boolean enabled) {
		if (enabled) {
			touchAvailable(true);
			// Reset discards the previous recording, so play and save stay disabled until a new
			// one finishes.
			vpb_progress.reset();
			setUnTVClickable(tv_play,null);
			setUnTVClickable(text_save, null);
			setTVClickable(tv_stop, "停止");
		}else{
			touchAvailable(false);
			setTVClickable(tv_play, null);
			setTVClickable(text_save, null);
			setTVClickable(tv_stop, "录制");
			vpb_progress.pause();
		}
	}


	/**
	 * Touch Available
	 * 可点击/不可点击
	 */
	private void touchAvailable(boolean response) {
		if(response){
			isTouchAvailable = true;
			tv_vb_touch.setText("轻点以创建振动模式");
		}else{
			isTouchAvailable = false;
			tv_vb_touch.setText("");
		}
	}


	private void actionClickPlay() {
		// Play and save stay disabled during replay; onReplayFinish enables them again.
		setUnTVClickable(tv_play,null);
		vpb_progress.replay();//回放录制的振动
		setTVClickable(tv_stop,"停止");
		setUnTVClickable(text_save, null);
	}


	private void actionClickSave() {
		// The pattern as playback gives it to the Vibrator: a 0 ms delay, then on and off runs in ms.
		String pattern = "0";
		for (VibrateProgressBar.VibrateMode mode : vpb_progress.getVibrateModeList()) {
			pattern += "_" + mode.getTime() * 100;
		}
		RemindHelper.setVibrateMode(pattern);
		Toast.makeText(getActivity(), getString(R.string.Dialog_Save_succeeded), Toast.LENGTH_SHORT).show();
		FragmentHelper.actionBackSettings(this, "FRAGMENT_SETTINGS_VIBRATE_CREATE");
	}


	private void actionClickBack() {
		FragmentHelper.actionBackSettings(this, "FRAGMENT_SETTINGS_VIBRATE_CREATE");
	}
	
	
	
	/**
	 * 控件设置为可点击状态，并改变点击文字
	 */
	private void setTVClickable(TextView textView,String text){
		textView.setClickable(true);
		textView.setTextColor(getResources().getColor(R.color.black));
		// Passing null keeps the current label.
		if(text!=null){
			textView.setText(text);
		}
	}

	
	/**
	 * 控件设置为不可点击状态，并改变点击文字
	 */
	private void setUnTVClickable(TextView textView,String text){
		textView.setTextColor(getResources().getColor(R.color.color_chart_week_gray));
		textView.setClickable(false);
		if(text!=null){
			textView.setText(text);
		}
	}

	private void initView(View view) {
		button_back = (TextView)view.findViewById(R.id.button_back);
		text_title = (TextView)view.findViewById(R.id.text_title);
		text_save = (TextView) view.findViewById(R.id.text_save);
		tv_vb_touch = (TextView)view.findViewById(R.id.tv_vb_touch);
		tv_play = (TextView)view.findViewById(R.id.tv_play);
		tv_stop = (TextView)view.findViewById(R.id.tv_stop);
		vpb_progress = (VibrateProgressBar) view.findViewById(R.id.vpb_progress);
		
		// Must follow the lookups above, since it sets typefaces on those views.
		initTypeFace();

	}


	private void initTypeFace() {
		//***********************字体*****************************************************
		text_title.setTypeface(MyApp.getIntance().face);
		text_save.setTypeface(MyApp.getIntance().face);
		tv_vb_touch.setTypeface(MyApp.getIntance().face);
		tv_play.setTypeface(MyApp.getIntance().face);
		tv_stop.setTypeface(MyApp.getIntance().face);
	}

	@Override
	public void onKeyDown() {
		// The hardware back key leaves the same way as the on-screen back button.
		actionClickBack();
	}
}
