/*
 * Receives hardware-key broadcasts and re-sends them as the app's own PTT and SOS broadcasts, or
 * turns them into a channel change or a tab move. One receiver instance is registered once per
 * process through register, and onReceive then dispatches only on the action string. The ROM PTT
 * down is held on a main-looper timer whose state lives in static fields, so a programmable key
 * pressed soon after can cancel it through suppressPiggybackPtt before anything is sent. Channel
 * steps and tab moves reach into the PTT controller and the activity list by reflection, and every
 * failure there is only logged.
 */
package il.lansafen.moked.screens;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/**
 * Translates hardware-button broadcasts (Sonim, MCX, vendor PTT, sub-LCD keys
 * and the EC800 P1..P4 keys) into the app's internal PTT/SOS intents, channel
 * rotation and tab swipes.
 *
 * <p>Button layout:
 *   P1 → channel UP
 *   P2 → channel DOWN
 *   P3 → swipe LEFT  (between tabs)
 *   P4 → swipe RIGHT (between tabs)
 *
 * <p>A PTT.down is held back for {@link #SUPPRESS_WINDOW_MS}; if a P1..P4
 * event arrives within that window the pending PTT.down is dropped.
 */
public final class Ec800ButtonBridge extends BroadcastReceiver {

    private static final String TAG = "Ec800ButtonBridge";

    /**
     * Each action below is matched by exact string in onReceive; an action added to the filter
     * without a matching branch there is received and dropped without effect.
     */
    private static final String SONIM_PTT_DOWN     = "com.sonim.intent.action.PTT_KEY_DOWN";
    private static final String SONIM_PTT_UP       = "com.sonim.intent.action.PTT_KEY_UP";
    private static final String SONIM_SOS_DOWN     = "com.sonim.intent.action.SOS_KEY_DOWN";
    private static final String SONIM_SOS_UP       = "com.sonim.intent.action.SOS_KEY_UP";
    private static final String SONIM_YELLOW_DOWN  = "com.sonim.intent.action.YELLOW_KEY_DOWN";
    private static final String SONIM_YELLOW_UP    = "com.sonim.intent.action.YELLOW_KEY_UP";
    private static final String VENDOR_START_PTT   = "com.android.action.START_PTT";
    private static final String MCX_CRITICAL       = "com.mcx.intent.action.CRITICAL_COMMUNICATION_CONTROL_KEY";

    // Sub-LCD button intents.
    private static final String SUBLCD_FUNC     = "android.intent.action.FUNC.down";
    private static final String SUBLCD_BACKWARD = "com.android.action.KEYCODE_BACKWARD";
    private static final String SUBLCD_FORWARD  = "com.android.action.KEYCODE_FORWARD_NEW";
    private static final String SUBLCD_SURE     = "com.android.action.KEYCODE_SURE";
    private static final String SUBLCD_BACK     = "com.android.action.KEYCODE_BACK";

    // Delay before an incoming PTT.down is forwarded, so a lever event
    // arriving meanwhile can cancel it.
    private static final long SUPPRESS_WINDOW_MS = 80L;

    // PTT broadcasts as sent by the device ROM.
    private static final String ROM_PTT_DOWN = "android.intent.action.PTT.down";
    private static final String ROM_PTT_UP   = "android.intent.action.PTT.up";

    // Internal intents this bridge sends.
    private static final String INTERNAL_PTT_DOWN = "il.lansafen.bridge.PTT.down";
    private static final String INTERNAL_PTT_UP   = "il.lansafen.bridge.PTT.up";
    /**
     * Unlike the PTT pair above, the SOS pair uses the android.intent.action prefix rather than
     * the app's own prefix, so receivers must listen for exactly these names.
     */
    private static final String INTERNAL_SOS_DOWN = "android.intent.action.SOS.down";
    private static final String INTERNAL_SOS_UP   = "android.intent.action.SOS.up";

    private static final String INTERNAL_CHANNEL_UP   = "android.intent.action.CHANNELUP.down";
    private static final String INTERNAL_CHANNEL_DOWN = "android.intent.action.CHANNELDOWN.down";

