/*
 * Runs the collage editing screen. onCreate reads the layout type, piece count, theme and photo
 * paths from the starting Intent, builds a PuzzleLayout from them, decodes each photo at half size
 * into the PuzzleView and wires every control. One onClick dispatches the toolbar buttons by view
 * id. The sliding panels (edit bar, round-corner slider, sticker tab, frames tab, text bar,
 * text-size bar) are shown and hidden through showView and hideView, while a group of boolean
 * flags records which are open. Stickers arrive as local broadcasts and text boxes are created on
 * tap; both are kept in lists so captureLayout can hide their controls while it snapshots the
 * collage for CollageFilterActivity. A banner ad follows the activity lifecycle, an interstitial
 * appears on some clicks, and frame URLs are fetched from a web service at startup.
 */
package com.quanelio.selfieexpert.activity;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.colorpicker.ColorPickerDialog;
import com.android.colorpicker.ColorPickerSwatch;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quanelio.selfieexpert.application.GlobalApplication;
import com.quanelio.selfieexpert.model.CollageTextView;
import com.quanelio.selfieexpert.model.DegreeSeekBar;
import com.quanelio.selfieexpert.model.EditableText;
import com.selfiecamerahd.bestselfiecam.selfiefiters.R;
import com.xiaopo.flying.puzzle.PuzzleLayout;
import com.xiaopo.flying.puzzle.PuzzlePiece;
import com.xiaopo.flying.puzzle.PuzzleView;

import app.feed.FrameAdapter;
import app.feed.StickerCategoryAdapter;
import app.ads.InterstitialHelper;
import app.analytics.AnalyticsTracker;
import app.filter.PuzzleLayoutFactory;
import app.shared.core.sticker.StickerEditable;
import app.shared.core.sticker.StickerImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for three roles: the toolbar buttons (onClick), the text-size SeekBar
 * (onProgressChanged) and the shared text color picker (onColorSelected). The last two both act on
 * the text at position selectedTextId in texts.
 */
public class CollageActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, ColorPickerSwatch.OnColorSelectedListener {


    public ImageButton changeImageButton;
    public ImageButton rotateImageButton;
    public ImageButton collageEditBarButton;
    public ImageButton stickersButton;
    public ImageButton framesButton;
    public ImageButton textButton;
    public ImageButton flipHorizontalButton;
    public ImageButton flipVerticalButton;
    public ImageButton borderColorButton;
    public ImageButton roundCornerButton;
    public ImageButton textSizeButton;
    public ImageButton textColorButton;
    public ImageButton nextButton;
    private LinearLayout collageEditBar, textEditBar;
    private RelativeLayout stickerTab, framesTab, textSizeBar;
    private Toolbar toolbar;
    private RecyclerView categoryRecyclerView, frameRecyclerView;
    private StickerCategoryAdapter categoryAdapter;
    private FrameAdapter frameAdapter;
    /**
     * Parallel to categoryNames: both hold seven entries in the same order and go together to
     * StickerCategoryAdapter in onCreate, so adding a category means adding to both at the same
     * position.
     */
    private int[] categoryIcons = {R.drawable.category_mouth,
            R.drawable.category_face, R.drawable.category_glasses,
            R.drawable.category_moustache, R.drawable.category_hairs,
            R.drawable.category_hats, R.drawable.category_others};
    /**
     * Filled from the "type", "piece_size" and "theme_id" Intent extras (default 0) and handed to
     * PuzzleLayoutFactory.create. pieceSize also sets how many entries of photoPaths onCreate
     * decodes.
     */
    private int collageType = 0;
    private int pieceSize = 0;
    private int themeId = 0;
    /**
     * Passed to startActivityForResult by the replace-image button and matched in
     * onActivityResult; results for any other request code are ignored there.
     */
    private int imagePickRequestCode = 15;
    /**
     * Sticker view ids start at 0 and grow by one per received broadcast. Text ids come from
     * textIdCounter, a separate sequence that also starts at 0.
     */
    private int stickerIdCounter = 0;
    /**
     * Used directly as a position in texts by onColorSelected and onProgressChanged. Each text
     * gets id textIdCounter just before it is appended, so the first text has id 0 at index 0 and
     * the second has id 1 at index 1. This holds as long as texts is only appended to, which is
     * all this class does with it.
     */
    private int selectedTextId = 0;
    /**
     * Counts onClick calls to decide when showInterstitialAd runs. The Next button has its own
     * listener and is not counted.
     */
    private int clickCount = 0;
    /**
     * These flags mirror which panel is open. showView and hideView do not set them, apart from
     * hideView clearing roundCornerVisible, so any code that shows or hides a panel must update
     * the matching flag and button background itself.
     */
    private boolean collageEditBarVisible = false;
    public int textIdCounter = 0;
    private boolean roundCornerVisible = false;
    private boolean stickersVisible = false;
    private boolean framesVisible = false;
    private boolean textBarVisible = false;
    private boolean textSizeVisible = false;
    private PuzzleLayout puzzleLayout;
    private AnalyticsTracker tracker;
    private PuzzleView puzzleView;
    /**
     * Scratch fields reused by onCreate for each photo and by onActivityResult for a picked image;
     * each holds only the most recent stream or bitmap.
     */
    private InputStream inputStream;
    private Bitmap photoBitmap;
    private RelativeLayout collageLayout;
    /**
     * Read from a string resource in onCreate, before fetchFrames can run.
     */
    private String serverUrl;
    /**
     * A single dialog kept for the text color button, with this activity registered as its
     * listener in onCreate. The border color button builds its own dialog on each tap instead.
     */
    private ColorPickerDialog colorPickerDialog;
    private String[] categoryNames = {"Mouths", "Faces", "Glasses", "Moustaches", "Hairs", "Hats & Heads", "Others"};
    /**
     * Holds the most recently added sticker. captureLayout treats a non-null value as a sign that
     * at least one sticker exists before it walks stickers.
     */
    public StickerImageView stickerImageView;
    public ArrayList<StickerEditable> stickers = new ArrayList<>();
    public ArrayList<EditableText> texts = new ArrayList<>();
    private ArrayList<String> photoPaths = new ArrayList<>();
    /**
     * Holds the most recently created text box. Like stickerImageView, captureLayout reads a
     * non-null value as meaning at least one text exists.
     */
    public CollageTextView textView;
    public ImageView frameImage;
    private StickerReceiver stickerReceiver;
    private SeekBar textSizeSeekBar;
    private DegreeSeekBar degreeSeekBar;
    /**
     * Filled by onFramesLoaded from the server reply. It stays null until a reply with a "Return"
     * array arrives.
     */
    private String[] frameUrls;

