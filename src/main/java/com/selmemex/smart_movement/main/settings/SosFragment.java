/*
 * Edits the SOS setup page: the help text message and up to five emergency contacts for the
 * current profile. Contacts are loaded, added, edited and deleted through SOSController, and each
 * finished change posts a message to the handler, which reloads the whole list with initData and
 * rebuilds one row per contact. Adding and editing share one dialog, whose fields can be filled
 * from the system contact picker after contact permissions are granted. Saving is reached from the
 * save button only after SMS and location permissions are granted; it then requires a SIM card and
 * a current location before storing the message and leaving the page.
 */
package com.selmemex.smart_movement.main.settings;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selmemex.smart_movement.bean.EmergencyContact;
import com.selmemex.smart_movement.bean.MyApp;
import com.selmemex.smart_movement.controller.SOSController;
import com.selmemex.smart_movement.controller.SOSSendController;
import com.selmemex.smart_movement.helper.DialogHelper;
import com.selmemex.smart_movement.helper.FragmentHelper;
import com.selmemex.smart_movement.helper.KeyBoardHelper;
import com.selmemex.smart_movement.helper.SosHelper;
import com.selmemex.smart_movement.main.MainActivity;
import com.selmemex.smart_movement.main.basefragment.KeyDownBaseFragment;
import com.yundong.trasense.R;

import java.util.ArrayList;
import java.util.List;

public class SosFragment extends KeyDownBaseFragment {

