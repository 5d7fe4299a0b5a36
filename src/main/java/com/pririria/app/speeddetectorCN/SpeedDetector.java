/*
 * Runs a driving screen that shows current speed, distance to the next warning point, GPS state,
 * and nearby police and traffic-jam reports. A Detector built on the location manager reports
 * events through a listener, and every callback posts its work to the main-thread Handler, which
 * updates the images and plays sounds. A Worker posts mMapUpdateRunnable at a fixed interval.
 * Every few ticks that runnable fetches jam and police data around the current fix on a background
 * thread, and checkTrafficChange then compares the results with the last arrays seen to switch
 * icons and sounds. Preferences are re-read and pushed into the detector on every onResume, and a
 * full wake lock is held from onResume to onPause.
 */
package com.pririria.app.speeddetectorCN;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pririria.app.speeddetector.api.Constant;
import com.pririria.app.speeddetector.api.Detector;
import com.pririria.app.speeddetector.api.DetectorListener;
import com.pririria.app.speeddetector.api.MyPreference;
import com.pririria.app.speeddetector.api.MyViews;
import com.pririria.app.speeddetector.api.SoundManager;
import com.pririria.app.speeddetector.api.Traffic;
import com.pririria.app.speeddetector.api.TrafficRequest;
import com.pririria.location.HxLocationManager;
import com.pririria.location.IntLocation;
import com.pririria.util.worker.Worker;

public class SpeedDetector extends Activity {
	/**
	 * Set from preferences in getSetting; when false, the over-speed tip still appears but without
	 * a sound.
	 */
	private boolean mOverSpeedSound = true;
	/**
	 * Gates only the first-warning sound; the second warning plays regardless.
	 */
	private boolean mTimes = true;
	/**
	 * These defaults equal the mode-true values that getSetting assigns; both distances also set
	 * the far/mid/near thresholds in setDistance.
	 */
	private int mFirstDistance = 500;
	private int mSecondDistance = 150;
	private boolean mSetSelf;
	private int customSpeed;
	private String mUid = null;

	private SoundManager mSoundManager;

	private ImageView mImageGpsState;
	private ImageView mImageTip;
	private ImageView mImageFar;
	private ImageView mImageMid;
	private ImageView mImageNear;
	private ImageView mImageNoGpsBar;
	private ImageView mImageRoads;
	private ImageView mImageSuck;
	private ImageView mImagePolice;

	private TextView mTextSpeedNow;
	private ImageView mImageSpeedNowState;
	private Worker mMapWorker = null;
	/**
	 * Toggled only by the speed-bucket logic in onSpeedChange, with runOpenTime limiting how often
	 * it can turn on.
	 */
	private boolean isRunOpen = false;
	private long runOpenTime = 0;
	private HxLocationManager mLocationManager = null;
	private Detector detector;

	/**
	 * Each flag lets its sound play once when results go from empty to non-empty, and is cleared
	 * when results become empty again.
	 */
	private boolean isSoundJam = false;
	private boolean isSoundPolice = false;
	/**
	 * Volatile because it is set false on the request thread and read by sendRequest on the main
	 * thread; it keeps periodic fetches from overlapping.
	 */
	private volatile boolean isSend = false;

	/**
	 * Position of the last completed fetch; periodic fetches are skipped within 1500 of it.
	 */
	private IntLocation mLastGetResultLocation = null;
	/**
	 * Shared by the police and jam sounds so that the two are spaced at least 5000 ms apart.
	 */
	private long mLastSoundTime = 0;

	/**
	 * Last arrays taken from TrafficRequest, compared by reference in checkTrafficChange to detect
	 * a new result.
	 */
	private Traffic[] mTraffics = null;
	private Traffic[] mPolice = null;

	/**
	 * Created during construction on the main thread, so every runnable posted here touches views
	 * on the UI thread.
	 */
	final Handler mHandler = new Handler();

	private PowerManager mPowerManager;

	private PowerManager.WakeLock mWakeLock;

	/**
	 * Tracks whether mWakeLock is held, so onPause releases only a lock that onResume acquired.
	 */
	private boolean isLocked = false;

	/**
	 * Current road-animation bucket; it starts at 0, so early speeds under 15 leave the layout's
	 * road background untouched.
	 */
	int laststate = 0;
	
