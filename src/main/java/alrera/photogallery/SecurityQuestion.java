/*
 * Lets the user pick a security question from a spinner and type an answer, storing both in
 * preferences before moving on to PIN creation. The spinner callback writes the chosen question,
 * or clears it for the hint entry, each time the selection changes. The submit button then reads
 * the question back from preferences rather than from the spinner. Once SetSecurity stores true
 * under Utils.ISSECURITYQUESTTIONSET, later launches skip straight to HomeActivity. Alongside
 * this, an AdMob interstitial is created and loaded in onCreate, and a Facebook interstitial is
 * loaded on each resume and shown by a delayed runnable.
 */
package alrera.photogallery;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import alrera.photogallery.utills.Utils;

public class SecurityQuestion extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    public Toolbar toolbar;
    Spinner spinner;
    TextView txt_security_title;
    String SelectedQuestion;
    EditText edtAnswer;
    ProgressDialog progress;
    ImageView btn_submit;
    private Context mContext;
    /**
     * Set to true just before PinLockActivity is started in new-password mode; being static, it
     * can be read from other classes without a reference to this activity.
     */
    public static boolean pinSetupStarted = false;
    /**
     * Replaced with a new instance on every onResume through loadFBInterstitialAd.
     */
    private InterstitialAd interstitialAdFB;

    /**
     * Created once in onCreate and reused; its listener reloads it after each close.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAdMob;



    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_question);
        // The field must be assigned before loadAdmobAd runs, because loadAdmobAd loads into this
        // field.
        mInterstitialAdMob = showAdmobFullAd();
        loadAdmobAd();
        // ADJUST_PAN keeps the window size fixed and pans the content so the focused answer field
        // stays visible above the soft keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mContext = this;
        // The default false keeps a first run on this screen; after SetSecurity saves true, the
        // next launch starts HomeActivity in a new task and finishes this activity.
        boolean isQuestionSet = (boolean) PreferencesUtils.getValueFromPreference(mContext, Boolean.class, Utils.ISSECURITYQUESTTIONSET, false);
        if (isQuestionSet) {
            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
        initview();
        SetAdapter();
        ButtonClickEvents();
    }

    private void initview() {
        progress = new ProgressDialog(this);
        spinner = (Spinner) findViewById(R.id.spinner1);
        // The activity itself is the listener, so onItemSelected below keeps the stored question
        // in step with the spinner.
        spinner.setOnItemSelectedListener(this);
        txt_security_title = (TextView) findViewById(R.id.txt_security_title);
        edtAnswer = (EditText) findViewById(R.id.edt_answer);
        edtAnswer.setHint("Enter Your Answer");
        btn_submit = (ImageView) findViewById(R.id.btn_submit);
    }

    private void ButtonClickEvents() {
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetSecurity();
            }
        });
    }

    public void SetAdapter() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.spinner_textview, getResources().getStringArray(R.array.array_question));
        adapter.setDropDownViewResource(R.layout.spinner_dropdowntextview);
        spinner.setAdapter(adapter);

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
        // The hint entry clears any stored question. Any other entry replaces it, so the question
        // saved is the one shown when the answer is submitted.
        SelectedQuestion = (String) parent.getItemAtPosition(position);
        if (SelectedQuestion.equalsIgnoreCase(getResources().getString(R.string.spinner_hint))) {
            PreferencesUtils.saveToPreference(mContext, "securityquestion", null);
        } else {

            PreferencesUtils.saveToPreference(mContext, "securityquestion", SelectedQuestion);

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @SuppressLint("WrongConstant")
    public void SetSecurity() {
        // Null here means the hint entry is selected or no question has been stored, and the user
        // is asked to pick one.
        String question = (String) PreferencesUtils.getValueFromPreference(mContext, String.class, "securityquestion", null);
        System.out.println("----Select---->" + question);
        if (question == null) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.select_question_msg), Toast.LENGTH_LONG).show();
        } else if (edtAnswer.getText().length() > 0) {
            PreferencesUtils.saveToPreference(mContext, "securityanswer", edtAnswer.getText().toString());
            // Setting this flag is what makes onCreate redirect to HomeActivity on later launches.
            PreferencesUtils.saveToPreference(getApplicationContext(), Utils.ISSECURITYQUESTTIONSET, true);
            SecurityQuestion.pinSetupStarted = true;
            Intent intent = new Intent(getApplicationContext(), PinLockActivity.class);
            intent.putExtra("type", "newpassword");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.enter_answer_msg), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Builds and configures the AdMob interstitial without loading or showing it. The listener
     * requests a fresh ad each time one is closed, so another is ready for the next
     * showAdmobInterstitial call.
     */
    private com.google.android.gms.ads.InterstitialAd showAdmobFullAd() {
        com.google.android.gms.ads.InterstitialAd interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadAdmobAd();
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }
        });
        return interstitialAd;
    }

    private void loadAdmobAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAdMob.loadAd(adRequest);
    }

    /**
     * Shows the ad only once it has finished loading; otherwise the call does nothing.
     */
    private void showAdmobInterstitial() {
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }


    /**
     * Creates a new Facebook interstitial on each call and starts loading it. When an ad is
     * dismissed, the listener clears fbshow so the runnable no longer shows ads, starts another
     * load and removes any pending runnable.
     */
    private void loadFBInterstitialAd() {
        interstitialAdFB = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
        interstitialAdFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                fbshow = false;
                interstitialAdFB.loadAd();
                handler.removeCallbacks(runnable);
            }
        });
        interstitialAdFB.loadAd();
    }

    private void showFBInterstitial() {
        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            // Show the ad
            interstitialAdFB.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadFBInterstitialAd();
        // After 3000 ms the runnable tries to show the Facebook ad. If the ad has not loaded by
        // then, nothing is shown for this resume.
        handler.postDelayed(runnable, 3000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending runnable so it does not fire after the activity is gone.
        handler.removeCallbacks(runnable);
    }

    /**
     * Field initializers run before onCreate, so onResume and onDestroy can rely on the handler
     * and runnable existing.
     */
    Handler handler = new Handler();
    /**
     * Starts true and is set false only in onInterstitialDismissed. After that, the runnable shows
     * no further ads for this activity instance.
     */
    boolean fbshow = true;
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (fbshow) {
                showFBInterstitial();
            }
        }
    };
}
