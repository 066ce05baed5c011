/*
 * Shows the user's picture on a preview of one of four souvenir items and adds the chosen item to
 * the shared order. The "Item" extra picks the product (0 photo, 1 keychain, 2 magnet, 3 t-shirt),
 * and the "Switch" extra picks how the picture is obtained: 0 camera, 1 gallery, 2 a path passed
 * in. onCreate must run choosePreview before init and checkPermission, because later steps write
 * into the views it looks up. The option dialogs and the colour picker change the price, weight,
 * extra, size, colorPicked and tshirtType fields, and the basket button reads them all when it
 * builds the Item. Capture, gallery and the Adobe editor all return through onActivityResult,
 * which sets photoUri and selectedImagePath and rotates landscape pictures for the keychain.
 */
package com.zallevio.souvenir.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.adobe.creativesdk.aviary.AdobeImageIntent;
import com.adobe.creativesdk.aviary.IAdobeAuthRedirectCredentials;
import com.adobe.creativesdk.foundation.auth.AdobeAuthSessionLauncher;
import com.zallevio.souvenir.MyApplication;
import com.zallevio.souvenir.R;
import com.zallevio.souvenir.model.Item;
import com.zallevio.souvenir.util.Preferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xdty.preference.colorpicker.ColorPickerDialog;
import org.xdty.preference.colorpicker.ColorPickerSwatch;

public class EditPictureActivity1 extends AppCompatActivity {

    private static final int REQUEST_IMAGE_CAPTURE = 2;
    /**
     * Request codes for startActivityForResult. onActivityResult tells the camera, gallery and
     * editor results apart only by these values.
     */
    private static final int PHOTO_CAPTURED = 1;
    private static final int PHOTO_SELECTED = 2;
    private static final int EDIT_PICTURE = 99;
    /**
     * Indexes into the int array R.array.tshirt_colors read in ColorOnClick. They must match the
     * order of the entries in that array, or a picked colour maps to the wrong name and drawable.
     */
    private static final int RED = 0;
    private static final int ROYAL_BLUE = 1;
    private static final int FUCHSIA = 2;
    private static final int DEEP_NAVY = 3;
    private static final int LIGHT_PINK = 4;
    private static final int SUNFLOWER = 5;
    private static final int HEATHER_GRAY = 6;
    private static final int KELLY_GREEN = 7;
    private static final int SKY_BLUE = 8;
    private static final int ORANGE = 9;
    private static final int BLACK = 10;
    private static final int WHITE = 11;


    /**
     * choosePreview sets ivPhoto to the photo view inside the chosen item's layout. Every later
     * image load, from the camera, gallery, editor or a passed path, goes into this view.
     */
    private ImageView ivPhoto, ivItemPreview;
    private ViewFlipper viewFlipper;
    /**
     * Holds the file URI given to the camera as EXTRA_OUTPUT, the picked gallery URI, or the
     * editor's output URI. The edit button passes it to the editor.
     */
    private Uri photoUri;
    private int mSelectedColor;
    /**
     * Refers to the same button as bSize in init. The option dialogs relabel it through this
     * field.
     */
    private Button buttonSize;
    private Bitmap myBitmap;

    /**
     * selectedImagePath is the path stored in the basket Item. colorPicked stays empty unless the
     * t-shirt preview sets it.
     */
    private String selectedImagePath, colorPicked = "";
    private int itemPicked;
    private String size = "";
    private String tshirtType = "";

