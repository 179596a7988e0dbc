/*
 * Drives the wallpaper preview screen under Robolectric against a local WallServer. It checks list
 * loading, paged playback, the one-time guide, pause and resume, and both the video and picture
 * wallpaper paths. Each test opens CallPreAct with an item, a request id and a page type in the
 * intent extras, then uses await to run the main looper while the app's worker threads answer. The
 * helpers read the adapter, the shadow of its shared MediaPlayer and, by reflection, the screen's
 * private videoList.
 */
package com.st.hy.wall;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.loud.derx.ClickUtils;
import android.loud.derx.CommonUtils;
import android.loud.derx.PreviewAdapter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.st.hy.wall.bean.MainVideoListBean.VideoDetailBean;
import com.st.hy.wall.stub.WallServer;
import com.st.hy.wall.ui.act.CallPreAct;
import com.st.hy.wall.ui.act.MainActivity;
import com.st.hy.wall.ui.service.AppWallPaperService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CallPreActTest {
    /**
     * Every media url the tests build lies under this base on the local server's port.
     */
    private static final String MEDIA = "http://localhost:" + WallServer.PORT + "/media/";
    private final Application app = RuntimeEnvironment.getApplication();
    private WallServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server starts for each test. Its reports list is checked after a video download.
        server = WallServer.start();
        // Clears the shared last-click time, which the tests also reset between clicks on set
        // buttons, so no earlier click is on record.
        ClickUtils.INSTANCE.setLastClickTime(0);
        // The host's media player knows every data source as a one-second clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * A video item gets a .mp4 url beside its .png picture. For item("video", "red") that is
     * …/video/red.png and …/video/red.mp4. Any other list reuses the picture url, so
     * item("picture", "yellow") has …/picture/yellow.png as both.
     */
    static VideoDetailBean item(String list, String name) {
        VideoDetailBean bean = new VideoDetailBean();
        bean.setId(name);
        bean.setPicUrl(MEDIA + list + "/" + name + ".png");
        bean.setUrl(list.equals("video") ? MEDIA + list + "/" + name + ".mp4" : bean.getPicUrl());
        return bean;
    }

    /**
     * The extras carry what the screen reads at start-up. setup() takes the activity through
     * create, start and resume, so the first load has already begun.
     */
    static ActivityController<CallPreAct> open(Context context, VideoDetailBean bean, String requestId, int pageType) {
        Intent intent = new Intent(context, CallPreAct.class).putExtra("data", bean)
                .putExtra("requestId", requestId).putExtra("currentPage", 0).putExtra("pageType", pageType);
        return Robolectric.buildActivity(CallPreAct.class, intent).setup();
    }

    /** Runs the main looper until the condition holds: the app's background work answers through it. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // This runs at most 200 rounds, each advancing looper time by 50 ms and really sleeping 20
        // ms, roughly four seconds in all. The sleep lets worker threads run, and the idle runs
        // what they posted. The final assert fails the test if the condition never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    static PreviewAdapter adapter(Activity activity) {
        return (PreviewAdapter) ((RecyclerView) activity.findViewById(R.id.frag_home_rv_video)).getAdapter();
    }

    static List<String> ids(CallPreAct activity) throws Exception {
        // videoList is private, so the field is read by its exact name.
        java.lang.reflect.Field field = CallPreAct.class.getDeclaredField("videoList");
        field.setAccessible(true);
        List<String> ids = new ArrayList<>();
        for (Object bean : (List<?>) field.get(activity)) ids.add(((VideoDetailBean) bean).getId());
        return ids;
    }

    /** Scrolls the list to the page of that position and gives its view. */
    static View page(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.frag_home_rv_video);
        list.scrollToPosition(position);
        // Idling runs the scroll's layout so that the holder for that position exists. If it does
        // not, the next line throws.
        shadowOf(getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void setWifi(boolean wifi) {
        // Fakes a connected Wi-Fi or mobile network, which NetUtils.isWifi reads.
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static ShadowMediaPlayer player(Activity activity) {
        // Only a pageType 1 adapter has a player; for other pages this throws.
        return shadowOf(adapter(activity).getPlayer().getMediaPlayer());
    }

    @Test
    public void opensWithItsItemThenThePageFromTheServerAndPlaysIt() throws Exception {
        // Expects the server page for "video" to follow red with blue and green. Playback starts
        // on red, and a scroll to page 1 switches the source to blue once scrolling settles.
        CallPreAct activity = open(app, item("video", "red"), "video", 1).get();
        await(() -> adapter(activity).getItemCount() == 3);
        assertEquals(List.of("red", "blue", "green"), ids(activity));
        await(() -> player(activity).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(DataSource.toDataSource(MEDIA + "video/red.mp4"), player(activity).getDataSource());
        ((RecyclerView) activity.findViewById(R.id.frag_home_rv_video)).smoothScrollToPosition(1);
        await(() -> DataSource.toDataSource(MEDIA + "video/blue.mp4").equals(player(activity).getDataSource()));

        // An activity built without the extras is expected to be finishing right after setup.
        assertTrue(Robolectric.buildActivity(CallPreAct.class).setup().get().isFinishing());
    }

    @Test
    public void showsPicturesOfAPictureList() throws Exception {
        // A picture list has no player, and the first page shows the server's picture decoded to
        // 64 pixels wide.
        CallPreAct activity = open(app, item("picture", "yellow"), "picture", 2).get();
        await(() -> adapter(activity).getItemCount() == 3);
        assertEquals(List.of("yellow", "orange", "purple"), ids(activity));
        assertNull(adapter(activity).getPlayer());
        await(() -> ((ImageView) page(activity, 0).findViewById(R.id.item_preview_picture)).getDrawable() != null);
        BitmapDrawable picture = (BitmapDrawable) ((ImageView) page(activity, 0).findViewById(R.id.item_preview_picture)).getDrawable();
        assertEquals(64, picture.getBitmap().getWidth());
    }

    @Test
    public void aFailedLoadKeepsTheItemAndPullToRefreshReloadsFromTheServerOrEndsWhenItFails() throws Exception {
        // With an unknown list the load fails, yet the opened item stays and plays. A
        // pull-to-refresh then replaces the list with the orange and purple ids from the server.
        CallPreAct activity = open(app, item("video", "red"), "no-such-list", 1).get();
        await(() -> player(activity).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(List.of("red"), ids(activity));

        SmartRefreshLayout refresh = activity.findViewById(R.id.refreshLayout);
        refresh.autoRefresh();
        await(() -> adapter(activity).getItemCount() == 2);
        assertEquals(List.of("orange", "purple"), ids(activity));
        await(() -> refresh.getState() == RefreshState.None);

        // With the server stopped, the refresh is still expected to end and return the layout to
        // its idle state.
        WallServer.stop();
        refresh.autoRefresh();
        await(() -> refresh.getState() == RefreshState.None);
    }

    @Test
    public void theGuidePlaysOncePerPageType() throws Exception {
        // The guide is shown on first opening and is gone after its animation runs. A second
        // screen of the same page type hides it at once, while a picture screen still shows it.
        CallPreAct activity = open(app, item("video", "red"), "video", 1).get();
        LottieAnimationView guide = activity.findViewById(R.id.act_call_pre_lottie_layer);
        assertEquals(View.VISIBLE, guide.getVisibility());
        await(() -> guide.getComposition() != null);
        // Reports the view as visible so that the loaded animation can play under Robolectric.
        guide.onVisibilityAggregated(true);
        await(() -> guide.getVisibility() == View.GONE);

        LottieAnimationView again = open(app, item("video", "red"), "video", 1).get().findViewById(R.id.act_call_pre_lottie_layer);
        assertEquals(View.GONE, again.getVisibility());
        LottieAnimationView pictures = open(app, item("picture", "yellow"), "picture", 2).get().findViewById(R.id.act_call_pre_lottie_layer);
        assertEquals(View.VISIBLE, pictures.getVisibility());
    }

    @Test
    public void theBackArrowClosesAndThePlayerFollowsTheScreen() throws Exception {
        // Pausing and resuming the controller must pause and restart the shared player. The back
        // arrow finishes the screen, and destroying it releases the player and clears the
        // adapter's reference.
        ActivityController<CallPreAct> controller = open(app, item("video", "red"), "video", 1);
        CallPreAct activity = controller.get();
        await(() -> player(activity).getState() == ShadowMediaPlayer.State.STARTED);
        MediaPlayer mediaPlayer = adapter(activity).getPlayer().getMediaPlayer();
        controller.pause();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(mediaPlayer).getState());
        controller.resume();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mediaPlayer).getState());

        activity.findViewById(R.id.act_call_pre_arrow).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer).getState());
        assertNull(adapter(activity).getPlayer().getMediaPlayer());
    }

    @Test
    public void settingAVideoDownloadsItThenOpensThePickerAndRefreshesOnItsAnswer() throws Exception {
        // On a mobile network, setting an uncached video downloads it behind a single dialog.
        // Playback pauses during the download, a report for "red" goes to the server, and the live
        // wallpaper picker opens for AppWallPaperService with videoPath already pointing at the
        // file.
        setWifi(false);
        CallPreAct activity = open(app, item("video", "red"), "video", 1).get();
        await(() -> adapter(activity).getItemCount() == 3 && player(activity).getState() == ShadowMediaPlayer.State.STARTED);
        Button set = page(activity, 0).findViewById(R.id.item_preview_set);
        String local = CommonUtils.INSTANCE.getLocalPath(MEDIA + "video/red.mp4");
        // Deleting the cached file makes the click download the video.
        new File(local).delete();

        set.performClick();
        // Expects only one dialog from the two clicks.
        set.performClick();
        Dialog download = ShadowDialog.getLatestDialog();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(ShadowMediaPlayer.State.PAUSED, player(activity).getState());
        await(() -> !download.isShowing());
        assertEquals(ShadowMediaPlayer.State.STARTED, player(activity).getState());
        await(() -> server.reports.contains("red"));

        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        assertEquals(new ComponentName(activity, AppWallPaperService.class), picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        String fileUri = Uri.fromFile(new File(local)).toString();
        assertEquals(fileUri, AppWallPaperService.Companion.getVideoPath());

        // An OK from the picker shows the success toast, stores the file uri as proxyUrl and in
        // the "sp" preferences under "sp_video_key", and relabels the button.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, null);
        assertEquals(app.getString(R.string.view_set_success), ShadowToast.getTextOfLatestToast());
        assertEquals(fileUri, adapter(activity).getProxyUrl());
        assertEquals(fileUri, app.getSharedPreferences("sp", Context.MODE_PRIVATE).getString("sp_video_key", null));
        // Idling lets the rebind that follows the new proxyUrl reach the button.
        shadowOf(getMainLooper()).idle();
        assertEquals(app.getString(R.string.current_wallpaper), set.getText().toString());
    }

    @Test
    public void settingAVideoWhileTheLiveWallpaperIsActiveSendsTheRefreshBroadcast() throws Exception {
        // On Wi-Fi with this service already the live wallpaper, the test expects isActive to be
        // true. Clicking uncached page 1 shows the caching toast.
        setWifi(true);
        // The shadow needs this permission before it will accept the wallpaper component.
        shadowOf(app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        WallpaperManager.getInstance(app).setWallpaperComponent(new ComponentName(app, AppWallPaperService.class));
        CallPreAct activity = open(app, item("video", "red"), "video", 1).get();
        await(() -> adapter(activity).getItemCount() == 3);

        page(activity, 1).findViewById(R.id.item_preview_set).performClick();
        assertEquals("正在缓存视频", ShadowToast.getTextOfLatestToast());

        // Red's file appears because playing red went through getProxyUrl, which started caching
        // it.
        await(() -> new File(CommonUtils.INSTANCE.getLocalPath(MEDIA + "video/red.mp4")).exists());
        ClickUtils.INSTANCE.setLastClickTime(0);
        // With red cached, the click is expected to send the refresh broadcast, open no picker and
        // show the success toast.
        page(activity, 0).findViewById(R.id.item_preview_set).performClick();
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "refresh_video_path".equals(i.getAction())));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(app.getString(R.string.view_set_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingAPictureAsksForPermissionsThenSetsTheChosenScreen() throws Exception {
        // An item without a picture only shows an error toast. Page 1 asks for permissions first,
        // and no dialog appears until they are granted.
        setWifi(true);
        VideoDetailBean noPicture = item("picture", "yellow");
        noPicture.setPicUrl(null);
        CallPreAct activity = open(app, noPicture, "picture", 2).get();
        await(() -> adapter(activity).getItemCount() == 3);
        page(activity, 0).findViewById(R.id.item_preview_set).performClick();
        assertEquals("加载数据错误，请刷新后再试", ShadowToast.getTextOfLatestToast());

        ClickUtils.INSTANCE.setLastClickTime(0);
        page(activity, 1).findViewById(R.id.item_preview_set).performClick();
        assertEquals(11234, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(app).grantPermissions(MainActivity.Companion.getRequiredPermissions());
        // Answering with both results set to 0, PERMISSION_GRANTED, opens the screen-choice
        // dialog.
        activity.onRequestPermissionsResult(11234, MainActivity.Companion.getRequiredPermissions(), new int[]{0, 0});

        // The lock button passes 2, so only the lock-screen bitmap is expected to be set.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_set_lock).performClick();
        WallpaperManager manager = WallpaperManager.getInstance(app);
        await(() -> shadowOf(manager).getBitmap(WallpaperManager.FLAG_LOCK) != null);
        assertNull(shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertEquals(app.getString(R.string.view_set_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theLiveWallpaperPlaysItsVideoLoopedAndSwitchesOnTheBroadcast() throws Exception {
        // Drives an engine by hand: onCreate registers the receiver, onSurfaceCreated plays, and
        // the idle completes the prepare. The visibility call then starts the looped player.
        AppWallPaperService service = Robolectric.setupService(AppWallPaperService.class);
        AppWallPaperService.VideoEngine engine = (AppWallPaperService.VideoEngine) service.onCreateEngine();
        AppWallPaperService.Companion.setVideoPath("file:///videos/red.mp4");
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        shadowOf(getMainLooper()).idle();
        engine.onVisibilityChanged(true);
        assertEquals(DataSource.toDataSource(service, Uri.parse("file:///videos/red.mp4")), shadowOf(engine.getPlayer()).getDataSource());
        assertTrue(engine.getPlayer().isLooping());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(engine.getPlayer()).getState());

        AppWallPaperService.Companion.setVideoPath("file:///videos/blue.mp4");
        // Setting the package lets the not-exported receiver get the broadcast, which rebuilds the
        // player on blue.
        app.sendBroadcast(new Intent("refresh_video_path").setPackage(app.getPackageName()));
        shadowOf(getMainLooper()).idle();
        assertEquals(DataSource.toDataSource(service, Uri.parse("file:///videos/blue.mp4")), shadowOf(engine.getPlayer()).getDataSource());
        // This test sets no live wallpaper, so isActive is expected to be false.
        assertFalse(AppWallPaperService.Companion.isActive(app));
    }
}
