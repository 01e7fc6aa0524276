/*
 * Bridges Unity script calls to IceWeakSdkHelper requests for guest login, profile edits, server
 * time, scores, leaderboards, cloud saves and rewards, and reports each outcome back to Unity as a
 * JSON message. Every public request method posts a Runnable to the main looper of the activity
 * captured by getInstance, makes one SDK call there, and routes the Callback's succeed or failed
 * through SendSuccessToUnity or SendFailToUnity, tagged with the caller's func string. The userId
 * field is state shared by all requests: login stores it, and many later calls pass it to the SDK,
 * so those calls depend on a login having succeeded first. downloadCloudArchiveFromUser also
 * appends the downloaded packet to a local text file through the file helpers at the end.
 */
package com.calmelia.kkk.cityscape;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.util.Log;

import com.bradaria.sdkplay.utils.DeviceUtils;
import com.bradaria.weak.networking.open.Callback;
import com.bradaria.weak.networking.open.IceWeakSdkHelper;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.RandomAccessFile;

import org.json.JSONException;
import org.json.JSONObject;

public class CityscapeBradaRiaSDKManager {
    // 当前的玩家id
    private String userId;

    // Singleton begin
    private static Activity _activity;
    /**
     * Created lazily by getInstance and never reset, so one manager and one captured activity
     * serve the whole process.
     */
    private static CityscapeBradaRiaSDKManager _instance;

    /**
     * Returns the single shared manager, creating it on the first call; later calls return the
     * same object without touching _activity again.
     */
    public static CityscapeBradaRiaSDKManager getInstance() {
        if (_instance == null) {
            _instance = new CityscapeBradaRiaSDKManager();
            // The activity is read only here, on first creation, so the first getInstance call has
            // to come after CityscapePlayerActivity.onCreate has stored itself; otherwise
            // _activity stays null and each request method would throw when it asks for the main
            // looper.
            _activity = CityscapePlayerActivity.getCurrentActivity();
        }
        return _instance;
    }
    // Singleton end

