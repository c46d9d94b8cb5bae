/*
 * Shows messages grouped by day and by device type, hides the divider line on the row flagged as
 * bottom, and replaces known content codes with fixed text. The adapter edits the caller's list in
 * place. addMessage appends and sorts, setMessage clears first, and removeMessage drops one entry;
 * each then reruns setVisibilityForHeaders, which writes the day header, type header and bottom
 * flags onto the messages. getView only reads those flags, so they must be recomputed after every
 * change to the list.
 */
package com.talvefen.Microwell.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvefen.Microwell.R;
import com.talvefen.Microwell.bean.MessageItem;
import com.talvefen.Microwell.ui.widget.CommonItemHeader;

import java.util.Collections;
import java.util.List;

public class MessageListAdapter extends BaseAdapter {

    Context mContext;
    List<MessageItem> mMessageList;

    public MessageListAdapter(Context context, List<MessageItem> sList) {
        this.mContext = context;
        this.mMessageList = sList;
        // Computes flags on the list's current order without sorting it.
        setVisibilityForHeaders();
    }

    public void setMessage(List<MessageItem> sList) {
        mMessageList.clear();
        addMessage(sList);
    }

    public void addMessage(List<MessageItem> sList) {
        mMessageList.addAll(sList);
        Collections.sort(mMessageList);
        // The header pass compares each message with its neighbour, so it has to run after
        // sorting.
        setVisibilityForHeaders();
    }

    /**
     * The argument is a list position. Flags are recomputed after removal, so the new first item
     * gets its headers.
     */
    public void removeMessage(long position) {
        if (position >= 0 && position < getCount()) {
            mMessageList.remove((int) position);
            setVisibilityForHeaders();
        }
    }

    @Override
    public int getCount() {
        return mMessageList.size();
    }

    @Override
    public Object getItem(int position) {
        return getItem((long) position);
    }

    /**
     * Indices out of range, including negative ones, return null.
     */
    public MessageItem getItem(long position) {
        if (position >= 0 && position < getCount()) {
            return mMessageList.get(((int) position));
        }
        return null;
    }

    /**
     * Only the upper bound is checked; a negative position still returns null through getItem.
     */
    public MessageItem getData(int position) {
        if (position >= getCount()) {
            return null;
        }
        return (MessageItem) getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Positions past the end skip binding and return convertView as given.
        if (position < getCount()) {
            Holder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_message, null);
                holder = new Holder();
                holder.messageItemLine = convertView.findViewById(R.id.messageItemLine);
                holder.messageItemIcon = ((ImageView) convertView.findViewById(R.id.messageItemIcon));
                holder.messageItemType = ((TextView) convertView.findViewById(R.id.messageItemType));
                holder.messageItemTime = ((TextView) convertView.findViewById(R.id.messageItemTime));
                holder.messageItemContent = ((TextView) convertView.findViewById(R.id.messageItemContent));
                holder.messageItemTypeHeader = (RelativeLayout) convertView.findViewById(R.id.messageItemTypeHeader);
                holder.messageItemDayHeader = ((CommonItemHeader) convertView.findViewById(R.id.messageItemDayHeader));
                convertView.setTag(holder);

            } else {
                holder = (Holder) convertView.getTag();
            }

            MessageItem message = mMessageList.get(position);
            // Visibility is set on both branches so a recycled row does not carry the headers of
            // the message it last showed.
            if (message.isShowDayHeader()) {

                holder.messageItemDayHeader.setTitle(message.getDay());
                holder.messageItemDayHeader.setVisibility(View.VISIBLE);
            } else {
                holder.messageItemDayHeader.setVisibility(View.GONE);
            }

