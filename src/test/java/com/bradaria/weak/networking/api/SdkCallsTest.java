/*
 * Drives the SDK's calls end to end against the backend that HostExample starts, with one Answer
 * per call. setUp starts the backend, runs init and waits until TokenManager holds a token, so
 * each test begins with the anonymous token in place. Tests make fresh users or keys from
 * System.nanoTime(), so state the backend keeps between tests does not change their results.
 */
package com.bradaria.weak.networking.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.bradaria.weak.networking.Answer;
import com.bradaria.weak.networking.open.IceWeakSdkHelper;
import com.bradaria.weak.networking.token.HttpRequester;
import com.bradaria.weak.networking.token.TokenManager;
import com.bradaria.weak.networking.token.UrlBuilder;
import com.bradaria.weak.networking.utils.SharedPrefs;
import com.calmelia.kkk.cityscape.HostExample;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK's own public calls against the backend stand-in, with the error paths they check.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkCallsTest {

    private Application application;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        HostExample.startBackend(application);
        IceWeakSdkHelper.init(application);
        // The token arrives after init returns, so setUp waits for it before any test makes a
        // call.
        assertTrue(HostExample.await(() -> !TokenManager.getToken().isEmpty()));
    }

    private static String newUser() throws Exception {
        // A tourist name built from nanoTime gives a new user on each call, so tests do not share
        // records.
        return Answer.of(cb -> AccountApi.deviceLogin("s-" + System.nanoTime(), cb)).object.getString("userId");
    }

    @Test
    public void passwordLoginWithIssuedCredentialsStoresTheTokensAndGivesTheUser() throws Exception {
        String device = "s1-" + System.nanoTime();
        JSONObject issued = Answer.of(cb -> HttpRequester.post(UrlBuilder.getRegisterAnnoyUrl(device),
                new RequestParams(), new GameRequests(cb))).object;
        String username = issued.getString("username");
        String password = issued.getString("password");
        String anonymous = TokenManager.getToken();
        Answer login = Answer.of(cb -> AccountApi.passwordLogin(username, password, cb));
        // The issued username is "tourist" followed by the user id that the login returns.
        assertEquals("tourist" + login.object.getString("userId"), username);
        assertFalse(TokenManager.getToken().equals(anonymous));
        // Logging in replaces the anonymous token and stores the expiry data: token_useless_time
        // must be 7200 * 800 = 5760000, alongside a refresh token and a positive new_token_time.
        assertEquals(7200 * 800, SharedPrefs.getInstance().getLong("token_useless_time", 0));
        assertFalse(SharedPrefs.getInstance().getString("refresh_token", "").isEmpty());
        assertTrue(SharedPrefs.getInstance().getLong("new_token_time", 0) > 0);
        // A wrong password must fail with code "400".
        assertEquals("400", Answer.of(cb -> AccountApi.passwordLogin(username, "wrong", cb)).code);
    }

    @Test
    public void deviceLoginWithoutANameUsesThisDevicesId() throws Exception {
        // A null name and an empty name must both give the same user, the one tied to this
        // install's id.
        String first = Answer.of(cb -> AccountApi.deviceLogin(null, cb)).object.getString("userId");
        assertEquals(first, Answer.of(cb -> AccountApi.deviceLogin("", cb)).object.getString("userId"));
    }

    @Test
    public void aGiftCodeIsGrantedOnce() throws Exception {
        String user = newUser();
        assertEquals("gem_10", Answer.of(cb -> GiftCodeApi.redeemGiftCode(user, "CITY2026", cb))
                .object.getJSONArray("goods").getJSONObject(0).getString("prop_id"));
        // Redeeming the same code again gives 107002, and an unknown code gives 107001 with a
        // message that names it.
        assertEquals("107002", Answer.of(cb -> GiftCodeApi.redeemGiftCode(user, "CITY2026", cb)).code);
        Answer unknown = Answer.of(cb -> GiftCodeApi.redeemGiftCode(user, "NOPE", cb));
        assertEquals("107001", unknown.code);
        assertEquals("unknown gift code NOPE", unknown.description);
    }

    @Test
    public void mallGoodsOfAUserAndOneProp() throws Exception {
        // loginWithAppId returns three goods.
        assertEquals(3, Answer.of(SessionLoginApi::loginWithAppId).object.getJSONArray("goods").length());
        String user = newUser();
        Answer.of(cb -> GiftCodeApi.redeemGiftCode(user, "NEONNIGHT", cb));
        Answer.of(cb -> UserApi.claimReward(user, "launch", cb));
        // After the gift code and the launch reward, the user must hold skin_neon once and gem_10
        // twice, which shows that both grants landed.
        String goods = Answer.of(cb -> SessionLoginApi.loginWithUserId(user, cb)).object.getJSONArray("goods").toString();
        assertTrue(goods, goods.contains("{\"prop_id\":\"skin_neon\",\"count\":1}"));
        assertTrue(goods, goods.contains("{\"prop_id\":\"gem_10\",\"count\":2}"));
        // loginWithSession takes a prop id: gem_10 has price 12, and an unknown id fails with
        // 104002.
        assertEquals(12, Answer.of(cb -> SessionLoginApi.loginWithSession("gem_10", cb)).object.getInt("price"));
        assertEquals("104002", Answer.of(cb -> SessionLoginApi.loginWithSession("nope", cb)).code);
    }

    @Test
    public void bulletinsPassTheFlagOn() throws Exception {
        JSONObject bulletins = Answer.of(cb -> SessionApi.fetchSession(true, cb)).object;
        assertEquals(2, bulletins.getJSONArray("bulletins").length());
        // The reply echoes disable_cache, which shows that true reached the server.
        assertTrue(bulletins.getBoolean("disable_cache"));
    }

    @Test
    public void gameUserRecord() throws Exception {
        String user = newUser();
        JSONObject record = Answer.of(cb -> UserApi.fetchGameUser(user, cb)).object;
        assertEquals(user, record.getString("userId"));
        assertEquals("1001", record.getString("game_id"));
    }

    @Test
    public void rangeRankKeepsEachUsersBestLength() throws Exception {
        String ann = newUser();
        String bob = newUser();
        // An index built from nanoTime keeps this ranking apart from earlier runs against the same
        // backend.
        int index = (int) (System.nanoTime() % 100000);
        Answer.of(cb -> GameRequests.submitRecord(index, 420, ann, "Ann", "a.png", cb));
        assertEquals(1, Answer.of(cb -> GameRequests.submitRecord(index, 500, bob, "Bob", "b.png", cb)).object.getInt("rank"));
        JSONObject again = Answer.of(cb -> GameRequests.submitRecord(index, 300, ann, "Ann", "a.png", cb)).object;
        // Bob's 500 beats Ann's 420 for rank 1; Ann's later 300 leaves her at rank 2 with her
        // stored length still 420, the better of her two.
        assertEquals(2, again.getInt("rank"));
        assertEquals(420, again.getJSONArray("records").getJSONObject(1).getInt("length"));
    }

    @Test
    public void archiveAbstractOnly() throws Exception {
        String user = newUser();
        Answer.of(cb -> DataApi.uploadDataPacket(user, "{\"lv\":4}", "level 4", cb));
        JSONObject archive = Answer.of(cb -> DataApi.fetchAbstract(user, "true", cb)).object;
        assertEquals("level 4", archive.getString("abstract"));
        // With isAbstract "true" only the abstract is returned, and data_packet comes back empty.
        assertEquals("", archive.getString("data_packet"));
    }

    @Test
    public void aNullCallbackThrowsAndNoNetworkFailsWithMinus1001() throws Exception {
        // A null Callback fails at once with IllegalArgumentException, before any request is made.
        assertThrows(IllegalArgumentException.class, () -> AccountApi.deviceLogin("x", null));
        shadowOf((ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        Answer answer = Answer.of(AccountApi::guestLogin);
        assertEquals("-1001", answer.code);
        assertEquals("networking unavailable", answer.description);
    }
}
