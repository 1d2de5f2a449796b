/*
 * Drives a courier through a working shift against the CourierServer proxy and checks the requests
 * it recorded. Most tests log in, start BackstageService by hand from the intent the login queued,
 * and open IndexActivity, or IndexBackupsActivity, which polls with GetTimeOrder itself. Time
 * passes in two ways: advance moves the main looper's virtual clock so delayed polls fire, and
 * waitFor, waitForRequests or Thread.sleep let pool-thread answers come back. Pushes arrive as
 * broadcasts, and location changes come through the shadow LocationManager.
 */
package com.telrivia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.telrivia.activity.IndexActivity;
import com.telrivia.activity.IndexBackupsActivity;
import com.telrivia.activity.NoticeDetaileActivity;
import com.telrivia.activity.SingleActivity;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class DutyTest extends AppTest {
	/**
	 * Filled by the create listener that onDuty registers, so assertions can find any player that
	 * was started, such as the new-order alert or an order's voice note.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();

	/** Logs in, runs the service that the login starts, and opens the duty screen as the login does. */
	private IndexActivity onDuty(String phone) throws Exception {
		// Registered before the login, so players created during the login and the shift are also
		// recorded.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		logIn(phone, "abc123");
		// started again, as a sticky service is: it still takes each command once
		Robolectric.buildService(BackstageService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).startCommand(0, 2);
		// indexIntent takes the IndexActivity intent that the login queued, so the screen gets the
		// login's extras.
		IndexActivity index = open(IndexActivity.class, indexIntent());
		// waitForRequests also drains the main looper, so the screen has handled the start-of-work
		// answer when this returns.
		waitForRequests("CourierStartActivity", 1);
		return index;
	}

	private static int image(IndexActivity index, int id) {
		// Gives the resource id the drawable was inflated from, so icon state can be compared with
		// R.drawable constants.
		return shadowOf(((ImageView) index.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** whether a page of the pager shows the grab result */
	private static boolean pageShows(ViewPager pager, String result) {
		// Only pages the adapter has built are children, and isShown skips result texts that are
		// hidden.
		for (int i = 0; i < pager.getChildCount(); i++) {
			TextView text = pager.getChildAt(i).findViewById(R.id.item_index_tv_sussess);
			if (text.isShown() && result.equals(text.getText().toString())) {
				return true;
			}
		}
		return false;
	}

	private ViewPager ordersShown(IndexActivity index, int n) throws Exception {
		ViewPager pager = index.findViewById(R.id.index_vPager);
		// Needs an exact count, so the helper also waits for the pager to shrink, for example from
		// 2 to 1 after a cancel.
		waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == n);
		return pager;
	}

	private void push(String type, String extra, String value) {
		app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION).putExtra("type", type).putExtra(extra, value));
		// Runs the receivers posted to the main looper before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void advance(int seconds) {
		// Only moves virtual time; answers from pool threads still need waitFor.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** the device reports a fix this far north of where Device put it */
	private void move(double degrees) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(Device.LATITUDE + degrees);
		fix.setLongitude(Device.LONGITUDE);
		fix.setTime(System.currentTimeMillis());
		// The shadow delivers the fix to registered listeners; idling runs their main-thread
		// callbacks.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void onDutyOrdersArriveAndAreGrabbed() throws Exception {
		String voice = "http://app.courier.example/files/9002.amr";
		// Order 9002 has a voice note, so its page's voice button plays this source.
		server.order("9002").addProperty("IsVoice", true);
		server.order("9002").addProperty("OrderVoice", voice);
		IndexActivity index = onDuty("13800000001");
		assertEquals(1, server.sessions.size());
		// the service polls and hands the new orders to the screen
		waitForRequests("GetTimeOrderSimplify", 1);
		ViewPager pager = index.findViewById(R.id.index_vPager);
		waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
		assertEquals(R.drawable.index_grab, image(index, R.id.index_bottom_iv_center));
		assertTrue(players.stream().anyMatch(p -> p.getState() == ShadowMediaPlayer.State.STARTED));
		// Courier 101 is the courier who logged in, as the grab at 315 shows.
		assertTrue(server.requests.contains("GetTimeOrderSimplify {\"sBuffer\":\"101,0,0\"}"));

		// The centre button grabs the selected order, after which its icon shows index_off_isten.
		click(index, R.id.index_bottom_iv_center);
		waitForRequests("ContendForOrder", 1);
		assertEquals("101", server.order("9002").get("CourierId").getAsString());
		assertEquals(R.drawable.index_off_isten, image(index, R.id.index_bottom_iv_center));
		assertTrue(pageShows(pager, "抢单成功"));
		waitFor(() -> ((TextView) index.findViewById(R.id.index_order_num)).getText().toString().startsWith("今天抢单1单"));
		// The day's grab count is also kept in the sp_userinfo preferences, as JSON under
		// dataList.
		assertTrue(app.getSharedPreferences("sp_userinfo", 0).getString("dataList", "").contains("\"orderNum\":1"));

		// the selected order's call button
		index.findViewById(R.id.item_index_iv_my_phone).performClick();
		// The call intent must be the next activity started: nothing else is queued after the
		// grab.
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000002", call.getDataString());
		index.findViewById(R.id.item_index_iv_voice).performClick();
		assertTrue(players.stream().anyMatch(p -> p.getState() == ShadowMediaPlayer.State.STARTED
				&& DataSource.toDataSource(voice).equals(p.getDataSource())));

		// the courier moves 1.5 km: the service reports the new position after ReportingTime
		assertEquals(1, server.tracking.size());
		// One degree of latitude is about 111 km, so 0.0135 × 111 ≈ 1.5 km.
		move(0.0135);
		// five minutes pass as on a device: each poll is answered before the next is sent
		for (int second = 0; second < 300; second += 10) {
			int polls = count("GetTimeOrderSimplify");
			advance(10);
			waitForRequests("GetTimeOrderSimplify", polls + 1);
		}
		waitFor(() -> server.tracking.size() == 2);
		// TrackingY carries the latitude of the reported fix.
		assertEquals(String.valueOf(Device.LATITUDE + 0.0135), server.tracking.get(1).get("TrackingY").getAsString());

		// off duty: the session closes and the service stops polling and tracking
		click(index, R.id.index_bottom_iv_right);
		waitForRequests("CourierEndActivity", 1);
		assertTrue(server.sessions.isEmpty());
		assertEquals(R.drawable.index_start, image(index, R.id.index_bottom_iv_center));
		int polls = count("GetTimeOrderSimplify");
		// Even a 0.03° move and 600 s of virtual time must produce no poll and no new tracking
		// point once off duty.
		move(0.03);
		advance(600);
		Thread.sleep(300);
		assertEquals(polls, count("GetTimeOrderSimplify"));
		assertEquals(2, server.tracking.size());
	}

	@Test
	public void filterCyclesRefusedGrabAndFailedRequest() throws Exception {
		IndexActivity index = onDuty("13800000001");
		ordersShown(index, 2);
		// The left filter button cycles index_off_whole2, index_off_whole1, index_off_whole; only
		// the first state is shown changing the poll.
		click(index, R.id.index_bottom_iv_left);
		assertEquals(R.drawable.index_off_whole2, image(index, R.id.index_bottom_iv_left));
		advance(10);
		// the service asks for appointments only (sBuffer is CourierId,IsAppointment,ServiceType)
		waitFor(() -> server.requests.contains("GetTimeOrderSimplify {\"sBuffer\":\"101,1,0\"}"));
		click(index, R.id.index_bottom_iv_left);
		assertEquals(R.drawable.index_off_whole1, image(index, R.id.index_bottom_iv_left));
		click(index, R.id.index_bottom_iv_left);
		assertEquals(R.drawable.index_off_whole, image(index, R.id.index_bottom_iv_left));

		// another courier took the order first
		server.order("9002").addProperty("OrderStatus", 3);
		server.order("9002").addProperty("CourierId", "102");
		ViewPager pager = index.findViewById(R.id.index_vPager);
		click(index, R.id.index_bottom_iv_center);
		waitForRequests("ContendForOrder", 1);
		assertTrue(pageShows(pager, "抢单失败"));
		assertEquals("102", server.order("9002").get("CourierId").getAsString());

		// With the server stopped, the off-duty request fails and only the not-connected toast
		// appears.
		server.stop();
		click(index, R.id.index_bottom_iv_right);
		waitFor(() -> app.getString(R.string.msg_net_not_connected).equals(toast()));
	}

	@Test
	public void grabbedOrderIsTransferred() throws Exception {
		IndexActivity index = onDuty("13800000001");
		ViewPager pager = ordersShown(index, 2);
		click(index, R.id.index_bottom_iv_center);
		waitForRequests("ContendForOrder", 1);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Only the page of the grabbed order shows its transfer button, so only that button is
			// clicked.
			if (pager.getChildAt(i).findViewById(R.id.item_index_iv_turn_single).isShown()) {
				pager.getChildAt(i).findViewById(R.id.item_index_iv_turn_single).performClick();
			}
		}
		ShadowActivity.IntentForResult forResult = shadowOf(index).getNextStartedActivityForResult();
		// The screen was started for a result, so the test builds it from that intent.
		SingleActivity single = open(SingleActivity.class, forResult.intent);
		waitForRequests("GetSameCompanyCouriers", 1);
		Spinner couriers = single.findViewById(R.id.sp_single);
		assertEquals(2, couriers.getCount());
		// While position 0 is selected, confirming only toasts single_courier; selecting position
		// 1 sends CourierTransferOrder.
		click(single, R.id.single_bt_ok);
		assertEquals(app.getString(R.string.single_courier), toast());
		couriers.setSelection(1);
		click(single, R.id.single_bt_ok);
		waitForRequests("CourierTransferOrder", 1);
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		// The success dialog's positive button finishes SingleActivity.
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(single.isFinishing());
		assertEquals("102", server.order("9002").get("CourierId").getAsString());
		// Activities built separately pass no results between them, so the result goes to the duty
		// screen by hand; the transferred order then leaves the pager.
		shadowOf(index).receiveResult(forResult.intent, shadowOf(single).getResultCode(), shadowOf(single).getResultIntent());
		ordersShown(index, 1);

		// the courier list can't load: confirming asks for a courier
		server.stop();
		SingleActivity offline = open(SingleActivity.class, forResult.intent);
		waitFor(() -> app.getString(R.string.msg_net_not_connected).equals(toast()));
		click(offline, R.id.single_bt_ok);
		assertEquals(app.getString(R.string.single_courier), toast());
	}

	@Test
	public void failedStartOfWorkIsTriedAgainLater() throws Exception {
		logIn("13800000001", "abc123");
		Intent intent = indexIntent();
		server.stop();
		// Counting from the current total keeps toasts from the login out of the check.
		int before = ShadowToast.shownToastCount();
		open(IndexActivity.class, intent);
		// the screen's config request and its start of work both fail, and nothing is tried at once
		waitFor(() -> ShadowToast.shownToastCount() >= before + 2);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		int toasts = ShadowToast.shownToastCount();
		// A further half second of real time with no new toast shows that neither request was
		// retried at once.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(toasts, ShadowToast.shownToastCount());
		// the network is back: the next try goes on duty
		server = new server.CourierServer().useAsProxy();
		// The retry is posted with a delay of at most 5 s, since this advance is enough to bring
		// CourierStartActivity.
		advance(5);
		waitForRequests("CourierStartActivity", 1);
	}

	@Test
	public void pushMessagesReachTheDutyScreenAndTheService() throws Exception {
		IndexActivity index = onDuty("13800000001");
		ordersShown(index, 2);
		// a cancelled order leaves the screen
		push(XGPushBaseReceiver.TYPE_TEXT, "custom_content", "{\"Key\":\"4\",\"OrderId\":\"9001\"}");
		ordersShown(index, 1);
		// Key 1: the service fetches the orders
		JsonObject order = server.order("9001").deepCopy();
		order.addProperty("OrderId", "9003");
		server.addOrder(order);
		push(XGPushBaseReceiver.TYPE_TEXT, "custom_content", "{\"Key\":\"1\",\"OrderId\":\"\"}");
		waitForRequests("GetTimeOrder", 1);
		ordersShown(index, 2);
		// Exactly one GetTimeOrder shows the push triggered a single fetch.
		assertEquals(1, count("GetTimeOrder"));
		// Key 2, taken by another courier: the order goes after 3 s, and the screen goes on meanwhile
		push(XGPushBaseReceiver.TYPE_TEXT, "custom_content", "{\"Key\":\"2\",\"OrderId\":\"9003\"}");
		// Right after the push the page is still there; it goes only once 3 s pass.
		assertEquals(2, ((ViewPager) index.findViewById(R.id.index_vPager)).getAdapter().getCount());
		advance(3);
		ordersShown(index, 1);

		// a pushed config reaches the application and the service's polling interval
		push(XGPushBaseReceiver.TYPE_TEXT, "content", "\"ConfigKey\":\"CourierRefreshTime\",\"ConfigValue\":\"30\"");
		assertEquals("30", app.getCourierRefreshTime());
		int polls = count("GetTimeOrderSimplify");
		// The poll already due under the old 10 s interval still fires; after it, 20 s bring none
		// and 30 s bring the next.
		advance(10);
		waitForRequests("GetTimeOrderSimplify", polls + 1);
		advance(20);
		Thread.sleep(300);
		assertEquals(polls + 1, count("GetTimeOrderSimplify"));
		advance(10);
		waitForRequests("GetTimeOrderSimplify", polls + 2);

		// a clicked notification is what the notice screen shows
		app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION).putExtra("type", XGPushBaseReceiver.TYPE_CLICKED)
				.putExtra("action_type", 0L).putExtra("content", "今晚有雨，注意安全"));
		shadowOf(Looper.getMainLooper()).idle();
		NoticeDetaileActivity notice = open(NoticeDetaileActivity.class);
		assertEquals("今晚有雨，注意安全", ((TextView) notice.findViewById(R.id.item_notice_list_tv_context)).getText().toString());
	}

	@Test
	public void reopenedDutyScreenTracksAgain() throws Exception {
		logIn("13800000001", "abc123");
		// A single startCommand is enough here.
		Robolectric.buildService(BackstageService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		ActivityController<IndexActivity> first = Robolectric.buildActivity(IndexActivity.class, indexIntent()).setup();
		// The first screen has gone on duty once one tracking point arrives.
		waitFor(() -> server.tracking.size() == 1);
		// the closed screen resets the service; the next one goes on duty and the service locates again
		first.pause().stop().destroy();
		// The new screen gets a plain intent without the login's extras and still goes on duty.
		open(IndexActivity.class, new Intent(app, IndexActivity.class));
		waitFor(() -> server.tracking.size() == 2);
	}

	@Test
	public void pollingDutyScreenRefreshesOnceAfterResumeAndStopsWhenClosed() throws Exception {
		logIn("13800000001", "abc123");
		// IndexBackupsActivity polls GetTimeOrder itself, with no BackstageService.
		ActivityController<IndexBackupsActivity> screen = Robolectric.buildActivity(IndexBackupsActivity.class).setup();
		click(screen.get(), R.id.index_bottom_iv_center);
		// on duty: one request at once, then the refresh
		waitForRequests("GetTimeOrder", 2);
		// to the home screen and back: one refresh goes on
		screen.pause().stop().restart().start().resume();
		// The resume adds one request, and a 10 s poll follows; the next 300 ms show no further
		// request.
		waitForRequests("GetTimeOrder", 3);
		advance(10);
		waitForRequests("GetTimeOrder", 4);
		Thread.sleep(300);
		assertEquals(4, count("GetTimeOrder"));
		// closed while on duty: it neither refreshes nor reports the position
		int points = server.tracking.size();
		screen.pause().stop().destroy();
		// 130 s of virtual time after destroy bring neither a poll nor a tracking point.
		advance(130);
		Thread.sleep(300);
		assertEquals(4, count("GetTimeOrder"));
		assertEquals(points, server.tracking.size());
	}

	@Test
	public void pollingDutyScreenListsGrabsAndGoesOffDuty() throws Exception {
		logIn("13800000001", "abc123");
		IndexBackupsActivity backups = open(IndexBackupsActivity.class);
		click(backups, R.id.index_bottom_iv_center);
		waitForRequests("GetTimeOrder", 1);
		ListView list = backups.findViewById(R.id.order_list);
		// Both orders on the server are listed.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		advance(10);
		waitForRequests("GetTimeOrder", 2);

		// 9001 is already taken, so the grab succeeds for 9002 and fails for 9001.
		server.order("9001").addProperty("OrderStatus", 3);
		click(backups, R.id.index_bottom_iv_center);
		waitForRequests("ContendForOrder", 1);
		assertEquals("101", server.order("9002").get("CourierId").getAsString());
		// The ListView builds its rows only when laid out; populateItems makes them so their
		// result texts can be read.
		shadowOf(list).populateItems();
		List<String> results = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			results.add(((TextView) list.getChildAt(i).findViewById(R.id.item_index_tv_sussess)).getText().toString());
		}
		assertTrue(results.contains("抢单成功") && results.contains("抢单失败"));

		click(backups, R.id.index_bottom_iv_right);
		// Off duty ends the session that going on duty opened.
		waitForRequests("CourierEndActivity", 1);
		assertTrue(server.sessions.isEmpty());
	}
}
