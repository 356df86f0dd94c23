/*
 * Hosts a CategoryVideosFragment; start puts the category and categoryName strings into the
 * launching intent, and onCreate swaps the fragment in.
 */
package ru.ok.androidtv.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import ru.ok.androidtv.R;
import ru.ok.androidtv.pages.CategoryVideosFragment;

public class LiveCategoryActivity extends TrackedActivity {

    public static void start(FragmentActivity context, String category, String categoryName) {
        Intent intent = new Intent(context, LiveCategoryActivity.class);
        intent.putExtra("category", category);
        intent.putExtra("categoryName", categoryName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_category);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        CategoryVideosFragment page = new CategoryVideosFragment();
        // Each onCreate, including after recreation, replaces whatever sits in R.id.container with
        // a fresh fragment, untagged.
        transaction.replace(R.id.container, page);
        transaction.commit();
    }
}
