/*
 * Exercises the account screens against the test server and the helpers inherited from AppTest. It
 * covers logging in with field checks, a saved login that later logs in by itself, a refused
 * unapproved courier, and replacing and expiring the saved login. It also covers two-step
 * registration with a code and a cropped photo, resetting a forgotten password, and changing a
 * password. Each screen sends its request only after its local checks pass, and waitForRequests
 * waits until the server has seen a given number of calls to a function name.
 */
package com.telrivia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import aym.util.json.JsonMap;

import com.google.gson.JsonObject;
import com.telrivia.activity.IndexActivity;
import com.telrivia.activity.UserChangePassword;
import com.telrivia.activity.UserForgetPasswordActivity;
import com.telrivia.activity.UserLoginActivity;
import com.telrivia.activity.UserRegisterActivity;
import com.telrivia.picture.CropImageActivity;
import com.telrivia.util.StringUtil;
import com.telrivia.util.SubstituteEncrypt;
import com.telromex.express.sql.DBManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * open, click, type, toast, waitFor, waitForRequests, logIn, indexIntent, app and server all come
 * from AppTest.
 */
public class AccountTest extends AppTest {

	@Test
	public void logInChecksTheFieldsThenKeepsTheLogin() throws Exception {
		UserLoginActivity login = open(UserLoginActivity.class);
		// Opening the login screen starts a service.
		assertNotNull(shadowOf(app).getNextStartedService());
		// The checks run in order: empty phone, then a phone that is too short, then an empty
		// password, and each one stops the click before any request is sent.
		click(login, R.id.lg_btn_login);
		assertEquals(app.getString(R.string.nonullphone), toast());
		type(login, R.id.lg_ed_phonename, "1380000");
		click(login, R.id.lg_btn_login);
		assertEquals(app.getString(R.string.eorrorphone), toast());
		type(login, R.id.lg_ed_phonename, "13800000001");
		click(login, R.id.lg_btn_login);
		assertEquals(app.getString(R.string.nonullpassword), toast());
		type(login, R.id.lg_ed_password, "wrong1");
		click(login, R.id.lg_btn_login);
		// Only now does a CheckCourierLogin request go out, and the server's error text is shown
		// as it is.
		waitForRequests("CheckCourierLogin", 1);
		assertEquals("密码错误", toast());
		assertFalse(login.isFinishing());

		type(login, R.id.lg_ed_password, "abc123");
		click(login, R.id.lg_btn_login);
		waitFor(login::isFinishing);
		assertNotNull(indexIntent());
		// A successful login fills the user fields on the application from the server's record of
		// the courier.
		assertEquals("101", app.getUserId_2());
		assertEquals("张三", app.getUserName());
		assertEquals(1, app.getCourierType());
		assertEquals("顺达快递", app.getCompanyName());
		JsonMap<String, Object> saved = DBManager.getInstance(app).get_UserLogin();
		assertEquals("13800000001", saved.getStringNoNull("CourierCode"));
		// The saved password is encrypted, and decrypting it gives back the password that was
		// typed.
		assertNotEquals("abc123", saved.getStringNoNull("Password"));
		assertEquals("abc123", SubstituteEncrypt.getInstance().decrypt(saved.getStringNoNull("Password")));
		// The saved latitude is the device position that was sent with the login.
		assertEquals(Device.LATITUDE, saved.getDouble("latitude"), 0);

		// the next launch logs in by itself from the saved login
		UserLoginActivity again = open(UserLoginActivity.class, new Intent(app, UserLoginActivity.class).putExtra("msg1", "1"));
		// The msg1 extra of "1" makes the screen fill in the saved phone and log in without a
		// click.
		assertEquals("13800000001", ((TextView) again.findViewById(R.id.lg_ed_phonename)).getText().toString());
		waitFor(again::isFinishing);
		assertNotNull(indexIntent());
	}

