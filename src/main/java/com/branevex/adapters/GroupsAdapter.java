package com.branevex.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevex.activities.CreateGroupActivity;
import com.branevex.activities.SplitGroupsTimelineActivity;
import com.branevex.db.model.SplitGroup;
import com.branevex.utils.IconFileManager;
import com.branevex.whizlib.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The cards of the split groups: the group's picture and name and when it was made. A card opens
 * the group's timeline.
 */
public class GroupsAdapter extends RecyclerView.Adapter<GroupsAdapter.GroupViewHolder> {

    private final Context context;
    private final List<SplitGroup> groups = new ArrayList<SplitGroup>();
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");

    public GroupsAdapter(Context context, List<SplitGroup> groups) {
        this.context = context;
        if (groups != null) {
            this.groups.addAll(groups);
        }
    }

    public void updateGroups(List<SplitGroup> groups) {
        this.groups.clear();
        if (groups != null) {
            this.groups.addAll(groups);
        }
        notifyDataSetChanged();
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.split_group_card, parent, false);
        return new GroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        final SplitGroup group = groups.get(position);
        holder.name.setText(group.getGroupName());
        holder.created.setText(group.getDateCreated() > 0 ? "Since " + dateFormat.format(new Date(group.getDateCreated())) : "");
        holder.picture.setImageResource(R.drawable.ic_split_silhoutte);
        Uri picture = CreateGroupActivity.getCaptureCameraImageFile(new IconFileManager(context), group.getSplitGroupId());
        if (picture != null && new File(picture.getPath()).exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(picture.getPath());
            if (bitmap != null) {
                holder.picture.setImageBitmap(bitmap);
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SplitGroupsTimelineActivity.class);
                intent.putExtra("PROPERTY_SPLIT_GROUP_ID", group.getSplitGroupId());
                intent.putExtra("PROPERTY_SPLIT_GROUP_NAME", group.getGroupName());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    static class GroupViewHolder extends RecyclerView.ViewHolder {
        final ImageView picture;
        final TextView name;
        final TextView created;

        GroupViewHolder(View itemView) {
            super(itemView);
            picture = (ImageView) itemView.findViewById(R.id.groupPic);
            name = (TextView) itemView.findViewById(R.id.groupName);
            created = (TextView) itemView.findViewById(R.id.groupCreated);
        }
    }
}
