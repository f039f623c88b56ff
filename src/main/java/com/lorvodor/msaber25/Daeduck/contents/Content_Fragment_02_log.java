/*
 * Fetches the stored user's authentication log from the server and turns each entry into a display
 * row that pairs a Korean status word with the site name. getData reads the user index from
 * preferences, asks APIClient for the list and appends one LogItem per entry to ITEMS. When the
 * device is offline or the response is null, ITEMS is left unchanged.
 */
package com.lorvodor.msaber25.Daeduck.contents;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvodor.msaber25.Daeduck.Network.APIClient;
import com.lorvodor.msaber25.Daeduck.Network.NetworkParam;
import com.lorvodor.msaber25.Daeduck.Object.LogInfo;
import com.lorvodor.msaber25.Daeduck.common.UtilClass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Content_Fragment_02_log {
    public static class LogItem{
        public final int idx;
        public final int type;
        public final String content;
        public final String date;

        public LogItem(int idx,int type, String content,String date){
            this.idx = idx;
            this.type = type;
            this.content = content;
            this.date = date;
        }
    }

    /**
     * Only grows: each getData call appends, so calling it twice on one instance lists every entry
     * twice. Fragment_02_log avoids this by using a new instance for each load.
     */
    public List<LogItem> ITEMS = new ArrayList<>();

    public void getData(Context context) {

        if(UtilClass.isOnline(context)) {
            SharedPreferences pref_info = context.getSharedPreferences("MSABER", Context.MODE_PRIVATE);

            LogInfo.LogItem[] apiLogInfo  = APIClient.getLogListWithSync(NetworkParam.logList(pref_info.getInt("pref_idx",0)));

            if(apiLogInfo != null)
            {
                List<LogInfo.LogItem> loglist = Arrays.asList(apiLogInfo) ;
                for (LogInfo.LogItem listItem : loglist)
                {
                    // Auth codes map as follows: 1 and 4 to success, 2 to cancelled, 3 to failed
                    // and 0 to in progress. Any other code keeps the empty label, so the row reads
                    // " - " plus the site; for example, auth "3" with site "abc" gives "실패 - abc".
                    String authResult = "";
                    if(listItem.auth.equals("1"))
                    {
                        authResult = "성공";
                    }
                    else if(listItem.auth.equals("2"))
                    {
                        authResult = "취소";
                    }
                    else if(listItem.auth.equals("3"))
                    {
                        authResult = "실패";
                    }
                    else if(listItem.auth.equals("4"))
                    {
                        authResult = "성공";
                    }
                    else if(listItem.auth.equals("0"))
                    {
                        authResult = "진행";
                    }
                    ITEMS.add( new LogItem(listItem.idx, listItem.type, authResult + " - " + listItem.site, listItem.udate));
                }
            }


        }


    }
}