	@Test
	public void unapprovedCourierAndOldSavedLogin() throws Exception {
		// Marking this courier unapproved makes the login answer with the approval notice instead
		// of opening the main screen.
		server.courierByCode("13800000003").addProperty("Status", false);
		UserLoginActivity login = logInScreen("13800000003", "abc123");
		waitForRequests("CheckCourierLogin", 1);
		assertEquals(app.getString(R.string.login_toast), toast());
		assertFalse(login.isFinishing());

		// a second courier's login replaces the first one's saved login
		JsonMap<String, Object> old = DBManager.getInstance(app).get_UserLogin();
		// old must not be null for the puts below, so the refused attempt has already stored a
		// login.
		type(login, R.id.lg_ed_phonename, "13800000002");
		click(login, R.id.lg_btn_login);
		waitFor(login::isFinishing);
		// Deleting the second courier's row leaves nothing, which shows the first courier's row
		// was replaced rather than kept.
		DBManager.getInstance(app).delete_UserLogin("13800000002");
		assertNull(DBManager.getInstance(app).get_UserLogin());

		// a saved login older than 7 days is dropped, so nothing is filled in
		old.put("Password", SubstituteEncrypt.getInstance().encrypt("abc123"));
		// Eight days ago in yyyy-MM-dd form; insert_UserLogin stores date as DataTime.
		old.put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 8L * 24 * 3600 * 1000)));
		DBManager.getInstance(app).insert_UserLogin(old);
		UserLoginActivity next = open(UserLoginActivity.class, new Intent(app, UserLoginActivity.class).putExtra("msg1", "1"));
		// The stale login is neither filled in nor kept in the table.
		assertEquals("", ((TextView) next.findViewById(R.id.lg_ed_password)).getText().toString());
		assertNull(DBManager.getInstance(app).get_UserLogin());
	}

	/**
	 * Opens the login screen and submits the given phone and password without waiting for an
	 * answer.
	 */
	private UserLoginActivity logInScreen(String phone, String password) {
		UserLoginActivity login = open(UserLoginActivity.class);
		type(login, R.id.lg_ed_phonename, phone);
		type(login, R.id.lg_ed_password, password);
		click(login, R.id.lg_btn_login);
		return login;
	}

	@Test
	public void registerInTwoStepsWithAPhoto() throws Exception {
		ActivityController<UserRegisterActivity> screen = Robolectric.buildActivity(UserRegisterActivity.class).setup();
		UserRegisterActivity reg = screen.get();
		type(reg, R.id.lg_ed_phonename, "13800000001");
		// On this screen lg_tv_forget asks for a code, and a number that is already registered is
		// turned away.
		click(reg, R.id.lg_tv_forget);
		waitForRequests("GetPhoneCodeByPhone", 1);
		assertEquals("该手机号已注册", toast());

		type(reg, R.id.lg_ed_phonename, "13912345678");
		type(reg, R.id.lg_ed_password, "pass99");
		click(reg, R.id.reg_one_next_step);
		// Without a code, the first step will not go on.
		assertEquals(app.getString(R.string.nonullcode2), toast());
		click(reg, R.id.lg_tv_forget);
		waitForRequests("GetPhoneCodeByPhone", 2);
		// The test server keeps the last code it sent to each phone.
		String code = server.codes.get("13912345678");
		assertNotNull(code);
		// Once a code has been sent, the button text switches to its countdown.
		waitFor(() -> ((TextView) reg.findViewById(R.id.lg_tv_forget)).getText().toString().startsWith("获取中"));
		// Types a code that differs from the real one, whatever the real one is, to reach the
		// wrong-code message.
		type(reg, R.id.lg_ed_code, "000000".equals(code) ? "111111" : "000000");
		click(reg, R.id.reg_one_next_step);
		assertEquals(app.getString(R.string.nonullcode1), toast());
		type(reg, R.id.lg_ed_code, code);
		click(reg, R.id.reg_one_next_step);
		// Passing step one loads the company list and swaps the two step panels.
		waitForRequests("GetCourierCompanies", 1);
		assertEquals(View.VISIBLE, reg.findViewById(R.id.twostep).getVisibility());
		assertEquals(View.GONE, reg.findViewById(R.id.onestep).getVisibility());
		Spinner companies = reg.findViewById(R.id.reg_ll_sp_couriertype);
		assertEquals(3, companies.getCount());

		// the photo: a pick that finds no file, then one picked, cropped, shown
		click(reg, R.id.reg_btn_shooting);
		// The photo button leads to a gallery pick made for a result.
		click(reg, R.id.reg_btn_submit);
		ShadowActivity.IntentForResult none = shadowOf(reg).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, none.intent.getAction());
		Uri gone = Uri.parse("content://media/external/images/media/9");
		RoboCursor empty = new RoboCursor();
		empty.setColumnNames(java.util.List.of("_data"));
		// An empty cursor for this content URI means the picked picture has no file path.
		shadowOf(app.getContentResolver()).setCursor(gone, empty);
		shadowOf(reg).receiveResult(none.intent, Activity.RESULT_OK, new Intent().setData(gone));
		assertEquals("图片没找到", toast());
		click(reg, R.id.reg_btn_shootsubmit);
		ShadowActivity.IntentForResult pick = shadowOf(reg).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// A real 40 by 30 PNG on disk, picked by its file URI, goes straight to the cropper with
		// its path.
		File picture = new File(app.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(reg).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		ShadowActivity.IntentForResult crop = shadowOf(reg).getNextStartedActivityForResult();
		assertEquals(picture.getPath(), crop.intent.getStringExtra("path"));
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
		// Rotating and then saving writes the cropped image and returns its path.
		click(cropper, R.id.gl_modify_avatar_rotate_left);
		click(cropper, R.id.gl_modify_avatar_save);
		waitFor(cropper::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
		Intent cropped = shadowOf(cropper).getResultIntent();
		assertTrue(new File(cropped.getStringExtra("path")).length() > 0);
		shadowOf(reg).receiveResult(crop.intent, Activity.RESULT_OK, cropped);
		assertNotNull(((ImageView) reg.findViewById(R.id.reg_iv_photo)).getDrawable());
		// Once a photo is shown, the photo button offers to retake it.
		assertEquals(app.getString(R.string.userregister_photo_remake), ((Button) reg.findViewById(R.id.reg_btn_shoot)).getText().toString());

		type(reg, R.id.reg_tv_username, "赵六");
		type(reg, R.id.reg_et_managermobile, "13700000000");
		click(reg, R.id.reg_two_next_step);
		// With no company chosen, step two will not submit.
		assertEquals(app.getString(R.string.userregister_select_company_), toast());
		companies.setSelection(2);
		click(reg, R.id.u_i_u_cb_long_distance);
		click(reg, R.id.reg_two_next_step);
		waitFor(reg::isFinishing);
		assertEquals("注册成功，请等待审核", toast());
		JsonObject courier = server.courierByCode("13912345678");
		assertEquals("2", courier.get("CompanyId").getAsString());
		// Ticking the long-distance box adds to the service types that are sent, which the server
		// stores as "1,3".
		assertEquals("1,3", courier.get("ServiceType").getAsString());
		assertNotEquals("", courier.get("Avatar").getAsString());
		// A new courier starts out unapproved, so the login below gets the approval notice.
		assertFalse(courier.get("Status").getAsBoolean());

		logInScreen("13912345678", "pass99");
		waitForRequests("CheckCourierLogin", 1);
		assertEquals(app.getString(R.string.login_toast), toast());
		// Destroying the screen ends its code countdown.
		screen.pause().stop().destroy();
	}

	@Test
	public void registerWithoutTheCompanyListAsksForACompany() throws Exception {
		// An empty object in place of the company list leaves nothing to choose, so step two asks
		// for a company.
		server.function("GetCourierCompanies", p -> new JsonObject());
		ActivityController<UserRegisterActivity> screen = Robolectric.buildActivity(UserRegisterActivity.class).setup();
		UserRegisterActivity reg = screen.get();
		type(reg, R.id.lg_ed_phonename, "13912345678");
		type(reg, R.id.lg_ed_password, "pass99");
		click(reg, R.id.lg_tv_forget);
		waitForRequests("GetPhoneCodeByPhone", 1);
		type(reg, R.id.lg_ed_code, server.codes.get("13912345678"));
		click(reg, R.id.reg_one_next_step);
		waitForRequests("GetCourierCompanies", 1);
		type(reg, R.id.reg_tv_username, "赵六");
		type(reg, R.id.reg_et_managermobile, "13700000000");
		click(reg, R.id.reg_two_next_step);
		assertEquals(app.getString(R.string.userregister_select_company_), toast());
		// closing the screen stops its code countdown
		screen.pause().stop().destroy();
	}

	@Test
	public void forgottenPasswordIsReset() throws Exception {
		ActivityController<UserForgetPasswordActivity> screen = Robolectric.buildActivity(UserForgetPasswordActivity.class).setup();
		UserForgetPasswordActivity forget = screen.get();
		type(forget, R.id.lg_ed_phonename, "13912345678");
		click(forget, R.id.lg_tv_forget);
		waitForRequests("GetPhoneCodeByPhone", 1);
		// Resetting needs a registered number, and this one is not registered.
		assertEquals("该手机号未注册", toast());

		type(forget, R.id.lg_ed_phonename, "13800000002");
		click(forget, R.id.lg_tv_forget);
		waitForRequests("GetPhoneCodeByPhone", 2);
		String code = server.codes.get("13800000002");
		type(forget, R.id.lg_ed_code, code);
		type(forget, R.id.lg_ed_password, "new1");
		click(forget, R.id.lg_btn_remark);
		// A four-character password is refused as too short, while eight characters are accepted.
		assertEquals(app.getString(R.string.user_forget_toast_length), toast());
		type(forget, R.id.lg_ed_password, "newpass1");
		click(forget, R.id.lg_btn_remark);
		waitFor(forget::isFinishing);
		assertEquals("密码重置成功", toast());
		// Finishing with RESULT_OK tells the calling screen that the reset succeeded.
		assertEquals(Activity.RESULT_OK, shadowOf(forget).getResultCode());

		// After the reset, the old password no longer works.
		UserLoginActivity old = logInScreen("13800000002", "abc123");
		waitForRequests("CheckCourierLogin", 1);
		assertEquals("密码错误", toast());
		assertFalse(old.isFinishing());
		logIn("13800000002", "newpass1");
		assertEquals("李四", app.getUserName());
		// closing the screen stops its code countdown
		screen.pause().stop().destroy();
	}

	@Test
	public void passwordIsChangedAndSaved() throws Exception {
		logIn("13800000001", "abc123");
		UserChangePassword change = open(UserChangePassword.class);
		click(change, R.id.psd_change_cinfirm);
		// The checks run in order: old password, new password, then the new password's length. The
		// server is asked only when all of them pass, and it is the server that judges the old
		// password.
		assertEquals(app.getString(R.string.person_old_psd_nonull), toast());
		type(change, R.id.psd_ed_old_psd, "nottheone");
		click(change, R.id.psd_change_cinfirm);
		assertEquals(app.getString(R.string.person_new_psd_nonull), toast());
		type(change, R.id.psd_ed_new_psd, "x");
		click(change, R.id.psd_change_cinfirm);
		assertEquals(app.getString(R.string.user_forget_toast_length), toast());
		type(change, R.id.psd_ed_new_psd, "changed7");
		click(change, R.id.psd_change_cinfirm);
		waitForRequests("CourierModifyPassword", 1);
		assertEquals("原密码错误", toast());

		type(change, R.id.psd_ed_old_psd, "abc123");
		click(change, R.id.psd_change_cinfirm);
		waitFor(change::isFinishing);
		assertEquals("密码修改成功", toast());
		// The server now holds the new password, and the saved login has been updated to its
		// encrypted form.
		assertEquals("changed7", server.courierByCode("13800000001").get("Password").getAsString());
		assertEquals("changed7", SubstituteEncrypt.getInstance().decrypt(
				DBManager.getInstance(app).get_UserLogin().getStringNoNull("Password")));
	}
}
