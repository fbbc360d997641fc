package com.evdedex.messaging.background;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.evdedex.infra.InfraCore;
import com.evdedex.infra.Recorder;
import com.evdedex.infra.auth.AuthType;
import com.evdedex.infra.auth.AuthenticationParams;
import com.evdedex.infra.callbacks.InitCallback;
import com.evdedex.infra.database.model.files.LoadStatus;
import com.evdedex.infra.i_2;
import com.evdedex.infra.o_2;
import com.evdedex.messaging.MessagingComponents;
import com.evdedex.messaging.MessagingEngine;
import com.evdedex.messaging.background.document.DownloadDocumentTask;
import com.evdedex.messaging.background.image.ImageDownloadTask;
import com.evdedex.messaging.background.upload.DocumentTaskParams;
import com.evdedex.messaging.background.upload.DocumentType;
import com.evdedex.messaging.f.a.a_2;
import com.evdedex.messaging.model.FileEntry;
import com.evdedex.messaging.network.http.UploadSource;
import com.evdedex.stubs.server.Account;
import com.evdedex.stubs.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Sharing files with the stand-in: uploads from a content Uri to its storage, and downloads of
 * what it holds, over a connected session.
 */
@RunWith(RobolectricTestRunner.class)
public class FileSharingTest {

    private static final String BRAND = "brand-1";
    private static final String STORAGE = "//" + StubServer.DOMAIN;

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    private Account account;
    private MessagingComponents session;

    @Before
    public void setUp() throws Exception {
        InfraCore.instance.init(context);
        Engine.reset();
        server = StubServer.start();
        account = server.register(BRAND);
        a_2.a(context, new i_2(BRAND, "app-1", new o_2("install-1"), new InitCallback() {
            @Override
            public void a() {
            }

            @Override
            public void a(Exception e) {
                throw new AssertionError(e);
            }
        }));
        session = MessagingEngine.getInstance().getSession();
        session.accountsController.setAuthType(BRAND, new AuthenticationParams(AuthType.SIGN_UP));
        MessagingEngine.getInstance().startWithIds(context, BRAND, BRAND);
        await(() -> MessagingEngine.getInstance().isConnected());
    }

    @After
    public void tearDown() throws Exception {
        session.closeAll(() -> {
        });
        await(() -> server.messaging.sessions().isEmpty());
        server.close();
    }

    /** A fresh session for each test. */
    private static final class Engine extends MessagingEngine {
        static void reset() {
            instance = null;
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("condition not met", condition.getAsBoolean());
    }

    private long storedFile(String relativePath, byte[] bytes) {
        account.files.put(relativePath, bytes);
        return session.fileTable.addFileAsync(1, new FileEntry("PDF", null, null, relativePath, LoadStatus.NOT_STARTED)).executeSync();
    }

    private DocumentTaskParams paramsFor(String relativePath) {
        return new DocumentTaskParams().setContainerName(BRAND).setContext(context).withPath(relativePath)
                .withName(STORAGE).withSource(new UploadSource(null));
    }

    @Test
    public void aDocumentDownloadSavesTheStoredBytesUnderTheBrandsDocumentsFolder() throws Exception {
        byte[] pdf = "%PDF-1.4 report".getBytes();
        long row = storedFile("/storage/brand-1/report.pdf", pdf);
        Recorder<String> saved = new Recorder<>();

        new DownloadDocumentTask(paramsFor("/storage/brand-1/report.pdf"), DocumentType.PDF).download(row, null, saved);

        File file = new File(saved.value());
        assertArrayEquals(pdf, Files.readAllBytes(file.toPath()));
        assertEquals(new File(context.getFilesDir(), "documents/" + BRAND).getCanonicalPath(), file.getParentFile().getCanonicalPath());
        assertTrue(file.getName().endsWith(".pdf"));
        FileEntry entry = session.fileTable.fetchFileAsync(row).executeSync();
        assertEquals(file.getPath(), entry.getLocalUrl());
        assertEquals(LoadStatus.COMPLETED, entry.getLoadStatus());
        assertEquals("ms.GenerateURLForDownloadFile", account.socketRequests.get(account.socketRequests.size() - 1).getString("type"));
    }

    @Test
    public void aClosedConversationsImageComesThroughTheHistoryServiceAndAMissingFileFailsTheRow() throws Exception {
        byte[] jpeg = {(byte) 0xff, (byte) 0xd8, 1, 2, 3};
        long row = storedFile("/storage/brand-1/photo.jpg", jpeg);
        long missing = storedFile("/storage/brand-1/gone.jpg", jpeg);
        account.files.remove("/storage/brand-1/gone.jpg");
        Recorder<String> saved = new Recorder<>();
        Recorder<String> failed = new Recorder<>();

        new ImageDownloadTask(paramsFor("/storage/brand-1/photo.jpg")).download(row, "conv-1", saved);
        new ImageDownloadTask(paramsFor("/storage/brand-1/gone.jpg")).download(missing, "conv-1", failed);

        assertArrayEquals(jpeg, Files.readAllBytes(new File(saved.value()).toPath()));
        assertTrue(saved.value().contains("/images/" + BRAND + "/"));
        assertTrue(server.received().stream().anyMatch(request -> request.getUrl().encodedPath().endsWith("/file-sharing")));
        assertTrue(failed.error().getMessage().contains("404"));
        assertEquals(LoadStatus.FAILED, session.fileTable.fetchFileAsync(missing).executeSync().getLoadStatus());
    }
}
