/*
 * Runs a login form with a web service URL field, a read-only user name field filled from a picker
 * dialog, a password field and a login button, all mirrored by a LoginViewModel. Text watchers
 * push edits into the model, and bindModel writes model state back into the views. Leaving the URL
 * field validates the connection; success opens the user picker, and picking a user fills the name
 * and moves focus to the password. A successful login returns LoginDetailsData as JSON under
 * LOGIN_RESULTS with RESULT_OK and finishes the activity. When saved details arrive in the
 * arguments, validation starts at once and the saved user is restored if the model finds it.
 */
package ie.evdalia.abmlogin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;

import ie.evdalia.abmlogin.sync.UserAuthenticationDataDTO;
import ie.evdalia.abmlogin.userselection.LoginUser;
import ie.evdalia.abmlogin.userselection.UserPickerFragment;

import java.util.List;

public class LoginFragment extends Fragment {

    private EditText mWebServiceUrlEditText;
    private TextView mCompanyNameTextView;

    /**
     * Takes focus when the user picker is cancelled, so the user name field loses focus and its
     * next focus gain opens the picker again.
     */
    private View mFocusThief;

    private EditText mUserNameEditText;
    private EditText mPasswordEditText;

    private Button mLoginButton;
    /**
     * Tag under which the user picker dialog is shown in the activity's fragment manager.
     */
    private static final String DIALOG_USERS = "DialogUsers";
    private LoginViewModel mModel;

