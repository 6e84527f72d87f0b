/*
 * Records a pattern of vibrating and silent 100 ms ticks as a run-length list while a bar fills
 * from 0 to 100, then can replay that pattern on the device vibrator while the bar refills. Timer
 * tasks run on a background thread: they read isVibrate, which the caller sets, append ticks to
 * vibrateModeList and post messages to the handler, which changes progress and calls the finish
 * listener. onDraw paints the track, the recorded vibrating runs as rounded bars, and a
 * translucent fill up to progress. start records, replay plays back up to currentPro, pause stops
 * without clearing the recording, and reset clears it.
 */
package com.selmemex.smart_movement.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VibrateProgressBar extends TextView {

	private static final String TAG = "VibrateProgressBar";
	private Context context;
	private Paint belowPaint;
	private int belowPaintColor;
	private Paint abovePaint;
	private int abovePaintColor;
	private Paint ovalPaint;
	private int ovalPaintColor;
	private int progress;// 进度
	private boolean isVibrate = false;
	private Timer progressTimer;
	private TimerTask progressTask;
	private Vibrator vibrator;
	private StringBuffer vibrateString;
	private List<VibrateMode> vibrateModeList;
	private TimerTask replayTask;
	private boolean isReplay = false;
	/**
	 * RUNNING once a task is scheduled, STOP after cancleTimer.
	 */
	private int time_status = TIME_STATUS_STOP;
	public static final int TIME_STATUS_RUNNING = 1;
	public static final int TIME_STATUS_STOP = 2;
	private static final int HANDLER_REFRESH=0;
	private static final int HANDLER_REPLAY_REFRESH=1;
	private static final int HANDLER_CLEAR_PROGRESS=2;
	private static final int HANDLER__PROGRESS_OVER=3;
	private static final int HANDLER__REPLAY_OVER=4;
	/**
	 * progress is what onDraw shows, from 0 to 100; currentPro counts recorded ticks and replayPro
	 * counts replayed ticks.
	 */
	private int currentPro;
	private int replayPro;
	private OnFinishListener finishListener;
	/**
	 * Handler() binds to the looper of the thread that builds the view, so timer tasks send
	 * messages here instead of changing the view from the timer thread.
	 */
	private Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_REFRESH:
				// Each recording tick advances the bar by one, so a full bar takes 100 ticks,
				// about 10 seconds at the 100 ms period.
				setProgress(++currentPro);
				break;
			case HANDLER_REPLAY_REFRESH:
				setProgress(++replayPro);
				break;
			case HANDLER_CLEAR_PROGRESS:
				setProgress(0);
				break;
			// Both finish cases clear the bar before notifying the listener.
			case HANDLER__PROGRESS_OVER:
				setProgress(0);
				if(finishListener!=null)
				{
					finishListener.onProgressFinish();
				}
				break;
			case HANDLER__REPLAY_OVER:
				setProgress(0);
				if(finishListener!=null)
				{
					finishListener.onReplayFinish();;
				}
				break;
			default:
				break;
			}
		}
	};

	public VibrateProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public VibrateProgressBar(Context context) {
		this(context, null);
	}

	public VibrateProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void init(Context context) {
		this.context = context;
		abovePaint = new Paint();
		belowPaint = new Paint();
		ovalPaint = new Paint();
		// A daemon timer, so it does not keep the process alive; the timers later created by
		// timerRun and replay are not daemon timers.
		progressTimer = new Timer(true);
		vibrateString = new StringBuffer("");
		vibrateModeList = new ArrayList<VibrateProgressBar.VibrateMode>();
		vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public List<VibrateMode> getVibrateModeList() {
		return vibrateModeList;
	}

	/**
	 * Takes a color resource ID, not a color value, and resolves it through the context's
	 * resources.
	 */
	public void setBelowPaintColor(int belowPaintColorID) {
		this.belowPaintColor = context.getResources().getColor(
				belowPaintColorID);
		belowPaint.setColor(belowPaintColor);
	}

	public void setAbovePaintColor(int abovePaintColorID) {
		this.abovePaintColor = context.getResources().getColor(
				abovePaintColorID);
		abovePaint.setColor(abovePaintColor);
	}

	public void setOvalPaintColor(int ovalPaintColorID) {
		this.ovalPaintColor = context.getResources().getColor(
				ovalPaintColorID);
		ovalPaint.setColor(ovalPaintColor);
	}
	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public void setIsVibrate(boolean isVibrate) {
		this.isVibrate = isVibrate;
	}

	public StringBuffer getVibrateString() {
		return vibrateString;
	}

	public int getTime_status() {
		return time_status;
	}

	public int getProgress() {
		return progress;
	}

	public void start() {
		timerRun();
	}

	/**
	 * Stops the timers and vibration and clears the bar, but keeps currentPro and vibrateModeList,
	 * so a later start continues recording from the tick count already reached; resetting
	 * replayPro makes the next replay start over.
	 */
	public void pause() {
		cancleTimer();
		handler.sendEmptyMessage(HANDLER_CLEAR_PROGRESS);
		replayPro=0;
	}

	/**
	 * Each timer and task is set to null after cancelling because a cancelled java.util.Timer
	 * cannot schedule again; timerRun and replay create a fresh timer when the field is null. This
	 * is called from timer threads as well as from the caller's thread.
	 */
	private void cancleTimer() {
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}
		if (progressTask != null) {
			progressTask.cancel();
			progressTask = null;
		}
		if (replayTask != null) {
			replayTask.cancel();
			replayTask = null;
		}
		vibrator.cancel();
		time_status = TIME_STATUS_STOP;
	}

	/**
	 * super.onDraw is not called, so no TextView text is drawn. Lines run along y = 0 with a
	 * stroke as thick as the view, so only the lower half of each stroke, 0 to height/2, falls
	 * inside the view, matching the oval band. Progress 40 on a 500 px view fills to 200 px.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		float startX = 0;
		float startY = 0;
		float endX = getWidth();
		float endY = 0;
		float persent = (float) progress / 100;
		belowPaint.setStrokeWidth(getHeight());
		canvas.drawLine(startX, startY, endX, endY, belowPaint);
		ovalDraw(canvas);
		abovePaint.setStrokeWidth(getHeight());
		// Alpha is set on every draw after the color, giving the fill about 50/255 opacity over
		// the track and ovals.
		abovePaint.setAlpha(50);
		canvas.drawLine(startX, startY, endX * persent, endY, abovePaint);

	}

	/**
	 * One percent of the width is drawn per tick, and begin tracks the tick where each run starts.
	 * With width 500 and runs [off 2, on 3], every is 5 and the rounded bar spans 10 to 25 px.
	 * This is synchronized with the append methods, which change the list on the timer thread.
	 */
	private synchronized void ovalDraw(Canvas canvas) {
		float every = (float) getWidth() / 100;
		int height = getHeight();
		int begin=0;
		for (int i = 0; i < vibrateModeList.size(); i++) {
			VibrateMode vibrateMode = vibrateModeList.get(i);
			if (vibrateMode.getMode() == VibrateMode.MODE_VIBRATE) {
				int ovalNum = vibrateMode.getTime();
				if (ovalNum != 0) {
					RectF oval = new RectF(begin * every, 0, begin * every
							+ ovalNum * every, height / 2);
					canvas.drawRoundRect(oval, getHeight() / 2,
							getHeight() / 2, ovalPaint);
				}
				begin+=ovalNum;
			} else {
				int unovalNum = vibrateMode.getTime();
				begin+=unovalNum;
			}
		}
	}

	/**
	 * Returns at once while a replay task exists. The whole pattern goes to the vibrator in one
	 * call with repeat -1, so it plays once. A separate 100 ms task advances replayPro until it
	 * passes currentPro, then cancels and posts the replay-finished message.
	 */
	public void replay() {
		if (replayTask != null)
			return;
		if (progressTimer == null)
			progressTimer = new Timer();
		if (replayTask == null)
			replayTask = new TimerTask() {

				@Override
				public void run() {
					if (replayPro <= currentPro) {
						handler.sendEmptyMessage(HANDLER_REPLAY_REFRESH);
					} else {
						cancleTimer();
						handler.sendEmptyMessage(HANDLER__REPLAY_OVER);
						replayPro=0;
					}
				}
			};
		if (progressTimer != null && replayTask != null) {
			long[] vibrate = getVibration();
			// 该函数只执行一次，如果要重复播放模式请设置参数值为0
			vibrator.vibrate(vibrate, -1);
			progressTimer.schedule(replayTask, 0, 100);
			time_status = TIME_STATUS_RUNNING;
		}
	}

	private synchronized long[] getVibration() {
		// Pattern for the Vibrator: a leading 0 ms delay unless the first run is off, then each
		// run's ticks times 100 ms. [on 3, off 2] gives {0, 300, 200}.
		int offset = (vibrateModeList.size() > 0 && vibrateModeList.get(0).getMode()
				== VibrateMode.MODE_UNVIBRATE) ? 0 : 1;
		// When the first run is off, no leading zero is added and that run becomes the initial
		// delay: [off 2, on 3] gives {200, 300}. An empty list gives {0}.
		long[] vibrate = new long[vibrateModeList.size() + offset];
		vibrate[0] = 0;
		for (int i = 0; i < vibrateModeList.size(); i++) {
			vibrate[i + offset] = vibrateModeList.get(i).getTime() * 100;
		}
		return vibrate;
	}

	/**
	 * Unlike pause, this also forgets the recorded runs and both tick counters, so the next start
	 * records from zero.
	 */
	public synchronized void reset() {
		cancleTimer();
		setIsVibrate(false);
		vibrateModeList.clear();
		setProgress(0);
		currentPro=0;
		replayPro=0;
	}

	/**
	 * An existing task makes this a no-op, so repeated start calls do not double the tick rate.
	 * With currentPro at 100 or more, nothing is scheduled.
	 */
	private void timerRun() {
		if (progressTask != null)
			return;
		if (currentPro < 100) {
			if (progressTimer == null)
				progressTimer = new Timer();
			if (progressTask == null) {
				progressTask = new TimerTask() {
					public void run() {
						// Recording ends once progress, which is updated on the handler's thread,
						// reaches 100.
						if (progress >= 100) {
							vibrator.cancel();
							handler.sendEmptyMessage(HANDLER__PROGRESS_OVER);
							cancleTimer();
							setIsVibrate(false);
						} else {
							if (isVibrate) {
								appendVibrate();
								// A 10 s vibration is requested again on every tick, so the motor
								// stays on while isVibrate is true; the cancel in the other branch
								// stops it within one tick.
								vibrator.vibrate(10000);
							} else {
								appendUnVibrate();
								vibrator.cancel();
							}
							handler.sendEmptyMessage(HANDLER_REFRESH);
						}
					}
				};
			}
		}
		if (progressTimer != null && progressTask != null) {
			progressTimer.schedule(progressTask, 0, 100);
			time_status = TIME_STATUS_RUNNING;
		}
	}

	/**
	 * Run-length encodes ticks: the last run is extended when it is already vibrating, otherwise a
	 * new run of 1 starts. Ticks on, on, off, on give [on 2, off 1, on 1].
	 */
	private synchronized void appendVibrate() {
		if (vibrateModeList.size() == 0) {
			VibrateMode vibrateMode = new VibrateMode();
			vibrateMode.setMode(VibrateMode.MODE_VIBRATE);
			vibrateMode.setTime(1);
			vibrateModeList.add(vibrateMode);
		} else {
			VibrateMode current = vibrateModeList.get(vibrateModeList.size() - 1);
			int index = current.getMode();
			int time = current.getTime();
			if (index == VibrateMode.MODE_VIBRATE) {
				current.setTime(++time);
			} else {
				VibrateMode vibrateMode = new VibrateMode(
						VibrateMode.MODE_VIBRATE, 1);
				vibrateModeList.add(vibrateMode);
			}
		}
	}

	/**
	 * The same run-length rule, applied to silent ticks.
	 */
	private synchronized void appendUnVibrate() {
		if (vibrateModeList.size() == 0) {
			VibrateMode vibrateMode = new VibrateMode();
			vibrateMode.setMode(VibrateMode.MODE_UNVIBRATE);
			vibrateMode.setTime(1);
			vibrateModeList.add(vibrateMode);
		} else {
			VibrateMode current = vibrateModeList.get(vibrateModeList.size() - 1);
			int index = current.getMode();
			int time = current.getTime();
			if (index == VibrateMode.MODE_UNVIBRATE) {
				current.setTime(++time);
			} else {
				VibrateMode vibrateMode = new VibrateMode(
						VibrateMode.MODE_UNVIBRATE, 1);

				vibrateModeList.add(vibrateMode);
			}
		}
	}

	public void setFinishListener(OnFinishListener finishListener) {
		this.finishListener = finishListener;
	}

	/**
	 * One run of the pattern: mode 1 means vibrating and 0 means silent, and time is a count of
	 * 100 ms ticks. As a non-static inner class, each instance is tied to its outer bar, so code
	 * outside this class needs a bar instance to create one.
	 */
	public class VibrateMode {
		public static final int MODE_VIBRATE = 1;
		public static final int MODE_UNVIBRATE = 0;
		private int mode = MODE_UNVIBRATE;
		private int time;

		public VibrateMode() {
		}

		public VibrateMode(int mode, int time) {
			this.mode = mode;
			this.time = time;
		}

		public int getMode() {
			return mode;
		}

		public void setMode(int mode) {
			this.mode = mode;
		}

		public int getTime() {
			return time;
		}

		public void setTime(int time) {
			this.time = time;
		}

	}

	/**
	 * Both callbacks run from the handler after the bar is reset to 0: onProgressFinish when
	 * recording reaches 100, and onReplayFinish when replay passes the recorded tick count.
	 */
	public interface OnFinishListener {
		public void onReplayFinish();

		public void onProgressFinish();
	}

}
