/*
 * Hosts a FilteredVideosFragment; start passes the category name as the "title" extra and the
 * category as "filterTag", the only data the intent carries.
 */
package ru.ok.androidtv.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import ru.ok.androidtv.R;
import ru.ok.androidtv.pages.FilteredVideosFragment;

public class ChannelsActivity extends TrackedActivity {

  public static void start(FragmentActivity context, String categoryName, String category) {
    Intent intent = new Intent(context, ChannelsActivity.class);
    intent.putExtra("title", categoryName);
    intent.putExtra("filterTag", category);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_channels);

    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    FilteredVideosFragment page = new FilteredVideosFragment();
    // Each onCreate, including after recreation, replaces whatever sits in R.id.container with a
    // fresh fragment.
    transaction.replace(R.id.container, page);
    transaction.commit();
  }
}
