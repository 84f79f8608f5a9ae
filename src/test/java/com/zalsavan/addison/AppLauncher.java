/*
 * Runs the app as a Robolectric test with native graphics so a scripted session can be watched
 * step by step. It splits the steps property on ";", maps each step name to one Driver call, and
 * prints the foreground state after each step. At the end it saves a screenshot to the screen
 * property, or target/screen.png when that is not set, and prints what Driver.screenshot returns.
 */
package com.zalsavan.addison;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command (not a test; outside the default run): starts the app from its launcher on the stand-in
 * server and follows the steps given in -Dsteps, separated by ";":
 * tap:TEXT_OR_ID, scroll:TEXT_OR_ID, type:ID=TEXT, drag:LIST_ID,HANDLE_ID,FROM_TEXT,TO_TEXT, slide:ID=FRACTION, back,
 * wait:SECONDS, restart, zone:TIME_ZONE, link:URI, search:QUERY, push:KEY=VALUE&amp;KEY=VALUE, notification,
 * facebook:FACEBOOK_USER_ID, location:LAT,LON, allow, deny.
 * After each step it prints the foreground activity, the visible fragments and the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w400dp-h800dp")
public class AppLauncher {

    @Test
    public void run() throws Exception {
        Driver driver = new Driver().start();
        System.out.println("== start\n" + driver.describe());
        // An unset property yields a single empty step, which is skipped.
        for (String step : System.getProperty("steps", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
            switch (step.contains(":") ? step.substring(0, step.indexOf(':')) : step) {
                case "tap":
                    driver.tap(arg);
                    break;
                case "scroll":
                    driver.scroll(arg);
                    break;
                case "drag":
                    // Needs four comma-separated parts; fewer throw ArrayIndexOutOfBoundsException
                    // and end the run.
                    String[] drag = arg.split(",");
                    driver.drag(drag[0], drag[1], drag[2], drag[3]);
                    break;
                case "slide":
                    driver.slide(arg.substring(0, arg.indexOf('=')), Float.parseFloat(arg.substring(arg.indexOf('=') + 1)));
                    break;
                case "restart":
                    driver.restart();
                    break;
                case "zone":
                    driver.zone(arg);
                    break;
                case "search":
                    driver.search(arg);
                    break;
                case "type":
                    // Splits at the first "=", so "type:email=a=b" types "a=b" into the view with
                    // id email.
                    driver.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
                    break;
                case "back":
                    driver.back();
                    break;
                case "wait":
                    // Seconds become milliseconds: "wait:1.5" lets 1500 ms pass.
                    driver.settle((long) (Double.parseDouble(arg) * 1000));
                    break;
                case "link":
                    driver.link(arg);
                    break;
                case "push":
                    Bundle extras = new Bundle();
                    // Each pair splits at its first "=", and every value goes into the extras as a
                    // string.
                    for (String pair : arg.split("&")) {
                        extras.putString(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                    }
                    driver.push(extras);
                    break;
                case "location":
                    driver.location(Double.parseDouble(arg.split(",")[0]), Double.parseDouble(arg.split(",")[1]));
                    break;
                case "allow":
                case "deny":
                    // Both names share one case; the step text decides whether the permissions are
                    // granted.
                    driver.answerPermissions(step.equals("allow"));
                    break;
                case "facebook":
                    driver.facebook(arg);
                    break;
                case "notification":
                    driver.openNotification();
                    break;
                default:
                    // Misspelled step names stop the run here rather than being skipped.
                    throw new IllegalArgumentException("unknown step " + step);
            }
            System.out.println("== " + step + "\n" + driver.describe());
        }
        System.out.println(driver.screenshot(new File(System.getProperty("screen", "target/screen.png")).getAbsoluteFile()));
    }
}
