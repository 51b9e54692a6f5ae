/*
 * Screen where the user picks a recovery question and enters an answer and an email, which are
 * saved before moving on to the PIN screen. onCreate sends the toolbar back button and the submit
 * button to the same onClick, fills the spinner through QuestionAdapter and loads the banner. The
 * spinner listener keeps selectedQuestion current. onClick checks the inputs in a fixed order and,
 * once all pass, writes them to PreferenceHelper under fixed keys, starts PinLock and finishes
 * this activity.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.R;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.util.PreferenceHelper;

import java.util.ArrayList;

public class SecurityQuetion extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private Button submitButton;
    /**
     * Points at the most recently created screen, assigned in onCreate, so other classes can reach
     * it statically.
     */
    public static SecurityQuetion instance;
    /**
     * Holds the literal text "null" until the spinner reports a selection. A Spinner reports its
     * initial position 0, so before the user chooses, this becomes the "Select Question"
     * placeholder.
     */
    private String selectedQuestion = "null";

    private EditText answerEdit, emailEdit;

    private PreferenceHelper securityPreferences;
    private TextView toolbarTitle;
    private Toolbar toolbar;

    /**
     * Returns false for null. Otherwise the whole text must match the platform's email pattern, so
     * a stray leading space makes it fail.
     */
    public static final boolean isValidEmail(CharSequence target) {
        if (target == null) return false;
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Entry 0 is a placeholder rather than a question. onClick rejects it by comparing text, so
     * changing its wording here means changing that check too.
     */
    private void setupSpinner() {
        Spinner spinner = (Spinner) findViewById(R.id.spinnerCustom);
        ArrayList<String> questions = new ArrayList<>();
        questions.add("Select Question");
        questions.add("What's your father name?");
        questions.add("What's your mother name?");
        questions.add("What's your favorite movie?");
        questions.add("What's your pets name?");
        questions.add("What's your dream job?");
        questions.add("In whats city did you parents meed?");
        spinner.setAdapter(new QuestionAdapter(this, questions));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Stores the item's text, not its index, so the saved question is the exact
                // sentence shown in the list.
                SecurityQuetion.this.selectedQuestion = adapterView.getItemAtPosition(position).toString();
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Checks run in order: question chosen, answer present, answer longer than four characters,
     * then a valid email. The first failing check shows its toast and nothing is saved.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id != R.id.btnBack) {
            if (id == R.id.btnSubmit) {
                if (this.selectedQuestion.equals("Select Question")) {
                    Toast.makeText(this, "Please select question.", Toast.LENGTH_LONG).show();
                } else if (this.answerEdit.getText() == null) {
                    Toast.makeText(this, "Please enter answer.", Toast.LENGTH_LONG).show();
                } else if (this.answerEdit.getText().length() <= 4) {
                    Toast.makeText(this, "more character", Toast.LENGTH_LONG).show();
                } else if (isValidEmail(this.emailEdit.getText())) {
                    // All three values are written before PinLock starts, under the keys
                    // "question", "questionanswer" and "email".
                    this.securityPreferences.putString("question", this.selectedQuestion);
                    this.securityPreferences.putString("questionanswer", this.answerEdit.getText().toString().trim());
                    this.securityPreferences.putString("email", this.emailEdit.getText().toString().trim());

                    Intent intent = new Intent(this, PinLock.class);
                    // The "activityname" extra tells PinLock which screen opened it. finish() then
                    // removes this screen from the back stack.
                    intent.putExtra("activityname", "SecurityQuetion");
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(this, "Invalid Email Address", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            onBackPressed();
        }
    }

    @SuppressLint("ResourceType")
    protected void onCreate(Bundle bundle) {
        // The fullscreen flag is set before the content view is created.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(bundle);
        setContentView(R.layout.security_question);
        // Set before the rest of setup, so the static reference exists even while views are still
        // being bound.
        instance = this;

        // adManager is static and may be null, so the call is skipped when it is absent.
        if (MainActivity.adManager != null) {
            MainActivity.adManager.showInterstitial();
        }

        this.toolbar = findViewById(R.id.my_toolbar);
        // The back button and title are looked up inside the toolbar, so they must be children of
        // my_toolbar in the layout.
        this.backButton = this.toolbar.findViewById(R.id.btnBack);
        this.toolbarTitle = this.toolbar.findViewById(R.id.toolbarTitle);
        this.toolbarTitle.setText("Security Quetion");
        this.toolbarTitle.setVisibility(View.VISIBLE);
        this.backButton.setOnClickListener(this);
        setSupportActionBar(this.toolbar);

        this.submitButton = findViewById(R.id.btnSubmit);
        this.answerEdit = findViewById(R.id.editAnswer);

        this.emailEdit = findViewById(R.id.editEmail);
        this.submitButton.setOnClickListener(this);

        // A separate helper on the application context is used for the saved answers, apart from
        // the one BaseActivity creates.
        this.securityPreferences = new PreferenceHelper(getApplicationContext());
        setupSpinner();

        loadAd((AdView) findViewById(R.id.adView));
    }

    /**
     * Adapter over a fixed list of question strings. Each view is built anew with the Cairo font,
     * and the convertView passed in is not reused.
     */
    public class QuestionAdapter extends BaseAdapter implements SpinnerAdapter {
        private ArrayList<String> questions;

        public QuestionAdapter(Context context, ArrayList<String> questions) {
            this.questions = questions;
        }

        public int getCount() {
            return this.questions.size();
        }

        public Object getItem(int position) {
            return this.questions.get(position);
        }

        /**
         * The list index doubles as the item id.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * The closed spinner shows the selected text with a drop-down arrow drawn on the right.
         */
        public View getView(int position, View view, ViewGroup viewGroup) {
            Typeface typeface = Typeface.createFromAsset(SecurityQuetion.this.getAssets(), "fonts/Cairo-SemiBold.ttf");
            TextView textView = new TextView(SecurityQuetion.this);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setPadding(18, 18, 18, 18);
            textView.setTextSize(15.0f);
            textView.setTypeface(typeface);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down_black_24dp, 0);
            textView.setText(this.questions.get(position));
            textView.setTextColor(SecurityQuetion.this.getResources().getColor(R.color.spinner_text_color));
            return textView;
        }

        /**
         * Drop-down rows match getView's text styling but have no arrow drawable.
         */
        public View getDropDownView(int position, View view, ViewGroup viewGroup) {
            Typeface typeface = Typeface.createFromAsset(SecurityQuetion.this.getAssets(), "fonts/Cairo-SemiBold.ttf");
            TextView textView = new TextView(SecurityQuetion.this);
            textView.setPadding(18, 18, 18, 18);
            textView.setTextSize(15.0f);
            textView.setTypeface(typeface);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setText(this.questions.get(position));
            textView.setTextColor(SecurityQuetion.this.getResources().getColor(R.color.spinner_text_color));
            return textView;
        }
    }

    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onRestart() {
        super.onRestart();
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onStop() {
        super.onStop();
    }
}
