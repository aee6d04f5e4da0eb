/*
 * Lets a logged-in user edit name, address, email, phone and date of birth, pre-filled from the
 * user info held by sdkInfoManager. onCreate reads an optional REQUIRE_UPDATE_INFO argument
 * holding a JSON string; when it is non-empty, onViewCreated turns off back navigation and uses
 * the "fields" and "hint" entries to add a hint in the chosen language to the phone and email
 * fields. Save runs the email, phone, address and date-of-birth validators in that order and only
 * then calls updateInfo, which sends an AccountUpdateInfoReq through RequestAsyncTask. On success
 * the typed values are stored locally and the host activity finishes.
 */
package com.miterex.sdk.uisdk.account;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.miterex.sdk.MiteRexSdkApplication;
import com.miterex.sdk.R;
import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.internal.RequestAsyncTask;
import com.miterex.sdk.internal.storage.MessageStorage;
import com.miterex.sdk.internal.storage.SDKInfoManager;
import com.miterex.sdk.model.req.AccountUpdateInfoReq;
import com.miterex.sdk.model.res.AccountUpdateInfoRes;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.extend.ForgotPasswordFragment;
import com.miterex.sdk.utils.CacheUtils;
import com.miterex.sdk.utils.UIUtils;
import com.miterex.sdk.utils.Utils;
import com.miterex.sdk.utils.ValidateInfoUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * Profile edit screen. When the REQUIRE_UPDATE_INFO argument is present, back navigation is turned
 * off and hints are added to the required fields.
 */
public class UpdateInformationFragment extends BaseFragment implements View.OnClickListener {
    private View controlView;
    private TextView txtMyID;
    private EditText txtName;
    private EditText txtAddr;
    private EditText txtEmail;
    private EditText txtPhone;
    private EditText txtDob;
    private Button btnSave;
    private TextView btnSecurity;
    /**
     * Used both to parse the current text when the picker opens and to write the picked date, so
     * the field always round-trips as yyyy-MM-dd, e.g. 7 March 1990 becomes 1990-03-07.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Argument key whose value is a JSON string with a "fields" list and a "hint" object keyed by
     * "my" and "en", as parsed in onViewCreated.
     */
    public static final String REQUIRE_UPDATE_INFO = "REQUIRE_UPTATE_INFO";
    /**
     * Null when there are no arguments or the key is absent; null or empty means the screen runs
     * in normal mode.
     */
    private String requireUpdateInfo;

