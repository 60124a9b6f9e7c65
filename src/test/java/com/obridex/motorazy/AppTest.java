package com.obridex.motorazy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * What the tests share: fresh stand-ins for each test, sign-in through the phone stand-in, and
 * reading and writing the data as the app's users would find it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void freshServices() throws Exception {
        for (Class<?> service : new Class<?>[]{FirebaseDatabase.class, FirebaseStorage.class, FirebaseAuth.class}) {
            Field instance = service.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Runs the main thread until the stand-ins' answers have all arrived. */
    static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    /** The value at path now, as a listener would get it (null when nothing is there). */
    static Object read(String path) {
        final Object[] value = {null};
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return value[0];
    }

    /** The code the sign-in stand-in logged for the number. */
    static String sentCode(String phone) {
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PhoneAuth")) {
            if (item.msg.startsWith("Code for " + phone + ": ")) {
                code = item.msg.substring(item.msg.lastIndexOf(' ') + 1);
            }
        }
        return code;
    }

    /** Signs the phone number in as Verify does, and returns the user id. */
    static String signIn(String phone) {
        final String[] id = {null};
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phone, 60, TimeUnit.SECONDS, null,
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                        id[0] = verificationId;
                    }

                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                    }
                });
        idle();
        FirebaseAuth.getInstance().signInWithCredential(PhoneAuthProvider.getCredential(id[0], sentCode(phone)));
        idle();
        return FirebaseAuth.getInstance().getUid();
    }

    /** A user with a name, as the Profile tab saves one. */
    static String user(String phone, String name) {
        String uid = signIn(phone);
        db("Main/Users/" + uid + "/Username").setValue(name);
        db("Main/Users/" + uid + "/Discription").setValue("About " + name);
        return uid;
    }

    /** A JPEG of one colour, as the app uploads pictures. */
    static byte[] jpeg(int color) {
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /** A post as Add_post writes it under path, its images uploaded; returns its key. */
    static String post(String path, String text, String... images) {
        Map<String, Object> names = new HashMap<>();
        for (int i = 0; i < images.length; i++) {
            names.put("" + i, images[i]);
            store(images[i], jpeg(Color.BLUE));
        }
        DatabaseReference ref = db(path).push();
        ref.setValue(map("Discription", text, "Images", names));
        idle();
        return ref.getKey();
    }

    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** Uploads images/<name>.jpg as the app does. */
    static void store(String name, byte[] bytes) {
        FirebaseStorage.getInstance().getReference().child("images/" + name + ".jpg").putBytes(bytes);
        idle();
    }

    /** What storage holds as images/<name>.jpg, or null. */
    static byte[] stored(String name) {
        final byte[][] bytes = {null};
        FirebaseStorage.getInstance().getReference().child("images/" + name + ".jpg").getBytes(1 << 20)
                .addOnSuccessListener(b -> bytes[0] = b);
        idle();
        return bytes[0];
    }

    /** The screen started as Android starts it, on the given bottom tab. */
    static <T extends Activity> T tab(Class<T> screen, int item) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        idle();
        BottomNavigationView navigation = activity.findViewById(screen == Main.class ? R.id.navigationuser : R.id.navigationadmin);
        navigation.setSelectedItemId(item);
        idle();
        return activity;
    }

    /** Answers the pick the app just started with a JPEG file of one colour. */
    static void pick(Activity activity, int color) throws Exception {
        File file = File.createTempFile("pick", ".jpg");
        Files.write(file.toPath(), jpeg(color));
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, started.getAction());
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    /** Row i of the list, laid out and bound, once the answers its binding asked for are in. */
    static View row(RecyclerView list, int i) {
        int spec = View.MeasureSpec.EXACTLY;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, spec), View.MeasureSpec.makeMeasureSpec(5000, spec));
        list.layout(0, 0, 1080, 5000);
        idle();
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Binds the row's holder to another position, as the list does when it reuses the row. */
    static RecyclerView.ViewHolder rebind(View row, int position) {
        RecyclerView list = (RecyclerView) row.getParent();
        RecyclerView.ViewHolder holder = list.getChildViewHolder(row);
        list.getAdapter().bindViewHolder(holder, position);
        return holder;
    }

    /** How many listeners stay registered with the database. */
    static int listeners() throws Exception {
        Field registrations = FirebaseDatabase.class.getDeclaredField("registrations");
        registrations.setAccessible(true);
        return ((List<?>) registrations.get(FirebaseDatabase.getInstance())).size();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The middle pixel of what an ImageView shows. */
    static int pixel(View image) {
        return middle(((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap());
    }

    /** The middle pixel of a JPEG. */
    static int pixel(byte[] bytes) {
        return middle(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
    }

    /** The middle pixel of a colour's JPEG. */
    static int pixel(int color) {
        return pixel(jpeg(color));
    }

    private static int middle(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The texts of every shown TextView under view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
