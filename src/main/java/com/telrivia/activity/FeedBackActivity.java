/*
 * Shows the company's contact channels and sends the user's feedback text to the server. On
 * create, an empty cached QQ value in the application triggers GetAppConfig on the thread pool;
 * otherwise the three contact views are filled from the cache. The send button runs PostAdvice.
 * Both requests report to the one shared callBack, which tells them apart by request code: 11
 * stores config values and refreshes the views, 10 shows the server message and closes the screen
 * about a second later through runMITUtil.
 */
package com.telrivia.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;
import aym.util.runmetodinthread.RunMITQueue;
import aym.util.runmetodinthread.RunMITStaticQueue;
import aym.util.runmetodinthread.RunMITUtil;

import com.telrivia.MyActivity;
import com.telrivia.R;
import com.telrivia.util.getdata.GetData;
import com.telrivia.util.getdata.ThreadPoolManager;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 意见反馈
 *
 */
public class FeedBackActivity extends MyActivity {

    /**
     * The click value names the public method iv_top_left below, which simply closes the screen.
     */
    @ViewInject(id = R.id.feedback_et_iv_top_left,click = "iv_top_left")
    private ImageView iv_top_left;
    @ViewInject(id=R.id.feedback_tv_qq)
    private TextView tv_qq;
    @ViewInject(id=R.id.feedback_tv_sina_blog)
    private TextView tv_sina_blog;
    @ViewInject(id=R.id.feedback_tv_wechat)
    private TextView tv_wechat;
    /**
     * Read twice per send: once on the UI thread for the empty check and again on the worker
     * thread inside PostAdvice.
     */
    @ViewInject(id=R.id.feedback_et_feed)
    private EditText et_feed;
    @ViewInject(id=R.id.feedback_bt_send,click = "bt_send")
    private Button bt_send;


    private final String TAG = "FeedBackActivity";


    /***
	 * 
	 * 第一个线程开启(获取APPconfig)
	 * 
	 */
    
    private Runnable GetAppConfig = new Runnable() {

		@Override
		public void run() {
			// Config request carries only Type "1".
			HashMap<String, Object> parame = new HashMap<String, Object>();
			parame.put("Type", "1");
			// Request code 11 comes back as the callback's what argument and selects the config
			// branch.
			getData.doPost(callBack,"http://app.courier-express.example/CommandHandler.ashx", parame,
					"Config", "GetAppConfig",11);

		}
	};
	
	/***
	 * 
	 * 第二个线程开启， 意见反馈
	 * 
	 */
	 private Runnable PostAdvice = new Runnable() {

		@Override
		public void run() {

			// UserId comes from the application, Context is the current feedback text and UserType
			// is fixed at "1".
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("UserId", getMyApplication().getUserId_2());
			param.put("Context", et_feed.getText().toString());
			param.put("UserType", "1");

			// Request code 10 routes the reply to the feedback branch of the callback.
			getData.doPost(callBack,"http://app.courier-express.example/CommandHandler.ashx", param,
					"Config", "PostAdvice",10);
		}
	};

