/*
 * Lets JavaScript record labelled time values into the shared Durations list and later show them
 * in a dialog. In the dialog, each entry after the first shows its gap from the entry before it.
 * Entries appear only if logDuration ran before showResults, and an empty list gives an empty
 * message.
 */
package alrivio.exodus.Durations;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

@ReactModule(name = DurationsModule.NAME)
public final class DurationsModule extends ReactContextBaseJavaModule {
    public static final String NAME = "Durations";

    private final ReactApplicationContext context;

    public DurationsModule(ReactApplicationContext context) {
        super(context);
        this.context = context;
    }

    @NonNull
    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void logDuration(String key, String seconds) {
        // The value arrives as a string and is parsed to a long, so a non-numeric string throws
        // NumberFormatException and nothing is logged.
        Durations.getInstance().logTime(key, Long.parseLong(seconds));
    }

    @ReactMethod
    public void showResults() {
        StringBuilder message = new StringBuilder();
        // For example, entries ("start", 1000) and ("load", 1250) produce "start at 1000" and then
        // "load + 250 millis", each followed by a blank line.
        for (int i = 0; i < Durations.getInstance().durationArray.size(); i++) {
            Duration currentDuration = Durations.getInstance().durationArray.get(i);
            message.append(currentDuration.key);
            if (i > 0) {
                Duration previousDuration = Durations.getInstance().durationArray.get(i - 1);
                // The subtraction unboxes both Longs, and the gap is negative when a later entry
                // holds a smaller value.
                Long durationBetweenLogs = currentDuration.duration - previousDuration.duration;
                message.append(" + ").append(durationBetweenLogs).append(" millis").append("\n\n");
            } else {
                message.append(" at ").append(currentDuration.duration).append("\n\n");
            }
        }

        // The dialog is hosted by the current activity, and without one nothing is shown. Its OK
        // handler does nothing, and the click only dismisses the dialog.
        Activity activity = context.getCurrentActivity();
        if (activity == null) return;
        new AlertDialog.Builder(activity)
            .setTitle("Durations")
            .setMessage(message.toString())
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                   //nothing
                }
            })
            .show();
    }
}
