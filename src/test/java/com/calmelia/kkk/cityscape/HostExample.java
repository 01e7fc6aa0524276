/*
 * Runs as a JUnit test but works as a console driver. Each call is printed, invoked by reflection
 * with arguments parsed from its words, and then waited on according to how its target answers: a
 * Callback answer, a Unity message, ad log lines and toasts, or a change of token. Between calls
 * it lets the main looper run for 200 ms more. The static startBackend and await are shared with
 * the other tests to start the server and to poll the main looper.
 */
package com.calmelia.kkk.cityscape;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import app.ads.reward.AnythinkRewardAd;
import backend.BackendServer;
import cn.kkk.tools.LogUtils;

import com.bradaria.weak.networking.open.Callback;
import com.bradaria.weak.networking.token.TokenManager;
import com.bradaria.weak.networking.utils.ChannelUtils;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The start, not a test: plays the Unity host's part under Robolectric. It starts the backend
 * stand-in, launches CityscapePlayerActivity, calls the manager's init, then each call of
 * -Dcalls="name args; ..." in order: a manager method as Unity calls it, a public static SDK method
 * as Class.method args (with a printing Callback), or the ad plug-in's initSdk / loadRewardVideo.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /**
     * Package prefixes tried in order for a Class.method call; the empty prefix comes last, so a
     * fully qualified class name also works.
     */
    private static final String[] PACKAGES = {"com.bradaria.weak.networking.api.",
            "com.bradaria.weak.networking.token.", "com.bradaria.weak.networking.open.", ""};

    /**
     * Starts the backend stand-in at the manifest's base URL.
     */
    public static void startBackend(Application application) throws Exception {
        // BackendServer.start returns at once when a server is already running, so every test in
        // the process can call this.
        BackendServer.start(ChannelUtils.getMetaData(application, "BRADARIA_BASE_URL"));
    }

    /**
     * Runs the main looper until done holds or 10 seconds pass.
     */
    public static boolean await(BooleanSupplier done) throws InterruptedException {
        // The 10-second limit is measured by the wall clock because idle() runs only tasks that
        // are already due and does not move the paused looper clock forward.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep lets other threads, such as the backend server's, make progress
            // before the next check.
            Thread.sleep(5);
        }
        // Checks once more, so false means the limit ran out before the condition held.
        return done.getAsBoolean();
    }

    @Test
    public void run() throws Exception {
        ActivityController<CityscapePlayerActivity> controller =
                Robolectric.buildActivity(CityscapePlayerActivity.class).setup();
        Application application = controller.get().getApplication();
        // Prints the lines logged during setup and remembers their count, so the lines printed at
        // the end are only the later ones.
        int events = printLog("CommonSDKManager", 0);
        System.out.println("current activity " + CityscapePlayerActivity.getCurrentActivity().getClass().getSimpleName()
                + ", notch ready " + controller.get().isNotchReady() + ", notch height " + controller.get().getNotchHeight());
        startBackend(application);
        CityscapeBradaRiaSDKManager manager = CityscapeBradaRiaSDKManager.getInstance();
        AnythinkRewardAd ad = new AnythinkRewardAd(controller.get());
        List<String> answers = new ArrayList<>();
        Callback printing = new Callback() {
            @Override
            public void succeed(JSONObject object) {
                answers.add("succeed " + object);
                System.out.println(answers.get(answers.size() - 1));
            }

            @Override
            public void failed(String code, String description) {
                answers.add("failed " + code + " " + description);
                System.out.println(answers.get(answers.size() - 1));
            }
        };
        // With no calls property the run is a lone init; the list is split on semicolons.
        List<String> calls = new ArrayList<>(Arrays.asList(System.getProperty("calls", "init").split(";")));
        // init is put first when absent, so the manager is initialised and a token awaited before
        // any other call.
        if (!calls.get(0).trim().equals("init")) {
            calls.add(0, "init");
        }
        for (String call : calls) {
            String[] words = call.trim().split("\\s+", 2);
            // Empty segments, such as the one after a trailing semicolon, are skipped.
            if (words[0].isEmpty()) {
                continue;
            }
            System.out.println("> " + call.trim());
            // A dotted name means a static method, so the target is null. Otherwise a public
            // manager method of that name wins and any other name goes to the ad plug-in. For
            // example, "login Login" calls manager.login.
            Object target = words[0].contains(".") ? null : Arrays.stream(manager.getClass().getMethods())
                    .anyMatch(m -> m.getName().equals(words[0])) ? manager : ad;
            // find returns the first public method with a matching name, so overloads are not told
            // apart. The method name is the text after the last dot, or the whole word when there
            // is no dot.
            Method method = find(target == null ? resolve(words[0]) : target.getClass(),
                    words[0].substring(words[0].lastIndexOf('.') + 1));
            // These counts are taken before the call so the waits below notice only what this call
            // adds.
            int messages = UnityPlayer.messages.size();
            int answered = answers.size();
            int logs = ShadowLog.getLogsForTag(LogUtils.TAG).size();
            int toasts = ShadowToast.shownToastCount();
            // For init the starting value is empty, so any stored token counts as the change
            // awaited below.
            String token = words[0].equals("init") ? "" : TokenManager.getToken();
            method.invoke(target, arguments(method, words.length > 1 ? words[1] : "", application, printing));
            // A call that takes a Callback is done once the printing callback has recorded one
            // more answer.
            if (Arrays.asList(method.getParameterTypes()).contains(Callback.class)) {
                await(() -> answers.size() > answered);
            } else if (target == ad) {
                // The ad plug-in reports through log lines and toasts, so the looper is run once
                // and whatever it produced is printed.
                shadowOf(Looper.getMainLooper()).idle();
                printLog(LogUtils.TAG, logs);
                if (ShadowToast.shownToastCount() > toasts) {
                    System.out.println("toast " + ShadowToast.getTextOfLatestToast());
                }
            } else if (target == manager && !words[0].equals("init")) {
                // Manager calls other than init answer by sending Unity a message.
                await(() -> UnityPlayer.messages.size() > messages);
            } else {
                // init, and static calls without a Callback, are done when the token changes. The
                // printed delay is the time until the next scheduled main looper task.
                await(() -> !TokenManager.getToken().equals(token));
                System.out.println("token " + TokenManager.getToken() + ", next refresh in "
                        + (shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis()
                        - SystemClock.uptimeMillis()) + " ms");
            }
            // Keeps running the looper for 200 ms of wall-clock time, so late log lines or
            // messages come before the next call.
            long settled = System.currentTimeMillis() + 200;
            await(() -> System.currentTimeMillis() > settled);
        }
        // Destroys the activity, then prints only the CommonSDKManager lines logged since setup.
        controller.pause().stop().destroy();
        printLog("CommonSDKManager", events);
    }

    /**
     * Prints the log lines of tag from index from on; returns how many there are now.
     */
    private static int printLog(String tag, int from) {
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag(tag);
        for (ShadowLog.LogItem item : items.subList(from, items.size())) {
            // Error-level items are marked E and every other level D.
            System.out.println("log " + tag + (item.type == Log.ERROR ? " E " : " D ") + item.msg);
        }
        return items.size();
    }

    private static Class<?> resolve(String qualifiedMethod) throws ClassNotFoundException {
        String className = qualifiedMethod.substring(0, qualifiedMethod.lastIndexOf('.'));
        for (String prefix : PACKAGES) {
            try {
                return Class.forName(prefix + className);
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        // Reached only when no prefix gives a loadable class.
        throw new ClassNotFoundException(className);
    }

    private static Method find(Class<?> type, String name) throws NoSuchMethodException {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name)) {
                return method;
            }
        }
        throw new NoSuchMethodException(type.getSimpleName() + "." + name);
    }

    /**
     * The typed words fill the text, number and flag parameters in order, the last taking the rest
     * of the line; "null" is null and "" is empty.
     */
    private static Object[] arguments(Method method, String typed, Application application, Callback callback) {
        Class<?>[] types = method.getParameterTypes();
        int typedCount = 0;
        for (Class<?> type : types) {
            // Application and Callback parameters are filled by the driver, so only the other
            // parameters take typed words.
            typedCount += type == Application.class || type == Callback.class ? 0 : 1;
        }
        // A split limited to typedCount pieces leaves the rest of the line in the last word. For
        // "Nick Ann Lee" and two text parameters, the words are "Nick" and "Ann Lee".
        String[] words = typedCount == 0 ? new String[0] : typed.trim().split("\\s+", typedCount);
        Object[] args = new Object[types.length];
        for (int i = 0, w = 0; i < types.length; i++) {
            if (types[i] == Application.class) {
                args[i] = application;
            } else if (types[i] == Callback.class) {
                args[i] = callback;
            } else {
                // A missing word becomes an empty string, which gives false for a boolean and a
                // NumberFormatException for int, float or long.
                String word = w < words.length ? words[w++] : "";
                // Only int, float, long and boolean are converted; a parameter of any other type
                // gets the word as a String.
                args[i] = types[i] == int.class ? (Object) Integer.parseInt(word)
                        : types[i] == float.class ? (Object) Float.parseFloat(word)
                        : types[i] == long.class ? (Object) Long.parseLong(word)
                        : types[i] == boolean.class ? (Object) Boolean.parseBoolean(word)
                        : word.equals("null") ? null : word.equals("\"\"") ? "" : word;
            }
        }
        return args;
    }
}
