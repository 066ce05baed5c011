/*
 * Drives EditPictureActivity1 with a generated 40x20 PNG. For each of the four item types it
 * checks the menu page shown, the info dialog text and the JSON of the item added to the basket.
 * It also checks that camera or gallery starts only with permissions and that denial or cancel
 * closes the screen, and that an edited picture goes to Temp.jpg, or keeps the editor's output
 * when that file can't be written. Results are read from MyApplication.order and Preferences.
 */
package com.zallevio.souvenir.activity;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.adobe.creativesdk.aviary.AdobeImageEditorActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zallevio.souvenir.MyApplication;
import com.zallevio.souvenir.R;
import com.zallevio.souvenir.model.Item;
import com.zallevio.souvenir.util.Preferences;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The item preview on its way to the basket, and the image editor. */
@RunWith(RobolectricTestRunner.class)
public class EditPictureActivity1Test {
    /**
     * In the app's cache; rewritten by each open call.
     */
    private final File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "land.png");

    /**
     * item is the typeId 0 to 3; the tests expect source 0 to start the camera, 1 a gallery pick,
     * and 2 to use the "Image url" path.
     */
    private EditPictureActivity1 open(int item, int source, boolean granted) throws Exception {
        if (granted) {
            // Granted before the activity starts, so it has no need to ask.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE,
                    WRITE_EXTERNAL_STORAGE);
        }
        // Wider than tall; the keychain check below relies on that.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", picture);
        Intent intent = new Intent().putExtra("Item", item).putExtra("Switch", source)
                .putExtra("Image url", picture.getPath());
        return Robolectric.buildActivity(EditPictureActivity1.class, intent).setup().get();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void pickColor(Activity a, int index) {
        a.findViewById(R.id.ibColor).performClick();
        // Lets the color dialog fragment be shown before its views are searched.
        shadowOf(Looper.getMainLooper()).idle();
        int color = a.getResources().getIntArray(R.array.tshirt_colors)[index];
        ((DialogFragment) a.getFragmentManager().findFragmentByTag("color_dialog_test")).getDialog()
                .getWindow().getDecorView().findViewWithTag(color).performClick();
    }

    /** The basket's last item as the server gets it, without id and name. */
    private String lastItem(Activity a) {
        // Adding to the basket opens MainActivity with "Fragment" 1, the basket screen.
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1, main.getIntExtra("Fragment", -1));
        List<Item> items = MyApplication.order.getItems();
        JsonObject json = new Gson().toJsonTree(items.get(items.size() - 1)).getAsJsonObject();
        // id and name are dropped so the comparison covers only the fields the choices decide.
        json.remove("id");
        json.remove("name");
        return json.toString();
    }

    @Test public void eachItemGoesToTheBasketWithItsChoices() throws Exception {
        // Expected ViewFlipper child per type: photo 2, keychain 3, magnet 1, t-shirt 0.
        int[] pages = {2, 3, 1, 0};
        int[] sizes = {R.string.photo_sizes, R.string.keychain_sizes, R.string.magnet_sizes, R.string.tshirt_sizes};
        // Expected JSON tail per type after size index 1 (no size for the keychain) and, for the
        // t-shirt, its type button and color index 0.
        String[] choices = {"\"weight\":6.0,\"amount\":1,\"price\":1.49,\"extra\":\"Fotopapier\"",
                "\"weight\":24.0,\"amount\":1,\"price\":2.9,\"extra\":\"\"",
                "\"weight\":9.0,\"amount\":1,\"price\":2.9,\"extra\":\"Plastová\"",
                "\"weight\":140.0,\"amount\":1,\"price\":11.9,\"extra\":\"farba: red | veľkosť: S | typ: Dámske\""};
        for (int item = 0; item < 4; item++) {
            EditPictureActivity1 a = open(item, 2, true);
            assertEquals(pages[item], ((ViewFlipper) a.findViewById(R.id.vfMenu)).getDisplayedChild());
            // Used only to inflate menu_edit and get a real MenuItem for menuInfo.
            PopupMenu menu = new PopupMenu(a, a.findViewById(R.id.bToBasket));
            menu.inflate(R.menu.menu_edit);
            a.onOptionsItemSelected(menu.getMenu().findItem(R.id.menuInfo));
            assertEquals(a.getString(R.string.just_a_preview) + "\n\n" + a.getString(sizes[item]),
                    ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
            // The keychain has no size list; its pendant preview of the landscape picture must be
            // taller than wide.
            if (item == 1) {
                ImageView pendant = a.findViewById(R.id.ivPhotoViewPendant);
                BitmapDrawable shown = (BitmapDrawable) pendant.getDrawable();
                assertTrue(shown.getBitmap().getWidth() < shown.getBitmap().getHeight());
            } else {
                a.findViewById(R.id.bTshirtSize).performClick();
                // Picks position 1 in the size list.
                dialog().getListView().performItemClick(null, 1, 1);
            }
            if (item == 3) {
                a.findViewById(R.id.bTshirtType).performClick();
                pickColor(a, 0);
            }
            a.findViewById(R.id.bToBasket).performClick();
            assertEquals("{\"typeId\":" + item + ",\"photoUrl\":\"" + picture.getPath() + "\","
                    + choices[item] + "}", lastItem(a));
        }
        // Four items across four activities in one application, each saved by updateOrder.
        assertEquals(4, Preferences.getInstance(RuntimeEnvironment.getApplication()).getItemsToBuy().size());
    }

    /** The first started intent with that action, or null. */
    private static Intent started(Activity a, String action) {
        // Takes started intents in order, skipping those with another action.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (action.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    @Test public void picturesComeOnlyWithPermissionsAndDenialOrCancelCloses() throws Exception {
        // Storage granted, camera not: nothing starts until the camera is granted too.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        EditPictureActivity1 a = open(0, 0, false);
        assertNull(started(a, MediaStore.ACTION_IMAGE_CAPTURE));
        // -1 is PackageManager.PERMISSION_DENIED; a toast and finish are expected.
        a.onRequestPermissionsResult(1, new String[] {CAMERA}, new int[] {-1});
        assertEquals(a.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());

        a = open(0, 0, false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE,
                WRITE_EXTERNAL_STORAGE);
        // 0 is PERMISSION_GRANTED; with all three permissions now held, the camera intent must
        // start.
        a.onRequestPermissionsResult(3, new String[] {WRITE_EXTERNAL_STORAGE}, new int[] {0});
        Intent camera = started(a, MediaStore.ACTION_IMAGE_CAPTURE);
        // Cancelling the camera closes the screen.
        shadowOf(a).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertTrue(a.isFinishing());

        // Gallery source with permissions already held starts ACTION_PICK at once.
        assertTrue(started(open(1, 1, true), Intent.ACTION_PICK) != null);
    }

    @Test public void editedWhiteTshirtPictureGoesToTheBasket() throws Exception {
        EditPictureActivity1 a = open(3, 2, true);
        pickColor(a, 0);
        // Color index 11 after index 0; the expected price 9.9 differs from the 11.9 seen with
        // index 0 in the first test.
        pickColor(a, 11);
        edit(a);
        // Where the activity writes the edited picture.
        File temp = new File(Environment.getExternalStorageDirectory(), "Make_Souvenir/Temp.jpg");
        assertTrue(temp.length() > 0);
        a.findViewById(R.id.bToBasket).performClick();
        assertEquals("{\"typeId\":3,\"photoUrl\":\"" + temp.getAbsolutePath() + "\",\"weight\":140.0,"
                + "\"amount\":1,\"price\":9.9,\"extra\":\"farba: white | veľkosť: M | typ: Pánske\"}", lastItem(a));

        // Temp.jpg can't be written (a folder with a file in it): the editor's own output is kept.
        temp.delete();
        // A folder with a child at Temp.jpg's path keeps the file from being written.
        new File(temp, "x").mkdirs();
        a = open(0, 2, true);
        edit(a);
        a.findViewById(R.id.bToBasket).performClick();
        lastItem(a);
        List<Item> items = MyApplication.order.getItems();
        // The item keeps the path of the editor's content uri.
        assertEquals("/edited.png", items.get(items.size() - 1).getPhotoUrl());
    }

    /** Opens the editor and hands back its output as a content uri (Robolectric can't decode a file uri). */
    private void edit(Activity a) throws Exception {
        a.findViewById(R.id.bOpenAviary).performClick();
        Intent editor = shadowOf(a).getNextStartedActivity();
        assertEquals(AdobeImageEditorActivity.class.getName(), editor.getComponent().getClassName());
        Uri uri = Uri.parse("content://editor.example/edited.png");
        byte[] png = Files.readAllBytes(picture.toPath());
        // Lets the content resolver serve the test PNG's bytes for that uri.
        shadowOf(a.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png));
        // The uri comes back both as data and as the "extra-output-uri" extra.
        shadowOf(a).receiveResult(editor, Activity.RESULT_OK,
                new Intent().setData(uri).putExtra("extra-output-uri", uri));
    }
}