    // 回调失败
    private void SendFailToUnity(String function, String reason) {
        // Builds {function, success:false, reason}; a JSONException from put is only printed, and
        // whatever object was built is still sent below.
        JSONObject msg = new JSONObject();
        try {
            msg.put("function", function);
            msg.put("success", false);
            msg.put("reason", reason);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Delivered to the GameObject GamePreload, method OnBradaRiaCallback; Unity tells calls
        // apart only by the function field. For example, login("Login") failing with code 500 and
        // description timeout sends {"function":"Login","success":false,"reason":"500:timeout"}.
        UnityPlayer.UnitySendMessage("GamePreload", "OnBradaRiaCallback", msg.toString());
    }

    // 回调成功
    private void SendSuccessToUnity(String function, JSONObject data) {
        JSONObject msg = new JSONObject();
        try {
            msg.put("function", function);
            msg.put("success", true);
            // The SDK's whole response object is nested under data, so Unity receives the form
            // {"function":f,"success":true,"data":{...}} with the SDK fields one level down.
            msg.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage("GamePreload", "OnBradaRiaCallback", msg.toString());
    }

    /**
     * Only forwards the Application to IceWeakSdkHelper.init; the request methods below never call
     * it themselves, so it has to be invoked separately by the caller.
     */
    public void init(Application application){
        IceWeakSdkHelper.init(application);
    }

    public void login(final String func)
    {
        // The Handler is bound to the captured activity's main looper, so the SDK call inside run
        // executes on the Android main thread whatever thread the call came from. The method
        // returns at once, and the result reaches Unity only later through UnitySendMessage.
        Handler mainHandler = new Handler(_activity.getMainLooper());
        mainHandler.post(new Runnable() {
            //访问网络接口
            @Override
            public void run() {
                //从设备中获取包名作为游客登录Key（保证Key唯一）
                //过滤包名中的点
                // 获取包名（用来唯一标记游客）
                String packageName = _activity.getApplicationContext().getPackageName();
                // 唯一Token
                String touristToken = packageName.replace(".", "") +
                        DeviceUtils.getDeviceToken(_activity.getApplicationContext());
                Log.d("BradaRia", "Begin login.PackageName:" + packageName);
                // The guest key is the package name with its dots removed followed by the device
                // token. For example, package a.b.c with device token xyz gives abcxyz, so repeat
                // logins from one install send the same key as long as getDeviceToken returns the
                // same value.
                IceWeakSdkHelper.uniqueTouristLogin(touristToken, new Callback() {
                    @Override
                    public void succeed(JSONObject object) {
                        Log.d("BradaRia", "touristLogin Success:" + object.toString());
                        try {
                            // Stored before the avatar key is renamed, so userId stays set even if
                            // the rename below throws and Unity is told the login failed.
                            userId = object.getString("userId");
                            //SDK返回的头像字段是avatorUrl 这里改为avatarUrl
                            object.put("avatarUrl", object.get("avatorUrl"));
                            // object.get throws JSONException when avatorUrl is absent, which
                            // skips the success message and reports json error! instead; when
                            // present, its value ends up only under avatarUrl.
                            object.remove("avatorUrl");
                            SendSuccessToUnity(func, object);
                        }catch (JSONException e){
                            e.printStackTrace();
                            Log.d("BradaRia", "touristLogin Fail:json error!");
                            // Reached when userId or avatorUrl is missing from the response; the
                            // reason is a fixed text rather than an SDK code.
                            SendFailToUnity(func, "json error!");
                        }
                    }
                    @Override
                    public void failed(String code, String description) {
                        Log.d("BradaRia", "touristLogin Fail:" + code + ";" + description);
                        SendFailToUnity(func, code + ":" + description);
                    }
                });
            }
        });

    }
    /**
     * 修改昵称
     * @param nickName
     */
    public void changeNickName(final String func, final String nickName)
    {
        // userId is whatever the last successful login stored, or null if none has succeeded yet.
        Handler mainHandler = new Handler(_activity.getMainLooper());
        mainHandler.post(new Runnable() {
            //访问网络接口
            @Override
            public void run() {
                Log.d("BradaRia", "start changeNickName.nickName=" +nickName);
                // null is passed as the avatar argument, so only the nickname is supplied in this
                // request.
                IceWeakSdkHelper.modifyUserInfo(userId, nickName, null, new Callback() {
                    @Override
                    public void succeed(JSONObject object) {
                        Log.d("BradaRia", "changeNickName Success:" + object.toString());
                        SendSuccessToUnity(func, object);
                    }

                    @Override
                    public void failed(String code, String description) {
                        Log.d("BradaRia", "changeNickName Fail:" + code + ";" + description);
                        SendFailToUnity(func, code + ":" + description);
                    }
                });
            }
        });
    }

    /**
     * 修改头像
     * @param avatarUrl
     */
    public void changeHead(final String func, final String avatarUrl)
    {
        Handler mainHandler = new Handler(_activity.getMainLooper());
        mainHandler.post(new Runnable() {
            //访问网络接口
            @Override
            public void run() {
                Log.d("BradaRia", "start changeHead.avatarUrl=" +avatarUrl);
                // Same call as changeNickName with the arguments swapped: the nickname is null and
                // only the avatar URL is supplied.
                IceWeakSdkHelper.modifyUserInfo(userId, null, avatarUrl, new Callback() {
                    @Override
                    public void succeed(JSONObject object) {
                        Log.d("BradaRia", "changeHead Success:" + object.toString());
                        SendSuccessToUnity(func, object);
                    }

                    @Override
                    public void failed(String code, String description) {
                        Log.d("BradaRia", "changeHead Fail:" + code + ";" + description);
                        SendFailToUnity(func, code + ":" + description);
                    }
                });
            }
        });
    }

    /**
     * 获取服务器当前时间戳
     */
    public void getServerTime(final String func)
    {
        Handler mainHandler = new Handler(_activity.getMainLooper());
        mainHandler.post(new Runnable() {
            //访问网络接口
            @Override
            public void run() {
                Log.d("BradaRia", "start getServerTime" );
                // Takes no user id, so unlike most requests here it does not depend on an earlier
                // login.
                IceWeakSdkHelper.getServerTime( new Callback() {
                    @Override
                    public void succeed(JSONObject object) {
                        Log.d("BradaRia", "getServerTime Success:" + object.toString());
                        SendSuccessToUnity(func, object);
                    }

                    @Override
                    public void failed(String code, String description) {
                        Log.d("BradaRia", "getServerTime Fail:" + code + ";" + description);
                        SendFailToUnity(func, code + ":" + description);
                    }
                });
            }
        });
    }

    /**
     * 提交分数
     * @param rankId
     * @param score
     */
    public void submitScore(final String func, final String rankId, final float score )
    {
        Handler mainHandler = new Handler(_activity.getMainLooper());
        mainHandler.post(new Runnable() {
            //访问网络接口
            @Override
            public void run() {
                Log.d("BradaRia", "start submitScore userId:" + userId +
                        ",rankId:" + rankId + ",score:" + score);
                // The float score and the rankId are forwarded unchanged; there is no range or
                // null check here.
                IceWeakSdkHelper.submitUserScore(userId, rankId, score, new Callback() {
                    @Override
                    public void succeed(JSONObject object) {
                        Log.d("BradaRia", "submitScore Success:" + object.toString());
                        SendSuccessToUnity(func, object);
                    }

                    @Override
                    public void failed(String code, String description) {
                        Log.d("BradaRia", "submitScore Fail:" + code + ";" + description);
                        SendFailToUnity(func, code + ":" + description);
                    }
                });
            }
        });
    }

    /**
     * 上传云存档
     * @param data
     */
    public void uploadCloudArchive(final String func, final String data)
    {
        Handler mainHandler = new Handler(_activity.getMainLooper());
        mainHandler.post(new Runnable() {
            //访问网络接口
            @Override
            public void run() {
                Log.d("BradaRia", "start uploadCloudArchive" );
                // Saves data under the logged-in userId, with an empty string as the third
                // argument; uploadCloudArchiveToUser makes the same call but with a caller-chosen
                // id.
                IceWeakSdkHelper.createCloudArchive(userId, data,
                        "", new Callback() {
                            @Override
                            public void succeed(JSONObject object) {
                                Log.d("BradaRia", "uploadCloudArchive Success:" + object.toString());
                                SendSuccessToUnity(func, object);
                            }

                            @Override
                            public void failed(String code, String description) {
                                Log.d("BradaRia", "uploadCloudArchive Fail:" + code + ";" + description);
                                SendFailToUnity(func, code + ":" + description);
                            }
                        });
            }
        });
    }

    /**
     * 上传到别人的云存档
     * @param id
     * @param data
     */
    public void uploadCloudArchiveToUser(final String func, final String id, final String data)
    {
        Handler mainHandler = new Handler(_activity.getMainLooper());
        mainHandler.post(new Runnable() {
            //访问网络接口
            @Override
            public void run() {
                Log.d("BradaRia", "start uploadCloudArchiveToUser:" + id );
                // Uses the id parameter instead of userId, so this request does not read the login
                // state.
                IceWeakSdkHelper.createCloudArchive(id, data,
                        "", new Callback() {
                            @Override
                            public void succeed(JSONObject object) {
                                Log.d("BradaRia", "uploadCloudArchiveToUser Success:" + object.toString());
                                SendSuccessToUnity(func, object);
                            }

                            @Override
                            public void failed(String code, String description) {
                                Log.d("BradaRia", "uploadCloudArchiveToUser Fail:" + code + ";" + description);
                                SendFailToUnity(func, code + ":" + description);
                            }
                        });
            }
        });
    }

    /**
     * 下载自己云存档
     */
    public void downloadCloudArchive(final String func)
    {
        Handler mainHandler = new Handler(_activity.getMainLooper());
        mainHandler.post(new Runnable() {
            //访问网络接口
            @Override
            public void run() {
                Log.d("BradaRia", "start downloadCloudArchive" );
                // The string "false" is forwarded as given, the same value getRankList and
                // getMyRank pass in their flag position.
                IceWeakSdkHelper.getCloudArchive(userId, "false", new Callback() {
                    @Override
                    public void succeed(JSONObject object) {
                        Log.d("BradaRia", "downloadCloudArchive Success:" + object.toString());
                        SendSuccessToUnity(func, object);
                    }

                    @Override
                    public void failed(String code, String description) {
                        Log.d("BradaRia", "downloadCloudArchive Fail:" + code + ";" + description);
                        SendFailToUnity(func, code + ":" + description);
                    }
                });
            }
        });
    }


    /**
     * 下载别人的云存档
     */
    public void downloadCloudArchiveFromUser(final String func, final String id)
    {
        Handler mainHandler = new Handler(_activity.getMainLooper());
        mainHandler.post(new Runnable() {
            //访问网络接口
            @Override
            public void run() {
                Log.d("BradaRia", "start downloadCloudArchiveFromUser:" + id );


                // Fetches the archive of the user named by id rather than the logged-in user.
                IceWeakSdkHelper.getCloudArchive(id, "false", new Callback() {
                    @Override
                    public void succeed(JSONObject object) {
                        Log.d("BradaRia", "downloadCloudArchiveFromUser Success:" + object.toString());
                        //写入文件
                        try
                        {
                            // getString throws when data_packet is missing; then nothing is
                            // written, the exception is only printed, and the success message
                            // below is still sent.
                            String strToWrite = object.getString("data_packet");
                            String testFilePath = "/sdcard/fcwy/";
                            String testFileName = "cloud_data.txt";
                            // Each download appends the packet plus CRLF to
                            // /sdcard/fcwy/cloud_data.txt, so repeated downloads accumulate in the
                            // file rather than replace its content.
                            writeTxtToFile(strToWrite, testFilePath, testFileName);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        // Sent whether or not the file write worked, since writeTxtToFile only
                        // logs its own errors.
                        SendSuccessToUnity(func, object);
                    }

                    @Override
                    public void failed(String code, String description) {
                        Log.d("BradaRia", "downloadCloudArchiveFromUser Fail:" + code + ";" + description);
                        SendFailToUnity(func, code + ":" + description);
                    }
                });
            }
        });
    }

    /**
     * 获取排行榜列表
     * @param rankId
     * @param start
     * @param end
     */
    public void getRankList(final String func, final String rankId, final int start, final int end )
    {
        Handler mainHandler = new Handler(_activity.getMainLooper());
        mainHandler.post(new Runnable() {
            //访问网络接口
            @Override
            public void run() {
                Log.d("BradaRia", "start getRankList.rankId=" +rankId
                                + ",start="+start+",end="+end);
                // start and end are forwarded as given, with no ordering or bounds check in this
                // class.
                IceWeakSdkHelper.getRankList(rankId, start, end,"false", new Callback() {
                    @Override
                    public void succeed(JSONObject object) {
                        Log.d("BradaRia", "getRankList Success:" + object.toString());
                        SendSuccessToUnity(func, object);
                    }

                    @Override
                    public void failed(String code, String description) {
                        Log.d("BradaRia", "getRankList Fail:" + code + ";" + description);
                        SendFailToUnity(func, code + ":" + description);
                    }
                });
            }
        });
    }


    /**
     * 获取个人排行名次信息
     * @param rankId
     */
    public void getMyRank(final String func, final String rankId )
    {
        Handler mainHandler = new Handler(_activity.getMainLooper());
        mainHandler.post(new Runnable() {
            //访问网络接口
            @Override
            public void run() {
                Log.d("BradaRia", "start getMyRank");
                // Looks up the rank of the logged-in userId; a null userId is passed through as
                // is.
                IceWeakSdkHelper.getUserRank(userId, rankId,"false", new Callback() {
                    @Override
                    public void succeed(JSONObject object) {
                        Log.d("BradaRia", "getMyRank Success:" + object.toString());
                        SendSuccessToUnity(func, object);
                    }

                    @Override
                    public void failed(String code, String description) {
                        Log.d("BradaRia", "getMyRank Fail:" + code + ";" + description);
                        SendFailToUnity(func, code + ":" + description);
                    }
                });
            }
        });
    }

    /**
     * 排行榜历史数据
     * @param term
     * @param count
     * @param isRevert
     */
    public void getRankHistory(final String func, final int term, final int count, final boolean isRevert)
    {
        Handler mainHandler = new Handler(_activity.getMainLooper());
        mainHandler.post(new Runnable() {
            //访问网络接口
            @Override
            public void run() {
                Log.d("BradaRia", "start getRankHistory:term="+term
                        +",count="+count+",isRevert="+isRevert);
                // The boolean is converted to the string "true" or "false", the form the SDK call
                // takes here.
                IceWeakSdkHelper.getRankRecords(term, count, String.valueOf(isRevert), new Callback() {
                    @Override
                    public void succeed(JSONObject object) {
                        Log.d("BradaRia", "getRankHistory Success:" + object.toString());
                        SendSuccessToUnity(func, object);
                    }

                    @Override
                    public void failed(String code, String description) {
                        // Only this one code is turned into a success carrying an empty records
                        // array, so Unity sees an empty page instead of an error; every other code
                        // takes the normal failure path.
                        if (code.equals("105104"))  // 105104表示这一期没数据
                        {
                            try {
                                // The JSON text is a fixed literal; if parsing threw, only log
                                // lines are written and no message is sent to Unity for this call.
                                JSONObject object = new JSONObject("{\"records\":[]}");
                                Log.d("BradaRia", "getRankHistory Success:" + object.toString());
                                SendSuccessToUnity(func, object);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.d("BradaRia", "getRankHistory Fail:json error");
                            }
                        }
                        else {
                            Log.d("BradaRia", "getRankHistory Fail:" + code + ";" + description);
                            SendFailToUnity(func, code + ":" + description);
                        }
                    }
                });
            }
        });
    }

    /**
     * 获取可领奖列表
     */
    public void getRewardList(final String func)
    {
        Handler mainHandler = new Handler(_activity.getMainLooper());
        mainHandler.post(new Runnable() {
            //访问网络接口
            @Override
            public void run() {
                Log.d("BradaRia", "start getRewardList");
                // Requests the reward list of the logged-in userId.
                IceWeakSdkHelper.requestRewardList(userId, new Callback() {
                    @Override
                    public void succeed(JSONObject object) {
                        Log.d("BradaRia", "getRewardList Success:" + object.toString());
                        SendSuccessToUnity(func, object);
                    }

                    @Override
                    public void failed(String code, String description) {
                        Log.d("BradaRia", "getRewardList Fail:" + code + ";" + description);
                        SendFailToUnity(func, code + ":" + description);
                    }
                });
            }
        });
    }

    /**
     * 查询签到配置
     */
    public void queryCheckInRewardConfigs(final String func)
    {
        Handler mainHandler = new Handler(_activity.getMainLooper());
        mainHandler.post(new Runnable() {
            //访问网络接口
            @Override
            public void run() {
                Log.d("BradaRia", "start queryCheckInRewardConfigs:" );
                // Takes no user id, so it does not depend on an earlier login.
                IceWeakSdkHelper.getSignIn(new Callback() {
                    @Override
                    public void succeed(JSONObject object) {
                        Log.d("BradaRia", "queryCheckInRewardConfigs Success:" + object.toString());
                        SendSuccessToUnity(func, object);
                    }

                    @Override
                    public void failed(String code, String description) {
                        Log.d("BradaRia", "queryCheckInRewardConfigs Fail:" + code + ";" + description);
                        SendFailToUnity(func, code + ":" + description);
                    }
                });
            }
        });
    }

    /**
     * 领奖
     * @param rewardId
     */
    public void gainReward(final String func, final String rewardId )
    {
        Handler mainHandler = new Handler(_activity.getMainLooper());
        mainHandler.post(new Runnable() {
            //访问网络接口
            @Override
            public void run() {
                Log.d("BradaRia", "start gainReward");
                // Sends both the logged-in userId and the rewardId supplied by Unity.
                IceWeakSdkHelper.gainReward(userId, rewardId, new Callback() {
                    @Override
                    public void succeed(JSONObject object) {
                        Log.d("BradaRia", "gainReward Success:" + object.toString());
                        SendSuccessToUnity(func, object);
                    }

                    @Override
                    public void failed(String code, String description) {
                        Log.d("BradaRia", "gainReward Fail:" + code + ";" + description);
                        SendFailToUnity(func, code + ":" + description);
                    }
                });
            }
        });
    }

    /**
     * 检查新奖励
     */
    public void checkNewReward(final String func)
    {
        Handler mainHandler = new Handler(_activity.getMainLooper());
        mainHandler.post(new Runnable() {
            //访问网络接口
            @Override
            public void run() {
                Log.d("BradaRia", "start checkNewReward");
                // The leading false is a fixed argument; the user is the logged-in userId.
                IceWeakSdkHelper.checkNewReward(false, userId, new Callback() {
                    @Override
                    public void succeed(JSONObject object) {
                        Log.d("BradaRia", "checkNewReward Success:" + object.toString());
                        SendSuccessToUnity(func, object);
                    }

                    @Override
                    public void failed(String code, String description) {
                        Log.d("BradaRia", "checkNewReward Fail:" + code + ";" + description);
                        SendFailToUnity(func, code + ":" + description);
                    }
                });
            }
        });
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////
    //data文件操作


    /**
     * 生成文件
     */
    private File makeFilePath(String filePath, String fileName)
    {
            // Ensures the directory and then the file exist; writeTxtToFile ignores the returned
            // File and checks existence again itself.
            File file = null;
            makeRootDirectory(filePath);
            try {
                // The path and name are joined without a separator, so filePath must end in a
                // slash, as the paths in both callers do; any exception leaves file as created so
                // far or null and is only printed.
                file = new File(filePath + fileName);
                if (!file.exists()) {
                    file.createNewFile();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return file;
    }

    /**
     * 生成文件夹
     */
    private static void makeRootDirectory(String filePath)
    {
        File file = null;
        try
        {
            file = new File(filePath);
            if (!file.exists())
            {
                // mkdir creates only the last directory level, so it fails quietly when the parent
                // is missing; writeTxtToFile later calls mkdirs for the full chain.
                file.mkdir();
            }
        } catch (Exception e)
        {
            Log.i("error:", e+"");
        }
    }

    /*
     * 写文件
     * 每次写入都追加到文件末尾并另起一行
     * str:写入的内容
     * strFilePath:目录
     * strFileName:文件名
     */
    private void writeData()
    {
        // Appends one fixed line to /sdcard/Gyt/data.txt through the same append path as the cloud
        // download.
        String testFilePath = "/sdcard/Gyt/";
        String testFileName = "data.txt";
        String strToWrite = "Wx:sample_user";
        writeTxtToFile(strToWrite, testFilePath, testFileName);
    }
    /**
     * Appends str followed by CRLF to strFilePath + strFileName, creating directories and the file
     * when missing. Any exception is logged and swallowed, so callers cannot tell whether the
     * write happened.
     */
    private void writeTxtToFile(String str, String strFilePath, String strFileName) {
        File file = null;
        // 准备要写入文件的内容
        String strContent = str + "\r\n";
        makeFilePath(strFilePath, strFileName);
        String strFullPath = strFilePath + strFileName;
        try {
            // 文件不存在时创建文件夹和文件
            file = new File(strFullPath);
            if (!file.exists()) {
                Log.d("TestFile", "Create the file:" + strFullPath);
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // In rwd mode each content update is written synchronously to the storage device
            // before write returns.
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            // Seeking to the current length makes every call append. For example, writing abc to a
            // 10-byte file adds abc plus CR and LF as bytes 10 to 14.
            raf.seek(file.length());
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            raf.write(strContent.getBytes());
            raf.close();
        } catch (Exception e) {
            Log.e("TestFile", "Error on write File:" + e);
        }
    }
}
