/*
 * Keeps one Socket.IO connection for the logged-in user, logs in over it, and turns server pushes
 * into notifications, sounds, vibration, broadcasts and screen launches. onCreate registers a
 * reconnect receiver, builds one shared Notification and calls startService, which runs
 * connectSocket. The library then calls onConnect, which emits the login package, and every reply
 * arrives through on() into serverPushMessageToMe. That dispatcher handles the login reply,
 * location-update replies and arrays of pushed notices, and sends each notice through
 * showNotification or the new-dispatch handler to a per-event helper. Connection state lives in
 * static fields, so other code can send through sendMessageStatic without binding. A partial wake
 * lock is held from each connect attempt until an error, a disconnect or destroy.
 */
package com.symeza.symeza.cn_sy_10125.websocket;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;

import com.symeza.symeza.cn_sy_10125.SymeZa;
import com.symeza.symeza.cn_sy_10125.SymeZaUtil;
import com.symeza.symeza.cn_sy_10125.R;
import com.symeza.symeza.cn_sy_10125.StringUtil;
import com.symeza.symeza.cn_sy_10125.base.EmptyService;
import com.symeza.symeza.cn_sy_10125.main.Content;
import com.symeza.symeza.cn_sy_10125.main.ordertaxi.AppointCallCarActivity;
import com.symeza.symeza.cn_sy_10125.main.ordertaxi.OrderTaxiForDriverOrderListActivity;
import com.symeza.symeza.cn_sy_10125.main.realtime.rider.RealTimeRiderRateForDriverActivity;
import com.symeza.symeza.cn_sy_10125.main.realtime.rider.RealTimeRiderWaitingGrabedMapActivity;
import com.symeza.symeza.cn_sy_10125.main.realtime.rider.RealTimeRiderWaittingDriverMapActivity;
import com.symeza.symeza.cn_sy_10125.main.taxi.realtime.RealTimeTaxiNewDispatchActivity;
import com.symeza.symeza.cn_sy_10125.util.StaticUtil;

import io.socket.IOAcknowledge;
import io.socket.IOCallback;
import io.socket.SocketIO;
import io.socket.SocketIOException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs as a sticky started service that can also be bound. It is itself the library's IOCallback,
 * so every socket event lands on this instance; the MediaPlayer listener methods it declares are
 * empty.
 */
public class CoreService extends Service implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, IOCallback {
	// This is the tag used to log with
	private static final String TAG = CoreService.class.getSimpleName();

	/**
	 * Notification id used only for the last-location-update notice. Event notices use their own
	 * ids from 100 to 110, one per event kind, so a newer push of one kind replaces only its own
	 * entry.
	 */
	private static final int ID_NOTIFICATION = 1;
	/**
	 * Action the reconnect receiver listens for; senders need the socketevent permission because
	 * the receiver is registered with it.
	 */
	public static final String RE_CONNECT_SOCKET_BROADCAST = "com.symeza.symeza.cn_sy_10125.reconnectsocket";
	/**
	 * The single live connection, static so sendMessageStatic and other classes can reach it
	 * without binding. It is set to null on error and on disconnect, so null means no connection
	 * object exists.
	 */
	public static SocketIO socketStatic = null;
	/**
	 * One Notification object reused for every post. Callers overwrite tickerText, defaults, when
	 * and the event info before each notify, and the object only exists after onCreate.
	 */
	public Notification notification;
	public NotificationManager notificationManager;
	/**
	 * True while a connect or login is in flight; connectSocket does nothing while it is set, so
	 * overlapping attempts never replace the socket.
	 */
	public static boolean isLogining = false;
	/**
	 * Becomes true only when the login reply carries global.success; startService reconnects
	 * whenever it is false.
	 */
	public static boolean isLogined = false;

	/**
	 * Milliseconds the callback sleeps before resending login when the server answers 0 or the
	 * socket exception code.
	 */
	private static final int RECONNECT_TIMEOUT = 30000;
	/**
	 * Formats the current time as month-day hour:minute:second text for notification bodies.
	 */
	private static SimpleDateFormat dateformat = new SimpleDateFormat(
			"MM-dd HH:mm:ss");

	/**
	 * Partial wake lock held from the start of a connect attempt until the socket errors,
	 * disconnects or the service is destroyed, so the CPU stays awake while the connect and login
	 * packets go out.
	 */
	private PowerManager.WakeLock mWakeLock;

	// used for app status.
	public static boolean CoreServiceIsAlive = false;
	/**
	 * The three STATUS values are compared with the CONTENT_STATUS that progressStatus reads from
	 * a screen class. The result decides what tapping the notice opens and whether an in-app
	 * refresh broadcast is sent.
	 */
	public static final int STATUS_BACKGROUND = 1; // 在后台运行
	public static final int STATUS_ON_PROGRESS = 0; // 推送进行中
	public static final int STATUS_FRONT = 2; // 在前台
	/**
	 * Minimum gap in ms between event sounds. One shared timestamp covers every event type, so any
	 * sound silences all the others for 30 s.
	 */
	private static final long SOUND_PLAY_GAP = 30000;
	/**
	 * Throttle for the refresh broadcasts for new nearby taxis, drivers and riders. The three
	 * share last_get_arround_person_time, so one refresh within 30 s suppresses the others.
	 */
	private static final long GET_ARROUND_PERSON_GAP = 30000;
	/**
	 * Gap compared against last_get_order_taxi_time before the reservation-list refresh broadcasts
	 * are sent.
	 */
	private static final long GET_ORDER_TAXI_TIME = 30000;
	private static long last_sound_play_time = 0;
	private static long last_get_arround_person_time = 0;
	private static long last_get_order_taxi_time = 0;
	/**
	 * Receiver registered in onCreate and unregistered in onDestroy; it is kept in a field so both
	 * calls see the same instance.
	 */
	private ReconnectSocketListener mReconnectListener;
	/**
	 * Created on the first valid new-dispatch push and reused afterwards.
	 */
	private MediaPlayer mV2NewDispatchSound;

	// Service Binder
	private final IBinder mBinder = new CoreServiceBinder();

	/**
	 * Connects only when there is no socket or no confirmed login, so a call while already logged
	 * in does nothing.
	 */
	public void startService() {
		if (SymeZaUtil.isDebug) {
			Log.i(TAG, "CoreService startService");
		}
		if (socketStatic == null || !isLogined) {
			connectSocket();
		}
	}

