/*
 * Offers three choices: log in, sign up, or continue as a visitor. Each tap is forwarded to the
 * host activity through SignupLoginListener, which onAttach obtains by casting the activity. The
 * fragment holds no other state.
 */
package cn.fenvetix.pregnancytracker.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.fenvetix.pregnancytracker.R;
import cn.fenvetix.pregnancytracker.intrface.SignupLoginListener;

public class GatingFragment extends BaseFragment {

    private SignupLoginListener mSignupLoginListener;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout attributes from sign_member are not
        // resolved against a container.
        View view = inflater.inflate(R.layout.sign_member, null);
        init(view);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement SignupLoginListener.
        mSignupLoginListener = (SignupLoginListener) activity;
    }

    /**
     * Each of the three options calls exactly one listener method, and nothing else happens here
     * on a tap.
     */
    private void init(View word) {
        word.findViewById(R.id.login_option).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSignupLoginListener.onLoginCilcked();
            }
        });
        word.findViewById(R.id.signup_option).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSignupLoginListener.onSignupCilcked();
            }
        });
        word.findViewById(R.id.skip_option).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSignupLoginListener.onVisitorClicked();
            }
        });
    }

    @Override
    protected void reload() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
