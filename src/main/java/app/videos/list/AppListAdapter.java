/*
 * Shows installed apps as a RecyclerView list of icon and label rows, where a tap toggles the
 * app's selection and repaints that row at once. Selection lives in static collections outside the
 * adapter: MainActivity's when MainActivity.resumed is true, otherwise SaveApp's. Each row
 * position is mapped through an index list to a stable app index before it is looked up. Row
 * colours depend on selection and on the theme string, and a label filter narrows the label, app
 * and index lists together so all three stay aligned by position.
 */
package app.videos.list;

import android.content.Context;
import android.content.pm.ApplicationInfo;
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

import com.melmemex.sender.R;
import com.melmemex.sender.activities.MainActivity;
import com.melmemex.sender.activities.SaveApp;
import com.melmemex.sender.glide_modules.GlideImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter position is the only key into labels, applications and the active index list, so the
 * three must have the same length.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> implements Filterable {

    /**
     * Lists currently shown, replaced by the filter; labels.get(i) names applications.get(i).
     */
    private List<ApplicationInfo> applications;
    private List<String> labels;
    private final Context context;

    /**
     * Compared against the light and dark string resources; any other value makes rows follow
     * AppUtils.isDarkMode.
     */
    private final String theme;

    /**
     * Unfiltered source lists that every filter pass reads. The constructor sets them to the same
     * objects as the shown lists, so until a filter runs both pairs are identical.
     */
    private List<ApplicationInfo> applicationFilterList;
    private List<String> labelFilterList;
    /**
     * Created on the first getFilter call and reused for every later request.
     */
    private LabelFilter applicationFilter;

    /**
     * Stores references to the given lists, using each one as both the shown and the source
     * version.
     */
    public AppListAdapter(Context context, List<ApplicationInfo> applications, List<String> labels, String theme) {
        this.context = context;
        this.labels = labels;
        this.labelFilterList = labels;
        this.applications = applications;
        this.applicationFilterList = applications;
        this.theme = theme;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView, not the inflater, adds the row to the parent.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.apps_list, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AppViewHolder holder, final int position) {
        // Picks the selection store. With MainActivity.resumed true it uses
        // MainActivity.listOfAppIndices and selectedAppIndices; otherwise it uses
        // SaveApp.filteredIndices and selectedPositions. The tap handler repeats the same test.
        if (MainActivity.resumed) {
            // The position is first translated to a stable app index, so selection survives
            // filtering. Example: if a filter leaves only apps 4 and 9, position 1 maps to 9, and
            // the row is painted selected when selectedAppIndices holds 9.
            if (MainActivity.selectedAppIndices.contains(MainActivity.listOfAppIndices.get(position))) {
                if (theme.equals(context.getResources().getString(R.string.light))) {
                    holder.getContainerView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorSelected));
                    holder.getNameView().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmall));
                    // setColorFilter(int) uses SRC_ATOP, so every opaque icon pixel takes the
                    // selection colour, the same colour set on the row background.
                    holder.getIconView().setColorFilter(ContextCompat.getColor(context, R.color.colorSelected));
                } else if (theme.equals(context.getResources().getString(R.string.dark))) {
                    holder.getContainerView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorSelectedD));
                    holder.getNameView().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmallD));
                    holder.getIconView().setColorFilter(ContextCompat.getColor(context, R.color.colorSelectedD));
                } else {
                    // Any theme string other than light or dark defers to the system setting,
                    // choosing the D colours when AppUtils.isDarkMode is true.
                    if (AppUtils.isDarkMode(context)) {
                        holder.getContainerView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorSelectedD));
                        holder.getNameView().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmallD));
                        holder.getIconView().setColorFilter(ContextCompat.getColor(context, R.color.colorSelectedD));
                    } else {
                        holder.getContainerView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorSelected));
                        holder.getNameView().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmall));
                        holder.getIconView().setColorFilter(ContextCompat.getColor(context, R.color.colorSelected));
                    }
                }
            } else {
                // Views are recycled, so a holder last bound to a selected row would keep its
                // tint. Clearing the tint here, and setting both colours on every branch, resets
                // the row fully.
                holder.getIconView().clearColorFilter();
                if (theme.equals(context.getResources().getString(R.string.light))) {
                    holder.getContainerView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
                    holder.getNameView().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmall));
                } else if (theme.equals(context.getResources().getString(R.string.dark))) {
                    holder.getContainerView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDarkD));
                    holder.getNameView().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmallD));
                } else {
                    if (AppUtils.isDarkMode(context)) {
                        holder.getContainerView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDarkD));
                        holder.getNameView().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmallD));
                    } else {
                        holder.getContainerView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
                        holder.getNameView().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmall));
                    }
                }
            }
        } else {
            // With MainActivity.resumed false, SaveApp.filteredIndices takes the role of
            // listOfAppIndices and SaveApp.selectedPositions holds the chosen indices.
            if (SaveApp.selectedPositions.contains(SaveApp.filteredIndices.get(position))) {
                if (theme.equals(context.getResources().getString(R.string.light))) {
                    holder.getContainerView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorSelected));
                    holder.getNameView().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmall));
                    holder.getIconView().setColorFilter(ContextCompat.getColor(context, R.color.colorSelected));
                } else if (theme.equals(context.getResources().getString(R.string.dark))) {
                    holder.getContainerView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorSelectedD));
                    holder.getNameView().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmallD));
                    holder.getIconView().setColorFilter(ContextCompat.getColor(context, R.color.colorSelectedD));
                } else {
                    if (AppUtils.isDarkMode(context)) {
                        holder.getContainerView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorSelectedD));
                        holder.getNameView().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmallD));
                        holder.getIconView().setColorFilter(ContextCompat.getColor(context, R.color.colorSelectedD));
                    } else {
                        holder.getContainerView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorSelected));
                        holder.getNameView().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmall));
                        holder.getIconView().setColorFilter(ContextCompat.getColor(context, R.color.colorSelected));
                    }
                }
            } else {
                holder.getIconView().clearColorFilter();
                if (theme.equals(context.getResources().getString(R.string.light))) {
                    holder.getContainerView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
                    holder.getNameView().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmall));
                } else if (theme.equals(context.getResources().getString(R.string.dark))) {
                    holder.getContainerView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDarkD));
                    holder.getNameView().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmallD));
                } else {
                    if (AppUtils.isDarkMode(context)) {
                        holder.getContainerView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDarkD));
                        holder.getNameView().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmallD));
                    } else {
                        holder.getContainerView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
                        holder.getNameView().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmall));
                    }
                }
            }
        }

        // Label and icon come from the shown, possibly filtered, lists at the same position used
        // for the index lookup above.
        holder.getNameView().setText(labels.get(position));

        // Passes the ApplicationInfo itself to GlideImageLoader as the source, with the icon view
        // as the target.
        GlideImageLoader
                .with(context)
                .load(applications.get(position))
                .into(holder.getIconView());

        // Toggles the selection of this app and updates its colors
        holder.getContainerView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener captures the position of this bind, and a new listener is installed
                // on each bind.
                if (MainActivity.resumed) {
                    if (MainActivity.selectedAppIndices.contains(MainActivity.listOfAppIndices.get(position))) {
                        // The argument is an Integer object, so remove(Object) is chosen over any
                        // remove(int) overload, and the index value itself is removed rather than
                        // the element at that slot.
                        MainActivity.selectedAppIndices.remove(MainActivity.listOfAppIndices.get(position));
                        holder.getIconView().clearColorFilter();
                        // In this branch the palette follows MainActivity.themeName, not the
                        // adapter's theme field; the SaveApp branch below uses theme.
                        if (MainActivity.themeName.equals(context.getResources().getString(R.string.light))) {
                            holder.getContainerView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
                            holder.getNameView().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmall));
                        } else if (MainActivity.themeName.equals(context.getResources().getString(R.string.dark))) {
                            holder.getContainerView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDarkD));
                            holder.getNameView().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmallD));
                        } else {
                            if (AppUtils.isDarkMode(context)) {
                                holder.getContainerView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDarkD));
                                holder.getNameView().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmallD));
                            } else {
                                holder.getContainerView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
                                holder.getNameView().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmall));
                            }
                        }
                    } else {
                        // Adds the stable index, not the position, so the choice still holds after
                        // filtering changes the rows.
                        MainActivity.selectedAppIndices.add(MainActivity.listOfAppIndices.get(position));
                        if (MainActivity.themeName.equals(context.getResources().getString(R.string.light))) {
                            holder.getContainerView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorSelected));
                            holder.getNameView().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmall));
                            holder.getIconView().setColorFilter(ContextCompat.getColor(context, R.color.colorSelected));
                        } else if (MainActivity.themeName.equals(context.getResources().getString(R.string.dark))) {
                            holder.getContainerView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorSelectedD));
                            holder.getNameView().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmallD));
                            holder.getIconView().setColorFilter(ContextCompat.getColor(context, R.color.colorSelectedD));
                        } else {
                            if (AppUtils.isDarkMode(context)) {
                                holder.getContainerView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorSelectedD));
                                holder.getNameView().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmallD));
                                holder.getIconView().setColorFilter(ContextCompat.getColor(context, R.color.colorSelectedD));
                            } else {
                                holder.getContainerView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorSelected));
                                holder.getNameView().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmall));
                                holder.getIconView().setColorFilter(ContextCompat.getColor(context, R.color.colorSelected));
                            }
                        }
                    }
                } else {
                    if (SaveApp.selectedPositions.contains(SaveApp.filteredIndices.get(position))) {
                        // The same Integer-object rule as in the MainActivity branch applies: the
                        // index value is removed.
                        SaveApp.selectedPositions.remove(SaveApp.filteredIndices.get(position));
                        holder.getIconView().clearColorFilter();
                        // Taps here follow the adapter's theme field, the same one
                        // onBindViewHolder uses.
                        if (theme.equals(context.getResources().getString(R.string.light))) {
                            holder.getContainerView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
                            holder.getNameView().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmall));
                        } else if (theme.equals(context.getResources().getString(R.string.dark))) {
                            holder.getContainerView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDarkD));
                            holder.getNameView().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmallD));
                        } else {
                            if (AppUtils.isDarkMode(context)) {
                                holder.getContainerView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDarkD));
                                holder.getNameView().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmallD));
                            } else {
                                holder.getContainerView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
                                holder.getNameView().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmall));
                            }
                        }
                    } else {
                        SaveApp.selectedPositions.add(SaveApp.filteredIndices.get(position));
                        if (theme.equals(context.getResources().getString(R.string.light))) {
                            holder.getContainerView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorSelected));
                            holder.getNameView().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmall));
                            holder.getIconView().setColorFilter(ContextCompat.getColor(context, R.color.colorSelected));
                        } else if (theme.equals(context.getResources().getString(R.string.dark))) {
                            holder.getContainerView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorSelectedD));
                            holder.getNameView().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmallD));
                            holder.getIconView().setColorFilter(ContextCompat.getColor(context, R.color.colorSelectedD));
                        } else {
                            if (AppUtils.isDarkMode(context)) {
                                holder.getContainerView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorSelectedD));
                                holder.getNameView().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmallD));
                                holder.getIconView().setColorFilter(ContextCompat.getColor(context, R.color.colorSelectedD));
                            } else {
                                holder.getContainerView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorSelected));
                                holder.getNameView().setTextColor(ContextCompat.getColor(context, R.color.colorTextSmall));
                                holder.getIconView().setColorFilter(ContextCompat.getColor(context, R.color.colorSelected));
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the shown list, so after filtering only matching rows exist.
        return applications.size();
    }

    @Override
    public Filter getFilter() {
        // Built lazily; one LabelFilter instance serves every request.
        if (applicationFilter == null) {
            applicationFilter = new LabelFilter();
        }
        return applicationFilter;
    }

    /**
     * Looks up the icon, label and container views once per inflated row, so binding avoids
     * repeated findViewById calls.
     */
    static class AppViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iconView;
        private final TextView nameView;
        private final RelativeLayout containerView;

        AppViewHolder(View view) {
            super(view);
            // These ids must exist in the apps_list layout inflated in onCreateViewHolder.
            iconView = view.findViewById(R.id.app_icon);
            nameView = view.findViewById(R.id.app_name);
            containerView = view.findViewById(R.id.relativeLayout);
        }

        ImageView getIconView() {
            return iconView;
        }

        RelativeLayout getContainerView() {
            return containerView;
        }

        TextView getNameView() {
            return nameView;
        }
    }

    /**
     * An inner, non-static class, so it can read the adapter's source lists and replace its shown
     * lists.
     */
    private class LabelFilter extends Filter {
        // Builds the filtered lists; publishResults applies them to the adapter
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // These serve only as holders, handed on together to publishResults.
            FilterResults labelResult = new FilterResults();
            FilterResults applicationResult = new FilterResults();
            FilterResults positionResult = new FilterResults();
            // A null or empty constraint skips matching and restores the full source lists and the
            // full index list.
            if (constraint != null && constraint.length() > 0) {
                List<String> filteredList = new ArrayList<>();
                List<ApplicationInfo> filteredApps = new ArrayList<>();
                List<Integer> filteredPositions = new ArrayList<>();
                // Walks the full source list by index, so applicationFilterList must be at least
                // as long as labelFilterList and aligned with it.
                for (int i = 0; i < labelFilterList.size(); i++) {
                    // Matches substrings case-insensitively by upper-casing both sides. Example:
                    // "cal" keeps "Calendar" and "Calculator" but drops "Camera".
                    if (labelFilterList.get(i).toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filteredList.add(labelFilterList.get(i));
                        filteredApps.add(applicationFilterList.get(i));
                        // Index i is read from the full index list, so
                        // MainActivity.listOfAllAppIndices or SaveApp.allIndices must be parallel
                        // to labelFilterList. Kept rows stay in their original order.
                        filteredPositions.add(MainActivity.resumed ? MainActivity.listOfAllAppIndices.get(i) : SaveApp.allIndices.get(i));
                    }
                }
                labelResult.values = filteredList;
                applicationResult.values = filteredApps;
                positionResult.values = filteredPositions;
            } else {
                labelResult.values = labelFilterList;
                applicationResult.values = applicationFilterList;
                // With no filter the index list is the full one, so position i maps to the same
                // app as labelFilterList.get(i).
                positionResult.values = MainActivity.resumed ? MainActivity.listOfAllAppIndices : SaveApp.allIndices;
            }
            // performFiltering runs on a worker thread. The three holders are handed to
            // publishResults, which swaps the lists on the main thread.
            FilterResults results = new FilterResults();
            // FilterResults carries a single value, so the three lists travel as an array.
            // publishResults reads them back from slots 0, 1 and 2, and this order must match.
            results.values = new FilterResults[]{labelResult, applicationResult, positionResult};
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Unchecked casts: each slot must hold the list type its use below expects.
            FilterResults[] parts = (FilterResults[]) results.values;
            // Replacing labels and applications changes what getItemCount reports and what each
            // position binds.
            labels = (List<String>) parts[0].values;
            applications = (List<ApplicationInfo>) parts[1].values;
            // Writes the new index list to the same store that onBindViewHolder reads for this
            // MainActivity.resumed value.
            if (MainActivity.resumed) MainActivity.listOfAppIndices = (List<Integer>) parts[2].values;
            else SaveApp.filteredIndices = (List<Integer>) parts[2].values;
            // Rebinds every row, so positions, labels, icons and selection colours are recomputed
            // from the new lists.
            notifyDataSetChanged();
        }
    }
}
