/*
 * Robolectric tests of CoreService against a local PushServer that accepts one key. setUp points
 * SymeZaUtil at the server and installs a taxi-driver user. Each test creates the service, waits
 * for login, has the server push events and then checks the notifications, broadcasts, started
 * activities and user fields that result. CoreService and the screens keep state in static fields,
 * so tearDown destroys the service, stops the server and resets those statics; otherwise the next
 * test would start already logged in or see an old screen state.
 */
package com.symeza.symeza.cn_sy_10125.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.symeza.symeza.cn_sy_10125.BackgroundService;
import com.symeza.symeza.cn_sy_10125.SymeZa;
import com.symeza.symeza.cn_sy_10125.SymeZaUtil;
import com.symeza.symeza.cn_sy_10125.main.Content;
import com.symeza.symeza.cn_sy_10125.main.taxi.realtime.RealTimeTaxiNewDispatchActivity;
import com.symeza.symeza.cn_sy_10125.model.UserModel;
import com.symeza.symeza.cn_sy_10125.taxtautowork.TaxiReceiever;
import com.symeza.symeza.cn_sy_10125.util.StaticUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;

import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CoreServiceTest.CopyingNotificationManager.class)
public class CoreServiceTest {
	/**
	 * The server and the user both get this key, so login succeeds unless a test changes the
	 * user's copy.
	 */
	private static final String KEY = "driver-key";
	private final Application app = RuntimeEnvironment.getApplication();
	private PushServer server;
	private UserModel user;
	private ServiceController<CoreService> service;

	@Before
	public void setUp() throws Exception {
		server = new PushServer(KEY, PushServer.freePort(), "UUL");
		// Set before any service is built, because the service connects using this value.
		SymeZaUtil.socketUrl = server.url();
		user = new UserModel();
		user.setKey(KEY);
		user.setUserType(2);
		user.setVehicleType("7");
		// The same object goes into the global field and stays here, so assertions still see the
		// service's writes after SymeZaUtil.userModel is nulled.
		SymeZaUtil.userModel = user;
	}

	@After
	public void tearDown() {
		// Null when a test never built CoreService through startLoggedIn or this field, as in
		// launcherStartsBothServices.
		if (service != null) {
			service.destroy();
		}
		server.stop();
		// These statics outlive the service object, so each is put back by hand; CONTENT_STATUS
		// matters because a screen resumed in one test would otherwise stay recorded as in front.
		CoreService.socketStatic = null;
		CoreService.isLogining = false;
		CoreService.isLogined = false;
		CoreService.CoreServiceIsAlive = false;
		Content.CONTENT_STATUS = CoreService.STATUS_ON_PROGRESS;
	}

	/**
	 * CoreService posts one Notification object again and again, which a device copies on each
	 * notify; Robolectric keeps the object itself unless it is copied here.
	 */
	@Implements(NotificationManager.class)
	public static class CopyingNotificationManager extends ShadowNotificationManager {
		@Implementation
		@Override
		protected void notify(String tag, int id, Notification notification) {
			// Without the clone, posting one object as id 103 and then as id 100 would show the
			// second title under both ids.
			super.notify(tag, id, notification.clone());
		}
	}

	/**
	 * Checks the condition, then fails with "timed out" after ten seconds; otherwise it sleeps 20
	 * ms and idles the main looper so posted callbacks and broadcasts get to run.
	 */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private CoreService startLoggedIn() throws InterruptedException {
		// create() alone runs onCreate, and that is enough to reach login; the tests never need
		// onStartCommand here.
		service = Robolectric.buildService(CoreService.class).create();
		await(() -> CoreService.isLogined);
		return service.get();
	}