    /**
     * Material label stored with the photo and magnet items. The t-shirt case builds its own extra
     * text from colour, size and type instead.
     */
    private String extra = "";
    private boolean isMens = true;
    /**
     * init sets price and weight per product, and the dialogs and colour picker overwrite them.
     * The keychain has no options, so its values stay fixed.
     */
    private float price;
    private float weight;
    private Preferences prefs;
    /**
     * Product-specific size text that the info menu item appends to its dialog.
     */
    private String previewInfo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_picture1);

        // A missing "Item" extra defaults to 0, the photo preview.
        itemPicked = getIntent().getIntExtra("Item", 0);

        // Must come before init and checkPermission. Those steps, and the result handlers they
        // lead to, use ivPhoto, ivItemPreview and helpRotateView.
        choosePreview();
        buttonSize = findViewById(R.id.bTshirtSize);

        // back button
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        prefs = Preferences.getInstance(this);
        setTitle(getString(R.string.preview));
        // init sets each product's default price, weight and labels. checkPermission comes last
        // because, once all permissions are granted, it starts the camera or gallery at once.
        init();
        initEditor();
        checkPermission();

        View.inflate(this, R.layout.activity_edit_picture1, null);

    }

    /**
     * Casts the Application to IAdobeAuthRedirectCredentials to get the redirect URI, so a
     * ClassCastException is thrown if the application class does not implement it. Request code
     * 2002 is given to the launcher builder.
     */
    private void initEditor() {

        final String[] mScope = {"email", "address", "profile"};

        new AdobeAuthSessionLauncher.Builder()
                .withContext(getBaseContext())
                .withAdditonalScopes(mScope)
                .withRedirectURI(((IAdobeAuthRedirectCredentials)getApplication()).getRedirectUri())
                .withRequestCode(2002)
                .build();

    }

    /**
     * itemPicked must be 0 to 3; any other value leaves ivPhoto unset. helpRotateView is set only
     * for the keychain (child 3) and the magnet (child 1). turnKeychain runs only when itemPicked
     * is 1. The t-shirt case leaves the flipper on whichever child the layout shows.
     */
    private void choosePreview() {
        ivItemPreview = findViewById(R.id.ivItemPreview);
        viewFlipper = findViewById(R.id.vfMenu);

        switch (itemPicked) {
            case 0:
                viewFlipper.setDisplayedChild(2);
                ivPhoto = findViewById(R.id.ivPhotoViewPhoto);
                previewInfo = getString(R.string.photo_sizes);
                break;
            case 1:
                viewFlipper.setDisplayedChild(3);
                helpRotateView = viewFlipper.getChildAt(3);
                ivPhoto = findViewById(R.id.ivPhotoViewPendant);
                previewInfo = getString(R.string.keychain_sizes);
                break;
            case 2:
                viewFlipper.setDisplayedChild(1);
                helpRotateView = viewFlipper.getChildAt(1);
                ivPhoto = findViewById(R.id.ivPhotoViewMagnet);
                previewInfo = getString(R.string.magnet_sizes);
                break;
            case 3:
                ivPhoto = findViewById(R.id.ivPhotoViewTshirt);
                ivItemPreview.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.tshirt_white));
                // The t-shirt starts white, matching the colour picker's default white_tshirt and
                // the 9.90 price init sets.
                colorPicked = "white";
                previewInfo = getString(R.string.tshirt_sizes);
                break;
        }
    }

    private void init() {
        // EDIT BUTTON
        Button bEdit = findViewById(R.id.bOpenAviary);
        // TO BASKET BUTTON
        Button bToBasket = findViewById(R.id.bToBasket);

        // Sends the current photoUri to the image editor. The edited result returns as
        // EDIT_PICTURE to onActivityResult.
        bEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent imageEditorIntent = new AdobeImageIntent.Builder(EditPictureActivity1.this)
                        .setData(photoUri)
                        .build();

                startActivityForResult(imageEditorIntent, EDIT_PICTURE);
            }
        });

        // BUTTON TO BASKET
        bToBasket.setOnClickListener(new View.OnClickListener() {
            // Builds the Item from the order's next id, the product index, its localized name,
            // selectedImagePath and the current weight, price and extra. The t-shirt case replaces
            // extra with its colour, size and type text. It then opens MainActivity with
            // "Fragment" 1 and finishes, so Back does not return to this screen.
            public void onClick(View view) {
                switch (itemPicked) {
                    case 0:
                        MyApplication.getInstance().updateOrder(new Item(MyApplication.order.getNextId(), 0,
                                getString(R.string.photo), selectedImagePath, weight, 1, price, extra));
                        break;
                    case 1:
                        MyApplication.getInstance().updateOrder(new Item(MyApplication.order.getNextId(), 1,
                                getString(R.string.keychain), selectedImagePath, weight, 1,price, extra));
                        break;
                    case 2:
                        MyApplication.getInstance().updateOrder(new Item(MyApplication.order.getNextId(), 2,
                                getString(R.string.magnet), selectedImagePath, weight,1, price, extra));
                        break;
                    case 3:
                        MyApplication.getInstance().updateOrder(new Item(MyApplication.order.getNextId(), 3,
                                getString(R.string.t_shirt), selectedImagePath, weight, 1,
                                price, "farba: " + colorPicked + " | veľkosť: " +
                                size + " | typ: " + tshirtType));
                        break;
                }

                startActivity(new Intent(EditPictureActivity1.this, MainActivity.class).putExtra("Fragment", 1));
                finish();
            }
        });

        //  TSHIRT SIZES
        LinearLayout ll = findViewById(R.id.llSizes);
        // The keychain has no size or material choice. The options row is hidden and its price of
        // 2.90 and weight of 24 are fixed here.
        if (itemPicked == 1) {
            ll.setVisibility(View.GONE);
            price = 2.90f;
            weight = 24;
        } else {
            Button bSize = findViewById(R.id.bTshirtSize);
            // One listener serves three products and opens the dialog that matches itemPicked.
            bSize.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemPicked == 3)
                        showTshirtDialog();

                    if (itemPicked == 2)
                        showMagnetDialog();

                    if (itemPicked == 0)
                        showPhotoDialog();
                }
            });

            // T-shirt defaults: size M, men's type, price 9.90, weight 140. The colour row and the
            // type toggle are made visible.
            if (itemPicked == 3) {
                ll = findViewById(R.id.llColors);
                ll.setVisibility(View.VISIBLE);
                bSize.setText("M");
                changeTshirtType();
                price = 9.90f;
                weight = 140;
                size = "M";
                tshirtType = "Pánske";
            }

            TextView tv = findViewById(R.id.tvExtra);
            // The magnet starts on the first material in showMagnetDialog. Its 5.90 price and
            // weight of 39 must match that dialog's case 0.
            if (itemPicked == 2) {
                extra = "Plechová";
                price = 5.90f;
                weight = 39;
                bSize.setText(R.string.extra_metal);
                tv.setText(R.string.type);
            }

            // The photo starts on the first material in showPhotoDialog. Its 4.90 price and weight
            // of 49 must match that dialog's case 0.
            if(itemPicked == 0) {
                extra = "Plechová";
                price = 4.90f;
                weight = 95;
                bSize.setText(R.string.extra_metal);
                tv.setText(R.string.type);
            }


        }


    }

    /**
     * Toggles between men's and women's on each tap. isMens starts true, matching the "Pánske"
     * default set in init. The first tap switches to the lady label and "Dámske", and the next tap
     * switches back.
     */
    private void changeTshirtType() {
        final Button type = findViewById(R.id.bTshirtType);
        type.setVisibility(View.VISIBLE);

        type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (isMens) {
                    type.setText(R.string.tshirt_lady);
                    tshirtType = "Dámske";
                    isMens = false;
                } else {
                    type.setText(R.string.tshirt_man);
                    tshirtType = "Pánske";
                    isMens = true;
                }
            }
        });
    }

    /**
     * Index 0 (metal) restores the magnet drawable and sets 5.90 and 39. Index 1 (plastic) sets
     * 2.90 and 9 and leaves the preview drawable unchanged.
     */
    private void showMagnetDialog() {
        final CharSequence items[] = new CharSequence[]{getString(R.string.extra_metal), getString(R.string.plastic)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.choose_material);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        extra = "Plechová";
                        buttonSize.setText(R.string.extra_metal);
                        ivItemPreview.setImageDrawable(ContextCompat.getDrawable(EditPictureActivity1.this, R.drawable.magnet));
                        price = 5.90f;
                        weight = 39;
                        break;
                    case 1:
                        extra = "Plastová";
                        buttonSize.setText(R.string.plastic);
                        price = 2.90f;
                        weight = 9;
                        break;
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Index 0 (metal) sets 4.90 and 95. Index 1 (photo paper) sets 1.49 and 6. Neither choice
     * changes the preview drawable.
     */
    private void showPhotoDialog() {
        final CharSequence items[] = new CharSequence[]{getString(R.string.extra_metal), getString(R.string.extra_photopaper)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.choose_material);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        extra = "Plechová";
                        price = 4.90f;
                        buttonSize.setText(R.string.extra_metal);
                        weight = 95;
                        break;
                    case 1:
                        extra = "Fotopapier";
                        price = 1.49f;
                        buttonSize.setText(R.string.extra_photopaper);
                        weight = 6;
                        break;
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Each list index maps to the same label string. Only size and the button text change; price
     * and weight stay as they are.
     */
    private void showTshirtDialog() {
        final CharSequence items[] = new CharSequence[]{"XS", "S", "M", "L", "XL", "XXL", "XXXL"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.choose_size);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        size = "XS";
                        break;
                    case 1:
                        size = "S";
                        break;
                    case 2:
                        size = "M";
                        break;
                    case 3:
                        size = "L";
                        break;
                    case 4:
                        size = "XL";
                        break;
                    case 5:
                        size = "XXL";
                        break;
                    case 6:
                        size = "XXXL";
                        break;
                }
                buttonSize.setText(size);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The Up arrow closes the screen like Back.
            case android.R.id.home:
                finish();
                break;
            case R.id.menuInfo:
                // The OK listener does nothing; the dialog dismisses itself when its button is
                // pressed.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.just_a_preview) + "\n\n" + previewInfo)
                        .setPositiveButton("OK", dialogClickListener).show();

                break;

        }

        // Both handled items still fall through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each permission is requested on its own. onRequestPermissionsResult() calls back in after
     * every grant, so the next missing one is requested in turn. initPicture() runs only once
     * all three are granted.
     */
    private void checkPermission() {
        // Request codes 1, 2 and 3 are not read by onRequestPermissionsResult, which looks only at
        // the grant results.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    1);
        } else if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    2);
        } else if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    3);
        } else {
            initPicture();
        }
    }

    private void initPicture() {
        int mySwitch;

        // Values other than 0, 1 or 2 start nothing and leave the preview empty.
        mySwitch = getIntent().getIntExtra("Switch", 0);

        if (mySwitch == 0) {
            // Capture path: photoUri is set before the camera starts. With EXTRA_OUTPUT, the image
            // is written to that file, and onCaptureImageResult reads it back from photoUri.
            Intent imageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // File names follow Souvenir_yyyyMMdd_HHmmss.png in the "Make Souvenir" folder on
            // external storage, so photos taken in different seconds get different names.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

            File imagesFolder = new File(Environment.getExternalStorageDirectory(),
                    "Make Souvenir");

            // mkdirs returns false when the folder already exists. The result is not checked, and
            // the file is then created there by the camera app.
            imagesFolder.mkdirs();

            File image = new File(imagesFolder, "Souvenir_" + timeStamp + ".png");

            photoUri = Uri.fromFile(image);
            imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

            startActivityForResult(imageIntent, PHOTO_CAPTURED);

        }

        if (mySwitch == 1) {
            // Gallery path: the picked image URI arrives as PHOTO_SELECTED.
            Intent i = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            startActivityForResult(i, PHOTO_SELECTED);
        }

        if (mySwitch == 2) {
            // The "Image url" extra is used both as a URI and as a plain file path. The preview
            // loads only if it names an existing file. photoUri and selectedImagePath are set
            // either way.
            photoUri = Uri.parse((getIntent().getStringExtra("Image url")));
            selectedImagePath = photoUri.normalizeScheme().getPath();

            File imgFile = new File(getIntent().getStringExtra("Image url"));

            if (imgFile.exists()) {
                myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                ivPhoto.setImageBitmap(myBitmap);

                // A landscape picture is turned upright for the keychain pendant. Other products
                // show it as decoded.
                if (!isVertical(myBitmap) && itemPicked == 1)
                    turnKeychain(myBitmap);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {

        // checkPermission asks for one permission per request, so each result normally holds one
        // entry. A grant calls checkPermission again, which requests the next missing permission
        // or runs initPicture.
        int count = permissions.length;

        for (int i = 0; i < count; i++) {

            // Any denial closes the screen, since the picture cannot be taken or stored without
            // it.
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {

                Toast.makeText(getApplicationContext(), R.string.permission_denied,
                        Toast.LENGTH_SHORT).show();

                // The break stops the loop after finish, so no further permission request is made.
                finish();
                break;
            } else {
                checkPermission();
            }
        }
    }

    /**
     * Always writes to the same Temp.jpg, deleting the old one first, so each edit replaces the
     * previous saved copy. A failed write throws instead of returning the path. JPEG quality 100
     * keeps the most detail.
     */
    private String SaveImage(Bitmap finalBitmap) throws IOException {

        // Edited copies go to the "Make_Souvenir" folder, separate from the "Make Souvenir" folder
        // used for camera captures.
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/Make_Souvenir");
        myDir.mkdirs();
        String fname = "Temp.jpg";
        File file = new File(myDir, fname);
        if (file.exists()) file.delete();
        try (FileOutputStream out = new FileOutputStream(file)) {
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        }

        return file.getAbsolutePath();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK, such as a cancelled camera, gallery or editor, closes
        // the screen.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PHOTO_CAPTURED:
                    // The captured file's path comes from the file URI set in initPicture, not
                    // from the returned intent.
                    selectedImagePath = photoUri.normalizeScheme().getPath();

                    // onCaptureImageResult decodes the file and fills ivPhoto. It is called once
                    // to test the orientation and again to get the bitmap to rotate. For example,
                    // a 4000×3000 capture is not vertical, so a keychain gets a 3000×4000 rotated
                    // copy.
                    if (!isVertical(onCaptureImageResult(data)) && itemPicked == 1) {
                        isVertical = false;
                        turnKeychain(onCaptureImageResult(data));
                    }
                    break;

                case PHOTO_SELECTED:
                    photoUri = data.getData();
                    // Reads the MediaStore DATA column to turn the content URI into a file system
                    // path for the basket Item. The cursor is moved to its first row before the
                    // column is read.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(photoUri, filePathColumn, null, null, null);
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    selectedImagePath = cursor.getString(columnIndex);
                    cursor.close();

                    // onSelectFromGalleryResult decodes the picked URI into ivPhoto. It is called
                    // again for the rotation when the keychain needs it.
                    if (!isVertical(onSelectFromGalleryResult(data, requestCode)) && itemPicked == 1) {
                        isVertical = false;
                        turnKeychain(onSelectFromGalleryResult(data, requestCode));
                    }
                    break;
                case EDIT_PICTURE:
                    // The editor hands back its output under "extra-output-uri". That image is
                    // then copied through SaveImage(), so selectedImagePath ends up pointing at
                    // Temp.jpg. If the copy fails, it keeps the editor's own output path.
                    photoUri = data.getParcelableExtra("extra-output-uri");

                    // The edited image is shown straight from the editor's URI before the copy is
                    // attempted.
                    ivPhoto.setImageURI(photoUri);
                    selectedImagePath = data.getData().normalizeScheme().getPath();

                    try {
                        selectedImagePath = SaveImage(MediaStore.Images.Media.getBitmap(getApplicationContext().
                                getContentResolver(), data.getParcelableExtra("extra-output-uri")));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // For EDIT_PICTURE, onSelectFromGalleryResult decodes from "extra-output-uri"
                    // rather than from data.getData().
                    if (!isVertical(onSelectFromGalleryResult(data, requestCode)) && itemPicked == 1) {
                        isVertical = false;
                        turnKeychain(onSelectFromGalleryResult(data, requestCode));
                    }
                    break;
            }
        } else {
            finish();
        }
    }

    private boolean isVertical;
    /**
     * choosePreview sets this to the flipper child of the keychain or magnet layout. The rotate
     * helpers search inside it for their views.
     */
    private View helpRotateView;

    /**
     * Shows the overlay image inside the keychain layout and puts a copy turned 90 degrees into
     * the pendant view. createBitmap with the rotation matrix swaps the width and height, and its
     * filter flag smooths the result.
     */
    private void turnKeychain(Bitmap myBitmap) {
        ImageView itemPreview = helpRotateView.findViewById(R.id.ivItemPreview);
        itemPreview.setVisibility(View.VISIBLE);

        ImageView pendantImage = helpRotateView.findViewById(R.id.ivPhotoViewPendant);
        Matrix matrix = new Matrix();
        matrix.postRotate(90);

        Bitmap rotated = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(),
                matrix, true);
        pendantImage.setImageBitmap(rotated);
    }

    /**
     * Hides the overlay image and shows the magnet preview drawable turned 90 degrees in
     * ivItemPreviewMagnet. It uses helpRotateView, so it needs the magnet layout to be the one
     * choosePreview selected.
     */
    private void turnMagnet() {
        ImageView itemPreview = helpRotateView.findViewById(R.id.ivItemPreview);
        itemPreview.setVisibility(View.GONE);

        ImageView rotatedImage = helpRotateView.findViewById(R.id.ivItemPreviewMagnet);
        rotatedImage.setVisibility(View.VISIBLE);

        Bitmap myImg = BitmapFactory.decodeResource(getResources(), R.drawable.magnet_preview);
        Matrix matrix = new Matrix();
        matrix.postRotate(90);

        Bitmap rotated = Bitmap.createBitmap(myImg, 0, 0, myImg.getWidth(), myImg.getHeight(),
                matrix, true);
        rotatedImage.setImageBitmap(rotated);
    }

    /**
     * The request code picks the source URI: "extra-output-uri" for EDIT_PICTURE, data.getData()
     * otherwise. Null data or a failed decode leaves bm null, which clears ivPhoto and is returned
     * to the caller.
     */
    private Bitmap onSelectFromGalleryResult(Intent data, int requestCode) {

        Bitmap bm = null;
        if (data != null) {

            if (requestCode == EDIT_PICTURE) {
                try {
                    bm = MediaStore.Images.Media.getBitmap(getApplicationContext().
                            getContentResolver(), data.getParcelableExtra("extra-output-uri"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    bm = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data.getData());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        ivPhoto.setImageBitmap(bm);

        return bm;
    }


    /**
     * The intent is not read. With EXTRA_OUTPUT the full-size image is in the file behind
     * photoUri, so it is decoded from there. A failed decode clears ivPhoto and returns null.
     */
    private Bitmap onCaptureImageResult(Intent data) {
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media
                    .getBitmap(getContentResolver(), photoUri);

        } catch (IOException e) {
            e.printStackTrace();
        }

        ivPhoto.setImageBitmap(bitmap);

        return bitmap;
    }

    /**
     * A picture is vertical only when it is strictly taller than wide. A square 3000×3000 picture,
     * or a null bitmap, returns false, so the keychain rotates it.
     */
    private boolean isVertical(Bitmap bitmap) {
        if (bitmap != null)
            return bitmap.getWidth() < bitmap.getHeight();
        else
            return false;
    }

    public void ColorOnClick(View view) {
        final ImageButton button = findViewById(R.id.ibColor);
        // The colour array is read on each call. Its order must follow the index constants RED to
        // WHITE.
        final int[] mColors = getResources().getIntArray(R.array.tshirt_colors);

        final ColorPickerDialog dialog = ColorPickerDialog.newInstance(R.string.color_picker_default_title,
                mColors,
                ContextCompat.getColor(this, R.color.white_tshirt),
                5, 2);

        dialog.setOnColorSelectedListener(new ColorPickerSwatch.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                button.setBackgroundColor(color);
                dialog.dismiss();

                // set the selection in the dialog
                dialog.setSelectedColor(color);
                // Any colour sets the 11.90 price, and only white resets it to 9.90. For example,
                // picking black gives 11.90, and picking white afterwards gives 9.90 again.
                price = 11.90f;

                // Matches the picked colour by exact int equality against the array entries. A
                // colour equal to none of them keeps the previous name and drawable but still sets
                // the 11.90 price.
                if (color == mColors[RED]) {
                    colorPicked = "red";
                    ivItemPreview.setImageDrawable(ContextCompat.getDrawable(EditPictureActivity1.this, R.drawable.tshirt_red));
                } else if (color == mColors[ROYAL_BLUE]) {
                    colorPicked = "royal blue";
                    ivItemPreview.setImageDrawable(ContextCompat.getDrawable(EditPictureActivity1.this, R.drawable.tshirt_royal));
                } else if (color == mColors[FUCHSIA]) {
                    colorPicked = "fuchsia";
                    ivItemPreview.setImageDrawable(ContextCompat.getDrawable(EditPictureActivity1.this, R.drawable.tshirt_fuchsia));
                } else if (color == mColors[DEEP_NAVY]) {
                    colorPicked = "deep navy";
                    ivItemPreview.setImageDrawable(ContextCompat.getDrawable(EditPictureActivity1.this, R.drawable.tshirt_navy));
                } else if (color == mColors[LIGHT_PINK]) {
                    colorPicked = "light pink";
                    ivItemPreview.setImageDrawable(ContextCompat.getDrawable(EditPictureActivity1.this, R.drawable.tshirt_pink));
                } else if (color == mColors[SUNFLOWER]) {
                    colorPicked = "sunflower";
                    ivItemPreview.setImageDrawable(ContextCompat.getDrawable(EditPictureActivity1.this, R.drawable.tshirt_sunflower));
                } else if (color == mColors[HEATHER_GRAY]) {
                    colorPicked = "heather gray";
                    ivItemPreview.setImageDrawable(ContextCompat.getDrawable(EditPictureActivity1.this, R.drawable.tshirt_gray));
                } else if (color == mColors[KELLY_GREEN]) {
                    colorPicked = "kelly green";
                    ivItemPreview.setImageDrawable(ContextCompat.getDrawable(EditPictureActivity1.this, R.drawable.tshirt_green));
                } else if (color == mColors[SKY_BLUE]) {
                    colorPicked = "sky blue";
                    ivItemPreview.setImageDrawable(ContextCompat.getDrawable(EditPictureActivity1.this, R.drawable.tshirt_blue));
                } else if (color == mColors[ORANGE]) {
                    colorPicked = "orange";
                    ivItemPreview.setImageDrawable(ContextCompat.getDrawable(EditPictureActivity1.this, R.drawable.tshirt_orange));
                } else if (color == mColors[BLACK]) {
                    colorPicked = "black";
                    ivItemPreview.setImageDrawable(ContextCompat.getDrawable(EditPictureActivity1.this, R.drawable.tshirt_black));
                } else if (color == mColors[WHITE]) {
                    colorPicked = "white";
                    ivItemPreview.setImageDrawable(ContextCompat.getDrawable(EditPictureActivity1.this, R.drawable.tshirt_white));
                    price = 9.90f;
                }
            }
        });

        // The tag names the fragment transaction that shows the dialog.
        dialog.show(getFragmentManager(), "color_dialog_test");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
