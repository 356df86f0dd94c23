/*
 * Shows the loader layout and can tint its spinner background with the translucent error color.
 * The flag is stored so that onCreateView applies it when the view is built, and
 * setErrorBackground also recolors a view that already exists.
 */
package ru.ok.androidtv.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ru.ok.androidtv.R;

public class LoadingFragment extends Fragment {
    boolean errorBackground;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_loader, container, false);
        if (errorBackground) {
            view.findViewById(R.id.background_spinner).setBackgroundColor(getResources().getColor(R.color.lb_error_background_color_translucent));
        }
        return view;
    }

    public void setErrorBackground(boolean errorBackground) {
        this.errorBackground = errorBackground;
        if (getView() != null) {
            View background = getView().findViewById(R.id.background_spinner);
            if (background != null) {
                // Passing false sets color 0, which is transparent. onCreateView never does this
                // and keeps the layout's own background instead.
                background.setBackgroundColor(errorBackground ? getResources().getColor(R.color.lb_error_background_color_translucent) : 0);
            }
        }
    }
}