	/**
	 * 
	 * 线程启动后处理回传信息
	 * 
	 */
	 GetData.ResponseCallBack callBack = new GetData.ResponseCallBack() {

		@Override
		public void response(String msage, int what,int index) {

			// Dismissed first, so the loading indicator clears on every outcome, including
			// failures.
			loadingToast.dismiss();
            // An index other than -1 marks a failed request; it picks the message from the
            // inherited error array and the body is not parsed.
            if(-1!=index){
                toast.showToast(error[index]);
            }else{
                JsonMap<String,Object> data= JsonParseHelper.getJsonMap(msage);
                Log.d(TAG,String.format(getString(R.string.tojson),what)+data);

                // ResultFlag "1" means success; any other value shows the server's ErrorMessage
                // instead.
                if ("1".equals(data.getStringNoNull("ResultFlag"))) {

                    JsonMap<String, Object> data_ = data
                            .getJsonMap("MessageContent");
                    // Neither branch runs unless getData.isOk accepts the inner MessageContent
                    // map; otherwise the callback ends silently.
                    if(getData.isOk(data_)) {
                        if (11 == what) {
                            // Result is a list of ConfigKey/ConfigValue pairs; each known key is
                            // stored in the application, unknown keys are skipped, and
                            // CourierVieOrderMaxCount is read as an int.
                            List<JsonMap<String, Object>> data_list=data_.getList_JsonMap("Result");
                            for (int i = 0; i < data_list.size(); i++) {
                                if("CourierRefreshTime".equals(data_list.get(i).getStringNoNull("ConfigKey"))){
                                    getMyApplication().setCourierRefreshTime(data_list.get(i).getStringNoNull("ConfigValue"));
                                }else if("ServiceTel".equals(data_list.get(i).getStringNoNull("ConfigKey"))){
                                    getMyApplication().setServiceTel(data_list.get(i).getStringNoNull("ConfigValue"));
                                }else if("CompanyQQ".equals(data_list.get(i).getStringNoNull("ConfigKey"))){
                                    getMyApplication().setCompanyQQ(data_list.get(i).getStringNoNull("ConfigValue"));
                                }else if("SinaWeiBo".equals(data_list.get(i).getStringNoNull("ConfigKey"))){
                                    getMyApplication().setSinaWeiBo(data_list.get(i).getStringNoNull("ConfigValue"));
                                }else if("TecentWeChat".equals(data_list.get(i).getStringNoNull("ConfigKey"))){
                                    getMyApplication().setTecentWeChat(data_list.get(i).getStringNoNull("ConfigValue"));
                                }else if("CourierVieOrderMaxCount".equals(data_list.get(i).getStringNoNull("ConfigKey"))){
                                    getMyApplication().setCourierVieOrderMaxCount(data_list.get(i).getInt("ConfigValue"));
                                }
                            }
                            // Filled from the application cache after the loop, so a key missing
                            // from the reply leaves its earlier cached value on screen.
                            tv_qq.setText(getMyApplication().getCompanyQQ());
                            tv_sina_blog.setText(getMyApplication().getSinaWeiBo());
                            tv_wechat.setText(getMyApplication().getTecentWeChat());
                        } else if (10 == what) {
                            // Shows the Message from ResponseStatus inside MessageContent.
                            toast.showToast(data_.getJsonMap(
                                    "ResponseStatus")
                                    .getStringNoNull("Message"));

                            // Queues a static call of Thread.sleep with 1000 ms; once it has run,
                            // the callback finishes the activity, so the message stays visible
                            // about a second before the screen closes.
                            RunMITStaticQueue queue = new RunMITStaticQueue();
                            queue.setCls(Thread.class);
                            queue.setMethodName("sleep");
                            queue.setParms(new Object[]{1000});
                            queue.setCallBack(new RunMITUtil.IRunMITCallBack() {
                                @Override
                                public void onRuned(RunMITQueue queue) {
                                    finish();
                                }
                            });

                            runMITUtil.runQueue(queue);
                        }
                    }
                }else{
                    toast.showToast(data.getStringNoNull("ErrorMessage"));
                }
            }
		}
	};
    /**
     * Assigned at the end of onCreate and used only by the feedback success branch.
     */
    private RunMITUtil runMITUtil;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		// An empty cached QQ value is taken to mean the config has not been loaded yet; the
		// loading toast is shown and later dismissed by callBack.
		if(TextUtils.isEmpty(getMyApplication().getCompanyQQ())){
			loadingToast.show();
			ThreadPoolManager.getInstance().execute(GetAppConfig);
		}else{
            tv_qq.setText(getMyApplication().getCompanyQQ());
            tv_sina_blog.setText(getMyApplication().getSinaWeiBo());
            tv_wechat.setText(getMyApplication().getTecentWeChat());
        }
        runMITUtil=RunMITUtil.init();

    }

    public void iv_top_left(View view){
        finish();
    }

    public void bt_send(View view){

        // Empty text only shows a hint toast; no request is started.
        if(TextUtils.isEmpty(et_feed.getText().toString()))
            toast.showToast(getString(R.string.feedback_toast_tv));
        else {
            // Shown here and dismissed in callBack when the reply arrives.
            loadingToast.show();
            ThreadPoolManager.getInstance().execute(PostAdvice);
        }
    }

}
