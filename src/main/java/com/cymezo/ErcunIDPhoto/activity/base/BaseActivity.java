package com.cymezo.ErcunIDPhoto.activity.base;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.cymezo.ErcunIDPhoto.R;

/** Base of the older version's screens: a toolbar (when the layout has one) as action bar with Up. */
public class BaseActivity extends AppCompatActivity {
    protected String className = getClass().getSimpleName();

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null && getSupportActionBar() == null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }
}
