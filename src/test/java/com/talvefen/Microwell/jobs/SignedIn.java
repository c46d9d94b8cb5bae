package com.talvefen.Microwell.jobs;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.talvefen.Microwell.AppHost;
import com.talvefen.Microwell.R;
import com.talvefen.Microwell.ui.activity.MainTabActivity_;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.cloud.StandInCloud;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The device jobs' shared steps: a new user logged in as LoginActivity leaves it, the screens it opens, a pull. */
final class SignedIn {
    private static int sCount;

    private SignedIn() {
    }

    /** Adds a user with this nickname to the cloud and stores its login the way LoginActivity.onSuccess does. */
    static String user(StandInCloud cloud, String nickname) throws Exception {
        final String account = "dev1." + (++sCount) + "." + System.nanoTime() + "@mail.test";
        cloud.addUser(account, null, "pw1234", nickname);
        AppHost.logIn(account, "pw1234");
        return account;
    }

    /** The home screen as LoginActivity opens it (tab 0), its push channel started. */
    static Activity home() throws Exception {
        return open(MainTabActivity_.intent(RuntimeEnvironment.getApplication()).tab(0).get());
    }

    /** Starts the screen as the phone does: its extras are copies, written to a parcel and read back. */
    static <T extends Activity> T open(Intent intent) throws Exception {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        AppHost.idle();
        return activity;
    }

    /** Opens the screen that from started last. */
    static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        return open(intent);
    }

    /** Taps a settings row (a CommonItemView: its inner root takes the tap). */
    static void tapRow(View row) {
        row.findViewById(R.id.commonItemViewRoot).performClick();
        AppHost.idle();
    }

    /** A finger drags down (a pull to refresh) or up (a pull for more) across the pull view. */
    static void pull(View pullView, boolean down) {
        int[] ys = down ? new int[] {100, 160, 700} : new int[] {700, 640, 100};
        long t = SystemClock.uptimeMillis();
        pullView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
        pullView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, ys[1], 0));
        pullView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, ys[2], 0));
        pullView.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, ys[2], 0));
    }
}
