/*
 * Exposes the main content list and the blog list from ContentListRepository as LiveData. Each
 * holder is created on first request and refilled from the repository on every getter call.
 */
package com.melvovio.kaigaidpoint.data.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.melvovio.kaigaidpoint.data.model.wowcontentsapp.Content;
import com.melvovio.kaigaidpoint.data.model.wowcontentsapp.Item;
import com.melvovio.kaigaidpoint.data.repository.ContentListRepository;

import java.util.List;

/**
 * ContentListViewModel
 */
public class ContentListViewModel extends AndroidViewModel {
    /** コンテンツリストリポジトリ */
    private ContentListRepository contentListRepository;

    /** コンテンツリスト */
    private MutableLiveData<List<Content>> contentList;

    /** ブログリスト */
    private MutableLiveData<List<Item>> blogList;

    /** アプリケーション */
    private Application application;

    /**
     * コンストラクタ
     * @param application アプリケーション
     */
    public ContentListViewModel(Application application) {
        super(application);

        this.application = application;

        contentListRepository = new ContentListRepository(application);
    }

    /**
     * コンテンツリストを返却
     * @return コンテンツリスト
     */
    public LiveData<List<Content>> getContentList() {
        // The holder is created once and then reused, so observers attached through an earlier
        // call also receive values pushed by later calls.
        if (contentList == null) {
            contentList = new MutableLiveData<>();
        }

        loadContentList();

        return contentList;
    }

    /**
     * コンテンツリストをセット
     */
    private void loadContentList() {
        // setValue must run on the main thread, so getContentList must be called there. The
        // repository is queried synchronously.
        contentList.setValue(contentListRepository.getMainContentList());
    }

    /**
     * ブログリストを返却
     * @return ブログリスト
     */
    public LiveData<List<Item>> getBlogList() {
        if (blogList == null) {
            blogList = new MutableLiveData<>();
        }

        // Reloads on every call, even when the holder already has a value.
        loadBlogList();

        return blogList;
    }

    /**
     * ブログリストをセット
     */
    private void loadBlogList() {
        blogList.setValue(contentListRepository.getBlogList());
    }
}
