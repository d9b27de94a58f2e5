/*
 * Sign-in form for Instagram: it checks that both fields are filled, shows a blocking progress
 * dialog and runs the sign-in as a background task. On success it stores the user name, keeps the
 * password in instagram.password and replaces itself with the user list screen; on failure it
 * shows a toast and stays open.
 */
package com.talretix.tube_ark;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class tube_video_downloader_LoginPage extends AppCompatActivity {
    EditText username;
    EditText password;
    Button login;
    ProgressDialog prgDialog;

    /**
     * Keeps the entered name and password so that onPostExecute, on the main thread, can store
     * them after a success.
     */
    class loginTask extends AsyncTask<String, String, Boolean> {
        String user;
        String pass;

        @Override
        protected Boolean doInBackground(String... params) {
            user = params[0];
            pass = params[1];
            // Runs off the main thread, as the network call requires; the shared cookie manager is
            // passed so the session cookies stay in instagram's store.
            return instagram.getLoginInstagram("https://www.instagram.com/accounts/login/ajax/", instagram.getCookiesManagers(), user, pass);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Dismissed before branching so that the non-cancelable dialog never outlives the
            // task, whatever the result.
            if (prgDialog.isShowing()) {
                prgDialog.dismiss();
            }
            if (result) {
                MainActivity.sharedPref.edit().putString("uname", user).apply();
                instagram.password = pass;
                startActivity(new Intent(tube_video_downloader_LoginPage.this, userlist.class));
                finish();
            } else {
                Toast.makeText(tube_video_downloader_LoginPage.this, "Login failed. please check your user name and password!", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tube_video_downloader_loginpage);
        username = (EditText) findViewById(R.id.loginusername);
        password = (EditText) findViewById(R.id.loginpassword);
        login = (Button) findViewById(R.id.loginbutton);
        prgDialog = new ProgressDialog(this);
        prgDialog.setCancelable(false);
        prgDialog.setMessage("Loading...");
        login.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The name is trimmed but the password is not, so spaces in a password are kept.
                String user = username.getText().toString().trim();
                String pass = password.getText().toString();
                if (user.isEmpty() || pass.isEmpty()) {
                    Toast.makeText(tube_video_downloader_LoginPage.this, "Please enter your user name and password!", Toast.LENGTH_LONG).show();
                    return;
                }
                prgDialog.show();
                new loginTask().execute(user, pass);
            }
        });
    }
}
