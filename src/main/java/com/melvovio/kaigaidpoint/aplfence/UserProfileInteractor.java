/*
 * Sets answers on a fetched user profile. registerLanguage maps the device locale to a profile
 * name, and registerEnv always uses "production"; both apply the same matching rule.
 */
package com.melvovio.kaigaidpoint.aplfence;

import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.zalrotix.api.pushlib.Choice;
import com.zalrotix.api.pushlib.Profile;
import com.zalrotix.api.pushlib.UserProfile;

import java.util.Locale;

public class UserProfileInteractor {
    private final UserProfile userProfile;

    public UserProfileInteractor(UserProfile userProfile) {
        this.userProfile = userProfile;
    }

    public void registerLanguage() {
        register("language", Constants.LANGUAGE.languageOf(Locale.getDefault().toLanguageTag()).getAplFenceProfileName());
    }

    public void registerEnv() {
        register("env", "production");
    }

    /**
     * For each profile whose question equals key, exactly the choices whose text equals answer
     * become selected and all the others are cleared, so if no choice matches, every choice ends
     * up unselected.
     */
    private void register(String key, String answer) {
        for (Profile profile : this.userProfile.getProfiles()) {
            if (!profile.getQuestion().equals(key)) {
                continue;
            }

            for (Choice choice : profile.getChoices()) {
                choice.setAnswer(choice.getText().equals(answer));
            }
        }
    }
}
