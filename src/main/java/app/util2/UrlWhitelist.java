/*
 * Decides whether a URL's host is covered by a set of hosts filled asynchronously from
 * BlackWebsiteCache. init starts one fetch, guarded by loadState. isAllowedUrl starts it lazily
 * and answers false until the callback has added the entries and set the state to 2. matchesHost
 * then checks the host and each shorter suffix after a dot.
 */
package app.util2;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.fenvirel.base.VideoHomeApplication;

import app.urlcache.BlackWebsiteCache;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public abstract class UrlWhitelist {

    /**
     * Raw set shared by every caller. It only grows through addEntries and is never cleared.
     */
    private final static Set allowedHosts=new HashSet();

    // 0: not loaded, 1: loading, 2: loaded
    private static int loadState=0;

    public static String getHost(String url)throws MalformedURLException{
        URL urlCheck=new URL(url);
        return urlCheck.getHost();
    }

    /**
     * Any state above 0 returns at once, so only one fetch is ever started. If addEntries throws,
     * loadState stays at 1 and later checks keep returning false.
     */
    public static synchronized void init(Context context){
        if(loadState>0){
            return ;
        }
        loadState=1;
        BlackWebsiteCache.getInstance().fetchBlackUrls(new BlackWebsiteCache.BlackWebsiteCallback() {
            @Override
            public void onLoaded(ArrayList list) {
                try{
                    addEntries(list);
                    loadState=2;
                }catch (Exception e){
                }
            }
        });
    }

    public static boolean isAllowedUrl(String url){
        if(loadState==0){
            init(VideoHomeApplication.getInstance());
        }
        if(loadState<2){
            return false;
        }
        try{
            String host = getHost(url);
            return matchesHost(host);
        }catch (Exception e){
            // A malformed or null URL is logged and reported as not allowed.
            Log.d("AmniX", e.toString());
        }
        return false;
    }

    // Checks the host and then each of its parent domains against the loaded set.
    private static boolean matchesHost(String host){

        try{
            if(loadState<2){
                return false;
            }
            if (TextUtils.isEmpty(host)) {
                return false;
            }

            int i;
            // For example, "a.b.example.com" tries itself, then "b.example.com", then
            // "example.com", then "com". A label with no dot is never matched, even if it is in
            // the set, and a trailing dot returns false.
            if ((i = host.indexOf(".")) >= 0) {
                if(!allowedHosts.contains(host)){
                    if (i + 1 >= host.length())
                        return false;
                    if (!matchesHost(host.substring(i + 1)))
                        return false;
                }
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    private static void addEntries(ArrayList list){
        // loadState still becomes 2 after an empty fetch, in which case every host is rejected.
        if(CommonUtils.isNotEmptyCollection(list)){
            allowedHosts.addAll(list);
        }
    }
}
