/*
 * Lets the user browse numbered suggestion images of one category, fetched from a web gallery by
 * index, and pick one to edit. onCreate reads the category key from the intent, and init loads
 * image 1. Swipes and the next/previous buttons step the shared index which and reload through
 * loadImage. The load listener treats a failed image 1 as an empty category (index 0, blank page
 * number) and any other failure as the end of the list, wrapping back to image 1. PickImageOnClick
 * fetches the current image as JPEG bytes, saves them on a background task and opens the editor on
 * the saved file.
 */
package com.zallevio.souvenir.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.zallevio.souvenir.R;
import com.zallevio.souvenir.util.OnSwipeTouchListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SuggestionsImageActivity extends AppCompatActivity
{
    private FloatingActionButton fbDone;

    private ImageView suggestionsImage;
    private TextView tvPage;
    private ProgressBar progressBar;
    private LinearLayout llButtons;


    private String imageName;
    private String urlName;
    private String suggestionName;
    private File file;
    /**
     * 1-based index of the shown image, also used in the saved file name. The value 0 marks a
     * category whose first image failed to load.
     */
    private int which = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestions_image);

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Category key used both in the image URL path and in the saved file name. It must be
        // present, because getSuggestionName switches on it and a switch on a null String throws
        // NullPointerException.
        urlName = getIntent().getStringExtra("Suggestion");

        suggestionsImage = findViewById(R.id.ivSuggestImage);
        fbDone = findViewById(R.id.fbDone);
        setTitle(getString(R.string.suggested_images));
        tvPage = findViewById(R.id.tvSuggestHeader);
        tvPage.setText(getString(R.string.suggestions) + " - " + getSuggestionName(urlName));
        // The header view gets its text once, just above. The field is then re-pointed at the
        // image-number view, which every later tvPage update writes to and PickImageOnClick reads.
        tvPage = findViewById(R.id.tvImageNumber);
        init();
    }


    /**
     * Maps the three known keys to localized titles, e.g. "wedding" becomes the wedding string
     * resource. Any other key is returned unchanged and shown raw in the header.
     */
    private String getSuggestionName(String urlName)
    {
        switch (urlName)
        {
            case "new_year":
                urlName = getString(R.string.new_year);
                break;
            case "christmas":
                urlName = getString(R.string.christmas);
                break;
            case "wedding":
                urlName = getString(R.string.wedding);
                break;
        }

        return urlName;
    }


    /**
     * Loads the first image and wires swipes to the same stepping methods as the buttons: a left
     * swipe advances and a right swipe goes back.
     */
    private void init()
    {
        progressBar = findViewById(R.id.pbLoading);
        llButtons = findViewById(R.id.llButtons);
        loadImage(urlName, which);
        suggestionsImage.setOnTouchListener(new OnSwipeTouchListener(SuggestionsImageActivity.this)
        {
            @Override
            public void onSwipeLeft()
            {
                nextImage();
            }

            @Override
            public void onSwipeRight()
            {
                previousImage();
            }
        });
    }


    /**
     * Hides the done button, then asks Glide for image number which of the category, skipping the
     * disk cache so each step fetches from the server again. The listener restores the button once
     * the image arrives. On failure it decides between an empty category and a step past the last
     * image.
     */
    private void loadImage(final String suggestion, int which)
    {
        showLoading();
        Glide.with(this).
                load("http://gallery.example/Data/" + suggestion + "/" + which + ".jpg")
                .listener(new RequestListener<String, GlideDrawable>()
                {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource)
                    {
                        // A failure at index 1 means the category has no images, so which drops to
                        // 0 and the page text is cleared; PickImageOnClick later reads that as not
                        // in category. Returning false lets Glide show the no_image error
                        // drawable, and the done button stays hidden on this path.
                        if (getWhich() == 1)
                        {
                            setWhich(0);
                            tvPage.setText("");
                            return false;
                        }
                        else
                        {
                            // No image at this index: wrap around to the first one
                            setWhich(1);
                            // For example, with five images, stepping to 6 fails and lands here:
                            // which becomes 1 and image 1 is loaded directly. Returning true keeps
                            // the failed request from showing its error drawable.
                            tvPage.setText(String.valueOf(getWhich()));
                            Glide.with(SuggestionsImageActivity.this).
                                    load("http://gallery.example/Data/" + suggestion + "/1.jpg")
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .into(suggestionsImage);
                            hideLoading();
                            return true;
                        }
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource)
                    {
                        // Returning false lets Glide put the loaded drawable into the view as
                        // usual.
                        hideLoading();
                        return false;
                    }
                })
                .error(R.drawable.no_image)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(suggestionsImage);
    }


    /**
     * Downloads the shown image as JPEG bytes at quality 100 and writes them to a file. The editor
     * is then started on that file, unless the write failed. The UI is only touched in
     * onPostExecute and onLoadFailed, which run on the main thread.
     */
    public void PickImageOnClick(View view)
    {
        // An empty page number only arises after the category's first image failed, so there is
        // nothing to pick.
        if (tvPage.getText().equals(""))
            Toast.makeText(this, R.string.image_not_in_category, Toast.LENGTH_SHORT).show();
        else
        {
            showLoading();

            progressBar.setVisibility(View.VISIBLE);
            // Brought to the front so the spinner draws above the image while the bytes download.
            progressBar.bringToFront();
            // Same URL as the displayed image, requested again as a bitmap and encoded to JPEG at
            // quality 100, which yields the byte array written to disk.
            Glide.with(this)
                    .load("http://gallery.example/Data/" + urlName + "/" + which + ".jpg")
                    .asBitmap()
                    .toBytes(Bitmap.CompressFormat.JPEG, 100)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(new SimpleTarget<byte[]>()
                    {
                        @Override
                        public void onResourceReady(final byte[] resource, GlideAnimation<? super byte[]> glideAnimation)
                        {
                            // Glide delivers this callback on the main thread, so the file write
                            // is moved into an AsyncTask to keep I/O off that thread.
                            new AsyncTask<Void, Void, Void>()
                            {
                                @Override
                                protected Void doInBackground(Void... params)
                                {
                                    File sdcard = Environment.getExternalStorageDirectory();
                                    // Example: category "wedding" at index 3 gives
                                    // /Souvenir/wedding3.jpg under external storage, so picking
                                    // the same image again writes to the same file.
                                    imageName = "/Souvenir/" + urlName + which + ".jpg";
                                    file = new File(sdcard + imageName);
                                    File dir = file.getParentFile();
                                    try
                                    {
                                        // mkdirs returns false when the directory already exists,
                                        // so the second test keeps an existing directory from
                                        // counting as an error.
                                        if (!dir.mkdirs() && !(dir.exists() && dir.isDirectory()))
                                        {
                                            throw new IOException("Cannot ensure parent directory for file " + file);
                                        }
                                        else
                                        {
                                            // The FileOutputStream constructor used here truncates
                                            // any existing file before the bytes are written.
                                            BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file));
                                            outputStream.write(resource);
                                            outputStream.flush();
                                            outputStream.close();
                                        }
                                    }
                                    catch (IOException e)
                                    {
                                        // The exception is logged and the file dropped, so
                                        // onPostExecute does not start the editor.
                                        e.printStackTrace();
                                        file = null;
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void aVoid)
                                {
                                    super.onPostExecute(aVoid);
                                    progressBar.setVisibility(View.GONE);
                                    hideLoading();
                                    // The absolute path goes to the editor together with a Switch
                                    // value of 2. The Item extra is passed through from this
                                    // activity's own intent and defaults to 0.
                                    if (file == null)
                                        Toast.makeText(SuggestionsImageActivity.this, R.string.error_general, Toast.LENGTH_SHORT).show();
                                    else
                                        startActivity(new Intent(SuggestionsImageActivity.this, EditPictureActivity1.class)
                                                .putExtra("Image url", file.getAbsolutePath())
                                                .putExtra("Switch", 2)
                                                .putExtra("Item", getIntent().getIntExtra("Item", 0)));
                                }
                            }.execute();
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable)
                        {
                            // Clears the spinner and brings back the done button so another
                            // attempt can be made; no message is shown.
                            progressBar.setVisibility(View.GONE);
                            hideLoading();
                        }
                    });
        }
    }


    /**
     * Hides the done button while a request is in flight. hideLoading shows it again from the
     * success, wrap-around and pick paths.
     */
    private void showLoading()
    {
        fbDone.setVisibility(View.GONE);
    }


    private void hideLoading()
    {
        fbDone.setVisibility(View.VISIBLE);
    }


    private int getWhich()
    {
        return which;
    }

    private void setWhich(int value)
    {
        which = value;
    }


    private void nextImage()
    {
        // No upper bound is checked here; the end of the list is found when the next index fails
        // to load, and the listener then resets to 1. From the empty state 0, this retries index
        // 1.
        which++;
        loadImage(urlName, which);
        // Set right after the request starts. A later failure callback overwrites it with "1" or
        // with an empty string.
        tvPage.setText(String.valueOf(which));
    }

    private void previousImage()
    {
        // Stops at image 1, so going back from the first image, or from the empty state 0, does
        // nothing.
        if (which > 1)
        {
            which--;
            loadImage(urlName, which);
            tvPage.setText(String.valueOf(which));
        }
    }


    public void NextImageOnClick(View view)
    {
        nextImage();
    }


    public void PreviousImageOnClick(View view)
    {
        previousImage();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The up arrow closes this screen; the item is still handed to the superclass
            // afterwards.
            case android.R.id.home:

                finish();

                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
