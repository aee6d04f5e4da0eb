/*
 * Keeps the SDK language choice in shared preferences and mirrors it on two buttons, exactly one
 * of which is selected. A language tap stores the chosen id, asks the host activity to reapply its
 * language through configLang, then reselects the buttons from the stored value. The logout button
 * ends the session and closes the screen.
 */
package com.miterex.sdk.uisdk.extend;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miterex.sdk.MiteRexSDK;
import com.miterex.sdk.R;
import com.miterex.sdk.internal.constant.Constant;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.utils.CacheUtils;

/**
 * Settings: the SDK's language (Myanmar or English) and logout.
 */
public class SettingFragment extends BaseFragment {
    /**
     * Set in onViewCreated and null before it, so showLanguage and chooseLanguage only work once
     * the view exists.
     */
    private View btnMyanmar;
    private View btnEnglish;

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(view.findViewById(R.id.title), messageStorage.getString(R.string.settings));
        btnMyanmar = view.findViewById(R.id.btnMyanmar);
        btnEnglish = view.findViewById(R.id.btnEnglish);
        // Marks the stored language before any tap, so the screen opens showing the current
        // choice.
        showLanguage();
        btnMyanmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseLanguage(Constant.LANG_ID.MY);
            }
        });
        btnEnglish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseLanguage(Constant.LANG_ID.ENG);
            }
        });
        view.findViewById(R.id.btnLogout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged out from the game's activity, so that the next login's result reaches
                // the game; this screen closes.
                Activity game = MiteRexSDK.getInstance().getInitActivity();
                MiteRexSDK.getInstance().logout(game != null ? game : getHostActivity(), true);
                getHostActivity().finish();
            }
        });
    }

    /**
     * The preference is written first so that showLanguage, which reads it back, sees the new id.
     */
    private void chooseLanguage(String languageId) {
        CacheUtils.setSharedPreferenceString(getHostActivity(), Constant.PREF_KEY.LANGUAGE_ID, languageId);
        getHostActivity().configLang();
        showLanguage();
    }

    private void showLanguage() {
        // With no stored id the default is MY, so a fresh install shows Myanmar selected. Any
        // stored id other than MY, not only ENG, selects English.
        boolean myanmar = Constant.LANG_ID.MY.equals(
                CacheUtils.getSharedPreferenceString(getHostActivity(), Constant.PREF_KEY.LANGUAGE_ID, Constant.LANG_ID.MY));
        btnMyanmar.setSelected(myanmar);
        btnEnglish.setSelected(!myanmar);
    }
}
