/*
 * Binds PhoneBook entries to layout_contact_item rows, caching each row's views in a ViewHolder
 * kept in the view's tag; the dad and mom tags follow isFather and isMother.
 */
package com.telvetec.childwatch.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.litepal.model.PhoneBook;

import java.util.List;

/**
 * Lists the watch's phone book in the stored order (the position is the entry's id): nickname,
 * number and the dad/mom tags. Uses the family member row without its admin icon.
 */
public class PhoneBookListAdapter extends BaseAdapter {
    private List<PhoneBook> phoneBooks;
    private Context context;

    public PhoneBookListAdapter(Context context, List<PhoneBook> phoneBooks) {
        this.phoneBooks = phoneBooks;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list can be shown before the phone book is set.
        return phoneBooks == null ? 0 : phoneBooks.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the PhoneBook, so click handlers get an Integer index into the
        // list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.layout_contact_item, null);
            holder.name = (TextView) convertView.findViewById(R.id.tv_fmname);
            holder.number = (TextView) convertView.findViewById(R.id.familymember_number);
            holder.familyTagDad = (ImageView) convertView.findViewById(R.id.family_tag_dad);
            holder.familyTagMom = (ImageView) convertView.findViewById(R.id.family_tag_mom);
            // Hidden once when the row is inflated; recycled rows keep it hidden, since nothing
            // shows it again.
            convertView.findViewById(R.id.iv_admin).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PhoneBook phoneBook = phoneBooks.get(position);
        holder.name.setText(phoneBook.getNickName());
        holder.number.setText(String.valueOf(phoneBook.getNumber()));
        // GONE rather than INVISIBLE, so an absent tag takes no space; both tags are set on every
        // bind so a recycled row never keeps the previous entry's tags.
        holder.familyTagDad.setVisibility(phoneBook.isFather() ? View.VISIBLE : View.GONE);
        holder.familyTagMom.setVisibility(phoneBook.isMother() ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * Holds the looked-up views so getView searches the hierarchy only when a row is first
     * inflated.
     */
    class ViewHolder {
        TextView name;
        TextView number;
        ImageView familyTagDad;
        ImageView familyTagMom;
    }

    /** Does not call notifyDataSetChanged; the caller does. */
    public void setPhoneBooks(List<PhoneBook> phoneBooks) {
        this.phoneBooks = phoneBooks;
    }
}
