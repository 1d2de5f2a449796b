/*
 * Lets a caller pick or record one video or image, preview it and upload it to a server,
 * configured entirely by intent extras. onCreate reads the extras, builds four buttons and
 * prepares a progress dialog tied to an UploadHandler. Picking or recording stores a local path in
 * filePath through onActivityResult, which also enforces the size limit. Uploading first registers
 * a receiver for the "UploadedBR" action, then runs UploadFileThread on a new thread with the
 * handler while the dialog blocks input. When that broadcast arrives, finish() turns the handler's
 * message into the activity result and resets the handler.
 */
package aym.view.uploadvideoorimg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Video;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import aym.util.log.Log;
import aym.util.uploadfile.UploadFileThread;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 视频 图片 的上传 activity
 * 
 *      用 startActivityForResult 启动，成功调用 finish(); result=-1 ,且在intent 有 "msg" 项
 * 
 */
public class UploadVideoOrImgView extends Activity {

	private final String TAG = getClass().getSimpleName();
	private LinearLayout contentView;
	private Button btn_xz;
	private Button btn_ps;
	private Button btn_yl;
	private Button btn_sc;

	private ImageButton ib_xz;
	private ImageButton ib_ps;
	private ImageButton ib_yl;
	private ImageButton ib_sc;
	/**
	 * Drawable ids for the four image buttons; 0 means the caller gave none.
	 */
	private int r_xz;
	private int r_ps;
	private int r_yl;
	private int r_sc;
	private String actionUrl;
	private String fileParam;
	private String fileNameParam;
	/**
	 * Decides whether the file's extension is kept in the file-name parameter value built in
	 * upload().
	 */
	private boolean fileNameValueIsAddFileType;
	private String fileNameParamValue;
	private String fileTypeParam;
	private Map<String, String> params;
	private boolean isVideo;
	/**
	 * Size limit in kb; 0 or less disables the check in onActivityResult.
	 */
	private int fileMaxSize;

	private String title;

	private ProgressDialog pd;
	/**
	 * Receives progress and the final message from the upload thread; finish() reads that message
	 * to choose the result.
	 */
	private UploadHandler handler2;
	/**
	 * Request codes that tell onActivityResult whether the file came from recording or from
	 * picking.
	 */
	private final int	 V_Creat	 = 0x00;

	/**
	 * Stays null until a pick or recording resolves to a path; preview and upload refuse to run
	 * while it is null.
	 */
	private String filePath;
	
