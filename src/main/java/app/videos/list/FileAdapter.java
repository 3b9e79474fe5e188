/*
 * Binds a list of local image file paths to rows that each show a Glide-loaded thumbnail and a
 * checkbox. Checking or unchecking a row adds or removes its position in the shared
 * MainActivity.selectedPhotoIndices and tints or clears the thumbnail, while each bind restores
 * both from that collection so reused rows show the right state. Tapping a thumbnail stores its
 * path in selectedPhotoPath and then opens ViewPhotoDialogActivity with a custom transition.
 */
package app.videos.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.melmemex.sender.R;
import com.melmemex.sender.activities.MainActivity;
import com.melmemex.sender.activities.ViewPhotoDialogActivity;

/**
 * Multimedia recycler view adapter
 */
public class FileAdapter extends RecyclerView.Adapter<FileAdapter.PhotoViewHolder> {

    /**
     * Selection for these rows is keyed on the raw adapter position in
     * MainActivity.selectedPhotoIndices.
     */
    private final String[] photoPaths;
    private final Context context;
    private final Activity activity;
    /**
     * Set on each thumbnail tap, just before ViewPhotoDialogActivity starts; being static, it
     * holds the last tapped path across adapter instances.
     */
    public static String selectedPhotoPath;

    /**
     * The array reference is kept as given, so item count and bound paths follow its length and
     * contents; activity is needed separately because overridePendingTransition is an Activity
     * method that a plain Context lacks.
     */
    public FileAdapter(Context context, String [] photoPaths, Activity activity) {
        this.context = context;
        this.photoPaths = photoPaths;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return photoPaths.length;
    }

    @Override
    public void onViewRecycled(PhotoViewHolder holder) {
        // Dropping the listener matters because onBindViewHolder calls setChecked before attaching
        // its new listener; a listener left from the previous row would otherwise add or remove
        // that old row's position.
        holder.getCheckBox().setOnCheckedChangeListener(null);
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(final PhotoViewHolder holder, final int position) {
        //If the item is already selected, its checkbox will be checked
        if (MainActivity.selectedPhotoIndices.contains(position)) {
            holder.getCheckBox().setChecked(true);
            // Both check state and tint are set in each branch, because a recycled holder may
            // still carry the previous row's values.
            holder.getPhotoIcon().setColorFilter(ContextCompat.getColor(context, R.color.colorSelected));
        }
        else {
            holder.getCheckBox().setChecked(false);
            holder.getPhotoIcon().clearColorFilter();
        }

        // The path is turned into a file URI, and the ic_image placeholder shows until decoding
        // finishes.
        Glide.with(context)
                .load("file:///" + photoPaths[position])
                .placeholder(R.drawable.ic_image)
                .centerCrop()
                .into(holder.getPhotoIcon());

        //Handle what happens when the checkbox is checked/unchecked
        holder.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    // The contains check keeps each position in the collection at most once.
                    if (!MainActivity.selectedPhotoIndices.contains(position)) {
                        MainActivity.selectedPhotoIndices.add(position);
                        holder.getPhotoIcon().setColorFilter(ContextCompat.getColor(context, R.color.colorSelected));
                    }
                }

                else if (MainActivity.selectedPhotoIndices.contains(position)) {
                    // Boxing the position selects remove(Object), so the value equal to position
                    // is removed rather than the element stored at index position.
                    MainActivity.selectedPhotoIndices.remove(Integer.valueOf(position));
                    holder.getPhotoIcon().clearColorFilter();
                }
            }
        });

        holder.getPhotoIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPhotoPath = photoPaths[position];
                Intent intent = new Intent(context, ViewPhotoDialogActivity.class);
                // Needed because context may not be an Activity, and starting an activity from a
                // non-Activity context without this flag throws.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                // Called right after startActivity so the photo_activity_open and
                // photo_activity_constant animations replace the default transition.
                activity.overridePendingTransition(R.anim.photo_activity_open, R.anim.photo_activity_constant);
            }
        });
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photos_list, parent, false);
        return new PhotoViewHolder(view);
    }


    static class PhotoViewHolder extends RecyclerView.ViewHolder {

        private final ImageView photoIcon;
        private final CheckBox checkBox;
        private final RelativeLayout contentLayout;

        PhotoViewHolder(View view) {
            super(view);
            photoIcon = view.findViewById(R.id.photo_icon);
            checkBox = view.findViewById(R.id.checkBox);
            contentLayout = view.findViewById(R.id.content);
        }

        ImageView getPhotoIcon() {
            return photoIcon;
        }

        CheckBox getCheckBox() {
            return checkBox;
        }

    }

}
