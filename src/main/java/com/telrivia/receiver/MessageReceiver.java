/*
 * Handles callbacks from the XG push service. A shown notification raises a stored message counter
 * and broadcasts a list-refresh action. A click hands the content to the MyLocation singleton. A
 * text message can trigger one of two app broadcasts from its custom content and store a config
 * key and value from its body through SharedPerferenceUtil. Registration and tag results are only
 * logged and passed to show.
 */
package com.telrivia.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;

import aym.util.json.JsonMap;

import com.telrivia.MyLocation;
import com.telrivia.util.Confing;
import com.telrivia.util.SharedPerferenceUtil;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {
	public static final String LogTag = "TPushReceiver";

	/**
	 * One intent is built per receiver instance and resent for each shown notification, so
	 * listeners on this action are told to refresh.
	 */
	private Intent intent = new Intent(
			"com.telrivia.activity.UPDATE_LISTVIEW");
	private JsonMap<String, Object> map;
	private MyLocation myLocation;

	private void show(Context context, String text) {
	}

	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult notifiShowedRlt) {
		if (context == null || notifiShowedRlt == null) {
			return;
		}
		String text = "\u901a\u77e5\u88ab\u5c55\u793a \uff0ctitle:" + notifiShowedRlt.getTitle() + ",content:"
				+ notifiShowedRlt.getContent() + ",custom_content:"
				+ notifiShowedRlt.getCustomContent();
		Log.d(LogTag, text);
		show(context, text);

		// Fields are copied from the result, and the update time is stamped with the local clock
		// in yyyy-MM-dd HH:mm:ss.
		XGNotification notific = new XGNotification();
		notific.setMsg_id(notifiShowedRlt.getMsgId());
		notific.setTitle(notifiShowedRlt.getTitle());
		notific.setContent(notifiShowedRlt.getContent());
		notific.setUrl(notifiShowedRlt.getUrl());
		notific.setActivity(notifiShowedRlt.getActivity());
		notific.setUpdate_time(new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss").format(Calendar
				.getInstance().getTime()));

		context.sendBroadcast(intent);
		SharedPreferences prefs;
		prefs = context.getSharedPreferences(Confing.SP_SaveUserInfo, Context.MODE_APPEND);
		// The counter starts from 1 when absent, so the first shown notification stores 2 and the
		// next stores 3.
		int num = prefs.getInt("num", 1) + 1;
		prefs.edit().putInt("num", num).commit();
		show(context, "\u60a8\u6709" + "1" + "\u6761\u65b0\u6d88\u606f");
	}

	/**
	 * sound is an asset path opened with openFd, so the asset must be stored uncompressed; it
	 * plays once on the music stream at full volume, and IOException is only logged.
	 */
	private void tinkle(String sound, Context context) {
		try {
			// 播放不同的铃声
			AssetFileDescriptor afd = context.getAssets().openFd(sound);
			MediaPlayer mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());
			mMediaPlayer.prepare();
			mMediaPlayer.setVolume(1.0f, 1.0f);
			mMediaPlayer.start();

		} catch (IOException ex) {
			ex.printStackTrace();
			Log.d(LogTag, "\u64ad\u653e\u4e0d\u540c\u7684\u94c3\u58f0:" + ex.toString());
		}
	}

	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "\u53cd\u6ce8\u518c\u6210\u529f";
		} else {
			text = "\u53cd\u6ce8\u518c\u5931\u8d25" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);

	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + "\"\u8bbe\u7f6e\u6210\u529f";
		} else {
			text = "\"" + tagName + "\"\u8bbe\u7f6e\u5931\u8d25,\u9519\u8bef\u7801\uff1a" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);

	}

	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + "\"\u5220\u9664\u6210\u529f";
		} else {
			text = "\"" + tagName + "\"\u5220\u9664\u5931\u8d25,\u9519\u8bef\u7801\uff1a" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);

	}

	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		// Action type 0 is a click and passes the content to the MyLocation singleton. Type 1 is a
		// clear. Any other type leaves text empty.
		if (message.getActionType() == 0L) {
			// 通知在通知栏被点击
			text = "\u901a\u77e5\u88ab\u6253\u5f00 :" + message;
			// The clicked content is passed to the shared MyLocation instance so other code can
			// read it later.
			myLocation = MyLocation.getInstance();
			myLocation.setMyMassage(message.getContent());
		} else if (message.getActionType() == 1L) {
			// 通知被清除
			text = "\u901a\u77e5\u88ab\u6e05\u9664 :" + message;
		}

		// 获取自定义key-value
		String customContentString = message.getCustomContent();
		Log.d(LogTag, "get custom customContent:" + customContentString);
		// Only the lowercase key "key" is checked here, and its value is only logged; bad JSON is
		// caught and printed.
		if (customContentString != null && customContentString.length() != 0) {
			try {
				JSONObject obj = new JSONObject(customContentString);
				if (!obj.isNull("key")) {
					String value = obj.getString("key");
					Log.d(LogTag, "get custom value:" + value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.d(LogTag, text);
		show(context, text);
	}

	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		// Error code 0 means success; anything else is added to the log text.
		if (errorCode == 0) {
			text = message + "\u6ce8\u518c\u6210\u529f";
			// 在这里拿token
			String token = message.getToken();
		} else {
			text = message + "\u6ce8\u518c\u5931\u8d25\uff0c\u9519\u8bef\u7801\uff1a" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);
	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		// 获取自定义key-value
		String text = "\u6536\u5230\u6d88\u606f:" + message.toString();
		// Custom content picks which broadcast to send; the body content below sets a config
		// value, and both are handled for one message.
		String customContentString = message.getCustomContent();
		Log.d(LogTag, "get custom customContent:" + customContentString);
		if (customContentString != null && customContentString.length() != 0) {
			try {
				JSONObject obj = new JSONObject(customContentString);
				if (!obj.isNull("Key")) {
					// The capitalized Key must be a numeric string, e.g. "1" gives type 1. OrderId
					// is read before the call, so if it is missing, getString throws
					// JSONException, the catch prints it and nothing is broadcast.
					int type = Integer.parseInt(obj.getString("Key"));
					sendBroadcasts(context, type, obj.getString("Key"), obj.getString("OrderId"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// 获取消息内容
		String content = message.getContent();
		Log.d(LogTag, "content:" + content);
		
		if(content != null && content.length() != 0) {
			try {
				// The body is wrapped in braces before parsing, so it is expected as bare pairs
				// such as "ConfigKey":"a","ConfigValue":"5".
				JSONObject obj = new JSONObject("{" + content + "}");
				Log.d(LogTag, "content in json = " + obj.toString());
				String configKey = null;
				String ConfigValue = null;
				if (!obj.isNull("ConfigKey")) {
					configKey = obj.getString("ConfigKey");
					Log.d(LogTag, "configKey = " + configKey);
				}
				if (!obj.isNull("ConfigValue")) {
					ConfigValue = obj.getString("ConfigValue");
					Log.d(LogTag, "ConfigValue = " + ConfigValue);
				}
				// The setting is saved only when both key and value are present; values are read
				// as strings even if sent as numbers.
				if (configKey != null && ConfigValue != null) {
					SharedPerferenceUtil.setSystemConfig(context, configKey, ConfigValue);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.d(LogTag, text);
		show(context, text);
	}

	/**
	 * Values are put as Serializable, so the ints travel boxed as Integer.
	 */
	private void sendBroadcasts(Context context, int type, String subscript, String orderId) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// Type 1 goes to the service action with id 1300; any other type, e.g. 3, goes to
		// indexActivity with index 3 and the raw Key string as subscript.
		if(1 == type) {
			bundle.putSerializable("indexServiceId", 1300);
			intent.setAction("com.telrivia.service");
		} else {
			bundle.putSerializable("index", 3);
			bundle.putSerializable("subscript", subscript);
			bundle.putSerializable("orderId", orderId);
			intent.setAction("indexActivity");
		}
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
	}
}
