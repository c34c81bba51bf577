/*
 * Runs the profile editing screen. On creation it binds views, fills them from the session's
 * SocialContact and from an anchor_info request, and loads a country/province/city tree from an
 * asset on a separate thread. Each edit (gender, birthday, location, nickname, signature, tags,
 * avatar, background) is sent as its own ApiRequest. Displayed values and cached fields change
 * only in that request's success callback, mostly through BitmapUtil.runOnWorker. Image edits pass
 * through onActivityResult: the image is cropped into cropOutputUri, uploaded with ImageUploader,
 * and the returned URL is posted to the server. Leaving the screen pushes the refreshed user to
 * Flutter, and onDestroy scores profile completeness from the has* flags.
 */
package com.fenvirel.setting;

import app.dialog.MessageDialog3;
import app.dialog.OptionListDialog;

import app.util2.DebugLog;
import app.common.FileCopier;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.base.AppConfig;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.flutter.FlutterManager;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.setting.verify.RecordVoiceActivity;
import com.fenvirel.social.model.CountriesModel;
import com.fenvirel.social.model.SocialContact;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.DatePickerView.DatePickerDialog;
import com.fenvirel.view.WebImageView;
import com.fenvirel.web.ApiRequest;
import com.fenvirel.web.NetWorkManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import appstate.AppStateManager;

import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.DialogUtils;
import app.util2.ImageUploader;
import app.util2.Logger;
import app.util2.ToastUtils;
import app.util2.UriFileUtils;

/**
 * onClick dispatches on view id; several other rows instead get anonymous listeners in onCreate.
 */
public class UserInformationActivity extends BaseActivity implements View.OnClickListener {

    private WebImageView avatarView;
    private WebImageView backgroundView;
    /**
     * genderView, gender, maleText, femaleText, genderModifyView and contact are package-private
     * so GenderChangeUpdater can update them after a successful change.
     */
    TextView genderView;
    private TextView nicknameView;
    private TextView regionView;
    private TextView signatureView;
    private TextView ageView;
    private TextView tagView1;
    private TextView tagView2;
    private TextView tagView3;
    /**
     * Current sex code: 1 is labelled with maleText, 0 with femaleText, and any other value with a
     * third string; it is taken from contact and replaced only after the server confirms a change.
     */
    int gender;
    String maleText;
    String femaleText;
    private MessageDialog3 dialog;

    TextView genderModifyView;
    private TextView ageModifyView;
    /**
     * Session user restored in onCreate; its remaining gender and age change counters and its
     * birthday are updated here after server success, and several click handlers read it directly.
     */
    SocialContact contact;
    private View countryLayout;
    private View provinceLayout;
    private View cityLayout;
    private Spinner countrySpinner;
    private Spinner provinceSpinner;
    private Spinner citySpinner;
    private SpinnerAreaAdapter countryAdapter;
    private SpinnerAreaAdapter provinceAdapter;

    private SpinnerAreaAdapter cityAdapter;
    /**
     * Country to province to city lists parsed from the asset JSON; null until loadCountries
     * finishes on its own thread, and stays null if reading fails.
     */
    protected CountriesModel countriesModel;
    private String selectedCountry;
    private String selectedProvince;
    /**
     * Request code used both to launch the crop activity and to recognise its result in
     * onActivityResult.
     */
    private int cropRequestCode = 1;
    /**
     * File that a request-code-0 result is copied into before it is cropped.
     */
    private File tempFile;
    /**
     * Shared between crop launch and upload: the crop writes its output here and ImageUploader
     * reads from here.
     */
    private Uri cropOutputUri;
    private String uploadedBackgroundUrl = "";
    /**
     * Selects background handling for a crop (no fixed output size, upload type 0,
     * updateBackground) instead of avatar handling (480×480, upload type 2, updateHeadIcon).
     */
    private boolean isBackgroundCrop;
    private String birthday = "";
    private String country;
    private String province;
    private String city;
    private String avatarUrl;
    private String backgroundUrl = "";
    /**
     * signature and nickname hold the previous values sent as last_content to modify_anchor_info;
     * both are reread from their TextViews so they match what is displayed.
     */
    private String signature = "";
    private String nickname = "";
    private String videoUrl;
    private int videoDuration = 0;
    private boolean hasVideo;
    /**
     * Completion flags; onDestroy reads only hasDescription, hasLocation and hasTags when scoring.
     */
    private boolean hasDescription;
    private boolean hasLocation;
    private boolean hasTags;
    private boolean hasBackground;

