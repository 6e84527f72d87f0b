/*
 * Shows and edits the user's gender, age, height, weight and unit system, and saves them as a
 * Profile row keyed by the current profile name. onCreateView binds views and listeners, onResume
 * loads the stored profile (or defaults) into the fields in the active unit, and Save converts
 * imperial input back to centimetres and kilograms before inserting or updating the database. The
 * unit radios convert the shown height and weight and keep both unit versions in cache fields, so
 * flipping back and forth restores the cached numbers while the shown value is unchanged. Text
 * watchers cap typing as it happens, focus loss clamps values to fixed ranges, and each save
 * notifies the host through OnProfileUpdateListener and raises two MainActivity flags.
 */
package com.selmemex.smart_movement.main.settings;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmemex.smart_movement.bean.MyApp;
import com.selmemex.smart_movement.bean.Profile;
import com.selmemex.smart_movement.database.DatabaseProvider;
import com.selmemex.smart_movement.helper.CalculateHelper;
import com.selmemex.smart_movement.helper.FormatHelper;
import com.selmemex.smart_movement.helper.FragmentHelper;
import com.selmemex.smart_movement.helper.KeyBoardHelper;
import com.selmemex.smart_movement.helper.ProfileHelper;
import com.selmemex.smart_movement.helper.SpHelper;
import com.selmemex.smart_movement.main.MainActivity;
import com.selmemex.smart_movement.main.basefragment.KeyDownBaseFragment;
import com.yundong.trasense.R;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * The host activity must be a MainActivity that also implements OnProfileUpdateListener; onAttach
 * performs both casts.
 */
public class ProfileFragment extends KeyDownBaseFragment {

    /**
     * Read by setBorder and both text watchers to pick their ranges; set by the unit radios and by
     * initData, while the unit stored through ProfileHelper only changes on Save or on first run.
     */
    private int unitType = 0;// 0 for metric, 1 for imperial
    /**
     * Selectors for setBorder, passed by the focus listener when the matching field loses focus.
     */
    private final int TYPE_AGE = 1;
    private final int TYPE_HEIGHT = 2;
    private final int TYPE_WEIGHT = 3;
    private ImageView iv_female;
    private ImageView iv_male;
    private RelativeLayout rl_female;
    private RelativeLayout rl_male;
    /**
     * Toggle cache: the last height shown in inches, paired with height_current_metric; a switch
     * to metric reuses the paired centimetre value when the field still shows exactly this number.
     */
    private double height_save_imperial;
    /**
     * Toggle cache for weight in pounds, paired with weight_current_metric in the same way as the
     * height pair.
     */
    private double weight_current_imperial;
    private double height_current_metric;
    private double weight_current_metric;
    /**
     * Database height and weight as shown at load, in whichever unit was active then; Save uses
     * them when the field text was not edited.
     */
    private double height_database;
    private double weight_database;
    /**
     * Texts written into the height and weight fields by initData; Save compares the current field
     * text with them to tell whether the user edited the value. Until a stored profile is loaded
     * they are null, and equalsIgnoreCase(null) is false, so the typed input is used.
     */
    private String height_show;
    private String weight_show;
    /**
     * Used by actionClickSave to drop this child fragment and show the settings screen again.
     */
    FragmentManager fMgr;
    private EditText edit_height;
    private EditText edit_weight;
    private EditText edit_age;
    private TextView text_age_default;
    private TextView text_height_default;
    private TextView text_weight_default;
    private RadioButton radio_man;
    private RadioButton radio_woman;
    private RadioButton radio_metric;
    private RadioButton radio_imperial;
    /**
     * Set in onAttach from the same host as mCallback; Save sets its isNeedProfile and isNeedUnit
     * flags.
     */
    private MainActivity mainActivity;
    //用来保存小数点后一位
    private DecimalFormat df;
    private TextView text_title;
    private TextView text_save;
    private TextView tv_notice;
    /**
     * 判断用户Profile信息是否在软件设置中被更新
     */
    private OnProfileUpdateListener mCallback;

    /**
     * Container Activity must implement this interface
     */
    public interface OnProfileUpdateListener {
        /**
         * Called after each save, once the database write and the fragment removal request are
         * done.
         */
        void onProfileUpdate();
    }

