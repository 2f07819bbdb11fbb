/*
 * Shows the name of the song passed in the launching intent, then, on a button tap, copies that
 * song's raw audio into shared storage through MediaStore and makes it the default ringtone,
 * notification or alarm sound. After a contact pick it becomes that contact's ringtone instead.
 * onClick sends the three sound buttons straight to setSong, while the contact button starts a
 * picker whose result comes back through onActivityResult. songInfo is read once in onCreate, and
 * setSong depends on it, so onCreate must run before any tap.
 */
package com.galnoria.freeringtone.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileUtils;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galnoria.freeringtone.R;
import com.galnoria.freeringtone.model.SongInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OptionActivity extends Activity {
	/**
	 * Request code that onActivityResult checks to tell the contact pick apart from any other
	 * result.
	 */
	public static final int REQUEST_CONTACT = 2;
	private SongInfo songInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_option);
		// The caller must put a SongInfo under "song", since the name view here and every later
		// save read it.
		songInfo = (SongInfo) getIntent().getSerializableExtra("song");
		((TextView) findViewById(R.id.tv_name)).setText(songInfo.getName());
	}

	// Each button's android:onClick.
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_ringtone:
				// Each sound button passes its RingtoneManager type, the MediaStore column that
				// marks that kind of audio, and the shared folder for the file; a null contact
				// means the system default is set.
				setSong(RingtoneManager.TYPE_RINGTONE, MediaStore.Audio.Media.IS_RINGTONE, Environment.DIRECTORY_RINGTONES, null);
				break;
			case R.id.btn_notification:
				setSong(RingtoneManager.TYPE_NOTIFICATION, MediaStore.Audio.Media.IS_NOTIFICATION, Environment.DIRECTORY_NOTIFICATIONS, null);
				break;
			case R.id.btn_alarm:
				setSong(RingtoneManager.TYPE_ALARM, MediaStore.Audio.Media.IS_ALARM, Environment.DIRECTORY_ALARMS, null);
				break;
			case R.id.btn_contact:
				// The picked contact comes back through onActivityResult with REQUEST_CONTACT.
				startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), REQUEST_CONTACT);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick changes nothing.
		if (requestCode == REQUEST_CONTACT && resultCode == RESULT_OK && data != null) {
			// A picked contact always gets the song as a ringtone, so the ringtone flag and folder
			// are reused, with the contact's URI as the target.
			setSong(RingtoneManager.TYPE_RINGTONE, MediaStore.Audio.Media.IS_RINGTONE, Environment.DIRECTORY_RINGTONES, data.getData());
		}
	}

	// Copies the song's raw resource into shared storage, then makes it the default sound of the type,
	// or the ringtone of the contact when one is given.
	private void setSong(int type, String flag, String directory, Uri contact) {
		ContentValues values = new ContentValues();
		// The stored file is named after the song's file name plus ".ogg", so a file name of "x"
		// is saved as "x.ogg".
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, songInfo.getFileName() + ".ogg");
		values.put(MediaStore.MediaColumns.TITLE, songInfo.getName());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/ogg");
		values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
		// Setting the type's flag column to true marks the new entry as a ringtone, notification
		// or alarm.
		values.put(flag, true);
		// The returned content URI is both where the bytes are written and the value later stored
		// as the sound.
		Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		// Try-with-resources closes both streams before the sound is set, so the copy is complete
		// first.
		try (InputStream in = getResources().openRawResource(songInfo.getAudioResource());
			 OutputStream out = getContentResolver().openOutputStream(uri)) {
			FileUtils.copy(in, out);
		} catch (IOException e) {
			Toast.makeText(OptionActivity.this, "Could not save the song", Toast.LENGTH_LONG).show();
			// A failed copy returns before any default or contact is changed.
			return;
		}
		if (contact == null) {
			RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
		} else {
			ContentValues ringtone = new ContentValues();
			// The contact's custom ringtone is stored as the string form of the MediaStore URI.
			ringtone.put(ContactsContract.Contacts.CUSTOM_RINGTONE, uri.toString());
			// No selection is given, so the update touches only the row the picked contact URI
			// names.
			getContentResolver().update(contact, ringtone, null, null);
		}
		Toast.makeText(OptionActivity.this, "Sound set", Toast.LENGTH_LONG).show();
	}
}
