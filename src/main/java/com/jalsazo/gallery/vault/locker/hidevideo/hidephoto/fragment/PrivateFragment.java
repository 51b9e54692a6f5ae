/*
 * Guards the hidden photos and videos behind a four-digit PIN inside the Private tab. onCreateView
 * binds the three panels, the four PIN dots and the keypad, and may start security setup. onResume
 * calls showLockState, which reads isLockStatus and shows the matching panel; when locked it also
 * clears the keypad and removes any vault child. Each digit tap goes through addDigit, which fills
 * one dot. At the fourth digit it compares the entry with currentPassword and stores status 2 on a
 * match.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.R;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity.ForgetPassword;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity.MainActivity;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.activity.SecurityQuetion;
import com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.util.PreferenceHelper;

import java.util.ArrayList;

/**
 * The Private tab. isLockStatus 0 (no PIN set) sends the user to SecurityQuetion, 1 asks for the
 * PIN, and 2 (unlocked) shows HidePhotoFragment or HideVideoFragment, one at a time, because both
 * bind the same toolbar buttons when their view is created.
 */
public class PrivateFragment extends BaseFragment implements View.OnClickListener {
    // Index i of this array is the button for digit i.
    private static final int[] numberButtonIds = {R.id.btnNumber0, R.id.btnNumber1, R.id.btnNumber2,
            R.id.btnNumber3, R.id.btnNumber4, R.id.btnNumber5, R.id.btnNumber6, R.id.btnNumber7,
            R.id.btnNumber8, R.id.btnNumber9};