    /**
     * df is assigned before initUI because the watchers attached there format with it; initData is
     * left to onResume so the fields are refilled each time the fragment comes back.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_settings_profile,
                container, false);
        df = FormatHelper.df_0_0();
        MainActivity.initProfileID(getActivity());
        initUI(view);
        initTextFont();
        return view;

    }

    public ProfileFragment() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("ProfileFragment--onDestroy");

    }

    /**
     * Reloads the form on every resume, so unsaved edits are replaced by the stored profile or
     * cleared when none exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        MainActivity.initProfileID(getActivity());
        initData();

    }

    /**
     * Hides the soft keyboard for each of the three fields, since any of them may hold the input
     * focus when the fragment stops.
     */
    @Override
    public void onStop() {
        KeyBoardHelper.hideKeyboard3(getActivity(), edit_height);
        KeyBoardHelper.hideKeyboard3(getActivity(), edit_weight);
        KeyBoardHelper.hideKeyboard3(getActivity(), edit_age);
        super.onStop();
    }

    /**
     * The MainActivity cast sits outside the try, so only the listener cast gets the explanatory
     * message; both casts happen before super.onAttach runs.
     */
    @Override
    public void onAttach(Activity activity) {
        mainActivity = (MainActivity) activity;
        try {
            mCallback = (OnProfileUpdateListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnProfileUpdateListener");
        }
        super.onAttach(activity);
    }

    /**
     * The back key leaves the same way as the on-screen back button, naming this fragment by its
     * tag string.
     */
    @Override
    public void onKeyDown() {
        FragmentHelper.actionBackSettings(ProfileFragment.this,
                "FRAGMENT_SETTINGS_PROFILE");
    }

    /**
     * One listener serves the back button, Save and the two gender rows; tapping a row checks its
     * radio, whose change listener then swaps the pictures.
     */
    View.OnClickListener myOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.button_back:
                    FragmentHelper.actionBackSettings(ProfileFragment.this,
                            "FRAGMENT_SETTINGS_PROFILE");
                    break;
                // The profile is saved first, then the keyboard is hidden.
                case R.id.text_save:
                    actionClickSave();
                    KeyBoardHelper.hideKeyboard(getActivity());
                    break;
                case R.id.rl_male:
                    radio_man.setChecked(true);
                    break;
                case R.id.rl_female:
                    radio_woman.setChecked(true);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 设置软件边界值，至少5岁，至多120岁 （metric）身高至少60cm，至多250cm，体重至少10kg，至多250kg
     * （imperial） 身高至少23.6英寸，至多98.4英寸，体重至少22磅，至多551.1磅
     */
    private void setBorder(int numType) {
        switch (numType) {
            case TYPE_AGE:
                int ageMin = 5;
                int ageMax = 120;
                String textAge = edit_age.getText().toString();
                // Empty text is replaced by the minimum instead of being left blank; clearing the
                // age and leaving the field shows 5.
                if (textAge == null || textAge.equals("")) {
                    edit_age.setText(String.valueOf(ageMin));
                    break;
                }
                // Example: "3" becomes 5, "130" becomes 120, and "40" is written back unchanged.
                int age = Integer.valueOf(textAge);
                if (age < ageMin) {
                    age = 5;
                } else if (age > ageMax) {
                    age = 120;
                }
                edit_age.setText(String.valueOf(age));

                break;
            case TYPE_HEIGHT:

                double heightMin = 60;
                double heightMax = 250;

                // The range follows unitType at the moment focus is lost.
                if (unitType == 1) {// imperial
                    heightMin = 23.6;
                    heightMax = 98.4;
                }
                String textHeight = edit_height.getText().toString();
                if (textHeight == null || textHeight.equals("")) {
                    edit_height.setText(String.valueOf(heightMin));
                    break;
                }
                double height = Double.parseDouble(edit_height.getText()
                        .toString());

                if (height < heightMin) {
                    height = heightMin;
                } else if (height > heightMax) {
                    height = heightMax;
                }
                // Written with String.valueOf, not df, so 300 in metric becomes "250.0" and 20 in
                // imperial becomes "23.6".
                edit_height.setText(String.valueOf(height));
                break;
            case TYPE_WEIGHT:

                double weightMin = 10;
                double weightMax = 250;
                if (unitType == 1) {// imperial
                    weightMin = 22;
                    weightMax = 551.1;
                }
                String textWeight = edit_weight.getText().toString();
                if (textWeight == null || textWeight.equals("")) {
                    edit_weight.setText(String.valueOf(weightMin));
                    break;
                }
                // Example: 600 in imperial is clamped to 551.1, and 5 in metric becomes "10.0".
                double weight = Double.parseDouble(textWeight);
                if (weight < weightMin) {
                    weight = weightMin;
                } else if (weight > weightMax) {
                    weight = weightMax;
                }
                edit_weight.setText(String.valueOf(weight));
                break;
            default:
                break;

        }
    }

    /**
     * Builds a Profile from the form, always in centimetres and kilograms, and writes it under the
     * current profile name; the steps run as focus, unit, fields, database, navigation, then
     * notification.
     */
    private void actionClickSave() {
        // Pulling focus onto the Save text makes a focused edit field lose focus, so its focus
        // listener clamps the value with setBorder before the texts are read below.
        text_save.setFocusable(true);
        text_save.setFocusableInTouchMode(true);
        text_save.requestFocus();
        //保存用户输入
        String name = ProfileHelper.getProfileName();
        // The unit comes from the metric radio: checked means 0, anything else 1, and it is stored
        // before height and weight are converted.
        int unit = 0;
        if (radio_metric.isChecked()) { // 1 for imperial
            unit = 0;
        } else {
            unit = 1;
        }
        ProfileHelper.setUnit(unit);

        Profile profile = new Profile();
        profile.setName(name);
        // Language and the begin and end values 3 and 23 are fixed on every save, whatever the row
        // held before.
        profile.setLanguage("English");
        profile.setDatetimeBegin(3);
        profile.setDatetimeEnd(23);
        // Male radio gives 1, female gives 0; if neither is checked setGender is not called.
        if (radio_man.isChecked()) {
            profile.setGender(1);
        } else if (radio_woman.isChecked()) {
            profile.setGender(0);
        }

        String ageStr = edit_age.getText().toString();
        Log.i("test", "ageStr = " + ageStr);
        // An empty age is saved as 25, the same number initData shows as the age hint.
        if (ageStr == null || ageStr.equals("")) {
            profile.setAge(25);
        } else {
            profile.setAge(Integer.parseInt(ageStr));
        }

        String heightStr = edit_height.getText().toString();
        Log.i("test", "heightStr = " + heightStr);
        // 175 and 75 are the values saved when a field is empty; they are already metric, so they
        // skip conversion even in imperial.
        double height = 175;
        String weightStr = edit_weight.getText().toString();
        Log.i("test", "weightStr = " + weightStr);
        double weight = 75;

        //如果两次修改未更改身高/体重
        if (heightStr.equalsIgnoreCase(height_show)) {
            // 此处等效于两次都没修改，继续沿用上次工具数据
            if (unit == 1) {
                height = Double.parseDouble(df.format(CalculateHelper
                        .inchToCm(height_database)));
            } else {
                height = height_database;
            }
        } else {// 两次输入身高/体重数据不一致，则取输入的数据
            // Typed value: parsed, then in imperial converted from inches to centimetres,
            // formatted with df and parsed again.
            if (heightStr != null && !heightStr.equals("")) {
                height = Double.parseDouble(heightStr);
                if (unit == 1) {
                    height = Double.parseDouble(df.format(CalculateHelper
                            .inchToCm(height)));
                }
            }
        }

        // Weight follows the same rule as height, with pounds converted to kilograms in imperial.
        if (weightStr.equalsIgnoreCase(weight_show)) {
            // 此处等效于两次都没修改，继续沿用上次工具数据
            if (unit == 1) {
                weight = Double.parseDouble(df.format(CalculateHelper
                        .LbsToKg(weight_database)));
            } else {
                weight = weight_database;
            }
        } else {// 两次输入身高/体重数据不一致，则取输入的数据
            if (weightStr != null && !weightStr.equals("")) {
                weight = Double.parseDouble(weightStr);
                if (unit == 1) {
                    weight = Double.parseDouble(df.format(CalculateHelper
                            .LbsToKg(weight)));
                }
            }
        }

        profile.setHeight(height);
        profile.setWeight(weight);

        // Existence is checked by name: with no row a new profile is inserted, otherwise the row
        // with that name is updated.
        Profile temp = DatabaseProvider.queryProfile(getActivity(), name);
        if (temp == null) {
            System.out.println("insert");
            DatabaseProvider.insertProfile(getActivity(), profile);
        } else {
            System.out.println("update");
            DatabaseProvider.updateProfile(getActivity(), name, profile);
        }

        // The callback and flags are set after the request to remove this fragment and show the
        // settings list.
        FragmentHelper
                .removeSettingSonFragmentAndShowSettingsFragment(fMgr);
        mCallback.onProfileUpdate();
        // Both flags are raised after every save, whether or not anything changed.
        mainActivity.isNeedProfile = true;
        mainActivity.isNeedUnit = true;


    }

    /**
     * Handles gender pictures and unit conversion; each pair of radios is kept exclusive by
     * unchecking the partner by hand, and uncheck events are ignored so all work happens on the
     * radio that becomes checked.
     */
    CompoundButton.OnCheckedChangeListener myOnCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton view, boolean isChecked) {
            switch (view.getId()) {
                case R.id.radio_man:
                    if (isChecked) {
                        radio_woman.setChecked(false);
                        // Pictures follow the checked radio: male on and female off here, the
                        // reverse in the female case.
                        iv_male.setImageResource(R.drawable.image_profile_male_on);
                        iv_female.setImageResource(R.drawable.image_profile_female_off);

                    }
                    break;
                case R.id.radio_woman:
                    if (isChecked) {
                        radio_man.setChecked(false);
                        iv_male.setImageResource(R.drawable.image_profile_male_off);
                        iv_female.setImageResource(R.drawable.image_profile_female_on);
                    }
                    break;
                case R.id.radio_metric:
                    if (isChecked) {
                        radio_imperial.setChecked(false);
                        // unitType switches before the fields are rewritten, so the watchers fired
                        // by the setText calls below already apply metric caps.
                        unitType = 0;
                        // An empty field is left empty and its caches are not touched.
                        if (edit_height.getText().toString() != null
                                && !edit_height.getText().toString()
                                .equalsIgnoreCase("")) {

                            double height = Double.parseDouble(edit_height
                                    .getText().toString());


                            Log.i("profile", "height = " + height
                                    + ",  height_save_imperial = "
                                    + height_save_imperial);
                            // If the field still shows the cached inch value, the cached
                            // centimetre value is restored; otherwise the shown number is taken as
                            // new inches, cached, converted and rounded through df, and the result
                            // cached as centimetres. Example: load 180 cm in metric, switch to
                            // imperial and back without typing, and 180 comes back from the cache.
                            if (height == height_save_imperial) {
                                edit_height.setText(df.format(height_current_metric));
                            } else {
                                height_save_imperial = height;
                                height = Double.parseDouble(df.format(CalculateHelper
                                        .inchToCm(height)));
                                edit_height.setText(df.format(height));
                                height_current_metric = height;
                            }
                        }
                        if (edit_weight.getText().toString() != null
                                && !edit_weight.getText().toString()
                                .equalsIgnoreCase("")) {

                            double weight = Double.parseDouble(edit_weight
                                    .getText().toString());


                            // Weight uses the same cache rule with the pound and kilogram pair.
                            if (weight == weight_current_imperial) {
                                edit_weight.setText(df.format(weight_current_metric));
                            } else {
                                weight_current_imperial = weight;
                                weight = Double.parseDouble(df.format(CalculateHelper
                                        .LbsToKg(weight)));
                                edit_weight.setText(df.format(weight));

                                weight_current_metric = weight;
                            }
                        }
                        // Hints switch to the metric defaults 175.0 and 75.0, the values Save uses
                        // for empty fields.
                        edit_height.setHint(String.valueOf(175.0));
                        edit_weight.setHint(String.valueOf(75.0));
                        text_height_default.setText(getString(R.string.Profile_Height_cm));
                        text_weight_default.setText(getString(R.string.Profile_Weight_kg));
                    }
                    break;
                case R.id.radio_imperial:
                    // Mirror of the metric case: a shown value equal to the cached centimetre
                    // height restores the cached inch height, otherwise it is treated as new
                    // centimetres, converted, and both sides cached.
                    if (isChecked) {
                        radio_metric.setChecked(false);
                        unitType = 1;// imperial

                        if (edit_height.getText().toString() != null
                                && !edit_height.getText().toString()
                                .equalsIgnoreCase("")) {

                            double height = Double.parseDouble(edit_height
                                    .getText().toString());


                            Log.i("profile", "height = " + height
                                    + ",  height_current_metric = "
                                    + height_current_metric);
                            if (height == height_current_metric) {
                                edit_height.setText(df.format(height_save_imperial));
                            } else {
                                height_current_metric = height;
                                height = Double.parseDouble(df.format(CalculateHelper
                                        .cmToInch(height)));
                                edit_height.setText(df.format(height));
                                height_save_imperial = height;
                            }
                        }
                        if (edit_weight.getText().toString() != null
                                && !edit_weight.getText().toString()
                                .equalsIgnoreCase("")) {
                            double weight = Double.parseDouble(edit_weight
                                    .getText().toString());
                            // Same rule for weight: matching the cached kilograms restores the
                            // cached pounds, otherwise the kilograms are converted and cached.
                            if (weight == weight_current_metric) {
                                edit_weight.setText(df.format(weight_current_imperial));
                            } else {
                                weight_current_metric = weight;
                                weight = Double.parseDouble(df.format(CalculateHelper
                                        .kgToLbs(weight)));
                                edit_weight.setText(df.format(weight));
                                weight_current_imperial = weight;
                            }

                        }
                        // Imperial hints 69.0 and 165.0 match the imperial defaults initData puts
                        // in the caches.
                        edit_height.setHint(String.valueOf(69.0));
                        edit_weight.setHint(String.valueOf(165.0));

                        text_height_default.setText(getString(R.string.Profile_Height_inch));
                        text_weight_default.setText(getString(R.string.Profile_Weight_lbs));
                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * On gaining focus the hint is moved into the view tag and cleared so the field looks empty
     * while typing; on losing focus it is restored from the tag and the value is clamped with
     * setBorder. The tag is only set on focus gain, so each loss relies on an earlier gain of the
     * same view.
     */
    View.OnFocusChangeListener myOnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            String hint;
            switch (v.getId()) {
                case R.id.edit_age:
                    Log.i("test", "hasFocus = " + hasFocus);
                    if (hasFocus) {
                        hint = edit_age.getHint().toString();
                        edit_age.setTag(hint);
                        edit_age.setHint("");
                    } else {
                        hint = edit_age.getTag().toString();
                        edit_age.setHint(hint);
                        setBorder(TYPE_AGE);
                    }
                    break;
                case R.id.edit_height:
                    if (hasFocus) {
                        hint = edit_height.getHint().toString();
                        edit_height.setTag(hint);
                        edit_height.setHint("");
                    } else {
                        hint = edit_height.getTag().toString();
                        edit_height.setHint(hint);
                        setBorder(TYPE_HEIGHT);
                    }
                    break;
                case R.id.edit_weight:
                    if (hasFocus) {
                        hint = edit_weight.getHint().toString();
                        edit_weight.setTag(hint);
                        edit_weight.setHint("");
                    } else {
                        hint = edit_weight.getTag().toString();
                        edit_weight.setHint(hint);
                        setBorder(TYPE_WEIGHT);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Picks a first-run unit by locale, then fills the form from the stored profile for the
     * current name or from defaults, and seeds the four toggle caches and the snapshot Save
     * compares against.
     */
    private void initData() {

        Locale locale = getResources().getConfiguration().locale;
        // On the first visit a language ending in "zh" gets metric and any other language
        // imperial; each branch has its own flag key and any stored value other than -1 counts as
        // done, so each branch applies its default once.
        if (locale.getLanguage().endsWith("zh")) {
            if (SpHelper.getInt("KEY_FIRST_CHECK", -1) == -1) {
                SpHelper.putInt("KEY_FIRST_CHECK", 222);
                ProfileHelper.setUnit(0);
            }
        } else {
            if (SpHelper.getInt("KEY_FIRST_CHECK_OTHER", -1) == -1) {
                ProfileHelper.setUnit(1);
                SpHelper.putInt("KEY_FIRST_CHECK_OTHER", 222);
            }
        }
        String nameQuery = ProfileHelper.getProfileName();
        Profile profile = DatabaseProvider.queryProfile(getActivity(), nameQuery);
        Log.i("profile", "pro name = " + nameQuery + ",  profile = " + profile);
        if (profile != null) {
            // Any gender other than 1 is shown as female.
            if (profile.getGender() == 1) {
                radio_man.setChecked(true);
            } else {
                radio_woman.setChecked(true);
            }
            double height = profile.getHeight();
            double weight = profile.getWeight();
            // The unit comes from ProfileHelper, not the profile row; a value other than 0 or 1
            // skips the switch, leaving radios, labels and caches as they were.
            int unit = ProfileHelper.getUnit();
            switch (unit) {
                case 0:
                    unitType = 0;// metric
                    radio_metric.setChecked(true);
                    text_height_default.setText(getString(R.string.Profile_Height_cm));
                    text_weight_default.setText(getString(R.string.Profile_Weight_kg));
                    // Metric: stored values are shown as they are, and the imperial caches are
                    // derived from them so a later toggle can restore them.
                    height_current_metric = height;
                    weight_current_metric = weight;
                    edit_age.setHint(String.valueOf(25));
                    height_save_imperial = Double.parseDouble(df
                            .format(CalculateHelper.cmToInch(height)));
                    weight_current_imperial = Double.parseDouble(df
                            .format(CalculateHelper.kgToLbs(weight)));
                    break;
                case 1:
                    unitType = 1;// imperial
                    radio_imperial.setChecked(true);
                    text_height_default.setText(getString(R.string.Profile_Height_inch));
                    text_weight_default.setText(getString(R.string.Profile_Weight_lbs));
                    edit_height.setHint(String.valueOf(69.0));
                    edit_weight.setHint(String.valueOf(165.0));
                    edit_age.setHint(String.valueOf(25));
                    // Imperial: stored centimetres and kilograms are converted for display, and
                    // the metric caches are converted back from those rounded values rather than
                    // copied from the row.
                    height = Double.parseDouble(df.format(CalculateHelper
                            .cmToInch(height)));
                    weight = Double.parseDouble(df.format(CalculateHelper
                            .kgToLbs(weight)));
                    height_save_imperial = height;
                    weight_current_imperial = weight;
                    height_current_metric = Double.parseDouble(df
                            .format(CalculateHelper.inchToCm(height)));
                    weight_current_metric = Double.parseDouble(df
                            .format(CalculateHelper.LbsToKg(weight)));
                    break;
                default:
                    break;
            }
            // Snapshot in the display unit; Save compares height_show and weight_show with the
            // field texts to choose between this snapshot and the typed values.
            height_database = height;
            weight_database = weight;
            height_show = df.format(height);
            weight_show = df.format(weight);
            // A zero height, weight or age leaves that field's text untouched, so a cleared field
            // shows its hint instead of 0.
            if (height != 0) {
                edit_height.setText(height_show);
            }
            if (weight != 0) {
                edit_weight.setText(weight_show);
            }
            int age = profile.getAge();
            if (age != 0) {
                edit_age.setText(FormatHelper.df_0.format(age));
            }
        } else {

            // No stored profile: male is preselected and the caches get the default pairs 175 cm
            // with 69 in and 75 kg with 165 lb.
            radio_man.setChecked(true);
            int unit = ProfileHelper.getUnit();
            switch (unit) {
                case 0:
                    // 公制
                    radio_metric.setChecked(true);
                    text_height_default.setText(getString(R.string.Profile_Height_cm));
                    text_weight_default.setText(getString(R.string.Profile_Weight_kg));
                    height_current_metric = 175;
                    weight_current_metric = 75;
                    edit_age.setHint(String.valueOf(25));
                    height_save_imperial = 69;
                    weight_current_imperial = 165;
                    break;
                case 1:
                    // 英制
                    radio_imperial.setChecked(true);
                    text_height_default.setText(getString(R.string.Profile_Height_inch));
                    text_weight_default.setText(getString(R.string.Profile_Weight_lbs));
                    edit_height.setHint(String.valueOf(69.0));
                    edit_weight.setHint(String.valueOf(165.0));
                    edit_age.setHint(String.valueOf(25));
                    height_current_metric = 175;
                    weight_current_metric = 75;
                    height_save_imperial = 69;
                    weight_current_imperial = 165;
                    break;
                default:
                    break;
            }
            // Fields are cleared so only hints show; Save then falls back to 25, 175 and 75 for
            // any field still empty.
            edit_age.setText("");
            edit_height.setText("");
            edit_weight.setText("");
        }

    }

    /**
     * Applies the shared face to labels and radios and face_number to the three numeric inputs; it
     * runs after initUI has bound every view.
     */
    private void initTextFont() {
        radio_woman.setTypeface(MyApp.getIntance().face);
        radio_man.setTypeface(MyApp.getIntance().face);
        radio_metric.setTypeface(MyApp.getIntance().face);
        radio_imperial.setTypeface(MyApp.getIntance().face);
        text_age_default.setTypeface(MyApp.getIntance().face);
        text_height_default.setTypeface(MyApp.getIntance().face);
        text_weight_default.setTypeface(MyApp.getIntance().face);
        text_save.setTypeface(MyApp.getIntance().face);
        text_title.setTypeface(MyApp.getIntance().face);
        tv_notice.setTypeface(MyApp.getIntance().face);
        edit_age.setTypeface(MyApp.getIntance().face_number);
        edit_height.setTypeface(MyApp.getIntance().face_number);
        edit_weight.setTypeface(MyApp.getIntance().face_number);
    }

    /**
     * Binds views and attaches listeners; it runs before initData, whose setChecked and setText
     * calls already reach the radio listener and the watchers.
     */
    private void initUI(View view) {
        fMgr = getFragmentManager();
        TextView button_back = (TextView) view.findViewById(R.id.button_back);
        button_back.setOnClickListener(myOnClickListener);
        text_title = (TextView) view.findViewById(R.id.text_title);
        text_save = (TextView) view.findViewById(R.id.text_save);
        tv_notice = (TextView) view.findViewById(R.id.tv_notice);
        text_save.setOnClickListener(myOnClickListener);
        // tv_notice is bound just above, as this call needs it.
        checkNoticeIsShow();
        radio_man = (RadioButton) view.findViewById(R.id.radio_man);
        radio_man.setOnCheckedChangeListener(myOnCheckChangeListener);
        radio_woman = (RadioButton) view.findViewById(R.id.radio_woman);
        radio_woman.setOnCheckedChangeListener(myOnCheckChangeListener);
        radio_metric = (RadioButton) view.findViewById(R.id.radio_metric);
        radio_metric.setOnCheckedChangeListener(myOnCheckChangeListener);
        radio_imperial = (RadioButton) view.findViewById(R.id.radio_imperial);
        radio_imperial.setOnCheckedChangeListener(myOnCheckChangeListener);
        edit_age = (EditText) view.findViewById(R.id.edit_age);
        edit_age.setOnFocusChangeListener(myOnFocusChangeListener);
        edit_height = (EditText) view.findViewById(R.id.edit_height);
        edit_height.setOnFocusChangeListener(myOnFocusChangeListener);
        edit_weight = (EditText) view.findViewById(R.id.edit_weight);
        edit_weight.setOnFocusChangeListener(myOnFocusChangeListener);
        // Age is passed to KeyBoardHelper.setEditTextCount with 0 and 150 rather than getting a
        // TextWatcher like height and weight.
        KeyBoardHelper.setEditTextCount(edit_age, 0, 150);
        edit_height.addTextChangedListener(heightWatcher);
        edit_weight.addTextChangedListener(weightWatcher);
        text_age_default = (TextView) view.findViewById(R.id.text_age_default);
        text_height_default = (TextView) view.findViewById(R.id.text_height_default);
        text_weight_default = (TextView) view.findViewById(R.id.text_weight_default);
        iv_female = (ImageView) view.findViewById(R.id.iv_female);
        iv_male = (ImageView) view.findViewById(R.id.iv_male);
        rl_female = (RelativeLayout) view.findViewById(R.id.rl_female);
        rl_male = (RelativeLayout) view.findViewById(R.id.rl_male);
        rl_male.setOnClickListener(myOnClickListener);
        rl_female.setOnClickListener(myOnClickListener);
    }

    /**
     * Hides the notice on every call; nothing here makes it visible.
     */
    private void checkNoticeIsShow() {
        tv_notice.setVisibility(View.GONE);
    }

    /**
     * Rewrites the height text while the user types: keeps at most one digit after the point,
     * turns a leading point into "0.", collapses a leading zero not followed by a point to "0",
     * and caps the number at 255, or 100 in imperial. Each setText re-enters this watcher with the
     * new text, which then passes the same checks.
     */
    TextWatcher heightWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            Log.i("profile", "s = " + s + ",   start = " + start
                    + ",   before = " + before + ",   count = " + count);
            if (start >= 0) {
                double min = 0;
                double max = 255;
                if (unitType == 1) {// 英制
                    max = 100;
                }
                Log.i("profile", "s == " + s);

                if (s.toString().contains(".")) {
                    // Example: "12.345" has its point at index 2 and 6 - 1 - 2 = 3 digits after
                    // it, so it is cut to subSequence(0, 4), "12.3".
                    if (s.length() - 1 - s.toString().indexOf(".") > 1) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 2);
                        edit_height.setText(s);
                        edit_height.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0." with the caret after the point; the next check leaves
                // "0." alone because its second character is the point, and it parses to 0.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    edit_height.setText(s);
                    edit_height.setSelection(2);
                }
                // Example: "05" becomes "0", while "0.5" passes on to the range check.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1
                        && !s.toString().substring(1, 2).equals(".")) {
                    edit_height.setText(s.subSequence(0, 1));
                    edit_height.setSelection(1);
                } else if (!s.toString().equalsIgnoreCase("")) {
                    double num = Double.parseDouble(s.toString());
                    Log.i("profile", "num == " + num + ",   max = " + max);

                    // Example in imperial: "150" exceeds 100 and is replaced by df.format(100).
                    if (num > max) {
                        edit_height.setText(df.format(max));
                    } else {
                        if (num < min) {
                            edit_height.setText(df.format(min));
                        }
                    }
                }
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // The caret is moved to the end of the text both before and after each change.
            edit_height.setSelection(edit_height.length());
        }

        @Override
        public void afterTextChanged(Editable s) {
            edit_height.setSelection(edit_height.length());
        }
    };

    /**
     * Same rules as heightWatcher for the weight field, with caps of 255 in metric and 562 in
     * imperial; these sit above setBorder's limits, which are applied when focus leaves.
     */
    TextWatcher weightWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (start >= 0) {
                double min = 0;
                double max = 255;
                if (unitType == 1) {// 英制
                    max = 562;
                }
                Log.i("profile", "s == " + s);

                if (s.toString().contains(".")) {
                    // Example: "70.25" has its point at index 2 and 5 - 1 - 2 = 2 digits after it,
                    // so it is cut to "70.2".
                    if (s.length() - 1 - s.toString().indexOf(".") > 1) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 2);
                        edit_weight.setText(s);
                        edit_weight.setSelection(s.length());
                    }
                }

                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    edit_weight.setText(s);
                    edit_weight.setSelection(2);
                }
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1
                        && !s.toString().substring(1, 2).equals(".")) {
                    edit_weight.setText(s.subSequence(0, 1));
                    edit_weight.setSelection(1);
                } else if (!s.toString().equalsIgnoreCase("")) {
                    double num = Double.parseDouble(s.toString());
                    // Example in metric: "300" exceeds 255 and becomes df.format(255); setBorder
                    // later lowers it to 250 when focus leaves.
                    if (num > max) {
                        edit_weight.setText(df.format(max));
                    } else {
                        if (num < min) {
                            edit_weight.setText(df.format(min));
                        }
                    }
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

            // The caret is moved to the end of the text both before and after each change.
            edit_weight.setSelection(edit_weight.length());
        }

        @Override
        public void afterTextChanged(Editable s) {
            edit_weight.setSelection(edit_weight.length());
        }

    };

}
