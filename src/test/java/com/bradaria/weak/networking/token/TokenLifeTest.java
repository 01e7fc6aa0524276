/*
 * Checks under Robolectric, with the local backend running, how TokenManager keeps its token
 * alive: a timed refresh on the main looper, a refresh after an HTTP 401, new tokens after the
 * backend refuses a refresh token, and how ResultHandler turns an envelope into a callback. setUp
 * initialises the SDK and waits until an access token is stored. The tests compare against that
 * token and against the refresh token kept in SharedPrefs.
 */
package com.bradaria.weak.networking.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;

import com.bradaria.weak.networking.Answer;
import com.bradaria.weak.networking.api.AccountApi;
import com.bradaria.weak.networking.open.IceWeakSdkHelper;
import com.bradaria.weak.networking.utils.SharedPrefs;
import com.calmelia.kkk.cityscape.HostExample;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The token's life against the backend stand-in, and how ResultHandler reads an envelope.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenLifeTest {

    /**
     * Access token present right after setUp; a test sees that a refresh happened when the current
     * token differs from it.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        HostExample.startBackend(application);
        IceWeakSdkHelper.init(application);
        // init returns before a token is stored, so this polls the main looper for up to 10 s
        // until one appears; without the wait, token would be empty.
        assertTrue(HostExample.await(() -> !TokenManager.getToken().isEmpty()));
        token = TokenManager.getToken();
    }

    /**
     * Reads the refresh token directly from SharedPrefs under refresh_token, giving an empty
     * string when none is stored.
     */
    private static String refreshToken() {
        return SharedPrefs.getInstance().getString("refresh_token", "");
    }

    @Test
    public void theRefreshIsScheduledAfterTheStoredLifetimeAndStoresTheNewPair() throws Exception {
        String refresh = refreshToken();
        // Moves the paused main looper clock to one second before the expected refresh. 7200 * 800
        // ms is 5,760,000 ms, four fifths of the 7200 s expires_in the backend returns, so the
        // token must still be unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7200 * 800 - 1000));
        assertEquals(token, TokenManager.getToken());
        // The last second reaches the scheduled time. The refresh then goes over HTTP, so the new
        // access and refresh tokens are awaited rather than checked at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(HostExample.await(() -> !TokenManager.getToken().equals(token)));
        assertTrue(HostExample.await(() -> !refreshToken().equals(refresh)));
        String refreshed = TokenManager.getToken();
        // One more full interval after the new pair must trigger a second refresh, which shows
        // that each refresh schedules the next one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7200 * 800));
        assertTrue(HostExample.await(() -> !TokenManager.getToken().equals(refreshed)));
    }

    @Test
    public void anHttp401StartsARefreshThatReplacesTheScheduledOne() throws Exception {
        // Advances the clock by one second so a task still pending from setUp would fall due
        // earlier than the one asserted at the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        String user = Answer.of(cb -> AccountApi.deviceLogin("t-" + System.nanoTime(), cb)).object.getString("userId");
        // Replaces the stored access token with one the backend never issued, so the next
        // authorised call is answered with HTTP 401.
        TokenManager.saveToken("stale");
        assertEquals("401", Answer.of(cb -> AccountApi.updateProfile(user, "Bob", null, cb)).code);
        assertTrue(HostExample.await(() -> !TokenManager.getToken().equals("stale")));
        // Once the refresh has stored a valid token, repeating the same call succeeds.
        assertEquals("Bob", Answer.of(cb -> AccountApi.updateProfile(user, "Bob", null, cb)).object.getString("nickname"));
        // The next main looper task must fall due a full interval from now rather than from setUp,
        // which shows the 401 refresh rescheduled the timed one.
        assertEquals(Duration.ofMillis(SystemClock.uptimeMillis() + 7200 * 800),
                shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void aRefusedRefreshRequestsANewToken() throws Exception {
        // The backend does not know this refresh token and refuses it with invalid_grant; the test
        // then expects both stored tokens to be replaced.
        TokenManager.saveRefreshToken("bogus");
        TokenManager.refreshToken();
        assertTrue(HostExample.await(() -> !TokenManager.getToken().equals(token)));
        assertTrue(HostExample.await(() -> !refreshToken().equals("bogus")));
    }

    @Test
    public void aRefusalEnvelopeFailsWithItsCodeAndASuccessWithoutObjGivesAnEmptyObject() throws Exception {
        Answer answer = new Answer();
        ResultHandler handler = new ResultHandler(new ResultCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(String code, String msg) {
                answer.failed(code, msg);
            }

            @Override
            public void onSuccess(JSONObject responseJson) {
                answer.succeed(responseJson);
            }

            @Override
            public void onNetworkUnavailable() {
            }
        });
        // A 200 response whose envelope code is not "0" must reach onFailure with the envelope's
        // own code and msg.
        handler.onSuccess(200, null, new JSONObject("{\"code\":\"105104\",\"msg\":\"no data\"}"));
        assertEquals("105104", answer.code);
        assertEquals("no data", answer.description);
        // A success code with no obj field still reaches onSuccess, with an empty JSONObject.
        handler.onSuccess(200, null, new JSONObject("{\"code\":\"0\"}"));
        assertEquals(0, answer.object.length());
    }
}
