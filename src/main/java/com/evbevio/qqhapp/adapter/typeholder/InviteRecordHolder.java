/*
 * Shows one invited user row: the username and the registration time, formatted as yyyy-MM-dd
 * HH:mm:ss.
 */
package com.evbevio.qqhapp.adapter.typeholder;

import android.view.View;
import android.widget.TextView;

import com.evbevio.qqhapp.R;
import com.evbevio.qqhapp.model.InvitedPeople;

import java.text.SimpleDateFormat;
import java.util.Date;

public class InviteRecordHolder extends AbstractViewHolder<InvitedPeople> {

    public TextView username;
    public TextView regTime;

    public InviteRecordHolder(View itemView) {
        super(itemView);
        username = (TextView) itemView.findViewById(R.id.invite_username);
        regTime = (TextView) itemView.findViewById(R.id.invite_reg_time);
    }

    @Override
    public void bindViewHolder(InvitedPeople model) {
        username.setText(model.getUsername());
        // reg_time holds seconds, so it is multiplied by 1000 for the Date constructor, which
        // takes milliseconds.
        String regTimeValue = transferLongToDate("yyyy-MM-dd HH:mm:ss", (Long.valueOf(model.getReg_time())) * 1000L);
        regTime.setText(regTimeValue);
    }
    /**
     * Builds a new SimpleDateFormat on each call, using the device's default locale and time zone.
     */
    public String transferLongToDate(String dateFormat, Long millSec) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        Date date = new Date(millSec);
        return sdf.format(date);
    }
}