    private PreferenceHelper prefs;
    /**
     * Holds the digits typed so far as one-character strings, from 0 to 4 of them. Its size picks
     * the dot to fill or empty.
     */
    private ArrayList<String> enteredPin;
    private LinearLayout noSecurityLayout, pinLayout, vaultLayout, shakeLayout;
    private TextView hintText;
    /**
     * The four dots in order: pinDots[k] is filled once digit k+1 has been typed.
     */
    private View[] pinDots;
    private Button photosButton, videosButton;
    /**
     * Holds the child now in the vault frame, or null while locked or before the first unlock.
     * showLockState adds HidePhotoFragment only when this is null.
     */
    private Fragment shownFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_private, container, false);
        prefs = new PreferenceHelper(getActivity());
        enteredPin = new ArrayList<>();
        // GalleryFragment re-adds this same instance, and the vault child went with the old view.
        shownFragment = null;

        noSecurityLayout = rootView.findViewById(R.id.privateNoSecurityLayout);
        pinLayout = rootView.findViewById(R.id.privatePinLayout);
        vaultLayout = rootView.findViewById(R.id.privateVaultLayout);
        shakeLayout = rootView.findViewById(R.id.layoutShakeAnimation);
        hintText = rootView.findViewById(R.id.txtHintTextPassword);
        pinDots = new View[]{rootView.findViewById(R.id.hidePin1), rootView.findViewById(R.id.hidePin2),
                rootView.findViewById(R.id.hidePin3), rootView.findViewById(R.id.hidePin4)};
        for (int id : numberButtonIds) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        rootView.findViewById(R.id.btnClearNumber).setOnClickListener(this);
        rootView.findViewById(R.id.btnForgotPassword).setOnClickListener(this);
        rootView.findViewById(R.id.btnSetSecurity).setOnClickListener(this);
        photosButton = rootView.findViewById(R.id.btnPrivatePhotos);
        videosButton = rootView.findViewById(R.id.btnPrivateVideos);
        photosButton.setOnClickListener(this);
        videosButton.setOnClickListener(this);

        // With no PIN set the user is sent once to set one; onResume shows the matching screen.
        if (prefs.getInt("isLockStatus", 0) == 0) {
            Toast.makeText(getActivity(), "Please Set Security!!", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(getActivity(), SecurityQuetion.class));
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again here so that coming back from SecurityQuetion / PinLock shows the PIN pad.
        showLockState();
    }

    private void showLockState() {
        int lockStatus = prefs.getInt("isLockStatus", 0);
        // Any stored value other than 0 or 1, not only 2, hides both of these panels and takes the
        // vault branch below.
        noSecurityLayout.setVisibility(lockStatus == 0 ? View.VISIBLE : View.GONE);
        pinLayout.setVisibility(lockStatus == 1 ? View.VISIBLE : View.GONE);
        if (lockStatus == 0 || lockStatus == 1) {
            vaultLayout.setVisibility(View.GONE);
            // MainActivity's toolbar buttons are static there and are hidden while the vault is
            // locked.
            MainActivity.btnSelectAll.setVisibility(View.GONE);
            MainActivity.btnAddAlbum.setVisibility(View.GONE);
            MainActivity.btnSortAlbum.setVisibility(View.GONE);
            hintText.setText("Enter Password.");
            // The dots are emptied here too, so a half-typed PIN does not survive leaving the tab
            // and coming back.
            clearPin();
            // A locked vault keeps no hidden list on screen; unlocking builds it again.
            if (shownFragment != null) {
                // commit runs later on the main thread, so the removed child can stay attached for
                // a moment after the reference is cleared.
                getChildFragmentManager().beginTransaction().remove(shownFragment).commit();
                shownFragment = null;
            }
        } else {
            vaultLayout.setVisibility(View.VISIBLE);
            // Only the first unlock picks photos. Later resumes keep whichever child the user
            // chose.
            if (shownFragment == null) {
                showVaultFragment(new HidePhotoFragment());
            }
        }
    }

    private void showVaultFragment(Fragment fragment) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // replace drops whatever child is in the frame, so only one of the two vault fragments is
        // ever attached.
        transaction.replace(R.id.private_frame_layout, fragment);
        transaction.commit();
        shownFragment = fragment;
        // Exactly one of the two buttons ends up selected, matching the fragment just shown.
        photosButton.setSelected(fragment instanceof HidePhotoFragment);
        videosButton.setSelected(fragment instanceof HideVideoFragment);
    }

    private void addDigit(String number) {
        enteredPin.add(number);
        // The first digit fills pinDots[0] and the fourth fills pinDots[3].
        pinDots[enteredPin.size() - 1].setBackground(getResources().getDrawable(R.drawable.ic_circle_fill_black_24dp));
        // The PIN is judged as soon as the fourth digit lands; there is no submit key.
        if (enteredPin.size() == 4) {
            // Same key and comparison as ChangePassword's check of the old PIN.
            if (enteredPin.equals(prefs.getStringList("currentPassword"))) {
                // Status 2 is kept in preferences, so the vault stays open through later onResume
                // calls until another status is stored.
                prefs.putInt("isLockStatus", 2);
                showLockState();
            } else {
                Toast.makeText(getActivity(), "Invalid Password.", Toast.LENGTH_SHORT).show();
                shakeLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake));
                // A wrong PIN empties the entry, so the next tap starts a fresh set of four.
                clearPin();
            }
        }
    }

    private void removeDigit() {
        if (enteredPin.size() > 0) {
            // The dot index comes from the current size, so the dot is emptied before the digit is
            // removed: with three digits, pinDots[2] is emptied.
            pinDots[enteredPin.size() - 1].setBackground(getResources().getDrawable(R.drawable.ic_nullcircle_black_24dp));
            enteredPin.remove(enteredPin.size() - 1);
        }
    }

    private void clearPin() {
        enteredPin.clear();
        for (View pinDot : pinDots) {
            pinDot.setBackground(getResources().getDrawable(R.drawable.ic_nullcircle_black_24dp));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnClearNumber:
                removeDigit();
                return;
            case R.id.btnForgotPassword:
                // The vault state is left unchanged here; onResume reads the status again on
                // return.
                startActivity(new Intent(getActivity(), ForgetPassword.class));
                return;
            case R.id.btnSetSecurity:
                startActivity(new Intent(getActivity(), SecurityQuetion.class));
                return;
            case R.id.btnPrivatePhotos:
                showVaultFragment(new HidePhotoFragment());
                return;
            case R.id.btnPrivateVideos:
                showVaultFragment(new HideVideoFragment());
                return;
            default:
                // The digit is the button's index in the array, written as text: btnNumber7 gives
                // "7".
                for (int i = 0; i < numberButtonIds.length; i++) {
                    if (numberButtonIds[i] == view.getId()) {
                        addDigit(String.valueOf(i));
                    }
                }
        }
    }
}
