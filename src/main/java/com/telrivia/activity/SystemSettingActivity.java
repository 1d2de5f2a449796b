/*
 * Settings screen. Each ViewInject click name binds a row to a method that opens password change,
 * profile editing, feedback or the service terms. The version label shows the app's version name
 * prefixed with "V ". The notify icon switches between an open and a closed image on each tap.
 */
package com.telrivia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.telrivia.MyActivity;
import com.telrivia.R;

import net.tsz.afinal.annotation.view.ViewInject;

public class SystemSettingActivity extends MyActivity
{
	@ViewInject(id = R.id.u_iv_notify_the_switch, click = "notify")
	private ImageView tr_notify;
	@ViewInject(id = R.id.u_tr_service_item, click = "service_item")
	private TableRow tr_service_item;
	@ViewInject(id = R.id.u_tr_feed_back, click = "feed_back")
	private TableRow tr_feed_back;
	@ViewInject(id = R.id.u_tv_vision)
	private TextView tv_vision;
	@ViewInject(id = R.id.u_tr_password, click = "password")
	private TableRow tr_password;
	@ViewInject(id = R.id.u_tr_ziliao, click = "ziliao")
	private TableRow tr_ziliao;

	private int notify = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_setting);
		tv_vision.setText("V " + getMyApplication().getVersionName());
	}

	// 密码修改
	public void password(View v)
	{
		Intent intent = new Intent(this, UserChangePassword.class);
		startActivity(intent);
	}

	// 资料修改
	public void ziliao(View v)
	{
		Intent intent = new Intent(this, UserPersondataActivity.class);
		startActivity(intent);
	}

	// 反馈
	public void feed_back(View v)
	{
		Intent intent = new Intent(this, FeedBackActivity.class);
		startActivity(intent);
	}

	// 服务条款
	public void service_item(View v)
	{
		Intent intent = new Intent(this, ServiceTermsActivity.class);
		startActivity(intent);
	}

	// 通知
	public void notify(View v)
	{
		// Each tap flips the flag between 0 and 1. At 0, a tap shows the close image and moves to
		// 1; at 1, it shows the open image and returns to 0. The state is kept only in this field.
		if(notify==0)
		{
			tr_notify.setImageResource(R.drawable.user_setting_bt_close);
			notify = 1;
		}else
		{
			tr_notify.setImageResource(R.drawable.user_setting_bt_open);
			notify = 0;
		}
	}

	public void left_back(View v)
	{
		this.finish();
	}
}
