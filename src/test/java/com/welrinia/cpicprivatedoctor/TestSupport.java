/*
 * Helpers shared by the app's Robolectric tests. They reset the local backend server, serve a fake
 * media store, and log in through LoginModel, saving the session. Other helpers send one request
 * and wait for its text, route every connection through one proxy, and read texts from views and
 * the latest dialog. Every wait goes through waitFor, which pumps the main looper so callbacks
 * posted there can run while the test thread blocks. The private constructor keeps the class
 * static-only.
 */
package com.welrinia.cpicprivatedoctor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils_2;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.welrinia.cpicprivatedoctor.bean.LoginInfo;
import com.welrinia.cpicprivatedoctor.common.CommApplication;
import com.welrinia.cpicprivatedoctor.common.GlobalVarManage;
import com.welrinia.cpicprivatedoctor.manager.AppConfig;
import com.welrinia.cpicprivatedoctor.model.LoginModel;
import com.welrinia.cpicprivatedoctor.utils.UniAlias;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import backend.BackendServer;

/** Shared by the app's tests: the backend stand-in, a logged-in session, waits on real HTTP. */
public final class TestSupport {

    private TestSupport() {
    }

    /** The backend stand-in on 127.0.0.1, back to its seed. */
    public static BackendServer server() {
        // One shared server for the process; reset clears its state so tests do not see each
        // other's data.
        BackendServer server = BackendServer.ensureStarted();
        server.reset();
        return server;
    }

    /** The device's media store holds these pictures (newest first), as MediaChoseActivity reads it. */
    public static void album(String... paths) {
        // paths is static and read on every query, so it is set before the provider is registered.
        Media.paths = paths;
        // Registered under the MediaStore authority, so media queries in this process reach Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    public static class Media extends ContentProvider {
        static String[] paths;
        public boolean onCreate() { return true; }
        /**
         * Selection, arguments and sort order are ignored; rows come back in the order the paths
         * were given, in a single DATA column.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
            for (String path : paths) {
                c.addRow(new Object[] { path });
            }
            return c;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The requests and saves that LoginActivity makes: token, SMS code, code login, uuid. */
    public static LoginInfo login(String phone) {
        CommApplication app = (CommApplication) RuntimeEnvironment.getApplication();
        LoginModel m = new LoginModel(app);
        // UUID is cleared first, so no value from an earlier login is set while the token is
        // requested.
        HttpUtils_2.UUID = null;
        // The token from the answer is stored in the static TOKEN field before the code and login
        // requests are sent.
        HttpUtils_2.TOKEN = m.resultToObject(request(cb -> m.getToken(AppConfig.getUnifiedAskCode(), cb))).getData().getTOKEN();
        request(cb -> m.getCode(phone, cb));
        // The SMS code is read back from the server's record for this phone number.
        LoginInfo info = m.resultToObject(request(cb -> m.loginCode(phone, BackendServer.get().lastSmsCode(phone), UniAlias.getAlias(app), cb))).getData();
        info.setPhoneNum(phone);
        // The uuid is requested with the password from the login answer, then stored as the static
        // UUID.
        info.setUUID(m.resultToObject(request(cb -> m.getUuid(phone, info.getPASSWORD(), cb))).getData().getUUID());
        HttpUtils_2.UUID = info.getUUID();
        // Saving the info, turning auto-login on and setting isLogined leaves the session state
        // the helper's comment attributes to LoginActivity.
        GlobalVarManage.saveLoginInfo(app, info);
        GlobalVarManage.setIsAutoLogin(app, true);
        app.isLogined = true;
        return info;
    }

    /** Sends one request through a model and returns the answer's text. */
    public static String request(Consumer<RequestCallBack<String>> send) {
        // A one-element array, because the anonymous callback cannot assign to a local variable.
        final String[] out = new String[1];
        send.accept(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                out[0] = responseInfo.result;
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failure throws AssertionError with the callback's message.
                throw new AssertionError(msg);
            }
        });
        // A null result counts as no answer yet, so a success whose result is null waits until
        // waitFor times out.
        waitFor(() -> out[0] != null);
        return out[0];
    }

    /** Every request goes through this address as its proxy; gives back the selector it replaced. */
    public static ProxySelector proxyAll(InetSocketAddress address) {
        ProxySelector before = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Every URI, local ones included, gets the same HTTP proxy.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, address));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        // The caller should restore this with ProxySelector.setDefault when finished.
        return before;
    }

    /** Runs the main looper until the condition holds; fails after about a minute. */
    public static void waitFor(BooleanSupplier condition) {
        // Each round advances the main looper's clock by 50 ms and sleeps 10 ms in real time so
        // other threads can progress; the assertion fails after 1000 rounds.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        // The view with this id must exist under root and be a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The visible texts of the latest dialog (toasts and alerts are dialogs here), or "". */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder sb = new StringBuilder();
        if (dialog != null) {
            collect(dialog.getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // Only a TextView's own visibility is checked; unlike AppStart.collect, children of a
        // hidden group are still read.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            // Texts are appended with no separator between them.
            sb.append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
