/*
 * Drives the first-run and PIN screens through Robolectric. SecurityQuestion stores a chosen
 * question and answer in preferences, then starts PinLockActivity in "newpassword" mode, which
 * accepts a PIN only when it is typed the same twice. ForgotPassword checks the stored answer and
 * reopens PinLockActivity in "forgotpassword" mode. The Private tab of HomeActivity asks for the
 * stored PIN each time it is shown. Each test starts from AndroidHost.setUp(), and started
 * activities are read from the application's queue of started intents, so each nextStarted() call
 * consumes one intent.
 */
package alrera.photogallery;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import alrera.photogallery.privatealbum.PinLockFragment;
import alrera.photogallery.privatealbum.PrivateAlbumMain;
import alrera.photogallery.utills.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The security question, setting a PIN, a forgotten PIN and the Private tab.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunAndPinTest {
    /**
     * Application context used for the preference reads and writes and for the vibrator lookup.
     */
    private final Context app = AndroidHost.app();

    @Before
    public void setUp() {
        AndroidHost.setUp();
    }

    /**
     * Pops the next intent the application was asked to start, or null when none is queued; each
     * call removes that intent, so two checks in a row see different starts.
     */
    private static Intent nextStarted() {
        return shadowOf(AndroidHost.app()).getNextStartedActivity();
    }

    /**
     * Types a PIN and presses the OK button found in the same parent view as the field, so it
     * works both in PinLockActivity and in the Private tab's PIN screen; one call is one entry,
     * and a new PIN needs two calls.
     */
    private static void enterPin(TextView pinField, String pin) {
        pinField.setText(pin);
        ((android.view.View) pinField.getParent()).findViewById(R.id.btn_pin_ok).performClick();
    }

    @Test
    public void firstRunSavesQuestionAndAnswerThenAsksForANewPin() {
        // Index 0 of the spinner is the hint, so a submit before choosing a real question is
        // refused with a toast even though an answer is typed.
        SecurityQuestion screen = Robolectric.buildActivity(SecurityQuestion.class).setup().get();
        Spinner spinner = screen.findViewById(R.id.spinner1);
        assertEquals(screen.getString(R.string.spinner_hint), spinner.getItemAtPosition(0));
        EditText answer = screen.findViewById(R.id.edt_answer);

        answer.setText("Rex");
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals(screen.getString(R.string.select_question_msg), ShadowToast.getTextOfLatestToast());

        // Choosing item 1 takes effect only once the main looper runs the spinner's selection
        // callback, hence idle() before the next submit.
        spinner.setSelection(1);
        AndroidHost.idle();
        // With a question chosen, an empty answer is refused next, with its own message.
        answer.setText("");
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals(screen.getString(R.string.enter_answer_msg), ShadowToast.getTextOfLatestToast());

        // The ads stand-ins never fill: the delayed show does nothing.
        shadowOf(screen.getMainLooper()).idleFor(Duration.ofSeconds(4));
        answer.setText("Rex");
        screen.findViewById(R.id.btn_submit).performClick();
        Intent pin = nextStarted();
        assertEquals(PinLockActivity.class.getName(), pin.getComponent().getClassName());
        assertEquals("newpassword", pin.getStringExtra("type"));
        assertEquals(spinner.getItemAtPosition(1), PreferencesUtils.getValueFromPreference(app, String.class, "securityquestion", null));
        assertEquals("Rex", PreferencesUtils.getValueFromPreference(app, String.class, "securityanswer", null));

        // A second launch, now that a question is stored, skips the form and goes straight to
        // HomeActivity.
        Robolectric.buildActivity(SecurityQuestion.class).setup();
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void pickingTheHintAgainClearsTheStoredQuestion() {
        // Choosing question 2 and then the hint again must leave no question stored, so the saved
        // value follows the current selection rather than the last real one.
        SecurityQuestion screen = Robolectric.buildActivity(SecurityQuestion.class).setup().get();
        Spinner spinner = screen.findViewById(R.id.spinner1);
        spinner.setSelection(2);
        AndroidHost.idle();
        spinner.setSelection(0);
        AndroidHost.idle();
        assertNull(PreferencesUtils.getValueFromPreference(app, String.class, "securityquestion", null));
    }

    @Test
    public void theQuestionSavedIsTheOneShownAtSubmit() {
        SecurityQuestion screen = Robolectric.buildActivity(SecurityQuestion.class).setup().get();
        Spinner spinner = screen.findViewById(R.id.spinner1);
        // Selecting 1 and then 2 before submitting checks that the later selection is the one
        // written.
        spinner.setSelection(1);
        AndroidHost.idle();
        spinner.setSelection(2);
        AndroidHost.idle();
        ((EditText) screen.findViewById(R.id.edt_answer)).setText("Pho");
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals(spinner.getItemAtPosition(2), PreferencesUtils.getValueFromPreference(app, String.class, "securityquestion", null));
    }

    @Test
    public void newPinMustBeTypedTheSameTwice() {
        // The PIN screen is built from its own launch intent carrying type "newpassword", the same
        // extra SecurityQuestion sends.
        PinLockActivity screen = Robolectric.buildActivity(PinLockActivity.class,
                new Intent(app, PinLockActivity.class).putExtra("type", "newpassword")).setup().get();
        EditText pinField = screen.findViewById(R.id.edt_pin);
        // A mismatched second entry keeps the screen open and starts nothing, and the next pair is
        // read from a fresh first entry.
        enterPin(pinField, "1234");
        enterPin(pinField, "1243");
        assertEquals("PINs do not match", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertNull(nextStarted());

        // Matching entries store the PIN under Utils.PINCODE, start HomeActivity and finish the
        // screen.
        enterPin(pinField, "1234");
        enterPin(pinField, "1234");
        assertEquals("1234", PreferencesUtils.getValueFromPreference(app, String.class, Utils.PINCODE, null));
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void forgottenPinIsResetByTheAnswerAndGuardsThePrivateTab() {
        // Question, answer and an old PIN are seeded, and one file placed in the vault folder
        // gives the Private tab something to list.
        PreferencesUtils.saveToPreference(app, "securityquestion", "In which city were you born?");
        PreferencesUtils.saveToPreference(app, "securityanswer", "Paris");
        PreferencesUtils.saveToPreference(app, Utils.PINCODE, "1111");
        AndroidHost.media(".BestGALLERY123/hidden.jpg", 10, 1_700_000_000_000L);

        ForgotPassword forgot = Robolectric.buildActivity(ForgotPassword.class).setup().get();
        assertEquals("In which city were you born?", ((EditText) forgot.findViewById(R.id.edt_question)).getText().toString());
        ((EditText) forgot.findViewById(R.id.edt_answer)).setText("London");
        // A wrong answer shows a toast and makes the device vibrate.
        forgot.findViewById(R.id.btn_submit).performClick();
        assertEquals("Enter correct answer", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        ((EditText) forgot.findViewById(R.id.edt_answer)).setText("pARIS");
        // The answer check ignores case: "pARIS" matches the stored "Paris", and the screen
        // finishes after starting the PIN screen in "forgotpassword" mode.
        forgot.findViewById(R.id.btn_submit).performClick();
        Intent reset = nextStarted();
        assertEquals("forgotpassword", reset.getStringExtra("type"));
        assertTrue(forgot.isFinishing());

        // The reset intent itself builds the PIN screen, so it runs in forgotpassword mode, and
        // two equal entries replace the PIN with 2222.
        PinLockActivity pinScreen = Robolectric.buildActivity(PinLockActivity.class, reset).setup().get();
        enterPin(pinScreen.findViewById(R.id.edt_pin), "2222");
        enterPin(pinScreen.findViewById(R.id.edt_pin), "2222");
        // Back to the Home screen already open, not a second one on top.
        assertNull(nextStarted());
        assertTrue(pinScreen.isFinishing());

        // In the Private tab the old PIN is now refused, and the Forgot link there opens
        // ForgotPassword.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        PrivateAlbumMain privateTab = AndroidHost.showPrivateTab(home);
        EditText pinField = home.findViewById(R.id.edt_pin);
        enterPin(pinField, "1111");
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.txt_forgot).performClick();
        assertEquals(ForgotPassword.class.getName(), nextStarted().getComponent().getClassName());

        // The new PIN opens the vault, whose grid shows two rows: the single seeded file and its
        // date header.
        enterPin(pinField, "2222");
        AndroidHost.runStartedServices();
        RecyclerView vault = privateTab.getView().findViewById(R.id.Image_recyclerview);
        assertEquals(2, vault.getAdapter().getItemCount());

        // The PIN is asked again each time the tab shows.
        ViewPager tabs = home.findViewById(R.id.gallery_pager);
        // Leaving for tab 1 and coming back to tab 2 puts the PIN fragment back as the Private
        // tab's first child.
        tabs.setCurrentItem(1);
        AndroidHost.runStartedServices();
        tabs.setCurrentItem(2);
        AndroidHost.idle();
        assertTrue(privateTab.getChildFragmentManager().getFragments().get(0) instanceof PinLockFragment);
    }

    @Test
    public void privateTabReachedInOneJumpAsksForThePin() {
        // Jumping from tab 0 straight to tab 2 never shows tab 1 in between, and the Private tab
        // must still start with the PIN fragment.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AndroidHost.runStartedServices();
        ((ViewPager) home.findViewById(R.id.gallery_pager)).setCurrentItem(2);
        AndroidHost.idle();
        PrivateAlbumMain privateTab = AndroidHost.fragment(home, PrivateAlbumMain.class);
        assertTrue(privateTab.getChildFragmentManager().getFragments().get(0) instanceof PinLockFragment);
    }
}
