/*
 * Drives the PIN and security-question screens under Robolectric by clicking real views and
 * reading back shared preferences, toasts and started intents. Each test starts from setUpDevice.
 * It then either launches MainActivity with no PIN or seeds one first with givenPin. follow checks
 * that the intent the previous screen started targets the expected activity and builds that
 * activity from it. A test therefore walks MainActivity, SecurityQuetion, PinLock, ChangePassword
 * or ForgetPassword in the order the app starts them. The stored PIN is read two ways: as a digit
 * list from the currentPassword preference, and as plain digits from .password.txt in the app's
 * files folder.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto;

import static com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.AppTestSupport.launch;
import static com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.AppTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity.ChangePassword;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity.ForgetPassword;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity.MainActivity;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity.PinLock;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity.SecurityQuetion;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.fragment.HidePhotoFragment;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.fragment.PrivateFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    /**
     * The array index equals the digit, so type maps a character c to DIGITS[c - '0']. For
     * example, '7' - '0' = 7 picks R.id.btnNumber7.
     */
    private static final int[] DIGITS = {R.id.btnNumber0, R.id.btnNumber1, R.id.btnNumber2, R.id.btnNumber3,
            R.id.btnNumber4, R.id.btnNumber5, R.id.btnNumber6, R.id.btnNumber7, R.id.btnNumber8, R.id.btnNumber9};

    @Before
    public void setUp() {
        // Runs before every test, so each one starts with the device state AppTestSupport sets up
        // rather than the last test's preferences.
        AppTestSupport.setUpDevice();
    }

    /** A PIN set earlier (as PinLock saves it) with the security question answered. */
    private static void givenPin(String pin, int status) {
        // pin.split("") yields one string per digit ("1234" gives 1, 2, 3, 4). These are joined
        // with the same separator savedPin splits on, so savedPin reads back [1, 2, 3, 4]. The
        // question text is the one spinner position 4 saves, and the answer is what the reset test
        // types.
        prefs().edit().putString("currentPassword", String.join("‚‗‚", pin.split("")))
                .putInt("isLockStatus", status).putString("question", "What's your pets name?")
                .putString("questionanswer", "Rex the dog").apply();
    }

    /** Taps the digits of each pin in turn on the pad inside root (a new PIN and its confirmation: two). */
    private static void type(View root, String... pins) {
        for (String pin : pins) {
            for (char c : pin.toCharArray()) {
                // Only the characters 0 to 9 are valid. Any other character gives an index outside
                // DIGITS and throws ArrayIndexOutOfBoundsException.
                root.findViewById(DIGITS[c - '0']).performClick();
            }
        }
    }

    /** Opens the drawer with its button and taps Change password. */
    private static Intent tapChangePassword(MainActivity main) {
        main.findViewById(R.id.opendrawer).performClick();
        // Idles so the drawer has finished opening before its menu is used.
        AppTestSupport.idle();
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_changepassword, 0);
        AppTestSupport.idle();
        // getNextStartedActivity removes and returns the oldest intent started by main, or null
        // when none was started.
        return shadowOf(main).getNextStartedActivity();
    }

    private static <T extends Activity> T follow(Class<T> type, Intent intent) {
        // The target class is checked before the activity is built, so a wrong screen fails here.
        // An intent without a component would throw NullPointerException instead.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views and listeners
        // exist before the test clicks anything.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        AppTestSupport.idle();
        return activity;
    }

    private static void submit(SecurityQuetion screen, int question, String answer, String email) {
        ((Spinner) screen.findViewById(R.id.spinnerCustom)).setSelection(question);
        // Lets any posted selection callback run before the answer and email fields are filled.
        AppTestSupport.idle();
        ((EditText) screen.findViewById(R.id.editAnswer)).setText(answer);
        ((EditText) screen.findViewById(R.id.editEmail)).setText(email);
        screen.findViewById(R.id.btnSubmit).performClick();
        AppTestSupport.idle();
    }

    /** Drawer "Change password" with no PIN opens the question screen; each bad entry is refused, a good one saved. */
    @Test
    public void securityQuestionIsSavedAndLeadsToPinLock() {
        MainActivity main = launch();
        SecurityQuetion screen = follow(SecurityQuetion.class, tapChangePassword(main));

        // Spinner position 0 is refused. Position 4 is the one that saves "What's your pets
        // name?", as checked further down.
        submit(screen, 0, "Rex the dog", "me@example.com");
        assertEquals("Please select question.", ShadowToast.getTextOfLatestToast());
        // "Rex" (3 characters) is refused for length while "Rex the dog" passes. The email is
        // checked only after that.
        submit(screen, 4, "Rex", "me@example.com");
        assertEquals("more character", ShadowToast.getTextOfLatestToast());
        submit(screen, 4, "Rex the dog", "me@example");
        assertEquals("Invalid Email Address", ShadowToast.getTextOfLatestToast());
        // None of the three refusals wrote any of the three keys or started a screen.
        assertFalse(prefs().contains("question") || prefs().contains("questionanswer") || prefs().contains("email"));
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The surrounding spaces are typed on purpose. The saved answer at the next check has
        // none, so the answer is stored trimmed.
        submit(screen, 4, " Rex the dog ", "me@example.com");
        assertEquals("What's your pets name?", prefs().getString("question", null));
        assertEquals("Rex the dog", prefs().getString("questionanswer", null));
        assertEquals("me@example.com", prefs().getString("email", null));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PinLock.class.getName(), next.getComponent().getClassName());
        // PinLock gets the name of the screen that opened it in the activityname extra. The
        // forgotten-PIN path sends "ForgetPassword" instead.
        assertEquals("SecurityQuetion", next.getStringExtra("activityname"));
        assertTrue(screen.isFinishing());
    }

    private static List<String> savedPin() {
        // With no saved PIN the default "" splits to a one-element list holding "", not an empty
        // list.
        return Arrays.asList(prefs().getString("currentPassword", "").split("‚‗‚"));
    }

    /** The PIN file: in the app's own files, none on shared storage. */
    private static File pinFile() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), ".password.txt");
    }

    private static String passwordFile() throws Exception {
        // The file must not exist on shared storage under the same name. Only the copy in
        // getFilesDir() counts.
        assertFalse(AppTestSupport.storage(".password.txt").exists());
        // readAllBytes throws if the file was never written, so a missing PIN file fails the
        // calling test.
        return new String(Files.readAllBytes(pinFile().toPath()));
    }

    /** Drawer, Change password, a valid question: the PinLock the app opens next. */
    private static PinLock pinLockFromDrawer(MainActivity main) {
        SecurityQuetion screen = follow(SecurityQuetion.class, tapChangePassword(main));
        // Position 2 with a long-enough answer is another accepted question. It leads straight to
        // PinLock, which is then built from the intent SecurityQuetion started.
        submit(screen, 2, "Maria Lopez", "me@example.com");
        return follow(PinLock.class, shadowOf(screen).getNextStartedActivity());
    }

    /** The PIN is entered twice; a different confirmation is refused and the entry starts again. */
    @Test
    public void pinIsSetAfterMatchingConfirmation() throws Exception {
        MainActivity main = launch();
        PinLock pinLock = pinLockFromDrawer(main);
        View root = pinLock.getWindow().getDecorView();
        TextView hint = pinLock.findViewById(R.id.txtHintTextPassword);

        type(root, "1234");
        assertEquals("Confirm Password.", hint.getText().toString());
        // The confirmation differs in its last two digits only. It is still refused, and the hint
        // goes back to the first entry.
        type(root, "1243");
        assertEquals("No match Password.", ShadowToast.getTextOfLatestToast());
        assertEquals("Add New Password.", hint.getText().toString());
        assertEquals(0, prefs().getInt("isLockStatus", 0));
        // A refused confirmation saves neither the lock status nor the PIN file, and it leaves
        // PinLock open.
        assertFalse(pinFile().exists());
        assertFalse(pinLock.isFinishing());

        // Both entries are typed back to back: the new PIN, then its matching confirmation.
        type(root, "2580", "2580");
        assertEquals(Arrays.asList("2", "5", "8", "0"), savedPin());
        // A PIN set through PinLock leaves status 1. A successful change in ChangePassword leaves
        // 2.
        assertEquals(1, prefs().getInt("isLockStatus", 0));
        assertEquals("2580", passwordFile());
        assertTrue(pinLock.isFinishing());
    }

    /** Drawer "Change password" with a PIN set: old, new, confirmation; each wrong step is refused. */
    @Test
    public void pinIsChangedAfterOldNewAndConfirmation() throws Exception {
        // Status 1 means a PIN is set, which sends Change password to ChangePassword instead of
        // SecurityQuetion.
        givenPin("1234", 1);
        MainActivity main = launch();
        ChangePassword screen = follow(ChangePassword.class, tapChangePassword(main));
        View root = screen.getWindow().getDecorView();
        TextView hint = screen.findViewById(R.id.txtHintTextPassword);

        type(root, "9999");
        assertEquals("Invalid Password.", ShadowToast.getTextOfLatestToast());
        assertEquals("Enter old Password.", hint.getText().toString());
        type(root, "1234");
        assertEquals("Enter New Password.", hint.getText().toString());
        type(root, "1234");
        // showedToast matches any toast shown so far, not only the latest.
        assertTrue(ShadowToast.showedToast("You can't use old Password as current Password."));
        type(root, "5678");
        assertEquals("Confirm Password.", hint.getText().toString());
        type(root, "5679");
        assertEquals("Invalid Confirm Password.", ShadowToast.getTextOfLatestToast());
        // After every refused step the old PIN and status are still in place.
        assertEquals(Arrays.asList("1", "2", "3", "4"), savedPin());
        assertEquals(1, prefs().getInt("isLockStatus", 0));
        assertFalse(screen.isFinishing());

        type(root, "5678", "5678");
        assertEquals(Arrays.asList("5", "6", "7", "8"), savedPin());
        assertEquals(2, prefs().getInt("isLockStatus", 0));
        assertEquals("5678", passwordFile());
        assertTrue(screen.isFinishing());
    }

    /** The Private tab sends a user with no PIN to set one, then asks for the PIN; a wrong one shakes. */
    @Test
    public void privateTabAsksForPinAndShowsVault() {
        // The controller is kept, rather than going through launch, so the test can later drive
        // the activity's lifecycle itself.
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        AppTestSupport.idle();
        // Drops the intents started during launch, so the next one read comes from tapping the
        // Private tab.
        shadowOf(main).clearNextStartedActivities();
        // Tab index 2 is the Private tab. With no PIN it shows a toast and starts SecurityQuetion.
        PrivateFragment tab = (PrivateFragment) AppTestSupport.tapTab(main, 2);
        View root = tab.getView();
        assertEquals("Please Set Security!!", ShadowToast.getTextOfLatestToast());
        assertEquals(SecurityQuetion.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.VISIBLE, root.findViewById(R.id.privateNoSecurityLayout).getVisibility());

        givenPin("1234", 1); // set there; back on the main screen
        // Taking MainActivity through pause, stop, restart, start and resume lets the tab read the
        // seeded PIN and switch from the no-security layout to the PIN pad.
        controller.pause().stop().restart().start().resume();
        AppTestSupport.idle();
        assertEquals(View.VISIBLE, root.findViewById(R.id.privatePinLayout).getVisibility());
        type(root, "4321");
        assertEquals("Invalid Password.", ShadowToast.getTextOfLatestToast());
        // A wrong PIN attaches an animation to the shake layout. That animation is what this check
        // finds.
        assertNotNull(root.findViewById(R.id.layoutShakeAnimation).getAnimation());
        assertEquals(1, prefs().getInt("isLockStatus", 0));
        assertEquals(View.GONE, root.findViewById(R.id.privateVaultLayout).getVisibility());

        type(root, "1234");
        AppTestSupport.idle();
        // The right PIN moves the status from 1 to 2. The tab then swaps the pad for the vault and
        // loads HidePhotoFragment into its child frame.
        assertEquals(2, prefs().getInt("isLockStatus", 0));
        assertEquals(View.GONE, root.findViewById(R.id.privatePinLayout).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.privateVaultLayout).getVisibility());
        assertTrue(tab.getChildFragmentManager().findFragmentById(R.id.private_frame_layout) instanceof HidePhotoFragment);
    }

    /** From the PIN pad, the saved question's answer leads to a new PIN; a wrong answer is refused. */
    @Test
    public void forgottenPinIsResetThroughQuestion() {
        givenPin("1234", 1);
        MainActivity main = launch();
        View root = AppTestSupport.tapTab(main, 2).getView();
        root.findViewById(R.id.btnForgotPassword).performClick();
        // The fragment starts ForgetPassword through its host, so the intent is read from main.
        ForgetPassword forget = follow(ForgetPassword.class, shadowOf(main).getNextStartedActivity());
        assertEquals("What's your pets name?", AppTestSupport.text(forget, R.id.txtQuestion));

        EditText answer = forget.findViewById(R.id.editAnswer);
        answer.setText("Rex");
        forget.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Wrong Answer.", ShadowToast.getTextOfLatestToast());
        // A wrong answer starts nothing.
        assertNull(shadowOf(forget).getNextStartedActivity());

        answer.setText("Rex the dog");
        forget.findViewById(R.id.btnSubmit).performClick();
        Intent next = shadowOf(forget).getNextStartedActivity();
        assertEquals("ForgetPassword", next.getStringExtra("activityname"));
        PinLock pinLock = follow(PinLock.class, next);
        type(pinLock.getWindow().getDecorView(), "4321", "4321");
        assertEquals(Arrays.asList("4", "3", "2", "1"), savedPin());
        // A PIN set after the reset leaves status 1, the same as a first PIN. Both PinLock and
        // ForgetPassword finish.
        assertEquals(1, prefs().getInt("isLockStatus", 0));
        assertTrue(pinLock.isFinishing());
        assertTrue(forget.isFinishing());
    }

    /** PinLock's Clear takes back the last digit; on an empty entry it drops the first entry, so the next is new. */
    @Test
    public void pinLockClearTakesBackDigitsAndRestarts() {
        PinLock pinLock = pinLockFromDrawer(launch());
        View root = pinLock.getWindow().getDecorView();
        View clear = root.findViewById(R.id.btnClearNumber);
        TextView hint = pinLock.findViewById(R.id.txtHintTextPassword);
        type(root, "123");
        clear.performClick();
        // The Clear tap removed the 3, so the entry is 1, 2, 4, 5. It is already in
        // currentPassword while PinLock waits for the confirmation.
        type(root, "45");
        assertEquals(Arrays.asList("1", "2", "4", "5"), savedPin());
        assertEquals("Confirm Password.", hint.getText().toString());
        // Clear on the empty confirmation entry returns to the first entry. The next four digits
        // start a new PIN rather than confirm 1245.
        clear.performClick();
        assertEquals("Add New Password.", hint.getText().toString());
        type(root, "7777");
        assertEquals("Confirm Password.", hint.getText().toString());
        type(root, "7777");
        assertEquals(Arrays.asList("7", "7", "7", "7"), savedPin());
        assertEquals(1, prefs().getInt("isLockStatus", 0));
    }
}
