/*
 * Shows three check-in/check-out display options as checkboxes. Their starting state comes from an
 * integer saved per account. On save, the three choices are turned back into a stored integer.
 * initializes inflates the layout, decodes the saved value into each option's image and tag, then
 * attaches toggle listeners and a save listener. Each option layout's tag is the only record of
 * whether it is checked. The save handler joins those tags into a string such as "1:0:1" and
 * stores the index of the matching entry in SwiperAppUtils.cardCodes.
 */
package com.jalnevo.swiper1.cpevents;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnevo.swiper1.BaseMenuActivity;
import com.jalnevo.swiper1.R;

import app.PreferenceStore;
import app.SwiperAppUtils;

public class CPEventsCheckInOutSettings extends BaseMenuActivity
{
    private LinearLayout rootView;
    private LinearLayout displayOpt1Layout;
    private LinearLayout displayOpt2Layout;
    private LinearLayout displayOpt3Layout;
    private TextView titleView;

    /**
     * -1 means no value has been read yet. initializes only loads from preferences while the field
     * is still -1, so a second call on the same instance keeps the first value read.
     */
    private int displayMode = -1;

    @Override
    public void initializes() 
    {
        slideHolder.setBackgroundResource(R.color.gray);
        preferences = new PreferenceStore(this);

        mainScrollView.setVisibility(View.VISIBLE);
        middleLayout.setVisibility(View.GONE);

        subTitleLayout.setVisibility(View.VISIBLE);
        subTitleView.setText("Event Settings");
        btnBack.setVisibility(View.VISIBLE);

        saveChangesLayout.setVisibility(View.VISIBLE);
        saveButtonLayout.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                finish();
            }
        });
        
        // The layout is inflated with no parent and added to bodyLayout at full size after
        // bodyLayout is cleared, so this screen's body holds only this layout.
        rootView = (LinearLayout) layoutInflater.inflate(R.layout.activity_events_checkinout_settings, null);
        bodyLayout.removeAllViews();
        bodyLayout.addView(rootView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        titleView = (TextView) rootView.findViewById(R.id.tvCheckinoutTitle);
        titleView.setTypeface(SwiperAppUtils.boldFont);

        displayOpt1Layout = (LinearLayout) rootView.findViewById(R.id.llCheckInOutDiplayOpt1);
        displayOpt2Layout = (LinearLayout) rootView.findViewById(R.id.llCheckInOutDiplayOpt2);
        displayOpt3Layout = (LinearLayout) rootView.findViewById(R.id.llCheckInOutDiplayOpt3);

        ((TextView) displayOpt1Layout.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
        ((TextView) displayOpt2Layout.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
        ((TextView) displayOpt3Layout.getChildAt(1)).setTypeface(SwiperAppUtils.regularFont);
        
        // The key is checkInOutPositionKey followed by the account id, so each account keeps its
        // own value. When nothing is saved, the default 7 is used, and the three checks below
        // decode 7 as all options checked.
        if (displayMode == -1)
        	displayMode = preferences.getIntFromPreference(PreferenceStore.checkInOutPositionKey+SwiperAppUtils.userAccount.accountId, 7);

        // The saved value is read as three flags: option 1 is checked for values above 3, option 2
        // for 2, 3, 6 and 7, and option 3 for odd values. For example, 5 gives option 1 checked,
        // option 2 unchecked and option 3 checked, while 0 leaves all three unchecked.
        if (displayMode > 3) 
        {
            ((ImageView) displayOpt1Layout.getChildAt(0)).setBackgroundResource(R.drawable.checkbox_on);
            // The tag is stored as an Integer. The click and save handlers read it back through
            // toString, which gives "1" or "0".
            displayOpt1Layout.setTag(1);
        } 
        else 
        {
            ((ImageView) displayOpt1Layout.getChildAt(0)).setBackgroundResource(R.drawable.checkbox_off);
            displayOpt1Layout.setTag(0);
        }
        if (displayMode == 2 || displayMode == 3 || displayMode == 6 || displayMode == 7) 
        {
            ((ImageView) displayOpt2Layout.getChildAt(0)).setBackgroundResource(R.drawable.checkbox_on);
            displayOpt2Layout.setTag(1);
        } 
        else 
        {
            ((ImageView) displayOpt2Layout.getChildAt(0)).setBackgroundResource(R.drawable.checkbox_off);
            displayOpt2Layout.setTag(0);
        }
        if (displayMode != 0 && displayMode % 2 != 0) 
        {
            ((ImageView) displayOpt3Layout.getChildAt(0)).setBackgroundResource(R.drawable.checkbox_on);
            displayOpt3Layout.setTag(1);
        } 
        else 
        {
            ((ImageView) displayOpt3Layout.getChildAt(0)).setBackgroundResource(R.drawable.checkbox_off);
            displayOpt3Layout.setTag(0);
        }

        // Each option toggles its checkbox; the tag holds "1" when checked and "0" otherwise
        displayOpt1Layout.setOnClickListener(new View.OnClickListener() 
        {

            @Override
            public void onClick(View view) 
            {
                // view is the clicked layout itself, so the tag tested here is the same one this
                // branch overwrites.
                if (view.getTag().toString().equalsIgnoreCase("1")) 
                {
                    ((ImageView) displayOpt1Layout.getChildAt(0)).setBackgroundResource(R.drawable.checkbox_off);
                    displayOpt1Layout.setTag(0);
                } 
                else 
                {
                    ((ImageView) displayOpt1Layout.getChildAt(0)).setBackgroundResource(R.drawable.checkbox_on);
                    displayOpt1Layout.setTag(1);
                }

            }

        });

        displayOpt2Layout.setOnClickListener(new View.OnClickListener() 
        {

            @Override
            public void onClick(View view) 
            {
                if (view.getTag().toString().equalsIgnoreCase("1")) 
                {
                    ((ImageView) displayOpt2Layout.getChildAt(0)).setBackgroundResource(R.drawable.checkbox_off);
                    displayOpt2Layout.setTag(0);
                } 
                else 
                {
                    ((ImageView) displayOpt2Layout.getChildAt(0)).setBackgroundResource(R.drawable.checkbox_on);
                    displayOpt2Layout.setTag(1);
                }

            }

        });

        displayOpt3Layout.setOnClickListener(new View.OnClickListener() 
        {

            @Override
            public void onClick(View view) 
            {
                if (view.getTag().toString().equalsIgnoreCase("1")) 
                {
                    ((ImageView) displayOpt3Layout.getChildAt(0)).setBackgroundResource(R.drawable.checkbox_off);
                    displayOpt3Layout.setTag(0);
                } 
                else 
                {
                    ((ImageView) displayOpt3Layout.getChildAt(0)).setBackgroundResource(R.drawable.checkbox_on);
                    displayOpt3Layout.setTag(1);
                }

            }

        });

        // This is the listener left on the save button when initializes finishes.
        saveButtonLayout.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                // Tags are joined in option order with colons, so options 1 and 3 checked and
                // option 2 unchecked give "1:0:1".
                String requestCode = displayOpt1Layout.getTag().toString() + ":" + displayOpt2Layout.getTag().toString() + ":" + displayOpt3Layout.getTag().toString();

                // The saved number is the position i of the matching code, compared ignoring case,
                // not a value computed from the flags. If no code matches, nothing is written and
                // the stored value stays as it was. If several match, each is written in turn and
                // the last index wins.
                for (int i = 0; i < SwiperAppUtils.cardCodes.length; i++)
                {
                    if (requestCode.equalsIgnoreCase(SwiperAppUtils.cardCodes[i])) 
                    {
                        preferences.saveIntInPreference(PreferenceStore.checkInOutPositionKey+SwiperAppUtils.userAccount.accountId, i);
                        preferences.commitPreference();
                    }
                }

                // finish runs whether or not a value was saved, so an unmatched combination closes
                // the screen without any message.
                finish();
            }
        });

    }

    @Override
    public void onStart()
    {
        isMenuActivity();
        super.onStart();
    }


    @Override
    public void onBackPressed() 
    {
        super.onBackPressed();
    }


    @Override
    public void loadData() 
    {
        
    }

}
