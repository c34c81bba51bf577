/*
 * Shows the device contacts one row per phone number, lets the user tick numbers, and sends the
 * ticked numbers to the server as an invite list. onCreate binds the views and the adapter, then
 * starts a thread that checks READ_CONTACTS. When the permission is held, readContacts fills
 * contacts and contactEntries and gives them to the adapter, and fetchRegisteredPhones asks the
 * server which numbers to flag. The title-bar menu starts inviteSelected, which uploads the
 * adapter's ticked numbers and, on success, flags them as well.
 */
package com.fenvirel.custom.share;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.fenvirel.base.AppConfig;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.synchfun.R;
import com.fenvirel.utils.OnNoMultiClickListener;
import com.fenvirel.view.ImSidebar;
import com.fenvirel.web.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import com.fenvirel.utils.UiUtils;

public class InviteLocalContactActivity extends BaseActivity {
    /**
     * ContactGroup objects, one for each contact that has at least one phone row.
     */
    private List contacts = new ArrayList();
    /**
     * The flattened entries of every group; the adapter sorts this same list in place before
     * copying it into its own list.
     */
    private List contactEntries = new ArrayList();
    private ListView listView;
    private ImSidebar sidebar;
    private InviteLocalContactAdapter adapter;
    /**
     * Becomes visible while READ_CONTACTS is missing and is hidden again once the permission is
     * granted.
     */
    private LinearLayout permissionLayout;

