/*
 * Unity player activity that links the game's scripts to the SyteVo platform SDK. The game calls
 * the public do* and reportData methods with plain or JSON strings, and the activity forwards them
 * to the SyteVo singleton. The SDK answers through the login, trade and share delegate methods
 * registered in onCreate. Results go back to Unity through callUnityFunc, which needs the object
 * name set by doBindUObj first. The product list fetched after login is cached for doPay, and the
 * server and role from reportData type 1 are reused for the float window and sharing.
 */
package com.pet.moyasdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.sytevo.lantian.vhaiw.BKProduct;
import com.sytevo.lantian.vhaiw.SyteVo;
import com.sytevo.lantian.vhaiw.KHLog;
import com.sytevo.lantian.vhaiw.LTUser;
import com.sytevo.lantian.vhaiw.MKShare;
import com.sytevo.lantian.vhaiw.MKShareDelegate;
import com.sytevo.lantian.vhaiw.QDShareType;
import com.sytevo.lantian.vhaiw.QYLoginCallBack;
import com.sytevo.lantian.vhaiw.QZTradeDelegate;
import com.sytevo.lantian.vhaiw.TLGameLevel;
import com.sytevo.lantian.vhaiw.TQGameUser;
import com.sytevo.lantian.vhaiw.ZRError;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainHunterActivity extends UnityPlayerActivity implements QYLoginCallBack,MKShareDelegate,QZTradeDelegate{
    private final static String TAG = "MainActivity";
    /**
     * Name of the Unity object that receives messages; while it is null or empty, callUnityFunc
     * drops every message.
     */
    private String gameObjectName = null;
    /**
     * Init result to report on binding: 1 sends OnInitSuccess, -1 sends OnInitFailed, and 0 (set
     * after the first bind) sends nothing.
     */
    private int initState = 1;
    /**
     * Server and role name from the last reportData type 1 call; empty until then, and used to
     * build the TQGameUser for sharing.
     */
    String rServer = "",roleName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // InitSdk runs before super.onCreate, so the SDK delegates are registered before the Unity
        // player is created.
        InitSdk();

        super.onCreate(savedInstanceState);

    }

    void InitSdk() {

        SyteVo mo = SyteVo.shared();
        mo.setLoginDelegate(this);
        mo.setTradeDelegate(this);
        mo.setShareDelegate(this);

    }

    /**
     * Stores the receiver name, then reports the init state once. For example, the first call with
     * initState 1 sends "OnInitSuccess;{"underMark":1}" when the SDK game level is ONE, else
     * underMark 0. After that initState is 0, so later calls only rebind and send the statistics
     * event.
     */
    public void doBindUObj(String sObjName) {
        gameObjectName = sObjName;
        Log.e(TAG, "bind gameObjectName=" + sObjName);
        if (initState == -1) {
            callUnityFunc("OnInitFailed", "");
        }else if (initState == 1) {
            JSONObject jsonObject=new JSONObject();
            try {
                jsonObject.put("underMark",SyteVo.shared().getSDkGameLevel()==TLGameLevel.ONE?1:0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            callUnityFunc("OnInitSuccess", jsonObject.toString());
        }
        initState = 0;
        SyteVo.shared().sendCustomEventStatistics(getApplicationContext(), "7-light2");
    }

    /**
     * Builds "name;params", or just the name when params is null, and delivers it to the bound
     * object's OnMsg method. For example, ("OnLoginFailed", "timeout") becomes
     * "OnLoginFailed;timeout", and an empty params still gives "name;".
     */
    public void callUnityFunc( String functionName, String params) {
        if (TextUtils.isEmpty(gameObjectName)) {
            Log.e("unity.support", "gameObject is null, please set gameObject first");
            return;
        }

        String msg;
        if (params != null) {
            msg = functionName + ";" + params;
        } else {
            msg = functionName;
        }
        UnityPlayer.UnitySendMessage(gameObjectName, "OnMsg", msg);
    }

    /**
     * With no user logged in, the SDK's automatic login runs and the answer arrives through
     * loginSuccess or loginFailure. With a user, the same OnLoginSuccess payload is sent at once
     * and products are requested, as loginSuccess does.
     */
    public void doLogin() {
        Log.e(TAG, "doLogin");
        SyteVo platform = SyteVo.shared();
        if (!platform.userHasLogged()) {
            platform.automaticLogin(this);
        } else {
            JSONObject jsonObject=new JSONObject();
            try {
                jsonObject.put("user",platform.getUser().getID());
                jsonObject.put("token",platform.getUser().getToken());
            } catch (Exception e) {
                e.printStackTrace();
            }
            callUnityFunc("OnLoginSuccess", jsonObject.toString());
            platform.getProductsFromStore(this);
        }
    }

    /**
     * With a logged-in user this opens the SDK user center; in every case it then hides the float
     * window.
     */
    public void doLogout(String sinfo) {
        SyteVo platform = SyteVo.shared();
        if (platform.userHasLogged()) {
            platform.presentUserCenter(this);

        }
        platform.dismisFloatWindow(this);

    }

    /**
     * Expects JSON with productId, serverId, roleId and orderId. The product is found by
     * identifier in allProducts, which is empty until requestProductsSuccess, so buying needs the
     * product list first. With no user logged in nothing happens. A JSON error, including a
     * missing key, is printed and ends the call.
     */
    public void doPay(String jsonStr) {
        KHLog.info("doPay:"+jsonStr);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            BKProduct curBuyProduct = null;
            String aPid = jsonObject.getString("productId");
            KHLog.info("doPay: aPid = " + aPid);

            SyteVo platform = SyteVo.shared();
            if (platform.userHasLogged()) {
                KHLog.info("doPay: allProducts.length = " + allProducts.length);
                for(int i = 0 ; i < allProducts.length;i++)
                {
                    BKProduct prod = allProducts[i];

                    if(aPid.equals(prod.getIdentifier()))
                    {
                        curBuyProduct = prod;
                        break;
                    }
                }
                if (curBuyProduct != null) {
                    // serverId is read as an int for extra1 and as a string for the server field;
                    // for example, serverId 12 gives extra1 {"sid":12}.
                    JSONObject sid = new JSONObject();
                    sid.put("sid",jsonObject.getInt("serverId"));
                    String integerExtra = sid.toString();
                    HashMap<String, String> userInfoDic = new HashMap<>();
                    userInfoDic.put("server", jsonObject.getString("serverId"));
                    userInfoDic.put("role", jsonObject.getString("roleId"));
                    userInfoDic.put("extra1",  integerExtra);
                    userInfoDic.put("extra2", jsonObject.getString("orderId"));
                    userInfoDic.put("number", "0");
                    KHLog.info("platform.purchaseProduct: curBuyProduct.getIdentifier()"+curBuyProduct.getIdentifier());
                    platform.purchaseProduct(this, curBuyProduct,userInfoDic);
                } else {
                    // The log reads the curProduct key; if it is absent, getString throws and the
                    // catch below prints that instead.
                    Log.e(TAG, "dopayFail:\u6ca1\u6709\u627e\u5230\u5bf9\u5e94\u7684\u5546\u54c1\uff01" + jsonObject.getString("curProduct"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a numeric type to a statistics event name. Type 10 picks one of four names from
     * languageType 1 to 4. Other language values and unlisted types leave the name empty.
     */
    public void reportData(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            int what = jsonObject.getInt("type");
            String serverId;
            String roleId;
            String eventName = "";
            switch (what) {
                case 1:
                    serverId = jsonObject.getString("serverId");
                    roleId = jsonObject.getString("drname");
                    eventName = "13-Play";

                    // Stored for doOtherCall's share, which builds its game user from these two
                    // fields.
                    rServer = serverId;
                    roleName = roleId;
                    Map<String, String> userInfoDic = new HashMap<>();

                    userInfoDic.put("server", serverId);
                    userInfoDic.put("role", roleId);
                    SyteVo.shared().submitGameUserInfor(serverId,roleId);
                    Log.e(TAG, "submitPlayerInfo:" + userInfoDic.toString());
                    String lang = SyteVo.shared().getLocale();
                    TQGameUser user = new TQGameUser(roleName, rServer, lang);
                    SyteVo.shared().presentFloatWindow(this,user);
                    break;

                case 3:

                    eventName = "4-AnimationStart";
                    break;

                case 4:
                    eventName = "5-AnimationEnd";
                    break;

                case 5:
                    eventName = "11-Server";
                    break;

                case 6:
                    eventName = "12-Loading";
                    break;

                case 9:
                    eventName = "9-undermark";
                    break;
                case 10:
                    int languageType=jsonObject.getInt("languageType");
                    if (languageType==1){
                        eventName = "10-1-language-ZH";
                    }else if (languageType==2){
                        eventName = "10-1-language-EN";
                    }else if (languageType==3){
                        eventName = "10-1-language-FT";
                    }else if (languageType==4){
                        eventName = "10-1-language-KR";
                    }
                    break;
                default:
                    break;
            }
            // Unknown types send no statistics event
            if(!eventName.isEmpty()){
                SyteVo.shared().sendCustomEventStatistics(getApplicationContext(), eventName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Type "1" opens the GarriMex center, "3" starts a GarriMex conversation, and "2" shows the
     * Facebook share for the logged-in user with the stored role and server; a null type throws.
     */
    public void doOtherCall(String type) {
        SyteVo platform = SyteVo.shared();
        if(type.equals("1")){
            SyteVo.shared().showGarriMexCenter(this);
        }
        if(type.equals("2")){

            if (platform.userHasLogged()) {
                LTUser user = platform.getUser();
                MKShare share = platform.getShare(QDShareType.Facebook);
                String lang = platform.getLocale();
                TQGameUser gameUser = new TQGameUser(roleName, rServer, lang);
                share.showFB(this,user,gameUser,null);
            }
        }
        if(type.equals("3")){
            SyteVo.shared().startGarriMexConversation(this);
        }
    }

    @Override
    public void buyProductFailure(ZRError zrError) {

    }

    @Override
    public void buyProductSuccess(Map<String, Object> map) {

    }

    @Override
    public void consumeFailure(ZRError zrError) {

    }

    @Override
    public void consumeSuccess(Map<String, ?> map) {

    }

    /**
     * Starts as an empty array so doPay can loop before any list arrives; each
     * requestProductsSuccess replaces it with a copy.
     */
    private BKProduct[] allProducts = new BKProduct[0];

    @Override
    public void loginFailure(ZRError error) {
        Log.e(TAG, "loginFailure:" + error.getMessage());
        callUnityFunc("OnLoginFailed", error.getMessage());
    }
    @Override
    public void loginCancelled() {
    }
    /**
     * Sends the user ID and token to Unity, then requests products so doPay has a list, and
     * records the SDK-finished statistics event.
     */
    @Override
    public void loginSuccess(LTUser user) {
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("user",user.getID());
            jsonObject.put("token",user.getToken());
        } catch (Exception e) {
            e.printStackTrace();
        }


        callUnityFunc("OnLoginSuccess", jsonObject.toString());
        SyteVo.shared().getProductsFromStore(this);
        SyteVo.shared().sendCustomEventStatistics(getApplicationContext(), "8-SDKfinish");
    }

    @Override
    public void requestProductsFailure(ZRError error) {
        Log.e(TAG, "requestProductsFailure:" + error.getMessage());
    }
    /**
     * Each product appends "#id+symbol+price", so the text starts with '#'. For example, two
     * products give "#gem1+$+0.99#gem2+$+4.99", and an empty array sends an empty string.
     */
    @Override
    public void requestProductsSuccess(BKProduct[] products) {
        allProducts = products.clone();
        String plist = "";
        for (int i = 0; i < products.length; i++) {
            BKProduct curProduct = products[i];


            plist = String.format("%s#%s", plist, String.format("%s+%s+%s", curProduct.getIdentifier(), curProduct.getCurrencySymbol(), curProduct.getPrice()));
        }
        Log.e(TAG, "requestProductsSuccess:" + plist);
        callUnityFunc("OnGetProductList", plist);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK gets first chance at each result; the default handling runs only when it returns
        // false.
        if (SyteVo.shared().onActivityResult(this, requestCode, resultCode, data)) {
            return;
        }


        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Keeps the SDK's active state in step with visibility: inactive here, active again in
        // onResume.
        SyteVo.shared().inactive(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        SyteVo.shared().active(this);
    }
	
    @Override
    public void onShareSuccess() {
    }

    @Override
    public void onShareError() {
    }

    @Override
    public void onShareCancel() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SyteVo.shared().onConfigurationChanged(newConfig, this);
    }

    /**
     * Sends the task to the back, finishes, opens the home screen, and then kills this process.
     */
    public void Exit() {
        moveTaskToBack(true);
        this.finish();
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
