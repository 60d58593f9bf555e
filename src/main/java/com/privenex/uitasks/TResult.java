package com.privenex.uitasks;

/**
 * A result has a status code and three separate flags (completed, success, error). Callers check
 * the status and the flags independently. Built with no argument, the status is 0, which matches
 * no STATUS_ constant.
 */
public class TResult {


    public static int STATUS_IGNORE = 10;
    public static int STATUS_KEEP_STAGE = 5;
    public static int STATUS_PREV_STAGE = 4;
    public static int STATUS_SKIP_STAGE = 2;
    public static int STATUS_SKIP_TASK = 3;
    public static int STATUS_REPEAT_STAGE = 7;
    public static int STATUS_RESTART_STAGE = 8;
    public static int STATUS_SKIP_ACTIONS = 6;
    public static int STATUS_SKIP_NEXT_STAGE = 9;



    private int mStatus;

    boolean mCompleted = false;
    boolean mError = false;
    boolean mSuccess = false;



    public TResult(){}
    public TResult(int status){
        mStatus = status;
    }
    public TResult setSuccess(){
        mSuccess = true;
        return this;
    }
    public TResult setError(){
        mError = true;
        return this;
    }
    /**
     * Completing also sets success, so every completed result reports isSuccess. setSuccess alone
     * does not mark a result completed.
     */
    public TResult setCompleted(){
        mCompleted = true;
        mSuccess = true;
        return this;
    }

    /**
     * Of these factories, only skipActions, skipStage, skipTask and completed return completed
     * results. The status-only ones (ignore, prevStage, keepStage, repeat, restart, skipNextStage)
     * are neither completed nor successful.
     */
    public static TResult ignore(){
        return  new TResult(STATUS_IGNORE);
    }
    public static TResult skipActions(){
        return  new TResult(STATUS_SKIP_ACTIONS).setCompleted();
    }
    public static TResult prevStage(){
        return  new TResult(STATUS_PREV_STAGE);
    }
    public static TResult skipStage(){
        return  new TResult(STATUS_SKIP_STAGE).setCompleted();
    }
    public static TResult skipTask(){
        return  new TResult(STATUS_SKIP_TASK).setCompleted();
    }
    public static TResult completed(){
        return  new TResult().setCompleted();
    }
    public static TResult success(){
        return  new TResult().setSuccess();
    }
    public static TResult error(){
        return  new TResult().setError();
    }

    public static TResult keepStage(){
        return  new TResult(STATUS_KEEP_STAGE);
    }
    public static TResult repeatStage(){
        return  new TResult(STATUS_REPEAT_STAGE);
    }
    public static TResult restartStage(){
        return  new TResult(STATUS_RESTART_STAGE);
    }
    public static TResult skipNextStage(){
        return  new TResult(STATUS_SKIP_NEXT_STAGE);
    }




    public int getStatus(){
        return mStatus;
    }
    public boolean isIgnore(){
        return mStatus == STATUS_IGNORE;
    }
    public boolean isSkipNextStage(){
        return mStatus == STATUS_SKIP_NEXT_STAGE;
    }
    public boolean isRestartStage(){
        return mStatus == STATUS_RESTART_STAGE;
    }
    public boolean isRepeatStage(){
        return mStatus == STATUS_REPEAT_STAGE;
    }
    public boolean isSkipActions(){
        return mStatus == STATUS_SKIP_ACTIONS;
    }
    public boolean isCompleted(){
        return mCompleted;
    }
    public boolean isSuccess(){
        return mSuccess;
    }
    public boolean isError(){
        return mError;
    }


    /**
     * Covers skipTask, skipStage and skipActions, but not skipNextStage.
     */
    public boolean isSkip(){
        return (mStatus == STATUS_SKIP_TASK
                || mStatus == STATUS_SKIP_STAGE || mStatus == STATUS_SKIP_ACTIONS);
    }
    public boolean isSkipStage(){
        return mStatus == STATUS_SKIP_STAGE ;
    }
    public boolean isSkipTask(){
        return mStatus == STATUS_SKIP_TASK ;
    }
    public boolean isPrevStage(){
        return mStatus == STATUS_PREV_STAGE ;
    }
    public boolean isKeepStage(){
        return mStatus == STATUS_KEEP_STAGE ;
    }

}