    /**
     * Raw list of tag strings, shown in up to three views and passed to TagChooseActivity as
     * currentTags; it is replaced only after the server accepts a new list.
     */
    private ArrayList tags = new ArrayList();
    private boolean hasPendingChange = false;
    ApiRequest pendingRequest = null;

    /**
     * Fetches anchor info with execute() and, when a data object is present, fills video,
     * description, age and background; a missing data object or a failure leaves the screen as it
     * was.
     */
    private void loadAnchorInfo() {
        new ApiRequest("api/synch/anchor_info").setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFinished(ApiRequest request) {
                // The runnable below calls getDataObject() again, so it relies on this null check
                // having passed.
                if (request.getDataObject() == null) {
                   return;
                }
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        videoUrl = request.getDataObject().getString("v_url");
                        // hasVideo and hasDescription can only turn true here; nothing in this
                        // class sets them back to false.
                        if(CommonUtils.isNotEmptyText(videoUrl)){
                            hasVideo = true;
                        }
                        videoDuration = request.getDataObject().getIntValue("v_duration");
                        signature = request.getDataObject().getString("description");
                        signatureView.setText(signature);
                        if(CommonUtils.isNotEmptyText(signature)){
                            hasDescription=true;
                        }
                        // Reading the text back keeps signature a non-null String even when the
                        // description is null, because TextView shows null as empty text.
                        signature = signatureView.getText().toString();
                        ageView.setText(String.valueOf(request.getDataObject().getIntValue("age")));
                        // The background view is made visible even when no background URL came
                        // back; only a non-empty URL is loaded and sets hasBackground.
                        backgroundView.setRoundCornersPixels(true, 0, BitmapUtil.dpToPx(10));
                        backgroundUrl=request.getDataObject().getString("background");
                        if(CommonUtils.isNotEmptyText(backgroundUrl)){
                            backgroundView.setImageUrl(backgroundUrl);
                            hasBackground =true;
                        }
                        backgroundView.setVisibility(View.VISIBLE);
                    }
                });

            }

            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorMessage) {

            }
        }).execute();

    }

    /**
     * Builds the three-spinner picker once into the shared MessageDialog3, so dialog must already
     * exist. Picking a country repopulates provinces, picking a province repopulates cities, and
     * the positive button stores the choice and posts it with updateLocation.
     */
    private void setupLocationPicker() {
        View locationView = View.inflate(this, R.layout.G1, null);
        countrySpinner = locationView.findViewById(R.id.N0);
        provinceSpinner = locationView.findViewById(R.id.P0);
        citySpinner = locationView.findViewById(R.id.R0);
        countryLayout = locationView.findViewById(R.id.O0);
        provinceLayout = locationView.findViewById(R.id.Q0);
        cityLayout = locationView.findViewById(R.id.S0);

        countryAdapter = new SpinnerAreaAdapter(this);
        provinceAdapter = new SpinnerAreaAdapter(this);
        cityAdapter = new SpinnerAreaAdapter(this);

        countrySpinner.setAdapter(countryAdapter);
        provinceSpinner.setAdapter(provinceAdapter);
        citySpinner.setAdapter(cityAdapter);

        dialog.setCustomView(locationView);
        dialog.setPositiveButton(getString(R.string.ae), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                country = countrySpinner.getSelectedItem().toString();
                // A hidden spinner gives an empty string, which updateLocation then leaves out of
                // the request.
                province = provinceSpinner.getVisibility() == View.VISIBLE ? provinceSpinner.getSelectedItem().toString() : "";
                city = citySpinner.getVisibility() == View.VISIBLE ? citySpinner.getSelectedItem().toString() : "";
                // Two spaces separate the parts, as in loadUserInfo; empty parts keep their
                // separators, so a country alone is followed by four spaces.
                regionView.setText(country + "  " + province + "  " + city);
                updateLocation();
            }
        });
        // The cancel listener does nothing, so country, province and city keep their earlier
        // values.
        dialog.setNegativeButton(getString(R.string.t0), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedCountry = (String) countrySpinner.getItemAtPosition(position);
                // Province keys come out in the model's insertion order because the nested map is
                // a LinkedHashMap.
                LinkedHashMap<String, ArrayList<String>> map = countriesModel.getCountries().get(selectedCountry);
                Set<String> provinces = map.keySet();
                // A country without provinces hides both lower levels, so the positive button
                // reads province and city as empty.
                if (CommonUtils.isEmptyCollection(provinces)) {
                    provinceSpinner.setVisibility(View.GONE);
                    citySpinner.setVisibility(View.GONE);
                    provinceLayout.setVisibility(View.GONE);
                    cityLayout.setVisibility(View.GONE);
                    return;
                }

                // Only the province level is shown here; the city level is shown or hidden by the
                // province listener.
                provinceSpinner.setVisibility(View.VISIBLE);
                provinceAdapter.setItems(provinces);
                provinceSpinner.setAdapter(provinceAdapter);
                provinceLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedProvince = (String) provinceSpinner.getItemAtPosition(position);
                // Looks up by selectedCountry, so this depends on the country listener having
                // stored the current country first.
                LinkedHashMap<String, ArrayList<String>> map = countriesModel.getCountries().get(selectedCountry);
                List<String> cities = map.get(selectedProvince);
                // A province with no city list hides the city level, so the positive button reads
                // city as empty.
                if (CommonUtils.isEmptyCollection(cities)) {
                    citySpinner.setVisibility(View.GONE);
                    cityLayout.setVisibility(View.GONE);
                    return;
                }

                citySpinner.setVisibility(View.VISIBLE);
                cityLayout.setVisibility(View.VISIBLE);
                cityAdapter.setItems(cities);
                citySpinner.setAdapter(cityAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Only null, "" and a single space count as blank; two spaces or other whitespace do not.
     */
    private boolean isBlank(String content) {
        return content == null || content.equals("") || content.equals(" ");
    }

    /**
     * Picks the asset by AppConfig.languageType (2 the traditional file, 3 the _en file, anything
     * else country.json), reads it line by line and parses it into countriesModel. An IOException
     * is swallowed and leaves countriesModel null, which showLocationDialog and the follow-up in
     * onCreate both check.
     */
    private void loadCountries() {
        try {
            String fileName = "country.json";
            switch (AppConfig.languageType) {
                case 1:
                    break;
                case 2:
                    fileName = "country_traditional.json";
                    break;
                case 3:
                    fileName = "country_en.json";
                    break;
                default:
                    break;
            }

            InputStreamReader isr = new InputStreamReader(getAssets().open(fileName));
            BufferedReader br = new BufferedReader(isr);

            StringBuilder json = new StringBuilder();
            String s;

            while ((s = br.readLine()) != null) {
                // Line breaks are dropped while joining, which JSON parsing does not need.
                json.append(s);
            }
            br.close();
            isr.close();

            countriesModel = JSON.parseObject(json.toString(), CountriesModel.class);
        } catch (IOException e) {
        }
    }

    /**
     * Posts the new birthday. On success it shows the computed age, uses up one age change and
     * stores the birthday on contact; with 2 changes left, success leaves 1 and the label reads
     * "(…：1)". On failure only the error toast appears.
     */
    private void updateBirthday(final String birthday, final int age) {
        ApiRequest request = new ApiRequest("api/user/alter_gender_age");
        request.addParam("type", "app");
        request.addParam("birthday", birthday);
        request.setCallback(new ApiRequest.RequestCallback2() {

            @Override
            public void requestFinished(ApiRequest request) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        ageView.setText("" + age);
                        contact.setAgeModifyLeft(contact.getAgeModifyLeft() - 1);
                        contact.setBirthday(birthday);
                        ageModifyView.setText("(" + getString(R.string.fq) + "：" + contact.getAgeModifyLeft() + ")");
                    }
                });

            }

            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorMessage) {
                BitmapUtil.showToast(errorMessage);
            }
        }).sendRequest(1);
    }

    /**
     * Sends only the non-empty parts of country, province and city, plus type app. Success only
     * sets hasLocation, because the caller has already updated regionView.
     */
    private void updateLocation() {
        ApiRequest request = new ApiRequest("api/user/alter_user_info");
        if (CommonUtils.isNotEmptyText(country)) {
            request.addParam("country", country);
        }
        if (CommonUtils.isNotEmptyText(province)) {
            request.addParam("province", province);
        }
        if (CommonUtils.isNotEmptyText(city)) {
            request.addParam("city", city);
        }
        request.addParam("type", "app");
        request.setCallback(new ApiRequest.RequestCallback2() {

            @Override
            public void requestFinished(ApiRequest request) {
                hasLocation = true;
            }

            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorMessage) {
                BitmapUtil.showToast(errorMessage);
            }
        }).sendRequest(1);
    }

    /**
     * Saves an uploaded background URL on the server; success needs no screen update because the
     * caller has already shown the image.
     */
    private void updateBackground(String url) {
        ApiRequest request = new ApiRequest("api/synch/alter_user_info");
        request.addParam("background", url);
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFinished(ApiRequest request) {
            }

            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorMessage) {
                BitmapUtil.showToast(errorMessage);
            }
        }).sendRequest(1);
    }

    /**
     * Sends the new sex code; GenderChangeCallback applies it to the screen only after the server
     * accepts it.
     */
    private void updateGender(final int gender) {
        ApiRequest request = new ApiRequest("api/user/alter_gender_age");
        request.addParam("type", "app");
        request.addParam("sex", gender);
        request.setCallback(new GenderChangeCallback(this, gender)).sendRequest(1);
    }

    /**
     * Saves an uploaded avatar URL on the server; the avatar view was already set by the caller.
     */
    private void updateHeadIcon(String url) {
        ApiRequest request = new ApiRequest("api/user/alter_user_info");
        request.addParam("headicon", url);
        request.addParam("type", "app");
        request.setCallback(new ApiRequest.RequestCallback2() {

            @Override
            public void requestFinished(ApiRequest request) {

            }

            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorMessage) {
                BitmapUtil.showToast(errorMessage);
            }
        }).sendRequest(1);
    }

    /**
     * 修改用户昵称
     */
    private void modifyNickname(String newNickName) {
        // type 1 here and type 3 in modifySignature tell the two edits apart on the same endpoint;
        // nickname goes as the previous value, and success shows only a toast.
        ApiRequest request = new ApiRequest("api/synch/modify_anchor_info");
        request.addParam("last_content", nickname);
        request.addParam("new_content", newNickName);
        request.addParam("type", 1);
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFinished(ApiRequest request) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        BitmapUtil.showToastResId(R.string.kq);
                    }
                });

            }

            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorMessage) {
                BitmapUtil.showToast(errorMessage);
            }
        }).sendRequest(1);
    }

    /**
     * 修改用户个性签名
     */
    private void modifySignature(String newSign) {
        // Same endpoint as modifyNickname with type 3; signature goes as the previous value.
        ApiRequest request = new ApiRequest("api/synch/modify_anchor_info");
        request.addParam("last_content", signature);
        request.addParam("new_content", newSign);
        request.addParam("type", 3);
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFinished(ApiRequest request) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        BitmapUtil.showToastResId(R.string.lq);
                    }
                });
            }

            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorMessage) {
                BitmapUtil.showToast(errorMessage);
            }
        }).sendRequest(1);
    }

    /**
     * Sends the list as tag1, tag2, … in order, so an empty list sends no tag parameters. The
     * callback runs only on success and always with true; on failure only a toast appears and the
     * caller's list stays unchanged.
     */
    private void updateTags(List tags, NetWorkManager.BoolResultCallback callback) {
        ApiRequest request = new ApiRequest("api/user/alter_tags");
        for (int i = 0; i < tags.size(); i++) {
            request.addParam("tag" + (i + 1), tags.get(i));
        }

        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFinished(ApiRequest request) {
                callback.onResult(true);
            }

            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorMessage) {
                BitmapUtil.showToast(errorMessage);
            }
        }).sendRequest(1);
    }

    /**
     * Refreshes the session user, then 200 ms later sends {key: onUserInfoChange, value: user
     * JSON} through FlutterManager; the message goes out whether or not the refresh succeeded.
     */
    private void notifyUserInfoChanged() {
        SessionManager.getInstance().refreshUserInfo(new NetWorkManager.BoolResultCallback() {
            @Override
            public void onResult(boolean success) {
                BitmapUtil.postToMainDelayed(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject object = new JSONObject();
                        object.put("key", "onUserInfoChange");
                        object.put("value", JSON.toJSONString(SessionManager.getInstance().getCurrentUser()));
                        FlutterManager.getManager().sendMsg(object, null);
                    }
                }, 200);
            }
        });

    }

    /**
     * Hides all three tag views, then shows one per list entry in order, so entries after the
     * third are not displayed. The Qx container is shown only for a non-empty list, and hasTags
     * matches that.
     */
    private void refreshTags() {
        tagView1.setVisibility(View.GONE);
        tagView2.setVisibility(View.GONE);
        tagView3.setVisibility(View.GONE);

        for (int i = 0; i < tags.size(); i++) {
            if (i == 0) {
                tagView1.setVisibility(View.VISIBLE);
                tagView1.setText((CharSequence) tags.get(i));
            } else if (i == 1) {
                tagView2.setVisibility(View.VISIBLE);
                tagView2.setText((CharSequence) tags.get(i));
            } else if (i == 2) {
                tagView3.setVisibility(View.VISIBLE);
                tagView3.setText((CharSequence) tags.get(i));
            }
        }

        findViewById(R.id.Qx).setVisibility(tags.size() != 0 ? View.VISIBLE : View.GONE);
        hasTags = !tags.isEmpty();
    }

    /**
     * Fills the profile fields from contact and does nothing if contact is null. It adds the
     * contact's non-empty tags to tags without clearing the list first, so each call adds them
     * again.
     */
    private void loadUserInfo() {
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                if (contact != null) {
                    genderModifyView.setText("(" + getString(R.string.fq) + "：" + contact.getGenderModifyLeft() + ")");
                    ageModifyView.setText("(" + getString(R.string.fq) + "：" + contact.getAgeModifyLeft() + ")");
                    gender = contact.getSex();
                    // Blank parts become empty for display; these locals do not set the country,
                    // province and city fields, which only the location dialog sets.
                    String country = isBlank(contact.getCountry()) ? "" : contact.getCountry();
                    String province = isBlank(contact.getProvince()) ? "" : contact.getProvince();
                    String city = isBlank(contact.getCity()) ? "" : contact.getCity();
                    avatarView.setImageUrl(contact.getHeadIcon());
                    nicknameView.setText(contact.getNickname());
                    // nickname is read back from the view so last_content matches the displayed
                    // name.
                    nickname = nicknameView.getText().toString();
                    genderView.setText((gender == 1) ? maleText : (gender == 0 ? femaleText : getString(R.string.mq)));
                    regionView.setText(country + "  " + province + "  " + city);
                    if (CommonUtils.isNotEmptyText(contact.getTag1())) {
                        tags.add(contact.getTag1());
                    }
                    if (CommonUtils.isNotEmptyText(contact.getTag2())) {
                        tags.add(contact.getTag2());
                    }
                    if (CommonUtils.isNotEmptyText(contact.getTag3())) {
                        tags.add(contact.getTag3());
                    }
                    refreshTags();
                }
            }
        });
    }

    /**
     * Shows a toast and stops until the country list has loaded. If a country was chosen earlier,
     * it preselects that country and rebuilds the province and city adapters for it. When that
     * country has no entry or no provinces, the first country's provinces are used instead.
     */
    private void showLocationDialog() {
        if (countriesModel == null) {
            ToastUtils.showToastResId(R.string.Xc);
            return;
        }
        if (!isBlank(country)) {
            LinkedHashMap<String, ArrayList<String>> map = countriesModel.getCountries().get(country);
            if (map == null || map.size() == 0) {
                map = countriesModel.getCountries().get(countryAdapter.getItem(0));
            }
            countrySpinner.setSelection(countryAdapter.getPosition(country));
            provinceAdapter.setItems(map.keySet());
            if (!isBlank(province)) {
                provinceSpinner.setSelection(provinceAdapter.getPosition(province));
                cityAdapter.setItems(map.get(province));
                // A city is preselected only when both province and city are non-blank.
                if (!isBlank(city)) {
                    citySpinner.setSelection(cityAdapter.getPosition(city));
                }
            }
        }
        dialog.setTitle(getString(R.string.O1));
        dialog.show();
    }

    /**
     * Launches the crop action on uri with a 1:1 aspect, JPEG output written to cropOutputUri and
     * read/write URI grants; avatar crops also get a 480×480 output size. Any exception while
     * launching, such as no activity handling the action, is caught and shows a toast.
     */
    private void cropImage(Uri uri, boolean fromCapture) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("scale", true);
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);

            if (!isBackgroundCrop) {
                intent.putExtra("outputX", 480);
                intent.putExtra("outputY", 480);
            }
            intent.putExtra("noFaceDetection", true);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            startActivityForResult(intent, cropRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
            BitmapUtil.showToastResId(R.string.jq);
        }
    }

    @Override
    protected int myLayoutId() {
        return R.layout.h1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.debug("dev,-----requestCode: " + requestCode + "---resultCode: " + resultCode + "--data:" + data + "---uriFile: " + cropOutputUri);

        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = null;
        // Request codes 0 and 5 with RESULT_OK lead to a crop. For 0 the returned content URI is
        // copied into tempFile, and that file's URI becomes both the crop input and cropOutputUri,
        // so the crop writes over the copy.
        if ((requestCode == 5 || requestCode == 0) && Activity.RESULT_OK == resultCode) {
            if (requestCode == 0 && data != null && data.getData() != null) {
                FileCopier.copyUriToFile(this, data.getData(), tempFile);
                uri = UriFileUtils.getFileUri(this, tempFile);
                cropOutputUri = uri;
            } else if (requestCode == 5) {
                uri = cropOutputUri;
            }
            if (uri != null) {
                cropImage(uri, requestCode == 5);
            }

        }
        // This is a separate if rather than else: codes 0 and 5 never equal cropRequestCode (1),
        // so they also fail every later check and nothing else runs for them.
        if (requestCode == cropRequestCode) {
            if (Activity.RESULT_OK == resultCode) {
                // Both branches show a short toast if the upload fails; on success the returned
                // object is used as the image URL.
                if (isBackgroundCrop) {
                    ImageUploader.uploadUri(cropOutputUri, 0, new NetWorkManager.ResultCallback() {
                        @Override
                        public void onResult(boolean success, Object result) {
                            if (success) {
                                BitmapUtil.runOnWorker(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The URL is shown locally first, then saved on the server
                                        // by updateBackground.
                                        uploadedBackgroundUrl = (String) result;
                                        backgroundView.setRoundCornersPixels(true, 0, BitmapUtil.dpToPx(10));
                                        backgroundView.setImageUrl(uploadedBackgroundUrl);
                                        hasBackground = true;
                                        backgroundView.setVisibility(View.VISIBLE);
                                        updateBackground(uploadedBackgroundUrl);
                                    }
                                });

                            } else {
                                BitmapUtil.showToastResIdWithDuration(R.string.Gp,Toast.LENGTH_SHORT);
                            }
                        }
                    });
                } else {
                    ImageUploader.uploadUri(cropOutputUri, 2, new NetWorkManager.ResultCallback() {
                        @Override
                        public void onResult(boolean success, Object result) {
                            if (success) {
                                BitmapUtil.runOnWorker(new Runnable() {
                                    @Override
                                    public void run() {
                                        avatarUrl = (String) result;
                                        avatarView.setImageUrl(avatarUrl);
                                        updateHeadIcon(avatarUrl);
                                    }
                                });

                            } else {
                                BitmapUtil.showToastResIdWithDuration(R.string.Gp,Toast.LENGTH_SHORT);
                            }
                        }
                    });
                }
            } else if (resultCode != Activity.RESULT_CANCELED) {
                BitmapUtil.showToastResIdWithDuration(R.string.d6,Toast.LENGTH_LONG);
            }
        } else if (requestCode == 301 && resultCode == 1) {
            String newNickName = data.getStringExtra("data");
            if (CommonUtils.isNotEmptyText(newNickName)) {
                modifyNickname(newNickName);
            }
        } else if (requestCode == 401 && resultCode == 1) {
            String newSignature = data.getStringExtra("data");
            if (CommonUtils.isNotEmptyText(newSignature)) {
                modifySignature(newSignature);
            }
        } else if (requestCode == 501 && resultCode == 1) {
            // The chooser's list replaces tags only after updateTags succeeds; an empty result
            // clears every tag.
            ArrayList tagsResult = data.getStringArrayListExtra("data");
            DebugLog.debug("dev onActivity Result: " + tagsResult);
            updateTags(tagsResult, new NetWorkManager.BoolResultCallback() {
                @Override
                public void onResult(boolean success) {
                    BitmapUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            tags.clear();
                            if (!tagsResult.isEmpty()) {
                                tags.addAll(tagsResult);
                            }
                            refreshTags();
                        }
                    });
                }
            });

        }
    }

    @Override
    public void onBackPressed() {
        // Called before finishing; the Flutter message itself is posted 200 ms later.
        notifyUserInfoChanged();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
         // Passes the video URL and duration from anchor info; until that request completes they
         // are null and 0.
         if (id == R.id.Np) {
            startActivity(new Intent(this, RecordVoiceActivity.class).putExtra("url", videoUrl).putExtra("duration", videoDuration));
        } else if (id == R.id.vf) {
            if (contact != null) {
                ArrayList urlList = new ArrayList();
                urlList.add(contact.getHeadIcon());
                ActivityNavigator.openImageViewer(this, urlList, 0);
            }
        } else if (id == R.id.Kp) {
            startActivity(new Intent(this, EditUserAvatarActivity.class));
        } else if (id == R.id.Ip) {
            startActivity(new Intent(this, EditUserBackgroundActivity.class).putExtra("background", backgroundUrl));
        }  else if (id == R.id.Mp) {
            // Each change uses up one of the contact's remaining gender changes; at zero a toast
            // is shown and no picker opens.
            if (contact.getGenderModifyLeft() <= 0) {
                ToastUtils.showToast(getString(R.string.dq));
                return;
            }

            OptionListDialog optionListDialog = new OptionListDialog(this, new int[]{R.string.Ii,R.string.ri});
            optionListDialog.setOnItemSelectListener(new OptionListDialog.OnItemSelectListener() {
                @Override
                public void onItemSelect(Dialog dialog, int which) {
                    // The first option sends 1 (labelled like maleText) and any other option sends
                    // 0.
                    if (which == 0) {
                        updateGender(1);
                    }else {
                        updateGender(0);
                    }
                }
            });
            optionListDialog.show();
        } else if (id == R.id.Gp) {
            showLocationDialog();
        } else if (id == R.id.Jp) {
            // Same remaining-changes check as gender, using the age counter.
            if (contact.getAgeModifyLeft() <= 0) {
                ToastUtils.showToast(getString(R.string.dq));
                return;
            }
            // Picker defaults used when no usable birthday is stored; the month is 0-based, which
            // is why the stored 1-based month is reduced by one below.
            int currentYear = 2000;
            int currentMonth = 0;
            int currentDayOfMonth = 1;
            if (CommonUtils.isNotEmptyText(contact.getBirthday())) {
                // Only a value that splits into three parts on "-" is used; unparsable parts fall
                // back to year 2000, month 1 (index 0) and day 1.
                String[] birthday = contact.getBirthday().split("-");
                if (birthday.length == 3) {
                    currentYear = CommonUtils.parseIntOr(birthday[0], 2000);
                    currentMonth = CommonUtils.parseIntOr(birthday[1], 1) - 1;
                    currentDayOfMonth = CommonUtils.parseIntOr(birthday[2], 1);
                }
            }

            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePickerDialog view, int year, int month, int dayOfMonth) {
                    // Stored without zero padding: month index 2 and day 7 become a string ending
                    // in -3-7.
                    birthday = String.format("%d-%d-%d", year, month + 1, dayOfMonth);
                    Calendar calendar = Calendar.getInstance();
                    // Age in whole years is the year difference minus one while this year's
                    // birthday is still ahead. Picking a year exactly 18 back with a month index
                    // one above the current month gives 18 − 1 = 17, which is rejected.
                    int age = calendar.get(Calendar.YEAR) - year;
                    if (calendar.get(Calendar.MONTH) < month || (calendar.get(Calendar.MONTH) == month && calendar.get(Calendar.DAY_OF_MONTH) < dayOfMonth)) {
                        age--;
                    }

                    // Under 18 the chosen birthday is cleared and no request is sent.
                    if (age >= 18) {
                        updateBirthday(birthday, age);
                    } else {
                        birthday = "";
                        ToastUtils.showToast(getString(R.string.eq));
                    }

                }
            }, currentYear, currentMonth, currentDayOfMonth);
            datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.cq);
        tagView1 = (TextView) findViewById(R.id.Rx);
        tagView2 = (TextView) findViewById(R.id.Sx);
        tagView3 = (TextView) findViewById(R.id.Tx);

        // Each tag view asks for confirmation, removes the first entry equal to its text from a
        // copy of tags and sends that copy; tags is replaced only once the server accepts it.
        tagView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.showTitleDialog(UserInformationActivity.this, R.string.x5, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<String> remainingTags = new ArrayList<>(tags);
                        remainingTags.remove(tagView1.getText().toString());
                        updateTags(remainingTags, new NetWorkManager.BoolResultCallback() {
                            @Override
                            public void onResult(boolean success) {
                                BitmapUtil.runOnWorker(new Runnable() {
                                    @Override
                                    public void run() {
                                        tags.clear();
                                        tags.addAll(remainingTags);
                                        refreshTags();
                                    }
                                });

                            }
                        });

                    }
                });

            }
        });


        tagView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.showTitleDialog(UserInformationActivity.this, R.string.x5, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<String> remainingTags = new ArrayList<>(tags);
                        remainingTags.remove(tagView2.getText().toString());
                        updateTags(remainingTags, new NetWorkManager.BoolResultCallback() {
                            @Override
                            public void onResult(boolean success) {
                                BitmapUtil.runOnWorker(new Runnable() {
                                    @Override
                                    public void run() {
                                        tags.clear();
                                        tags.addAll(remainingTags);
                                        refreshTags();
                                    }
                                });

                            }
                        });

                    }
                });

            }
        });

        tagView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.showTitleDialog(UserInformationActivity.this, R.string.x5, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<String> remainingTags = new ArrayList<>(tags);
                        remainingTags.remove(tagView3.getText().toString());
                        updateTags(remainingTags, new NetWorkManager.BoolResultCallback() {
                            @Override
                            public void onResult(boolean success) {
                                BitmapUtil.runOnWorker(new Runnable() {
                                    @Override
                                    public void run() {
                                    tags.clear();
                                    tags.addAll(remainingTags);
                                    refreshTags();
                                    }
                                });

                            }
                        });

                    }
                });

            }
        });

        findViewById(R.id.Px).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the tag chooser with the current list; its result comes back under request
                // code 501.
                startActivityForResult(new Intent(UserInformationActivity.this, TagChooseActivity.class).putStringArrayListExtra("currentTags", tags), 501);
            }
        });

        // Must be created before setupLocationPicker, which installs its custom view and buttons
        // on this dialog.
        dialog = new MessageDialog3(this);
        genderModifyView = (TextView) findViewById(R.id.bs);
        ageModifyView = (TextView) findViewById(R.id.X1);
        genderView = (TextView) findViewById(R.id.dA);
        ageView = (TextView) findViewById(R.id.Nz);
        nicknameView = (TextView) findViewById(R.id.Yz);

        findViewById(R.id.s8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 301 is handled in onActivityResult, which calls modifyNickname with
                // the returned text.
                startActivityForResult(new Intent(UserInformationActivity.this, EditUserNameActivity.class).putExtra("data", nicknameView.getText().toString()), 301);
            }
        });

        signatureView = (TextView) findViewById(R.id.eA);

        findViewById(R.id.u8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 401 is handled in onActivityResult, which calls modifySignature.
                startActivityForResult(new Intent(UserInformationActivity.this, EditUserSignActivity.class).putExtra("data", signatureView.getText().toString()), 401);
            }
        });

        avatarView = (WebImageView) findViewById(R.id.vf);
        avatarView.setMaxBitmapSize(avatarView.getLayoutParams().width);
        avatarView.setRoundCorners(true, getColor(R.color.E));

        backgroundView = (WebImageView) findViewById(R.id.rf);
        backgroundView.setMaxBitmapSize(backgroundView.getLayoutParams().width);

        regionView = (TextView) findViewById(R.id.Mz);
        // Set before loadUserInfo, which uses them to label the gender.
        maleText = getString(R.string.Ii);
        femaleText = getString(R.string.ri);

        setupLocationPicker();

        // If no user can be restored the activity finishes, but the rest of onCreate still runs:
        // loadUserInfo skips a null contact, while the anchor info request is still sent.
        contact = SessionManager.getInstance().getCurrentUserOrRestore();
        if (contact == null) {
            ToastUtils.showToastResId(R.string.sp);
            finish();
        }

        // A lone space counts as no country here, as it does in isBlank.
        if (contact != null && CommonUtils.isNotEmptyText(contact.getCountry()) && !contact.getCountry().equals(" ")) {
            hasLocation = true;
        }

        loadAnchorInfo();
        loadUserInfo();

        // Asset parsing runs on a new thread; the country adapter is filled afterwards through
        // runOnWorker, and is left empty if parsing failed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadCountries();
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        if (countriesModel == null) {
                            return;
                        }
                        countryAdapter.setItems(countriesModel.getCountries().keySet());
                    }
                });
            }
        }).start();
    }

    /**
     * The score is 5 with a description or 4 without, plus one each for location and tags. It
     * reaches 7 only when all three are present (5 + 1 + 1), which sets AppStateManager state 1;
     * lower scores are only logged.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // profile completeness score
        int info = hasDescription  ? 5 : 4;
        info = hasLocation ? info + 1 : info;
        info = hasTags ? info + 1 : info;
        if (info >= 7) {
            AppStateManager.getInstance().setState(1);
        } else {
            Logger.info("info value " + info);
        }
    }

}
