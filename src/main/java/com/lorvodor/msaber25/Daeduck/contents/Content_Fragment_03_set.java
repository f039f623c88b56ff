/*
 * Builds the fixed settings menu. When online it appends three entries (app version info, notices,
 * delete auth settings) with indexes 1, 4 and 9 and empty codes; when offline it leaves ITEMS
 * empty.
 */
package com.lorvodor.msaber25.Daeduck.contents;

import android.content.Context;

import com.lorvodor.msaber25.Daeduck.common.UtilClass;

import java.util.ArrayList;
import java.util.List;

public class Content_Fragment_03_set {
    public static class SetItem{
        public final int index;
        public final String site;
        public final String code;

        public SetItem(int idx,String site,String code){
            this.index = idx;
            this.site = site;
            this.code = code;
        }
    }

    public List<SetItem> ITEMS = new ArrayList<SetItem>() ;

    public void getData(Context context) {
        if(UtilClass.isOnline(context)) {
            ITEMS.add( new SetItem(1,"앱 버전 정보",""));
            ITEMS.add( new SetItem(4,"공지사항",""));
            ITEMS.add( new SetItem(9,"인증 설정 삭제",""));
        }
    }
}
