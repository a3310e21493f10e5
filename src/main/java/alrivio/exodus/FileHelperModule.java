/*
 * Opens or shares a local file from JavaScript. It turns the path into a content URI through the
 * app's FileProvider, whose authority is the package name plus ".provider", guesses a MIME type
 * from the extension and launches a view or send intent. openFile and shareFile quietly return
 * when there is no current activity or the file can't be mapped, and openSettings opens system
 * settings from the application context.
 */
package alrivio.exodus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.File;

public final class FileHelperModule extends ReactContextBaseJavaModule {
  private final ReactApplicationContext context;

  public FileHelperModule(ReactApplicationContext context) {
    super(context);
    this.context = context;
  }

  @NonNull
  @Override
  public String getName() {
    return "FileHelperModule";
  }

  @ReactMethod
  public void openFile(String url) {
    File file = new File(url);

    Activity activity = getCurrentActivity();
    if (activity == null) return;
    Uri path;
    try {
      String fileProviderName = activity.getPackageName() + ".provider";
      // getUriForFile throws IllegalArgumentException for a file outside the provider's configured
      // paths, and that case ends the call.
      path = FileProvider.getUriForFile(activity, fileProviderName, file);
      if (path == null) return;
    } catch (IllegalArgumentException e) {
      return;
    }

    // The extension is taken from the raw path, so "/data/report.PDF" gives "PDF", which is
    // lowercased to "pdf" for the lookup; an unknown extension leaves the type null.
    String fileExtension =
        MimeTypeMap.getFileExtensionFromUrl(url).toLowerCase();
    String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);

    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setDataAndType(path, type);
    // The read grant lets the receiving app open the content URI, which it could not read
    // otherwise.
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      getCurrentActivity().startActivity(intent);
    } catch (Exception e) {
      // If starting the view intent directly throws, it is retried through a chooser titled "Open
      // with".
      Intent chooser = Intent.createChooser(intent, "Open with");
      chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      getCurrentActivity().startActivity(chooser);
    }
  }

  @ReactMethod
  public void shareFile(String url) {
    File file = new File(url);

    Activity activity = getCurrentActivity();
    if (activity == null) return;
    Uri path;
    try {
      String fileProviderName = activity.getPackageName() + ".provider";
      path = FileProvider.getUriForFile(activity, fileProviderName, file);
      if (path == null) return;
    } catch (IllegalArgumentException e) {
      return;
    }

    String fileExtension =
        MimeTypeMap.getFileExtensionFromUrl(url).toLowerCase();
    String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);

    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setDataAndType(path, type);
    intent.putExtra(Intent.EXTRA_STREAM, path);
    intent.putExtra(Intent.EXTRA_SUBJECT, file.getName());
    getCurrentActivity().startActivity(Intent.createChooser(intent, "Share File"));
  }

  @ReactMethod
  public void openSettings() {
    Intent intent = new Intent(Settings.ACTION_SETTINGS);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // NEW_TASK is needed because this starts an activity from the application context rather than
    // from an activity.
    context.startActivity(intent);
  }
}
