/*
 * Acts as a startup gate. On each resume it checks, in order, for a saved agreement, an active
 * network, enabled GPS and a matching app version. It then goes to SpeedDetector or Sign,
 * depending on the login result. The version check and the login run once, on checkVersionThread.
 * Dialogs are posted through mHandler, and most of their buttons finish the activity. isInterrupt,
 * set in onDestroy, stops the worker from acting after the activity is gone.
 */
package com.pririria.app.speeddetectorCN;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import com.pririria.app.speeddetector.api.MyPreference;
import com.pririria.app.speeddetector.api.MyViews;
import com.pririria.app.speeddetector.api.Request;

public class Loading extends Activity {

	/**
	 * Written on the main thread in onDestroy and read by checkVersionThread. It is volatile so
	 * the worker sees the write. Once it is true, the version result triggers no dialog and no
	 * activity start.
	 */
	private volatile boolean isInterrupt = false;
	private boolean isShowAgree = false;

	/**
	 * Created while the activity is constructed on the main thread, so the Runnables posted to it
	 * run on the main thread.
	 */
	final Handler mHandler = new Handler();

	Thread checkVersionThread = new Thread() {
		public void run() {
			int j = 0;
			String value;
			// Tries up to three times and stops at the first non-null reply. For example, null,
			// null, then a reply ends after the third call with that reply.
			do {
				j++;
				value = Request.getVersionCheck();
			} while (value == null && j < 3);

			if (!isInterrupt) {
				// Three failed tries are treated as a network problem, and the dialog's button
				// closes the activity.
				if (value == null) {
					mHandler.post(new Runnable() {
						public void run() {
							MyViews.alertOKMessage(Loading.this,
									getString(R.string.check_network),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
											finish();
										}
									});
						}
					});
				} else if (!value.equals(getString(R.string.version_name))) {
					// Any reply that differs from the bundled version_name opens the app's store
					// page and then finishes.
					mHandler.post(new Runnable() {
						public void run() {
							MyViews.alertOKMessage(Loading.this,
									getString(R.string.version_wrong),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
											Intent intent = new Intent(
													Intent.ACTION_VIEW,
													Uri.parse("http://market.android.com/details?id="
															+ getPackageName()));
											startActivity(intent);
											finish();
										}
									});
						}
					});
				} else {
					if (!isInterrupt) {
						// Runs on the worker thread, so the login request inside checkUid stays
						// off the main thread.
						checkUid();
					}

				}
			}
		}

	};

	/**
	 * A stored uid whose login succeeds leads to SpeedDetector. A missing uid or a failed login
	 * leads to Sign. Either way this activity finishes, unless isInterrupt was already set, in
	 * which case nothing starts.
	 */
	private void checkUid() {
		String uid = MyPreference.getUid(this);
		if (!isInterrupt) {
			if (uid != null) {
				boolean loginSuccess = Request.getLogin(uid);
				if (loginSuccess) {
					Intent it = new Intent(this, SpeedDetector.class);
					startActivity(it);
				} else {
					startActivity(new Intent(this, Sign.class));
				}
			} else {
				startActivity(new Intent(this, Sign.class));
			}
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loading);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reruns the whole check chain on every resume, for example after the user returns from
		// the settings screen that launchGPSOptions opens.
		this.checkAgreement();
	}

	private void checkAgreement() {
		// isShowAgree keeps the agreement dialog from being shown again on a later resume.
		if (!MyPreference.getIsAgree(this) && !isShowAgree) {
			LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = factory.inflate(R.layout.agreement,
					(ViewGroup) findViewById(R.id.layout_root));

			final CheckBox cb = (CheckBox) layout
					.findViewById(R.id.CheckBox_Agree);
			Button btnOk = (Button) layout.findViewById(R.id.Button_Ok);
			Button btnCancel = (Button) layout.findViewById(R.id.Button_Cancel);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout);
			// Back cannot dismiss the dialog, so only OK or Cancel closes it.
			builder.setCancelable(false);
			final AlertDialog alertDialog = builder.create();

			btnOk.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Stores whether the box is checked, and continues to checkNetwork either way.
					MyPreference.saveIsAgree(Loading.this, cb.isChecked());
					alertDialog.cancel();
					checkNetwork();
				}
			});
			btnCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					alertDialog.cancel();
					finish();
				}
			});

			alertDialog.show();
			isShowAgree = true;
		} else {
			checkNetwork();
		}
	}

	protected void checkNetwork() {
		ConnectivityManager conManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		// Only an active, available network passes. Otherwise the posted dialog's button closes
		// the activity.
		if (networkInfo != null && networkInfo.isAvailable()) {
			this.checkGPS();
		} else {
			mHandler.post(new Runnable() {
				public void run() {
					MyViews.alertOKMessage(Loading.this,
							getString(R.string.no_network),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									finish();
								}
							});
				}
			});

		}
	}

	private void checkGPS() {
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// With GPS off, the user is offered the settings screen, and the check runs again on the
		// next resume.
		if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			buildAlertMessageNoGps();
		} else if (checkVersionThread.getState() == Thread.State.NEW) {
			// onResume may reach here again; a thread can only be started once
			checkVersionThread.start();
		}

	}

	@Override
	protected void onDestroy() {
		// Set before super.onDestroy so a still-running worker ignores its results. The thread
		// itself keeps running.
		isInterrupt = true;
		super.onDestroy();
	}

	private void buildAlertMessageNoGps() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.gps_enable))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								// Opens location settings without finishing, so coming back
								// resumes this activity and reruns the checks.
								launchGPSOptions();
							}
						})
				.setNegativeButton(getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								dialog.cancel();
								finish();
							}
						});
		// Posted to the main thread's queue, so the dialog is created and shown after the current
		// callback returns.
		mHandler.post(new Runnable() {
			public void run() {
				final AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}

	private void launchGPSOptions() {
		Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(i);
	}
}
