/*
 * Launches Login through Robolectric and runs the main looper's pending work. It then prints the
 * visible views of the Login window depth-first, in child order.
 */
package com.obridex.motorazy;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android does, at its launcher activity Login, and prints what its screen shows.
 * Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void login() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // Runs work that Login posted to the main thread before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + login.getClass().getSimpleName() + " ==");
        print(login.getWindow().getDecorView());
    }

    static void print(View view) {
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Spinner is a ViewGroup too, so it is checked first and printed as one summary line
        // instead of its item views.
        if (view instanceof Spinner) {
            Spinner spinner = (Spinner) view;
            System.out.println("[list of " + spinner.getCount() + " countries, selected: "
                    + spinner.getSelectedItem() + "]");
        } else if (view instanceof TextView) {
            // Buttons and EditTexts are TextViews, so they print here with their text and any hint
            // in brackets.
            TextView text = (TextView) view;
            String hint = text.getHint() == null ? "" : " (" + text.getHint() + ")";
            System.out.println(view.getClass().getSimpleName() + ": " + text.getText() + hint);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
