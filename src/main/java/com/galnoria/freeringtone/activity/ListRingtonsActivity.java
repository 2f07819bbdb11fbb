/*
 * Shows a list of the app's bundled raw audio clips, plays a preview of one clip at a time, and
 * sends a tapped clip to OptionActivity. onCreate builds one SongInfo per R.raw field and gives
 * the list to the adapter, whose callbacks drive playMedia, resumeMedia and pausing through one
 * shared MediaPlayer. That player, the scheduled executor that moves the seek bar, and the current
 * and paused positions are shared state. destroyMedia shuts down the player and executor together
 * and runs before each new player is created. A banner ad loads at start, and a play counter kept
 * in preferences starts a new interstitial request on every fifth preview.
 */
package com.galnoria.freeringtone.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import com.galnoria.freeringtone.R;
import com.galnoria.freeringtone.adapter.ListRingstoneAdapter;
import com.galnoria.freeringtone.model.SongInfo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the adapter's click listener; its own onCompletion does nothing because playMedia and
 * resumeMedia each give the player a completion listener of their own.
 */
public class ListRingtonsActivity extends Activity implements ListRingstoneAdapter.ItemClickListener, MediaPlayer.OnCompletionListener {
	public static final int REQUEST_PERMISSION = 1;
	private InterstitialAd interstitialAd;
	private RecyclerView recyclerView;
	private ArrayList<SongInfo> listSong = new ArrayList<>();
	private MediaPlayer mMediaPlayer = null;
	private Handler mHandler = new Handler();
	private Runnable mRunnable;
	/**
	 * Offset in milliseconds saved by a pause and passed to seekTo by resumeMedia.
	 */
	private int mPositonPause = 0;
	/**
	 * Adapter position of the clip last loaded into the player; -1 until the first play.
	 */
	private int mPositionCurrent = -1;
	private SeekBar mProgressMedia;
	private AdView adView;
	/**
	 * Copy of the play counter stored under the preference key "vc"; playMedia keeps it in the
	 * range 0 to 4.
	 */
	int vc = 0;
	private ListRingstoneAdapter listRingstoneAdapter;
	/**
	 * A new executor is created by each playMedia call and shut down by destroyMedia, so it is
	 * non-null whenever mMediaPlayer is.
	 */
	private ScheduledExecutorService scheduleTaskExecutor;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		destroyMedia();
	}

	@Override
	public void updateProgressMedia(int total, int percent) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_ringstone);
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.inertitals_ads));
		loadInterstitialAd();
		if (!checkPermission()) {
			requestPermission();
		}
		mProgressMedia = findViewById(R.id.seekBar);

		// Display names in array order; the loop below matches them to raw resources by index.
		ArrayList<String> songName = new ArrayList(Arrays.asList(getResources().getStringArray(R.array.array_song)));

		Field[] fields = R.raw.class.getFields();
		// Pairs the i-th raw resource with the i-th name in array_song, so array_song needs
		// at least fields.length entries or get(i) throws.
		for (int i = 0; i < fields.length; i++) {
			// Turns the field name back into the resource id that MediaPlayer.create later plays.
			int id = getResources().getIdentifier(fields[i].getName(), "raw", getPackageName());
			SongInfo infoSong = new SongInfo(id, fields[i].getName(), 0, false, false, songName.get(i));
			listSong.add(infoSong);
		}

		recyclerView = findViewById(R.id.recycle_view);
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager llm = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(llm);
		listRingstoneAdapter = new ListRingstoneAdapter(listSong);
		recyclerView.setAdapter(listRingstoneAdapter);
		listRingstoneAdapter.setItemClickListener(this);
		adView = findViewById(R.id.adView);
		AdRequest aR = new AdRequest.Builder().build();
		adView.loadAd(aR);
		// mMediaPlayer is still null in a new activity, so this call does nothing here.
		destroyMedia();


	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Redraws the list with -2, the same marker the completion listeners pass once playback
		// ends.
		listRingstoneAdapter.updateData(listSong, -2);
	}

	@Override
	public void onClick(SongInfo songInfo) {

		// Release the preview before opening OptionActivity so it does not keep playing behind it.
		destroyMedia();
		Intent i = new Intent(ListRingtonsActivity.this, OptionActivity.class);
		i.putExtra("song", songInfo);
		startActivity(i);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

	}

	/**
	 * The executor is shut down before release so no more progress reads are scheduled against the
	 * released player.
	 */
	private void destroyMedia() {
		if (mMediaPlayer != null) {
			scheduleTaskExecutor.shutdown();
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;

		}
	}

	//click play media and pause new
	@Override
	public void onClickPlayOrPause(SongInfo songInfo, int action, int position) {
		// The first click only seeds the position; playMedia sets it again on every play.
		if (mPositionCurrent == -1) {
			mPositionCurrent = position;
		}
		switch (action) {
			// Action 0 pauses and keeps the offset that resumeMedia later seeks back to.
			case 0:
				mPositonPause = mMediaPlayer.getCurrentPosition();
				mMediaPlayer.pause();
				break;

			case 1:

				// Resumes only when a player exists and the tapped row is the loaded one. For
				// example, if row 2 is paused, play on row 2 seeks back to the saved offset, while
				// play on row 5 starts row 5 from zero.
				if (mMediaPlayer != null) {
					// tiếp tục phát nhạc.
					if (mPositionCurrent == position) {
						resumeMedia();
					} else {
						//bắt đầu phát bài nhạc mới
						playMedia(songInfo, position);
					}
				} else {
					playMedia(songInfo, position);
				}

				break;
			default:
				break;
		}
	}

	/**
	 * Counts the play, swaps in a new player for the clip, marks the row as current in the
	 * adapter, and starts the task that updates the seek bar.
	 */
	public void playMedia(SongInfo songInfo, int position) {

		// Trace from a stored 0: plays one to four raise it to 4, and play five finds 4, asks for
		// an interstitial and stores 0 again.
		vc = loadPreferences("vc");
		if (vc <= 3) {
			vc++;
			SavePreferences("vc", vc);
		} else if (vc == 4) {
			loadInterstitialAd();
			vc = 0;
			SavePreferences("vc", vc);
		}

		mProgressMedia.setVisibility(View.VISIBLE);
		// Must come before mMediaPlayer is reassigned, or the old player and its executor would be
		// left running.
		destroyMedia();
		mMediaPlayer = MediaPlayer.create(this, songInfo.getAudioResource());
		// Duration and getCurrentPosition are both in milliseconds, so the seek bar's maximum and
		// its progress use the same unit.
		int total = mMediaPlayer.getDuration();
		mProgressMedia.setMax(total);
		listRingstoneAdapter.updateData(listSong, position);

		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mMediaPlayer.start();

			}
		});


		scheduleTaskExecutor = Executors.newScheduledThreadPool(1);

		// Keep the progress bar in step with the playback position
		scheduleTaskExecutor.scheduleWithFixedDelay(new Runnable() {
			public void run() {
				mProgressMedia.setProgress(mMediaPlayer.getCurrentPosition());
			}
		}, 1, 1, TimeUnit.MICROSECONDS);

		mPositionCurrent = position;
		// On completion the bar is reset and hidden, the list loses its current row, and the
		// player is released, so the next play builds a new player.
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mProgressMedia.setProgress(0);
				if (mp.isPlaying()) {
					mProgressMedia.setVisibility(View.VISIBLE);
				} else {
					mProgressMedia.setVisibility(View.GONE);
					listRingstoneAdapter.updateData(listSong, -2);
					destroyMedia();

				}


			}
		});
	}

	public void resumeMedia() {
		// Continues from the offset saved by the pause and re-registers the teardown listener,
		// which leaves the bar's progress as it is.
		mMediaPlayer.seekTo(mPositonPause);
		mMediaPlayer.start();
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mp.isPlaying()) {
					mProgressMedia.setVisibility(View.VISIBLE);
				} else {
					mProgressMedia.setVisibility(View.GONE);
					listRingstoneAdapter.updateData(listSong, -2);
					destroyMedia();

				}
			}
		});
	}

	@SuppressLint("InlinedApi")
	private void requestPermission() {
		// onRequestPermissionsResult reads the results by their index in this array, so changing
		// this order changes which flag each result sets.
		ActivityCompat.requestPermissions(this, new String[]
				{
						Manifest.permission.READ_CONTACTS,
						Manifest.permission.WRITE_CONTACTS,
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_SETTINGS

				}, REQUEST_PERMISSION);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
		switch (requestCode) {
			case REQUEST_PERMISSION:
				// Shows the toast only when all five entries are granted; any denial shows
				// nothing.
				if (grantResults.length > 0) {
					boolean contactsRead = grantResults[0] == PackageManager.PERMISSION_GRANTED;
					boolean contactsWrite = grantResults[1] == PackageManager.PERMISSION_GRANTED;
					boolean storageRead = grantResults[2] == PackageManager.PERMISSION_GRANTED;
					boolean storageWrite = grantResults[3] == PackageManager.PERMISSION_GRANTED;
					boolean writeSet = grantResults[4] == PackageManager.PERMISSION_GRANTED;
					if (contactsRead && contactsWrite && storageRead && storageWrite && writeSet) {
						Toast.makeText(ListRingtonsActivity.this, "Permission Granted", Toast.LENGTH_LONG).show();
					}
				}
				break;
		}
	}

	/**
	 * Returns true only when all five permissions are granted; onCreate makes the request when any
	 * of them is missing.
	 */
	public boolean checkPermission() {

		int result = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS);
		int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_CONTACTS);
		int result2 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
		int result3 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int write_setting = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_SETTINGS);
		return result == PackageManager.PERMISSION_GRANTED &&
				result1 == PackageManager.PERMISSION_GRANTED &&
				result2 == PackageManager.PERMISSION_GRANTED &&
				result3 == PackageManager.PERMISSION_GRANTED &&
				write_setting == PackageManager.PERMISSION_GRANTED;
	}

	private void loadInterstitialAd() {
		// Each call sets a new listener and starts a new request; only onAdLoaded adds anything,
		// showing the ad as soon as it arrives.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}

			@Override
			public void onAdFailedToLoad(int i) {
				super.onAdFailedToLoad(i);
			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				if (interstitialAd.isLoaded()) {
					interstitialAd.show();
				}
			}
		});
		AdRequest request = new AdRequest.Builder().build();
		interstitialAd.loadAd(request);
	}


	private void SavePreferences(String key, int value) {
		// getPreferences gives a file private to this activity, so the counter is not shared with
		// other screens.
		SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);
		// commit writes before it returns, so the next loadPreferences reads the new value.
		editor.commit();
	}

	private int loadPreferences(String key) {
		SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
		// A key that has never been stored reads as 0, so counting starts from zero on the first
		// run.
		return preferences.getInt(key, 0);
	}
}
