/*
 * Binds video rows in a RecyclerView, each showing a title, a duration, a file size and a
 * thumbnail loaded by Glide, and lets the user toggle a row's selection or open the video.
 * Selection state lives in static collections on MainActivity, so binding only paints colors from
 * it, while a tap changes the collection and repaints that row at once. The filter runs a
 * case-insensitive title search off the main thread, then swaps the adapter's shown lists and
 * MainActivity.listOfVideoIndices together and rebinds every row. One theme rule picks light or
 * dark colors at each painting step.
 */
package app.videos.list;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.utils.AppUtils;

import com.bumptech.glide.Glide;
import com.melmemex.sender.R;
import com.melmemex.sender.activities.MainActivity;
import com.melmemex.sender.activities.PlayVideoDialogActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows videos from three parallel lists (titles, durations, paths) that must stay index-aligned.
 * Filtering narrows them by title, while the all* lists keep the full set. A row's selection is
 * stored in MainActivity.selectedVideoIndices, keyed by the MainActivity.listOfVideoIndices entry
 * at that row's position.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> implements Filterable {
    /**
     * Lists currently shown; the filter replaces all three together, so entry i of each describes
     * the same file.
     */
    private List<String> titles;
    private List<String> paths;
    private List<String> durations;

    /**
     * Full unfiltered lists, set once in the constructor; the filter only reads them, and an empty
     * query puts these same objects back as the shown lists.
     */
    private List<String> allTitles;
    private List<String> allPaths;
    private List<String> allDurations;

    /**
     * Theme name compared against the light and dark string resources; any other value makes the
     * colors follow AppUtils.isDarkMode.
     */
    private final String theme;
    private final Context context;

    private VideoFilter filter;

    /**
     * Path of the last tapped thumbnail, written just before PlayVideoDialogActivity starts. The
     * intent adds no extras, and being static the field is shared by every adapter instance.
     */
    public static String selectedPath;

    /**
     * Shown and full lists start as the same objects, so until the first filter every video is
     * shown. The three lists must have the same length and order.
     */
    public VideoAdapter(Context ctx, List<String> titles, List<String> durations, List<String> paths, String theme) {
        this.context = ctx;
        this.titles = titles;
        this.durations = durations;
        this.paths = paths;
        this.allTitles = titles;
        this.allDurations = durations;
        this.allPaths = paths;
        this.theme = theme;
    }

    // rounds to two decimal places
    private double roundTwoDecimals(double d) {
        // Math.round(d * 100) / 100, so 4.8828 becomes 488.28, rounds to 488 and returns 4.88; the
        // double prints without trailing zeros, as 1.5 rather than 1.50.
        double factor = Math.pow(10.0, 2);
        double rounded = Math.round(d * factor);
        return rounded / factor;
    }

    /**
     * Below 1024 KB the size is shown in KB, otherwise in MB, both rounded to two places. For
     * example, 5000 bytes gives "4.88 KB" and 1572864 bytes gives "1.5 MB". A
     * missing file has length 0 and shows "0.0 KB".
     */
    private String formatSize(String path) {
        File f = new File(path);
        // The threshold is tested on the unrounded KB value: 1048575 bytes is 1023.999 KB, stays
        // in the KB branch and shows as 1024.0 KB after rounding.
        double length = f.length() / 1024.0f;
        String result;
        if (length >= 1024.0) {
            result = roundTwoDecimals(length / 1024.0) + " MB";
        } else
            result = roundTwoDecimals(length) + " KB";

        return result;
    }

    @Override
    public int getItemCount() {
        // Count follows paths alone; titles, durations and MainActivity.listOfVideoIndices must
        // hold at least as many entries, or get throws IndexOutOfBoundsException during binding.
        return paths.size();
    }

    /**
     * Paints the row from the selection state, fills its text and thumbnail, and sets both click
     * handlers, which capture the position of this bind.
     */
    @Override
    public void onBindViewHolder(final VideoViewHolder holder, final int position) {

        // Selection is looked up through listOfVideoIndices rather than by position. The filter
        // swaps that mapping, so a selection follows its file when the row moves.
        if (MainActivity.selectedVideoIndices.contains(MainActivity.listOfVideoIndices.get(position))) {
            // Light colors apply when the theme is light, or when it is neither light nor dark and
            // the system is not in dark mode; otherwise the D colors apply. Every view's color is
            // set in each branch because a recycled holder may still show the previous row's look.
            if (theme.equals(context.getResources().getString(R.string.light)) || (!theme.equals(context.getResources().getString(R.string.dark)) && !AppUtils.isDarkMode(context))) {
                holder.getContainer().setBackgroundColor(ContextCompat.getColor(context, R.color.colorSelected));
                holder.getFileSize().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmall));
                holder.getTitle().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmall));
                holder.getDuration().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmall));
                holder.getThumbnail().setColorFilter(ContextCompat.getColor(context, R.color.colorSelected));
            } else {
                holder.getContainer().setBackgroundColor(ContextCompat.getColor(context, R.color.colorSelectedD));
                holder.getFileSize().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmallD));
                holder.getTitle().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmallD));
                holder.getDuration().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmallD));
                holder.getThumbnail().setColorFilter(ContextCompat.getColor(context, R.color.colorSelectedD));
            }
        } else {
            // Removes the tint a selected row may have left on a recycled thumbnail; the color
            // lines below do not touch the thumbnail.
            holder.getThumbnail().clearColorFilter();
            if (theme.equals(context.getResources().getString(R.string.light)) || (!theme.equals(context.getResources().getString(R.string.dark)) && !AppUtils.isDarkMode(context))) {
                holder.getContainer().setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
                holder.getFileSize().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmall));
                holder.getTitle().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmall));
                holder.getDuration().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmall));
            } else {
                holder.getContainer().setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDarkD));
                holder.getFileSize().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmallD));
                holder.getTitle().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmallD));
                holder.getDuration().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmallD));
            }
        }

        holder.getTitle().setText(titles.get(position));
        holder.getDuration().setText(durations.get(position));
        holder.getFileSize().setText(formatSize(paths.get(position)));

        // Glide loads an image from the video file's URI into the ImageView, replacing whatever a
        // recycled holder showed.
        Glide.with(context).load("file:///" + paths.get(position)).into(holder.getThumbnail());

        // clicking the item toggles its selection
        holder.getContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap toggles membership of this row's file index and repaints only this holder,
                // without notifying the adapter, so other rows keep their bound state.
                if (!MainActivity.selectedVideoIndices.contains(MainActivity.listOfVideoIndices.get(position))) {
                    MainActivity.selectedVideoIndices.add(MainActivity.listOfVideoIndices.get(position));

                    if (theme.equals(context.getResources().getString(R.string.light)) || (!theme.equals(context.getResources().getString(R.string.dark)) && !AppUtils.isDarkMode(context))) {
                        holder.getContainer().setBackgroundColor(ContextCompat.getColor(context, R.color.colorSelected));
                        holder.getTitle().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmall));
                        holder.getDuration().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmall));
                        holder.getFileSize().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmall));
                        holder.getThumbnail().setColorFilter(ContextCompat.getColor(context, R.color.colorSelected));
                    } else {
                        holder.getContainer().setBackgroundColor(ContextCompat.getColor(context, R.color.colorSelectedD));
                        holder.getTitle().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmallD));
                        holder.getDuration().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmallD));
                        holder.getFileSize().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmallD));
                        holder.getThumbnail().setColorFilter(ContextCompat.getColor(context, R.color.colorSelectedD));
                    }
                } else if (MainActivity.selectedVideoIndices.contains(MainActivity.listOfVideoIndices.get(position))) {
                    // Removes the file index looked up for this position, then repaints the row
                    // with the same unselected colors used in binding.
                    MainActivity.selectedVideoIndices.remove(MainActivity.listOfVideoIndices.get(position));
                    holder.getThumbnail().clearColorFilter();
                    if (theme.equals(context.getResources().getString(R.string.light)) || (!theme.equals(context.getResources().getString(R.string.dark)) && !AppUtils.isDarkMode(context))) {
                        holder.getContainer().setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
                        holder.getTitle().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmall));
                        holder.getDuration().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmall));
                        holder.getFileSize().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmall));
                    } else {
                        holder.getContainer().setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDarkD));
                        holder.getTitle().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmallD));
                        holder.getDuration().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmallD));
                        holder.getFileSize().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmallD));
                    }
                }
            }
        });

        // clicking the thumbnail plays the video in a dialog activity
        holder.getThumbnail().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The path is stored in the static field before the activity starts, because the
                // intent carries only the target class.
                selectedPath = paths.get(position);
                Intent intent = new Intent(context, PlayVideoDialogActivity.class);
                // Android requires this flag when startActivity is called from a Context that is
                // not an Activity, which the stored context may be.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself; the parent is still
        // passed so the layout parameters from the XML apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.videos_list, parent, false);
        return new VideoViewHolder(view);
    }

    /**
     * Finds the five row views once at creation, so rebinding a recycled holder only sets text,
     * colors and images.
     */
    static class VideoViewHolder extends RecyclerView.ViewHolder {
        private final ImageView thumbnail;
        private final TextView title;
        private final TextView duration;
        private final TextView fileSize;

        private final RelativeLayout container;

        VideoViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.video_thumbnail);
            title = view.findViewById(R.id.video_title);
            duration = view.findViewById(R.id.video_duration);
            fileSize = view.findViewById(R.id.fileSize);
            container = view.findViewById(R.id.relativeLayout);
        }

        ImageView getThumbnail() {
            return thumbnail;
        }

        RelativeLayout getContainer() {
            return container;
        }

        TextView getTitle() {
            return title;
        }

        TextView getDuration() {
            return duration;
        }

        TextView getFileSize() {
            return fileSize;
        }

    }

    @Override
    public Filter getFilter() {
        // One filter per adapter, made on first request. Android's Filter runs performFiltering on
        // a worker thread and publishResults on the main thread, and a new request cancels pending
        // ones that have not run yet.
        if (filter == null) {
            filter = new VideoFilter();
        }
        return filter;
    }

    /**
     * Reads the adapter's full lists and MainActivity.listOfAllVideoIndices without changing them.
     */
    private class VideoFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence sequence) {
            // One FilterResults per list, because FilterResults has a single values field; the
            // four are packed into an array at the end.
            FilterResults filterResultsTitle = new FilterResults();
            FilterResults filterResultsDuration = new FilterResults();
            FilterResults filterResultsPath = new FilterResults();
            FilterResults filterResultsIndices = new FilterResults();

            // A null or empty query restores the full lists and the full index list as the shown
            // ones.
            if (sequence != null && sequence.length() > 0) {
                List<String> filterDataTitle = new ArrayList<>();
                List<String> filterDataDuration = new ArrayList<>();
                List<String> filterDataPath = new ArrayList<>();
                List filterDataIndices = new ArrayList<>();

                // One index i picks matching entries from all four full lists. With allTitles
                // [a.mp4, b.mp4, ab.mp4], full indices [0, 1, 2] and query b, the shown titles
                // become [b.mp4, ab.mp4] and the indices [1, 2], so row 0 checks file index 1 for
                // selection.
                for (int i = 0; i < allTitles.size(); i++) {
                    String filterableTitle = allTitles.get(i);

                    // Case-insensitive substring test, so query cat matches My CAT.mp4; the query
                    // is upper-cased again on each pass.
                    if (filterableTitle.toUpperCase().contains(sequence.toString().toUpperCase())) {
                        filterDataPath.add(allPaths.get(i));
                        filterDataTitle.add(allTitles.get(i));
                        filterDataDuration.add(allDurations.get(i));
                        // MainActivity.listOfAllVideoIndices must be aligned with allTitles. Its
                        // i-th entry becomes the file index of the filtered row, keeping selection
                        // lookups pointed at the right file.
                        filterDataIndices.add(MainActivity.listOfAllVideoIndices.get(i));
                    }
                }

                filterResultsTitle.values = filterDataTitle;
                filterResultsDuration.values = filterDataDuration;
                filterResultsPath.values = filterDataPath;
                filterResultsIndices.values = filterDataIndices;
            } else {
                filterResultsTitle.values = allTitles;
                filterResultsDuration.values = allDurations;
                filterResultsPath.values = allPaths;
                // After publishResults the shown index list is this same object again.
                filterResultsIndices.values = MainActivity.listOfAllVideoIndices;
            }

            // The lists are swapped in publishResults, on the main thread.
            FilterResults filterResults = new FilterResults();
            // publishResults reads the array by position, so the order title, duration, path,
            // indices must match there; the count field is left unset and is not read.
            filterResults.values = new FilterResults[]{filterResultsTitle, filterResultsDuration, filterResultsPath, filterResultsIndices};
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence sequence, FilterResults filterResults) {
            // Unpacks by position and replaces all four lists in one main-thread step, so a bind
            // does not mix lists from two different filters.
            FilterResults[] parts = (FilterResults[]) filterResults.values;
            titles = (List) parts[0].values;
            durations = (List) parts[1].values;
            paths = (List) parts[2].values;
            // The shared static index mapping is replaced too, so selection lookups in binding and
            // in the click handler follow the filtered rows.
            MainActivity.listOfVideoIndices = (List) parts[3].values;
            // refresh the list with the filtered data
            notifyDataSetChanged();
        }
    }
}