    /**
     * Passes the whole URL text to the model on every keystroke, then rebinds; bindModel detaches
     * this watcher while it writes the field, so its own setText does not re-enter here.
     */
    private TextWatcher mURLWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //s will be char sequence of url
            mModel.onURLChange(s.toString());
            bindModel();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Same pattern as the URL watcher, for the password field.
     */
    private TextWatcher mPasswordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //s will be char sequence of password
            mModel.onPasswordChange(s.toString());
            bindModel();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * The filter type is stored by enum name and the details as Gson JSON; onCreateView reads both
     * back. A null loginDetails leaves the key out, which selects the fresh-login path there.
     */
    public static LoginFragment GetNewFragment(UserFilterType userFilterType, LoginDetailsData loginDetails) {
        LoginFragment f = new LoginFragment();
        Bundle args = new Bundle();

        if (loginDetails != null) {
            args.putString("LOGIN_DATA_JSON_FRAG", new Gson().toJson(loginDetails));
        }

        args.putString("USER_FILTER_TYPE", userFilterType.name());
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        //setup UI Items
        mWebServiceUrlEditText = (EditText) view.findViewById(R.id.etWebServiceUrl);

        mCompanyNameTextView = (TextView) view.findViewById(R.id.tvCompanyName);

        mUserNameEditText = (EditText) view.findViewById(R.id.etUserAccount);
        // TYPE_NULL and the disabled soft keyboard stop typing into the user name; it is set only
        // from the picker through the model.
        mUserNameEditText.setInputType(InputType.TYPE_NULL);

        mUserNameEditText.setShowSoftInputOnFocus(false);

        mPasswordEditText = (EditText) view.findViewById(R.id.etPassword);

        mLoginButton = (Button) view.findViewById(R.id.btnLogin);
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logIn();
            }
        });
        view.findViewById(R.id.tvUseDemo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Demo switch: the model changes to the demo service, the views are rebound, and
                // focus goes to the URL field so that leaving it later runs validation, while the
                // URL focus listener is attached.
                mModel.useDemoWS();
                bindModel();
                mWebServiceUrlEditText.requestFocus();
            }
        });
        mFocusThief = view.findViewById(R.id.focus_thief);


        // A new model is built on each view creation, so its state always starts from the
        // arguments.
        mModel = new LoginViewModel();

        Bundle args = getArguments();

        // GetNewFragment always puts USER_FILTER_TYPE, so this key is expected to be present.
        UserFilterType usertype = UserFilterType.valueOf(args.getString("USER_FILTER_TYPE"));

        if (args.containsKey("LOGIN_DATA_JSON_FRAG")) {
            final LoginDetailsData lData = new Gson().fromJson(args.getString("LOGIN_DATA_JSON_FRAG"), LoginDetailsData.class);
            UserAccountDetails uad = new UserAccountDetails();
            uad.mUserId = lData.getUserId();
            uad.mWebServiceUrl = lData.getWebServiceUrl();
            // The user type is stored as its getValue() result, not as the enum itself.
            uad.mUserType = lData.getUserType().getValue();
            mModel.init(usertype, uad);
        } else {
            mModel.init(usertype, null);
        }

        bindModel();

        // Saved details trigger validation right away; otherwise nothing connects until the user
        // leaves the URL field.
        if (mModel.hasLoggingDetails()) {
            LoadExistingLoggingDetails();
        } else {
            monitorWebServiceURLFocusChange();
        }

        return view;
    }

    /**
     * On each loss of focus the field text is written straight to the model field, bypassing
     * onURLChange, and a new validation with its own progress dialog runs.
     */
    private void monitorWebServiceURLFocusChange() {
        mWebServiceUrlEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                //LOST FOCUS USE URL INPUT
                if (!hasFocus) {
                    mModel.mWebServiceUrl = mWebServiceUrlEditText.getText().toString();
                    executeURLValidation();
                }
            }
        });
    }

    /**
     * Every focus gain opens the picker with the model's current company name and user list.
     */
    private void monitorUserNameFocusChange() {
        mUserNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    openUserPickerDialog(mModel.mCompanyName, mModel.mUsers);
                }
            }
        });

    }

    private void LoadExistingLoggingDetails() {

        // Both focus listeners are detached first so the focus moves made in the callbacks below
        // do not start a second validation or open the picker twice.
        mWebServiceUrlEditText.setOnFocusChangeListener(null);
        mUserNameEditText.setOnFocusChangeListener(null);

        final ProgressDialog pd = displayProgressDialog("Connecting");

        mModel.runWebServiceConnectionValidation(getActivity(), new LoginViewModel.ConnectionValidationListener() {
            @Override
            public void onSucceeded() {
                // Callbacks can arrive after the activity is gone, so the UI is touched only while
                // it still exists, and always through its UI thread.
                if (getActivity() == null || getActivity().isDestroyed()) {
                    //no ui
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pd.dismiss();
                            //if we're not logged in we need to add name..
                            if (!mModel.CheckIfSavedUserExists()) {
                                mUserNameEditText.requestFocus();
                                openUserPickerDialog(mModel.mCompanyName, mModel.mUsers);
                            } else {
                                mModel.setSavedUser();
                                bindModel();
                                mPasswordEditText.requestFocus();
                            }

                            // The picker branch did not bind, so this bind covers both branches
                            // before the listeners are attached again, after the focus requests.
                            bindModel();
                            monitorUserNameFocusChange();
                            monitorWebServiceURLFocusChange();
                        }
                    });
                }
            }

            @Override
            public void onError(final String error) {
                if (getActivity() == null || getActivity().isDestroyed()) {
                    //no ui
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pd.dismiss();
                            displayInfoDialog(error, new InfoDialogResult() {
                                @Override
                                public void onOK() {
                                    mWebServiceUrlEditText.requestFocus();
                                }
                            });

                            // Only the URL listener returns on error, so the user name field opens
                            // no picker until a later validation succeeds.
                            monitorWebServiceURLFocusChange();
                        }
                    });
                }
            }
        });

    }


    private void logIn() {

        // The dialog cannot be cancelled by the user, so each callback path below dismisses it.
        final ProgressDialog pd = displayProgressDialog("Logging in...");

        //pd is the dialog to dismiss
        mModel.logIn(getActivity(), new LoginViewModel.LoginAuthListener() {
            @Override
            public void onError(final String error) {
                if (getActivity() == null || getActivity().isDestroyed()) {
                    //no ui
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pd.dismiss();
                            displayInfoDialog(error, new InfoDialogResult() {
                                @Override
                                public void onOK() {
                                    mLoginButton.requestFocus();
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onSucceeded(final UserAuthenticationDataDTO userAuth) {
                if (getActivity() == null || getActivity().isDestroyed()) {
                    //no ui
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pd.dismiss();
                            //hide keyboard
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                            // The keyboard is hidden from both typable fields before the activity
                            // finishes.
                            imm.hideSoftInputFromWindow(mWebServiceUrlEditText.getWindowToken(), 0);
                            imm.hideSoftInputFromWindow(mPasswordEditText.getWindowToken(), 0);

                            //return the results to the client app..
                            LoginDetailsData ldd = new LoginDetailsData(mModel.mWebServiceUrl, ABMUserType.Companion.valueOf(userAuth.UserType), userAuth.UserId);
                            String json = new Gson().toJson(ldd);
                            Intent result = new Intent();
                            result.putExtra("LOGIN_RESULTS", json);
                            getActivity().setResult(Activity.RESULT_OK, result);
                            getActivity().finish();
                        }
                    });
                }
            }
        });
    }

    private void executeURLValidation() {
        // The user name listener is detached so the requestFocus on success does not open the
        // picker a second time; it is attached again only after the explicit open, and stays off
        // after an error.
        mUserNameEditText.setOnFocusChangeListener(null);

        final ProgressDialog pd = displayProgressDialog("Connecting");

        mModel.runWebServiceConnectionValidation(getActivity(), new LoginViewModel.ConnectionValidationListener() {
            @Override
            public void onSucceeded() {
                if (getActivity() == null || getActivity().isDestroyed()) {
                    //no ui
                } else {

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pd.dismiss();
                            bindModel();
                            mUserNameEditText.requestFocus();
                            openUserPickerDialog(mModel.mCompanyName, mModel.mUsers);

                            monitorUserNameFocusChange();

                        }
                    });
                }
            }

            @Override
            public void onError(final String error) {
                if (getActivity() == null || getActivity().isDestroyed()) {
                    //no ui
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pd.dismiss();
                            displayInfoDialog(error, new InfoDialogResult() {
                                @Override
                                public void onOK() {
                                    mWebServiceUrlEditText.requestFocus();
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Watchers are removed before any write so setText does not feed back into the model and call
     * bindModel again; they are added back at the end.
     */
    private void bindModel() {
        mCompanyNameTextView.setText(mModel.mCompanyName);

        //we need to stop listening for text change
        mPasswordEditText.removeTextChangedListener(mPasswordWatcher);
        mWebServiceUrlEditText.removeTextChangedListener(mURLWatcher);

        mUserNameEditText.setEnabled(mModel.mUserNameEnabled);
        mUserNameEditText.setText(mModel.mUserName);
        mPasswordEditText.setEnabled(mModel.mPasswordEnabled);
        // Text is replaced only when it differs, so normal typing keeps its cursor. Example:
        // typing "ab" gives the model "ab", the field already matches and stays as is; if the
        // model held something else, the field takes it and the cursor moves to its end.
        if (!mPasswordEditText.getText().toString().equals(mModel.mPassword)) {
            //we accept change to the model..
            mPasswordEditText.setText(mModel.mPassword);
            if (mModel.mPassword != null && mModel.mPassword.length() > 0) {
                mPasswordEditText.setSelection(mModel.mPassword.length());
            }
        }

        if (!mWebServiceUrlEditText.getText().toString().equals(mModel.mWebServiceUrl)) {
            //we accept change to the model..
            mWebServiceUrlEditText.setText(mModel.mWebServiceUrl);
            if (mModel.mWebServiceUrl != null && mModel.mWebServiceUrl.length() > 0) {
                mWebServiceUrlEditText.setSelection(mModel.mWebServiceUrl.length());
            }
        }

        mLoginButton.setEnabled(mModel.mLoginEnabled);

        //startListening back in again..
        mPasswordEditText.addTextChangedListener(mPasswordWatcher);
        mWebServiceUrlEditText.addTextChangedListener(mURLWatcher);

    }

    /**
     * The dialog cannot be cancelled by the user, so the caller must dismiss it in every callback
     * path.
     */
    private ProgressDialog displayProgressDialog(String message) {
        ProgressDialog mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMax(100);
        mProgressDialog.setMessage(message);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
        return mProgressDialog;
    }

    private void displayInfoDialog(String message, final InfoDialogResult onResult) {
        Activity activity = getActivity();
        // When the activity is gone, no dialog is shown and onResult is never called.
        if (activity != null && !activity.isDestroyed())
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(message);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    onResult.onOK();
                }
            });

            builder.show();
        }
    }

    /**
     * Callback run after the info dialog's Ok button closes it.
     */
    public interface InfoDialogResult {
        void onOK();
    }


    //launch user select dialog
    public UserPickerFragment openUserPickerDialog
    (String companyName, List<LoginUser> users) {

        // The keyboard is hidden from both typable fields so it does not sit over the picker.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mWebServiceUrlEditText.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mPasswordEditText.getWindowToken(), 0);

        FragmentManager fm = getActivity()
                .getSupportFragmentManager();
        UserPickerFragment dialog = UserPickerFragment
                .newInstance(companyName, users, new UserPickerFragment.UserPickerListener() {
                    @Override
                    public void onUserSelected(LoginUser user) {
                        // The picked user goes through the model and is bound back into the
                        // fields; focus then moves to the password with the keyboard forced open,
                        // because it does not open on its own after the picker closes.
                        mModel.setSelectedUser(user);
                        bindModel();
                        mPasswordEditText.requestFocus();

                        //show keyboard..
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    @Override
                    public void onCancel() {
                        // Moving focus away lets the next tap on the user name field count as a
                        // focus gain and reopen the picker.
                        mFocusThief.requestFocus();
                    }
                });

        // The dialog is returned to the caller, though the calls in this class ignore it.
        dialog.show(fm, DIALOG_USERS);

        return dialog;
    }
}
