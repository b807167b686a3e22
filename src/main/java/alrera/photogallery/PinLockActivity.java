package alrera.photogallery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import alrera.photogallery.utills.Utils;

/**
 * Sets the private album's PIN, opened with extra "type" = "newpassword" or "forgotpassword".
 * The PIN is typed twice; a match is saved and opens HomeActivity, or with "forgotpassword" goes
 * back to the one already open.
 */
public class PinLockActivity extends AppCompatActivity {
    private TextView txtPinTitle;
    private EditText edtPin;
    private String firstPin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_lock);
        txtPinTitle = (TextView) findViewById(R.id.txt_pin_title);
        edtPin = (EditText) findViewById(R.id.edt_pin);
        txtPinTitle.setText("Enter a new 4-digit PIN");
        findViewById(R.id.txt_forgot).setVisibility(View.GONE);
        Button btnOk = (Button) findViewById(R.id.btn_pin_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPinEntered(edtPin.getText().toString());
            }
        });
    }

    private void onPinEntered(String pin) {
        edtPin.setText("");
        if (pin.length() != 4) {
            Toast.makeText(this, "Enter 4 digits", Toast.LENGTH_SHORT).show();
        } else if (firstPin == null) {
            firstPin = pin;
            txtPinTitle.setText("Enter the PIN again");
        } else if (firstPin.equals(pin)) {
            PreferencesUtils.saveToPreference(this, Utils.PINCODE, pin);
            // A forgotten PIN is reset from the Home screen that is already open, so finishing
            // goes back to it.
            if (!"forgotpassword".equals(getIntent().getStringExtra("type"))) {
                Intent intent = new Intent(this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            finish();
        } else {
            // A mismatch starts over from the first entry.
            firstPin = null;
            txtPinTitle.setText("Enter a new 4-digit PIN");
            Toast.makeText(this, "PINs do not match", Toast.LENGTH_SHORT).show();
        }
    }
}
