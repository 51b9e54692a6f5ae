/*
 * Runs a three-stage PIN change on a four-digit keypad: the old PIN, a new PIN, then the new PIN
 * again. Digit buttons append to enteredPin through addDigit, which fills one dot per digit and
 * calls verifyPin on the fourth, and the clear button removes the last digit. verifyPin uses step
 * to track the stage and holds the candidate under "tempPassword" in preferences between stages.
 * When the confirmation matches, it stores the PIN as "currentPassword", writes it to a file and
 * closes the screen.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity;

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

public class ChangePassword extends BaseActivity implements View.OnClickListener {
    private Button pinDot1, pinDot2, pinDot3, pinDot4;
    private TextView hintText;
    private Button numberButton1, numberButton2, numberButton3, numberButton4;
    private Button numberButton5, numberButton6, numberButton7, numberButton8;
    private Button numberButton9, numberButton0;
    private ImageView clearButton, backButton;
    private LinearLayout shakeLayout;
    /**
     * The digits entered so far in the current stage, as one-character strings. verifyPin clears
     * it on every path that keeps the screen open, so it never holds more than four.
     */
    private ArrayList<String> enteredPin;
    private int step = 0;
    private TextView toolbarTitle;
    private Toolbar toolbar;

    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);
        AdManager adManager = MainActivity.adManager;
        if (adManager != null) {
            adManager.showInterstitial();
        }
        enteredPin = new ArrayList();
        preferences = new PreferenceHelper(getApplicationContext());
        initViews();
        loadAd((AdView) findViewById(R.id.adView));
    }

    /**
     * Joins the digits with no separator, so ["1","2","3","4"] becomes "1234", and writes that
     * string to the file.
     */
    private void savePasswordList(ArrayList<String> pin) {
        StringBuilder stringBuilder = new StringBuilder();
        for (String digit : pin) {
            stringBuilder.append(digit);
        }
        writePasswordFile(stringBuilder.toString());
    }

    /**
     * Each digit fills the dot for its position, and the fourth also triggers verifyPin, so there
     * is no separate submit step.
     */
    private void addDigit(String number) {
        enteredPin.add(number);
        if (enteredPin.size() == 1) {
            pinDot1.setBackground(getResources().getDrawable(R.drawable.ic_circle_fill_black_24dp));
        } else if (enteredPin.size() == 2) {
            pinDot2.setBackground(getResources().getDrawable(R.drawable.ic_circle_fill_black_24dp));
        } else if (enteredPin.size() == 3) {
            pinDot3.setBackground(getResources().getDrawable(R.drawable.ic_circle_fill_black_24dp));
        } else if (enteredPin.size() == 4) {
            pinDot4.setBackground(getResources().getDrawable(R.drawable.ic_circle_fill_black_24dp));
            verifyPin();
        }
    }

    /**
     * Empties the dot for the current length before removing the last digit, so the number of
     * filled dots always equals the list's length. With nothing entered, it only resets the hint.
     */
    private void removeDigit() {
        if (enteredPin.size() == 0) {
            hintText.setText("Enter Password.");
            enteredPin.clear();
        } else if (enteredPin.size() == 1) {
            pinDot1.setBackground(getResources().getDrawable(R.drawable.ic_nullcircle_black_24dp));
            enteredPin.remove(enteredPin.size() - 1);
        } else if (enteredPin.size() == 2) {
            pinDot2.setBackground(getResources().getDrawable(R.drawable.ic_nullcircle_black_24dp));
            enteredPin.remove(enteredPin.size() - 1);
        } else if (enteredPin.size() == 3) {
            pinDot3.setBackground(getResources().getDrawable(R.drawable.ic_nullcircle_black_24dp));
            enteredPin.remove(enteredPin.size() - 1);
        } else if (enteredPin.size() == 4) {
            pinDot4.setBackground(getResources().getDrawable(R.drawable.ic_nullcircle_black_24dp));
            enteredPin.remove(enteredPin.size() - 1);
        }
    }

    /**
     * Must run after setContentView. It binds the toolbar and keypad views, routes their clicks to
     * onClick and sets the opening hint for step 0.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        backButton = (ImageView) toolbar.findViewById(R.id.btnBack);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText("Change Password");
        toolbarTitle.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        setSupportActionBar(toolbar);
        shakeLayout = findViewById(R.id.layoutShakeAnimation);
        LinearLayout pinLockViewLayout = findViewById(R.id.pinLockViewLayout);
        hintText = findViewById(R.id.txtHintTextPassword);
        pinDot1 = findViewById(R.id.hidePin1);
        pinDot2 = findViewById(R.id.hidePin2);
        pinDot3 = findViewById(R.id.hidePin3);
        pinDot4 = findViewById(R.id.hidePin4);
        numberButton1 = findViewById(R.id.btnNumber1);
        numberButton2 = findViewById(R.id.btnNumber2);
        numberButton3 = findViewById(R.id.btnNumber3);
        numberButton4 = findViewById(R.id.btnNumber4);
        numberButton5 = findViewById(R.id.btnNumber5);
        numberButton6 = findViewById(R.id.btnNumber6);
        numberButton7 = findViewById(R.id.btnNumber7);
        numberButton8 = findViewById(R.id.btnNumber8);
        numberButton9 = findViewById(R.id.btnNumber9);
        numberButton0 = findViewById(R.id.btnNumber0);
        clearButton = findViewById(R.id.btnClearNumber);
        pinDot1.setOnClickListener(this);
        pinDot2.setOnClickListener(this);
        pinDot3.setOnClickListener(this);
        pinDot4.setOnClickListener(this);
        numberButton1.setOnClickListener(this);
        numberButton2.setOnClickListener(this);
        numberButton3.setOnClickListener(this);
        numberButton4.setOnClickListener(this);
        numberButton5.setOnClickListener(this);
        numberButton6.setOnClickListener(this);
        numberButton7.setOnClickListener(this);
        numberButton8.setOnClickListener(this);
        numberButton9.setOnClickListener(this);
        numberButton0.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        hintText.setText("Enter Old Password.");
    }

    /**
     * Shared failure path: it empties the entry, plays the shake animation, vibrates for 800 ms
     * and empties all four dots. The hint text is left as the caller set it.
     */
    private void resetPin() {
        enteredPin.clear();
        shakeLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake));
        ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(800);
        pinDot1.setBackground(getResources().getDrawable(R.drawable.ic_nullcircle_black_24dp));
        pinDot2.setBackground(getResources().getDrawable(R.drawable.ic_nullcircle_black_24dp));
        pinDot3.setBackground(getResources().getDrawable(R.drawable.ic_nullcircle_black_24dp));
        pinDot4.setBackground(getResources().getDrawable(R.drawable.ic_nullcircle_black_24dp));
    }

    // step 0: checking the old password, 1: entering the new one, 2: confirming it
    private void verifyPin() {
        // The list comparison needs the same digits in the same order, so entering 1234 matches a
        // stored ["1","2","3","4"].
        if (enteredPin.equals(preferences.getStringList("currentPassword"))) {
            if (step == 0) {
                step = 1;
                enteredPin.clear();
                hintText.setText("Enter New Password.");

                pinDot1.setBackground(getResources().getDrawable(R.drawable.ic_nullcircle_black_24dp));
                pinDot2.setBackground(getResources().getDrawable(R.drawable.ic_nullcircle_black_24dp));
                pinDot3.setBackground(getResources().getDrawable(R.drawable.ic_nullcircle_black_24dp));
                pinDot4.setBackground(getResources().getDrawable(R.drawable.ic_nullcircle_black_24dp));
                return;
            }
            // At the new or confirm stage, entering the current PIN sets step to 1 and falls
            // through to resetPin, so the user must enter a new PIN again.
            step = 1;
            Toast.makeText(this, "You can't use old Password as current Password.", Toast.LENGTH_LONG).show();
            Toast.makeText(this, "Set Diffrent Password.", Toast.LENGTH_LONG).show();
        }
        else {
            if (step == 1) {
                // The first new PIN is held in preferences under tempPassword until the
                // confirmation stage compares against it.
                preferences.putStringList("tempPassword", enteredPin);
                step = 2;
                enteredPin.clear();
                hintText.setText("Confirm Password.");
                pinDot1.setBackground(getResources().getDrawable(R.drawable.ic_nullcircle_black_24dp));
                pinDot2.setBackground(getResources().getDrawable(R.drawable.ic_nullcircle_black_24dp));
                pinDot3.setBackground(getResources().getDrawable(R.drawable.ic_nullcircle_black_24dp));
                pinDot4.setBackground(getResources().getDrawable(R.drawable.ic_nullcircle_black_24dp));
                return;
            } else if (step != 2) {
                Toast.makeText(getApplicationContext(), "Invalid Password.", Toast.LENGTH_LONG).show();
                hintText.setText("Enter old Password.");
                enteredPin.clear();
                shakeLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake));
                ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(800);

                pinDot1.setBackground(getResources().getDrawable(R.drawable.ic_nullcircle_black_24dp));
                pinDot2.setBackground(getResources().getDrawable(R.drawable.ic_nullcircle_black_24dp));
                pinDot3.setBackground(getResources().getDrawable(R.drawable.ic_nullcircle_black_24dp));
                pinDot4.setBackground(getResources().getDrawable(R.drawable.ic_nullcircle_black_24dp));
                return;
            } else if (joinStrings(preferences.getStringList("tempPassword")).equals(joinStrings(enteredPin))) {
                preferences.putStringList("currentPassword", enteredPin);
                preferences.putInt("isLockStatus", 2);
                savePasswordList(enteredPin);
                finish();
                return;
            } else if (step == 2) {
                step = 1;
                Toast.makeText(getApplicationContext(), "Invalid Confirm Password.", Toast.LENGTH_SHORT).show();
                hintText.setText("Enter New Password.");
            } else {
                step = 0;
            }
        }
        resetPin();
    }

    /**
     * Overwrites .password.txt in the app's internal files directory with the given string. Any
     * error is only printed, so the preference values already saved stay in place.
     */
    public void writePasswordFile(String data) {
        try {
            FileWriter writer = new FileWriter(getFilesDir() + "/.password.txt");
            writer.write(data);

            writer.flush();
            writer.close();
            Log.e("ChangePassword", "createFile: Sucsess " + writer.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each digit button adds its own digit as a string, and the back button leaves without
     * changing anything. Clicks on the dots reach the default branch and are ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                onBackPressed();
                return;
            case R.id.btnClearNumber:
                removeDigit();
                return;
            case R.id.btnNumber0:
                addDigit("0");
                return;
            case R.id.btnNumber1:
                addDigit("1");
                return;
            case R.id.btnNumber2:
                addDigit("2");
                return;
            case R.id.btnNumber3:
                addDigit("3");
                return;
            case R.id.btnNumber4:
                addDigit("4");
                return;
            case R.id.btnNumber5:
                addDigit("5");
                return;
            case R.id.btnNumber6:
                addDigit("6");
                return;
            case R.id.btnNumber7:
                addDigit("7");
                return;
            case R.id.btnNumber8:
                addDigit("8");
                return;
            case R.id.btnNumber9:
                addDigit("9");
                return;
            default:
                return;
        }
    }
}
