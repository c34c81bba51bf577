/*
 * Two-tab switch inflated from R.layout.J3. Tabs R.id.nd and R.id.od carry tags 0 and 1 and are
 * paired with the indicator images R.id.ld and R.id.md. A click on the tab that is not current
 * recolours both tabs and both indicators, then is passed to the listener set through setListener.
 * A click on the current tab does nothing.
 */
package com.fenvirel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvirel.synchfun.R;

import java.util.ArrayList;
import java.util.List;

public class ImFriendListTabView extends RelativeLayout implements View.OnClickListener{

    private Context context;
    List tabs;
    /**
     * Starts at 0, so a first click on the first tab is ignored. No colours are set at
     * construction, so the initial look comes from the layout.
     */
    private int selectedIndex =0;

    private TextView firstTab;
    private TextView secondTab;
    private ImageView firstIndicator;
    private ImageView secondIndicator;
    
    private View.OnClickListener listener;


    public ImFriendListTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        View.inflate(context, R.layout.J3, this);

        firstTab = ((TextView) findViewById(R.id.nd));
        secondTab = ((TextView) findViewById(R.id.od));

        firstTab.setOnClickListener(this);
        secondTab.setOnClickListener(this);

        firstIndicator = (ImageView) findViewById(R.id.ld);
        secondIndicator = (ImageView) findViewById(R.id.md);

        firstTab.setTag(0);
        secondTab.setTag(1);

        tabs = new ArrayList<>();
        tabs.add(firstTab);
        tabs.add(secondTab);
    }


    /**
     * Index 1 gives the second tab R.color.s text and indicator, and gives the first R.color.t
     * text and an R.color.D indicator. Any other index does the reverse.
     */
    private void updateTabColors(int index) {
       if (index == 1) {
            secondTab.setTextColor(context.getResources().getColor(R.color.s));
       		firstTab.setTextColor(context.getResources().getColor(R.color.t));
            secondIndicator.setBackgroundColor(context.getResources().getColor(R.color.s));
            firstIndicator.setBackgroundColor(context.getResources().getColor(R.color.D));

       } else {
            firstTab.setTextColor(context.getResources().getColor(R.color.s));
            secondTab.setTextColor(context.getResources().getColor(R.color.t));

            firstIndicator.setBackgroundColor(context.getResources().getColor(R.color.s));
            secondIndicator.setBackgroundColor(context.getResources().getColor(R.color.D));
       }
        
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    @Override
    public void onClick(View v) {
        int position =(Integer)v.getTag();
        // Colours change before the listener runs. The listener receives the clicked tab view,
        // whose tag is its index.
        if (selectedIndex != position) {
        	updateTabColors(position);
            selectedIndex= position;
        	if(listener!=null)
        		listener.onClick(v);
        }

    }

	public void setListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	
}
