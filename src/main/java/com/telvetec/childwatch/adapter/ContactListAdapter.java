/*
 * Shows family members in a list, one row each, with name, phone number, an admin icon, a
 * highlighted background for admins, and father or mother tags. Rows reuse their views through
 * ViewHolder. setFamilyMembers swaps the backing list without refreshing the view.
 */
package com.telvetec.childwatch.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.litepal.model.FamilyMember;

import java.util.List;

public class ContactListAdapter extends BaseAdapter {
	private List<FamilyMember> familyMembers;
	private Context context;

	public ContactListAdapter(Context context, List<FamilyMember> familyMembers) {
		this.familyMembers = familyMembers;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return familyMembers == null ? 0 : familyMembers.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the member.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up only once per inflated row and kept in the tag for reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.layout_contact_item, null);//加载layout
			holder.name = (TextView) convertView.findViewById(R.id.tv_fmname);
			holder.familymember_number = (TextView) convertView.findViewById(R.id.familymember_number);
			holder.admin = (ImageView) convertView.findViewById(R.id.iv_admin);
			holder.familyTagDad = (ImageView) convertView.findViewById(R.id.family_tag_dad);
			holder.familyTagMom = (ImageView) convertView.findViewById(R.id.family_tag_mom);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		boolean isAdmin = familyMembers.get(position).isAdmin();
		// INVISIBLE keeps the icon's space, so names line up whether or not the member is an
		// admin.
		holder.admin.setVisibility(isAdmin ? View.VISIBLE : View.INVISIBLE);
		// The background is set on every bind, so a recycled admin row does not keep its gray.
		convertView.setBackgroundColor(isAdmin ? context.getResources().getColor(R.color.light_gray) : context.getResources().getColor(R.color.white));
		holder.familyTagDad.setVisibility(familyMembers.get(position).isFather() ? View.VISIBLE : View.GONE);
		holder.familyTagMom.setVisibility(familyMembers.get(position).isMother() ? View.VISIBLE : View.GONE);
		String nickName = familyMembers.get(position).getNickName();
		// An empty or null nickname shows the "not set" text instead.
		holder.name.setText(TextUtils.isEmpty(nickName) ? context.getString(R.string.not_setting) : nickName);

		String number = String.valueOf(familyMembers.get(position).getNumber());
		// A stored number of 0 means none and is shown as "--".
		if(number.equals("0")) {
			number = "--";
		}
		holder.familymember_number.setText(number);

		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView familymember_number;
		ImageView admin;
		ImageView familyTagDad;
		ImageView familyTagMom;
	}

	/**
	 * Only replaces the reference; the caller must refresh the list view.
	 */
	public void setFamilyMembers(List<FamilyMember> familyMembers) {
		this.familyMembers = familyMembers;
	}
}
