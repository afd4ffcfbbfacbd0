/*
 * Full-screen activity that plays one video interact ad, shows its progress and leads to the ad's
 * web page. onCreate reads the AdResponse from the intent, picks a url not yet played for this
 * custom event class and starts playback. At the same time it preloads the landing page with puid
 * and entrance set in its query. When playback is prepared, or fails, it queues the next url for
 * preloading and writes it to JDInteractManager.preLoadVideoUrl, which decides whether the next
 * video ad counts as available. Completion or a tap on the video opens JDInteractWebView and
 * finishes this activity, and the back key is ignored.
 */
package com.lansania.interact;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.base.id.Puid;
import com.base.log.config.ApplicationContextHolder;
import com.base.util.StringUtil;
import com.base.util.ui.ToastUtil;
import com.lansania.ads.R;
import com.lansania.common.util.PreloadManager;
import com.lansania.common.util.PreloadWebView;
import com.lansania.network.AdResponse;
import com.jlog.EventTracker;
import com.jlog.JDAdMasterManager;
import com.branelin.BranelinAdInfo;
import com.branelin.interact.BraneLinVideoInteractListener;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;

import xyz.doikki.videoplayer.player.VideoView;

public class LansaNiaVideoInteract extends Activity implements View.OnClickListener{

    /**
     * Created while onCreate runs on the main thread, so the progress runnable is posted to the
     * main looper.
     */
    private Handler handler = new Handler();

    private AdResponse adResponse;

    private VideoView mVideoView;

    private List<String> videoUrls = new ArrayList<>();

