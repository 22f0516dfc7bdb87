/*
 * Decodes the picture named by the image_path URI, shows it, and lists sticker categories through
 * StickerCategoryAdapter. Each "sticker_broadcast" received adds a StickerImageView to
 * stickerLayout and to the stickers list. Save hides the stickers' controls, draws the layout
 * scaled to the picture's own size, shows the controls again and writes the result as a JPEG. The
 * receiver is registered at the end of onCreate and unregistered in onDestroy.
 */
package com.quanelio.selfieexpert.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selfiecamerahd.bestselfiecam.selfiefiters.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import app.analytics.AnalyticsTracker;
import app.feed.StickerCategoryAdapter;
import app.shared.core.sticker.StickerImageView;

/**
 * Places stickers over the cropped picture: a category opens StickersFragment, whose
 * "sticker_broadcast" adds the chosen sticker; save writes the picture with its stickers.
 */
public class StickerActivity extends AppCompatActivity {

    /**
     * Icons and names are matched by index, seven each, so a category added to one array needs its
     * entry at the same place in the other.
     */
    private final int[] categoryIcons = {R.drawable.category_mouth,
            R.drawable.category_face, R.drawable.category_glasses,
            R.drawable.category_moustache, R.drawable.category_hairs,
            R.drawable.category_hats, R.drawable.category_others};
    private final String[] categoryNames = {"Mouths", "Faces", "Glasses", "Moustaches", "Hairs", "Hats & Heads", "Others"};
    /**
     * Kept so that save can hide and restore the controls of every added sticker.
     */
    private final ArrayList<StickerImageView> stickers = new ArrayList<>();
    private final BroadcastReceiver stickerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            StickerImageView sticker = new StickerImageView(StickerActivity.this, intent.getStringExtra("sticker_url"));
            int side = Math.round(getResources().getDimension(R.dimen._150sdp));
            stickers.add(sticker);
            // FrameLayout.LayoutParams extends MarginLayoutParams, which the sticker's drag code
            // needs; with no margins or gravity set, a new sticker starts at the layout's top
            // left.
            stickerLayout.addView(sticker, new FrameLayout.LayoutParams(side, side));
        }
    };
    private FrameLayout stickerLayout;
    private Bitmap picture;
    private AnalyticsTracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.stickers));
        tracker = new AnalyticsTracker(this);
        tracker.trackScreen(this, "Sticker_Screen");
        stickerLayout = findViewById(R.id.sticker_layout);
        // The extra is parsed as a URI and opened through the content resolver, and the stream is
        // closed when the block ends.
        try (InputStream in = getContentResolver().openInputStream(Uri.parse(getIntent().getStringExtra("image_path")))) {
            picture = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Toast.makeText(this, "There was an error while loading the image", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.sticker_picture)).setImageBitmap(picture);
        RecyclerView categoryView = findViewById(R.id.stickers_category_view);
        categoryView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        categoryView.setAdapter(new StickerCategoryAdapter(this, categoryIcons, categoryNames, getSupportFragmentManager()));
        findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // Not exported, so only broadcasts from inside this app with this exact action reach the
        // receiver.
        ContextCompat.registerReceiver(this, stickerReceiver, new IntentFilter("sticker_broadcast"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void save() {
        tracker.trackEvent("Sticker_Image_Save_Button", "Button_Tapped");
        for (StickerImageView sticker : stickers) {
            sticker.hideControls();
        }
        // The output has the decoded picture's pixel size, not the size the picture is shown at.
        Bitmap result = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        View pictureView = findViewById(R.id.sticker_picture);
        // Maps view pixels to picture pixels. A 2000 × 1500 picture shown at 1000 × 750 gives a
        // scale of 2, so a sticker 100 px from the left lands 200 px in.
        canvas.scale((float) picture.getWidth() / pictureView.getWidth(), (float) picture.getHeight() / pictureView.getHeight());
        stickerLayout.draw(canvas);
        for (StickerImageView sticker : stickers) {
            sticker.showControls();
        }
        // The millisecond timestamp in the name keeps saves from overwriting each other.
        File savedFile = new File(Environment.getExternalStorageDirectory() + "/Selfie Expert/Edited Pictures",
                "sticker_image_" + System.currentTimeMillis() + ".jpg");
        // If the folders cannot be made, the FileOutputStream below throws IOException and the
        // error toast appears.
        savedFile.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(savedFile)) {
            // JPEG keeps no alpha channel, and quality 100 is the highest setting.
            result.compress(Bitmap.CompressFormat.JPEG, 100, out);
            Toast.makeText(this, "Image Saved", Toast.LENGTH_SHORT).show();
            // The scan request lets gallery apps find the new file, and the screen closes only
            // after a successful write.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(savedFile)));
            finish();
        } catch (IOException e) {
            Toast.makeText(this, "There was an error while saving the image", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // picture stays null when opening the image threw, and onCreate then returned before
        // registering. This check avoids unregisterReceiver throwing IllegalArgumentException for
        // a receiver that was never registered.
        if (picture != null) {
            unregisterReceiver(stickerReceiver);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return false;
    }
}
