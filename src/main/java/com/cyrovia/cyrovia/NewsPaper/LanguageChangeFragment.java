/*
 * Lets the user choose the app language from nine radio buttons. The choice is stored through
 * LocaleHelper and the host activity is recreated so the language applies at once. On opening, the
 * fragment reads the current language and checks the matching button. With the "start" argument it
 * shows a Next control, which marks the first-time choice as done and then either enqueues the
 * sync work or runs LogoutTask, depending on whether a role is saved. With no arguments, an Apply
 * button restarts at the login screen. The checked-change listener is attached only after the
 * saved language has been checked, so restoring the selection does not itself cause a locale
 * change and recreate.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkManager;

import com.cyrovia.cyrovia.MyApplication;
import com.cyrovia.cyrovia.OtpAuthenticator.LogInActivity;
import com.cyrovia.cyrovia.R;
import com.cyrovia.cyrovia.widget.BaseFragment;
import com.cyrovia.cyrovia.widget.RippleTextView;

public class LanguageChangeFragment extends BaseFragment {

    /**
     * Internal codes for curr_lang. Value 0 has no constant and stands for English and for any
     * unrecognised language.
     */
    private static final int HIN = 1;
    private static final int ML = 2;
    private static final int MR = 3;
    private static final int TE = 4;
    private static final int TA = 5;
    private static final int BN = 6;
    private static final int KN = 7;
    private static final int GU = 8;
    private View rootview;
    private RadioButton rb_hindi, rb_english, rb_kannada, rb_bengali, rb_gujrati;
    private RadioButton rb_telugu, rb_marathi, rb_malayalam, rb_tamil;
    private String selectLanguage = "en";
    private Activity mActivity;
    private Button btn_apply;
    private int curr_lang;
    private Context mContext;
    private RippleTextView tvNext;
    /**
     * Each button maps to a two-letter code passed to updateViews; any other id does nothing.
     */
    private final RadioGroup.OnCheckedChangeListener first_radio_listener = (group, checkedId) -> {
        if (checkedId == R.id.rb_english) {
            updateViews("en");
        } else if (checkedId == R.id.rb_hindi) {
            updateViews("hi");
        } else if (checkedId == R.id.rb_kannada) {
            updateViews("kn");
        } else if (checkedId == R.id.rb_malayalam) {
            updateViews("ml");
        } else if (checkedId == R.id.rb_marathi) {
            updateViews("mr");
        } else if (checkedId == R.id.rb_telugu) {
            updateViews("te");
        } else if (checkedId == R.id.rb_tamil) {
            updateViews("ta");
        } else if (checkedId == R.id.rb_bengali) {
            updateViews("bn");
        } else if (checkedId == R.id.rb_gujrati) {
            updateViews("gu");
        }
    };

    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle bundle) {
        rootview = inflator.inflate(R.layout.fragment_language_change, container, false);
        rb_english = rootview.findViewById(R.id.rb_english);
        rb_hindi = rootview.findViewById(R.id.rb_hindi);
        rb_kannada = rootview.findViewById(R.id.rb_kannada);
        rb_malayalam = rootview.findViewById(R.id.rb_malayalam);
        rb_marathi = rootview.findViewById(R.id.rb_marathi);
        rb_telugu = rootview.findViewById(R.id.rb_telugu);
        rb_tamil = rootview.findViewById(R.id.rb_tamil);
        rb_bengali = rootview.findViewById(R.id.rb_bengali);
        rb_gujrati = rootview.findViewById(R.id.rb_gujrati);
        if (getActivity() != null) {
            if (((AppCompatActivity) getActivity()).getSupportActionBar() != null)
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.choose_language);
        }

        tvNext = rootview.findViewById(R.id.tvNext);

        // Both branches mark first_time_language_choose as set. When a role is saved, SYNC is
        // enqueued with KEEP, so unfinished SYNC work already queued is kept and the new request
        // is dropped.
        tvNext.setOnRippleCompleteListener(view -> {
            if (!SharedPreferencesManager.getRole().isEmpty()) {
                SharedPreferencesManager.setSharedString(view.getContext(), "first_time_language_choose", "set");
                WorkManager.getInstance(getActivity()).enqueueUniqueWork("SYNC", ExistingWorkPolicy.KEEP, MyApplication.getWorkManagerRequest());
            } else {
                SharedPreferencesManager.setSharedString(view.getContext(), "first_time_language_choose", "set");
                try {
                    // When no role is saved, LogoutTask runs on Utility's executor; a failure to
                    // start it is only logged.
                    new LogoutTask(mContext, false, 0).executeOnExecutor(Utility.getExecutor());
                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                }
            }
        });
        // English is a default here; onActivityCreated later checks the saved language, which
        // unchecks this one within the RadioGroup.
        rb_english.setChecked(true);
        btn_apply = rootview.findViewById(R.id.btn_apply);
        // mActivity is set only in onActivityCreated, so this applies only when the view is
        // rebuilt on an instance that already ran it and kept curr_lang.
        if (mActivity != null)
            setLanguage();
        btn_apply.setOnClickListener(view -> {
            Intent i = new Intent(getActivity(), LogInActivity.class);
            // CLEAR_TOP with NEW_TASK opens the login screen and clears any activities above an
            // existing instance of it.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);

        });
        TextView tv_user = rootview.findViewById(R.id.tv_user);
        tv_user.setOnClickListener(view -> {
            try {
                Intent i = new Intent(getActivity(), TermsAndConditionActivity.class);
                i.putExtra(Utility.SEND_TnC_URL, getString(R.string.link_privacy));
                startActivity(i);
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
        });
        // ORs the underline flag into the existing flags so the other paint flags are kept.
        tv_user.setPaintFlags(tv_user.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        return rootview;
    }

    /**
     * Runs after onCreateView, so the views and buttons found there can be used here.
     */
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        mActivity = getActivity();
        mContext = getActivity();
        // With arguments whose value is not "start", neither control's visibility changes and the
        // layout defaults remain.
        if (getArguments() != null) {
            String start_or_inside = getArguments().getString("start_or_inside");
            if (start_or_inside != null && start_or_inside.equalsIgnoreCase("start")) {
                btn_apply.setVisibility(View.GONE);
                tvNext.setVisibility(View.VISIBLE);
            }
        } else {
            tvNext.setVisibility(View.GONE);
            btn_apply.setVisibility(View.VISIBLE);
        }
        // For example, "kn" gives KN (7) and setLanguage checks rb_kannada; "en" or any code not
        // listed gives 0, which checks English.
        String language = LocaleHelper.getLanguage(mContext);
        if (language.equalsIgnoreCase("hi"))
            curr_lang = HIN;
        else if (language.equalsIgnoreCase("kn"))
            curr_lang = KN;
        else if (language.equalsIgnoreCase("ml"))
            curr_lang = ML;
        else if (language.equalsIgnoreCase("mr"))
            curr_lang = MR;
        else if (language.equalsIgnoreCase("te"))
            curr_lang = TE;
        else if (language.equalsIgnoreCase("ta"))
            curr_lang = TA;
        else if (language.equalsIgnoreCase("bn"))
            curr_lang = BN;
        else if (language.equalsIgnoreCase("gu"))
            curr_lang = GU;
        else
            curr_lang = 0;

        if (rb_hindi != null || rb_english != null || rb_kannada != null || rb_malayalam != null || rb_marathi != null || rb_telugu != null || rb_tamil != null || rb_bengali != null || rb_gujrati != null)
            setLanguage();

        ((RadioGroup) rootview.findViewById(R.id.rg_pick_language)).setOnCheckedChangeListener(first_radio_listener);
    }

    /**
     * Checks the button for curr_lang. Any value without a branch, including 0, falls through to
     * English.
     */
    private void setLanguage() {
        if (curr_lang == HIN) {
            rb_hindi.setChecked(true);
        } else if (curr_lang == KN) {
            rb_kannada.setChecked(true);
        } else if (curr_lang == ML) {
            rb_malayalam.setChecked(true);
        } else if (curr_lang == MR) {
            rb_marathi.setChecked(true);
        } else if (curr_lang == TE) {
            rb_telugu.setChecked(true);
        } else if (curr_lang == TA) {
            rb_tamil.setChecked(true);
        } else if (curr_lang == BN) {
            rb_bengali.setChecked(true);
        } else if (curr_lang == GU) {
            rb_gujrati.setChecked(true);
        } else
            rb_english.setChecked(true);
    }

    /**
     * Stores the code, passes it to LocaleHelper, then recreates the host so its views and strings
     * are built again with the new language.
     */
    private void updateViews(String selectLanguage) {
        this.selectLanguage = selectLanguage;
        LocaleHelper.setLocale(getActivity(), this.selectLanguage);
        if (getActivity() != null)
            getActivity().recreate();
        if (getActivity() != null) {
            if (((AppCompatActivity) getActivity()).getSupportActionBar() != null)
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.choose_language);
        }
    }
}
