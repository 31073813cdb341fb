/*
 * Runs the game activity. onCreate records the static instance, hands itself to IAPAmazon, starts
 * and binds NotifyService, registers with ADM when there is no registration ID yet, and passes
 * notification text in the launch intent to native code. Native code calls the static methods to
 * keep the local notification schedule in a preferences file and in the bound service. Between
 * onResume and onPause, push messages reach native code through a broadcast receiver, and
 * ADMMessageHandler.inBackground is false.
 */
package com.drasano.wonderland;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import com.amazon.device.messaging.ADM;
import com.drasano.wonderland.AmazonBilling.IAPAmazon;
import com.drasano.wonderland.AmazonNotification.ADMMessageHandler;
import com.drasano.wonderland.appUtils.JavaStatsTracker2CppJni;
import com.drasano.wonderland.notification.NotifyService;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * The game's activity: the engine's view, with Amazon purchases, push messages and local
 * notifications around it.
 */
public class WonderlandMainActivity extends Cocos2dxActivity {

	static final String TAG = "WonderlandMainActivity";

	/**
	 * Set in onCreate and never cleared. The static methods called by native code dereference it,
	 * so they need onCreate to have run first.
	 */
	private static WonderlandMainActivity _instance = null;
	/**
	 * Null until the binding connects and again after a disconnect, so callers check it before
	 * use.
	 */
	private NotifyService _notifyService = null;

	/**
	 * The binder is cast to NotifyService.LocalBinder, which only works while the service runs in
	 * this process.
	 */
	private final ServiceConnection _notifyConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			_notifyService = ((NotifyService.LocalBinder) service).getService();
		}

		public void onServiceDisconnected(ComponentName name) {
			_notifyService = null;
		}
	};

	// a push message that arrives while the game is in front (ADMMessageHandler.onMessage)
	private final BroadcastReceiver _messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The message text is read from the extra whose key is the json_data_msg_key string
			// resource.
			trackRemoteNotification(intent.getStringExtra(getString(R.string.json_data_msg_key)));
		}
	};

	public static Activity getInstance() {
		return _instance;
	}

	public static void leaveBreadcrumb(final String breadcrumb) {
		Log.i(TAG, "breadcrumb: " + breadcrumb);
	}

	public String getUDID() {
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_instance = this;
		// onResume later calls the getInstance() that takes no activity, so this call has to come
		// first.
		IAPAmazon.getInstance(this);

		final Intent notifyIntent = new Intent(this, NotifyService.class);
		// The service is started as well as bound, so it keeps running after unbindService in
		// onDestroy.
		startService(notifyIntent);
		bindService(notifyIntent, _notifyConnection, Context.BIND_AUTO_CREATE);

		final ADM adm = new ADM(this);
		// Registration happens only once per stored ID; the result reaches ADMMessageHandler as a
		// registration intent.
		if (adm.getRegistrationId() == null) {
			adm.startRegister();
		}

		trackNotification(getIntent());
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		// A notification tapped while the activity already exists arrives here rather than in
		// onCreate.
		trackNotification(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// While this is false and the receiver is registered, pushed messages go to the game; once
		// paused, they are posted to the tray instead.
		ADMMessageHandler.inBackground = false;
		final IntentFilter filter = new IntentFilter(getString(R.string.intent_msg_action));
		filter.addCategory(getString(R.string.intent_msg_category));
		registerReceiver(_messageReceiver, filter);
		IAPAmazon.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		// Set before the receiver goes away, so a message arriving in between is handled as a
		// background message.
		ADMMessageHandler.inBackground = true;
		unregisterReceiver(_messageReceiver);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unbinding ends only the binding; the service started in onCreate keeps running.
		unbindService(_notifyConnection);
		super.onDestroy();
	}

	/**
	 * Called by the native game: a local notification at time (epoch milliseconds). The schedule is
	 * stored as NotifyService.onCreate reads it, so that a restarted service reloads it.
	 */
	public static void setNotification(final String message, final long time) {
		// The schedule is an indexed list. With size 2, this call writes notification_msg_2 and
		// notification_time_2 and sets size to 3. commit writes it at once, before the service is
		// called.
		final SharedPreferences schedule = _instance.getSharedPreferences("notification_array", MODE_MULTI_PROCESS);
		final int size = schedule.getInt("notification_size", 0);
		schedule.edit()
				.putString("notification_msg_" + size, message)
				.putLong("notification_time_" + size, time)
				.putInt("notification_size", size + 1)
				.commit();
		// A call that throws is only logged, and the entry stays in the stored schedule.
		if (_instance._notifyService != null) {
			try {
				_instance._notifyService.setNotification(message, time);
			} catch (Exception e) {
				Log.e(TAG, "setNotification: " + e);
			}
		}
	}

	/** Called by the native game: cancels every local notification and clears the schedule. */
	public static void removeAllNotification() {
		// Clearing also removes notification_size, so the next setNotification writes index 0
		// again.
		_instance.getSharedPreferences("notification_array", MODE_MULTI_PROCESS).edit().clear().commit();
		if (_instance._notifyService != null) {
			_instance._notifyService.removeAllNotification();
		}
	}

	// a tapped notification opens the activity with its text in one of these extras
	private void trackNotification(final Intent intent) {
		// Both extras may be present; the local one is queued first. queueEvent runs each call on
		// the engine's GL thread rather than the UI thread.
		final String localNotification = intent.getStringExtra("localNotification");
		if (localNotification != null) {
			Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
				public void run() {
					JavaStatsTracker2CppJni.trackLocalNotification(localNotification);
				}
			});
		}
		final String remoteNotification = intent.getStringExtra("remoteNotification");
		if (remoteNotification != null) {
			trackRemoteNotification(remoteNotification);
		}
	}

	/**
	 * Static so that the receiver and trackNotification share it; the view's static instance must
	 * already exist.
	 */
	private static void trackRemoteNotification(final String message) {
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			public void run() {
				JavaStatsTracker2CppJni.trackRemoteNotification(message);
			}
		});
	}
}
