/*
 * Holds five lists of Integer values for the tutorial screen, each in its own MutableLiveData that
 * callers fill through a setter and observe through a getter. Every holder starts with an empty
 * ArrayList, so observers see an empty list rather than null until a setter runs. The ViewModel
 * loads nothing itself; it only keeps the lists across configuration changes.
 */
package com.melvovio.kaigaidpoint.data.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

/**
 * チュートリアルViewModel
 */
public class TutorialViewModel extends AndroidViewModel {
    /** 画像リスト */
    private MutableLiveData<List<Integer>> imageList = new MutableLiveData<>(new ArrayList<>());

    /** タイトルリスト */
    private MutableLiveData<List<Integer>> titleList = new MutableLiveData<>(new ArrayList<>());

    /** 説明リスト */
    private MutableLiveData<List<Integer>> descriptionList = new MutableLiveData<>(new ArrayList<>());

    /** nextリスト */
    private MutableLiveData<List<Integer>> nextList = new MutableLiveData<>(new ArrayList<>());

    /** skipリスト */
    private MutableLiveData<List<Integer>> skipList = new MutableLiveData<>(new ArrayList<>());

    /**
     * コンストラクタ
     * @param application アプリケーション
     */
    public TutorialViewModel(Application application) {
        super(application);
    }

    /**
     * 画像リストを返却
     * @return 画像リスト
     */
    public LiveData<List<Integer>> getImageList() {
        // Returns the same holder every time, typed as read-only LiveData, so callers must go
        // through the setter to change it.
        return imageList;
    }

    /**
     * 画像リストをセット
     * @param imageList 画像リスト
     */
    public void setImageList(List<Integer> imageList) {
        // setValue keeps the passed list itself and must be called on the main thread. Passing
        // null replaces the empty default with null.
        this.imageList.setValue(imageList);
    }

    /**
     * タイトルリストを返却
     * @return タイトルリスト
     */
    public LiveData<List<Integer>> getTitleList() {
        return titleList;
    }

    /**
     * タイトルリストをセット
     * @param titleList タイトルリスト
     */
    public void setTitleList(List<Integer> titleList) {
        this.titleList.setValue(titleList);
    }

    /**
     * 説明リストを返却
     * @return 説明リスト
     */
    public LiveData<List<Integer>> getDescriptionList() {
        return descriptionList;
    }

    /**
     * 説明リストをセット
     * @param descriptionList 説明リスト
     */
    public void setDescriptionList(List<Integer> descriptionList) {
        this.descriptionList.setValue(descriptionList);
    }

    /**
     * nextリストを返却
     * @return nextリスト
     */
    public LiveData<List<Integer>> getNextList() {
        return nextList;
    }

    /**
     * nextリストをセット
     * @param nextList nextリスト
     */
    public void setNextList(List<Integer> nextList) {
        this.nextList.setValue(nextList);
    }

    /**
     * skipリストを返却
     * @return skipリスト
     */
    public LiveData<List<Integer>> getSkipList() {
        return skipList;
    }

    /**
     * skipリストをセット
     * @param skipList skipリスト
     */
    public void setSkipList(List<Integer> skipList) {
        this.skipList.setValue(skipList);
    }
}
