/*
 * Robolectric tests drive the song list and the options screen through real view clicks. They
 * check the row labels, the players created and their states, the seek bar, the ad log, a stored
 * counter, the permission toast and the bytes of the saved sounds. setUp makes every media source
 * report 1000 ms and records each MediaPlayer created, so players() can report their count and the
 * newest one's state. Each tap idles the main looper afterwards, so posted work has finished
 * before the asserts run.
 */
package com.galnoria.freeringtone.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnoria.freeringtone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver.UpdateStatement;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FreeRingtoneTest {
	/**
	 * Every MediaPlayer created during a test, in the order made, filled by the create listener.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();
	private ActivityController<ListRingtonsActivity> controller;
	private ListRingtonsActivity activity;

	@Before
	public void setUp() {
		// MediaInfo(1000, 0) gives every source a 1000 ms length with no preparation delay, so a
		// song completes once 1000 ms of looper time has passed.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		controller = Robolectric.buildActivity(ListRingtonsActivity.class).setup();
		activity = controller.get();
		// Idling lets the list lay out its rows before any test reads them.
		shadowOf(getMainLooper()).idle();
	}

	private View row(int position) {
		// Rows are read as RecyclerView children, so a position matches a song only while every
		// row is attached from the top.
		return ((ViewGroup) activity.findViewById(R.id.recycle_view)).getChildAt(position);
	}

	private String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private void tapPlay(int position) {
		row(position).findViewById(R.id.btn_play).performClick();
		shadowOf(getMainLooper()).idle();
	}

	// How many players were made, and the state of the newest.
	private String players() {
		// For example, "2 STARTED" means two players exist and the second one is playing. At least
		// one player must exist, or get(-1) throws.
		return players.size() + " " + shadowOf(players.get(players.size() - 1)).getState();
	}

	private void assertHoldsBell(Activity screen, Uri uri) throws IOException {
		try (InputStream saved = screen.getContentResolver().openInputStream(uri);
			 InputStream song = screen.getResources().openRawResource(R.raw.bell)) {
			// Byte-for-byte equality with the bell resource shows that the whole song was copied
			// into the saved item.
			assertArrayEquals(song.readAllBytes(), saved.readAllBytes());
		}
	}

	@Test
	public void listShowsEveryBundledRingtone() {
		String[] names = activity.getResources().getStringArray(R.array.array_song);
		// There must be one row per raw resource, and the names must follow the string array's
		// order.
		assertEquals(R.raw.class.getFields().length, ((ViewGroup) activity.findViewById(R.id.recycle_view)).getChildCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], text(row(i), R.id.tv_name));
		}
	}

	@Test
	public void playPauseResumeAndSwitchRows() throws InterruptedException {
		tapPlay(0);
		// The thread count after the first play is the baseline that later switches must not
		// exceed.
		int threads = Thread.activeCount();
		assertEquals("1 STARTED", players());
		assertEquals("Pause", text(row(0), R.id.btn_play));
		tapPlay(0);
		// Pausing and resuming keep reusing the first player, so the count stays at 1.
		assertEquals("1 PAUSED", players());
		assertEquals("Play", text(row(0), R.id.btn_play));
		tapPlay(0);
		assertEquals("1 STARTED", players());
		tapPlay(1);
		assertEquals("2 STARTED", players());
		// Switching rows ends the old player and creates a new one.
		assertEquals("END", shadowOf(players.get(0)).getState().name());
		assertEquals("Pause", text(row(1), R.id.btn_play));
		Thread.sleep(500);
		// After the switch settles, no extra thread is left running.
		assertEquals(threads, Thread.activeCount());
		activity.onBackPressed();
		// Leaving with back ends the player that is playing.
		assertEquals("2 END", players());
	}

	@Test
	public void playsAgainAfterCompletionAndAfterOptionActivity() {
		tapPlay(0);
		// 1100 ms passes the 1000 ms length, so completion fires, the seek bar hides and the row
		// returns to "Play".
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(View.GONE, activity.findViewById(R.id.seekBar).getVisibility());
		assertEquals("Play", text(row(0), R.id.btn_play));
		tapPlay(0);
		// Playing again after completion needs a new player.
		assertEquals("2 STARTED", players());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.seekBar).getVisibility());

		row(0).performClick();
		// Opening the options, then cycling the list through pause, stop, restart, start and
		// resume, must leave the row at "Play" with a working play button.
		controller.pause().stop().restart().start().resume();
		shadowOf(getMainLooper()).idle();
		assertEquals("Play", text(row(0), R.id.btn_play));
		tapPlay(0);
		assertEquals("3 STARTED", players());
	}

	@Test
	public void fifthPlayRequestsInterstitialAndResetsCounter() {
		ShadowLog.clear();
		for (int i = 0; i < 4; i++) {
			// Taps alternate between rows 0 and 1, so each of the four is a play action, not a
			// pause; none may load an interstitial.
			tapPlay(i % 2);
		}
		assertEquals(0, ShadowLog.getLogsForTag("InterstitialAd").size());
		tapPlay(0);
		// The fifth play must reset the "vc" counter in the activity's private preferences to 0
		// and log exactly one interstitial load.
		assertEquals(0, activity.getPreferences(0).getInt("vc", -1));
		assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
	}

	@Test
	public void requestsPermissionsAtStartAndToastsWhenAllGranted() {
		String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
		// An empty results array means no grant, so no toast may appear.
		activity.onRequestPermissionsResult(ListRingtonsActivity.REQUEST_PERMISSION, permissions, new int[0]);
		assertNull(ShadowToast.getLatestToast());
		// Five zeros: PERMISSION_GRANTED for each.
		activity.onRequestPermissionsResult(ListRingtonsActivity.REQUEST_PERMISSION, permissions, new int[5]);
		assertEquals("Permission Granted", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tapOnRowOpensOptionsThatSetTheSongAsDefaultOrContactsRingtone() throws IOException {
		// Row 2 must open OptionActivity for the song named "Bell".
		row(2).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(OptionActivity.class.getName(), intent.getComponent().getClassName());
		OptionActivity options = Robolectric.buildActivity(OptionActivity.class, intent).setup().get();
		assertEquals("Bell", text(options.getWindow().getDecorView(), R.id.tv_name));
		options.findViewById(R.id.btn_ringtone).performClick();
		// The ringtone button must make the default ringtone URI point at a copy of the bell
		// audio.
		assertHoldsBell(options, RingtoneManager.getActualDefaultRingtoneUri(options, RingtoneManager.TYPE_RINGTONE));

		options.findViewById(R.id.btn_contact).performClick();
		Intent pick = shadowOf(options).getNextStartedActivityForResult().intent;
		List<UpdateStatement> updates = shadowOf(options.getContentResolver()).getUpdateStatements();
		shadowOf(options).receiveResult(pick, Activity.RESULT_CANCELED, null);
		// A cancelled pick must leave the contacts untouched.
		assertEquals(0, updates.size());

		// An example contact URI under the Contacts table, returned as the pick result.
		Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
		shadowOf(options).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
		assertEquals(contact, updates.get(0).getUri());
		// The contact's stored ringtone string must parse to a URI whose content is the bell
		// audio.
		assertHoldsBell(options, Uri.parse(updates.get(0).getContentValues().getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE)));
	}
}
