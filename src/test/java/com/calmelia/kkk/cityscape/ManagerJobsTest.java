/*
 * Calls each CityscapeBradaRiaSDKManager job as Unity does, against the local backend, and reads
 * the result from the JSON message the manager sends to UnityPlayer. setUp builds the activity,
 * starts the server, resets the manager singleton so init runs afresh, and waits for a token. The
 * helpers unity and data run one call, wait for its message and unwrap the data. The server is
 * started once per process and keeps its in-memory state across tests, so tests use their own gtid
 * values and freshly registered devices.
 */
package com.calmelia.kkk.cityscape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import backend.BackendServer;

import com.bradaria.weak.networking.Answer;
import com.bradaria.weak.networking.api.AccountApi;
import com.bradaria.weak.networking.api.GameRequests;
import com.bradaria.weak.networking.config.GameConfig;
import com.bradaria.weak.networking.token.TokenManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

/**
 * The manager's jobs as Unity calls them, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ManagerJobsTest {

    private CityscapeBradaRiaSDKManager manager;

    @Before
    public void setUp() throws Exception {
        CityscapePlayerActivity activity = Robolectric.buildActivity(CityscapePlayerActivity.class).setup().get();
        HostExample.startBackend(activity.getApplication());
        // Clears the private static _instance by reflection, so getInstance builds a new manager
        // and init runs again in every test.
        Field instance = CityscapeBradaRiaSDKManager.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        manager = CityscapeBradaRiaSDKManager.getInstance();
        manager.init(activity.getApplication());
        // The jobs need a stored token, and init returns before one arrives.
        assertTrue(HostExample.await(() -> !TokenManager.getToken().isEmpty()));
    }

    /**
     * Runs one manager call and returns the message it sent to Unity.
     */
    private static JSONObject unity(Runnable call) throws Exception {
        // The message at this index is this call's answer, even if more messages arrive later.
        int before = UnityPlayer.messages.size();
        call.run();
        assertTrue(HostExample.await(() -> UnityPlayer.messages.size() > before));
        // UnityPlayer.messages holds JSON text, which is parsed here.
        return new JSONObject(UnityPlayer.messages.get(before));
    }

    private static JSONObject data(Runnable call) throws Exception {
        JSONObject message = unity(call);
        // When success is false, the assertion message is the whole Unity message.
        assertTrue(message.toString(), message.getBoolean("success"));
        return message.getJSONObject("data");
    }

    private String login() throws Exception {
        // Logs in through the manager and returns the user id from the reply's data.
        return data(() -> manager.login("Login")).getString("userId");
    }

    /**
     * Registers another device and returns its user id.
     */
    private static String otherUser() throws Exception {
        // A new device id each time makes the backend register a new account, since it keeps one
        // account per device.
        return Answer.of(cb -> AccountApi.deviceLogin("other-" + System.nanoTime(), cb)).object.getString("userId");
    }

    @Test
    public void initReadsTheManifestAndGetsAnAnonymousToken() {
        assertEquals("1001", GameConfig.gameId);
        // Must equal the address the backend was started on, which startBackend reads from the
        // BRADARIA_BASE_URL meta-data.
        assertEquals("http://127.0.0.1:18080/", GameConfig.baseUrl);
        assertFalse(TokenManager.getToken().isEmpty());
    }

    @Test
    public void loginGivesTheUserWithAvatarUrlAndKeepsItsId() throws Exception {
        JSONObject user = data(() -> manager.login("Login"));
        // Login must give the avatar as avatarUrl, although the backend's user records store it as
        // avatorUrl.
        assertTrue(user.has("avatarUrl"));
        assertFalse(user.has("avatorUrl"));
        assertEquals(user.getString("userId"), data(() -> manager.changeNickName("Nick", "Ann")).getString("userId"));
        // Reaches into the running server's private users map by reflection to delete avatorUrl
        // from this user's record.
        Field running = BackendServer.class.getDeclaredField("running");
        Field users = BackendServer.class.getDeclaredField("users");
        running.setAccessible(true);
        users.setAccessible(true);
        ((Map<?, JSONObject>) users.get(running.get(null))).get(user.getString("userId")).remove("avatorUrl");
        // With that field gone, the test expects login to report failure to Unity.
        assertFalse(unity(() -> manager.login("Login")).getBoolean("success"));
    }

    @Test
    public void changeNickName() throws Exception {
        login();
        assertEquals("Ann", data(() -> manager.changeNickName("Nick", "Ann")).getString("nickname"));
    }

    @Test
    public void changeHead() throws Exception {
        login();
        // Unlike login, changeHead's reply keeps the backend's spelling avatorUrl.
        assertEquals("avatars/a.png", data(() -> manager.changeHead("Head", "avatars/a.png")).getString("avatorUrl"));
    }

    @Test
    public void serverTime() throws Exception {
        long now = System.currentTimeMillis();
        // The backend reports its own currentTimeMillis, so it must be within a minute of the
        // local clock.
        assertTrue(Math.abs(data(() -> manager.getServerTime("Time")).getLong("time") - now) < 60000);
    }

    @Test
    public void submitScoreKeepsTheBest() throws Exception {
        login();
        assertEquals(12.5, data(() -> manager.submitScore("Score", "m6", 12.5f)).getDouble("score"), 0);
        // The backend merges scores with Math.max, so a later 3 after 12.5 still leaves 12.5.
        assertEquals(12.5, data(() -> manager.submitScore("Score", "m6", 3f)).getDouble("score"), 0);
    }

    @Test
    public void rankListFromStartToEnd() throws Exception {
        String other = otherUser();
        String me = login();
        // The other user's score is submitted directly through GameRequests. With 20 against 12.5,
        // that user ranks first and this user second.
        Answer.of(cb -> GameRequests.submitScore(other, "m11", 20f, cb));
        data(() -> manager.submitScore("Score", "m11", 12.5f));
        JSONArray list = data(() -> manager.getRankList("List", "m11", 1, 10)).getJSONArray("list");
        assertEquals(2, list.length());
        assertEquals(other, list.getJSONObject(0).getString("user_id"));
        assertEquals(me, list.getJSONObject(1).getString("user_id"));
        // The range from 2 to 2 gives only the entry at rank 2.
        list = data(() -> manager.getRankList("List", "m11", 2, 2)).getJSONArray("list");
        assertEquals(1, list.length());
        assertEquals(2, list.getJSONObject(0).getInt("rank"));
    }

    @Test
    public void myRank() throws Exception {
        String other = otherUser();
        login();
        Answer.of(cb -> GameRequests.submitScore(other, "m12", 20f, cb));
        data(() -> manager.submitScore("Score", "m12", 12.5f));
        JSONObject mine = data(() -> manager.getMyRank("Mine", "m12"));
        // The other user's 20 outranks this user's 12.5, so this user's rank is 2.
        assertEquals(2, mine.getInt("rank"));
        assertEquals(12.5, mine.getDouble("score"), 0);
    }

    @Test
    public void rankHistoryOfTheTermAndOfATermWithoutData() throws Exception {
        login();
        data(() -> manager.submitScore("Score", "m13", 7f));
        // The test relies on 12 being the backend's current term. Records from every gtid are
        // pooled, and a count of 100 leaves room for scores submitted by other tests.
        JSONArray records = data(() -> manager.getRankHistory("Hist", 12, 100, false)).getJSONArray("records");
        assertTrue(records.toString().contains("\"gtid\":\"m13\""));
        // The backend refuses term 99 with code 105104, yet the manager is expected to report
        // success with an empty records array.
        assertEquals("[]", data(() -> manager.getRankHistory("Hist", 99, 10, false)).getJSONArray("records").toString());
    }

    @Test
    public void uploadAndDownloadOwnArchive() throws Exception {
        login();
        data(() -> manager.uploadCloudArchive("Up", "{\"lv\":3}"));
        assertEquals("{\"lv\":3}", data(() -> manager.downloadCloudArchive("Down")).getString("data_packet"));
    }

    @Test
    public void uploadAndDownloadAnotherUsersArchiveAppendsItToTheFile() throws Exception {
        String other = otherUser();
        login();
        // The nanoTime suffix keeps a line left by an earlier run from matching.
        String text = "hello " + System.nanoTime();
        data(() -> manager.uploadCloudArchiveToUser("UpTo", other, text));
        assertEquals(text, data(() -> manager.downloadCloudArchiveFromUser("DownFrom", other)).getString("data_packet"));
        // The test expects the text as the last line of this file, compared after trimming.
        List<String> lines = Files.readAllLines(Paths.get("/sdcard/fcwy/cloud_data.txt"));
        assertEquals(text, lines.get(lines.size() - 1).trim());
    }

    @Test
    public void mailRewardsListClaimAndCheck() throws Exception {
        login();
        JSONArray rewards = data(() -> manager.getRewardList("Mail")).getJSONArray("rewards");
        // Each new user gets their own copy of the backend's mails with every one unclaimed; the
        // test expects two.
        assertEquals(2, rewards.length());
        assertTrue(data(() -> manager.checkNewReward("New")).getBoolean("has_new"));
        assertTrue(data(() -> manager.gainReward("Gain", "welcome")).getBoolean("gained"));
        // welcome is expected first in the list and is now marked gained.
        assertTrue(data(() -> manager.getRewardList("Mail")).getJSONArray("rewards").getJSONObject(0).getBoolean("gained"));
        data(() -> manager.gainReward("Gain", "launch"));
        // Once both rewards are claimed none is left unclaimed, so has_new is false.
        assertFalse(data(() -> manager.checkNewReward("New")).getBoolean("has_new"));
    }

    @Test
    public void aRefusalReachesUnityAsCodeAndMessage() throws Exception {
        login();
        data(() -> manager.gainReward("Gain", "welcome"));
        JSONObject message = unity(() -> manager.gainReward("Gain", "welcome"));
        assertFalse(message.getBoolean("success"));
        // The backend's envelope code and msg reach Unity joined by a colon in reason.
        assertEquals("106002:reward already gained", message.getString("reason"));
    }

    @Test
    public void checkInRewardConfigs() throws Exception {
        // Needs no login; the test expects three sign-in configs from the backend's catalogue.
        assertEquals(3, data(() -> manager.queryCheckInRewardConfigs("Sign")).getJSONArray("configs").length());
    }
}