	private final int V_Select = 0x02;

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only one button set is ever created, so the other set's fields stay null and
			// comparing against them is simply false.
			if (v.equals(btn_xz) || v.equals(ib_xz)) {
				try {
					Intent it = new Intent();
					if (isVideo) {
						it.setType("video/*");
					} else {
						it.setType("image/*");
					}
					it.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(it, V_Select);
				} catch (Exception e) {
					Toast.makeText(UploadVideoOrImgView.this, "未在系统中找到" + (isVideo ? "视频" : "图片") + "选择器！", Toast.LENGTH_SHORT)
							.show();
				}
			} else if (v.equals(btn_ps) || v.equals(ib_ps)) {
				try {
					Intent mIntent = new Intent();
					if (isVideo) {
						mIntent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
					} else {
						mIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
					}
					startActivityForResult(mIntent, V_Creat);
				} catch (Exception e) {
					Toast.makeText(UploadVideoOrImgView.this, "未在系统中找到" + (isVideo ? "视频" : "图片") + "录制器！", Toast.LENGTH_SHORT)
							.show();
				}
			} else if (v.equals(btn_yl) || v.equals(ib_yl)) {
				// 打开播放器
				if (filePath == null)
					Toast.makeText(UploadVideoOrImgView.this, "请先选择" + (isVideo ? "视频" : "图片") + "频或者录制" + (isVideo ? "视频" : "图片")
							+ "！", Toast.LENGTH_SHORT).show();
				else {
					try {
						if (isVideo) {
							Intent it = new Intent(Intent.ACTION_VIEW);
							it.setDataAndType(Uri.parse("file://" + filePath), "video/*");
							startActivity(it);
						} else {
							Intent it = new Intent(Intent.ACTION_VIEW);
							it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							it.setDataAndType(Uri.parse("file://" + filePath), "image/*");
							startActivity(it);
						}
					} catch (Exception e) {
						Toast.makeText(UploadVideoOrImgView.this, "未在系统中找到" + (isVideo ? "视频播放器" : "图片展示器") + "！",
								Toast.LENGTH_SHORT).show();
					}
				}
			} else if (v.equals(btn_sc) || v.equals(ib_sc)) {
				if (filePath == null)
					Toast.makeText(UploadVideoOrImgView.this, "请先选择" + (isVideo ? "视频" : "图片") + "或者录制" + (isVideo ? "视频" : "图片")
							+ "！", Toast.LENGTH_SHORT).show();
				else {
					// The receiver is registered before the thread starts so a quick upload cannot
					// finish before anyone listens.
					registerBoradcastReceiver();
					upload();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so the window is built dialog-styled.
		this.setTheme(android.R.style.Theme_Holo_Dialog_MinWidth);
		super.onCreate(savedInstanceState);
		// contentView must exist before getIntentData, which adds the buttons to it.
		contentView = new LinearLayout(this);
		getIntentData();
		// title is only filled in by getIntentData, so this must come after it.
		this.setTitle(title);
		ViewGroup.LayoutParams clp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setContentView(contentView, clp);
		pd = new ProgressDialog(this, android.R.style.Theme_Holo_Dialog_MinWidth);
		pd.setTitle("正在上传");
		pd.setMessage("正在准备上传，请稍候");
		pd.setCancelable(false);
		// The dialog is handed to the handler so the upload thread's messages can update and close
		// it.
		handler2 = UploadHandler.getHandler();
		handler2.init(pd);
	}

	private void getIntentData() {
		Intent intent = getIntent();
		isVideo = intent.getBooleanExtra("isVideo", true);
		actionUrl = intent.getStringExtra("actionUrl");
		fileParam = intent.getStringExtra("fileParam");
		fileNameParam = intent.getStringExtra("fileNameParam");
		fileNameParamValue = intent.getStringExtra("fileNameParamValue");
		fileTypeParam = intent.getStringExtra("fileTypeParam");
		fileNameValueIsAddFileType = intent.getBooleanExtra("fileNameValueIsAddFileType", true);
		fileMaxSize = intent.getIntExtra("fileMaxSize", 0);

		Log.d(TAG, "服务器地址 > " + actionUrl);
		Log.d(TAG, "服务器接收文件的参数名 > " + fileParam);
		Log.d(TAG, "服务器接收文件名字的参数名 > " + fileNameParam);
		Log.d(TAG, "服务器接收文件名字的参数值 > " + fileNameParamValue);
		Log.d(TAG, "服务器接收文件类型的参数名 > " + fileTypeParam);
		Log.d(TAG, "服务器接收文件名字的参数值中是否加入文件类型后缀 > " + fileNameValueIsAddFileType);
		Log.d(TAG, "服务器接收文件文件的最大值 > " + (fileMaxSize > 0 ? fileMaxSize + "kb" : "无限制"));

		if (actionUrl == null || fileParam == null) {
			Toast.makeText(this, "请传入服务器地址 和  服务器接收文件的参数！", Toast.LENGTH_SHORT).show();
			Log.d(TAG, "请传入服务器地址 和  服务器接收文件的参数！");
			// finish() here runs before handler2 is assigned, so the result is RESULT_CANCELED
			// with "未知错误"; the method still runs on to its end.
			finish();
		}
		try {
			// A missing extra leaves params null so size() throws, and a wrong type fails the
			// cast; both fall to the catch and get an empty map.
			params = (HashMap<String, String>) intent.getExtras().get("params");
			if (params.size() > 0) {
				StringBuffer infoSB = new StringBuffer("常规参数如下:");
				Set<String> key = params.keySet();
				for (String k : key) {
					infoSB.append("\n" + k + " : " + params.get(k));
				}
				Log.d(TAG, infoSB.toString());
			}
		} catch (Exception e) {
			params = new HashMap<String, String>();
			Log.d(TAG, "获取常规参数失败，请确定传人的是否为HashMap<String, String> 回归默认 没有常规参数");
		}

		r_xz = intent.getIntExtra("R_xz", 0);
		r_ps = intent.getIntExtra("R_ps", 0);
		r_yl = intent.getIntExtra("R_yl", 0);
		r_sc = intent.getIntExtra("R_sc", 0);

		// All four ids must be non-zero for image buttons; any single 0 falls back to text
		// buttons.
		if (r_xz == 0 || r_ps == 0 || r_yl == 0 || r_sc == 0) {
			initBtn();
		} else {
			initImgBtn();
		}

		title = intent.getStringExtra("title");

		// A caller-supplied title wins; otherwise the default follows isVideo.
		if (title == null)
			if (isVideo)
				title = "视频上传";
			else
				title = "图片上传";
	}

	private void initBtn() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(2, 2, 2, 2);

		btn_xz = new Button(this);
		btn_xz.setText("选择");
		btn_xz.setOnClickListener(onClickListener);
		contentView.addView(btn_xz, lp);

		btn_ps = new Button(this);
		btn_ps.setText("拍摄");
		btn_ps.setOnClickListener(onClickListener);
		contentView.addView(btn_ps, lp);

		btn_yl = new Button(this);
		btn_yl.setText("预览");
		btn_yl.setOnClickListener(onClickListener);
		contentView.addView(btn_yl, lp);

		btn_sc = new Button(this);
		btn_sc.setText("上传");
		btn_sc.setOnClickListener(onClickListener);
		contentView.addView(btn_sc, lp);
	}

