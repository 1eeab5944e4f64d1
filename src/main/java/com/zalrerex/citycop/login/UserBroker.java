/*
 * Holds the signed-in user's profile in one static instance, built from a server login reply, a
 * Facebook Graph reply or a Google account, and copies it to shared preferences. Each factory
 * first clears the static instance and then builds a new one, so the last factory call decides
 * what saveCurrentUserToSharedPreferences writes. A failed JSON parse leaves nothing to save. The
 * social ids are filled through setters that act on the static instance, so they run only after
 * the new object has been stored there.
 */
package com.zalrerex.citycop.login;

import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.GraphResponse;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBroker {
    private String userId;
    private String userName;
    private String firstName;
    private String lastName;
    private String email;
    private String login_token;
    private String avatarId;
    private String is_validated;
    private String account_validated;

    private String facebook_id;

    private String google_id;

    /**
     * The only object that the static methods read or write; it is null until a factory succeeds.
     */
    private static UserBroker instance;

    private UserBroker(){}

    private UserBroker(String token, String id, String name, String firstName, String lastName,
                       String email, String avatarId, String isValidated, String account_validated, String user_id) {
        this.login_token = token;
        this.userId = id;
        this.userName = name;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.userId = user_id;
        this.avatarId = avatarId;
        this.is_validated = isValidated;
        this.account_validated = account_validated;
    }

    public static UserBroker createUserFromJson(JSONObject object) {

        // Cleared first so that a parse failure returns null instead of the previous user.
        instance = null;

        String loginToken, username, firstname = null, lastname = null, email, avatarId = null,
                isValidated, userId, accountValidated;
        // Every key is required: getString throws for a missing one, the catch prints it, and the
        // method returns null. The same user_id value is passed as both id arguments.
        try {
            loginToken = object.getString("login_token");
            username = object.getString("username");
            firstname = object.getString("first_name");
            lastname = object.getString("last_name");
            email = object.getString("email");
            avatarId = object.getString("avatar_id");
            isValidated = object.getString("is_validated");
            accountValidated = object.getString("account_validated");
            userId = object.getString("user_id");
            if(accountValidated == null){
                accountValidated = "0";
            }
            instance = new UserBroker(loginToken, userId, username, firstname, lastname, email,
                    avatarId, isValidated, accountValidated, userId);

            Log.e("UserBroker =>", "createUserFromJson");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return instance;

    }


    /**
     * Name and email are optional and default to empty strings, but a missing "id" throws, so the
     * method returns null. Token, user id, username and avatar are always empty for this source.
     */
    public static UserBroker createUserFromFace(GraphResponse response) {

        instance = null;
        String firstName = "",  lastname = "", email = "", avatarId = "",
                 userId = "", username = "";
        try {
            if(response.getJSONObject().has("first_name"))
                firstName = response.getJSONObject().getString("first_name");
            if(response.getJSONObject().has("last_name"))
                lastname = response.getJSONObject().getString("last_name");
            if(response.getJSONObject().has("email"))
                email = response.getJSONObject().getString("email");
            String fb_id = response.getJSONObject().getString("id");

            instance = new UserBroker("", userId, username, firstName, lastname, email,
                    avatarId, "", "", "");
            instance.setFacebook_id(fb_id);
            instance.setGoogle_id("");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return instance;
    }


    /**
     * Unlike the JSON factories, this one has no parse step that can fail. It returns a new
     * instance with the account's names, email and id, and empty server fields.
     */
    public static UserBroker createUserFromGoogle(GoogleSignInAccount account) {

        instance = null;

        String userId ="", name = "";
        String personId = account.getId();

        instance = new UserBroker("", userId, name, account.getGivenName(), account.getFamilyName(),
                account.getEmail(), "",
                "", "", "");
        instance.setGoogle_id(personId);
        instance.setFacebook_id("");


        return instance;
    }

    /**
     * Writes each field under its own key with a separate edit and apply. When there is no current
     * user, nothing is written. The keys differ from the field names: the login token goes under
     * "token" and the email under "email_id".
     */
    public static void saveCurrentUserToSharedPreferences(SharedPreferences pref) {
        if (UserBroker.instance == null) {
            return;
        }


            Log.e("UserBroker =>", "saveUserInSharedPref");
            pref.edit()
                    .putString("token", instance.login_token)
                    .apply();
            pref.edit()
                    .putString("username", instance.userName)
                    .apply();
            pref.edit()
                    .putString("first_name", instance.firstName)
                    .apply();
            pref.edit()
                    .putString("last_name", instance.lastName)
                    .apply();
            pref.edit()
                    .putString("userId", instance.userId)
                    .apply();
            pref.edit()
                    .putString("avatar_id", "" + instance.avatarId)
                    .apply();
            pref.edit()
                    .putString("email_id", instance.email)
                    .apply();
            pref.edit()
                    .putString("is_validated", instance.is_validated)
                    .apply();
            pref.edit()
                    .putString("account_validated", instance.account_validated)
                    .apply();

            pref.edit()
                    .putString("facebook_id", instance.facebook_id)
                    .apply();

            pref.edit()
                    .putString("google_id", instance.google_id)
                    .apply();


    }

    public String getUserId(){
        return userId;
    }

    public String getLoginToken(){
        return this.login_token;
    }

    public String getAvatarId(){
        return this.avatarId;
    }

    public String getEmail() {
        return this.email;
    }

    public String getUserName() {
        return this.userName;
    }

    public String getFacebook_id() {
        return this.facebook_id;
    }

    public String getGoogle_id() {
        return this.google_id;
    }

    /**
     * Writes to the static instance, which is not necessarily the receiver, and does nothing when
     * no instance exists.
     */
    public void setFacebook_id(String id) {
        if(instance != null)
            instance.facebook_id = id;
    }
    public void setGoogle_id(String id) {
        if(instance != null)
            instance.google_id = id;
    }

    /**
     * Updates the validation flag of the current user without needing a reference to it. The
     * change reaches preferences only when the save method runs again.
     */
    public static void setIsValidated(String is_validated) {
        if(instance != null)
            instance.is_validated = is_validated;
    }

}