	/**
	 * Opens a fresh socket for the current user. It needs a non-empty user key; with no user or no
	 * key it returns before touching the wake lock or the socket.
	 */
	public void connectSocket() {
		if (SymeZaUtil.userModel == null
				|| StringUtil.isEmpty(SymeZaUtil.userModel.getKey())) {
			if (SymeZaUtil.isDebug) {
				Log.i(TAG, "Usermodel is null or key is null");
			}
			return;
		}
		if (SymeZaUtil.isDebug) {
			Log.i(TAG, "connectSocket");
		}
		// The whole attempt is skipped while another is running. isLogining is cleared again by
		// onError, onDisconnect, a failed create or connect, or a login reply.
		if (!isLogining) {
			// 获取WakeLock，防止休眠中不发送网络请求包
			if (mWakeLock != null) {
				// Any lock from an earlier attempt is released first, so at most one is held at a
				// time.
				mWakeLock.release();
				mWakeLock = null;
			}
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// A partial wake lock keeps the CPU running with the screen off. A successful login
			// does not release it; only the end of the connection does.
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
			mWakeLock.acquire();
			isLogining = true;
			try {
				// The previous socket is disconnected and dropped before a new one is built, so
				// only one connection is ever referenced.
				if (socketStatic != null) {
					socketStatic.disconnect();
					socketStatic = null;
				}
				// Building the SocketIO object does not connect. The connection starts with
				// connect below, and its result arrives through onConnect or onError.
				socketStatic = new SocketIO(SymeZaUtil.socketUrl);
			} catch (Exception e) {
				// After a failure here socketStatic stays null, so the connect step is skipped and
				// a later startService can retry.
				isLogining = false;
				Log.e(TAG, "create socket error : " + e.getMessage());
			}
			if (socketStatic != null) {
				try {
					// Passing this registers the service as the callback for every event from this
					// socket.
					socketStatic.connect(this);
				} catch (Exception e) {
					isLogining = false;
					Log.e(TAG, "socket connect error : " + e.getMessage()
							+ ", socket : " + socketStatic);
				}
			}
		}
	}

	@Override
	public void onMessage(JSONObject json, IOAcknowledge ack) {
		if (SymeZaUtil.isDebug) {
			Log.e(TAG, "onMessage:" + json.toString());
		}
	}

	@Override
	public void onMessage(String data, IOAcknowledge ack) {
		if (SymeZaUtil.isDebug) {
			Log.e(TAG, "onMessage:" + data);
		}

	}

