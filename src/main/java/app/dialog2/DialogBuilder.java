/*
 * Builds Android dialogs from a layout resource. Per-view settings (text, click listener,
 * dismiss-on-click) are recorded by view id before any dialog exists. build() then inflates the
 * layout, applies each recorded entry to the matching view, and sets the content and cancel
 * behaviour. Setters return the builder so calls chain from create(), and show() is build()
 * followed by showing the dialog.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyranor.utilslibrary.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DialogBuilder {

    private final int layoutId;

    private final Context context;

    private boolean cancelable, canceledOnTouchOutside;

    /**
     * Maps each view id (autoboxed to Integer) to its ViewOptions. Entries stay after build(), so
     * one builder can produce several dialogs, each with a freshly inflated layout and the same
     * settings.
     */
    private HashMap viewOptions = new HashMap();

    private DialogBuilder(Context context, int layoutId){
        this.context = context;
        this.layoutId = layoutId;

        cancelable = true;
        canceledOnTouchOutside = true;
    }

    public static DialogBuilder create(Context context, int layoutId){
        return new DialogBuilder(context, layoutId);
    }


    /**
     * Creates and stores an empty entry on first use, so separate setters for the same id add to
     * one shared entry instead of replacing each other.
     */
    private ViewOptions getViewOptions(int viewId){
        ViewOptions v = (ViewOptions) viewOptions.get(viewId);
        if(v == null)
            viewOptions.put(viewId,v = new ViewOptions(viewId));

        return v;
    }

    private void bindView(final Dialog dialog, final View view, final ViewOptions viewOption){
        // Every view with an entry is forced visible, even if the layout hides it.
        view.setVisibility(View.VISIBLE);
        // Zero means unset for both background fields. If both are set, the resource is applied
        // last and replaces the colour.
        if(viewOption.getBackgroundColor()!=0)
            view.setBackgroundColor(viewOption.getBackgroundColor());
        if(viewOption.getBackgroundRes()!=0)
            view.setBackgroundResource(viewOption.getBackgroundRes());
        if(view instanceof TextView){
            // Text applies only to TextView subclasses, and null or empty text keeps the layout's
            // own text.
            if(!TextUtils.isEmpty(viewOption.getText()))
                ((TextView)view).setText(viewOption.getText());
        }

        // A listener is installed on every configured view, even one with only text set. Dismissal
        // runs before the caller's listener, which still receives the clicked view.
        view.setOnClickListener((_View)->{
            if(viewOption.isDismissOnClick())
                dialog.dismiss();
            if(viewOption.getClickListener()!=null)
                viewOption.getClickListener().onClick(_View);
        });

    }

    private void bindViews(Dialog dialog, View contentView){
        for(Map.Entry entry : (Set<Map.Entry>) viewOptions.entrySet()){
            View view = contentView.findViewById((int)entry.getKey());
            bindView(dialog,view, (ViewOptions) entry.getValue());
        }
    }


    public Dialog build(){
        // Each call makes a new Dialog with the R.style.first theme. The layout is inflated with
        // no parent, so the root's XML layout params are not applied.
        Dialog dialog = new Dialog(context,R.style.first);

        View contentView = LayoutInflater.from(context).inflate(layoutId, null);

        bindViews(dialog, contentView);

        dialog.setContentView(contentView);

        dialog.setCancelable(cancelable);

        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);



        return dialog;
    }

    public DialogBuilder setCancelable(boolean cancelable){
        this.cancelable = cancelable;
        return this;
    }

    public DialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside){
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }


    public DialogBuilder setDismissOnClick(int viewId,boolean dismissOnClick){
        ViewOptions viewOptions = getViewOptions(viewId);
        viewOptions.setDismissOnClick(dismissOnClick);
        return this;
    }

    public DialogBuilder setOnClickListener(int viewId, View.OnClickListener listener){
        ViewOptions viewOptions = getViewOptions(viewId);
        viewOptions.setClickListener(listener);
        return this;
    }

    public DialogBuilder setTextRes(int viewId, int textRes){
         ViewOptions viewOptions = getViewOptions(viewId);
         // The resource is resolved to a string now, with the builder's context, not at build
         // time.
         viewOptions.setText(this.context.getString(textRes));
         return this;
    }
    public DialogBuilder setText(int viewId,String text){
        ViewOptions viewOptions = getViewOptions(viewId);
        viewOptions.setText(text);
        return this;
    }
    public Dialog show(){
        Dialog dialog = build();
        dialog.show();
        return dialog;
    }



    private static class ViewOptions{
        private int viewId;
        private int backgroundColor;
        private int backgroundRes;
        private boolean dismissOnClick;
        private String text;
        private View.OnClickListener clickListener;

        public ViewOptions(int viewId){
            this.viewId = viewId;
            this.backgroundColor = 0;
            this.backgroundRes = 0;
            this.text = null;
            this.dismissOnClick = false;
            this.clickListener = null;
        }

        public int getBackgroundColor() {
            return backgroundColor;
        }

        public View.OnClickListener getClickListener() {
            return clickListener;
        }

        public int getBackgroundRes() {
            return backgroundRes;
        }

        public String getText() {
            return text;
        }

        public boolean isDismissOnClick() {
            return dismissOnClick;
        }

        public void setDismissOnClick(boolean dismissOnClick) {
            this.dismissOnClick = dismissOnClick;
        }

        public void setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public void setText(String text){
        	this.text = text;
        }
    }
}
