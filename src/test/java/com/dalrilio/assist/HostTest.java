/*
 * Base for the Robolectric tests: before each test, every regular file under stubs/www is copied
 * into a temporary www folder that NoticeServer serves, and the server stops after each test. A
 * test may call Change to edit a copy, then Start to build a fresh AppSet and MainActivity aimed
 * at the server, then WaitFor to pump the main looper while background work arrives.
 */
package com.dalrilio.assist;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.buzzpowder.find_difference.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import stubs.NoticeServer;

/**
 * Runs MainActivity in Robolectric against the stand-in server, which serves a copy of stubs/www
 * that a test may change with Change.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest
{
    @Rule public TemporaryFolder m_folder = new TemporaryFolder();
    File                        m_root;
    NoticeServer                m_server;
    ActivityController<MainActivity> m_controller;

    @Before
    public void Serve() throws Exception
    {
        m_root = m_folder.newFolder("www");
        Path from = Paths.get("stubs/www");
        try(Stream<Path> paths = Files.walk(from))
        {
            // The cast lets for-each walk the stream; the relative path keeps the folder layout,
            // so request paths match the app's URLs.
            for(Path path : (Iterable<Path>) paths::iterator)
                if(Files.isRegularFile(path))
                    Put(from.relativize(path).toString(), Files.readAllBytes(path));
        }
        // NoticeServer binds a free loopback port, so GetUrl can differ from one test to the next.
        m_server = new NoticeServer(m_root);
    }

    @After
    public void Stop()
    {
        m_server.Stop();
    }

    /**
     * Serves stubs/www's file at path with from replaced by to.
     */
    void Change(String path, String from, String to) throws Exception
    {
        // Reads the original under stubs/www, not the served copy, so each Change starts from the
        // unchanged file and drops any earlier Change to it.
        String text = new String(Files.readAllBytes(Paths.get("stubs/www", path)), StandardCharsets.UTF_8);
        // Fails the test, with from as the message, when the text to replace is absent, so a
        // mistyped pattern can't leave the file as it was.
        assertTrue(from, text.contains(from));
        Put(path, text.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    static void Offline()
    {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, NetworkStatus.isConnected returns false.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private void Put(String path, byte[] body) throws Exception
    {
        File file = new File(m_root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body);
    }

    /**
     * Starts MainActivity with a new AppSet pointed at the stand-in, and waits until both settings
     * requests have been answered.
     */
    MainActivity Start() throws Exception
    {
        // Clears AppSet's singleton by reflection, so each Start loads the settings anew instead
        // of reusing state from an earlier Start.
        Field instance = AppSet.class.getDeclaredField("m_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Glide.tearDown();
        AppSet app = AppSet.GetInstance();
        // The URLs must be set before setup runs onCreate, which hands the activity to
        // AppSet.onCreate.
        app.noticeUrl = m_server.GetUrl() + "/216/notice";
        app.crossSettingUrl = m_server.GetUrl() + "/ads/casual101/cross_setting.txt";
        app.sCrossImgUrl = m_server.GetUrl() + "/ads/casual101/";
        m_controller = Robolectric.buildActivity(MainActivity.class).setup();
        // WebTask names each of its threads WebTask, so once none is alive, every request has
        // finished and posted its result.
        WaitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("WebTask")));
        return m_controller.get();
    }

    /**
     * Runs the main looper until done holds, and once more for what was posted before it held,
     * for ten seconds at the most.
     */
    static void WaitFor(BooleanSupplier done) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 10000;
        while(true)
        {
            boolean bDone = done.getAsBoolean();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if(bDone)
                return;
            // Reached only when done was false, so the round that sees done true always pumps once
            // more; each round also sleeps 10 ms to let background threads run.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
