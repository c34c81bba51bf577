/*
 * Shows a form for creating or editing a group task item and hands it back to the caller as JSON.
 * When the "item" extra parses, the form is prefilled, the max-number field is hidden, and the end
 * date can only be changed while the item's state is 0. Otherwise a new item is built. The date
 * picker calls onDateSet, which stores a day count in duration, and the submit handler checks the
 * fields and duration before setting the result and finishing.
 */
package com.fenvirel.group;

import app.upload2.GroupUtils;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.group.model.GTItemsModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.DatePickerView.DatePickerDialog;

import java.util.Calendar;

import app.util2.CommonUtils;
import app.util2.ToastUtils;

public class GTIsInfoEditActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener
{
    private EditText nameEdit;
    private EditText describeEdit;
    private EditText maxNumEdit;
    private Button submitButton;
    private LinearLayout dateLayout;
    private TextView dateView;
    private TextView hintView;

    private GTItemsModel item;

    /**
     * Days from today to the chosen end date. In create mode it stays 0 until a date is picked,
     * and submit refuses any value of 0 or below.
     */
    private int duration=0;

    private String nameText;
    private String describeText;

    @Override
    public void onDateSet(DatePickerDialog view,int year,int monthOfYear,int dayOfMonth)
    {
        // monthOfYear is zero-based because the picker is opened with Calendar.MONTH, so index 2
        // is shown as 3. The unshifted value goes to daysUntil.
        dateView.setText(getResources().getString(R.string.e6)+String.format("%d-%d-%d",year,monthOfYear+1,dayOfMonth));
        duration= GroupUtils.daysUntil(year,monthOfYear,dayOfMonth);
        // Only warns here; the value is still stored, and the submit check rejects it again.
        if(duration<=0)
            ToastUtils.show(getResources().getString(R.string.Ta));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            // A missing or unparsable extra leaves item null, which puts the screen in create
            // mode.
            item=JSON.parseObject(getIntent().getStringExtra("item"),GTItemsModel.class);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        maxNumEdit=(EditText)findViewById(R.id.Na);
        // Allows one character, so the entered maximum is a single digit.
        maxNumEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        hintView=(TextView)findViewById(R.id.Ka);

        if(item!=null)
        {
            setTitle(R.string.E6);

            duration=item.getDuration();
            // The maximum is fixed once an item exists. Hiding the field also makes submit skip
            // updating it.
            maxNumEdit.setVisibility(View.GONE);
            hintView.setText(getResources().getString(R.string.n0)+String.format(getResources().getString(R.string.ye),item.getMaxNum()));
        }
        else
            setTitle(R.string.f);

        nameEdit=(EditText)findViewById(R.id.Ma);
        submitButton=(Button)findViewById(R.id.La);
        submitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                nameText=nameEdit.getEditableText().toString();
                // describeEdit is read at click time, after onCreate has assigned it further down.
                describeText=describeEdit.getEditableText().toString();

                if(CommonUtils.isEmptyText(nameText)||CommonUtils.isEmptyText(describeText))
                {
                    ToastUtils.showWithContext(GTIsInfoEditActivity.this,getResources().getString(R.string.t5));
                    return;
                }

                if(duration<=0)
                {
                    ToastUtils.show(getResources().getString(R.string.Ta));
                    return;
                }

                // Nothing changed, so the activity finishes without setting a result.
                if(item!=null&&item.getName().equals(nameText)&&item.getDescribe().equals(describeText)&&item.getDuration()==duration)
                {
                    ToastUtils.show(getResources().getString(R.string.Jd));
                    finish();
                    return;
                }

                if(item==null)
                    item=new GTItemsModel();
                item.setName(nameText);
                item.setDescribe(describeText);
                item.setDuration(duration);
                // The field is visible only in create mode.
                if(maxNumEdit.getVisibility()!=View.GONE)
                {
                    int maxNum= CommonUtils.parseIntOr(maxNumEdit.getEditableText().toString(),0);
                    // A parsed 0 is stored as 1; a digit such as 5 is stored as is.
                    if(maxNum==0)
                        item.setMaxNum(1);
                    else
                        item.setMaxNum(maxNum);
                }

                Intent intent=new Intent();
                intent.putExtra("item",JSON.toJSONString(item));
                // The caller receives the JSON item with GroupUtils.requestCodeFirst as the result
                // code.
                setResult(GroupUtils.requestCodeFirst,intent);
                finish();
            }
        });

        describeEdit=(EditText)findViewById(R.id.Ha);
        dateView=(TextView)findViewById(R.id.Ja);
        // A nonzero state locks the end date: the label is dimmed here, and the click handler
        // below ignores taps.
        if(item!=null&&item.getState()!=0)
            dateView.setTextColor(0xAAE6E6E6);
        dateLayout=(LinearLayout)findViewById(R.id.Ia);
        dateLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(item!=null&&item.getState()!=0)
                    return;
                Calendar calendar=Calendar.getInstance();
                DatePickerDialog.newInstance(GTIsInfoEditActivity.this,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH)).show(getFragmentManager(),"Datepickerdialog");
            }
        });

        if(item!=null)
        {
            nameEdit.setText(item.getName());
            describeEdit.setText(item.getDescribe());
            submitButton.setText(getResources().getString(R.string.B5));
            // The end date comes from the current time plus the stored duration, keeping only the
            // first ten characters of the formatted text.
            dateView.setText(getResources().getString(R.string.e6)+GroupUtils.formatDayEnd(System.currentTimeMillis()/1000,item.getDuration()).substring(0,10));
        }
        else
            submitButton.setText(getResources().getString(R.string.C5));
    }
    @Override
    protected int myLayoutId()
    {
        return R.layout.K;
    }
}
