/*
 * Downloads the profile questionnaire with a PROFILE_QUESTION_LIST AppRequest and builds a
 * UserProfile from it through the installed PushModelFactory. Each entry becomes a Profile with
 * its id, question text, multiple-choice flag and Choices, and the md5 field becomes the profile
 * key. A parsing error does not fail the callback: whatever was built before the first bad field
 * is still delivered.
 */
package com.zalrotix.api.pushlib.core.request;

import com.zalrotix.api.internal.http.ResponseCallback;
import com.zalrotix.api.internal.http.HttpClient;
import com.zalrotix.api.internal.http.ApiErrorHolder.ErrorKind;
import com.zalrotix.api.internal.http.Callbacks;
import com.zalrotix.api.internal.http.ApiResponse;
import com.zalrotix.api.pushlib.Choice;
import com.zalrotix.api.pushlib.Profile;
import com.zalrotix.api.pushlib.UserProfile;
import com.zalrotix.api.pushlib.core.request2.AppRequest;
import com.zalrotix.api.request.Callback;
import com.zalrotix.api.request.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ProfileQuestionListRequest implements Request<UserProfile> {

    /**
     * The builder carries no settings, so every instance sends the same request.
     */
    private ProfileQuestionListRequest(Builder builder) {

    }

    @Override
    public void execute(final Callback<UserProfile> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback must not be null.");
        }

        AppRequest appRequest = new AppRequest.Builder()
                .setCommand(AppRequest.AppCommand.PROFILE_QUESTION_LIST)
                .create();
        HttpClient.getInstance().send(appRequest, new ResponseCallback<ApiResponse<JSONObject>>() {
            @Override
            public void onError(ErrorKind errorKind) {
                Callbacks.fail(callback, Callbacks.toRequestError(errorKind));
            }

            @Override
            public void onResponse(ApiResponse<JSONObject> response) {
                // Model objects come from the process-wide factory, so their concrete classes
                // depend on what setInstance installed.
                PushModelFactory factory = PushModelFactory.getInstance();
                JSONObject json = response.getBody();
                List<Profile> profiles = new ArrayList<>();
                // Stays null if the md5 field is missing, since the JSONException it causes skips
                // the whole loop.
                String profileKey = null;
                try {
                    profileKey = json.getString("md5");
                    JSONArray entry = json.getJSONArray("entry");
                    int length = entry.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject question = entry.getJSONObject(i);
                        long id = question.getLong("profile_id");
                        String text = question.getString("question");
                        // Only a value of exactly 1 marks a multiple-choice question; 0 or any
                        // other number means single choice.
                        boolean isMulti = 1 == question.getInt("multiple");
                        JSONArray choices = question.getJSONArray("choices");
                        int choicesLength = choices.length();
                        List<Choice> choicesArray = new ArrayList<>();
                        for (int j = 0; j < choicesLength; j++) {
                            JSONObject choice = choices.getJSONObject(j);
                            // A choice counts as already answered when its value is 1. Example:
                            // {"text":"Tea","value":1} becomes an answered choice with text Tea.
                            choicesArray.add(factory.createChoice(choice.getString("text"), choice.getInt("value") == 1));
                        }
                        profiles.add(factory.createProfile(id, text, isMulti, choicesArray));
                    }
                } catch (JSONException e) {
                }
                UserProfile userProfile = factory.createUserProfile(profiles, profileKey);
                // Completes even when parsing stopped early; if the third entry lacks choices, the
                // first two profiles are still delivered, and a missing md5 gives an empty list
                // with a null key.
                Callbacks.complete(callback, userProfile);
            }
        });
    }

    public final static class Builder {
        public Builder() {
        }

        public ProfileQuestionListRequest build() {
            return new ProfileQuestionListRequest(this);
        }
    }
}
