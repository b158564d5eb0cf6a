/*
 * Posts the user's answers to the profile questionnaire with a PROFILE_ANSWER AppRequest. It turns
 * the UserProfile into an "answer" object keyed by profile id, each holding the texts of the
 * choices marked as answered, and sends the profile key as "md5"; HTTP errors fail the callback
 * via Callbacks.toRequestError and any reply completes it with null.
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

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ProfileAnswerRequest implements Request<Void> {

    /**
     * Must be set before execute(): the builder accepts null, but execute() dereferences it
     * outside the JSONException catch, so a null profile throws NullPointerException.
     */
    private final UserProfile profile;

    private ProfileAnswerRequest(Builder builder) {
        profile = builder.profile;
    }

    @Override
    public void execute(final Callback<Void> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback must not be null.");
        }

        JSONObject object = new JSONObject();
        try {
            List<Profile> profiles = profile.getProfiles();
            String profileKey = profile.getProfileKey();

            JSONObject answerJSON = new JSONObject();
            // The loop variable shadows the field of the same name, so inside the loop profile
            // means the current question.
            for (Profile profile : profiles) {
                JSONArray array = new JSONArray();
                for (Choice choice : profile.getChoices()) {
                    // Only answered choices are sent; a question with none still appears, with an
                    // empty array.
                    if (choice.isAnswer()) {
                        array.put(choice.getText());
                    }
                }
                // Example: profile id 12 with choices A (answered) and B gives "12":["A"].
                answerJSON.put(String.valueOf(profile.getId()), array);
            }

            // The key goes out under md5, the same field name ProfileQuestionListRequest reads the
            // key from.
            object.put("answer", answerJSON).put("md5", profileKey);
        } catch (JSONException e) {
        }
        AppRequest request = new AppRequest.Builder()
                .setCommand(AppRequest.AppCommand.PROFILE_ANSWER)
                .setParams(object)
                .create();
        HttpClient.getInstance().send(request, new ResponseCallback<ApiResponse<JSONObject>>() {
            @Override
            public void onError(ErrorKind errorKind) {
                Callbacks.fail(callback, Callbacks.toRequestError(errorKind));
            }

            @Override
            public void onResponse(ApiResponse<JSONObject> response) {
                Callbacks.complete(callback, null);
            }
        });
    }

    public final static class Builder {

        private UserProfile profile;

        public Builder() {
        }

        public Builder setProfile(UserProfile profile) {
            this.profile = profile;
            return this;
        }

        public ProfileAnswerRequest build() {
            return new ProfileAnswerRequest(this);
        }
    }
}