	@Override
	public void onError(SocketIOException socketIOException) {
		Log.e(TAG, "socket connect error : " + socketIOException.getMessage()
				+ ", socket : " + socketStatic);
		isLogined = false;
		socketStatic = null;
		isLogining = false;
		// 取消WakeLock
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	@Override
	public void onDisconnect() {
		if (SymeZaUtil.isDebug) {
			Log.e(TAG, "Socket disconnect!!!");
		}
		isLogining = false;
		isLogined = false;
		socketStatic = null;
		// 取消WakeLock
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	@Override
	public void onConnect() {
		isLogining = true;
		sendLoginPackage();
	}

	@Override
	public void on(String event, IOAcknowledge ack, Object... args) {
		if (SymeZaUtil.isDebug && args != null && args.length > 0) {
			Log.e(TAG, "on:" + args[0].toString());
		}
		if (args != null && args.length > 0) {
			try {
				serverPushMessageToMe(event, args[0]);
			} catch (Exception e) {
				Log.e(TAG, "string to json error : " + e.getMessage());
			}
		}
	}

	/**
	 * Emits only on a connected socket; otherwise the message is dropped with no queueing and no
	 * error.
	 */
	public void sendMessage(String event, JSONObject json) {
		if (socketStatic != null && socketStatic.isConnected()) {
			socketStatic.emit(event, json);
		}
	}

	/**
	 * Static twin of sendMessage for callers that hold no service reference; it follows the same
	 * drop-when-disconnected rule.
	 */
	public static void sendMessageStatic(String event, JSONObject json) {
		if (socketStatic != null && socketStatic.isConnected()) {
			socketStatic.emit(event, json);
		}
	}

	/**
	 * Dispatches by event name. loginCallBack carries the login reply, UUL_CB the location-update
	 * reply, and every other event is parsed as a JSON array of pushed notices.
	 */
	private void serverPushMessageToMe(String event, Object object) {
		if ("loginCallBack".equals(event)) {
			// The payload is cast to String; a non-string argument throws here and is caught in
			// on().
			String loginResult = (String) object;
			if (!StringUtil.isEmpty(loginResult)
					&& loginResult.indexOf("global.socket.exception") > 0) {
				try {
					Thread.sleep(10000);
					sendLoginPackage();
				} catch (Exception e) {
					Log.e(TAG, "get login result json error : " + e.getMessage());
				}
			} else {
				// Any other reply ends the in-flight login, even a failure, so connectSocket may
				// run again afterwards.
				isLogining = false;
				try {
					JSONObject json = new JSONObject(loginResult);
					// When both keys are present, message wins over msg.
					if (json.has("msg") || json.has("message")) {
						try {
							String result = "";
							if (json.has("message")) {
								result = json.getString("message");
							} else if (json.has("msg")) {
								result = json.getString("msg");
							}
							if (SymeZaUtil.isDebug) {
								Log.e(TAG, result);
							}
							// global.success marks the connection usable. 0 and the socket
							// exception code wait 30 s and resend login on the same socket.
							// unlogon or an invalid key wipes the user and sends a
							// permission-guarded logout broadcast. Any other value leaves
							// isLogined false and schedules no retry.
							if ("global.success".equals(result)) {
								if (SymeZaUtil.isDebug) {
									Log.e(TAG, "socket login success!!!");
								}
								isLogined = true;
							} else if ("0".equals(result)) {
								Thread.sleep(RECONNECT_TIMEOUT);
								sendLoginPackage();
							} else if ("global.socket.exception".equals(result)) {
								Thread.sleep(RECONNECT_TIMEOUT);
								sendLoginPackage();
							} else if ("mobileapp.user.unlogon".equals(result)
									|| "global.key.invalid".equals(result)) {
								// The key is emptied before the static reference is nulled, so any
								// reference still held to the same model also carries an empty
								// key.
								SymeZaUtil.userModel.setKey("");
								SymeZaUtil.userModel = null;
								Intent i = new Intent();
								i.setAction("com.symeza.symeza.cn_sy_10125.socket_logout");
								if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
									i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								}
								// A broadcast sent with a permission reaches only receivers that
								// hold the socketevent permission.
								sendBroadcast(i,
										"com.symeza.symeza.cn_sy_10125.socketevent");
							}
						} catch (Exception e) {
							Log.e(TAG,
									"get login result json error : "
											+ e.getMessage());
						}
					} else {
						// A reply with neither msg nor message but with messageType is checked
						// only for the unlogon code. That code drops the login, disconnects and
						// empties the key, with no logout broadcast.
						if (json.has("messageType")) {
							try {
								String result = "";
								if (json.has("message")) {
									result = json.getString("message");
								} else if (json.has("msg")) {
									result = json.getString("msg");
								}
								if (SymeZaUtil.isDebug) {
									Log.e(TAG, result);
								}
								if ("mobileapp.user.unlogon".equals(result)) {
									isLogined = false;
									socketStatic.disconnect();
									SymeZaUtil.userModel.setKey("");
								}
							} catch (Exception e) {
								Log.e(TAG,
										"get login result json error : "
												+ e.getMessage());
							}
						}
					}
				} catch (Exception e) {
					Log.e(TAG, "string to json erro : " + e.getMessage());
				}
			}
		} else if ("UUL_CB".equals(event)) {
			try {
				JSONObject json = new JSONObject((String) object);
				updateLocationPush(json);
			} catch (Exception e) {
				Log.e(TAG, "string to json erro : " + e.getMessage());
			}
		} else if ("UUL_CB".equals(event)) {
			try {
				JSONObject json = new JSONObject((String) object);
				updateLocationPush(json);
			} catch (Exception e) {
				Log.e(TAG, "string to json erro : " + e.getMessage());
			}
		} else {
			// Any other event's payload must be a JSON array; a string that is not an array fails
			// here, and the whole push is logged and ignored.
			try {
				JSONArray array = new JSONArray((String) object);
				if (SymeZaUtil.isDebug) {
					Log.i(TAG, "serverPushMessageToMe : " + array.toString());
				}
				if (array != null && array.length() > 0) {
					// 收到推送时震动提示
					Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					// The pattern alternates off and on times in ms: wait 100, buzz 1000, pause
					// 200, buzz 1000, pause 300, buzz 1000. Repeat index -1 plays it once. It runs
					// once per non-empty batch, not once per entry.
					long[] pattern = { 100, 1000, 200, 1000, 300, 1000 };
					vibrator.vibrate(pattern, -1);
					// Entries are handled from last to first, so in a batch of three the element
					// at index 2 is handled first and index 0 last.
					for (int i = array.length() - 1; i >= 0; i--) {
						JSONObject json = (JSONObject) array.get(i);
						// An entry with both type and msg always goes to showNotification, even
						// when its type is NEW_DELIVERY_TASK. Only a NEW_DELIVERY_TASK entry
						// without msg reaches progressNewDispatchEvent, and entries without a type
						// are skipped.
						if (json.has("type") && json.has("msg")) {
							showNotification(json.getString("type"),
									json.getString("msg"), json);
						} else if (json.has("type")
								&& "NEW_DELIVERY_TASK".equals(json
										.getString("type"))) {
							// 新有送单消息
							progressNewDispatchEvent(json);
						}
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "string to json array : " + e.getMessage());
			}
		}

	}

	/**
	 * Reads message, else msg. The value 1 counts as a successful location update. unlogon or an
	 * invalid key empties the key and broadcasts logout but keeps userModel itself. Any other
	 * value, or a reply with neither key, triggers the error alert.
	 */
	private void updateLocationPush(JSONObject json) {
		if (json.has("msg") || json.has("message")) {
			try {
				String result = "";
				if (json.has("message")) {
					result = json.getString("message");
				} else if (json.has("msg")) {
					result = json.getString("msg");
				}
				if (SymeZaUtil.isDebug) {
					Log.i(TAG, "updateLocationPush result : " + result);
				}
				if ("1".equals(result)) {
					updateLocationSuccess();
				} else if ("mobileapp.user.unlogon".equals(result)
						|| "global.key.invalid".equals(result)) {
					SymeZaUtil.userModel.setKey("");
					Intent i = new Intent();
					i.setAction("com.symeza.symeza.cn_sy_10125.socket_logout");
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					sendBroadcast(i,
							"com.symeza.symeza.cn_sy_10125.socketevent");
				} else {
					alertLocationUpdateError();
				}
			} catch (Exception e) {
				Log.e(TAG, "update location error : " + e.getMessage());
			}
		} else {
			alertLocationUpdateError();
		}
	}

	/**
	 * Records the current position as the last confirmed one and sets the error timer to now,
	 * which also pushes the next possible error sound at least 10 minutes out.
	 */
	private void updateLocationSuccess() {
		SymeZaUtil.userModel.setMyOldLatitude(SymeZaUtil.userModel
				.getMyLatitude());
		SymeZaUtil.userModel.setMyOldLongitude(SymeZaUtil.userModel
				.getMyLongitude());
		StaticUtil.lastTimeForUpdateLocationError = new Date().getTime();
		updateLastTimeNotify();
	}

	/**
	 * Runs only for users of type 2 whose vehicle type is 7. It posts a quiet notice under
	 * ID_NOTIFICATION with the update time, replacing the previous one.
	 */
	private void updateLastTimeNotify() {
		if (2 == SymeZaUtil.userModel.getUserType()
				&& "7".equals(SymeZaUtil.userModel.getVehicleType())) {
			// 提示最后位置更新成功
			String notifyString = dateformat.format(new Date());
			notification.tickerText = "最后位置更新: " + notifyString;
			// defaults 0 turns off the default sound, vibration and lights for this post.
			notification.defaults = 0;
			notification.when = new Date().getTime();
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					new Intent(this, EmptyService.class), 0);
			notification.setLatestEventInfo(this, "最后位置更新", notifyString,
					contentIntent);
			notificationManager.notify(ID_NOTIFICATION, notification);
		}
	}

	/**
	 * Plays the location-failure sound only if four gates all pass. The hour must be outside 02:00
	 * to 07:59, fewer than three plays may have been counted, the user must be type 2 with vehicle
	 * type 7, and more than 600000 ms (10 minutes) must have passed since the last success or
	 * error sound.
	 */
	private void alertLocationUpdateError() {
		// 提示更新失败
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		// hour > 1 && hour < 8 covers hours 2 through 7, so a failure at 01:30 still sounds but
		// one at 07:59 does not.
		if (hour > 1 && hour < 8) {
			return;
		}
		// Once three plays have been counted, every later failure returns here.
		if (StaticUtil.update_location_error_sound_played_count >= 3) {
			// 只提示前3遍
			return;
		}
		if (2 == SymeZaUtil.userModel.getUserType()
				&& "7".equals(SymeZaUtil.userModel.getVehicleType())
				&& (new Date().getTime() - StaticUtil.lastTimeForUpdateLocationError) > 600000) {
			// The player is created on first use and reused; create can return null, hence the
			// second check.
			if (locationUpdateFailedSound == null) {
				locationUpdateFailedSound = MediaPlayer.create(this,
						R.raw.location_updated_sound);
			}
			if (locationUpdateFailedSound != null
					&& !locationUpdateFailedSound.isPlaying()) {
				AudioManager mAudioManager = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
				// In silent ringer mode nothing plays and neither the timer nor the count moves,
				// so the next failure is checked again straight away.
				boolean statusFlag = (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT);
				if (statusFlag) {
					if (SymeZaUtil.isDebug) {
						Log.e(TAG, "not play sound");
					}
				} else {
					// The timer and the count change only when the sound actually starts. So a
					// failure at minute 0 plays, one at minute 5 is skipped, and one at minute 11
					// plays again.
					locationUpdateFailedSound.start();
					StaticUtil.lastTimeForUpdateLocationError = new Date()
							.getTime();
					StaticUtil.update_location_error_sound_played_count += 1;
					if (SymeZaUtil.isDebug) {
						Log.e(TAG, "play error sound");
					}
				}
			}
		}
	}

	/**
	 * Wakes the screen, sets the ticker on the shared Notification and plays the event sound. It
	 * then branches on eventType to pick a notification id, the activity opened on tap and any
	 * refresh broadcast. Task lifecycle types go to dedicated helpers.
	 */
	private void showNotification(String eventType, String msg, JSONObject json) {
		try {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// A dim screen wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on and the
			// keyguard is disabled. Both are released and re-enabled straight after, so nothing is
			// held past this block.
			PowerManager.WakeLock wl = pm.newWakeLock(
					PowerManager.ACQUIRE_CAUSES_WAKEUP
							| PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
			wl.acquire();
			KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unLock");
			kl.disableKeyguard();
			wl.release();
			kl.reenableKeyguard();
		} catch (Exception e) {
			// Any failure in the wake step is logged and the notice still goes out.
			Log.e(TAG, e.getMessage());
		}
		String notifyString = dateformat.format(new Date());
		notification.tickerText = msg;
		notification.defaults = 0;
		notification.when = new Date().getTime();
		// playSound runs before the branch, so every event type goes through its 30 s gap check,
		// including types with no sound of their own.
		playSound(eventType); // 播放声音
		// The status comes from a static CONTENT_STATUS on the screen class tied to this event
		// type and is compared with the STATUS_* constants.
		int progressStatus = progressStatus(eventType);
		if (SymeZaUtil.isDebug) {
			Log.e(TAG, "progressStatus : " + progressStatus);
		}
		if ("SYSTEM_NOTIFY".equals(eventType)) {
			// SYSTEM_NOTIFY posts its own notice under id 110, built from the msg field.
			processSystemMessage(json);
		} else if ("NEW_REAL_TIME_TAXI".equals(eventType)) {
			// 有新的车进来
			PendingIntent contentIntent = null;
			// The tap target depends on app state: SymeZa while a push is in progress, Content in
			// the background. In front, a refresh broadcast goes out instead, limited to one per
			// 30 s across taxi, driver and rider pushes. Any other status leaves contentIntent
			// null.
			switch (progressStatus) {
			case STATUS_ON_PROGRESS:
				contentIntent = PendingIntent.getActivity(this, 0, new Intent(
						this, SymeZa.class), 0);
				break;
			case STATUS_BACKGROUND:
				contentIntent = PendingIntent.getActivity(this, 0, new Intent(
						this, Content.class), 0);
				break;

			case STATUS_FRONT:
				contentIntent = PendingIntent.getActivity(this, 0, new Intent(
						this, EmptyService.class), 0);
				// 通知主Activity刷新列表
				if ((new Date().getTime() - last_get_arround_person_time) > GET_ARROUND_PERSON_GAP) {
					Intent i = new Intent(
							"com.symeza.symeza.cn_sy_10125.newrealtimetaxi");
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					sendBroadcast(i,
							"com.symeza.symeza.cn_sy_10125.socketevent");
					last_get_arround_person_time = new Date().getTime();
				}
				break;

			default:
				break;
			}
			// Only one taxi notice exists at a time: id 106 is cleared and posted again.
			notificationManager.cancel(106);
			notification.setLatestEventInfo(this, msg, notifyString,
					contentIntent);
			notificationManager.notify(106, notification);

		} else if ("NEW_REAL_TIME_DRIVER".equals(eventType)) {
			// 有新的车进来
			PendingIntent contentIntent = null;
			// Same three-way choice as the taxi branch, with the newrealtimedriver broadcast and
			// id 105.
			switch (progressStatus) {
			case STATUS_ON_PROGRESS:
				contentIntent = PendingIntent.getActivity(this, 0, new Intent(
						this, SymeZa.class), 0);
				break;
			case STATUS_BACKGROUND:
				contentIntent = PendingIntent.getActivity(this, 0, new Intent(
						this, Content.class), 0);
				break;

			case STATUS_FRONT:
				contentIntent = PendingIntent.getActivity(this, 0, new Intent(
						this, EmptyService.class), 0);
				// 通知主Activity刷新列表
				if ((new Date().getTime() - last_get_arround_person_time) > GET_ARROUND_PERSON_GAP) {
					Intent i = new Intent(
							"com.symeza.symeza.cn_sy_10125.newrealtimedriver");
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					sendBroadcast(i,
							"com.symeza.symeza.cn_sy_10125.socketevent");
					last_get_arround_person_time = new Date().getTime();
				}
				break;

			default:
				break;
			}
			notificationManager.cancel(105);
			notification.setLatestEventInfo(this, msg, notifyString,
					contentIntent);
			notificationManager.notify(105, notification);

		} else if ("NEW_REAL_TIME_RIDER".equals(eventType)) {
			// 有新的人进来
			PendingIntent contentIntent = null;
			// Same pattern for riders under id 104. Rider, driver and taxi refreshes share one
			// timestamp, so a rider push 10 s after a taxi refresh sends no broadcast.
			switch (progressStatus) {
			case STATUS_ON_PROGRESS:
				contentIntent = PendingIntent.getActivity(this, 0, new Intent(
						this, SymeZa.class), 0);
				break;
			case STATUS_BACKGROUND:
				contentIntent = PendingIntent.getActivity(this, 0, new Intent(
						this, Content.class), 0);
				break;

			case STATUS_FRONT:
				contentIntent = PendingIntent.getActivity(this, 0, new Intent(
						this, EmptyService.class), 0);
				if ((new Date().getTime() - last_get_arround_person_time) > GET_ARROUND_PERSON_GAP) {
					Intent i = new Intent(
							"com.symeza.symeza.cn_sy_10125.newrealtimerider");
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					sendBroadcast(i,
							"com.symeza.symeza.cn_sy_10125.socketevent");
					last_get_arround_person_time = new Date().getTime();
				}
				break;

			default:
				break;
			}
			notificationManager.cancel(104);
			notification.setLatestEventInfo(this, msg, notifyString,
					contentIntent);
			notificationManager.notify(104, notification);
		} else if ("NEW_RIDE_CALL".equals(eventType)) {
			// 有新的召车信息
			PendingIntent contentIntent = null;
			// For ride calls the foreground broadcast has no throttle. The background target is
			// Content, launched with ACTION_MAIN and FLAG_UPDATE_CURRENT, and the notice is posted
			// under id 103.
			switch (progressStatus) {
			case STATUS_BACKGROUND:
				Intent toLaunch = new Intent(getApplicationContext(),
						Content.class);
				toLaunch.setAction(Intent.ACTION_MAIN);
				contentIntent = PendingIntent.getActivity(this, 0, toLaunch,
						PendingIntent.FLAG_UPDATE_CURRENT);
				break;

			case STATUS_ON_PROGRESS:
				contentIntent = PendingIntent.getActivity(this, 0, new Intent(
						this, SymeZa.class), 0);
				break;

			case STATUS_FRONT:
				contentIntent = PendingIntent.getActivity(this, 0, new Intent(
						this, EmptyService.class), 0);
				Intent i = new Intent();
				i.setAction("com.symeza.symeza.cn_sy_10125.newridecall");
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				sendBroadcast(i,
						"com.symeza.symeza.cn_sy_10125.socketevent");
				break;

			default:
				break;
			}
			notificationManager.cancel(103);
			notification.setLatestEventInfo(this, msg, notifyString,
					contentIntent);
			notificationManager.notify(103, notification);
		} else if ("NEW_RESERVE".equals(eventType)) {
			// 司机有新的约车申请
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					new Intent(this, EmptyService.class), 0);
			// The reservation-list refresh is gated on last_get_order_taxi_time; the notice is
			// posted under id 100.
			if ((new Date().getTime() - last_get_order_taxi_time) > GET_ORDER_TAXI_TIME) {
				// 刷新约车列表
				Intent i = new Intent();
				i.setAction("com.symeza.symeza.cn_sy_10125.ridercreateorder");
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				sendBroadcast(i,
						"com.symeza.symeza.cn_sy_10125.socketevent");
			}
			notificationManager.cancel(100);
			notification.setLatestEventInfo(this, msg, notifyString,
					contentIntent);
			notificationManager.notify(100, notification);
		} else if ("RESERVE_TASK_CREATED".equals(eventType)) {
			// 乘客新的约车被司机抢单
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					new Intent(this, EmptyService.class),
					PendingIntent.FLAG_NO_CREATE);
			// A reservation taken by a driver sends the drivergradorder refresh under the same
			// gate and posts under id 107.
			if ((new Date().getTime() - last_get_order_taxi_time) > GET_ORDER_TAXI_TIME) {
				// 刷新约车列表
				Intent i = new Intent();
				i.setAction("com.symeza.symeza.cn_sy_10125.drivergradorder");
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				sendBroadcast(i,
						"com.symeza.symeza.cn_sy_10125.socketevent");
			}
			notificationManager.cancel(107);
			notification.setLatestEventInfo(this, msg, notifyString,
					contentIntent);
			notificationManager.notify(107, notification);
		} else if ("RESERVE_TASK_CANCELED".equals(eventType)) {
			// 乘客约车取消
			PendingIntent contentIntent;
			// User type 2 gets the ridercancelorder refresh and every other type gets
			// drivercancelorder; both post under id 101.
			if (2 == SymeZaUtil.userModel.getUserType()) {
				contentIntent = PendingIntent.getActivity(this, 0, new Intent(
						this, EmptyService.class), 0);
				if ((new Date().getTime() - last_get_order_taxi_time) > GET_ORDER_TAXI_TIME) {
					// 刷新约车列表
					Intent i = new Intent();
					i.setAction("com.symeza.symeza.cn_sy_10125.ridercancelorder");
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					sendBroadcast(i,
							"com.symeza.symeza.cn_sy_10125.socketevent");
				}
			} else {
				contentIntent = PendingIntent.getActivity(this, 0, new Intent(
						this, EmptyService.class), 0);
				if ((new Date().getTime() - last_get_order_taxi_time) > GET_ORDER_TAXI_TIME) {
					// 刷新约车列表
					Intent i = new Intent();
					i.setAction("com.symeza.symeza.cn_sy_10125.drivercancelorder");
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					sendBroadcast(i,
							"com.symeza.symeza.cn_sy_10125.socketevent");
				}
			}

			notificationManager.cancel(101);
			notification.setLatestEventInfo(this, msg, notifyString,
					contentIntent);
			notificationManager.notify(101, notification);
		} else if ("DELIVERY_TASK_ACCEPTED".equals(eventType)) {
			// 您的咻车单已被接单
			progressDeliveryTaskAcceptedEvent(progressStatus, msg, notifyString);
		} else if ("DELIVERY_TASK_ROBBED".equals(eventType)) {
			// 送单已被他人抢单
			progressTaskGrabedByOtherEvent(progressStatus, msg, notifyString,
					json);
		} else if ("TASK_CANCELED".equals(eventType)) {
			// 订单取消
			progressTaskCanceledEvent(progressStatus, msg, notifyString);

		} else if ("TASK_FINISHED".equals(eventType)) {
			// 订单完成
			progressTaskFinishedEvent(progressStatus, msg, notifyString, json);
		} else if ("TASK_ARRIVED_START_POINT".equals(eventType)) {
			// 司机到达约定地点
			progressTaskDriverAtRiderFromPlaceEvent(progressStatus, msg,
					notifyString, json);
		} else if ("TASK_STARTED".equals(eventType)) {
			// 乘客已上车
			progressTaskRiderOnCar(progressStatus, msg, notifyString, json);
		} else if ("TASK_RESUME_WAITING_RIDER".equals(eventType)) {
			// 司机误按乘客上车，恢复等待乘客
			progressTaskDriverWrongPressRiderOnCar(progressStatus, msg,
					notifyString, json);
		} else if ("NEW_EVENT".equals(eventType)) {
			// 新事件推送
			progressNewEvent(progressStatus, msg, notifyString, json);
		}
	}