    /**
     * The state listener, progress runnable and web-preload callback are kept in fields so that
     * onDestroy can unregister each of them.
     */
    private VideoView.OnStateChangeListener mOnStateChangeListener;
    private Runnable mShowProgress;
    private BranelinAdInfo adInfo;
    private PreloadWebView.LoadWebView mLoadWebView = null;
    private BraneLinVideoInteractListener mListener;
    private String customEventClassName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_video_interact);
        // Read from the singleton rather than from the intent, so it must be set on
        // JDInteractManager before this activity starts. A null listener just skips the callbacks.
        mListener = JDInteractManager.getInstance().getVideoInteractListener();
        Intent intent = getIntent();
        // The AdResponse arrives as a Serializable extra. Its video list must be non-empty, since
        // index 0 is read right below.
        adResponse = (AdResponse) intent.getSerializableExtra("adResponse");
        videoUrls = adResponse.getVideo_urls();
        customEventClassName = adResponse.getCustomEventClassName();
        EventTracker.debug("LansaNiaVideoInteract video url:" + videoUrls.get(0));
        mVideoView = findViewById(R.id.videoView);
        ProgressBar loadingBar = findViewById(R.id.loading_bar);
        ProgressBar horizontalBar = findViewById(R.id.horizontal_bar);
        mVideoView.setOnClickListener(this);
        // prefer urls not played yet; once all were played, start over
        List<String> playUrls = new ArrayList<>();
        // Uses its own key prefix, so video rotation is tracked apart from the image ad's list
        // even for the same custom event class.
        String videoUrlStr = JDAdMasterManager.getString("videoInteract_" + customEventClassName, "");
        List<String> playedUrls = new ArrayList<>();
        if (!videoUrlStr.isEmpty()) {
            playedUrls.addAll(new ArrayList<>(Arrays.asList(videoUrlStr.split(","))));
        }

        for (String s : videoUrls) {
            if (!playedUrls.contains(s)) {
                playUrls.add(s);
            }
        }
        if (playUrls.isEmpty()) {
            playUrls.addAll(videoUrls);
        }

        // The player is given the url PreloadManager.getPlayUrl returns for the first candidate,
        // not the raw candidate url.
        mVideoView.setUrl(PreloadManager.getInstance(ApplicationContextHolder.get()).getPlayUrl(playUrls.get(0)));

        mVideoView.start();
        mOnStateChangeListener = new VideoView.OnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                EventTracker.debug("LansaNiaVideoInteract--videoView playState:" + playState);
                switch (playState) {
                    // The duration's long value is cast to int for the bar's max, matching the
                    // cast on the position in the progress runnable.
                    case VideoView.STATE_PREPARED:
                        loadingBar.setVisibility(View.INVISIBLE);
                        horizontalBar.setMax((int) mVideoView.getDuration());
                        //日志记录
                        EventTracker.trackShow(adResponse.getAdType(), adResponse.getAdUnitId(), adResponse);
                        EventTracker.trackVideoStart(adResponse.getAdType(),adResponse.getAdUnitId(),adResponse.getGameEntry(),adResponse);
                        // The next url is the second candidate when more than one is unplayed;
                        // otherwise it is the first url of the whole list, where the next round
                        // begins. With urls [a,b,c] and "a" stored, the candidates are [b,c], so b
                        // plays and c is preloaded. Later, with only [c] left, c plays and a is
                        // preloaded, matching the restart.
                        if (playUrls.size() > 1) {
                            PreloadManager.getInstance(ApplicationContextHolder.get()).addPreloadTask(playUrls.get(1), 0);
                            JDInteractManager.preLoadVideoUrl = playUrls.get(1);
                            EventTracker.debug("LansaNiaVideoInteract next play url:" + playUrls.get(1));
                        } else {
                            PreloadManager.getInstance(ApplicationContextHolder.get()).addPreloadTask(videoUrls.get(0), 0);
                            JDInteractManager.preLoadVideoUrl = videoUrls.get(0);
                            EventTracker.debug("LansaNiaVideoInteract next play url:" + videoUrls.get(0));
                        }
                        break;
                    case VideoView.STATE_PLAYBACK_COMPLETED:
                        EventTracker.debug("LansaNiaVideoInteract video play finish");

                        //日志记录
                        EventTracker.trackVideoComplete(adResponse.getAdType(), adResponse.getAdUnitId(),adResponse.getGameEntry(), adResponse);

                        if (mListener != null) {
                            mListener.videoInteractAdDidEndPlayingVideo(adResponse.getGameEntry(), adInfo);
                        }
                        openWebView();
                        break;
                    // The next url is chosen exactly as on prepare, so a failure still moves the
                    // rotation on. finish() only schedules the close, so the listener call after
                    // it still runs.
                    case VideoView.STATE_ERROR:
                        if (playUrls.size() > 1) {
                            PreloadManager.getInstance(ApplicationContextHolder.get()).addPreloadTask(playUrls.get(1), 0);
                            JDInteractManager.preLoadVideoUrl = playUrls.get(1);
                            EventTracker.debug("LansaNiaVideoInteract next play url:" + playUrls.get(1));
                        } else {
                            PreloadManager.getInstance(ApplicationContextHolder.get()).addPreloadTask(videoUrls.get(0), 0);
                            JDInteractManager.preLoadVideoUrl = videoUrls.get(0);
                            EventTracker.debug("LansaNiaVideoInteract next play url:" + videoUrls.get(0));
                        }
                        //日志记录
                        EventTracker.trackLoadError(adResponse, "videoView play error", -1);
                        EventTracker.trackFailure(adResponse, "videoView play error");

                        loadingBar.setVisibility(View.VISIBLE);
                        ToastUtil.center("video source error", LansaNiaVideoInteract.this);
                        finish();
                        if (mListener != null) {
                            mListener.videoInteractDidPlayError(adResponse.getGameEntry(), adInfo);
                        }
                        break;
                }
            }

            @Override
            public void onPlayerStateChanged(int playerState) {
                EventTracker.debug("LansaNiaVideoInteract--videoView playerState:" + playerState);
            }
        };

        mVideoView.addOnStateChangeListener(mOnStateChangeListener);

        // Polls every 100 ms and updates the bar only while playing. It keeps reposting while
        // paused, until onDestroy removes it.
        mShowProgress = new Runnable() {
            @Override
            public void run() {
                if (mVideoView.isPlaying()) {
                    horizontalBar.setProgress((int) mVideoView.getCurrentPosition());
                }
                handler.postDelayed(this,100);
            }
        };
        // A delay of 0 runs the first poll on the next pass of the main looper.
        handler.postDelayed(mShowProgress,0);
        adInfo = new BranelinAdInfo(adResponse.getNetworkType(), adResponse.getCustomEventClassName(), adResponse.getAdUnitId());
        if (mListener != null) {
            mListener.videoInteractAdDidStartPlayingVideo(adResponse.getGameEntry(), adInfo);
        }


        EventTracker.debug("LansaNiaVideoInteract-- preload interactWebView begin");
        String url = adResponse.getUrl();
        Map<String, String> params = new HashMap<>();
        params.put("puid", Puid.getPuid(this));
        params.put("entrance", adResponse.getGameEntry());
        // A puid or entrance the url already has gets its value replaced in place; a missing one is
        // appended through buildUri.
        Uri uri = Uri.parse(url);
        String puid = uri.getQueryParameter("puid");
        String entrance = uri.getQueryParameter("entrance");
        // When the query is "entrance=x", only entrance is present. Its value is replaced with the
        // encoded game entry and it is removed from params, so buildUri appends just "&puid=…".
        if (!StringUtil.isBlank(puid) && !StringUtil.isBlank(entrance)) {
            url = replaceParam(url, "puid", Puid.getPuid(this));
            url = replaceParam(url, "entrance", adResponse.getGameEntry());
        } else {
            if (!StringUtil.isBlank(puid)) {
                url = replaceParam(url, "puid", Uri.encode(params.remove("puid")));
            }
            if (!StringUtil.isBlank(entrance)) {
                url = replaceParam(url, "entrance", Uri.encode(params.remove("entrance")));
            }
            // On URISyntaxException the url keeps any replacements already made, and the missing
            // parameters are not added.
            try {
                url = buildUri(url, params).toString();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        // Copied into an effectively final local for the callbacks below. It is also stored on
        // adResponse, so the response openWebView passes on carries the rewritten url.
        String currentUrl = url;
        adResponse.setUrl(currentUrl);
        PreloadWebView.LoadWebView loadWebView = new PreloadWebView.LoadWebView() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void successful(String requestId) {
                EventTracker.debug("LansaNiaVideoInteract-- preload interactWebView is successful");
                //日志记录
                EventTracker.trackWebPreloadSuccess(adResponse.getAdType(), adResponse.getAdUnitId(),adResponse.getGameEntry(), adResponse, requestId);
                EventTracker.trackWebNavigation(adResponse.getAdType(), adResponse.getAdUnitId(),adResponse.getGameEntry(), adResponse, currentUrl, PreloadWebView.NavType.ORIGIN.toString(), requestId);
            }

            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void failed(String requestId, String reason) {
                EventTracker.debug("LansaNiaVideoInteract-- preload interactWebView is failed:" + reason);
                //日志记录
                EventTracker.trackWebPreloadFailed(adResponse.getAdType(), adResponse.getAdUnitId(),adResponse.getGameEntry(), adResponse, requestId, reason);
                // On a failed preload the page is requested again for the same url, with this
                // activity as the context.
                PreloadWebView.getInstance().getWebView(currentUrl, LansaNiaVideoInteract.this, true);
            }
        };
        mLoadWebView = loadWebView;
        // The callback is registered on the shared PreloadWebView as well as passed to preload.
        // onDestroy removes it, so the singleton stops calling into this activity once it is
        // destroyed.
        PreloadWebView.getInstance().setLoadWebViewList(loadWebView);
        PreloadWebView.getInstance().preload(url, mLoadWebView, this);

        String code = UUID.randomUUID().toString().replaceAll("-", "");
        EventTracker.trackRequest(adResponse.getAdType(), adResponse.getAdUnitId(), code, adResponse);

        // The played list is recorded when playback is requested, not when it completes. For urls
        // [a,b,c] with "a,b,c" stored, a plays; the list has 3 entries, 3 >= 3, so it is cleared
        // and "a" is stored.
        if (playedUrls.size() >= videoUrls.size()) {
            playedUrls.clear();
        }

        playedUrls.add(playUrls.get(0));

        String playedUrlsStr = playedUrls.toString().substring(1, playedUrls.toString().length() - 1).replaceAll("\\s", "");
        JDAdMasterManager.putString("videoInteract_" + customEventClassName, playedUrlsStr);

    }

    @Override
    protected void onDestroy() {
        // The poller and the listeners are detached before release, so no callback reaches the
        // released player.
        handler.removeCallbacks(mShowProgress);
        if (mOnStateChangeListener != null) {
            mVideoView.removeOnStateChangeListener(mOnStateChangeListener);
        }
        if (mLoadWebView != null) {
            PreloadWebView.getInstance().removeLoadWebViewListener(mLoadWebView);
        }
        mVideoView.release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the activity lifecycle so playback stops while the screen is hidden and
        // continues on return.
        mVideoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVideoView.resume();

    }



    @Override
    public void onClick(View v) {
        // A tap opens the landing page immediately, ending the video before it completes.
        final int id = v.getId();
        if (id == R.id.videoView) {
            EventTracker.debug("LansaNiaVideoInteract videoView is onClick");
            //日志记录
            EventTracker.trackClick(adResponse.getAdType(), adResponse.getAdUnitId(),adResponse.getGameEntry(), adResponse);
            if (mListener != null) {
                mListener.videoInteractDidTap(adResponse.getGameEntry(), adInfo);
            }
            openWebView();
        }
    }

    /**
     * Appends every params entry to the raw query, joined with '&'; only values are encoded and
     * keys go in as written. For example, query "a=1" plus puid "x y" gives "a=1&puid=x%20y".
     * Entries come in HashMap order, which is not fixed.
     */
    private URI buildUri(String src, Map<String, String> params) throws URISyntaxException {
        URI preUri = new URI(src);
        String query = preUri.getRawQuery();
        // Null params return the parsed URI unchanged, which still rejects a malformed src by
        // throwing.
        if (params == null) {
            return preUri;
        }
        for (Map.Entry<String, String> item : params.entrySet()) {
            String key = item.getKey();
            String value = Uri.encode(item.getValue());
            if (query == null) {
                query = key + "=" + value;
            } else {
                query = query + "&" + key + "=" + value;
            }
        }

        // The query keeps its encoding, so an escaped '&' or '=' inside a value stays escaped.
        String fragment = preUri.getRawFragment();
        return new URI(src.split("[?#]", 2)[0] + "?" + query + (fragment == null ? "" : "#" + fragment));

    }


    /**
     * Replaces the value of every parameter named replaceName, up to the next '&' or the end.
     * "a=1&puid=old&b=2" with puid and "new" becomes "a=1&puid=new&b=2"; "xpuid=1" is left alone.
     * A null or empty src or name returns src unchanged.
     */
    private String replaceParam(String src, String replaceName, String replaceVal) {
        if (StringUtil.isNullOrEmpty(src) || StringUtil.isNullOrEmpty(replaceName)) {
            return src;
        }
        // The lookbehind requires '?' or '&' just before the name. The name is inserted without
        // regex quoting, so it must not contain regex metacharacters.
        String replaceStr = "(?<=[?&])(" + replaceName + "=[^&]*)";
        // quoteReplacement makes any '$' or '\' in the new value literal instead of a group
        // reference.
        return src.replaceAll(replaceStr, Matcher.quoteReplacement(replaceName + "=" + replaceVal));
    }

    /**
     * Same launch as JDInteractManager.webViewActivity, but from this activity. finish() then
     * removes the video screen from behind the page.
     */
    private void openWebView() {
        Intent intent = new Intent();
        intent.setClass(this, JDInteractWebView.class);
        intent.putExtra("adResponse", adResponse);
        intent.putExtra("entrance", adResponse.getGameEntry());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Since super is not called, the activity ends only through completion, a tap on the video or
     * a playback error.
     */
    @Override
    public void onBackPressed() {
        // super.onBackPressed()不要调用
    }
}
