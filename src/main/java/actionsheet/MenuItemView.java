/*
 * One menu row that inflates its layout into itself and shows a LabelItem's text, with an icon
 * taken from the item's secondary value.
 */
package actionsheet;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvirel.base.LabelItem;
import com.fenvirel.synchfun.R;

public class MenuItemView extends LinearLayout {
    private TextView tv;
    private ImageView img;

	public MenuItemView(Context context) {
		super(context);
		initLayout(context);
	}

    private void initLayout(Context context) {
        View.inflate(context, R.layout.q6, this);
        tv = (TextView) findViewById(R.id.Rg);
        img = (ImageView) findViewById(R.id.Qg);
    }

    public void setMenu(LabelItem menu){
    	// A null item leaves the previous text and icon on screen.
    	if (menu == null) {
			return;
		}

    	tv.setText(menu.getText());
    	// The secondary value is used directly as an image resource id.
    	img.setImageResource(menu.getSecondaryValue());
    }
}
