/*
 * Exercises the logged-in screens beyond the order index: the courier's own order list with its
 * paging and row actions, the More menu and what it opens, the exit dialog, notices, problem
 * reports, recommendations, settings and feedback. Each test logs in and shapes the test server's
 * orders or sessions where needed. It then opens a screen, acts on its views and waits for the
 * named back-end requests before checking both the screen and the server's records. Two tests end
 * by stopping the server to see the not-connected toast.
 */
package com.telrivia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telrivia.activity.*;
import com.telrivia.util.Confing;
import com.telromex.express.sql.DBManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class MoreJobsTest extends AppTest {

	/**
	 * Assigns a server order to courier id 101 with the given status; in the first test status 3
	 * is an order still to be picked up, which confirming moves to 4, and 4 is one picked up,
	 * which delivering moves to 5.
	 */
	private void give(String orderId, int status) {
		JsonObject order = server.order(orderId);
		order.addProperty("OrderStatus", status);
		order.addProperty("CourierId", "101");
		order.addProperty("CourierGetTime", "2026-12-01 10:00:00");
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the resource id the view's drawable was created from, so it can be compared with
	 * R.drawable ids.
	 */
	private static int image(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/**
	 * populateItems makes the ListView build its row views, which getChildAt and clicks on rows
	 * need.
	 */
	private ListView rows(MyselfActivity myself) {
		ListView list = myself.findViewById(R.id.myself_lv_order);
		shadowOf(list).populateItems();
		return list;
	}

	@Test
	public void myOrdersListPagesConfirmsAndDelivers() throws Exception {
		logIn("13800000001", "abc123");
		give("9002", 3);
		give("9001", 4);
		// Ten copies of order 9002, with ids 800 to 809, bring the total to 12 orders.
		for (int i = 0; i < 10; i++) {
			JsonObject order = server.order("9002").deepCopy();
			order.addProperty("OrderId", "80" + i);
			server.orders.add(order);
		}
		MyselfActivity myself = open(MyselfActivity.class);
		waitForRequests("CourierOrders", 1);
		assertEquals("张三", text(myself, R.id.myself_tv_top_name));
		assertEquals("顺达快递", text(myself, R.id.myself_tv_top_logistics));
		assertEquals("排名：2", text(myself, R.id.myself_tv_rank));
		assertEquals(R.drawable.user_order_datile_star, image(myself.findViewById(R.id.l_p_c_s_iv_4)));
		assertEquals(R.drawable.user_order_datile_no_star, image(myself.findViewById(R.id.l_p_c_s_iv_5)));
		// The header counts all 12 orders, while the first page holds only 10 rows.
		assertEquals("共12单", text(myself, R.id.myself_tv_all_order_count));
		ListView list = rows(myself);
		assertEquals(10, list.getAdapter().getCount());

		// the end of the first page asks for the next
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		// Rows 0 to 9 shown out of 10, followed by the scroll coming to rest, trigger the load of
		// page 2; afterwards the adapter holds all 12.
		scroll.onScroll(list, 0, 10, 10);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitForRequests("CourierOrders", 2);
		assertTrue(last("CourierOrders").contains("\"PageIndex\":2"));
		assertEquals(12, list.getAdapter().getCount());

		// call, then deliver the picked-up order after the dialog
		int picked = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("9001".equals(((aym.util.json.JsonMap<?, ?>) list.getAdapter().getItem(i)).get("OrderId"))) {
				picked = i;
			}
		}
		View row = list.getChildAt(picked);
		list.getChildAt(1).findViewById(R.id.item_order_iv_center_phone).performClick();
		assertEquals("tel:13900000002", shadowOf(app).getNextStartedActivity().getDataString());
		assertTrue(row.findViewById(R.id.item_order_bt_confirm).isShown());
		row.findViewById(R.id.item_order_bt_confirm).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.myself_dialog_delivery_order1), shadowOf(dialog).getMessage().toString());
		// The negative button carries out the delivery: it sends CourierDelivery, and the list
		// then reloads as the third CourierOrders request.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitForRequests("CourierDelivery", 1);
		waitForRequests("CourierOrders", 3);
		assertEquals(5, server.order("9001").get("OrderStatus").getAsInt());
		// The delivered order leaves this list, so the count drops from 12 to 11.
		assertEquals("共11单", text(myself, R.id.myself_tv_all_order_count));

		// confirm pickup of a grabbed order, through the row's confirm callback
		rows(myself).getChildAt(0).findViewById(R.id.item_order_bt_confirm).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitForRequests("CouriesConfirmOrder", 1);
		assertEquals("确认取件成功", toast());
		assertEquals(4, server.order("9002").get("OrderStatus").getAsInt());

		// a transfer that went through reloads the list
		rows(myself).getChildAt(1).findViewById(R.id.item_order_iv_turn_single).performClick();
		// loads is counted before the result is delivered, so the reload that RESULT_OK causes can
		// be awaited as exactly one more request.
		ShadowActivity.IntentForResult single = shadowOf(myself).getNextStartedActivityForResult();
		assertEquals(SingleActivity.class.getName(), single.intent.getComponent().getClassName());
		int loads = count("CourierOrders");
		shadowOf(myself).receiveResult(single.intent, Activity.RESULT_OK, single.intent);
		waitForRequests("CourierOrders", loads + 1);

		// the other lists
		click(myself, R.id.myself_ll_top);
		assertTrue(myself.findViewById(R.id.myself_ll_select).isShown());
		click(myself, R.id.myself_tv_history);
		waitForRequests("CourierOrders", loads + 2);
		assertEquals(app.getString(R.string.myself_tv_loading_3), text(myself, R.id.myself_tv_top_title));
		assertEquals(1, rows(myself).getAdapter().getCount());
		click(myself, R.id.myself_tv_day);
		waitForRequests("CourierOrders", loads + 3);
		assertTrue(last("CourierOrders").contains("\"Type\":\"2\""));
		// a list that can't load shows no rows of the list before
		server.stop();
		click(myself, R.id.myself_ll_top);
		click(myself, R.id.myself_tv_history);
		// The old rows are cleared as soon as a new list is chosen, before the failing request
		// answers; the toast follows once it fails.
		assertNull(((ListView) myself.findViewById(R.id.myself_lv_order)).getAdapter());
		waitFor(() -> app.getString(R.string.msg_net_not_connected).equals(toast()));
	}

	@Test
	public void moreOpensEachEntryAndItsScreens() throws Exception {
		logIn("13800000001", "abc123");
		MoreActivity more = open(MoreActivity.class);
		// Entries and screens pair by position; each click starts one activity, and taking it off
		// the started list leaves the next click's intent at the head.
		int[] entries = { R.id.more_ll_1, R.id.more_ll_2, R.id.more_ll_3, R.id.more_ll_4, R.id.more_ll_5, R.id.more_ll_6,
				R.id.more_ll_7, R.id.more_ll_8 };
		Class<?>[] screens = { RanklistActivity.class, UserRecommendedActivity.class, CourierGuideActivity.class,
				NoticeListActivity.class, SystemSettingActivity.class, ProblemActivity.class, FreightActivity.class,
				BankCardActivity.class };
		for (int i = 0; i < entries.length; i++) {
			click(more, entries[i]);
			Intent intent = shadowOf(app).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
		}
		// the screen scrolls to its last entries
		ScrollView scroll = (ScrollView) more.findViewById(R.id.more_ll_1).getParent().getParent();
		View exit = more.findViewById(R.id.more_btn_exit);
		Rect shown = new Rect();
		assertFalse(exit.getGlobalVisibleRect(shown));
		scroll.fullScroll(View.FOCUS_DOWN);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(exit.getGlobalVisibleRect(shown) && shown.height() == exit.getHeight());
		assertTrue(more.findViewById(R.id.more_ll_8).getGlobalVisibleRect(shown));

		// the ranking comes from the back end
		RanklistActivity rank = open(RanklistActivity.class);
		waitForRequests("GetCourierTotal", 1);
		// The rank text is the first child of the center view, filled from the GetCourierTotal
		// answer.
		assertEquals("排名：2", ((TextView) ((android.view.ViewGroup) rank.findViewById(R.id.center)).getChildAt(0)).getText().toString());
		assertEquals(app.getString(R.string.more_tv_1), text(rank, R.id.tv_title));
		assertEquals(app.getString(R.string.more_tv_3), text(open(CourierGuideActivity.class), R.id.courier_guid_tv_title));
		assertNotNull(((ImageView) ((android.view.ViewGroup) open(FreightActivity.class).findViewById(android.R.id.content)).getChildAt(0)).getDrawable());
		assertNotNull(((ImageView) ((android.view.ViewGroup) open(BankCardActivity.class).findViewById(android.R.id.content)).getChildAt(0)).getDrawable());
		assertEquals(app.getString(R.string.set_service_item), text(open(ServiceTermsActivity.class), R.id.tv_title));

		server.stop();
		open(RanklistActivity.class);
		waitFor(() -> app.getString(R.string.msg_net_not_connected).equals(toast()));
	}

	@Test
	public void exitDialogGoesOffDutyOrLogsOut() throws Exception {
		logIn("13800000001", "abc123");
		// A server session is registered for courier 101 and set as the app's start-work id, so
		// going off duty has a session to end.
		server.sessions.put("5000", "101");
		app.setStartworkId("5000");
		MoreActivity more = open(MoreActivity.class);
		click(more, R.id.more_btn_exit);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.item_edit_dialog_ll_1).performClick();
		waitForRequests("CourierEndActivity", 1);
		assertTrue(server.sessions.isEmpty());
		assertTrue(more.isFinishing());

		MoreActivity again = open(MoreActivity.class);
		click(again, R.id.more_btn_exit);
		// The second option logs out instead of ending the session: the login screen gets msg1 "2"
		// and the saved password is blanked.
		ShadowDialog.getLatestDialog().findViewById(R.id.item_edit_dialog_ll_2).performClick();
		Intent login = nextActivity(UserLoginActivity.class);
		assertEquals("2", login.getStringExtra("msg1"));
		assertEquals("", DBManager.getInstance(app).get_UserLogin().getStringNoNull("Password"));
		// no auto login follows
		int logins = count("CheckCourierLogin");
		open(UserLoginActivity.class, new Intent(app, UserLoginActivity.class).putExtra("msg1", "1"));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(logins, count("CheckCourierLogin"));
	}

	@Test
	public void noticesPageAndOpen() throws Exception {
		logIn("13800000001", "abc123");
		Confing.PageSize = 3; // as InitActivity sets it at launch
		NoticeListActivity notices = open(NoticeListActivity.class);
		ListView list = notices.findViewById(R.id.notice_list_mlv_list);
		// With a page size of 3, the list goes on loading until its third GetNoticeList request
		// and ends with five notice rows.
		waitForRequests("GetNoticeList", 3);
		assertEquals(5 + 1, list.getAdapter().getCount()); // the rows and the load-more footer
		assertTrue(last("GetNoticeList").contains("\"PageIndex\":3"));
		shadowOf(list).performItemClick(3);
		Intent detail = nextActivity(NoticeDetaileActivity.class);
		assertEquals("雨天请注意安全", text(open(NoticeDetaileActivity.class, detail), R.id.item_notice_list_tv_context));
	}

	@Test
	public void problemAndRecommendCheckThePhone() throws Exception {
		logIn("13800000001", "abc123");
		ProblemActivity problem = open(ProblemActivity.class);
		// Both forms check the phone in the same order: empty gives the no-phone toast, a
		// malformed number the wrong-phone toast, and only a valid one is sent.
		click(problem, R.id.problem_bt_submit);
		assertEquals(app.getString(R.string.nonullphone), toast());
		type(problem, R.id.problem_et_mobile, "123");
		click(problem, R.id.problem_bt_submit);
		assertEquals(app.getString(R.string.eorrorphone), toast());
		type(problem, R.id.problem_et_mobile, "13900000001");
		((RadioGroup) problem.findViewById(R.id.problem_rg_roletype)).check(R.id.problem_rb_select_3);
		click(problem, R.id.problem_bt_submit);
		waitForRequests("ProblemDelivery", 1);
		assertEquals("短信发送成功", toast());
		assertEquals("3", server.problems.get(0).get("ProblemId").getAsString());
		assertEquals(app.getString(R.string.problem_select_3), server.problems.get(0).get("ProblemContent").getAsString());

		UserRecommendedActivity recommend = open(UserRecommendedActivity.class);
		click(recommend, R.id.psd_change_cinfirm);
		assertEquals(app.getString(R.string.nonullphone), toast());
		type(recommend, R.id.rec_ed_phone, "139");
		click(recommend, R.id.psd_change_cinfirm);
		assertEquals(app.getString(R.string.eorrorphone), toast());
		type(recommend, R.id.rec_ed_phone, "13911112222");
		click(recommend, R.id.psd_change_cinfirm);
		waitForRequests("InsertPopularizeExpress", 1);
		// A successful recommendation shows a code image; sending the same number again is refused
		// by the server with a toast.
		ImageView code = recommend.findViewById(R.id.recomment_iv_erweima);
		assertTrue(code.isShown());
		assertEquals(R.drawable.mashangkuaidi, image(code));
		click(recommend, R.id.psd_change_cinfirm);
		waitForRequests("InsertPopularizeExpress", 2);
		assertEquals("该手机号已被推荐", toast());

		// Switching to the courier tab hides the code until the next send, which shows the other
		// drawable.
		click(recommend, R.id.recomment_kuaidiyuan);
		assertFalse(code.isShown());
		click(recommend, R.id.psd_change_cinfirm);
		waitForRequests("InsertPopularizeExpress", 3);
		assertEquals(R.drawable.mashangqujian, image(code));
	}

	@Test
	public void settingsPersonalDataAndFeedback() throws Exception {
		logIn("13800000001", "abc123");
		SystemSettingActivity settings = open(SystemSettingActivity.class);
		assertEquals("V 1.0", text(settings, R.id.u_tv_vision));
		ImageView notify = settings.findViewById(R.id.u_iv_notify_the_switch);
		click(settings, R.id.u_iv_notify_the_switch);
		assertEquals(R.drawable.user_setting_bt_close, image(notify));
		click(settings, R.id.u_iv_notify_the_switch);
		assertEquals(R.drawable.user_setting_bt_open, image(notify));
		int[] rows = { R.id.u_tr_ziliao, R.id.u_tr_password, R.id.u_tr_feed_back, R.id.u_tr_service_item };
		Class<?>[] screens = { UserPersondataActivity.class, UserChangePassword.class, FeedBackActivity.class, ServiceTermsActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(settings, rows[i]);
			assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}

		UserPersondataActivity person = open(UserPersondataActivity.class);
		assertEquals("张三", text(person, R.id.u_tv_username));
		assertEquals("13800000001", text(person, R.id.u_tv_phone));
		waitForRequests("GetAppConfig", 1);
		assertEquals("客服电话：400-800-1234", text(person, R.id.u_tv_service_phone));

		// With the company QQ cleared, opening feedback leads to a second GetAppConfig, whose
		// answer fills the QQ and WeChat fields.
		app.setCompanyQQ(null);
		FeedBackActivity feedback = open(FeedBackActivity.class);
		waitForRequests("GetAppConfig", 2);
		assertEquals("800012345", text(feedback, R.id.feedback_tv_qq));
		assertEquals("TelriviaExpress", text(feedback, R.id.feedback_tv_wechat));
		// An empty message is stopped with a toast; a written one is sent, the screen finishes,
		// and the server stores the text as Context.
		click(feedback, R.id.feedback_bt_send);
		assertEquals(app.getString(R.string.feedback_toast_tv), toast());
		type(feedback, R.id.feedback_et_feed, "请增加夜间订单提醒");
		click(feedback, R.id.feedback_bt_send);
		waitFor(feedback::isFinishing);
		assertEquals("感谢您的反馈", toast());
		assertEquals("请增加夜间订单提醒", server.advice.get(0).get("Context").getAsString());
	}
}
