package com.onegravity.sudoku;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): starts the launcher as Android would, with the intent given by
 * system properties, runs the app under {@link AppHost}, prints the activities it started and
 * the texts on the screen, and writes a PNG of the screen. Not part of the test suite (its name
 * doesn't end in Test); run it with -Dtest=AppRunner.
 *
 * app.action   MAIN (default), RUN or VIEW (or a full action name)
 * app.data     a URI (e.g. file:///tmp/a.sdk) for VIEW
 * app.type     a MIME type for the data
 * app.extra    extras, "key=value" pairs separated by ';' (values stay strings)
 * app.starts   how often the launcher is started one after the other (default 1)
 * app.png      the PNG to write (default target/screen.png)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRunner {

    @Test
    public void run() throws Exception {
        int starts = Integer.parseInt(System.getProperty("app.starts", "1"));
        AppHost host = new AppHost();
        for (int i = 1; i <= starts; i++) {
            Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.onegravity.sudoku.SudokuInitializeActivity");
            String action = System.getProperty("app.action", "MAIN");
            intent.setAction(action.contains(".") ? action : "android.intent.action." + action);
            String data = System.getProperty("app.data");
            String type = System.getProperty("app.type");
            if (data != null) intent.setDataAndType(Uri.parse(data), type);
            else if (type != null) intent.setType(type);
            String extras = System.getProperty("app.extra");
            if (extras != null) {
                for (String pair : extras.split(";")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            int before = host.started.size();
            System.out.println("== start " + i + ": " + intent + " " + intent.getExtras());
            Activity top = host.start(intent, 60000);
            for (String s : host.started.subList(before, host.started.size())) System.out.println("started: " + s);
            System.out.println("on screen: " + (top == null ? "-" : top.getClass().getName() + (top.isFinishing() ? " (finished)" : "")));
            for (String text : host.screenTexts()) System.out.println("text: " + text);
        }
        File png = new File(System.getProperty("app.png", "target/screen.png"));
        host.writePng(png);
        System.out.println("png: " + png.getAbsolutePath());
    }
}
