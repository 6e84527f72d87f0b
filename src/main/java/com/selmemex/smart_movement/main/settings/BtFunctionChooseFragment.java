/*
 * Lets the user choose which function a long button press performs, from the rows in
 * Global.LONG_CLICK_FUNCTION_CHOOSE. click_position starts at the saved choice and moves on each
 * row tap; the adapter redraws so only that row shows a check mark. The choice is written back
 * only on save. Back, the hardware key and save all return to the button-function screen, reusing
 * the fragment tagged FRAGMENT_SETTINGS_BUTTON_FUNCTION when it exists.
 */
package com.selmemex.smart_movement.main.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selmemex.smart_movement.bean.MyApp;
import com.selmemex.smart_movement.global.Global;
import com.selmemex.smart_movement.helper.DeviceHelper;
import com.selmemex.smart_movement.helper.FragmentHelper;
import com.selmemex.smart_movement.main.basefragment.KeyDownBaseFragment;
import com.yundong.trasense.R;

public class BtFunctionChooseFragment extends KeyDownBaseFragment {
    private TextView text_save;
    private TextView button_back;
    private TextView text_title;
    private ListView lv_function;
    private MyBaseAdapter myBaseAdapter;
    /**
     * Row index of the checked function; -1 checks no row until initData loads the saved value.
     * That value is used directly as a row index, so it must match the array order.
     */
    private int click_position = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_settings_bt_function_choose,container,false);
        initView(inflate);
        initData();
        initTextFont();
        return inflate;
    }

    private void initTextFont() {
        text_title.setTypeface(MyApp.getIntance().face);
    }

    /**
     * Loads the saved choice before the adapter is set, so the first drawing already checks the
     * right row.
     */
    private void initData() {
        //获取当前长按
        click_position = DeviceHelper.getButtonLongFunction();

        myBaseAdapter = new MyBaseAdapter();
        lv_function.setAdapter(myBaseAdapter);

        lv_function.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A tap only moves the check mark in memory; nothing is stored until save.
                click_position = position;
                myBaseAdapter.notifyDataSetChanged();
            }
        });

        button_back.setOnClickListener(mOnclickListener);
        text_save.setOnClickListener(mOnclickListener);

    }

    private View.OnClickListener mOnclickListener  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId() ) {
                case R.id.button_back:
                    BtFunctionChooseFragment.this.back();
                    break;
                case R.id.text_save:
                    BtFunctionChooseFragment.this.save();
                    break;
            }
        }
    };

    /**
     * Removes this fragment, then shows the existing button-function fragment, or a new one if it
     * can't be found by tag.
     */
    private void back(){
        FragmentManager fMgr = getActivity().getSupportFragmentManager();
        FragmentHelper.removeFragment(fMgr, this);
        BtFunctionFragment fragment_bt_function = (BtFunctionFragment) fMgr
                .findFragmentByTag("FRAGMENT_SETTINGS_BUTTON_FUNCTION");
        if (fragment_bt_function != null) {
            FragmentHelper.showFragment(fMgr, fragment_bt_function);
        } else {
            FragmentHelper.showFragment(fMgr, new BtFunctionFragment());
        }
    }

    /**
     * Stores click_position as the long-press function, then leaves the screen the same way back
     * does.
     */
    private void save() {
        //保存长按功能
        DeviceHelper.saveButtonLongFunction(click_position);
        back();
    }

    private void initView(View inflate) {
        button_back = (TextView) inflate.findViewById(R.id.button_back);
        text_title = (TextView) inflate.findViewById(R.id.text_title);
        text_save = (TextView) inflate.findViewById(R.id.text_save);
        lv_function = (ListView) inflate.findViewById(R.id.lv_function);
    }

    @Override
    public void onKeyDown() {
        back();
    }

    private class MyBaseAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return Global.LONG_CLICK_FUNCTION_CHOOSE.length;
        }

        @Override
        public Object getItem(int i) {
            return Global.LONG_CLICK_FUNCTION_CHOOSE[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View view = null;
            ViewHolder viewHolder = null;

            // A new row gets a fresh holder; a recycled row reuses the holder stored in its tag.
            // The tag is set again at the end, so both paths leave the holder attached.
            if (convertView == null) {
                view = View.inflate(getContext(), R.layout.view_function_item, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_function = (TextView) view.findViewById(R.id.tv_function);
                viewHolder.iv_function_check = (ImageView) view.findViewById(R.id.iv_function_check);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.tv_function.setText(Global.LONG_CLICK_FUNCTION_CHOOSE[i]);
            viewHolder.tv_function.setTypeface(MyApp.getIntance().face);
            // Rows that aren't selected are set to GONE explicitly, because a recycled view may
            // still show the check from its previous row.
            if (i == click_position){
                viewHolder.iv_function_check.setVisibility(View.VISIBLE);
            }else {
                viewHolder.iv_function_check.setVisibility(View.GONE);
            }

            view.setTag(viewHolder);
            return view;
        }
    }

    /**
     * Caches a row's text and check views so getView needn't look them up again.
     */
    private class ViewHolder {
        public TextView tv_function;
        public ImageView iv_function_check;
    }
}
