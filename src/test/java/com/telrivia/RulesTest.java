/*
 * Checks the app's plain rules outside the screen flows: the phone and password checks, day
 * differences and distances, the order row adapter's fields, and the password encoding together
 * with the saved-login table. Each test calls the helpers directly on fixed inputs. Only the
 * adapter test reads the test server's order list.
 */
package com.telrivia;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.telrivia.adapter.IndexOrderAdapter;

import com.telrivia.util.StringUtil;
import com.telrivia.util.SubstituteEncrypt;
import com.telromex.express.sql.DBManager;

import org.junit.Test;

import java.util.List;

public class RulesTest extends AppTest {

	@Test
	public void phoneAndPasswordRules() {
		assertTrue(StringUtil.isMobileNO("13800000001"));
		// The accepted number has 11 digits; a second digit of 2, ten digits or a letter each make
		// it fail.
		assertFalse(StringUtil.isMobileNO("12800000001"));
		assertFalse(StringUtil.isMobileNO("1380000000"));
		assertFalse(StringUtil.isMobileNO("1380000000a"));
		assertTrue(StringUtil.isPassWord("abc123"));
		// Six characters pass; five characters, a space, or 18 characters fail.
		assertFalse(StringUtil.isPassWord("abc12"));
		assertFalse(StringUtil.isPassWord("abc 123"));
		assertFalse(StringUtil.isPassWord("a12345678901234567"));
	}

	@Test
	public void dateDifferenceAndDistance() {
		assertEquals(8, StringUtil.compare_date("2026-12-08", "2026-12-16"));
		// compare_date counts the days from the first date to the second and stays right across a
		// month end; an unparseable date gives -1.
		assertEquals(1, StringUtil.compare_date("2026-02-28", "2026-03-01"));
		assertEquals(-1, StringUtil.compare_date("yesterday", "2026-12-16"));
		assertEquals(0, StringUtil.compare_date(StringUtil.getData_yyyy_MM_dd(), StringUtil.getData_yyyy_MM_dd()));
		// 0.001 degree of latitude is about 111 m
		assertEquals(111, StringUtil.GetDistance(113.3, 23.1, 113.3, 23.101), 1);
		assertEquals(0, StringUtil.GetDistance(113.3, 23.1, 113.3, 23.1), 0);
	}

	@Test
	public void orderRowsShowTheirOwnTimeAndDistance() {
		// 9001 is an immediate order, 9002 an appointment
		List<JsonMap<String, Object>> orders = JsonParseHelper.getList_JsonMap(server.orders.toString());
		String[] from = { "CustomerLoctionAddress", "ReceiveAddressDetail" };
		int[] to = { R.id.item_index_tv_order_startpoint, R.id.item_index_tv_order_start };
		FrameLayout parent = new FrameLayout(app);
		// Each of the three constructor forms must be able to build a row.
		assertNotNull(new IndexOrderAdapter(app, orders, R.layout.item_index_order, from, to, 1).getView(0, null, parent));
		assertNotNull(new IndexOrderAdapter(app, orders, R.layout.item_index_order, from, to, 1, 1, null, 23.1, 113.3).getView(0, null, parent));

		IndexOrderAdapter adapter = new IndexOrderAdapter(app, orders, R.layout.item_index_order, from, to, 1, 0, null, 23.1, 113.3, null);
		View row = adapter.getView(0, null, parent);
		// The first order has its own location, so its distance isn't 0 m.
		assertNotEquals("距您0米", ((TextView) row.findViewById(R.id.item_index_tv_distance)).getText().toString());
		// the same row shows the appointment, whose place is unknown
		orders.get(1).put("CustomerLoctionX", 0);
		// Passing the used row back as convertView checks that binding resets the distance, clock
		// and time for the new order rather than keeping the previous order's values.
		adapter.getView(1, row, parent);
		assertEquals("距您0米", ((TextView) row.findViewById(R.id.item_index_tv_distance)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.item_index_iv_clock).getVisibility());
		assertTrue(row.findViewById(R.id.item_index_tv_order_time).getVisibility() == View.VISIBLE);
		assertEquals("12-16 15:30取件", ((TextView) row.findViewById(R.id.item_index_tv_order_time)).getText().toString());
	}

	@Test
	public void savedLoginKeepsThePasswordEncoded() {
		SubstituteEncrypt encrypt = SubstituteEncrypt.getInstance();
		assertNotEquals("abc123", encrypt.encrypt("abc123"));
		// Decoding reverses the encoding, keeping upper case and a dash.
		assertEquals("Abc-123", encrypt.decrypt(encrypt.encrypt("Abc-123")));

		DBManager db = DBManager.getInstance(app);
		db.createUserLoginTable();
		JsonMap<String, Object> login = new JsonMap<>();
		login.put("CourierCode", "13800000001");
		login.put("Password", encrypt.encrypt("abc123"));
		login.put("Address", "人民路1号");
		login.put("HistoryX", 113.305);
		login.put("HistoryY", 23.125);
		login.put("date", "2026-12-16");
		// The row is written under one set of keys and read back under others: date as DataTime,
		// HistoryY as latitude, HistoryX as longitude and Address as locationAddr.
		db.insert_UserLogin(login);
		JsonMap<String, Object> saved = db.get_UserLogin();
		assertEquals("13800000001", saved.getStringNoNull("CourierCode"));
		assertEquals("abc123", encrypt.decrypt(saved.getStringNoNull("Password")));
		assertEquals("2026-12-16", saved.getStringNoNull("DataTime"));
		assertEquals(23.125, saved.getDouble("latitude"), 0);
		assertEquals(113.305, saved.getDouble("longitude"), 0);
		assertEquals("人民路1号", saved.getStringNoNull("locationAddr"));

		// update_UserLogin takes the plain password and stores it encoded; a null password is
		// stored as an empty string.
		db.update_UserLogin("new456", "13800000001");
		assertEquals("new456", encrypt.decrypt(db.get_UserLogin().getStringNoNull("Password")));
		db.update_UserLogin(null, "13800000001");
		assertEquals("", db.get_UserLogin().getStringNoNull("Password"));
		db.delete_UserLogin("13800000001");
		// Once the only saved login is deleted, get_UserLogin returns null.
		assertNull(db.get_UserLogin());
	}
}
