/*
 * Static entry points for user profiles: fetching the question list, registering a profile user id
 * and sending answers. Each method returns a task backed by a TaskCompletionSource and runs its
 * request on a new thread. The request callback then completes the task with the result or a
 * specific exception. registerProfileUserId also reads ContextHolder, so
 * PushLibraryInitializer.attach has to run before it.
 */
package com.zalrotix.api.pushlib;

import com.zalrotix.api.internal.core.LibraryContext;
import com.zalrotix.api.internal.task.TaskCompletionSource;
import com.zalrotix.api.pushlib.core.ProfileIdStore;
import com.zalrotix.api.pushlib.core.request.ProfileAnswerRequest;
import com.zalrotix.api.pushlib.core.request.ProfileQuestionListRequest;
import com.zalrotix.api.pushlib.core.request.UserProfileRequest;
import com.zalrotix.api.request.Callback;
import com.zalrotix.api.request.RequestError;
import com.zalrotix.api.task.Task;

/**
 * ユーザプロファイルの質問、回答を扱うクラスです。
 */

public class UserProfileManager {

    /**
     * サーバーから質問リストを取得するタスクを作成します。
     *
     * @return リストに関する{@link Task}
     */
    public static Task<UserProfile> fetchUserProfile() {
        final TaskCompletionSource<UserProfile> tcs = new TaskCompletionSource<>();

        final ProfileQuestionListRequest request = new ProfileQuestionListRequest.Builder()
            .build();

        new Thread(new Runnable(){
            @Override
            public void run() {
                // Nothing is cached here; every call sends a new request, and the UserProfile from
                // the callback goes to the task unchanged.
                request.execute(new Callback<UserProfile>() {
                    @Override
                    public void onError(RequestError error) {
                        tcs.setException(new FetchProfileException(
                            "プロファイル取得失敗:" + error));
                    }

                    @Override
                    public void onComplete(UserProfile result) {
                        tcs.setResult(result);
                    }
                });

            }
        }).start();

        return tcs.getTask();
    }

    /**
     * ユーザIDを登録するタスクを作成します。
     *
     * @param profileUserId ユーザID
     * @return ユーザID登録に関する{@link Task}
     */
    public static Task<Void> registerProfileUserId(final String profileUserId) {
        final TaskCompletionSource<Void> tcs = new TaskCompletionSource<>();

        LibraryContext context = ContextHolder.getContext();
        final ProfileIdStore profileIdStore = new ProfileIdStore(context.getContext());
        String saved = profileIdStore.getProfileId();

        // Skips the request when the stored profile id equals the new one, completing the task
        // before it is returned; a null argument never matches here, so it is sent.
        if (saved != null && saved.equals(profileUserId)) {
            tcs.setResult((Void) null);
        } else {
            final UserProfileRequest request = new UserProfileRequest.Builder()
                .setProfileUserId(profileUserId)
                .build();

            new Thread(new Runnable(){
                @Override
                public void run() {
                    request.execute(new Callback<Void>() {
                        @Override
                        public void onError(RequestError error) {
                            tcs.setException(new RegisterProfileUserIdException(
                                "プロファイル登録失敗:" + error));
                        }

                        @Override
                        public void onComplete(Void result) {
                            // The id is stored only after the server accepts it, so a failed
                            // request leaves the old id in place and the next call with the same
                            // id sends again. This is the reverse of registerDeviceToken, which
                            // stores the token first.
                            profileIdStore.setProfileId(profileUserId);
                            tcs.setResult((Void) null);
                        }
                    });

                }
            }).start();
        }
        return tcs.getTask();
    }

    /**
     * ユーザの回答をサーバへ送信し、ユーザプロファイルを登録するタスクを作成します。
     *
     * @param profile サーバへ送信するユーザの回答が含まれる{@link UserProfile}
     * @return 回答内容の登録に関する{@link Task}
     */
    public static Task<Void> registerUserProfile(UserProfile profile) {
        final TaskCompletionSource<Void> tcs = new TaskCompletionSource<>();

        // The request is built with the profile on the caller's thread. Unlike
        // registerProfileUserId, there is no stored-value check, so each call sends a request.
        final ProfileAnswerRequest request = new ProfileAnswerRequest.Builder()
            .setProfile(profile)
            .build();

        new Thread(new Runnable(){
            @Override
            public void run() {
                request.execute(new Callback<Void>() {
                    @Override
                    public void onError(RequestError error) {
                        tcs.setException(new RegisterProfileException(
                            "登録に失敗しました。" + error));
                    }

                    @Override
                    public void onComplete(Void result) {
                        tcs.setResult((Void) null);
                    }
                });

            }
        }).start();

        return tcs.getTask();
    }
}