            if (message.isShowTypeHeader()) {
                holder.messageItemTypeHeader.setVisibility(View.VISIBLE);
                // The type header's text is the message's device title and is only updated while
                // the header is shown.
                holder.messageItemType.setText(message.getDevice_title());
            } else {
                holder.messageItemTypeHeader.setVisibility(View.GONE);
            }
            if(message.isBottom()){
                holder.messageItemLine.setVisibility(View.GONE);
            }else{
                holder.messageItemLine.setVisibility(View.VISIBLE);
            }
            holder.messageItemTime.setText(message.getHour());
            // Writes the raw content to standard output on every bind.
            System.out.print(message.getContent());
            // Codes are matched as exact strings, so a code with other padding or extra spaces
            // falls through to the last branch and is shown raw. Matched codes map either to
            // inline text or to string resources.
            if(message.getContent().equals("118")) {
                holder.messageItemContent.setText("温度传感器故障");
            }else if(message.getContent().equals("018")) {
                holder.messageItemContent.setText("温度传感器故障恢复");
            }else if(message.getContent().equals("119")) {
                holder.messageItemContent.setText("蒸发器传感器故障");
            }else if(message.getContent().equals("019")) {
                holder.messageItemContent.setText("蒸发器传感器故障恢复");
            }
            else if(message.getContent().equals("124")) {
                holder.messageItemContent.setText("温湿度传感器故障");
            }else if(message.getContent().equals("024")) {
                holder.messageItemContent.setText("温湿度传感器故障恢复");
            }
            else if(message.getContent().equals("125")) {
                holder.messageItemContent.setText("电机故障");
            }else if(message.getContent().equals("025")) {
                holder.messageItemContent.setText("电机故障恢复");
            }
            else if(message.getContent().equals("01")) {
                holder.messageItemContent.setText(R.string.error01);
            }else if(message.getContent().equals("08")) {
                holder.messageItemContent.setText(R.string.error08);
            }else if(message.getContent().equals("14")) {
                holder.messageItemContent.setText(R.string.error14);
            }else if(message.getContent().equals("04")) {
                holder.messageItemContent.setText(R.string.error04);
            }else if(message.getContent().equals("10")) {
                holder.messageItemContent.setText(R.string.error10);
            }else if(message.getContent().equals("09")) {
                holder.messageItemContent.setText(R.string.error09);
            }else if(message.getContent().equals("43")) {
                holder.messageItemContent.setText(R.string.error43);
            }else if(message.getContent().equals("07")) {
                holder.messageItemContent.setText(R.string.error07);
            }else if(message.getContent().equals("45")) {
                holder.messageItemContent.setText(R.string.error45);
            }else if(message.getContent().equals("02")) {
                holder.messageItemContent.setText(R.string.error02);
            }else if(message.getContent().equals("28")) {
                holder.messageItemContent.setText(R.string.error28);
            }else if(message.getContent().equals("44")) {
                holder.messageItemContent.setText(R.string.error44);
            }else {
                // Content that matches no code is shown unchanged.
                holder.messageItemContent.setText(message.getContent());
            }
        }
        return convertView;
    }

    class Holder  {
        TextView messageItemType, messageItemTime, messageItemContent;
        ImageView messageItemIcon;
        RelativeLayout messageItemTypeHeader;
        CommonItemHeader messageItemDayHeader;
        View messageItemLine;
    }

    /**
     * Index 0 gets both headers and its bottom flag is not touched. Every later message gets
     * bottom true only when it is last. Example: (d1,A), (d1,A), (d1,B), (d2,B) gives the second
     * message no headers, the third a type header, and the fourth a day header plus a type header,
     * even though its type matches the third.
     */
    private void setVisibilityForHeaders() {
        int size = mMessageList.size();
        for (int i = 0; i < size; i++) {
            if (i == 0) {
                mMessageList.get(i).setShowDayHeader(true);
                mMessageList.get(i).setShowTypeHeader(true);
            } else {
                if(i==size-1){
                    mMessageList.get(i).setBottom(true);
                }else{
                    mMessageList.get(i).setBottom(false);
                }
                if (mMessageList.get(i).getDevice_type().equals(mMessageList.get(i - 1).getDevice_type())) {
                    mMessageList.get(i).setShowTypeHeader(false);
                } else {
                    mMessageList.get(i).setShowTypeHeader(true);
                }

                // a new day always starts a new type group as well
                if (mMessageList.get(i).getDay().equals(mMessageList.get(i - 1).getDay())) {
                    mMessageList.get(i).setShowDayHeader(false);
                } else {
                    mMessageList.get(i).setShowDayHeader(true);
                    mMessageList.get(i).setShowTypeHeader(true);
                }
            }
        }
    }

}
