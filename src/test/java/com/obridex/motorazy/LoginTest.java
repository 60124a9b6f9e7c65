/*
 * Covers phone sign-in. Login joins the selected country code and the typed digits into one number
 * and starts Verify with it. Verify signs in only with the code sent for that number and then goes
 * back to Login. For a user who is already signed in, Login routes to Admin or Main by comparing
 * the phone number with the one stored at the Admin node. Activities run under Robolectric, their
 * started intents are read from the shadows, and sentCode gives the code that the successful
 * sign-in uses.
 */
package com.obridex.motorazy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Jobs 1 to 3: the phone login form, the sign-in with the sent code, and the routing after it. */
public class LoginTest extends AppTest {

    @Test
    public void continueHandsTheFullNumberToVerify() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        idle();
        Spinner spinner = login.findViewById(R.id.spinnerCountries);
        // Choosing India by its index in Country.countryNames fills the code field with "+91".
        spinner.setSelection(Arrays.asList(Country.countryNames).indexOf("India"));
        idle();
        assertEquals("+91", ((EditText) login.findViewById(R.id.editTextCode)).getText().toString());

        EditText phone = login.findViewById(R.id.editTextPhone);
        // Five digits are rejected on the field itself, and no activity is started.
        phone.setText("98765");
        login.findViewById(R.id.buttonContinue).performClick();
        assertEquals(" Valid Number is Required ", phone.getError().toString());
        assertNull(shadowOf(login).getNextStartedActivity());

        phone.setText("9876543210");
        login.findViewById(R.id.buttonContinue).performClick();
        Intent verify = shadowOf(login).getNextStartedActivity();
        assertEquals(Verify.class.getName(), verify.getComponent().getClassName());
        // The extra is the code followed by the digits: "+91" + "9876543210".
        assertEquals("+919876543210", verify.getStringExtra("phonenumber"));
    }

    @Test
    public void theSentCodeSignsInAndAWrongOneDoesNot() {
        Intent intent = new Intent().putExtra("phonenumber", "+919876543210");
        ActivityController<Verify> controller = Robolectric.buildActivity(Verify.class, intent).setup();
        Verify verify = controller.get();
        idle();
        assertTrue(texts(verify).contains("+919876543210"));
        String code = sentCode("+919876543210");
        assertNotNull(code);
        EditText field = verify.findViewById(R.id.editTextVerifyCode);
        Button signIn = verify.findViewById(R.id.buttonSignIn);

        // Two digits fail on the field before any sign-in is attempted.
        field.setText("12");
        signIn.performClick();
        idle();
        assertNotNull(field.getError());

        // A wrong six-digit code that differs from the real one whatever the real one is.
        field.setText(code.equals("000000") ? "111111" : "000000");
        signIn.performClick();
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // The rejected code leaves nobody signed in, shows a toast mentioning "invalid" and starts
        // nothing.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("invalid"));
        assertNull(shadowOf(verify).getNextStartedActivity());

        field.setText(code);
        signIn.performClick();
        idle();
        assertEquals("+919876543210", FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
        // After signing in, Verify starts Login and finishes; routing to a home screen is left to
        // Login.
        Intent next = shadowOf(verify).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        assertTrue(verify.isFinishing());

        // A number containing a hyphen is refused when the screen starts: a toast mentions
        // "format" and the activity finishes.
        Verify refused = Robolectric.buildActivity(Verify.class, new Intent().putExtra("phonenumber", "+9198765-4321")).setup().get();
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("format"));
        assertTrue(refused.isFinishing());
    }

    @Test
    public void aSignedInUserIsRoutedByTheAdminNumber() throws Exception {
        // The Admin node holds the admin's phone number as a plain string.
        db("Admin").setValue("+911111111111");
        signIn("+911111111111");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        idle();
        Intent admin = shadowOf(login).getNextStartedActivity();
        assertEquals(Admin.class.getName(), admin.getComponent().getClassName());
        // Exactly CLEAR_TASK with NEW_TASK, so Back cannot return to Login from the admin screen.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, admin.getFlags());

        FirebaseAuth.getInstance().signOut();
        signIn("+912222222222");
        login = Robolectric.buildActivity(Login.class).setup().get();
        idle();
        // A number that differs from the Admin value goes to Main.
        assertEquals(Main.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // With no Admin node at all, a signed-in user still goes to Main.
        db("Admin").removeValue();
        idle();
        // The baseline count; Login must remove the listener it adds by the time it is stopped.
        int before = listeners();
        ActivityController<Login> again = Robolectric.buildActivity(Login.class).setup();
        idle();
        assertEquals(Main.class.getName(), shadowOf(again.get()).getNextStartedActivity().getComponent().getClassName());
        again.pause().stop();
        assertEquals(before, listeners());
    }

    @Test
    public void withoutANetworkLoginSaysSoAndRoutesNobody() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network is reported to the app.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        db("Admin").setValue("+911111111111");
        signIn("+911111111111");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        idle();
        // The dialog title is spelled as shown. No screen is started, even though the signed-in
        // number matches Admin.
        assertEquals("Internet unavailble", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
