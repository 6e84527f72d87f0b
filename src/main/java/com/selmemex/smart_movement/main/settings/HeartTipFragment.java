/*
 * Shows a static heart tip screen: it inflates its layout, binds a back button and three text
 * views, and applies the shared typeface from MyApp to the three texts. Both the back button and
 * the key-down hook call FragmentHelper.actionBackHeart with the tag "FRAGMENT_HEART_TIP", so
 * either way of leaving goes through the same path.
 */
package com.selmemex.smart_movement.main.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmemex.smart_movement.bean.MyApp;
import com.selmemex.smart_movement.helper.FragmentHelper;
import com.selmemex.smart_movement.main.basefragment.KeyDownBaseFragment;
import com.yundong.trasense.R;

public class HeartTipFragment extends KeyDownBaseFragment {
    private TextView button_back;
    private TextView text_note1;
    private TextView text_note2;
    private TextView text_title;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_heart_tip,container,false);
        initUI(view);
        // Must run after initUI, because it dereferences the text fields that initUI assigns;
        // calling it first would throw a NullPointerException.
        initTextFont();
        return view;
    }

    /**
     * Only the three text views get the shared face; button_back keeps the typeface set by the
     * layout.
     */
    private void initTextFont() {
        text_note1.setTypeface(MyApp.getIntance().face);
        text_note2.setTypeface(MyApp.getIntance().face);
        text_title.setTypeface(MyApp.getIntance().face);
    }

    private void initUI(View view) {
        button_back= (TextView) view.findViewById(R.id.button_back);
        text_note1= (TextView) view.findViewById(R.id.text_note1);
        text_note2= (TextView) view.findViewById(R.id.text_note2);
        text_title= (TextView) view.findViewById(R.id.text_title);
        button_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHelper.actionBackHeart(HeartTipFragment.this,"FRAGMENT_HEART_TIP");
            }
        });
    }

    /**
     * Same exit as the back button, so a key press and a tap on back leave the screen identically.
     */
    @Override
    public void onKeyDown() {
        FragmentHelper.actionBackHeart(this,"FRAGMENT_HEART_TIP");
    }
}
