/*
 * A runnable walkthrough rather than an assertion test: it prints what happened and fails only if
 * login or the two notifications do not arrive before the await timeout. Robolectric records start
 * requests but does not run them, so the test drains that queue and builds each service itself.
 * CopyingNotificationManager is needed because both messages are posted through the same
 * notification object.
 */
package com.symeza.symeza.cn_sy_10125;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import com.symeza.symeza.cn_sy_10125.model.UserModel;
import com.symeza.symeza.cn_sy_10125.websocket.CoreService;
import com.symeza.symeza.cn_sy_10125.websocket.CoreServiceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import pushserver.PushServer;

/**
 * The README's start example, not part of the test suite (mvn test -Dtest=AppStart). It does the
 * host's part under Robolectric: starts the push server stand-in, sets the user as the login screen
 * would, launches SymeZa, creates the services it started, has the server push two messages, and
 * prints the notifications, broadcasts and started activities that the app produced.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CoreServiceTest.CopyingNotificationManager.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// The server accepts only this key, so the user below carries the same one; the tests show
		// that a different key is logged out instead.
		PushServer server = new PushServer("demo-key", PushServer.freePort());
		// Set before any service is created below, since the services connect using this value.
		SymeZaUtil.socketUrl = server.url();
		SymeZaUtil.userModel = new UserModel();
		SymeZaUtil.userModel.setKey("demo-key");
		// The same user values that CoreServiceTest installs.
		SymeZaUtil.userModel.setUserType(2);
		SymeZaUtil.userModel.setVehicleType("7");

		Robolectric.buildActivity(SymeZa.class).setup();
		Application app = RuntimeEnvironment.getApplication();
		// Each recorded start is popped and run as a real create followed by onStartCommand. The
		// loop ends when the queue is empty, and a start requested during the loop joins the same
		// queue and is handled too.
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
			System.out.println("started service " + started.getComponent().getShortClassName());
			// Loads the recorded class name reflectively and narrows it to Service, so a component
			// that is not a service fails here.
			Class<? extends Service> type = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
			Robolectric.buildService(type, started).create().startCommand(0, 1);
		}
		// Polls, idling the main looper, for up to ten seconds until CoreService reports that it
		// is logged in.
		CoreServiceTest.await(() -> CoreService.isLogined);
		System.out.println("logged in to " + server.url());

		server.push("push", "[{\"type\":\"NEW_RIDE_CALL\",\"msg\":\"A rider is calling a taxi\"},"
				+ "{\"type\":\"NEW_RESERVE\",\"msg\":\"A new reservation\"}]");
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Both pushed messages must be active notifications before anything is printed.
		CoreServiceTest.await(() -> manager.getActiveNotifications().length == 2);
		for (StatusBarNotification posted : manager.getActiveNotifications()) {
			System.out.println("notification " + posted.getId() + ": "
					+ posted.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE));
		}
		// Lists every broadcast sent since the run began, including any the services sent while
		// starting.
		for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
			System.out.println("broadcast " + broadcast.getAction());
		}
		for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null;) {
			System.out.println("started activity " + started.getComponent().getShortClassName());
		}
		server.stop();
	}
}
