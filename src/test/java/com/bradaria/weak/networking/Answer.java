package com.bradaria.weak.networking;

import static org.junit.Assert.assertTrue;

import com.bradaria.weak.networking.open.Callback;
import com.calmelia.kkk.cityscape.HostExample;

import org.json.JSONObject;

import java.util.function.Consumer;

/**
 * Test helper: the one answer an SDK call gives its Callback.
 */
public final class Answer implements Callback {

    public JSONObject object;
    public String code;
    public String description;
    public int count;

    /**
     * Makes the call with an Answer and waits for its first result.
     */
    public static Answer of(Consumer<Callback> call) throws InterruptedException {
        Answer answer = new Answer();
        call.accept(answer);
        assertTrue(HostExample.await(() -> answer.count > 0));
        return answer;
    }

    @Override
    public void succeed(JSONObject object) {
        this.object = object;
        count++;
    }

    @Override
    public void failed(String code, String description) {
        this.code = code;
        this.description = description;
        count++;
    }
}
