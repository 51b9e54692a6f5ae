/*
 * Sets a new four-digit PIN in two rounds on a keypad screen. The first four digits are saved to
 * the "currentPassword" string-list preference, and the screen then switches to confirmation mode;
 * the next four digits must equal that list in order. A mismatch shakes the dot row, vibrates and
 * goes back to the first round. A match sets "isLockStatus" to 1, finishes the caller screen named
 * in the "activityname" extra, writes the digits to a private file and closes. enteredPin is
 * cleared whenever it reaches four, so it never holds more than four digits.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.R;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.ads.AdManager;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.util.PreferenceHelper;

import java.io.FileWriter;
import java.util.ArrayList;

public class PinLock extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    /**
     * Digits of the round in progress, one string per key press, in entry order; the four dot
     * buttons mirror its size.
     */
    private ArrayList<String> enteredPin;
    private PreferenceHelper lockPreferences;
    /**
     * False while the first PIN is being entered, true while it is being confirmed;
     * startConfirmation sets it, and a mismatch or a clear on an empty PIN resets it.
     */
    private boolean confirmMode = false;
    /**
     * Value of the activityname extra; decides which earlier screen is finished after a successful
     * confirmation.
     */
    private String callerActivity;
    private Button pinDot1;
    private Button pinDot2;
    private Button pinDot3;
    private Button pinDot4;
    private LinearLayout shakeLayout;
    private Button number0Button;
    private Button number1Button;
    private Button number2Button;
    private Button number3Button;
    private Button number4Button;
    private Button number5Button;
    private Button number6Button;
    private Button number7Button;
    private Button number8Button;
    private Button number9Button;
    private ImageView clearButton;
    private Toolbar toolbar;
    private TextView titleText;


    private TextView hintText;

    /**
     * Joins the digits with no separator, e.g. ["4","0","7","1"] becomes "4071", and passes the
     * text to writePasswordFile.
     */
    private void writePasswordList(ArrayList<String> list) {
        StringBuilder text = new StringBuilder();
        for (String s : list) {
            text.append(s);
        }

        this.writePasswordFile(text.toString());
    }

    private void onDigitEntered(String number) {
        // The size after adding picks the dot to fill: after the third press the list has three
        // entries and pinDot3 turns solid. Only the fourth press triggers saving or comparing.
        this.enteredPin.add(number);
        if (this.enteredPin.size() == 1) {
            this.pinDot1.setBackground(this.getResources().getDrawable(R.drawable.ic_circle_fill_black_24dp));
        } else if (this.enteredPin.size() == 2) {
            this.pinDot2.setBackground(this.getResources().getDrawable(R.drawable.ic_circle_fill_black_24dp));
        } else if (this.enteredPin.size() == 3) {
            this.pinDot3.setBackground(this.getResources().getDrawable(R.drawable.ic_circle_fill_black_24dp));
        } else if (this.enteredPin.size() == 4) {
            this.pinDot4.setBackground(this.getResources().getDrawable(R.drawable.ic_circle_fill_black_24dp));
            if (this.confirmMode) {
                ArrayList<String> oldpassword = this.lockPreferences.getStringList("currentPassword");
                Log.e("PinLockView", " oldPassord check password : " + this.enteredPin.size());
                // ArrayList.equals compares element by element in order, so an entry of 1,2,3,4
                // against a stored 1,2,4,3 is a mismatch.
                if (!this.enteredPin.equals(oldpassword)) {
                    Toast.makeText(this, "No match Password.", Toast.LENGTH_LONG).show();
                    this.hintText.setText("Add New Password.");
                    // Emptying the digits and the dots and leaving confirmation mode starts over
                    // at the first round; the earlier saved list stays in preferences until the
                    // next first round overwrites it.
                    this.enteredPin.clear();
                    this.shakeLayout.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.shake));
                    ((Vibrator) this.getSystemService(VIBRATOR_SERVICE)).vibrate(800L);
                    this.pinDot1.setBackground(this.getResources().getDrawable(R.drawable.ic_nullcircle_black_24dp));
                    this.pinDot2.setBackground(this.getResources().getDrawable(R.drawable.ic_nullcircle_black_24dp));
                    this.pinDot3.setBackground(this.getResources().getDrawable(R.drawable.ic_nullcircle_black_24dp));
                    this.pinDot4.setBackground(this.getResources().getDrawable(R.drawable.ic_nullcircle_black_24dp));
                    this.confirmMode = false;
                } else {
                    Toast.makeText(this, "Complate set Lock", Toast.LENGTH_SHORT).show();
                    // Lock status 1 is what MainActivity checks to send password changes to
                    // ChangePassword instead of SecurityQuetion.
                    this.lockPreferences.putInt("isLockStatus", 1);
                    Activity ac;
                    // The caller is finished through its static instance; any other caller name
                    // finishes nothing.
                    if (this.callerActivity.equals("SecurityQuetion")) {
                        ac = SecurityQuetion.instance;
                        ac.finish();
                    } else if (this.callerActivity.equals("ForgetPassword")) {
                        ac = ForgetPassword.instance;
                        ac.finish();
                    }

                    // The file is written only after a successful match, with the confirmed
                    // digits.
                    writePasswordList(this.enteredPin);
                    this.finish();
                }
            } else {

                // The first round is stored before confirmation so the second round has something
                // to compare against; the list is then emptied for the next four presses.
                this.lockPreferences.putStringList("currentPassword", this.enteredPin);
                Log.e("PinLockView", "save password: " + this.enteredPin.size());
                this.enteredPin.clear();
                this.hintText.setText("Confirm Password.");
                this.startConfirmation();
            }
        }

    }

    private void onClearDigit() {
        // With no digits, clear resets to the first round, even during confirmation. Otherwise it
        // empties the dot that matches the current size and drops the last digit, e.g. at size 2
        // pinDot2 is emptied and one digit remains.
        if (this.enteredPin.size() == 0) {
            this.hintText.setText("Add New Password.");
            this.enteredPin.clear();
            this.confirmMode = false;
        } else if (this.enteredPin.size() == 1) {
            this.pinDot1.setBackground(this.getResources().getDrawable(R.drawable.ic_nullcircle_black_24dp));
            this.enteredPin.remove(this.enteredPin.size() - 1);
        } else if (this.enteredPin.size() == 2) {
            this.pinDot2.setBackground(this.getResources().getDrawable(R.drawable.ic_nullcircle_black_24dp));
            this.enteredPin.remove(this.enteredPin.size() - 1);
        } else if (this.enteredPin.size() == 3) {
            this.pinDot3.setBackground(this.getResources().getDrawable(R.drawable.ic_nullcircle_black_24dp));
            this.enteredPin.remove(this.enteredPin.size() - 1);
        } else if (this.enteredPin.size() == 4) {
            this.pinDot4.setBackground(this.getResources().getDrawable(R.drawable.ic_nullcircle_black_24dp));
            this.enteredPin.remove(this.enteredPin.size() - 1);
        }

        Log.e("PinLockView", "checkPassword: " + this.enteredPin.size());
    }

    /**
     * Looks up the toolbar, hint text, four dots and keypad, routes their clicks to this
     * activity's onClick, and creates the preferences helper that onDigitEntered reads and writes.
     */
    private void setupViews() {
        this.toolbar = this.findViewById(R.id.my_toolbar);
        this.backButton = this.toolbar.findViewById(R.id.btnBack);
        this.titleText = this.toolbar.findViewById(R.id.toolbarTitle);
        this.titleText.setText("Set Password");
        this.titleText.setVisibility(View.VISIBLE);
        this.backButton.setOnClickListener(this);
        setSupportActionBar((Toolbar) this.toolbar);
        this.shakeLayout = this.findViewById(R.id.layoutShakeAnimation);
        LinearLayout pinAttemptsIndicatorLayout = this.findViewById(R.id.pinLockViewLayout);
        this.hintText = this.findViewById(R.id.txtHintTextPassword);
        this.pinDot1 = this.findViewById(R.id.hidePin1);
        this.pinDot2 = this.findViewById(R.id.hidePin2);
        this.pinDot3 = this.findViewById(R.id.hidePin3);
        this.pinDot4 = this.findViewById(R.id.hidePin4);
        this.number1Button = this.findViewById(R.id.btnNumber1);
        this.number2Button = this.findViewById(R.id.btnNumber2);
        this.number3Button = this.findViewById(R.id.btnNumber3);
        this.number4Button = this.findViewById(R.id.btnNumber4);
        this.number5Button = this.findViewById(R.id.btnNumber5);
        this.number6Button = this.findViewById(R.id.btnNumber6);
        this.number7Button = this.findViewById(R.id.btnNumber7);
        this.number8Button = this.findViewById(R.id.btnNumber8);
        this.number9Button = this.findViewById(R.id.btnNumber9);
        this.number0Button = this.findViewById(R.id.btnNumber0);
        this.clearButton = this.findViewById(R.id.btnClearNumber);
        this.pinDot1.setOnClickListener(this);
        this.pinDot2.setOnClickListener(this);
        this.pinDot3.setOnClickListener(this);
        this.pinDot4.setOnClickListener(this);
        this.number1Button.setOnClickListener(this);
        this.number2Button.setOnClickListener(this);
        this.number3Button.setOnClickListener(this);
        this.number4Button.setOnClickListener(this);
        this.number5Button.setOnClickListener(this);
        this.number6Button.setOnClickListener(this);
        this.number7Button.setOnClickListener(this);
        this.number8Button.setOnClickListener(this);
        this.number9Button.setOnClickListener(this);
        this.number0Button.setOnClickListener(this);
        this.clearButton.setOnClickListener(this);
        this.lockPreferences = new PreferenceHelper(this.getApplicationContext());
    }

    public void writePasswordFile(String password) {
        try {
            // FileWriter without append overwrites .password.txt in the app's private files
            // directory on every call; an I/O error is only printed, and the PIN list already
            // saved in preferences stays in place.
            FileWriter output = new FileWriter(getFilesDir() + "/.password.txt");
            output.write(password);
            output.flush();
            output.close();
            Log.e("PinLockView", "createFile: Sucsess " + output.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onClick(View view) {
        // Maps each keypad button to its digit string; the back button runs the normal back
        // handling, and ids without a case do nothing.
        switch (view.getId()) {
            case R.id.btnBack:
                this.onBackPressed();
                break;
            case R.id.btnClearNumber:
                this.onClearDigit();
                break;
            case R.id.btnNumber0:
                this.onDigitEntered("0");
                break;
            case R.id.btnNumber1:
                this.onDigitEntered("1");
                break;
            case R.id.btnNumber2:
                this.onDigitEntered("2");
                break;
            case R.id.btnNumber3:
                this.onDigitEntered("3");
                break;
            case R.id.btnNumber4:
                this.onDigitEntered("4");
                break;
            case R.id.btnNumber5:
                this.onDigitEntered("5");
                break;
            case R.id.btnNumber6:
                this.onDigitEntered("6");
                break;
            case R.id.btnNumber7:
                this.onDigitEntered("7");
                break;
            case R.id.btnNumber8:
                this.onDigitEntered("8");
                break;
            case R.id.btnNumber9:
                this.onDigitEntered("9");
        }

    }

    protected void onCreate(Bundle savedInstanceState) {
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.pinlock);
        // MainActivity's static ad manager is null if that activity has not been created in this
        // process, so the interstitial is shown only when one exists.
        AdManager adManager = MainActivity.adManager;
        if (adManager != null) {
            adManager.showInterstitial();
        }
        // The list must exist before any key press, because onDigitEntered adds to it directly.
        this.enteredPin = new ArrayList<>();
        this.setupViews();
        this.hintText.setText("Add new Password.");
        Intent mainIntent = this.getIntent();
        if (mainIntent == null) {
            this.finish();
        }

        // Only the values SecurityQuetion and ForgetPassword have an effect after a successful
        // confirmation.
        this.callerActivity = mainIntent.getStringExtra("activityname");
        AdView mAdView = this.findViewById(R.id.adView);
        this.loadAd(mAdView);
    }

    /**
     * Empties all four dots and switches to confirmation, so the next four presses are compared
     * instead of saved; it is called right after the first round is stored.
     */
    public void startConfirmation() {
        this.pinDot1.setBackground(this.getResources().getDrawable(R.drawable.ic_nullcircle_black_24dp));
        this.pinDot2.setBackground(this.getResources().getDrawable(R.drawable.ic_nullcircle_black_24dp));
        this.pinDot3.setBackground(this.getResources().getDrawable(R.drawable.ic_nullcircle_black_24dp));
        this.pinDot4.setBackground(this.getResources().getDrawable(R.drawable.ic_nullcircle_black_24dp));
        this.confirmMode = true;
    }
}
