/*
 * Builds the settings screen. onCreate inflates the layout and creates one SettingRepository, then
 * setLayout fills the toolbar and two vertical lists, help and settings, each from its own list in
 * that repository. The toolbar's up arrow closes the screen, and onResume logs a screen view each
 * time the screen comes to the front.
 */
package com.melvovio.kaigaidpoint.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.melvovio.kaigaidpoint.data.repository.SettingRepository;
import com.melvovio.kaigaidpoint.firebase.FirebaseManager;
import com.melvovio.kaigaidpoint.ui.adapter.setting.HelpAdapter;
import com.melvovio.kaigaidpoint.ui.adapter.setting.SettingAdapter;

import java.util.Objects;

public class SettingActivity extends BaseAppCompatActivity {

    private final String TAG = SettingActivity.class.getSimpleName();
    private final Constants.VIEW_NAME viewName = Constants.VIEW_NAME.SETTING;
    private SettingRepository settingRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        // The repository must exist before setLayout runs, because both list areas read their
        // items from it.
        settingRepository = new SettingRepository();

        setLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FirebaseManager.getInstance().screenView(viewName);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // android.R.id.home is the item id that the up arrow enabled in setToolBar sends, so a tap
        // on it finishes this activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setLayout() {
        setToolBar();
        setHelpArea();
        setSettingArea();
    }

    private void setToolBar() {

        Toolbar toolbar = findViewById(R.id.toolbar_setting);
        toolbar.setNavigationIcon(R.drawable.arrow_left_bk);
        setSupportActionBar(toolbar);

        // getSupportActionBar can return null, so the up-arrow flags are set only when an action
        // bar exists.
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }
    }

    private void setHelpArea() {

        RecyclerView helpRecyclerView = findViewById(R.id.recyclerview_setting_helpandsupport);
        helpRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        DividerItemDecoration divider = new DividerItemDecoration(helpRecyclerView.getContext(), DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.item_divider);
        // requireNonNull makes a missing divider drawable fail here with a NullPointerException
        // instead of later inside the decoration.
        divider.setDrawable(Objects.requireNonNull(drawable));
        helpRecyclerView.addItemDecoration(divider);

        // Nested scrolling is turned off for this list, and the settings list below does the same.
        helpRecyclerView.setNestedScrollingEnabled(false);

        helpRecyclerView.setAdapter(new HelpAdapter(settingRepository.getHelpList()));
    }

    private void setSettingArea() {

        RecyclerView settingRecyclerView = findViewById(R.id.recyclerview_setting_setting);
        // The same setup as the help list: a vertical layout manager, the same divider drawable
        // and nested scrolling off. Only the view id and the adapter's data differ.
        settingRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        DividerItemDecoration divider = new DividerItemDecoration(settingRecyclerView.getContext(), DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.item_divider);
        divider.setDrawable(Objects.requireNonNull(drawable));
        settingRecyclerView.addItemDecoration(divider);

        settingRecyclerView.setNestedScrollingEnabled(false);

        settingRecyclerView.setAdapter(new SettingAdapter(settingRepository.getSettingList()));
    }
}
