/*
 * Shows the signed-in user's profile screen (name, mobile number, plan status and profile picture)
 * above a settings menu, and uploads a new profile picture. Which name is shown, which menu rows
 * are built and which profile endpoint is called all depend on
 * SharedPreferencesManager.isRoleAgent(). A picture goes through these steps: the image tap opens
 * a camera-or-gallery dialog, the chosen file goes to CropImageFram through the static
 * Utility.MFILETEMP, and the cropped bitmap comes back through Utility.MIMAGE. The bitmap is then
 * written as a JPEG, scaled by Compressor, sent as a multipart upload, and the profile is fetched
 * again. Profile, banner and office-timing values are kept in shared preferences, and UpdateUI
 * either loads the stored picture URL or fetches the profile when values are missing. The fields
 * isProfilePic, filePath, fileProfile and bitmap carry state between these asynchronous steps.
 */
package com.cyrovia.cyrovia.NewUI;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.cyrovia.cyrovia.Adapter.ProfileMenuAdapter;
import com.cyrovia.cyrovia.ManageAgent.AgentListActivity;
import com.cyrovia.cyrovia.NewsPaper.CheckConstraint;
import com.cyrovia.cyrovia.NewsPaper.CredentialsActivity;
import com.cyrovia.cyrovia.NewsPaper.ExportContacts;
import com.cyrovia.cyrovia.NewsPaper.Forgot_Password;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.MarshMallowPermission;
import com.cyrovia.cyrovia.NewsPaper.NewProfile;
import com.cyrovia.cyrovia.NewsPaper.ProfileActivity;
import com.cyrovia.cyrovia.NewsPaper.ReferralActivity;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.TermsAndConditionActivity;
import com.cyrovia.cyrovia.NewsPaper.TransactionsActivity;
import com.cyrovia.cyrovia.NewsPaper.UserSettingActivity;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.NewsPaper.YouTubePlayActivity;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.crop.CropImageFram;
import com.cyrovia.cyrovia.model.DateGeneral;
import com.cyrovia.cyrovia.model.GetRequest;
import com.cyrovia.cyrovia.model.ProfileModelNew.ProfileModelNew;
import com.cyrovia.cyrovia.model.UploadImageResponse.UploadImageResponse;
import com.cyrovia.cyrovia.service.UserListInterface;
import com.cyrovia.cyrovia.service.UserListService;
import com.cyrovia.cyrovia.sister_company.CompanyListActivity;
import com.cyrovia.cyrovia.util.Compressor;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileNewActivity extends AppCompatActivity {

    /**
     * Cache files the camera writes into, chosen by isProfilePic; fileProfile is also where the
     * cropped picture is written before compression.
     */
    private File fileLogo, fileProfile;
    /**
     * Picks the profile or logo branch in openCamera, onActivityResult and transactionWithImage;
     * it starts false and is set true only by the picture tap listener.
     */
    private boolean isProfilePic = false;
    /**
     * Request code for the camera capture; onActivityResult uses it to tell camera results apart
     * from gallery results.
     */
    private static final int PICK_CAMERA_IMAGE = 1;
    /**
     * Content URI from FileProvider for the target file, passed to the camera as EXTRA_OUTPUT so
     * the full-size image lands in that file.
     */
    private Uri fileUri;
    private static final int SELECT_FILE = 2;
    /**
     * Path of the image being processed, handed from onActivityResult to compressImage; the upload
     * callbacks set it to an empty string.
     */
    private String filePath;
    /**
     * Wrapper used to check and request the camera permission before opening the camera.
     */
    private MarshMallowPermission marshMallowPermission;
    /**
     * Profile picture view; it shows the picture and is also the tap target that starts the
     * picture flow.
     */
    private CircularImageView iv_dist;
    /**
     * Cropped bitmap taken from Utility.MIMAGE; compressImage reads its height and width to choose
     * the scaled size.
     */
    private Bitmap bitmap;
    /**
     * Activity reference held as a field so the anonymous Retrofit, Picasso and Rx callbacks can
     * reach it.
     */
    private final Context context = this;
    private ListView rv_action;
    /**
     * Adapter built by setUp or setUpForAgent; ItemClick reads the tapped row from it and UpdateUI
     * refreshes it.
     */
    private ProfileMenuAdapter drawerListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_new);
        setSupportActionBar(findViewById(R.id.my_toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(R.string.profile);
        }
        marshMallowPermission = new MarshMallowPermission(ProfileNewActivity.this);
        ScrollView scrollView = findViewById(R.id.scrollView);
        String distributorName;
        // Agents get their name from a dedicated getter; other users get the stored
        // "distributor_name", or "No name" when nothing is stored.
        if (SharedPreferencesManager.isRoleAgent()) {
            distributorName = SharedPreferencesManager.getAgentName();
        } else {
            distributorName = SharedPreferencesManager.getSharedString(ProfileNewActivity.this, "distributor_name", "No name");
        }
        CardView rl_plan_view = findViewById(R.id.rl_plan_view);

        TextView tv_sub_title = findViewById(R.id.tv_sub_title);
        TextView tv_sub_subtitle = findViewById(R.id.tv_sub_subtitle);
        String distributorMobileNo = SharedPreferencesManager.getSharedString(ProfileNewActivity.this, "mobile");
        TextView tv_distributor_name = findViewById(R.id.ma_tv_name);
        TextView tv_distributor_contact = findViewById(R.id.ma_tv_mobile);
        iv_dist = findViewById(R.id.iv_user);
        rl_plan_view.setVisibility(View.VISIBLE);
        // The DateGeneral built from the current US-locale calendar is used here only to format
        // the stored plan end date for display.
        Calendar cal = Calendar.getInstance(Locale.US);
        DateGeneral df = DateGeneral.getDateTimeFromCal(cal);
        // Nothing from the plan array is shown unless it has at least three entries; index 0 fills
        // the title and index 1 the subtitle.
        String[] plan = Utility.getPremuim(ProfileNewActivity.this);
        if (plan.length >= 3) {
            if (plan[0] != null && !plan[0].isEmpty()) {
                String plan_end_date = SharedPreferencesManager.getSharedString(context, "plan_end_date");
                // A premium plan with a stored end date reads as "<plan> <till> <date>", an
                // expired one as "<plan> <on> <date>", and any other plan shows its name alone.
                // For example, when plan[0] matches PREMIUM and plan_end_date is set, the title
                // becomes the plan name, the "till" string and the date formatted by
                // format_date_ui_from_db.
                if (plan[0].equalsIgnoreCase(getString(R.string.PREMIUM))) {
                    if (!plan_end_date.isEmpty()) {
                        try {
                            tv_sub_title.setText(plan[0] + " " + getString(R.string.till) + " " + df.format_date_ui_from_db(plan_end_date));
                        } catch (ParseException e) {
                            Log.d("Exception", e.toString());
                        }
                    } else {
                        tv_sub_title.setText(plan[0]);
                    }
                } else if (plan[0].equalsIgnoreCase(getString(R.string.PREMIUMEXPIRED))) {
                    if (!plan_end_date.isEmpty()) {
                        try {
                            tv_sub_title.setText(plan[0] + " " + getString(R.string.on) + " " +
                                    df.format_date_ui_from_db(plan_end_date));
                        } catch (ParseException e) {
                            Log.d("Exception", e.toString());
                        }
                    } else {
                        tv_sub_title.setText(plan[0]);
                    }
                } else {
                    tv_sub_title.setText(plan[0]);
                }
            }
            if (plan[1] != null) {
                tv_sub_subtitle.setText(plan[1]);
            }
        }
        // Bold is applied even when no plan text was set.
        tv_sub_title.setTypeface(null, Typeface.BOLD);

        iv_dist.setOnClickListener(view -> {
            // The end date is read again at tap time, not taken from onCreate, so a plan stored
            // after the screen opened is honoured. An empty value shows the premium-feature prompt
            // instead of the picker.
            String plan_end_date = SharedPreferencesManager.getSharedString(context, "plan_end_date");
            if (plan_end_date.isEmpty()) {
                Utility.showPremiumFeature(ProfileNewActivity.this, false);
            } else {
                isProfilePic = true;
                PickImage();
            }
        });
        tv_distributor_name.setText(distributorName);
        tv_distributor_contact.setText(distributorMobileNo);
        rv_action = findViewById(R.id.rv_action);
        // The OPEN_GENERAL_PROFILE extra is honoured only for non-agents. Any non-empty value
        // opens ProfileActivity right away with the same extras as the General details menu row.
        if (SharedPreferencesManager.isRoleAgent()){
            setUpForAgent();
        }else {
            setUp();

            String openGeneralProfile = getIntent().getStringExtra("OPEN_GENERAL_PROFILE");
            if (openGeneralProfile!=null){
                if (!openGeneralProfile.isEmpty()){
                    Intent intent=new Intent(this, ProfileActivity.class);
                    intent.putExtra("comeFrom", "GD");
                    intent.putExtra("called_from", NewProfile.CalledFor.CHANGE_GENERAL_DETAIL);
                    startActivity(intent);
                }
            }
        }
        // The ListView sits inside a ScrollView, so its height is set from its rows to show all of
        // them; this has to run after the adapter is attached.
        Utility.setListViewHeightBasedOnChildren(rv_action);
        // All three scroll calls push the ScrollView back to the top after the list height
        // changes.
        scrollView.scrollTo(0, 0);
        scrollView.pageScroll(ScrollView.FOCUS_UP);
        scrollView.smoothScrollTo(0, 0);

        // onResume runs right after onCreate, so on first launch UpdateUI runs here and again in
        // onResume.
        UpdateUI();
    }

    /**
     * Agents get three rows: app lock, privacy policy and logout.
     */
    private void setUpForAgent() {
        drawerListAdapter = new ProfileMenuAdapter(this);
        drawerListAdapter.addMenu(getString(R.string.manage_app_lock), R.mipmap.app_manage_lock, 0);
        drawerListAdapter.addMenu(getString(R.string.privacy_policy), R.mipmap.privacy_plicy, 0);
        drawerListAdapter.addMenu(getString(R.string.logout), R.mipmap.log, 0);
        rv_action.setOnItemClickListener((parent, view, position, id) -> {
            ItemClick(position);
        });
        rv_action.setAdapter(drawerListAdapter);
    }

    /**
     * Non-agents get eight rows, and only General details is added with the flag value 1.
     * ItemClick routes by label, so the order of these calls changes only the display order.
     */
    private void setUp() {
        drawerListAdapter = new ProfileMenuAdapter(this);
        drawerListAdapter.addMenu(getString(R.string.general_details), R.mipmap.general_detail, 1);
        drawerListAdapter.addMenu(getString(R.string.billing_preference), R.mipmap.bill_pref, 0);
        drawerListAdapter.addMenu(getString(R.string.billing_reminder), R.mipmap.bill_pref, 0);
        drawerListAdapter.addMenu(getString(R.string.bank_account_detail), R.mipmap.bank, 0);
        drawerListAdapter.addMenu(getString(R.string.user_setting), R.mipmap.user_setting, 0);
        drawerListAdapter.addMenu(getString(R.string.otherSettings), R.mipmap.setting, 0);
        drawerListAdapter.addMenu(getString(R.string.changePassword), R.mipmap.forgot_pass, 0);
        drawerListAdapter.addMenu(getString(R.string.logout), R.mipmap.log, 0);
        rv_action.setAdapter(drawerListAdapter);
        rv_action.setOnItemClickListener((parent, view, position, id) -> {
            ItemClick(position);
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {

        supportFinishAfterTransition();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Routes a tap by comparing the row's label with string resources, ignoring case, so a row
     * label that matches none of the branches does nothing. Adding a menu row therefore also needs
     * a matching branch here.
     */
    private void ItemClick(int pos) {
        ProfileMenuAdapter.DrawerItem item = drawerListAdapter.getItem(pos);
        if (item != null) {
            String name = item.getMenu();
            if (getString(R.string.online_trans).equalsIgnoreCase(name)) {
                startActivity(new Intent(ProfileNewActivity.this, TransactionsActivity.class));
            } else if (getString(R.string.user_setting).equalsIgnoreCase(name)) {
                startActivity(new Intent(ProfileNewActivity.this, UserSettingActivity.class));
            } else if (getString(R.string.referal_label).equalsIgnoreCase(name)) {
                startActivity(new Intent(ProfileNewActivity.this, ReferralActivity.class));
            } else if (getString(R.string.choose_language).equalsIgnoreCase(name)) {
                Utility.chooseLanguage(ProfileNewActivity.this, null, null, null, null, null);
            } else if (getString(R.string.export_contact).equalsIgnoreCase(name)) {
                startActivity(new Intent(ProfileNewActivity.this, ExportContacts.class));
            } else if (getString(R.string.how_to_use).equalsIgnoreCase(name)) {
                startActivity(new Intent(ProfileNewActivity.this, YouTubePlayActivity.class));
            } else if (getString(R.string.rate_us_in_google_play).equalsIgnoreCase(name)) {
                // Tries the store app's market: URI first and falls back to the web store page
                // when no activity can handle it.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            } else if (getString(R.string.like_us_on_facebook).equalsIgnoreCase(name)) {
                try {
                    // getPackageInfo throws when that app isn't installed; the catch only logs, so
                    // nothing opens in that case. When the app is present, resolveActivity checks
                    // whether something handles the page URI, and the web page is opened
                    // otherwise.
                    getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"));
                    boolean activated = intent.resolveActivity(getPackageManager()) != null;
                    if (activated) {
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage/")));
                    }
                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                }
            } else if (getString(R.string.privacy_policy).equalsIgnoreCase(name)) {
                Intent intent = new Intent(ProfileNewActivity.this, TermsAndConditionActivity.class);
                // TermsAndConditionActivity gets the privacy-policy link through the
                // Utility.SEND_TnC_URL extra.
                intent.putExtra(Utility.SEND_TnC_URL, getString(R.string.link_privacy));
                startActivity(intent);
            } else if (getString(R.string.logout).equalsIgnoreCase(name)) {
                // Logout doesn't happen directly; it first asks whether to sign out of this device
                // or of all devices.
                showDialogLogoutOption(this);
            } else if (getString(R.string.agent_list).equalsIgnoreCase(name)) {
                startActivity(new Intent(ProfileNewActivity.this, AgentListActivity.class));
            } else if (getString(R.string.label_complaint).equalsIgnoreCase(name)) {
                startActivity(new Intent(ProfileNewActivity.this, CustomerQueriesActivity.class));
            } else if (getString(R.string.changePassword).equalsIgnoreCase(name)) {
                startActivity(new Intent(ProfileNewActivity.this, Forgot_Password.class));
            } else if (getString(R.string.label_another_company).equalsIgnoreCase(name)) {
                startActivity(new Intent(ProfileNewActivity.this, CompanyListActivity.class));
            } else if (getString(R.string.billing_preference).equalsIgnoreCase(name)) {
                Intent intent = new Intent(ProfileNewActivity.this, ProfileActivity.class);
                // Billing preference and general details send a "comeFrom" code ("BP" or "GD")
                // along with "called_from"; billing reminder sends only "called_from".
                intent.putExtra("called_from", NewProfile.CalledFor.CHANGE_BILLING_PREFERENCE);
                intent.putExtra("comeFrom", "BP");
                startActivity(intent);
            } else if (getString(R.string.billing_reminder).equalsIgnoreCase(name)) {
                Intent intent = new Intent(ProfileNewActivity.this, ProfileActivity.class);
                intent.putExtra("called_from", NewProfile.CalledFor.CHANGE_REMINDER);
                startActivity(intent);
            } else if (getString(R.string.general_details).equalsIgnoreCase(name)) {
                Intent intent = new Intent(ProfileNewActivity.this, ProfileActivity.class);
                intent.putExtra("comeFrom", "GD");
                intent.putExtra("called_from", NewProfile.CalledFor.CHANGE_GENERAL_DETAIL);
                startActivity(intent);
            } else if (getString(R.string.otherSettings).equalsIgnoreCase(name)) {
                //open other setting activity
                Intent intent = new Intent(ProfileNewActivity.this, OtherSettingActivity.class);
                startActivity(intent);
            } else if (getString(R.string.bank_account_detail).equalsIgnoreCase(name)) {
                Intent intent = new Intent(this, CredentialsActivity.class);
                // The "details" extra set to 1 is what CredentialsActivity receives for this row.
                intent.putExtra("details", 1);
                startActivity(intent);
            } else if (getString(R.string.manage_app_lock).equalsIgnoreCase(name)) {
                startActivity(new Intent(this,AppLockActivity.class));
            }
        }

    }

    /**
     * Logout dialog. The single-element array gives the lambdas a value they can change while
     * staying effectively final. The first option (0, this device) is preselected, so pressing OK
     * without choosing passes 0 to Utility.showTokenExpirynDialog, and choosing the second option
     * passes 1. Cancel only closes the dialog.
     */
    private void showDialogLogoutOption(Context context) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle("Choose an option");
        final int[] checkedItem = {0};
        dialog.setSingleChoiceItems(new String[]{getString(R.string.logoutFromThisDevice), getString(R.string.logoutFromAllDevice)}, 0, (dialogInterface, which) -> checkedItem[0] = which);
        dialog.setPositiveButton("OK", (dialog1, which) -> {
            dialog1.dismiss();
            if (checkedItem[0] == 0) {
                Utility.showTokenExpirynDialog(this, this, 0);
            } else {
                Utility.showTokenExpirynDialog(this, this, 1);
            }
        });
        dialog.setNegativeButton("Cancel", null);
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    private void PickImage() {

        // custom dialog
        final Dialog dialog = new Dialog(ProfileNewActivity.this);
        Window window = dialog.getWindow();
        // requestFeature has to be called before setContentView, or the window throws; the null
        // check skips it when the dialog has no window.
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        dialog.setContentView(R.layout.dialog_pick_image);

        // set the custom dialog components
        TextView click_from_camera = dialog.findViewById(R.id.fcd_tv_camera);
        TextView click_from_gallery = dialog.findViewById(R.id.fcd_tv_gallery);
        click_from_camera.setOnClickListener(view -> {
            dialog.dismiss();
            //Permission for Marshmallow+
            if (marshMallowPermission.checkPermissionForCamera()) {
                openCamera();
            } else {
                marshMallowPermission.requestPermissionForCamera();
            }

        });
        click_from_gallery.setOnClickListener(view -> {
            dialog.dismiss();
            // On API levels up to S_V2, the gallery opens if either storage permission is granted
            // and shows the permission popup only when both are denied. Newer levels open the
            // gallery without checking.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                if (ContextCompat.checkSelfPermission(ProfileNewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(ProfileNewActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Utility.showdialogWritePermissionPopup(this, false);
                } else {
                    openGallery();
                }
            } else {
                openGallery();
            }
        });
        dialog.show();
    }

    private void openCamera() {
        // Makes sure the cache "image" folder exists, because createNewFile below fails if the
        // parent folder is missing.
        File file = new File(getCacheDir().getPath() + "/image");
        if (!file.exists()) {
            file.mkdirs();
        }

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The target file name follows isProfilePic: imageProfile.jpg for the profile picture and
        // imageLogo.jpg otherwise. Both live in the cache folder and are reused between captures.
        if (isProfilePic) {
            fileProfile = new File(getCacheDir().getPath() + "/image", "imageProfile.jpg");
            if (!fileProfile.exists()) {
                try {
                    fileProfile.createNewFile();
                } catch (IOException e) {
                    Log.d("Exception", e.toString());
                }
            }
            // The file has to be wrapped in a content URI from the app's FileProvider authority so
            // the camera app is allowed to write to it.
            fileUri =
                    FileProvider.getUriForFile(
                            ProfileNewActivity.this,
                            "com.mydomain.fileprovider",
                            fileProfile);
        } else {
            fileLogo = new File(getCacheDir().getPath() + "/image", "imageLogo.jpg");
            if (!fileLogo.exists()) {
                try {
                    fileLogo.createNewFile();
                } catch (IOException e) {
                    Log.d("Exception", e.toString());
                }
            }
            fileUri =
                    FileProvider.getUriForFile(
                            ProfileNewActivity.this,
                            "com.mydomain.fileprovider",
                            fileLogo);
        }
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(takePictureIntent, PICK_CAMERA_IMAGE);
    }

    /**
     * Opens any image picker through ACTION_GET_CONTENT. The chosen image is not stored in the
     * folder created here; onActivityResult turns its URI into a path.
     */
    private void openGallery() {
        File file = new File(getCacheDir().getPath() + "/image");
        if (!file.exists()) {
            file.mkdirs();
        }
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select file to upload "), SELECT_FILE);
    }

    /**
     * Handles three results: the gallery pick (SELECT_FILE) and the camera capture
     * (PICK_CAMERA_IMAGE) both go on to cropping, and request code 100 brings the cropped profile
     * picture back for upload. Results that aren't RESULT_OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //Gallery
        if (requestCode == SELECT_FILE && resultCode == RESULT_OK) {
            try {
                if (data != null) {
                    if (isProfilePic) {
                        // Utility.getPath turns the picked content URI into a file path; when it
                        // returns null, cropping is skipped without any message.
                        filePath = Utility.getPath(ProfileNewActivity.this, data.getData());
                        if (filePath != null) {
                            try {
                                // CropImageFram receives its input through the static
                                // Utility.MFILETEMP, so this has to be set before startCropImage
                                // is called.
                                Utility.MFILETEMP = new File(filePath);
                                startCropImage(1);
                            } catch (Exception e) {
                                Log.d("Exception", e.toString());
                            }
                        }
                    } else {
                        filePath = Utility.getPath(ProfileNewActivity.this, data.getData());
                        if (filePath != null) {
                            try {
                                Utility.MFILETEMP = new File(filePath);
                                startCropImage(2);
                            } catch (Exception e) {
                                Log.d("Exception", e.toString());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
        }

        //Camera
        else if (requestCode == PICK_CAMERA_IMAGE && resultCode == RESULT_OK) {
            try {
                // The camera result is used only when fileProfile has been set by openCamera; the
                // image is already in that file because of EXTRA_OUTPUT.
                if (fileProfile != null) {
                    if (isProfilePic) {
                        filePath = fileProfile.getAbsolutePath();
                        try {
                            Utility.MFILETEMP = new File(filePath);
                            startCropImage(1);
                        } catch (Exception e) {
                            Log.d("Exception", e.toString());
                        }
                    } else {
                        filePath = fileLogo.getAbsolutePath();
                        try {

                            Utility.MFILETEMP = new File(filePath);
                            startCropImage(2);
                        } catch (Exception e) {
                            Log.d("Exception", e.toString());
                        }
                    }
                }

            } catch (Exception e) {
                // Any error while preparing the camera image is shown to the user as a toast and
                // also logged.
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                Log.d("Exception", e.toString());
            }

        } else if (requestCode == 100 && resultCode == RESULT_OK) {

            // The crop screen returns its bitmap through the static Utility.MIMAGE, not through
            // the result Intent, so a null value means there is nothing to upload.
            if (iv_dist != null && Utility.MIMAGE != null) {
                try {
                    iv_dist.setImageBitmap(Utility.MIMAGE);
                    bitmap = Utility.MIMAGE;
                    // A gallery pick never sets fileProfile, so the cache file is created here to
                    // hold the cropped JPEG.
                    if (fileProfile == null) {
                        fileProfile = new File(getCacheDir().getPath() + "/image", "imageProfile.jpg");
                        if (!fileProfile.exists()) {
                            try {
                                fileProfile.createNewFile();
                            } catch (IOException e) {
                                Log.d("Exception", e.toString());
                            }
                        }
                        fileUri =
                                FileProvider.getUriForFile(
                                        ProfileNewActivity.this,
                                        "com.mydomain.fileprovider",
                                        fileProfile);
                    }
                    filePath = fileProfile.getAbsolutePath();
                    try {
                        // The cropped bitmap overwrites the file at quality 85 and the stream is
                        // closed before compressImage runs, because Compressor reads that same
                        // file.
                        FileOutputStream out = new FileOutputStream(filePath);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                        out.flush();
                        out.close();
                        compressImage();
                    } catch (Exception e) {
                        Log.d("Exception", e.toString());
                    }

                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                }
            }
        }
    }

    /**
     * Crop type 1 starts the crop screen with request code 100 and type 2 with 200; any other
     * value starts nothing.
     */
    private void startCropImage(int typeCrop) {
        Intent intent = new Intent(this, CropImageFram.class);
        if (typeCrop == 1) {
            startActivityForResult(intent, 100);
        } else if (typeCrop == 2) {
            startActivityForResult(intent, 200);
        }
    }

    /**
     * Fetches the profile and stores the values UpdateUI relies on. The progress dialog is created
     * in a try block so that a failure to show it can't stop the request.
     */
    private void getProfileDetails() {
        ProgressDialog pd = null;
        try {
            pd = new ProgressDialog(context);
            pd.setMessage(getString(R.string.loadingdot));
            pd.setCancelable(false);
            pd.show();
        } catch (Exception ignore) {
        }

        // The request body is GetRequest(0), sent by a service built for the
        // "application/x.cyrovia.v6+json" media type. Agents use FetchProfileAgent and everyone
        // else uses FetchProfile.
        GetRequest request = new GetRequest(0);
        UserListInterface uli = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v6+json");
        Call<ProfileModelNew> call;
        if (SharedPreferencesManager.isRoleAgent()) {
            call = uli.FetchProfileAgent(request);
        } else {
            call = uli.FetchProfile(request);
        }

        // pd is assigned inside the try block, so it isn't effectively final; this copy lets the
        // anonymous callback refer to it.
        ProgressDialog finalPd = pd;
        call.enqueue(new Callback<ProfileModelNew>() {
            @Override
            public void onResponse(Call<ProfileModelNew> call, Response<ProfileModelNew> response) {
                Utility.dismissProgressDialog(ProfileNewActivity.this, finalPd);
                // Only a successful response with a non-null data object updates anything. It
                // stores the profile image, banner, restore id and office timing, and the agent
                // status for agents. Once these are non-empty, later UpdateUI calls load the
                // stored picture without fetching again.
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().getData() != null) {
                        SharedPreferencesManager.setSharedString(context, Utility.PROFILE_IMAGE, response.body().getData().getProfileImg());
                        SharedPreferencesManager.setSharedString(context, Utility.BANNER_IMAGE, response.body().getData().getBannerImg());
                        SharedPreferencesManager.setSharedString(context, Utility.FRESH_CHAT_RESTORE_ID, response.body().getData().getFreshChatRestoreId());
                        Gson gson=new Gson();
                        // Office timing is stored as a Gson JSON string; UpdateUI only checks
                        // whether that string is empty.
                        String officeTimings=gson.toJson(response.body().getData().getOfficeTiming());
                        SharedPreferencesManager.setSharedString(context, Utility.OFFICE_TIMING, officeTimings);
                        if (SharedPreferencesManager.isRoleAgent()){
                            SharedPreferencesManager.setSharedInt(context,Utility.AGENT_ACTIVE,response.body().getData().getAgent_status());
                        }

                        if (!TextUtils.isEmpty(response.body().getData().getProfileImg())) {
                            // Picasso tries its offline cache first and loads from the network
                            // only if the cache misses, which avoids a download for a picture
                            // already shown.
                            Picasso.get().load(response.body().getData().getProfileImg()).networkPolicy(NetworkPolicy.OFFLINE).into(iv_dist, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError(Exception e) {
                                    //Try again online if cache failed
                                    Picasso.get().load(response.body().getData().getProfileImg())
                                            .into(iv_dist);
                                }
                            });
                        } else {
                            // An empty profile image URL shows the bundled default avatar.
                            iv_dist.setImageResource(R.drawable.ic_profile);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ProfileModelNew> call, Throwable t) {
                Utility.dismissProgressDialog(ProfileNewActivity.this, finalPd);
                // Network (IOException) and JSON parse failures only dismiss the progress dialog;
                // other errors are shown in a CheckConstraint dialog.
                if (!(t instanceof IOException) && !(t instanceof JsonSyntaxException)) {
                    CheckConstraint.getbuilder(context, t.getMessage());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        UpdateUI();
    }

    /**
     * Fetches from the server when the image or banner URL is empty, or when a non-agent has no
     * stored office timing; otherwise it loads the stored picture. For example, an agent with both
     * URLs stored but no office timing goes straight to loading the stored picture.
     */
    private void UpdateUI() {

        String imgUrl = SharedPreferencesManager.getSharedString(context, Utility.PROFILE_IMAGE);
        String banner_url = SharedPreferencesManager.getSharedString(context, Utility.BANNER_IMAGE);
        String officeTimingUpdated=SharedPreferencesManager.getSharedString(context,Utility.OFFICE_TIMING);
        if (imgUrl.isEmpty() || banner_url.isEmpty()) {
            // when image or banner url is empty..
            getProfileDetails();
        } else if (!SharedPreferencesManager.isRoleAgent() && officeTimingUpdated.isEmpty()){
            getProfileDetails();
        } else {
            if (!imgUrl.isEmpty()) {
                Picasso.get().load(imgUrl).networkPolicy(NetworkPolicy.OFFLINE).into(iv_dist, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception e) {
                        //Try again online if cache failed
                        Picasso.get().load(imgUrl)
                                .into(iv_dist);
                    }
                });
            } else {
                iv_dist.setImageResource(R.drawable.ic_profile);
            }
        }
        // Redraws the menu rows whenever the screen resumes, once an adapter exists.
        if (drawerListAdapter != null) {
            drawerListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Scales the picture to at most 1000 pixels high while keeping the aspect ratio, then
     * compresses it at quality 75 and uploads the result.
     */
    @SuppressLint("CheckResult")
    private void compressImage() {
        File actualImage = new File(filePath);
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        float new_height = height, new_width = width;
        // Only height is capped. A 3000×4000 (width×height) bitmap becomes 1000 high and
        // 3000/4000×1000 = 750 wide; the cast on width makes this float division. A 4000×800
        // bitmap keeps its size because its height is under 1000.
        if (bitmap.getHeight() > 1000) {
            new_height = 1000;
            new_width = (float) width / height * 1000;
        }
        // Compression runs on the io scheduler and the result comes back on the main thread,
        // because transactionWithImage shows a dialog and starts a Retrofit call. On error the
        // trace is printed, a message is shown and no upload happens. The returned Disposable is
        // not kept, which the CheckResult suppression covers.
        new Compressor(context)
                .setMaxWidth((int) new_width)
                .setMaxHeight((int) new_height)
                .setQuality(75)
                .compressToFileAsFlowable(actualImage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File file) {
                        transactionWithImage(file);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                        Toast.makeText(context, getString(R.string.somethingWentWrong), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Sends the compressed file as a multipart upload, with "model_type" and "type" text parts
     * that both read "profile" or "banner" depending on isProfilePic.
     */
    private void transactionWithImage(File file) {
        Utility.showProgressDialog(ProfileNewActivity.this, R.string.wait);
        UserListInterface uli = UserListService.createService(UserListInterface.class, "application/x.cyrovia.v6+json");
        HashMap<String, RequestBody> map = new HashMap<>();

        if (isProfilePic) {
            map.put("model_type", RequestBody.create(MediaType.parse("text/plain"), "profile"));
            map.put("type", RequestBody.create(MediaType.parse("text/plain"), "profile"));
        } else {
            map.put("model_type", RequestBody.create(MediaType.parse("text/plain"), "banner"));
            map.put("type", RequestBody.create(MediaType.parse("text/plain"), "banner"));
        }
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("image/*"), file);

        // The image part is named "<did>_<current millis>.jpg", using the stored "did" value, so
        // each upload gets a new file name.
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("image", SharedPreferencesManager.getSharedInt(context, "did") + "_" + System.currentTimeMillis() + ".jpg", requestFile);
        Call<UploadImageResponse> call = uli.uploadImageData(map, body);

        call.enqueue(new Callback<UploadImageResponse>() {
            @Override
            public void onResponse(@NonNull Call<UploadImageResponse> call, @NonNull Response<UploadImageResponse> response) {
                Utility.hideProgressDialog();
                if (response.isSuccessful() && response.body() != null) {
                    filePath = "";
                    // Only status code 1 counts as success. It shows a confirmation and fetches
                    // the profile again, so the new image URL is stored and displayed. Any other
                    // code closes the progress dialog without a message.
                    if (response.body().getStatusCode() == 1) {
                        CheckConstraint.getbuilder(context, getString(R.string.imageSuccessfullyUpdated));
                        getProfileDetails();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<UploadImageResponse> call, @NonNull Throwable t) {
                filePath = "";
                Utility.hideProgressDialog();
                filePath = "";
                // Network and JSON parse failures show the connect-to-internet message; any other
                // failure shows the throwable's own message.
                if (t instanceof IOException || t instanceof JsonSyntaxException) {
                    CheckConstraint.getbuilder(context, getString(R.string.please_connect_to_internet));
                } else {
                    CheckConstraint.getbuilder(context, t.getMessage());
                }
            }
        });
    }


}
