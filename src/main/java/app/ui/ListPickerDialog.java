/*
 * Shows a list of mixed item objects in a SearchDialog, with an optional search box that filters
 * rows by a case-insensitive substring of each item's label. Callers set items, the preselected
 * item and an OnSelectListener through setSingleChoiceItems, then call show, which builds the
 * view, dialog and ItemAdapter. Labels are derived per item type in both the filter and getView. A
 * tapped row marks its check icon and passes its item object to the listener, while closing is
 * left to the listener or the cross icon.
 */
package app.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnevo.swiper1.R;
import com.jalnevo.swiper1.objects.CPEvent;
import com.jalnevo.swiper1.objects.Categories;

import app.SwiperAppUtils;
import app.payment.Contact;
import app.payment.ConnectCampaignForm;
import app.payment.ConnectCampaignInfo;
import app.payment.Country;
import app.payment.DisplayPair;
import app.payment.NamePair;
import app.payment.TextHolder;

import java.util.Vector;

public class ListPickerDialog {
    private ItemAdapter adapter;
    /**
     * Every row view the adapter has inflated, used to reset all check icons when a row is tapped.
     */
    Vector<View> cellViews;
    /**
     * When it is a Categories, recycled rows for the category with the same catId are hidden.
     */
    Object currentCategory = null;
    private SearchDialog dialog;
    private EditText etSearch;
    private Context context;
    private ListView listView;
    private OnSelectListener listener;
    /**
     * Item whose row is drawn checked, compared per type in getView.
     */
    Object selectedItem;
    boolean showSearch;
    private String title;
    private Vector<Object> items;
    boolean cancelable = false;
    public ListPickerDialog(Context context, String title, boolean cancelable) {
        this.context = context;
        this.title = title;
        this.cancelable=cancelable;
    }

    /**
     * Only valid after show, which creates dialog.
     */
    public void dismiss(){
        dialog.dismiss();
    }
    /**
     * items must be a Vector, and the cast is unchecked. A null selectedItem becomes a plain
     * Object, so every instanceof check in getView and show fails and no row starts checked. This
     * overload leaves showSearch false.
     */
    public void setSingleChoiceItems(Object items, Object selectedItem, OnSelectListener listener) {
        this.items = (Vector<Object>) items;
        this.selectedItem=selectedItem;
        this.listener = listener;
        this.showSearch = false;
        if(selectedItem==null)
            this.selectedItem=new Object();
    }

    public void setSingleChoiceItems(Object items, Object selectedItem, OnSelectListener listener, boolean showSearch) {
        this.items = (Vector<Object>) items;
        this.selectedItem=selectedItem;
        this.listener = listener;
        this.showSearch = showSearch;
        if(selectedItem==null)
            this.selectedItem=new Object();
    }

