/*
 * Runs the home screen: a five-row list (upload, filters, collage, sticker, contest), a header
 * that shows either a login tab or the user's profile, and a camera button. The camera route
 * creates a uniquely named JPEG under an app folder on external storage and shares it with camera
 * apps through a FileProvider URI. When the capture returns, the route turns the pixels upright
 * according to the EXIF orientation and opens the filter editor. The Filters and Sticker rows open
 * the gallery picker and then the cropper, and pendingFilter/pendingSticker decide which editor
 * receives the cropped image. Permission requests use code 1 for the first ask and code 2 from the
 * explanation dialogs, and the pending*Permission flags record which action to resume. imageFile
 * and imageFileName survive recreation through the saved instance state, so the camera result can
 * still find its file.
 */
package app.home;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.quanelio.selfieexpert.activity.CollageLayoutPicker;
import com.quanelio.selfieexpert.activity.ContestActivity;
import com.quanelio.selfieexpert.activity.ImageFilterActivity;
import com.quanelio.selfieexpert.activity.LoginActivity;
import com.quanelio.selfieexpert.activity.MainActivity;
import com.quanelio.selfieexpert.activity.StickerActivity;
import com.quanelio.selfieexpert.activity.UploadSelfieActivity;
import com.quanelio.selfieexpert.activity.UserProfileActivity;
import com.quanelio.selfieexpert.application.GlobalApplication;
import com.selfiecamerahd.bestselfiecam.selfiefiters.R;

import com.theartofdev.edmodo.cropper.CropImage;

import app.ads.InterstitialHelper;
import app.analytics.AnalyticsTracker;
import app.prefs.UserSession;
import app.feed.HomeGridAdapter;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Random;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;

// inherit from fragment
public class HomeFragment extends Fragment implements AdapterView.OnItemClickListener {

    // global variables
    private int requestCodeCamera = 1, requestCodePick = 2;
    /**
     * createAppDirectories rebuilds appDirectory and editedDirectory; imageFile is the current
     * capture target, set by getOutputMediaFile and read back in onActivityResult when the camera
     * returns.
     */
    private File appDirectory, editedDirectory,imageFile;
    /**
     * The folder names are relative to the external storage root, and editedFolderName sits inside
     * appFolderName; imageFileName holds the last generated capture name and is passed to the
     * filter editor as image_name.
     */
    private String appFolderName = "Selfie Expert", editedFolderName = "Edited Pictures", imageFileName;
    /**
     * Set to true only when the camera button starts a capture directly.
     */
    private boolean cameraLaunched;

    // icon and titles for list view
    private int[] tabIcons = {R.drawable.ic_upload_main, R.drawable.ic_filter_main,
            R.drawable.ic_collage_main, R.drawable.stickers, R.drawable.ic_contest_main};
    /**
     * Titles pair by index with tabIcons, and that index is the position onItemClick switches on:
     * 0 Upload, 1 Filters, 2 Collage, 3 Sticker, 4 Contest. Reordering either array changes which
     * action a row starts.
     */
    private String[] tabTitles = {"Upload", "Filters", "Collage", "Sticker", "Contest"};

    // user session object and others
    private UserSession userSession;
    /**
     * Created in onCreate and used by the click handlers to log taps.
     */
    private AnalyticsTracker analyticsTracker;
    /**
     * Built in onViewCreated from tabIcons and tabTitles.
     */
    private HomeGridAdapter gridAdapter;

    // pending permission and picker flags
    private boolean pendingCollagePermission = false, pendingFilterPermission = false;
    /**
     * pendingFilter and pendingSticker choose which editor gets the cropped image in
     * onActivityResult; the *Permission flags tell onRequestPermissionsResult which action to
     * resume. The row handlers set one target and clear the other, so at most one editor target is
     * active.
     */
    private boolean pendingFilter = false, pendingStickerPermission = false, pendingSticker = false;

    /**
     * Content URI of the capture file, replaced on each camera launch; the camera app writes the
     * photo through it via EXTRA_OUTPUT.
     */
    private Uri imageUri;

    // default constructor
    public HomeFragment() {
        // Required empty public constructor
    }

