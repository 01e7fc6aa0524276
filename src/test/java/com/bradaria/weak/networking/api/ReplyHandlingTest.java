/*
 * Calls reply handlers directly with hand-built JSON, so no request is sent and init does not run.
 */
package com.bradaria.weak.networking.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bradaria.weak.networking.Answer;
import com.bradaria.weak.networking.App;
import com.bradaria.weak.networking.utils.GzipUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Reply handling that needs no server.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplyHandlingTest {

    @Test
    public void aPacketWrappedForUploadIsRestoredFromTheReply() throws Exception {
        String text = "{\"城市\":3,\"lv\":\"高\"}";
        // This is the upload wrapping: data holds the gzip-and-Base64 text and compress names the
        // method, and the handler must return the original text under data_packet.
        JSONObject wrapped = new JSONObject().put("data", GzipUtils.compress(text)).put("compress", "Gzip");
        Answer answer = new Answer();
        new GiftCodeApi(answer).onSuccess(new JSONObject().put("data_packet", wrapped.toString()));
        assertEquals(text, answer.object.getString("data_packet"));
        // With compress "None" the data is taken as it is; the same Answer is reused, so this
        // assertion checks the object from the second reply.
        wrapped = new JSONObject().put("data", text).put("compress", "None");
        new GiftCodeApi(answer).onSuccess(new JSONObject().put("data_packet", wrapped.toString()));
        assertEquals(text, answer.object.getString("data_packet"));
    }

    @Test
    public void aLoginBodyMissingAKeyFailsWithMinus1000Only() throws Exception {
        App.setContext(RuntimeEnvironment.getApplication());
        Answer answer = new Answer();
        new SessionLoginApi(answer).onSuccess(new JSONObject().put("access_token", "a")
                .put("refresh_token", "r").put("expires_in", 7200));
        // A body with only these three token fields must fail with -1000, and count and the null
        // object show that the failure was the only result.
        assertEquals("-1000", answer.code);
        assertEquals(1, answer.count);
        assertNull(answer.object);
    }
}
