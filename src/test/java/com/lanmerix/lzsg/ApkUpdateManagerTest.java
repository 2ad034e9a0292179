/*
 * End-to-end check of the APK updater against a local HTTP server. Two copies of the built package
 * are signed with different keys, and the installed app is made to report the first key. An update
 * is then fetched through its notice dialog and must be saved and installed when signed like the
 * app, deleted and refused when signed otherwise, and offered again after a dropped connection.
 * The update helper drives one download, awaitDownload waits for its final text, and shown reads
 * that text from the latest dialog.
 */
package com.lanmerix.lzsg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

@RunWith(RobolectricTestRunner.class)
public class ApkUpdateManagerTest {
    private static final String PACKAGE = "com.lanmerix.lzsg";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void updateInstallsOnlyAPackageSignedLikeTheApp() throws Exception {
        Activity game = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
        File keystore = new File(folder.getRoot(), "keys");
        File ours = signedApk(keystore, "ours");
        File theirs = signedApk(keystore, "theirs");
        // The installed package now reports the certificate of "ours", so only an archive with
        // that certificate matches the app.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(PACKAGE).signatures = signatures(ours);
        // Port 0 lets the system pick a free port, which is read back from getAddress when
        // building the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The request path maps onto the temporary folder, so "/ours.apk" serves the signed
            // copy; a missing file throws inside the handler, and the client sees the connection
            // close with no response.
            byte[] body = Files.readAllBytes(new File(folder.getRoot(), exchange.getRequestURI().getPath()).toPath());
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Every download is saved to this same cache path, which is why update registers archive
        // info under it before each download.
        File saved = new File(game.getCacheDir(), "GameUpdateRelease.apk");
        try {
            ApkUpdateManager.getInstance().Init(game);
            ApkUpdateManager.getInstance().downloadApk(url + "ours.zip");
            // A ".zip" URL is not taken as an update, so no notice is shown.
            assertNull(ShadowAlertDialog.getLatestAlertDialog());

            assertEquals("下载完成，正在安装", update(url, ours, saved));
            assertArrayEquals(Files.readAllBytes(ours.toPath()), Files.readAllBytes(saved.toPath()));
            Intent install = shadowOf(game).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // Installation is asked for through a file URI of the saved path.
            assertEquals("file://" + saved, install.getDataString());

            // The same saved path now holds the copy signed with the other key, and the archive
            // info registered for it carries that key's certificate.
            assertEquals("安装包校验失败", update(url, theirs, saved));
            // A package that fails the check is deleted rather than left in the cache.
            assertFalse(saved.exists());
            assertNull(shadowOf(game).getNextStartedActivity());

            // A dropped connection brings the notice back, and its "下载" tries again.
            ApkUpdateManager.getInstance().downloadApk(url + "gone.apk");
            // Two rounds show that the retry works more than once: each press of the positive
            // button on the notice fails again and brings the notice back.
            for (int i = 0; i < 2; i++) {
                ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals("下载失败，请重试", awaitDownload());
            }
        } finally {
            server.stop(0);
        }
    }

    // Takes the update from its notice to the end of the download; returns the download dialog's last text.
    private static String update(String url, File apk, File saved) throws Exception {
        // Robolectric reads no signatures: the test tells what the system would read in the archive.
        PackageInfo archive = new PackageInfo();
        archive.packageName = PACKAGE;
        archive.signatures = signatures(apk);
        // Archive info is registered by path, so it must name the same file the downloader saves
        // to.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(saved.getPath(), archive);

        ApkUpdateManager.getInstance().downloadApk(url + apk.getName());
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("游戏版本更新", shadowOf(notice).getTitle().toString());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the click's posted work so the download starts.
        shadowOf(Looper.getMainLooper()).idle();
        return awaitDownload();
    }

    // Lets the download run to its end; returns the last text that the player is shown.
    static String awaitDownload() throws InterruptedException {
        // Polls every 10 ms, up to 3000 times (about 30 s), and idles the main looper each time so
        // UI updates posted from the download thread are applied. It stops at a completion,
        // rejection or failure text.
        for (int i = 0; i < 3000 && !shown().matches("下载完成.*|安装包校验失败|下载失败.*"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shown();
    }

    private static String shown() {
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The download dialog may show its text in a custom TextView; otherwise the plain message
        // is read.
        return String.valueOf(dialog.getView() instanceof TextView ? ((TextView) dialog.getView()).getText() : dialog.getMessage());
    }

    private File signedApk(File keystore, String alias) throws Exception {
        File apk = new File(folder.getRoot(), alias + ".apk");
        // The built resource package is the unsigned base, so both copies differ only in their
        // signer.
        Files.copy(new File("target/app.ap_").toPath(), apk.toPath());
        String bin = System.getProperty("java.home") + "/bin/";
        // Both aliases share one keystore; each gets its own RSA key pair valid for one day.
        run(bin + "keytool", "-genkeypair", "-keystore", keystore.getPath(), "-storepass", "password", "-keypass", "password",
                "-alias", alias, "-keyalg", "RSA", "-dname", "CN=" + alias, "-validity", "1");
        run(bin + "jarsigner", "-keystore", keystore.getPath(), "-storepass", "password", apk.getPath(), alias);
        return apk;
    }

    private static void run(String... command) throws Exception {
        // Tool output is discarded, and waitFor blocks until signing finishes, so the file is
        // complete before it is read.
        new ProcessBuilder(command).redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .redirectError(ProcessBuilder.Redirect.DISCARD).start().waitFor();
    }

    private static Signature[] signatures(File apk) throws Exception {
        try (JarFile jar = new JarFile(apk)) {
            JarEntry entry = jar.getJarEntry("AndroidManifest.xml");
            try (InputStream in = jar.getInputStream(entry)) {
                // JarEntry.getCertificates returns certificates only after the entry has been read
                // to its end, so the stream is drained first.
                in.readAllBytes();
            }
            // The first signer certificate becomes the Android Signature that the package manager
            // compares.
            return new Signature[]{new Signature(entry.getCertificates()[0].getEncoded())};
        }
    }
}
