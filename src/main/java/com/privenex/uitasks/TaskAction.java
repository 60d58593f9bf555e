package com.privenex.uitasks;

import android.content.Context;
import android.content.res.Resources;
import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.taflib.helpers.LocaleContextWrapper;
import com.privenex.taflib.helpers.LocaleHelper;
import com.privenex.taflib.helpers.LogHelper;

import java.util.List;

/**
 * One step of a TaskStage. Subclasses override onExecute and run against the root node of the
 * accessibility event currently being handled.
 */
public class TaskAction {
    public static String TAG = TaskAction.class.getSimpleName();
    protected Context mContext;
    protected UiTaskManager mManager;
    boolean mRunning;
    protected AccessibilityNodeInfo mRoot;
    TaskStage mStage;
    int mEventType;


    public TaskAction(TaskStage stage){
        mContext = UiTaskLib.getContext();
        mStage = stage;
        mManager = stage.getManager();

        mRunning = true;
        mEventType = -1;
    }


    protected AccessibilityNodeInfo getRoot(){
        return mRoot;
    }

    protected int getEventType(){
        return mEventType;
    }


    public void initialize(){

    }


    public synchronized void release(){
        mRunning = false ;
        mManager = null;
        mStage = null;
    }

    public synchronized boolean isRunning(){
        return mRunning;
    }

    public Context getContext(){
        return mContext;
    }

    /**
     * The root and event type are set only while onExecute runs and are cleared afterwards. The
     * protected search helpers read mRoot, so they are usable only from inside onExecute. If
     * onExecute throws, the fields are not cleared.
     */
    public TResult execute(int eventType ,AccessibilityNodeInfo root){
        mEventType = eventType;
        mRoot = root;
        TResult status = onExecute();
        mRoot = null;
        mEventType = -1;
        return status;
    }


    /**
     * This reads through the stage, not mManager, so it needs the stage that release() sets to
     * null.
     */
    public UiTaskManager getManager(){
        return getStage().getManager();
    }
    public TaskStage getStage(){
        return mStage;
    }

    /**
     * Subclasses must return a non-null result, because TaskStage.executeActions calls methods on
     * it straight away.
     */
    protected TResult onExecute(){
        return null;
    }


    protected void performClick( AccessibilityNodeInfo node){
        node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
    }


    protected String getSettingsString(String key){
        return UiTaskUtil.getString(key, UiTaskUtil.PACKAGE_SETTINGS);
    }
    protected String getSystemString(String key){
        // getIdentifier returns 0 for an unknown key, and getString(0) throws. This overload does
        // not catch that, whereas the int overload logs and returns null.
        Resources r = LocaleContextWrapper.wrap(UiTaskLib.getContext(), LocaleHelper.getLocale()).getResources();
        return r.getString(r.getIdentifier(key, "string",UiTaskUtil.PACKAGE_SYSTEM));
    }

    protected String getSystemString(int id){
        try {
            Resources r = LocaleContextWrapper.wrap(UiTaskLib.getContext(), LocaleHelper.getLocale()).getResources();
            return r.getString(id);
        }catch(Exception e){
            LogHelper.logx(e);
            return null;
        }
    }
    /**
     * Uses the given context's own resources, without the locale wrapper used by the other
     * lookups. Returns 0 when the key is not found.
     */
    public static int getSystemStringId(Context c, String key){
        Resources r = c.getResources();
        return  r.getIdentifier(key, "string",UiTaskUtil.PACKAGE_SYSTEM);
    }



    protected String getString(int id){
        try {
            Resources r = LocaleContextWrapper.wrap(UiTaskLib.getContext(), LocaleHelper.getLocale()).getResources();
            return r.getString(id);
        }catch(Exception e){
            LogHelper.logx(e);
            return null;
        }
    }



    protected void describeView(){
        UiTaskUtil.traverseNode(mRoot);
    }

    protected AccessibilityNodeInfo searchPanelByChildText(String text){
        return UiTaskUtil.searchPanelByChildText(mRoot,text);
    }
    protected AccessibilityNodeInfo searchClickablePanelByChildText(String text){
        return UiTaskUtil.searchClickablePanelByChildText(mRoot,text);
    }
    protected AccessibilityNodeInfo findClickablePanelByChildText(String text, String id){
        return UiTaskUtil.findClickablePanelByChildTextAndResourceName(mRoot,text, id);
    }
    protected AccessibilityNodeInfo findClickablePanelByChildText(String text){
        return UiTaskUtil.findClickablePanelByChildText(mRoot,text);
    }
    protected AccessibilityNodeInfo findButtonByText(String text){
        return UiTaskUtil.findButtonByText(mRoot,text);
    }
    protected AccessibilityNodeInfo searchButtonByText(String text){
        return UiTaskUtil.searchButtonByText(mRoot,text);
    }
    protected AccessibilityNodeInfo findTextViewByText(String text){
        return UiTaskUtil.findTextViewByText(mRoot,text);
    }
    protected AccessibilityNodeInfo findButtonById(String id){
        return UiTaskUtil.findButtonById(mRoot,id);
    }
    protected void searchAllButtons(AccessibilityNodeInfo root, List<AccessibilityNodeInfo> result, List<String> ignorList){
        UiTaskUtil.searchAllButtons(root,result, ignorList);
    }
    protected AccessibilityNodeInfo searchButtonNotHavingText(List<String> text){
        return UiTaskUtil.searchButtonNotHavingText(mRoot,text);
    }


    protected List<AccessibilityNodeInfo> findSettingsNodesById(String id){
        return findSettingsNodesById(mRoot,id);
    }
    // Looks up the id in the settings package first, then falls back to the framework id
    protected List<AccessibilityNodeInfo> findSettingsNodesById(AccessibilityNodeInfo root, String id){
        // View ids must be fully qualified, e.g. "title" becomes "com.android.settings:id/title",
        // then "android:id/title". Root must be non-null.
        List<AccessibilityNodeInfo> list = root.findAccessibilityNodeInfosByViewId("com.android.settings:id/"+id);
        if(list.isEmpty()){
            list = root.findAccessibilityNodeInfosByViewId("android:id/"+id);
        }

        return list;

    }
    /**
     * Same two-namespace fallback as findSettingsNodesById, but it searches mRoot, so it works
     * only during onExecute.
     */
    protected AccessibilityNodeInfo findSettingsButtonById(String id){
        AccessibilityNodeInfo node = findButtonById("com.android.settings:id/"+id);
        if(node == null){
            node = findButtonById("android:id/"+id);
        }

        return node;

    }


}
