/*
 * Shows family members as contact rows with a name, phone number, admin badge and father or mother
 * tag. Rows are recycled through a view holder that is created when a row is first inflated.
 * setFamilyMembers swaps in a new list, and the displayed rows update only once the adapter is
 * notified.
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

public class NewContactListAdapter extends BaseAdapter {
    private List<FamilyMember> familyMembers;
    private Context context;

    public NewContactListAdapter(Context context, List<FamilyMember> familyMembers) {
        this.familyMembers = familyMembers;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of throwing.
        return familyMembers != null ? familyMembers.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the FamilyMember.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.layout_contact_item, null);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_fmname);
            viewHolder.familymember_number = (TextView) convertView.findViewById(R.id.familymember_number);
            viewHolder.admin = (ImageView) convertView.findViewById(R.id.iv_admin);
            viewHolder.familyTagDad = (ImageView) convertView.findViewById(R.id.family_tag_dad);
            viewHolder.familyTagMom = (ImageView) convertView.findViewById(R.id.family_tag_mom);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        boolean admin = familyMembers.get(position).isAdmin();
        // The admin badge uses INVISIBLE so it keeps its space, while the parent tags use GONE and
        // collapse.
        viewHolder.admin.setVisibility(admin ? View.VISIBLE : View.INVISIBLE);
        viewHolder.familyTagDad.setVisibility(familyMembers.get(position).isFather() ? View.VISIBLE : View.GONE);
        viewHolder.familyTagMom.setVisibility(familyMembers.get(position).isMother() ? View.VISIBLE : View.GONE);
        String nickName = familyMembers.get(position).getNickName();
        // A null or empty nickname shows the "not set" string.
        if (TextUtils.isEmpty(nickName)) {
            nickName = context.getString(R.string.not_setting);
        }
        viewHolder.name.setText(nickName);
        // A stored number of 0 means no number, so it is shown as "--".
        String number = String.valueOf(familyMembers.get(position).getNumber());
        if (number.equals("0")) {
            number = "--";
        }
        viewHolder.familymember_number.setText(number);
        return convertView;
    }

    /**
     * Only replaces the reference. The caller must call notifyDataSetChanged for the rows to
     * update.
     */
    public void setFamilyMembers(List<FamilyMember> familyMembers) {
        this.familyMembers = familyMembers;
    }

    class ViewHolder {
        TextView name;
        ImageView admin;
        ImageView familyTagDad;
        ImageView familyTagMom;
        TextView familymember_number;
    }
}