	private void initImgBtn() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(2, 2, 2, 2);

		ib_xz = new ImageButton(this);
		ib_xz.setBackgroundColor(Color.TRANSPARENT);
		ib_xz.setImageResource(r_xz);
		ib_xz.setOnClickListener(onClickListener);
		contentView.addView(ib_xz, lp);

		ib_ps = new ImageButton(this);
		ib_ps.setBackgroundColor(Color.TRANSPARENT);
		ib_ps.setImageResource(r_ps);
		ib_ps.setOnClickListener(onClickListener);
		contentView.addView(ib_ps, lp);

		ib_yl = new ImageButton(this);
		ib_yl.setBackgroundColor(Color.TRANSPARENT);
		ib_yl.setImageResource(r_yl);
		ib_yl.setOnClickListener(onClickListener);
		contentView.addView(ib_yl, lp);

		ib_sc = new ImageButton(this);
		ib_sc.setBackgroundColor(Color.TRANSPARENT);
		ib_sc.setImageResource(r_sc);
		ib_sc.setOnClickListener(onClickListener);
		contentView.addView(ib_sc, lp);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == V_Creat && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				Uri uri = data.getData();
				if (uri != null) {
					// Only the DATA column, the file's path on disk, is queried.
					String[] proj = { (isVideo ? MediaStore.Video.Media.DATA : MediaStore.Images.ImageColumns.DATA) };
					Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
					if (cursor != null) {
						int index = (isVideo ? cursor.getColumnIndexOrThrow(Video.VideoColumns.DATA)
								: cursor.getColumnIndexOrThrow(ImageColumns.DATA));

						if (cursor.moveToFirst()) {
							String strRingPath = cursor.getString(index);
							filePath = strRingPath;
						}
						cursor.close();
					}
				}
			}
		} else if (requestCode == V_Select && resultCode == Activity.RESULT_OK) {
			Uri uri = data.getData();
			if (uri != null) {
				String[] proj = { (isVideo ? MediaStore.Video.Media.DATA : MediaStore.Images.ImageColumns.DATA) };
				Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
				if (cursor != null) {
					int index = (isVideo ? cursor.getColumnIndexOrThrow(Video.VideoColumns.DATA)
							: cursor.getColumnIndexOrThrow(ImageColumns.DATA));

					if (cursor.moveToFirst()) {
						String strRingPath = cursor.getString(index);
						filePath = strRingPath;
					}
					cursor.close();
				}
			}
		}
		// This runs after every result, including cancelled ones, so a cancelled pick with an
		// earlier path still set re-checks and reports that earlier file.
		if (filePath != null) {

			if (fileMaxSize > 0) {
				// s stays 0 when the file is missing or unreadable, so such a file passes the
				// check.
				long s = 0;
				File file = new File(filePath);
				try {
					if (file.exists()) {
						FileInputStream fis = new FileInputStream(file);
						s = fis.available();
						fis.close();
					}
				} catch (Exception e) {
				}
				// The limit is taken 100 bytes under the kb value: fileMaxSize 500 gives 512000 -
				// 100 = 511900, so a 511950-byte file is rejected.
				long ms = fileMaxSize * 1024 - 100;
				if (s > ms) {
					Toast.makeText(UploadVideoOrImgView.this, "获取到的" + (isVideo ? "视频" : "图片") + "过大，请不要超过"
							+ fileMaxSize + "kb", Toast.LENGTH_SHORT).show();
					Log.w(TAG, "获取到的" + (isVideo ? "视频" : "图片") + "过大，请不要超过" + fileMaxSize + "kb");
					// Clearing the path makes preview and upload refuse the oversized file.
					filePath = null;
					return;
				}
			}
			Toast.makeText(UploadVideoOrImgView.this, "已成功获取到" + (isVideo ? "视频" : "图片") + "源！", Toast.LENGTH_SHORT).show();
			Log.d(TAG, "已成功获取到" + (isVideo ? "视频" : "图片") + "源 > " + filePath);
		} else {
			Toast.makeText(UploadVideoOrImgView.this, "未成功获取到" + (isVideo ? "视频" : "图片") + "源！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the path is saved; everything else is reread from the intent in onCreate.
		if (filePath != null)
			outState.putString("filePath", filePath);
		// When the activity is recreated, the dialog and receiver are released here and brought
		// back in onRestoreInstanceState when the handler says the dialog was showing. An activity
		// that only goes to the background keeps both, so the upload's broadcast still finishes it.
		if (isChangingConfigurations()) {
			pd.dismiss();
			try {
				unregisterReceiver(UploadedBR);
			} catch (Exception e) {
			}
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			String strUriPath = savedInstanceState.getString("filePath");
			if (strUriPath != null) {
				filePath = strUriPath;
			}
		}
		// The handler reports whether the dialog was showing before recreation; if so the upload
		// is still running, so the dialog and receiver come back.
		if (handler2.isPdIsShow()) {
			pd.show();
			registerBoradcastReceiver();
		}

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void finish() {
		if (handler2 != null) {
			// "Error:" is 6 characters and "Exception:" 10, so the substrings drop exactly the
			// prefix; "Error:timeout" gives RESULT_CANCELED with "timeout", and any other message
			// gives RESULT_OK.
			if (handler2.getMsg().indexOf("Error:") == 0)
				setResult(Activity.RESULT_CANCELED, getIntent().putExtra("msg", handler2.getMsg().substring(6)));
			else if (handler2.getMsg().indexOf("Exception:") == 0)
				setResult(Activity.RESULT_CANCELED, getIntent().putExtra("msg", handler2.getMsg().substring(10)));
			else
				setResult(Activity.RESULT_OK, getIntent().putExtra("msg", handler2.getMsg()));

		}
		else
			setResult(Activity.RESULT_CANCELED, getIntent().putExtra("msg", "未知错误"));
		// Reset only after the message is read, so the result above still sees it.
		if (handler2 != null)
			handler2.reset();
		super.finish();
		// unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
		// such as when no upload was started, so the failure is ignored.
		try {
			unregisterReceiver(UploadedBR);
		} catch (Exception e) {
		}
	}

	/**
	 * Any intent with action "UploadedBR" ends the activity; the result comes from the handler's
	 * message, not from this intent.
	 */
	private BroadcastReceiver UploadedBR = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};


	private void upload() {
		// 上传文件
		File file = new File(filePath);

		// This aliases the field, so the puts below change this.params itself and keys from an
		// earlier upload stay in it.
		Map<String, String> params = this.params;

		// 处理服务器要的文件类型
		if (fileTypeParam != null && !"".equals(fileTypeParam)) {
			String ffName = file.getName();
			// Takes the text after the last dot: "clip.mp4" gives "mp4", while "clip", with no
			// dot, gives -1 + 1 = 0 and so the whole name.
			String ffHouZhui = ffName.substring(ffName.lastIndexOf(".") + 1, ffName.length());
			params.put(fileTypeParam, ffHouZhui);
			Log.d(TAG, "fileTypeParam > " + fileTypeParam + "   fileTypeParamValue > " + ffHouZhui);
		}
		// 处理服务器要文件名字
		if (fileNameParam != null && !"".equals(fileNameParam)) {
			// A null value and "" take the same path: the file's own name, with or without its
			// extension; "a.b.jpg" without gives "a.b".
			if (fileNameParamValue == null) { // 如果文件名为null
				if (fileNameValueIsAddFileType) {
					params.put(fileNameParam, file.getName());
				} else {
					String ffName = file.getName();
					String fNoHouZhui = ffName.lastIndexOf(".") < 0 ? ffName : ffName.substring(0, ffName.lastIndexOf("."));
					params.put(fileNameParam, fNoHouZhui);
				}
			} else { // 文件名 有值
				if ("".equals(fileNameParamValue)) { // 文件名为 ""
					if (fileNameValueIsAddFileType) {
						params.put(fileNameParam, file.getName());
					} else {
						String ffName = file.getName();
						String fNoHouZhui = ffName.lastIndexOf(".") < 0 ? ffName : ffName.substring(0, ffName.lastIndexOf("."));
						params.put(fileNameParam, fNoHouZhui);
					}
				} else { // 文件名 有自定义值
					if (fileNameValueIsAddFileType) {
						String ffName = file.getName();
						// The extension keeps its dot: "report" with "a.jpg" gives "report.jpg", and with "a"
						// gives "report".
						params.put(fileNameParam,
								fileNameParamValue
										+ (ffName.lastIndexOf(".") < 0 ? "" : ffName.substring(ffName.lastIndexOf("."), ffName.length())));
					} else {
						params.put(fileNameParam, fileNameParamValue);
					}
				}
			}
			Log.d(TAG, "fileNameParam > " + fileNameParam + "   fileNameParamValue > " + fileNameParamValue);
		}

		UploadFileThread uploadFileThread = new UploadFileThread(handler2, file, fileParam, actionUrl, params,
				3, 4);
		Thread thread = new Thread(uploadFileThread);
		thread.start();
		// The dialog cannot be cancelled, so it blocks further taps until finish() runs.
		pd.show();
	}

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		// The action string must match the broadcast sent when the upload ends, or the activity
		// never finishes by itself.
		myIntentFilter.addAction("UploadedBR");
		// 注册广播
		registerReceiver(UploadedBR, myIntentFilter);
	}

	

}
