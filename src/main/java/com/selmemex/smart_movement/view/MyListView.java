package com.selmemex.smart_movement.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Pull-to-refresh ListView. A header row (list position 0, so data rows start at 1) stays hidden
 * above the list; pulling down from the top reveals it, and releasing once it is fully shown
 * starts a refresh. onRefreshStart shows the header and calls the listener; onRefreshComplete
 * hides it again.
 */
public class MyListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int STATE_DONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;
	/** finger distance over header distance, so the pull feels heavy */
	private static final int RATIO = 2;

	private TextView header;
	private int headerHeight;
	private int state = STATE_DONE;
	private boolean refreshable = false;
	private boolean isRecording = false;
	private float startY;
	private OnRefreshListener refreshListener;

	public MyListView(Context context) {
		super(context);
		init(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		header.setPadding(0, padding, 0, padding);
		header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		header.setText("Pull down to refresh");
		header.measure(0, 0);
		headerHeight = header.getMeasuredHeight();
		addHeaderView(header, null, false);
		showState(STATE_DONE, 0);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setRefreshable(boolean refreshable) {
		this.refreshable = refreshable;
	}

	/** Shows the refreshing header and calls the listener. */
	public void onRefreshStart() {
		showState(STATE_REFRESHING, 0);
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	public void onRefreshComplete() {
		showState(STATE_DONE, 0);
	}

	/**
	 * pull: how far the header has been pulled down, used while pulling.
	 */
	private void showState(int state, int pull) {
		this.state = state;
		int top = header.getPaddingBottom();
		switch (state) {
		case STATE_PULL:
			header.setText("Pull down to refresh");
			header.setPadding(0, pull - headerHeight + top, 0, top);
			break;
		case STATE_RELEASE:
			header.setText("Release to refresh");
			header.setPadding(0, pull - headerHeight + top, 0, top);
			break;
		case STATE_REFRESHING:
			header.setText("Refreshing\u2026");
			header.setPadding(0, top, 0, top);
			break;
		default:
			header.setText("Pull down to refresh");
			header.setPadding(0, top - headerHeight, 0, top);
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshable && state != STATE_REFRESHING) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (getFirstVisiblePosition() == 0) {
					isRecording = true;
					startY = event.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isRecording && getFirstVisiblePosition() == 0) {
					isRecording = true;
					startY = event.getY();
				}
				if (isRecording) {
					int pull = (int) ((event.getY() - startY) / RATIO);
					if (pull > 0) {
						showState(pull >= headerHeight ? STATE_RELEASE : STATE_PULL, pull);
						setSelection(0);
					} else if (state != STATE_DONE) {
						showState(STATE_DONE, 0);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (state == STATE_RELEASE) {
					onRefreshStart();
				} else if (state == STATE_PULL) {
					showState(STATE_DONE, 0);
				}
				isRecording = false;
				break;
			}
		}
		return super.onTouchEvent(event);
	}
}
