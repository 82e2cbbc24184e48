/*
 * Downloads two tagged text files once an activity is registered, then uses them for a notice
 * dialog shown at most once and for a full-screen cross-promotion popup. onCreate must run first:
 * it stores the activity that every later call uses and starts both downloads, whose callbacks
 * fill the notice strings and the parallel cross arrays. fn_공지사항보기 reads the notice fields and
 * does nothing until they have arrived. For the popup, GetCrossID makes a weighted random pick
 * among entries and stores it in m_iCrossID, which showCross and makePopupView then read, so
 * GetCrossID must be called before showCross.
 */
package com.dalrilio.assist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.buzzpowder.find_difference.R;
import com.dalrilio.ads.NetworkStatus;
import com.dalrilio.framework.WebTask;

import java.util.Random;

public class        AppSet
{
    /**
     * Single shared instance, created on the first GetInstance call; all state below is shared by
     * every caller of that instance.
     */
    private static  AppSet      m_instance  = null;
    Activity                    m_Activity;

    //Notice
    String              exposure;           // 노출 여부 (0/1)
    String              version;            // 앱버전	숫자
    String              title;              // 제목
    String              content;            // 내용
    String              buttonCount;        // 버튼갯수	1개/2개
    String              button1;            // 버튼1
    String              button2;            // 버튼2
    String              button2Link;        // 버튼2링크

    /**
     * Set once a notice dialog has been requested, so fn_공지사항보기 shows it at most once per
     * instance.
     */
    boolean             m_bNotice;
    String              noticeUrl = "https://notice.example/216/notice";

    //Cross
    int                 m_iCrossRate[];
    /**
     * The cross arrays are parallel: index i of each holds the id, package, link and weight of the
     * same entry, and after a full parse each has m_iTotalCross elements.
     */
    String              m_sCrossAppID[];
    String              m_sCrossAppPackage[];
    String              m_sCrossLink[];
    String              crossSettingUrl = "https://cross.example/ads/casual101/cross_setting.txt";
    /**
     * makePopupView appends the chosen entry's id to this base to form the image address.
     */
    String              sCrossImgUrl = "https://cross.example/ads/casual101/";
    /**
     * Index chosen by GetCrossID, or -1 when there is none; showCross does nothing while it is
     * negative.
     */
    int                 m_iCrossID = -1;
    PopupWindow         m_popupWindow;

    /**
     * Number of cross entries; it is set back to 0 when parsing fails, which makes
     * getCrossPackageCheck return -1.
     */
    int                 m_iTotalCross = 0;
    /**
     * Set by the image load listener; it decides whether a tap on the image opens the link or just
     * closes the popup.
     */
    boolean             m_bLoadCross = false;

    private AppSet() {}
    public static AppSet GetInstance()
    {
        if(m_instance == null)
        {
            m_instance = new AppSet();
        }
        return m_instance;
    }

    /**
     * Returns the text between the first fromKey and the next destKey after it, or null if either
     * is missing. Example: buffer "{TotalCross}3{/TotalCross}" with those two keys gives "3".
     */
    private String FindKeyValue(String buffer, String fromKey, String destKey)
    {
        int iFrom = buffer.indexOf(fromKey);
        if(iFrom==-1)
            return null;
        iFrom += fromKey.length();
        int iTo = buffer.indexOf(destKey, iFrom);
        if(iTo==-1)
            return null;

        return buffer.substring(iFrom, iTo);
    }

    /**
     * A missing tag gives null, and Integer.parseInt then throws NumberFormatException, which the
     * caller's catch block handles.
     */
    private int FindKeyIntValue(String buffer, String fromKey, String destKey)
    {
        String value = FindKeyValue(buffer, fromKey, destKey);
        return Integer.parseInt(value);
    }

    /**
     * Must be called before any other method, because every other method uses the stored activity.
     */
    public void onCreate(Activity activity)
    {
        m_Activity = activity;
        loadSettings();
    }

