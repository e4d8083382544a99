/*
 * Tracks one video playback session and posts watch-time reports as JSON to a logging endpoint.
 * setInfo resets all state, turns reporting on or off and picks the URL. setStartTime begins a
 * session. send(state) measures the time since the last report or the start and posts it, then
 * either ends the session on stop or marks a pause. Every public method except the constructor is
 * synchronized on the instance, and most return at once while reporting is disabled. Fields hold
 * -1 or "-1" when unset, and those values are sent unchanged.
 */
package tv.danmaku.cc.media.player.log;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.cc.media.lib.BuildConfig;
import tv.danmaku.cc.media.player.utils.HttpUtils;

public class WatchLogReport {

    /**
     * reset leaves this alone, so it keeps the value last given to setInfo.
     */
    private Boolean mEnableReport = false;
    private String mWatchLogUrl = "https://vlogger.dev.example/vodplayer/u5report";
    private String mEnv = "dev";
    private String mFeedId = "-1";
    /**
     * -1 means no active session, and send then posts nothing.
     */
    private long mStartTime = -1;
    /**
     * -1 means no report yet in this session; otherwise it is the time of the last report or of
     * the end of a pause.
     */
    private long mLastReportTime = -1;
    private long mVideoDuration = -1;
    private long mDuration = -1;
    private int mIsPlayFinish = -1;
    private String mLoginUrs = "-1";
    private String mChargeUrs = "-1";
    private String mAccountUid = "-1";
    private String mGameType = "-1";
    private String mGameCode = "-1";
    private String mOsType = "android";

    private static final String WATCH_LOG_DEV_URL = "https://vlogger.dev.example/vodplayer/u5report";
    private static final String WATCH_LOG_RELEASE_URL = "https://vlogger.example/vodplayer/u5report";

    /**
     * These values are also sent as the report's "status".
     */
    public static final int WATCH_STATE_PAUSE = 1;
    public static final int WATCH_STATE_LOOP_FINISH = 2;
    public static final int WATCH_STATE_STOP = 3;

    /**
     * Set by the first STOP report so later STOPs in the same session are ignored until
     * setStartTime.
     */
    private Boolean mReportPlayCompleted = false;
    /**
     * While true, the next report sends a duration of 0.
     */
    private Boolean mIsPaused = false;

    public WatchLogReport() {
    }

    synchronized public void reset() {
        mWatchLogUrl = WATCH_LOG_DEV_URL;
        mEnv = "dev";
        mFeedId = "-1";
        mStartTime = -1;
        mLastReportTime = -1;
        mVideoDuration = -1;
        mDuration = -1;
        mIsPlayFinish = -1;
        mLoginUrs = "-1";
        mChargeUrs = "-1";
        mAccountUid = "-1";
        mGameType = "-1";
        mGameCode = "-1";
        mOsType = "android";

        mReportPlayCompleted = false;
        mIsPaused = false;
    }

    synchronized public void setStartTime() {
        if (!mEnableReport) return;
        mStartTime = System.currentTimeMillis();
        mIsPlayFinish = 0;

        mReportPlayCompleted = false;
        mIsPaused = false;
        // A fresh session makes the first send measure from mStartTime.
        mLastReportTime = -1;
    }

    synchronized public void resume() {
        if (!mEnableReport) return;
        mIsPaused = false;
        // Applies only after a report has been sent: paused at 10 s and resumed at 40 s, the base
        // moves to 40 s, so the 30 s pause is not counted.
        if (mLastReportTime != -1) {
            //end of pause
            mLastReportTime = System.currentTimeMillis();
        }
    }

    synchronized public void setInfo(
            boolean enableReport,
            String env,
            String loginUrs,
            String chargeUrs,
            String accountUid,
            String gameType,
            String gameCode,
            String feedId,
            String overrideWatchLogUrl
    ) {
        // Clears the previous session first; mEnv is only taken from env when no override URL is
        // given.
        reset();
        mEnableReport = enableReport;
        // With no override, any env other than "dev" selects the release URL.
        if (!overrideWatchLogUrl.isEmpty()) {
            mWatchLogUrl = overrideWatchLogUrl;
        } else {
            mEnv = env;
            if (env.equals("dev")) {
                mWatchLogUrl = WATCH_LOG_DEV_URL;
            } else {
                mWatchLogUrl = WATCH_LOG_RELEASE_URL;
            }
        }
        // Empty values keep the "-1" placeholder.
        if (!loginUrs.isEmpty()) {
            mLoginUrs = loginUrs;
        }
        if (!chargeUrs.isEmpty()) {
            mChargeUrs = chargeUrs;
        }
        if (!accountUid.isEmpty()) {
            mAccountUid = accountUid;
        }
        if (!gameType.isEmpty()) {
            mGameType = gameType;
        }
        if (!gameCode.isEmpty()) {
            mGameCode = gameCode;
        }
        if (!feedId.isEmpty()) {
            mFeedId = feedId;
        }
    }

    synchronized public void setVideoDuration(long duration) {
        if (!mEnableReport) return;
        mVideoDuration = duration;
    }

    synchronized public void setIsPlayFinish(int isPlayFinish) {
        if (!mEnableReport) return;
        mIsPlayFinish = isPlayFinish;
    }

    synchronized public void send(int watchState) {
        if (!mEnableReport) return;
        if (mStartTime == -1) return;

        // A stop is reported at most once per session.
        if (watchState == WATCH_STATE_STOP) {
            if (mReportPlayCompleted) return;
            mReportPlayCompleted = true;
        }

        // Started at 1000 ms and first sent at 6000 ms gives a duration of 5000; a next send at
        // 9000 ms gives 3000.
        if (mLastReportTime < 0) {
            mLastReportTime = System.currentTimeMillis();
            mDuration = mLastReportTime - mStartTime;
        } else {
            long current = System.currentTimeMillis();
            mDuration = current - mLastReportTime;
            mLastReportTime = current;
        }
        int isPlayFinish = mIsPlayFinish;
        // A loop finish forces if_play_finish to 1 for this report only; mIsPlayFinish is
        // unchanged.
        if (watchState == WATCH_STATE_LOOP_FINISH) isPlayFinish = 1;
        // report json
        String content = "{}";
        JSONObject object = new JSONObject();
        try {
            object.put("feed_id", mFeedId);
            object.put("video_duration", mVideoDuration);
            // A report made after a PAUSE report, with no resume in between, carries 0.
            long duration = (mIsPaused) ? 0 : mDuration;
            object.put("duration", duration);
            object.put("if_play_finish", isPlayFinish);
            object.put("login_urs", mLoginUrs);
            object.put("charge_urs", mChargeUrs);
            object.put("account_uid", mAccountUid);
            object.put("game_type", mGameType);
            object.put("game_code", mGameCode);
            object.put("os_type", mOsType);
            object.put("commit_id", BuildConfig.gitCommitId);
            object.put("status", watchState);
            // If building fails, content stays "{}" and is still posted.
            content = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.Post(mWatchLogUrl, content);

        // Ends the session, so later sends return early until setStartTime.
        if (watchState == WATCH_STATE_STOP) {
            mStartTime = -1;
            mLastReportTime = -1;
            mVideoDuration = -1;
        } else if (watchState == WATCH_STATE_PAUSE) {
            // Cleared again by resume or setStartTime.
            mIsPaused = true;
        }
    }
}
