package com.selmemex.smart_movement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.selmemex.smart_movement.bean.EmergencyContact;
import com.selmemex.smart_movement.database.DatabaseProvider;
import com.selmemex.smart_movement.helper.SosHelper;
import com.selmemex.smart_movement.main.MainActivity;
import com.yundong.trasense.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** SOS: the message and the emergency contacts of the profile in use. */
@RunWith(RobolectricTestRunner.class)
public class SosTest {

	/** The phone's contacts: one person, Ann, with one number. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			boolean phones = uri.getPath().contains("phones");
			MatrixCursor cursor = new MatrixCursor(phones ? new String[] { "data1" } : new String[] { "display_name", "_id" });
			cursor.addRow(phones ? new Object[] { "5550100" } : new Object[] { "Ann", "7" });
			return cursor;
		}
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	private Activity openSos(int contacts) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS,
				Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Activity main = AppStart.launch();
		AppStart.click(main, R.id.button_back);
		for (int i = 0; i < contacts; i++) {
			EmergencyContact contact = new EmergencyContact();
			contact.setContact("C" + i);
			contact.setPhone("555010" + i);
			DatabaseProvider.saveContact(main, contact, MainActivity.initProfileID(main));
		}
		AppStart.click(main, R.id.layout_sos); // the row is hidden for every band type
		return main;
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static ViewGroup rows(Activity main) {
		return (ViewGroup) AppStart.find(main, R.id.ll_contact_item);
	}

	@Test
	public void messageAndContactsAddEditDelete() throws Exception {
		Robolectric.setupContentProvider(Contacts.class, "contacts");
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		Activity main = openSos(0);
		int profile = MainActivity.initProfileID(main);

		AppStart.click(main, R.id.iv_add);
		dialog().findViewById(R.id.iv_contact).performClick();
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://contacts/people/7")));
		assertEquals("5550100", ((EditText) dialog().findViewById(R.id.et_phone)).getText().toString());
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppStart.await(() -> rows(main).getChildCount() == 1);
		List<EmergencyContact> stored = DatabaseProvider.queryContact(main, profile);
		assertEquals("Ann", stored.get(0).getContact());
		assertTrue(DatabaseProvider.queryContact(main, profile + 1).isEmpty());

		rows(main).getChildAt(0).findViewById(R.id.tv_edit).performClick();
		((EditText) dialog().findViewById(R.id.et_name)).setText("Ann B");
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppStart.await(() -> "Ann B".equals(DatabaseProvider.queryContact(main, profile).get(0).getContact()));

		AppStart.await(() -> rows(main).getChildCount() == 1);
		rows(main).getChildAt(0).findViewById(R.id.tv_delete).performClick();
		AppStart.await(() -> rows(main).getChildCount() == 0);
		assertTrue(DatabaseProvider.queryContact(main, profile).isEmpty());

		LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, new Location(LocationManager.GPS_PROVIDER));
		((EditText) AppStart.find(main, R.id.et_help)).setText("Help me");
		AppStart.click(main, R.id.text_save);
		assertEquals("Help me", SosHelper.getSosMessage());
	}

	@Test
	public void addButtonOnlyBelowFiveContacts() throws Exception {
		Activity main = openSos(5);
		AppStart.await(() -> rows(main).getChildCount() == 5);
		View add = AppStart.find(main, R.id.iv_add);
		assertEquals(View.GONE, add.getVisibility());
		rows(main).getChildAt(0).findViewById(R.id.tv_delete).performClick();
		AppStart.await(() -> rows(main).getChildCount() == 4);
		assertEquals(View.VISIBLE, add.getVisibility());
	}
}