    private LinearLayout ll_contact_item;
    private TextView button_back, text_save, text_title, tv_add_contact, tv_tips, tv_edit_help, tv_sos_generate, tv_add_contact_list;
    private EditText et_help;
    private ImageView iv_add;
    /**
     * Stays -1 until onCreateView reads it from MainActivity; every controller call passes it, so
     * contacts are always scoped to that profile.
     */
    private int profileID = -1;
    private List<EmergencyContact> contactList;
    private SOSController sosController;
    private List<View> ll_add_views;
    /**
     * Message codes sent to the handler; load, delete, update and insert each have their own code.
     */
    private final static int NOTICE_CONTACT_LOAD_FINISH = 1;//加载所有联系人
    private final static int NOTICE_CONTACT_DELETE_FINISH = 2;//删除联系人
    private final static int NOTICE_CONTACT_UPDATE_FINISH = 3;//更新紧急联系人信息
    private final static int NOTICE_CONTACT_INSERT_FINISH = 4;//添加紧急联系人
    private AlertDialog.Builder alertDialog;
    private View dialog_view;//添加紧急联系人dialog
    private EditText et_dialog_name, et_dialog_phone;
    private TextView tv_add_contact_tip, tv_sos_dialog_title, tv_name, tv_phone;
    private ImageView iv_contact;
    private AlertDialog contact_dialog;
    /**
     * Equals REQUST_CONTACT, but one code goes to the permission callback and the other to the
     * activity-result callback, so they never meet in the same switch.
     */
    private static final int CONTACTS_REQUEST_CODE = 1;
    private static final int REQUST_CONTACT = 1;
    private static final int REQUEST_LOCATION_SMS = 2;
    private static final int DIALOG_TYPE_UPDATE = 1;
    private static final int DIALOG_TYPE_ADD = 2;
    private ProgressBar pb_laoding;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // profileID and the controller must exist before initData runs, because the contact query
        // needs both.
        View view = View.inflate(getContext(), R.layout.fragment_setting_sos, null);
        profileID = MainActivity.initProfileID(getContext());
        sosController = new SOSController(getContext());
        initView(view);
        initData();
        return view;
    }

    /**
     * Shows the stored SOS message, clears the contact rows and shows the progress bar, then
     * queries the saved contacts. The query result is only stored here; the rows are built later,
     * when the handler receives NOTICE_CONTACT_LOAD_FINISH.
     */
    private void initData() {

        //获取默认短信内容
        String help = SosHelper.getSosMessage();
        et_help.setText(help);

        //加载联系人
        ll_contact_item.removeAllViews();
        pb_laoding.setVisibility(View.VISIBLE);
        sosController.QueryContact(new SOSController.OnQueryContact() {
            @Override
            public void onQuery(List<EmergencyContact> emergencyContacts) {
                contactList = emergencyContacts;
                // Routing through the handler runs the view rebuild on the looper the handler was
                // bound to when this fragment was created, not in the controller callback.
                handler.sendEmptyMessage(NOTICE_CONTACT_LOAD_FINISH);
            }
        }, profileID);

    }

    /**
     * After a delete, update or insert, the list is not patched in memory; initData reloads it
     * from storage so the rows always match what was saved.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NOTICE_CONTACT_LOAD_FINISH:
                    pb_laoding.setVisibility(View.GONE);
                    //添加全部联系人布局
                    add_Contact_List();
                    break;
                case NOTICE_CONTACT_DELETE_FINISH:
                    initData();
                    break;
                case NOTICE_CONTACT_UPDATE_FINISH:
                    initData();
                    break;
                case NOTICE_CONTACT_INSERT_FINISH:
                    initData();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Rebuilds the contact rows from contactList. With 5 contacts the add button is hidden, so no
     * sixth contact can be started from this page; with 4 it is shown again.
     */
    private void add_Contact_List() {

        ll_contact_item.removeAllViews();
        //达到5个紧急联系人  则不显示添加按钮
        if (contactList.size() >= 5) {
            iv_add.setVisibility(View.GONE);
        } else {
            iv_add.setVisibility(View.VISIBLE);
        }

        if (contactList.size() > 0) {
            ll_add_views = new ArrayList<>();

            //动态加载所以item项
            for (int i = 0; i < contactList.size(); i++) {
                View view = View.inflate(getContext(), R.layout.fragment_contact_item, null);
                // Declared final so each row's click listeners keep their own contact.
                final EmergencyContact contact = contactList.get(i);
                TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
                TextView tv_edit = (TextView) view.findViewById(R.id.tv_edit);
                TextView tv_delete = (TextView) view.findViewById(R.id.tv_delete);
                tv_name.setText(contact.getContact());
                tv_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showContactDialog(contact, DIALOG_TYPE_UPDATE);
                    }
                });
                tv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sosController.deleteContact(new SOSController.OnDeleteContact() {
                            @Override
                            public void onDelete(int rowID) {
                                // A delete result of 0 means nothing changed, so no reload is
                                // posted and the row stays on screen.
                                if (rowID != 0) {
                                    handler.sendEmptyMessage(NOTICE_CONTACT_DELETE_FINISH);
                                }
                            }
                        }, profileID, contact);
                    }
                });
                ll_add_views.add(view);
                ll_contact_item.addView(view);
            }
        } else {
            ll_contact_item.removeAllViews();
        }
    }

    /**
     * Builds a new dialog on every call and rebinds the dialog fields to its view.
     * onActivityResult writes into these same fields, so a contact picked from the contact app
     * lands in the dialog that is currently open.
     */
    private void showContactDialog(final EmergencyContact contact, final int type) {
        //新建对话框界面
        alertDialog = new AlertDialog.Builder(getContext());
        dialog_view = View.inflate(getContext(), R.layout.contact_alertdialog, null);
        initDialogView(dialog_view);
        alertDialog.setView(dialog_view);
        alertDialog.setCancelable(false);
        //区分 添加和编辑
        switch (type) {
            case DIALOG_TYPE_UPDATE:
                //姓名
                et_dialog_name.setText(contact.getContact());
                //电话
                et_dialog_phone.setText(contact.getPhone());
                break;
            case DIALOG_TYPE_ADD:
                // Add mode never reads contact, which is why the add button passes null.
                et_dialog_name.setText("");
                et_dialog_phone.setText("");
                break;
        }

        // Giving a null listener here and replacing it after show() stops the dialog from closing
        // on Done. It stays open while the empty-field or duplicate tip is shown.
        alertDialog.setPositiveButton(R.string.Dialog_Done, null);
        alertDialog.setNegativeButton(R.string.Dialog_Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                dialog.cancel();
            }
        });
        contact_dialog = alertDialog.show();
        contact_dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //姓名
                String name = et_dialog_name.getText().toString().trim();
                //电话
                String phone = et_dialog_phone.getText().toString().trim();

                // Input is trimmed first, so a name of only spaces counts as empty and shows the
                // tip.
                if ("".equals(name) || "".equals(phone)) {
                    //不能为空提示
                    tv_add_contact_tip.setVisibility(View.VISIBLE);
                } else {
                    tv_add_contact_tip.setVisibility(View.GONE);
                    if (type == DIALOG_TYPE_UPDATE) {
                        //更新
                        contact.setPhone(phone);
                        contact.setContact(name);
                        sosController.updateContact(new SOSController.OnUpdateContact() {
                            @Override
                            public void onUpdate(int rowID) {
                                // Any row result of 0 or more counts as done and triggers a
                                // reload.
                                if (rowID >= 0) {
                                    handler.sendEmptyMessage(NOTICE_CONTACT_UPDATE_FINISH);
                                }
                            }
                        }, profileID, contact);

                    } else if (type == DIALOG_TYPE_ADD) {
                        //添加 先判断能否继续添加
                        if (checkCanAdd(phone)) {
                            EmergencyContact inserContact = new EmergencyContact();
                            inserContact.setContact(name);
                            inserContact.setPhone(phone);
                            sosController.insertContact(new SOSController.OnInsertContact() {
                                @Override
                                public void onInsert(long rowID) {
                                    // -1 means the insert failed, so no reload is posted.
                                    if (rowID != -1) {
                                        handler.sendEmptyMessage(NOTICE_CONTACT_INSERT_FINISH);
                                    }
                                }
                            }, profileID, inserContact);
                            contact_dialog.dismiss();
                            contact_dialog.cancel();
                        } else {
                            tv_add_contact_tip.setVisibility(View.VISIBLE);
                            tv_add_contact_tip.setText("联系人已存在");
                        }
                    }
                }
            }
        });
    }

    //检测是否可以继续添加
    private boolean checkCanAdd(String phone) {
        for (int i = 0; i < contactList.size(); i++) {
            if (phone.equals(contactList.get(i).getPhone())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Binds the fields of a newly inflated dialog view; the contact icon starts the permission
     * check and then the contact picker.
     */
    private void initDialogView(View dialog_view) {
        et_dialog_name = (EditText) dialog_view.findViewById(R.id.et_name);
        et_dialog_phone = (EditText) dialog_view.findViewById(R.id.et_phone);
        tv_add_contact_tip = (TextView) dialog_view.findViewById(R.id.tv_add_contact_tip);
        tv_sos_dialog_title = (TextView) dialog_view.findViewById(R.id.tv_sos_dialog_title);
        tv_name = (TextView) dialog_view.findViewById(R.id.tv_name);
        tv_phone = (TextView) dialog_view.findViewById(R.id.tv_phone);
        iv_contact = (ImageView) dialog_view.findViewById(R.id.iv_contact);
        iv_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermission();
            }
        });
        initTextFont();
    }

    /**
     * Handles the picker result only; the name and number are written into the open dialog's
     * fields, where the user can still change them before pressing Done.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUST_CONTACT:
                if (data != null) {
                    Uri uri = data.getData();
                    String[] contacts = getContact(uri);
                    if (contacts != null) {
                        et_dialog_name.setText(contacts[0]);
                        et_dialog_phone.setText(contacts[1]);
                    }
                }
                break;
        }
    }

    //调用联系人
    private String[] getContact(Uri uri) {

        // Slot 0 holds the display name and slot 1 the first phone number. Slot 1 stays null when
        // the contact has no phone row.
        String[] contact = new String[2];
        ContentResolver cr = getContext().getContentResolver();
        // The picked uri is queried for one row, which gives the display name and the contact _ID.
        Cursor cursor = cr.query(uri, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            //取得联系人姓名
            int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
            contact[0] = cursor.getString(nameFieldColumnIndex);
            //取得电话号码
            String ContactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            // The number is in a separate table, so it is found by filtering phone rows on
            // CONTACT_ID and taking the first match.
            Cursor phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + ContactId, null, null);
            if (phone != null) {
                if (phone.moveToFirst()) {
                    contact[1] = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                }
                phone.close();
            }
            cursor.close();
        } else {
            // Null is returned only when the first query gives no cursor; onActivityResult then
            // leaves the dialog fields as they were.
            return null;
        }
        return contact;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reloads when the page is shown again, so changes made while it was hidden appear.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden == false) {
            initData();
        }
    }

    /**
     * Leaves without saving the message. Contacts are not affected, because they are already
     * stored as soon as each dialog action finishes.
     */
    private void back() {

        FragmentHelper.actionBackSettings(this, "FRAGMENT_SETTINGS_SOS");
        KeyBoardHelper.hideKeyboard(getActivity());

    }

    /**
     * From Android M on, if any of the three permissions is denied, all three are requested and
     * saving continues in onRequestPermissionsResult. On older versions they are granted at
     * install, so it saves at once.
     */
    private void checkSMSPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean fine_location = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED ? true : false;
            boolean coarse_location = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED ? true : false;
            boolean send_sms = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_DENIED ? true : false;

            if (fine_location || coarse_location || send_sms) {
                requestPermissions(new String[]{Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_SMS);
            } else {
                saveSOSMessage();
            }
        } else {
            saveSOSMessage();
        }
    }

    //保存SOS短信内容
    private void saveSOSMessage() {
        //判断是否装有SIM卡
        if (SosHelper.hasSimCard(getContext())) {
            SOSSendController sendController = new SOSSendController(getContext(), profileID);
            Location location = sendController.getCurrentLocation();
            //判断是否能获取到位置信息
            if (location == null) {
                //获取不到位置信息 跳转开启定位服务界面
                DialogHelper.showAlertDialog_2(getContext(), "提示", "获取不到您的地理位置,您需要打开定位服务", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        go2LocasionService();
                    }
                }, null);
            } else {
                //短信内容不为空
                String message = et_help.getText().toString();
                // An empty message is not saved, so the previously stored text is kept, yet the
                // page still closes.
                if (!message.equals("")) {
                    SosHelper.SaveSosMessage(message);
                }
                back();
            }
        } else {
            DialogHelper.showAlertDialog(getContext(), "提示", "您好像没有安装Sim卡", null);
        }
    }

    /**
     * Opens the system location settings; the user has to press save again after returning.
     */
    private void go2LocasionService() {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(i);
    }

    private void initView(View view) {
        button_back = (TextView) view.findViewById(R.id.button_back);
        button_back.setOnClickListener(clickListener);
        text_title = (TextView) view.findViewById(R.id.text_title);
        text_save = (TextView) view.findViewById(R.id.text_save);
        text_save.setOnClickListener(clickListener);
        tv_add_contact = (TextView) view.findViewById(R.id.tv_add_contact);
        tv_tips = (TextView) view.findViewById(R.id.tv_tips);
        tv_edit_help = (TextView) view.findViewById(R.id.tv_edit_help);
        tv_sos_generate = (TextView) view.findViewById(R.id.tv_sos_generate);
        tv_add_contact_list = (TextView) view.findViewById(R.id.tv_add_contact_list);

        et_help = (EditText) view.findViewById(R.id.et_help);
        iv_add = (ImageView) view.findViewById(R.id.iv_add);
        iv_add.setOnClickListener(clickListener);
        ll_contact_item = (LinearLayout) view.findViewById(R.id.ll_contact_item);
        pb_laoding = (ProgressBar) view.findViewById(R.id.pb_loading);
        // A dialog view is bound here too, so initTextFont has non-null dialog fields to style
        // before any dialog has been opened.
        dialog_view = View.inflate(getContext(), R.layout.contact_alertdialog, null);
        et_dialog_name = (EditText) dialog_view.findViewById(R.id.et_name);
        et_dialog_phone = (EditText) dialog_view.findViewById(R.id.et_phone);
        tv_add_contact_tip = (TextView) dialog_view.findViewById(R.id.tv_add_contact_tip);
        tv_sos_dialog_title = (TextView) dialog_view.findViewById(R.id.tv_sos_dialog_title);
        tv_name = (TextView) dialog_view.findViewById(R.id.tv_name);
        tv_phone = (TextView) dialog_view.findViewById(R.id.tv_phone);
        iv_contact = (ImageView) dialog_view.findViewById(R.id.iv_contact);
        iv_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermission();
            }
        });
        initTextFont();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CONTACTS_REQUEST_CODE:
                // Only the first result, READ_CONTACTS, decides whether the picker opens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    go2Contacts();
                }
                break;
            case REQUEST_LOCATION_SMS:
                // Saving continues only if every requested permission was granted; one denial ends
                // the flow without a message.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
                saveSOSMessage();
                break;
        }
    }

    /**
     * Both READ_CONTACTS and READ_PHONE_STATE must be granted before the picker opens; if either
     * is missing, both are requested.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int read_contact = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS);
            int read_phone = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE);

            if (read_contact != PackageManager.PERMISSION_GRANTED || read_phone != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE}, CONTACTS_REQUEST_CODE);
            } else {
                go2Contacts();
            }
        } else {
            go2Contacts();
        }
    }

    //跳转联系人应用
    private void go2Contacts() {
        // The picker returns its choice through onActivityResult under REQUST_CONTACT.
        Uri uri = Uri.parse("content://contacts/people");
        Intent intent = new Intent(Intent.ACTION_PICK, uri);
        startActivityForResult(intent, REQUST_CONTACT);
    }

    private void initTextFont() {
        button_back.setTypeface(MyApp.getIntance().face);
        text_title.setTypeface(MyApp.getIntance().face);
        text_save.setTypeface(MyApp.getIntance().face);
        tv_add_contact.setTypeface(MyApp.getIntance().face);
        tv_tips.setTypeface(MyApp.getIntance().face);
        tv_edit_help.setTypeface(MyApp.getIntance().face);
        et_help.setTypeface(MyApp.getIntance().face);
        tv_name.setTypeface(MyApp.getIntance().face);
        tv_add_contact_list.setTypeface(MyApp.getIntance().face);
        tv_phone.setTypeface(MyApp.getIntance().face);
        et_dialog_name.setTypeface(MyApp.getIntance().face);
        tv_sos_dialog_title.setTypeface(MyApp.getIntance().face);
        tv_sos_generate.setTypeface(MyApp.getIntance().face);
        // The phone field uses the number typeface; every other text here uses the app's main
        // typeface.
        et_dialog_phone.setTypeface(MyApp.getIntance().face_number);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_back:
                    back();
                    break;
                case R.id.text_save:
                    checkSMSPermission();
                    break;
                case R.id.iv_add:
                    //添加联系人
                    showContactDialog(null, DIALOG_TYPE_ADD);
                    break;
            }
        }
    };

    /**
     * The hardware back key behaves like the back button: it leaves without saving the message.
     */
    @Override
    public void onKeyDown() {

        back();
    }

}
