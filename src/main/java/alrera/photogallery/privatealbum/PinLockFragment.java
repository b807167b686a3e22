/*
 * Guards the private album with a PIN. It compares the typed text with the PIN saved in
 * preferences under Utils.PINCODE. A match asks the FragmentChange listener to show the private
 * album fragment. A mismatch clears the field and shows a toast, and the forgot link opens
 * ForgotPassword.
 */
package alrera.photogallery.privatealbum;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import alrera.photogallery.ForgotPassword;
import alrera.photogallery.FragmentChange;
import alrera.photogallery.PreferencesUtils;
import alrera.photogallery.R;
import alrera.photogallery.utills.Utils;

/**
 * Asks for the stored PIN before the private album shows; the right PIN asks the listener for the
 * vault.
 */
public class PinLockFragment extends Fragment {
    /**
     * Set only by newInstance and read when OK is tapped.
     */
    private FragmentChange fragmentChangeListener;

    /**
     * Use this instead of the constructor, because the OK handler calls this listener.
     */
    public static PinLockFragment newInstance(FragmentChange fragmentChange) {
        PinLockFragment fragment = new PinLockFragment();
        fragment.fragmentChangeListener = fragmentChange;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_pin_lock, container, false);
        ((TextView) rootView.findViewById(R.id.txt_pin_title)).setText("Enter your PIN");
        final EditText edtPin = (EditText) rootView.findViewById(R.id.edt_pin);
        rootView.findViewById(R.id.btn_pin_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read on each tap, so a PIN saved elsewhere since the view was built takes
                // effect. It is null when no PIN was ever saved.
                String pin = (String) PreferencesUtils.getValueFromPreference(getActivity(), String.class, Utils.PINCODE, null);
                // equals(null) is false, so with no saved PIN every entry, even an empty one, is
                // rejected.
                if (edtPin.getText().toString().equals(pin)) {
                    // The empty last argument is passed as is to the listener with the fragment
                    // and tag constants.
                    fragmentChangeListener.OnFragmentChange(PrivateAlbumMain.PRIVATEALBUMFRAGMENT,
                            PrivateAlbumMain.PRIVATEALBUM_FRAGMENTTAG, "");
                } else {
                    // The field is cleared only on failure, so the next try starts empty.
                    edtPin.setText("");
                    Toast.makeText(getActivity(), "Wrong PIN", Toast.LENGTH_SHORT).show();
                }
            }
        });
        rootView.findViewById(R.id.txt_forgot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), ForgotPassword.class));
            }
        });
        return rootView;
    }
}
