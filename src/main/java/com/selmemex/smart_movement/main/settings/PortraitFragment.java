/*
 * Lets the user edit the profile name and portrait picture on a settings screen. Tapping the
 * portrait opens a dialog offering gallery or camera. Each option first checks its runtime
 * permission, then launches the picker or camera for a result. The returned image goes through a
 * system crop request for a 300x300 square, and the cropped bitmap is held in head and shown until
 * the user saves. Saving normalizes the name, writes head as a JPEG at the profile head path,
 * renames the stored profile row, and returns to settings only when the picture write succeeded.
 */
package com.selmemex.smart_movement.main.settings;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selmemex.smart_movement.bean.MyApp;
import com.selmemex.smart_movement.bean.Profile;
import com.selmemex.smart_movement.database.DatabaseProvider;
import com.selmemex.smart_movement.helper.FileHelper;
import com.selmemex.smart_movement.helper.FragmentHelper;
import com.selmemex.smart_movement.helper.KeyBoardHelper;
import com.selmemex.smart_movement.helper.ProfileHelper;
import com.selmemex.smart_movement.main.basefragment.KeyDownBaseFragment;
import com.selmemex.smart_movement.view.MyCircleImageView;
import com.yundong.trasense.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PortraitFragment extends KeyDownBaseFragment {

	private MyCircleImageView image_portrait;
	private EditText edit_name;
	private AlertDialog dialog_portrait;
	private TextView text_save;
	private TextView text_settings_default;
	private TextView text_portrait_default;
	private TextView text_name_default;
	private TextView button_back;
	
	/**
	 * Permission request codes, handled in onRequestPermissionsResult; they differ from the
	 * activity request codes 11 to 13, which onActivityResult handles.
	 */
	private static final int REQUECT_CODE_SDCARD = 0;
	private static final int REQUECT_CODE_CAMERA = 1;

	private final int REQUEST_CODE_CHOOSE_PHOTO = 11;
	private final int REQUEST_CODE_TAKE_PHOTO = 12;
	private final int REQUEST_CODE_CROP_PHOTO = 13;
	
	/**
	 * Cropped bitmap waiting to be saved: set by the crop result, then written and recycled by
	 * actionClickSave, and null again after a successful save.
	 */
	private Bitmap head;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings_portrait_watch, container, false);
		initUI(view);
		initPortrait();
		initTextFont();
		return view;
	}
	
	@Override
	public void onStop(){
		KeyBoardHelper.hideKeyboard3(getActivity(), edit_name);//隐藏键盘
		super.onStop();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Gallery and camera results both feed cropPhoto, and the crop result fills head, so one
		// pick runs through two activity results.
		switch (requestCode) {
		case REQUEST_CODE_CHOOSE_PHOTO:
			if (dialog_portrait != null)
				dialog_portrait.dismiss();
			if (resultCode == getActivity().RESULT_OK) {
				cropPhoto(data.getData());// 裁剪图片
			}
			break;
		case REQUEST_CODE_TAKE_PHOTO:
			if (dialog_portrait != null)
				dialog_portrait.dismiss();
			if (resultCode == getActivity().RESULT_OK) {
				// The camera does not return the image in data; it wrote to head.jpg at the
				// external storage root, as openCamera asked through EXTRA_OUTPUT, so the same
				// path is rebuilt here.
				File temp = new File(Environment.getExternalStorageDirectory()
						+ "/head.jpg");
				cropPhoto(Uri.fromFile(temp));// 裁剪图片
			}

			break;
		case REQUEST_CODE_CROP_PHOTO:
			// The crop result is read without checking resultCode; when data is null, head and the
			// shown picture stay as they were.
			if (data != null) {
				Bundle extras = data.getExtras();
				// The crop activity puts the bitmap under the "data" extra because cropPhoto sets
				// return-data to true.
				head = extras.getParcelable("data");
				System.out.println("head = " + head);
				if (head != null) {
					image_portrait.setImageBitmap(head);
				}
			}
			break;
		default:
			break;
		}
	}
	
	private void openGallrey(){
		Intent intent1 = new Intent(Intent.ACTION_PICK, null);
		intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent1, REQUEST_CODE_CHOOSE_PHOTO);
	}
	
	private void openCamera(){
		Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// This file name must stay the same as the one read back when REQUEST_CODE_TAKE_PHOTO
		// returns.
		intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "head.jpg")));
		startActivityForResult(intent2, REQUEST_CODE_TAKE_PHOTO);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		if(requestCode==REQUECT_CODE_SDCARD){
			// grantResults can be empty when the request is interrupted, and that case shows the
			// denial toast.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {  
				openGallrey();
			} else {
				Toast.makeText(getActivity(), "SD卡读取权限被拒绝", Toast.LENGTH_SHORT).show();
			}
		}else if (requestCode==REQUECT_CODE_CAMERA){
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {  
				openCamera();
			} else {
				Toast.makeText(getActivity(), "相机权限被拒绝", Toast.LENGTH_SHORT).show();
			}
		}else{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	private void actionClickPortrait() {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// The throwaway root only supplies layout params; attachToRoot is false, so the view is
		// placed in the dialog instead.
		LinearLayout root = new LinearLayout(getActivity());
		View view_portrait = inflater.inflate(R.layout.view_set_portrait, root,
				false);

		TextView text_gallery = (TextView) view_portrait.findViewById(R.id.text_gallrey);
		text_gallery.setOnClickListener(myOnClickListener);
		TextView text_camera = (TextView) view_portrait.findViewById(R.id.text_camera);
		text_camera.setOnClickListener(myOnClickListener);
		TextView text_cancle = (TextView) view_portrait.findViewById(R.id.text_cancle);
		text_cancle.setOnClickListener(myOnClickListener);

		text_camera.setTypeface(MyApp.getIntance().face);// 设置字体
		text_cancle.setTypeface(MyApp.getIntance().face);// 设置字体
		text_gallery.setTypeface(MyApp.getIntance().face);// 设置字体

		// The dialog is kept in a field so the activity results and the cancel button can dismiss
		// it later.
		dialog_portrait = new AlertDialog.Builder(getActivity()).setView(view_portrait)
				.show();// 弹出照片选项框
		dialog_portrait.setCanceledOnTouchOutside(true);// 点击外部取消界面
	}

	/**
	 * 保存设定，并弹出提示框
	 */
	private void actionClickSave() {
		String nameLast = ProfileHelper.getProfileName();
		String nameTemp = edit_name.getText().toString();
		String name;
		// The localized placeholder, "NAME" in any letter case, or an empty field are all stored
		// as "NAME"; for example "name" becomes "NAME" and "Bob" stays "Bob". initPortrait maps
		// "NAME" back to an empty field.
		if ((nameTemp.equalsIgnoreCase(getString(R.string.Protrait_NAME))) 
				|| (nameTemp.equalsIgnoreCase("NAME"))
				|| (nameTemp.equalsIgnoreCase(""))) {//如果是为空或NAME
			name = "NAME";
		}else{//为其他有效字符串
			name = nameTemp;
		}
		ProfileHelper.setProfileName(name);
		// The picture is written only on save. Afterwards it is recycled and cleared, so saving
		// again without a new crop leaves the stored file as it is. If writing fails it is kept.
		boolean picSaved = true;
		if (head != null) {
			try {
				picSaved = setPicToView(head);// 保存在SD卡中
			} finally {
				if (picSaved && !head.isRecycled()) {
					head.recycle();	//回收
					head = null;
				}				
			}
		}
		//更新数据库Name
		Profile temp = DatabaseProvider.queryProfile(getActivity(), nameLast);
		if (temp != null) {
			Log.i("profile", "update:" + nameLast + " > " + name);
			// A new Profile copies the other fields set here from the old row and changes only the
			// name.
			Profile profile = new Profile();
			profile.setName(name);
			profile.setLanguage(temp.getLanguage());
			profile.setDatetimeBegin(temp.getDatetimeBegin());
			profile.setDatetimeEnd(temp.getDatetimeEnd());
			profile.setGender(temp.getGender());
			profile.setAge(temp.getAge());
			profile.setHeight(temp.getHeight());
			profile.setWeight(temp.getWeight());
			DatabaseProvider.updateProfile(getActivity(), nameLast, profile);		
		}
		// By this point the name and the database row are already updated; on a failed picture
		// write the screen stays open with head kept, so pressing save again retries the write.
		if (!picSaved) {
			Toast.makeText(getActivity(), "头像保存失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Toast.makeText(getActivity(),
				getString(R.string.Dialog_Save_succeeded),
				Toast.LENGTH_SHORT).show();
		FragmentHelper.actionBackSettings(this, "FRAGMENT_SETTINGS_PORTRAIT");
	}

	public void cropPhoto(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// These are extras read by the crop activity: a 1:1 aspect ratio and a 300x300 pixel
		// output, which keeps the returned bitmap small enough to pass back through the intent.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 输出是X方向比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);// 输出X方向像素
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CODE_CROP_PHOTO);
	}
	
	/**
	 * 保存自定义头像. False when the file cannot be created.
	 */
	private boolean setPicToView(Bitmap mBitmap) {
		// 判断SD卡是否可用
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			FileOutputStream outStream = null;
			// Creates the portrait directory before the output stream is opened.
			FileHelper.newDir(FileHelper.PATH_PORTRAIT_NEW);
			String fileName = ProfileHelper.getProfileHeadPath();
			try {
				outStream = new FileOutputStream(fileName);
				// JPEG quality 100 applies the least compression.
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// A file that cannot be opened returns false, after which actionClickSave keeps
				// head and shows the failure toast.
				return false;
			} finally {
				// The stream is flushed and closed whether or not compress succeeded; an
				// IOException here is only logged, and the method still returns true.
				if (outStream != null) {
					try {
						outStream.flush();
						outStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return true;
	}

	private void initTextFont() {
		text_save.setTypeface(MyApp.getIntance().face);// 设置字体
		text_settings_default.setTypeface(MyApp.getIntance().face);// 设置字体
		text_portrait_default.setTypeface(MyApp.getIntance().face);// 设置字体
		text_name_default.setTypeface(MyApp.getIntance().face);// 设置字体
		
		edit_name.setTypeface(MyApp.getIntance().face);
	}

	private void initPortrait() {
		String name = ProfileHelper.getProfileName();
		// This reverses the normalization in actionClickSave, so a stored placeholder shows as an
		// empty field with its hint.
		if (name.equalsIgnoreCase("NAME")
				|| name.equalsIgnoreCase(getString(R.string.Protrait_NAME)))
			edit_name.setText(null);
		else
			edit_name.setText(name);

		String headPath = ProfileHelper.getProfileHeadPath();
		// decodeFile yields null when no portrait file exists or it cannot be decoded, and then
		// the layout's default image stays.
		Bitmap bt = BitmapFactory.decodeFile(headPath);
		if (bt != null)
			image_portrait.setImageBitmap(bt);// 显示存储在内存卡中的头像
	}

	private void initUI(View view) {
		image_portrait = (MyCircleImageView) view.findViewById(R.id.image_portrait_);
		image_portrait.setOnClickListener(myOnClickListener);
		edit_name = (EditText) view.findViewById(R.id.edit_name);
		edit_name.setOnClickListener(myOnClickListener);
		text_save = (TextView) view.findViewById(R.id.text_save);
		text_save.setOnClickListener(myOnClickListener);
		text_settings_default = (TextView) view.findViewById(R.id.text_title_default);
		text_portrait_default = (TextView) view.findViewById(R.id.text_portrait_default);
		text_name_default = (TextView) view.findViewById(R.id.text_name_default);
		button_back = (TextView) view.findViewById(R.id.button_back);
		button_back.setOnClickListener(myOnClickListener);
	}

	/**
	 * One listener serves both the fragment's views and the views inside the portrait dialog, and
	 * it dispatches on the view id.
	 */
	private View.OnClickListener myOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 返回
			case R.id.button_back:
				FragmentHelper.actionBackSettings(PortraitFragment.this, "FRAGMENT_SETTINGS_PORTRAIT");
				break;
			// 单击图像
			case R.id.image_portrait_:
				System.out.println("click portait");
				actionClickPortrait();
				break;
			// 单击文本框
			case R.id.edit_name:
				System.out.println("click name");
				break;
			// 保存设定
			case R.id.text_save:
				actionClickSave();
				break;
			// 单击取消
			case R.id.text_cancle:
				if (dialog_portrait != null) {
					dialog_portrait.dismiss();
					// The cancel view is hidden as well as the dialog being dismissed; each tap on
					// the portrait inflates a new dialog view, so the next dialog shows it again.
					v.setVisibility(View.GONE);
				}
				break;
			// 单击打开相机
			case R.id.text_camera:
				//申请拍照权限
				if(ContextCompat.checkSelfPermission(getActivity(), 
						Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
					requestPermissions(new String[]{Manifest.permission.CAMERA},
							REQUECT_CODE_CAMERA);//缺少权限，显示申请权限对话框
				}else{
					openCamera();
				}
				break;
			// 单击图库
			case R.id.text_gallrey:
				//申请读取存储权限
				if(ContextCompat.checkSelfPermission(getActivity(), 
						Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
					requestPermissions(
			                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
			                REQUECT_CODE_SDCARD);
				}else{
					openGallrey();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onKeyDown() {
		// The hardware back key leaves just as button_back does; a cropped head that was not saved
		// is never written.
		FragmentHelper.actionBackSettings(this, "FRAGMENT_SETTINGS_PORTRAIT");
	}

}
