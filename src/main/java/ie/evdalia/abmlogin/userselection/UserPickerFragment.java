/*
 * Shows a dialog listing login users under the company name and reports the choice or a
 * cancellation to a listener. newInstance stores the name, list and listener in fields rather than
 * arguments, so they do not survive recreation, and onCreate handles that case by closing.
 * onCreateDialog builds the list view and title, and the adapter binds each row to a user. Tapping
 * a row reports that user and dismisses, while the cancel button and a back press each report
 * cancellation.
 */
package ie.evdalia.abmlogin.userselection;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ie.evdalia.abmlogin.R;

import java.util.List;

public class UserPickerFragment extends DialogFragment {

    private RecyclerView mUserRecyclerView;
    private UserAdapter mUserAdapter;
    private List<LoginUser> mUsers;
    private String mCompanyName;
    private TextView mTitleTextView;

    private UserPickerListener mListener;

    public interface UserPickerListener {
        void onUserSelected(LoginUser user);
        void onCancel();
    }

    /**
     * The list is kept by reference and shared with the adapter; listener must be non-null, since
     * every callback path calls it without a check.
     */
    public static UserPickerFragment newInstance(final String companyName, final List<LoginUser> users, UserPickerListener listener) {
        UserPickerFragment fragment = new UserPickerFragment();
        fragment.mCompanyName = companyName;
        fragment.mUsers = users;
        fragment.mListener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system, the picker has no users or listener: it closes, and the login
        // screen opens a new one once the URL validates again.
        if (mListener == null) {
            // Turning off dialog mode before dismiss keeps onCreateDialog from running on the
            // empty fields.
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View dialogPickUser = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_dialog_login_user, null);

        mUserRecyclerView = dialogPickUser.findViewById(R.id.rv_dialog_users_list);
        mUserRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        DividerItemDecoration itemDecor = new DividerItemDecoration(mUserRecyclerView.getContext(), DividerItemDecoration.VERTICAL);
        // Rows are separated by the custom divider drawable instead of the default one.
        itemDecor.setDrawable(this.getResources().getDrawable(R.drawable.users_list_decoration));
        mUserRecyclerView.addItemDecoration(itemDecor);

        // custom title with company name
        View customTitleBar = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_dialog_login_user_title, null);
        mTitleTextView = customTitleBar.findViewById(R.id.textView);
        mTitleTextView.setText(mCompanyName);

        // update RecycleView
        updateUI();

        AlertDialog dlg = new AlertDialog.Builder(getActivity())
                .setView(dialogPickUser)
                .setCancelable(true)
                .setCustomTitle(customTitleBar)
                .setPositiveButton(android.R.string.cancel,  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mListener.onCancel();
                    }
                })
                .create();

        // Back still cancels, but touches outside the dialog are ignored so a stray tap does not
        // drop the picker.
        dlg.setCanceledOnTouchOutside(false);

        return dlg;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        mListener.onCancel();
    }

    private void updateUI() {
        // A new adapter wraps the current list each time, so mUsers must be non-null before the
        // dialog is built.
        mUserAdapter = new UserAdapter(mUsers);
        mUserRecyclerView.setAdapter(mUserAdapter);
    }

    private class UserHolder extends RecyclerView.ViewHolder {
        public TextView mUsernameTextView;
        public TextView mUserTypeTextView;

        /**
         * Set on each bind, so a recycled row reports the user it currently shows.
         */
        public LoginUser mModel;

        public UserHolder(View itemView) {
            super(itemView);

            mUsernameTextView =  itemView.findViewById(R.id.tvUserNameTextView);
            mUserTypeTextView =  itemView.findViewById(R.id.tvUserTypeTextView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onUserSelected(mModel);
                    // Dismissing is not a cancellation, so picking a user never also triggers
                    // onCancel.
                    dismiss();
                }
            });
        }
    }

    private class UserAdapter extends RecyclerView.Adapter<UserHolder> {
        private List<LoginUser> mUsers;

        public UserAdapter(List<LoginUser> users) {
            mUsers = users;
        }

        @Override
        public void onBindViewHolder(UserHolder holder, int position) {
            LoginUser user = mUsers.get(position);

            holder.mUsernameTextView.setText(user.mUserName);
            // The label is the type initial chosen in LoginUser.setInternal, drawn on that type's
            // coloured circle.
            holder.mUserTypeTextView.setText(getText(user.getLabelTextResource()));

            holder.mUserTypeTextView.setBackground(getResources().getDrawable(user.getLabelIconResource()));

            holder.mModel = user;
        }

        @Override
        public UserPickerFragment.UserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // Inflated against the parent without attaching, so the row takes its layout params
            // from the RecyclerView, which adds the view itself.
            view = LayoutInflater.from(getActivity())
                   .inflate(R.layout.login_user_list_item, parent, false);


            return new UserHolder(view);
        }

        @Override
        public int getItemCount() {
            // The row count follows the shared list's size.
            return mUsers.size();
        }

    }
}
