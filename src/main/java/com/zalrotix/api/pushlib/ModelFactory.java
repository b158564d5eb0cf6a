/*
 * Implements PushModelFactory by calling this package's package-private constructors for Article,
 * Choice, Profile and UserProfile, passing each argument through unchanged. attach installs an
 * instance with PushModelFactory.setInstance, which gives code outside this package a way to
 * create these types.
 */
package com.zalrotix.api.pushlib;

import com.zalrotix.api.internal.core.LibraryContext;
import com.zalrotix.api.pushlib.core.request.PushModelFactory;

import java.util.List;

import org.json.JSONObject;

final class ModelFactory extends PushModelFactory {
    private LibraryContext context;

    ModelFactory(LibraryContext context) {
        this.context = context;
    }

    @Override
    public Article createArticle(JSONObject message) {
        return new Article(message);
    }

    @Override
    public Choice createChoice(String text, boolean answer) {
        return new Choice(text, answer);
    }

    @Override
    public Profile createProfile(long id, String question, boolean multipleChoice, List<Choice> choices) {
        return new Profile(id, question, multipleChoice, choices);
    }

    @Override
    public UserProfile createUserProfile(List<Profile> profiles, String profileKey) {
        return new UserProfile(profiles, profileKey);
    }
}