	private List<String> broadcasts() {
		List<String> actions = new ArrayList<>();
		// Every broadcast since the test began, in the order sent, including ones that no receiver
		// took.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			actions.add(intent.getAction());
		}
		return actions;
	}

	private Notification notification(int id) throws InterruptedException {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits for the id to appear, because pushes are handled asynchronously.
		await(() -> shadowOf(manager).getNotification(id) != null);
		return shadowOf(manager).getNotification(id);
	}

	private boolean lockScreenEnabled() {
		KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
		// Asked through a new lock object; the tests expect true after a push, meaning the lock
		// screen was left enabled.
		return shadowOf(keyguard.newKeyguardLock("test")).isEnabled();
	}

	private static String title(Notification notification) {
		// Throws NullPointerException when the notification has no title, which fails the test.
		return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
	}

	@Test
	public void logsInWithTheServersKey() throws Exception {
		startLoggedIn();
		// The first recorded message must be the login carrying this key, in the server's "event
		// [arguments]" form.
		assertTrue(server.received.get(0).startsWith("login [{key=" + KEY + ", signType=2}"));
	}

	@Test
	public void anotherKeyIsClearedAndLoggedOut() throws Exception {
		// A key the server does not know must be blanked, the global user dropped and a logout
		// broadcast sent, instead of logging in.
		user.setKey("stale-key");
		service = Robolectric.buildService(CoreService.class).create();
		await(() -> broadcasts().contains("com.symeza.symeza.cn_sy_10125.socket_logout"));
		assertEquals("", user.getKey());
		assertNull(SymeZaUtil.userModel);
		assertFalse(CoreService.isLogined);
	}

	@Test
	public void pushesBecomeNotificationsAndBroadcasts() throws Exception {
		// Content is resumed first, so the service sees that screen in front.
		Robolectric.buildActivity(Content.class).setup();
		startLoggedIn();
		server.push("push", "[{\"type\":\"NEW_RIDE_CALL\",\"msg\":\"a new call\"},"
				+ "{\"type\":\"NEW_RESERVE\",\"msg\":\"a new reservation\"}]");
		// Each push type gets its own notification id: 103 for a ride call and 100 for a
		// reservation.
		assertEquals("a new call", title(notification(103)));
		assertEquals("a new reservation", title(notification(100)));
		// A ride call also sends the newridecall broadcast.
		await(() -> broadcasts().contains("com.symeza.symeza.cn_sy_10125.newridecall"));
	}

	@Test
	public void realTimePushInTheBackgroundOpensContentAndKeepsTheLockScreen() throws Exception {
		// Setup followed by pause leaves Content in the background state, and the notification tap
		// must then lead to Content.
		Robolectric.buildActivity(Content.class).setup().pause();
		startLoggedIn();
		server.push("push", "[{\"type\":\"NEW_REAL_TIME_TAXI\",\"msg\":\"a new taxi\"}]");
		Intent tap = shadowOf(notification(106).contentIntent).getSavedIntent();
		assertEquals(Content.class.getName(), tap.getComponent().getClassName());
		assertTrue(lockScreenEnabled());
	}

	@Test
	public void newDeliveryTaskStartsTheDispatchScreen() throws Exception {
		// Gives every data source empty media info, so the dispatch sound can be prepared under
		// Robolectric without throwing.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		startLoggedIn();
		JSONObject task = new JSONObject().put("type", "NEW_DELIVERY_TASK").put("tip", "")
				.put("amount", "30").put("deliveryTaskID", "d1");
		server.push("push", "[" + task + "]");
		// The second push reuses the same object, adding the tip and the remaining dispatch
		// fields.
		task.put("tip", "5").put("requirementID", "r1").put("fromAddress", "A").put("toAddress", "B")
				.put("currency", "CNY").put("latitude", "31.2").put("longitude", "121.4").put("commission", "")
				.put("avgRiderStar", "4.5").put("callTaxiRate", "0.87");
		server.push("push", "[" + task + "]");
		// peek leaves the intent in the queue, so the next line can take it.
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(RealTimeTaxiNewDispatchActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("5", started.getStringExtra("tip"));
		// Worked values: avgRiderStar 4.5 becomes credit 9, callTaxiRate 0.87 becomes callsuccess
		// 87, and an empty commission becomes "0".
		assertEquals(9, started.getIntExtra("credit", -1));
		assertEquals(87, started.getIntExtra("callsuccess", -1));
		assertEquals("0", started.getStringExtra("commission"));
		// the first task, with its tip empty, started nothing
		assertNull(shadowOf(app).getNextStartedActivity());
		// the dispatch sound leaves the location error alert and the lock screen as they were
		assertEquals(0, StaticUtil.update_location_error_sound_played_count);
		assertTrue(lockScreenEnabled());
	}

	@Test
	public void taskFinishedSetsAndTaskCanceledClearsTheTask() throws Exception {
		startLoggedIn();
		server.push("push", "[{\"type\":\"TASK_FINISHED\",\"msg\":\"done\",\"associateID\":\"t9\"}]");
		// TASK_FINISHED with associateID t9 fills all three task fields: id t9, type "1" and
		// status "5".
		await(() -> "5".equals(user.getV2TaskStatus()));
		assertEquals("t9", user.getV2TaskID());
		assertEquals("1", user.getV2TaskType());
		server.push("push", "[{\"type\":\"TASK_CANCELED\",\"msg\":\"canceled\"}]");
		// TASK_CANCELED carries no id, yet it clears all three fields.
		await(() -> user.getV2TaskStatus() == null);
		assertNull(user.getV2TaskID());
		assertNull(user.getV2TaskType());
	}

	@Test
	public void locationAckKeepsThePositionAndNotifiesATaxiDriver() throws Exception {
		// Coordinates are set before login so the acknowledgement has a current position to copy.
		user.setMyLatitude(31.2);
		user.setMyLongitude(121.4);
		startLoggedIn();
		// Message "1" on this event must post notification 1 for a taxi driver and copy the
		// current coordinates into the old ones.
		server.push("UUL_CB", "{\"msg\":\"1\"}");
		assertNotNull(notification(1));
		assertEquals(31.2, user.getMyOldLatitude(), 0);
		assertEquals(121.4, user.getMyOldLongitude(), 0);
	}

	@Test
	public void sendMessageReachesTheServer() throws Exception {
		CoreService core = startLoggedIn();
		core.sendMessage("UUL", new JSONObject().put("latitude", "31.2"));
		// The server records arguments in map form, so the JSON latitude appears as
		// {latitude=31.2}.
		await(() -> server.received.contains("UUL [{latitude=31.2}]"));
	}

	@Test
	public void screenOnStartsCoreServiceAndReconnectLogsInAgain() throws Exception {
		// With only BackgroundService created and no CoreService running, a screen-on broadcast
		// must lead to a start request for CoreService.
		Robolectric.buildService(BackgroundService.class).create();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CoreService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		CoreService core = startLoggedIn();
		// Once the socket is gone, the receiver call below must bring the login back by one of its
		// two paths.
		core.endService();
		await(() -> CoreService.socketStatic == null);
		new TaxiReceiever().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
		await(() -> CoreService.isLogined);
	}

	@Test
	public void launcherStartsBothServices() {
		Robolectric.buildActivity(SymeZa.class).setup();
		// Start requests are queued in order, so CoreService must come out before
		// BackgroundService.
		assertEquals(CoreService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
