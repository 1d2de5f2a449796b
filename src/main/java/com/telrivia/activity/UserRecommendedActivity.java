/*
 * Lets the user enter a mobile number and recommend it either as a customer or as a courier, then
 * shows a QR image once the server accepts it. The two tab handlers set the shared recommendType
 * to "0" or "1", restyle the tabs and hint, and hide any QR image already shown. The confirm
 * button validates the number, shows the loading toast and hands a runnable to the thread pool.
 * That runnable posts the courier ID, phone and type, and the callback parses the JSON reply. A
 * text watcher shows the clear icon only while the phone field has text.
 */
package com.telrivia.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;
import aym.util.log.Log;
import aym.util.runmetodinthread.RunMITUtil;

import com.telrivia.AymActivity;
import com.telrivia.R;
import com.telrivia.util.StringUtil;
import com.telrivia.util.getdata.GetData;
import com.telrivia.util.getdata.ThreadPoolManager;

import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

//推荐
public class UserRecommendedActivity extends AymActivity{

    private final String TAG = "UserRecommendedActivity";
    private RunMITUtil runMITUtil;

    @ViewInject(id =R.id.rec_iv_delete,click = "iv_delete")
    private ImageView iv_delete;

    @ViewInject(id = R.id.rec_tv_context)
    private TextView tv_context;

    @ViewInject(id = R.id.recomment_xiazhuione)
    private ImageView recomment_xiazhuione;

    @ViewInject(id = R.id.recomment_xiazhuitwo)
    private ImageView recomment_xiazhuitwo;

    @ViewInject(id = R.id.recomment_iv_erweima)//二维码
    private ImageView iv_erweima;

    @ViewInject(click = "recomment_user",id = R.id.recomment_user)//用户和快递员的推荐
    private TextView recomment_user;

    @ViewInject(click = "recomment_kuaidiyuan",id = R.id.recomment_kuaidiyuan)
    private TextView recomment_kuaidiyuan;

