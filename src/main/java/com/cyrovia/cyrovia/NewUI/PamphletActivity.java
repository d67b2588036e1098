/*
 * Lets the user fill in one of three printable layouts with business details and pictures, then
 * shares a screenshot of the chosen layout as an image. Layouts one and two live inside rlPemp and
 * share its heading, banner and contact fields, while layout three is the card built from the
 * fields set up in themeCard and captured through rl_main. Pictures flow from a chooser dialog to
 * the camera or gallery, then to a crop screen, and back through the static Utility.MFILETEMP and
 * Utility.MIMAGE. selectImageview records which view asked, and selectedTheme decides which
 * container share() captures.
 */
package com.cyrovia.cyrovia.NewUI;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.cyrovia.cyrovia.MyApplication;
import com.cyrovia.cyrovia.NewsPaper.LocaleHelper;
import com.cyrovia.cyrovia.NewsPaper.MarshMallowPermission;
import com.cyrovia.cyrovia.NewsPaper.SharedPreferencesManager;
import com.cyrovia.cyrovia.NewsPaper.Utility;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.crop.CropImageFram;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

/**
 * Screen for editing and sharing a layout; it holds the views of all three layouts at once and
 * only switches their visibility.
 */
public class PamphletActivity extends AppCompatActivity {
    private RelativeLayout bottpm;
    private RelativeLayout rlPemp;
    private RelativeLayout rl_main, cardTheme;
    private EditText tvTitleBusiness, tvBanner, tvContact;
    private EditText etHeading1, etHeading2 ,et_heading_theme_2;
    private ImageView ivImage1, ivImage1Picker, ivImage2, ivImage2Picker  ,iv_themeimage2_picker,iv_imagetheme2;
    /**
     * Keyboard state last seen by the layout listener, so the bottom bar is hidden or shown only
     * when that state changes, not on every layout pass.
     */
    private boolean isKeyboardShowing;
    /**
     * Output file handed to the camera app; onActivityResult reads it back, so it must stay set
     * between openCamera and the result.
     */
    private File fileProfile;
    private Uri fileUri;
    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery result; the
     * crop screen uses the literal 100.
     */
    private static final int PICK_CAMERA_IMAGE = 10;
    private static final int SELECT_FILE = 20;
    private MarshMallowPermission marshMallowPermission;


    /**
     * Editable fields of the third, card-style layout, found in themeCard and stripped of hints
     * and underlines in share().
     */
    private EditText businessName, tagline,name,address,tv_phoneNumber,emailAddress;


    private RelativeLayout rlVIewsub_theme1, rlVIewsub_theme2,rl_theme1;

    private ImageView iv_banner;

    private final int imageOneCode = 142;
    private final int imageTwoCode = 182;
    private final int imageProfileCode = 122;
    private TextView theme1,theme2,theme3;

    /**
     * Layout now shown, 1 to 3; share() captures rl_main only for 3 and rlPemp for any other
     * value.
     */
    private int selectedTheme = 1;


    /**
     * Target of the next cropped picture: 1 is iv_banner, 2 is ivImage1, 3 is ivImage2 and 4 is
     * iv_imagetheme2. Each view's click listener sets it before calling PickImage, and
     * onActivityResult reads it when the crop returns.
     */
    private int selectImageview = 0;

    private static final int REQUEST_CODE_CROP_IMAGEimage1Code = 1;
    private static final int REQUEST_CODE_CROP_IMAGEimage2Code = 2;
    private static final int REQUEST_CODE_CROP_IMAGEimage3Code = 3;
    private static final int REQUEST_CODE_CROP_IMAGEimage4Code = 4;

