/*
 * Lets the user recover a forgotten PIN by answering the stored security question. It shows the
 * stored question, compares the typed answer to the stored answer while ignoring case, and on a
 * match opens PinLockActivity in "forgotpassword" mode and finishes. On a mismatch it vibrates and
 * shows a toast. PreferencesUtils reads both strings under "securityquestion" and
 * "securityanswer", each defaulting to "".
 */
package alrera.photogallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class ForgotPassword extends AppCompatActivity {
    protected EditText edtQuestion, edtAnswer;
    protected Button btnSubmit;
    private Context mContext;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_forgot_password);
        mContext = this;
        initView();

    }

    private void initView() {
        edtQuestion = (EditText) findViewById(R.id.edt_question);
        // With no question stored, the field shows the empty default.
        edtQuestion.setText((String) PreferencesUtils
                .getValueFromPreference(mContext, String.class,
                        "securityquestion", ""));
        edtAnswer = (EditText) findViewById(R.id.edt_answer);

        btnSubmit = (Button) findViewById(R.id.btn_submit);
        ButtonClickEvents();
    }

    private void ButtonClickEvents() {
        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                // With no stored answer the default "" is compared, so submitting an empty field
                // matches.
                if (edtAnswer.getText().toString()
                        .equalsIgnoreCase((String) PreferencesUtils
                                .getValueFromPreference(mContext,
                                        String.class, "securityanswer",
                                        ""))) {
                    SecurityQuestion.pinSetupStarted = true;
                    Intent i = new Intent(getApplicationContext(),
                            PinLockActivity.class);
                    i.putExtra("type", "forgotpassword");
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    finish();

                } else {
                    // A 200 ms vibration, together with the toast, signals a wrong answer.
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(200);
                    Toast.makeText(getApplicationContext(),
                            "Enter correct answer", Toast.LENGTH_LONG).show();

                }

            }
        });
    }
}