    private void  loadSettings()
    {
        // Without a connection neither download starts, so the fields stay unset and both the
        // notice and the popup stay off.
        boolean bInternet = NetworkStatus.isConnected(m_Activity);
        if(bInternet==false)
            return;

        // The two requests write disjoint fields, so neither result depends on the other.
        WebTask task0 = new WebTask(m_Activity);
        task0.Get(noticeUrl, new WebTask.StringListener() {
            public void onComplete(String webString)
            {
                if(U.GetInstance().IsStringEmptyOrNull(webString))
                    return;

                try
                {
                    // Each tag is looked up on its own; a missing one leaves only that field null.
                    exposure = FindKeyValue(webString, "{노출}", "{/노출}");
                    version = FindKeyValue(webString, "{버전}", "{/버전}");
                    title = FindKeyValue(webString, "{제목}", "{/제목}");
                    content = FindKeyValue(webString, "{내용}", "{/내용}");
                    buttonCount = FindKeyValue(webString, "{버튼개수}", "{/버튼개수}");
                    button1 = FindKeyValue(webString, "{버튼1}", "{/버튼1}");
                    button2 = FindKeyValue(webString, "{버튼2}", "{/버튼2}");
                    button2Link = FindKeyValue(webString, "{버튼2링크}", "{/버튼2링크}");
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });

        WebTask task = new WebTask(m_Activity);
        task.Get(crossSettingUrl, new WebTask.StringListener() {
            public void onComplete(String webString)
            {
                if(U.GetInstance().IsStringEmptyOrNull(webString))
                    return;

                try {
                    // A count below 1 returns before any array is allocated, and
                    // getCrossPackageCheck then returns -1.
                    m_iTotalCross =  FindKeyIntValue(webString, "{TotalCross}", "{/TotalCross}");
                    if(m_iTotalCross<1)
                        return;

                    m_sCrossAppID = new String[m_iTotalCross];
                    m_sCrossAppPackage = new String[m_iTotalCross];
                    m_sCrossLink = new String[m_iTotalCross];
                    m_iCrossRate = new int[m_iTotalCross];
                    for(int ii=0;ii<m_iTotalCross;++ii)
                    {
                        // Entry tags carry the index; for ii = 2 the id is read between
                        // {CrossID_2} and {/CrossID_2}.
                        m_sCrossAppID[ii] = FindKeyValue(webString, String.format("{CrossID_%d}", ii), String.format("{/CrossID_%d}", ii));
                        m_sCrossAppPackage[ii] = FindKeyValue(webString, String.format("{CrossPackage_%d}", ii), String.format("{/CrossPackage_%d}", ii));
                        m_sCrossLink[ii] = FindKeyValue(webString, String.format("{CrossLink_%d}", ii), String.format("{/CrossLink_%d}", ii));
                        m_iCrossRate[ii] = FindKeyIntValue(webString, String.format("{CrossRate_%d}", ii), String.format("{/CrossRate_%d}", ii));
                    }
                } catch (Exception ex)
                {
                    ex.printStackTrace();
                    // Any parse failure, such as a missing rate tag, turns the whole cross feature
                    // off instead of leaving partly filled arrays in use.
                    m_iTotalCross = 0;
                }
            }
        });
    }

    /**
     * Shows the dialog only when exposure is 1, the title, content, button count and first button
     * are present, the count is 1 or 2 (with the second button's text and link present for 2), and
     * the installed version is below the given one. Any parse failure is caught and shows nothing.
     */
    public void fn_공지사항보기() {
        if(m_bNotice)
            return;
        if(U.GetInstance().IsStringEmptyOrNull(exposure))
            return;

        try
        {
            int nNoticeEx = Integer.parseInt(exposure);
            if(IntValueErrorCheck(nNoticeEx, 0, 1))
                return;

            if(nNoticeEx == 0)
                return;

            if(U.GetInstance().IsStringEmptyOrNull(title))
                return;
            if(U.GetInstance().IsStringEmptyOrNull(content))
                return;
            if(U.GetInstance().IsStringEmptyOrNull(buttonCount))
                return;
            if(U.GetInstance().IsStringEmptyOrNull(button1))
                return;

            int nVersion = 0;
            if(false == U.GetInstance().IsStringEmptyOrNull(version))
            {
                nVersion = Integer.parseInt(version);
            }


            int nButtonCount = Integer.parseInt(buttonCount);
            if(IntValueErrorCheck(nButtonCount, 1, 2))
                return;

            if(nButtonCount==2)
            {
                if(U.GetInstance().IsStringEmptyOrNull(button2))
                    return;
                if(U.GetInstance().IsStringEmptyOrNull(button2Link))
                    return;
            }

            // Skip the notice when the installed version is already at least the given one
            if(nVersion>0)
            {
                PackageInfo pi = m_Activity.getPackageManager().getPackageInfo(m_Activity.getPackageName(), PackageManager.GET_META_DATA);
                // Example: given version 108 and installed versionCode 107, 107 >= 108 is false,
                // so the dialog is shown; with versionCode 108 it is skipped.
                int versionCode = pi.versionCode;
                if(versionCode>=nVersion)
                    return;
            }

            if(nButtonCount==2)
                ShowDialog2();
            else
                ShowDialog1();

            // Set right after the dialog is queued on the UI thread, so later calls return at once
            // even after the user dismisses it.
            m_bNotice = true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Returns an index into the cross arrays, skipping this app's own package and any package for
     * which CheckInstallPackage returns true, with chance proportional to each remaining entry's
     * rate; returns -1 when no entry remains.
     */
    public int getCrossPackageCheck() {
        if(m_iTotalCross<1)
            return -1;

        int iNotInstalledCount = 0;
        int AllRate = 0;
        int  notInstalled[] = new int[m_iTotalCross];
        for(int ii=0;ii<m_iTotalCross;++ii)
        {
            String sPackage = m_sCrossAppPackage[ii];
            if(D.BUILD.PACKAGE_NAME.equals(sPackage) || U.GetInstance().CheckInstallPackage(sPackage)==true)
            {
                continue;
            }
            // notInstalled keeps the indices of eligible apps packed at the front, and
            // iNotInstalledCount counts them.
            notInstalled[iNotInstalledCount++] = ii;
            AllRate += m_iCrossRate[ii];
        }

        if(iNotInstalledCount<1)
            return -1;

        // Weighted random pick among the apps that are not installed
        Random rand = new Random();
        // nRand lies in [0, AllRate); the first eligible entry whose running rate total exceeds it
        // wins. Example: eligible indices 0 and 2 with rates 30 and 70 give AllRate 100; nRand 45
        // is not below 30 but is below 100, so index 2 is returned.
        int nRand = rand.nextInt(AllRate);
        int iRate = 0;
        for(int ii=0;ii<iNotInstalledCount;++ii)
        {
            int ID = notInstalled[ii];
            iRate += m_iCrossRate[ID];
            if(nRand<iRate)
                return ID;
        }
        return -1;
    }

    /**
     * Makes a fresh pick on every call and stores it for showCross; returns -1 when offline.
     */
    public int GetCrossID()
    {
        boolean bInternet = NetworkStatus.isConnected(m_Activity);
        if(bInternet==false)
            return -1;

        m_iCrossID = getCrossPackageCheck();
        return m_iCrossID;
    }

    public void showCross() {
        boolean bInternet = NetworkStatus.isConnected(m_Activity);
        if(bInternet==false)
            return;

        // GetCrossID must have chosen an entry first.
        if(m_iCrossID<0)
            return;

        // runOnUiThread makes sure the popup's views are created on the UI thread.
        m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                makePopupView();
            }
        });
    }

    private void makePopupView() {
        LayoutInflater inflater = (LayoutInflater) m_Activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent; the inner view with id linear_layout becomes the popup content,
        // while both buttons are looked up through the outer layout.
        LinearLayout linearLayout = (LinearLayout)inflater.inflate(R.layout.cross_portrait, null);
        View popupContent = linearLayout.findViewById(R.id.linear_layout);

        String sid = m_sCrossAppID[m_iCrossID];

        ImageButton btnTop = linearLayout.findViewById(R.id.image_top);
        btnTop.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v)
            {
                m_popupWindow.dismiss();
            }
        });

        ImageButton btnImage = linearLayout.findViewById(R.id.image);

        // The image address is the base address plus the chosen entry's id. Both listener methods
        // return false, so Glide still applies its own handling, including the error drawable on
        // failure.
        Glide.with(m_Activity).load(sCrossImgUrl+sid)
                .placeholder(R.drawable.loading)
                .error(R.drawable.error)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        m_bLoadCross = false;
                        return false;
                    }
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        m_bLoadCross = true;
                        return false;
                    }
                })
                .into(btnImage);


        btnImage.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v)
            {
                // The link opens only once the image has loaded; otherwise the tap just closes the
                // popup.
                if(m_bLoadCross)
                {
                    String sLink = m_sCrossLink[m_iCrossID];
                    U.GetInstance().CallWebBrowser(sLink);
                }
                else
                {
                    m_popupWindow.dismiss();
                }
            }
        });

        // Full-screen and focusable, anchored at the centre of the activity's root view.
        m_popupWindow = new PopupWindow(popupContent, LinearLayout.LayoutParams.MATCH_PARENT , LinearLayout.LayoutParams.MATCH_PARENT,true);
        View root = m_Activity.findViewById(android.R.id.content).getRootView();
        m_popupWindow.showAtLocation(root, Gravity.CENTER, 0, 0);
        // Called after showAtLocation so the popup's window view is attached and updateViewLayout
        // can change it.
        dimBehind(m_popupWindow);
    }

    /**
     * Finds the view that holds the popup's window layout parameters by climbing up from the
     * content view. It climbs one level more when a background is set and one level more on API 23
     * and above. It then adds FLAG_DIM_BEHIND with a dim amount of 0.7 and reapplies the
     * parameters.
     */
    private static void dimBehind(PopupWindow popupWindow) {
        View container;
        if (popupWindow.getBackground() == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                container = (View) popupWindow.getContentView().getParent();
            } else {
                container = popupWindow.getContentView();
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                container = (View) popupWindow.getContentView().getParent().getParent();
            } else {
                container = (View) popupWindow.getContentView().getParent();
            }
        }

        Context context = popupWindow.getContentView().getContext();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
        p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        p.dimAmount = 0.7f;
        wm.updateViewLayout(container, p);
    }

    /**
     * One-button dialog; button1 only closes it.
     */
    private void ShowDialog1()
    {
        m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(m_Activity)
                        .setTitle(title)
                        .setMessage(content)
                        .setPositiveButton(button1, null)
                        .show();
            }
        });
    }

    /**
     * Two-button dialog: button2 is the positive button and opens button2Link in a viewing
     * activity, and button1 is the negative button and only closes it.
     */
    private void ShowDialog2()
    {
        m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(m_Activity)
                        .setTitle(title)
                        .setMessage(content)
                        .setPositiveButton(button2, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(button2Link));
                                m_Activity.startActivity(intent);
                            }
                        })
                        .setNegativeButton(button1, null)
                        .show();
            }
        });
    }

    /**
     * Returns true when iCheck is outside the inclusive range [iMin, iMax], so true means the
     * value is rejected. Example: (3, 1, 2) gives true, (2, 1, 2) gives false.
     */
    private boolean IntValueErrorCheck(int iCheck, int iMin, int iMax)
    {
        if(iCheck<iMin || iCheck>iMax)
            return true;
        return false;
    }
}
