package com.fenvirel.group;

import app.upload2.GroupUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.base.LabelItem;
import com.fenvirel.group.model.GTItemsJoinerModel;
import com.fenvirel.group.model.GTItemsModel;
import com.fenvirel.im.activity.ImFriChooseActivity;
import com.fenvirel.im.chat.ManagerContact;
import com.fenvirel.im.table.Troop;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;
import com.fenvirel.web.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.ToastUtils;

public class GTIsDetailsActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Shared by the edit screen and the friend chooser; onActivityResult tells their replies apart
     * by resultCode, not by this value.
     */
    private final int requestCode=100;

    private GTItemsModel item;

    private int taskType;
    private Troop troop;
    private long troopId;
    private long gtiId;
    private long currentUserId;
    private boolean isLeader;
    private boolean isOwner;
    private boolean invite;
    /**
     * Returned from onBackPressed. It is switched to GroupUtils.requestCodeSecond once any server
     * change has succeeded.
     */
    private int resultCode= GroupUtils.requestCodeFirst;

    private TextView nameView;
    private TextView timeView;
    private TextView describeView;
    private TextView stateView;
    private TextView joinerNameView;
    private TextView joinCountView;
    private TextView maxNumView;

    private WebImageView avatarView;
    private LinearLayout joinersLayout;
    private ListView joinersList;

    private Button finishButton;
    private Button editButton;
    private Button joinButton;
    private Button inviteButton;
    Button refuseButton;
    Button quitButton;

    /**
     * Parsed from item.getJoinUsers(). It is cleared before each refill, so a failed parse leaves
     * it empty, not stale.
     */
    private List joiners=new ArrayList();
    private JoinerAdapter adapter;
    boolean modified;

    /**
     * Fetches the task from the server. It uses gtiId from the intent while item is still null,
     * otherwise the current item's id.
     */
    final void loadItem()
    {
        HashMap params=new HashMap();
        params.put("item_id",item==null?gtiId:item.getId());

        ApiRequest req=new ApiRequest("api/task/get_task_content",params);
        req.setResponseClass(GTItemsModel.class);
        req.setCallback(new ApiRequest.RequestCallback2()
        {
            @Override
            public void requestFinished(ApiRequest request)
            {
                // If the cast fails, item keeps its previous value, which may still be null.
                try
                {
                    item= (GTItemsModel) request.getDataModel();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                // When item is null, getJoinUsers throws inside this try. joiners is then left
                // empty and refreshView returns early.
                try
                {
                    joiners.clear();
                    joiners.addAll(JSON.parseArray(item.getJoinUsers(),GTItemsJoinerModel.class));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                // The view refresh is posted through BitmapUtil.runOnWorker, not done inside the
                // callback itself.
                BitmapUtil.runOnWorker(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        refreshView();
                    }
                });
            }
            // A failed load is silent: no toast, and the screen keeps what it showed.
            @Override
            public void requestFailed(ApiRequest request,int responseCode,String errMsg){}
        }).execute();
    }

    private void initViews()
    {
        nameView=(TextView)findViewById(R.id.ny);
        timeView=(TextView)findViewById(R.id.iy);
        describeView=(TextView)findViewById(R.id.jy);
        stateView=(TextView)findViewById(R.id.vy);
        joinerNameView=(TextView)findViewById(R.id.sy);
        joinCountView=(TextView)findViewById(R.id.ry);
        maxNumView=(TextView)findViewById(R.id.ly);

        joinersLayout=(LinearLayout)findViewById(R.id.ty);

        avatarView=(WebImageView)findViewById(R.id.py);
        avatarView.setRoundCorners(true,0);
        avatarView.setDefaultDrawable(R.mipmap.h);

        joinersList=(ListView)findViewById(R.id.qy);
        adapter=new JoinerAdapter();
        joinersList.setAdapter(adapter);

        finishButton=(Button)findViewById(R.id.wy);
        editButton=(Button)findViewById(R.id.my);
        joinButton=(Button)findViewById(R.id.oy);
        inviteButton=(Button)findViewById(R.id.ky);
        refuseButton=(Button)findViewById(R.id.Ly);
        quitButton=(Button)findViewById(R.id.Ky);

        editButton.setOnClickListener(this);
        inviteButton.setOnClickListener(this);
        refuseButton.setOnClickListener(this);
        quitButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        joinButton.setOnClickListener(this);

        // Opened from an invitation for a known task: only refuse and quit are offered, and the gy
        // group is hidden. Otherwise edit is for a leader or owner, and invite is for the owner
        // only.
        if(gtiId!=-1&&invite)
        {
            findViewById(R.id.gy).setVisibility(View.GONE);
            refuseButton.setVisibility(View.VISIBLE);
            quitButton.setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(R.id.gy).setVisibility(View.VISIBLE);
            refuseButton.setVisibility(View.GONE);
            quitButton.setVisibility(View.GONE);

            editButton.setVisibility(isLeader|isOwner ? View.VISIBLE:View.GONE);
            inviteButton.setVisibility(isOwner? View.VISIBLE:View.GONE);
        }
    }

    class JoinerAdapter extends BaseAdapter
    {
        private List items=new ArrayList();

        /**
         * The copy and notifyDataSetChanged are posted through BitmapUtil.runOnWorker, so getCount
         * changes only when that runnable runs.
         */
        public void setItems(final List items)
        {
            BitmapUtil.runOnWorker(new Runnable()
            {
                @Override
                public void run()
                {
                    JoinerAdapter.this.items.clear();
                    JoinerAdapter.this.items.addAll(items);
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount()
        {
            return items.size();
        }

        @Override
        public Object getItem(int i)
        {
            return items.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            return i;
        }

        @Override
        public View getView(int i,View view,ViewGroup viewGroup)
        {
            if(view==null)
            {
                view=View.inflate(GTIsDetailsActivity.this,R.layout.r3,null);
                ViewHolder holder=new ViewHolder();
                holder.avatar=(WebImageView)view.findViewById(R.id.Sm);
                holder.avatar.setDefaultDrawable(R.mipmap.h);
                holder.avatar.setRoundCorners(true,0);
                holder.nameView=(TextView)view.findViewById(R.id.Tm);
                view.setTag(holder);
            }

            ViewHolder holder= (ViewHolder) view.getTag();
            GTItemsJoinerModel item= (GTItemsJoinerModel) items.get(i);
            holder.avatar.setImageUrl(item.getIcon());
            // A joiner with status 0 shows the bare name. Any other status gets the R.string.n7
            // text in front.
            holder.nameView.setText((item.getStatus()==0?"":getResources().getString(R.string.n7))+item.getName());

            return view;
        }

        class ViewHolder
        {
            WebImageView avatar;
            TextView nameView;
        }
    }

    /**
     * members is the bracketed id list built in onActivityResult, e.g. "[5,9]".
     */
    private void assignTask(String members)
    {
        if(item==null)
            return;

        ApiRequest req=new ApiRequest("api/task/assign_task_content");
        req.addParam("item_id",item.getId());
        req.addParam("assign_to",members);
        req.setCallback(new ApiRequest.RequestCallback2()
        {
            @Override
            public void requestFailed(ApiRequest request,int responseCode,String errMsg)
            {
                ToastUtils.show(getResources().getString(R.string.ge));
            }

            @Override
            public void requestFinished(ApiRequest request)
            {
                BitmapUtil.runOnWorker(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        BitmapUtil.runOnWorker(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                ToastUtils.show(getResources().getString(R.string.Kg));
                            }
                        });
                    }
                });
            }
        }).sendRequest(1);
    }

    private void join()
    {
        joinOrQuit(false);
    }

    /**
     * Joining and quitting call the same join_task_content endpoint with only item_id. The quit
     * flag changes only how JoinTaskCallback updates the screen after success.
     */
    private void joinOrQuit(boolean quit)
    {
        if(item==null)
            return;

        ApiRequest req=new ApiRequest("api/task/join_task_content");
        req.addParam("item_id",item.getId());
        req.setCallback(new JoinTaskCallback(this,quit)).sendRequest(1);
    }

    private void updateTask()
    {
        if(item==null)
            return;

        ApiRequest req=new ApiRequest("api/task/update_task_content");
        req.addParam("intro",item.getDescribe());
        req.addParam("name",item.getName());
        req.addParam("item_id",item.getId());
        req.addParam("duration",item.getDuration());
        req.setCallback(new ApiRequest.RequestCallback2()
        {
            @Override
            public void requestFailed(ApiRequest request,int responseCode,String errMsg)
            {
                ToastUtils.show(getResources().getString(R.string.Ec));
            }

            @Override
            public void requestFinished(ApiRequest request)
            {
                // Only the text fields are rebound from the local item. modified makes
                // onBackPressed report requestCodeSecond.
                BitmapUtil.runOnWorker(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        bindItemInfo();
                        modified=true;
                    }
                });
            }
        }).sendRequest(1);
    }

    /**
     * Uses gtiId from the intent, not item, so it works before the task has loaded.
     */
    private void refuseTask()
    {
        ApiRequest req=new ApiRequest("api/task/refuse_assigned_task_content");
        req.addParam("task_id",gtiId);
        req.setCallback(new ApiRequest.RequestCallback2()
        {
            @Override
            public void requestFailed(ApiRequest request,int responseCode,String errMsg)
            {
                ToastUtils.show(getResources().getString(R.string.ge));
            }
            @Override
            public void requestFinished(ApiRequest request)
            {
                // On success the screen closes. onBackPressed does not run here, so no result code
                // is set on this path.
                finish();
            }
        }).sendRequest(1);
    }

    private void accomplishTask()
    {
        if(item==null)
            return;

        ApiRequest req=new ApiRequest("api/task/accomplish_task_content");
        req.addParam("item_id",item.getId());
        req.setCallback(new ApiRequest.RequestCallback2()
        {
            @Override
            public void requestFailed(ApiRequest request,int responseCode,String errMsg)
            {
                ToastUtils.show(getResources().getString(R.string.Le));
            }

            @Override
            public void requestFinished(ApiRequest request)
            {
                BitmapUtil.runOnWorker(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Reloads from the server so the new state and buttons come from fresh
                        // data.
                        loadItem();
                        modified=true;
                    }
                });
            }
        }).sendRequest(1);
    }

    private void bindItemInfo()
    {
        nameView.setText(item.getName());
        // Only the first 10 characters of the formatted end day are kept.
        timeView.setText(GroupUtils.formatDayEnd(item.getCreateTime(),item.getDuration()).substring(0,10));
        describeView.setText(getResources().getString(R.string.Eo)+item.getDescribe());
    }

    /**
     * Visibility is rebuilt from scratch on each call. Join and finish start hidden and are turned
     * on case by case, and the later state checks override earlier choices.
     */
    private void refreshView()
    {
        if(item==null)
            return;

        findViewById(R.id.hy).setVisibility(View.VISIBLE);
        findViewById(R.id.uy).setVisibility(View.VISIBLE);
        joinButton.setVisibility(View.GONE);
        finishButton.setVisibility(View.GONE);
        bindItemInfo();
        // Single-person task: one avatar row instead of the list.
        if(item.getMaxNum()==1)
        {
            maxNumView.setVisibility(View.GONE);
            if(item.getJoinNum()==0)
                joinButton.setVisibility(View.VISIBLE);
            else
            {
                inviteButton.setVisibility(View.GONE);

                // Relies on joiners holding at least one entry whenever getJoinNum() is nonzero.
                GTItemsJoinerModel joiner= (GTItemsJoinerModel) joiners.get(0);

                joinersLayout.setVisibility(View.VISIBLE);
                avatarView.setImageUrl(joiner.getIcon());
                joinerNameView.setText(joiner.getName());

                // Finish is offered to the sole joiner only while the task state is 2.
                if(joiner.getId()==currentUserId)
                    if (item.getState()==2)
                        finishButton.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            long currentId=currentUserId;

            maxNumView.setText(String.format(getResources().getString(R.string.yc),item.getMaxNum()));
            maxNumView.setVisibility(View.VISIBLE);

            if(item.getJoinNum()==0)
                joinButton.setVisibility(View.VISIBLE);
            else
            {
                joinCountView.setVisibility(View.VISIBLE);
                joinersList.setVisibility(View.VISIBLE);
                adapter.setItems(joiners);

                // A full task never shows invite. For example, maxNum 5 with joinNum 5.
                boolean isJoinMax=item.getJoinNum()==item.getMaxNum();
                if(isJoinMax)
                    inviteButton.setVisibility(View.GONE);

                for(GTItemsJoinerModel model : (List<GTItemsJoinerModel>)joiners)
                {
                    // The current user is already a joiner, so join is hidden. Finish shows only
                    // while that joiner's status is 0.
                    if (model.getId() == currentId)
                    {
                        joinButton.setVisibility(View.GONE);
                        if(model.getStatus()==0)
                            finishButton.setVisibility(View.VISIBLE);
                        break;
                    }

                    if(!isJoinMax)
                        joinButton.setVisibility(View.VISIBLE);
                }
            }
        }

        stateView.setText(GroupUtils.getStatusTextRes(item.getState()));
        // State 3 hides every action button, whatever the branches above set.
        if(item.getState()==3)
        {
            joinButton.setVisibility(View.GONE);
            finishButton.setVisibility(View.GONE);
            inviteButton.setVisibility(View.GONE);
        }

        // Repeats the owner check because the branches above never turn invite on. It only keeps
        // an owner-only rule after state changes.
        if(!isOwner)
            inviteButton.setVisibility(View.GONE);

        // Quit and refuse disappear once the task is in state 3, or in state 2 with every place
        // taken.
        if(item.getState()==3||(item.getState()==2&&item.getMaxNum()==item.getJoinNum()))
        {
            quitButton.setVisibility(View.GONE);
            refuseButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data)
    {
        super.onActivityResult(requestCode,resultCode,data);

        if(requestCode==this.requestCode)
        {
            // requestCodeFirst comes from GTIsInfoEditActivity with the edited item as JSON. The
            // item replaces the local copy before it is sent to the server.
            if(resultCode==GroupUtils.requestCodeFirst)
            {
                try
                {
                    item=JSON.parseObject(data.getStringExtra("item"),GTItemsModel.class);
                    updateTask();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else if(resultCode==13)
            {
                // build a JSON-style id list of the chosen friends
                long[] array=data.getExtras().getLongArray("friends");
                int len=array.length;
                String memberIds="[";
                for(int i=0;i<len;i++)
                {
                    memberIds=memberIds+String.valueOf(array[i]);
                    memberIds+=",";
                }
                // Drops the trailing comma. For example, ids {5, 9} give "[5,9," and then "[5,9]".
                memberIds=memberIds.substring(0,memberIds.length()-1);
                memberIds+="]";

                assignTask(memberIds);
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // Tells the opener whether anything was changed on the server during this visit.
        if(modified)
            resultCode=GroupUtils.requestCodeSecond;
        setResult(resultCode,new Intent());
        super.onBackPressed();
    }

    @Override
    public void onClick(View v)
    {
        int id=v.getId();
        if(id==R.id.wy)
            accomplishTask();
        else if(id==R.id.my)
        {
            if(item!=null)
                ActivityNavigator.openTaskItemEdit(this,item,requestCode);
        }
        else if(id==R.id.oy)
            join();
        else if(id==R.id.ky)
        {
            // The current joiners go to the chooser as "friends" with mode 6 and the troop id. If
            // joinUsers cannot be parsed, an empty array is sent.
            if(item!=null)
            {
                Intent intent=new Intent(this,ImFriChooseActivity.class);
                List list=new ArrayList();
                try
                {
                    list.addAll(JSON.parseArray(item.getJoinUsers(), GTItemsJoinerModel.class));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                long[] userIds=new long[list.size()];
                for(int i=0,len=userIds.length;i<len;i++)
                    userIds[i]=((GTItemsJoinerModel)list.get(i)).getId();

                Bundle bundle=new Bundle();
                bundle.putInt("mode",6);
                bundle.putLong("troopId",troopId);
                bundle.putLongArray("friends",userIds);

                intent.putExtras(bundle);
                // Same requestCode as the edit screen; the reply's resultCode tells them apart.
                startActivityForResult(intent,requestCode);
            }
        }
        else if(id==R.id.Ly)
            refuseTask();
        else if(id==R.id.Ky)
            joinOrQuit(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // taskType and troop are set before super.onCreate, so overrides such as myTitleBarMenus
        // already see them if the base class calls them there.
        currentUserId= SessionManager.getInstance().getUserId();
        isLeader=getIntent().getBooleanExtra("leader",false);
        isOwner=getIntent().getBooleanExtra("owner",false);
        taskType=getIntent().getIntExtra("task_type",2);
        // -1 means no task id was passed; initViews checks this before using invitation mode.
        gtiId=getIntent().getLongExtra("gti_id",-1);
        invite=getIntent().getBooleanExtra("invite",false);
        troopId=getIntent().getLongExtra("troop_id",0);
        // troop is looked up only for a nonzero id. Otherwise it stays null when passed to
        // openVideoSelect.
        if(troopId!=0)
            troop= ManagerContact.getInstance().getOneTroop(troopId);

        super.onCreate(savedInstanceState);
        setTitle(R.string.Fo);
        // A missing or unparsable "item" extra starts a server load. Until that load returns, item
        // is null.
        try
        {
            item=JSON.parseObject(getIntent().getStringExtra("item"),GTItemsModel.class);
            if(item==null)
                loadItem();
        }
        catch (Exception e)
        {
            loadItem();
            e.printStackTrace();
        }

        // While item is null this throws and is caught, leaving joiners empty. refreshView then
        // does nothing until loadItem finishes.
        try
        {
            joiners.clear();
            joiners.addAll(JSON.parseArray(item.getJoinUsers(),GTItemsJoinerModel.class));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        initViews();
        refreshView();
    }
    @Override
    protected int myLayoutId()
    {
        return R.layout.J;
    }

    @Override
    protected void onTitleBarMenuClicked(int idx)
    {
        // Only the first menu entry of a type 1 task opens video selection.
        if(taskType==1&&idx==0)
        {
            ActivityNavigator.openVideoSelect(this,troop);
        }
    }

    @Override
    protected List myTitleBarMenus()
    {
        if(taskType==1)
        {
            List pics=new ArrayList();
            LabelItem vedio=new LabelItem(R.drawable.w1,0,0);

            pics.add(new LabelItem(R.drawable.T,0,0));
            return pics;
        }
        else
            return super.myTitleBarMenus();
    }
}
