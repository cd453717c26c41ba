/*
 * start copies the optional media, asks findLauncher for the launcher class and builds that
 * activity through its whole start-up with Robolectric. It then runs pending main-thread work,
 * lays the window out at a fixed phone size, prints the shown texts with print and then lists the
 * visible menu items. Each step prints to standard output; nothing is asserted, so the test passes
 * unless something throws.
 */
package com.alvovan;

import android.app.Activity;
import android.os.Environment;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The README's start command: boots AlvovanApplication in Robolectric, opens the activity that the
 * manifest marks MAIN/LAUNCHER and prints what that screen shows. With -Dmedia=FOLDER, the files of
 * that folder are first put on the device's external storage, where the app finds media.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("AlvovanApplication started: " + (AlvovanApplication.getAppContext() != null));
        String media = System.getProperty("media");
        if (media != null) {
            for (File file : new File(media).listFiles()) {
                // Only the folder's top-level entries are copied, and Files.copy without options
                // throws if a file of that name is already on the storage.
                Files.copy(file.toPath(), new File(Environment.getExternalStorageDirectory(), file.getName()).toPath());
            }
        }
        String launcher = findLauncher();
        if (launcher == null) {
            System.out.println("No activity is marked MAIN/LAUNCHER in the manifest.");
            // Without a launcher the test ends quietly instead of failing.
            return;
        }
        Activity activity = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class)).setup().get();
        System.out.println("Screen: " + launcher + " \"" + activity.getTitle() + "\"");
        // Runs tasks posted during start-up, so texts they set are printed too.
        ShadowLooper.idleMainLooper();
        View decor = activity.getWindow().getDecorView();
        // An exact 1080 by 1920 measure and layout gives the views the sizes they would have on a
        // portrait phone.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        print(decor, "  ");
        // A fresh menu is filled by the activity's own callbacks; items that onPrepareOptionsMenu
        // hides are skipped below.
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                System.out.println("  Menu: " + menu.getItem(i).getTitle());
            }
        }
    }

    /**
     * Returns the first activity that has a LAUNCHER category, without checking for the MAIN
     * action, and gives names starting with a dot the package prefix, so ".x.Y" becomes
     * "com.alvovan.x.Y". The factory is not namespace aware, so "android:name" is matched as
     * written, and the manifest path is relative to the working directory.
     */
    private static String findLauncher() throws Exception {
        NodeList activities = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/AndroidManifest.xml")).getElementsByTagName("activity");
        for (int i = 0; i < activities.getLength(); i++) {
            Element activity = (Element) activities.item(i);
            NodeList categories = activity.getElementsByTagName("category");
            for (int j = 0; j < categories.getLength(); j++) {
                if ("android.intent.category.LAUNCHER".equals(((Element) categories.item(j)).getAttribute("android:name"))) {
                    String name = activity.getAttribute("android:name");
                    return name.startsWith(".") ? "com.alvovan" + name : name;
                }
            }
        }
        return null;
    }

    /**
     * A hidden view hides its whole subtree. Only TextViews with text are printed, and children
     * keep the same indent, so the list is flat.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
