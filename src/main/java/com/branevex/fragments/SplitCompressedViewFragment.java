/*
 * Shows a static row of split members, each as a circular profile picture with a name, offering no
 * split controls. refreshView draws currentMember first and then each entry of members. Both
 * fields are package-visible and only read here, so they must be set before refreshView for
 * anything to appear. loadData, onRangeChanged and contactSelected do nothing, and isSplitEnabled
 * reports false.
 */
package com.branevex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branevex.db.model.ContactType;
import com.branevex.db.model.SplitGroupMember;
import com.branevex.utils.ContactUtils;
import com.branevex.whizlib.R;

import java.util.List;

public class SplitCompressedViewFragment extends BaseSplitSpendFragment {

	SplitGroupMember currentMember;
	List<SplitGroupMember> members;
	LinearLayout membersContainer;

    /**
     * Compressed view is just a static picture of all selected members
     */
	
	private View createMemberView(SplitGroupMember member){		
		
		// Each item is inflated against membersContainer without attaching to it; refreshView adds
		// it afterwards.
		LinearLayout memberLayout = (LinearLayout)getActivity().getLayoutInflater().inflate(
				R.layout.split_compressed_view_item, membersContainer, false);
		
		ImageView memberProfilePic  = (ImageView) memberLayout.findViewById(R.id.profilePic);
        // The member's local picture is drawn circular at size 32, with the silhouette drawable as
        // placeholder.
        ContactUtils.setCircularContactImage(getActivity(), memberProfilePic, member.getLocalProfilePicture(), R.drawable.silhouette, 32);
        
        TextView memberName = (TextView) memberLayout.findViewById(R.id.contactName);
        memberName.setText(member.getName());
		
		return memberLayout;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = (LinearLayout)inflater.inflate(R.layout.split_compressed_view , container, false);		
		membersContainer = (LinearLayout) rootView.findViewById(R.id.membersContainer);		
		return rootView;
	}
	
	@Override
	public final void onRangeChanged(double rangeStart, double rangeEnd) {

	}

	@Override
	public final boolean isSplitEnabled() {
		return false;
	}

	@Override
	public void contactSelected(ContactType contactType) {
		
	}

	@Override
	protected final void loadData() {
	   return;
	}

	@Override
	public final void refreshView() {
		
		// Returns early and keeps any old rows when the fragment is detached or the member data is
		// missing or empty.
		if(getActivity() == null || currentMember == null || members==null || members.size()==0)
			return;
		
		membersContainer.removeAllViews();
		membersContainer.addView(createMemberView(currentMember));
		for(SplitGroupMember member : members){
			membersContainer.addView(createMemberView(member));
		}
	}	
}
