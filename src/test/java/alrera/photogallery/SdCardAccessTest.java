/*
 * Simulates a removable card by having CardHome return a second files directory under target/card,
 * marked removable. The first test checks that a folder there without write access makes
 * HomeActivityHelper.checkFolder return 2 and show a guide naming the folder, that its positive
 * button opens the document-tree picker with request code 3, and that the returned tree URI is
 * saved under preference "URI". The second test checks the guide's wording.
 */
package alrera.photogallery;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import alrera.photogallery.utills.FileUtil;
import alrera.photogallery.utills.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A removable card without write access leads to the document-tree picker, whose result is
 * kept as preference "URI".
 */
@RunWith(RobolectricTestRunner.class)
public class SdCardAccessTest {
    private HomeActivity home;
    private File card;

    /**
     * A device with a removable card beside the primary storage.
     */
    public static class CardHome extends HomeActivity {
        /**
         * Static because Robolectric builds the activity from its class, so setUp must assign this
         * before buildActivity.
         */
        static File cardFiles;

        @Override
        public File[] getExternalFilesDirs(String type) {
            // Index 0 keeps the primary files directory and index 1 is the card's, the order the
            // storage lookups read.
            return new File[]{super.getExternalFilesDirs(type)[0], cardFiles};
        }
    }

    @Before
    public void setUp() {
        AndroidHost.setUp();
        // Absolute, so the expected root compares equal to the path StoragePath returns.
        card = new File("target/card").getAbsoluteFile();
        // The files directory sits four levels below the card root, and the assertion below
        // expects StoragePath to return the card root itself.
        CardHome.cardFiles = new File(card, "Android/data/alrera.photogallery/files");
        CardHome.cardFiles.mkdirs();
        ShadowEnvironment.setExternalStorageRemovable(CardHome.cardFiles, true);
        home = Robolectric.buildActivity(CardHome.class).setup().get();
        assertEquals(card.getPath(), new Utils(home).StoragePath("ExternalStorage"));
    }

    @Test
    public void cardFolderWithoutAccessGuidesToThePickerAndKeepsTheTree() {
        File folder = new File(card, "Pictures");
        // A folder in the probe's place: the probe file cannot be written, even by root.
        new File(folder, "DummyFile").mkdirs();
        assertTrue(FileUtil.isOnExtSdCard(folder, home));
        // A folder in primary storage must not count as being on the card.
        assertFalse(FileUtil.isOnExtSdCard(new File(AndroidHost.externalStorage(), "DCIM"), home));

        assertEquals(2, new HomeActivityHelper(home).checkFolder(folder));
        MaterialDialog guide = (MaterialDialog) ShadowDialog.getLatestDialog();
        String text = ((TextView) guide.getCustomView().findViewById(R.id.description)).getText().toString();
        assertTrue(text, text.contains(folder.getPath()));

        guide.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        // The picker result is matched by request code 3 when it comes back.
        assertEquals(3, picker.requestCode);

        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/1234-5678%3A");
        // receiveResult passes the chosen tree, with its write-grant flag, to the activity's
        // onActivityResult, which stores it.
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(tree).addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        assertEquals(tree.toString(), PreferencesUtils.getValueFromPreference(home, String.class, "URI", null));
    }

    @Test
    public void guideTextKeepsTheSpaceBeforeThePath() {
        new HomeActivityHelper(home).guideDialogForLEXA(card.getPath());
        MaterialDialog guide = (MaterialDialog) ShadowDialog.getLatestDialog();
        String text = ((TextView) guide.getCustomView().findViewById(R.id.description)).getText().toString();
        // The guide text must keep a space between "access to" and the path.
        assertTrue(text, text.contains("access to " + card.getPath()));
    }
}
