/*
 * Drives the lock on day 10 through Robolectric. Tapping the day's STUDY button opens the login
 * screen when no login is stored, the coupon screen when a login is stored but the coupon check
 * finds none, and the study screen when a coupon is found. Each test gets a newly built DBPool and
 * a new local HTTPS server. The server's default handlers accept the accounts in its accounts file
 * and refuse every coupon, and a test can swap in its own answer with server.handle. Helpers wait
 * on the main looper through Host.idleUntil and read started activities, toasts and dialogs from
 * Robolectric shadows.
 */
package com.veldaza.v2020.ldgengvoca;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.webkit.WebView;

import com.veldaza.v2020.ldgengvoca.auth.AuthActivity;
import com.veldaza.v2020.ldgengvoca.auth.AuthJoinWebActivity;
import com.veldaza.v2020.ldgengvoca.auth.CouponActivity;
import com.veldaza.v2020.ldgengvoca.data.DBPool;
import com.veldaza.v2020.ldgengvoca.helper.SharedPreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Day 10 on goes through login (sign-in stand-in) and the coupon gate (coupon stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class LockedDayTest {
    /**
     * Created in setUp and stopped in tearDown for every test, so a handler one test installs
     * never carries into the next.
     */
    private StandInServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Disposing first drops the instance an earlier test built, so getInstance builds it again
        // for this test's application.
        DBPool.disposeInstance();
        DBPool.getInstance(app);
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        // Stopping frees the port, which comes from the same system property each time, so the
        // next test's start can bind it.
        server.stop();
    }

    /** Opens the day list, expands row 10 and taps its STUDY button. */
    private static StudyMenuActivity tapDay10() throws Exception {
        // setup() takes the activity through create, start and resume, so its list is laid out
        // before rows are looked up.
        StudyMenuActivity menu = Robolectric.buildActivity(StudyMenuActivity.class).setup().get();
        ListView list = menu.findViewById(R.id.listView);
        // Position 9 is day 10, counting from zero. ListView has child views only for visible
        // rows, so the row is scrolled to the top first.
        list.setSelection(9);
        assertTrue(Host.idleUntil(() -> list.getFirstVisiblePosition() == 9));
        // With position 9 first visible, getChildAt(0) is its view, and the click expands that
        // row.
        list.performItemClick(list.getChildAt(0), 9, 9);
        // Gives the main looper a turn for the work the click posted before the row's button is
        // looked up.
        Host.idleUntil(() -> true);
        // Child indexes count from the first visible row, so position 9 is child 9 minus
        // getFirstVisiblePosition(), which is 0 when the scroll above held.
        list.getChildAt(9 - list.getFirstVisiblePosition()).findViewById(R.id.btnStudy).performClick();
        return menu;
    }

    private static <T extends Activity> T opened(Activity from, Class<T> type) throws Exception {
        // Fails unless an activity start is recorded on from. Peeking leaves the intent in place
        // for the class check and for Host.next.
        assertTrue(Host.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null));
        assertEquals(type.getName(), shadowOf(from).peekNextStartedActivity().getComponent().getClassName());
        return Host.next(from);
    }

    private static AuthActivity login(String id, String password) throws Exception {
        return login(opened(tapDay10(), AuthActivity.class), id, password);
    }

    private static AuthActivity login(AuthActivity auth, String id, String password) {
        ((EditText) auth.findViewById(R.id.id)).setText(id);
        ((EditText) auth.findViewById(R.id.password)).setText(password);
        // Validation and the request both start from this click, so callers wait for the outcome
        // themselves.
        auth.findViewById(R.id.button_login).performClick();
        return auth;
    }

    /** Waits for a shown dialog with this message and returns it. */
    private static AlertDialog dialog(String message) throws Exception {
        // Polls until the newest dialog is showing with exactly this text. getMessage gives a
        // CharSequence, hence String.valueOf, and the message doubles as the assertion's failure
        // text.
        assertTrue(message, Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps the dialog's confirm button. */
    private static void confirm(String message) throws Exception {
        // Presses BUTTON_NEGATIVE, which in the flows below is the button that carries on, such as
        // the retry after a connection error. The idle after it lets the result be posted.
        dialog(message).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idleUntil(() -> true);
    }

    private void loggedIn() {
        // These two keys make the day list treat the user as logged in, so tapping day 10 skips
        // the login screen and goes to the coupon check.
        SharedPreferenceHelper.saveString(app, "login_id", "tester");
        SharedPreferenceHelper.saveBoolean(app, "login_checked", true);
    }

    @Test
    public void loginStoresTheIdAndTheRefusedCouponCheckOpensTheCouponScreen() throws Exception {
        // tester with test1234 must match the server's accounts file, and a match answers login
        // code 1.
        AuthActivity auth = login("tester", "test1234");
        assertTrue(Host.idleUntil(auth::isFinishing));
        assertEquals("tester", SharedPreferenceHelper.loadString(app, "login_id", null));
        assertTrue(SharedPreferenceHelper.loadBoolean(app, "login_checked", false));
        // The default coupon check answers totalCount 0, so the finishing login screen starts
        // CouponActivity.
        opened(auth, CouponActivity.class);
    }

    @Test
    public void emptyFieldsShowTheToastAndWrongPasswordTheAuthAlert() throws Exception {
        // An empty password is refused before any request: the toast is already there and the
        // button stays enabled.
        AuthActivity auth = login("tester", "");
        assertEquals("아이디와 비밀번호를 입력해 주세요.", ShadowToast.getTextOfLatestToast());
        assertTrue(auth.findViewById(R.id.button_login).isEnabled());
        ((EditText) auth.findViewById(R.id.password)).setText("wrong");
        // The server answers wrong with login code 0, so the app shows its alert, keeps the screen
        // open and stores no login_checked.
        auth.findViewById(R.id.button_login).performClick();
        dialog("아이디 또는 비밀번호가 올바르지 않습니다.");
        assertTrue(auth.findViewById(R.id.button_login).isEnabled());
        assertFalse(SharedPreferenceHelper.loadBoolean(app, "login_checked", false));
        assertFalse(auth.isFinishing());
    }

    @Test
    public void serverStatusNoticesAndRetries() throws Exception {
        // Each request takes the next status, counted by asked. The first tap gets -100, the
        // second tap -1, the retry confirmed from that notice -100 again, and the retry from the
        // maintenance notice -200.
        final int[] statuses = { -100, -1, -100, -200 };
        final AtomicInteger asked = new AtomicInteger();
        server.handle("/mobile/get_token", ex -> StandInServer.reply(ex, "{\"response\":{\"status\":"
                + statuses[asked.getAndIncrement()] + "},\"data\":{\"client\":{\"link\":\"https://auth.example/app\"}}}"));
        AuthActivity auth = login("tester", "test1234");
        // a notice closed with back ends in the error alert, with the login button back
        dialog("서버 점검 중입니다. 잠시 후 다시 이용해 주세요.").onBackPressed();
        confirm("서버와 연결할 수 없습니다. 확인을 누르시면 다시 시도합니다.");
        assertTrue(auth.findViewById(R.id.button_login).isEnabled());
        auth.findViewById(R.id.button_login).performClick();
        // another negative status: the retry notice; it and the maintenance notice (-100) ask again
        confirm("서버와 연결할 수 없습니다. 확인을 누르시면 다시 시도합니다.");
        confirm("서버 점검 중입니다. 잠시 후 다시 이용해 주세요.");
        // -200: the update notice opens the server's link
        confirm("새 버전이 나왔습니다. 업데이트 후 이용해 주세요.");
        // Confirming the -200 notice starts ACTION_VIEW on the reply's data.client.link.
        Intent view = shadowOf(auth).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://auth.example/app", view.getDataString());
        // Four requests in all: the two taps and the two confirmed retries, as traced at statuses.
        assertEquals(4, asked.get());
        assertFalse(SharedPreferenceHelper.loadBoolean(app, "login_checked", false));
    }

    @Test
    public void answerToAClosedLoginScreenOrNoAnswer() throws Exception {
        // closed while its request runs: the answer is dropped
        ActivityController<AuthActivity> closed = Robolectric.buildActivity(AuthActivity.class).setup();
        login(closed.get(), "tester", "wrong");
        // Destroyed right after the click, the screen has its request still running and no live
        // activity to answer.
        closed.pause().stop().destroy();
        AtomicBoolean done = new AtomicBoolean();
        // SERIAL_EXECUTOR runs one task at a time in submission order, so this marker runs only
        // after any task queued before it, such as work the login click put on that executor.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        assertTrue(Host.idleUntil(done::get));
        // Delivers whatever the finished work posted to the main thread, which the destroyed
        // screen must come through.
        shadowOf(Looper.getMainLooper()).idle();
        // a server that never answers: the read times out into the error alert
        server.handle("/mobile/get_token", ex -> { });
        AuthActivity auth = login(Robolectric.buildActivity(AuthActivity.class).setup().get(), "tester", "test1234");
        dialog("서버와 연결할 수 없습니다. 확인을 누르시면 다시 시도합니다.");
        assertTrue(auth.findViewById(R.id.button_login).isEnabled());
    }

    @Test
    public void joinOpensTheSignUpPage() throws Exception {
        AuthActivity auth = opened(tapDay10(), AuthActivity.class);
        // The join button opens AuthJoinWebActivity, whose WebView is checked for the sign-up page
        // it last loaded.
        auth.findViewById(R.id.button_join).performClick();
        AuthJoinWebActivity join = opened(auth, AuthJoinWebActivity.class);
        WebView web = join.findViewById(R.id.webView);
        assertEquals("https://auth.example/member/join/mobile", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void loggedInWithoutCouponOpensTheCouponScreenWhichRefusesCodes() throws Exception {
        loggedIn();
        CouponActivity coupon = opened(tapDay10(), CouponActivity.class);
        int[] fields = { R.id.coupon_number1, R.id.coupon_number2, R.id.coupon_number3, R.id.coupon_number4 };
        // Fills three of the four fields with ab10, ab11 and ab12, which makes 12 characters where
        // 16 are needed.
        for (int i = 0; i < 3; i++) {
            ((EditText) coupon.findViewById(fields[i])).setText("ab1" + i);
        }
        // 12 characters: refused on the spot, with no request to wait for
        coupon.findViewById(R.id.button_confirm).performClick();
        // No wait is needed, because the dialog is shown during the click itself.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("올바른 쿠폰 번호가 아닙니다. 16자리 쿠폰 번호를 확인해 주세요.", String.valueOf(shadowOf(d).getMessage()));
        d.dismiss();
        ((EditText) coupon.findViewById(fields[3])).setText("cd34");
        coupon.findViewById(R.id.button_confirm).performClick();
        dialog("유효하지 않은 쿠폰 번호입니다.");
        assertFalse(SharedPreferenceHelper.loadBoolean(app, "coupon_checked", false));
        assertFalse(coupon.isFinishing());
    }

    @Test
    public void couponAcceptedAfterItsScreenClosedIsKept() throws Exception {
        loggedIn();
        // resultCode 0000 accepts the code.
        server.handle("/mobile/auth_coupon", ex -> StandInServer.reply(ex, "{\"resultCode\":\"0000\",\"userMsg\":\"\"}"));
        ActivityController<CouponActivity> coupon = Robolectric.buildActivity(CouponActivity.class).setup();
        for (int id : new int[] { R.id.coupon_number1, R.id.coupon_number2, R.id.coupon_number3, R.id.coupon_number4 }) {
            ((EditText) coupon.get().findViewById(id)).setText("ab12");
        }
        coupon.get().findViewById(R.id.button_confirm).performClick();
        // The screen is destroyed as soon as the code is sent, and coupon_checked is still written
        // afterwards.
        coupon.pause().stop().destroy();
        assertTrue(Host.idleUntil(() -> SharedPreferenceHelper.loadBoolean(app, "coupon_checked", false)));
    }

    @Test
    public void paidCouponOpensTheDay() throws Exception {
        loggedIn();
        // totalCount 1 means a coupon is registered, so the day list goes straight to the study
        // screen.
        server.handle("/mobile/check_coupon", ex -> StandInServer.reply(ex,
                "{\"resultCode\":\"0000\",\"userMsg\":\"\",\"result\":{\"totalCount\":1}}"));
        StudyMenuActivity menu = tapDay10();
        assertTrue(Host.idleUntil(() -> shadowOf(menu).peekNextStartedActivity() != null));
        Intent study = shadowOf(menu).getNextStartedActivity();
        assertEquals(StudyActivity.class.getName(), study.getComponent().getClassName());
        // The day goes out counted from 1: row position 9 carries 10.
        assertEquals(10, study.getIntExtra("day", 0));
        assertTrue(SharedPreferenceHelper.loadBoolean(app, "coupon_checked", false));
    }
}
