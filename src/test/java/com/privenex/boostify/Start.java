/*
 * Starts the app as the launcher does on a faked device and reports its main screen rather than
 * asserting anything. It fails only if the running-apps list stays empty for five seconds or the
 * picture cannot be written. NATIVE graphics mode is what lets drawing produce real pixels.
 */
package com.privenex.boostify;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way the launcher does, on a device with 4 GB of memory and two other apps
 * running, prints what the main screen shows and saves its picture as target/main-screen.png.
 * Run: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4L << 30 is 4 GiB in bytes and 3L << 29 is 1.5 GiB, so the faked device has 1.5 of its 4
        // GiB free, which is 37.5 percent.
        memory.totalMem = 4L << 30;
        memory.availMem = 3L << 29;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        Device.installApp("com.example.mail", "Mail", false, true);
        Device.installApp("com.example.music", "Music", false, true);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        final RecyclerView list = activity.findViewById(R.id.running_apps_list);
        // The list fills through background work, so Device.waitFor lets threads and the main
        // looper run, and it throws after five seconds if the adapter stays empty.
        Device.waitFor(() -> list.getAdapter().getItemCount() > 0);

        View screen = activity.getWindow().getDecorView();
        // Measuring and laying out the decor view by hand gives the views their sizes and
        // positions, so the list has laid-out children to print and the picture has content.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);

        System.out.println("Title: " + ((TextView) activity.findViewById(R.id.app_title)).getText());
        System.out.println("Memory: " + ((TextView) activity.findViewById(R.id.memory_percent)).getText()
                + " (" + ((TextView) activity.findViewById(R.id.memory_size)).getText() + ")");
        // Only the rows the RecyclerView laid out within the 800-pixel height are printed, not
        // every adapter item.
        for (int i = 0; i < list.getChildCount(); i++)
            System.out.println("App: " + ((TextView) list.getChildAt(i).findViewById(R.id.app_name)).getText());

        // The bitmap matches the 480 by 800 layout; for PNG the quality value of 100 is ignored.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a target directory must exist there or
        // FileOutputStream throws FileNotFoundException.
        File file = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }
}