    public void show() {
        // Without items nothing is built and no dialog appears.
        if (items == null)
            return;

        cellViews = new Vector<View>();
        View view = LayoutInflater.from(context).inflate(R.layout.custom_builder, null);

        // w is the shorter screen side and h the longer; in landscape h drops to w. On a 1080x1920
        // screen the dialog is 1080 by 1920-240 = 1680 in portrait and 1080 by 1080-135 = 945 in
        // landscape.
        int w = SwiperAppUtils.screenWidth <= SwiperAppUtils.screenHeight ? SwiperAppUtils.screenWidth : SwiperAppUtils.screenHeight;
        int h = SwiperAppUtils.screenWidth >= SwiperAppUtils.screenHeight ? SwiperAppUtils.screenWidth : SwiperAppUtils.screenHeight;
        int currentOrientation = context.getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            h = w;
        }
        dialog = new SearchDialog(context, view, w, h-h/8,cancelable);
        final TextView tvTitle = (TextView) view.findViewById(R.id.tvTitleBuider);
        ImageView ivCross = (ImageView) view.findViewById(R.id.ivCross);
        // Any touch event on the cross, including the first down, closes the dialog; returning
        // false leaves the event unconsumed.
        ivCross.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return false;
            }
        });
        etSearch = (EditText) view.findViewById(R.id.etSelectItem);
        tvTitle.setText(title);
        tvTitle.setTypeface(SwiperAppUtils.boldFont);
        etSearch.setTypeface(SwiperAppUtils.regularFont);
        etSearch.setHint(context.getResources().getString(R.string.enterSearchText));
        if (showSearch) {
            etSearch.setVisibility(View.VISIBLE);
        }
        listView = (ListView) view.findViewById(R.id.lvSelectCountry);
        listView.setDivider(context.getResources().getDrawable(R.drawable.saprter_bg));
        listView.setFadingEdgeLength(0);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setVerticalScrollBarEnabled(false);
        listView.setSmoothScrollbarEnabled(true);

        adapter = new ItemAdapter(items);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Every inflated row is reset to unchecked first so only the tapped row shows
                // checked; the listener then gets the item stored in the row's tag by getView.
                for (int i = 0; i < cellViews.size(); i++) {
                    ImageView ivSelected = (ImageView) cellViews.get(i).findViewById(R.id.ivSelected);
                    ivSelected.setBackgroundResource(R.drawable.unchecked);

                }

                ImageView ivSelected = (ImageView) v.findViewById(R.id.ivSelected);
                ivSelected.setBackgroundResource(R.drawable.checked);
                listener.onClick(ListPickerDialog.this, v.getTag());

            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence charsequence, int i, int j, int k) {

            }

            public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {

            }

            public void afterTextChanged(Editable editable) {
                // An empty query restores the full list; otherwise matches are copied into a new
                // Vector, so items itself is never changed.
                if (!editable.toString().equalsIgnoreCase("")) {
                    Vector<Object> tempItems = new Vector<Object>();
                    for (int i = 0; items != null && i < items.size(); i++) {
                        // The label rules follow getView for the types handled here, and later
                        // checks overwrite earlier ones; Categories and Contact items keep an
                        // empty label, so any non-empty query drops them.
                        String current = "";
                        Object oo = items.get(i);
                        if (oo instanceof String) {
                            current = "" + ((String)oo);

                        }
                        if (oo instanceof Country) {
                            current = ((Country)oo).name;

                        }
                        if (oo instanceof NamePair) {
                            current = ((NamePair)oo).label;

                        }
                        if (oo instanceof ConnectCampaignInfo) {
                            current = ((ConnectCampaignInfo)oo).campaignName;
                            if(current.equalsIgnoreCase(""))
                                current="No campaign";

                        }
                        if (oo instanceof ConnectCampaignForm) {
                            current = ((ConnectCampaignForm)oo).campaignNameValue;
                            if(current.equalsIgnoreCase(""))
                                current="No connect form";

                        }
                        if (oo instanceof TextHolder) {
                            current = ((TextHolder)oo).text;

                        }
                        if (oo instanceof CPEvent) {
                            current = ((CPEvent)oo).getEventName();

                        }
                        if (oo instanceof DisplayPair) {
                            current = ((DisplayPair)oo).getDisplayName() ;

                        }
                        // Case-insensitive substring match: query "ra" keeps "France" and
                        // "Brazil".
                        if (current.toLowerCase().contains(editable.toString().toLowerCase()))
                            tempItems.add(items.get(i));
                    }

                    // With no matches the list is hidden rather than shown empty, and stays hidden
                    // until a later query matches or the box is cleared.
                    if (tempItems.size() <= 0) {
                        listView.setVisibility(View.GONE);

                    } else {
                        listView.setVisibility(View.VISIBLE);

                        adapter.setItems(tempItems);

                    }

                } else {
                    listView.setVisibility(View.VISIBLE);
                    adapter.setItems(items);

                }

            }
        } );
        // Setting the text after the watcher is attached runs the filter, so the dialog opens
        // showing rows that match the preselected name, with the cursor placed at its end.
        if(selectedItem instanceof Country){
            etSearch.setText(((Country)selectedItem).name);
            etSearch.setSelection(etSearch.getText().toString().length());
        }
        if(selectedItem instanceof ConnectCampaignInfo){
            etSearch.setText(((ConnectCampaignInfo)selectedItem).campaignName);
            etSearch.setSelection(etSearch.getText().toString().length());
        }
        if(selectedItem instanceof ConnectCampaignForm){
            etSearch.setText(((ConnectCampaignForm)selectedItem).campaignNameValue);
            etSearch.setSelection(etSearch.getText().toString().length());
        }
        dialog.show();
    }

    /**
     * Adapter over whichever Vector is current: the full items or a filtered copy from the search
     * watcher.
     */
    private class ItemAdapter extends BaseAdapter {
        private Vector<Object> items;

        /**
         * Replaces the backing list and tells the ListView to redraw; the Vector passed in is not
         * copied.
         */
        private void setItems(Vector<Object> items2) {
            this.items = items2;
            notifyDataSetChanged();
        }

        public ItemAdapter(Vector<Object> arrList) {
            items = arrList;
        }

        public int getCount() {
            if(items==null)
                return 0;
            else
            return items.size();
        }

        /**
         * Returns the position, not the item; the click handler reads the item from the row tag
         * instead.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            Object oo = items.get(position);
            // A recycled row matching currentCategory is hidden; a freshly inflated row is not.
            if(oo instanceof Categories) {
                Categories cat=(Categories)oo;
                if(currentCategory!=null && currentCategory instanceof Categories) {
                    if(((Categories)currentCategory).catId==cat.catId && convertView!=null)
                        convertView.setVisibility(View.GONE);
                }
            }

            LinearLayout mainView = null;
            // Only freshly inflated rows are added to cellViews, so each row view appears there
            // once however often it is recycled.
            if (convertView == null) {

                final LayoutInflater inflater = LayoutInflater.from(context);
                mainView = (LinearLayout) inflater.inflate(R.layout.custom_builder_cell, null);
                cellViews.add(mainView);

            } else {
                mainView = (LinearLayout) convertView;
            }

            final TextView tvSelectCountry = (TextView) mainView.findViewById(R.id.tvSelectUrCountry);
            final ImageView ivSelected = (ImageView) mainView.findViewById(R.id.ivSelected);
            String m= "";
            // isCurrent decides the check icon and is set only when selectedItem has the type that
            // the matching branch compares against.
            boolean isCurrent = false;
            if (oo instanceof String) {
                m = (String)oo;

                if (selectedItem instanceof  String) {
                    String qq = (String)selectedItem;
                    if (qq.equalsIgnoreCase(m)) {
                        isCurrent = true;

                    }
                }

            }
            else if(oo instanceof  Country){
                m = ((Country) oo).name;

                if (selectedItem instanceof  Country) {
                    Country qq = (Country)selectedItem;
                    if (qq.name.equalsIgnoreCase(m)) {
                        isCurrent = true;

                    }
                }
                ivSelected.setVisibility(View.GONE);

            }
            else if(oo instanceof  ConnectCampaignInfo){
                m = ((ConnectCampaignInfo) oo).campaignName;
                if(m.equalsIgnoreCase(""))
                    m="No campaign";
                if (selectedItem instanceof  ConnectCampaignInfo) {
                    ConnectCampaignInfo qq = (ConnectCampaignInfo)selectedItem;
                    if (qq.campaignName.equalsIgnoreCase(m)) {
                        isCurrent = true;

                    }
                }
                ivSelected.setVisibility(View.GONE);

            }
            else if(oo instanceof  ConnectCampaignForm){
                m = ((ConnectCampaignForm)oo).campaignNameValue;
                if(m.equalsIgnoreCase(""))
                    m="No connect form";
                if (selectedItem instanceof  ConnectCampaignForm) {
                    ConnectCampaignForm qq = (ConnectCampaignForm)selectedItem;
                    if (qq.campaignNameValue.equalsIgnoreCase(m)) {
                        isCurrent = true;

                    }
                }
                ivSelected.setVisibility(View.GONE);

            }
            else if (oo instanceof  Categories){
                m=((Categories)oo).name;

                if (selectedItem instanceof  Categories) {
                    Categories qq = (Categories)selectedItem;
                    // Names are compared with ==, so only the same String instance marks a
                    // category current.
                    if (qq.name == m) {
                        isCurrent = true;

                    }
                }
            }
            else if(oo instanceof  Contact){
                Contact contact=(Contact)oo;
                // A contact's label joins full name and phone with a tab, and it is current only
                // when selectedItem is a String exactly equal to that label, case included.
                m = contact.getFullname()+"\t"+contact.phone;
                if (selectedItem instanceof  String) {
                    String qq = (String)selectedItem;
                    if (qq.equals(m)) {
                        isCurrent = true;

                    }
                }
            }
            else if(oo instanceof  NamePair){
                m = ((NamePair)oo).label;
                ivSelected.setVisibility(View.GONE);
            }
            else if(oo instanceof  TextHolder){
                m = ((TextHolder)oo).text;
                ivSelected.setVisibility(View.GONE);
            }
            // CPEvent and DisplayPair are tested with separate ifs rather than else-if, so their
            // labels replace any set by an earlier branch.
            if(oo instanceof CPEvent){
                m = ((CPEvent)oo).getEventName();
                ivSelected.setVisibility(View.GONE);

            }if(oo instanceof DisplayPair){
                m = ((DisplayPair)oo).getDisplayName();
                ivSelected.setVisibility(View.GONE);

            }

            tvSelectCountry.setText(m);
            tvSelectCountry.setTypeface(SwiperAppUtils.regularFont);
            if (isCurrent)
                ivSelected.setBackgroundResource(R.drawable.checked);
            else
                ivSelected.setBackgroundResource(R.drawable.unchecked);

            // The tag carries the item object so the click listener can pass it back without using
            // getItem.
            mainView.setTag(oo);
            return mainView;
        }
    }

    /**
     * Receives the dialog along with the tapped item, so the handler can dismiss it.
     */
    public interface OnSelectListener {
        void onClick(ListPickerDialog listPickerDialog, Object obj);
    }
}