    public static UpdateInformationFragment newInstance() {
        UpdateInformationFragment fragment = new UpdateInformationFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            requireUpdateInfo = getArguments().getString(REQUIRE_UPDATE_INFO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        controlView = inflater.inflate(R.layout.fragment_update_information, container, false);
        return controlView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up through controlView, which onCreateView set to the same view passed
        // in here.
        txtMyID = (TextView) controlView.findViewById(R.id.txtMyID);
        txtName = (EditText) controlView.findViewById(R.id.txtName);
        txtAddr = (EditText) controlView.findViewById(R.id.txtAddress);
        txtEmail = (EditText) controlView.findViewById(R.id.txtEmail);
        txtPhone = (EditText) controlView.findViewById(R.id.txtPhone);
        txtDob = (EditText) controlView.findViewById(R.id.txtDob);
        btnSave = (Button) controlView.findViewById(R.id.btnSave);
        btnSecurity = (TextView) controlView.findViewById(R.id.btnSecurity);

        txtEmail.setTag("email");
        txtPhone.setTag("phone");

        // The fragment itself is the listener; onClick checks the view id so that only the date
        // field opens the picker.
        txtDob.setOnClickListener(this);

        // Back is turned off as soon as the argument is non-empty, before its JSON is parsed, so
        // it stays off even if parsing later fails.
        if (!Utils.isEmpty(requireUpdateInfo)) {
            getHostActivity().enableBack(false);
        }

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first validator that fails ends the click, so later fields are not checked;
                // the name field is not validated and no text is trimmed.
                if (!ValidateInfoUtil.getInstance().validateEmail(txtEmail.getText().toString(), getContext())) {
                    return;
                }
                if (!ValidateInfoUtil.getInstance().validatePhone(txtPhone.getText().toString(), getContext())) {
                    return;
                }
                if (!ValidateInfoUtil.getInstance().validateAddress(txtAddr.getText().toString(), getContext()))
                    return;
                if (!ValidateInfoUtil.getInstance().validateDob(txtDob.getText().toString(), getContext()))
                    return;
                // Argument order must match updateInfo's signature: dob, name, email, address,
                // phone.
                updateInfo(txtDob.getText().toString(), txtName.getText().toString(), txtEmail.getText().toString(),
                        txtAddr.getText().toString(), txtPhone.getText().toString());
            }
        });
        // Runs again in onResume, so a flag set while this screen sat in the back stack still
        // hides the button on return.
        checkUpdateSecurityQuestion();
        btnSecurity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // Extra passed to the next fragment; true marks that it was opened from this
                // screen.
                bundle.putBoolean("FROM_UPDATE_INFO", true);
                getHostActivity().setView(ForgotPasswordFragment.newInstance(), true, bundle);
            }
        });
        txtMyID.setText(MessageStorage.getInstance().getString(R.string.your_myid) + " " + sdkInfoManager.getMyID());

        // Both pre-filling and the required-field hints happen only inside this branch, so without
        // stored user info no hints appear even in required mode.
        if (sdkInfoManager.getUserInfo() != null) {
            txtName.setText(sdkInfoManager.getUserInfo().getName());
            txtAddr.setText(sdkInfoManager.getUserInfo().getAddr());
            txtPhone.setText(sdkInfoManager.getUserInfo().getPhone());
            txtEmail.setText(sdkInfoManager.getUserInfo().getEmail());
            txtDob.setText(sdkInfoManager.getUserInfo().getBirthDay());
            // Any failure here, such as malformed JSON or a missing "hint" or "fields" key, is
            // only logged; the fields filled above keep their values and remaining hints are
            // skipped.
            try {
                if (!Utils.isEmpty(requireUpdateInfo)) {

                    JSONObject obj = new JSONObject(requireUpdateInfo);
                    // The language preference defaults to my_MM; any other stored value selects
                    // the "en" hint.
                    String lang = CacheUtils.getSharedPreferenceString(getHostActivity(), "language_id", "my_MM");
                    String requireProfileHint = "";

                    if (lang.equals("my_MM"))
                        requireProfileHint = obj.getJSONObject("hint").getString("my");
                    else
                        requireProfileHint = obj.getJSONObject("hint").getString("en");

                    // A comma-separated list, e.g. "phone,email" sets both hints; entries are
                    // compared exactly, so " email" with a leading space matches nothing.
                    String fields = obj.getString("fields");

                    if (!Utils.isEmpty(fields)) {
                        String[] requireFields = fields.split(",");
                        if (requireFields != null && requireFields.length > 0) {
                            for (int i = 0; i < requireFields.length; i++) {
                                if (requireFields[i].equals("phone")) {
                                    // An empty hint leaves the original hint in place; otherwise
                                    // it becomes, e.g., the phone label followed by " - " and the
                                    // hint text.
                                    if (!Utils.isEmpty(requireProfileHint))
                                        txtPhone.setHint(getString(R.string.phone) + " - " + requireProfileHint);
                                }
                                if (requireFields[i].equals("email")) {
                                    if (!Utils.isEmpty(requireProfileHint))
                                        txtEmail.setHint(getString(R.string.email) + " - " + requireProfileHint);
                                }
                            }
                        }
                    }

                }
            } catch (Exception exp) {
                MiteRexSDKDebug.logMessage(exp.getMessage());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        checkUpdateSecurityQuestion();
    }

    /**
     * Only hides the button; nothing in this class shows it again once the preference flag is
     * true.
     */
    private void checkUpdateSecurityQuestion() {
        boolean checkUpdateSecurity = CacheUtils.getSharedPreferenceBoolean(MiteRexSdkApplication.getMiteRexAppContext(), "UPDATE_SECRECT_QA_CHECK", false);
        if (checkUpdateSecurity) {
            btnSecurity.setVisibility(View.GONE);
        }
    }

    private void updateInfo(final String dob, final String name, final String email,
                            final String address, final String phone) {
        final RequestAsyncTask.OnRequestResponse<AccountUpdateInfoRes> listener
                = new RequestAsyncTask.OnRequestResponse<AccountUpdateInfoRes>() {
            @Override
            public void onSuccess(AccountUpdateInfoRes accountUpdateInfoRes) {
                // The local copy is updated only after the server reports success, using the
                // values exactly as typed.
                sdkInfoManager.updateInfo(name, email, phone, address, dob);

                // The host is finished with null before the server's message is shown as a toast.
                getHostActivity().finishWithLoginedInformation(null);
                UIUtils.showToast(accountUpdateInfoRes.getReturnMessage());
            }

            @Override
            public void onError(ErrorRes errorRes) {
                handleCommonErrorRequest(errorRes);
            }
        };
        // When no user is logged in, nothing is sent and the click has no visible effect.
        if (SDKInfoManager.getInstance().isLogin()) {
            String token = sdkInfoManager.getMytoken();
            AccountUpdateInfoReq accountUpdateInfoReq = new AccountUpdateInfoReq(token, dob, name,
                    email, address, phone);
            new RequestAsyncTask<>(getHostActivity(), AccountUpdateInfoRes.class, listener)
                    .execute(accountUpdateInfoReq);
        }

    }


    @Override
    public void onClick(View view) {
        if (view.getId() == txtDob.getId()) {
            // Starts at today's date, which the picker keeps when the field is empty or its text
            // cannot be parsed.
            final Calendar myCalendar = Calendar.getInstance();

            if (!Utils.isEmpty(txtDob.getText().toString())) {
                try {
                    Date date = format.parse(txtDob.getText().toString());
                    myCalendar.setTime(date);
                } catch (ParseException exp) {
                    MiteRexSDKDebug.error(this, "could not parse txtDob");
                }
            }

            DatePickerDialog dialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int monthOfYear,
                                      int dayOfMonth) {
                    // The deprecated Date constructor takes the year minus 1900 and a zero-based
                    // month, matching the picker's monthOfYear; e.g. 1990, 2, 7 gives 1990-03-07.
                    Date date = new Date(year - 1900, monthOfYear, dayOfMonth);
                    txtDob.setText(format.format(date));
                }
            }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH));
            dialog.show();
        }
    }

    /**
     * Back presses that reach this fragment take no action of their own.
     */
    @Override
    public void onBackPress() {

    }
}
