/*
 * Renders the theme choices as list rows, one per label, with a tick beside the label that matches
 * the theme saved in ThemePreferences. Views are reused through a holder kept in each view's tag.
 * Text colors are first picked from the effective theme (explicit light, explicit dark, or system
 * dark mode). They are then overwritten, along with the row background, when the saved theme is
 * explicitly light or dark, so only the system-dependent case keeps the first colors.
 */
package app.videos.list;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.utils.AppUtils;
import app.utils.ThemePreferences;

import com.melmemex.sender.R;

/**
 * Theme list adapter
 */
public class ThemeAdapter extends ArrayAdapter<String> {

    private final String[] themes;
    /**
     * Created once from the adapter's context; getTheme is queried on every getView call.
     */
    private ThemePreferences prefs;

    /**
     * Caches the two child views so reused rows skip findViewById.
     */
    private static class ThemeViewHolder {
        TextView textView, tickView;
    }

    public ThemeAdapter(Context context, String[] themes) {
        // The same array is handed to ArrayAdapter, so the row count and the labels getView reads
        // come from one source.
        super(context, R.layout.theme_list, themes);
        this.themes = themes;
        prefs = new ThemePreferences(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThemeViewHolder viewHolder;

        //Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            LayoutInflater inflater =
                    (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // getSystemService may return null, so LayoutInflater.from is the fallback.
            if (inflater == null)
                inflater = LayoutInflater.from(parent.getContext());

            convertView = inflater.inflate(R.layout.theme_list, parent, false);

            viewHolder = new ThemeViewHolder();
            viewHolder.textView = convertView.findViewById(R.id.textView);
            viewHolder.tickView = convertView.findViewById(R.id.tick);

            convertView.setTag(viewHolder);
        }

        //View is being reused
        else
            viewHolder = (ThemeViewHolder) convertView.getTag();


        // Same rule as the other adapters: light palette unless the theme is explicitly dark, or
        // is neither light nor dark while the system is in dark mode.
        if (prefs.getTheme().equals(parent.getContext().getResources().getString(R.string.light)) ||
                (!prefs.getTheme().equals(parent.getContext().getResources().getString(R.string.dark)) && !AppUtils.isDarkMode(parent.getContext()))) {
            viewHolder.textView.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.colorTextMedium));
            viewHolder.tickView.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.colorTextMedium));
        }
        else {
            viewHolder.textView.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.colorTextMediumD));
            viewHolder.tickView.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.colorTextMediumD));
        }

        viewHolder.textView.setText(themes[position]);

        //Set the visibility of the tick
        if (themes[position].equals(parent.getContext().getResources().getString(R.string.light))) {
            if (!prefs.getTheme().equals(parent.getContext().getResources().getString(R.string.light)))
                viewHolder.tickView.setVisibility(View.GONE);
            else
                viewHolder.tickView.setVisibility(View.VISIBLE);
        }

        else if (themes[position].equals(parent.getContext().getResources().getString(R.string.dark))) {
            if (!prefs.getTheme().equals(parent.getContext().getResources().getString(R.string.dark)))
                viewHolder.tickView.setVisibility(View.GONE);
            else
                viewHolder.tickView.setVisibility(View.VISIBLE);
        }

        else if (themes[position].equals(parent.getContext().getResources().getString(R.string.system_dependent))) {
            if (!prefs.getTheme().equals(parent.getContext().getResources().getString(R.string.system_dependent)))
                viewHolder.tickView.setVisibility(View.GONE);
            else
                viewHolder.tickView.setVisibility(View.VISIBLE);
        }

        // Runs after the first color block and overrides its colors for an explicit light or dark
        // theme; with the system-dependent theme the earlier colors stay and the background is
        // left untouched.
        if (prefs.getTheme().equals(parent.getContext().getResources().getString(R.string.light))) {
            convertView.setBackgroundColor(ContextCompat.getColor(parent.getContext(), R.color.colorPrimaryDark));
            viewHolder.textView.setTextColor(Color.DKGRAY);
            viewHolder.tickView.setTextColor(Color.DKGRAY);
        }

        else if (prefs.getTheme().equals(parent.getContext().getResources().getString(R.string.dark))) {
            convertView.setBackgroundColor(ContextCompat.getColor(parent.getContext(), R.color.colorPrimaryDarkD));
            viewHolder.textView.setTextColor(Color.WHITE);
            viewHolder.tickView.setTextColor(Color.WHITE);
        }

        return convertView;
    }

}