    // overridden methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before anything else, because onResume reads login state and profile data from
        // it.
        userSession = new UserSession(getContext());
        // Keeps the camera target when the fragment is recreated while the camera app is open
        if (savedInstanceState != null) {
            // The keys match those written in onSaveInstanceState; on a fresh start both fields
            // stay null until getOutputMediaFile sets them.
            imageFile = (File) savedInstanceState.getSerializable("image_file");
            imageFileName = savedInstanceState.getString("image_file_name");
        }
        // Runs on every create, so appDirectory is set before getOutputMediaFile builds a file
        // under it.
        createAppDirectories();
        analyticsTracker = new AnalyticsTracker(getContext());
        // track this activity
        analyticsTracker.trackScreen(getActivity(),"Home_Screen");
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys must match the getSerializable and getString reads in onCreate; File is
        // Serializable, so it can be stored whole.
        outState.putSerializable("image_file", imageFile);
        outState.putString("image_file_name", imageFileName);
    }

    // rotate bitmap to a certain angle
    public static Bitmap rotateBitmap(Bitmap bitmap, float angle) {
        // Rotates about the origin; createBitmap with filter set to true shifts the result back
        // into view and smooths it. A 4000x3000 bitmap rotated by 90 or 270 comes back 3000x4000,
        // and one rotated by 180 keeps its size.
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        // The fields bound here are used from onViewCreated on, which runs after onCreateView
        // returns the view.
        bindViews(v);

        return v;
    }

    /**
     * Handles three results: the camera capture (requestCodeCamera), the gallery pick
     * (requestCodePick), which is forwarded to the cropper, and the cropper's own result, which
     * goes to the filter or sticker editor according to the pending flags. Any result other than
     * OK for a request other than the camera clears both flags.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Super implementation
        super.onActivityResult(requestCode, resultCode, data);

        // If camera was requested
        if (requestCode == requestCodeCamera) {
            // Successfully taken a picture
            if (resultCode != RESULT_CANCELED) {
                // Refresh Gallery
                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile)));

                // launch editor if the file exist
                if (imageFile.exists()) {

                    // Get image orientation tag
                    int orientation = 0;
                    // orientation starts at 0 and stays 0 if the EXIF read throws or the tag is
                    // absent; 0 matches no case below, so the file is then left as captured.
                    androidx.exifinterface.media.ExifInterface exifReader = null;
                    try {
                        exifReader = new androidx.exifinterface.media.ExifInterface(imageFile.getAbsolutePath());
                        // getAttributeInt returns the passed default when the tag is missing.
                        orientation = exifReader.getAttributeInt("Orientation", orientation);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                    // Decodes the full-size capture into memory; each rotation case below makes a
                    // second full-size bitmap.
                    Bitmap bmp = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                    Bitmap rotated_bmp = null;

                    // Only the three rotation tags rewrite the file. Other orientation values,
                    // such as normal, mirrored or transposed, fall through, and the editor gets
                    // the file unchanged.
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotated_bmp = rotateBitmap(bmp, 90);

                            try {
                                // Overwrite the captured file with the rotated bitmap
                                FileOutputStream fos = new FileOutputStream(imageFile, false);

                                // The pixels are already upright here; Bitmap.compress writes a
                                // plain JPEG at quality 100, so the old EXIF block, orientation
                                // tag included, is not carried into the rewritten file.
                                rotated_bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                                fos.close();

                            } catch (FileNotFoundException e) {
                                Log.d("Store Error", "File not found: " + e.getMessage());
                            } catch (IOException e) {
                                Log.d("Store Error", "Error accessing file: " + e.getMessage());
                            }

                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            // Same rewrite as the 90-degree case; a 180-degree turn keeps width
                            // and height.
                            rotated_bmp = rotateBitmap(bmp, 180);

                            try {
                                // Overwrite the captured file with the rotated bitmap
                                FileOutputStream fos = new FileOutputStream(imageFile, false);

                                rotated_bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                                fos.close();

                            } catch (FileNotFoundException e) {
                                Log.d("Store Error", "File not found: " + e.getMessage());
                            } catch (IOException e) {
                                Log.d("Store Error", "Error accessing file: " + e.getMessage());
                            }

                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            // Like the 90-degree case, this swaps width and height, turning the
                            // other way.
                            rotated_bmp = rotateBitmap(bmp, 270);

                            try {
                                // Overwrite the captured file with the rotated bitmap
                                FileOutputStream fos = new FileOutputStream(imageFile, false);

                                rotated_bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                                fos.close();

                            } catch (FileNotFoundException e) {
                                Log.d("Store Error", "File not found: " + e.getMessage());
                            } catch (IOException e) {
                                Log.d("Store Error", "Error accessing file: " + e.getMessage());
                            }

                            break;
                    }

                    // launch the activity
                    Intent i = new Intent(getContext(), ImageFilterActivity.class);
                    // The editor receives an absolute file path and the generated name.
                    // from_camera marks this launch, while the gallery route sends from_filters
                    // and a URI string instead.
                    i.putExtra("image_path", imageFile.getAbsolutePath());
                    i.putExtra("image_name", imageFileName);
                    i.putExtra("from_camera", true);
                    startActivity(i);
                }

            }
        }
       else { // in the case of pick request
            if (resultCode == RESULT_OK) {
                if (requestCode == requestCodePick) {
                    if (data != null) {
                        // This local shadows the imageUri field, so the camera URI is left
                        // untouched. The picked image goes to the cropper with this fragment as
                        // the result target, so the crop comes back here under
                        // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                        Uri imageUri = data.getData();

                        // enable image cropping
                        CropImage.activity(imageUri)
                                .start(getContext(), this);
                    }
                } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) { // If cropping activity was launched

                    // if this request was sent by filter picker
                    if (pendingFilter) {
                        // reset the filter flag
                        pendingFilter = false;

                        // getActivityResult unpacks the cropper's result from the intent, and
                        // getUri gives the location of the cropped image.
                        CropImage.ActivityResult result = CropImage.getActivityResult(data);
                        Uri resultUri = result.getUri();

                        // Launch the filter activity
                        Intent i = new Intent(getContext(), ImageFilterActivity.class);
                        // Unlike the camera route, this puts a URI string, not a file path, under
                        // the same image_path key, with a fixed name and an empty contest_id.
                        i.putExtra("image_path", resultUri.toString());
                        i.putExtra("image_name", "image");
                        i.putExtra("contest_id", "");
                        i.putExtra("from_filters", true);
                        startActivity(i);

                        // Shows an interstitial ad unless ads were removed.
                        showAdIfNeeded();

                    } else if (pendingSticker) {
                        // reset the sticker flag
                        pendingSticker = false;

                        // get the result of the activity as the cropped image
                        CropImage.ActivityResult result = CropImage.getActivityResult(data);

                        // get the result as a URI
                        Uri resultUri = result.getUri();

                        // start the activity
                        Intent i = new Intent(getContext(), StickerActivity.class);
                        // Same extras as the filter route, with from_stickers marking the source
                        // and StickerActivity as the target.
                        i.putExtra("image_path", resultUri.toString());
                        i.putExtra("image_name", "image");
                        i.putExtra("contest_id", "");
                        i.putExtra("from_stickers", true);
                        startActivity(i);

                        // The ad follows the editor launch, as in the filter route.
                        showAdIfNeeded();
                    }

                }
            }
            else {
                // Cropper failures show a toast, while a plain cancel from the picker or the
                // cropper is silent. Either way both target flags are reset, so a later crop is
                // not sent to a stale editor.
                if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Toast.makeText(getContext(), "There was an error while cropping the image", Toast.LENGTH_SHORT).show();
                }
                pendingSticker = false;
                pendingFilter = false;
            }
        }

    }

    /**
     * Code 1 answers the first request, made by the camera button or by the Filters, Collage and
     * Sticker rows. Code 2 answers the single-permission request made from the explanation
     * dialogs. The pending*Permission flags, set by the row handlers, tell which action to resume.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // super implementation
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Set by any granted entry the loop reaches, storage grants included; only the
        // camera-button branch resets it to false on a denial.
        boolean cameraPermissionGiven = false;

        // 2 is neither PERMISSION_GRANTED (0) nor PERMISSION_DENIED (-1), so a slot left unfilled
        // never matches the PERMISSION_DENIED checks below.
        int[] cameraPermissionResult = {2,2,2}, storagePermissionResult = {2,2};

        // requestCodeCamera is 1, the code used by the first permission request from each of the
        // camera button and the Filters, Collage and Sticker rows.
        if (requestCode == requestCodeCamera) {
            // check the result
            for (int i = 0; i < grantResults.length; i++) {

                // In the filter, collage and camera branches the loop stops at the first denial. In the
                // sticker branch it keeps going, so a later grant can still set
                // cameraPermissionGiven.
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    cameraPermissionGiven = true;
                } else {
                    // permission denied
                    if (pendingFilterPermission || pendingCollagePermission) {
                        // The gallery and collage routes asked for READ then WRITE, so two slots
                        // are copied. Example: [DENIED, GRANTED] stops at index 0 with
                        // storagePermissionResult {-1, 0} and cameraPermissionGiven false, which
                        // for Filters leads to the storage dialog.
                        storagePermissionResult[0] = grantResults[0];
                        storagePermissionResult[1] = grantResults[1];
                        break;
                    } else if (pendingStickerPermission) {
                        // Without a break, each later denial copies the same two leading slots
                        // again, so the copied values are the same whichever index triggered it.
                        storagePermissionResult[0] = grantResults[0];
                        storagePermissionResult[1] = grantResults[1];
                    } else {
                        // The camera button asked for CAMERA, READ and WRITE, so three slots are
                        // copied, and the flag is cleared so an earlier grant cannot start the
                        // camera. Example: [GRANTED, DENIED, GRANTED] stops at index 1 with {0,
                        // -1, 0}, which later opens the storage dialog.
                        cameraPermissionResult[0] = grantResults[0];
                        cameraPermissionResult[1] = grantResults[1];
                        cameraPermissionResult[2] = grantResults[2];
                        cameraPermissionGiven = false;
                        break;
                    }
                }

            }

            // The gallery routes resume by opening the picker under requestCodePick, and each
            // pending flag is cleared first so a later result is not taken as a resumed request.
            if (cameraPermissionGiven) {
                if (pendingFilterPermission) {
                    pendingFilterPermission = false;

                    // present the gallery to user
                    Intent photoPickerIntent = new Intent();
                    photoPickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    photoPickerIntent.setAction(Intent.ACTION_PICK);
                    Intent chooser = Intent.createChooser(photoPickerIntent, "Select Picture");
                    startActivityForResult(chooser, requestCodePick);

                    return;
                }else if (pendingStickerPermission) {
                    pendingStickerPermission = false;

                    // present the gallery to user
                    Intent photoPickerIntent = new Intent();
                    photoPickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    photoPickerIntent.setAction(Intent.ACTION_PICK);
                    Intent chooser = Intent.createChooser(photoPickerIntent, "Select Picture");
                    startActivityForResult(chooser, requestCodePick);

                    return;
                }

                // collage request
                boolean createCollage = pendingCollagePermission;
                pendingCollagePermission = false;

                // create directories
                createAppDirectories();

                // check if collage was requested
                if (createCollage) {

                    // launch the collage layout and format activity
                    Intent i = new Intent(getActivity(), CollageLayoutPicker.class);
                    startActivity(i);
                    return;
                }

                // camera intent writing to a new image file
                Intent iCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera path gets here only when no entry was denied. The authority string
                // must match the provider declared for this app, and getOutputMediaFile also
                // replaces imageFile and imageFileName, which onActivityResult reads when the
                // capture returns.
                imageUri = FileProvider.getUriForFile(
                        getContext(),
                        "com.selfiecamerahd.bestselfiecam.selfiefiters.provider",getOutputMediaFile());

                // let every camera app write to the file
                List<ResolveInfo> resInfoList = getContext().getPackageManager()
                        .queryIntentActivities(iCamera, PackageManager.MATCH_DEFAULT_ONLY);
                // URI grants are per package, so each resolved capture handler is granted before
                // launch, and whichever one the user picks can write through the content URI.
                for (ResolveInfo info : resInfoList) {
                    String packageName = info.activityInfo.packageName;
                    getContext().grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                // add image uri as an extra
                iCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                // The capture result comes back to onActivityResult under requestCodeCamera.
                startActivityForResult(iCamera, requestCodeCamera);

                // show an ad if needed
                showAdIfNeeded();

                return;

            }
            else if(pendingFilterPermission){
                // The storage dialog shows when either storage slot was refused.
                if(storagePermissionResult[0] == PackageManager.PERMISSION_DENIED || storagePermissionResult[1] == PackageManager.PERMISSION_DENIED){
                    showStoragePermissionDialog();
                    return;
                }
            } else if(pendingStickerPermission){
                // Same check as the filter route, applied to the sticker route.
                if(storagePermissionResult[0] == PackageManager.PERMISSION_DENIED || storagePermissionResult[1] == PackageManager.PERMISSION_DENIED){
                    showStoragePermissionDialog();
                    return;
                }
            }

            // Slot 0 is CAMERA and slot 1 is READ, in the order of the camera button's request, so
            // a camera denial shows the camera dialog first and the storage dialog appears only
            // when the camera was granted. The gallery and collage routes leave these slots at the
            // sentinel, so neither check fires for them.
            if(cameraPermissionResult[0] == PackageManager.PERMISSION_DENIED) {
                showCameraPermissionDialog();
                return;
            }else{
                if(cameraPermissionResult[1] == PackageManager.PERMISSION_DENIED) {
                    showStoragePermissionDialog();
                    return;
                }
            }

        } else if (requestCode == 2) {
            // request from one of the permission dialogs
            if (pendingFilterPermission || pendingStickerPermission) {
                // The dialogs request one permission at a time, so this branch rechecks
                // READ_EXTERNAL_STORAGE directly instead of reading grantResults; both gallery
                // flags are cleared on success because either route leads to the same picker.
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                    pendingFilterPermission = false;
                    pendingStickerPermission = false;
                    // present the gallery to user
                    Intent photoPickerIntent = new Intent();
                    photoPickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    photoPickerIntent.setAction(Intent.ACTION_PICK);
                    Intent chooser = Intent.createChooser(photoPickerIntent, "Select Picture");
                    startActivityForResult(chooser, requestCodePick);

                    return;
                }
                // Read access is still missing, so the dialog is offered again; it appears only
                // while WRITE_EXTERNAL_STORAGE is missing.
                showStoragePermissionDialog();
            }
            else if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Reached on the camera path after a grant in either dialog. Both permissions are
                // rechecked in turn, so granting one still leads to the dialog for the other
                // before the camera opens, and a refusal in the dialog request ends the flow with
                // nothing shown.
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    showCameraPermissionDialog();
                    return;
                }
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    showStoragePermissionDialog();
                    return;
                }

                // create directories
                createAppDirectories();

                // camera intent writing to a new image file
                Intent iCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Same capture setup as the code-1 branch, without the ad; the result arrives
                // under requestCodeCamera.
                imageUri = FileProvider.getUriForFile(
                        getContext(),
                        "com.selfiecamerahd.bestselfiecam.selfiefiters.provider"
                        , getOutputMediaFile());

                // let every camera app write to the file
                List<ResolveInfo> resInfoList = getContext().getPackageManager()
                        .queryIntentActivities(iCamera, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo info : resInfoList) {
                    String packageName = info.activityInfo.packageName;
                    getContext().grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                // add image uri as an extra
                iCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

                startActivityForResult(iCamera, requestCodeCamera);
            }
        }
    }

    // private methods
    private void bindViews(View v) {
        // The casts must match the widget types in fragment_home; the fields bound here are
        // declared at the end of the class.
        homeGridView = (ListView) v.findViewById(R.id.home_grid_view);
        loginTab = (RelativeLayout) v.findViewById(R.id.login_tab);
        userInfoTab = (RelativeLayout) v.findViewById(R.id.user_info_tab);
        profilePicture = (CircleImageView) v.findViewById(R.id.profile_picture);
        profilePictureLoadingBar = (ProgressBar) v.findViewById(R.id.profile_picture_loading_bar);
        profileName = (TextView) v.findViewById(R.id.profile_name);
        profileCountry = (TextView) v.findViewById(R.id.profile_country);
        cameraButton = (ImageButton) v.findViewById(R.id.camera_button);
    }

    private void showCameraPermissionDialog() {

        // Shown only while CAMERA is still missing. Allow re-requests it with code 2, which the
        // second branch of onRequestPermissionsResult handles; Cancel just closes the dialog and
        // leaves any pending flags as they are.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Camera Permission Required");
            builder.setMessage("This app requires camera permission in order to allow users to take selfies");

            // if allowed
            builder.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A single-entry request, so grantResults[0] in the code-2 branch refers to
                    // CAMERA here.
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 2);
                }
            });

            // if cancelled
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // create and display the dialog
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }

    }

    private void showStoragePermissionDialog() {
        // Gated on WRITE_EXTERNAL_STORAGE, and Allow re-requests only that permission with code 2.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Storage Read/Write Permission Required");
            builder.setMessage("This app requires read storage permission in order to load pictures from gallery and save images from selfies");

            // if allowed
            builder.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only WRITE is requested here; the code-2 handler then checks READ and CAMERA
                    // separately.
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                }
            });

            // if cancelled
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // create and display the dialog
            AlertDialog alertDialog = builder.create();
            alertDialog.show();

        }
    }

    private void createAppDirectories() {
        // Both directories hang off the external storage root; editedDirectory is built from a
        // path string and resolves to <root>/Selfie Expert/Edited Pictures.
        appDirectory = new File(Environment.getExternalStorageDirectory(), appFolderName);
        editedDirectory = new File(Environment.getExternalStorageDirectory() + "/" + appFolderName, editedFolderName);

        // create a directory for image storage
        if (!appDirectory.exists()) {
            // mkdirs also creates missing parents; its result is ignored, and both File fields are
            // set whether or not the folders exist.
            appDirectory.mkdirs();
        }

        // create a directory for edited image storage
        if (!editedDirectory.exists()) {
            // appDirectory is created first, though mkdirs would also create it here as a parent.
            editedDirectory.mkdirs();
        }
    }

    private File getOutputMediaFile() {
        // create an image file name
        int uniqueCode = new Random().nextInt(8) + 1;
        imageFileName = System.currentTimeMillis() + "" + uniqueCode + ".jpg";
        // The file is placed directly in appDirectory, not editedDirectory, so appDirectory must
        // already be set; onCreate calls createAppDirectories on every create.
        imageFile = new File(appDirectory, imageFileName);

        return imageFile;
    }

    private void showAdIfNeeded() {
        // Shows an interstitial ad, only when adsRemoved is false.
        if (!(((GlobalApplication) getActivity().getApplication()).adsRemoved)) {
            InterstitialHelper.getInstance(getContext()).show();
        }
    }

    @Override
    public void onResume() {
        // The casts require the host to be MainActivity, and the first navigation item is checked
        // on each resume to mark the home entry.
        super.onResume();

        // set the action bar title
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.home));

        // check this menu item
        ((MainActivity) getActivity()).navigationView.getMenu().getItem(0).setChecked(true);

        // if user is logged in than display user info tab and vice versa
        if (userSession.getLoginStatus() == true) {
            // Exactly one of the two header tabs is visible. Rechecking on each resume updates the
            // header when the user comes back from another screen such as login.
            userInfoTab.setVisibility(View.VISIBLE);
            loginTab.setVisibility(View.GONE);
        } else {
            userInfoTab.setVisibility(View.GONE);
            loginTab.setVisibility(View.VISIBLE);
        }

        // load profile picture if there is one
        if (!userSession.getProfilePictureUrl().isEmpty()) {
            // The loading bar is hidden on success and on failure alike; when the URL is empty no
            // load starts and the bar is left as it is.
            Picasso.with(getContext()).load(userSession.getProfilePictureUrl()).into(profilePicture, new Callback() {
                // loaded
                @Override
                public void onSuccess() {
                    profilePictureLoadingBar.setVisibility(View.GONE);
                }

                // failed to load
                @Override
                public void onError() {
                    profilePictureLoadingBar.setVisibility(View.GONE);
                    Toast.makeText(getContext(), "There was a problem while loading your profile picture", Toast.LENGTH_SHORT).show();
                }
            });
        }

        // display info
        profileName.setText(userSession.getUserName());
        // Joined as "city, country": for example, Lyon and France give "Lyon, France".
        profileCountry.setText(userSession.getUserCity() + ", " + userSession.getUserCountry());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Upload and Contest both send signed-out users to LoginActivity with an extra marking
        // which row was tapped; x and y pass the list's width and height to the started activity.
        if (position == 0) { // Upload selfie pressed
            analyticsTracker.trackEvent("Upload_Selfie_Button", "Button_Tapped");
            // only logged in users can upload, others are sent to login
            if (!userSession.getLoginStatus()) {
                Toast.makeText(getContext(), "Please sign in first", Toast.LENGTH_SHORT).show();
                Intent i = new Intent(getContext(), LoginActivity.class);
                i.putExtra("x", homeGridView.getWidth());
                i.putExtra("y", homeGridView.getHeight());
                i.putExtra("image_upload", true);
                startActivity(i);
            } else {
                Intent i = new Intent(getContext(), UploadSelfieActivity.class);
                i.putExtra("x", homeGridView.getWidth());
                i.putExtra("y", homeGridView.getHeight());
                startActivity(i);
            }
        } else if (position == 1) { // Filters pressed

            // mark that the picked image goes to the filters
            pendingFilter = true;
            // The filter target is marked before any permission check, so the crop result reaches
            // the filter editor whether the picker opens now or after a permission grant.
            pendingSticker = false;

            analyticsTracker.trackEvent("Filter_Button", "Button_Tapped");
            // if permission not given present dialog else let user pick image
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                // Code 1 sends the answer to the first branch of onRequestPermissionsResult. The
                // flag set next is already set when that callback runs, because the result is
                // delivered later.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                pendingFilterPermission = true;

                return;
            }

            // track this event
            analyticsTracker.trackEvent("Selfie_Upload_Button", "Button_Tapped");
            // present the gallery to user
            Intent photoPickerIntent = new Intent();
            photoPickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            photoPickerIntent.setAction(Intent.ACTION_PICK);
            Intent chooser = Intent.createChooser(photoPickerIntent, "Select Picture");
            // The picker result comes back under requestCodePick and is forwarded to the cropper.
            startActivityForResult(chooser, requestCodePick);

        }
        else if(position == 2){
            analyticsTracker.trackEvent("Collage Button","Button_Tapped");
            // if permission not given present dialog else let user pick image
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                // Below API 23 no request is made and the tap just returns, and
                // pendingCollagePermission is set only when a request actually goes out.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    pendingCollagePermission = true;
                }

                return;
            }
            // With both permissions held, the directories are created before the collage picker
            // opens; no image is picked on this route.
            createAppDirectories();

            // launch the collage layout and format activity
            Intent i = new Intent(getActivity(), CollageLayoutPicker.class);
            startActivity(i);
        }
        else if(position == 3 ){  // Sticker pressed
            // mark that the picked image goes to the stickers
            pendingSticker = true;
            // Mirrors the Filters row: the sticker target is set and the filter target is cleared
            // before any permission check.
            pendingFilter = false;

            analyticsTracker.trackEvent("Sticker_Button", "Button_Tapped");
            // if permission not given present dialog else let user pick image
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                // Same version gate as the Collage row; the sticker flag is set only when a
                // request is sent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    pendingStickerPermission = true;
                }

                return;
            }

            // track this button
            analyticsTracker.trackEvent("Selfie_Upload_Button", "Button_Tapped");

            // present the gallery to user
            Intent photoPickerIntent = new Intent();
            photoPickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            photoPickerIntent.setAction(Intent.ACTION_PICK);
            Intent chooser = Intent.createChooser(photoPickerIntent, "Select Picture");
            // As with Filters, the pick goes to the cropper, and pendingSticker then routes the
            // crop to StickerActivity.
            startActivityForResult(chooser, requestCodePick);


        } else if (position == 4) { // Contest pressed
            // track event
            analyticsTracker.trackEvent("Contest_Button","Button_Tapped");
            // check if user is logged in
            if (userSession.getLoginStatus()) {
                // Signed-in users go straight to ContestActivity with the list's size as x and y.
                Intent i = new Intent(getContext(), ContestActivity.class);
                i.putExtra("x", homeGridView.getWidth());
                i.putExtra("y", homeGridView.getHeight());
                startActivity(i);
            } else {
                Toast.makeText(getContext(), "Please sign in first", Toast.LENGTH_SHORT).show();
                Intent i = new Intent(getContext(), LoginActivity.class);
                i.putExtra("x", homeGridView.getWidth());
                i.putExtra("y", homeGridView.getHeight());
                i.putExtra("contest", true);
                startActivity(i);
            }

        }
    }

    // overridden method
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Listeners and the adapter are attached here because the views bound in onCreateView
        // exist by now.
        super.onViewCreated(view, savedInstanceState);

        // create and set the adapter
        gridAdapter = new HomeGridAdapter(getContext(), tabIcons, tabTitles);
        // The adapter is built from the same arrays whose order onItemClick relies on.
        homeGridView.setAdapter(gridAdapter);

        loginTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // track this event
                analyticsTracker.trackEvent("Login_Tab","Tab_Tapped");

                // launch login activity
                Intent i = new Intent(getContext(), LoginActivity.class);
                // The login tab passes its own size as x and y and starts the activity from the
                // context, not the fragment, so no result returns here.
                i.putExtra("x", loginTab.getWidth());
                i.putExtra("y", loginTab.getHeight());
                getContext().startActivity(i);

            }
        });

        userInfoTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // track this event
                analyticsTracker.trackEvent("User_info_tab","Tab_Tapped");

                // launch user profile activity
                Intent i = new Intent(getContext(), UserProfileActivity.class);
                // Same pattern as the login tab, with the profile tab's own size.
                i.putExtra("x", userInfoTab.getWidth());
                i.putExtra("y", userInfoTab.getHeight());
                getContext().startActivity(i);
            }
        });

        // Row taps are handled by this fragment's onItemClick.
        homeGridView.setOnItemClickListener(this);

        // Camera button on click event handler
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // track this button
                analyticsTracker.trackEvent("Camera_Button", "Button_Tapped");

                // All three permissions must already be held; otherwise one combined request goes
                // out, and the capture resumes in onRequestPermissionsResult.
                if ((ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                        && (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                        (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {

                    // camera intent writing to a new image file
                    Intent iCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    // Builds a fresh file on each tap and stores it in imageFile, which
                    // onSaveInstanceState keeps while the camera app is in front.
                    imageUri = FileProvider.getUriForFile(
                            getContext(),
                            "com.selfiecamerahd.bestselfiecam.selfiefiters.provider",getOutputMediaFile());


                    List<ResolveInfo> resInfoList = getContext().getPackageManager()
                            .queryIntentActivities(iCamera, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo info : resInfoList) {
                        String packageName = info.activityInfo.packageName;
                        getContext().grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }


                    // keep a boolean check to see if user has launched the camera
                    cameraLaunched = true;

                    // add image uri as an extra
                    iCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    // The result returns under requestCodeCamera to onActivityResult, which
                    // rotates the file and opens the filter editor.
                    startActivityForResult(iCamera, requestCodeCamera);

                    // show an ad if needed
                    showAdIfNeeded();
                } else {
                    // request permission; no gallery or collage request is pending any more
                    pendingFilterPermission = pendingStickerPermission = pendingCollagePermission = false;
                    // The order CAMERA, READ, WRITE fixes the slots that the code-1 handler copies
                    // into cameraPermissionResult.
                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            }
        });
    }

    // UI component references
    private RelativeLayout loginTab, userInfoTab;
    /**
     * These view fields stay null until bindViews runs in onCreateView; onViewCreated, onResume,
     * onItemClick and the listeners read them afterwards.
     */
    private CircleImageView profilePicture;
    private ProgressBar profilePictureLoadingBar;
    private TextView profileName, profileCountry;
    private ListView homeGridView;
    private ImageButton cameraButton;
}