    /**
     * Binds the views, wires the three layout tabs, the keyboard listener and the share button,
     * then fills the fields and opens on layout two.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pamphlet);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.catalogue));
        }
        theme1 = findViewById(R.id.themeText1);
        theme2 = findViewById(R.id.themeText2);
        theme3 = findViewById(R.id.themeText3);

        RelativeLayout themeNews = findViewById(R.id.theme1);
        RelativeLayout themeSecond = findViewById(R.id.theme2);
        RelativeLayout themeThird = findViewById(R.id.theme3);
        rl_theme1 = findViewById(R.id.rl_theme1);
        cardTheme = findViewById(R.id.cardTheme);
        rl_main = findViewById(R.id.rl_main);
        rlVIewsub_theme1 = findViewById(R.id.rlVIewsub_theme1);
        rlVIewsub_theme2 = findViewById(R.id.rlVIewsub_theme2);
        iv_themeimage2_picker = findViewById(R.id.iv_themeimage2_picker);
        iv_imagetheme2 = findViewById(R.id.iv_imagetheme2);
        et_heading_theme_2 = findViewById(R.id.et_heading_theme_2);



        final CoordinatorLayout parentLayout = findViewById(R.id.coordinator);
        bottpm = findViewById(R.id.bottpm);
        RelativeLayout tv_add_customerNewsPaper = findViewById(R.id.tv_add_customerNewsPaper);


        marshMallowPermission = new MarshMallowPermission(this);


        // Layout two shows rl_theme1 with its second sub-view and hides the card. The chosen tab's
        // label turns black and the other two turn gray, the same pattern the other two tabs
        // follow.
        themeSecond.setOnClickListener(view -> {
            etHeading2.setVisibility(View.VISIBLE);
            rl_theme1.setVisibility(View.VISIBLE);
            cardTheme.setVisibility(View.GONE);
            this.theme1.setTextColor(Color.GRAY);
            theme2.setTextColor(Color.BLACK);
            theme3.setTextColor(Color.GRAY);

            rlVIewsub_theme1.setVisibility(View.GONE);
            rlVIewsub_theme2.setVisibility(View.VISIBLE);
            rlVIewsub_theme2 = findViewById(R.id.rlVIewsub_theme2);
            selectedTheme = 2;
        });
        // Layout three hides rl_theme1, both of its sub-views and shows the card, so share() will
        // capture rl_main.
        themeThird.setOnClickListener(view -> {
            rl_theme1.setVisibility(View.GONE);
            cardTheme.setVisibility(View.VISIBLE);
            this.theme1.setTextColor(Color.GRAY);
            theme2.setTextColor(Color.GRAY);
            theme3.setTextColor(Color.BLACK);
            rlVIewsub_theme1.setVisibility(View.GONE);
            rlVIewsub_theme2.setVisibility(View.GONE);
            selectedTheme = 3;
        });

        // Layout one shows rl_theme1 with its first sub-view and hides the second sub-view and the
        // card.
        themeNews.setOnClickListener(view -> {
            etHeading2.setVisibility(View.VISIBLE);
            this.theme1.setTextColor(Color.BLACK);
            theme2.setTextColor(Color.GRAY);
            theme3.setTextColor(Color.GRAY);
            rlVIewsub_theme1.setVisibility(View.VISIBLE);
            rlVIewsub_theme2.setVisibility(View.GONE);
            rl_theme1.setVisibility(View.VISIBLE);
            cardTheme.setVisibility(View.GONE);

            selectedTheme = 1;
        });
        // Hide the bottom bar while the soft keyboard is open
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // r receives the part of the window not covered by system windows; the gap between its
            // bottom and the root height is taken as the keyboard height.
            Rect r = new Rect();
            rl_main.getWindowVisibleDisplayFrame(r);
            int screenHeight = rl_main.getRootView().getHeight();
            int keypadHeight = screenHeight - r.bottom;
            // Counts as open when the gap exceeds 15% of the root height. For example, with a root
            // height of 2000 and r.bottom at 1400 the gap is 600, above 300, so the bar is hidden.
            if (keypadHeight > screenHeight * 0.15) {
                if (!isKeyboardShowing) {
                    isKeyboardShowing = true;
                    bottpm.setVisibility(View.GONE);
                }
            } else {
                if (isKeyboardShowing) {
                    isKeyboardShowing = false;

                    // The bar comes back after a 100 ms delay rather than at once, while the
                    // keyboard finishes closing.
                    new Handler().postDelayed(() -> bottpm.setVisibility(View.VISIBLE), 100);
                }
            }
        });


        // initView reads et_heading_theme_2 and iv_imagetheme2, so the lookups above must come
        // first. It also assigns etHeading2, which the default-layout lines below use.
        initView();
        themeCard();
        // Opens on layout two, the same as tapping its tab except that the sub-view visibilities
        // keep their layout defaults.
        etHeading2.setVisibility(View.VISIBLE);
        rl_theme1.setVisibility(View.VISIBLE);
        cardTheme.setVisibility(View.GONE);
        this.theme1.setTextColor(Color.GRAY);
        theme2.setTextColor(Color.BLACK);
        theme3.setTextColor(Color.GRAY);
        selectedTheme = 2;


        tv_add_customerNewsPaper.setOnClickListener(view -> {
            // On API 32 and lower the share stops and shows the permission popup only when both
            // write and read storage access are denied; if either one is granted it goes ahead.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {

                if (ContextCompat.checkSelfPermission(PamphletActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(PamphletActivity.this, Manifest
                        .permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                ) {
                    Utility.showdialogWritePermissionPopup(PamphletActivity.this,false);
                    return;
                }
            }
            // Logs the action before building and sending the image.
            MyApplication.sendLog("Share Catalog");
            share();
        });
    }
    /**
     * Prepares the card layout: fills its name, phone and address from shared preferences, makes
     * the round picture pickable, and loads the saved profile picture into it.
     */
    private void themeCard() {
        businessName = findViewById(R.id.businessName);
        tagline = findViewById(R.id.tagline);
        name = findViewById(R.id.name);
        tv_phoneNumber = findViewById(R.id.tv_phoneNumber);
        emailAddress = findViewById(R.id.emailAddress);

        address = findViewById(R.id.address);
        iv_banner = findViewById(R.id.cv_userImage);

        String distributorName = SharedPreferencesManager.getSharedString(PamphletActivity.this, "distributor_name");

        String phoneNumber = SharedPreferencesManager.getSharedString(PamphletActivity.this, "mobile");
        String address1 = SharedPreferencesManager.getSharedString(PamphletActivity.this, "address");



        businessName.setText(distributorName);
        tv_phoneNumber.setText(phoneNumber);
        address.setText(address1);

        // Marks the card picture as the crop target (1) before opening the chooser.
        iv_banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImageview = 1;
                PickImage();
            }
        });

        // A saved profile picture is tried from Picasso's cache only; if that fails, onError loads
        // it again with the network allowed. An empty value leaves the layout's own picture in
        // place.
        String profile = SharedPreferencesManager.getSharedString(this, Utility.PROFILE_IMAGE);
        if(!TextUtils.isEmpty(profile)){
            Picasso.get().load(profile).networkPolicy(NetworkPolicy.OFFLINE).
                    into(iv_banner, new Callback() {
                        @Override
                        public void onSuccess() {
                            // Takes the bitmap Picasso has just put into the view and sets it
                            // again directly; the cast expects a BitmapDrawable.
                            final Bitmap bitmap = ((BitmapDrawable) iv_banner.getDrawable()).getBitmap();
                            iv_banner.setImageBitmap(bitmap);
                        }
                        @Override
                        public void onError(Exception e) {
                            Picasso.get().load(profile).into(iv_banner);
                        }
                    });
        }

    }
    /**
     * The toolbar's up arrow closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Wraps the base context through LocaleHelper.onAttach before the activity uses it, so strings
     * and resources resolve from the context it returns.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Shows a small dialog offering camera or gallery; the remove option and its separator line
     * are hidden. The caller must already have set selectImageview.
     */
    private void PickImage() {
        final Dialog dialog = new Dialog(this);

        Window window = dialog.getWindow();
        if(window!=null) {
            // The no-title feature is requested before setContentView, because window features
            // cannot be changed once content is set.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        dialog.setContentView(R.layout.dialog_pick_image);
        final TextView cameraTv = dialog.findViewById(R.id.fcd_tv_camera);
        final TextView galleryTv = dialog.findViewById(R.id.fcd_tv_gallery);
        final View view = dialog.findViewById(R.id.line_seprater1);
        final TextView removeTv = dialog.findViewById(R.id.fcd_tv_remove);

        view.setVisibility(View.GONE);
        removeTv.setVisibility(View.GONE);

        cameraTv.setOnClickListener(view1 -> {
            dialog.dismiss();
            // Without camera permission it only asks for it and does not open the camera, so the
            // user has to tap the option again after granting.
            if (marshMallowPermission.checkPermissionForCamera()) {
                openCamera();
            } else {
                marshMallowPermission.requestPermissionForCamera();
            }
        });

        galleryTv.setOnClickListener(view12 -> {
            dialog.dismiss();
            // Same storage check as the share button: the gallery is skipped only when both read
            // and write access are denied.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {

                if (ContextCompat.checkSelfPermission(PamphletActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(PamphletActivity.this, Manifest
                        .permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                ) {
                    Utility.showdialogWritePermissionPopup(PamphletActivity.this,false);
                    return;
                }
            }
            openGallery();
        });
        dialog.show();
    }
    /**
     * Makes the cache subfolder "image" if it is missing and always writes to the same
     * imageProfile.jpg there, so each photo replaces the one before. The file is exposed through
     * FileProvider so the camera app can write to it via EXTRA_OUTPUT.
     */
    private void openCamera() {
        // open camera
        if (!new File(getCacheDir().getPath() + "/image").exists()) {
            new File(getCacheDir().getPath() + "/image").mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        fileProfile = new File(getCacheDir().getPath() + "/image", "imageProfile.jpg");
        if (!fileProfile.exists()) {
            try {
                // Creation failure is only logged; the intent is still sent with a URI for that
                // path.
                fileProfile.createNewFile();
            } catch (IOException e) {
                Log.d("Exception", e.toString());
            }
        }
        fileUri = FileProvider.getUriForFile(PamphletActivity.this, "com.mydomain.fileprovider", fileProfile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, PICK_CAMERA_IMAGE);
    }
    private void openGallery() {
        // open gallery
        if (!new File(getCacheDir().getPath() + "/image").exists()) {
            new File(getCacheDir().getPath() + "/image").mkdirs();
        }
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select file to upload "), SELECT_FILE);
    }




    /**
     * Sets up layouts one and two. It applies one asset font to their text, fills the business
     * name, address and phone from shared preferences with empty strings as fallback, then sets
     * role-specific sample headings, banner and pictures and makes the three pictures pickable.
     */
    private void initView() {
        tvTitleBusiness = findViewById(R.id.tv_title_business);
        etHeading1 = findViewById(R.id.et_heading_1);
        etHeading2 = findViewById(R.id.et_heading_2);
        tvContact = findViewById(R.id.tv_contact);
        TextView tvAddress = findViewById(R.id.tv_address);
        TextView tvDesignBy = findViewById(R.id.tv_designby);
        tvBanner = findViewById(R.id.tv_banner);

        ivImage1 = findViewById(R.id.iv_image1);
        ivImage1Picker = findViewById(R.id.iv_image1_picker);
        ivImage2 = findViewById(R.id.iv_image2);
        ivImage2Picker = findViewById(R.id.iv_image2_picker);

        TextView tvContactLabel = findViewById(R.id.tv_contact_label);
        TextView tvDesignByLabel = findViewById(R.id.tv_designby_label);

        // Self Pamphlate.
        rlPemp = findViewById(R.id.rl_pemp);

        // These reads pass "" as the default, unlike the two-argument reads in themeCard.
        String defaultAddress = SharedPreferencesManager.getSharedString(PamphletActivity.this, "address", "");
        String defaultName = SharedPreferencesManager.getSharedString(PamphletActivity.this, "distributor_name", "");
        String defaultMobile = SharedPreferencesManager.getSharedString(PamphletActivity.this, "mobile", "");

        // The font file is loaded from the app's assets folder at this path on every call.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/CenturySchoolbookRegular.ttf");
        tvTitleBusiness.setTypeface(font);
        etHeading1.setTypeface(font);
        etHeading2.setTypeface(font);
        tvBanner.setTypeface(font);
        tvContact.setTypeface(font);
        tvContactLabel.setTypeface(font);
        tvAddress.setTypeface(font);
        tvDesignBy.setTypeface(font);
        tvDesignByLabel.setTypeface(font);

        tvAddress.setText(defaultAddress);
        tvTitleBusiness.setText(defaultName);
        tvContact.setText(defaultMobile);
        // The role value is compared ignoring case. Each known value sets both headings, the
        // banner and two sample pictures, and et_heading_theme_2 and iv_imagetheme2 always reuse
        // the first heading and first picture. "5" and "11" share one branch, and any role not
        // listed keeps the text and images from the layout file.
        if (SharedPreferencesManager.getRole().equalsIgnoreCase("3")) {
            etHeading1.setText(getString(R.string.catalog_news_heading1));
            et_heading_theme_2.setText(getString(R.string.catalog_news_heading1));
            etHeading2.setText(getString(R.string.catalog_news_heading2));
            tvBanner.setText(getString(R.string.newspaper_free_banner));

            ivImage1.setImageResource(R.mipmap.news_demo_1);
            ivImage2.setImageResource(R.mipmap.news_demo_2);
            iv_imagetheme2.setImageResource(R.mipmap.news_demo_1);



        } else if (SharedPreferencesManager.getRole().equalsIgnoreCase("4")) {
            etHeading1.setText(getString(R.string.catalog_shop_heading1));
            etHeading2.setText(getString(R.string.catalog_shop_heading2));
            et_heading_theme_2.setText(getString(R.string.catalog_shop_heading1));
            tvBanner.setText(getString(R.string.newspaper_free_banner));
            ivImage1.setImageResource(R.mipmap.shop_demo_1);
            iv_imagetheme2.setImageResource(R.mipmap.shop_demo_1);
            ivImage2.setImageResource(R.mipmap.shop_demo_2);




        } else if (SharedPreferencesManager.getRole().equalsIgnoreCase("5") ||
                SharedPreferencesManager.getRole().equalsIgnoreCase("11")) {
            etHeading1.setText(getString(R.string.catalog_cable_heading_1));
            etHeading2.setText(getString(R.string.catalog_cable_heading2));
            et_heading_theme_2.setText(getString(R.string.catalog_cable_heading_1));
            tvBanner.setText(getString(R.string.cable_free_banner));
            ivImage1.setImageResource(R.mipmap.cable_demo_1);
            iv_imagetheme2.setImageResource(R.mipmap.cable_demo_1);
            ivImage2.setImageResource(R.mipmap.cable_demo_2);



        } else if (SharedPreferencesManager.getRole().equalsIgnoreCase("6")) {
            etHeading1.setText(getString(R.string.catalog_water_heading1));
            etHeading2.setText(getString(R.string.catalog_water_heading2));
            et_heading_theme_2.setText(getString(R.string.catalog_water_heading1));
            tvBanner.setText(getString(R.string.newspaper_free_banner));
            ivImage1.setImageResource(R.mipmap.water_demo_1);
            iv_imagetheme2.setImageResource(R.mipmap.water_demo_1);
            ivImage2.setImageResource(R.mipmap.water_demo_2);



        } else if (SharedPreferencesManager.getRole().equalsIgnoreCase("7")) {
            etHeading1.setText(getString(R.string.catalog_milk_heading1));
            etHeading2.setText(getString(R.string.catalog_milk_heading2));
            et_heading_theme_2.setText(getString(R.string.catalog_milk_heading1));
            tvBanner.setText(getString(R.string.newspaper_free_banner));
            ivImage1.setImageResource(R.mipmap.milk_demo_1);
            iv_imagetheme2.setImageResource(R.mipmap.milk_demo_1);
            ivImage2.setImageResource(R.mipmap.milk_demo_2);



        } else if (SharedPreferencesManager.getRole().equalsIgnoreCase("8")) {
            etHeading1.setText(getString(R.string.catalog_tiffin_heading1));
            etHeading2.setText(getString(R.string.catalog_tiffin_heading2));
            et_heading_theme_2.setText(getString(R.string.catalog_tiffin_heading1));
            tvBanner.setText(getString(R.string.newspaper_free_banner));
            ivImage1.setImageResource(R.mipmap.tiffen_demo_1);
            iv_imagetheme2.setImageResource(R.mipmap.tiffen_demo_1);
            ivImage2.setImageResource(R.mipmap.tiffin_demo_2);




        } else if (SharedPreferencesManager.getRole().equalsIgnoreCase("13")) {
            etHeading1.setText(getString(R.string.catalog_gym_heading1));
            etHeading2.setText(getString(R.string.catalog_gym_heading2));
            et_heading_theme_2.setText(getString(R.string.catalog_gym_heading1));
            tvBanner.setText(getString(R.string.gym_free_banner));
            ivImage1.setImageResource(R.mipmap.gym_demo_1);
            ivImage2.setImageResource(R.mipmap.gym_demo_2);
            iv_imagetheme2.setImageResource(R.mipmap.gym_demo_1);



        } else if (SharedPreferencesManager.getRole().equalsIgnoreCase("14")) {
            etHeading1.setText(getString(R.string.catalog_tution_heading1));
            etHeading2.setText(getString(R.string.catalog_tution_heading2));
            et_heading_theme_2.setText(getString(R.string.catalog_tution_heading1));
            tvBanner.setText(getString(R.string.tution_free_banner));
            ivImage1.setImageResource(R.mipmap.tuition_demo_1);
            ivImage2.setImageResource(R.mipmap.tuition_demo_2);
            iv_imagetheme2.setImageResource(R.mipmap.tuition_demo_1);




        } else if (SharedPreferencesManager.getRole().equalsIgnoreCase("15")) {
            etHeading1.setText(getString(R.string.catalog_rent_heading_1));
            etHeading2.setText(getString(R.string.catalog_rent_heading_2));
            et_heading_theme_2.setText(getString(R.string.catalog_rent_heading_1));
            tvBanner.setText(getString(R.string.bannerForRent));
            ivImage1.setImageResource(R.mipmap.rent_1);
            ivImage2.setImageResource(R.mipmap.rent_2);
            iv_imagetheme2.setImageResource(R.mipmap.rent_1);




        } else if (SharedPreferencesManager.getRole().equalsIgnoreCase("16")) {
            etHeading1.setText(getString(R.string.catalog_dhobi_heading_1));
            etHeading2.setText(getString(R.string.catalog_dhobi_heading_2));
            et_heading_theme_2.setText(getString(R.string.catalog_dhobi_heading_1));
            tvBanner.setText(getString(R.string.bannerForDhobi));
            ivImage1.setImageResource(R.mipmap.dhobi_1);
            ivImage2.setImageResource(R.mipmap.dhobi_2);
            iv_imagetheme2.setImageResource(R.mipmap.dhobi_1);




        }


        // Each sample picture records its crop target (2, 3 or 4) before opening the chooser, so
        // the cropped result lands back in the view that was tapped.
        ivImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImageview = 2;
                PickImage();
            }
        });
        ivImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImageview = 3;
                PickImage();
            }
        });
        iv_imagetheme2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImageview = 4;
                PickImage();
            }
        });
    }




    /**
     * Opens the crop screen with the literal request code 100, which onActivityResult matches to
     * place the cropped bitmap.
     */
    private void startCropImage() {
        Intent intent = new Intent(PamphletActivity.this, CropImageFram.class);
        startActivityForResult(intent, 100);
    }

     /**
      * Runs the picture pipeline in steps: a gallery or camera result stores its file in
      * Utility.MFILETEMP and starts the crop screen, and the crop result is read from
      * Utility.MIMAGE. Any result other than RESULT_OK, or any other request code, is ignored.
      */
     @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_FILE && resultCode == RESULT_OK) {
            // select from file manager
            if (data != null) {
                try {
                    // Utility.getPath turns the returned content URI into a file path; a null path
                    // ends the flow without cropping.
                    String path = Utility.getPath(this, data.getData());
                    if (path != null) {
                        try {
                            Utility.MFILETEMP = new File(path);
                            startCropImage();
                        } catch (Exception e) {
                            Log.d("Exception", e.toString());
                        }
                    }
                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                }
            }
        } else if (requestCode == PICK_CAMERA_IMAGE && resultCode == RESULT_OK) {
            // enter from camera
            if (fileProfile != null) {
                // Uses the file chosen in openCamera; if fileProfile is null the photo result is
                // dropped.
                String path = fileProfile.getAbsolutePath();
                try {
                    Utility.MFILETEMP = new File(path);
                    startCropImage();
                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                }
            }
        }else if (requestCode == 100 && resultCode == RESULT_OK) {
            // The bitmap goes to the view recorded in selectImageview; for example, after tapping
            // ivImage2 the value is 3 and the crop lands in ivImage2. A null Utility.MIMAGE, or a
            // target of 0, changes nothing.
            if (Utility.MIMAGE != null) {
                if (selectImageview == 1) {
                    iv_banner.setImageBitmap(Utility.MIMAGE);
                } else if (selectImageview == 2) {
                    ivImage1.setImageBitmap(Utility.MIMAGE);
                }
                if (selectImageview == 3) {
                    ivImage2.setImageBitmap(Utility.MIMAGE);
                }
                if (selectImageview == 4) {
                    iv_imagetheme2.setImageBitmap(Utility.MIMAGE);
                }
            }
        }
    }

    /**
     * Returns true without adding any items, so the toolbar shows no menu entries of its own.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }




    /**
     * Builds a bitmap of the current layout and hands its saved URI to image_uri. Before the
     * capture it removes backgrounds, compound drawables, hints, and (for layouts one and two) the
     * picker icons and the title cursor, so the image shows only the content. These changes are
     * not undone afterwards.
     */
    private void share() {
        Bitmap screenshot;
        // Layout three captures rl_main after clearing the card fields; tvTitleBusiness is also
        // cleared here although it sits in the other layout.
        if (selectedTheme == 3) {

            businessName.setBackground(null);
            tvTitleBusiness.setBackground(null);
            tagline.setBackground(null);
            name.setBackground(null);
            tv_phoneNumber.setBackground(null);
            emailAddress.setBackground(null);
            address.setBackground(null);

            businessName.setCompoundDrawables(null, null, null, null);
            tagline.setCompoundDrawables(null, null, null, null);
            name.setCompoundDrawables(null, null, null, null);
            tv_phoneNumber.setCompoundDrawables(null, null, null, null);
            emailAddress.setCompoundDrawables(null, null, null, null);
            address.setCompoundDrawables(null, null, null, null);

            businessName.setHint("");
            tagline.setHint("");
            name.setHint("");
            tv_phoneNumber.setHint("");
            emailAddress.setHint("");
            address.setHint("");


            // The drawing cache of the captured container is switched on before Utility.screenShot
            // produces the bitmap.
            rl_main.setDrawingCacheEnabled(true);
            screenshot = Utility.screenShot(rl_main);

        } else {
            // Layouts one and two share rlPemp, so both are captured the same way after their
            // editing marks are removed.
            tvTitleBusiness.setCursorVisible(false);
            tvTitleBusiness.setBackground(null);
            etHeading1.setBackground(null);
            etHeading2.setBackground(null);
            et_heading_theme_2.setBackground(null);
            tvContact.setBackground(null);
            tvBanner.setBackground(null);

            tvTitleBusiness.setCompoundDrawables(null, null, null, null);
            etHeading1.setCompoundDrawables(null, null, null, null);
            etHeading2.setCompoundDrawables(null, null, null, null);
            et_heading_theme_2.setCompoundDrawables(null, null, null, null);
            tvContact.setCompoundDrawables(null, null, null, null);
            tvBanner.setCompoundDrawables(null, null, null, null);

            ivImage1Picker.setVisibility(View.GONE);
            ivImage2Picker.setVisibility(View.GONE);
            iv_themeimage2_picker.setVisibility(View.GONE);

            rlPemp.setDrawingCacheEnabled(true);
            screenshot = Utility.screenShot(rlPemp);
        }


        try {
            Uri bmpUri;
            // On API 29 and above the bitmap is saved through saveImageInAndroidApi29AndAbove, and
            // below that through getstoreUri. An IOException is only logged, and nothing is
            // shared.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                bmpUri = Utility.saveImageInAndroidApi29AndAbove(screenshot, PamphletActivity.this);
            }else{
                bmpUri =  Utility.getstoreUri(screenshot, PamphletActivity.this);
            }

            image_uri(bmpUri);
        } catch (IOException e) {
            Log.d("Exception", e.toString());
        }
    }
    /**
     * Sends the image through a share chooser with a fixed promotional text. A null URI shows
     * nothing, and the receiving app is granted read and write access to the URI.
     */
    private void image_uri(Uri uri) {
        if (uri != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Now Design catalogue/ pamphlet for your business from this Free App - https://share.example/CatalogDesign");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, "Share catalogue Via:"));
        }
    }



}
