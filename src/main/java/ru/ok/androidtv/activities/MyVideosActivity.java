/*
 * Hosts a CategoryGridFragment; start puts three strings, category, categoryName and
 * categoryStatName, into the launching intent, and onCreate swaps the fragment into
 * R.id.container.
 */
package ru.ok.androidtv.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import ru.ok.androidtv.R;
import ru.ok.androidtv.pages.CategoryGridFragment;

public class MyVideosActivity extends TrackedActivity {

    public static void start(FragmentActivity context, String category, String categoryName, String categoryStatName) {
        Intent intent = new Intent(context, MyVideosActivity.class);
        intent.putExtra("category", category);
        intent.putExtra("categoryName", categoryName);
        intent.putExtra("categoryStatName", categoryStatName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_videos);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        CategoryGridFragment page = new CategoryGridFragment();
        // Each onCreate, including after recreation, replaces whatever sits in the container with
        // a fresh, untagged fragment.
        transaction.replace(R.id.container, page);
        transaction.commit();
    }
}
