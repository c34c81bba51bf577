/*
 * Shows one text value in a TextView with emoji spans at size 30 and forwards taps to an optional
 * callback. Text and callback must be set before the view is created, because setText does not
 * update a view that already exists.
 */
package com.fenvirel.im.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvirel.synchfun.R;

import app.util2.EmojiHelper;

public class TextViewFragment extends Fragment {

    private TextViewClickCallback clickCallback;
    private CharSequence text;
    private TextView textView;

    public TextViewFragment() {
        text = null;
    }

    public void setClickCallback(TextViewClickCallback callback) {
        clickCallback = callback;
    }

    public void setText(CharSequence value) {
        text = value;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View rootView = layoutInflater.inflate(R.layout.S2, viewGroup, false);
        textView = (TextView) rootView.findViewById(R.id.fc);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored when no callback is set.
                if (clickCallback != null) {
                    clickCallback.onClick();
                }
            }
        });
        // A null text leaves the layout's own text as it is.
        if (text != null) {
            textView.setText(EmojiHelper.buildEmojiSpannableSized(getActivity().getBaseContext(), text, 30));
        }
        return rootView;
    }

    public interface TextViewClickCallback {
        void onClick();
    }
}
