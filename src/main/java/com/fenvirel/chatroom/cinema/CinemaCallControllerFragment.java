/*
 * Shows one side of a call: the other user's name and avatar, a status line, and accept, refuse
 * and cancel buttons whose presses go to a CallActionListener. The owner sets it up through
 * setUser, setOutgoing, setListener and setCallInfo before it is shown, because onCreateView reads
 * outgoing for the status text and onStart reads the user and call info. Accepting first asks for
 * microphone permission through XXPermissions. Only after that does it call onAgree and switch to
 * the connected layout, where just the cancel button and its label stay visible.
 */
package com.fenvirel.chatroom.cinema;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.fenvirel.model.SimpleUser;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;

import java.util.List;

import app.permission.PermissionInterceptor;
import app.util2.ToastUtils;

public class CinemaCallControllerFragment extends Fragment {


    private TextView userNameView;
    private WebImageView avatarView;
    private ImageView acceptButton;
    private ImageView refuseButton;
    private ImageView cancelButton;
    private TextView statusText;
    private TextView acceptLabel;
    private TextView refuseLabel;
    private TextView cancelLabel;
    private TextView durationText;
    private TextView extraText;
    private SimpleUser user;

    /**
     * Receives the three button actions. None fires while no listener is set, and onAgree waits
     * for the microphone permission result.
     */
    public interface  CallActionListener{
        void  onAgree();
        void  onRefuse();
        void  onCancel();

    }

    /**
     * True when this side placed the call. It picks the first status text and makes onStart hide
     * accept and refuse.
     */
    private boolean outgoing=false;

    /**
     * Used after agreeing and, for an outgoing call, from onStart. It needs the views bound by
     * onCreateView.
     */
    private void showConnectedControls(){
        acceptButton.setVisibility(View.GONE);
        acceptLabel.setVisibility(View.GONE);
        refuseButton.setVisibility(View.GONE);
        refuseLabel.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
        cancelLabel.setVisibility(View.VISIBLE);

    }
    private CallActionListener listener;

    public void setUser(SimpleUser user) {
        this.user = user;
    }

    public void setOutgoing(boolean outgoing){
        this.outgoing=outgoing;
    }

    public  void setListener(CallActionListener listener){
        this.listener=listener;
    }

    /**
     * Call summary set by setCallInfo. onStart shows the duration only when connected is true and
     * duration is above zero, and shows the extra text only in that case and when showExtra is
     * set.
     */
    private  boolean connected=false;
    private  boolean showExtra=false;
    private  long duration=0;

    /**
     * Takes effect only if called before onStart, as the values are read only there.
     */
    public  void  setCallInfo(boolean connected,boolean  showExtra,long duration){
        this.connected=connected;
        this.showExtra=showExtra;
        this.duration=duration;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView= inflater.inflate(R.layout.N2,container,false);
        userNameView = rootView.findViewById(R.id.Pc);
        avatarView = rootView.findViewById(R.id.Oc);
        avatarView.setDefaultDrawable(R.mipmap.h);
        avatarView.setRoundCorners(true,0);
        // Caps decoded avatar bitmaps at the width in the view's layout params.
        avatarView.setMaxBitmapSize(avatarView.getLayoutParams().width);

        statusText = rootView.findViewById(R.id.Qc);
        acceptButton = rootView.findViewById(R.id.Gc);
        refuseButton = rootView.findViewById(R.id.Mc);
        cancelButton = rootView.findViewById(R.id.Ic);
        acceptLabel = rootView.findViewById(R.id.Hc);
        refuseLabel = rootView.findViewById(R.id.Nc);
        cancelLabel = rootView.findViewById(R.id.Jc);
        durationText = rootView.findViewById(R.id.Lc);
        extraText = rootView.findViewById(R.id.Kc);
        // Both stay hidden until onStart finds a connected call with a positive duration.
        // INVISIBLE keeps their space in the layout.
        durationText.setVisibility(View.INVISIBLE);
        extraText.setVisibility(View.INVISIBLE);

        acceptButton.setOnClickListener(view -> {
            if(listener!=null){
                // Both branches ask for RECORD_AUDIO first. They differ in how a grant is checked
                // and in the toast shown on denial.
                if (!outgoing) {

                    XXPermissions.with(getActivity())
                            .permission(Permission.RECORD_AUDIO)
                            .interceptor(new PermissionInterceptor(R.string.I4))
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    // all is false when only part of the request was granted. In
                                    // that case the call is not agreed and a toast is shown
                                    // instead.
                                    if (all) {
                                        listener.onAgree();
                                        statusText.setText(R.string.F5);
                                        showConnectedControls();
                                    } else {
                                        ToastUtils.showToast(R.string.Md);
                                    }
                                }

                                @Override
                                public void onDenied(List<String> permissions, boolean never) {
                                    // never means further prompts are blocked, so the permission
                                    // settings page is opened for the denied permissions instead
                                    // of showing a toast.
                                    if (never) {
                                        XXPermissions.startPermissionActivity(getActivity(), permissions);
                                    } else {
                                        ToastUtils.showToast(R.string.Md);
                                    }
                                }
                            });

                }else{

                    XXPermissions.with(getActivity())
                            .permission(Permission.RECORD_AUDIO)
                            .interceptor(new PermissionInterceptor(R.string.I4))
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    // Unlike the incoming branch, this agrees on any grant
                                    // callback without looking at all.
                                    listener.onAgree();
                                    statusText.setText(R.string.F5);
                                    showConnectedControls();
                                }

                                @Override
                                public void onDenied(List<String> permissions, boolean never) {
                                    if (never) {
                                        XXPermissions.startPermissionActivity(getActivity(), permissions);
                                    } else {
                                        ToastUtils.showToast(R.string.u9);
                                    }
                                }
                            });

                }
            }
        });

        refuseButton.setOnClickListener(view -> {
            if (listener != null) {
                listener.onRefuse();
            }
        });

        cancelButton.setOnClickListener(view -> {
            if (listener != null) {
                listener.onCancel();
            }
        });

        // Set once here from outgoing, so calling setOutgoing after view creation does not change
        // it. A later accept replaces it.
        statusText.setText(outgoing?R.string.Kb:R.string.tb);



        return  rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A null user leaves the name as laid out and the avatar on its default drawable.
        if(user!=null){
            userNameView.setText(user.getUserName());
            avatarView.setImageUrl(user.getAvatarUrl());
        }
        if(outgoing){
            showConnectedControls();
        }
        if(connected&&duration>0){
            durationText.setVisibility(View.VISIBLE);
            // Example: a duration of 45 gives the R.string.Me text, then ": 45", then the
            // R.string.xn text. The value is shown as stored, with no conversion.
            durationText.setText(getString(R.string.Me)+ ": "+duration+ getString(R.string.xn));
            if(showExtra){
                extraText.setVisibility(View.VISIBLE);
            }

        }

    }
}