    /**
     * Called from onCreate only when isNetworkAvailable reports a connection, and the reply goes
     * to onFramesLoaded, which builds the frames list. A network failure only shows a toast, so
     * the frames list then gets no adapter.
     */
    private void fetchFrames() {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "getPhotoFramesUrls");
        // The body is the JSON object {"action":"getPhotoFramesUrls"}. Volley delivers both listeners on the main thread,
        // which lets them show toasts and touch views.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PUT, serverUrl, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                onFramesLoaded(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(CollageActivity.this, "There was an error while fetching frames from the server", Toast.LENGTH_SHORT).show();
            }
        });

        // Sent through the app's one request queue.
        GlobalApplication.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Created from the layout in initAdView and set to null by destroyAds, so nothing may touch it
     * after onDestroy.
     */
    private AdView adView;

    /**
     * Hides the banner at first and shows it only when a network is available. The listener then
     * hides it again on a failed load and shows it once an ad loads. Must run after
     * setContentView, because it looks the view up by id.
     */
    private void initAdView() {
        adView = (AdView) findViewById(R.id.adView);
        adView.setVisibility(View.GONE);
        adView.setVisibility(isNetworkAvailable() ? View.VISIBLE : View.GONE);
        attachAdListener();
    }

    /**
     * Must run after setContentView, and after onCreate has built puzzleLayout, because it hands
     * that layout to the PuzzleView. Every later method assumes the fields found here are
     * non-null.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar__);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.collage_setup));
        getSupportActionBar().setElevation(getResources().getDimension(R.dimen._5sdp));

        collageLayout = findViewById(R.id.collage_layout);
        nextButton = findViewById(R.id.next_button);
        puzzleView = findViewById(R.id.collage_view);
        puzzleView.setPuzzleLayout(puzzleLayout);
        puzzleView.setTouchEnable(true);
        puzzleView.setNeedDrawLine(false);
        puzzleView.setNeedDrawOuterLine(false);
        puzzleView.setLineSize(4);
        puzzleView.setLineColor(getResources().getColor(R.color.colorPrimary));
        puzzleView.setSelectedLineColor(getResources().getColor(R.color.colorPrimary));
        puzzleView.setHandleBarColor(getResources().getColor(R.color.colorPrimary));
        puzzleView.setAnimateDuration(300);
        puzzleView.setBackgroundColor(getResources().getColor(R.color.colorControlHighlight));
        // The border color button recolors this view's background, which shows around the pieces
        // through this padding.
        puzzleView.setPiecePadding(10);


        degreeSeekBar = findViewById(R.id.round_corner_measure_seekbar);
        // Starts at 0 here, but onCreate later resets it to the PuzzleView line size once the
        // pieces are added.
        degreeSeekBar.setCurrentDegrees(0);

        textSizeSeekBar = findViewById(R.id.text_size_seekbar);

        frameImage = findViewById(R.id.image_frame);
        changeImageButton = findViewById(R.id.change_image_button);
        rotateImageButton = findViewById(R.id.rotate_image_button);
        collageEditBarButton = findViewById(R.id.collage_edit_bar_button);
        stickersButton = findViewById(R.id.stickers_button);
        framesButton = findViewById(R.id.frames_button);
        textButton = findViewById(R.id.text_button);
        flipHorizontalButton = findViewById(R.id.flip_horizontal_image_button);
        flipVerticalButton = findViewById(R.id.flip_vertical_image_button);
        borderColorButton = findViewById(R.id.border_color_image_button);
        roundCornerButton = findViewById(R.id.round_corner_image_button);
        textSizeButton = findViewById(R.id.text_size_button);
        textColorButton = findViewById(R.id.text_color_button);

        collageEditBar = findViewById(R.id.collage_edit_bar);
        textEditBar = findViewById(R.id.text_edit_bar);

        stickerTab = findViewById(R.id.sticker_tab);
        framesTab = findViewById(R.id.frames_tab);

        textSizeBar = findViewById(R.id.text_size_bar);
        categoryRecyclerView = findViewById(R.id.stickers_category_view);
        frameRecyclerView = findViewById(R.id.collage_frame_view);
    }
    /**
     * Keeps banner visibility in step with load results: a failed load hides the banner and logs
     * the reason from describeAdError, and a successful one shows it. The other callbacks only
     * log.
     */
    private void attachAdListener() {
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Log.d("Ads", "onAdClosed");

            }

            @Override
            public void onAdFailedToLoad(int reason) {

                Log.d("Ads", "onAdFailedToLoad: " + describeAdError(reason));
                adView.setVisibility(View.GONE);

            }

            @Override
            public void onAdLeftApplication() {
                Log.d("Ads", "onAdLeftApplication");

            }

            @Override
            public void onAdLoaded() {
                Log.d("Ads", "onAdLoaded");
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {
                Log.d("Ads", "onAdOpened");
            }
        });
    }

    /**
     * Reads the adsRemoved flag from the application object on every call, so a change to that
     * flag takes effect on the next qualifying click without restarting the screen.
     */
    private void showInterstitialAd() {
        boolean adsRemoved = ((GlobalApplication)getApplication()).adsRemoved;
        if(!adsRemoved) {
            InterstitialHelper.getInstance(this).show();
        }


    }
    /**
     * Created on the main thread as a field initializer, so adRecallTask runs on the main thread,
     * where adView can be touched.
     */
    private final Handler handler = new Handler();
    /**
     * scheduleAdLoad sets this to maxAdRetryDelay before posting, so every offline retry waits
     * 10000 ms; resumeAds posts its first run with no delay.
     */
    private int adRetryDelay = 3000;
    private int maxAdRetryDelay = 10000;
    /**
     * Posted by resumeAds and by scheduleAdLoad itself. Each run calls scheduleAdLoad, which
     * either loads an ad or posts this task again, so the loop ends once a network is seen or
     * pauseAds removes the task.
     */
    private Runnable adRecallTask = new Runnable() {
        @Override
        public void run() {
            Log.v("Ads", "Recall");
            scheduleAdLoad();

        }
    };
    /**
     * With a network, asks the banner for one ad and posts nothing more. Without one, it removes
     * any pending retry before posting a new one, so at most one retry is queued at a time.
     */
    private final void scheduleAdLoad() {

        if (isNetworkAvailable()) {
            AdRequest adRequest = new AdRequest.Builder().build();


            adView.loadAd(adRequest);
        } else {
            adRetryDelay = maxAdRetryDelay;
            handler.removeCallbacks(adRecallTask);
            handler.postDelayed(adRecallTask, adRetryDelay);
        }
    }
    /**
     * Produces the image handed to the next screen. Sticker and text controls are hidden first so
     * their handles do not appear in the output, then restored once the pixels are taken. The
     * stickers and texts lists are walked only when stickerImageView or textView is non-null, and
     * null entries are skipped.
     */
    private Bitmap captureLayout(RelativeLayout relativeLayout) {
        if (stickerImageView != null) {
            for (int i = 0; i < stickers.size(); i++) {
                if (stickers.get(i) != null)
                    stickers.get(i).hideControls();
            }
        }
        if (textView != null) {
            for (int i = 0; i < texts.size(); i++) {
                if (texts.get(i) != null)
                    texts.get(i).hideControls();
            }
        }

        // The drawing cache is built synchronously from the current view tree. createBitmap must
        // run before setDrawingCacheEnabled(false), because turning caching off discards the
        // cached bitmap.
        relativeLayout.setDrawingCacheEnabled(true);
        relativeLayout.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(relativeLayout.getDrawingCache());
        relativeLayout.setDrawingCacheEnabled(false);
        if (stickerImageView != null) {
            for (int i = 0; i < stickers.size(); i++) {
                if (stickers.get(i) != null)
                    stickers.get(i).showControls();
            }
        }
        if (textView != null) {
            for (int i = 0; i < texts.size(); i++) {
                if (texts.get(i) != null)
                    texts.get(i).showControls();
            }

        }
        return bitmap;
    }


    /**
     * Collapses the view with a circular animation from its centre, from half its width down to 0.
     * The view only becomes GONE when the animation ends. Before Lollipop it is set INVISIBLE
     * instead, which keeps its layout space. roundCornerVisible is cleared only when the round
     * corner bar is hidden; callers set their own flags.
     */
    private void hideView(final View myView) {
        // The centre comes from the measured size, while the start radius comes from the laid-out
        // width. For a 400 by 100 bar the circle starts at radius 200 around (200, 50), so the
        // corners, about 206 pixels out, are clipped from the first frame.
        int cx = myView.getMeasuredWidth() / 2;
        int cy = (myView.getMeasuredHeight()) / 2;

        int initialRadius = myView.getWidth() / 2;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Animator anim =
                    ViewAnimationUtils.createCircularReveal(myView, cx, cy, initialRadius, 0);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    myView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            if (myView == degreeSeekBar) roundCornerVisible = false;
            anim.start();
        } else {
            myView.setVisibility(View.INVISIBLE);
            if (myView == degreeSeekBar) roundCornerVisible = false;
        }
    }

    /**
     * Expects a reply shaped as {"Return": [{"URL": ...}, ...]} and copies each URL, in order,
     * into frameUrls. The frames list is set up with a horizontal layout manager and a new
     * FrameAdapter in every case, even after an error toast, using whatever frameUrls holds at
     * that point.
     */
    private void onFramesLoaded(JSONObject jsonObject) {
        if (jsonObject.has("Return")) {
            try {
                JSONArray returnArray = jsonObject.getJSONArray("Return");
                frameUrls = new String[returnArray.length()];
                for (int i = 0; i < returnArray.length(); i++) {
                    JSONObject returnObject = returnArray.getJSONObject(i);
                    String photoUrl = returnObject.getString("URL");
                    frameUrls[i] = photoUrl;
                }
            } catch (JSONException e) {
                // A parse failure partway through leaves frameUrls as the new array with its later
                // slots still null. For example, if the third object lacks "URL", slots 0 and 1
                // are filled and the rest stay null.
                e.printStackTrace();
                Toast.makeText(this, "There was an error while fetching frames from the server", Toast.LENGTH_SHORT).show();

            }
        } else {
            // Without a "Return" key, frameUrls keeps its earlier value, which is null on the
            // first reply.
            Toast.makeText(this, "There was an error while fetching frames from the server", Toast.LENGTH_SHORT).show();
        }
        frameAdapter = new FrameAdapter(this, frameUrls);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        frameRecyclerView.setLayoutManager(linearLayoutManager);
        frameRecyclerView.setHasFixedSize(true);
        frameRecyclerView.setBackgroundColor(getResources().getColor(R.color.black));
        frameRecyclerView.setAdapter(frameAdapter);
    }

    /**
     * Reveals the view with a circular animation that grows from its centre to half of its larger
     * side. Unlike hideView it touches no flags. Before Lollipop the view simply becomes VISIBLE.
     */
    private void showView(final View myView) {
        int cx = myView.getMeasuredWidth() / 2;
        int cy = (myView.getMeasuredHeight()) / 2;

        int finalRadius = Math.max(myView.getWidth(), myView.getHeight()) / 2;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Animator anim =
                    ViewAnimationUtils.createCircularReveal(myView, cx, cy, 0, finalRadius);

            // Visibility is switched before start so the reveal is drawn; the animator clips the
            // view to a circle that grows from radius 0.
            myView.setVisibility(View.VISIBLE);
            anim.start();
        } else {
            myView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps the four AdRequest error codes to short log text. Any other code gives an empty string,
     * so the log line then ends right after the colon.
     */
    private String describeAdError(int reason) {
        String result = "";

        switch (reason) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR: {
                result = "Internal error";
                break;
            }
            case AdRequest.ERROR_CODE_INVALID_REQUEST: {
                result = "Invalid request";
                break;
            }
            case AdRequest.ERROR_CODE_NETWORK_ERROR: {
                result = "Network Error";
                break;
            }
            case AdRequest.ERROR_CODE_NO_FILL: {
                result = "No fill";
                break;
            }
        }

        return result;
    }
    /**
     * Called from onResume when ads are on. It sets banner visibility from the current network
     * state, resumes the banner, then replaces any pending retry with an immediate run of
     * adRecallTask, which leads to scheduleAdLoad.
     */
    public void resumeAds() {
        Log.i("Ads", "Starts");
        if (isNetworkAvailable()) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
        adView.resume();
        // Removing first keeps a second onResume from leaving two tasks queued.
        handler.removeCallbacks(adRecallTask);
        handler.postDelayed(adRecallTask, 0);
    }

    /**
     * Stops the retry loop before pausing the banner, so no load is requested while the activity
     * is in the background. onPause calls this only when ads are on.
     */
    public void pauseAds() {
        Log.e("Ads", "Ends");
        handler.removeCallbacks(adRecallTask);
        adView.pause();
    }
    /**
     * Receives picks from the shared text color dialog and recolors the text at position
     * selectedTextId, which selectText sets. texts must hold an entry at that position; the dialog
     * only opens while some text has focus, so at least one text exists then.
     */
    @Override
    public void onColorSelected(int color) {
        texts.get(selectedTextId).setTextColor(color);

    }


    /**
     * Makes one text box the target of the color and size controls. It records the box's id,
     * clears the pressed edit button on every text and marks this one. It then closes every other
     * open panel and opens the text edit bar.
     */
    public void selectText(EditableText editableText) {
        selectedTextId = editableText.getId();
        // Position of the passed box in texts, found with indexOf. setPressedEditButton is then
        // called on that entry with the same object passed back in.
        int index = texts.indexOf(editableText);
        for (int i = 0; i < texts.size(); i++)
            texts.get(i).resetEditButton();
        texts.get(index).setPressedEditButton(editableText);
        textBarVisible = false;
        if (textSizeVisible) {
            textSizeVisible = false;
            hideView(textSizeBar);
        }
        if (stickersVisible) {
            stickersButton.setBackgroundColor(getResources().getColor(R.color.black));
            stickersVisible = false;
            hideView(stickerTab);
        }
        if (framesVisible) {
            framesVisible = false;
            hideView(framesTab);
        }
        if (roundCornerVisible) {
            roundCornerVisible = false;
            hideView(degreeSeekBar);
        }

        if (collageEditBarVisible) {
            collageEditBarButton.setBackgroundColor(getResources().getColor(R.color.black));
            collageEditBarVisible = false;
            hideView(collageEditBar);
        }
        textButton.setBackgroundColor(getResources().getColor(R.color.grey));
        textBarVisible = true;
        showView(textEditBar);
    }

    /**
     * Handles only the image picker request; a cancelled pick leaves the collage as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == imagePickRequestCode) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();

                try {
                    inputStream = getContentResolver().openInputStream(uri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at half width and half height, which is a quarter of the pixels: a 4000
                // by 3000 photo becomes 2000 by 1500. This is the same scale onCreate uses for the
                // starting photos.
                options.inSampleSize = 2;
                photoBitmap = BitmapFactory.decodeStream(inputStream, null, options);
                // Replaces the currently selected piece; the replace button only starts the picker
                // while a piece is selected.
                puzzleView.replace(photoBitmap);
            }
        }
    }


    /**
     * Single handler for every toolbar button. It first counts the click for the interstitial,
     * then logs an analytics event and acts by view id. Panel buttons toggle: a tap on an open
     * panel closes it, and otherwise the other panels close and this one opens, its button grey
     * while open and black when closed.
     */
    @Override
    public void onClick(View view) {
        // every third click shows an interstitial
        if(clickCount==2){
            clickCount=0;
            showInterstitialAd();
        }
        // Counting runs after the check, so the ad shows on the 3rd click and then on every 2nd.
        // The count goes 1, 2, then on click 3 it resets to 0 and becomes 1; click 4 makes it 2,
        // and click 5 resets it again.
        clickCount++;
        switch (view.getId()) {
            case R.id.border_color_image_button: {
                tracker.trackEvent("Collage Border Color Button", "Button_Tapped");
                int[] borderColors = getResources().getIntArray(R.array.colors_array);
                ColorPickerDialog colorPickerDialog = new ColorPickerDialog();
                // Arguments are the title resource, the colors from the resource array, the
                // initially selected color, 4 columns, and one swatch per color.
                colorPickerDialog.initialize(R.string.color_border_choose, borderColors, R.color.black, 4, borderColors.length);
                colorPickerDialog.show(getFragmentManager(), "dialog");

                colorPickerDialog.setOnColorSelectedListener(new ColorPickerSwatch.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {
                        // Only this dialog's listener changes the border. It is separate from the
                        // text color listener held by the shared dialog.
                        puzzleView.setBackgroundColor(color);
                    }

                });
                break;
            }
            case R.id.change_image_button:
                tracker.trackEvent("Collage Image Replace Button", "Button_Tapped");
                // getSelectedPiece is used as a boolean here. The replace, rotate and both flip
                // buttons act only while a piece is selected; otherwise they just show a toast.
                if (puzzleView.getSelectedPiece()) {
                    Intent photoPickerIntent = new Intent();
                    photoPickerIntent.setType("image/*");
                    photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Picture"), imagePickRequestCode);
                } else
                    Toast.makeText(CollageActivity.this, "Please select the image to replace", Toast.LENGTH_SHORT).show();
                break;
            case R.id.rotate_image_button:
                tracker.trackEvent("Collage Image Rotate Button", "Button_Tapped");
                if (puzzleView.getSelectedPiece()) {
                    // Each tap turns the selected piece by another 90 degrees.
                    puzzleView.rotate(90);
                } else
                    Toast.makeText(CollageActivity.this, "Please select the image to rotate", Toast.LENGTH_SHORT).show();
                break;
            case R.id.collage_edit_bar_button:
                tracker.trackEvent("Collage Edit Button", "Button_Tapped");
                if (collageEditBarVisible) {
                    collageEditBarButton.setBackgroundColor(getResources().getColor(R.color.black));
                    collageEditBarVisible = false;
                    hideView(collageEditBar);
                } else {
                    if (textSizeVisible) {
                        textSizeVisible = false;
                        hideView(textSizeBar);
                    }
                    if (textBarVisible) {
                        textButton.setBackgroundColor(getResources().getColor(R.color.black));
                        textBarVisible = false;
                        hideView(textEditBar);
                    }
                    if (framesVisible) {
                        framesButton.setBackgroundColor(getResources().getColor(R.color.black));
                        framesVisible = false;
                        hideView(framesTab);
                    }
                    if (roundCornerVisible) {
                        roundCornerVisible = false;
                        hideView(degreeSeekBar);
                    }
                    if (stickersVisible) {
                        stickersButton.setBackgroundColor(getResources().getColor(R.color.black));
                        stickersVisible = false;
                        hideView(stickerTab);
                    }
                    collageEditBarButton.setBackgroundColor(getResources().getColor(R.color.grey));
                    collageEditBarVisible = true;
                    showView(collageEditBar);
                }
                break;
            case R.id.round_corner_image_button:
                tracker.trackEvent("Collage Round Corners Bar Button", "Button_Tapped");
                // When the round-corner slider opens it closes only the edit bar, leaving the
                // sticker, frame and text panels as they are.
                if (roundCornerVisible) {
                    roundCornerVisible = false;
                    hideView(degreeSeekBar);
                } else {
                    if (collageEditBarVisible) {
                        collageEditBarButton.setBackgroundColor(getResources().getColor(R.color.black));
                        collageEditBarVisible = false;
                        hideView(collageEditBar);
                    }
                    roundCornerVisible = true;
                    showView(degreeSeekBar);
                }
                break;

            case R.id.flip_horizontal_image_button:
                tracker.trackEvent("Collage Image Horizontal Flip Button", "Button_Tapped");
                if (puzzleView.getSelectedPiece()) {
                    puzzleView.flipHorizontally();
                } else
                    Toast.makeText(CollageActivity.this, "Please select the image to flip", Toast.LENGTH_SHORT).show();
                break;
            case R.id.flip_vertical_image_button:
                tracker.trackEvent("Collage Image Vertical Flip Button", "Button_Tapped");
                if (puzzleView.getSelectedPiece()) {
                    puzzleView.flipVertically();
                } else
                    Toast.makeText(CollageActivity.this, "Please select the image to flip", Toast.LENGTH_SHORT).show();
                break;
            case R.id.frames_button:
                tracker.trackEvent("Collage Frames Button", "Button_Tapped");
                if (framesVisible) {
                    framesButton.setBackgroundColor(getResources().getColor(R.color.black));
                    framesVisible = false;
                    hideView(framesTab);
                } else {
                    if (textSizeVisible) {
                        textSizeVisible = false;
                        hideView(textSizeBar);
                    }
                    if (textBarVisible) {
                        textButton.setBackgroundColor(getResources().getColor(R.color.black));
                        textBarVisible = false;
                        hideView(textEditBar);
                    }
                    if (stickersVisible) {
                        stickersButton.setBackgroundColor(getResources().getColor(R.color.black));
                        stickersVisible = false;
                        hideView(stickerTab);
                    }
                    if (roundCornerVisible) {
                        roundCornerVisible = false;
                        hideView(degreeSeekBar);
                    }
                    if (collageEditBarVisible) {
                        collageEditBarButton.setBackgroundColor(getResources().getColor(R.color.black));
                        collageEditBarVisible = false;
                        hideView(collageEditBar);
                    }
                    framesButton.setBackgroundColor(getResources().getColor(R.color.grey));
                    framesVisible = true;
                    showView(framesTab);
                }
                break;
            case R.id.stickers_button:
                tracker.trackEvent("Collage Stickers Button", "Button_Tapped");
                if (stickersVisible) {
                    stickersButton.setBackgroundColor(getResources().getColor(R.color.black));
                    stickersVisible = false;
                    hideView(stickerTab);
                } else {
                    if (textSizeVisible) {
                        textSizeVisible = false;
                        hideView(textSizeBar);
                    }
                    if (textBarVisible) {
                        textButton.setBackgroundColor(getResources().getColor(R.color.black));
                        textBarVisible = false;
                        hideView(textEditBar);
                    }
                    if (framesVisible) {
                        framesButton.setBackgroundColor(getResources().getColor(R.color.black));
                        framesVisible = false;
                        hideView(framesTab);
                    }
                    if (roundCornerVisible) {
                        roundCornerVisible = false;
                        hideView(degreeSeekBar);
                    }
                    if (collageEditBarVisible) {
                        collageEditBarButton.setBackgroundColor(getResources().getColor(R.color.black));
                        collageEditBarVisible = false;
                        hideView(collageEditBar);
                    }
                    stickersButton.setBackgroundColor(getResources().getColor(R.color.grey));
                    stickersVisible = true;
                    showView(stickerTab);
                }
                break;
            case R.id.text_button:
                tracker.trackEvent("Collage Text Button", "Button_Tapped");
                // Unlike the other panel buttons this one does not toggle. It closes every open
                // panel and then always adds a new text box; the text edit bar is opened by
                // selectText, not here.
                if (framesVisible) {
                    framesButton.setBackgroundColor(getResources().getColor(R.color.black));
                    framesVisible = false;
                    hideView(framesTab);
                }
                if (textSizeVisible) {
                    textSizeVisible = false;
                    hideView(textSizeBar);
                }
                if (textBarVisible) {
                    textButton.setBackgroundColor(getResources().getColor(R.color.black));
                    textBarVisible = false;
                    hideView(textEditBar);
                }
                if (stickersVisible) {
                    stickersButton.setBackgroundColor(getResources().getColor(R.color.black));
                    stickersVisible = false;
                    hideView(stickerTab);
                }
                if (roundCornerVisible) {
                    roundCornerVisible = false;
                    hideView(degreeSeekBar);
                }
                if (collageEditBarVisible) {
                    collageEditBarButton.setBackgroundColor(getResources().getColor(R.color.black));
                    collageEditBarVisible = false;
                    hideView(collageEditBar);
                }
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                textView = new CollageTextView(this);
                // The id is taken before the counter grows, so the first box gets id 0 and lands
                // at index 0 of texts, which keeps each id equal to its position.
                textView.setId(textIdCounter);
                // A freshly constructed View has no layout params until one is set. This cast and
                // the writes after it rely on CollageTextView setting MarginLayoutParams itself.
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams)
                        textView.getLayoutParams();
                marginParams.width = Math.round(getResources().getDimension(R.dimen._150sdp));
                marginParams.height = Math.round(getResources().getDimension(R.dimen._125sdp));
                // Each margin is a random whole number of pixels from 1 to 499, since nextInt(499)
                // gives 0 to 498. New boxes are therefore scattered rather than stacked on one
                // spot.
                marginParams.leftMargin = new Random().nextInt(499) + 1;
                marginParams.topMargin = new Random().nextInt(499) + 1;
                textView.setLayoutParams(marginParams);
                textIdCounter++;
                texts.add(textView);
                // Added to the same layout that captureLayout snapshots, so the text appears in
                // the exported image.
                collageLayout.addView(textView);
                break;
            case R.id.text_size_button:
                tracker.trackEvent("Collage Text Size Button", "Button_Tapped");
                // Acts only if some text currently has focus; with no text focused, the tap does
                // nothing beyond analytics and counting. Opening the size bar closes the text edit
                // bar first.
                for (int i = 0; i < texts.size(); i++) {
                    if (texts.get(i).hasFocus()) {
                        if (textSizeVisible) {
                            textSizeVisible = false;
                            hideView(textSizeBar);
                        } else {
                            if (textBarVisible) {
                                textButton.setBackgroundColor(getResources().getColor(R.color.black));
                                textBarVisible = false;
                                hideView(textEditBar);
                            }
                            textSizeVisible = true;
                            showView(textSizeBar);
                        }
                    }
                }
                break;
            case R.id.text_color_button:
                tracker.trackEvent("Collage Text Color Button", "Button_Tapped");
                // Opens the shared dialog once for each focused text. Its result reaches
                // onColorSelected, which colors the text at selectedTextId.
                for (int i = 0; i < texts.size(); i++) {
                    if (texts.get(i).hasFocus()) {
                        int[] colors = getResources().getIntArray(R.array.colors_array);
                        colorPickerDialog.initialize(R.string.color_text_choose, colors, R.color.colorControlHighlight, 4, colors.length);
                        colorPickerDialog.show(getFragmentManager(), "dialog");
                    }
                }
                break;
        }
    }

    /**
     * Order matters here. The content view is set before any lookup, and puzzleLayout is built
     * before initViews passes it to the PuzzleView. The views exist before any pieces, listeners
     * and adapters are attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage);
        serverUrl = getString(R.string.frames_webservice_url);

        // Extras from the launching screen. photoPaths must hold at least pieceSize paths, because
        // the loop below reads that many.
        collageType = getIntent().getIntExtra("type", 0);
        pieceSize = getIntent().getIntExtra("piece_size", 0);
        themeId = getIntent().getIntExtra("theme_id", 0);
        photoPaths = getIntent().getStringArrayListExtra("photos_array");

        puzzleLayout = PuzzleLayoutFactory.create(collageType, pieceSize, themeId);
        tracker = new AnalyticsTracker(this);
        tracker.trackScreen(this, "Collage Setup Screen");
        colorPickerDialog = new ColorPickerDialog();
        initViews();
        initAdView();
        stickerReceiver = new StickerReceiver();


        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        for (int i = 0; i < pieceSize; i++) {
            Uri uri = Uri.parse("file://" + photoPaths.get(i));
            try {
                inputStream = getContentResolver().openInputStream(uri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            photoBitmap = BitmapFactory.decodeStream(inputStream, null, options);
            puzzleView.addPiece(photoBitmap);
        }

        // Runs after the pieces are added. The slider starts at the line size set in initViews (4)
        // and covers 0 to 45, and each change goes straight to setPieceRadian.
        degreeSeekBar.setCurrentDegrees(puzzleView.getLineSize());
        degreeSeekBar.setDegreeRange(0, 45);
        degreeSeekBar.setScrollingListener(new DegreeSeekBar.ScrollingListener() {
            @Override
            public void onScrollStart() {

            }

            @Override
            public void onDegreeChanged(int degrees) {
                puzzleView.setPieceRadian(degrees);
            }

            @Override
            public void onScrollEnd() {

            }
        });

        // Finishes the screen's work: clearHandling runs before the capture, then the snapshot is
        // compressed as JPEG at quality 70. The bytes travel to CollageFilterActivity in the
        // "byte_array" extra. This listener does not count toward the interstitial.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tracker.trackEvent("Collage Setup Done Button", "Button_Tapped");
                puzzleView.clearHandling();
                Bitmap bitmap = captureLayout(collageLayout);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                Intent intent = new Intent(CollageActivity.this, CollageFilterActivity.class);
                intent.putExtra("byte_array", byteArray);
                startActivity(intent);
            }
        });
        changeImageButton.setOnClickListener(this);
        rotateImageButton.setOnClickListener(this);
        collageEditBarButton.setOnClickListener(this);
        stickersButton.setOnClickListener(this);
        framesButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        flipHorizontalButton.setOnClickListener(this);
        flipVerticalButton.setOnClickListener(this);
        borderColorButton.setOnClickListener(this);
        roundCornerButton.setOnClickListener(this);
        textSizeButton.setOnClickListener(this);
        textColorButton.setOnClickListener(this);
        // The shared dialog reports to onColorSelected, and the text-size slider reports to
        // onProgressChanged.
        colorPickerDialog.setOnColorSelectedListener(this);
        textSizeSeekBar.setOnSeekBarChangeListener(this);

//        Set the StickerRecyclerView
        categoryAdapter = new StickerCategoryAdapter(this, categoryIcons, categoryNames, getSupportFragmentManager());
        // Both lists scroll horizontally. The sticker categories come from the fixed icon and name
        // arrays.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        categoryRecyclerView.setLayoutManager(linearLayoutManager);
        categoryRecyclerView.setHasFixedSize(true);
        categoryRecyclerView.setAdapter(categoryAdapter);


        // Frames load only if a network is present at creation. Otherwise a toast shows, and this
        // screen does not try again.
        if (isNetworkAvailable())
            fetchFrames();
        else
            Toast.makeText(CollageActivity.this, "No internet connected can't load frames", Toast.LENGTH_SHORT).show();

        // The listener is empty; the piece buttons read selection state later through
        // getSelectedPiece.
        puzzleView.setOnPieceSelectedListener(new PuzzleView.OnPieceSelectedListener() {
            @Override
            public void onPieceSelected(PuzzlePiece piece, int position) {

            }
        });
    }

    /**
     * The banner is destroyed and cleared only when ads are on, matching onPause and onResume,
     * which also skip ad calls when adsRemoved is set.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        boolean adsRemoved = ((GlobalApplication)getApplication()).adsRemoved;
        if(!adsRemoved)
            destroyAds();

    }

    /**
     * Home goes back like the system back button. The method returns false for every item,
     * including home.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                break;
        }
        return false;
    }

    /**
     * Unregisters the sticker receiver that onResume registers, so stickers are received only
     * while the screen is in the foreground. The two calls must stay paired, or unregisterReceiver
     * throws.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(stickerReceiver);
        boolean adsRemoved = ((GlobalApplication)getApplication()).adsRemoved;
        if(!adsRemoved)
            pauseAds();
    }

    /**
     * Every change, whether from the user or from code, sets the size of the text at
     * selectedTextId to the raw progress value.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        texts.get(selectedTextId).setTextSize(progress);
    }

    @Override
    protected void onResume() {
        super.onResume();
        nextButton.setVisibility(View.VISIBLE);
        // Registered as not exported, so only broadcasts with action "sticker_broadcast" sent from
        // within the app reach StickerReceiver.
        ContextCompat.registerReceiver(this, stickerReceiver, new IntentFilter("sticker_broadcast"),
                ContextCompat.RECEIVER_NOT_EXPORTED);

        boolean adsRemoved = ((GlobalApplication)getApplication()).adsRemoved;
        // When ads are off the banner is just hidden. resumeAds, which also restarts the load
        // loop, runs only when ads are on.
        if(adsRemoved) {
            adView.setVisibility(View.GONE);

        } else {
            resumeAds();

        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Releases the banner and drops the reference; in this class it is called only from onDestroy.
     */
    public void destroyAds() {
        Log.e("Ads", "Destroy");
        adView.destroy();
        adView = null;
    }
    /**
     * Turns each "sticker_broadcast" into a new sticker view. The "sticker_url" extra tells
     * StickerImageView what to show, and the view gets a 150sdp square size and the next sticker
     * id. It is added to stickers and to collageLayout, so captureLayout includes it.
     */
    public class StickerReceiver extends BroadcastReceiver {

        String resourceName;

        @Override
        public void onReceive(Context context, Intent intent) {
            this.resourceName = intent.getStringExtra("sticker_url");
            stickerImageView = new StickerImageView(context, resourceName);
            stickerImageView.setLayoutParams(new ViewGroup.LayoutParams(
                    Math.round(getResources().getDimension(R.dimen._150sdp)),
                    Math.round(getResources().getDimension(R.dimen._150sdp))));
            stickerImageView.setId(stickerIdCounter);
            // The post-increment keeps ids unique among stickers: the first three get 0, 1 and 2.
            stickerIdCounter++;
            stickers.add(stickerImageView);
            collageLayout.addView(stickerImageView);
        }
    }

    /**
     * Closes the text edit bar and the text-size bar if either is open, resetting the text
     * button's background for each; other panels stay as they are.
     */
    public void hideTextPanels() {
        if (textBarVisible) {
            textButton.setBackgroundColor(getResources().getColor(R.color.black));
            textBarVisible = false;
            hideView(textEditBar);
        }
        if (textSizeVisible) {
            textButton.setBackgroundColor(getResources().getColor(R.color.black));
            textSizeVisible = false;
            hideView(textSizeBar);
        }
    }

    /**
     * Returns true only when an active network exists and reports itself both connected and
     * available. With no active network, getActiveNetworkInfo returns null and the result is
     * false.
     */
    public boolean isNetworkAvailable() {
        final ConnectivityManager connMgr = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();
        return (activeNetworkInfo != null && activeNetworkInfo.isConnected()
                && activeNetworkInfo.isAvailable());
    }
}
