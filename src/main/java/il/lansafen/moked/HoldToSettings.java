/*
 * Opens the activity's mode dialog once a touch has been held for five seconds: a press schedules
 * this object on the main thread after a delay, and lifting or cancelling the touch removes it
 * before it fires.
 */
package il.lansafen.moked;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

public class HoldToSettings implements View.OnTouchListener, Runnable {

    private final MainActivity activity;
    private final Handler handler;

    public HoldToSettings(MainActivity activity) {
        this.activity = activity;
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Clearing any pending run first restarts the five-second count on a new press
                // instead of queuing a second dialog.
                handler.removeCallbacks(this);
                handler.postDelayed(this, 5000);
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(this);
                return true;
        }
        return true;
    }


    @Override
    public void run() {
        activity.showModeDialog();
    }
}
