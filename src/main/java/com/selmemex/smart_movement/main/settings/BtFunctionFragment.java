/*
 * Shows the device button settings screen: the short-press row and the current long-press
 * function, read from stored device settings. The long-press row hides this screen and opens the
 * function chooser in its place. The back button and the system back key both return to the
 * settings screen. Views are bound before the stored value is shown and before the typeface is
 * applied, because both steps use the bound fields.
 */
package com.selmemex.smart_movement.main.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmemex.smart_movement.bean.MyApp;
import com.selmemex.smart_movement.global.Global;
import com.selmemex.smart_movement.helper.DeviceHelper;
import com.selmemex.smart_movement.helper.FragmentHelper;
import com.selmemex.smart_movement.main.basefragment.KeyDownBaseFragment;
import com.yundong.trasense.R;

/**
 * 
 * 按键功能界面
 */
public class BtFunctionFragment extends KeyDownBaseFragment {
	
	private TextView text_title;
	private TextView button_back;
	private TextView tv_short;
	private TextView tv_short_choose;
	private TextView tv_long_choose;
	private TextView tv_long;
	private TextView tv_des;
	private TextView tv_tips1;
	private TextView tv_tips2;
	
	private LinearLayout ll_bt_long_function;	//长按按键功能选择


	/**
	 * Builds the screen in a fixed order: initView fills the view fields, and initData and
	 * initFont then use them, so moving either call before initView would hit null fields.
	 */
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings_bt_function, container, false);

		initView(view);
		initData();

		initFont();

		return view;
	}

	private void initFont() {
		text_title.setTypeface(MyApp.getIntance().face);
		tv_short.setTypeface(MyApp.getIntance().face);
		tv_short_choose.setTypeface(MyApp.getIntance().face);
		tv_long_choose.setTypeface(MyApp.getIntance().face);
		tv_long.setTypeface(MyApp.getIntance().face);
		tv_des.setTypeface(MyApp.getIntance().face);
		tv_tips1.setTypeface(MyApp.getIntance().face);
		tv_tips2.setTypeface(MyApp.getIntance().face);
	}

	/**
	 * The stored long-press value is used directly as an index into the label array, so it must
	 * lie within that array's bounds.
	 */
	private void initData() {
		//显示长按按钮功能
		int button_function = DeviceHelper.getButtonLongFunction();
		tv_long_choose.setText(Global.LONG_CLICK_FUNCTION_CHOOSE[button_function]);
	}

	private void initView(View view) {
		button_back = (TextView) view.findViewById(R.id.button_back);//退出按钮
		text_title = (TextView) view.findViewById(R.id.text_title);//标题

		tv_short = (TextView) view.findViewById(R.id.tv_short);//短按按钮标题
		tv_short_choose = (TextView) view.findViewById(R.id.tv_short_choose);//短按按钮当前选择项目
		tv_long_choose = (TextView) view.findViewById(R.id.tv_long_choose);		//长按按钮当前选择项目
		tv_long = (TextView) view.findViewById(R.id.tv_long);//长按按钮标题
		tv_des = (TextView) view.findViewById(R.id.tv_des);//提示说明
		tv_tips1 = (TextView) view.findViewById(R.id.tv_tips1);//第一条提示
		tv_tips2 = (TextView) view.findViewById(R.id.tv_tips2);//第二条提示

		ll_bt_long_function = (LinearLayout) view.findViewById(R.id.ll_bt_long_function);		//长按按键功能选择

		//监听事件
		ll_bt_long_function.setOnClickListener(mOnclickListener);		//选择按键功能
		button_back.setOnClickListener(mOnclickListener);		//返回
	}

	/**
	 * Created as a field initializer when the fragment object is built, so it already exists when
	 * initView attaches it; clicks from any other view fall through the switch with no effect.
	 */
	private View.OnClickListener mOnclickListener = new View.OnClickListener() {
		public void onClick(View v) {

			switch (v.getId()) {
				case R.id.button_back://返回
					actionclickBack();
					break;
				case R.id.ll_bt_long_function://长按功能选择
					actionclickLong();
					break;
			}
		}
	};

	/**
	 * 长按功能选择
	 */
	private void actionclickLong() {
		// Hides this screen by the tag it was shown under, then shows a new chooser under its own
		// tag; each click builds a fresh chooser instance.
		FragmentManager fMgr = getActivity().getSupportFragmentManager();
		FragmentHelper.hideFragment(fMgr, "FRAGMENT_SETTINGS_BUTTON_FUNCTION");
		BtFunctionChooseFragment btFunctionChooseFragment = new BtFunctionChooseFragment();
		FragmentHelper.showFragment(fMgr, btFunctionChooseFragment, "FRAGMENT_SETTINGS_BUTTON_FUNCTION_CHOOSE");
	}

	/**
	 *
	 * 返回
	 */
	private void actionclickBack() {
		FragmentHelper.actionBackSettings(this, "FRAGMENT_SETTINGS_BUTTON_FUNCTION");
	}

	/**
	 * The hardware back key takes the same path as the on-screen back button.
	 */
	@Override
	public void onKeyDown() {
		//系统返回事件
		actionclickBack();
	}
}
