package org.thoughtcrime.securesms;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): creates the application and launches the launcher activity as
 * Android would, follows the activities it starts, prints the texts on screen and writes
 * target/start.png. The app's servers are the stub server on 127.0.0.1. Not a test: surefire runs it only when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
  @Test
  public void start() throws Exception {
    server.AppServer.start();
    Application app = RuntimeEnvironment.getApplication();
    System.out.println("Application: " + app.getClass().getName());
    Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Activity activity = null;
    for (int hop = 0; intent != null && hop < 5; hop++) {
      String name = intent.getComponent().getClassName();
      Class<? extends Activity> type;
      try {
        type = Class.forName(name).asSubclass(Activity.class);
      } catch (ClassNotFoundException e) {
        System.out.println("Activity " + name + " is not built yet.");
        break;
      }
      System.out.println("Launching " + name);
      activity = Robolectric.buildActivity(type, intent).setup().get();
      // Some screens decide where to go off the main thread: wait up to five seconds for them.
      intent = null;
      for (int wait = 0; wait < 250 && intent == null; wait++) {
        ShadowLooper.idleMainLooper();
        intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) {
          intent = shadowOf(app).getNextStartedActivity();
        }
        if (intent == null) {
          Thread.sleep(20);
        }
      }
    }
    if (activity == null) {
      return;
    }
    View root = activity.getWindow().getDecorView();
    System.out.println("Screen: " + activity.getClass().getName());
    printTexts(root);
    int width = Math.max(root.getWidth(), 1);
    int height = Math.max(root.getHeight(), 1);
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    File png = new File(System.getProperty("start.png", "target/start.png"));
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Wrote " + png.getAbsolutePath());
  }

  private static void printTexts(View view) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView) {
      CharSequence text = ((TextView) view).getText();
      CharSequence hint = ((TextView) view).getHint();
      if (text != null && text.length() > 0) {
        System.out.println("  text: " + text);
      } else if (hint != null && hint.length() > 0) {
        System.out.println("  hint: " + hint);
      }
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        printTexts(group.getChildAt(i));
      }
    }
  }
}