    @ViewInject(click = "psd_change_cinfirm",id = R.id.psd_change_cinfirm)
    private Button psd_change_cinfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommended);
        initActivityTitle(getString(R.string.person_recomment), true);

        // Default to the customer type so a request sent before any tab is clicked carries
        // UserType 0.
        recommendType = "0";
        runMITUtil = RunMITUtil.init();

        psd_change_cinfirm.setText(getString(R.string.person_recomment_create_dimensional));
        tv_context.setText(getString(R.string.person_recomment_item1));

        // The watcher is registered after the fields are injected so it can reach iv_delete.
        rec_ed_phone.addTextChangedListener(watcher);

    }

    @ViewInject(id = R.id.rec_ed_phone)
    private EditText rec_ed_phone;
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the field itself rather than s; after iv_delete clears the text, this hides
            // the icon again.
            if (TextUtils.isEmpty(rec_ed_phone.getText().toString())) {
                iv_delete.setVisibility(View.GONE);
            } else {
                iv_delete.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 点击按钮
     * @param v
     */
    public void psd_change_cinfirm(View v){
        // The empty check runs first, so an empty field shows nonullphone and never reaches
        // isMobileNO.
        if(TextUtils.isEmpty(rec_ed_phone.getText())){
            toast.showToast(R.string.nonullphone);
        }else if(!StringUtil.isMobileNO(rec_ed_phone.getText().toString())){//手机号是否正确
            toast.showToast(getString(R.string.eorrorphone));
        }else if(!getString(R.string.person_recomment_user).equals(psd_change_cinfirm.getText().toString())){
            loadingToast.show();
            ThreadPoolManager.getInstance().execute(CourierEndActivity);

        }
    }

    /**
     * 清除电话号码
     * @param v
     */
    public void iv_delete(View v){
        // Clearing the text fires the watcher, which hides this delete icon.
        rec_ed_phone.setText(null);
    }

    /**
     * Read both when the request is built and again when its response arrives, so the tab selected
     * at reply time picks the image.
     */
    private String recommendType;

    /**
     * Builds its parameters when it runs on the pool thread, so it sends the phone text as it is
     * at that moment.
     */
    private Runnable CourierEndActivity=new Runnable() {
        @Override
        public void run() {
            HashMap<String, Object> par = new HashMap<String, Object>();

            par.put("CourierId",getMyApplication().getUserId_2());         // 快递员ID    是
            par.put("RecommendPhone",rec_ed_phone.getText().toString());         // 推荐手机号    是
            par.put("UserType",recommendType);      //推荐用户类型        0客户    1快递员

            // The request is tagged 1, and the callback acts only on what == 1.
            getData.doPost(callBack,"http://app.example/CommandHandler.ashx", par,"InsertPopularizeExpress", 1);
        }
    };
    GetData.ResponseCallBack callBack = new GetData.ResponseCallBack() {
        @Override
        public void response(String msage, int what, int index) {
            loadingToast.dismiss();
            // A non -1 index selects a message from the error array instead of parsing the body.
            if(-1 != index){//写错误提示信息
                toast.showToast(error[index]);
            } else {
                JsonMap<String, Object> data = JsonParseHelper.getJsonMap(msage);
                Log.d(TAG, String.format(getString(R.string.tojson), what)+data );
                // Only ResultFlag "1" is treated as success; any other value shows the server's
                // ErrorMessage.
                if("1".equals((data.getStringNoNull("ResultFlag")))){
                    JsonMap<String, Object> data_ = data.getJsonMap("MessageContent");
                    if (getData.isOk(data_)) {
                        // Responses tagged 0 are accepted but ignored.
                        if(what==0){
                            return;
                        }
                        if (what==1) {
                            // Result "3" means the recommendation was recorded; any other result
                            // shows ResponseStatus.Message.
                            if("3".equals(data_.getStringNoNull("Result"))){//推荐
                                iv_erweima.setVisibility(View.VISIBLE);
                                // Type "0" shows the customer image and hint, and type "1" shows
                                // the courier ones; any other value only makes the image view
                                // visible.
                                if("0".equals(recommendType)){

                                    rec_ed_phone.setHint(R.string.person_user_hint);
                                    iv_erweima.setImageResource(R.drawable.mashangkuaidi);
                                }else if("1".equals(recommendType)){

                                    iv_erweima.setImageResource(R.drawable.mashangqujian);

                                    rec_ed_phone.setHint(R.string.person_kuaidi_hint);
                                }
                            }else{
                                toast.showToast(data_.getJsonMap("ResponseStatus").getStringNoNull("Message"));
                            }
                        }
                    }
                }else{
                    toast.showToast(data.getStringNoNull("ErrorMessage"));
                }
            }
        }
    };

    public void recomment_kuaidiyuan(View v) {//点击快递员
        // Hides a QR image from the earlier type so it does not show under the new tab.
        iv_erweima.setVisibility(View.GONE);
        recommendType = "1";
        recomment_kuaidiyuan.setTextColor(getResources().getColor(R.color.white));
        recomment_user.setTextColor(getResources().getColor(R.color.index_gray));
        recomment_kuaidiyuan.setBackgroundResource(R.drawable.recomment_select_bg);
        recomment_user.setBackgroundResource(R.drawable.recomment_noselect_bg);

        // Swaps which of the two indicator images is visible so that it marks the courier tab.
        recomment_xiazhuione.setVisibility(View.INVISIBLE);
        recomment_xiazhuitwo.setVisibility(View.VISIBLE);
        rec_ed_phone.setHint(R.string.person_kuaidi_hint);
        psd_change_cinfirm.setText(getString(R.string.person_recomment_create_dimensional));//生成二维码
        tv_context.setText(getString(R.string.person_recomment_item1));
    }

    /**
     * Mirror of recomment_kuaidiyuan for the customer type, with the colours, backgrounds and
     * indicators reversed.
     */
    public void recomment_user(View v) {//点击用户
        iv_erweima.setVisibility(View.GONE);
        recommendType = "0";
        recomment_kuaidiyuan.setTextColor(getResources().getColor(R.color.index_gray));
        recomment_user.setTextColor(getResources().getColor(R.color.white));
        recomment_kuaidiyuan.setBackgroundResource(R.drawable.recomment_noselect_bg);
        recomment_user.setBackgroundResource(R.drawable.recomment_select_bg);

        recomment_xiazhuione.setVisibility(View.VISIBLE);
        recomment_xiazhuitwo.setVisibility(View.INVISIBLE);
        rec_ed_phone.setHint(R.string.person_user_hint);
        psd_change_cinfirm.setText(getString(R.string.person_recomment_create_dimensional));
        tv_context.setText(getString(R.string.person_recomment_item1));
    }
}