    /**
     * Runs off the main thread from onCreate, and on the main thread again after the permission is
     * granted. With the permission it loads contacts and then asks the server which numbers are
     * registered. Without it, it shows the permission panel, handed to the main thread.
     */
    private void checkContactPermission() {
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            readContacts();
            // The server lookup runs only when at least one contact with a number was read.
            if (!contacts.isEmpty()) fetchRegisteredPhones();
        } else {
            UiUtils.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    permissionLayout.setVisibility(View.VISIBLE);
                    Button allowBtn = (Button)findViewById(R.id.t);
                    allowBtn.setOnClickListener(new OnNoMultiClickListener() {
                        @Override
                        public void onNoMultiClick(View v) {
                            // When the system asks for a rationale, which happens after an earlier
                            // denial, only a toast appears and no request is made. Otherwise the
                            // system dialog opens with request code 0, and
                            // onRequestPermissionsResult handles the answer.
                            if(ActivityCompat.shouldShowRequestPermissionRationale(InviteLocalContactActivity.this, Manifest.permission.READ_CONTACTS)) {
                                UiUtils.showToastResId(R.string.hc);
                            } else {
                                ActivityCompat.requestPermissions(InviteLocalContactActivity.this, new String[] {Manifest.permission.READ_CONTACTS}, 0);
                            }
                        }
                    });
                }
            });
        }
    }

    private void readContacts() {
        // A null projection returns all columns, and this cursor walks every contact row.
        final Cursor contactCursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        if(contactCursor != null) {
            if (contactCursor.moveToFirst()) {
                // The list is cleared only when the query returns rows, so an empty result leaves
                // the earlier groups in place.
                contacts.clear();
                int contactIdColumn = contactCursor.getColumnIndex(ContactsContract.Contacts._ID);
                int nameColumn = contactCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                do {
                    String contactId = contactCursor.getString(contactIdColumn);
                    String name = contactCursor.getString(nameColumn);
                    //用户的电话号码
                    int phoneContact = contactCursor.getInt(contactCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                    // Contacts with no stored number are skipped completely and produce no group.
                    if(phoneContact>0) {
                        //获得联系人的电话号码的cursor;
                        final Cursor phoneCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID+"="+contactId,null,null);
                        if(phoneCursor!=null && phoneCursor.moveToFirst()){
                            ArrayList telephones = new ArrayList();
                            do{
                                String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                // Spaces and dashes are removed so the numbers match the server's
                                // list: "+1 555-0100" becomes "+15550100".
                                String phone = phoneNumber.replace(" ", "").replace("-", "");
                                telephones.add(phone);
                            }while (phoneCursor.moveToNext());
                            // A group is created only if the phone query returned at least one
                            // row.
                            ContactGroup group = new ContactGroup(name, telephones);
                            contacts.add(group);
                            phoneCursor.close();
                        }
                    }
                } while (contactCursor.moveToNext());
            }
            contactCursor.close();
        }
        // The entries are rebuilt as new objects on every call, so any earlier selected flags do
        // not carry over.
        contactEntries.clear();
        for(Iterator iter = contacts.iterator(); iter.hasNext();) {
            ContactGroup group = (ContactGroup)iter.next();
            contactEntries.addAll(group.getContactEntries());
        }
        adapter.setContacts(contactEntries);
    }

    private boolean fetchRegisteredPhones() {
        // Returns false only for an empty contact list; true means the request was sent, not that
        // it succeeded.
        if(contacts.isEmpty()) return false;
        HashMap params = new HashMap();
        params.put("app_id", AppConfig.getTabCount());
        ApiRequest fetchRegisteredPhones = new ApiRequest("api/diy/get_invited_phones", params);
        fetchRegisteredPhones.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int error_code, String toast) {
                UiUtils.showToastResId(R.string.fc);
            }

            @Override
            public void requestFinished(ApiRequest request) {
                if (request.getDataObject() != null) {
                    // The "registered_phone" array is parsed into strings that markRegistered
                    // matches exactly against the stripped entry phones.
                    ArrayList registeredPhone = (ArrayList) JSON.parseArray(request.getDataObject().getJSONArray("registered_phone").toJSONString(), String.class);
                    adapter.markRegistered(registeredPhone);
                }
            }
        }).sendRequest(0);
        return true;
    }

    private void inviteSelected() {
        List selectedPhones = adapter.getSelectedPhones();
        // Nothing is sent when no number is ticked.
        if(!selectedPhones.isEmpty()) uploadInviteList(selectedPhones);
    }

    /**
     * phones is the adapter's live selection list, passed through from inviteSelected.
     */
    private void uploadInviteList(final List phones) {
        ApiRequest uploadInviteListRequest = new ApiRequest("api/diy/update_invite_list");
        uploadInviteListRequest.addParam("app_id", AppConfig.getTabCount());
        // Sent in List.toString form, e.g. "[5550100, 5550101]", rather than as a JSON array.
        uploadInviteListRequest.addParam("telephone_list", phones.toString());
        uploadInviteListRequest.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int error_code, String toast) {
                UiUtils.showToastResId(R.string.ge);
            }

            @Override
            public void requestFinished(ApiRequest request) {
                UiUtils.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        UiUtils.showToastResId(R.string.gc);
                        // After a successful upload, the uploaded numbers are flagged so their
                        // rows show the checked label in place of the checkbox.
                        adapter.markRegistered(phones);
                    }
                });
            }
        }).sendRequest(1);
    }

    @Override
    protected int myLayoutId() {
        return R.layout.v;
    }

    @Override
    protected int myTitleBarTextMenu() {
        return R.string.V1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionLayout = (LinearLayout) findViewById(R.id.s);
        listView = (ListView)findViewById(R.id.fg);
        sidebar = (ImSidebar)findViewById(R.id.gg);
        adapter = new InviteLocalContactAdapter(this);
        listView.setAdapter(adapter);
        // Links the letter sidebar to the list so it can scroll to sections through the adapter's
        // SectionIndexer methods.
        sidebar.setListView(listView);

        // The views and the adapter must be assigned before this point, because the thread reads
        // permissionLayout and adapter.
        new Thread(new Runnable() {
            @Override
            public void run() {
                checkContactPermission();
            }
        }).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, since exactly one permission is requested.
        if((grantResults.length>0)&&(grantResults[0]==PackageManager.PERMISSION_GRANTED)) {
            permissionLayout.setVisibility(View.GONE);
            // Running the check again now finds the permission and loads the contacts, this time
            // on the calling thread.
            checkContactPermission();
        } else {
            UiUtils.showToastResId(R.string.hc);
        }
    }

    @Override
    protected void onTitleBarMenuClicked(int menu) {
        super.onTitleBarMenuClicked(menu);
        // Any title-bar menu click sends the current selection.
        inviteSelected();
    }
}
