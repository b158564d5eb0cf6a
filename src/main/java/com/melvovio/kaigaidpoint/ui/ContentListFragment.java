/*
 * Shows a content list and a blog list taken from the host activity's ContentListViewModel.
 * onCreateView inflates the layout and gets the model. onViewCreated copies the model's current
 * values, using an empty list for null, and then builds the views. The main RecyclerView gets a
 * MainContentAdapter when there is content, and the blog section is inflated into its container
 * with a ContentAdapterTypeGamma and a divider. The values are read once, so later changes in the
 * model are not shown until the view is created again.
 */
package com.melvovio.kaigaidpoint.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.melvovio.kaigaidpoint.data.model.wowcontentsapp.Content;
import com.melvovio.kaigaidpoint.data.model.wowcontentsapp.Item;
import com.melvovio.kaigaidpoint.data.viewmodel.ContentListViewModel;
import com.melvovio.kaigaidpoint.firebase.FirebaseManager;
import com.melvovio.kaigaidpoint.ui.adapter.contentlist.ContentAdapterTypeGamma;
import com.melvovio.kaigaidpoint.ui.adapter.contentlist.MainContentAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * コンテンツリスト表示
 */
public class ContentListFragment extends Fragment {

    private LayoutInflater layoutInflater;
    private View view;
    private Activity activity;
    private ContentListViewModel model;
    private ConstraintLayout blogListConstraintLayout;
    private List<Content> contentList;
    private List<Item> blogList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        layoutInflater = inflater;

        view = inflater.inflate(R.layout.fragment_main_contents, container, false);
        // Scoping to requireActivity() shares the model, and the data already loaded into it, with
        // the host activity and its other fragments.
        model = new ViewModelProvider(requireActivity()).get(ContentListViewModel.class);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setData();
        setLayout();
    }

    @Override
    public void onResume() {
        super.onResume();
        FirebaseManager.getInstance().screenView(Constants.VIEW_NAME.CONTENT_LIST);
    }

    private void setData() {
        //contentList
        this.contentList = model.getContentList().getValue();
        if (this.contentList == null) {
            this.contentList = new ArrayList<>();
        }

        //blogList
        this.blogList = model.getBlogList().getValue();
        if (this.blogList == null) {
            this.blogList = new ArrayList<>();
        }
    }

    private void setLayout() {
        setMainContentList();

        blogListConstraintLayout = view.findViewById(R.id.constraintlayout_contentlist_bloglist);
        // The container is emptied first so that building the layout again does not stack a second
        // blog section.
        blogListConstraintLayout.removeAllViews();

        // The blog section needs more than one item. Example: with exactly one blog item the
        // container stays empty.
        if (blogList.size() > 1) {
            setBlogList();
        }
    }

    private void setMainContentList() {
        // With an empty content list the RecyclerView is left without an adapter or layout
        // manager.
        if (contentList.size() > 0) {
            mainRecyclerView();
        }
    }

    private void mainRecyclerView() {
        //Content
        final RecyclerView contentListRecyclerView = view.findViewById(R.id.recyclerview_contentlist_main);
        final MainContentAdapter contentAdapter = new MainContentAdapter(contentList);
        contentListRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Nested scrolling is turned off so the list scrolls together with its parent rather than
        // on its own.
        contentListRecyclerView.setNestedScrollingEnabled(false);
        contentListRecyclerView.setAdapter(contentAdapter);
    }

    private void setBlogList() {
        if (blogList.size() > 0) {
            blogListRecyclerView();
        }
    }

    private void blogListRecyclerView() {

        // Passing the container as root attaches the inflated layout to it, which lets the
        // RecyclerView be found through the fragment's view below.
        layoutInflater.inflate(R.layout.layout_contentlist_bloglist, blogListConstraintLayout);

        //Blog
        final RecyclerView blogListRecyclerView = view.findViewById(R.id.recyclerview_contentlist_bloglist);
        final ContentAdapterTypeGamma blogListAdapter = new ContentAdapterTypeGamma(blogList);
        blogListRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        blogListRecyclerView.setNestedScrollingEnabled(false);
        blogListRecyclerView.setAdapter(blogListAdapter);

        //ブログリストに区切り線を表示
        final Drawable drawable = Objects.requireNonNull(ContextCompat.getDrawable(requireContext(),
                R.drawable.item_divider));
        // requireNonNull throws if the divider drawable cannot be loaded.
        blogListRecyclerView.addItemDecoration(new ItemDecorationNoLastLine(drawable));
    }
}
