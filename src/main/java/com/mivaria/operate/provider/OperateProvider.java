/*
 * Keeps the SDK's process-wide state in a singleton that is made on first use. initialize posts
 * the fields from devBody to the config endpoint, then answers its listener from the main-thread
 * callback. The device id is made once and kept in PublicSetting. dispatchUserState records the
 * latest change so that addUserStateListener can replay it to listeners that register later.
 * getDeviceId and devBody read through Res and AlContext, so both must be set up before either is
 * called.
 */
package com.mivaria.operate.provider;

import android.app.Activity;
import android.os.Build;

import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.network.Request;
import com.mivaria.operate.support.persist.PublicSetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * The SDK's state: the game activity, the config, the device and the signed-in user.
 */
public class OperateProvider {

    public static final String PROGRAM_NAME = "TheeOperate";
    public static final String VERSION = "1.0.0";
    private static final String DEVICE_ID_KEY = "sdk_device_id";

    /** What a user-state change is about. */
    public static final int TARGET_SIGN_IN = 1;

    /**
     * Made by the first getInstance call and never reset, so this state lasts as long as the
     * process.
     */
    private static OperateProvider instance;

    private Activity gameActivity;
    private ConfigModel config;
    private final UserSession userSession = new UserSession();
    private final List<UserStateListener> userStateListeners = new ArrayList<>();
    private Consumer<UserStateListener> lastUserState;

    public static String getVersion() {
        return VERSION;
    }

    /**
     * Synchronized, so two threads calling at the same moment on first access still share one
     * instance.
     */
    public static synchronized OperateProvider getInstance() {
        if (instance == null) {
            instance = new OperateProvider();
        }
        return instance;
    }

    /**
     * Keeps the game activity and fetches the config; the listener hears whether it came.
     */
    public void initialize(Activity activity, AlListener<Void> listener) {
        this.gameActivity = activity;
        // The request runs on Request's single background thread, and the callback below runs on
        // the main thread.
        Request.post().api(ApiProvider.api("config")).body(devBody()).execute(result -> {
            // success() only means the server's code was 0, and a reply without a data object
            // still counts as a failure here. Testing success() first keeps data() from being read
            // after a transport failure, where it is null.
            if (result.success() && result.data().data() != null) {
                config = ConfigModel.parse(result.data().data());
                listener.onFinished(new AlResult<>(0, result.message(), null));
            } else {
                AlLog.e("config failed: %s", result);
                // A code-0 reply without data becomes -1; otherwise the server's code or
                // AlResult.TRANSPORT_ERROR is passed on, and config keeps its earlier value.
                listener.onFinished(new AlResult<>(result.success() ? -1 : result.code(), result.message(), null));
            }
        });
    }

    public ConfigModel getConfig() {
        return config;
    }

    public Activity getActivity() {
        return gameActivity;
    }

    /**
     * Returns the same field as getActivity.
     */
    public Activity getGameActivity() {
        return gameActivity;
    }

    /** A random id, made once per install and kept. */
    public String getDeviceId() {
        // Null means no id has been stored on this install yet.
        String id = PublicSetting.get(DEVICE_ID_KEY, (String) null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply updates the in-memory preferences at once, so the next get sees this id even
            // before the disk write has finished.
            PublicSetting.set(Res.context(), DEVICE_ID_KEY, id);
        }
        return id;
    }

    /** A fresh map of the device's fields, sent with the SDK's requests. */
    public HashMap<String, String> devBody() {
        // A new map on each call, so a caller can add its own fields without changing later
        // requests.
        HashMap<String, String> body = new HashMap<>();
        body.put("device_id", getDeviceId());
        body.put("app_id", AlContext.options().appId);
        body.put("sdk_version", VERSION);
        body.put("os", "android " + Build.VERSION.SDK_INT);
        // String.valueOf turns a null model into the text "null" rather than storing null.
        body.put("model", String.valueOf(Build.MODEL));
        return body;
    }

    public UserSession getUserSession() {
        return userSession;
    }

    /**
     * A listener added after a change still hears the last one, so a part that starts late (after
     * the maintenance dialog, say) sees the player signed in.
     */
    public void addUserStateListener(UserStateListener listener) {
        userStateListeners.add(listener);
        // Only the latest change is replayed, not the whole history.
        if (lastUserState != null) {
            lastUserState.accept(listener);
        }
    }

    public void dispatchUserState(int target, int errorCode, String message, Object data) {
        // Stored before the dispatch, so a listener that is added from inside a callback is also
        // given this change.
        lastUserState = listener -> listener.onStateChanged(target, errorCode, message, data);
        // Loops over a copy, so a listener that registers another one during its callback does not
        // disturb the loop.
        new ArrayList<>(userStateListeners).forEach(lastUserState);
    }

    public interface UserStateListener {
        void onStateChanged(int target, int errorCode, String message, Object data);
    }

    /**
     * The three parts are the same objects for the whole process, so any reference to them sees
     * later sign-ins.
     */
    public static class UserSession {
        private final AccountData accountData = new AccountData();
        private final TokenData tokenData = new TokenData();
        private final Profile profile = new Profile();
        private String mToken;

        public AccountData getAccountData() {
            return accountData;
        }

        public TokenData getTokenData() {
            return tokenData;
        }

        public Profile getProfile() {
            return profile;
        }

        public void setMToken(String mToken) {
            this.mToken = mToken;
        }

        public static class AccountData {
            String account = "";

            public String getAccount() {
                return account;
            }
        }

        public static class TokenData {
            String uid = "";
            String token = "";

            public String getUid() {
                return uid;
            }

            public String getToken() {
                return token;
            }
        }

        public static class Profile {
            String nick = "";

            public String getNick() {
                return nick;
            }
        }

        /** Fills the session from a sign-in answer. */
        public void signIn(String account, String uid, String token, String nick) {
            // Overwrites every field in place; a null argument is stored as null and replaces the
            // empty-string defaults.
            accountData.account = account;
            tokenData.uid = uid;
            tokenData.token = token;
            profile.nick = nick;
        }
    }
}
