/*
 * Hands the index of the tapped dialog item straight to the activity's setDevModeAndRecreate.
 */
package il.lansafen.moked;

import android.content.DialogInterface;

public class ModeClick implements DialogInterface.OnClickListener{
 private final MainActivity activity;

    public ModeClick(MainActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(DialogInterface dlg, int which) {
        activity.setDevModeAndRecreate(which);
    }
}
