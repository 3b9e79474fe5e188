/*
 * Shows a searchable list of audio files, each row with title, artist, file size and thumbnail,
 * where tapping a row toggles it into a selection and tapping the thumbnail opens a playback
 * dialog. Rows come from three parallel lists indexed by position, and
 * MainActivity.listOfAudioIndices maps each position to an audio index. Selection is stored as
 * those indices in MainActivity.selectedAudioIndices, so it survives filtering. MusicFilter
 * searches the original lists by title, then on the main thread swaps in the matching lists
 * together with the matching index list and redraws.
 */
package app.videos.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.utils.AppUtils;

import com.melmemex.sender.R;
import com.melmemex.sender.activities.MainActivity;
import com.melmemex.sender.activities.PlayMusicDialogActivity;
import com.melmemex.sender.glide_modules.GlideImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Music recycler view adapter
 */
public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.MusicViewHolder> implements Filterable {

    /**
     * Theme name captured at construction; bind compares it with the light and dark strings, and
     * any other value defers to AppUtils.isDarkMode.
     */
    private final String theme;
    private final Activity activity;
    /**
     * Unfiltered lists that MusicFilter searches; they are only assigned in the constructor.
     */
    private List<String> originalTitles, originalArtists, originalPaths;
    /**
     * Currently shown lists, replaced by publishResults; all three must keep the same size and
     * order because each row reads index position from every one of them.
     */
    private List<String> titles, artists, paths;
    private final Context context;
    /**
     * Created on the first getFilter call and reused afterwards.
     */
    private MusicFilter filter;
    /**
     * Set from the tapped row just before PlayMusicDialogActivity starts, together with
     * selectedTitle.
     */
    public static String selectedPath;
    public static String selectedTitle;

    public MusicAdapter(Context context, List<String> titles, List<String> artists, List<String> paths, Activity activity,
                 String theme) {
        this.context = context;
        this.titles = titles;
        this.artists = artists;
        this.paths = paths;

        // The originals refer to the same list objects as the shown lists until the first filter
        // result replaces the shown ones.
        this.originalTitles = titles;
        this.originalArtists = artists;
        this.originalPaths = paths;

        this.activity = activity;
        this.theme = theme;
    }


    /**
     * Round a value to the nearest two decimal places
     *
     * @param value Value to round
     * @return Value rounded to two decimal places
     */
    private double roundToTwoDecimals(double value) {
        // The multiplier is 100, so 3.14159 becomes 314.159, rounds to 314 and divides back to
        // 3.14.
        long multiplier = (long) Math.pow(10, 2);
        return  (double) Math.round(value * multiplier) / multiplier;
    }


    /**
     * Get the formatted file size given the path to the file
     * @param path Path to the file
     * @return Formatted file size in MB or KB
     */
    private String formatFileSize(String path) {
        File file = new File(path);
        // Bytes become kilobytes by float division; File.length returns 0 for a missing file,
        // which gives "0.0 KB".
        double size = file.length() / 1024f;
        StringBuilder sizeString;
        // Switches to megabytes at 1024 KB: 5,242,880 bytes is 5120 KB, then 5.0, shown as "5.0
        // MB", while 1536 bytes stays "1.5 KB".
        if (size >= 1024) {
            size = size / 1024;
            sizeString = new StringBuilder() .append(roundToTwoDecimals(size)).append(" MB");
        }
        else
            sizeString = new StringBuilder() .append(roundToTwoDecimals(size)).append(" KB");
        return sizeString.toString();
    }

    @Override
    public int getItemCount() {
        // Counts the shown paths, so after filtering only the matches are counted.
        return paths.size();
    }

    @Override
    public void onBindViewHolder(final MusicViewHolder holder, final int position) {
        // If the item is already selected, display the background accordingly
        if (MainActivity.selectedAudioIndices.contains(MainActivity.listOfAudioIndices.get(position))) {
            // Light palette when the theme is explicitly light, or when it is not explicitly dark
            // and the system is not in dark mode; otherwise the dark "D" palette.
            if (theme.equals(context.getResources().getString(R.string.light)) ||
                    (!theme.equals(context.getResources().getString(R.string.dark)) && !AppUtils.isDarkMode(context))) {
                holder.getRowLayout().setBackgroundColor(ContextCompat.getColor(context, R.color.colorSelected));
                holder.getSizeView().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmall));
                holder.getTitleView().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmall));
                holder.getArtistView().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmall));
                holder.getThumbnail().setColorFilter(ContextCompat.getColor(context, R.color.colorSelected));
            }
            else {
                holder.getRowLayout().setBackgroundColor(ContextCompat.getColor(context, R.color.colorSelectedD));
                holder.getSizeView().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmallD));
                holder.getTitleView().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmallD));
                holder.getArtistView().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmallD));
                holder.getThumbnail().setColorFilter(ContextCompat.getColor(context, R.color.colorSelectedD));
            }
        }

        else {

            // Every branch sets the background, all three text colors and the thumbnail filter,
            // since a recycled holder keeps whatever the previous row left.
            holder.getThumbnail().clearColorFilter();
            if (theme.equals(context.getResources().getString(R.string.light)) ||
                    (!theme.equals(context.getResources().getString(R.string.dark)) && !AppUtils.isDarkMode(context))) {
                holder.getRowLayout().setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
                holder.getSizeView().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmall));
                holder.getTitleView().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmall));
                holder.getArtistView().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmall));
            }
            else {
                holder.getRowLayout().setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDarkD));
                holder.getSizeView().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmallD));
                holder.getTitleView().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmallD));
                holder.getArtistView().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmallD));
            }
        }

        holder.getTitleView().setText(titles.get(position));
        holder.getArtistView().setText(artists.get(position));
        // The size is read from disk on each bind through formatFileSize.
        holder.getSizeView().setText(formatFileSize(paths.get(position)));

        GlideImageLoader.with(context).load(paths.get(position)).into(holder.getThumbnail());

        holder.getRowLayout().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A tap toggles the row's audio index in selectedAudioIndices and restyles the row
                // at once, without a rebind; this handler picks the palette from
                // MainActivity.themeName rather than from the theme field.
                if (!MainActivity.selectedAudioIndices.contains(MainActivity.listOfAudioIndices.get(position))) {
                    MainActivity.selectedAudioIndices.add(MainActivity.listOfAudioIndices.get(position));

                    if (MainActivity.themeName.equals(context.getResources().getString(R.string.light)) ||
                            (!MainActivity.themeName.equals(context.getResources().getString(R.string.dark)) && !AppUtils.isDarkMode(context))) {
                        holder.getRowLayout().setBackgroundColor(ContextCompat.getColor(context, R.color.colorSelected));
                        holder.getTitleView().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmall));
                        holder.getArtistView().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmall));
                        holder.getSizeView().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmall));
                        holder.getThumbnail().setColorFilter(ContextCompat.getColor(context, R.color.colorSelected));
                    }

                    else {
                        holder.getRowLayout().setBackgroundColor(ContextCompat.getColor(context, R.color.colorSelectedD));
                        holder.getTitleView().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmallD));
                        holder.getArtistView().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmallD));
                        holder.getSizeView().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmallD));
                        holder.getThumbnail().setColorFilter(ContextCompat.getColor(context, R.color.colorSelectedD));
                    }
                }
                else {

                    if (MainActivity.selectedAudioIndices.contains(MainActivity.listOfAudioIndices.get(position))) {
                        // The element from listOfAudioIndices is an Integer, so remove(Object)
                        // runs and deletes that value, not the item at that index.
                        MainActivity.selectedAudioIndices.remove(MainActivity.listOfAudioIndices.get(position));
                        holder.getThumbnail().clearColorFilter();

                        if (MainActivity.themeName.equals(context.getResources().getString(R.string.light)) ||
                                (!MainActivity.themeName.equals(context.getResources().getString(R.string.dark)) && !AppUtils.isDarkMode(context))) {
                            holder.getRowLayout().setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
                            holder.getTitleView().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmall));
                            holder.getArtistView().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmall));
                            holder.getSizeView().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmall));
                        }
                        else {
                            holder.getRowLayout().setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDarkD));
                            holder.getTitleView().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmallD));
                            holder.getArtistView().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmallD));
                            holder.getSizeView().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmallD));
                        }
                    }
                }
            }
        });

        // One listener serves both thumbnail views, so tapping either one starts playback of the
        // same row.
        View.OnClickListener playButtonOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Path and title are stored in static fields before the activity starts; position
                // here is the one captured when the row was bound.
                selectedPath = paths.get(position);
                selectedTitle = titles.get(position);

                Intent intent = new Intent(context, PlayMusicDialogActivity.class);
                // Required when context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                activity.overridePendingTransition(R.anim.music_activity_open, R.anim.music_activity_constant);
            }
        };

        holder.getThumbnail().setOnClickListener(playButtonOnClickListener);
        holder.getOverlayThumbnail().setOnClickListener(playButtonOnClickListener);
    }

    @Override
    public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_list, parent, false);
        return new MusicViewHolder(view);
    }

    @Override
    public android.widget.Filter getFilter() {
        // One filter instance per adapter, created lazily.
        if (filter == null)
            filter = new MusicFilter ();

        return filter;
    }

    static class MusicViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView, artistView, sizeView;
        private final ImageView thumbnail, overlayThumbnail;
        private final RelativeLayout rowLayout;

        MusicViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.music_thumbnail);
            // A second image view for the row; it gets the same play listener as the thumbnail.
            overlayThumbnail = view.findViewById(R.id.music_thumbnail1);
            titleView = view.findViewById(R.id.music_title);
            artistView = view.findViewById(R.id.music_artist);
            sizeView = view.findViewById(R.id.fileSize);
            rowLayout = view.findViewById(R.id.relativeLayout);
        }

        ImageView getThumbnail() {
            return thumbnail;
        }

        ImageView getOverlayThumbnail() {
            return overlayThumbnail;
        }

        RelativeLayout getRowLayout() {return rowLayout;}

        TextView getTitleView() {
            return titleView;
        }

        TextView getArtistView() {
            return artistView;
        }

        TextView getSizeView() {
            return sizeView;
        }

    }

    private class MusicFilter extends android.widget.Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults titleResults = new FilterResults();
            FilterResults artistResults = new FilterResults();
            FilterResults pathResults = new FilterResults();
            FilterResults indexResults = new FilterResults();

            // A null or empty constraint means no filtering, so the originals and the full index
            // list are returned unchanged.
            if (constraint != null && constraint.length() > 0) {
                List<String> titleFilterList = new ArrayList<> ();
                List<String> artistFilterList = new ArrayList<> ();
                List<String> pathFilterList = new ArrayList<> ();
                List<Integer> indexFilterList = new ArrayList<> ();

                for (int i = 0; i < originalTitles.size(); ++i)
                    if (originalTitles.get(i).toUpperCase().contains(constraint.toString().toUpperCase())) {
                        pathFilterList.add(originalPaths.get(i));
                        titleFilterList.add(originalTitles.get(i));
                        artistFilterList.add(originalArtists.get(i));
                        // The index for a match comes from MainActivity.listOfAllAudioIndices at
                        // the original position. It becomes listOfAudioIndices below, which bind
                        // and click use for selection.
                        indexFilterList.add(MainActivity.listOfAllAudioIndices.get(i));
                    }

                titleResults.values = titleFilterList;
                artistResults.values = artistFilterList;
                pathResults.values = pathFilterList;
                indexResults.values = indexFilterList;
            }
            else {
                titleResults.values = originalTitles;
                artistResults.values = originalArtists;
                pathResults.values = originalPaths;
                indexResults.values = MainActivity.listOfAllAudioIndices;
            }

            // The adapter's lists and MainActivity.listOfAudioIndices are replaced in
            // publishResults, on the main thread, just before the redraw.
            FilterResults results = new FilterResults();
            // The four results are packed in a fixed order (titles, artists, paths, indices), and
            // publishResults unpacks them by that order.
            results.values = new FilterResults[]{titleResults, artistResults, pathResults, indexResults};
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The unchecked casts hold because performFiltering stores lists of exactly these
            // types in these slots.
            FilterResults[] parts = (FilterResults[]) results.values;
            titles = (List<String>) parts[0].values;
            artists = (List<String>) parts[1].values;
            paths = (List<String>) parts[2].values;
            MainActivity.listOfAudioIndices = (List<Integer>) parts[3].values;
            // refresh the list with filtered data
            notifyDataSetChanged();
        }
    }

}
