/*
 * Hosts the login screen. It reads a user filter type and, optionally, the last used login details
 * as JSON from the launching intent, then adds a LoginFragment built from them to the fragment
 * container. The fragment reports the login result back through this activity's setResult and
 * finishes it.
 */
package ie.evdalia.abmlogin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;

public class LoginActivity extends FragmentActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragment_container);
        // This is read before the null check, so every creation needs a FILTER_TYPE extra holding
        // a name that UserFilterType.valueOf accepts.
        UserFilterType userFilterType = UserFilterType.valueOf(getIntent().getStringExtra("FILTER_TYPE"));

        // When the activity is recreated, the fragment manager restores the existing fragment, so
        // a second one is only added on first creation.
        if (fragment==null)
        {
            LoginFragment lf;
            if(getIntent().hasExtra("CURRENT_LOGIN_DETAILS"))
            {
                //pass on last used login details..
                LoginDetailsData data = new Gson().fromJson(getIntent().getStringExtra("CURRENT_LOGIN_DETAILS"), LoginDetailsData.class);
                // The extra is Gson JSON of LoginDetailsData; the fragment serializes it again
                // into its own arguments.
                lf = LoginFragment.GetNewFragment(userFilterType, data);
            }
            else
            {
                lf = LoginFragment.GetNewFragment(userFilterType, null);
            }
            fm.beginTransaction().add(R.id.fragment_container, lf).commit();
        }
    }
}
