/*
 * Wraps StartApp and a StandInServer into one handle per test. The constructor starts the server,
 * lets the caller seed it, then walks the app until a condition holds. The instance methods then
 * find views on the top activity by id name, type into them, click them and keep the app running
 * through StartApp.follow. Fresh is the runner that gives each test method its own sandbox.
 */
package com.xy;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.xy.common.xysdk.ui.XYLoginThemeActivity;
import com.xy.fusiontsjl.MainActivity;
import com.xy.standin.StandInServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

/** The app started to its login screen (StartApp's walk) against a stand-in server, driven through its views. */
public class Login {
    /**
     * Started in the constructor; every test stops it itself.
     */
    public final StandInServer server;
    public final StartApp start = new StartApp();

    public Login() throws Exception {
        this(s -> { });
    }

    /** seed fills the server's store (e.g. its sdkSettings) before the app starts. */
    public Login(Consumer<StandInServer> seed) throws Exception {
        // By default the walk ends when the login theme screen is on top.
        this(seed, a -> a.top() instanceof XYLoginThemeActivity);
    }

    /** The app started after before readied the server and the device, until end holds. */
    public Login(Consumer<StandInServer> before, Predicate<Login> end) throws Exception {
        server = new StandInServer().start();
        before.accept(server);
        start.pngDir = null;
        // The end condition receives this Login, so it can use top() and view() while the app
        // starts.
        start.walk(() -> end.test(this));
    }

    public MainActivity game() {
        // Takes the second screen StartApp recorded as the game's MainActivity; the cast fails if
        // another activity is there.
        return (MainActivity) start.screens.get(1).get();
    }

    public Activity top() {
        return start.top();
    }

    /** The view with this id name on the top screen. */
    public View view(String id) {
        Activity a = top();
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    public String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    public void type(String id, String text) {
        ((TextView) view(id)).setText(text);
    }

    /** Clicks the view, then runs the app until done holds. */
    public void click(String id, BooleanSupplier done) throws Exception {
        view(id).performClick();
        until(done);
    }

    public void until(BooleanSupplier done) throws Exception {
        start.follow(done);
    }

    /** No loading dialog shows: the screen's request got its answer. */
    public boolean answered() {
        Dialog loading = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked, so any dialog still showing counts as a pending
        // request.
        return loading == null || !loading.isShowing();
    }

    /** Opens the account-and-password page, types both and taps 登录; runs until done. */
    public void logIn(String account, String password, BooleanSupplier done) throws Exception {
        // The first click only switches to the account page, so its condition holds at once.
        click("xy_ll_btnaccount_login", () -> true);
        type("xy_et_account_login", account);
        type("xy_et_password_login", password);
        click("xy_btn_action_login", done);
    }

    /** Gives each test its own sandbox: the SDK keeps its state in statics, which a shared sandbox carries over. */
    public static class Fresh extends RobolectricTestRunner {
        public Fresh(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // Adding an entry named after this test method makes every method's configuration
            // distinct, so no two tests share a sandbox.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquireClass(method.getDeclaringClass().getName() + "$" + method.getName()).build();
        }
    }
}