	Toast toast = null;
	
	long mLastRequestMsgTime = System.currentTimeMillis();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_new);

		// initViews and setClickListener both look up views in the layout, so they must run after
		// setContentView.
		initViews();
		setClickListener();
		setSoundManager();
		setWorkers();

	}

	/**
	 * The worker only posts to the main thread; counting ticks and deciding when to fetch happen
	 * inside mMapUpdateRunnable.
	 */
	private void setWorkers() {
		mMapWorker = new Worker() {

			@Override
			public void process() {
				mHandler.post(mMapUpdateRunnable);

			}
		};
		mMapWorker.setInterval(1000);
		mMapWorker.start();
	}

	/**
	 * Registers five sounds under Constant keys; playSound later finds each one by the same key.
	 */
	private void setSoundManager() {
		mSoundManager = new SoundManager();
		mSoundManager.initSounds(getBaseContext());
		mSoundManager.addSound(Constant.FIRST_WARNING, R.raw.camera_far);
		mSoundManager.addSound(Constant.SECOND_WARNING, R.raw.camera_near);
		mSoundManager.addSound(Constant.OVER_SPEED, R.raw.speedlimit);
		mSoundManager.addSound(Constant.TRAFFIC_JAM, R.raw.traffic);
		mSoundManager.addSound(Constant.POLICE, R.raw.police);
	}

	protected void onResume() {
		super.onResume();
		// Re-reading here on every resume makes changes from the Setting screen take effect on
		// return.
		getSetting();
		// The location manager and detector are created once and reused across resumes; only the
		// settings copied below change.
		if (mLocationManager == null) {
			mLocationManager = new HxLocationManager(this);
			mLocationManager.startAll();
		}
		if (detector == null) {
			detector = new Detector(1000, mLocationManager);
			setDetectorListener();
			detector.start();
		}
		detector.mUid = mUid;
		detector.mFirstDistance = mFirstDistance;
		detector.mSecondDistance = mSecondDistance;
		detector.customSpeed = customSpeed;
		detector.mSetSelf = mSetSelf;
		// The guard prevents a second acquire while a lock is already held; onPause clears the
		// flag when it releases.
		if (!isLocked) {
			mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

			mWakeLock = mPowerManager.newWakeLock(
					PowerManager.FULL_WAKE_LOCK, "BackLight");

			isLocked = true;
			mWakeLock.acquire();
		}
	}

	/**
	 * Only the wake lock is released here; the detector, worker and location updates keep running
	 * until onDestroy.
	 */
	protected void onPause() {
		super.onPause();
		if (isLocked) {
			isLocked = false;
			mWakeLock.release();
		}
	}

	public void onDestroy() {
		// Stops the detector and worker before stopping location updates, so neither keeps polling
		// a stopped manager.
		detector.stop();
		mMapWorker.stop();
		mLocationManager.stopAll();
		mSoundManager.release();
		TrafficRequest.clear();
		super.onDestroy();
	}

	private void setDetectorListener() {
		// Each listener callback posts to mHandler, so it may be called from any thread while
		// views and sounds are still handled on the main thread.
		detector.setListener(new DetectorListener() {

			@Override
			public void onDistanceUpdated(int distance) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						setDistance(distance);
					}
				});
			}

			@Override
			public void onHypervelocity(boolean isHypervelocity) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// While enabled, the sound plays on every true report, not only on the
						// change to over-speed.
						if (isHypervelocity) {
							mImageTip.setVisibility(View.VISIBLE);
							if (mOverSpeedSound)
								mSoundManager.playSound(Constant.OVER_SPEED);
						} else {
							mImageTip.setVisibility(View.GONE);
						}
					}
				});
			}

			@Override
			public void onFirstWarning() {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (mTimes)
							mSoundManager.playSound(Constant.FIRST_WARNING);
					}
				});
			}

			@Override
			public void onGpsStateChange(boolean isGpsOn) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// A restored fix resets the speed display to 0 until the next speed
						// update.
						if (isGpsOn) {
							mImageGpsState.setVisibility(View.GONE);
							mImageNoGpsBar.setVisibility(View.GONE);
							mImageSpeedNowState.setVisibility(View.VISIBLE);
							mTextSpeedNow.setVisibility(View.VISIBLE);
							mImageSpeedNowState
									.setImageResource(R.drawable.img_speed_0);
							mTextSpeedNow.setText("0");
						} else {
							mImageGpsState.setVisibility(View.VISIBLE);
							mImageNoGpsBar.setVisibility(View.VISIBLE);
							mImageSpeedNowState.setVisibility(View.GONE);
							mTextSpeedNow.setVisibility(View.GONE);
						}
					}
				});

			}

			@Override
			public void onSecondWarning() {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mSoundManager.playSound(Constant.SECOND_WARNING);
					}
				});
			}

			@Override
			public void onSpeedChange(final int speed) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						String speedString = Integer.toString(speed);
						mTextSpeedNow.setText(speedString);
						// Buckets are 10 wide and centred on multiples of ten; for example, 47
						// falls below 55 and shows img_speed_50, 134 shows img_speed_130, and
						// anything from 135 up shows img_speed_140.
						if (speed < 5) {
							mImageSpeedNowState
									.setImageResource(R.drawable.img_speed_0);
						} else if (speed < 15) {
							mImageSpeedNowState
									.setImageResource(R.drawable.img_speed_10);
						} else if (speed < 25) {
							mImageSpeedNowState
									.setImageResource(R.drawable.img_speed_20);
						} else if (speed < 35) {
							mImageSpeedNowState
									.setImageResource(R.drawable.img_speed_30);
						} else if (speed < 45) {
							mImageSpeedNowState
									.setImageResource(R.drawable.img_speed_40);
						} else if (speed < 55) {
							mImageSpeedNowState
									.setImageResource(R.drawable.img_speed_50);
						} else if (speed < 65) {
							mImageSpeedNowState
									.setImageResource(R.drawable.img_speed_60);
						} else if (speed < 75) {
							mImageSpeedNowState
									.setImageResource(R.drawable.img_speed_70);
						} else if (speed < 85) {
							mImageSpeedNowState
									.setImageResource(R.drawable.img_speed_80);
						} else if (speed < 95) {
							mImageSpeedNowState
									.setImageResource(R.drawable.img_speed_90);
						} else if (speed < 105) {
							mImageSpeedNowState
									.setImageResource(R.drawable.img_speed_100);
						} else if (speed < 115) {
							mImageSpeedNowState
									.setImageResource(R.drawable.img_speed_110);
						} else if (speed < 125) {
							mImageSpeedNowState
									.setImageResource(R.drawable.img_speed_120);
						} else if (speed < 135) {
							mImageSpeedNowState
									.setImageResource(R.drawable.img_speed_130);
						} else {
							mImageSpeedNowState
									.setImageResource(R.drawable.img_speed_140);
						}

						// Picks the road animation; for example, 47 falls below 50 and gives state
						// 4 (animation_road4), while any speed from 90 up gives state 1.
						int state = 0;
						if (speed < 15) {
							state = 0; // 0
						} else if (speed < 30) {
							state = 5; // 20
						} else if (speed < 50) {
							state = 4; // 40
						} else if (speed < 70) {
							state = 3; // 60
						} else if (speed < 90) {
							state = 2; // 80
						} else {
							state = 1; // 100~
						}

						// Acting only on a bucket change keeps the animation from restarting on
						// every speed report.
						if (laststate != state) {
							laststate = state;
							// The cast assumes the road view's current background is an
							// AnimationDrawable, which must also hold for the layout's initial
							// background.
							AnimationDrawable frameAnimation = (AnimationDrawable) mImageRoads
									.getBackground();

							// When the new state is 0, no new background is set, so the previous
							// animation stays in place but stopped.
							if (frameAnimation.isRunning())
								frameAnimation.stop();

							switch (state) {
							case 1:
								mImageRoads
										.setBackgroundResource(R.drawable.animation_road1);
								break;
							case 2:
								mImageRoads
										.setBackgroundResource(R.drawable.animation_road2);
								break;
							case 3:
								mImageRoads
										.setBackgroundResource(R.drawable.animation_road3);
								break;
							case 4:
								mImageRoads
										.setBackgroundResource(R.drawable.animation_road4);
								break;
							case 5:
								mImageRoads
										.setBackgroundResource(R.drawable.animation_road5);
								break;
							}

							if (state > 0) {
								// The background is fetched again because setBackgroundResource
								// installed a new drawable, and frameAnimation still points to the
								// old one.
								AnimationDrawable frameAnimation2 = (AnimationDrawable) mImageRoads
										.getBackground();
								frameAnimation2.start();
								if (isRunOpen) {
									isRunOpen = false;

								}
							} else {
								// The flag can turn on at most once per 120000 ms, measured from
								// runOpenTime.
								if (!isRunOpen
										&& (System.currentTimeMillis() - runOpenTime) > (120 * 1000)) {
									isRunOpen = true;
									runOpenTime = System.currentTimeMillis();
								}
							}

						}
					}
				});
			}
		});
	}

	/**
	 * Mode true selects distances 500/150 and mode false selects 1000/300; onResume then copies
	 * them into the detector.
	 */
	private void getSetting() {
		mUid = MyPreference.getUid(this);
		boolean mode = MyPreference.getMode(this);
		if (mode) {
			mFirstDistance = 500;
			mSecondDistance = 150;
		} else {
			mFirstDistance = 1000;
			mSecondDistance = 300;
		}
		mTimes = MyPreference.getTimes(this);
		mOverSpeedSound = MyPreference.getOverSpeed(this);
		mSetSelf = MyPreference.getSetSelf(this);
		customSpeed = MyPreference.getCustomSpeed(this);
	}

	private void initViews() {
		MyViews.setBackground(this);
		mImageGpsState = (ImageView) findViewById(R.id.ImageView_GpsState);
		mImageTip = (ImageView) findViewById(R.id.ImageView_Tip);
		mImageFar = (ImageView) findViewById(R.id.ImageView_Far);
		mImageMid = (ImageView) findViewById(R.id.ImageView_Mid);
		mImageNear = (ImageView) findViewById(R.id.ImageView_Near);
		mImageNoGpsBar = (ImageView) findViewById(R.id.ImageView_NoGpsBar);
		mImageRoads = (ImageView) findViewById(R.id.ImageView_Road);
		mImageSuck = (ImageView) findViewById(R.id.ImageView_Suck_line);
		mImagePolice = (ImageView) findViewById(R.id.ImageView_Police);

		mTextSpeedNow = (TextView) findViewById(R.id.TextView_SpeedNow);
		mImageSpeedNowState = (ImageView) findViewById(R.id.ImageView_SpeedNowState);

		// The custom font comes from the app's assets and applies only to the speed text.
		Typeface face = Typeface.createFromAsset(getAssets(),
				"fonts/A Love of Thunder.ttf");
		mTextSpeedNow.setTypeface(face);

	}

	private void setClickListener() {
		// A single listener routes clicks by view id for every button wired below.
		View.OnClickListener handler = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ImageButton_Setting:
					clickSetting();
					break;
				case R.id.ImageButton_About:
					clickAbout();
					break;
				case R.id.ImageButton_Police:
					clickReportPolice();
					break;
				case R.id.ImageButton_Long:
					clickReportTrafficJam();
					break;
				case R.id.TextView_Banner:
					clickBanner();

					break;
				}
			}

		};
		View police = findViewById(R.id.ImageButton_Police);
		View trafficJam = findViewById(R.id.ImageButton_Long);
		View about = findViewById(R.id.ImageButton_About);
		View setting = findViewById(R.id.ImageButton_Setting);
		TextView seeItHere = (TextView) findViewById(R.id.TextView_Banner);

		// The banner text is emptied and the second banner is hidden.
		seeItHere.setText(""); // 拿掉廣告字樣
		findViewById(R.id.TextView_Banner1).setVisibility(View.INVISIBLE);

		police.setOnClickListener(handler);
		trafficJam.setOnClickListener(handler);
		about.setOnClickListener(handler);
		setting.setOnClickListener(handler);

		// Each button gets its normal and pressed drawables.
		MyViews.setViewTouchListener(police, R.drawable.btn_police,
				R.drawable.btn_police_click);
		MyViews.setViewTouchListener(trafficJam, R.drawable.btn_long, R.drawable.btn_long_f);
		MyViews.setViewTouchListener(about, R.drawable.btn_about,
				R.drawable.btn_about_f);
		MyViews.setViewTouchListener(setting, R.drawable.btn_setting,
				R.drawable.btn_setting_f);

	}

	/**
	 * Opens a fixed web page in an external viewer through ACTION_VIEW.
	 */
	protected void clickBanner() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri
				.parse("http://www.vendor.example/product/gps.htm"));
		startActivity(intent);
	}

	private void setDistance(int distance) {
		// Integer division happens first: with mFirstDistance 500, the far threshold is 500/3*2 =
		// 166*2 = 332. A distance of 400 shows far, 200 shows mid (above 150), and 100 shows near.
		if (distance > mFirstDistance / 3 * 2) {
			mImageFar.setVisibility(View.VISIBLE);
			mImageMid.setVisibility(View.INVISIBLE);
			mImageNear.setVisibility(View.INVISIBLE);
		} else if (distance > mSecondDistance) {
			mImageFar.setVisibility(View.INVISIBLE);
			mImageMid.setVisibility(View.VISIBLE);
			mImageNear.setVisibility(View.INVISIBLE);
		} else if (distance == -1){
			mImageFar.setVisibility(View.INVISIBLE);
			mImageMid.setVisibility(View.INVISIBLE);
			mImageNear.setVisibility(View.INVISIBLE);
		} else {
			mImageFar.setVisibility(View.INVISIBLE);
			mImageMid.setVisibility(View.INVISIBLE);
			mImageNear.setVisibility(View.VISIBLE);
		}
	}

	// 每隔數次更新即依目前位置查詢路況及警察資訊
	Runnable mMapUpdateRunnable = new Runnable() {
		// Tick counter; it runs on the main thread. Starting from 0, the first fetch happens when
		// i reaches 6, then i goes back to 0 and is incremented to 1, so later fetches come every
		// 6 ticks. Without a fix, i keeps growing and a fetch happens as soon as a fix appears.
		int i = 0;

		@Override
		public void run() {
			final IntLocation loc = mLocationManager.getGpsLocation();
			if ((i > 5) && (loc != null)) {
				i = 0;
				sendRequest(loc, true);
			}

			i++;

		}
	};

	private void clickReportPolice() {
		// A report needs a current GPS fix; without one, only an alert is shown.
		final IntLocation gpsLoc = mLocationManager.getGpsLocation();

		if (gpsLoc != null) {

			final ProgressDialog progressDialog = ProgressDialog.show(this,
					getString(R.string.reporting_police),
					getString(R.string.reporting_police));

			// The network report runs on its own thread, and the result alert is posted back
			// through mHandler.
			Thread t = new Thread(new Runnable() {

				@Override
				public void run() {

					final boolean isSuccess = TrafficRequest
							.sendPoliceReport(
									String.valueOf(gpsLoc.getLatitude()),
									String.valueOf(gpsLoc.getLongitude()));

					progressDialog.dismiss();

					mHandler.post(new Runnable() {

						@Override
						public void run() {
							if (isSuccess) {
								MyViews.alertMessage(SpeedDetector.this, getString(R.string.police_report_success));
							} else {
								MyViews.alertMessage(SpeedDetector.this, getString(R.string.police_report_failed));
							}

						}
					});

					// A successful report forces a refresh around the reported point, with
					// checkDistance false so the in-flight and 1500-distance checks are skipped.
					if (isSuccess) {
						sendRequest(gpsLoc, false);
					}

				}
			});
			t.start();
		} else {
			MyViews.alertMessage(SpeedDetector.this, getString(R.string.cannot_report_police));
		}

	}

	private void sendRequest(final IntLocation loc, final boolean checkDistance) {

		// Periodic calls pass true; forced refreshes after a report pass false and always start a
		// fetch.
		if (checkDistance) {

			if (isSend)
				return;

			// 距離不超過1500則不取值
			if (mLastGetResultLocation != null) {
				if (mLastGetResultLocation.distanceTo(loc) <= 1500) {
					return;
				}
			}
		}

		// Set before the thread starts, so a periodic call made while this fetch runs returns
		// early.
		isSend = true;
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Jams are requested within radius 1500 and police within 3000, one after the
				// other on this thread.
				TrafficRequest.requestTrafficJam(loc.getLatitude(),
						loc.getLongitude(), 1500);
				TrafficRequest.requestPolice(loc.getLatitude(),
						loc.getLongitude(), 3000);
				// Updated only after both requests return, so the distance check measures from the
				// last completed fetch.
				mLastGetResultLocation = loc;
				isSend = false;

				checkTrafficChange();

			}
		}).start();

	}

	// synchronized: a refresh after a report may run beside a periodic one
	private synchronized void checkTrafficChange() {
		// Compared by reference: if TrafficRequest still returns the same array, nothing is
		// redone.
		if (mPolice != TrafficRequest.getPolice()) {
			mPolice = TrafficRequest.getPolice();

			if (mPolice == null || mPolice.length == 0) {
				isSoundPolice = false;
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mImagePolice.setVisibility(View.INVISIBLE);

					}
				});
			} else {
				if (!isSoundPolice) {
					// If the last sound was under 5000 ms ago, this sleeps a full 5000 on the
					// request thread while holding the lock; for example, a sound 2000 ms earlier
					// gives a 7000 ms gap.
					if (System.currentTimeMillis() - mLastSoundTime < 5000) {
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {
						}
					}

					isSoundPolice = true;

					// The sound plays from this background thread; only the icon change is posted
					// to the main thread.
					mSoundManager.playSound(Constant.POLICE);
					mLastSoundTime = System.currentTimeMillis();
				}

				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mImagePolice.setVisibility(View.VISIBLE);
					}
				});
			}
		}
		// Same scheme for jams: a new non-empty array sounds once and shows map_suck_line_s, and
		// an empty one restores map_suck_line.
		if (mTraffics != TrafficRequest.getTrafficJam()) {
			mTraffics = TrafficRequest.getTrafficJam();

			if (mTraffics == null || mTraffics.length == 0) {
				isSoundJam = false;
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mImageSuck.setImageResource(R.drawable.map_suck_line);
					}
				});

			} else {
				if (!isSoundJam) {
					if (System.currentTimeMillis() - mLastSoundTime < 5000) {
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {
						}
					}
					mLastSoundTime = System.currentTimeMillis();
					isSoundJam = true;
					mSoundManager.playSound(Constant.TRAFFIC_JAM);
				}

				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mImageSuck
								.setImageResource(R.drawable.map_suck_line_s);
					}
				});

			}
		}
	}

	/**
	 * Works like the police report, but a successful jam report does not trigger a refresh.
	 */
	private void clickReportTrafficJam() {
		final IntLocation gpsLoc = mLocationManager.getGpsLocation();
		if (gpsLoc != null) {
			final ProgressDialog progressDialog = ProgressDialog.show(this,
					getString(R.string.reporting_traffic),
					getString(R.string.reporting_traffic));

			Thread t = new Thread(new Runnable() {

				@Override
				public void run() {

					// Coordinates are sent as strings, while sendRequest passes them to the fetch
					// methods unconverted.
					final boolean isSuccess = TrafficRequest.sendReport(String
							.valueOf(gpsLoc.getLatitude()), String
							.valueOf(gpsLoc.getLongitude()));
					progressDialog.dismiss();

					mHandler.post(new Runnable() {

						@Override
						public void run() {
							if (isSuccess) {
								MyViews.alertMessage(SpeedDetector.this, getString(R.string.traffic_report_success));
							} else {
								MyViews.alertMessage(SpeedDetector.this, getString(R.string.traffic_report_failed));
							}

						}
					});

				}
			});
			t.start();
		} else {
			MyViews.alertMessage(SpeedDetector.this, getString(R.string.cannot_report_traffic));
		}

	}

	/**
	 * Opens the About screen; this activity stays underneath and its detector keeps running.
	 */
	private void clickAbout() {
		Intent intent = new Intent(this, About.class);
		startActivity(intent);
	}

	/**
	 * Returning from Setting calls onResume, which re-reads the preferences changed there.
	 */
	private void clickSetting() {
		Intent intent = new Intent(this, Setting.class);
		startActivity(intent);
	}

}
