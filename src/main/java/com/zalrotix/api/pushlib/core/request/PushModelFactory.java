/*
 * Holds the process-wide factory that turns parsed server data into Article, Choice, Profile and
 * UserProfile objects. Request classes in this package get it through getInstance(), and the
 * implementation is installed with setInstance; both methods lock on the class.
 */
package com.zalrotix.api.pushlib.core.request;

import com.zalrotix.api.GeofencingSdk;
import com.zalrotix.api.pushlib.Article;
import com.zalrotix.api.pushlib.Choice;
import com.zalrotix.api.pushlib.Profile;
import com.zalrotix.api.pushlib.UserProfile;

import java.util.List;

import org.json.JSONObject;

public abstract class PushModelFactory {

    private static PushModelFactory instance;

    static synchronized PushModelFactory getInstance() {
        // While no factory is set, each call forces initialization of GeofencingSdk; if that does
        // not call setInstance, null is returned.
        if (instance == null) {
            // GeofencingSdkのクラスをロードさせることで、implementationを書き換える
            try {
                Class.forName(GeofencingSdk.class.getName(), true, GeofencingSdk.class.getClassLoader());
            } catch (ClassNotFoundException ignored) {
            }
        }
        return instance;
    }

    /**
     * Replaces any earlier factory; passing null makes the next getInstance() try loading
     * GeofencingSdk again.
     */
    public static synchronized void setInstance(PushModelFactory instance) {
        PushModelFactory.instance = instance;
    }

    public abstract Article createArticle(JSONObject json);

    public abstract Choice createChoice(String text, boolean answer);

    public abstract Profile createProfile(long id, String question, boolean isMulti, List<Choice> choices);

    public abstract UserProfile createUserProfile(List<Profile> profiles, String profileKey);
}
