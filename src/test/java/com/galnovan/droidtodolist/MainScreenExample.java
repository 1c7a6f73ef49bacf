/*
 * Runs in native graphics mode, so drawing the decor view puts real pixels into the bitmap. The
 * launcher class comes from resolving a MAIN/LAUNCHER intent limited to this package, so the
 * manifest decides which activity starts. All printed text is read straight from the view tree:
 * list names from the nav bar, then the pager's last child page. For that page it prints either
 * the empty-page message or each visible row's title. The screen is drawn twice before the PNG is
 * written.
 */
package com.galnovan.droidtodolist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: launches the manifest's launcher activity as the home screen does, prints what the
 * main screen shows and writes target/main-screen.png. Run: mvn -q test -Dtest=MainScreenExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenExample {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) expects at least one launcher activity; an empty result throws
        // IndexOutOfBoundsException.
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0).activityInfo.name;
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher)
                .setup().get();

        System.out.println("Lists:");
        ViewGroup navButtons = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.main_nav_scroll_bar)).getChildAt(0);
        // Only even-indexed children are read as name buttons and odd ones are skipped, the same
        // walk MainScreenTest.navNames uses.
        for (int i = 0; i < navButtons.getChildCount(); i += 2) {
            System.out.println("  " + ((TextView) navButtons.getChildAt(i)).getText());
        }
        System.out.println("Current page:");
        ViewGroup pager = activity.findViewById(R.id.main_content_pager);
        // Takes the pager's last child as the page to print, rather than finding it by scroll
        // position as MainScreenTest.currentPage does.
        View page = pager.getChildAt(pager.getChildCount() - 1);
        TextView noItem = page.findViewById(R.id.to_do_list_page_no_item_text);
        if (noItem.getVisibility() == View.VISIBLE) System.out.println("  " + noItem.getText());
        ListView items = page.findViewById(R.id.to_do_list_page_list_view);
        // getChildCount counts only the rows laid out on screen, not every adapter item, so a long
        // list prints just the visible rows.
        for (int i = 0; i < items.getChildCount(); i++) {
            System.out.println("  " + ((TextView) items.getChildAt(i).findViewById(R.id.to_do_list_row_item_title)).getText());
        }

        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor's laid-out size, which setup() has already measured.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // Two frames, as on a screen: the nav bar's buttons size themselves while drawing.
        decor.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idle();
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream does not create the
        // target folder if it is missing.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/main-screen.png");
    }
}
