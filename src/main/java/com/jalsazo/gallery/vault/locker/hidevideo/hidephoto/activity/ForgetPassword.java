/*
 * Checks a typed answer against the stored security answer before a new PIN can be set. onCreate
 * shows an interstitial when MainActivity has made its ad manager, binds the toolbar's back button
 * and the submit button to onClick, and fills in the stored question. onClick either goes back, or
 * compares the answer: a match opens PinLock with an extra saying where it came from, and a
 * mismatch shows a toast.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.R;

/**
 * Asks the saved security question. The right answer opens PinLock with "ForgetPassword" as the
 * caller name, and PinLock finishes this screen through instance once the new PIN is set.
 */
public class ForgetPassword extends BaseActivity implements View.OnClickListener {
    /**
     * Points at the most recently created screen. It is set in onCreate and never cleared in this
     * class, so it still refers to that screen after the screen finishes.
     */
    public static ForgetPassword instance;
    private ImageView backButton;
    private TextView toolbarTitle, questionText;
    private EditText answerEdit;
    private Button submitButton;
    private Toolbar toolbar;

    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flags are set before super.onCreate and setContentView, so the first
        // layout is drawn without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_password);
        instance = this;
        // adManager is a static field on MainActivity, so the ad is skipped whenever MainActivity
        // has not made it.
        if (MainActivity.adManager != null) {
            MainActivity.adManager.showInterstitial();
        }

        toolbar = findViewById(R.id.my_toolbar);
        backButton = toolbar.findViewById(R.id.btnBack);
        toolbarTitle = toolbar.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText("Forget Password");
        toolbarTitle.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        setSupportActionBar(toolbar);

        questionText = findViewById(R.id.txtQuestion);
        answerEdit = findViewById(R.id.editAnswer);
        submitButton = findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(this);
        // "question" and "questionanswer" are the keys SecurityQuetion saves under.
        questionText.setText(preferences.getString("question"));
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnBack) {
            onBackPressed();
        } else if (id == R.id.btnSubmit) {
            // SecurityQuetion saved the answer trimmed, so it is compared trimmed.
            if (answerEdit.getText().toString().trim().equals(preferences.getString("questionanswer"))) {
                // This screen is not finished here, so it stays under PinLock, and the typed
                // answer stays in the field.
                Intent intent = new Intent(this, PinLock.class);
                intent.putExtra("activityname", "ForgetPassword");
                startActivity(intent);
            } else {
                // A wrong answer leaves the typed text in place, so the user can edit it and
                // submit again.
                Toast.makeText(this, "Wrong Answer.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