	/**
	 * Posts the msg text under id 110 with the time as the body. A null json, a missing msg or an
	 * empty msg posts nothing.
	 */
	private void processSystemMessage(JSONObject json) {
		if (json == null)
			return;
		if (json.has("msg")) {
			try {
				String msg = json.getString("msg");
				if (!StringUtil.isEmpty(msg)) {
					Intent toLaunch = new Intent(getApplicationContext(),
							EmptyService.class);
					toLaunch.setAction(Intent.ACTION_MAIN);
					PendingIntent contentIntent = PendingIntent.getActivity(
							this, 0, toLaunch,
							PendingIntent.FLAG_UPDATE_CURRENT);
					String notifyString = dateformat.format(new Date());
					notificationManager.cancel(110);
					notification.setLatestEventInfo(this, msg, notifyString,
							contentIntent);
					notificationManager.notify(110, notification);
				}
			} catch (Exception e) {
				Log.e(TAG,
						"get system notification message error : "
								+ e.getMessage());
			}
		}
	}

	/**
	 * Resets the stored task status to 0, broadcasts v2_task_resume, posts under id 109 and then
	 * broadcasts new_event. A null json stops all of it.
	 */
	private void progressNewEvent(int progressStatus, String msg,
			String notifyString, JSONObject json) {
		if (json == null)
			return;
		try {
			Intent toLaunch = new Intent(getApplicationContext(),
					EmptyService.class);
			toLaunch.setAction(Intent.ACTION_MAIN);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					toLaunch, PendingIntent.FLAG_UPDATE_CURRENT);
			SymeZaUtil.userModel.setV2TaskStatus("0");
			Intent i = new Intent();
			i.setAction("com.symeza.symeza.cn_sy_10125.v2_task_resume");
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			sendBroadcast(i, "com.symeza.symeza.cn_sy_10125.socketevent");
			notificationManager.cancel(109);
			notification
					.setLatestEventInfo(this, msg, notifyString, contentIntent);
			notificationManager.notify(109, notification);
			Intent newEventIntent = new Intent();
			newEventIntent
					.setAction("com.symeza.symeza.cn_sy_10125.new_event");
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
				newEventIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			sendBroadcast(newEventIntent,
					"com.symeza.symeza.cn_sy_10125.socketevent");
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Sets the task status back to 0 and broadcasts v2_task_resume; tapping opens the
	 * waiting-driver map. All task lifecycle notices share id 108, so each stage replaces the one
	 * before.
	 */
	private void progressTaskDriverWrongPressRiderOnCar(int progressStatus,
			String msg, String notifyString, JSONObject json) {
		if (json == null)
			return;
		try {
			Intent toLaunch = new Intent(getApplicationContext(),
					RealTimeRiderWaittingDriverMapActivity.class);
			toLaunch.setAction(Intent.ACTION_MAIN);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					toLaunch, PendingIntent.FLAG_UPDATE_CURRENT);
			SymeZaUtil.userModel.setV2TaskStatus("0");
			Intent i = new Intent();
			i.setAction("com.symeza.symeza.cn_sy_10125.v2_task_resume");
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			sendBroadcast(i, "com.symeza.symeza.cn_sy_10125.socketevent");
			notificationManager.cancel(108);
			notification
					.setLatestEventInfo(this, msg, notifyString, contentIntent);
			notificationManager.notify(108, notification);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Sets the task status to 1, broadcasts v2_task_start and posts id 108 again, pointing at the
	 * waiting-driver map.
	 */
	private void progressTaskRiderOnCar(int progressStatus, String msg,
			String notifyString, JSONObject json) {
		if (json == null)
			return;
		try {
			Intent toLaunch = new Intent(getApplicationContext(),
					RealTimeRiderWaittingDriverMapActivity.class);
			toLaunch.setAction(Intent.ACTION_MAIN);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					toLaunch, PendingIntent.FLAG_UPDATE_CURRENT);
			SymeZaUtil.userModel.setV2TaskStatus("1");
			Intent i = new Intent();
			i.setAction("com.symeza.symeza.cn_sy_10125.v2_task_start");
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			sendBroadcast(i, "com.symeza.symeza.cn_sy_10125.socketevent");
			notificationManager.cancel(108);
			notification
					.setLatestEventInfo(this, msg, notifyString, contentIntent);
			notificationManager.notify(108, notification);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Leaves the stored task status unchanged; it only broadcasts v2_task_arrived_start_point and
	 * posts id 108 again.
	 */
	private void progressTaskDriverAtRiderFromPlaceEvent(int progressStatus,
			String msg, String notifyString, JSONObject json) {
		if (json == null)
			return;
		try {
			Intent toLaunch = new Intent(getApplicationContext(),
					RealTimeRiderWaittingDriverMapActivity.class);
			toLaunch.setAction(Intent.ACTION_MAIN);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					toLaunch, PendingIntent.FLAG_UPDATE_CURRENT);
			Intent i = new Intent();
			i.setAction("com.symeza.symeza.cn_sy_10125.v2_task_arrived_start_point");
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			sendBroadcast(i, "com.symeza.symeza.cn_sy_10125.socketevent");
			notificationManager.cancel(108);
			notification
					.setLatestEventInfo(this, msg, notifyString, contentIntent);
			notificationManager.notify(108, notification);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Posts no notice; it only broadcasts newdispatchgrabedbyother with associateID as
	 * requirementID. A missing associateID throws and is logged, and nothing is sent.
	 */
	private void progressTaskGrabedByOtherEvent(int progressStatus, String msg,
			String notifyString, JSONObject json) {
		if (json == null)
			return;
		try {
			String requirementID = json.getString("associateID");
			if (!StringUtil.isEmpty(requirementID)) {
				Intent i = new Intent();
				i.setAction("com.symeza.symeza.cn_sy_10125.newdispatchgrabedbyother");
				i.putExtra("requirementID", requirementID);
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				sendBroadcast(i,
						"com.symeza.symeza.cn_sy_10125.socketevent");
			}
		} catch (Exception e) {
			Log.e(TAG, "DELIVERY_TASK_ROBBED error : " + e.getMessage());
		}
	}

	/**
	 * Stores associateID as the task id, with type 1 and status 5, when it is present. The
	 * broadcast and the id 108 notice that opens the rating screen go out even if json is null or
	 * has no id, because that failure is caught first.
	 */
	private void progressTaskFinishedEvent(int progressStatus, String msg,
			String notifyString, JSONObject json) {
		try {
			if (json.has("associateID")) {
				String taskId = json.getString("associateID");
				if (!StringUtil.isEmpty(taskId)) {
					SymeZaUtil.userModel.setV2TaskID(taskId);
					SymeZaUtil.userModel.setV2TaskType("1");
					SymeZaUtil.userModel.setV2TaskStatus("5");
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		Intent toLaunch = new Intent(getApplicationContext(),
				RealTimeRiderRateForDriverActivity.class);
		toLaunch.setAction(Intent.ACTION_MAIN);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				toLaunch, PendingIntent.FLAG_UPDATE_CURRENT);
		Intent i = new Intent();
		i.setAction("com.symeza.symeza.cn_sy_10125.v2_task_finished");
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		sendBroadcast(i, "com.symeza.symeza.cn_sy_10125.socketevent");
		notificationManager.cancel(108);
		notification
				.setLatestEventInfo(this, msg, notifyString, contentIntent);
		notificationManager.notify(108, notification);

	}

	/**
	 * Cancel sound created on first use and reused across cancellations.
	 */
	private MediaPlayer mTaskCanceledSound = null;

	/**
	 * Plays the cancel sound without the silent-mode or gap checks used elsewhere, clears the
	 * user's task state, broadcasts v2_task_canceled and posts id 108 again.
	 */
	private void progressTaskCanceledEvent(int progressStatus, String msg,
			String notifyString) {
		if (mTaskCanceledSound == null) {
			mTaskCanceledSound = MediaPlayer.create(this,
					R.raw.v2_real_time_cancel);
		}
		if (mTaskCanceledSound != null) {
			mTaskCanceledSound.start();
		}
		SymeZaUtil.userModel.clearV2Status();
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, EmptyService.class), 0);
		Intent i = new Intent();
		i.setAction("com.symeza.symeza.cn_sy_10125.v2_task_canceled");
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		sendBroadcast(i, "com.symeza.symeza.cn_sy_10125.socketevent");
		notificationManager.cancel(108);
		notification
				.setLatestEventInfo(this, msg, notifyString, contentIntent);
		notificationManager.notify(108, notification);
	}

	/**
	 * Handles NEW_DELIVERY_TASK entries. It stops a dispatch sound that is still playing and
	 * briefly wakes the screen. If tip, amount and deliveryTaskID are all non-empty, it plays the
	 * sound unless the ringer is silent and opens the dispatch screen with the order details.
	 */
	private void progressNewDispatchEvent(JSONObject json) {
		if (mV2NewDispatchSound != null && mV2NewDispatchSound.isPlaying()) {
			mV2NewDispatchSound.stop();
		}
		try {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wl = pm.newWakeLock(
					PowerManager.ACQUIRE_CAUSES_WAKEUP
							| PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
			wl.acquire();
			KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unLock");
			kl.disableKeyguard();
			wl.release();
			kl.reenableKeyguard();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		try {
			// getString throws when a key is missing, which jumps to the outer catch and skips
			// both the sound and the screen. Empty values reach the else branch instead and are
			// logged.
			String tip = json.getString("tip");
			String amount = json.getString("amount");
			String deliveryTaskID = json.getString("deliveryTaskID");
			if (!StringUtil.isEmpty(tip) && !StringUtil.isEmpty(amount)
					&& !StringUtil.isEmpty(deliveryTaskID)) {
				if (mV2NewDispatchSound == null) {
					mV2NewDispatchSound = MediaPlayer.create(
							CoreService.this, R.raw.v2_new_dispatch_sound);
				}
				if (mV2NewDispatchSound != null
						&& !mV2NewDispatchSound.isPlaying()) {
					AudioManager mAudioManager = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
					boolean statusFlag = (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT);
					if (statusFlag) {
						if (SymeZaUtil.isDebug) {
							Log.e(TAG, "not play sound, is RINGER_MODE_SILENT");
						}
					} else {
						try {
							mV2NewDispatchSound.start();
							if (SymeZaUtil.isDebug) {
								Log.e(TAG, "play new dispatch sound");
							}
						} catch (Exception e) {
							Log.e(TAG,
									"play new dispatch sound erro : "
											+ e.getMessage());
						}
					}
				}

				// An empty commission is passed on as 0.
				String commissionValue = json.getString("commission");
				if (StringUtil.isEmpty(commissionValue)) {
					commissionValue = "0";
				}
				Intent intent = new Intent(getApplicationContext(),
						RealTimeTaxiNewDispatchActivity.class);
				// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context;
				// CLEAR_TOP clears any activities above an existing dispatch screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("amount", json.getString("amount"));
				intent.putExtra("deliveryTaskID",
						json.getString("deliveryTaskID"));
				intent.putExtra("requirementID",
						json.getString("requirementID"));
				intent.putExtra("fromaddress", json.getString("fromAddress"));
				intent.putExtra("gotoaddress", json.getString("toAddress"));
				intent.putExtra("tip", json.getString("tip"));
				intent.putExtra("currency", json.getString("currency"));
				intent.putExtra("latitude", json.getString("latitude"));
				intent.putExtra("longitude", json.getString("longitude"));
				intent.putExtra("commission", commissionValue);
				// 送单乘客综合信用、接单率
				String star = json.getString("avgRiderStar");
				int credit = 0;
				try {
					// Credit is the rider star average doubled and truncated: 4.5 gives 9 and 3.7
					// gives 7. A parse failure leaves 0.
					credit = (int) (SymeZaUtil.stringToDouble(star) * 2);
				} catch (Exception e) {
					Log.e(TAG, "avgRiderStar, string to int error : " + e.getMessage());
				}
				intent.putExtra("credit", credit);
				
				String taxiRateString = json.getString("callTaxiRate");
				double taxiRate = 0;
				try {
					// callTaxiRate is treated as a fraction and scaled to a whole percentage:
					// 0.856 becomes 85.6 and is passed as 85.
					taxiRate = SymeZaUtil.stringToDouble(taxiRateString) * 100;
				} catch (Exception e) {
					Log.e(TAG, "avgRiderStar, string to int error : " + e.getMessage());
				}
				intent.putExtra("callsuccess", (int) taxiRate);

				startActivity(intent);
			} else {
				Log.e(TAG, "progressNewDispatchEvent have field null : "
						+ String.format("%s, %s, %s", tip, amount,
								deliveryTaskID));
			}
		} catch (Exception e) {
			Log.e(TAG, "progressNewDispatchEvent error : " + e.getMessage());
		}
	}

	/**
	 * Background and in-progress states both open the waiting-grabbed map screen; in front the tap
	 * target is EmptyService. The accepted broadcast always goes out, and the notice reuses id
	 * 108.
	 */
	private void progressDeliveryTaskAcceptedEvent(int progressStatus,
			String msg, String notifyString) {
		Intent toLaunch = new Intent(getApplicationContext(),
				RealTimeRiderWaitingGrabedMapActivity.class);
		toLaunch.setAction(Intent.ACTION_MAIN);
		PendingIntent contentIntent = null;
		switch (progressStatus) {
		case STATUS_BACKGROUND:
			contentIntent = PendingIntent.getActivity(this, 0, toLaunch,
					PendingIntent.FLAG_UPDATE_CURRENT);
			break;

		case STATUS_ON_PROGRESS:
			contentIntent = PendingIntent.getActivity(this, 0, toLaunch,
					PendingIntent.FLAG_UPDATE_CURRENT);
			break;

		case STATUS_FRONT:
			contentIntent = PendingIntent.getActivity(this, 0, new Intent(this,
					EmptyService.class), 0);
			break;

		default:
			break;
		}
		Intent i = new Intent();
		i.setAction("com.symeza.symeza.cn_sy_10125.delivery_task_accepted");
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		sendBroadcast(i, "com.symeza.symeza.cn_sy_10125.socketevent");
		notificationManager.cancel(108);
		notification
				.setLatestEventInfo(this, msg, notifyString, contentIntent);
		notificationManager.notify(108, notification);
	}

	/**
	 * Picks and plays one sound per event type, once the stored voice setting, the shared 30 s gap
	 * and the ringer mode all allow it.
	 */
	private void playSound(String event) {
		boolean shouldPlaySound = true;
		SharedPreferences sp = getSharedPreferences("systemsettingvoicefile",
				MODE_PRIVATE);
		if (sp != null) {
			shouldPlaySound = "novoice".equals(sp.getString(
					"systemsettingvoicekey", "novoice"));
		}
		if (!shouldPlaySound) {
			return;
		}
		// The gap check uses >=, so a second sound exactly 30000 ms after the first still plays.
		if (new Date().getTime() - last_sound_play_time >= SOUND_PLAY_GAP) {
			// 判断是否为静音
			AudioManager mAudioManager = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
			boolean statusFlag = (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT);
			if (statusFlag) {
				return;
			}
			// The timestamp is set before the event type is matched. So an event with no sound of
			// its own, such as TASK_CANCELED, still starts the 30 s window and mutes a ride call
			// arriving 10 s later.
			last_sound_play_time = new Date().getTime();
			if ("NEW_RIDE_CALL".equals(event)) {
				// User type 2 hears the rider-call sound and everyone else the driver-call sound.
				if (2 == SymeZaUtil.userModel.getUserType()) {
					if (newCallSoundForDriver == null) {
						newCallSoundForDriver = MediaPlayer.create(this,
								R.raw.real_tim_rider_call);
					}
					if (newCallSoundForDriver != null) {
						newCallSoundForDriver.start();
					}
				} else {
					if (newCallSoundForRider == null) {
						newCallSoundForRider = MediaPlayer.create(this,
								R.raw.real_tim_driver_call);
					}
					if (newCallSoundForRider != null) {
						newCallSoundForRider.start();
					}
				}
			} else if ("NEW_REAL_TIME_DRIVER".equals(event)) {
				if (newDriverSound == null) {
					newDriverSound = MediaPlayer.create(this,
							R.raw.real_time_new_driver);
				}
				if (newDriverSound != null) {
					newDriverSound.start();
				}
			} else if ("NEW_REAL_TIME_TAXI".equals(event)) {
				if (newTaxiSound == null) {
					newTaxiSound = MediaPlayer.create(this,
							R.raw.real_time_new_taxi);
				}
				if (newTaxiSound != null) {
					newTaxiSound.start();
				}
			} else if ("NEW_REAL_TIME_RIDER".equals(event)) {
				if (newRiderSound == null) {
					newRiderSound = MediaPlayer.create(this,
							R.raw.real_time_new_rider);
				}
				if (newRiderSound != null) {
					newRiderSound.start();
				}
			} else if ("NEW_RESERVE".equals(event)) {
				if (riderCreateOrderTaxiSound == null) {
					riderCreateOrderTaxiSound = MediaPlayer.create(this,
							R.raw.new_reserve);
				}
				if (riderCreateOrderTaxiSound != null) {
					riderCreateOrderTaxiSound.start();
				}
			} else if ("RESERVE_TASK_CREATED".equals(event)) {
				if (driverGrabOrderSound == null) {
					driverGrabOrderSound = MediaPlayer.create(this,
							R.raw.driver_grab_order);
				}
				if (driverGrabOrderSound != null) {
					driverGrabOrderSound.start();
				}
			} else if ("RESERVE_TASK_CANCELED".equals(event)) {
				// The cancellation sound follows user type the same way: type 2 hears
				// rider_cancel_order and others driver_cancel_order.
				if (2 == SymeZaUtil.userModel.getUserType()) {
					if (riderCancelOrderTaxiSound == null) {
						riderCancelOrderTaxiSound = MediaPlayer.create(this,
								R.raw.rider_cancel_order);
					}
					if (riderCancelOrderTaxiSound != null) {
						riderCancelOrderTaxiSound.start();
					}
				} else {
					if (driverCancelOrderTaxiSound == null) {
						driverCancelOrderTaxiSound = MediaPlayer.create(this,
								R.raw.driver_cancel_order);
					}
					if (driverCancelOrderTaxiSound != null) {
						driverCancelOrderTaxiSound.start();
					}
				}
			}
		}
	}

	/**
	 * Players are created on first use by the sound paths and kept for reuse.
	 */
	private MediaPlayer locationUpdateFailedSound = null;
	private MediaPlayer newCallSoundForDriver = null;
	private MediaPlayer newCallSoundForRider = null;

	private MediaPlayer newDriverSound = null;
	private MediaPlayer newTaxiSound = null;
	private MediaPlayer newRiderSound = null;
	private MediaPlayer riderCreateOrderTaxiSound = null;
	private MediaPlayer driverGrabOrderSound = null;
	private MediaPlayer riderCancelOrderTaxiSound = null;
	private MediaPlayer driverCancelOrderTaxiSound = null;

	/**
	 * Emits login with the user key and the user type as text (type 2 is sent as "2"), then waits
	 * for loginCallBack. It needs socketStatic to be set, as it is when called from onConnect or
	 * from a login retry.
	 */
	public void sendLoginPackage() {
		if (SymeZaUtil.userModel == null
				|| StringUtil.isEmpty(SymeZaUtil.userModel.getKey())) {
			if (SymeZaUtil.isDebug) {
				Log.i(TAG, "Usermodel is null or key is null");
			}
			return;
		}
		// isLogined is reset so the connection counts as unconfirmed until the server's reply
		// arrives.
		isLogining = true;
		isLogined = false;
		JSONObject json = new JSONObject();
		try {
			json.accumulate("key", SymeZaUtil.userModel.getKey());
			json.accumulate("signType",
					String.valueOf(SymeZaUtil.userModel.getUserType()));
			socketStatic.emit("login", json);
		} catch (JSONException e) {
			Log.e(TAG, "socket connect error : " + e.getMessage());
			// A JSON failure drops the connection instead of leaving a socket that never logged
			// in.
			socketStatic.disconnect();
		}
	}

	/**
	 * Disconnects and marks the login gone; socketStatic itself is not cleared here.
	 */
	public void endService() {
		if (socketStatic != null) {
			socketStatic.disconnect();
		}
		isLogined = false;
	}

	/**
	 * Lets other components trigger a reconnect with RE_CONNECT_SOCKET_BROADCAST; connectSocket
	 * ignores it while an attempt is running or no user key exists.
	 */
	private class ReconnectSocketListener extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (SymeZaUtil.isDebug) {
				Log.i(TAG, "receieve reconnect socket broadcast");
			}
			if (intent != null) {
				String action = intent.getAction();
				if (RE_CONNECT_SOCKET_BROADCAST.equals(action)) {
					connectSocket();
				}
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false reports the error as unhandled, which under the MediaPlayer contract
		// leads to onCompletion.
		return false;
	}

	@Override
	public void onCreate() {
		if (SymeZaUtil.isDebug) {
			Log.v(TAG, "CoreService Started.");
		}
		CoreServiceIsAlive = true;
		if (mReconnectListener == null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(RE_CONNECT_SOCKET_BROADCAST);
			mReconnectListener = new ReconnectSocketListener();
			registerReceiver(mReconnectListener, intentFilter,
					"com.symeza.symeza.cn_sy_10125.socketevent", null);
		}
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.icon = R.drawable.icon_notification;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		startService();
	}

	/**
	 * Maps an event type to the CONTENT_STATUS published by the screen that owns it. Reservation
	 * cancellations depend on user type, and unknown types fall back to Content.
	 */
	private int progressStatus(String eventType) {
		if ("NEW_REAL_TIME_DRIVER".equals(eventType)
				|| "NEW_REAL_TIME_RIDER".equals(eventType)
				|| "NEW_REAL_TIME_TAXI".equals(eventType)
				|| "NEW_RIDE_CALL".equals(eventType)) {
			return Content.CONTENT_STATUS;
		}
		if ("NEW_RESERVE".equals(eventType)) {
			return OrderTaxiForDriverOrderListActivity.CONTENT_STATUS;
		}
		if ("RESERVE_TASK_CREATED".equals(eventType)) {
			return AppointCallCarActivity.CONTENT_STATUS;
		}
		if ("RESERVE_TASK_CANCELED".equals(eventType)) {
			if (2 == SymeZaUtil.userModel.getUserType()) {
				return OrderTaxiForDriverOrderListActivity.CONTENT_STATUS;
			}
			return AppointCallCarActivity.CONTENT_STATUS;
		}
		if ("DELIVERY_TASK_ACCEPTED".equals(eventType)) {
			return RealTimeRiderWaitingGrabedMapActivity.CONTENT_STATUS;
		}
		return Content.CONTENT_STATUS;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (SymeZaUtil.isDebug) {
			Log.i(TAG, "CoreService onStartCommand");
		}
		CoreServiceIsAlive = true;
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (mReconnectListener != null) {
			unregisterReceiver(mReconnectListener);
			mReconnectListener = null;
		}
		CoreServiceIsAlive = false;
		endService();

		// clear the mWakeLock if it is still held
		if (mWakeLock != null)
			mWakeLock.release();

		if (SymeZaUtil.isDebug) {
			Log.v(TAG, "CoreService Ended.");
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	// This is the internal CoreServiceBinder class used to send the Service
	// back to the Activity or Fragment
	public class CoreServiceBinder extends Binder {
		/**
		 * Returns the running service so a bound client can call sendMessage or connectSocket
		 * directly.
		 */
		public CoreService getService() {
			return CoreService.this;
		}
	}
}
