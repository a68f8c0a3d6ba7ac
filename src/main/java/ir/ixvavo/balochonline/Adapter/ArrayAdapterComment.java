package ir.ixvavo.balochonline.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ir.ixvavo.balochonline.Item.ObjectComment;
import ir.ixvavo.balochonline.R;

public class ArrayAdapterComment extends ArrayAdapter<ObjectComment> {
    private final int resource;

    public ArrayAdapterComment(Context context, int resource, ObjectComment[] objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        ObjectComment comment = getItem(position);
        ((TextView) row.findViewById(R.id.auther)).setText(comment.auther);
        ((TextView) row.findViewById(R.id.text_comment)).setText(comment.text_comment);
        return row;
    }
}
