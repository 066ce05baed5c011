/*
 * Serves as the sign-in screen, switching between a login form and a registration form that share
 * the email and password fields. The visibility of the nick layout is the only record of which
 * mode is active: SwitchOnClick flips it, and ConfirmOnClick reads it to choose the login or the
 * register request. Either request, on success, stores the user and a registered flag in
 * Preferences, resets the application's order with updateOrder(null) and replaces this screen with
 * MainActivity; the skip button takes the same exit without signing in. On an API error the
 * progress bar is hidden again and the confirm button restored, so the user can retry.
 */
package com.zallevio.souvenir.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zallevio.souvenir.MyApplication;
import com.zallevio.souvenir.R;
import com.zallevio.souvenir.api.ApiException;
import com.zallevio.souvenir.api.ApiResponse;
import com.zallevio.souvenir.api.Responses.LoginResponse;
import com.zallevio.souvenir.api.Responses.RegisterResponse;
import com.zallevio.souvenir.api.RxHelper;
import com.zallevio.souvenir.api.SimpleObserver;
import com.zallevio.souvenir.model.User;
import com.zallevio.souvenir.util.Preferences;
import com.zallevio.souvenir.util.Toasts;

public class RegisterActivity extends AppCompatActivity {
    private EditText inputPassw;
    private EditText inputEmail;
    private Button bForgotPassw;
    private Button bRegOrLog;
    private ProgressBar progressBar;
    /**
     * Set on each confirm; the response callbacks read email from this field when they build the
     * stored User.
     */
    private String email;
    private String password;
    private String nick;
    private TextInputLayout nickLayout;
    private EditText inputNick;
    private Button bSkip;
    private Preferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // The intro is opened on top of this screen, but the setup below still runs, so the form
        // is ready when the user comes back from it.
        prefs = Preferences.getInstance(this);
        if(prefs.isFirstStart()){
            startActivity(new Intent(this, IntroActivity.class));
        }
        inputPassw = findViewById(R.id.etPassw);
        inputEmail = findViewById(R.id.etEmail);
        nickLayout = findViewById(R.id.nickLayout);
        inputNick = findViewById(R.id.etNick);
        bForgotPassw = findViewById(R.id.bForgotPassw);
        bRegOrLog = findViewById(R.id.bRegOrLog);
        progressBar = findViewById(R.id.pbLoading);
        bSkip = findViewById(R.id.bSkip);
        setTitle("");
        init();
    }

    /*Methods*/

    private void init(){
        // Skip leaves without an account, resetting the order just as a successful login does;
        // finish() removes this screen so back from MainActivity does not return to the form.
        bSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyApplication.getInstance().updateOrder(null);
                Intent i = new Intent(RegisterActivity.this, MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();
            }
        });
    }

    /**
     * Has the public (View) signature that a layout onClick handler needs. A GONE nick layout
     * means login mode, so the first branch switches to registration and the second switches back.
     * Both branches clear email and password so values typed in one mode don't carry into the
     * other, and both leave the forgot-password button hidden.
     */
    public void SwitchOnClick(View view) {
        final Button bSwitchReg = findViewById(R.id.bSwitch);

        // Log - Reg...
        if (nickLayout.getVisibility() == View.GONE) {
            nickLayout.setVisibility(View.VISIBLE);
            inputEmail.setText("");
            inputPassw.setText("");
            bRegOrLog.setText(R.string.register_button);
            bSwitchReg.setText(R.string.have_acc_button);
            bForgotPassw.setText(R.string.skip_button);
            bForgotPassw.setVisibility(View.GONE);
            bSkip.setVisibility(View.VISIBLE);
        }
        // Reg - Log..
        else {
            nickLayout.setVisibility(View.GONE);
            inputEmail.setText("");
            inputPassw.setText("");
            bRegOrLog.setText(R.string.login_button);
            bSwitchReg.setText(R.string.create_acc_button);
            bForgotPassw.setText(R.string.forgottenPassw);
            bForgotPassw.setVisibility(View.GONE);
            bSkip.setVisibility(View.GONE);
        }
    }

    /**
     * Only the email is trimmed; the password is taken exactly as typed, so leading or trailing
     * spaces are part of it.
     */
    public void ConfirmOnClick(View view) {

        email = inputEmail.getText().toString().trim();
        password = inputPassw.getText().toString();
        final Preferences prefs = Preferences.getInstance(this);

        // Log In
        if (nickLayout.getVisibility() == View.GONE) {
            if(!email.equals("") && !password.equals("")) {
                if (email.contains("@") && email.contains(".")) {
                    // Hiding the confirm button while the request is pending keeps it from being
                    // sent twice; the error callback restores it, and success leaves the screen.
                    progressBar.setVisibility(View.VISIBLE);
                    bRegOrLog.setVisibility(View.GONE);
                    // Login user request
                    RxHelper.observe(MyApplication.getInstance().getApiService().login(email, password))
                            .subscribe(new SimpleObserver<ApiResponse<LoginResponse>>() {
                                @Override
                                public void onApiException(ApiException e) {
                                    Toasts.errorToast(RegisterActivity.this, e.errorCode);
                                    progressBar.setVisibility(View.GONE);
                                    bRegOrLog.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onNext(ApiResponse<LoginResponse> loginResponse) {
                                    // Save user preferences
                                    User user = new User(email, loginResponse.data.token, null, loginResponse.data.name
                                            , loginResponse.data.surname, loginResponse.data.street, loginResponse.data.city
                                            ,loginResponse.data.state, loginResponse.data.postalCode, loginResponse.data.phone);
                                    // The login response supplies the token plus name, address and
                                    // phone details, all copied into the stored User; the third
                                    // constructor argument is left null.
                                    prefs.setUser(user);
                                    prefs.setRegistered(true);

                                    MyApplication.getInstance().updateOrder(null);

                                    // Go to main activity
                                    Intent i = new Intent(RegisterActivity.this, MainActivity.class);
                                    // The same exit as skip: MainActivity in a new task, and this
                                    // screen finished so it is not left underneath.
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                    finish();
                                }
                            });
                }
                else {
                    Toast.makeText(RegisterActivity.this, R.string.not_valid_mail, Toast.LENGTH_SHORT).show();
                }
            }
            else {
                Toast.makeText(RegisterActivity.this, R.string.fill_email_password, Toast.LENGTH_SHORT).show();
            }
        }
        // Register
        else {
            // The nick is not part of the empty-field check below, so registration goes ahead with
            // it blank.
            nick = inputNick.getText().toString();
            if(!email.equals("") && !password.equals("")) {
                if (email.contains("@") && email.contains(".")) {
                    progressBar.setVisibility(View.VISIBLE);
                    bRegOrLog.setVisibility(View.GONE);
                    //TODO nick zatial nie je pouzity, treba ho dat na backend
                    // Register user request
                    RxHelper.observe(MyApplication.getInstance().getApiService().register(email, password))
                            .subscribe(new SimpleObserver<ApiResponse<RegisterResponse>>() {
                                @Override
                                public void onApiException(ApiException e) {
                                    Toasts.errorToast(RegisterActivity.this, e.errorCode);
                                    progressBar.setVisibility(View.GONE);
                                    bRegOrLog.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onNext(ApiResponse<RegisterResponse> registerResponse) {
                                    // Save user to preferences
                                    prefs.setUser(new User(email, registerResponse.data.token));
                                    // The register response yields only a token, so the stored
                                    // User holds just the email and that token, unlike the fuller
                                    // User built after login.
                                    prefs.setRegistered(true);

                                    MyApplication.getInstance().updateOrder(null);

                                    // Go to main activity
                                    Intent i = new Intent(RegisterActivity.this, MainActivity.class);
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                    finish();
                                }
                            });
                }
                else {
                    Toast.makeText(RegisterActivity.this, R.string.not_valid_mail, Toast.LENGTH_SHORT).show();
                }
            }
            else{
                // Registration uses the same empty-field rule as login but shows fill_everything
                // instead.
                Toast.makeText(RegisterActivity.this, R.string.fill_everything, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