    /**
     * Runs the delayed PTT.down on the main thread. A receiver registered without a scheduler also
     * gets onReceive on the main thread, so the static fields below are read and written from a
     * single thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Non-null exactly while a PTT.down is waiting in the window. The runnable clears it after
     * running, and the up and suppression paths clear it when they cancel.
     */
    private static Runnable pttFireRunnable = null;
    /**
     * Set by a ROM PTT.down and cleared when the matching up is handled or the down is suppressed.
     * It stays true after the down is forwarded, so the up handler knows a down went out.
     */
    private static volatile boolean pttPending = false;

    /**
     * Being static, it guards the whole process. It is set only after registerReceiver returns, so
     * a failed registration leaves it false and a later call tries again.
     */
    private static boolean registered = false;

    /** Idempotent. */
    public static void register(Context context) {
        if (registered || context == null) return;
        try {
            IntentFilter f = new IntentFilter();
            f.addAction(SONIM_PTT_DOWN);
            f.addAction(SONIM_PTT_UP);
            f.addAction(SONIM_SOS_DOWN);
            f.addAction(SONIM_SOS_UP);
            f.addAction(SONIM_YELLOW_DOWN);
            f.addAction(SONIM_YELLOW_UP);
            f.addAction(VENDOR_START_PTT);
            f.addAction(SUBLCD_FUNC);
            f.addAction(SUBLCD_BACKWARD);
            f.addAction(SUBLCD_FORWARD);
            f.addAction(SUBLCD_SURE);
            f.addAction(SUBLCD_BACK);
            f.addAction(MCX_CRITICAL);
            // Channel/swipe action names; registered but not handled.
            f.addAction("com.android.action.CHANNEL_UP");
            f.addAction("com.android.action.CHANNEL_DOWN");
            f.addAction("com.android.action.CHANNELUP");
            f.addAction("com.android.action.CHANNELDOWN");
            f.addAction("com.android.action.CH_UP");
            f.addAction("com.android.action.CH_DOWN");
            f.addAction("com.android.action.SWIPE_LEFT");
            f.addAction("com.android.action.SWIPE_RIGHT");
            f.addAction("com.android.action.SWIP_LEFT");
            f.addAction("com.android.action.SWIP_RIGHT");
            f.addAction("com.shli.action.CHANNEL_UP");
            f.addAction("com.shli.action.CHANNEL_DOWN");
            f.addAction("com.shli.action.SWIP_LEFT");
            f.addAction("com.shli.action.SWIP_RIGHT");
            f.addAction("com.eevin.action.CH_UP");
            f.addAction("com.eevin.action.CH_DOWN");
            f.addAction("android.intent.action.CHANNEL_UP");
            f.addAction("android.intent.action.CHANNEL_DOWN");
            f.addAction("android.intent.action.SWIP_LEFT");
            f.addAction("android.intent.action.SWIP_RIGHT");
            f.addAction("android.intent.action.SWIPE_LEFT");
            f.addAction("android.intent.action.SWIPE_RIGHT");
            // EC800 programmable keys.
            f.addAction("android.intent.action.P1.down");
            f.addAction("android.intent.action.P1.up");
            f.addAction("android.intent.action.P2.down");
            f.addAction("android.intent.action.P2.up");
            f.addAction("android.intent.action.P3.down");
            f.addAction("android.intent.action.P3.up");
            f.addAction("android.intent.action.P4.down");
            f.addAction("android.intent.action.P4.up");
            // ROM PTT broadcasts.
            f.addAction(ROM_PTT_DOWN);
            f.addAction(ROM_PTT_UP);
            // Shli vendor actions:
            f.addAction("com.shli.ptt.down");
            f.addAction("com.shli.ptt.up");
            f.addAction("com.shli.tx.start");
            f.addAction("com.shli.tx.end");
            f.addAction("com.shli.tx.stop");
            f.addAction("com.shli.interphone.PTT_DOWN");
            f.addAction("com.shli.interphone.PTT_UP");
            // A fresh instance is registered, but all of its timing state is static, so no
            // behaviour depends on which instance receives.
            Ec800ButtonBridge recv = new Ec800ButtonBridge();
            // From Android 13 on, a runtime receiver must declare whether other apps can reach it.
            // Exported lets key broadcasts sent by other packages, such as the ROM, be delivered.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(recv, f, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(recv, f);
            }
            registered = true;
            Log.i(TAG, "registered for Sonim/MCX/START_PTT hardware-button broadcasts");
        } catch (Throwable t) {
            Log.w(TAG, "register failed", t);
        }
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        if (ctx == null || intent == null) return;
        String action = intent.getAction();
        if (action == null) return;
        // One outer catch covers every branch, so a failing broadcast or reflection call is logged
        // and is never thrown back into broadcast dispatch.
        try {
            if (ROM_PTT_DOWN.equals(action)) {
                // Delay PTT.down so a P1..P4 event arriving within the
                // suppression window can cancel it.
                pttPending = true;
                // A repeated down restarts the window, and the earlier runnable is removed so only
                // one forward is ever pending. Example: two downs 50 ms apart forward once, 80 ms
                // after the second.
                if (pttFireRunnable != null) {
                    handler.removeCallbacks(pttFireRunnable);
                }
                pttFireRunnable = new Runnable() {
                    @Override public void run() {
                        // pttPending is checked again when the runnable runs, because suppression
                        // clears it. Suppression also removes this runnable, so here the flag is
                        // normally still true.
                        if (pttPending) {
                            Log.i(TAG, "PTT.down passed suppression window → forwarding");
                            ctx.sendBroadcast(new Intent(INTERNAL_PTT_DOWN));
                        }
                        // Clearing the field marks the down as forwarded. The up handler and
                        // suppressPiggybackPtt read this to tell a sent down from one still
                        // waiting.
                        pttFireRunnable = null;
                    }
                };
                handler.postDelayed(pttFireRunnable, SUPPRESS_WINDOW_MS);
                return;
            }
            if (ROM_PTT_UP.equals(action)) {
                if (pttFireRunnable != null) {
                    // Released within the window: the down was never forwarded, so neither is the up.
                    handler.removeCallbacks(pttFireRunnable);
                    pttFireRunnable = null;
                    pttPending = false;
                }
                // This is true here only once the runnable has already run, so an up is forwarded
                // only when its down was. Example: a down at 0 ms and an up at 200 ms send both;
                // an up at 40 ms sends neither.
                if (pttPending) {
                    pttPending = false;
                    ctx.sendBroadcast(new Intent(INTERNAL_PTT_UP));
                }
                return;
            }
            // These vendor PTT actions are forwarded at once with no suppression window and never
            // touch pttPending, so a later ROM PTT.up does not forward a second up for them.
            if (SONIM_PTT_DOWN.equals(action) || VENDOR_START_PTT.equals(action)) {
                Log.i(TAG, "PTT down from " + action);
                ctx.sendBroadcast(new Intent(INTERNAL_PTT_DOWN));
            } else if (SONIM_PTT_UP.equals(action)) {
                Log.i(TAG, "PTT up from " + action);
                ctx.sendBroadcast(new Intent(INTERNAL_PTT_UP));
            } else if (SONIM_SOS_DOWN.equals(action)) {
                Log.i(TAG, "SOS down from " + action);
                ctx.sendBroadcast(new Intent(INTERNAL_SOS_DOWN));
            } else if (SONIM_SOS_UP.equals(action)) {
                Log.i(TAG, "SOS up from " + action);
                ctx.sendBroadcast(new Intent(INTERNAL_SOS_UP));
            } else if (SONIM_YELLOW_DOWN.equals(action)) {
                Log.i(TAG, "YELLOW pressed → channel UP");
                stepChannel(+1);
            } else if (SONIM_YELLOW_UP.equals(action)) {
                // ignore
            }
            // === Sub-LCD FUNC → channel DOWN ===
            else if (SUBLCD_FUNC.equals(action)) {
                Log.i(TAG, "SUB-LCD FUNC → channel DOWN");
                stepChannel(-1);
            }
            // === Sub-LCD BACKWARD → channel DOWN ===
            else if (SUBLCD_BACKWARD.equals(action)) {
                Log.i(TAG, "SUB-LCD BACKWARD → channel DOWN");
                stepChannel(-1);
            }
            // === Sub-LCD FORWARD → channel UP ===
            else if (SUBLCD_FORWARD.equals(action)) {
                Log.i(TAG, "SUB-LCD FORWARD → channel UP");
                stepChannel(+1);
            }
            // === Sub-LCD SURE → PTT down ===
            else if (SUBLCD_SURE.equals(action)) {
                Log.i(TAG, "SUB-LCD SURE → PTT.down");
                // SURE and BACK send down and up directly as separate presses, so PTT stays keyed
                // from SURE until BACK arrives. They bypass the pending state as well.
                ctx.sendBroadcast(new Intent(INTERNAL_PTT_DOWN));
            }
            // === Sub-LCD BACK → PTT up ===
            else if (SUBLCD_BACK.equals(action)) {
                Log.i(TAG, "SUB-LCD BACK → PTT.up");
                ctx.sendBroadcast(new Intent(INTERNAL_PTT_UP));
            }
            // === Channel rotation (P1 = UP, P2 = DOWN) ===
            else if ("android.intent.action.P1.down".equals(action)) {
                Log.i(TAG, "P1 down → channel UP (assigned)");
                // Suppression runs before the channel step, so a ROM PTT.down that arrived less
                // than 80 ms before this key is dropped and never forwarded.
                suppressPiggybackPtt(ctx);
                stepChannel(+1);
            }
            else if ("android.intent.action.P2.down".equals(action)) {
                Log.i(TAG, "P2 down → channel DOWN (assigned)");
                suppressPiggybackPtt(ctx);
                stepChannel(-1);
            }
            // === Tab swipe (P3 = LEFT, P4 = RIGHT) ===
            else if ("android.intent.action.P3.down".equals(action)) {
                Log.i(TAG, "P3 down → swipe LEFT (tab)");
                suppressPiggybackPtt(ctx);
                swipeTab(ctx, -1);
            }
            else if ("android.intent.action.P4.down".equals(action)) {
                Log.i(TAG, "P4 down → swipe RIGHT (tab)");
                suppressPiggybackPtt(ctx);
                swipeTab(ctx, +1);
            }
            else if (action.startsWith("android.intent.action.P") && action.endsWith(".up")) {
                // P1..P4 releases — no-op.
            }
            else if (MCX_CRITICAL.equals(action)) {
                try {
                    KeyEvent ke = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                    if (ke != null) {
                        // Any key action other than ACTION_DOWN counts as a release. The key code
                        // is only logged, so every key sent on this action acts as PTT.
                        boolean down = ke.getAction() == KeyEvent.ACTION_DOWN;
                        Log.i(TAG, "MCX key " + (down ? "DOWN" : "UP") + " code=" + ke.getKeyCode());
                        ctx.sendBroadcast(new Intent(down ? INTERNAL_PTT_DOWN : INTERNAL_PTT_UP));
                    }
                } catch (Throwable t) { Log.w(TAG, "MCX KeyEvent extract failed", t); }
            }
        } catch (Throwable t) {
            Log.w(TAG, "onReceive failed: " + action, t);
        }
    }

    /**
     * Cancels a PTT.down that is still waiting in the suppression window, so
     * it is never forwarded. A down already forwarded keeps its pending up.
     */
    private static void suppressPiggybackPtt(Context ctx) {
        // Both checks are needed. After forwarding, pttPending is still true but the runnable
        // field is null, and that is how a down that was already sent is left alone. Clearing both
        // fields here also makes the later ROM PTT.up send nothing.
        if (pttPending && pttFireRunnable != null) {
            Log.i(TAG, "suppressing piggyback PTT");
            pttPending = false;
            handler.removeCallbacks(pttFireRunnable);
            pttFireRunnable = null;
        }
    }

    /**
     * Moves the tab pager one tab. direction = -1 (left) or +1 (right).
     * Looks through the process's activities for a ViewPager2 with id
     * `R.id.pager` and calls setCurrentItem on the first one found.
     */
    private static void swipeTab(Context ctx, int direction) {
        try {
            // The pager id is read from the generated R class by name at run time, so a missing id
            // ends in the catch and no swipe happens.
            int pagerId = Class.forName("il.lansafen.moked.R$id")
                    .getField("pager").getInt(null);
            Class<?> activityThreadCls = Class.forName("android.app.ActivityThread");
            // ActivityThread and its mActivities map of activity records are hidden framework
            // internals read by reflection. A platform that renames or blocks these fields lands
            // in the catch, and the swipe is skipped.
            Object activityThread = activityThreadCls.getMethod("currentActivityThread").invoke(null);
            Field mActivitiesF = activityThreadCls.getDeclaredField("mActivities");
            mActivitiesF.setAccessible(true);
            Map<?, ?> activities = (Map<?, ?>) mActivitiesF.get(activityThread);
            // Records are visited in the map's iteration order, and the first activity holding the
            // pager wins. This is not necessarily the activity in front.
            for (Object record : activities.values()) {
                Field actF = record.getClass().getDeclaredField("activity");
                actF.setAccessible(true);
                Activity a = (Activity) actF.get(record);
                if (a == null) continue;
                View pager = a.findViewById(pagerId);
                if (pager == null) continue;
                // ViewPager2.setCurrentItem(int, boolean smooth)
                Class<?> vp2 = Class.forName("androidx.viewpager2.widget.ViewPager2");
                Method getCurrent = vp2.getMethod("getCurrentItem");
                Method setCurrent = vp2.getMethod("setCurrentItem", int.class, boolean.class);
                int current = (Integer) getCurrent.invoke(pager);
                // next is current plus direction with no wrap, so unlike channel rotation the tab
                // index does not cycle from the last tab back to the first.
                int next = current + direction;
                setCurrent.invoke(pager, next, true);
                Log.i(TAG, "swipeTab " + current + " → " + next);
                return;
            }
            Log.w(TAG, "swipeTab — no ViewPager2 found");
        } catch (Throwable t) {
            Log.w(TAG, "swipeTab failed", t);
        }
    }

    /**
     * Rotates the active dynamic channel via PTTController.connectDynamic(channel).
     * direction = +1 (next, wrap) or -1 (prev, wrap). No-op if there are 0
     * or 1 dynamic channels. Everything goes through reflection.
     */
    private static void stepChannel(int direction) {
        try {
            // PTTController.INSTANCE (Kotlin object)
            Class<?> pttCls = Class.forName("il.lansafen.moked.ptt.PTTController");
            // A Kotlin object keeps its singleton in the static INSTANCE field, so reading it with
            // a null receiver yields the controller.
            Field instanceF = pttCls.getDeclaredField("INSTANCE");
            instanceF.setAccessible(true);
            Object controller = instanceF.get(null);
            if (controller == null) { Log.w(TAG, "PTTController.INSTANCE null"); return; }
            Method currentCh = pttCls.getDeclaredMethod("currentChannels");
            currentCh.setAccessible(true);
            @SuppressWarnings("unchecked")
            List<Object> channels = (List<Object>) currentCh.invoke(controller);
            // With fewer than two channels there is nothing to rotate to; a single channel would
            // only step back onto itself.
            if (channels == null || channels.size() < 2) {
                Log.w(TAG, "only " + (channels == null ? 0 : channels.size())
                        + " channel(s) available — can't rotate");
                return;
            }
            // currentDynamic() to find index of active
            Method currentDyn = pttCls.getDeclaredMethod("currentDynamic");
            currentDyn.setAccessible(true);
            Object active = currentDyn.invoke(controller);
            // idx stays 0 when no channel is active or no slug matches. The step is then taken
            // from the first channel: +1 picks index 1 and -1 picks the last.
            int idx = 0;
            if (active != null) {
                Method getSlug = active.getClass().getMethod("getSlug");
                String activeSlug = (String) getSlug.invoke(active);
                for (int i = 0; i < channels.size(); i++) {
                    String s = (String) getSlug.invoke(channels.get(i));
                    if (s != null && s.equals(activeSlug)) { idx = i; break; }
                }
            }
            // Java's % keeps the sign of the left operand, so size is added before the second
            // modulo to turn -1 into the last index. With 3 channels, idx 0 and direction -1: (-1
            // % 3 + 3) % 3 = 2.
            int next = ((idx + direction) % channels.size() + channels.size()) % channels.size();
            Object nextChannel = channels.get(next);
            Method getDisplayName = nextChannel.getClass().getMethod("getDisplayName");
            Log.i(TAG, "channel rotate " + idx + " → " + next
                    + " (" + getDisplayName.invoke(nextChannel) + ")");
            // connectDynamic is looked up by its exact parameter class, the nested DynamicChannel
            // type, so the element taken from currentChannels is passed to it as that type.
            Method connect = pttCls.getDeclaredMethod("connectDynamic",
                    Class.forName("il.lansafen.moked.ptt.PTTController$DynamicChannel"));
            connect.setAccessible(true);
            connect.invoke(controller, nextChannel);
        } catch (Throwable t) {
            Log.w(TAG, "stepChannel failed", t);
        }
    }
}
